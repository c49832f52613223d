/*
 * Feeds a ViewPager one page per image URL. Each page is a new full-size ImageView that Glide
 * fills, showing the default_image placeholder until the picture arrives. The view itself is the
 * page key, so instantiateItem, destroyItem and isViewFromObject all work on the same object.
 */
package com.mibelix.treatment.view.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mibelix.treatment.R;

import java.util.List;

/**
 * 图片轮播适配器：每页一张图片
 */
public class ImagePagerAdapter extends PagerAdapter {
    private Activity activity;
    private List<String> imageUrls;
    /**
     * true fills each page with the picture cropped to it, false shows the whole picture.
     */
    private boolean crop;

    public ImagePagerAdapter(Activity activity, List<String> imageUrls, boolean crop) {
        this.activity = activity;
        this.imageUrls = imageUrls;
        this.crop = crop;
    }

    /**
     * Only swaps the list; the pager shows the change once notifyDataSetChanged is called on this
     * adapter.
     */
    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(activity);
        // Glide 3 crops or fits the picture after the view's scale type.
        imageView.setScaleType(crop ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        Glide.with(activity).load(imageUrls.get(position)).placeholder(R.mipmap.default_image).into(imageView);
        // The view is added at MATCH_PARENT in both directions, so cropping or fitting is measured
        // against the whole page.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages instead of failing.
        return imageUrls == null ? 0 : imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
