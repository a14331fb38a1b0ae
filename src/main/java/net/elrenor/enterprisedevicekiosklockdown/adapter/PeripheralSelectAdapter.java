/*
 * Shows a fixed list of peripheral options, each row with a label, an icon and a checkbox whose
 * state comes from a boolean app setting keyed by the label itself. labels and icons are parallel
 * arrays indexed by row position. The constructor opens a KioskDatabase connection for each
 * adapter instance.
 */
package net.elrenor.enterprisedevicekiosklockdown.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class PeripheralSelectAdapter extends ArrayAdapter<String> {

    private final Activity activity;
    private final String[] labels;
    private final Integer[] icons;
    protected KioskDatabase dbHelper;


    public PeripheralSelectAdapter(Activity activity, String[] labels, Integer[] icons) {
        super(activity, R.layout.list_single, labels);

        this.activity = activity;
        this.labels = labels;
        this.icons = icons;
        dbHelper = new KioskDatabase(activity);
        //-- Open Database
        dbHelper.openDatabase();

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.list_single, null, true);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.txt);
        CheckBox checkBox = rowView.findViewById(R.id.checked);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.img);
        txtTitle.setText(labels[position]);
        imageView.setImageResource(icons[position]);
        for (int i = 0; i < labels.length; i++) {
            // A setting that is true checks the box and gives the icon the selected circle
            // background. A false or missing setting gives the plain background.
            boolean isChecked = KioskUtil.getAppSettingBoolean(activity, labels[position], false);
            checkBox.setChecked(isChecked);
            if (isChecked)
                imageView.setBackgroundDrawable(activity.getDrawable(R.drawable.circle_shape_bg_peripheral_select));
            else
                imageView.setBackgroundDrawable(activity.getDrawable(R.drawable.circle_shape_bg_peripheral));
        }

        return rowView;
    }


}
