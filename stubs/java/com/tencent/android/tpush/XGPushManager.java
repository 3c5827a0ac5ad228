// Stand-in for the XG push SDK (a push service that can't be had here)
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

/**
 * Registers the app with the push service. deliverTextMessage plays the service's part: it sends a
 * text message to the registered app's receiver.
 */
public class XGPushManager {

    private static String registeredPackage;

    /**
     * Registration needs the access id and key set through XGPushConfig; without them the app
     * stays unregistered.
     */
    public static void registerPush(Context context) {
        if (XGPushConfig.accessId <= 0 || TextUtils.isEmpty(XGPushConfig.accessKey)) {
            if (XGPushConfig.debug) {
                Log.d("XGPushManager", "register failed: no access id/key");
            }
            return;
        }
        registeredPackage = context.getPackageName();
        if (XGPushConfig.debug) {
            Log.d("XGPushManager", "registered " + registeredPackage + " with access id " + XGPushConfig.accessId);
        }
    }

    /**
     * Sends a PUSH_MESSAGE broadcast with the text message to the app, as the service would.
     * Returns false, sending nothing, when the app has not registered.
     */
    public static boolean deliverTextMessage(Context context, String title, String content) {
        if (!context.getPackageName().equals(registeredPackage)) {
            return false;
        }
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE);
        intent.setPackage(registeredPackage);
        intent.putExtra(XGPushBaseReceiver.EXTRA_TITLE, title);
        intent.putExtra(XGPushBaseReceiver.EXTRA_CONTENT, content);
        context.sendBroadcast(intent);
        return true;
    }
}
