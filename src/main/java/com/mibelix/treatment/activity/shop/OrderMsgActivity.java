/*
 * Shows one shop order and lets the user confirm that it was received. initViews reads the order
 * id from the launching intent, prepares the goods list and calls loadOrderInfo. loadOrderInfo
 * posts the id with the stored token, unwraps the reply on an IO thread and fills the views on the
 * main thread. Tapping the confirm button calls confirmReceipt, which posts the same id to a
 * second endpoint and updates only the status text and the confirm bar from the reply. Both
 * requests share orderId, the progress dialog and the status-to-view mapping, and each reply makes
 * the confirm bar visible only when the status is 1.
 */
package com.mibelix.treatment.activity.shop;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okrx2.adapter.ObservableBody;
import com.mibelix.treatment.R;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.base.ErrorHandlingObserver;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.GoodsItem;
import com.mibelix.treatment.model.entity.OrderInfoEntity;
import com.mibelix.treatment.util.DateUtils;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.util.ToastUtils;
import com.mibelix.treatment.view.adapter.OrderConfirmAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class OrderMsgActivity extends BaseActivity {

    @BindView(R.id.order_confirm_receiver)
    TextView mOrderConfirmReceiver;
    @BindView(R.id.order_confirm_phone)
    TextView mOrderConfirmPhone;
    @BindView(R.id.order_confirm_address)
    TextView mOrderConfirmAddress;
    @BindView(R.id.order_confirm_rv)
    RecyclerView mRecyclerView;
    @BindView(R.id.order_confirm_total)
    TextView mTotalTv;
    @BindView(R.id.order_msg_confirm_ll)
    RelativeLayout mConfirmLl;
    @BindView(R.id.order_msg_state)
    TextView mStateTv;
    @BindView(R.id.order_msg_num)
    TextView mOrderNum;
    @BindView(R.id.order_msg_date)
    TextView mOrderDate;
    @BindView(R.id.order_msg_buyer_msg)
    TextView mBuyerMsg;
    @BindView(R.id.order_msg_trans_num)
    TextView mOrderMsgTransNum;
    @BindView(R.id.order_msg_trans_date)
    TextView mOrderMsgTransCompany;
    @BindView(R.id.order_msg_transport_rl)
    RelativeLayout mOrderMsgTransportRl;
    /**
     * Order id taken from the intent extra "data". The value -1 means the extra was missing, and
     * both requests then stop with a toast instead of calling the server.
     */
    private int orderId;
    /**
     * Starts as an empty list handed to the adapter when it is created; goods that are loaded
     * later arrive through setNewData.
     */
    private List<GoodsItem> goodsItems;
    private OrderConfirmAdapter goodsAdapter;
    private int orderFlag;

    public OrderMsgActivity() {
        super(R.layout.activity_order_msg);
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        // The title text means order details.
        showStatusView("订单详情", R.color.light_purple, R.color.white);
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
        orderId = getIntent().getIntExtra("data", -1);
        goodsItems = new ArrayList<>();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Nested scrolling is turned off, so the list does not run its own nested-scroll handling
        // with any scrolling parent of this layout.
        mRecyclerView.setNestedScrollingEnabled(false);
        goodsAdapter = new OrderConfirmAdapter(goodsItems);
        mRecyclerView.setAdapter(goodsAdapter);
        // Called last, so goodsAdapter already exists when a reply reaches showOrderInfo.
        loadOrderInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @OnClick(R.id.order_confirm_pay_btn)
    public void onViewClicked(View view) {
        // The binding class routes only the confirm button to this method, so the switch has a
        // single case.
        switch (view.getId()) {
            case R.id.order_confirm_pay_btn:
                confirmReceipt();
                break;
        }
    }

    /**
     * Fetches the full order once and fills the goods list, total, dates, status, transport, buyer
     * message and address views. The progress dialog opened here is closed either in showOrderInfo
     * or in onError.
     */
    private void loadOrderInfo() {
        if (orderId == -1)
        {
            ToastUtils.show("订单不存在, 请重试");
            return;
        }
        showProgressDialog("获取订单信息中...");
        // The anonymous TypeToken subclass keeps the full generic type BaseModel<OrderInfoEntity>
        // at run time, where type erasure would otherwise leave only the raw class. That type is
        // what JsonConvert receives for parsing the body.
        Type type = new TypeToken<BaseModel<OrderInfoEntity>>() {}.getType();
        OkGo.<BaseModel<OrderInfoEntity>>post("https://www.shop-api.example/user/viewOrder.do")
                .headers("token", SpUtils.getString("token"))
                .params("orderID", orderId)
                .converter(new JsonConvert<BaseModel<OrderInfoEntity>>(type))
                .adapt(new ObservableBody<BaseModel<OrderInfoEntity>>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<OrderInfoEntity>, OrderInfoEntity>() {
                    @Override
                    public OrderInfoEntity apply(@NonNull BaseModel<OrderInfoEntity> baseModel) throws Exception {
                        // Unwraps the order from data.comeback. If this function returns null,
                        // RxJava 2 raises a NullPointerException, which reaches onError instead of
                        // onNext.
                        return baseModel.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<OrderInfoEntity>() {
                    // Closes the dialog after the base observer has handled the error, so a failed
                    // request does not leave it on screen.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dismissProgressDialog();
                    }

                    @Override
                    public void onNext(OrderInfoEntity orderInfoEntity) {
                        showOrderInfo(orderInfoEntity);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    // Runs on the main thread because of observeOn, so it can change views
                    // directly.
                    public void showOrderInfo(OrderInfoEntity orderInfoEntity) {
                        dismissProgressDialog();
                        goodsAdapter.setNewData(orderInfoEntity.getItems());
                        // Appending an empty string turns the total into text, so setText never
                        // receives a bare int, which Android would read as a string resource id.
                        mTotalTv.setText(orderInfoEntity.getTotalValue() + "");
                        mOrderDate.setText("创建时间:" + DateUtils.formatDate(orderInfoEntity.getCreateTime()));
                        mOrderNum.setText(orderInfoEntity.getOrderNo());
                        // Status 0 hides both the confirm bar and the transport block. Status 1
                        // shows both and fills in the tracking number and delivery company. Status
                        // 2 shows the transport block but hides the confirm bar. Any other value
                        // only hides the confirm bar and leaves the status text and the transport
                        // block as they were.
                        switch (orderInfoEntity.getStatus()) {
                            case 0:
                                mStateTv.setText("待发货");
                                mConfirmLl.setVisibility(View.GONE);
                                mOrderMsgTransportRl.setVisibility(View.GONE);
                                break;
                            // Shipped is the only status that makes the confirm-receipt bar
                            // visible, so only a shipped order can be confirmed from this screen.
                            case 1:
                                mConfirmLl.setVisibility(View.VISIBLE);
                                mOrderMsgTransportRl.setVisibility(View.VISIBLE);
                                mOrderMsgTransNum.setText(orderInfoEntity.getTransNo());
                                mOrderMsgTransCompany.setText("配送公司:" + orderInfoEntity.getTransCompany());
                                mStateTv.setText("已发货");
                                break;
                            case 2:
                                mConfirmLl.setVisibility(View.GONE);
                                mOrderMsgTransportRl.setVisibility(View.VISIBLE);
                                mOrderMsgTransNum.setText(orderInfoEntity.getTransNo());
                                mOrderMsgTransCompany.setText("配送公司:" + orderInfoEntity.getTransCompany());
                                mStateTv.setText("已签收");
                                break;
                            default:
                                mConfirmLl.setVisibility(View.GONE);
                                break;
                        }
                        mBuyerMsg.setText("买家留言:" + orderInfoEntity.getBuyerMessage());
                        mOrderConfirmReceiver.setText("收件人:" + orderInfoEntity.getRecipient());
                        mOrderConfirmPhone.setText(orderInfoEntity.getMobile());
                        // Area and detail address are joined with no separator: area "AB" and
                        // detail "12" show as "AB12" after the label.
                        mOrderConfirmAddress.setText("收货地址:" + orderInfoEntity.getArea() + orderInfoEntity.getDetailAddress());
                    }
                });
    }

    /**
     * Sends the receipt confirmation for orderId and applies the returned status to the screen.
     * Like loadOrderInfo, it returns early with a toast when orderId is -1.
     */
    private void confirmReceipt()
    {
        if (orderId == -1)
        {
            ToastUtils.show("订单不存在, 请重试");
            return;
        }
        showProgressDialog("确认订单中...");
        Type type = new TypeToken<BaseModel<OrderInfoEntity>>() {}.getType();
        // Uses the same token header, orderID parameter and reply shape as loadOrderInfo, so the
        // reply is unwrapped in the same way.
        OkGo.<BaseModel<OrderInfoEntity>>post("https://www.shop-api.example/user/confirmReceipt.do")
                .headers("token", SpUtils.getString("token"))
                .params("orderID", orderId)
                .converter(new JsonConvert<BaseModel<OrderInfoEntity>>(type))
                .adapt(new ObservableBody<BaseModel<OrderInfoEntity>>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<OrderInfoEntity>, OrderInfoEntity>() {
                    @Override
                    public OrderInfoEntity apply(@NonNull BaseModel<OrderInfoEntity> baseModel) throws Exception {
                        return baseModel.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<OrderInfoEntity>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dismissProgressDialog();
                    }

                    @Override
                    public void onNext(OrderInfoEntity orderInfoEntity) {
                        showOrderInfo(orderInfoEntity);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    // Only the status text and the confirm bar change here. The goods, total,
                    // transport and address views keep what loadOrderInfo set.
                    public void showOrderInfo(OrderInfoEntity orderInfoEntity) {
                        dismissProgressDialog();
                        switch (orderInfoEntity.getStatus()) {
                            case 0:
                                mStateTv.setText("待发货");
                                mConfirmLl.setVisibility(View.GONE);
                                break;
                            case 1:
                                mConfirmLl.setVisibility(View.VISIBLE);
                                mStateTv.setText("已发货");
                                break;
                            case 2:
                                mConfirmLl.setVisibility(View.GONE);
                                mStateTv.setText("已签收");
                                break;
                            default:
                                mConfirmLl.setVisibility(View.GONE);
                                break;
                        }
                    }
                });
    }

    /**
     * 转为全角
     */
    public static String toFullWidth(String input) {
        // A null input throws NullPointerException from toCharArray, and an empty string gives an
        // empty result.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // The space is mapped on its own because 32 + 65248 = 65280, which is not a space. The
            // code uses 12288, the ideographic space, instead.
            if (c[i] == 32) {
                c[i] = (char) 12288;
                continue;
            }
            // Every other printable char below 127 is shifted by 65248: 'A' (65) becomes 65313 'Ａ'
            // and '1' (49) becomes 65297. Control chars and chars from 127 up are unchanged.
            if (c[i] > 32 && c[i] < 127)
                c[i] = (char) (c[i] + 65248);
        }
        return new String(c);
    }
}
