/*
 * Loads images into ImageViews with Glide, first turning server-relative paths into full URLs
 * through toLoadable. loadImage shows the result center-cropped, and loadAvatar also crops it into
 * a circle. Both show the same placeholder while loading and on error.
 */
package com.mibelix.treatment.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.mibelix.treatment.R;

import java.io.File;

/**
 * Glide 图片加载。
 * 服务器返回的相对路径（如 "/upload/head/1.jpg"）加上图片服务器地址；完整的 URL、本地文件路径原样加载。
 */
public class ImageLoaderUtils {
    /**
     * The host the app puts before server-relative picture paths (as PersonalDetailActivity does
     * for headUrl).
     */
    private static final String PICTURE_HOST = "https://www.backend.example";

    public static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context)
                .load(toLoadable(url))
                .placeholder(R.mipmap.default_image)
                .error(R.mipmap.default_image)
                .centerCrop()
                .into(imageView);
    }

    /**
     * asBitmap makes Glide deliver a Bitmap, which setResource needs to build the circular
     * drawable; context is final because the anonymous target uses it.
     */
    public static void loadAvatar(final Context context, String url, ImageView imageView) {
        Glide.with(context)
                .load(toLoadable(url))
                .asBitmap()
                .placeholder(R.mipmap.default_image)
                .error(R.mipmap.default_image)
                .centerCrop()
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Overriding setResource replaces the default, so the square bitmap is
                        // never shown; view is the ImageView the target wraps.
                        RoundedBitmapDrawable circle = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circle.setCircular(true);
                        view.setImageDrawable(circle);
                    }
                });
    }

    /**
     * "/upload/a.jpg" and "upload/a.jpg" become "https://www.backend.example/upload/a.jpg"; an
     * http(s) or other scheme URL and an existing local file path stay as they are.
     */
    private static String toLoadable(String url) {
        // Null or empty text is returned unchanged. The exists() check runs on the calling thread
        // for every text without a scheme.
        if (TextUtils.isEmpty(url) || url.contains("://") || new File(url).exists()) {
            return url;
        }
        // The ternary adds a slash only when the path lacks one, so the result never has a doubled
        // slash.
        return PICTURE_HOST + (url.startsWith("/") ? "" : "/") + url;
    }
}
