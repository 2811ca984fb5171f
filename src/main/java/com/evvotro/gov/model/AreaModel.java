/*
 * Filled by Gson from the area reply; getters only, so it is read-only after parsing.
 */
package com.evvotro.gov.model;

/**
 * 地区：area 为地区编码，value 为地区名称
 */
public class AreaModel {
    private String area;
    private String value;

    public String getArea() {
        return area;
    }

    public String getValue() {
        return value;
    }
}
