/*
 * County report row parsed from JSON, holding a company, its total, and daily or monthly values as
 * boxed Double lists that may hold nulls.
 */
package com.evvotro.gov.model;

import java.util.List;

/**
 * 县级发电报表的一行
 */
public class YTableDataModel {
    private String companyName;
    private String totalKw;
    private List<Double> dayDatas;
    private List<Double> monthDatas;

    public String getCompanyName() {
        return companyName;
    }

    public String getTotalKw() {
        return totalKw;
    }

    public List<Double> getDayDatas() {
        return dayDatas;
    }

    public List<Double> getMonthDatas() {
        return monthDatas;
    }
}
