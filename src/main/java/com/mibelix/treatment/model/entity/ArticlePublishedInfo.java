/*
 * Holds one listed article with its author, text, pictures, counters, summary, cover and reason.
 * Implementing MultiItemEntity lets the adapter library choose a row layout per item from
 * getItemType. Being Serializable lets a whole instance be handed to another screen.
 */
package com.mibelix.treatment.model.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

/**
 * An article as listed (and as passed to the detail screen). id stays -1 until set, which the
 * detail screens treat as "no article id".
 */
public class ArticlePublishedInfo implements Serializable, MultiItemEntity {
    private static final long serialVersionUID = -8907186339906318643L;
    private int id = -1;
    private RegisterEntity user;
    private String title;
    private String content;
    /**
     * Because the class is Serializable, the List stored here must be serializable at run time, or
     * writing the object throws NotSerializableException; user is a RegisterEntity, which is
     * Serializable.
     */
    private List<String> picurls;
    /**
     * The four counters have only getters, so nothing here can change them once the object is
     * filled.
     */
    private int readCount;
    private int commentCount;
    private int collectCount;
    private int tipCount;
    private String summary;
    private long createTime;
    private String cover;
    /**
     * itemType has no setter, so an instance built in code always reports 0 from getItemType.
     */
    private int itemType;
    private String reason;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public RegisterEntity getUser() {
        return user;
    }

    public void setUser(RegisterEntity user) {
        this.user = user;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getPicurls() {
        return picurls;
    }

    public void setPicurls(List<String> picurls) {
        this.picurls = picurls;
    }

    public int getReadCount() {
        return readCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public int getTipCount() {
        return tipCount;
    }

    public String getSummary() {
        return summary;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCover() {
        return cover;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public String getReason() {
        return reason;
    }
}
