/*
 * Collects a title, body text and up to eight images, then opens AddToTopicActivity with them
 * packed into an ArticlePublishedInfo. initStatusBar wires the cancel and publish buttons, the
 * character counter and the keyboard checkbox, then configures the shared ImagePicker singleton
 * and builds the image grid. imageItems is the one list read by the adapter, the publish handler
 * and onActivityResult. Picks and previews go out through startActivityForResult: a pick appends
 * to the list and a preview replaces it. The screen registers with EventBus in onCreate and
 * unregisters in onDestroy, and it closes itself when a WriteEvent asks it to finish.
 */
package com.mibelix.treatment.activity.article;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.mibelix.treatment.R;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.image.GlideImageLoader;
import com.mibelix.treatment.model.entity.ArticlePublishedInfo;
import com.mibelix.treatment.model.event.WriteEvent;
import com.mibelix.treatment.util.AppContext;
import com.mibelix.treatment.util.ToastUtils;
import com.mibelix.treatment.view.adapter.ImagePickerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WriteActivity extends BaseActivity implements ImagePickerAdapter.OnItemClickListener {
    @BindView(R.id.text_length)
    TextView mTextLength;
    @BindView(R.id.content)
    EditText mContent;
    @BindView(R.id.write_list)
    RecyclerView mWriteList;
    @BindView(R.id.write_title)
    EditText mWriteTitle;
    @BindView(R.id.write_chk)
    CheckBox mWriteChk;
    /**
     * Images chosen so far, in display order. The same instance is handed to the adapter, so it
     * must be changed in place rather than reassigned. It is null until setupImageList runs at the
     * end of initStatusBar.
     */
    private ArrayList<ImageItem> imageItems;

    private ImagePickerAdapter imageAdapter;
    /**
     * A grid click at this position opens the picker. Any other position opens the preview at that
     * index.
     */
    public static final int NO_SELECTION = -1;
    public static final int REQUEST_PICK_IMAGE = 100;
    public static final int REQUEST_PREVIEW_IMAGE = 101;
    /**
     * Upper bound on images per article. Each picker launch is given only the slots that are still
     * free.
     */
    private int imageLimit = 8;
    /**
     * Last list returned by the picker or the preview. It is kept only until it is copied into
     * imageItems.
     */
    ArrayList<ImageItem> selectedItems = null;

    public WriteActivity() {
        super(R.layout.activity_write);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        showStatusView("", R.color.light_purple, R.color.white);
        statusView.setLeftText("取消", R.color.white, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithSlideOut();
            }
        });
        statusView.setRightText("发布", R.color.white, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title and the content must be non-blank after trimming. The title is stored
                // trimmed, but the content is stored exactly as typed, surrounding whitespace
                // included.
                if (mWriteTitle.getText().toString().trim().isEmpty()) {
                    ToastUtils.show("请添加标题");
                } else if (mContent.getText().toString().trim().isEmpty()) {
                    ToastUtils.show("请添加内容");
                } else {
                    ArticlePublishedInfo articlePublishedInfo = new ArticlePublishedInfo();
                    articlePublishedInfo.setContent(mContent.getText().toString());
                    articlePublishedInfo.setTitle(mWriteTitle.getText().toString().trim());
                    // With no images, picurls is never set, so it keeps whatever default
                    // ArticlePublishedInfo gives it. Otherwise only each item's path is sent, in
                    // grid order.
                    if (imageItems.size() != 0) {
                        List<String> stringList = new ArrayList<>();
                        for (int i = 0; i < imageItems.size(); i++) {
                            stringList.add(imageItems.get(i).path);
                        }
                        articlePublishedInfo.setPicurls(stringList);
                    }
                    startActivityWithData(AddToTopicActivity.class, articlePublishedInfo);
                }
            }
        });
        mContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The counter shows the trimmed length. For example, "  hi " displays as "2字".
                mTextLength.setText(mContent.getText().toString().trim().length() + "字");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mWriteChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked hides the keyboard using the token of the currently focused view.
                // Unchecked toggles the keyboard through the application context.
                if (isChecked) {
                    View focusView = ((BaseActivity) context).getWindow().getCurrentFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) focusView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager.isActive()) {
                        inputMethodManager.hideSoftInputFromWindow(focusView.getApplicationWindowToken(), 0);
                    }
                } else {
                    InputMethodManager inputMethodManager = (InputMethodManager) AppContext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
        // The picker must be configured before the grid exists, because the grid's clicks launch
        // the picker.
        initImagePicker();
        setupImageList();
    }

    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setMultiMode(true);
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(false);        //不裁剪
        // This starting limit is overwritten with the remaining slot count before every pick
        // launch.
        imagePicker.setSelectLimit(imageLimit);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
    }

    private void setupImageList() {
        imageItems = new ArrayList<>();
        imageAdapter = new ImagePickerAdapter(WriteActivity.this, imageItems, imageLimit);
        imageAdapter.setOnItemClickListener(this);
        mWriteList.setNestedScrollingEnabled(false);
        // Four thumbnails per row. Nested scrolling is off so the grid scrolls with its parent.
        mWriteList.setLayoutManager(new GridLayoutManager(this, 4));
        mWriteList.setHasFixedSize(true);
        mWriteList.setAdapter(imageAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker's result code tells the two flows apart. The request code is also checked, so
        // a stray result cannot touch the list.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            //选择图片返回
            if (data != null && requestCode == REQUEST_PICK_IMAGE) {
                selectedItems = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (selectedItems != null) {
                    // A pick appends to the list. For example, 3 existing images plus 5 picked
                    // gives 8, which matches the limit passed at launch.
                    imageItems.addAll(selectedItems);
                    imageAdapter.setImages(imageItems);
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            //预览图片返回
            if (data != null && requestCode == REQUEST_PREVIEW_IMAGE) {
                selectedItems = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                if (selectedItems != null) {
                    // The preview returns the full surviving list. Clearing first avoids
                    // duplicating the images that were kept.
                    imageItems.clear();
                    imageItems.addAll(selectedItems);
                    imageAdapter.setImages(imageItems);
                }
            }
        }
    }

    @Override
    public void onItemClick(View itemView, int position) {
        switch (position) {
            case NO_SELECTION:
                // Only the free slots may be picked. For example, with 3 images already chosen,
                // the limit becomes 8 − 3 = 5.
                ImagePicker.getInstance().setSelectLimit(imageLimit - imageItems.size());
                startActivityForResult(new Intent(context, ImageGridActivity.class), REQUEST_PICK_IMAGE);
                break;
            default:
                Intent intent = new Intent(WriteActivity.this, ImagePreviewDelActivity.class);
                // The preview receives the adapter's current list and the tapped index, and its
                // result comes back to the REQUEST_PREVIEW_IMAGE branch.
                intent.putExtra("extra_image_items", (ArrayList<ImageItem>) imageAdapter.getImages());
                intent.putExtra("selected_image_position", position);
                intent.putExtra("extra_from_items", true);
                startActivityForResult(intent, REQUEST_PREVIEW_IMAGE);
                break;
        }
    }

    /**
     * Delivered on the main thread, so the activity can be finished directly from here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setNeedFinish(WriteEvent writeEvent) {
        if (writeEvent.isNeedFinsh()) {
            finishWithSlideOut();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the event bus stops holding this destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    @OnClick({R.id.write_add_image, R.id.write_take_photo})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.write_add_image:
                ImagePicker.getInstance().setSelectLimit(imageLimit - imageItems.size());
                Intent intent = new Intent(context, ImageGridActivity.class);
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
                break;
            // This button launches the same grid with the same limit. It differs from the
            // add-image button only by the extra "TAKE" flag.
            case R.id.write_take_photo:
                ImagePicker.getInstance().setSelectLimit(imageLimit - imageItems.size());
                Intent takePhotoIntent = new Intent(context, ImageGridActivity.class);
                takePhotoIntent.putExtra("TAKE", true);
                startActivityForResult(takePhotoIntent, REQUEST_PICK_IMAGE);
                break;
        }
    }
}
