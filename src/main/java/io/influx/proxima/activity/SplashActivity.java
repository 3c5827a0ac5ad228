/*
 * Shows the launch screen. Three image layers fade in on fixed delays. Meanwhile a worker thread
 * reads the advertising id and sends it to the splash endpoint, whose JSON reply saves profile
 * fields and overwrites two static CerseApi URLs. Routing does not depend on that request. When
 * the heat-map flag is set, the page-point fetch must finish, by success or error, before the 3499
 * ms routing timer starts; otherwise the timer starts at once. The timer sends a logged-in user to
 * IndexActivity and anyone else to LoginActivity.
 */
package io.influx.proxima.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import io.influx.library.basic.BasicUser;
import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;
import io.influx.library.swap.SwapHandle;
import io.influx.library.utils.LogUtils;
import io.influx.library.web.listener.impl.StringHttpRequestListener;
import io.influx.proxima.App;
import io.influx.proxima.R;
import io.influx.proxima.manager.LogInManager;
import io.influx.proxima.service.CerseApi;
import io.influx.proxima.utils.SharePerferenceUtils;

import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class SplashActivity extends BaseAppActivity {

	private ImageView ivAnim, ivAnimZ, ivAnimBg;

	/**
	 * Read once in onCreate; decides whether routing waits for getPoints.
	 */
	private boolean isShowHeatMap;

	private String strPicUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);

		// Must be read before initView, which branches on it at its end.
		isShowHeatMap = App.getInstance().isShowHeatMap();

		initView();
	}

	private void initView() {
		ivAnim = (ImageView) findViewById(R.id.iv_splash_anim);
		ivAnimZ = (ImageView) findViewById(R.id.iv_splash_anim_z);
		ivAnimBg = (ImageView) findViewById(R.id.iv_splash_anim_bg);

		Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha_first_bg);
		ivAnimBg.startAnimation(anim);
		ivAnimBg.setVisibility(View.VISIBLE);

		// Handlers built here on the main thread post to the main looper, so the delayed fades
		// touch views on the UI thread. The front layer starts at 800 ms and the last at 2388 ms,
		// both before routing at 3499 ms or later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Animation anim = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.alpha_first);
				ivAnim.startAnimation(anim);
				ivAnim.setVisibility(View.VISIBLE);
			}
		}, 800);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Animation anim = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.alpha_first_z);
				ivAnimZ.startAnimation(anim);
				ivAnimZ.setVisibility(View.VISIBLE);
			}
		}, 2388);

		// AdvertisingIdClient.getAdvertisingIdInfo blocks and may not be called on the main
		// thread, so the id lookup and the splash request start from this worker thread. Routing
		// never waits for them.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getStartData(getAdvertisingId());
			}
		}).start();

		// Both paths end in startActivity. getPoints calls it from both its success and error
		// callbacks, so a failed fetch still leaves the splash.
		if (isShowHeatMap) {
			getPoints();
		} else {
			startActivity();
		}

	}

	/**
	 * Routes after 3499 ms, then finishes the splash so Back does not return to it. A splash that
	 * is already finishing (the user pressed Back) routes nowhere.
	 */
	private void startActivity() {

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) return;
				if (BasicUser.isLogin()) {

					SwapHandle.startActivity(SplashActivity.this, IndexActivity.class);

				} else {
					SwapHandle.startActivity(SplashActivity.this, LoginActivity.class);

				}
				finish();
			}
		}, 3499);
	}

    //--------------------------------------------------------heatPoint-------------------------------------------------------//

	private void getPoints() {
		StringHttpRequestListener stringListener = new StringHttpRequestListener(){

			@Override
			public void onSuccessMainThread() {
				LogUtils.i("json", result);
				// The raw reply goes to App before startActivity posts its timer, so the points
				// are stored before the next screen opens.
				App.getInstance().addPagePoints(result);
				startActivity();
			}

			@Override
			public void onErrorMainThread(Exception exception) {
				LogUtils.i("json", "getPoints error");
				startActivity();
			}
		};
		CerseApi.getPoints(stringListener);

	}

	//--------------------------------------------------------splash-------------------------------------------------------//

	private void getStartData(String auid) {
		CerseApi.splash(auid, new StringHttpRequestListener() {
			@Override
			public void onSuccessMainThread() {
				super.onSuccessMainThread();
				LogUtils.i("SplashActivity.splash result=", "" + result);
				try {

					// Only bodies that look like JSON are parsed. Any parse or cast failure, such
					// as a top-level array, ends in the catch below.
					if (!TextUtils.isEmpty(result) && (result.startsWith("{") || result.startsWith("["))) {
						JSONTokener jsonTokener = new JSONTokener(result);
						JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

						if (jsonObject.has("pic")) {
							String url = jsonObject.optString("pic");
							if (!TextUtils.equals(strPicUrl, url)) {
							}
						}

						if (jsonObject.has("loginbg")) {
						}
						if (jsonObject.has("button")) {
						}
						if (jsonObject.has("profile")) {
							JSONObject job = jsonObject.optJSONObject("profile");

							// Stores nickname and avator under fb_name and fb_picture, then
							// replaces the stored user id with uid. The profile refresh runs only
							// when the stored id is non-empty afterwards, so a reply with an empty
							// uid skips it.
							SharePerferenceUtils.saveData(SplashActivity.this, "fb_name", job.optString("nickname"));
							SharePerferenceUtils.saveData(SplashActivity.this, "fb_picture", job.optString("avator"));

							BasicUser.saveUserId(job.optString("uid"));

							if (!TextUtils.isEmpty(BasicUser.getUserId())) {
								LogInManager.getInstance().profile();
							}
						}

						if (jsonObject.has("fb_like")) {
							String fbLikeUrl = jsonObject.optString("fb_like");
							// Both fb values go into static fields, so they hold for the rest of
							// the process and are replaced by every reply that has the key.
							CerseApi.SHAREDOWNLOAD_URL = fbLikeUrl;
						}

						if (jsonObject.has("fb_page")) {
							String fbPageUrl = jsonObject.optString("fb_page");
							CerseApi.LIKEFB_URL = fbPageUrl;
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Returns the advertising id or an empty string, never null: a failed lookup and a missing id
	 * both give "". Must run off the main thread, as the worker thread in initView does.
	 */
	public String getAdvertisingId() {
		AdvertisingIdClient.Info adInfo = null;
		try {
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this);
			LogUtils.e("created by 3", "adInfo.getId() = " + adInfo.getId());
		} catch (Exception e) {
			LogUtils.e("created by 3", "AdvertisingIdClient " + e.toString());
		}

		if (adInfo == null) {
			LogUtils.e("created by 3", "adInfo == null");
			return "";
		}

		LogUtils.e("created by 3", "adInfo = " + (TextUtils.isEmpty(adInfo.getId()) ? "" : adInfo.getId()));

		return TextUtils.isEmpty(adInfo.getId()) ? "" : adInfo.getId();
	}

	@Override
	public List<SwapFilter> getIntercept() {
		return null;
	}

	@Override
	public List<SwapDeclareBean> getDeclares() {
		return null;
	}

}
