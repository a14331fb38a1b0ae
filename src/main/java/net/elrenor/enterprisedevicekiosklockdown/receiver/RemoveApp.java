/*
 * When the REMOVE_APP broadcast arrives, deletes every entry in the device's cloud app list whose
 * package matches the PACKAGE extra. The list lives in the Firebase database under the activation
 * code, then the device key, then "application_details". Without a stored activation code and
 * device key, nothing is done. The list is fetched once, asynchronously, and the deletions happen
 * in its callback after onReceive has returned.
 */
package net.elrenor.enterprisedevicekiosklockdown.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class RemoveApp extends BroadcastReceiver {
    DatabaseReference databaseReference;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Compared ignoring case; a broadcast with no action throws here and ends in the catch
            // below.
            if (intent.getAction().equalsIgnoreCase("net.elrenor.enterprisedevicekiosklockdown.REMOVE_APP")) {

                String activation_code = KioskUtil.getAppSettingString(context,
                        "activation_code", "");

                if (activation_code != null && !activation_code.trim().isEmpty()) {
                    final String packageName = intent.getStringExtra("PACKAGE");
                    String generatedKey = KioskUtil.getSavedDeviceKey(context);

                    if (generatedKey != null && !generatedKey.trim().isEmpty()) {
                        FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance();
                        // Reconnects in case goOffline was called on this database earlier.
                        mFirebaseDatabase.goOnline();
                        // Kept in a field so the callback can build each child's path from it.
                        databaseReference = mFirebaseDatabase.getReference(activation_code).child(generatedKey).child("application_details");

                        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // Every matching child is removed, not only the first, so
                                // duplicate entries for one package all go.
                                for (DataSnapshot app : dataSnapshot.getChildren()) {
                                    if (packageName.equalsIgnoreCase(app.child("appPackageName").getValue(String.class))) {
                                        databaseReference.child(app.getKey()).removeValue();
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
