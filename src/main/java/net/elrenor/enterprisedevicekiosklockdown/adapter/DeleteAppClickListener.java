/*
 * Delete button handler for one app row; it only opens the confirmation dialog for its stored
 * position, and nothing is removed until the user confirms.
 */
package net.elrenor.enterprisedevicekiosklockdown.adapter;

import android.view.View;

class DeleteAppClickListener implements View.OnClickListener {

    final int position;
    final AllowedApplicationAdapter adapter;

    DeleteAppClickListener(AllowedApplicationAdapter allowedApplicationAdapter, int pos) {
        adapter = allowedApplicationAdapter;
        position = pos;
    }

    @Override
    public void onClick(View v) {

        adapter.confirmDelete(position);
    }
}
