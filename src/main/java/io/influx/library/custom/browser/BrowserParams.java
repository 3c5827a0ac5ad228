package io.influx.library.custom.browser;

import java.io.Serializable;

/**
 * What BrowserActivity opens, passed as its "browser_param" extra.
 */
public class BrowserParams implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;

	public BrowserParams(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
