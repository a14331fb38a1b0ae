/*
 * Edit button handler for one website row, applying the same "upgrade_status" check as the delete
 * button.
 */
package net.elrenor.enterprisedevicekiosklockdown.adapter;

import android.view.View;

import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

class EditWebsiteClickListener implements View.OnClickListener {

    final int position;
    final ManageWebsiteAdapter adapter;

    EditWebsiteClickListener(ManageWebsiteAdapter manageWebsiteAdapter, int pos) {
        adapter = manageWebsiteAdapter;
        position = pos;
    }

    @Override
    public void onClick(View v) {


        // Only "1" opens the edit screen through editWebsite. A missing setting reads as "0", and
        // any other value shows the upgrade dialog with the customise message.
        if (KioskUtil.getAppSettingString(adapter.activity,
                "upgrade_status", "0").toString().
                equals("1")) {
            adapter.editWebsite(position);
        } else {
            String messages = "In free version you can not customize website.\n\n" +
                    "To remove this limitation and to enable other Pro features, kindly Upgrade.";
            adapter.showUpgradeDialog(messages);
        }
    }
}
