// Stand-in for the XG push SDK (a push service that can't be had here)
package com.tencent.android.tpush;

import android.content.Context;

/**
 * The app's credentials for the push service, set before registerPush.
 */
public class XGPushConfig {

    static long accessId;
    static String accessKey;
    static boolean debug;

    public static void setAccessId(Context context, long id) {
        accessId = id;
    }

    public static void setAccessKey(Context context, String key) {
        accessKey = key;
    }

    public static void enableDebug(Context context, boolean enable) {
        debug = enable;
    }
}
