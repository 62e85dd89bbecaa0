/*
 * WebView that stores the Y position of each touch-down and clears a drag flag when a gesture
 * ends, is cancelled or a pointer lifts. It then always hands the event to WebView's own handling.
 */
package com.mellavik.riroschool.views.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class CustomWebView extends WebView {

    /**
     * Y of the latest ACTION_DOWN, in view pixels.
     */
    private Float lastTouchY = 0f;

    private boolean isDragging = false;

    public interface ScrollListener {

    }

    public void setWebViewScrollListener(ScrollListener listener) {
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction() keeps the pointer-index bits, so the ACTION_POINTER_UP case matches only
        // when the lifted pointer has index 0.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                isDragging = false;
                break;
        }

        // WebView's own result decides whether the event is consumed.
        return super.onTouchEvent(event);
    }

}
