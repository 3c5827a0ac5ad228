package io.influx.library.swap;

import android.app.Activity;
import android.os.Bundle;

import io.influx.library.basic.BasicActivity;
import io.influx.library.basic.BasicAppCompatActivity;
import io.influx.library.basic.BasicFragmentActivity;

/**
 * Entry for app links opened from outside the app, such as a push notification's ACTION_VIEW
 * intent: a push start is marked for the Push_Track event, then the link is opened.
 */
public class UrlStartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ("INFLUX_PUSH".equals(getIntent().getStringExtra("PUSH_KEY"))) {
			BasicActivity.isUrlStart = true;
			BasicAppCompatActivity.isUrlStart = true;
			BasicFragmentActivity.isUrlStart = true;
		}
		SwapHandle.openUrl(this, getIntent().getDataString());
		finish();
	}
}
