/*
 * Holds one reply: id, author, text, the comOrRe flag, the name and id of the user replied to, and
 * a position that can be set.
 */
package com.mibelix.treatment.model.entity;

public class ReplyEntity {
    private int id;
    private RegisterEntity user;
    private String content;
    private boolean comOrRe;
    private String targetUserName;
    private int targetUserId;
    private int position;

    public int getId() {
        return id;
    }

    public RegisterEntity getUser() {
        return user;
    }

    public String getContent() {
        return content;
    }

    public boolean isComOrRe() {
        return comOrRe;
    }

    public String getTargetUserName() {
        return targetUserName;
    }

    public int getTargetUserId() {
        return targetUserId;
    }

    public int getPosition() {
        return position;
    }

    /**
     * position is the only settable field, so a list position can be attached to a reply after it
     * is loaded.
     */
    public void setPosition(int position) {
        this.position = position;
    }
}
