/*
 * Writes a checkbox's new checked state into the adapter's checkedStates, using the view's tag as
 * the index; that tag must be an in-range Integer.
 */
package net.elrenor.enterprisedevicekiosklockdown.adapter;

import android.widget.CompoundButton;

class AppCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final AllowedApplicationAdapter adapter;

    AppCheckedListener(AllowedApplicationAdapter allowedApplicationAdapter) {
        adapter = allowedApplicationAdapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        adapter.checkedStates.set((Integer) v.getTag(), isChecked);
    }
}
