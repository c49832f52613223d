/*
 * Holds one topic as read: id, title, introduction, picture path and sid; Serializable so it can
 * be handed between screens whole.
 */
package com.mibelix.treatment.model.entity;

import java.io.Serializable;

public class TopicInfo implements Serializable {
    private static final long serialVersionUID = 1876632572181650306L;
    private int id;
    private String title;
    private String introduction;
    private String topicpic;
    /**
     * sid is only stored here; unlike BannerEntity, TopicInfo defines no ordering by it.
     */
    private int sid;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getTopicpic() {
        return topicpic;
    }

    public int getSid() {
        return sid;
    }
}
