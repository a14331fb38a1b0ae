/*
 * Builds one row per settings title, showing the title and its icon only when the stored boolean
 * keyed by that title is true, and hiding both views otherwise. Each getView call inflates a new
 * row instead of reusing the recycled view passed in. The constructor also opens a KioskDatabase
 * tied to the activity.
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

public class SettingsListAdapter extends ArrayAdapter<String> {

    private final Activity activity;
    private final String[] settingTitles;
    private final Integer[] settingIcons;
    protected KioskDatabase database;
    int enabledCount;
    String logTag = "CustomListSettingAdapter";

    public SettingsListAdapter(Activity activity, String[] settingTitles, Integer[] settingIcons, int enabledCount) {
        // The titles array backs the ArrayAdapter, so the row count equals settingTitles.length.
        super(activity, R.layout.list_single_setting, settingTitles);
        this.activity = activity;
        this.settingTitles = settingTitles;
        this.settingIcons = settingIcons;
        this.enabledCount = enabledCount;

        database = new KioskDatabase(activity);
        database.openDatabase();

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with a null parent, so the attachToRoot argument has no effect and the row is
        // returned unattached.
        View rowView = inflater.inflate(R.layout.list_single_setting, null, true);

        TextView txtTitle = (TextView) rowView.findViewById(R.id.txt);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.img);

        imageView.setBackgroundDrawable(activity.getDrawable(R.drawable.circle_shape_bg_peripheral_select));
        Log.i(logTag, enabledCount + "----Counter");
        // The body doesn't depend on i, so each pass repeats the same check; when enabledCount is
        // 0 the loop never runs and the row keeps the layout's default views.
        for (int i = 1; i <= enabledCount; i++) {
            if (KioskUtil.getAppSettingBoolean(activity, settingTitles[position], false)) {
                txtTitle.setText(settingTitles[position]);
                imageView.setImageResource(settingIcons[position]);
            } else {
                // GONE removes the views from layout, but the row itself stays in the list.
                txtTitle.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
            }
        }


        return rowView;
    }
}
