/*
 * Delete button handler for one website row, gated on the stored "upgrade_status" app setting.
 */
package net.elrenor.enterprisedevicekiosklockdown.adapter;

import android.view.View;

import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

class DeleteWebsiteClickListener implements View.OnClickListener {

    final int position;
    final ManageWebsiteAdapter adapter;

    DeleteWebsiteClickListener(ManageWebsiteAdapter manageWebsiteAdapter, int pos) {
        adapter = manageWebsiteAdapter;
        position = pos;
    }

    @Override
    public void onClick(View v) {
        // Only the exact value "1" opens the delete confirmation. A missing setting defaults to
        // "0", and any value other than "1" shows the upgrade dialog instead.
        if (KioskUtil.getAppSettingString(adapter.activity,
                "upgrade_status", "0").toString().
                equals("1")) {
            adapter.confirmDelete(position);
        } else {
            String Message = "In free version you can not remove website.\n\n" +
                    "To remove this limitation and to enable other Pro features, kindly Upgrade.";
            adapter.showUpgradeDialog(Message);
        }
    }
}
