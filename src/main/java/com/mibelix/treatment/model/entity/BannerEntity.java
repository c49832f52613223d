/*
 * Holds one banner's image path, jump target and sort key, and is Comparable so a list of banners
 * sorts by sid.
 */
package com.mibelix.treatment.model.entity;

import java.io.Serializable;

/**
 * A carousel image: url is a server-relative image path, jumpurl an id to open (empty for none).
 */
public class BannerEntity implements Serializable, Comparable<BannerEntity> {
    private static final long serialVersionUID = 3283504794315334565L;
    private String url;
    private String jumpurl;
    private int sid;

    public String getUrl() {
        return url;
    }

    public String getJumpurl() {
        return jumpurl;
    }

    /**
     * Banners are shown in ascending sid order.
     */
    @Override
    public int compareTo(BannerEntity other) {
        // Example: sid 2 against sid 5 gives -3, so the sid 2 banner comes first; equal sids give
        // 0 and keep their order under a stable sort such as Collections.sort.
        return sid - other.sid;
    }
}
