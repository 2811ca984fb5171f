/*
 * Parsed real-time load reply whose load value stays a string as sent.
 */
package com.evvotro.gov.response;

/**
 * 实时负荷
 */
public class RealTimeLoadResponse {
    private String load;

    public String getLoad() {
        return load;
    }
}
