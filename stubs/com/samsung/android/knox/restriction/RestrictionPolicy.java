/*
 * Stand-in for the Samsung Knox SDK's RestrictionPolicy (not Samsung's code): no Knox licence is
 * active on this machine, so every change is refused.
 */
package com.samsung.android.knox.restriction;

public class RestrictionPolicy {

    private static boolean refuse() {
        throw new SecurityException("No activated Knox licence on this device");
    }

    public boolean allowFactoryReset(boolean allow) {
        return refuse();
    }

    public boolean allowSafeMode(boolean allow) {
        return refuse();
    }

    public boolean allowOTAUpgrade(boolean allow) {
        return refuse();
    }

    public boolean setSdCardState(boolean enable) {
        return refuse();
    }

    public boolean allowPowerOff(boolean allow) {
        return refuse();
    }

    public boolean setUsbTethering(boolean enable) {
        return refuse();
    }

    public boolean setUsbMediaPlayerAvailability(boolean enable) {
        return refuse();
    }

    public boolean setUsbDebuggingEnabled(boolean enable) {
        return refuse();
    }

    public boolean allowUsbHostStorage(boolean allow) {
        return refuse();
    }
}
