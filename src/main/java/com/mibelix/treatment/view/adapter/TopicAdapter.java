/*
 * Binds topics into item_topic rows, each showing a title, an introduction and a background. The
 * background is the topic picture when one is present, or else one of four colors picked by row
 * position.
 */
package com.mibelix.treatment.view.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mibelix.treatment.R;
import com.mibelix.treatment.model.entity.TopicInfo;
import com.mibelix.treatment.util.ImageLoaderUtils;

import java.util.List;

public class TopicAdapter extends BaseQuickAdapter<TopicInfo, BaseViewHolder> {

    public TopicAdapter(@Nullable List<TopicInfo> data) {
        super(R.layout.item_topic, data);
    }

    /**
     * Fallback colors are indexed by layout position modulo 4, so positions 0, 4 and 8 get
     * topic_blue, and position 6 gets topic_purple.
     */
    private int[] topicColors = {R.color.topic_blue, R.color.topic_yellow, R.color.topic_purple, R.color.topic_light_blue};

    @Override
    protected void convert(BaseViewHolder helper, TopicInfo item) {
        bindTopic(helper, item);

    }

    protected void bindTopic(BaseViewHolder helper, TopicInfo topic) {
        helper.setText(R.id.topic_title, topic.getTitle())
                .setText(R.id.topic_intro, topic.getIntroduction());
        ImageView imageView = helper.getView(R.id.topic_bg);
        // Only a null picture falls back to a color; an empty string is still passed to the image
        // loader.
        if (topic.getTopicpic() != null) {
            ImageLoaderUtils.loadImage(mContext, topic.getTopicpic(), imageView);
        } else {
            imageView.setImageResource(topicColors[helper.getLayoutPosition() % topicColors.length]);
        }
    }
}
