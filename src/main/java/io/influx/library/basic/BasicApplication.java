/*
 * Registers itself as the static application instance on create, records the main thread with a
 * Handler for runOnUiThread, then starts analytics and the crash handler.
 */
package io.influx.library.basic;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.support.multidex.MultiDex;

import io.influx.library.crash.CrashHandler;
import io.influx.library.flurry.AnalyticsUtils;

public class BasicApplication extends Application {

    private static volatile BasicApplication instance = null;

    private Handler basicHandler;
    private Thread uiThread;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, since BasicAppInfo.getInstance takes its context from here.
        instance = this;

        instance.basicHandler = new Handler();
        instance.uiThread = Thread.currentThread();

        AnalyticsUtils.init();
        AnalyticsUtils.getInstance().StartSession(this);
        CrashHandler.getInstance().init();
    }

    public static BasicApplication getInstance() {
        return instance;
    }

    /**
     * Runs the action at once on the main thread; from any other thread it is queued on the main
     * looper and runs later.
     */
    public final void runOnUiThread(Runnable action) {
        if (Thread.currentThread() != instance.uiThread) {
            instance.basicHandler.post(action);
        } else {
            action.run();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
