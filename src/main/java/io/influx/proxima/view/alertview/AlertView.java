/*
 * Builds the alert's view tree once, in the constructor, from two layouts. show() adds it to the
 * Activity's content container and plays the enter animation on the panel. dismiss() plays the
 * exit animation and removes the view afterwards. Whether the alert is showing is read from
 * whether the root view has a parent, so one AlertView can be shown again after it is dismissed.
 * The context must be an Activity, because the constructor casts it to one.
 */
package io.influx.proxima.view.alertview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.influx.proxima.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Alert with a title, a message and buttons, laid over the Activity's content on a dimmed
 * background. The cancel button reports position -1; the destructive buttons and then the other
 * buttons report 0, 1, 2... Any button click dismisses the alert. The Back key is left to the
 * Activity.
 */
public class AlertView {

    public enum Style {
        Alert
    }

    /**
     * Reported for the cancel button, so it never collides with the 0-based positions of the other
     * buttons.
     */
    private static final int CANCEL_POSITION = -1;

    private final Context context;
    private final OnItemClickListener onItemClickListener;
    private final ViewGroup contentContainer;
    private final ViewGroup rootView;
    private final View panel;
    /**
     * Passed to AlertAnimateUtil, together with the enter or exit flag, to pick the animation
     * resource.
     */
    private final int gravity = Gravity.CENTER;
    private OnDismissListener onDismissListener;
    /**
     * Set while the exit animation runs, so that repeated dismiss calls start it only once, for
     * example a button tap followed by a background tap. Cleared when the view is removed.
     */
    private boolean dismissing = false;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        contentContainer = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated against the container but not attached to it. The root gets LayoutParams that
        // suit the container, while show() decides when it is added.
        rootView = (ViewGroup) inflater.inflate(R.layout.alertview_alert, contentContainer, false);
        panel = rootView.findViewById(R.id.alertview_panel);
        setText((TextView) rootView.findViewById(R.id.alertview_title), title);
        setText((TextView) rootView.findViewById(R.id.alertview_msg), msg);

        List<String> items = new ArrayList<>();
        if (destructive != null) items.addAll(Arrays.asList(destructive));
        if (others != null) items.addAll(Arrays.asList(others));
        // The count includes cancel. One cancel plus one other button gives 2, laid out
        // horizontally; cancel plus two others gives 3, laid out vertically.
        int count = items.size() + (cancel != null ? 1 : 0);
        LinearLayout buttons = (LinearLayout) rootView.findViewById(R.id.alertview_buttons);
        // Two buttons or fewer sit side by side, cancel first; more are stacked.
        buttons.setOrientation(count <= 2 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        if (cancel != null) {
            TextView button = addButton(inflater, buttons, cancel, CANCEL_POSITION);
            button.setTypeface(Typeface.DEFAULT_BOLD);
        }
        // Destructive titles come first in items, so positions below destructiveCount are
        // destructive. With destructive {"Delete"} and others {"Edit"}, Delete reports 0 and is
        // red, and Edit reports 1.
        int destructiveCount = destructive != null ? destructive.length : 0;
        for (int i = 0; i < items.size(); i++) {
            TextView button = addButton(inflater, buttons, items.get(i), i);
            if (i < destructiveCount) button.setTextColor(0xFFFF3B30);
        }
    }

    private static void setText(TextView view, String text) {
        // A null title or message hides its TextView; an empty string still shows it.
        if (text == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
        }
    }

    private TextView addButton(LayoutInflater inflater, LinearLayout buttons, String text, final int position) {
        TextView button = (TextView) inflater.inflate(R.layout.alertview_button, buttons, false);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
        // With zero width and equal weight, the buttons share the row evenly. The orientation is
        // already set, because the constructor sets it before adding any button.
        if (buttons.getOrientation() == LinearLayout.HORIZONTAL) {
            params.width = 0;
            params.weight = 1;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the exit animation starts, while the alert is still
                // showing.
                if (onItemClickListener != null) onItemClickListener.onItemClick(AlertView.this, position);
                dismiss();
            }
        });
        buttons.addView(button, params);
        return button;
    }

    /**
     * When true, a tap on the dimmed background dismisses the alert.
     */
    public AlertView setCancelable(boolean isCancelable) {
        // Passing null removes the listener, so false undoes an earlier true.
        rootView.setOnClickListener(isCancelable ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        } : null);
        return this;
    }

    public AlertView setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    public void show() {
        // Adding rootView a second time would throw, since it already has a parent, so an alert
        // that is showing is left as it is.
        if (isShowing()) return;
        contentContainer.addView(rootView);
        panel.startAnimation(AnimationUtils.loadAnimation(context, AlertAnimateUtil.getAnimationResource(gravity, true)));
    }

    /**
     * True from show() until the exit animation has finished.
     */
    public boolean isShowing() {
        return rootView.getParent() != null;
    }

    public void dismiss() {
        if (dismissing || !isShowing()) return;
        dismissing = true;
        Animation out = AnimationUtils.loadAnimation(context, AlertAnimateUtil.getAnimationResource(gravity, false));
        // Keeps the panel hidden until it is removed.
        out.setFillAfter(true);
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removed after the current draw pass, which is still running this callback.
                contentContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        // Removing the root makes isShowing false, and clearing dismissing lets a
                        // later show and dismiss run again. The dismiss listener is told last,
                        // once the view is gone.
                        contentContainer.removeView(rootView);
                        dismissing = false;
                        if (onDismissListener != null) onDismissListener.onDismiss(AlertView.this);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Started on the panel, not on the root, so only the panel animates out; the rest of
        // rootView stays until it is removed.
        panel.startAnimation(out);
    }
}
