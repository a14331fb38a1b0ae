/*
 * Cancel button of the upgrade dialog from ManageWebsiteAdapter.showUpgradeDialog; it dismisses
 * the dialog and leaves the current screen and settings unchanged.
 */
package net.elrenor.enterprisedevicekiosklockdown.adapter;

import android.content.DialogInterface;

class UpgradeCancelListener implements DialogInterface.OnClickListener {

    final ManageWebsiteAdapter adapter;

    UpgradeCancelListener(ManageWebsiteAdapter manageWebsiteAdapter) {
        adapter = manageWebsiteAdapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
