/*
 * Lists settings as rows with a name, an icon and a checkbox whose tick mirrors the boolean app
 * setting keyed by that name. Clicking the checkbox flips the stored value for the names "Wifi
 * Setting", "Bluetooth Setting" and "Mobile Data Setting", matched without regard to case. For any
 * other name, the tick changes on screen but nothing is stored. The constructor opens a
 * KioskDatabase for the adapter's lifetime.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class CustomListOfAllowedSettingsAdpater extends ArrayAdapter<String> {
    protected KioskDatabase settingsHelper;
    String logTag = "Custom List adpater";
    final Activity activity;
    final String[] settingNames;
    private final Integer[] settingIcons;

    public CustomListOfAllowedSettingsAdpater(Activity activity, String[] settingNames, Integer[] imgid) {

        super(activity, R.layout.list_single, settingNames);
        this.activity = activity;
        this.settingNames = settingNames;
        this.settingIcons = imgid;
        settingsHelper = new KioskDatabase(activity);
        settingsHelper.openDatabase();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();

        // A fresh row is inflated on every call, so the recycled view passed in is never reused.
        View rowView = inflater.inflate(R.layout.list_single, null, true);

        final TextView txtTitle = (TextView) rowView.findViewById(R.id.txt);

        final CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.checked);

        ImageView imageView = (ImageView) rowView.findViewById(R.id.img);


        txtTitle.setText(settingNames[position]);

        imageView.setImageResource(settingIcons[position]);
        // Each pass sets the same value, taken from the setting keyed by this row's name. A key
        // that was never stored shows as unchecked.
        for (int i = 0; i < settingNames.length; i++) {

            checkBox.setChecked(KioskUtil.getAppSettingBoolean(activity, settingNames[position].toString(), false));

        }
        // The listener flips the stored value instead of reading the checkbox, so the two stay in
        // step only if they matched when the row was bound. Example: stored true, a click writes
        // false and the box turns unchecked.
        checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rows whose names match none of the three branches fall through without a write.
                // The next rebind then restores the tick from the stored value.
                if (settingNames[position].toString().equalsIgnoreCase("Wifi Setting")) {
                    if (KioskUtil.getAppSettingBoolean(activity, settingNames[position].toString(), false)) {
                        KioskUtil.putAppSettingBoolean(activity, settingNames[position].toString(), false);
                        Log.d(logTag, KioskUtil.getAppSettingBoolean(activity, settingNames[position], false) + "Wifi False");

                    } else {
                        KioskUtil.putAppSettingBoolean(activity, settingNames[position].toString(), true);
                        Log.d(logTag, KioskUtil.getAppSettingBoolean(activity, settingNames[position], false) + "Wifi true");

                    }
                } else if (settingNames[position].toString().equalsIgnoreCase("Bluetooth Setting")) {
                    if (KioskUtil.getAppSettingBoolean(activity, settingNames[position].toString(), false)) {
                        KioskUtil.putAppSettingBoolean(activity, settingNames[position].toString(), false);
                        Log.d(logTag, KioskUtil.getAppSettingBoolean(activity, settingNames[position].toString(), false) + "Bluetooth False");

                    } else {
                        KioskUtil.putAppSettingBoolean(activity, settingNames[position].toString(), true);
                        Log.d(logTag, KioskUtil.getAppSettingBoolean(activity, settingNames[position].toString(), false) + "Bluetooth true");

                    }
                } else if (settingNames[position].toString().equalsIgnoreCase("Mobile Data Setting")) {
                    if (KioskUtil.getAppSettingBoolean(activity, settingNames[position].toString(), false)) {
                        KioskUtil.putAppSettingBoolean(activity, settingNames[position].toString(), false);
                        Log.d(logTag, KioskUtil.getAppSettingBoolean(activity, settingNames[position].toString(), false) + "Bluetooth False");

                    } else {
                        KioskUtil.putAppSettingBoolean(activity, settingNames[position].toString(), true);
                        Log.d(logTag, KioskUtil.getAppSettingBoolean(activity, settingNames[position].toString(), false) + "Bluetooth true");

                    }
                }

            }

        });

        return rowView;

    }
}
