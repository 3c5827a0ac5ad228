/*
 * Hosts an in-app browser page and hands all drawing to one BrowserContent object chosen in
 * onCreate. onCreate reads the BrowserParams extra, builds the content and passes both on; every
 * later lifecycle callback is then relayed to that content, so the content must exist before any
 * of them runs.
 */
package io.influx.library.custom.browser;

import android.os.Bundle;

import io.influx.library.basic.BasicActivity;
import io.influx.library.basic.BasicAppInfo;
import io.influx.library.custom.browser.content.BrowserContent;
import io.influx.library.custom.browser.content.impl.BasicBrowserContent;
import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app browser. The page is drawn by the configured content class (app_default_browser_content,
 * or BasicBrowserContent when none is set), which gets every lifecycle call.
 */
public class BrowserActivity extends BasicActivity {

	public static final String BROWSER_PARAM = "browser_param";

	private BrowserContent browserContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BrowserParams browserParams = (BrowserParams) getIntent().getSerializableExtra(BROWSER_PARAM);
		Class<?> contentClass = BasicAppInfo.getInstance().getDefaultBrowserContentClass();
		try {
			// The configured class is built with its public no-arg constructor, and a class that
			// is not a BrowserContent fails the cast. Any failure is rethrown unchecked, so the
			// activity stops at creation and never runs without content.
			browserContent = contentClass == null ? new BasicBrowserContent() : (BrowserContent) contentClass.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		browserContent.onCreate(savedInstanceState, this, browserParams);
	}

	@Override
	protected void onStart() {
		super.onStart();
		browserContent.onStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		browserContent.onRestart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		browserContent.onResume(this);
	}

	@Override
	protected void onPause() {
		// On the way down the content is called before super, and on the way up after it, so the
		// content always acts while the activity is still in its earlier state.
		browserContent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		browserContent.onStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		browserContent.onDestroy(this);
		super.onDestroy();
	}

	@Override
	public List<SwapDeclareBean> getDeclares() {
		List<SwapDeclareBean> list = new ArrayList<SwapDeclareBean>();
		// Marked as required, so SwapHandle.startActivity logs an error when a caller leaves out
		// browser_param.
		list.add(new SwapDeclareBean(BROWSER_PARAM, BrowserParams.class, true));
		return list;
	}

	@Override
	public List<SwapFilter> getIntercept() {
		return null;
	}
}
