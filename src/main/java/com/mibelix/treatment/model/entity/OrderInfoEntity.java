/*
 * Holds one order as read: its GoodsItem lines, total value, creation time, order number, status,
 * transNo and transCompany, buyer message and the delivery address fields. All fields are
 * read-only, and OrderEntity extends this class with an id.
 */
package com.mibelix.treatment.model.entity;

import java.util.List;

public class OrderInfoEntity {
    private List<GoodsItem> items;
    /**
     * totalValue is a long while each GoodsItem value is an int, so a total past the int range
     * still fits.
     */
    private long totalValue;
    private long createTime;
    private String orderNo;
    private int status;
    private String transNo;
    private String transCompany;
    private String buyerMessage;
    /**
     * These four fields share their names with AddressEntity's fields but are separate strings on
     * the order itself, not a reference to an AddressEntity.
     */
    private String recipient;
    private String mobile;
    private String area;
    private String detailAddress;

    public List<GoodsItem> getItems() {
        return items;
    }

    public long getTotalValue() {
        return totalValue;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getStatus() {
        return status;
    }

    public String getTransNo() {
        return transNo;
    }

    public String getTransCompany() {
        return transCompany;
    }

    public String getBuyerMessage() {
        return buyerMessage;
    }

    public String getRecipient() {
        return recipient;
    }

    public String getMobile() {
        return mobile;
    }

    public String getArea() {
        return area;
    }

    public String getDetailAddress() {
        return detailAddress;
    }
}
