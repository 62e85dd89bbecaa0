/*
 * Draws tick marks over a seek bar, one for each progress value, using a drawable read from the
 * view's XML attributes. The constructor loads the drawable once. Each onDraw first lets the
 * AppCompat parent draw the track and thumb, then drawTicks paints the ticks on top and leaves out
 * the one under the current progress.
 */
package com.mellavik.riroschool.views.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.mellavik.riroschool.R;

public class CustomSeekBar extends AppCompatSeekBar {

    /**
     * Stays null when the tick attribute is missing, and drawTicks then draws nothing.
     */
    private Drawable tickDrawable;

    public CustomSeekBar(Context context, AttributeSet attrs) {
        // Passing the seekBarStyle attribute keeps the theme's default seek bar look when the view
        // is inflated from XML.
        this(context, attrs, R.attr.seekBarStyle);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(attrs, defStyleAttr);
    }

    /**
     * R.styleable.CustomSeekBar_tickDrawable (the app's own, which AppCompatSeekBar does not read) is the
     * tick drawable; with no tick attribute it stays null and no ticks are drawn. The array is recycled
     * even if reading fails.
     */
    private void loadAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.CustomSeekBar, defStyleAttr, 0);
        try {
            tickDrawable = attributes.getDrawable(R.styleable.CustomSeekBar_tickDrawable);
        } finally {
            attributes.recycle();
        }
    }

    /**
     * The canvas is saved before translating and restored with restoreToCount afterwards, so
     * drawing after the ticks is not shifted.
     */
    void drawTicks(Canvas canvas) {
        if (tickDrawable != null) {
            int max = getMax();
            // A max of 0 or 1 draws no ticks at all.
            if (max > 1) {
                int intrinsicWidth = tickDrawable.getIntrinsicWidth();
                int intrinsicHeight = tickDrawable.getIntrinsicHeight();
                int thumbHalfWidth = getThumb().getIntrinsicWidth() / 2;
                // An unknown (negative) intrinsic size falls back to 1
                int tickMarkRadius = intrinsicWidth >= 0 ? intrinsicWidth / 2 : 1;
                int tickMarkHeight = intrinsicHeight >= 0 ? intrinsicHeight / 2 : 1;
                // The bounds are centred on the origin, so each translation places the centre of a
                // tick.
                tickDrawable.setBounds(-tickMarkRadius, -tickMarkHeight, tickMarkRadius, tickMarkHeight);
                // Gives the gap between thumb centres at neighbouring values; with width 500,
                // paddings 20 each, thumb offset 10, thumb width 40 and max 10: (500-40+20-40)/10
                // = 44 px.
                float spacing = (float) ((getWidth() - getPaddingLeft() - getPaddingRight() + getThumbOffset() * 2) - (thumbHalfWidth * 2)) / max;
                int count = canvas.save();
                // Moves to the thumb centre at progress 0 and to the vertical middle; with the
                // numbers above, x = 20-10+20 = 30.
                canvas.translate(getPaddingLeft() - getThumbOffset() + thumbHalfWidth, getHeight() / 2);
                for (int i = 0; i <= max; i++) {
                    // The tick under the thumb is skipped, but the translate below still runs so
                    // the later ticks stay aligned.
                    if (i != getProgress()) {
                        this.tickDrawable.draw(canvas);
                    }
                    canvas.translate(spacing, 0.0f);
                }
                canvas.restoreToCount(count);
            }
        }
    }

    @Override
    public int getThumbOffset() {
        return super.getThumbOffset();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs after super.onDraw, so the ticks paint over the track and the thumb.
        drawTicks(canvas);
    }

}
