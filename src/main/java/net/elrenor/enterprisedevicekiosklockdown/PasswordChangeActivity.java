/*
 * Shows a password change form and ties a LockSession to the activity lifecycle. The session is
 * started on create and on resume and stopped on pause. It also finds the three password fields
 * and opens the private preferences file named droidlock.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import net.elrenor.enterprisedevicekiosklockdown.session.LockSession;

public class PasswordChangeActivity extends Activity implements View.OnClickListener {
	EditText oldPasswordField, newPasswordField, confirmPasswordField;
	SharedPreferences preferences;
	protected LockSession lockSession;

	private String tag = "PasswordChangeActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_change);

        // Created once per activity instance; onResume and onPause reuse this same object.
        lockSession = new LockSession(this);
        lockSession.start();

		oldPasswordField = (EditText)findViewById(R.id.pref_EditText_Oldpassword);
		newPasswordField = (EditText)findViewById(R.id.pref_EditText_Newpassword);
		confirmPasswordField = (EditText)findViewById(R.id.pref_EditText_Confirmpassword);
		// MODE_PRIVATE limits this file to the app's own user id.
		preferences = getSharedPreferences("droidlock", Context.MODE_PRIVATE);

	}

	@Override
	protected void onResume() {
		super.onResume();
        lockSession.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
        lockSession.stop();
	}
	
	@Override
	public void onClick(View v) {
		// No click is handled here.
		v.getId();
	}
}
