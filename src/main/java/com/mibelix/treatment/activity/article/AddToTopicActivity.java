/*
 * Lets the user pick topics for an article passed in the intent and then publish it. On start, the
 * article's local pictures are compressed and uploaded, and the returned server paths replace its
 * picture list. Meanwhile topics are fetched into a two-column grid that pull-to-refresh reloads.
 * The toolbar's confirm button needs at least one selected topic and a finished upload; it then
 * appends an img tag per picture to the content, posts the article, broadcasts a WriteEvent and
 * opens the detail screen. Every Rx subscription is handed to the base activity through
 * addDisposable.
 */
package com.mibelix.treatment.activity.article;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.app.ProgressDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okrx2.adapter.ObservableBody;
import com.mibelix.treatment.R;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.base.ErrorHandlingObserver;
import com.mibelix.treatment.util.LogUtils;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.util.ToastUtils;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonCallback;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.ArticlePublishedInfo;
import com.mibelix.treatment.model.entity.TopicInfo;
import com.mibelix.treatment.model.event.WriteEvent;
import com.mibelix.treatment.view.adapter.AddToTopicAdapter;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.Luban;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AddToTopicActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.add_to_topic_list)
    RecyclerView mTopicsList;
    @BindView(R.id.add_to_topic_swipe)
    SwipeRefreshLayout mTopicsSwipe;
    private AddToTopicAdapter mTopicsAdapter;
    private List<TopicInfo> mTopics;
    private ProgressDialog mProgressDialog;
    private ArticlePublishedInfo mArticle;
    /**
     * Starts true so an article without pictures can publish at once. uploadArticlePics sets it
     * false, and only a successful upload sets it back. After a failed compression or upload, the
     * confirm button keeps refusing to publish.
     */
    private boolean mPicsUploaded = true;//文章中的图片是否已上传

    public AddToTopicActivity() {
        super(R.layout.activity_add_to_topic);
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        // The article must arrive under the "data" extra, since uploadArticlePics and the confirm
        // handler both dereference it without a null check.
        mArticle = (ArticlePublishedInfo)getIntent().getSerializableExtra("data");
        // The upload starts before the toolbar is set up, so it runs while the user is still
        // choosing topics.
        uploadArticlePics();
        //toolbar相关配置
        showStatusView(R.string.add_to_topic, R.color.light_purple, R.color.white);
        statusView.setLeftIcon(R.drawable.back_ic, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSlideOut();
            }
        });
        statusView.setRightText("确定", R.color.white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedTopicIds is kept by the adapter; an empty selection stops here before
                // any request is built.
                if (mTopicsAdapter.selectedTopicIds.size() == 0) {
                    ToastUtils.show("请至少选择一个话题");
                    return;
                }
                if (!mPicsUploaded) {
                    ToastUtils.show("图片尚未上传完成");
                    return;
                }
                // By now picurls hold the server paths returned by the upload, not local files.
                // For picurls ["/a.jpg", "/b.jpg"], the content gets two full-width img tags after
                // the text, in that order, each with the host prefixed.
                String content = mArticle.getContent();
                if (mArticle.getPicurls() != null && mArticle.getPicurls().size() != 0) {
                    for (int i = 0; i < mArticle.getPicurls().size(); i++) {
                        content += "<img src=\"https://www.server.example" + mArticle.getPicurls().get(i)
                                + "\" style=\"width:100%;height:100%;\">";
                    }
                }
                // Logs the length of the text as stored in the article, before the img tags were
                // appended.
                LogUtils.e("content length:" + mArticle.getContent().length());
                // The anonymous TypeToken subclass keeps the full generic BaseModel type, which
                // erasure would otherwise lose, so JsonConvert can parse the reply.
                Type type = new TypeToken<BaseModel<ArticlePublishedInfo>>() {
                }.getType();
                // Title and content go in the form body, while topic ids and picture paths are
                // sent as url parameters, one entry per list element.
                OkGo.<BaseModel<ArticlePublishedInfo>>post("https://www.server.example/user/publishArticle.do")
                        .headers("token", SpUtils.getString("token"))
                        .params("title", mArticle.getTitle())
                        .params("content", content)
                        .addUrlParams("topic", mTopicsAdapter.selectedTopicIds)
                        .addUrlParams("urls", mArticle.getPicurls())
                        .converter(new JsonConvert<BaseModel<ArticlePublishedInfo>>(type))
                        .adapt(new ObservableBody<BaseModel<ArticlePublishedInfo>>())
                        .subscribeOn(Schedulers.io())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(@NonNull Disposable disposable) throws Exception {
                                // Runs as the subscription starts, before the request goes out, so
                                // the dialog covers the whole publish.
                                showProgressDialog("发布中...");
                            }
                        })
                        .map(new Function<BaseModel<ArticlePublishedInfo>, ArticlePublishedInfo>() {
                            @Override
                            public ArticlePublishedInfo apply(@NonNull BaseModel<ArticlePublishedInfo> model) throws Exception {
                                // Unwraps the payload from the reply envelope, so the observer
                                // receives only the published article.
                                return model.data.comeback;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ErrorHandlingObserver<ArticlePublishedInfo>() {
                            @Override
                            public void onNext(ArticlePublishedInfo articlePublishedInfo) {
                                onPublished(articlePublishedInfo);
                            }

                            @Override
                            public void onSubscribe(Disposable d) {
                                addDisposable(d);
                            }

                            // Posts a WriteEvent with setNeedFinsh(true), hides the dialog, shows
                            // a review notice, then opens ArticleDetailRichActivity with the
                            // returned article before closing this screen.
                            public void onPublished(ArticlePublishedInfo articlePublishedInfo) {
                                WriteEvent event = new WriteEvent();
                                event.setNeedFinsh(true);
                                EventBus.getDefault().post(event);
                                dismissProgressDialog();
                                ToastUtils.show("文章正在审核中...");
                                startActivityWithData(ArticleDetailRichActivity.class, articlePublishedInfo);
                                finishWithSlideOut();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // The base observer handles the error first; the dialog is then
                                // dismissed so the user can press confirm again.
                                super.onError(e);
                                dismissProgressDialog();
                            }
                        });
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        mTopicsSwipe.setOnRefreshListener(this);
        mTopics = new ArrayList<>();
        // The adapter starts with the same empty list as mTopics; later loads hand it data through
        // setNewData.
        mTopicsAdapter = new AddToTopicAdapter(mTopics);
        mTopicsAdapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        mTopicsList.setLayoutManager(new GridLayoutManager(context, 2));
        mTopicsList.setAdapter(mTopicsAdapter);
        // The first load is triggered directly here, not by a swipe.
        onRefresh();
    }

    /**
     * 压缩并上传文章中的图片
     */
    public void uploadArticlePics() {
        // Does nothing when the article has no pictures, leaving mPicsUploaded true. Otherwise
        // every stored path is treated as a local file to compress.
        if(mArticle.getPicurls() != null && mArticle.getPicurls().size() != 0) {
            ToastUtils.show("图片上传中...");
            mPicsUploaded = false;
            List<File> files = new ArrayList<>();
            for (int i = 0; i < mArticle.getPicurls().size(); i++) {
                files.add(new File(mArticle.getPicurls().get(i)));
            }
            compressAndUploadPics(files);
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // The spinner is switched on by hand because this method is also called directly from
        // initViews, where no swipe has shown it.
        mTopicsSwipe.setRefreshing(true);
        Type type = new TypeToken<BaseModel<List<TopicInfo>>>() {
        }.getType();
        // Requests the topic list with visible set to true.
        OkGo.<BaseModel<List<TopicInfo>>>post("https://www.server.example/user/getTopic.do")
                .headers("token", SpUtils.getString("token"))
                .params("visible", true)
                .converter(new JsonConvert<BaseModel<List<TopicInfo>>>(type))
                .adapt(new ObservableBody<BaseModel<List<TopicInfo>>>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<List<TopicInfo>>, List<TopicInfo>>() {
                    @Override
                    public List<TopicInfo> apply(@NonNull BaseModel<List<TopicInfo>> model) throws Exception {
                        return model.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<List<TopicInfo>>() {
                    @Override
                    public void onNext(List<TopicInfo> topicInfos) {
                        onTopicsLoaded(topicInfos);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    public void onTopicsLoaded(List<TopicInfo> topicInfos) {
                        // A null or empty reply keeps the previous list, so the grid is not
                        // blanked; a non-empty reply replaces mTopics outright before being handed
                        // to the adapter.
                        if (topicInfos != null && topicInfos.size() != 0) {
                            mTopics = topicInfos;
                        }
                        mTopicsAdapter.setNewData(mTopics);
                        mTopicsSwipe.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Only the spinner is stopped on failure; the grid keeps whatever it
                        // showed before.
                        mTopicsSwipe.setRefreshing(false);
                    }
                });
    }

    /**
     * Compresses every file with Luban on an io thread and collects the results, in the original
     * order, into one list. Then, on the main thread, it shows a horizontal progress dialog and
     * uploads all files in a single multipart request under the "pic" key. On success the returned
     * server paths replace the article's picurls and mPicsUploaded becomes true.
     */
    public void compressAndUploadPics(List<File> files) {
        Flowable.fromIterable(files)
                .map(new Function<File, File>() {
                    @Override
                    public File apply(File file) throws Exception {
                        // Luban's get() compresses synchronously, which is why this map is placed
                        // on the io scheduler.
                        return Luban.with(context)
                                .load(file)
                                .get();
                    }
                })
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<File>>() {
                    @Override
                    public void accept(List<File> files) throws Exception {
                        mProgressDialog = new ProgressDialog(context, R.style.Progress);
                        mProgressDialog.setTitle("图片上传中,请稍候...");
                        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        // Not cancelable, so the dialog stays up until the upload succeeds or
                        // fails.
                        mProgressDialog.setCancelable(false);
                        // The dialog is anchored to the bottom of the window and offset by lp.y =
                        // 100, leaving the screen above it visible.
                        WindowManager.LayoutParams lp = mProgressDialog.getWindow().getAttributes();
                        lp.y = 100;
                        mProgressDialog.getWindow().setGravity(Gravity.BOTTOM);
                        mProgressDialog.getWindow().setAttributes(lp);
                        mProgressDialog.show();
                        Type type = new TypeToken<BaseModel<List<String>>>() {
                        }.getType();
                        OkGo.<List<String>>post("https://www.server.example/user/uploadArticlePic.do")
                                .tag(this)
                                .headers("token", SpUtils.getString("token"))
                                .addFileParams("pic", files)
                                .execute(new JsonCallback<List<String>>(type) {

                                    @Override
                                    public List<String> convert(BaseModel<List<String>> data) throws Exception {
                                        return data.data.comeback;
                                    }

                                    @Override
                                    public void onSuccess(Response<List<String>> response) {
                                        mProgressDialog.dismiss();
                                        ToastUtils.show("图片上传成功");
                                        // The paths are copied in order into a new list, which
                                        // then becomes the article's picture list.
                                        List<String> urls = new ArrayList<>();
                                        for (int i = 0; i < response.body().size(); i++) {
                                            urls.add(response.body().get(i));
                                        }
                                        mArticle.setPicurls(urls);
                                        mPicsUploaded = true;
                                    }

                                    @Override
                                    public void onError(Response<List<String>> response) {
                                        // mPicsUploaded stays false here, so publishing remains
                                        // refused after a failed upload.
                                        mProgressDialog.dismiss();
                                        ToastUtils.show("图片上传出错啦!,请重试");
                                        super.onError(response);
                                    }

                                    @Override
                                    public void uploadProgress(Progress progress) {
                                        // Max and progress are in bytes, while the label shows
                                        // megabytes with two decimals: 3,145,728 of 6,291,456
                                        // bytes reads 3.00M/6.00M.
                                        mProgressDialog.setMax((int) progress.totalSize);
                                        float totalSize = progress.totalSize / 1024f / 1024f;
                                        float currentSize = progress.currentSize / 1024f / 1024f;
                                        mProgressDialog.setProgressNumberFormat(String.format("%.2fM/%.2fM", currentSize, totalSize));
                                        mProgressDialog.setProgress((int) progress.currentSize);
                                        super.uploadProgress(progress);
                                    }
                                });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Reached when compression fails; no upload request is sent and
                        // mPicsUploaded stays false.
                        ToastUtils.show("图片上传出错啦!,请重试");
                    }
                });
    }
}
