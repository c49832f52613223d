// Stand-in for jeasonlzy ImagePicker's ImagePreviewDelActivity: page through the given pictures, delete some,
// and hand the rest back (RESULT_CODE_BACK) on leaving.
package com.lzy.imagepicker.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.adapter.ImagePageAdapter;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

public class ImagePreviewDelActivity extends AppCompatActivity {
    private ArrayList<ImageItem> images;
    private int current;
    private ViewPager viewPager;
    private ImagePageAdapter adapter;
    private LinearLayout topBar;
    private TextView title;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This stub always reads the list from the extra; the library's preview activity reads it
        // from the extra only when EXTRA_FROM_ITEMS is true, and otherwise takes it from its
        // DataHolder.
        images = (ArrayList<ImageItem>) getIntent().getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
        if (images == null) {
            images = new ArrayList<>();
        }
        current = getIntent().getIntExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, 0);
        float density = getResources().getDisplayMetrics().density;

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        viewPager = new ViewPager(this);
        viewPager.setId(View.generateViewId());
        root.addView(viewPager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        topBar = new LinearLayout(this);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setBackgroundColor(0xCC393A3F);
        TextView back = ImageGridActivity.barText(this, "返回", density);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        title = ImageGridActivity.barText(this, "", density);
        title.setGravity(Gravity.CENTER);
        TextView delete = ImageGridActivity.barText(this, "删除", density);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCurrent();
            }
        });
        topBar.addView(back);
        topBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        topBar.addView(delete);
        root.addView(topBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density), Gravity.TOP));
        setContentView(root);

        adapter = new ImagePageAdapter(this, images);
        adapter.setPhotoViewClickListener(new ImagePageAdapter.PhotoViewClickListener() {
            @Override
            public void OnPhotoTapListener(View view, float v, float v1) {
                topBar.setVisibility(topBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(current, false);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                updateTitle();
            }
        });
        updateTitle();
    }

    private void updateTitle() {
        title.setText(images.isEmpty() ? "" : (current + 1) + "/" + images.size());
    }

    /**
     * The picture is removed at once; the library's activity first asks for confirmation in a
     * dialog and deletes only after the user agrees.
     */
    private void deleteCurrent() {
        if (images.isEmpty()) {
            return;
        }
        images.remove(current);
        if (images.isEmpty()) {
            onBackPressed();
            return;
        }
        current = Math.min(current, images.size() - 1);
        adapter.setData(images);
        viewPager.setCurrentItem(current, false);
        updateTitle();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, images);
        setResult(ImagePicker.RESULT_CODE_BACK, intent);
        finish();
    }
}
