/*
 * Base Activity that keeps each live instance in a static list between onCreate and onDestroy and
 * logs analytics on every resume. It sends a one-time event named by the Push_Track string
 * resource once isUrlStart is set, and a per-class event unless the subclass opts out. Subclasses
 * must provide the swap declarations and intercepts.
 */
package io.influx.library.basic;

import android.app.Activity;
import android.os.Bundle;

import io.influx.library.flurry.AnalyticsUtils;
import io.influx.library.swap.SwapDeclare;
import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;
import io.influx.library.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 基类Activity
 */
public abstract class BasicActivity extends Activity implements SwapDeclare {

	/**
	 * Shared only by subclasses of this class; the other base activities keep their own lists.
	 */
	public static final List<Activity> activityList = new ArrayList<Activity>();
    public static boolean isUrlStart = false;
    public static boolean isUrlStartEventAdded = false;

    protected boolean useCustomEvent = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        activityList.add(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		activityList.remove(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isUrlStart && !isUrlStartEventAdded){
			int strResId = OtherUtils.getResId("Push_Track", "string");
			// A zero id means the resource is absent, so the flag stays false and the lookup
			// repeats on later resumes.
			if(strResId != 0){
				String event = this.getString(strResId);
				AnalyticsUtils.getInstance().addEvent(event);
				isUrlStartEventAdded = true;
			}
		}
		if(!useCustomEvent){
			AnalyticsUtils.getInstance().addEvent(this.getClass());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public abstract List<SwapDeclareBean> getDeclares();
	
	@Override
	public abstract List<SwapFilter> getIntercept();
	
}
