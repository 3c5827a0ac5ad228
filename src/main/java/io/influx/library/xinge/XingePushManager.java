/*
 * Reads the stored push access id and key and, only when both are present, configures the push
 * library and registers the device. Otherwise it logs and skips registration.
 */
package io.influx.library.xinge;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import io.influx.library.basic.BasicApplication;
import io.influx.library.utils.LogUtils;

/**
 * Registers the device with the push service, using the credentials XingeParameters stored.
 */
public class XingePushManager {

	public static void init(boolean debug) {
		Context context = BasicApplication.getInstance();
		String accessId = XingeParameters.getPreferences().getString(XingeParameters.ACCESS_ID, null);
		String accessKey = XingeParameters.getPreferences().getString(XingeParameters.ACCESS_KEY, null);
		// A null or empty id or key skips registration.
		if (TextUtils.isEmpty(accessId) || TextUtils.isEmpty(accessKey)) {
			LogUtils.i("XingePushManager", "no push access id/key, not registered");
			return;
		}
		XGPushConfig.enableDebug(context, debug);
		// The stored id text must parse as a long; any other text throws NumberFormatException
		// here.
		XGPushConfig.setAccessId(context, Long.parseLong(accessId));
		XGPushConfig.setAccessKey(context, accessKey);
		XGPushManager.registerPush(context);
	}
}
