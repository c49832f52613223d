/*
 * Shows a paged, pull-to-refresh list of published articles for one topic. The topic arrives in
 * the launching intent and sets the title; initViews builds the adapter and starts the first load.
 * onRefresh fetches page 1 and replaces the list, and onLoadMoreRequested fetches the next page
 * and appends it. Both requests decode the JSON off the main thread, record the server's total in
 * a shared field, and decide on the main thread whether further pages exist. Each subscription is
 * registered with addDisposable, and disposeAll in onDestroy cancels any that are still pending.
 */
package com.mibelix.treatment.activity.article;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okrx2.adapter.ObservableBody;
import com.mibelix.treatment.R;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.base.ErrorHandlingObserver;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.ArticlePublishedInfo;
import com.mibelix.treatment.model.entity.TopicInfo;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.view.adapter.ArticleAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ArticlesActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.collects_list)
    RecyclerView mCollectsList;
    @BindView(R.id.collects_swipe)
    SwipeRefreshLayout mCollectsSwipe;

    /**
     * Page number of the last requested page, starting at 1; onRefresh resets it, and load-more
     * raises it and lowers it again on failure.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Total article count reported by the last response; written on the io thread inside map and
     * read on the main thread when choosing loadMoreComplete or loadMoreEnd.
     */
    private int total;
    private List<ArticlePublishedInfo> articleList;
    private ArticleAdapter adapter;
    private TopicInfo topic;
    private View emptyView;
    private View errorView;

    public ArticlesActivity() {
        super(R.layout.activity_collects);
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        // The topic passed under the "data" extra supplies the title here, and its id is sent with
        // every page request.
        topic = (TopicInfo) getIntent().getSerializableExtra("data");
        showStatusView(topic.getTitle(), R.color.light_purple, R.color.white);
        statusView.setLeftIcon(R.drawable.back_ic, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSlideOut();
            }
        });
    }


    @Override
    protected void initViews() {
        super.initViews();
        mCollectsSwipe.setRefreshing(true);
        mCollectsSwipe.setOnRefreshListener(this);
        articleList = new ArrayList<>();
        adapter = new ArticleAdapter(articleList);
        adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        adapter.setOnLoadMoreListener(this);
        mCollectsList.setLayoutManager(new LinearLayoutManager(this));
        mCollectsList.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Uses the activity's adapter field, not the lambda parameter of the same name, to
                // fetch the clicked article before opening its detail screen.
                ArticlePublishedInfo item = (ArticlePublishedInfo) ArticlesActivity.this.adapter.getItem(position);
                startActivityWithData(ArticleDetailRichActivity.class, item);
            }
        });
        // Both placeholder views are inflated once and reused; tapping either one triggers a fresh
        // page-1 load.
        emptyView = LayoutInflater.from(context).inflate(R.layout.empty_view_no_article, null);
        errorView = LayoutInflater.from(context).inflate(R.layout.empty_view_error_article, null);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
        // Starts the first load as soon as the views are ready; the swipe spinner was already
        // turned on above so it shows during this request.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        mCollectsSwipe.setRefreshing(true);
        // A refresh always restarts paging from the first page, discarding any load-more progress.
        pageNo = 1;
        // The TypeToken keeps the generic type BaseModel<List<ArticlePublishedInfo>> so
        // JsonConvert can decode the nested list.
        Type type = new TypeToken<BaseModel<List<ArticlePublishedInfo>>>() {
        }.getType();
        OkGo.<BaseModel<List<ArticlePublishedInfo>>>post("https://www.service.example/user/getTopicArticlePage.do")
                .headers("token", SpUtils.getString("token"))
                .params("topicid", topic.getId())
                .params("page_no", pageNo)
                .params("page_size", pageSize)
                .converter(new JsonConvert<BaseModel<List<ArticlePublishedInfo>>>(type))
                .adapt(new ObservableBody<BaseModel<List<ArticlePublishedInfo>>>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<List<ArticlePublishedInfo>>, List<ArticlePublishedInfo>>() {
                    @Override
                    public List<ArticlePublishedInfo> apply(@NonNull BaseModel<List<ArticlePublishedInfo>> listBaseModel) throws Exception {
                        // Runs on the io scheduler; total is saved as a side effect and only the
                        // article list continues down the chain.
                        total = listBaseModel.data.total;
                        return listBaseModel.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<List<ArticlePublishedInfo>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Registers the subscription so disposeAll can cancel it if the activity
                        // is destroyed mid-request.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(@NonNull List<ArticlePublishedInfo> articles) {
                        showArticles(articles);
                    }

                    public void showArticles(@NonNull List<ArticlePublishedInfo> articles) {
                        mCollectsSwipe.setRefreshing(false);
                        // An empty first page shows the "no articles" view instead of replacing
                        // the adapter's data.
                        if (articles.size() == 0) {
                            adapter.setEmptyView(emptyView);
                        } else {
                            adapter.setNewData(articles);
                            // More pages exist while total exceeds the items loaded so far. With
                            // total 25 and size 10, page 1 gives 25 > 10, so loading continues;
                            // page 3 gives 25 > 30 false, so the list is marked finished.
                            if (total > pageNo * pageSize) {
                                adapter.loadMoreComplete();
                            } else {
                                adapter.loadMoreEnd();
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {
                        super.onError(throwable);
                        mCollectsSwipe.setRefreshing(false);
                        // On a failed refresh the error view becomes the empty view; tapping it
                        // calls onRefresh again.
                        adapter.setEmptyView(errorView);
                    }
                });
    }

    @Override
    public void onLoadMoreRequested() {
        // The page number is raised before the request so the same value is sent and later used in
        // the has-more check.
        pageNo++;
        Type type = new TypeToken<BaseModel<List<ArticlePublishedInfo>>>() {
        }.getType();
        OkGo.<BaseModel<List<ArticlePublishedInfo>>>post("https://www.service.example/user/getTopicArticlePage.do")
                .headers("token", SpUtils.getString("token"))
                .params("topicid", topic.getId())
                .params("page_no", pageNo)
                .params("page_size", pageSize)
                .converter(new JsonConvert<BaseModel<List<ArticlePublishedInfo>>>(type))
                .adapt(new ObservableBody<BaseModel<List<ArticlePublishedInfo>>>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<List<ArticlePublishedInfo>>, List<ArticlePublishedInfo>>() {
                    @Override
                    public List<ArticlePublishedInfo> apply(@NonNull BaseModel<List<ArticlePublishedInfo>> listBaseModel) throws Exception {
                        total = listBaseModel.data.total;
                        return listBaseModel.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<List<ArticlePublishedInfo>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(@NonNull List<ArticlePublishedInfo> articles) {
                        appendArticles(articles);
                    }

                    public void appendArticles(@NonNull List<ArticlePublishedInfo> articles) {
                        // Appends rather than replaces, so pages accumulate below the items
                        // already shown.
                        adapter.addData(articles);
                        if (total > pageNo * pageSize) {
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {
                        super.onError(throwable);
                        // Rolls the page back so the next load-more retry asks for the same page
                        // again instead of skipping it.
                        pageNo--;
                        adapter.loadMoreFail();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still in flight so its callbacks do not touch views after the
        // activity is gone.
        disposeAll();
    }
}
