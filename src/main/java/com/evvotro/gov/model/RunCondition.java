/*
 * One area's entry in the run-state chart, parsed from JSON, where title labels the entry and the
 * three counts are strings.
 */
package com.evvotro.gov.model;

/**
 * 生产企业运行状态：正常、减产、停产的企业数
 */
public class RunCondition {
    private String title;
    private String normal;
    private String cropFailure;
    private String stopProduction;

    public String getTitle() {
        return title;
    }

    public String getNormal() {
        return normal;
    }

    public String getCropFailure() {
        return cropFailure;
    }

    public String getStopProduction() {
        return stopProduction;
    }
}
