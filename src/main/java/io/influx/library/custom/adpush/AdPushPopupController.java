/*
 * Asks the server for an ad popup, caches its image, and shows an AdPushDialog over an open
 * activity. popupAdController sends an asynchronous POST; its listener parses the reply into a
 * string map, downloads the image synchronously when no cached copy exists, and records the local
 * path. It then posts TO_SHOW_POPUP to the static handler, which builds and shows the dialog. The
 * static dataMap carries the data from the listener to the handler.
 */
package io.influx.library.custom.adpush;

import android.os.Handler;
import android.os.Message;

import com.google.gson.reflect.TypeToken;

import io.influx.library.basic.BasicActivity;
import io.influx.library.basic.BasicAppCompatActivity;
import io.influx.library.basic.BasicAppInfo;
import io.influx.library.basic.BasicFragmentActivity;
import io.influx.library.utils.FileUtils;
import io.influx.library.utils.JsonUtils;
import io.influx.library.utils.MD5Utils;
import io.influx.library.web.HttpRequest;
import io.influx.library.web.listener.impl.DownloadHttpRequestListener;
import io.influx.library.web.listener.impl.StringHttpRequestListener;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;

public class AdPushPopupController {
	
	public final static String DATA_MAP_TAG = "data_map_tag";
	
	private static final int TO_SHOW_POPUP = 0;
	
	private static final String fileCacheDir = "adpush";
	
	private static HashMap<String, String> dataMap = new HashMap<String, String>();
	
	/**
	 * The no-argument Handler binds to the looper of the thread that initializes this class, so
	 * that thread needs a looper, normally the main one.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TO_SHOW_POPUP:
				AdPushDialog adPushDialog = null;
				// Checks the three activity lists in a fixed order and uses the first entry of the
				// first non-empty list; if all are empty, no dialog is shown.
				if (BasicActivity.activityList.size() > 0) {
					adPushDialog = new AdPushDialog(BasicActivity.activityList.get(0));
				} else if (BasicAppCompatActivity.activityList.size() > 0) {
					adPushDialog = new AdPushDialog(BasicAppCompatActivity.activityList.get(0));
				} else if (BasicFragmentActivity.activityList.size() > 0) {
					adPushDialog = new AdPushDialog(BasicFragmentActivity.activityList.get(0));
				}
				if (adPushDialog != null) {
					adPushDialog.setValue(dataMap);
					adPushDialog.show();
				}
				break;

			default:
				break;
			}
		}
	};
	
	public static void popupAdController() {
		dataMap.clear();
		HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getBasicServerUrl(), null);
    	httpRequest.addTextParam("controller", "AdPush");
    	httpRequest.addTextParam("action", "Popup");
    	httpRequest.addAppInfoParams();
    	httpRequest.send(new StringHttpRequestListener() {
			@Override
			public void onSuccess(HttpURLConnection connection) throws Exception {
				super.onSuccess(connection);
				if (result == null || result.trim().equals("")) {
					return;
				}
				// Replaces the static map; the handler reads whichever map is current when the
				// message arrives.
				dataMap = JsonUtils.getGson().fromJson(result, new TypeToken<HashMap<String, String>>(){}.getType());
				// A popup needs a non-blank "img_url"; without one nothing is shown.
				if (dataMap.size() <= 0 || dataMap.get("img_url") == null || dataMap.get("img_url").trim().equals("")) {
					return;
				}
				// The file name is the MD5 of the image URL, so the same URL reuses its earlier
				// download.
				File file = FileUtils.getPrivateFile(fileCacheDir, MD5Utils.enCode(dataMap.get("img_url")), true, false);
				// A missing or zero-length file is downloaded again, and syncSend blocks the
				// listener until it finishes.
				if (file == null || !file.exists() || file.length() < 1) {
					HttpRequest httpRequest = new HttpRequest("POST", dataMap.get("img_url"), null);
					httpRequest.syncSend(new DownloadHttpRequestListener(file));
				}
				// The dialog receives the cached image path through dataMap under "localFilePath".
				dataMap.put("localFilePath", file.getAbsolutePath());
				Message msg = new Message();
				msg.what = TO_SHOW_POPUP;
				mHandler.sendMessage(msg);
			}
		});
	}
}
