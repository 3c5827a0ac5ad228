/*
 * Posts a notification and mirrors it in a floating overlay view for five seconds, with at most
 * one view on screen. notify first dismisses any current view, then posts the notification and
 * tries to add the new view. windowView, windowId and windowSticky record the view being shown, so
 * dismiss can remove it and cancel its notification unless it is sticky. dismiss runs from the
 * timer, from a tap, or from the next notify.
 */
package io.influx.library.custom.headsup;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import io.influx.library.R;
import io.influx.library.utils.LogUtils;

/**
 * Posts a HeadsUp as a notification and shows it for a few seconds in a floating window over other
 * apps, one window at a time; a tap fires its full-screen intent. Where the window cannot be added
 * (no overlay permission), only the notification is left.
 */
public class HeadsUpManager {

    private static final long SHOW_TIME = 5000;

    /**
     * Single instance for the process, built from the first caller's context. Only the application
     * context is kept, so no activity is held.
     */
    private static HeadsUpManager instance;

    private Context context;
    private WindowManager windowManager;
    /**
     * Bound to the main looper, so the auto-dismiss runs on the main thread whichever thread
     * called notify.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private NotificationManager notificationManager;
    private View windowView;
    private int windowId;
    private boolean windowSticky;

    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private HeadsUpManager(Context context) {
        this.context = context.getApplicationContext();
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static synchronized HeadsUpManager getInstance(Context context) {
        if (instance == null) {
            instance = new HeadsUpManager(context);
        }
        return instance;
    }

    public void notify(int id, final HeadsUp headsUp) {
        // Dismissing before posting matters when the previous view was non-sticky and used the
        // same id: its cancel runs first, so the new notification is not cancelled right after it
        // is posted.
        dismiss();
        notificationManager.notify(id, headsUp.getNotification());

        View view = LayoutInflater.from(context).inflate(R.layout.library_headsup, null);
        ((TextView) view.findViewById(R.id.library_headsup_title)).setText(headsUp.getTitle());
        ((TextView) view.findViewById(R.id.library_headsup_text)).setText(headsUp.getText());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // A tap fires the notification's fullScreenIntent, not its contentIntent; when
                // none is set, the tap only closes the view.
                PendingIntent intent = headsUp.getNotification().fullScreenIntent;
                if (intent != null) {
                    try {
                        intent.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        try {
            windowManager.addView(view, params);
        } catch (RuntimeException e) {
            // BadTokenException or SecurityException: no overlay permission, the notification stays.
            LogUtils.e("HeadsUpManager", "floating window not shown: " + e);
            // Returns before the window fields are set, so dismiss sees no view and the
            // notification stays whether or not it is sticky.
            return;
        }
        windowView = view;
        windowId = id;
        windowSticky = headsUp.isSticky();
        handler.postDelayed(dismissRunnable, SHOW_TIME);
    }

    private void dismiss() {
        handler.removeCallbacks(dismissRunnable);
        if (windowView != null) {
            windowManager.removeView(windowView);
            windowView = null;
            // A sticky notification stays in the status bar after its view is removed.
            if (!windowSticky) {
                notificationManager.cancel(windowId);
            }
        }
    }
}
