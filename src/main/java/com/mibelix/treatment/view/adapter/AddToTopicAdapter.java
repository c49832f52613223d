/*
 * Binds topics into selectable rows. Each row shows a title, an introduction, the topic picture or
 * else a color chosen by row position, and a checkbox. Checking a row adds the topic id as a
 * string to the public selectedTopicIds list and shows a half-transparent overlay; unchecking
 * removes the id and hides the overlay. The list outlives rebinding, so recycled rows restore
 * their checked state from it, and callers read it to get the chosen topics.
 */
package com.mibelix.treatment.view.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mibelix.treatment.R;
import com.mibelix.treatment.model.entity.TopicInfo;
import com.mibelix.treatment.util.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 加入话题适配器
 */

public class AddToTopicAdapter extends BaseQuickAdapter<TopicInfo, BaseViewHolder> {
    /**
     * Ids are stored as decimal strings built with "" + id, so every lookup and removal must use
     * the same form; the order of the list follows the order in which rows were checked.
     */
    public List<String> selectedTopicIds = new ArrayList<>();// 选中topic ids

    public AddToTopicAdapter(@Nullable List<TopicInfo> data) {
        super(R.layout.item_add_to_topic, data);
    }

    /**
     * Fallback backgrounds are cycled by row position: positions 0 to 3 take the four colors in
     * turn, and position 5 takes index 5 % 4 = 1, topic_yellow.
     */
    private int[] topicColors = {R.color.topic_blue, R.color.topic_yellow, R.color.topic_purple, R.color.topic_light_blue};

    @Override
    protected void convert(BaseViewHolder helper, TopicInfo item) {
        bindTopic(helper, item);
    }

    protected void bindTopic(BaseViewHolder helper, final TopicInfo topic) {
        helper.setText(R.id.add_to_topic_title, topic.getTitle())
                .setText(R.id.add_to_topic_intro, topic.getIntroduction());
        ImageView imageView = helper.getView(R.id.add_to_topic_bg);
        final View halfTranView = helper.getView(R.id.half_tran);
        if (topic.getTopicpic() != null) {
            ImageLoaderUtils.loadImage(mContext, topic.getTopicpic(), imageView);
        } else {
            // The color depends on the position, not the topic, so a topic can get a different
            // color after the list shifts.
            imageView.setImageResource(topicColors[helper.getLayoutPosition() % topicColors.length]);
        }

        // A recycled row shows this topic's selection; the previous topic's listener must not see the change.
        boolean selected = selectedTopicIds.contains("" + topic.getId());
        helper.setOnCheckedChangeListener(R.id.add_to_topic_chk, null)
                .setChecked(R.id.add_to_topic_chk, selected);
        // The overlay is set on every bind so a recycled row does not keep the previous topic's
        // overlay.
        halfTranView.setVisibility(selected ? View.VISIBLE : View.GONE);
        helper.setOnCheckedChangeListener(R.id.add_to_topic_chk, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedTopicIds.add("" + topic.getId());
                    halfTranView.setVisibility(View.VISIBLE);
                } else {
                    // remove(Object) drops the first equal string, and an id that is not in the
                    // list is ignored.
                    selectedTopicIds.remove("" + topic.getId());
                    halfTranView.setVisibility(View.GONE);
                }
            }
        });
    }
}
