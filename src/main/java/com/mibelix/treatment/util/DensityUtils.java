package com.mibelix.treatment.util;

/**
 * dp 与 px 转换；dp2px、dipToPx、dpToPx 是同一换算
 */
public class DensityUtils {

    public static int dp2px(float dp) {
        float density = AppContext.getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int dipToPx(float dp) {
        return dp2px(dp);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }
}
