/*
 * Shows a custom toast by adding an inflated view straight to the WindowManager as a toast-type
 * window that can't take focus or touches, and removes it after a delay. makeText creates an
 * instance and sets the text and duration, and the setters can be chained. show removes whatever
 * this instance already shows, fills in the text, icon and background, adds the window and posts
 * timerRunnable to remove it. The text and duration are static, so they are shared by every
 * instance: a later makeText or setter changes what any instance's next show uses.
 */
package io.influx.proxima.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import io.influx.proxima.R;

/**
 * 自定义Toast
 *
 */
public class ToastHelper {
    public static final int LENGTH_SHORT = 1000;
    public static final int LENGTH_LONG = 2500;
    /**
     * Static, so it is shared by all instances, like msg.
     */
    private static int mDuration = LENGTH_SHORT;

    private Context mContext;
    private Handler mHandler;
    private WindowManager mWindowManager;
    private LayoutParams mWindowParams;
    private View bgView,toastView;
    private TextView textView;
    private ImageView imageView;

    private static String msg = "";
    /**
     * Copied into the window params by init; setAnimStyleId updates both.
     */
    private int animStyleId = R.style.ToastUtils; // 默认的动画效果
    /**
     * -1 means unset; show applies icon and background ids only when they are above 0.
     */
    private int iconId = -1;
    private int bgResId = -1;

    public ToastHelper(Context context) {
        this.mContext = context;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        init();
    }

    private void init() {
        mWindowParams = new LayoutParams();
        mWindowParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_NOT_TOUCHABLE
                | LayoutParams.FLAG_KEEP_SCREEN_ON;
        mWindowParams.alpha = 1.0f;
        mWindowParams.width = LayoutParams.WRAP_CONTENT;
        mWindowParams.height = LayoutParams.WRAP_CONTENT;
        mWindowParams.gravity = Gravity.CENTER; // 设置Toast的位置
        mWindowParams.format = PixelFormat.TRANSLUCENT; // 设置背景透明
        mWindowParams.type = LayoutParams.TYPE_TOAST; // 设置窗口类型
        mWindowParams.setTitle("ToastHelper");
        mWindowParams.packageName = mContext.getPackageName();
        mWindowParams.windowAnimations = animStyleId;
        mWindowParams.y = 0;
    }

    private View getDefaultToastView() {
        // Inflated without a parent; the window layout comes from mWindowParams when addView is
        // called.
        View view = LayoutInflater.from(mContext).inflate(R.layout.toast_view, null);
        imageView = (ImageView) view.findViewById(R.id.toast_view_img);
        textView = (TextView)view.findViewById(R.id.toast_view_tv);
        bgView = view.findViewById(R.id.toast_view_bg_layout);
        return view;
    }

    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            removeView();
        }
    };

    public void show() {
        // Detaches the view and cancels the pending timer first, because adding a view that is
        // already attached to the window manager would fail.
        removeView();

        // Inflated once per instance and reused on later shows.
        if(toastView == null)
            toastView = getDefaultToastView();
        textView.setText(msg);
        // Only makes the icon visible; nothing here hides it again once it has been shown.
        if(iconId > 0){
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(iconId);
        }
        if(bgResId > 0)
            bgView.setBackgroundResource(bgResId);
        mWindowManager.addView(toastView, mWindowParams);

        if (mHandler == null)
            mHandler = new Handler();
        mHandler.postDelayed(timerRunnable, mDuration);
    }

    public void removeView() {
        // A non-null parent means the view is attached. mHandler is set by then, because show
        // creates it right after addView.
        if (toastView != null && toastView.getParent() != null) {
            mWindowManager.removeView(toastView);
            mHandler.removeCallbacks(timerRunnable);
        }
    }

    public static ToastHelper makeText(Context context, String text, int duration) {
        ToastHelper toast = new ToastHelper(context);
        // Writes the static text and duration, which affects every instance, not only the one
        // returned.
        mDuration = duration;
        msg = text;

        return toast;
    }

    /**
     * 设置Toast显示时长
     */
    public ToastHelper setDuration(int duration) {
        mDuration = duration;
        return this;
    }

    /**
     * 设置Toast显示文字内容
     */
    public ToastHelper setContent(String content){
        msg = content;
        return this;
    }

    /**
     * 设置Toast显示动画效果
     */
    public ToastHelper setAnimStyleId(int resId) {
        animStyleId = resId;
        mWindowParams.windowAnimations = animStyleId;
        return this;
    }

    /**
     * 设置Toast中显示icon
     */
    public ToastHelper setIcon(int resId) {
        iconId = resId;
        return this;
    }

    /**
     * 设置Toast背景
     */
    public ToastHelper setBackground(int resId){
        bgResId = resId;
        return this;
    }
}
