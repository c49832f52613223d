/*
 * Shows a user's exchange records as a paged list that refreshes on swipe and grows through
 * load-more. The status given to newInstance goes into the arguments bundle. initViews reads it
 * back to decide whether the tip bar shows, and every request sends it as a filter unless it is
 * -1. onRefresh fetches page 1 and replaces the rows, while onLoadMoreRequested fetches the next
 * page and appends it. Both share pageNo and total, and compare total with pageNo * 10 to tell the
 * adapter whether another page exists.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okrx2.adapter.ObservableBody;
import com.mibelix.treatment.R;
import com.mibelix.treatment.base.BaseFragment;
import com.mibelix.treatment.base.ErrorHandlingObserver;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.OrderEntity;
import com.mibelix.treatment.view.adapter.OrderAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 兑换记录
 */
public class ExchangeRecordFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.exchange_record_swipe)
    SwipeRefreshLayout mSwipe;
    @BindView(R.id.exchange_record_rv)
    RecyclerView mRecordList;
    @BindView(R.id.order_msg_tip_ll)
    LinearLayout mTipLl;
    /**
     * Page last requested: onRefresh resets it to 1, and load-more raises it before sending and
     * lowers it again if that request fails.
     */
    private int pageNo = 1;
    /**
     * Overwritten by data.total of every response and compared with pageNo * 10 to decide whether
     * another page of 10 exists.
     */
    private int total = 10;
    private List<OrderEntity> orderList;
    private OrderAdapter adapter;
    /**
     * Filter read from the arguments; -1 when the key is absent, in which case no status param is
     * sent, and only 0 shows the tip bar.
     */
    private int status;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_exchange_record;
    }

    /**
     * Stores status under the "data" key, which initViews reads back with -1 as the default.
     */
    public static Fragment newInstance(int status) {
        Bundle bundle = new Bundle();
        bundle.putInt("data", status);
        ExchangeRecordFragment fragment = new ExchangeRecordFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
    }

    @Override
    protected void initViews() {
        super.initViews();
        status = getArguments().getInt("data", -1);
        if (status == 0) {
            mTipLl.setVisibility(View.VISIBLE);
        } else {
            mTipLl.setVisibility(View.GONE);
        }
        mSwipe.setOnRefreshListener(this);
        orderList = new ArrayList<>();
        adapter = new OrderAdapter(orderList);
        adapter.setOnLoadMoreListener(this);
        mRecordList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecordList.setAdapter(adapter);
        // Inflated without a parent; the adapter shows it whenever its rows are empty, for example
        // after a refresh returns no records.
        View emptyView = LayoutInflater.from(context).inflate(R.layout.empty_view_order, null);
        adapter.setEmptyView(emptyView);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Runs on every visibility change, so coming back to this tab reloads page 1 and drops any
        // appended pages.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Reset before sending so page_no is 1 and the page check in showList compares against one
        // page.
        pageNo = 1;
        mSwipe.setRefreshing(true);
        // The TypeToken keeps the nested generic type so JsonConvert can parse the list inside
        // BaseModel.
        Type type = new TypeToken<BaseModel<List<OrderEntity>>>() {
        }.getType();
        PostRequest<BaseModel<List<OrderEntity>>> request = OkGo.<BaseModel<List<OrderEntity>>>post("https://www.app-backend.example/user/getUserExchangeRecord.do")
                .headers("token", SpUtils.getString("token"));
        if (status != -1) {
            request.params("status", status);
        }
        request.params("page_no", pageNo)
                .params("page_size", 10)
                .converter(new JsonConvert<>(type))
                .adapt(new ObservableBody<>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<List<OrderEntity>>, List<OrderEntity>>() {
                    @Override
                    public List<OrderEntity> apply(@NonNull BaseModel<List<OrderEntity>> listBaseModel) throws Exception {
                        // Runs on the io thread; the stored total is read afterwards by showList
                        // on the main thread.
                        total = listBaseModel.data.total;
                        return listBaseModel.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<List<OrderEntity>>() {
                    @Override
                    public void onNext(List<OrderEntity> list) {
                        showList(list);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    private void showList(List<OrderEntity> list) {
                        // setNewData replaces every row, so pages appended earlier are discarded.
                        adapter.setNewData(list);
                        mSwipe.setRefreshing(false);
                        // Page size is fixed at 10; with total 25, page 1 gives 25 > 10 so
                        // load-more stays on, and page 3 gives 25 > 30 false so loadMoreEnd stops
                        // further requests.
                        if (total > pageNo * 10) {
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mSwipe.setRefreshing(false);
                    }
                });
    }


    @Override
    public void onLoadMoreRequested() {
        // Raised before the request so page_no names the page after the last one shown.
        pageNo++;
        Type type = new TypeToken<BaseModel<List<OrderEntity>>>() {
        }.getType();
        PostRequest<BaseModel<List<OrderEntity>>> request = OkGo.<BaseModel<List<OrderEntity>>>post("https://www.app-backend.example/user/getUserExchangeRecord.do")
                .headers("token", SpUtils.getString("token"));
        if (status != -1) {
            request.params("status", status);
        }
        request.params("page_no", pageNo)
                .params("page_size", 10)
                .converter(new JsonConvert<>(type))
                .adapt(new ObservableBody<>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<List<OrderEntity>>, List<OrderEntity>>() {
                    @Override
                    public List<OrderEntity> apply(@NonNull BaseModel<List<OrderEntity>> listBaseModel) throws Exception {
                        total = listBaseModel.data.total;
                        return listBaseModel.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<List<OrderEntity>>() {
                    @Override
                    public void onNext(List<OrderEntity> list) {
                        showList(list);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    private void showList(List<OrderEntity> list) {
                        // Appends below the rows already shown instead of replacing them.
                        adapter.addData(list);
                        if (total > pageNo * 10) {
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Undoes the increment so the next load-more asks for the same page again;
                        // loadMoreFail puts the footer into its failed state.
                        pageNo--;
                        adapter.loadMoreFail();
                    }
                });
    }

    @OnClick(R.id.order_msg_tip_delete)
    public void onViewClicked() {
        // Hides the bar only on this view; nothing records the dismissal, so a new initViews with
        // status 0 shows it again.
        mTipLl.setVisibility(View.GONE);
    }
}
