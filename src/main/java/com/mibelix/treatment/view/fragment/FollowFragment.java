/*
 * Lists the users that one user follows in a swipe-to-refresh list; the user id goes into the
 * arguments bundle in newInstance and is read back in initViews. The spinner starts during setup,
 * loadDataOnce sends the first request, and each swipe sends another. Every load posts the user id
 * with the stored token, unwraps data.comeback off the main thread and replaces the rows on the
 * main thread. There is no paging. Tapping a row opens PersonalDetailActivity for that user on tab
 * 0.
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
import com.mibelix.treatment.activity.login.PersonalDetailActivity;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.base.BaseFragment;
import com.mibelix.treatment.base.ErrorHandlingObserver;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.PersonalTab;
import com.mibelix.treatment.model.entity.RegisterEntity;
import com.mibelix.treatment.view.adapter.FollowAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FollowFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.article_list)
    RecyclerView mArticleList;
    @BindView(R.id.article_swipe)
    SwipeRefreshLayout mArticleSwipe;
    private FollowAdapter adapter;
    private List<RegisterEntity> followList;
    /**
     * Created in bindViews, before initViews attaches it to the list.
     */
    private LinearLayoutManager layoutManager;
    private int userId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_article;
    }

    public static Fragment newInstance(int userId) {
        Bundle bundle = new Bundle();
        bundle.putInt("data", userId);
        FollowFragment tabFragment = new FollowFragment();
        tabFragment.setArguments(bundle);
        return tabFragment;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        layoutManager = new LinearLayoutManager(getActivity());
    }

    @Override
    protected void initViews() {
        super.initViews();
        // getInt without a default yields 0 if the key is missing.
        userId = getArguments().getInt("data");
        // Starts the spinner during setup, before any request exists; it stops only when a load
        // succeeds or fails.
        mArticleSwipe.setRefreshing(true);
        mArticleSwipe.setOnRefreshListener(this);
        followList = new ArrayList<>();
        adapter = new FollowAdapter(followList);
        adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        mArticleList.setLayoutManager(layoutManager);
        mArticleList.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The cast holds because the adapter is built over RegisterEntity rows; the
                // followed user's id becomes the uid of the detail page.
                RegisterEntity entity = (RegisterEntity) adapter.getItem(position);
                PersonalTab personalTab = new PersonalTab();
                personalTab.setTab(0);
                personalTab.setUid(entity.getId());
                ((BaseActivity)getActivity()).startActivityWithData(PersonalDetailActivity.class, personalTab);
            }
        });
    }

    @Override
    public void onRefresh() {
        mArticleSwipe.setRefreshing(true);
        Type type = new TypeToken<BaseModel<List<RegisterEntity>>>() {
        }.getType();
        OkGo.<BaseModel<List<RegisterEntity>>>post("https://www.app-backend.example/user/getUserFollow.do")
                .headers("token", SpUtils.getString("token"))
                .params("userid", userId)
                .converter(new JsonConvert<>(type))
                .adapt(new ObservableBody<>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<List<RegisterEntity>>, List<RegisterEntity>>() {
                    @Override
                    public List<RegisterEntity> apply(@NonNull BaseModel<List<RegisterEntity>> listBaseModel) throws Exception {
                        // Only the list is passed on; the other fields of the response are
                        // dropped.
                        return listBaseModel.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<List<RegisterEntity>>() {
                    @Override
                    public void onNext(@NonNull List<RegisterEntity> list) {
                        showList(list);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }

                    private void showList(@NonNull List<RegisterEntity> list) {
                        // Replaces all rows, so an empty reply clears the list.
                        adapter.setNewData(list);
                        mArticleSwipe.setRefreshing(false);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        super.onError(e);
                        // Stops the spinner on failure and leaves the rows from the last
                        // successful load in place.
                        mArticleSwipe.setRefreshing(false);
                    }
                });
    }

    @Override
    protected void loadDataOnce() {
        super.loadDataOnce();
        // Performs the first fetch; in this class, later fetches come only from the refresh
        // listener.
        onRefresh();
    }
}
