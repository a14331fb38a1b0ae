package net.elrenor.enterprisedevicekiosklockdown.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.pojo.ApplicationDetails;
import net.elrenor.enterprisedevicekiosklockdown.pojo.PkgComponent;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

/**
 * Sent after apps were added to the allowed list: marks every stored app as allowed in the
 * device's cloud app list.
 */
public class UpdateAppReceiver extends BroadcastReceiver {

    public static String logTag = "UpdateAppReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("net.elrenor.enterprisedevicekiosklockdown.UPDATE_APP")) {
                String activationCode = KioskUtil.getAppSettingString(context, "activation_code", "");
                String deviceKey = KioskUtil.getSavedDeviceKey(context);
                if (activationCode == null || activationCode.trim().isEmpty()
                        || deviceKey == null || deviceKey.trim().isEmpty()) {
                    return;
                }

                final List<PkgComponent> allowedApps = new ArrayList<>();
                KioskDatabase dbHelper = new KioskDatabase(context);
                dbHelper.openDatabase();
                Cursor cursor = dbHelper.getApps();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    allowedApps.add(new PkgComponent(cursor.getString(cursor.getColumnIndex("package_name")),
                            cursor.getString(cursor.getColumnIndex("component_name"))));
                    cursor.moveToNext();
                }
                cursor.close();

                FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
                firebaseDatabase.goOnline();
                final DatabaseReference appsReference = firebaseDatabase.getReference(activationCode)
                        .child(deviceKey).child("application_details");
                appsReference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            ApplicationDetails app = child.getValue(ApplicationDetails.class);
                            if (app == null || app.isAllowedApp()) {
                                continue;
                            }
                            for (PkgComponent allowed : allowedApps) {
                                if (UpdateAppAfterAllowedRemoved.isSameApp(app, allowed.getPackageName(), allowed.getComponentName())) {
                                    appsReference.child(child.getKey()).child("allowedApp").setValue(true);
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.e(logTag, "onCancelled: " + databaseError);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
