/*
 * Chart point parsed from JSON, holding a kW value with its month and day, all kept as strings.
 */
package com.evvotro.gov.model;

/**
 * 县级发电折线图的一个点
 */
public class YChartDataModel {
    private String kW;
    private String month;
    private String day;

    public String getKW() {
        return kW;
    }

    public String getMonth() {
        return month;
    }

    public String getDay() {
        return day;
    }
}
