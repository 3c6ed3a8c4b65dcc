/*
 * Square ring progress indicator: a black full circle with a colored arc over it whose sweep is
 * progress out of max. onMeasure shrinks the view to a square on the smaller spec side and scales
 * stroke and radius from a 190-unit layout, and onDraw places the circle from those values.
 */
package cc.pk.edas.tmcv.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {

    public int progress = 100;
    public int max = 100;
    public int strokeWidth = 20;

    public int radius = 75;

    public Paint paint= new Paint();

    public RectF arcBounds = new RectF();

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        // 画总的圆圈
        canvas.drawCircle(strokeWidth + radius, strokeWidth + radius, radius, paint);
        // 使用进度颜色画线
        paint.setColor(0xFF3FD1E4);
        arcBounds.set(strokeWidth, strokeWidth, strokeWidth + radius * 2, strokeWidth + radius * 2);
        // Starts at -90 degrees, the top, and sweeps clockwise; the float cast avoids integer
        // division, so 25 of 100 sweeps 90 degrees.
        canvas.drawArc(arcBounds, -90, (float) progress / max * 360, false, paint);
        // Reset clears the paint, which is why each draw sets color, width and style again first.
        paint.reset();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        if (w > h) {
            w = h;
        }
        try {
            // For a 380 px square this gives stroke 40 and radius 150, so the centre at stroke
            // plus radius is 190, the middle of the view.
            strokeWidth = 20 * w / 190;
            radius = 75 * w / 190;
        } catch (Exception e) {
            strokeWidth = 1;
            radius = 1;
        }
        setMeasuredDimension(w, w);
    }

    /**
     * Does not redraw; the new max shows on the next invalidation, such as from setProgress.
     */
    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        this.invalidate();
    }
}
