/*
 * Stand-in for com.taigu.framework.update.UpdateConfig of the app's outside framework, which can't
 * be had: whether the update dialog forces the update.
 */
package com.taigu.framework.update;

public class UpdateConfig {

    private boolean updateForce;

    public void setUpdateForce(boolean updateForce) {
        this.updateForce = updateForce;
    }

    public boolean isUpdateForce() {
        return updateForce;
    }
}
