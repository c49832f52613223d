/*
 * Shows a list of image URLs, loading each string through ImageLoaderUtils into the single image
 * view of an item_article_detail row.
 */
package com.mibelix.treatment.view.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mibelix.treatment.R;
import com.mibelix.treatment.util.ImageLoaderUtils;

import java.util.List;

public class ArticleImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public ArticleImageAdapter(@Nullable List<String> data) {
        super(R.layout.item_article_detail, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        bindImage(helper, item);
    }

    /**
     * Each bind loads this row's URL again, which replaces whatever a recycled row showed.
     */
    protected void bindImage(BaseViewHolder helper, String item) {
        ImageView imageView = helper.getView(R.id.article_detail_iv);
        ImageLoaderUtils.loadImage(mContext, item, imageView);
    }
}
