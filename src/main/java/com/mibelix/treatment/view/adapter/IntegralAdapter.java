/*
 * Binds point records to item_integral rows: the title, the creation time as formatted by
 * DateUtils, and the amount with its sign.
 */
package com.mibelix.treatment.view.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mibelix.treatment.R;
import com.mibelix.treatment.model.entity.IntegerEntity;
import com.mibelix.treatment.util.DateUtils;

import java.util.List;

/**
 * 积分明细适配器
 */
public class IntegralAdapter extends BaseQuickAdapter<IntegerEntity, BaseViewHolder> {

    public IntegralAdapter(@Nullable List<IntegerEntity> data) {
        super(R.layout.item_integral, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, IntegerEntity item) {
        // convert only delegates, so a subclass can change the row by overriding bindRecord.
        bindRecord(helper, item);
    }

    /**
     * Income (type 1) is shown as "+value", expense (type 0) as "-value".
     */
    protected void bindRecord(BaseViewHolder helper, IntegerEntity record) {
        // Any type other than 1 gets a minus sign. For example, type 1 with value 20 shows +20,
        // and type 0 with value 5 shows -5.
        helper.setText(R.id.integral_title, record.getTitle())
                .setText(R.id.integral_time, DateUtils.formatDate(record.getCreateTime()))
                .setText(R.id.integral_value, (record.getType() == 1 ? "+" : "-") + record.getValue());
    }
}
