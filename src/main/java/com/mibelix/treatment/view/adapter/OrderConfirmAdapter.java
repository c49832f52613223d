/*
 * Binds the GoodsItem lines of an order to item_order_confirm rows: a picture loaded into a
 * RoundImageView, the title, the point price and the count ordered.
 */
package com.mibelix.treatment.view.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mibelix.treatment.R;
import com.mibelix.treatment.model.entity.GoodsItem;
import com.mibelix.treatment.util.ImageLoaderUtils;
import com.mibelix.treatment.view.widget.RoundImageView;

import java.util.List;

/**
 * 订单商品适配器
 */
public class OrderConfirmAdapter extends BaseQuickAdapter<GoodsItem, BaseViewHolder> {

    public OrderConfirmAdapter(@Nullable List<GoodsItem> data) {
        super(R.layout.item_order_confirm, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodsItem item) {
        // convert only delegates, so a subclass can change the row by overriding bindGoods.
        bindGoods(helper, item);
    }

    /**
     * Shows the goods picture, title, price in points and the count ordered.
     */
    protected void bindGoods(BaseViewHolder helper, GoodsItem goods) {
        RoundImageView goodsPic = helper.getView(R.id.order_confirm_goods_pic);
        ImageLoaderUtils.loadImage(mContext, goods.getGoodsPicUrl(), goodsPic);
        // The count is prefixed with x, so 2 shows x2. The value gets an empty string appended, so
        // setText treats it as text and not as a resource id.
        helper.setText(R.id.order_confirm_goods_title, goods.getGoodsTitle())
                .setText(R.id.order_confirm_goods_value, goods.getGoodsValue() + "")
                .setText(R.id.order_confirm_goods_count, "x" + goods.getCount());
    }
}
