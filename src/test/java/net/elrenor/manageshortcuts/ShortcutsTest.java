/*
 * Drives the shortcut list screen and its add/edit form under Robolectric, which records started
 * activities without running them. So each test takes the next started Intent, builds the form
 * from it by hand, types into it and saves. It then pauses and resumes the list, and checks both
 * what KioskUtil stored under "manageArray" and what the list's RecyclerView rows show.
 */
package net.elrenor.manageshortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    /**
     * Idles the main looper first so that work posted by a click has run, then takes the oldest
     * recorded start off the queue, giving null when nothing was started.
     */
    private Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private void fillAndSave(Intent intent, String name, String action) {
        // setup() takes the form from create to visible with the given Intent, so the form gets
        // the TAG, name and position extras.
        AddShortcutsActivity form = Robolectric.buildActivity(AddShortcutsActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.etShortcutName)).setText(name);
        ((EditText) form.findViewById(R.id.etShortcutAction)).setText(action);
        form.findViewById(R.id.bSaveShortcut).performClick();
        // Saving is expected to finish the form.
        assertTrue(form.isFinishing());
    }

    private View row(ManageShortcutsActivity list, int position) {
        RecyclerView recycler = list.findViewById(R.id.item_list);
        // Without an explicit measure and layout the recycler binds no rows and
        // findViewHolderForAdapterPosition gives null; an exact 1080 by 1920 leaves room for the
        // first rows.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private String shownName(ManageShortcutsActivity list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tvShortcutName)).getText().toString();
    }

    @Test
    public void addEditAndDeleteAShortcut() {
        ActivityController<ManageShortcutsActivity> controller =
                Robolectric.buildActivity(ManageShortcutsActivity.class).setup();
        ManageShortcutsActivity list = controller.get();

        list.findViewById(R.id.bAddShortcuts).performClick();
        Intent add = nextStarted();
        assertEquals(AddShortcutsActivity.class.getName(), add.getComponent().getClassName());
        // The form learns its mode from the TAG extra: ADD here, and EDIT with the name and
        // position when a row is clicked.
        assertEquals("ADD", add.getStringExtra("TAG"));
        fillAndSave(add, "Mail", "android.intent.action.SENDTO");
        ArrayList<ShortcutItem> saved = KioskUtil.loadShortcuts(app, "manageArray");
        assertEquals(1, saved.size());
        assertEquals("Mail", saved.get(0).getName());
        assertTrue(KioskUtil.isShortcutEnabled(app));
        // The list is paused and resumed before it is checked; the test expects the saved entry to
        // show once the screen comes back to the foreground.
        controller.pause().resume();
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.item_list)).getAdapter().getItemCount());
        assertEquals("Mail", shownName(list, 0));

        row(list, 0).findViewById(R.id.llShortcutList).performClick();
        Intent edit = nextStarted();
        assertEquals("EDIT", edit.getStringExtra("TAG"));
        assertEquals("Mail", edit.getStringExtra("ShortcutName"));
        // The position travels as the String "0", not as an int extra.
        assertEquals("0", edit.getStringExtra("position"));
        fillAndSave(edit, "Email", "android.intent.action.SENDTO");
        controller.pause().resume();
        assertEquals("Email", KioskUtil.loadShortcuts(app, "manageArray").get(0).getName());
        assertEquals("Email", shownName(list, 0));

        row(list, 0).findViewById(R.id.iv_delete).performClick();
        assertEquals(0, KioskUtil.loadShortcuts(app, "manageArray").size());
        // The -1 default tells an unset key apart from the expected 0.
        assertEquals(0, KioskUtil.getAppSettingInt(app, "manageshortcut_pos", -1));
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.item_list)).getAdapter().getItemCount());
    }

    @Test
    public void deletingAShortcutRemovesEveryStoredOneWithItsAction() {
        ActivityController<ManageShortcutsActivity> controller =
                Robolectric.buildActivity(ManageShortcutsActivity.class).setup();
        ManageShortcutsActivity list = controller.get();
        for (String name : new String[]{"Mail", "Mail again"}) {
            list.findViewById(R.id.bAddShortcuts).performClick();
            fillAndSave(nextStarted(), name, "android.intent.action.SENDTO");
        }
        controller.pause().resume();

        // Both entries share the SENDTO action, so the whole store emptying on one click shows
        // that delete matches by action rather than by row.
        row(list, 0).findViewById(R.id.iv_delete).performClick();
        assertEquals(0, KioskUtil.loadShortcuts(app, "manageArray").size());
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.item_list)).getAdapter().getItemCount());
    }
}
