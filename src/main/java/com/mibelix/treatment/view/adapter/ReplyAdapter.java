/*
 * Renders the replies under one comment as rich-text rows that show the author, an optional "回复"
 * target and the content. The author name and the target name are separate ClickableSpans, and
 * each opens PersonalDetailActivity for its user. Tapping anywhere else on the row posts a sticky
 * ReplyEvent and opens CommentDialogFragment so the user can answer that reply. The comment and
 * position given to the constructor are shared by every row and travel with each event.
 */
package com.mibelix.treatment.view.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mibelix.treatment.R;
import com.mibelix.treatment.activity.login.PersonalDetailActivity;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.model.entity.CommentEntity;
import com.mibelix.treatment.model.entity.PersonalTab;
import com.mibelix.treatment.model.entity.ReplyEntity;
import com.mibelix.treatment.model.event.ReplyEvent;
import com.mibelix.treatment.view.fragment.CommentDialogFragment;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class ReplyAdapter extends BaseQuickAdapter<ReplyEntity, BaseViewHolder> {

    /**
     * Parent comment whose id goes into every ReplyEvent as the comment id.
     */
    private CommentEntity comment;
    /**
     * Fixed value forwarded as the event position; it is the same for every row and is not the row
     * index.
     */
    private int position;

    @Override
    protected void convert(BaseViewHolder helper, ReplyEntity item) {
        bindReply(helper, item);
    }

    public ReplyAdapter(CommentEntity comment, int position, @Nullable List<ReplyEntity> data) {
        super(R.layout.item_reply, data);
        this.comment = comment;
        this.position = position;
    }

    /**
     * The text shape sets the span offsets below. With a target the text is name + ":回复" + target
     * + ":" + content, so the target starts three characters after the name. Example: author
     * "Amy", target "Bob", content "hi" gives "Amy:回复Bob:hi"; the author span covers 0 to 4
     * ("Amy:") and the target span covers 6 to 9 ("Bob").
     */
    protected void bindReply(BaseViewHolder helper, final ReplyEntity reply) {
        String replyText;
        // A reply flagged by isComOrRe, or one without a target name, is shown as plain
        // "name:content" and gets only the author span.
        if (reply.isComOrRe() || reply.getTargetUserName() == null) {
            replyText = reply.getUser().getName() + ":" + reply.getContent();
        } else {
            replyText = reply.getUser().getName() + ":回复" + reply.getTargetUserName() + ":" + reply.getContent();
        }
        SpannableString spannable = new SpannableString(replyText);
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Tab 0 and the author's id are handed to PersonalDetailActivity; mContext must be
                // a BaseActivity or the cast fails.
                PersonalTab personalTab = new PersonalTab();
                personalTab.setTab(0);
                personalTab.setUid(reply.getUser().getId());
                ((BaseActivity) mContext).startActivityWithData(PersonalDetailActivity.class, personalTab);
            }

            // Replaces the default link look with the blue resource colour so both names stand out
            // from the content.
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mContext.getResources().getColor(R.color.blue));
                ds.setUnderlineText(false);      //去掉下划线
            }
        };
        spannable.setSpan(clickSpan, 0, reply.getUser().getName().length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // This is the negation of the text choice above, so the target span is added only when the
        // text actually contains the target name.
        if (!reply.isComOrRe() && reply.getTargetUserName() != null) {
            ClickableSpan targetClickSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    PersonalTab personalTab = new PersonalTab();
                    personalTab.setTab(0);
                    personalTab.setUid(reply.getTargetUserId());
                    ((BaseActivity) mContext).startActivityWithData(PersonalDetailActivity.class, personalTab);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(mContext.getResources().getColor(R.color.blue));
                    ds.setUnderlineText(false);      //去掉下划线
                }
            };
            spannable.setSpan(targetClickSpan, reply.getUser().getName().length() + 3, reply.getUser().getName().length() + 3 + reply.getTargetUserName().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        }
        TextView textView = helper.getView(R.id.reply_content);
        // LinkMovementMethod routes taps to the ClickableSpans; without it the names would be
        // coloured but not clickable.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        helper.setText(R.id.reply_content, spannable);
        // Taps outside the spans fall through to this listener, which starts a reply to this
        // reply.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReplyEvent event = new ReplyEvent();
                event.setCommentId(comment.getId());
                event.setTargetId(reply.getId());
                event.setContent("回复" + reply.getUser().getName() + ":");
                event.setComorre(false);
                event.setPosition(position);
                event.setType("reply");
                // Posted as sticky so that a subscriber registering after this call still receives
                // the latest ReplyEvent; the prefilled content is "回复" plus the author name.
                EventBus.getDefault().postSticky(event);
                CommentDialogFragment.getInstance().show(((Activity) mContext).getFragmentManager(), "commentFragment");
            }
        });
    }
}
