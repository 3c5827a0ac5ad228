/*
 * Shows an update prompt that the user cannot cancel. The constructor inflates the layout,
 * onCreate attaches it and binds the views and listeners, and setValue supplies the release note
 * and the download URL. The OK button opens the URL through an ACTION_VIEW intent and dismisses
 * the dialog. The Cancel button and the Back key both end the app's process. Views are bound only
 * in onCreate, so setValue must come after show().
 */
package io.influx.library.custom.udpate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.influx.library.R;
import io.influx.library.basic.BasicApplication;
import io.influx.library.utils.LogUtils;

public class AppUpdateDialog extends AlertDialog {

	public Context mContext;
	private View view;
	private Button okButton;
	private Button cancelButton;
	private RelativeLayout relativeLayout;
	private RelativeLayout relativeLayoutChild;

	private TextView contentView;

	private String content = "";
	private String url = "";

	public AppUpdateDialog(Context context) {
		super(context);
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// The layout is inflated with no parent here and attached later by setContentView in
		// onCreate.
		view = inflater.inflate(R.layout.library_app_update_popup, null);

	}

	/**
	 * A dialog's findViewById finds these views only after its content view is set, which is why
	 * onCreate calls this after setContentView.
	 */
	private void initView() {

		contentView = (TextView) findViewById(R.id.library_app_update_popup_content);

		okButton = (Button) findViewById(R.id.library_app_update_popup_ok);
		cancelButton = (Button) findViewById(R.id.library_app_update_popup_cancel);
		relativeLayout = (RelativeLayout) findViewById(R.id.library_app_update_popup_layout);
		relativeLayoutChild = (RelativeLayout) findViewById(R.id.library_app_update_popup_layout_child);

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// url holds "" until setValue runs, so a click before setValue parses an empty
				// URI.
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(it);

				dismiss();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This ends the process at once, so no activity finish or destroy callbacks run.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(view);
		initView();
		initSetting();
		setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean result = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					// Held-key repeats have a repeat count above zero, so they fall through and
					// return false; only the first press is handled.
					if (event.getRepeatCount() == 0) {
						android.os.Process.killProcess(android.os.Process.myPid());
						result = true;
					}

					break;
				}
				return result;
			}
		});
	}

	private void initSetting() {
		setCanceledOnTouchOutside(false);
	}

	public void setValue(final String content, String url) {
		this.content = content;
		this.url = url;

		LogUtils.i("update app url=" + url);

		// The text is set on the UI thread, so setValue can be called from any thread, but
		// contentView must already be bound by onCreate.
		BasicApplication.getInstance().runOnUiThread(new Runnable() {

			public void run() {
				contentView.setText(content);
			}
		});
	}

}
