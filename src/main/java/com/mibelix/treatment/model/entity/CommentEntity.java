/*
 * Holds one comment on an article: its id, author, creation time, text and the replies under it.
 */
package com.mibelix.treatment.model.entity;

import java.util.List;

public class CommentEntity {
    private int id;
    private RegisterEntity user;
    private long createTime;
    private String content;
    private List<ReplyEntity> replies;

    public int getId() {
        return id;
    }

    public RegisterEntity getUser() {
        return user;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }

    public List<ReplyEntity> getReplies() {
        return replies;
    }

    /**
     * replies is the only field with a setter, so the reply list can be swapped while the rest of
     * the comment stays as loaded.
     */
    public void setReplies(List<ReplyEntity> replies) {
        this.replies = replies;
    }
}
