/*
 * Handles the Cancel button of the delete-app confirmation dialog from
 * AllowedApplicationAdapter.confirmDelete, closing the dialog without touching the database or the
 * list.
 */
package net.elrenor.enterprisedevicekiosklockdown.adapter;

import android.content.DialogInterface;

class AllowedAppCancelListener implements DialogInterface.OnClickListener {

    final AllowedApplicationAdapter adapter;

    AllowedAppCancelListener(AllowedApplicationAdapter allowedApplicationAdapter) {
        adapter = allowedApplicationAdapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }


}
