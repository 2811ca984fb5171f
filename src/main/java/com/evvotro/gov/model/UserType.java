/*
 * User levels, each paired with its one-letter code string; only one level is defined.
 */
package com.evvotro.gov.model;

/**
 * 用户级别
 */
public enum UserType {
    // 县级（Y级）用户：只看自己所在地区
    YLEVEL("Y");

    private final String value;

    UserType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
