/*
 * Shows the signed-in user's collected articles in a pull-to-refresh list and opens an article's
 * detail screen when one is tapped. Every load goes through onRefresh. It is triggered on each
 * resume, by a swipe, and by tapping the empty or error placeholder. It posts the stored token,
 * unwraps the article list from the response on an io thread, and hands the list to the adapter on
 * the main thread. Each subscription is registered through addDisposable, and all of them are
 * released together in onDestroy.
 */
package com.mibelix.treatment.activity.login;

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
import com.mibelix.treatment.activity.article.ArticleDetailRichActivity;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.ArticlePublishedInfo;
import com.mibelix.treatment.view.adapter.ArticlePublishedAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CollectsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {


    @BindView(R.id.collects_list)
    RecyclerView mCollectsList;
    @BindView(R.id.collects_swipe)
    SwipeRefreshLayout mCollectsSwipe;
    /**
     * Backing list given to the adapter when it is built; later loads hand the adapter a new list
     * through setNewData instead of adding to this one.
     */
    private List<ArticlePublishedInfo> articles;
    private ArticlePublishedAdapter adapter;
    /**
     * Placeholders inflated once in initViews and set as the adapter's empty view: emptyView after
     * a successful load with no items, errorView after a failed request.
     */
    private View emptyView;
    private View errorView;

    public CollectsActivity() {
        super(R.layout.activity_collects);
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        showStatusView(R.string.collects, R.color.light_purple, R.color.white);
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
        mCollectsSwipe.setOnRefreshListener(this);

        articles = new ArrayList<>();
        adapter = new ArticlePublishedAdapter(articles, false);
        adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);

        mCollectsList.setLayoutManager(new LinearLayoutManager(this));
        mCollectsList.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The outer field is named explicitly because the callback's own adapter parameter
                // shadows it.
                ArticlePublishedInfo info = (ArticlePublishedInfo) CollectsActivity.this.adapter.getItem(position);
                startActivityWithData(ArticleDetailRichActivity.class, info);
            }
        });

        // Inflated with no parent; they are attached only when passed to the adapter through
        // setEmptyView.
        emptyView = LayoutInflater.from(context).inflate(R.layout.empty_view_no_article, null);
        errorView = LayoutInflater.from(context).inflate(R.layout.empty_view_error_article, null);
        // Tapping either placeholder retries the same request that a pull-down swipe runs.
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
    }

    @Override
    public void onRefresh() {
        // Turns the spinner on explicitly, because onRefresh is also called from onResume and from
        // the placeholders, not only from the swipe gesture.
        mCollectsSwipe.setRefreshing(true);
        // The anonymous TypeToken subclass keeps the full generic type at runtime, so JsonConvert
        // can parse the nested list despite erasure.
        Type type = new TypeToken<BaseModel<List<ArticlePublishedInfo>>>() {
        }.getType();
        OkGo.<BaseModel<List<ArticlePublishedInfo>>>post("https://www.health-app.example/user/getUserCollect.do")
                .headers("token", SpUtils.getString("token"))
                .converter(new JsonConvert<BaseModel<List<ArticlePublishedInfo>>>(type))
                .adapt(new ObservableBody<BaseModel<List<ArticlePublishedInfo>>>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<List<ArticlePublishedInfo>>, List<ArticlePublishedInfo>>() {
                    @Override
                    public List<ArticlePublishedInfo> apply(@NonNull BaseModel<List<ArticlePublishedInfo>> listBaseModel) throws Exception {
                        return listBaseModel.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<List<ArticlePublishedInfo>>() {
                    @Override
                    public void onNext(@NonNull List<ArticlePublishedInfo> articlePublishedInfos) {
                        showArticles(articlePublishedInfos);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Tracked so that disposeAll in onDestroy can cancel a request still in
                        // flight after the screen closes.
                        addDisposable(d);
                    }

                    public void showArticles(@NonNull List<ArticlePublishedInfo> collectsEntries) {
                        mCollectsSwipe.setRefreshing(false);
                        adapter.setNewData(collectsEntries);
                        // A result with zero items shows emptyView; otherwise the adapter's
                        // load-more state is marked complete.
                        if (collectsEntries.size() == 0)
                            adapter.setEmptyView(emptyView);
                        else {
                            adapter.loadMoreComplete();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Base error handling runs first, then the spinner stops and errorView
                        // replaces the list so the user can tap to retry.
                        super.onError(e);
                        mCollectsSwipe.setRefreshing(false);
                        adapter.setEmptyView(errorView);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen becomes visible, so the list is fetched on first display
        // and again after returning from another screen.
        onRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposeAll();
    }
}
