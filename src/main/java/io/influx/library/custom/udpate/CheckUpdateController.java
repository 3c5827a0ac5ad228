/*
 * Decides whether to offer an app update, using the CheckUpdate map in Initial.commonData, and if
 * so shows an AppUpdateDialog through a static Handler. check() stores that map in the static
 * checkUpdate field and posts a message. handleMessage later reads the same field to fill the
 * dialog, so the two calls share that state.
 */
package io.influx.library.custom.udpate;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import io.influx.library.basic.BasicActivity;
import io.influx.library.basic.BasicAppCompatActivity;
import io.influx.library.basic.BasicFragmentActivity;
import io.influx.library.initial.Initial;

import java.util.Map;

public class CheckUpdateController {

	public static final String PARAMS_RELEASE_URL = "params_release_url";
	public static final String PARAMS_RELEASE_NOTE = "params_release_note";

	static Map<String, String> checkUpdate = null;

	public static Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			AppUpdateDialog dialog = null;
			// The dialog uses the first entry of the first non-empty list, checked in the order
			// shown. If all three lists are empty, no dialog is shown and the message is dropped.
			if (BasicActivity.activityList.size() > 0) {
				dialog = new AppUpdateDialog(BasicActivity.activityList.get(0));
			} else if (BasicAppCompatActivity.activityList.size() > 0) {
				dialog = new AppUpdateDialog(BasicAppCompatActivity.activityList.get(0));
			} else if (BasicFragmentActivity.activityList.size() > 0) {
				dialog = new AppUpdateDialog(BasicFragmentActivity.activityList.get(0));
			}
			if (dialog != null) {
				// show() comes before setValue because the dialog binds its views in onCreate,
				// which runs during show().
				dialog.show();
				dialog.setValue(checkUpdate.get("release_note"), checkUpdate.get("url"));
			}
		};
	};

	public static boolean check() {
		boolean result = false;
		if (Initial.commonData != null && Initial.commonData.get("CheckUpdate") != null) {
			checkUpdate = (Map) Initial.commonData.get("CheckUpdate");

			if (checkUpdate.size() >= 1) {
				// Both release_note and url must be non-empty. For example, a map holding only url
				// returns false and posts nothing.
				if (!TextUtils.isEmpty(checkUpdate.get("release_note")) && !TextUtils.isEmpty(checkUpdate.get("url"))) {
					result = true;
					handler.sendEmptyMessage(0);
				}
			}
		}
		return result;
	}
}
