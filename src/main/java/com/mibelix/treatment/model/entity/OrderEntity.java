package com.mibelix.treatment.model.entity;

/**
 * One order of getUserExchangeRecord.do; none of its fields is read yet.
 */
public class OrderEntity {
}
