/*
 * Contract for the object that draws a BrowserActivity: the activity creates it, calls onCreate
 * once with the parsed params, then relays each later lifecycle step.
 */
package io.influx.library.custom.browser.content;

import android.os.Bundle;

import io.influx.library.custom.browser.BrowserActivity;
import io.influx.library.custom.browser.BrowserParams;

/**
 * Fills a BrowserActivity; the activity forwards its lifecycle to it.
 */
public interface BrowserContent {

	/**
	 * browserParams is the intent extra as it arrived, so it is null when no browser_param was
	 * sent.
	 */
	void onCreate(Bundle savedInstanceState, BrowserActivity activity, BrowserParams browserParams);

	void onStart(BrowserActivity activity);

	void onRestart(BrowserActivity activity);

	void onResume(BrowserActivity activity);

	void onPause(BrowserActivity activity);

	void onStop(BrowserActivity activity);

	void onDestroy(BrowserActivity activity);
}
