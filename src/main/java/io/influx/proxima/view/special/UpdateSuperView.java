package io.influx.proxima.view.special;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Container that refreshes when its content is pulled down from the top and asks for more when
 * it is pulled up from the bottom. A pull moves the whole view and shows a tip above or below the
 * content; once the pull passes the tip's height, letting go calls the listener. A refresh holds
 * the tip on screen until stopRefresh().
 */
public abstract class UpdateSuperView extends FrameLayout {

    private final TextView header;
    private final TextView footer;
    private final int tipHeight;
    private final int touchSlop;
    private RefreshAndLoadListener listener;
    private boolean refreshing = false;
    private boolean dragging = false;
    private boolean pullDown;
    private float downX, downY;
    private int offset;

    public UpdateSuperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        tipHeight = (int) (50 * getResources().getDisplayMetrics().density);
        header = makeTip(context, "Pull down to refresh");
        footer = makeTip(context, "Pull up to load more");
    }

    private TextView makeTip(Context context, String text) {
        TextView tip = new TextView(context);
        tip.setGravity(Gravity.CENTER);
        tip.setTextColor(0xFF666666);
        tip.setText(text);
        addView(tip, new LayoutParams(LayoutParams.MATCH_PARENT, tipHeight));
        return tip;
    }

    /**
     * True when the content is at its top, so a downward pull belongs to this view.
     */
    protected abstract boolean canRefresh();

    /**
     * True when the content is at its bottom, so an upward pull belongs to this view.
     */
    protected abstract boolean canLoadMore();

    public void setOnRefreshAndLoadListener(RefreshAndLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Ends a refresh. Harmless when none is running.
     */
    public void stopRefresh() {
        refreshing = false;
        header.setText("Pull down to refresh");
        scrollTo(0, 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The tips sit just outside the view, where a pull scrolls them in.
        header.layout(0, -tipHeight, right - left, 0);
        footer.layout(0, bottom - top, right - left, bottom - top + tipHeight);
    }

    private boolean startDrag(MotionEvent ev) {
        float dy = ev.getY() - downY;
        if (!refreshing && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX)
                && (dy > 0 ? canRefresh() : canLoadMore())) {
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
                // Taken even when the content ignores it (an empty pager), so a pull can retry.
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
                    if (pullDown && offset >= tipHeight) {
                        refreshing = true;
                        header.setText("Refreshing...");
                        scrollTo(0, -tipHeight);
                        if (listener != null) listener.onRefresh();
                    } else {
                        scrollTo(0, 0);
                        if (!pullDown && -offset >= tipHeight && listener != null) listener.onLoadMore();
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    public interface RefreshAndLoadListener {
        void onRefresh();

        void onLoadMore();
    }
}
