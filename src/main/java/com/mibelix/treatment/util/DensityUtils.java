/*
 * Converts density-independent pixels to device pixels using the screen density of the application
 * Context.
 */
package com.mibelix.treatment.util;

/**
 * dp 与 px 转换
 */
public class DensityUtils {

    public static int dp2px(float dp) {
        float density = AppContext.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
        // 0.5 = 5.0, so 5 px.
        return (int) (dp * density + 0.5f);
    }
}
