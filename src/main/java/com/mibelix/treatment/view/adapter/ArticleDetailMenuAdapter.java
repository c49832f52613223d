/*
 * Fills the rows of the article detail pop-up menu from ArticleDetailMenuEntity items. Each row
 * shows the item's icon resource and text in the item_article_detail_pop layout, which is handed
 * to BaseListAdapter.
 */
package com.mibelix.treatment.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelix.treatment.R;
import com.mibelix.treatment.base.BaseListAdapter;
import com.mibelix.treatment.base.ViewHolder;
import com.mibelix.treatment.model.entity.ArticleDetailMenuEntity;

import java.util.List;

/**
 * Function:文章详情页面弹出菜单的适配器
 *
 */

public class ArticleDetailMenuAdapter extends BaseListAdapter<ArticleDetailMenuEntity> {


    public ArticleDetailMenuAdapter(Context context, List<ArticleDetailMenuEntity> items) {
        super(context, items, R.layout.item_article_detail_pop);
    }

    /**
     * Treats convertView as an already inflated row. findCachedView looks up the icon and text
     * views by id inside it, and both views are overwritten for the item at this position before
     * the row is returned.
     */
    @Override
    public View getItemView(int position, View convertView) {
        ArticleDetailMenuEntity item = items.get(position);
        ImageView imageView = (ImageView) ViewHolder.findCachedView(convertView, R.id.pop_article_detail_iv);
        imageView.setImageResource(item.getImageId());
        TextView textView = (TextView) ViewHolder.findCachedView(convertView, R.id.pop_article_detail_tv);
        textView.setText(item.getText());
        return convertView;
    }
}
