/*
 * Stand-in for the Samsung Knox SDK's KioskMode (not Samsung's code): no Knox licence is active on
 * this machine, so nothing is blocked and every change is refused.
 */
package com.samsung.android.knox.kiosk;

import java.util.ArrayList;
import java.util.List;

public class KioskMode {

    public List<Integer> getAllBlockedHardwareKeys() {
        return new ArrayList<>();
    }

    public List<Integer> allowHardwareKeys(List<Integer> hwKeyId, boolean allow) {
        throw new SecurityException("No activated Knox licence on this device");
    }

    public boolean hideStatusBar(boolean hide) {
        throw new SecurityException("No activated Knox licence on this device");
    }

    public boolean wipeRecentTasks() {
        throw new SecurityException("No activated Knox licence on this device");
    }
}
