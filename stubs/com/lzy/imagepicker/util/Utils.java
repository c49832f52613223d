// Stand-in for jeasonlzy ImagePicker's Utils: the status bar height.
package com.lzy.imagepicker.util;

import android.app.Activity;
import android.graphics.Rect;

public class Utils {
    public static int getStatusHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        if (frame.top > 0) {
            return frame.top;
        }
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
