/*
 * Counts incoming push messages aimed at the message board, after the base receiver has handled
 * each one. The running total is kept in shared preferences under "push_msgboard".
 */
package io.influx.proxima.reciver;

import android.content.Context;

import io.influx.library.utils.LogUtils;
import io.influx.library.xinge.PushMsg;
import io.influx.library.xinge.XingePushBaseReceiver;
import io.influx.proxima.activity.MsgBoardActivity;
import io.influx.proxima.utils.SharePerferenceUtils;

public class XingePushReciver extends XingePushBaseReceiver{

	@Override
	public void onTextResult(Context context, PushMsg pushMsg) {
		super.onTextResult(context, pushMsg);
		String activityName = (String) pushMsg.getAction().get("class");
		LogUtils.i("activityName="+activityName);
		// Only pushes whose "class" action equals MsgBoardActivity's simple name are counted; one
		// with no "class" is not.
		if(MsgBoardActivity.class.getSimpleName().equals(activityName)){
			// A missing key yields 0, so the first matching push stores 1. Because of the
			// pre-increment, a stored 4 becomes 5.
			int count = (Integer)SharePerferenceUtils.getData(context, "push_msgboard", 0);
			SharePerferenceUtils.saveData(context, "push_msgboard", ++count);
		}
	}

}
