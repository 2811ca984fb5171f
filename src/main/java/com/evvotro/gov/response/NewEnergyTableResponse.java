/*
 * Two parallel lists of EnergyTableModel rows, one per new-energy kind; either stays null if
 * absent from the reply.
 */
package com.evvotro.gov.response;

import com.evvotro.gov.model.EnergyTableModel;

import java.util.List;

/**
 * 新能源报表：光伏 pv 与风电 wp
 */
public class NewEnergyTableResponse {
    private List<EnergyTableModel> pv;
    private List<EnergyTableModel> wp;

    public List<EnergyTableModel> getPv() {
        return pv;
    }

    public List<EnergyTableModel> getWp() {
        return wp;
    }
}
