/*
 * Flurry calls pass through an enabled flag, and only init sets it, after starting the agent with
 * the configured key. Any call made before init, or when no key is configured, is skipped without
 * an error.
 */
package io.influx.library.flurry;

import android.content.Context;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;

import io.influx.library.basic.BasicAppConfig;
import io.influx.library.basic.BasicApplication;

/**
 * Flurry Analytics with the key from flurry_api_key. Without a key every call does nothing.
 */
public class AnalyticsUtils {

    private static volatile AnalyticsUtils instance;

    private boolean enabled = false;

    private AnalyticsUtils() {
    }

    public static synchronized AnalyticsUtils getInstance() {
        if (instance == null) {
            instance = new AnalyticsUtils();
        }
        return instance;
    }

    public static void init() {
        String key = BasicAppConfig.getInstance().getProperties().getProperty(BasicAppConfig.Keys.flurry_api_key);
        if (!TextUtils.isEmpty(key)) {
            new FlurryAgent.Builder().build(BasicApplication.getInstance(), key);
            getInstance().enabled = true;
        }
    }

    /**
     * Forwards the context to FlurryAgent.onStartSession only once init has enabled analytics.
     */
    public void StartSession(Context context) {
        if (enabled) {
            FlurryAgent.onStartSession(context);
        }
    }

    public void addEvent(String event) {
        if (enabled) {
            FlurryAgent.logEvent(event);
        }
    }

    /**
     * Logs the class's simple name as the event.
     */
    public void addEvent(Class<?> cls) {
        // Example: BrowserActivity.class is logged as the event "BrowserActivity". Classes in
        // different packages that share a simple name also share one event.
        addEvent(cls.getSimpleName());
    }
}
