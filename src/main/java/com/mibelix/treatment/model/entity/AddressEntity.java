/*
 * Holds one delivery address: recipient, mobile number, area, detailed address and a default flag,
 * in a Serializable bean.
 */
package com.mibelix.treatment.model.entity;

import java.io.Serializable;

public class AddressEntity implements Serializable {
    /**
     * Keep this fixed so a serialized copy still reads back after the class changes; a changed
     * value makes copies written before it fail to load.
     */
    private static final long serialVersionUID = 6733131366023003391L;
    /**
     * id has no setter, so code outside the class cannot change it, and an instance built with new
     * keeps 0.
     */
    private int id;
    private String recipient;
    private String mobile;
    private String area;
    private String detailAddress;
    private boolean defaultAddress;

    public int getId() {
        return id;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public boolean isDefaultAddress() {
        return defaultAddress;
    }

    public void setDefaultAddress(boolean defaultAddress) {
        this.defaultAddress = defaultAddress;
    }
}
