/*
 * Binds message rows with a single layout. convert casts each item to MsgEntity and passes it to
 * bindMsg, which fills the title, time and content.
 */
package com.mibelix.treatment.view.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mibelix.treatment.R;
import com.mibelix.treatment.model.entity.MsgEntity;
import com.mibelix.treatment.util.DateUtils;

import java.util.List;

/**
 * 消息列表
 */
public class CommentMsgAdapter extends BaseQuickAdapter {
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindMsg(helper, (MsgEntity) item);
    }

    /**
     * Every row uses item_comment_msg. A null data list is accepted.
     */
    public CommentMsgAdapter(@Nullable List data) {
        super(R.layout.item_comment_msg, data);
    }

    /**
     * Items must be MsgEntity instances. The time goes through DateUtils.formatDate; the title and
     * content are shown unchanged.
     */
    protected void bindMsg(BaseViewHolder holder, MsgEntity entity) {
        holder.setText(R.id.comment_msg_title, entity.getTitle())
                .setText(R.id.comment_msg_time, DateUtils.formatDate(entity.getCreateTime()))
                .setText(R.id.comment_msg_content, entity.getContent());
    }
}
