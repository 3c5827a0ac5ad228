/*
 * A transparent overlay view that draws a caller-supplied array of points as round dots in one
 * fixed color at a width of 6 dp. setPoints stores the array and schedules a redraw, either of the
 * whole view or only of a given rectangle, and onDraw then paints the points.
 */
package io.influx.proxima.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CoverView extends View {

    private static final String POINT_COLOR = "#80ff0000";
    private static final int POINT_WIDTH = 6;

    private Paint mPaint;
    private float[] mPoints;

    public CoverView(Context context) {
        super(context);

        init();
    }

    public CoverView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public CoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A null or empty array draws nothing; Canvas.drawPoints reads the array as x,y pairs.
        if (mPoints != null && mPoints.length > 0) {
            canvas.drawPoints(mPoints, mPaint);
        }
    }

    public void setPoints(float[] points) {
        mPoints = points;

        postInvalidate();
    }

    /**
     * Only the pixels inside areaRect are invalidated, so points outside it keep whatever was last
     * drawn there until a fuller redraw.
     */
    public void setPoints(float[] points, Rect areaRect) {
        mPoints = points;

        postInvalidate(areaRect.left, areaRect.top, areaRect.right, areaRect.bottom);
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.parseColor(POINT_COLOR));
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        // Converts 6 dp to pixels for this screen, e.g. 12 px at a density of 2.0; with the round
        // cap, each point is drawn as a circle of that diameter.
        float pxWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, POINT_WIDTH, getResources().getDisplayMetrics());

        mPaint.setStrokeWidth(pxWidth);

        setBackgroundColor(Color.TRANSPARENT);
    }
}
