/*
 * Draws a stroked rectangle around the detected face over the camera picture. setFaceInfo stores
 * the face rectangle from a DetectionResult and schedules a redraw; onDraw scales its coordinates,
 * given as fractions of the frame, to view pixels, mirroring them horizontally for the front
 * camera.
 */
package cc.pk.edas.tmcv.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import detect.face.core.model.DetectionResult;
import detect.face.core.model.info.FaceInfo;

public class FaceMask extends View {
    public Paint paint = null;
    public RectF faceRect = new RectF();
    public RectF maskRect = null;
    public int maskColor = 0xFF00B4FF;
    public boolean frontal = true;

    public void setFaceInfo(DetectionResult info) {
        // A null result, or a result without a face, clears the rectangle so onDraw draws nothing.
        FaceInfo face = (info == null) ? null : info.face;
        faceRect = (face == null) ? null : face.rect;
        // postInvalidate rather than invalidate, so this may be called from a non-UI thread.
        postInvalidate();
    }


    public FaceMask(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskRect = new RectF();
        paint = new Paint();
        paint.setColor(maskColor);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (faceRect == null) {
            return;
        }

        // 前置摄像头画面左右镜像
        if (frontal) {
            // Mirroring swaps and flips the horizontal edges: with left 0.2, right 0.5 and width
            // 1000, the box spans 500 to 800 px.
            maskRect.set(getWidth() * (1 - faceRect.right),
                         getHeight() * faceRect.top,
                         getWidth() * (1 - faceRect.left),
                         getHeight() * faceRect.bottom);
        } else {
            maskRect.set(getWidth() * faceRect.left,
                         getHeight() * faceRect.top,
                         getWidth() * faceRect.right,
                         getHeight() * faceRect.bottom);
        }
        canvas.drawRect(maskRect, paint);
    }

    /**
     * Takes effect on the next draw; no redraw is requested here.
     */
    public void setFrontal (boolean isfrontal) {
        frontal = isfrontal;
    }

}
