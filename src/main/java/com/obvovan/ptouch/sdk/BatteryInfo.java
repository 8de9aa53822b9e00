package com.obvovan.ptouch.sdk;

/**
 * A printer's battery: charge level in percent and whether it is charging.
 */
public class BatteryInfo {
    private final int chargeLevel;
    private final boolean charging;

    public BatteryInfo(int chargeLevel, boolean charging) {
        this.chargeLevel = chargeLevel;
        this.charging = charging;
    }

    public int getChargeLevel() {
        return chargeLevel;
    }

    public boolean isCharging() {
        return charging;
    }
}
