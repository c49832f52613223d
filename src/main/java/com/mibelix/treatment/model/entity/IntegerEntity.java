package com.mibelix.treatment.model.entity;

/**
 * One points record of getIntegralRecord.do; none of its fields is read yet.
 */
public class IntegerEntity {
}
