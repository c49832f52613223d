/*
 * Implements the image picker's ImageLoader by loading a path into an ImageView through Glide,
 * using a default image both as placeholder and on error.
 */
package com.mibelix.treatment.image;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lzy.imagepicker.loader.ImageLoader;
import com.mibelix.treatment.R;

/**
 * <p>文件描述：Glide 图片加载工具类<p>
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        Glide.with(activity)                            //配置上下文
                .load(path)      //设置图片路径
                .error(R.mipmap.default_image)
                .placeholder(R.mipmap.default_image)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(imageView);                              //设置imageview
    }

    @Override
    public void clearMemoryCache() {
    }

}
