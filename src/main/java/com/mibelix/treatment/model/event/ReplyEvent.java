/*
 * Holds every field the comment dialog may need in one mutable object. All fields default to null,
 * 0 or false, so a sender sets only what its case needs, and the receiver must not read fields
 * that case leaves unset.
 */
package com.mibelix.treatment.model.event;

import java.io.Serializable;

/**
 * Tells the comment dialog what to send: a comment on an article ("comment") or a reply ("reply")
 * to a comment (comorre true) or to another reply (comorre false).
 */
public class ReplyEvent implements Serializable {
    private static final long serialVersionUID = -4415096358263511470L;
    /**
     * Compared as text, so the exact strings "comment" and "reply" must be used; any other value
     * matches neither case.
     */
    private String type;
    private int articleId;
    private int commentId;
    private int targetId;
    private String content;
    private boolean comorre;
    /**
     * position is only stored here; what it counts against is up to the sender and receiver.
     */
    private int position;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getArticleId() {
        return articleId;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isComorre() {
        return comorre;
    }

    public void setComorre(boolean comorre) {
        this.comorre = comorre;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
