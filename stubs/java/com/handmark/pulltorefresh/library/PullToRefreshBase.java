// Stands in for the handmark PullToRefresh library, which isn't served here: a small working replacement.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps a scrollable view between a header and a footer tip that sit just outside this layout.
 * Pulling the view down at its start (or up at its end, as the Mode allows) scrolls a tip in;
 * letting go past the tip's height calls the listener and holds the tip until
 * onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final TextView header;
    private final TextView footer;
    private final int tipHeight;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> onRefreshListener;
    private boolean refreshing = false;
    private boolean dragging = false;
    private boolean pullDown;
    private float downX, downY;
    private int offset;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        tipHeight = (int) (50 * getResources().getDisplayMetrics().density);
        header = makeTip(context);
        // Above the top edge: a negative margin cancels the header's height.
        ((LayoutParams) header.getLayoutParams()).topMargin = -tipHeight;
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Below the bottom edge, after a view as tall as this layout.
        footer = makeTip(context);
        resetTips();
    }

    private TextView makeTip(Context context) {
        TextView tip = new TextView(context);
        tip.setGravity(Gravity.CENTER);
        tip.setTextColor(0xFF666666);
        addView(tip, new LayoutParams(LayoutParams.MATCH_PARENT, tipHeight));
        return tip;
    }

    private void resetTips() {
        header.setText("Pull down to refresh");
        footer.setText("Pull up to load more");
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when the view shows its first row from the top.
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * True when the view shows its last row to the bottom.
     */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.onRefreshListener = listener;
    }

    /**
     * Calls the pull-up callback without a pull (for loading at the list's end), unless a refresh
     * is running. Returns whether it was called.
     */
    protected final boolean refreshFromEnd() {
        if (refreshing || onRefreshListener == null) return false;
        refreshing = true;
        onRefreshListener.onPullUpToRefresh(this);
        return true;
    }

    /**
     * Ends a refresh and hides the tips again. Harmless when none is running.
     */
    public void onRefreshComplete() {
        refreshing = false;
        resetTips();
        scrollTo(0, 0);
    }

    private boolean startDrag(MotionEvent ev) {
        float dy = ev.getY() - downY;
        if (!refreshing && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX)
                && (dy > 0 ? isReadyForPullStart() : mode == Mode.BOTH && isReadyForPullEnd())) {
            dragging = true;
            pullDown = dy > 0;
            downY = ev.getY();
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startDrag(ev)) {
                    // Half the finger's travel, and never past the start in the other direction.
                    int pulled = (int) (ev.getY() - downY) / 2;
                    offset = pullDown ? Math.max(0, pulled) : Math.min(0, pulled);
                    boolean ready = Math.abs(offset) >= tipHeight;
                    if (pullDown) {
                        header.setText(ready ? "Release to refresh" : "Pull down to refresh");
                    } else {
                        footer.setText(ready ? "Release to load more" : "Pull up to load more");
                    }
                    scrollTo(0, -offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (Math.abs(offset) >= tipHeight) {
                        refreshing = true;
                        (pullDown ? header : footer).setText("Loading...");
                        scrollTo(0, pullDown ? -tipHeight : tipHeight);
                        if (onRefreshListener != null) {
                            if (pullDown) {
                                onRefreshListener.onPullDownToRefresh(this);
                            } else {
                                onRefreshListener.onPullUpToRefresh(this);
                            }
                        }
                    } else {
                        scrollTo(0, 0);
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
