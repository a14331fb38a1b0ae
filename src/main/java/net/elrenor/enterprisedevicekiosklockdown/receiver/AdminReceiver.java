package net.elrenor.enterprisedevicekiosklockdown.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device administrator (policies in xml/device_admin.xml): its component is what
 * DevicePolicyManager is asked to activate and checks with isAdminActive.
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
