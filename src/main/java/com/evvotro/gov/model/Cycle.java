/*
 * The two report cycles, each carrying the lowercase string sent to the server.
 */
package com.evvotro.gov.model;

/**
 * 报表统计周期，值为请求参数 type
 */
public enum Cycle {
    YEAR("year"),
    MONTH("month");

    private final String value;

    Cycle(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
