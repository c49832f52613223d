/*
 * Binds each comment row: avatar, author name, time and text, plus a nested list of its replies.
 * Tapping the avatar or the name opens the author's personal page with tab 0. Tapping the reply
 * button posts a sticky ReplyEvent and shows the comment dialog when logged in; otherwise it shows
 * a toast and opens the welcome screen. The click handlers cast mContext to BaseActivity and
 * Activity, so the adapter works only inside such an activity. Every bind builds a fresh
 * ReplyAdapter over the comment's reply list.
 */
package com.mibelix.treatment.view.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mibelix.treatment.R;
import com.mibelix.treatment.activity.login.PersonalDetailActivity;
import com.mibelix.treatment.activity.login.WelcomeActivity;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.model.entity.CommentEntity;
import com.mibelix.treatment.model.entity.PersonalTab;
import com.mibelix.treatment.model.entity.ReplyEntity;
import com.mibelix.treatment.model.event.ReplyEvent;
import com.mibelix.treatment.util.DateUtils;
import com.mibelix.treatment.util.ImageLoaderUtils;
import com.mibelix.treatment.util.ToastUtils;
import com.mibelix.treatment.view.fragment.CommentDialogFragment;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表
 */
public class CommentAdapter extends BaseQuickAdapter {
    /**
     * Every item must be a CommentEntity, or this cast throws.
     */
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindComment(helper, (CommentEntity) item);
    }

    /**
     * All rows use the item_comment layout. The data list may be null.
     */
    public CommentAdapter(@Nullable List data) {
        super(R.layout.item_comment, data);
    }

    /**
     * holder and entity are final because the click listeners below capture them. The listeners
     * are set again on every bind, so a recycled row always acts on its current comment.
     */
    protected void bindComment(final BaseViewHolder holder, final CommentEntity entity) {
        ImageView avatar = holder.getView(R.id.comment_avatar);
        ImageLoaderUtils.loadAvatar(mContext, entity.getUser().getHeadUrl(), avatar);
        // The avatar and the name both open PersonalDetailActivity with a PersonalTab holding tab
        // 0 and the commenter's user id.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalTab personalTab = new PersonalTab();
                personalTab.setTab(0);
                personalTab.setUid(entity.getUser().getId());
                ((BaseActivity) mContext).startActivityWithData(PersonalDetailActivity.class, personalTab);
            }
        });
        holder.setOnClickListener(R.id.comment_user, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalTab personalTab = new PersonalTab();
                personalTab.setTab(0);
                personalTab.setUid(entity.getUser().getId());
                ((BaseActivity) mContext).startActivityWithData(PersonalDetailActivity.class, personalTab);
            }
        });
        holder.setText(R.id.comment_user, entity.getUser().getName())
                .setText(R.id.comment_time, DateUtils.formatDate(entity.getCreateTime()))
                .setText(R.id.comment_content, entity.getContent());
        ImageView replyBtn = holder.getView(R.id.reply_btn);
        replyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replying needs a logged-in user. Otherwise the user is sent to WelcomeActivity
                // after a toast.
                if (((BaseActivity) mContext).isLoggedIn()) {
                    // Both ids are set to this comment's id, and the content starts empty. The
                    // reply flag is true and the type is "reply".
                    ReplyEvent replyEvent = new ReplyEvent();
                    replyEvent.setCommentId(entity.getId());
                    replyEvent.setTargetId(entity.getId());
                    replyEvent.setContent("");
                    replyEvent.setComorre(true);
                    // Read inside onClick, so this is the row's layout position at click time, not
                    // at bind time.
                    replyEvent.setPosition(holder.getLayoutPosition());
                    replyEvent.setType("reply");
                    // The event is posted sticky before the dialog is shown, so a subscriber
                    // registered when the dialog starts still receives it.
                    EventBus.getDefault().postSticky(replyEvent);
                    CommentDialogFragment.getInstance().show(((Activity) mContext).getFragmentManager(), "commentFragment");
                } else {
                    ToastUtils.show("请先登录");
                    ((BaseActivity) mContext).openActivity(WelcomeActivity.class);
                }

            }
        });
        RecyclerView replyList = holder.getView(R.id.reply_list);
        ReplyAdapter adapter;
        List<ReplyEntity> replies = new ArrayList<>();
        // A null or empty reply list is replaced on the entity by a new empty ArrayList before the
        // entity's replies are handed to ReplyAdapter. Both branches pass ReplyAdapter the
        // comment, this row's layout position and the entity's replies.
        if (entity.getReplies() == null || entity.getReplies().size() == 0) {
            entity.setReplies(replies);
            adapter = new ReplyAdapter(entity, holder.getLayoutPosition(), entity.getReplies());
        } else {
            replies = entity.getReplies();
            adapter = new ReplyAdapter(entity, holder.getLayoutPosition(), entity.getReplies());
        }
        // The nested RecyclerView gets a new layout manager and adapter on every bind, because the
        // row may have been recycled from another comment.
        replyList.setLayoutManager(new LinearLayoutManager(mContext));
        replyList.setAdapter(adapter);
    }
}
