/*
 * Groups a list of picture strings under one time label; both fields can be set.
 */
package com.mibelix.treatment.model.entity;

import java.util.List;

public class PictureEntity {
    /**
     * time is held as text, not as a millisecond timestamp, so it is shown as stored.
     */
    private String time;
    private List<String> list;

    public String getTime() {
        return time;
    }

    public List<String> getList() {
        return list;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setList(List<String> list) {
        this.list = list;
    }
}
