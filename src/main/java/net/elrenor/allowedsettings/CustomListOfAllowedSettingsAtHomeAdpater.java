/*
 * Shows one row per setting name, with its text and icon only when the boolean app setting keyed
 * by that name is true; otherwise the row's text and image are hidden. The constructor also opens
 * a KioskDatabase that stays open with the adapter.
 */
package net.elrenor.allowedsettings;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class CustomListOfAllowedSettingsAtHomeAdpater extends ArrayAdapter<String> {
    protected KioskDatabase settingsHelper;
    private final Activity activity;
    /**
     * Holds the row labels, which also serve as the preference keys; settingIcons must have an
     * entry at every index used here.
     */
    private final String[] settingNames;
    private final Integer[] settingIcons;
    /**
     * The check in getView runs this many times and gives the same result on each pass. With
     * counter 0 or below, the row keeps the layout's default text and image.
     */
    int counter;
    String logTag = "CustomListSettingAdapter";

    public CustomListOfAllowedSettingsAtHomeAdpater(Activity activity, String[] settingNames, Integer[] imgid, int counter) {

        super(activity, R.layout.list_single_setting, settingNames);

        this.activity = activity;
        this.settingNames = settingNames;
        this.settingIcons = imgid;
        this.counter = counter;
        settingsHelper = new KioskDatabase(activity);
        settingsHelper.openDatabase();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();

        // A fresh row is inflated on every call, so the recycled view passed in is never reused.
        View rowView = inflater.inflate(R.layout.list_single_setting, null, true);

        final TextView txtTitle = (TextView) rowView.findViewById(R.id.txt);

        ImageView imageView = (ImageView) rowView.findViewById(R.id.img);

        Log.d(logTag, counter + "----Counter");
        for (int i = 1; i <= counter; i++) {
            // A key that was never stored reads as false, so the row's content is hidden.
            if (KioskUtil.getAppSettingBoolean(activity, settingNames[position].toString(), false)) {

                txtTitle.setText(settingNames[position]);
                imageView.setImageResource(settingIcons[position]);
            } else {
                txtTitle.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
            }
        }
        return rowView;

    }
}
