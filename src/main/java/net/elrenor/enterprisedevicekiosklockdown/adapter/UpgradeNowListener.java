/*
 * Upgrade Now button of the upgrade dialog. It starts UpgradeToProActivity from the adapter's
 * activity, then finishes that activity, so going back from the upgrade screen does not return to
 * it.
 */
package net.elrenor.enterprisedevicekiosklockdown.adapter;

import android.content.DialogInterface;
import android.content.Intent;

import net.elrenor.enterprisedevicekiosklockdown.UpgradeToProActivity;

class UpgradeNowListener implements DialogInterface.OnClickListener {

    final ManageWebsiteAdapter adapter;

    UpgradeNowListener(ManageWebsiteAdapter manageWebsiteAdapter) {
        adapter = manageWebsiteAdapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(adapter.activity, UpgradeToProActivity.class);
        adapter.activity.startActivity(intent);
        adapter.activity.finish();
    }
}
