/*
 * Shows the same kind of checkbox app list as AllowedAppsFragment, but ticked apps go into
 * KioskUtil.appDetailsList marked as hidden. The list arrives through newInstance as a serialized
 * argument and is read back in onCreate. onCreateView inflates the layout and binds an
 * AppListAdapter over that same list. Each tap on a row flips its checkbox. Ticking sets the
 * entry's system-app and hide-icon values to 1 and adds it to the shared list; unticking removes
 * it again.
 */
package net.elrenor.enterprisedevicekiosklockdown.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.adapter.AppListAdapter;
import net.elrenor.enterprisedevicekiosklockdown.pojo.AppDetails;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class HiddenAppsFragment extends Fragment implements AdapterView.OnItemClickListener {

    public ListView listView;
    public AppListAdapter adapter = null;
    private View rootView;
    CheckBox checkBox;
    /**
     * This list is replaced in onCreate with the one from the arguments before setUpList hands it
     * to the adapter.
     */
    ArrayList<AppDetails> apps = new ArrayList<>();

    private void setUpList() {

        // This looks up the platform list id, so the inflated layout must contain a ListView with
        // android.R.id.list.
        listView = rootView.findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        // The adapter and the click handler share this list, so a row position maps directly to an
        // entry in apps.
        adapter = new AppListAdapter(getContext(), R.layout.app_list_checkbox, apps);
        listView.setAdapter(adapter);

    }


    public static HiddenAppsFragment newInstance(int index, ArrayList<AppDetails> allApps) {
        HiddenAppsFragment f = new HiddenAppsFragment();
        Bundle args = new Bundle();
        args.putInt("position", index);
        // The list is stored under "array", the key onCreate reads it from.
        args.putSerializable("array", allApps);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments().getInt("position");
        // The cast is unchecked. The fragment must be created through newInstance, or
        // getArguments() is null here.
        apps = (ArrayList<AppDetails>) getArguments().getSerializable("array");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView =  inflater.inflate(R.layout.activity_apps_listview, container, false);
        setUpList();
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        checkBox = view.findViewById(R.id.cb_app);
        // An unticked row means the app is not yet chosen. For example, the first tap adds the
        // entry and a second tap on the same row removes it.
        if (!checkBox.isChecked()) {
            checkBox.setChecked(true);
            AppDetails appDetails = apps.get(position);
            // The value 1 here is what separates hidden apps from allowed ones, where
            // AllowedAppsFragment writes 0.
            appDetails.setSystemApp(1);
            appDetails.setHideIconinHomescreen(1);
            KioskUtil.appDetailsList.add(appDetails);
        } else {
            checkBox.setChecked(false);
            AppDetails appDetails = apps.get(position);
            // This removes the same AppDetails instance that the ticking branch added, taken from
            // apps at this position.
            KioskUtil.appDetailsList.remove(appDetails);
        }

    }
}
