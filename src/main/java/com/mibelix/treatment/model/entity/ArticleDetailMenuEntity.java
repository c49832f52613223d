/*
 * Pairs an int image id with a text label in a small mutable holder.
 */
package com.mibelix.treatment.model.entity;

public class ArticleDetailMenuEntity {
    private int imageId;
    private String text;

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
