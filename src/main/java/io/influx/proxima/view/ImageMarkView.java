/*
 * Keeps a dot count and a highlighted index. setMarkCount asks for a new measure and a redraw;
 * setMark only redraws, since the size does not change. The radius of 3dp and the spacing of 8dp
 * are turned into pixels once, from the display density at construction.
 */
package io.influx.proxima.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a picture carousel: one dot per picture, the current one highlighted.
 */
public class ImageMarkView extends View {

    private static final int COLOR_MARK = 0xFFFFFFFF;
    private static final int COLOR_NORMAL = 0x80888888;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private int markCount = 0;
    private int mark = 0;

    public ImageMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 8 * density;
    }

    public void setMarkCount(int count) {
        this.markCount = count;
        requestLayout();
        invalidate();
    }

    public void setMark(int index) {
        this.mark = index;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted width is the dots' diameters plus the gaps between them, plus padding. With 4
        // dots at density 2 (radius 6, spacing 16), that is 48 + 48 = 96 px before padding. Zero
        // dots give a content width of 0.
        int width = (int) (markCount * 2 * radius + Math.max(0, markCount - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The row is centred in the view, whatever size the layout gives it.
        float rowWidth = markCount * 2 * radius + Math.max(0, markCount - 1) * spacing;
        // x is the centre of the first dot. Each step moves it by one diameter plus one gap.
        float x = (getWidth() - rowWidth) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < markCount; i++) {
            // An index outside 0..markCount-1 highlights no dot.
            paint.setColor(i == mark ? COLOR_MARK : COLOR_NORMAL);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + spacing;
        }
    }
}
