package io.influx.proxima.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that tells a listener once, on its first draw, when its position and size are
 * laid out.
 */
public class CustomRelativeLayout extends RelativeLayout {

    private OnFirstDrawListener onFirstDrawListener;
    private boolean drawn = false;

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFirstDrawListener(OnFirstDrawListener listener) {
        this.onFirstDrawListener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Only once: the listener starts an animation on this view, which draws it again.
        if (!drawn && onFirstDrawListener != null) {
            drawn = true;
            onFirstDrawListener.execute(this, canvas);
        }
    }

    public interface OnFirstDrawListener {
        void execute(CustomRelativeLayout view, Canvas canvas);
    }
}
