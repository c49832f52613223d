/*
 * Holds one order line: a unit count plus the goods id, title, value and picture path.
 */
package com.mibelix.treatment.model.entity;

public class GoodsItem {
    private int count;
    /**
     * goodsId can be set but has no getter, so it cannot be read back through this class.
     */
    private int goodsId;
    private String goodsTitle;
    /**
     * goodsValue is an int; OrderInfoEntity keeps its total as a long.
     */
    private int goodsValue;
    private String goodsPicUrl;

    public int getCount() {
        return count;
    }

    public String getGoodsTitle() {
        return goodsTitle;
    }

    public int getGoodsValue() {
        return goodsValue;
    }

    public String getGoodsPicUrl() {
        return goodsPicUrl;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsTitle(String goodsTitle) {
        this.goodsTitle = goodsTitle;
    }

    public void setGoodsValue(int goodsValue) {
        this.goodsValue = goodsValue;
    }

    public void setGoodsPicUrl(String goodsPicUrl) {
        this.goodsPicUrl = goodsPicUrl;
    }
}
