/*
 * Exposes one method to page JavaScript that forwards a reported content height to the hosting
 * Context, when that Context implements onSizeChangedListener.
 */
package com.mibelix.treatment.util;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.mibelix.treatment.model.callback.onSizeChangedListener;

/**
 * WebView 的 JS 接口（页面中以 window.treatment 调用）。
 * 页面报告内容高度（dp），交给实现了 onSizeChangedListener 的 context。
 */
public class JsInterface {
    private Context context;

    public JsInterface(Context context) {
        this.context = context;
    }

    /**
     * Called from the page on the WebView's JS thread, e.g.
     * window.treatment.getContentHeight(getHeight()).
     */
    @JavascriptInterface
    public void getContentHeight(int height) {
        // Any other Context ignores the report. The listener runs on the JS thread, so it must
        // post any view change to the main thread.
        if (context instanceof onSizeChangedListener) {
            ((onSizeChangedListener) context).onHeightChanged(height);
        }
    }
}
