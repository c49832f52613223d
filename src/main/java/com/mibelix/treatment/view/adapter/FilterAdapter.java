/*
 * Binds each FilterEntity to an item_filter row, showing its icon as a drawable resource together
 * with its name through BaseQuickAdapter's holder helpers.
 */
package com.mibelix.treatment.view.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mibelix.treatment.R;
import com.mibelix.treatment.model.entity.FilterEntity;

import java.util.List;

/**
 * 商城分类适配器
 */
public class FilterAdapter extends BaseQuickAdapter<FilterEntity, BaseViewHolder> {

    public FilterAdapter(@Nullable List<FilterEntity> data) {
        super(R.layout.item_filter, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FilterEntity item) {
        // convert only delegates, so a subclass can change the row by overriding bindFilter.
        bindFilter(helper, item);
    }

    /**
     * Shows the category icon above its name.
     */
    protected void bindFilter(BaseViewHolder helper, FilterEntity filter) {
        // getImgId is used as a drawable resource id, not a URL, so it has to name a resource
        // packaged in the app.
        helper.setImageResource(R.id.filter_iv, filter.getImgId())
                .setText(R.id.filter_name, filter.getName());
    }
}
