/*
 * Cancel button of the website delete confirmation from ManageWebsiteAdapter.confirmDelete; it
 * only dismisses the dialog and leaves the database and list unchanged.
 */
package net.elrenor.enterprisedevicekiosklockdown.adapter;

import android.content.DialogInterface;

class DeleteWebsiteCancelListener implements DialogInterface.OnClickListener {

    final ManageWebsiteAdapter adapter;

    DeleteWebsiteCancelListener(ManageWebsiteAdapter manageWebsiteAdapter) {
        adapter = manageWebsiteAdapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }


}
