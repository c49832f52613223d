/*
 * Lets the user build a list of up to eight images and upload them. The grid adapter shows
 * selectedImages; tapping its add cell opens an action sheet for camera or album, both launching
 * ImageGridActivity with the remaining quota, and tapping an image opens a preview.
 * onActivityResult appends picked images, or replaces the list with what the preview returned.
 * Uploading compresses each file with Luban on the io scheduler, then posts them all in one
 * multipart request while a bottom progress dialog tracks bytes sent.
 */
package com.mibelix.treatment.activity;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.OnClick;

import top.zibin.luban.Luban;

import com.baoyz.actionsheet.ActionSheet;
import com.google.gson.reflect.TypeToken;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.mibelix.treatment.R;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.image.GlideImageLoader;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.util.ToastUtils;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonCallback;
import com.mibelix.treatment.view.adapter.ImagePickerAdapter;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UploadActivity extends BaseActivity implements ImagePickerAdapter.OnItemClickListener {

    /**
     * Position the adapter reports for its add cell; any other position is treated as an image
     * index and opens the preview.
     */
    public static final int ITEM_ADD = -1;
    /**
     * Request codes that let onActivityResult tell a pick return from a preview return.
     */
    public static final int REQUEST_PICK_IMAGES = 100;
    public static final int REQUEST_PREVIEW_IMAGES = 101;

    @BindView(R.id.upload_list)
    RecyclerView mRecyclerView;
    private ImagePickerAdapter imageAdapter;

    /**
     * The one list shared with imageAdapter; it is changed in place and handed back through
     * setImages after every change.
     */
    private ArrayList<ImageItem> selectedImages;
    private ActionSheet actionSheet;
    /**
     * Upper bound used for the picker limit, the adapter, and the quota left for each new pick.
     */
    private int maxImageCount = 8;//选中图片大小
    //已选择
    ArrayList<ImageItem> resultImages = null;
    private ProgressDialog progressDialog;

    public UploadActivity() {
        super(R.layout.activity_upload);
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        showStatusView(R.string.upload, R.color.light_purple, R.color.white);
        statusView.setLeftIcon(R.drawable.back_ic, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSlideOut();
            }
        });
        initImagePicker();
        initRecyclerView();
    }

    private void initImagePicker() {
        // ImagePicker is a shared singleton, so these settings stay in force for later picker use;
        // the select limit set here is overwritten before each pick.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setMultiMode(true);
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(false);
        imagePicker.setSelectLimit(maxImageCount);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
    }

    private void initRecyclerView() {
        selectedImages = new ArrayList<>();
        imageAdapter = new ImagePickerAdapter(this, selectedImages, maxImageCount);
        imageAdapter.setOnItemClickListener(this);
        // Four images per row; setHasFixedSize tells RecyclerView that item changes do not alter
        // its own size.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(imageAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results arrive with RESULT_CODE_ITEMS and are appended, e.g. 3 selected plus 2
        // picked gives 5; preview results arrive with RESULT_CODE_BACK and replace the whole list
        // with the returned one. Each branch also requires a non-null Intent and the matching
        // request code.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_PICK_IMAGES) {
                resultImages = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (resultImages != null) {
                    selectedImages.addAll(resultImages);
                    imageAdapter.setImages(selectedImages);
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            if (data != null && requestCode == REQUEST_PREVIEW_IMAGES) {
                resultImages = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                if (resultImages != null) {
                    selectedImages.clear();
                    selectedImages.addAll(resultImages);
                    imageAdapter.setImages(selectedImages);
                }
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        switch (position) {
            case ITEM_ADD:
                actionSheet = ActionSheet.createBuilder(context, getSupportFragmentManager())
                        .setCancelButtonTitle("取消")
                        .setOtherButtonTitles("相机", "相册")
                        .setCancelableOnTouchOutside(true)
                        .setListener(new ActionSheet.ActionSheetListener() {
                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                            }

                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                if (index == 0) {
                                    // The quota shrinks by what is already chosen, e.g. 8 minus 5
                                    // selected lets 3 more be picked, so the total stays within
                                    // maxImageCount.
                                    ImagePicker.getInstance().setSelectLimit(maxImageCount - selectedImages.size());
                                    Intent intent = new Intent(context, ImageGridActivity.class);
                                    // The TAKE extra is the only difference between the camera and
                                    // album choices.
                                    intent.putExtra("TAKE", true); // 是否是直接打开相机
                                    startActivityForResult(intent, REQUEST_PICK_IMAGES);
                                } else if (index == 1) {
                                    ImagePicker.getInstance().setSelectLimit(maxImageCount - selectedImages.size());
                                    Intent intent = new Intent(context, ImageGridActivity.class);
                                    startActivityForResult(intent, REQUEST_PICK_IMAGES);
                                }
                            }
                        }).show();
                break;
            default:
                //打开预览
                Intent intentPreview = new Intent(this, ImagePreviewDelActivity.class);
                // The preview gets the adapter's full list and the tapped index; its result
                // returns under REQUEST_PREVIEW_IMAGES and replaces selectedImages.
                intentPreview.putExtra("extra_image_items", (ArrayList<ImageItem>) imageAdapter.getImages());
                intentPreview.putExtra("selected_image_position", position);
                intentPreview.putExtra("extra_from_items", true);
                startActivityForResult(intentPreview, REQUEST_PREVIEW_IMAGES);
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Back first dismisses an open action sheet; only when none is showing does it leave the
        // screen.
        if (actionSheet != null && actionSheet.isAdded()) {
            actionSheet.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @OnClick(R.id.uploading)
    public void uploading() {
        // An empty selection only shows a toast; otherwise each selected item's path becomes a
        // File, in display order.
        if (selectedImages.size() == 0) {
            ToastUtils.show("请添加至少一张图片");
        } else {
            ToastUtils.show("图片上传中...");
            List<File> images = new ArrayList<>();
            for (int i = 0; i < selectedImages.size(); i++) {
                images.add(new File(selectedImages.get(i).path));
            }
            uploadImages(images);
        }
    }

    public void uploadImages(List<File> files) {
        // Each file is compressed synchronously through Luban get inside map, and toList waits for
        // all of them, so the upload starts only after every image is compressed; a compression
        // failure goes to the error consumer and nothing is sent.
        Flowable.fromIterable(files)
                .map(new Function<File, File>() {
                    @Override
                    public File apply(File file) throws Exception {
                        return Luban.with(context).load(file).get();
                    }
                }) //将发射的内容进行压缩,最后返回压缩内容
                .toList() // 将转换结果收集
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<File>>() {
                    @Override
                    public void accept(List<File> files) throws Exception {

                        // The dialog cannot be cancelled, so it stays until onSuccess or onError
                        // dismisses it.
                        progressDialog = new ProgressDialog(UploadActivity.this.context, R.style.Progress);
                        progressDialog.setTitle("图片上传中,请稍候...");
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setCancelable(false);

                        WindowManager.LayoutParams wlmp = progressDialog.getWindow().getAttributes();
                        // With bottom gravity, y lifts the dialog 100 pixels above the bottom
                        // edge.
                        wlmp.y = 100;
                        progressDialog.getWindow().setGravity(Gravity.BOTTOM);//设置对话框位置
                        progressDialog.getWindow().setAttributes(wlmp);//设置生效
                        progressDialog.show();

                        // Describes the wrapped reply BaseModel<List<String>>; convert below
                        // unwraps data.comeback as the list result.
                        Type type = new TypeToken<BaseModel<List<String>>>() {
                        }.getType();
                        // All compressed files go under the single form field pic, with the stored
                        // token sent as a header.
                        OkGo.<List<String>>post("https://www.service-host.example/user/uploadWoundPic.do").tag(this)
                                .headers("token", SpUtils.getString("token"))
                                .addFileParams("pic", files)
                                .execute(new JsonCallback<List<String>>(type) {
                                    @Override
                                    public List<String> convert(BaseModel response) throws Exception {
                                        return (List<String>) response.data.comeback;
                                    }

                                    @Override
                                    public void onSuccess(Response<List<String>> response) {
                                        // A successful upload is recorded under the upload flag in
                                        // SpUtils.
                                        SpUtils.putBoolean("upload", true);
                                        progressDialog.dismiss();
                                        ToastUtils.show("图片上传成功");
                                    }

                                    @Override
                                    public void onError(Response<List<String>> response) {
                                        progressDialog.dismiss();
                                        ToastUtils.show("图片上传出错啦!,请重试");
                                        super.onError(response);
                                    }

                                    @Override
                                    public void uploadProgress(Progress progress) {
                                        // The bar counts raw bytes while the label shows
                                        // megabytes, e.g. 1572864 of 3145728 bytes reads
                                        // 1.50M/3.00M.
                                        progressDialog.setMax((int) progress.totalSize);
                                        float totalM = (float) progress.totalSize / 1024 / 1024;
                                        float currentM = (float) progress.currentSize / 1024 / 1024;
                                        progressDialog.setProgressNumberFormat(String.format("%.2fM/%.2fM", currentM, totalM));
                                        progressDialog.setProgress((int) progress.currentSize);
                                        super.uploadProgress(progress);
                                    }
                                });
                    }
                }, new Consumer<Throwable>() {
                    // Receives errors from the compression stage; no dialog has been shown on this
                    // path, so only a toast appears.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.show("图片上传出错啦!,请重试");
                    }
                });
    }
}
