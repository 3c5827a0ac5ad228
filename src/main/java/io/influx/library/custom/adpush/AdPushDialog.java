package io.influx.library.custom.adpush;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import io.influx.library.R;

import java.io.File;
import java.util.HashMap;

/**
 * Shows the pushed ad image: the downloaded copy at "localFilePath" once it is there, else the
 * image at "img_url". A tap closes it.
 */
public class AdPushDialog extends Dialog {

	private Activity activity;
	private HashMap<String, String> dataMap = new HashMap<String, String>();

	public AdPushDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	/**
	 * Called before show(); the values are bound in onCreate.
	 */
	public void setValue(HashMap<String, String> dataMap) {
		this.dataMap = new HashMap<String, String>(dataMap);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library_ad_push_dialog);
		setCanceledOnTouchOutside(true);
		ImageView imageView = (ImageView) findViewById(R.id.library_ad_push_dialog_img);
		String localFilePath = dataMap.get("localFilePath");
		if (localFilePath != null && new File(localFilePath).length() > 0) {
			Glide.with(activity).load(new File(localFilePath)).into(imageView);
		} else {
			Glide.with(activity).load(dataMap.get("img_url")).into(imageView);
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
