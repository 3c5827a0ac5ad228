package io.influx.library.utils;

import android.util.Log;

import io.influx.library.basic.BasicAppInfo;

/**
 * android.util.Log behind the open_log switch. When BasicAppInfo cannot be built yet, messages
 * are logged. A null message is logged as "null".
 */
public class LogUtils {

    private static final String TAG = "influx";

    private static boolean isOpen() {
        try {
            return BasicAppInfo.getInstance().isOpenLog();
        } catch (Throwable t) {
            return true;
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (isOpen()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (isOpen()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (isOpen()) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
