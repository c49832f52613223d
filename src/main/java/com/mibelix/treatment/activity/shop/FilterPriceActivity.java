/*
 * Shows a grid of price ranges above a paged, pull-to-refresh grid of goods, and returns the
 * chosen range to the caller. Picking a range stores its index in
 * TreatmentApplication.priceRangePosition, turns it into isAll, minPrice and maxPrice through
 * applyPriceRange, and reloads from page one. onRefresh and onLoadMoreRequested send the same POST
 * with those fields; they differ only in the page number and in whether the results replace the
 * list or extend it. Both requests write total from the response, and showGoods and appendGoods
 * compare it with pageNo * pageSize to decide whether more pages remain. Confirm returns the
 * current bounds with result code 20 and closes the screen.
 */
package com.mibelix.treatment.activity.shop;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okrx2.adapter.ObservableBody;
import com.mibelix.treatment.R;
import com.mibelix.treatment.TreatmentApplication;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.util.ToastUtils;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.GoodsEntity;
import com.mibelix.treatment.view.adapter.FilterGoodsAdapter;
import com.mibelix.treatment.view.adapter.GoodsAdapter;
import com.mibelix.treatment.view.widget.CustomGridLayoutManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the refresh listener for the swipe layout and as the load-more listener for the goods
 * adapter, so both gestures land in this class's methods.
 */
public class FilterPriceActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {


    private FilterGoodsAdapter priceAdapter;
    @BindView(R.id.filter_rv)
    RecyclerView mFilterRv;
    @BindView(R.id.filter_good_swipe)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.filter_good_rv)
    RecyclerView mRecyclerView;
    private GoodsAdapter goodsAdapter;
    /**
     * Page currently shown, counted from 1. It is reset to 1 on refresh, incremented before each
     * load-more request and rolled back if that request fails.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Item count from the most recent response. It is written on the IO thread in each request's
     * map step and read afterwards on the main thread to decide whether more pages exist.
     */
    private int total = 10;
    /**
     * When true, the request leaves out minPrice and maxPrice entirely. A -1 bound is only sent
     * for the open-ended top range, where maxPrice stays -1.
     */
    private boolean isAll = true;
    private int minPrice = -1;
    private int maxPrice = -1;

    public FilterPriceActivity() {
        super(R.layout.activity_filter_price);
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        showStatusView(R.string.filter_price, R.color.light_purple, R.color.white);
        statusView.setLeftIcon(R.drawable.back_ic, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSlideOut();
            }
        });
        // Five options in three non-scrolling columns lay out as two fixed rows.
        CustomGridLayoutManager gridLayoutManager = new CustomGridLayoutManager(context, 3);
        mFilterRv.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setScrollEnabled(false);
        // Labels match applyPriceRange by index, so adding or reordering an entry here needs the
        // same change in its switch.
        List<String> priceList = new ArrayList<>();
        priceList.add("不限");
        priceList.add("0-1999");
        priceList.add("2000-5999");
        priceList.add("6000-19999");
        priceList.add("19999+");
        priceAdapter = new FilterGoodsAdapter(priceList);
        mFilterRv.setAdapter(priceAdapter);
        // applyPriceRange must run before onRefresh because the request reads the bounds fields as
        // it is built.
        priceAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                priceAdapter.setSelectedPosition(position);
                applyPriceRange(position);
                TreatmentApplication.priceRangePosition = position;
                onRefresh();
            }
        });
        // Restores the last range chosen in this process, so the screen shows and applies the same
        // filter before the first load at the end of this method.
        priceAdapter.setSelectedPosition(TreatmentApplication.priceRangePosition);
        applyPriceRange(TreatmentApplication.priceRangePosition);

        mRecyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        List<GoodsEntity> goodsEntityList = new ArrayList<>();
        goodsAdapter = new GoodsAdapter(goodsEntityList);
        mRecyclerView.setAdapter(goodsAdapter);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The adapter calls onLoadMoreRequested when the list reaches its end, until loadMoreEnd
        // has been signalled.
        goodsAdapter.setOnLoadMoreListener(this);

        goodsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                GoodsEntity goodsEntity = (GoodsEntity) adapter.getItem(position);
                // Only the id is forwarded; the detail screen loads the full record itself by id.
                startActivityWithData(GoodsDetailActivity.class, goodsEntity.getId());
            }
        });
        // The initial load runs after the saved range has been applied above, so the first page
        // already honours it.
        onRefresh();
    }

    /**
     * Maps a grid index to bounds: for example, index 2 gives isAll false, minPrice 2000 and
     * maxPrice 5999. Any index outside 0-4, including the -1 used by reset, matches no case and
     * leaves the fields unchanged.
     */
    private void applyPriceRange(int position) {
        switch (position) {
            case 0://不限
                isAll = true;
                minPrice = -1;
                maxPrice = -1;
                break;
            case 1://0-1999
                isAll = false;
                minPrice = 0;
                maxPrice = 1999;
                break;
            case 2://2000-5999
                isAll = false;
                minPrice = 2000;
                maxPrice = 5999;
                break;
            case 3://6000-19999
                isAll = false;
                minPrice = 6000;
                maxPrice = 19999;
                break;
            // The top range has only a lower bound. maxPrice stays -1 and is still sent because
            // isAll is false.
            case 4:
                isAll = false;
                minPrice = 19999;
                maxPrice = -1;
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is switched on explicitly because onRefresh is also called directly from
        // item clicks, reset and startup, not only from a pull gesture.
        mSwipeRefreshLayout.setRefreshing(true);
        // Resetting before the request is built makes page_no 1 both in the parameters and in the
        // later total check.
        pageNo = 1;
        Type type = new TypeToken<BaseModel<List<GoodsEntity>>>() {
        }.getType();
        PostRequest<BaseModel<List<GoodsEntity>>> request = OkGo.<BaseModel<List<GoodsEntity>>>post("https://www.mall.example/user/getIntegralGoods.do")
                .headers("token", SpUtils.getString("token"))
                .params("ONorOFF", true)
                .params("order", false)
                .params("page_no", pageNo)
                .params("page_size", pageSize)
                .params("desc", false);
        // Bounds are added only for a specific range, so the first option requests unfiltered
        // results.
        if (!isAll) {
            request.params("minPrice", minPrice);
            request.params("maxPrice", maxPrice);
        }
        // JsonConvert parses the body into the type captured by the TypeToken, and ObservableBody
        // emits that parsed body for the request.
        Observable<BaseModel<List<GoodsEntity>>> observable = request.converter(new JsonConvert<BaseModel<List<GoodsEntity>>>(type))
                .adapt(new ObservableBody<BaseModel<List<GoodsEntity>>>());

        observable.subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {

                    }
                })
                .map(new Function<BaseModel<List<GoodsEntity>>, List<GoodsEntity>>() {
                    @Override
                    public List<GoodsEntity> apply(@NonNull BaseModel<List<GoodsEntity>> listBaseModel) throws Exception {
                        // Runs on the IO thread. total is stored as a side effect, and only the
                        // item list continues downstream.
                        total = listBaseModel.data.total;
                        return listBaseModel.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<GoodsEntity>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(@NonNull List<GoodsEntity> goodsEntities) {
                        showGoods(goodsEntities);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // On failure the spinner stops and the adapter's load-more footer switches
                        // to its failed state; items already shown stay in place.
                        ToastUtils.show(e.getMessage());
                        mSwipeRefreshLayout.setRefreshing(false);
                        goodsAdapter.loadMoreFail();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Replaces the list instead of appending, since refresh always fetches page one. With total 25
     * and pageSize 10, page 1 gives 25 > 10, so load-more stays enabled; with total 8, 8 > 10 is
     * false and the footer shows the end.
     */
    private void showGoods(@NonNull List<GoodsEntity> goodsEntities) {
        goodsAdapter.setNewData(goodsEntities);
        mSwipeRefreshLayout.setRefreshing(false);
        if (total > pageNo * pageSize) {
            goodsAdapter.loadMoreComplete();
        } else {
            goodsAdapter.loadMoreEnd();
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Incremented first so the request asks for the next page; onError undoes it so that a
        // retry requests the same page again.
        pageNo++;
        Type type = new TypeToken<BaseModel<List<GoodsEntity>>>() {
        }.getType();
        PostRequest<BaseModel<List<GoodsEntity>>> request = OkGo.<BaseModel<List<GoodsEntity>>>post("https://www.mall.example/user/getIntegralGoods.do")
                .headers("token", SpUtils.getString("token"))
                .params("ONorOFF", true)
                .params("order", false)
                .params("page_no", pageNo)
                .params("page_size", pageSize)
                .params("desc", false);
        if (!isAll) {
            request.params("minPrice", minPrice);
            request.params("maxPrice", maxPrice);
        }
        Observable<BaseModel<List<GoodsEntity>>> observable = request.converter(new JsonConvert<BaseModel<List<GoodsEntity>>>(type))
                .adapt(new ObservableBody<BaseModel<List<GoodsEntity>>>());

        observable.subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<List<GoodsEntity>>, List<GoodsEntity>>() {
                    @Override
                    public List<GoodsEntity> apply(@NonNull BaseModel<List<GoodsEntity>> listBaseModel) throws Exception {
                        total = listBaseModel.data.total;
                        return listBaseModel.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<GoodsEntity>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(@NonNull List<GoodsEntity> goodsEntities) {
                        appendGoods(goodsEntities);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ToastUtils.show(e.getMessage());
                        // Rolling back keeps pageNo equal to the last page actually shown, which
                        // the total check in appendGoods relies on.
                        pageNo--;
                        goodsAdapter.loadMoreFail();
                    }

                    @Override
                    public void onComplete() {

                    }

                    // Uses the same end-of-data test as showGoods but appends. After page 3 with
                    // total 25, 25 > 30 is false, so loadMoreEnd stops further requests.
                    private void appendGoods(@NonNull List<GoodsEntity> goodsEntities) {
                        goodsAdapter.addData(goodsEntities);
                        if (total > pageNo * pageSize) {
                            goodsAdapter.loadMoreComplete();
                        } else {
                            goodsAdapter.loadMoreEnd();
                        }
                    }
                });
    }

    @OnClick({R.id.filter_price_reset, R.id.filter_price_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.filter_price_reset:
                // Clears the highlight with -1 but stores 0 as the saved index, so the next time
                // the screen opens, the first option is highlighted and applied.
                priceAdapter.setSelectedPosition(-1);
                isAll = true;
                minPrice = -1;
                maxPrice = -1;
                TreatmentApplication.priceRangePosition = 0;
                onRefresh();
                break;
            case R.id.filter_price_confirm:
                // Returns the current bounds, which are -1 for the first option, together with
                // isAll so the two cases can be told apart. The caller receives them with result
                // code 20.
                Intent intent = new Intent();
                intent.putExtra("minPrice",minPrice);
                intent.putExtra("maxPrice",maxPrice);
                intent.putExtra("isAll",isAll);
                setResult(20,intent);
                finishWithSlideOut();
                break;
        }
    }
}
