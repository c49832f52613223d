/*
 * Binds shopping cart entries, each wrapping integral goods, into rows with a selection checkbox,
 * a picture, a title, a unit value, and a quantity with minus and plus buttons. Every change to
 * selection or quantity calls updateTotalPrice, which sums count times value over the selected
 * entries and posts a PriceEvent carrying that total and those entries on the default EventBus.
 * The quantity is also mirrored in the local GoodsEntity table: plus inserts one row for the
 * goods, and minus deletes the last row found with that goods id. selectAll and removeSelected
 * change the whole list, then refresh the rows and post the total again.
 */
package com.mibelix.treatment.view.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mibelix.treatment.R;
import com.mibelix.treatment.TreatmentApplication;
import com.mibelix.treatment.model.entity.GoodsEntity;
import com.mibelix.treatment.model.entity.ShoppingCartEntity;
import com.mibelix.treatment.model.event.PriceEvent;
import com.mibelix.treatment.model.gen.GoodsEntityDao;
import com.mibelix.treatment.util.ImageLoaderUtils;
import com.mibelix.treatment.util.ToastUtils;
import com.mibelix.treatment.view.widget.RoundImageView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 购物车适配器
 */

public class ShoppingCartAdapter extends BaseQuickAdapter<ShoppingCartEntity, BaseViewHolder> {
    private HashMap<Integer, Boolean> checkedMap = new HashMap<>();
    private boolean editMode = false;
    /**
     * Holds the last total computed by updateTotalPrice, which resets it to zero before each
     * computation.
     */
    private long totalPrice = 0;

    public ShoppingCartAdapter(@Nullable List<ShoppingCartEntity> data) {
        super(R.layout.item_shopping_cart, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShoppingCartEntity item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, final ShoppingCartEntity item) {
        // A recycled row still holds the listener of the item it showed before.
        helper.setOnCheckedChangeListener(R.id.shopping_cart_item_chk, null);
        // The checked state comes from the entity, so a row's selection survives recycling.
        helper.setChecked(R.id.shopping_cart_item_chk, item.isSelected());
        RoundImageView goodsPic = helper.getView(R.id.shopping_cart_goods_pic);
        ImageLoaderUtils.loadImage(mContext, item.getIntegralGoods().getPicUrl(), goodsPic);
        helper.setText(R.id.shopping_cart_goods_title, item.getIntegralGoods().getTitle())
                .setText(R.id.shopping_cart_goods_price, item.getIntegralGoods().getValue() + "")
                .setText(R.id.shopping_cart_goods_quantity, item.getCount() + "");

        helper.setOnCheckedChangeListener(R.id.shopping_cart_item_chk, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setSelected(isChecked);
                updateTotalPrice();
            }
        });

        final TextView quantityView = helper.getView(R.id.shopping_cart_goods_quantity);
        helper.setOnClickListener(R.id.shopping_cart_goods_minus, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quantity is read back from the text view rather than from the entity, so the
                // text must always show the current count.
                int quantity = Integer.parseInt(quantityView.getText().toString().trim());
                // At 1 the count cannot go lower, so only a toast is shown and the text is
                // rewritten with the same value.
                if (quantity == 1) {
                    ToastUtils.show("商品无法减少了哦");
                } else {
                    quantity--;
                    item.setCount(quantity);
                    updateTotalPrice();
                    GoodsEntityDao goodsEntityDao = TreatmentApplication.getInstance().getDaoSession().getGoodsEntityDao();
                    // All rows with this goods id are listed and only the last one is deleted, so
                    // one decrement removes one stored unit; an empty result deletes nothing.
                    List<GoodsEntity> goodsEntityList = goodsEntityDao.queryBuilder().where(GoodsEntityDao.Properties.Id.eq(item.getIntegralGoods().getId())).list();
                    if (goodsEntityList.size() != 0)
                        goodsEntityDao.delete(goodsEntityList.get(goodsEntityList.size() - 1));
                }
                quantityView.setText(quantity + "");
            }
        });
        helper.setOnClickListener(R.id.shopping_cart_goods_plus, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, text "2" becomes 3, and the text, the entity count and the total
                // are all updated before the database insert.
                int quantity = Integer.parseInt(quantityView.getText().toString().trim());
                ++quantity;
                quantityView.setText(quantity + "");
                item.setCount(quantity);
                updateTotalPrice();
                GoodsEntityDao goodsEntityDao = TreatmentApplication.getInstance().getDaoSession().getGoodsEntityDao();
                // Before the goods object is inserted, its num is set to the time of this tap.
                item.getIntegralGoods().setNum(System.currentTimeMillis());
                goodsEntityDao.insert(item.getIntegralGoods());
            }
        });
    }

    /**
     * 全选
     *
     * @param isSelect
     */
    public void selectAll(boolean isSelect) {
        // Only the entities are changed here. notifyDataSetChanged rebinds the rows so the
        // checkboxes follow, and because bindItem clears the old listener before setting the
        // checked state, rebinding does not fire extra updates.
        for (ShoppingCartEntity goods : mData) {
            goods.setSelected(isSelect);
        }
        notifyDataSetChanged();
        updateTotalPrice();
    }

    /**
     * 删除已选的商品
     */
    public void removeSelected() {
        List<ShoppingCartEntity> goodsToRemoveList = new ArrayList<>();
        for (ShoppingCartEntity goods : mData) {
            if (goods.isSelected()) {
                goodsToRemoveList.add(goods);
            }
        }
        // removeAll removes exactly the collected entities from the list; the stored GoodsEntity
        // rows are not changed by this method.
        mData.removeAll(goodsToRemoveList);
        notifyDataSetChanged();
        updateTotalPrice();
    }

    /**
     * 更新总价格
     */
    public void updateTotalPrice() {
        totalPrice = 0;
        List<ShoppingCartEntity> shoppingCartEntityList = new ArrayList<>();
        for (ShoppingCartEntity shoppingCartEntity : mData) {
            if (shoppingCartEntity.isSelected()) {
                // For example, a selected entry with count 3 and value 50 adds 150 to the total,
                // while unselected entries add nothing.
                totalPrice += shoppingCartEntity.getCount() * shoppingCartEntity.getIntegralGoods().getValue();
                shoppingCartEntityList.add(shoppingCartEntity);
            }
        }

        PriceEvent priceEvent = new PriceEvent();
        priceEvent.setPrice(totalPrice);
        priceEvent.setShoppingCartEntityList(shoppingCartEntityList);
        // The event is posted even when nothing is selected, in which case it carries a total of 0
        // and an empty list.
        EventBus.getDefault().post(priceEvent);
    }
}
