/*
 * Supplies list rows for allowed apps, each built from a ResolveInfo with its label, activity
 * class name and icon, plus edit and delete buttons. Each row's buttons get listeners bound to
 * that row's position. Edit goes to AllowedApplicationListActivity. Delete goes through
 * confirmDelete, whose dialog passes the position to ConfirmDeleteAppListener or
 * AllowedAppCancelListener. The class-wide database helper is opened by the constructor and read
 * by ConfirmDeleteAppListener, so an adapter must be built before any delete is confirmed.
 */
package net.elrenor.enterprisedevicekiosklockdown.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;

public class AllowedApplicationAdapter extends ArrayAdapter {
	List<ResolveInfo> apps = null;
	private PackageManager packageManager;
	private int itemLayoutId;
	Activity activity;
	/**
	 * The constructor adds one false entry per app, and AppCheckedListener overwrites entries by
	 * the index held in a checkbox tag.
	 */
	ArrayList<Boolean> checkedStates = new ArrayList<Boolean>();
	CompoundButton.OnCheckedChangeListener checkListener = new AppCheckedListener(AllowedApplicationAdapter.this);
	/**
	 * This field is static and shared with ConfirmDeleteAppListener. Each new adapter closes it
	 * and replaces it with a freshly opened helper.
	 */
	protected static KioskDatabase databaseHelper;

	@Override
	public Object getItem(int i) {
		return getApp(i);
	}

	/**
	 * The list is kept by reference, so this adapter and its ArrayAdapter base work on the same
	 * list object.
	 */
	public AllowedApplicationAdapter(Activity context, int textViewResourceId, List<ResolveInfo> mApps, int itemLayoutId) {
		super(context, textViewResourceId, mApps);
		this.activity = context;
		this.apps = mApps;
		this.itemLayoutId = itemLayoutId;
		packageManager = context.getPackageManager();

		for (int i = 0; i < mApps.size(); i ++)
			checkedStates.add(false);

		// Closing the previous helper before replacing it leaves only the newest connection open,
		// and any older adapter still on screen reaches that new helper through the static field.
		if (databaseHelper != null)
			databaseHelper.close();
		databaseHelper = new KioskDatabase(context);
		databaseHelper.openDatabase();

	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so the list view never asks getView for a position in that
		// case.
		return (apps != null) ? apps.size() : 0;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	public ResolveInfo getApp(int i) {
		return (this.apps != null) ? this.apps.get(i) : null;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup viewGroup) {
		View view = convertView;

		// Inflation happens only when no recycled row is offered, and a recycled row keeps its
		// child views and is re-bound below.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.app_list, null);

		}

		ResolveInfo app = apps.get(position);
		if (app != null) {

			TextView appName = (TextView) view.findViewById(R.id.app_name);
			TextView packageName = (TextView) view.findViewById(R.id.app_paackage);
			ImageView appIcon = (ImageView) view.findViewById(R.id.app_icon);
			ImageView editApp = (ImageView) view.findViewById(R.id.edit_website);
			ImageView deleteApp = (ImageView) view.findViewById(R.id.delete_website);

			appName.setText(app.loadLabel(packageManager));
			// The second text field shows the activity's class name from activityInfo.name.
			packageName.setText(app.activityInfo.name);
			appIcon.setImageDrawable(app.loadIcon(packageManager));

			// A fresh listener is attached on every bind, so a recycled row acts on the app now
			// shown at this position, not the one it held before.
			editApp.setOnClickListener(new EditAppClickListener(AllowedApplicationAdapter.this, position));

			deleteApp.setOnClickListener(new DeleteAppClickListener(AllowedApplicationAdapter.this, position));
		}

		return view;
	}

	/**
	 * The position is captured when the dialog is built and handed to ConfirmDeleteAppListener,
	 * which reads the app at that index only when Delete is pressed.
	 */
	final void confirmDelete(int position)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Delete Allowed App");
		builder.setMessage("Are you sure you want to delete this App?");
		builder.setPositiveButton("Delete", new ConfirmDeleteAppListener(AllowedApplicationAdapter.this, position));
		builder.setNegativeButton("Cancel", new AllowedAppCancelListener(AllowedApplicationAdapter.this));
		AlertDialog alert = builder.create();
		alert.show();

	}


}
