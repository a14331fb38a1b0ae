/*
 * Screen that adds a shortcut or edits an existing one, each stored as a name and an action in the
 * list saved under the "manageArray" key. The launching intent picks the mode: TAG "EDIT",
 * together with a position string and the current values, pre-fills the fields, and any other TAG
 * adds a new shortcut. Saving reloads the whole list, changes or appends one item, writes the list
 * back, records its size under "manageshortcut_pos" and closes the screen.
 */
package net.elrenor.manageshortcuts;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import java.util.ArrayList;

import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class AddShortcutsActivity extends AppCompatActivity {

    EditText nameInput, actionInput;
    AppCompatButton saveButton;
    ActionBar actionBar;
    String tag;
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout uses it.
        setTheme(KioskUtil.THEME_RES);
        setContentView(R.layout.activity_add_shortcuts);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        new ThemeHelper(this);
        ThemeHelper.applyWindowTheme(getWindow(), actionBar);

        nameInput = findViewById(R.id.etShortcutName);
        actionInput = findViewById(R.id.etShortcutAction);
        saveButton = findViewById(R.id.bSaveShortcut);

        tag = getIntent().getStringExtra("TAG");
        if ("EDIT".equals(tag)) {
            setTitle(R.string.edit_shortcut_title);
            // The position arrives as a string extra. parseInt throws NumberFormatException if it
            // is missing or not a number, so EDIT callers must supply it.
            position = Integer.parseInt(getIntent().getStringExtra("position"));
            nameInput.setText(getIntent().getStringExtra("ShortcutName"));
            actionInput.setText(getIntent().getStringExtra("getAction"));
        } else {
            setTitle(R.string.add_shortcut_title);
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveShortcut();
            }
        });
    }

    private void saveShortcut() {
        // Both values are trimmed, so "  Home " is saved as "Home". Empty text is accepted.
        String name = nameInput.getText().toString().trim();
        String action = actionInput.getText().toString().trim();
        // The list is reloaded at save time, so an edit applies to what is currently stored. The
        // position must still index into this list, or get throws IndexOutOfBoundsException.
        ArrayList<ShortcutItem> shortcuts = KioskUtil.loadShortcuts(getApplicationContext(), "manageArray");
        if ("EDIT".equals(tag)) {
            shortcuts.get(position).setName(name);
            shortcuts.get(position).setAction(action);
        } else {
            ShortcutItem shortcut = new ShortcutItem();
            shortcut.setName(name);
            shortcut.setAction(action);
            shortcuts.add(shortcut);
        }
        KioskUtil.saveShortcuts(getApplicationContext(), "manageArray", shortcuts);
        // The stored value is the new list size: for example 3 after adding to a list of 2, and
        // unchanged after an edit.
        KioskUtil.putAppSettingInt(getApplicationContext(), "manageshortcut_pos", shortcuts.size());
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Every item returns true, so no menu selection reaches the superclass handler.
        return true;
    }
}
