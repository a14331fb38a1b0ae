/*
 * Stand-in for the Samsung Knox SDK's CustomDeviceManager (not Samsung's code).
 */
package com.samsung.android.knox.custom;

public class CustomDeviceManager {

    private static final CustomDeviceManager INSTANCE = new CustomDeviceManager();

    public static CustomDeviceManager getInstance() {
        return INSTANCE;
    }

    public ProKioskManager getProKioskManager() {
        return new ProKioskManager();
    }
}
