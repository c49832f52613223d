/*
 * Binds a list of RegisterEntity users to item_search_user rows, each showing a circular avatar
 * loaded from the head URL and the user's name.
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

public class SearchUserAdapter extends BaseQuickAdapter<RegisterEntity, BaseViewHolder> {
    @Override
    protected void convert(BaseViewHolder helper, RegisterEntity item) {
        bindUser(helper, item);
    }

    public SearchUserAdapter(@Nullable List<RegisterEntity> data) {
        super(R.layout.item_search_user, data);
    }

    /**
     * The avatar is loaded through ImageLoaderUtils.loadAvatar with the adapter's context, while
     * the name is set directly on the row.
     */
    protected void bindUser(BaseViewHolder helper, RegisterEntity item) {
        CircleImageView avatar = helper.getView(R.id.search_user_avatar);
        ImageLoaderUtils.loadAvatar(mContext, item.getHeadUrl(), avatar);
        helper.setText(R.id.search_user_name, item.getName());
    }
}
