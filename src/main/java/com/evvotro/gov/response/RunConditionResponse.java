/*
 * Run-state reply holding three total counts plus per-area chart entries. Unlike the other reply
 * classes it has setters for the totals, so callers can overwrite them after parsing. chartData
 * has no setter and stays null when absent from the reply.
 */
package com.evvotro.gov.response;

import com.evvotro.gov.model.RunCondition;

import java.util.List;

/**
 * 生产企业运行状态的合计，以及每个地区一项的图表数据
 */
public class RunConditionResponse {
    private String normal;
    private String cropFailure;
    private String stopProduction;
    private List<RunCondition> chartData;

    public String getNormal() {
        return normal;
    }

    public void setNormal(String normal) {
        this.normal = normal;
    }

    public String getCropFailure() {
        return cropFailure;
    }

    public void setCropFailure(String cropFailure) {
        this.cropFailure = cropFailure;
    }

    public String getStopProduction() {
        return stopProduction;
    }

    public void setStopProduction(String stopProduction) {
        this.stopProduction = stopProduction;
    }

    public List<RunCondition> getChartData() {
        return chartData;
    }
}
