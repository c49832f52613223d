/*
 * Binds published articles into list rows. Each row shows counters for reads, comments, likes and
 * tips, an optional summary and cover picture, the author's name and avatar, the title and the
 * formatted creation time. Tapping the author area opens the author's personal page through the
 * hosting BaseActivity, passing a PersonalTab that holds tab 0 and the author's id. The summary
 * and cover are shown or hidden explicitly on each bind, so recycled rows do not keep their
 * earlier visibility.
 */
package com.mibelix.treatment.view.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mibelix.treatment.R;
import com.mibelix.treatment.activity.login.PersonalDetailActivity;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.model.entity.ArticlePublishedInfo;
import com.mibelix.treatment.model.entity.PersonalTab;
import com.mibelix.treatment.util.DateUtils;
import com.mibelix.treatment.util.ImageLoaderUtils;
import com.mibelix.treatment.util.StringUtil;

import java.util.List;

/**
 * 文章列表适配器
 *
 */
public class ArticleAdapter extends BaseQuickAdapter<ArticlePublishedInfo, BaseViewHolder> {

    public ArticleAdapter(@Nullable List<ArticlePublishedInfo> data) {
        super(R.layout.item_article, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ArticlePublishedInfo item) {
        bindArticle(helper, item);
    }

    protected void bindArticle(BaseViewHolder helper, final ArticlePublishedInfo article) {
        helper.setText(R.id.read_count, "阅读 " + article.getReadCount())
                .setText(R.id.comment_count, "评论 " + article.getCommentCount())
                .setText(R.id.collect_count, "喜欢 " + article.getCollectCount());
        // A zero tip count is shown too, so a recycled row drops the previous article's count.
        helper.setText(R.id.tip_count, "打赏 " + article.getTipCount());

        TextView contentView = helper.getView(R.id.article_item_content);
        // A null or empty summary hides the text view; the else branch has to show it again
        // because a recycled row may have been hidden.
        if (TextUtils.isEmpty(article.getSummary())) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(article.getSummary());
        }

        // The name and avatar are written only when the article has a user.
        if (article.getUser() != null) {
            helper.setText(R.id.article_user_name, article.getUser().getName());
            ImageView userIconView = helper.getView(R.id.article_user_ic);
            // The avatar is loaded only for a non-null head URL that StringUtil.isValidUrl
            // accepts; otherwise the image view keeps its current image.
            if (article.getUser() != null && article.getUser().getHeadUrl() != null && StringUtil.isValidUrl(article.getUser().getHeadUrl())) {
                ImageLoaderUtils.loadAvatar(mContext, article.getUser().getHeadUrl(), userIconView);
            }
        }
        helper.setText(R.id.article_item_title, article.getTitle());
        helper.setText(R.id.article_user_time, DateUtils.formatDate(article.getCreateTime()));
        ImageView picView = helper.getView(R.id.article_item_pic);
        if (TextUtils.isEmpty(article.getCover())) {
            // A missing cover hides the picture view entirely, so the row lays out without the
            // image space.
            picView.setVisibility(View.GONE);
        } else {
            ImageLoaderUtils.loadImage(mContext, article.getCover(), picView);
            picView.setVisibility(View.VISIBLE);
        }

        LinearLayout articleUser = helper.getView(R.id.article_user);
        // The listener is created again on each bind so it refers to this row's article, not the
        // article the recycled row showed before.
        articleUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (article.getUser() != null) {
                    // The cast below requires the adapter's context to be a BaseActivity.
                    PersonalTab personalTab = new PersonalTab();
                    personalTab.setTab(0);
                    personalTab.setUid(article.getUser().getId());
                    ((BaseActivity) mContext).startActivityWithData(PersonalDetailActivity.class, personalTab);
                }
            }
        });
    }

}
