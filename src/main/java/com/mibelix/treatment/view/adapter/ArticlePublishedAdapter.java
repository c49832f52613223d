/*
 * Binds published or rejected article rows in a multi-type list. The constructor registers a
 * layout for each of item types 0, 1 and 2 and stores the mode flag. convert casts each item to
 * ArticlePublishedInfo, and bindItem picks a binder from the mode and the item's type. In reject
 * mode, types 0 and 1 use the collects layout with bindNormalItem, and type 2 uses the reject
 * layout with bindRejectItem. Otherwise, all three types use the collects layout with
 * bindNormalItem.
 */
package com.mibelix.treatment.view.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mibelix.treatment.R;
import com.mibelix.treatment.model.entity.ArticlePublishedInfo;
import com.mibelix.treatment.util.DateUtils;
import com.mibelix.treatment.util.ImageLoaderUtils;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 已发布/未通过
 */
public class ArticlePublishedAdapter extends BaseMultiItemQuickAdapter {
    /**
     * Fixed by the constructor. bindItem reads it to choose a binder, so it must agree with the
     * layouts registered there for each type.
     */
    private boolean rejectMode = false;

    /**
     * Every item must be an ArticlePublishedInfo; any other object throws ClassCastException at
     * this cast.
     */
    @Override
    protected void convert(BaseViewHolder helper, Object item) {

        bindItem(helper, (ArticlePublishedInfo) item);
    }


    /**
     * The data list may be null. The boolean selects the reject list (true) or the published list
     * (false).
     */
    public ArticlePublishedAdapter(@Nullable List<ArticlePublishedInfo> data, boolean rejectMode/*true:未通过，false：已发布*/) {
        super(data);
        // The layout registered for a type decides which views exist when bindItem runs. In reject
        // mode, type 2 is bound by bindRejectItem, so it gets the reject layout, while types 0 and
        // 1 stay on the collects layout.
        if (rejectMode) {
            addItemType(0, R.layout.item_collects);
            addItemType(1, R.layout.item_collects);
            addItemType(2, R.layout.item_article_reject);
        } else {
            addItemType(0, R.layout.item_collects);
            addItemType(1, R.layout.item_collects);
            addItemType(2, R.layout.item_collects);
        }
        this.rejectMode = rejectMode;
    }

    /**
     * The switch on the item type must mirror the constructor's layout choice. A type outside 0 to
     * 2 matches no case, so nothing is bound for it here.
     */
    protected void bindItem(BaseViewHolder holder, ArticlePublishedInfo info) {
        if (rejectMode) {
            switch (info.getItemType()) {
                case 0:
                case 1:
                    bindNormalItem(holder, info);
                    break;
                case 2:
                    bindRejectItem(holder, info);
                    break;
            }
        } else {
            switch (info.getItemType()) {
                case 0:
                case 1:
                case 2:
                    bindNormalItem(holder, info);
                    break;
            }
        }
    }

    /**
     * Fills the count labels, summary, title, creation time and cover.
     */
    private void bindNormalItem(BaseViewHolder holder, ArticlePublishedInfo info) {
        holder.setText(R.id.read_count, "阅读 " + info.getReadCount())
                .setText(R.id.comment_count, "评论 " + info.getCommentCount())
                .setText(R.id.collect_count, "喜欢 " + info.getCollectCount());
        // A zero tip count is shown too, so a recycled row drops the previous item's count.
        holder.setText(R.id.tip_count, "打赏 " + info.getTipCount());
        TextView content = holder.getView(R.id.article_item_content);
        // A null or empty summary hides the view. Both branches set visibility because a recycled
        // row may still carry the previous item's state.
        if (TextUtils.isEmpty(info.getSummary())) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
            content.setText(info.getSummary());
        }
        holder.setText(R.id.article_item_title, info.getTitle());
        // DateUtils.toDate turns the create time into a Date. The pattern prints a four-digit
        // year, month and day, three spaces, then 24-hour hour and minute.
        holder.setText(R.id.article_item_time, new SimpleDateFormat("yyyy-MM-dd   HH:mm").format(DateUtils.toDate(info.getCreateTime())));
        ImageView pic = holder.getView(R.id.article_item_pic);
        // With no cover URL, the image view is hidden and no load is started.
        if (TextUtils.isEmpty(info.getCover())) {
            pic.setVisibility(View.GONE);
        } else {
            // The load is started before the view is made visible, and both happen only for a
            // non-empty cover.
            ImageLoaderUtils.loadImage(mContext, info.getCover(), pic);
            pic.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shares the title, time and cover handling of bindNormalItem. Instead of counts and summary,
     * it shows the reason, hidden when null or empty.
     */
    private void bindRejectItem(BaseViewHolder holder, ArticlePublishedInfo info) {
        TextView reason = holder.getView(R.id.article_item_reason);
        if (TextUtils.isEmpty(info.getReason())) {
            reason.setVisibility(View.GONE);
        } else {
            reason.setVisibility(View.VISIBLE);
            // The reason text is shown after a fixed label prefix.
            reason.setText("原因:" + info.getReason());
        }
        holder.setText(R.id.article_item_title, info.getTitle());
        holder.setText(R.id.article_item_time, new SimpleDateFormat("yyyy-MM-dd   HH:mm").format(DateUtils.toDate(info.getCreateTime())));
        ImageView pic = holder.getView(R.id.article_item_pic);
        if (TextUtils.isEmpty(info.getCover())) {
            pic.setVisibility(View.GONE);
        } else {
            ImageLoaderUtils.loadImage(mContext, info.getCover(), pic);
            pic.setVisibility(View.VISIBLE);
        }
    }
}
