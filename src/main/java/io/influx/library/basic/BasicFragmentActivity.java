/*
 * FragmentActivity counterpart of BasicActivity. It lists each instance in its own static list
 * from onCreate to onDestroy. On resume it reports the Push_Track string as an event once
 * isUrlStart is set, then a per-class event unless useCustomEvent is true.
 */
package io.influx.library.basic;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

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
public abstract class BasicFragmentActivity extends FragmentActivity implements SwapDeclare {

    /**
     * Separate from the lists in BasicActivity and BasicAppCompatActivity, so each holds only
     * activities of its own subclasses.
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
            if(strResId != 0){
                String event = this.getString(strResId);
                AnalyticsUtils.getInstance().addEvent(event);
                // Set only after the event is sent, so a missing resource keeps the event pending
                // for later resumes; the static flag then stops repeats across all instances.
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
