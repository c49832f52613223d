/*
 * Holds a user's public summary: name, introduction, avatar path, counts of articles, follows and
 * fans, and a follow flag, all without setters.
 */
package com.mibelix.treatment.model.entity;

public class SimpleUser {
    private String name;
    private String introduction;
    private String headUrl;
    /**
     * The three counts are ints and read 0 when no value was filled in.
     */
    private int articlecount;
    private int followcount;
    private int fanscount;
    private boolean follow;

    public String getName() {
        return name;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public int getArticlecount() {
        return articlecount;
    }

    public int getFollowcount() {
        return followcount;
    }

    public int getFanscount() {
        return fanscount;
    }

    public boolean isFollow() {
        return follow;
    }
}
