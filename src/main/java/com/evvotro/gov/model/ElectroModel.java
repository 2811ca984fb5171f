/*
 * Electricity record for one area and industry, parsed from JSON, with its four time-of-use
 * readings kept as strings. Callers must parse them before doing arithmetic.
 */
package com.evvotro.gov.model;

/**
 * 用电量：jTpe 尖、fTpe 峰、pTpe 平、gTpe 谷
 */
public class ElectroModel {
    private String area;
    private String industry;
    private String jTpe;
    private String pTpe;
    private String fTpe;
    private String gTpe;

    public String getArea() {
        return area;
    }

    public String getIndustry() {
        return industry;
    }

    public String getjTpe() {
        return jTpe;
    }

    public String getpTpe() {
        return pTpe;
    }

    public String getfTpe() {
        return fTpe;
    }

    public String getgTpe() {
        return gTpe;
    }
}
