/*
 * Binds GoodsEntity items to item_goods cards. The picture is loaded into a RoundImageView, and
 * the title, point price and sales count are set as text.
 */
package com.mibelix.treatment.view.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mibelix.treatment.R;
import com.mibelix.treatment.model.entity.GoodsEntity;
import com.mibelix.treatment.util.ImageLoaderUtils;
import com.mibelix.treatment.view.widget.RoundImageView;

import java.util.List;

/**
 * 积分商品适配器
 */
public class GoodsAdapter extends BaseQuickAdapter<GoodsEntity, BaseViewHolder> {

    public GoodsAdapter(@Nullable List<GoodsEntity> data) {
        super(R.layout.item_goods, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodsEntity item) {
        // convert only delegates to bindGoods, which subclasses may override.
        bindGoods(helper, item);
    }

    /**
     * Shows the goods picture, title, price in points and sales.
     */
    protected void bindGoods(BaseViewHolder helper, GoodsEntity goods) {
        RoundImageView goodsPic = helper.getView(R.id.goods_pic);
        ImageLoaderUtils.loadImage(mContext, goods.getPicUrl(), goodsPic);
        // Appending an empty string turns the value into text, so setText does not take a number
        // as a string resource id. For example, sales 12 shows 销量:12.
        helper.setText(R.id.goods_title, goods.getTitle())
                .setText(R.id.goods_value, goods.getValue() + "")
                .setText(R.id.goods_sales, "销量:" + goods.getSales());
    }
}
