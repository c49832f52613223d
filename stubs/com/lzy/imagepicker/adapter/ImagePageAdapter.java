// Stand-in for jeasonlzy ImagePicker's ImagePageAdapter: a ViewPager page per picture, tap reported to a listener.
package com.lzy.imagepicker.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.ImageLoader;

import java.util.ArrayList;

public class ImagePageAdapter extends PagerAdapter {
    private final Activity activity;
    private ArrayList<ImageItem> images;
    private PhotoViewClickListener listener;

    public ImagePageAdapter(Activity activity, ArrayList<ImageItem> images) {
        this.activity = activity;
        this.images = images;
    }

    public void setData(ArrayList<ImageItem> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    public void setPhotoViewClickListener(PhotoViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String path = images.get(position).path;
        ImageLoader loader = ImagePicker.getInstance().getImageLoader();
        if (loader != null) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            loader.displayImage(activity, path, imageView, metrics.widthPixels, metrics.heightPixels);
        } else {
            // With no loader set, Glide loads the picture here; the library's adapter always goes
            // through the picker's ImageLoader.
            Glide.with(activity).load(path).into(imageView);
        }
        // The tap point is reported as a fraction of the page, like PhotoView's photo tap.
        final float[] tap = new float[2];
        // The fractions here are of the ImageView, which FIT_CENTER can leave larger than the
        // picture; PhotoView reports its tap as a fraction of the shown photo.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tap[0] = event.getX() / Math.max(1, v.getWidth());
                tap[1] = event.getY() / Math.max(1, v.getHeight());
                return false;
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnPhotoTapListener(v, tap[0], tap[1]);
                }
            }
        });
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public interface PhotoViewClickListener {
        void OnPhotoTapListener(View view, float v, float v1);
    }
}
