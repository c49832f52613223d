/*
 * Lists exchange orders in item_order rows and opens the order detail screen on tap. The
 * constructor installs the click listener once. The listener reads the tapped OrderEntity and
 * hands its id to BaseActivity.startActivityWithData for OrderMsgActivity.
 */
package com.mibelix.treatment.view.adapter;

import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mibelix.treatment.R;
import com.mibelix.treatment.activity.shop.OrderMsgActivity;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.model.entity.GoodsItem;
import com.mibelix.treatment.model.entity.OrderEntity;
import com.mibelix.treatment.util.ImageLoaderUtils;
import com.mibelix.treatment.view.widget.RoundImageView;

import java.util.List;

/**
 * 兑换记录适配器；点击订单打开订单详情
 */
public class OrderAdapter extends BaseQuickAdapter<OrderEntity, BaseViewHolder> {
    /**
     * Looked up by OrderEntity.getStatus as an index, so the order of the texts has to follow the
     * status numbers. For example, status 1 gives 待收货.
     */
    private String[] stateTexts = {"待发货", "待收货", "已收货"};

    public OrderAdapter(@Nullable List<OrderEntity> data) {
        super(R.layout.item_order, data);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // mContext is cast to BaseActivity, so this adapter works only inside such an
                // activity.
                OrderEntity order = (OrderEntity) adapter.getItem(position);
                ((BaseActivity) mContext).startActivityWithData(OrderMsgActivity.class, order.getId());
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderEntity item) {
        // convert only delegates, so a subclass can change the row by overriding bindOrder.
        bindOrder(helper, item);
    }

    /**
     * Shows the order number, its state (0 pending, 1 shipped, 2 received), the first goods of
     * the order and the total in points.
     */
    protected void bindOrder(BaseViewHolder helper, OrderEntity order) {
        // Only the first GoodsItem supplies the picture and the title, so an order of three goods
        // shows one of them.
        GoodsItem goods = order.getItems().get(0);
        RoundImageView goodsPic = helper.getView(R.id.order_goods_pic);
        ImageLoaderUtils.loadImage(mContext, goods.getGoodsPicUrl(), goodsPic);
        helper.setText(R.id.order_no, "订单号:" + order.getOrderNo())
                .setText(R.id.order_state, stateTexts[order.getStatus()])
                .setText(R.id.order_goods_title, goods.getGoodsTitle())
                .setText(R.id.order_total, order.getTotalValue() + "");
    }
}
