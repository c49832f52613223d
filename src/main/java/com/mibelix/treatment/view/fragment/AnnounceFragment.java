/*
 * Shows a pull-to-refresh list of MsgEntity announcements for one tag. The tag arrives through the
 * "data" argument, is read in initViews and is sent with each request. loadDataOnce triggers the
 * first load through onRefresh, and later loads come from the swipe gesture. Each load posts the
 * tag with the stored token and unwraps data.comeback. It then either replaces the adapter data
 * or, for an empty result, installs an empty view. Tapping an item that has a jump URL opens it in
 * WebActivity under the share path.
 */
package com.mibelix.treatment.view.fragment;

import io.reactivex.Observable;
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okrx2.adapter.ObservableBody;
import com.mibelix.treatment.R;
import com.mibelix.treatment.activity.WebActivity;
import com.mibelix.treatment.base.BaseFragment;
import com.mibelix.treatment.base.ErrorHandlingObserver;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.MsgEntity;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.view.adapter.AnnounceAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AnnounceFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Category sent as the "tag" parameter; it stays null until initViews reads it from the
     * arguments.
     */
    private String tag;
    private AnnounceAdapter adapter;
    private List<MsgEntity> announcements;

    @BindView(R.id.announcement_list)
    RecyclerView mAnnouncementList;
    @BindView(R.id.announcement_swipe)
    SwipeRefreshLayout mAnnouncementSwipe;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_announcement;
    }

    /**
     * initViews reads the "data" argument and needs the arguments bundle that this factory sets.
     */
    public static Fragment newInstance(String tag) {

        Bundle args = new Bundle();
        args.putString("data", tag);
        Fragment fragment = new AnnounceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
    }

    @Override
    protected void initViews() {
        super.initViews();
        tag = getArguments().getString("data");
        mAnnouncementSwipe.setOnRefreshListener(this);
        announcements = new ArrayList<>();
        // The adapter starts on an empty list, and results later replace it through setNewData.
        adapter = new AnnounceAdapter(announcements);
        adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        mAnnouncementList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAnnouncementList.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only items with a non-empty jump URL respond. The URL is appended to the fixed
                // share prefix, and the item title becomes the page title.
                if (!TextUtils.isEmpty(AnnounceFragment.this.adapter.getItem(position).getJumpUrl())){
                    WebActivity.start(getActivity(), AnnounceFragment.this.adapter.getItem(position).getTitle(), "https://www.app-server.example/share/#/share/" + AnnounceFragment.this.adapter.getItem(position).getJumpUrl());
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Needed when onRefresh is called directly from loadDataOnce; a swipe already shows the
        // spinner itself.
        mAnnouncementSwipe.setRefreshing(true);
        Type type = new TypeToken<BaseModel<List<MsgEntity>>>() {
        }.getType();
        Observable<List<MsgEntity>> observable = OkGo.<BaseModel<List<MsgEntity>>>post("https://www.app-server.example/user/getMsg.do")
                .headers("token", SpUtils.getString("token"))
                .params("tag", tag)
                .converter(new JsonConvert<BaseModel<List<MsgEntity>>>(type))
                .adapt(new ObservableBody<BaseModel<List<MsgEntity>>>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<List<MsgEntity>>, List<MsgEntity>>() {
                    @Override
                    public List<MsgEntity> apply(@NonNull BaseModel<List<MsgEntity>> listBaseModel) throws Exception {
                        return listBaseModel.data.comeback;
                    }
                }).observeOn(AndroidSchedulers.mainThread());
        observable.subscribe(new ErrorHandlingObserver() {
            @Override
            public void onNext(@NonNull Object o) {
                onSuccess((List<MsgEntity>) o);
            }

            public void onSuccess(@NonNull List<MsgEntity> messageEntities) {
                mAnnouncementSwipe.setRefreshing(false);
                // An empty result keeps the current rows and only installs the empty_view_announce
                // layout as the empty view.
                if (messageEntities.size() != 0) {
                    adapter.setNewData(messageEntities);
                } else {
                    View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view_announce, null);
                    adapter.setEmptyView(emptyView);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                // The views may already be unbound and null when the error arrives, so the spinner
                // is stopped only if the layout still exists.
                if (mAnnouncementSwipe != null) {
                    mAnnouncementSwipe.setRefreshing(false);
                }
            }

            @Override
            public void onSubscribe(@NonNull Disposable disposable) {
                // Handed to addDisposable so the fragment holds this subscription.
                AnnounceFragment.this.addDisposable(disposable);
            }

        });
    }

    @Override
    protected void loadDataOnce() {
        // The first load calls onRefresh once, so the spinner and the request start without a
        // swipe.
        super.loadDataOnce();
        onRefresh();
    }
}
