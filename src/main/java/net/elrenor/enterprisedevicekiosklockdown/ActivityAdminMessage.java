/*
 * Shows the admin messages stored in the kiosk database as a list and keeps that list in sync
 * while the screen is open. loadMessages walks the cursor from its last row to its first. For each
 * row it Base64-decodes the body as UTF-8, turns the stored millisecond time into a relative label
 * through formatTimeAgo, and picks a random row color. onCreate and the broadcast receiver both
 * put that list into an AdminMessageAdapter, or show the empty layout when it has no rows, and
 * then mark all messages read. Delete-all from the menu clears the table and sends the refresh
 * broadcast, so the receiver redraws the now-empty screen.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import net.elrenor.enterprisedevicekiosklockdown.adapter.AdminMessageAdapter;
import net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper;
import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.pojo.AdminMessageEntities;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class ActivityAdminMessage extends AppCompatActivity {
    ListView listView;
    public ActionBar actionBar;
    ThemeHelper statusBarHelper;
    Context context;
    TextView emptyText;
    LinearLayout emptyLayout;
    /**
     * Set in onCreate and cleared in onBackPressed and onDestroy, so it is non-null only while
     * this screen exists. Being public and static, it can be reached without a reference to the
     * activity.
     */
    public static ActivityAdminMessage activeInstance;


    /**
     * Action of the refresh broadcast. The delete-all menu item sends this one, and the receiver
     * also accepts the literal action admin_message.
     */
    public static String REFRESH_ACTION = "notifydatasetchange";
    AdminMessageAdapter adapter;
    ArrayList<AdminMessageEntities> messages;

    /**
     * Called once at the end of onCreate and paired with unregisterReceiver in onDestroy.
     * RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out, so only this app's own sends of
     * the two actions arrive.
     */
    private void registerRefreshReceiver() {
        final IntentFilter adminMessageFilter = new IntentFilter();
        adminMessageFilter.addAction(REFRESH_ACTION);
        adminMessageFilter.addAction("admin_message");
        ContextCompat.registerReceiver(this, refreshReceiver, adminMessageFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            // REFRESH_ACTION is matched ignoring case, while admin_message must match exactly.
            if (intent.getAction().equalsIgnoreCase(REFRESH_ACTION) || intent.getAction().equals("admin_message")) {
                // The list is reloaded from the database: after delete-all it is empty and only the
                // empty view shows; a message that arrived fills it.
                messages = loadMessages();
                if (messages.isEmpty()) {
                    listView.setEmptyView(emptyText);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    messages.clear();
                    messages = loadMessages();
                    // A new adapter is built on each refresh rather than reusing the one from
                    // onCreate, because that one was never created if the screen opened with no
                    // messages.
                    adapter = new AdminMessageAdapter(
                            context,
                            R.layout.admin_message_raw_view, messages);
                    listView.setAdapter(adapter);
                    emptyLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
                // Messages that arrive while the list is on screen count as read. The handle is
                // reopened first if it is no longer open.
                if (database != null) {
                    if (!database.isDatabaseOpen()) {
                        database.openDatabase();
                    }
                    database.markAllMessagesRead();
                }

            }
        }
    };


    /**
     * Static, so it is shared by every instance and replaced with a freshly opened KioskDatabase
     * by each onCreate. loadMessages and the receiver rely on it being set.
     */
    protected static KioskDatabase database;


    /**
     * The argument is treated as milliseconds since the epoch (it is divided by 1000) and compared
     * with the current clock in whole seconds. Each bucket uses integer division, which truncates:
     * a difference of 7,250 s gives 120 minutes, which is not under 60, so hours becomes 2 and the
     * result is "2 hrs ago". A time in the future gives a negative difference and returns "Just
     * Now".
     */
    public static String formatTimeAgo(long timeInSeconds) {
        long seconds = timeInSeconds / 1000;

        long now = Calendar.getInstance().getTimeInMillis() / 1000;
        long diff = now - seconds;

        if (diff < 60) {
            return "Just Now";
        }

        int minutes = (int) Math.round(diff / 60);
        if (minutes < 60) {
            if (minutes == 1) {
                return minutes + " minute ago";
            } else {
                return minutes + " minutes ago";
            }
        }

        int hours = (int) Math.round(diff / 3600);
        if (hours < 24) {
            if (hours == 1) {
                return hours + " hr ago";
            } else {
                return hours + " hrs ago";
            }
        }

        int days = (int) Math.round(diff / 86400);
        if (days < 30) {
            if (days == 1) {
                return days + " day ago";
            } else {
                return days + " days ago";
            }
        }

        // A month here is 2,600,640 s and a year below is 12 of those. For 45 days (3,888,000 s),
        // days is 45, so months is 1 and the result is "1 month ago".
        int months = (int) Math.round(diff / 2600640);
        if (months < 12) {
            if (months == 1) {
                return months + " month ago";
            } else {
                return months + " months ago";
            }
        }

        int years = (int) Math.round(diff / 31207680);
        return years == 1 ? years + " year ago" : years + " years ago";
    }


    /**
     * Reads every row of getAdminMessages into a new list, so the database must already be open.
     * On an empty cursor, isBeforeFirst is already true after moveToLast, so the loop is skipped
     * and an empty list comes back.
     */
    public ArrayList<AdminMessageEntities> loadMessages() {
        ArrayList<AdminMessageEntities> msgList = new ArrayList<>();

        msgList.clear();
        int[] androidColors = context.getResources().getIntArray(R.array.androidcolors);
        AdminMessageEntities messageEntities;
        Cursor cursor;
        cursor = database.getAdminMessages();
        // Walking from the last row back to the first puts the rows into the list in the reverse
        // of cursor order.
        cursor.moveToLast();
        while (!cursor.isBeforeFirst()) {
            // A fresh color is drawn per row on every load, so a message's color can change
            // between refreshes.
            int randomAndroidColor = androidColors[new Random().nextInt(androidColors.length)];
            cursor.getInt(cursor.getColumnIndex("_id"));
            String adminName = cursor.getString(cursor.getColumnIndex("admin_name"));
            String adminMessage = cursor.getString(cursor.getColumnIndex("admin_message"));
            String msgTime = cursor.getString(cursor.getColumnIndex("message_time"));
            int isRead = cursor.getInt(cursor.getColumnIndex("is_read"));

            // Stored bodies are Base64. Malformed input makes decode throw
            // IllegalArgumentException, which is not caught here.
            byte[] data = Base64.decode(adminMessage, Base64.DEFAULT);
            String text = "";
            try {
                text = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String message = text;

            messageEntities = new AdminMessageEntities();
            messageEntities.setAdminName(adminName);
            messageEntities.setAdminMessage(message);
            // message_time must hold a numeric string of milliseconds, or Long.valueOf throws
            // NumberFormatException.
            messageEntities.setMessageTime(formatTimeAgo(Long.valueOf(msgTime)));
            messageEntities.setIsRead(isRead);
            messageEntities.setRandomColor(randomAndroidColor);
            msgList.add(messageEntities);
            cursor.moveToPrevious();
        }
        // The cursor is closed here, so callers receive only the built list.
        cursor.close();
        return msgList;
    }

    /**
     * Besides the normal back handling, finishes the activity held in
     * AdminMessageDialog.adminActivity, if any. It then clears both static references so neither
     * outlives this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (AdminMessageDialog.adminActivity != null)
            AdminMessageDialog.adminActivity.finish();
        AdminMessageDialog.adminActivity = null;
        activeInstance = null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(KioskUtil.THEME_RES);
        setContentView(R.layout.activity_broadcast_messages);

        context = this;
        activeInstance = this;


        // Each creation replaces the shared static handle with a new, opened one.
        database = new KioskDatabase(getApplicationContext());
        database.openDatabase();


        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        statusBarHelper = new ThemeHelper(this);
        ThemeHelper.applyTheme(getWindow(), actionBar);


        // A custom title stored in settings replaces the default string resource, unless it still
        // equals the default value.
        String strAdminTitle = KioskUtil.getAppSettingString(getApplicationContext(), "gokiosk_admin", "GoKiosk");
        if (!strAdminTitle.equals("GoKiosk")) {
            setTitle(strAdminTitle);
        } else {
            setTitle(R.string.admin_message_activity);
        }

        String prefScreLck = "screen_timeout";
        // The keep-screen-on flag is added only when the screen_timeout setting is false, which is
        // also its default.
        boolean screenAlwaysOn = KioskUtil.getAppSettingBoolean(getApplicationContext(), prefScreLck, false);
        if (!screenAlwaysOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        listView = (ListView) findViewById(R.id.listAdminMessage);
        emptyText = (TextView) findViewById(R.id.txt_msg);
        emptyLayout = (LinearLayout) findViewById(R.id.iv_no_msg);
        messages = new ArrayList<>();
        messages = loadMessages();
        if (messages.isEmpty()) {
            listView.setEmptyView(emptyText);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            adapter = new AdminMessageAdapter(this,
                    R.layout.admin_message_raw_view, messages);
            listView.setAdapter(adapter);
            emptyLayout.setVisibility(View.GONE);
        }

        // Opening the screen counts as reading every stored message.
        database.markAllMessagesRead();

        // Registered last, so no refresh can reach the receiver before listView, emptyLayout and
        // messages are set.
        registerRefreshReceiver();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_broadcast_message, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate; without it the receiver would stay registered
        // against a destroyed activity.
        unregisterReceiver(refreshReceiver);
        activeInstance = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_delete_all:
                // The table is emptied first, so the reload triggered by the broadcast below finds
                // no rows and shows the empty view.
                database.deleteAdminMessages();
                messages.clear();
                Intent intent = new Intent();
                intent.setAction(REFRESH_ACTION);
                sendBroadcast(intent);
                break;
        }

        return true;
    }

}
