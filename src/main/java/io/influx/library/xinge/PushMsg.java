package io.influx.library.xinge;

import java.util.Map;

/**
 * A push text message, parsed from its JSON: {"content": "...", "action": {"type": "0|1|2",
 * "action": "<app url>", "class": "<activity simple name>"}}.
 */
public class PushMsg {

	private String content;
	private Map<String, Object> action;

	public String getContent() {
		return content;
	}

	public Map<String, Object> getAction() {
		return action;
	}
}
