/*
 * Binds MsgEntity notices to item_notice rows. Each row has the sending user's avatar in a
 * CircleImageView, a title, a time formatted by DateUtils and the content text.
 */
package com.mibelix.treatment.view.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mibelix.treatment.R;
import com.mibelix.treatment.model.entity.MsgEntity;
import com.mibelix.treatment.util.DateUtils;
import com.mibelix.treatment.util.ImageLoaderUtils;
import com.mibelix.treatment.view.widget.CircleImageView;

import java.util.List;

/**
 * 通知适配器
 */
public class NoticeAdapter extends BaseQuickAdapter<MsgEntity, BaseViewHolder> {

    public NoticeAdapter(@Nullable List<MsgEntity> data) {
        super(R.layout.item_notice, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MsgEntity item) {
        // convert only delegates, so a subclass can change the row by overriding bindNotice.
        bindNotice(helper, item);
    }

    /**
     * Shows the avatar of the user the notice comes from (the default picture when it names
     * none), its title, time and content.
     */
    protected void bindNotice(BaseViewHolder helper, MsgEntity msg) {
        CircleImageView avatar = helper.getView(R.id.notice_avatar);
        // The null check guards getSourceUser only; when it returns null, null goes to loadAvatar
        // and getHeadUrl is never called on it.
        ImageLoaderUtils.loadAvatar(mContext, msg.getSourceUser() == null ? null : msg.getSourceUser().getHeadUrl(), avatar);
        helper.setText(R.id.notice_title, msg.getTitle())
                .setText(R.id.notice_time, DateUtils.formatDate(msg.getCreateTime()))
                .setText(R.id.notice_content, msg.getContent());
    }
}
