/*
 * Shows the websites stored in the kiosk database as a vertical list. onCreate turns on the action
 * bar's up arrow and applies a theme color read from app settings. It then copies every row of the
 * website cursor into WebsiteNames objects and gives that list to a WebsiteAdapter on a
 * RecyclerView. Tapping the up arrow goes back through onBackPressed.
 */
package net.elrenor.allowedwebsites;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.pojo.WebsiteNames;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class AllowedWebsiteActivity extends AppCompatActivity {

    KioskDatabase databaseHelper;
    List<WebsiteNames> websiteNames;
    RecyclerView recyclerView;
    WebsiteAdapter adapter;
    public ActionBar actionBar;


    /**
     * Reads the "color_code" setting, defaulting to "#990D00", and uses it for the action bar
     * background. The status bar gets a darker shade of it, but only on API 21 and later, because
     * setStatusBarColor exists from Lollipop on. Relies on actionBar having been assigned in
     * onCreate.
     */
    private void applyThemeColor() {
        String themeColorCode = KioskUtil.getAppSettingString(getApplicationContext(), "color_code", "#990D00");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            getWindow().setStatusBarColor(KioskUtil.darkenColor(Color.parseColor(themeColorCode)));
        }
        // A stored code other than the default is parsed and applied; otherwise the default color
        // is applied directly.
        if(!themeColorCode.equals("#990D00")){
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(themeColorCode)));
        }else
        {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#990D00")));
        }

        actionBar.setDisplayShowTitleEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allowed_website);
        actionBar = getSupportActionBar();
        if(actionBar!=null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        applyThemeColor();

        setTitle(R.string.activity_title_web_pages);

        // get all websites here
        databaseHelper = new KioskDatabase(this);
        databaseHelper.openDatabase();

        websiteNames = new ArrayList<>();

        // Declared outside the try so the finally block can close the cursor even when reading
        // fails.
        Cursor dbCursor = null;
        try{
            dbCursor = databaseHelper.getWebsiteNames();
            Log.d("limit of cursor",dbCursor.getCount()+"--cursor");
            // Walks the rows from first until past last; with an empty cursor, moveToFirst leaves
            // it after last, so the list stays empty.
            dbCursor.moveToFirst();
            while(!dbCursor.isAfterLast())
            {
                // Columns are looked up by name on each row; "websitelink" fills websiteName,
                // while "websitename" fills the display text.
                String websiteLink = dbCursor.getString(dbCursor.getColumnIndex("websitelink"));
                String websiteDisplay = dbCursor.getString(dbCursor.getColumnIndex("websitename"));
                int subdomain = dbCursor.getInt(dbCursor.getColumnIndex("subdomain"));
                int startup = dbCursor.getInt(dbCursor.getColumnIndex("startup"));
                WebsiteNames websiteNames1 = new WebsiteNames();
                websiteNames1.setWebsiteName(websiteLink);
                websiteNames1.setWebsiteDisplay(websiteDisplay);
                websiteNames1.setSubdomain(subdomain);
                websiteNames1.setStartup(startup);
                websiteNames.add(websiteNames1);
                dbCursor.moveToNext();
            }

        }catch(Exception e){
            e.printStackTrace();
            finish();
        }finally{
            if(dbCursor != null)
            {
                dbCursor.close();
            }
        }

        recyclerView = (RecyclerView) findViewById(R.id.allowedWebSiteRecListView);
        // The adapter receives the same list instance built above.
        adapter = new WebsiteAdapter(AllowedWebsiteActivity.this,websiteNames);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Draws a vertical divider between rows to match the vertical linear layout.
        recyclerView.addItemDecoration(new DividerItemDecoration(AllowedWebsiteActivity.this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and is handled as back;
        // every item id returns true, so no item is passed on to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return true;
        }
    }
}
