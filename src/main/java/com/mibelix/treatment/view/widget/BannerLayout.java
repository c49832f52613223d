/*
 * Holds a ViewPager that fills the layout and turns a list of URLs into pages. setViewUrls builds
 * every ImageView at once, starts a Glide load for each, and installs a new PagerAdapter over that
 * fixed list. The pager then only attaches and detaches those same views as pages come and go.
 * Each view's click listener keeps its own index and forwards it to the OnBannerItemClickListener
 * set at the time of the tap.
 */
package com.mibelix.treatment.view.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * A carousel of pictures loaded from URLs, swiped by hand. A tap on a picture tells the
 * OnBannerItemClickListener its position.
 */
public class BannerLayout extends FrameLayout {
    private ViewPager viewPager;
    private OnBannerItemClickListener onBannerItemClickListener;

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        // MATCH_PARENT in both directions gives each page the full banner.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewUrls(List<String> urls) {
        // Final so that the anonymous PagerAdapter below can keep using this list after the method
        // returns.
        final List<ImageView> imageViews = new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A final copy of i, because the click listener has to capture a fixed index. For
            // example, the third picture reports 2.
            final int position = i;
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time: the listener is set after the urls.
                    if (onBannerItemClickListener != null) {
                        onBannerItemClickListener.onBannerItemClick(position);
                    }
                }
            });
            Glide.with(getContext()).load(urls.get(i)).into(imageView);
            imageViews.add(imageView);
        }
        // Each call replaces the adapter, so calling again with new URLs rebuilds all pages; an
        // empty list yields no pages.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The same prebuilt view is attached again each time its page comes into range.
                // destroyItem detaches it first, so it never has two parents.
                container.addView(imageViews.get(position));
                return imageViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener onBannerItemClickListener) {
        this.onBannerItemClickListener = onBannerItemClickListener;
    }

    public interface OnBannerItemClickListener {
        void onBannerItemClick(int position);
    }
}
