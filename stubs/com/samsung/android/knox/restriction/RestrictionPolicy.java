/*
 * Stand-in for the Samsung Knox SDK's RestrictionPolicy (not Samsung's code): no Knox licence is
 * active on this machine, so every change is refused.
 */
package com.samsung.android.knox.restriction;

public class RestrictionPolicy {

    public boolean allowFactoryReset(boolean allow) {
        throw new SecurityException("No activated Knox licence on this device");
    }

    public boolean allowSafeMode(boolean allow) {
        throw new SecurityException("No activated Knox licence on this device");
    }

    public boolean allowOTAUpgrade(boolean allow) {
        throw new SecurityException("No activated Knox licence on this device");
    }

    public boolean setSdCardState(boolean enable) {
        throw new SecurityException("No activated Knox licence on this device");
    }

    public boolean allowPowerOff(boolean allow) {
        throw new SecurityException("No activated Knox licence on this device");
    }

    public boolean setUsbTethering(boolean enable) {
        throw new SecurityException("No activated Knox licence on this device");
    }

    public boolean setUsbMediaPlayerAvailability(boolean enable) {
        throw new SecurityException("No activated Knox licence on this device");
    }

    public boolean setUsbDebuggingEnabled(boolean enable) {
        throw new SecurityException("No activated Knox licence on this device");
    }

    public boolean allowUsbHostStorage(boolean allow) {
        throw new SecurityException("No activated Knox licence on this device");
    }
}
