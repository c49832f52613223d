/*
 * Holds the read-only result of one scan: a value, title, model, batch, detail text, ship address
 * and out time; Serializable so it can be passed whole.
 */
package com.mibelix.treatment.model.entity;

import java.io.Serializable;

public class ScanEntity implements Serializable {
    /**
     * Keep this fixed so a serialized instance still reads back after the class changes.
     */
    private static final long serialVersionUID = 4590918294016240934L;
    private int value;
    private String title;
    private String model;
    private String batch;
    private String detail;
    private String shipAddress;
    /**
     * outTime is a long; DateUtils.formatDate can render it if it holds epoch milliseconds.
     */
    private long outTime;

    public int getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }

    public String getModel() {
        return model;
    }

    public String getBatch() {
        return batch;
    }

    public String getDetail() {
        return detail;
    }

    public String getShipAddress() {
        return shipAddress;
    }

    public long getOutTime() {
        return outTime;
    }
}
