/*
 * Fetches app-wide startup data from the server and keeps it in the static commonData map, with a
 * private file copy as a fallback. On success, initAsyncData writes the raw response to
 * commonData.param, parses it, and refreshes the online parameters and push settings. After that,
 * the main-thread callback runs and the update check starts. getParamByKey reads from memory and
 * falls back to the file when the key is missing.
 */
package io.influx.library.initial;

import io.influx.library.basic.BasicAppInfo;
import io.influx.library.custom.udpate.CheckUpdateController;
import io.influx.library.utils.FileUtils;
import io.influx.library.utils.JsonUtils;
import io.influx.library.utils.LogUtils;
import io.influx.library.web.HttpRequest;
import io.influx.library.web.listener.impl.StringHttpRequestListener;
import io.influx.library.xinge.XingeParameters;
import io.influx.library.xinge.XingePushManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;

public class Initial {

	/**
	 * Gson fills this raw map with its default types, so nested JSON objects come back as maps and
	 * numbers come back as Double.
	 */
	public static java.util.HashMap commonData = null;

	public static void initAsyncData(final String tabString, final InitCallBack callBack) {
		HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getBasicServerUrl(), null);
		httpRequest.addTextParam("controller", "API");
		httpRequest.addTextParam("action", "Initial");
		httpRequest.addTextParam("tabs", tabString);
		httpRequest.addAppInfoParams();
		httpRequest.send(new StringHttpRequestListener() {

			@Override
			public void onSuccess(HttpURLConnection httpURLConnection) throws Exception {
				super.onSuccess(httpURLConnection);
				LogUtils.i("Initial result=" + result);
				// The response is saved before parsing so that getParamByKey can reload the same
				// data later.
				File file = FileUtils.getPrivateFile(null, "commonData.param", false, false);
				FileUtils.writeToFile(file, new ByteArrayInputStream(result.getBytes()));
				commonData = JsonUtils.getGson().fromJson(result, HashMap.class);
				// This must follow the commonData assignment, because OnlineParameters reads its
				// entry from commonData.
				OnlineParameters.updateParameters();
				XingeParameters.updateParameters(new XingeParameters.XingeRequsetListen() {
					@Override
					public void onComplete() {
						XingePushManager.init(false);
					}
				});
			}

			@Override
			public void onSuccessMainThread() {
				super.onSuccessMainThread();
				if (callBack != null) {
					// result is the listener's response string. The error path passes whatever
					// value result holds at that point.
					callBack.execute(result);
				}
				// The update check runs after the callback and relies on commonData having been
				// set in onSuccess.
				CheckUpdateController.check();
			}

			@Override
			public void onErrorMainThread(Exception exception) {
				super.onErrorMainThread(exception);
				if (callBack != null) {
					callBack.execute(result);
				}
			}
		});
	}

	public static Object getParamByKey(String key) {
		Object value = null;
		if (commonData != null && commonData.get(key) != null) {
			value = commonData.get(key);
		} else {
			String commonlyData = FileUtils.readStringFromFile(FileUtils.getPrivateFile(null, "commonData.param", false, false), true);
			if (commonlyData != null && !commonlyData.trim().equals("")) {
				try {
					commonData = JsonUtils.getGson().fromJson(commonlyData, HashMap.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (commonData != null) {
					value = commonData.get(key);
				}
			}
		}
		return value;
	}

}
