/*
 * Holds one points record as read: a value, a type, a title and a creation time, with no setters.
 */
package com.mibelix.treatment.model.entity;

/**
 * One points record of getIntegralRecord.do: type 1 is income, 0 is expense.
 */
public class IntegerEntity {
    private int value;
    /**
     * Only the meanings 1 and 0 are given; code that branches on type should treat any other value
     * on its own.
     */
    private int type;
    private String title;
    private long createTime;

    public int getValue() {
        return value;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public long getCreateTime() {
        return createTime;
    }
}
