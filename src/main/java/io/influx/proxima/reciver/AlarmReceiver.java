/*
 * Reacts to a broadcast, normally an alarm, by logging the current time and reading the saved
 * cart. When the cart holds at least one item, it posts a status-bar reminder that opens
 * YourCartActivity when tapped.
 */
package io.influx.proxima.reciver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.influx.library.utils.LogUtils;
import io.influx.proxima.R;
import io.influx.proxima.activity.YourCartActivity;
import io.influx.proxima.db.CartDBService;
import io.influx.proxima.model.IndexProducts;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AlarmReceiver extends BroadcastReceiver{

	private List<IndexProducts> mlist;
	private CartDBService cartDBService;
	@Override
	public void onReceive(Context context, Intent intent) {
		// The formatted time is used only in the log line below.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间       
		String str = formatter.format(curDate); 
		
		LogUtils.i("onReceive","Alarm OK = "+str);
		
		cartDBService = new CartDBService(context);
		mlist = cartDBService.queryCart(null);
		// An empty cart posts nothing, so no reminder appears.
		if(mlist.size()>0){
			notifyUser(context);
		}
		
	}

	/**
	 * Always uses notification id 1, so each alarm replaces any earlier cart reminder rather than
	 * adding another.
	 */
	private void notifyUser(Context context) {
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		//当点击消息时就会向系统发送一个通过PendingItent定义的意图
		PendingIntent pit = PendingIntent.getActivity(context, 0, new Intent(context,YourCartActivity.class), 0);
		//创建一个通知
		Notification notify = new Notification.Builder(context)
				.setSmallIcon(R.drawable.icon_noti)
				.setTicker("You have a message!")
				.setContentTitle(context.getResources().getString(R.string.app_name))
				.setContentText("You left items in your cart. Check out now before they sell out!")
				.setContentIntent(pit)
				.setNumber(1).getNotification();
		// Assigning defaults discards any the builder set and keeps only the default sound.
		notify.defaults = Notification.DEFAULT_SOUND;
		// Auto-cancel removes the reminder from the status bar once it is tapped.
		notify.flags |= Notification.FLAG_AUTO_CANCEL;
		//把指定ID的通知发送到状态条上
		notificationManager.notify(1, notify);

	}
}
