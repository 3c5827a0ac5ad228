/*
 * Schedules a broadcast to AlarmReceiver that repeats daily at 21:00 local time. The alarm uses
 * ELAPSED_REALTIME_WAKEUP, so the delay from now to the next 21:00 is computed on wall-clock time
 * and then added to the elapsed-realtime clock.
 */
package io.influx.proxima.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import io.influx.library.utils.LogUtils;
import io.influx.proxima.reciver.AlarmReceiver;

import java.util.Calendar;
import java.util.TimeZone;

public class AlarmUtils {
    public static final String ALARM_SP_NAME = "sp_alarm_is_open";//设置闹钟状态的sp保存名
    /**
     * One day in milliseconds: 86,400,000.
     */
    public static final long DAY = 24*60*60*1000;

    public static void setAlarmToDoIt(Activity act){
        Intent intent = new Intent(act, AlarmReceiver.class);
        // Request code 0 and flags 0 give the same PendingIntent on every call, so scheduling
        // again replaces the earlier alarm instead of adding one.
        PendingIntent sender = PendingIntent.getBroadcast(act, 0, intent, 0);

        long firstTime= SystemClock.elapsedRealtime();	// 开机之后到现在的运行时间(包括睡眠时间)
        long systemTime= System.currentTimeMillis();

        // 选择的每天定时时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.setTimeZone(TimeZone.getDefault());
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 21);//设置的时间
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long selectTime= calendar.getTimeInMillis();	//选择的每天定时时间

        // 如果当前时间大于设置的时间，那么就从第二天的设定时间开始
        if(systemTime > selectTime) {
            // Example: at 22:30 today's 21:00 has passed, so the target moves to 21:00 tomorrow, a
            // delay of 22.5 hours.
            calendar.add(Calendar. DAY_OF_MONTH, 1);
            selectTime= calendar.getTimeInMillis();

            LogUtils.i("selectTime","第二天开始设定时间");
        }

        // 计算现在时间到设定时间的时间差
        long time= selectTime - systemTime;
        // Turns the wall-clock delay into a trigger time on the elapsed-realtime clock.
        firstTime += time;

        AlarmManager manager = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime,DAY, sender);
    }
}
