/*
 * Holds a user's profile: id, name, sex, introduction, mobile, job, creation time, avatar path,
 * the clerk and dealer ints, the default delivery address id and an admin flag. Only the default
 * address id can be changed after the object is filled.
 */
package com.mibelix.treatment.model.entity;

import java.io.Serializable;

/**
 * The user: the logged-in user (stored whole in SpUtils under "register") and the author of
 * articles, comments, replies and messages.
 */
public class RegisterEntity implements Serializable {
    /**
     * Whole instances are stored serialized through SpUtils, so changing this value makes the
     * stored copy unreadable; SpUtils.deserialize then logs the error and returns null.
     */
    private static final long serialVersionUID = -8302193421795284035L;
    private int id;
    private String name;
    private String sex;
    private String introduction;
    private String mobile;
    private String job;
    private long createTime;
    /**
     * Both server-relative paths and full URLs work here, since ImageLoaderUtils adds its host
     * only to paths without a scheme.
     */
    private String headUrl;
    private int clerk;
    private int dealer;
    private int defDeliveryAddressID;
    private boolean admin;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getMobile() {
        return mobile;
    }

    public String getJob() {
        return job;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public int getClerk() {
        return clerk;
    }

    public int getDealer() {
        return dealer;
    }

    public int getDefDeliveryAddressID() {
        return defDeliveryAddressID;
    }

    /**
     * A copy already stored in SpUtils keeps the old value until the changed object is put again.
     */
    public void setDefDeliveryAddressID(int defDeliveryAddressID) {
        this.defDeliveryAddressID = defDeliveryAddressID;
    }

    public boolean isAdmin() {
        return admin;
    }
}
