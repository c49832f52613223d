/*
 * Holds one message as read: its type string, the RegisterEntity that caused it, a jump target,
 * title, body and creation time, all without setters.
 */
package com.mibelix.treatment.model.entity;

public class MsgEntity {
    private String msgType;
    private RegisterEntity sourceUser;
    private String jumpUrl;
    private String title;
    private String content;
    private long createTime;

    public String getMsgType() {
        return msgType;
    }

    public RegisterEntity getSourceUser() {
        return sourceUser;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }
}
