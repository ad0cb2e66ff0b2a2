package com.xm.ark.ext;

/**
 * Options of SceneAdSdkExt.init; risk control is on unless switched off here.
 */
public class RiskParams {

    /**
     * Defaults to true, so the no-argument constructor leaves risk control switched on.
     */
    private boolean riskEnabled = true;

    public RiskParams() {
    }

    public RiskParams(boolean riskEnabled) {
        this.riskEnabled = riskEnabled;
    }

    public boolean isRiskEnabled() {
        return riskEnabled;
    }
}
