/*
 * Binds RegisterEntity users to item_follow rows. Each avatar is loaded through ImageLoaderUtils
 * into a CircleImageView, which clips it round, and the name and introduction are set as text.
 */
package com.mibelix.treatment.view.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mibelix.treatment.R;
import com.mibelix.treatment.model.entity.RegisterEntity;
import com.mibelix.treatment.util.ImageLoaderUtils;
import com.mibelix.treatment.view.widget.CircleImageView;

import java.util.List;

/**
 * 关注和粉丝列表
 */
public class FollowAdapter extends BaseQuickAdapter<RegisterEntity, BaseViewHolder> {

    public FollowAdapter(@Nullable List<RegisterEntity> data) {
        super(R.layout.item_follow, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RegisterEntity item) {
        // convert only delegates, so a subclass can change the row by overriding bindUser.
        bindUser(helper, item);
    }

    /**
     * Shows the user's avatar, name and introduction.
     */
    protected void bindUser(BaseViewHolder helper, RegisterEntity user) {
        // The typed getView casts on assignment, so follow_avatar in item_follow has to be a
        // CircleImageView.
        CircleImageView avatar = helper.getView(R.id.follow_avatar);
        ImageLoaderUtils.loadAvatar(mContext, user.getHeadUrl(), avatar);
        helper.setText(R.id.follow_name, user.getName())
                .setText(R.id.follow_intro, user.getIntroduction());
    }
}
