/*
 * Browser content that keeps all of BasicBrowserContent's setup and then, once super.onCreate has
 * run, tints the inherited title view with the main_color resource.
 */
package io.influx.proxima.view;

import android.os.Bundle;

import io.influx.library.custom.browser.BrowserActivity;
import io.influx.library.custom.browser.BrowserParams;
import io.influx.library.custom.browser.content.impl.BasicBrowserContent;
import io.influx.proxima.R;

public class AppBrowser extends BasicBrowserContent {

    @Override
    public void onCreate(Bundle savedInstanceState, BrowserActivity activity, BrowserParams browserParams) {
        super.onCreate(savedInstanceState, activity, browserParams);
        titleView.setTextColor(activity.getResources().getColor(R.color.main_color));
    }
}
