/*
 * Parsed from JSON; both the bucket label and its count stay strings, so counts need parsing
 * before summing.
 */
package com.evvotro.gov.model;

/**
 * 负荷分布：负荷区间 category 及落在其中的次数 value
 */
public class LoadDiffusionModel {
    private String category;
    private String value;

    public String getCategory() {
        return category;
    }

    public String getValue() {
        return value;
    }
}
