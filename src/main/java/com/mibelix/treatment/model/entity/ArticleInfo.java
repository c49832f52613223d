/*
 * Bundles an article's ArticleDetailInfo with its CommentEntity list, so one object carries both
 * the article and its comments.
 */
package com.mibelix.treatment.model.entity;

import java.util.List;

public class ArticleInfo {
    private ArticleDetailInfo info;
    /**
     * Null until setList is called; the list is stored as passed, not copied.
     */
    private List<CommentEntity> list;

    public ArticleDetailInfo getInfo() {
        return info;
    }

    public void setInfo(ArticleDetailInfo info) {
        this.info = info;
    }

    public List<CommentEntity> getList() {
        return list;
    }

    public void setList(List<CommentEntity> list) {
        this.list = list;
    }
}
