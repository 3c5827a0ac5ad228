/*
 * Keeps the OnlineParameters string map from the startup data both in memory and in online.param.
 * updateParameters copies that entry from Initial.commonData on a pool thread. It writes the JSON
 * to the file and builds a String-to-String cache from it. getParameters returns the cache or, if
 * the cache is unset, rebuilds it from the file.
 */
package io.influx.library.initial;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import io.influx.library.utils.FileUtils;
import io.influx.library.utils.JsonUtils;
import io.influx.library.utils.ThreadPoolUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class OnlineParameters {
	/**
	 * This static cache is null until one of the two methods fills it, and it is read and written
	 * from different threads.
	 */
	private static Map<String, String> cacheData;

	public static void updateParameters() {
		ThreadPoolUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				if (Initial.commonData != null && Initial.commonData.get("OnlineParameters") != null) {
					try {
						Map<String, String> onlineData = (Map<String, String>) Initial.commonData.get("OnlineParameters");
						// The map is serialized and then parsed back as HashMap<String,String>, so
						// the values held in the cache are strings.
						String onlineDataString = JsonUtils.getGson().toJson(onlineData);
						File file = FileUtils.getPrivateFile(null, "online.param", false, false);
						FileUtils.writeToFile(file, new ByteArrayInputStream(onlineDataString.getBytes("UTF-8")));
						cacheData = JsonUtils.getGson().fromJson(onlineDataString, new TypeToken<HashMap<String, String>>() {
						}.getType());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public static Map<String, String> getParameters(Context context) {
		if (cacheData != null) {
			return cacheData;
		}
		File file = FileUtils.getPrivateFile(null, "online.param", false, false);
		StringBuffer buffer = new StringBuffer(512);
		if (file != null && file.exists()) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(file));
				String line;
				// Lines are joined without separators; for JSON this only drops whitespace between
				// lines.
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// A missing or empty file leaves an empty string, which Gson parses to null. cacheData
		// then stays null, and the next call reads the file again.
		try {
			cacheData = JsonUtils.getGson().fromJson(buffer.toString(), new TypeToken<HashMap<String, String>>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cacheData;
	}

}
