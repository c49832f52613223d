/*
 * Serializable pair of ints, a tab value and a uid, with plain getters and setters and a fixed
 * serialVersionUID.
 */
package com.mibelix.treatment.model.entity;

import java.io.Serializable;

public class PersonalTab  implements Serializable {

    private static final long serialVersionUID = 2225497049425112881L;
    private int tab;
    private int uid;
    public int getTab() {
        return tab;
    }

    public void setTab(int tab) {
        this.tab = tab;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
