/*
 * Decides how each link clicked in a WebView is handled. http and https links load in the same
 * view; links with the app's own scheme are parsed by SwapHandle and either show a toast, finish
 * open BasicActivity screens, or start a target activity. mailto links become an ACTION_SEND
 * e-mail intent, and any other scheme goes to an external app, after which the hosting activity
 * finishes. Every path returns true, so the WebView itself never follows a link.
 */
package io.influx.library.custom.browser.content;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import io.influx.library.basic.BasicActivity;
import io.influx.library.basic.BasicAppInfo;
import io.influx.library.basic.BasicApplication;
import io.influx.library.swap.SwapHandle;
import io.influx.library.swap.SwapParamBean;
import io.influx.library.utils.OtherUtils;

import java.util.Map;

public class BroWebViewClient extends WebViewClient {
	
	private Activity activity;

	public BroWebViewClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			view.loadUrl(url);	
		} else if (url.toLowerCase().startsWith(BasicAppInfo.getInstance().getAppUrlScheme().toLowerCase())) {
			Map<String, Object> map = SwapHandle.parseAppUrl(url);
			// A parsed link must give exactly four entries; otherwise it is loaded as a plain URL.
			if (map == null || map.size() != 4) {
				view.loadUrl(url);
				return true;
			}
			String class_name = (String) map.get("class_name");
			Map<String, Object> map_params = (Map<String, Object>) map.get("map_params");
			Class<? extends Activity> targetClass = (Class<? extends Activity>) map.get("taget_class");
			SwapParamBean[] swapParamBean = (SwapParamBean[]) map.get("taget_params_array");
			// "toast_class" is a reserved target that only shows a toast and needs a "text"
			// parameter.
			if (class_name.equals("toast_class") && map_params.get("text") != null) {
				String text = map_params.get("text").toString();
				int duration = Toast.LENGTH_SHORT;
				try {
					// A missing value or a non-Integer such as the string "1" throws and keeps
					// LENGTH_SHORT; an Integer 1 passes as LENGTH_LONG, while 5 falls back to
					// LENGTH_SHORT.
					duration = (Integer)map_params.get("duration");
					if (duration != Toast.LENGTH_LONG && duration != Toast.LENGTH_SHORT) {
						duration = Toast.LENGTH_SHORT;
					}
				} catch (Exception e) {}
				Toast.makeText(BasicApplication.getInstance(), text, duration).show();
				return true;
			}
			Class<?> mainActivity = BasicAppInfo.getInstance().getMainActivityClass();
			// When the target is the main activity, every screen in BasicActivity.activityList is
			// finished; screens in the other activity lists are left open.
			if (class_name.equals(mainActivity.getName())) {
				map_params = (Map<String, Object>) map.get("map_params");
				for (Activity ac : BasicActivity.activityList) {
					ac.finish();					
				}
			} else if (swapParamBean != null) {
				SwapHandle.startActivity(activity, targetClass, swapParamBean);
			} else {
				SwapHandle.startActivity(activity, targetClass);
			}
		} else if (url.startsWith("mailto:")) {
			MailTo mt = MailTo.parse(url);
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
			intent.putExtra(Intent.EXTRA_TEXT, mt.getBody());
			intent.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
			// EXTRA_CC is set only when the mailto link has a cc address.
			intent.putExtra(Intent.EXTRA_CC, mt.getCc() == null ? null : new String[]{mt.getCc()});
			intent.setType("message/rfc822");
			try {
				activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(activity, "No e-mail app found", Toast.LENGTH_LONG).show();
			}
		} else {
			// If no installed app can handle the URI, nothing happens and the page stays where it
			// is.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			if (OtherUtils.isIntentAvailable(intent)) {
				activity.startActivity(intent);
				activity.finish();
			}
		}
		return true;
	}
}
