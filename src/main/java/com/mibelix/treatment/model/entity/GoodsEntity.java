/*
 * Holds every field of one goods item in a mutable bean whose only constructor takes all eleven
 * values in declaration order. Being Serializable lets it travel whole, which ShoppingCartEntity
 * relies on when it writes its goods into a Parcel with writeSerializable.
 */
package com.mibelix.treatment.model.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A goods item of the points shop; also one row of the local cart table GOODS_ENTITY (see
 * GoodsEntityDao), where num is the local key and carousel is stored through StringConverter.
 */
public class GoodsEntity implements Serializable {
    /**
     * Keep this fixed so a serialized goods item written by one build still reads back in another;
     * changing it makes such copies fail to load.
     */
    private static final long serialVersionUID = 6489613205778416529L;
    /**
     * num is a boxed Long, so unlike the primitive fields, which default to 0 or false, it can be
     * null.
     */
    private Long num;
    private long createTime;
    private String detail;
    private int id;
    private boolean oNorOFF;
    private String picUrl;
    private int sales;
    private String title;
    private String type;
    private int value;
    /**
     * The List stored here must itself be serializable at run time, or serializing the goods item
     * throws NotSerializableException.
     */
    private List<String> carousel;

    /**
     * No no-argument constructor exists, so every creation passes all eleven values; carousel is
     * kept as passed, not copied, so later changes to that list show here.
     */
    public GoodsEntity(Long num, long createTime, String detail, int id, boolean oNorOFF, String picUrl,
            int sales, String title, String type, int value, List<String> carousel) {
        this.num = num;
        this.createTime = createTime;
        this.detail = detail;
        this.id = id;
        this.oNorOFF = oNorOFF;
        this.picUrl = picUrl;
        this.sales = sales;
        this.title = title;
        this.type = type;
        this.value = value;
        this.carousel = carousel;
    }

    public Long getNum() {
        return num;
    }

    public void setNum(Long num) {
        this.num = num;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The boolean getter uses the get prefix rather than is; code that looks the property up by
     * name must use getONorOFF.
     */
    public boolean getONorOFF() {
        return oNorOFF;
    }

    public void setONorOFF(boolean oNorOFF) {
        this.oNorOFF = oNorOFF;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getSales() {
        return sales;
    }

    public void setSales(int sales) {
        this.sales = sales;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public List<String> getCarousel() {
        return carousel;
    }

    public void setCarousel(List<String> carousel) {
        this.carousel = carousel;
    }
}
