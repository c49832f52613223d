/*
 * Binds announcement messages into item_announce rows, showing each message's title, its creation
 * time formatted by DateUtils, and its content.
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
 * 公告适配器
 */

public class AnnounceAdapter extends BaseQuickAdapter<MsgEntity, BaseViewHolder> {

    public AnnounceAdapter(@Nullable List<MsgEntity> data) {
        super(R.layout.item_announce, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MsgEntity item) {
        bindAnnounce(helper, item);
    }

    /**
     * All three text fields are set on every bind, so a recycled row never keeps text from the
     * message it showed before.
     */
    protected void bindAnnounce(BaseViewHolder helper, MsgEntity msg) {
        helper.setText(R.id.announce_title, msg.getTitle())
                .setText(R.id.announce_time, DateUtils.formatDate(msg.getCreateTime()))
                .setText(R.id.announce_content, msg.getContent());
    }
}
