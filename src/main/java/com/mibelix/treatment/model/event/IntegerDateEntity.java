/*
 * Holds a mutable start and end time pair, Serializable so the pair can be passed whole.
 */
package com.mibelix.treatment.model.event;

import java.io.Serializable;

/**
 * Carries the time range (epoch milliseconds) the points records are filtered by.
 */
public class IntegerDateEntity implements Serializable {
    private static final long serialVersionUID = 3170823540166371962L;
    /**
     * Both default to 0, and nothing here checks that startTime is not after endTime, so whoever
     * sets them must keep that order.
     */
    private long startTime;
    private long endTime;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
