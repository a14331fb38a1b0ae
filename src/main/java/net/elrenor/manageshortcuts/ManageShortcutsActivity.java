/*
 * Screen that lists the shortcuts saved under the "manageArray" key and lets the user add, edit or
 * delete them. onCreate builds the views and binds the adapter to the activity's shortcuts list,
 * and onResume refills that same list from storage on every return to the screen. Tapping the add
 * button or a row opens AddShortcutsActivity with a TAG extra of "ADD" or "EDIT". The delete icon
 * calls removeShortcut, which rewrites both stored lists and their count settings, then refreshes
 * the rows. The stored list and its count setting must stay in step, because onResume reads rows
 * by count.
 */
package net.elrenor.manageshortcuts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class ManageShortcutsActivity extends AppCompatActivity {

	RecyclerView recyclerView;
	RecyclerView.LayoutManager layoutManager;
	/**
	 * adapter is static, so it refers to the adapter of whichever instance of this activity ran
	 * onCreate last. onResume and removeShortcut notify through it.
	 */
	public static ShortcutAdapter adapter;
	private AppCompatButton addButton;
	ActionBar actionBar;
	/**
	 * Taken from the "manageshortcut_pos" setting, not from the loaded list's size, and used as
	 * the bound of the onResume loop.
	 */
	int shortcutCount = 0;
	ShortcutItem tempShortcut;
	/**
	 * This is the same list object the adapter displays. It is changed in place and never
	 * replaced, so the adapter always sees the current rows.
	 */
	List<ShortcutItem> shortcuts = new ArrayList<ShortcutItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so that the inflated layout uses the kiosk theme.
		setTheme(KioskUtil.THEME_RES);
		this.setContentView(R.layout.activity_manage_shortcuts);

		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true); // Enable the Up button
		}

		new ThemeHelper(this);
		ThemeHelper.applyWindowTheme(getWindow(), actionBar);


		setTitle(R.string.activity_title_manageshortcuts);
		recyclerView = findViewById(R.id.item_list);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		addButton = findViewById(R.id.bAddShortcuts);
		AppCompatButton btnAddShortcuts = findViewById(R.id.blockShortcuts);
		CheckBox removableShortcuts = findViewById(R.id.cbremoveShortcuts);
		CheckBox createShortcutsOnHome = findViewById(R.id.cbCreateShortcutsOnHome);
		CheckBox acceptShortcuts = findViewById(R.id.cbAcceptShortcuts);
		// 0 is the default returned when no colour is stored, so it selects the fixed fallback
		// tint. Both branches tint the same button_bg drawable, and wrapping it lets the tint
		// apply on older platform versions.
		int color = KioskUtil.getAppSettingInt(getApplicationContext(), "strPrimaryColor", 0);
		Log.i("color", "==" + color);
		if (color != 0) {
			Drawable unwrappedDrawable = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.button_bg);
			Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
			DrawableCompat.setTint(wrappedDrawable, color);
			addButton.setBackgroundDrawable(wrappedDrawable);
		} else {
			Drawable unwrappedDrawable = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.button_bg);
			Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
			DrawableCompat.setTint(wrappedDrawable, Color.parseColor("#990D00"));
			addButton.setBackgroundDrawable(wrappedDrawable);
		}
		// The "ADD" tag separates this launch from the "EDIT" launch made by a row tap, which also
		// passes the row's name, position and action.
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(ManageShortcutsActivity.this, AddShortcutsActivity.class);
				i.putExtra("TAG", "ADD");
				startActivity(i);
			}
		});

		// The list is still empty here. Android runs onResume after onCreate, and onResume fills
		// the list before the first notify.
		adapter = new ShortcutAdapter(ManageShortcutsActivity.this, shortcuts);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the Up button is acted on. True is returned for every item, so no menu item is
		// passed on to the superclass.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return true;
	}

	// Removes the shortcut from both stored lists and from the displayed list.
	public void removeShortcut(List<ShortcutItem> listDetails, int position) {
		// Matching is by action and ignores case, so every stored entry with that action is
		// removed, not just the one at position.
		ArrayList<ShortcutItem> shortcuts;
		shortcuts = KioskUtil.loadShortcuts(getApplicationContext(), "manageArray");

		for (int i1 = 0; i1 < shortcuts.size(); i1++) {
			if (shortcuts.get(i1).getAction().equalsIgnoreCase(listDetails.get(position).getAction())) {
				shortcuts.remove(i1);
				// Stepping back after a removal re-examines the element that slid into the freed
				// slot. Without it, matches at indexes 2 and 3 would leave the one at 3 in place.
				i1--;
			}
		}
		KioskUtil.saveShortcuts(getApplicationContext(), "manageArray", shortcuts);
		// The count is saved as the new list size, which keeps the onResume loop bound equal to
		// the stored list's length.
		KioskUtil.putAppSettingInt(getApplicationContext(), "manageshortcut_pos", shortcuts.size());


		ArrayList<ShortcutItem> hideicon;
		// The hide-icon store gets the same removal by action and keeps its own count under a
		// separate key.
		hideicon = KioskUtil.loadShortcuts(getApplicationContext(), "manageArray_hideIcon");
		for (int i1 = 0; i1 < hideicon.size(); i1++) {
			if (hideicon.get(i1).getAction().equalsIgnoreCase(listDetails.get(position).getAction())) {
				hideicon.remove(i1);
				i1--;
			}
		}
		KioskUtil.saveShortcuts(getApplicationContext(), "manageArray_hideIcon", hideicon);
		KioskUtil.putAppSettingInt(getApplicationContext(), "manageshortcuthide_pos", hideicon.size());

		// listDetails is the adapter's own list, so refilling it with the saved list changes the
		// rows on screen. It runs only after both stores are saved.
		listDetails.clear();
		listDetails.addAll(shortcuts);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing first stops each resume from appending a second copy of every row.
		shortcuts.clear();
		ArrayList<ShortcutItem> shortcutitem;
		// Rows are read by index up to the stored count, so this count must match the size of
		// "manageArray"; removeShortcut saves the two together. With a count of 0, no rows are
		// shown.
		shortcutCount = KioskUtil.getAppSettingInt(ManageShortcutsActivity.this, "manageshortcut_pos", 0);
		shortcutitem = KioskUtil.loadShortcuts(ManageShortcutsActivity.this, "manageArray");

		for (int i = 0; i < shortcutCount; i++) {
			if (shortcutitem != null) {
				// Each row is a fresh ShortcutItem with ten String fields copied. The three
				// boolean flags are not copied, so they read false on displayed rows.
				tempShortcut = new ShortcutItem();
				tempShortcut.setName(shortcutitem.get(i).getName());
				tempShortcut.setTarget(shortcutitem.get(i).getTarget());
				tempShortcut.setAction(shortcutitem.get(i).getAction());
				tempShortcut.setIconPath(shortcutitem.get(i).getIconPath());
				tempShortcut.setPackageName(shortcutitem.get(i).getPackageName());
				tempShortcut.setExtra(shortcutitem.get(i).getExtra());
				tempShortcut.setData(shortcutitem.get(i).getData());
				tempShortcut.setFlags(shortcutitem.get(i).getFlags());
				tempShortcut.setCategory(shortcutitem.get(i).getCategory());
				tempShortcut.setSubtitle(shortcutitem.get(i).getSubtitle());
				shortcuts.add(tempShortcut);
			}
		}
		adapter.notifyDataSetChanged();
	}

	public class ShortcutAdapter extends RecyclerView.Adapter<ShortcutAdapter.ShortcutViewHolder> {

		private final List<ShortcutItem> items;

		ShortcutAdapter(Activity context,
						List<ShortcutItem> items) {
			// The list is kept by reference and not copied, so changes the activity makes to
			// shortcuts show up here after a notify.
			this.items = items;
		}

		@Override
		public void onBindViewHolder(final ShortcutAdapter.ShortcutViewHolder holder,
					  final int position) {
			holder.nameText.setText(items.get(position).getName());
			holder.actionText.setText(items.get(position).getAction());
			String imagePath = items.get(position).getIconPath();
			// A non-empty path loads the icon file through a file URI and clears the background.
			// An empty or null path clears the image and shows ic_launcher as the background
			// instead. Each branch resets what the other one sets, because holders are reused for
			// different rows.
			if (imagePath != null && !imagePath.equalsIgnoreCase("")) {
				Uri imageUri = Uri.fromFile(new File(imagePath));
				holder.iconView.setBackgroundResource(0);
				if (imageUri != null) {
					holder.iconView.setImageURI(imageUri);
				}
			} else {
				holder.iconView.setImageDrawable(null);
				holder.iconView.setBackgroundResource(R.drawable.ic_launcher);
			}
			holder.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent i = new Intent(ManageShortcutsActivity.this, AddShortcutsActivity.class);
					i.putExtra("ShortcutName", items.get(position).getName());
					// The position goes out as a String, for example "3", not as an int extra.
					i.putExtra("position", "" + position);
					i.putExtra("TAG", "EDIT");
					i.putExtra("getAction", items.get(position).getAction());
					startActivity(i);
				}
			});

			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Passes the adapter's own list and the position bound for this row, so
					// removeShortcut can refill the list the screen shows.
					removeShortcut(items, position);
				}
			});
		}

		@Override
		public ShortcutAdapter.ShortcutViewHolder onCreateViewHolder(ViewGroup parent,
													int viewType) {
			// The row is inflated against the parent for its layout params but not attached,
			// because RecyclerView attaches rows itself.
			final View convertView = LayoutInflater
				.from(getApplicationContext())
				.inflate(
					R.layout.item_managelist,
					parent, false);
			ShortcutAdapter.ShortcutViewHolder viewholder = new ShortcutAdapter.ShortcutViewHolder(
				convertView);
			return viewholder;
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		/**
		 * Looks each row's views up once, when the holder is created, so binding does not repeat
		 * the findViewById calls.
		 */
		public class ShortcutViewHolder extends RecyclerView.ViewHolder {
			TextView nameText, actionText;
			ImageView iconView, deleteButton;
			LinearLayout container;

			public ShortcutViewHolder(View itemView) {

				super(itemView);
				nameText = (TextView) itemView
					.findViewById(R.id.tvShortcutName);
				actionText = (TextView) itemView
					.findViewById(R.id.tvPackage);
				container = (LinearLayout) itemView.findViewById(R.id.llShortcutList);
				iconView = (ImageView) itemView.findViewById(R.id.ivIcon);
				deleteButton = (ImageView) itemView.findViewById(R.id.iv_delete);
			}
		}
	}
}
