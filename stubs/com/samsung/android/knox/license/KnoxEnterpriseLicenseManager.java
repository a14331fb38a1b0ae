/*
 * Stand-in for the Samsung Knox SDK's KnoxEnterpriseLicenseManager (not Samsung's code). This
 * machine is no Samsung device: every activation and deactivation is refused, and the result is
 * broadcast to the app the way the device's licence agent does, with
 * ERROR_NULL_PARAMS for an empty key and ERROR_INVALID_LICENSE otherwise.
 */
package com.samsung.android.knox.license;

import android.content.Context;
import android.content.Intent;

public class KnoxEnterpriseLicenseManager {

    private static final String ACTION_LICENSE_STATUS = "com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS";
    private static final String EXTRA_LICENSE_STATUS = "com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS";
    private static final String EXTRA_LICENSE_ERROR_CODE = "com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE";
    private static final String EXTRA_LICENSE_RESULT_TYPE = "com.samsung.android.knox.intent.extra.KNOX_LICENSE_RESULT_TYPE";
    private static final int ERROR_NULL_PARAMS = 101;
    private static final int ERROR_INVALID_LICENSE = 201;
    private static final int LICENSE_RESULT_TYPE_ACTIVATION = 800;
    private static final int LICENSE_RESULT_TYPE_DEACTIVATION = 802;

    private final Context context;

    private KnoxEnterpriseLicenseManager(Context context) {
        this.context = context;
    }

    public static KnoxEnterpriseLicenseManager getInstance(Context context) {
        return new KnoxEnterpriseLicenseManager(context);
    }

    public void activateLicense(String licenseKey) {
        refuse(licenseKey, LICENSE_RESULT_TYPE_ACTIVATION);
    }

    public void deActivateLicense(String licenseKey) {
        refuse(licenseKey, LICENSE_RESULT_TYPE_DEACTIVATION);
    }

    private void refuse(String licenseKey, int resultType) {
        Intent intent = new Intent(ACTION_LICENSE_STATUS);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_LICENSE_STATUS, "fail");
        intent.putExtra(EXTRA_LICENSE_ERROR_CODE,
                licenseKey.isEmpty() ? ERROR_NULL_PARAMS : ERROR_INVALID_LICENSE);
        intent.putExtra(EXTRA_LICENSE_RESULT_TYPE, resultType);
        context.sendBroadcast(intent);
    }
}
