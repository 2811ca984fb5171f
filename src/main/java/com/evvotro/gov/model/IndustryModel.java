/*
 * Industry record parsed from JSON, holding a code and the name IndustryAdapter displays.
 */
package com.evvotro.gov.model;

/**
 * 行业
 */
public class IndustryModel {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
