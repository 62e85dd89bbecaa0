/*
 * Two checks on the custom controls: where the custom seek bar draws its tick marks, and which
 * touch events the custom WebView passes on to WebView itself. Native graphics mode lets the bar
 * draw into a real Bitmap. The installed shadow replaces WebView.onTouchEvent with a recorder, so
 * each forwarded action can be read back. tickXs builds, measures, lays out and draws a bar in
 * that order, catching ticks by their colour as they are drawn.
 */
package com.mellavik.riroschool;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.mellavik.riroschool.views.custom.CustomSeekBar;
import com.mellavik.riroschool.views.custom.CustomWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Issue 10, jobs 14-15: CustomSeekBar and CustomWebView. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ControlsTest.TouchRecordingWebView.class)
public class ControlsTest {

    /** Records the touches that reach WebView's own onTouchEvent. */
    @Implements(WebView.class)
    public static class TouchRecordingWebView extends ShadowWebView {
        /**
         * Holds getActionMasked() of each event in arrival order, one list per shadowed WebView.
         */
        final List<Integer> touches = new ArrayList<>();

        @Implementation(methodName = "onTouchEvent")
        protected boolean webViewOnTouchEvent(MotionEvent event) {
            touches.add(event.getActionMasked());
            // Reports every event as consumed.
            return true;
        }
    }

    static final int TICK = 0xffaa66cc; // @android:color/holo_purple

    /** X of each tick drawn (the tick is a ColorDrawable, drawn as a rect in its colour). */
    static List<Float> tickXs(int max, int progress) {
        // Themed with AppTheme so the bar's styled attributes resolve; the tick drawable comes in
        // through the built attribute set.
        Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.tickDrawable, "@android:color/holo_purple").build();
        CustomSeekBar bar = new CustomSeekBar(ctx, attrs);
        bar.setMax(max);
        bar.setProgress(progress);
        // The exact 300 by 60 measure and layout fix the geometry that the expected x values
        // depend on.
        bar.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 300, 60);
        List<Float> xs = new ArrayList<>();
        bar.draw(new Canvas(Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(Rect r, Paint p) {
                float[] m = new float[9];
                getMatrix().getValues(m);
                // Ticks are told apart by colour. The canvas matrix's X translation plus the rect
                // centre gives the tick's x on the bitmap, so a tick drawn on a shifted canvas is
                // still placed correctly.
                if (p.getColor() == TICK) xs.add(m[Matrix.MTRANS_X] + r.centerX());
                // Draws as usual so the recording leaves the bitmap output unchanged.
                super.drawRect(r, p);
            }
        });
        return xs;
    }

    /**
     * 300 minus 16 padding on each side leaves 268, split into max 4 steps of 67. Ticks therefore
     * fall at 16 + 67k for k from 0 to 4; k = 1 gives 83, the progress position, which is left
     * out.
     */
    @Test
    public void seekBarDrawsTicksExceptAtProgress() {
        // Width 300, padding 16, thumb 18 (offset 9): steps 67 px apart from x 16, leaving out progress 1.
        assertEquals(List.of(16f, 150f, 217f, 284f), tickXs(4, 1));
        // With max 1 and progress 0 no tick is drawn at all.
        assertEquals(List.of(), tickXs(1, 0));
    }

    @Test
    public void webViewTouchEndReachesWebView() {
        CustomWebView web = new CustomWebView(RuntimeEnvironment.getApplication(), null);
        long t = SystemClock.uptimeMillis();
        // All four events share one time stamp and position; only the action differs.
        web.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        web.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        web.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        web.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_UP, 10, 10, 0));
        // Shadow.extract returns the TouchRecordingWebView installed for this WebView, whose list
        // the test reads.
        TouchRecordingWebView shadow = Shadow.extract(web);
        // Every action, including up, cancel and pointer up, must be forwarded to WebView's own
        // onTouchEvent in the order sent.
        assertEquals(List.of(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL,
                MotionEvent.ACTION_POINTER_UP), shadow.touches);
    }
}
