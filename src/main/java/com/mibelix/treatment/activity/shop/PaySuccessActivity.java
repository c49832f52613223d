/*
 * Shows a header with two buttons, for the exchange record and for the main screen, above a
 * two-column grid of integral goods that loads page by page. initStatusBar builds the header,
 * adapter and grid and registers this class as the load-more listener. initViews and
 * onLoadMoreRequested both use that adapter, so initStatusBar must have run before either of them.
 * initViews fetches page 1 and replaces the list, while each load-more request fetches the next
 * page and appends it. Both requests store the server's total in totalCount and compare it with
 * pageNo * pageSize to decide whether more pages remain.
 */
package com.mibelix.treatment.activity.shop;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okrx2.adapter.ObservableBody;
import com.mibelix.treatment.R;
import com.mibelix.treatment.activity.MainActivity;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.base.ErrorHandlingObserver;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.GoodsEntity;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.view.adapter.GoodsAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PaySuccessActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.pay_success_rv)
    RecyclerView mPaySuccessRv;
    private GoodsAdapter integralGoodsAdapter;
    /**
     * Total number of goods reported by the server. It is written in the map step of each request,
     * before onNext reads it.
     */
    private int totalCount;
    /**
     * Page index starting at 1. initViews resets it, load-more raises it before each request, and
     * a failed load-more lowers it again.
     */
    private int pageNo = 1;
    private int pageSize = 10;

    public PaySuccessActivity() {
        super(R.layout.activity_pay_success);
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        showStatusView(R.string.exchange_success, R.color.light_purple, R.color.white);
        statusView.setLeftIcon(R.drawable.back_ic, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSlideOut();
            }
        });

        // Inflated without a parent; it becomes the adapter's header view below.
        View headView = LayoutInflater.from(context).inflate(R.layout.headview_pay_success, null);
        ((Button) headView.findViewById(R.id.pay_success_exchange_record)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(ExchangeRecordActivity.class);
            }
        });
        ((Button) headView.findViewById(R.id.pay_success_back_home)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSlideOut();
                // Closes this screen first, then starts MainActivity with 1 as its data.
                startActivityWithData(MainActivity.class, 1);
            }
        });

        List<GoodsEntity> goodsEntityList = new ArrayList<>();
        integralGoodsAdapter = new GoodsAdapter(goodsEntityList);
        integralGoodsAdapter.addHeaderView(headView);
        integralGoodsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // getItem returns Object, so the cast restores the goods type before its id is
                // passed to the detail screen.
                GoodsEntity goodsEntity = (GoodsEntity) adapter.getItem(position);
                startActivityWithData(GoodsDetailActivity.class, goodsEntity.getId());
            }
        });
        // Two goods per row.
        mPaySuccessRv.setLayoutManager(new GridLayoutManager(context, 2));
        mPaySuccessRv.setAdapter(integralGoodsAdapter);
        integralGoodsAdapter.setOnLoadMoreListener(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Reset so that a fresh load starts from the first page and the end check below compares
        // against page 1.
        pageNo = 1;
        Type type = new TypeToken<BaseModel<List<GoodsEntity>>>() {}.getType();
        OkGo.<BaseModel<List<GoodsEntity>>>post("https://www.shop-api.example/user/getIntegralGoods.do")
                .headers("token", SpUtils.getString("token"))
                .params("ONorOFF", true)
                .params("order", true)
                .params("page_no", pageNo)
                .params("page_size", pageSize)
                .converter(new JsonConvert<BaseModel<List<GoodsEntity>>>(type))
                .adapt(new ObservableBody<BaseModel<List<GoodsEntity>>>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<List<GoodsEntity>>, List<GoodsEntity>>() {
                    // Runs on the IO thread. totalCount is written here, before the list reaches
                    // showGoods on the main thread.
                    @Override
                    public List<GoodsEntity> apply(@NonNull BaseModel<List<GoodsEntity>> listBaseModel) throws Exception {
                        totalCount = listBaseModel.data.total;
                        return listBaseModel.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<List<GoodsEntity>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed first page puts the adapter's load-more footer into its failed
                        // state; pageNo stays at 1.
                        integralGoodsAdapter.loadMoreFail();
                    }

                    @Override
                    public void onNext(@NonNull List<GoodsEntity> goodsEntityList) {
                        showGoods(goodsEntityList);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }

                    public void showGoods(@NonNull List<GoodsEntity> goodsEntityList) {
                        // Replaces any goods already shown with page 1.
                        integralGoodsAdapter.setNewData(goodsEntityList);
                        // With 25 goods, page 2 gives 25 > 20 and loading continues, while page 3
                        // gives 25 > 30 false and loading ends.
                        if (totalCount > pageNo * pageSize) {
                            integralGoodsAdapter.loadMoreComplete();
                        } else {
                            integralGoodsAdapter.loadMoreEnd();
                        }
                    }
                });
    }

    @Override
    public void onLoadMoreRequested() {
        // Raised before the request so that page_no carries the new page; onError undoes the
        // increase.
        pageNo += 1;
        Type type = new TypeToken<BaseModel<List<GoodsEntity>>>() {}.getType();
        OkGo.<BaseModel<List<GoodsEntity>>>post("https://www.shop-api.example/user/getIntegralGoods.do")
                .headers("token", SpUtils.getString("token"))
                .params("ONorOFF", true)
                .params("order", true)
                .params("page_no", pageNo)
                .params("page_size", pageSize)
                .converter(new JsonConvert<BaseModel<List<GoodsEntity>>>(type))
                .adapt(new ObservableBody<BaseModel<List<GoodsEntity>>>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<List<GoodsEntity>>, List<GoodsEntity>>() {
                    @Override
                    public List<GoodsEntity> apply(@NonNull BaseModel<List<GoodsEntity>> listBaseModel) throws Exception {
                        totalCount = listBaseModel.data.total;
                        return listBaseModel.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<List<GoodsEntity>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Example: a failed request for page 3 sets pageNo back to 2, so the next
                        // load-more asks for page 3 again.
                        pageNo--;
                        integralGoodsAdapter.loadMoreFail();
                    }

                    @Override
                    public void onNext(@NonNull List<GoodsEntity> goodsEntityList) {
                        showGoods(goodsEntityList);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }

                    public void showGoods(@NonNull List<GoodsEntity> goodsEntityList) {
                        // Appends the new page after the goods already shown.
                        integralGoodsAdapter.addData(goodsEntityList);
                        // Ends loading once pageNo * pageSize reaches totalCount, as in initViews.
                        if (totalCount > pageNo * pageSize) {
                            integralGoodsAdapter.loadMoreComplete();
                        } else {
                            integralGoodsAdapter.loadMoreEnd();
                        }
                    }
                });
    }
}
