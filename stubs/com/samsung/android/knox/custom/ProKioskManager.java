/*
 * Stand-in for the Samsung Knox SDK's ProKioskManager (not Samsung's code): no Knox licence is
 * active on this machine, so the change is refused.
 */
package com.samsung.android.knox.custom;

public class ProKioskManager {

    public int setHomeActivity(String packageName) {
        throw new SecurityException("No activated Knox licence on this device");
    }
}
