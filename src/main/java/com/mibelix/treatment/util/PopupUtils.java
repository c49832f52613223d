/*
 * Builds a PopupWindow that wraps its content, takes focus and closes on a touch outside.
 */
package com.mibelix.treatment.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 弹出窗口：包裹内容大小，可获得焦点，点击窗口外关闭
 */
public class PopupUtils {

    public static PopupWindow createPopupWindow(View contentView) {
        // The last argument makes the window focusable, so it receives key events such as back.
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is needed on older Android versions before touches outside or the back key
        // dismiss the window; transparent keeps the content's own look.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }
}
