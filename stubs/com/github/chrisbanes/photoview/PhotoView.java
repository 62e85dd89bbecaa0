// Stand-in for the PhotoView library's PhotoView: an ImageView whose image fits the view, zooms by pinch
// up to the maximum scale and turns by setRotationTo.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    private float maximumScale = 3f;
    private float scale = 1f;
    private float rotation;
    private final ScaleGestureDetector scaleDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = Math.max(1f, Math.min(maximumScale, scale * detector.getScaleFactor()));
                updateMatrix();
                return true;
            }
        });
    }

    public void setMaximumScale(float maximumScale) {
        // No check is made here; the library's PhotoView throws IllegalArgumentException when the
        // maximum is not above the medium scale.
        this.maximumScale = maximumScale;
    }

    public void setRotationTo(float rotationDegree) {
        rotation = rotationDegree;
        updateMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only pinch is handled in this stub; the library's PhotoView also pans a zoomed image and
        // zooms on double tap.
        return scaleDetector.onTouchEvent(event);
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        if (drawable == null || scaleDetector == null) return;
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.postScale(scale, scale, cx, cy);
        matrix.postRotate(rotation, cx, cy);
        setImageMatrix(matrix);
    }
}
