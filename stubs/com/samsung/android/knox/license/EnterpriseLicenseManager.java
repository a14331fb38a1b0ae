/*
 * Stand-in for the Samsung Knox SDK's (legacy) EnterpriseLicenseManager (not Samsung's code). This
 * machine is no Samsung device: every activation is refused, and the result is broadcast to the
 * app the way the device's licence agent does, with ERROR_NULL_PARAMS for an empty key and
 * ERROR_INVALID_LICENSE otherwise.
 */
package com.samsung.android.knox.license;

import android.content.Context;
import android.content.Intent;

public class EnterpriseLicenseManager {

    private static final String ACTION_LICENSE_STATUS = "com.samsung.android.knox.intent.action.LICENSE_STATUS";
    private static final String EXTRA_LICENSE_STATUS = "com.samsung.android.knox.intent.extra.LICENSE_STATUS";
    private static final String EXTRA_LICENSE_ERROR_CODE = "com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE";
    private static final int ERROR_NULL_PARAMS = 101;
    private static final int ERROR_INVALID_LICENSE = 201;

    private final Context context;

    private EnterpriseLicenseManager(Context context) {
        this.context = context;
    }

    public static EnterpriseLicenseManager getInstance(Context context) {
        return new EnterpriseLicenseManager(context);
    }

    public void activateLicense(String licenseKey) {
        Intent intent = new Intent(ACTION_LICENSE_STATUS);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_LICENSE_STATUS, "fail");
        intent.putExtra(EXTRA_LICENSE_ERROR_CODE,
                licenseKey.isEmpty() ? ERROR_NULL_PARAMS : ERROR_INVALID_LICENSE);
        context.sendBroadcast(intent);
    }
}
