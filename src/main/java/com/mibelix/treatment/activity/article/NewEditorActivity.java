/*
 * Hosts a rich-text editor fragment and feeds it images. A tap on the editor's image button opens
 * an action sheet for camera or gallery, and the picker returns one image to onActivityResult.
 * That method inserts the image into the editor under a time-based id and hands the file to
 * uploadImages. uploadImages compresses the file off the main thread, posts it with the stored
 * token, and reports progress and the final server URL back to the fragment under that same id, so
 * the local image is replaced by the uploaded one. The editor fragment reference is captured in
 * onAttachFragment and must be set before any of these callbacks run.
 */
package com.mibelix.treatment.activity.article;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.DragEvent;

import com.baoyz.actionsheet.ActionSheet;
import com.google.gson.reflect.TypeToken;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.mibelix.treatment.R;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonCallback;
import com.mibelix.treatment.util.LogUtils;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.util.ToastUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.wordpress.android.editor.EditorFragmentAbstract;
import org.wordpress.android.editor.EditorMediaUploadListener;
import org.wordpress.android.editor.OnImageButtonClickListener;
import org.wordpress.android.util.AppLog;
import org.wordpress.android.util.helpers.MediaFile;

import top.zibin.luban.Luban;

/**
 * Implements the editor's listener interfaces so the fragment can call back into this activity for
 * initialization, media upload events and the image button.
 */
public class NewEditorActivity extends BaseActivity implements EditorFragmentAbstract.EditorFragmentListener,
        EditorFragmentAbstract.EditorDragAndDropListener, OnImageButtonClickListener {

    /**
     * Request code shared by both the camera and gallery branches of the action sheet;
     * onActivityResult only reads picker results for this code.
     */
    public static final int REQUEST_IMAGE_PICK = 100;
    public static final int REQUEST_CODE_FIRST = 1111;
    public static final int REQUEST_CODE_SECOND = 1112;
    public static final int REQUEST_CODE_THIRD = 1113;

    private static final int MODE_ZERO = 0;
    private static final int MODE_ONE = 1;
    private static final int MODE_TWO = 2;
    private static final int MODE_THREE = 3;
    private static final int MODE_FOUR = 4;

    public static final String DRAFT_PARAM_KEY = "DRAFT_PARAM";
    public static final String DEFAULT_SOURCE_ID = "123";
    /**
     * Local media ids mapped to a source string; a successful upload removes its id. It is created
     * in onCreate, so it is null before that point.
     */
    private Map<String, String> pendingUploads;

    /**
     * Set in onAttachFragment; every editor call below assumes it is non-null, meaning the
     * layout's editor fragment has already attached.
     */
    private EditorFragmentAbstract editorFragment;

    public NewEditorActivity() {
        super(R.layout.activity_new_editor);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pendingUploads = new HashMap<>();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // Only the editor fragment is kept; any other fragment type attached here is ignored.
        if (fragment instanceof EditorFragmentAbstract) {
            editorFragment = (EditorFragmentAbstract) fragment;
        }
    }


    //本地文件选择回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without result data there is nothing to insert. Any request code other than
        // REQUEST_IMAGE_PICK leaves images empty and returns at the emptiness check below.
        if (data != null) {
            ArrayList<ImageItem> images = new ArrayList<>();
            ArrayList<File> imageFiles = new ArrayList<>();
            if (data != null && requestCode == REQUEST_IMAGE_PICK) {
                // The picker returns its selection as a serializable list under this extra. The
                // select limit of 1 set in onImageButtonClick means only the first item is used.
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            }
            MediaFile item = new MediaFile();
            // The current time in milliseconds becomes the local media id. The same id is passed
            // to uploadImages, so later progress and success calls target this image.
            String id = String.valueOf(System.currentTimeMillis());
            item.setMediaId(id);

            if ((images == null || images.size() == 0)) {
                return;
            }

            Uri imgPath = Uri.parse(images.get(0).path);
            File file = new File(images.get(0).path);
            imageFiles.add(file);
            // Marked as video only when the path text contains "video"; for example, a path
            // through a folder named video would match.
            item.setVideo(imgPath.toString().contains("video"));

            switch (requestCode) {
                //图片路径和ID
                case REQUEST_IMAGE_PICK:
                    // Inserts the image from its local path first, so it is visible in the editor
                    // while the upload runs.
                    editorFragment.appendMediaFile(item, imgPath.toString(), null);
                    // Upload happens only when the fragment can receive upload callbacks, because
                    // uploadImages casts it to EditorMediaUploadListener.
                    if (editorFragment instanceof EditorMediaUploadListener && imageFiles.size() != 0) {
                        uploadImages(imageFiles, id, imgPath.toString());
                    }
                    break;
            }
        }
    }

    //压缩图片并上传
    public void uploadImages(List<File> list, final String id, final String path) {
        // Each file is compressed with Luban on the io scheduler, and the results are gathered
        // into one list. Only then, on the main thread, a single multipart request carries all of
        // them under the field name pic. Callers pass one file, but the chain accepts any number.
        Flowable.fromIterable(list)
                .map(new Function<File, File>() {
                    @Override
                    public File apply(File file) throws Exception {
                        // Luban returns a compressed file. An exception here ends the stream and
                        // reaches the error consumer at the bottom, so no request is sent.
                        return Luban.with(context).load(file).get();
                    }
                })
                .toList().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<File>>() {
                    @Override
                    public void accept(List<File> upFile) throws Exception {
                        // The anonymous TypeToken subclass keeps the full generic envelope type at
                        // runtime, so JsonCallback can parse the response body into it.
                        final Type type = new TypeToken<BaseModel<List<String>>>() {
                        }.getType();
                        PostRequest<List<String>> request = OkGo.<List<String>>post("https://www.app-server.example/user/uploadArticlePic.do")
                                .tag(this)
                                .headers("token", SpUtils.getString("token"))
                                .addFileParams("pic", upFile);
                        request.execute(new JsonCallback<List<String>>(type) {
                            @Override
                            public List<String> convert(BaseModel<List<String>> data) throws Exception {
                                // Unwraps the response envelope to the list of uploaded paths
                                // carried in data.comeback.
                                return data.data.comeback;
                            }

                            @Override
                            public void onSuccess(Response<List<String>> response) {
                                ToastUtils.show("图片上传成功");
                                List<String> data = new ArrayList<>();
                                for (int i = 0; i < response.body().size(); i++) {
                                    data.add(response.body().get(i));
                                }

                                // Only the first returned path is used, prefixed with the server
                                // host; with several files, any further paths are not used.
                                String urlPath = "https://www.app-server.example" + data.get(0);
                                // The fragment receives the remote URL under the local id captured
                                // when the image was picked, which replaces the image inserted in
                                // onActivityResult.
                                MediaFile item = new MediaFile();
                                item.setMediaId(DEFAULT_SOURCE_ID);
                                item.setFileURL(urlPath);
                                ((EditorMediaUploadListener) editorFragment).onMediaUploadSucceeded(id, item);
                                // Clears any pending entry for this id once the upload has
                                // succeeded.
                                if (pendingUploads.containsKey(id)) {
                                    pendingUploads.remove(id);
                                }
                            }

                            @Override
                            public void onError(Response<List<String>> response) {
                                ToastUtils.show("图片上传出错啦!,请重试");
                                // super.onError keeps the callback's default error handling after
                                // the toast.
                                super.onError(response);
                            }

                            @Override
                            public void uploadProgress(Progress progress) {
                                LogUtils.e("currentSize---" + progress.currentSize);
                                LogUtils.e("totalSize----" + progress.totalSize);
                                // Fraction done, rounded half-up to four decimals; for example,
                                // 512 of 2048 bytes gives 0.2500, which the fragment shows as
                                // upload progress for this id.
                                BigDecimal decimal = new BigDecimal(progress.totalSize);
                                float percent = new BigDecimal(progress.currentSize).divide(decimal, 4, RoundingMode.HALF_UP).floatValue();
                                LogUtils.e("percent----" + percent);
                                ((EditorMediaUploadListener) editorFragment).onMediaUploadProgress(id, percent);
                                super.uploadProgress(progress);
                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Covers failures before the request is built, such as compression errors;
                        // HTTP failures go to onError above.
                        ToastUtils.show("图片上传出错啦!,请重试");
                    }
                });
    }

    private void handleStringPair(String p1, String p2) {
    }

    @Override
    public void onSettingsClicked() {

    }

    @Override
    public void onAddMediaClicked() {

    }

    @Override
    public void onMediaRetryClicked(String mediaId) {
        if (pendingUploads.containsKey(mediaId)) {
        }
    }

    @Override
    public void onMediaUploadCancelClicked(String mediaId, boolean canceled) {

    }

    @Override
    public void onFeaturedImageChanged(long mediaId) {

    }

    @Override
    public void onVideoPressInfoRequested(String localMediaId) {

    }

    @Override
    public String onAuthHeaderRequested(String localMediaId) {
        return "";
    }

    @Override
    public void onEditorFragmentInitialized() {
        // Runs once the editor is ready, so fragment setters are called only from here on.
        editorFragment.setFeaturedImageSupported(true);
        editorFragment.setBlogSettingMaxImageWidth("600");
        editorFragment.setDebugModeEnabled(true);
        // Defaults to true when the caller sets no extra, and the value becomes the local-draft
        // flag below.
        boolean isNewPost = getIntent().getBooleanExtra(DRAFT_PARAM_KEY, true);

        // Title and content always start empty; only the placeholders show until the user types.
        editorFragment.setTitle("");
        editorFragment.setContent("");
        editorFragment.setTitlePlaceholder("Post Title");
        editorFragment.setContentPlaceholder("Share you story here...");
        editorFragment.setLocalDraft(isNewPost);
    }

    @Override
    public void saveMediaFile(MediaFile postImage) {

    }

    @Override
    public void onTrackableEvent(EditorFragmentAbstract.TrackableEvent event) {
        // Events are only logged under AppLog's editor tag.
        AppLog.d(AppLog.T.EDITOR, "Trackable event: " + event);
    }

    private void simulateUploadProgress(final String mediaId, final String mediaUri) {
        Thread thread = new Thread() {
            public void run() {
                float progress = 0.1f;
                try {
                    while (progress < 0.6) {
                        sleep(500);
                        ((EditorMediaUploadListener) editorFragment).onMediaUploadProgress(mediaId, progress);
                        progress += 0.1;
                    }
                    ((EditorMediaUploadListener) editorFragment).onMediaUploadFailed(mediaId, getString(R.string.tap_to_try_again));
                    pendingUploads.put(mediaId, mediaUri);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    private void finishUploadDelayed(final String mediaId, final String mediaUri) {
        Thread thread = new Thread() {
            public void run() {
                try {
                    sleep(5000);
                    float progress = 0.1f;
                    while (progress < 1.1) {
                        sleep(2000);
                        ((EditorMediaUploadListener) editorFragment).onMediaUploadProgress(mediaId, progress);
                        progress += 0.1;
                    }

                    MediaFile item = new MediaFile();
                    item.setMediaId(DEFAULT_SOURCE_ID);
                    item.setFileURL(mediaUri);

                    ((EditorMediaUploadListener) editorFragment).onMediaUploadSucceeded(mediaId, item);
                    if (pendingUploads.containsKey(mediaId)) {
                        pendingUploads.remove(mediaId);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        thread.start();
    }

    @Override
    public void onMediaDropped(ArrayList<Uri> imageUris) {

    }

    @Override
    public void onRequestDragAndDropPermissions(DragEvent event) {

    }

    @Override
    public void onImageButtonClick() {
        // Index 0 is the camera entry and 1 the gallery entry, following the order given to
        // setOtherButtonTitles.
        ActionSheet.createBuilder(context, getSupportFragmentManager())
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
                            // A limit of one matches onActivityResult, which reads only the first
                            // item. The limit is set on the shared ImagePicker instance, so it
                            // also applies to later picker launches.
                            ImagePicker.getInstance().setSelectLimit(1);
                            Intent intent = new Intent(context, ImageGridActivity.class);
                            // The TAKE extra is the only difference from the gallery branch; both
                            // return to onActivityResult with REQUEST_IMAGE_PICK.
                            intent.putExtra("TAKE", true);
                            startActivityForResult(intent, REQUEST_IMAGE_PICK);
                        } else if (index == 1) {
                            ImagePicker.getInstance().setSelectLimit(1);
                            Intent intent = new Intent(context, ImageGridActivity.class);
                            startActivityForResult(intent, REQUEST_IMAGE_PICK);
                        }
                    }
                }).show();
    }
}
