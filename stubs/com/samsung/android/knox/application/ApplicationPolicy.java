/*
 * Stand-in for the Samsung Knox SDK's ApplicationPolicy (not Samsung's code): no Knox licence is
 * active on this machine, so every change is refused.
 */
package com.samsung.android.knox.application;

public class ApplicationPolicy {

    public boolean setApplicationInstallationMode(int mode) {
        throw new SecurityException("No activated Knox licence on this device");
    }

    public boolean setApplicationUninstallationMode(int mode) {
        throw new SecurityException("No activated Knox licence on this device");
    }
}
