/*
 * A single-method callback, so it can be given as a lambda.
 */
package com.mibelix.treatment.model.callback;

/**
 * Told the height (dp) of the article body measured inside the WebView.
 */
public interface onSizeChangedListener {
    void onHeightChanged(int height);
}
