/*
 * Stand-in for the Samsung Knox SDK's EnterpriseDeviceManager (not Samsung's code). Knox is a
 * Samsung device's API; this machine is no Samsung device and holds no activated Knox licence, so
 * the policies handed out here refuse every change (SecurityException) and report nothing blocked;
 * the Knox API level is 0.
 */
package com.samsung.android.knox;

import android.content.Context;

import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.kiosk.KioskMode;
import com.samsung.android.knox.multiuser.MultiUserManager;
import com.samsung.android.knox.restriction.RestrictionPolicy;

public class EnterpriseDeviceManager {

    public static EnterpriseDeviceManager getInstance(Context context) {
        return new EnterpriseDeviceManager();
    }

    public static int getAPILevel() {
        return 0;
    }

    public KioskMode getKioskMode() {
        return new KioskMode();
    }

    public RestrictionPolicy getRestrictionPolicy() {
        return new RestrictionPolicy();
    }

    public ApplicationPolicy getApplicationPolicy() {
        return new ApplicationPolicy();
    }

    public MultiUserManager getMultiUserManager() {
        return new MultiUserManager();
    }
}
