/*
 * Shows a vertical list of dated groups, each row holding a nested four-column grid of pictures.
 * Every time a row is bound, bindPictures gives the row's inner RecyclerView a new
 * GridLayoutManager and a new anonymous BaseQuickAdapter over that group's URL list.
 */
package com.mibelix.treatment.view.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mibelix.treatment.R;
import com.mibelix.treatment.model.entity.PictureEntity;
import com.mibelix.treatment.util.ImageLoaderUtils;

import java.util.List;

/**
 * 我的图片：每个日期一行，下面是当天上传的图片
 */
public class PictureAdapter extends BaseQuickAdapter<PictureEntity, BaseViewHolder> {

    public PictureAdapter(@Nullable List<PictureEntity> data) {
        super(R.layout.item_picture, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PictureEntity item) {
        bindPictures(helper, item);
    }

    /**
     * Shows the date and, in a grid of four columns, the pictures of that date.
     */
    protected void bindPictures(BaseViewHolder helper, PictureEntity picture) {
        helper.setText(R.id.picture_time, picture.getTime());
        RecyclerView pictureRv = helper.getView(R.id.picture_rv);
        // Four spans mean that nine pictures lay out as rows of 4, 4 and 1.
        pictureRv.setLayoutManager(new GridLayoutManager(mContext, 4));
        // With nested scrolling off, the outer list takes the swipes and the grid moves with its
        // row.
        pictureRv.setNestedScrollingEnabled(false);
        pictureRv.setAdapter(new BaseQuickAdapter<String, BaseViewHolder>(R.layout.list_item_image, picture.getList()) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                ImageView imageView = helper.getView(R.id.iv_img);
                // mContext here is the inner adapter's own field, which it sets when it creates
                // its holders.
                ImageLoaderUtils.loadImage(mContext, item, imageView);
            }
        });
    }
}
