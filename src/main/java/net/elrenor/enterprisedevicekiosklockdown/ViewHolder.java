package net.elrenor.enterprisedevicekiosklockdown;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one InstalledApplicationAdapter row, kept in the row's tag.
 */
class ViewHolder {

    final InstalledApplicationAdapter adapter;
    CheckBox checkBox;
    TextView appName;
    TextView appPackage;
    ImageView appIcon;

    ViewHolder(InstalledApplicationAdapter adapter) {
        this.adapter = adapter;
    }
}
