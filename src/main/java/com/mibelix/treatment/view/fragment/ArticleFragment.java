/*
 * Shows a pull-to-refresh list of the articles published by one user, whose id arrives in the
 * fragment arguments under the key "data". newInstance stores the id, bindViews builds the layout
 * manager, initViews attaches the manager, adapter and refresh listener, and loadDataOnce starts
 * the first load by calling onRefresh. Each refresh posts the id with the token from SpUtils. It
 * unwraps the response list on an io thread, then on the main thread replaces the adapter's data
 * and stops the spinner. Each subscription is handed to addDisposable.
 */
package com.mibelix.treatment.view.fragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okrx2.adapter.ObservableBody;
import com.mibelix.treatment.R;
import com.mibelix.treatment.activity.article.ArticleDetailRichActivity;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.base.BaseFragment;
import com.mibelix.treatment.base.ErrorHandlingObserver;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.ArticlePublishedInfo;
import com.mibelix.treatment.model.entity.RegisterEntity;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.view.adapter.ArticlePublishedAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Display articles
 */

public class ArticleFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.article_list)
    RecyclerView mArticleList;
    @BindView(R.id.article_swipe)
    SwipeRefreshLayout mArticleSwipe;
    /**
     * Initial backing list for the adapter; later loads pass the adapter a new list through
     * setNewData instead of adding to this one.
     */
    private List<ArticlePublishedInfo> articles;
    private ArticlePublishedAdapter adapter;
    /**
     * Built in bindViews and attached in initViews, so bindViews has to run before initViews.
     */
    private LinearLayoutManager layoutManager;

    /**
     * Id of the user whose articles are listed; read from the arguments in initViews and sent as
     * the userid parameter.
     */
    private int userId;

    /**
     * Stores userId under the "data" key, which is the key initViews reads back, so the fragment
     * expects to be created through this method.
     */
    public static Fragment newInstance(int userId) {
        Bundle args = new Bundle();
        args.putInt("data", userId);
        Fragment fragment = new ArticleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_article;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // The manager is only created here; the RecyclerView receives it in initViews.
        layoutManager = new LinearLayoutManager(getActivity());
        // The listener only forwards to the default handling, so scrolling triggers no paging or
        // extra loads.
        mArticleList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Reading the id from the arguments lets it come back when the fragment is recreated from
        // its saved arguments.
        userId = getArguments().getInt("data");
        mArticleSwipe.setOnRefreshListener(this);
        articles = new ArrayList<>();
        adapter = new ArticlePublishedAdapter(articles, true);
        adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        mArticleList.setLayoutManager(layoutManager);
        mArticleList.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads from the fragment's adapter field rather than the callback parameter; both
                // are the same adapter, since the listener is set on it. The tapped item goes to
                // ArticleDetailRichActivity, and the cast requires the host activity to be a
                // BaseActivity.
                ArticlePublishedInfo info = (ArticlePublishedInfo) ArticleFragment.this.adapter.getItem(position);
                ((BaseActivity) getActivity()).startActivityWithData(ArticleDetailRichActivity.class,info);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Set explicitly because loadDataOnce also calls onRefresh, and there no swipe gesture has
        // shown the spinner.
        mArticleSwipe.setRefreshing(true);

        // The TypeToken keeps the full generic type at runtime so JsonConvert can parse the nested
        // list.
        Type type = new TypeToken<BaseModel<List<ArticlePublishedInfo>>>() {}.getType();
        // Nothing is sent until subscribe; subscribeOn(Schedulers.io()) runs the network call and
        // the map step off the main thread.
        OkGo.<BaseModel<List<ArticlePublishedInfo>>>post("https://www.server.example/user/getUserArticle.do")
                .headers("token", SpUtils.getString("token"))
                .params("userid", userId)
                // true when the listed user is the logged-in user
                .params("all", isLoggedIn() && SpUtils.getObject("register") != null
                        && (userId == ((RegisterEntity) SpUtils.getObject("register")).getId()))
                .converter(new JsonConvert<>(type))
                .adapt(new ObservableBody<>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<List<ArticlePublishedInfo>>, List<ArticlePublishedInfo>>() {
                    @Override
                    public List<ArticlePublishedInfo> apply(@NonNull BaseModel<List<ArticlePublishedInfo>> listBaseModel) throws Exception {
                        // Unwraps data.comeback; if data or the list is null, RxJava ends the
                        // stream through onError instead of onNext.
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
                    public void onNext(@NonNull List<ArticlePublishedInfo> articleDetails) {
                        showArticles(articleDetails);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Lets ErrorHandlingObserver do its shared handling first, then stops the
                        // spinner so the list can be pulled again.
                        super.onError(e);
                        mArticleSwipe.setRefreshing(false);
                    }

                    // setNewData swaps the whole list, so each refresh shows only the latest
                    // server result; the null check covers a result that arrives after unbind has
                    // cleared the view fields.
                    public void showArticles(@NonNull List<ArticlePublishedInfo> articleDetails) {
                        adapter.setNewData(articleDetails);
                        if (mArticleSwipe != null)
                            mArticleSwipe.setRefreshing(false);
                    }
                });
    }

    @Override
    protected void loadDataOnce() {
        super.loadDataOnce();
        // Runs the first load; after this, loads come only from the swipe gesture.
        onRefresh();
    }

}
