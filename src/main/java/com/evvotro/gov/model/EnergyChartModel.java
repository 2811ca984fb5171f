/*
 * One area's point for the generation chart, parsed from JSON, with every value, the new-energy
 * split included, kept as a string.
 */
package com.evvotro.gov.model;

/**
 * 发电图表：各地区的发电量，新能源分光伏 pv、风电 wp
 */
public class EnergyChartModel {
    private String area;
    private String value;
    private String pv;
    private String wp;

    public String getArea() {
        return area;
    }

    public String getValue() {
        return value;
    }

    public String getPv() {
        return pv;
    }

    public String getWp() {
        return wp;
    }
}
