/*
 * Lets the user type to find one of a fixed set of settings labels and open the matching screen.
 * Each keystroke filters an ArrayAdapter. afterTextChanged shows or hides the list at once, and a
 * check 100 ms later hides it again if the asynchronous filter left no matches. A tap maps the
 * chosen label to an activity, starts it and finishes this one, while the hardware back key starts
 * UserSettingsActivity instead. onResume reapplies the theme from the shared KioskUtil.THEME_RES.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class SearchViewActivity extends AppCompatActivity {

    /**
     * Kept as a field so onResume can pass it to ThemeHelper; it can be null, which is why
     * onCreate checks it.
     */
    public androidx.appcompat.app.ActionBar actionBar;
    ArrayAdapter<String> searchAdapter;
    EditText searchInput;
    /**
     * Read once when the activity object is created; both the label setup and the tap handler test
     * it.
     */
    String manufacturer = android.os.Build.MANUFACTURER;
    private ListView resultsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_view);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        // Labels shown in the list, each matched by exact text in onItemClick. The last slot
        // starts empty and is filled for one manufacturer only, so index 13 must stay in step with
        // this array.
        String[] countries = {"Settings", "All Applications", "Allowed Applications", "Single Application Mode",
                "Manage Websites", "Import/Export Settings", "Peripheral Settings", "About GoKiosk", "Export Settings",
                "Scheduling", "System Setting", "Activate Pro Version", "Add Website", "",
        };

        // Locate the ListView in activity_search_view.xml
        resultsList = findViewById(R.id.list_view);
        searchInput = findViewById(R.id.inputSearch);

        // Null and blank manufacturer strings are skipped before the case-insensitive comparison.
        if (manufacturer != null && !manufacturer.trim().isEmpty()) {
            if (manufacturer.equalsIgnoreCase("samsung")) {
                countries[13] = "Samsung KNOX Settings";
            }
        }
        searchAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.search_list_item, R.id.listname, countries);
        resultsList.setAdapter(searchAdapter);
        // Hidden until the user types, so an empty search shows nothing.
        resultsList.setVisibility(View.GONE);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // Each keystroke starts a new filter pass and schedules its own delayed visibility
                // check.
                searchAdapter.getFilter().filter(s);

                // Filtering runs asynchronously, so check the result count after a delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This runs 100 ms after afterTextChanged, so its choice overrides the
                        // text-based one made there.
                        if (searchAdapter.getCount() == 0 || searchInput.getText().length() == 0) {
                            resultsList.setVisibility(View.GONE);
                        } else {
                            resultsList.setVisibility(View.VISIBLE);
                        }
                    }
                }, 100); // Delay in millis

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Decides from the text alone, before the filter result is known: typing shows the
                // list at once, and clearing the field hides it.
                if (s.toString().equals("")) {
                    resultsList.setVisibility(View.GONE);
                } else {
                    resultsList.setVisibility(View.VISIBLE);
                }
            }
        });

        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Position i refers to the filtered list, so the label is read back from the
                // adapter rather than from the countries array.
                String selectedItem = searchAdapter.getItem(i);
                if (selectedItem == null) {
                    return;
                }
                Intent intent = null;
                // A label with no case here, or a case whose condition fails, leaves intent null,
                // and the tap does nothing.
                switch (selectedItem) {
                    case "Settings":
                        intent = new Intent(SearchViewActivity.this, UserSettingsActivity.class);
                        break;

                    case "All Applications":
                        intent = new Intent(SearchViewActivity.this, InstalledApplicationListActivity.class);
                        break;

                    case "Allowed Applications":
                        intent = new Intent(SearchViewActivity.this, AllowedApplicationListActivity.class);
                        break;

                    case "Manage Websites":
                        // The websites screen opens only when the subscribe_for_web setting is 1.
                        if (KioskUtil.getAppSettingInt(getApplicationContext(), "subscribe_for_web", 0) == 1) {
                            intent = new Intent(SearchViewActivity.this, BrowserSettingActivity.class);
                        }
                        break;

                    case "Import/Export Settings":
                        intent = new Intent(SearchViewActivity.this, ImportExportSettings.class);
                        break;

                    case "Peripheral Settings":
                        intent = new Intent(SearchViewActivity.this, AllowedSettingsActivity.class);
                        break;

                    case "About GoKiosk":
                        intent = new Intent(SearchViewActivity.this, AppInfoActivity.class);
                        break;

                    case "Export Settings":
                        intent = new Intent(SearchViewActivity.this, ActivityImportOrExportSettings.class);
                        // The is_from_export extra is set to true for the started screen to read.
                        intent.putExtra("is_from_export", true);
                        break;

                    case "Scheduling":
                        intent = new Intent(SearchViewActivity.this, ScheduledSetting.class);
                        break;

                    case "Single Application Mode":
                        intent = new Intent(SearchViewActivity.this, SingleAppModeActivity.class);
                        break;

                    case "System Setting":
                        // Opens the system settings screen and returns early, so this activity is
                        // not finished and stays underneath.
                        startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);
                        return;

                    case "Activate Pro Version":
                        intent = new Intent(SearchViewActivity.this, ActivateAppActivity.class);
                        break;

                    case "Samsung KNOX Settings":
                        // Re-checks the manufacturer, so this label opens its screen only on that
                        // manufacturer's devices.
                        if (manufacturer != null && !manufacturer.trim().isEmpty()) {
                            if (manufacturer.equalsIgnoreCase("samsung")) {
                                intent = new Intent(SearchViewActivity.this, ActivitySamsungKnoxSettings.class);
                            }
                        }
                        break;
                    case "Add Website":
                        intent = new Intent(SearchViewActivity.this, AddWebsiteActivity.class);
                        break;
                    default:
                        break;
                }
                // Finishing only after a screen has been started keeps this activity open when the
                // tap leads nowhere.
                if (null != intent) {
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        // The back key is reported as consumed. It starts UserSettingsActivity in a new task with
        // RESULT_OK set, and this method does not finish the activity.
        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(this, UserSettingsActivity.class);
                setResult(RESULT_OK);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return true;
        }

        return super.onKeyDown(keycode, e);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow calls onBackPressed directly rather than sending a key event, so it does
        // not take the onKeyDown path. true is returned for every item.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // THEME_RES is a static field set elsewhere, for example by RunTimePermissionInfoActivity
        // from the stored primary color. It is read on every resume, so a value changed while this
        // activity was paused is picked up, and then ThemeHelper is applied to the window and
        // action bar.
        setTheme(KioskUtil.THEME_RES);
        new ThemeHelper(this);
        ThemeHelper.applyThemeColors(getWindow(), actionBar);
    }
}
