/*
 * Daily load features parsed from JSON. Every field, the date included, is a string, so ordering
 * days relies on the fixed-width yyyy-MM-dd text sorting in date order.
 */
package com.evvotro.gov.model;

/**
 * 负荷特性：某日(yyyy-MM-dd)的气温与时段、全天的负荷极值
 */
public class LoadFeatureModel {
    private String date;
    private String maxTemp;
    private String minTemp;
    /**
     * Gson matches fields by name, so the order of these declarations does not affect parsing.
     */
    private String timeMinimumLoad;
    private String timeMaximumLoad;
    private String dayMinimumLoad;
    private String dayMaximumLoad;

    public String getDate() {
        return date;
    }

    public String getMaxTemp() {
        return maxTemp;
    }

    public String getMinTemp() {
        return minTemp;
    }

    public String getTimeMinimumLoad() {
        return timeMinimumLoad;
    }

    public String getTimeMaximumLoad() {
        return timeMaximumLoad;
    }

    public String getDayMinimumLoad() {
        return dayMinimumLoad;
    }

    public String getDayMaximumLoad() {
        return dayMaximumLoad;
    }
}
