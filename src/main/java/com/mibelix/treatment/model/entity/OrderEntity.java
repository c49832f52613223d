/*
 * Adds only an id to the order fields it inherits from OrderInfoEntity.
 */
package com.mibelix.treatment.model.entity;

/**
 * One order of getUserExchangeRecord.do: the order's fields as viewOrder.do sends them, plus the
 * id that opens it.
 */
public class OrderEntity extends OrderInfoEntity {
    /**
     * Read-only, so it keeps 0 unless filled from outside.
     */
    private int id;

    public int getId() {
        return id;
    }
}
