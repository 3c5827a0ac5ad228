/*
 * Copies the push access id and key from Initial.commonData into a private SharedPreferences file,
 * where XingePushManager reads them back through getPreferences. updateParameters calls its
 * listener whether or not credentials were found.
 */
package io.influx.library.xinge;

import android.content.Context;
import android.content.SharedPreferences;

import io.influx.library.basic.BasicApplication;
import io.influx.library.initial.Initial;

import java.util.Map;

/**
 * The push service credentials from the Initial response ("Xinge": {"access_id", "access_key"}),
 * kept in SharedPreferences so that later starts have them too.
 */
public class XingeParameters {

	private static final String PREFS_NAME = "xinge";
	static final String ACCESS_ID = "access_id";
	static final String ACCESS_KEY = "access_key";

	public interface XingeRequsetListen {
		void onComplete();
	}

	public static void updateParameters(XingeRequsetListen listener) {
		// When commonData is null or "Xinge" is not a map, nothing is written and earlier stored
		// values stay.
		if (Initial.commonData != null && Initial.commonData.get("Xinge") instanceof Map) {
			Map<?, ?> xinge = (Map<?, ?>) Initial.commonData.get("Xinge");
			// A missing key is stored as null, which removes it; commit writes synchronously, so
			// the listener and later reads see the new values.
			getPreferences().edit()
					.putString(ACCESS_ID, xinge.get(ACCESS_ID) == null ? null : xinge.get(ACCESS_ID).toString())
					.putString(ACCESS_KEY, xinge.get(ACCESS_KEY) == null ? null : xinge.get(ACCESS_KEY).toString())
					.commit();
		}
		if (listener != null) {
			listener.onComplete();
		}
	}

	static SharedPreferences getPreferences() {
		return BasicApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
