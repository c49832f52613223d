// Stand-in for Umeng share's UMImage: a picture to share, given as a drawable resource or a bitmap.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    private final int resId;
    private final Bitmap bitmap;

    public UMImage(Context context, int resId) {
        this.resId = resId;
        this.bitmap = null;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.resId = 0;
        this.bitmap = bitmap;
    }
}
