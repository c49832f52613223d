/*
 * Shows a full-screen, swipeable pager of images, opened at a chosen position, with a transparent
 * title bar that reads "current/total". The image list and start index arrive in the intent. On
 * KitKat and later, the status bar is made translucent and the title bar is pushed down by the
 * status bar height so it is not drawn under it. Tapping a photo or pressing back closes the
 * screen with a fade.
 */
package com.mibelix.treatment.activity.article;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.lzy.imagepicker.adapter.ImagePageAdapter;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.util.Utils;
import com.lzy.imagepicker.view.SystemBarTintManager;
import com.mibelix.treatment.R;
import com.mibelix.treatment.base.BaseActivity;

import java.util.ArrayList;

public class ImageDetailActivity extends BaseActivity {

    @BindView(R.id.image_detail_vp)
    ViewPager mImageDetailVp;
    @BindView(R.id.content)
    RelativeLayout content;
    private ArrayList<ImageItem> images;
    private RelativeLayout titleBar;
    private SystemBarTintManager tintManager;

    public ImageDetailActivity() {
        super(R.layout.activity_image_detail);
    }

    @Override
    protected void initStatusBar() {
        // Uses an empty title and a transparent background so the bar overlays the image; the
        // title text is set later from the position.
        showStatusView("", R.color.transparent, R.color.white);
        statusView.setLeftIcon(R.drawable.back_ic, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithFade();
            }
        });
        titleBar = statusView.getTitleLayout();
        // FLAG_TRANSLUCENT_STATUS was added in KitKat, so older devices keep the opaque status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.transparent);
        // Once the status bar is translucent, content starts at the top of the screen. The status
        // bar height is used as the top margin to keep the title bar below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
            layoutParams.topMargin = Utils.getStatusHeight(this);
            titleBar.setLayoutParams(layoutParams);
        }
        images = new ArrayList<>();
        // The list is taken from the "data" extra, which replaces the empty list created on the
        // previous line.
        images = (ArrayList<ImageItem>) getIntent().getSerializableExtra("data");
        // The start index defaults to 0 when the intent has no "position" extra.
        int position = getIntent().getIntExtra("position", 0);
        ImagePageAdapter adapter = new ImagePageAdapter((Activity) context, images);
        mImageDetailVp.setAdapter(adapter);
        adapter.setPhotoViewClickListener(new ImagePageAdapter.PhotoViewClickListener() {

            @Override
            public void OnPhotoTapListener(View view, float v, float v1) {
                finishWithFade();
            }
        });
        // Positions are 0-based but the title is 1-based: position 0 of 5 images shows "1/5".
        statusView.setTitleText((position + 1) + "/" + images.size());
        mImageDetailVp.setCurrentItem(position);
        mImageDetailVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the counter in step with swipes, using the same 1-based form as the
                // initial title.
                statusView.setTitleText((position + 1) + "/" + images.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * On Lollipop and later it lays content out behind transparent system bars and paints the
     * status bar itself. On KitKat it falls back to translucent status and navigation flags.
     */
    protected void initSystemBars() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clears the translucent flags first, because with them set the window ignores
            // setStatusBarColor.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    public void onBackPressed() {
        finishWithFade();
    }
}
