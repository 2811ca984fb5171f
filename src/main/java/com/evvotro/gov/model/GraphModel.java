/*
 * One chart point parsed from JSON, holding a millisecond timestamp and its value as text.
 */
package com.evvotro.gov.model;

/**
 * 折线图的一个点：date 为毫秒值
 */
public class GraphModel {
    private long date;
    private String value;

    public long getDate() {
        return date;
    }

    public String getValue() {
        return value;
    }
}
