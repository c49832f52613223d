/*
 * Lists point ranges as text chips and highlights one of them. The screen calls
 * setSelectedPosition, which rebinds every row, and bindRange compares each row's layout position
 * with the stored one to choose the filled or the outlined style.
 */
package com.mibelix.treatment.view.adapter;

import android.support.annotation.Nullable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mibelix.treatment.R;

import java.util.List;

/**
 * 积分区间适配器
 */
public class FilterGoodsAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    /**
     * Position of the range shown as chosen, or -1 for none.
     */
    private int selectedPosition = -1;

    public FilterGoodsAdapter(@Nullable List<String> data) {
        super(R.layout.item_filter_goods, data);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // All rows are rebound because both the old choice and the new choice change style;
        // passing -1 clears the highlight.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // convert only delegates, so a subclass can restyle rows by overriding bindRange.
        bindRange(helper, item);
    }

    /**
     * The chosen range is drawn filled purple with white text, the others outlined.
     */
    protected void bindRange(BaseViewHolder helper, String range) {
        TextView rangeView = helper.getView(R.id.filter_goods_tv);
        rangeView.setText(range);
        if (helper.getLayoutPosition() == selectedPosition) {
            rangeView.setBackgroundResource(R.drawable.login_btn);
            rangeView.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            rangeView.setBackgroundResource(R.drawable.follow_btn);
            rangeView.setTextColor(mContext.getResources().getColor(R.color.purple));
        }
    }
}
