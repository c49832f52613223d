/*
 * After each draw, checks the content height and calls the OnDrawFinishListener whenever the
 * height takes a new positive value.
 */
package com.mibelix.treatment.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that tells its OnDrawFinishListener when it has drawn content of a new height, e.g.
 * after a page or its pictures have loaded.
 */
public class MyWebView extends WebView {
    private OnDrawFinishListener onDrawFinishListener;
    /**
     * The height seen at the last callback, 0 until content first draws.
     */
    private int lastContentHeight;

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDrawFinishListener(OnDrawFinishListener onDrawFinishListener) {
        this.onDrawFinishListener = onDrawFinishListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only on a change, so a listener that resizes the view is not called again on every frame.
        int contentHeight = getContentHeight();
        // Starting from 0, the heights 0, 1200, 1200 and 1800 call the listener at 1200 and at
        // 1800 only. A zero height, seen before any content exists, never calls it.
        if (contentHeight > 0 && contentHeight != lastContentHeight) {
            lastContentHeight = contentHeight;
            if (onDrawFinishListener != null) {
                onDrawFinishListener.onDrawFinish();
            }
        }
    }

    public interface OnDrawFinishListener {
        void onDrawFinish();
    }
}
