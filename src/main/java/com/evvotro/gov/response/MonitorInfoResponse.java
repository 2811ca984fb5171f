/*
 * Parsed monitor summary; the three counts arrive as strings and need parsing before any
 * arithmetic.
 */
package com.evvotro.gov.response;

/**
 * 企业监测信息：监测总数、离线数、企业数
 */
public class MonitorInfoResponse {
    private String total;
    private String offline;
    private String customer;

    public String getTotal() {
        return total;
    }

    public String getOffline() {
        return offline;
    }

    public String getCustomer() {
        return customer;
    }
}
