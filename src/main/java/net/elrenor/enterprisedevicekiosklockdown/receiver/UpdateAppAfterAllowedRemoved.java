/*
 * Sets the "allowedApp" flag on matching entries in the device's cloud app list. That list is
 * stored in Firebase under the activation code, then the device key, then "application_details".
 * setAllowedInCloud reads the whole list once and writes the flag on each entry that matches any
 * of the given package and component pairs. onReceive uses it to clear the flag for one app, and
 * UpdateAppReceiver uses it to set the flag for every stored app. Without a stored activation code
 * and device key, the call returns before touching the database.
 */
package net.elrenor.enterprisedevicekiosklockdown.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Collections;
import java.util.List;

import net.elrenor.enterprisedevicekiosklockdown.pojo.ApplicationDetails;
import net.elrenor.enterprisedevicekiosklockdown.pojo.PkgComponent;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

/**
 * Sent after an app was removed from the allowed list (extras PACKAGE and COMPONENT): marks that
 * app as no longer allowed in the device's cloud app list.
 */
public class UpdateAppAfterAllowedRemoved extends BroadcastReceiver {

    public static String logTag = "UpdateAppAfterRemoved";

    /**
     * Package names are compared ignoring case and must always match. A blank component, or the
     * text "null", matches any component of that package. For example, package "com.example.a"
     * with component "null" matches every entry for com.example.a, while component ".Main" matches
     * only the entry whose component is ".Main".
     */
    static boolean isSameApp(ApplicationDetails app, String packageName, String componentName) {
        if (!packageName.equalsIgnoreCase(app.getAppPackageName())) {
            return false;
        }
        if (componentName == null || componentName.trim().isEmpty() || componentName.equalsIgnoreCase("null")) {
            return true;
        }
        return componentName.equalsIgnoreCase(app.getAppComponentName());
    }

    static void setAllowedInCloud(Context context, final List<PkgComponent> apps, final boolean allowed) {
        String activationCode = KioskUtil.getAppSettingString(context, "activation_code", "");
        String deviceKey = KioskUtil.getSavedDeviceKey(context);
        if (activationCode == null || activationCode.trim().isEmpty()
                || deviceKey == null || deviceKey.trim().isEmpty()) {
            return;
        }

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        firebaseDatabase.goOnline();
        final DatabaseReference appsReference = firebaseDatabase.getReference(activationCode)
                .child(deviceKey).child("application_details");
        appsReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    // Each child is read as an ApplicationDetails so that its package and
                    // component can be compared.
                    ApplicationDetails app = child.getValue(ApplicationDetails.class);
                    for (PkgComponent pkgComponent : apps) {
                        if (isSameApp(app, pkgComponent.getPackageName(), pkgComponent.getComponentName())) {
                            // Only the flag is written; the rest of the entry is left as it was.
                            appsReference.child(child.getKey()).child("allowedApp").setValue(allowed);
                            // One match is enough, and breaking keeps the same entry from being
                            // written again for a later item in the list.
                            break;
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read is only logged, and no flag changes.
                Log.e(logTag, "onCancelled: " + databaseError);
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("net.elrenor.enterprisedevicekiosklockdown.UPDATE_APP_ALLOWED_REMOVE")) {
            // A one-item list reuses the bulk update path; false clears the flag.
            setAllowedInCloud(context, Collections.singletonList(new PkgComponent(
                    intent.getStringExtra("PACKAGE"), intent.getStringExtra("COMPONENT"))), false);
        }
    }
}
