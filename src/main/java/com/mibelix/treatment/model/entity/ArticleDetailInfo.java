/*
 * Holds an article as it is read: author, title, body, creation time, picture strings, follow and
 * collect flags and a status, all without setters.
 */
package com.mibelix.treatment.model.entity;

import java.util.List;

public class ArticleDetailInfo {
    private RegisterEntity user;
    private String title;
    private String content;
    private long createtime;
    /**
     * Nothing initializes url, so it stays null unless filled from outside; callers must check
     * before iterating.
     */
    private List<String> url;
    private boolean follow;
    private boolean collect;
    private int status;

    public RegisterEntity getUser() {
        return user;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getCreatetime() {
        return createtime;
    }

    public List<String> getUrl() {
        return url;
    }

    public boolean isFollow() {
        return follow;
    }

    public boolean isCollect() {
        return collect;
    }

    public int getStatus() {
        return status;
    }
}
