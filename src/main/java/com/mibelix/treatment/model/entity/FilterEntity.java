/*
 * Immutable holder of an int image id, a name and a type string, set once through the constructor
 * and Serializable so it can be passed whole.
 */
package com.mibelix.treatment.model.entity;

import java.io.Serializable;

public class FilterEntity implements Serializable {
    private static final long serialVersionUID = 1739443552384596695L;
    private int imgId;
    private String name;
    private String type;

    /**
     * There are no setters, so a changed entry needs a new instance.
     */
    public FilterEntity(int imgId, String name, String type) {
        this.imgId = imgId;
        this.name = name;
        this.type = type;
    }

    public int getImgId() {
        return imgId;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
