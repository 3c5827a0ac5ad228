/*
 * Receives callbacks from the push SDK and turns each text message into on-screen alerts.
 * onTextMessage parses the message content as JSON into a PushMsg, stores it in pushMsg and passes
 * it to onTextResult. onTextResult reads the "type" entry of the message's action map to show a
 * heads-up window, a status-bar notification, or both. Both display methods need the app_icon_name
 * property and build a view intent from the action map's "action" link. The other SDK callbacks
 * are empty, so those events are ignored here.
 */
package io.influx.library.xinge;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import io.influx.library.R;
import io.influx.library.basic.BasicAppConfig;
import io.influx.library.custom.headsup.HeadsUp;
import io.influx.library.custom.headsup.HeadsUpManager;
import io.influx.library.utils.JsonUtils;
import io.influx.library.utils.LogUtils;
import io.influx.library.utils.OtherUtils;

public class XingePushBaseReceiver extends XGPushBaseReceiver {
    /**
     * Holds the message parsed most recently and is replaced on every text message; it is null
     * when Gson yields no object, which onTextResult treats as nothing to show.
     */
    protected PushMsg pushMsg;

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {

    }

    @Override
    public void onNotifactionClickedResult(Context context,
                                           XGPushClickedResult result) {

    }

    @Override
    public void onNotifactionShowedResult(Context context,
                                          XGPushShowedResult result) {

    }

    @Override
    public void onRegisterResult(Context context, int errorCode,
                                 XGPushRegisterResult result) {

    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {

    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        LogUtils.i("arg1.getContent()=" + message.getContent());
        // With either argument missing, nothing is parsed and no alert is shown.
        if (context == null || message == null) {
            return;
        }
        String msgJson = message.getContent();
        // Uses the shared Gson from JsonUtils; malformed JSON is not caught here, so the syntax
        // exception propagates out of the callback.
        pushMsg = JsonUtils.getGson().fromJson(msgJson, PushMsg.class);
        onTextResult(context, pushMsg);
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {

    }

    /**
     * @param context
     * @param pushMsg
     * @Description:信鸽消息监听:0,系统弹窗，通知：1，通知；2，系统弹窗
     */
    public void onTextResult(Context context, PushMsg pushMsg) {
        LogUtils.i("onResult");
        if (pushMsg == null) {
            return;
        }
        // Stays 0, meaning heads-up plus notification, when the action map has no type or an empty
        // one.
        int type = 0;
        // The type arrives as a string and goes through Integer.parseInt, so a non-numeric value
        // throws NumberFormatException instead of using the default.
        if (!TextUtils.isEmpty((String) pushMsg.getAction().get("type"))) {
            type = Integer.parseInt((String) pushMsg.getAction().get("type"));
        }
        // Example: type "2" shows only the heads-up window and "1" only the notification, while
        // "0", a missing type or any other number such as "5" shows both.
        switch (type) {
            case 0:
                showSystemWindow(context, pushMsg);
                showNotification(context, pushMsg);
                break;
            case 1:
                showNotification(context, pushMsg);
                break;
            case 2:
                showSystemWindow(context, pushMsg);
                break;
            default:
                showSystemWindow(context, pushMsg);
                showNotification(context, pushMsg);
                break;
        }

    }

    /**
     * @param context
     * @param pushMsg
     * @Description: 悬浮窗显示信鸽消息
     */
    public void showSystemWindow(Context context, PushMsg pushMsg) {

        String appIconName = BasicAppConfig.getInstance().getProperties()
                .getProperty("app_icon_name");
        // An empty icon name makes this method return, so no heads-up is shown.
        if (TextUtils.isEmpty(appIconName)) {
            return;
        }
        HeadsUpManager manage = HeadsUpManager.getInstance(context);
        String link = (String) pushMsg.getAction().get("action");
        // An empty or absent link gives an ACTION_VIEW intent with no data Uri.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                TextUtils.isEmpty(link) ? null : Uri.parse(link));
        intent.putExtra("PUSH_KEY", "INFLUX_PUSH");
        // Request code 1 with FLAG_UPDATE_CURRENT means that when a matching PendingIntent already
        // exists, its extras are replaced by this intent's.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        HeadsUp.Builder builder = new HeadsUp.Builder(context);
        builder.setContentTitle(context
                .getString(R.string.headsup_manager_title_tx));
        builder.setDefaults(Notification.DEFAULT_SOUND
                | Notification.DEFAULT_LIGHTS);
        // The icon is looked up first as a drawable and then as a mipmap when getResId returns 0
        // or less; the heads-up uses the base name, not the _small variant.
        if (OtherUtils.getResId(appIconName, "drawable") > 0) {
            builder.setSmallIcon(OtherUtils.getResId(appIconName, "drawable"));
        } else {
            builder.setSmallIcon(OtherUtils.getResId(appIconName, "mipmap"));
        }

        builder.setFullScreenIntent(pendingIntent, false);
        builder.setContentText(pushMsg.getContent());
        HeadsUp headsUp = builder.buildHeadUp();
        headsUp.setSticky(true);
        // Every heads-up is posted under the same id 1.
        manage.notify(1, headsUp);

    }

    /**
     * @param context
     * @param pushMsg
     * @Description: 通知栏通知信鸽消息
     */
    public void showNotification(Context context, PushMsg pushMsg) {
        String appIconName = BasicAppConfig.getInstance().getProperties()
                .getProperty("app_icon_name");
        // As in showSystemWindow, an empty app_icon_name makes this method do nothing.
        if (TextUtils.isEmpty(appIconName)) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String link = (String) pushMsg.getAction().get("action");
        Intent intent = new Intent(Intent.ACTION_VIEW,
                TextUtils.isEmpty(link) ? null : Uri.parse(link));
        intent.putExtra("PUSH_KEY", "INFLUX_PUSH");
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(context);
        // The folder is chosen by whether the base name exists as a drawable, and the small icon
        // is then name + "_small" in that same folder. Example: app_icon_name "ic_app" with a
        // drawable ic_app gives the small icon drawable ic_app_small and a large icon decoded from
        // drawable ic_app; otherwise both come from mipmap.
        if (OtherUtils.getResId(appIconName, "drawable") > 0) {
            builder.setSmallIcon(OtherUtils.getResId(appIconName + "_small",
                    "drawable"));
            builder.setLargeIcon(BitmapFactory.decodeResource(
                    context.getResources(),
                    OtherUtils.getResId(appIconName, "drawable")));
        } else {
            builder.setSmallIcon(OtherUtils.getResId(appIconName + "_small",
                    "mipmap"));
            builder.setLargeIcon(BitmapFactory.decodeResource(
                    context.getResources(),
                    OtherUtils.getResId(appIconName, "mipmap")));
        }
        builder.setTicker(context.getString(R.string.notification_ticker_text));
        builder.setContentTitle(context
                .getString(R.string.headsup_manager_title_tx));
        builder.setContentText(pushMsg.getContent());
        builder.setContentIntent(pendingIntent);
        builder.setNumber(1);
        Notification notification = builder.getNotification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击后自动清除通知

        // Id 1 is used for every message, so a new notification replaces the previous one instead
        // of stacking.
        notificationManager.notify(1,
                notification);
    }

}
