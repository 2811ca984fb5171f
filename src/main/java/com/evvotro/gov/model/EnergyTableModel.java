/*
 * One report row parsed from JSON, with its counts and totals kept as strings and its per-period
 * values as number lists.
 */
package com.evvotro.gov.model;

import java.util.List;

/**
 * 发电报表的一行：电厂数量、装机容量、总计，以及每日或每月的发电量
 */
public class EnergyTableModel {
    private String area;
    private String powerPlants;
    private String nw;
    private String gross;
    /**
     * Elements are boxed Double, so a list may hold null entries and readers should check each
     * value.
     */
    private List<Double> dayDatas;
    private List<Double> monthDatas;

    public String getArea() {
        return area;
    }

    public String getPowerPlants() {
        return powerPlants;
    }

    public String getNw() {
        return nw;
    }

    public String getGross() {
        return gross;
    }

    public List<Double> getDayDatas() {
        return dayDatas;
    }

    public List<Double> getMonthDatas() {
        return monthDatas;
    }
}
