/*
 * Shows the goods saved in the local GoodsEntity table as shopping-cart rows, folding rows that
 * share an id into one entry with a count. onResume and swipe-to-refresh both rebuild the list
 * from the database and hand it to ShoppingCartAdapter. PriceEvent messages, received on the main
 * thread, supply the current selection and total price, which this activity caches in
 * selectedList. The title bar's right label switches between checkout and edit mode. The bottom
 * button either deletes the selected goods from the database and the adapter, or passes them to
 * OrderConfirmActivity.
 */
package com.mibelix.treatment.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mibelix.treatment.R;
import com.mibelix.treatment.TreatmentApplication;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.model.entity.GoodsEntity;
import com.mibelix.treatment.model.entity.ShoppingCartEntity;
import com.mibelix.treatment.model.event.PriceEvent;
import com.mibelix.treatment.model.gen.GoodsEntityDao;
import com.mibelix.treatment.util.ToastUtils;
import com.mibelix.treatment.view.adapter.ShoppingCartAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShoppingCartActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * This single list instance is given to the adapter and is cleared and refilled in place by
     * onRefresh.
     */
    private List<ShoppingCartEntity> shoppingCartList;
    /**
     * Stays null until the first PriceEvent arrives, then is replaced by each event's list.
     */
    private List<ShoppingCartEntity> selectedList;
    private ShoppingCartAdapter adapter;
    @BindView(R.id.all_chk)
    CheckBox mAllChk;
    @BindView(R.id.shopping_cart_rv)
    RecyclerView mShoppingCartRv;
    @BindView(R.id.shopping_cart_swipe)
    SwipeRefreshLayout mShoppingCartSwipe;
    @BindView(R.id.total_price)
    TextView mTotalPrice;
    @BindView(R.id.deleter_or_exchange)
    TextView mDeleterOrExchange;

    public ShoppingCartActivity() {
        super(R.layout.activity_shopping_cart);
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        showStatusView(R.string.shopping_cart, R.color.light_purple, R.color.white);

        // 左侧按钮设置
        statusView.setLeftIcon(R.drawable.back_ic, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithSlideOut();
            }
        });

        // The label's current text decides which mode comes next, so the label, the button text
        // and the editting flag must always change together.
        statusView.setRightText("编辑", R.color.white,new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (statusView.getRightTextView().getText().toString().equals("编辑")){
                    statusView.getRightTextView().setText("完成");
                    mDeleterOrExchange.setText("删除所选");
                    editting = true;
                }else {
                    editting = false;
                    statusView.getRightTextView().setText("编辑");
                    mDeleterOrExchange.setText("结算");
                }
            }
        });
        mShoppingCartSwipe.setOnRefreshListener(this);
        shoppingCartList = new ArrayList<>();
        mShoppingCartRv.setLayoutManager(new LinearLayoutManager(context));
        // The adapter wraps the same list that onRefresh later clears and refills.
        adapter = new ShoppingCartAdapter(shoppingCartList);
        mShoppingCartRv.setAdapter(adapter);
        mAllChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking or unchecking the select-all box passes the new state to the adapter
                // for every row.
                adapter.selectAll(isChecked);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes the cart show database changes made while another screen
        // was in front.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        shoppingCartList.clear();
        // The load below runs synchronously, so the spinner is set and cleared within this one
        // call.
        mShoppingCartSwipe.setRefreshing(true);
        List<GoodsEntity> goodsEntityList = TreatmentApplication.getInstance().getDaoSession()
                .getGoodsEntityDao().loadAll();
        // Groups rows by id; for example, stored rows with ids 5, 5 and 7 become two entries, with
        // counts 2 and 1. Each entry keeps the first GoodsEntity seen for its id.
        Map<Integer, ShoppingCartEntity> shoppingCartEntityMap = new HashMap<>();
        for (int i = 0; i < goodsEntityList.size(); i++) {
            GoodsEntity goodsEntity = goodsEntityList.get(i);
            if (shoppingCartEntityMap.containsKey(goodsEntity.getId())) {
                Integer count = shoppingCartEntityMap.get(goodsEntity.getId()).getCount() + 1;
                shoppingCartEntityMap.get(goodsEntity.getId()).setCount(count);
            } else {
                ShoppingCartEntity shoppingCartEntity = new ShoppingCartEntity();
                shoppingCartEntity.setCount(1);
                shoppingCartEntity.setIntegralGoods(goodsEntity);
                shoppingCartEntityMap.put(goodsEntity.getId(), shoppingCartEntity);
            }
        }
        // HashMap values come back in no defined order, so row order on screen need not match
        // database order.
        for (ShoppingCartEntity entity : shoppingCartEntityMap.values()) {
            shoppingCartList.add(entity);
        }
        mShoppingCartSwipe.setRefreshing(false);
        adapter.setNewData(shoppingCartList);
        // The total is recomputed after new data so the price text matches the rebuilt list.
        adapter.updateTotalPrice();
    }

    /**
     * Defaults to false, so the screen opens in checkout mode.
     */
    private boolean editting;

    @OnClick(R.id.deleter_or_exchange)
    public void onViewClicked() {
        if (editting) {
            GoodsEntityDao dao = TreatmentApplication.getInstance().getDaoSession()
                    .getGoodsEntityDao();
            // Deleting by id removes every stored row with that id, so an entry with count 2 loses
            // both rows; the entities already held in the session are not detached.
            for (ShoppingCartEntity entity : selectedList){
                dao.queryBuilder().where(GoodsEntityDao.Properties.Id.eq(entity.getIntegralGoods()
                .getId())).buildDelete().executeDeleteWithoutDetachingEntities();
            }
            adapter.removeSelected();
        } else {
            // Checkout needs at least one selected entry; an empty selection only shows a toast.
            if (selectedList == null || selectedList.size() == 0){
                ToastUtils.show("还没选商品呢!");
                return;
            }
            Intent intent = new Intent(context, OrderConfirmActivity.class);
            // The selection travels under the "data" key and is cast to ArrayList, so the list
            // from PriceEvent must be an ArrayList of Parcelable entries.
            intent.putParcelableArrayListExtra("data", (ArrayList) selectedList);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_right_enter,R.anim.anim_left_exit);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregistering in onDestroy, so events reach this
        // activity for as long as it exists.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPriceChanged(PriceEvent priceEvent) {
        selectedList = priceEvent.getShoppingCartEntityList();
        mTotalPrice.setText(String.valueOf(priceEvent.getPrice()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
