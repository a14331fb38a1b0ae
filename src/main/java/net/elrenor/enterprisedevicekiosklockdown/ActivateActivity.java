/*
 * Lets the user activate the app licence by sending an activation code and device details to a
 * server, then shows the activated device's details and expiry controls. A code can come from the
 * input field, an intent extra, the last path segment of the launch URI, a subscription extra, or
 * one of the dialogs, and each of these routes calls activateDevice, which refreshes the push
 * token and then calls requestActivation. requestActivation posts the form with Volley. On a
 * success status it writes licence fields into app settings, switches to the activated view,
 * starts scheduling and remote-control listeners and finishes the activity. The requestAllowed
 * flag and the static currentActivity and appContext, both set in onCreate, are shared between the
 * click handlers and the network callbacks.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper;
import net.elrenor.enterprisedevicekiosklockdown.firebase.ScheduleManager;
import net.elrenor.enterprisedevicekiosklockdown.pojo.DeviceDetails;
import net.elrenor.enterprisedevicekiosklockdown.pojo.ResponseBean;
import net.elrenor.enterprisedevicekiosklockdown.screencast.RemoteControlManager;
import net.elrenor.enterprisedevicekiosklockdown.service.CheckExpireService;
import net.elrenor.enterprisedevicekiosklockdown.service.ExpService;
import net.elrenor.enterprisedevicekiosklockdown.util.AppConstants;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskPolicy;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

/*
 * Activity that activates the app licence with an activation code and shows
 * the details of the activated device.
 */

public class ActivateActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Dialog opened by the reactivate button; the reactivate dialog's cancel button dismisses it
	 * through this field, so it must be assigned before that dialog is shown.
	 */
	public AlertDialog currentDialog;
	public LayoutInflater inflater;

	// Buttons
	Button cancelButton, deactivateButton, reActivateButton, okButton;
	AppCompatButton deviceTokenButton;
	// Linear layouts
	LinearLayout activationCodeLayout, activatedLayout, emailLayout, deactivateLayout, reActivateLayout,
			trialExpireLayout, deviceTokenLayout;
	// Edit texs
	TextInputEditText imeiView, modelView, macIdView, activationCodeView, ipView, emailView;
	TextInputEditText activationCodeInput;
	// Strings
	String activationCode = "";
	/**
	 * Push token from the last fetch, or empty when none was available; the same value is also
	 * kept in app settings under device_token.
	 */
	String deviceToken = "";
	// ProgressDialog to show during network operations
	ProgressDialog progressDialog;
	/**
	 * Set to this activity in onCreate; used as the context for the service started after
	 * activation and for the support-expired dialog.
	 */
	static Context appContext;

	/**
	 * Device snapshot loaded in onCreate; its getters fill the POST parameters and the
	 * activated-state fields, and activateDevice writes a fresh token into it.
	 */
	DeviceDetails deviceDetails;
	// Set when the activation comes from a subscription
	boolean subscriptionActivation = false;
	// Guards against sending a second activation request while one is running
	boolean requestAllowed = true;
	private TextInputLayout activationCodeInputLayout;
	ActionBar actionBar;

	/**
	 * Set in onCreate; owns the progress dialog and the support-expired dialog that are built from
	 * network callbacks.
	 */
	static Activity currentActivity;


	/**
	 * Refreshes the push token before each request. An empty or null token is stored as an empty
	 * string and not copied into deviceDetails, so the request sends whatever token deviceDetails
	 * already held. A non-empty token is stored and copied in, so getParams sends it.
	 */
	public void activateDevice(String strActivationCode) {
		activationCode = strActivationCode;

		deviceToken = KioskUtil.fetchFcmToken();
		if (TextUtils.isEmpty(deviceToken)) {
			deviceToken = "";
			KioskUtil.putAppSettingString(getApplicationContext(), "device_token", "");
		} else {
			KioskUtil.putAppSettingString(getApplicationContext(), "device_token", deviceToken);
			deviceDetails.setDeviceToken(deviceToken);
		}

		requestActivation(activationCode);
	}



	/**
	 * Posts the code with the device details and handles the server's reply. Method 1 is Volley's
	 * POST, so getParams supplies the form body. Both listeners set requestAllowed back to true
	 * and dismiss the progress dialog first, so another request can be sent after any reply or
	 * error.
	 */
	public void requestActivation(final String code) {

		// Initialize the ProgressDialog
		progressDialog = new ProgressDialog(currentActivity);
		progressDialog.setMessage("Loading ...");
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);

		// Show the ProgressDialog unless the activity is finishing
		if (!isFinishing()) {
			progressDialog.show();
		}

		Request<String> stringRequest = new StringRequest(1,
				AppConstants.serverUrl("https://app.vendor.example/realtime_activated_device.php"), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						requestAllowed = true;
						Log.i("onResponse: ", "==" + response);
						try {


							if (null != progressDialog && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							// The reply is parsed as JSON into ResponseBean; a parse failure
							// throws and is caught at the end, with the progress dialog already
							// dismissed and no message shown. A null result marks the device as
							// not activated.
							ResponseBean bean = new Gson().fromJson(response, ResponseBean.class);
							if (bean != null) {

								// Statuses 1 and 2 both count as success, 4 means the support plan
								// has expired, and any other value shows the server's message
								// rendered as HTML.
								switch (bean.getStatus()) {
									case 1:
									case 2:
										// On success
										KioskUtil.putAppSettingString(getApplicationContext(),
												KioskUtil.SUBSCRIPTION_ACTIVATION_KEY,
												subscriptionActivation ? KioskUtil.SUBSCRIPTION_ACTIVATED : "NO");
										// activation_status 1 is what onCreate checks to open
										// straight into the activated view on the next launch.
										KioskUtil.putAppSettingInt(getApplicationContext(),
												"activation_status", 1);

										KioskUtil.putAppSettingString(getApplicationContext(),
												"upgrade_status", "1");

										KioskUtil.putAppSettingString(getApplicationContext(),
												"activation_code", code);
										// The expiry date is stored as text; later code parses it
										// with Long.valueOf and compares it with
										// System.currentTimeMillis, so it is treated as epoch
										// milliseconds.
										KioskUtil.putAppSettingString(getApplicationContext(),
												"activation_expire_date",
												bean.getExpDate());

										KioskUtil.putAppSettingInt(getApplicationContext(),
												"activation_trail_status",
												bean.getIsTrial());
										KioskUtil.putAppSettingInt(getApplicationContext(),
												"subscribe_for_web",
												bean.getIsSubscribeForWeb());
										KioskUtil.putAppSettingInt(getApplicationContext(),
												"is_subscribe",
												bean.getIs_subscribe());
										KioskUtil.putAppSettingBoolean(getApplicationContext(),
												"suport_plan_expire",
												false);
										KioskUtil.putAppSettingBoolean(getApplicationContext(),
												"hideUrl", true);

										// A realtime database node that is already stored is kept;
										// the server's node is saved only when none is stored or
										// the stored one is blank.
										String realtimenode = KioskPolicy.getInstance(
												getApplicationContext()).getRealtimeDbNode();
										if (realtimenode == null || realtimenode.trim()
												.isEmpty()) {
											KioskPolicy.getInstance(getApplicationContext())
													.setRealtimeDbNode(bean.getRealtime_db_node());
										}

										Spanned spannedMsg = Html.fromHtml(bean.getMsg());

										LayoutInflater inflater = getLayoutInflater();
										// The toast uses a custom layout so the HTML-formatted
										// server message keeps its styling.
										View layout = inflater.inflate(
												R.layout.toast_layout,
												(ViewGroup) findViewById(
														R.id.toast_layout_root));

										TextView txtToastMessage = (TextView) layout.findViewById(
												R.id.text);
										txtToastMessage.setText(spannedMsg);

										Toast toast = new Toast(getApplicationContext());
										toast.setGravity(Gravity.BOTTOM,
												0, 100);
										toast.setDuration(Toast.LENGTH_LONG);
										toast.setView(layout);
										toast.show();

										// Switches the screen to the activated view before the
										// activity finishes further down.
										activationCodeLayout.setVisibility(LinearLayout.GONE);
										showActivatedState();

										// To stop the expiry service
										if (isServiceRunning(CheckExpireService.class)) {
											stopService(new Intent(getBaseContext(),
													CheckExpireService.class));
										}



										// On devices from one manufacturer, that manufacturer's
										// settings screen is opened with ActiveApp set; NO_HISTORY
										// keeps it off the back stack once the user leaves it.
										if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
											Intent intent1 = new Intent(
													getApplicationContext(),
													ActivitySamsungKnoxSettings.class);
											intent1.addFlags(
													Intent.FLAG_ACTIVITY_NO_HISTORY);
											intent1.putExtra("ActiveApp", true);
											startActivity(intent1);
										}


										ScheduleManager.getInstance()
												.init(ActivateActivity.this);
										ScheduleManager.getInstance()
												.disableAllSchedules();
										ScheduleManager.getInstance()
												.addListeners();

										// Start listening to remote control events
										RemoteControlManager.getInstance()
												.setActivity(
														ActivateActivity.this);
										RemoteControlManager.getInstance()
												.startRemoteListening();


										// Reads back the date just saved. With a past date, e.g. a
										// stored 1000 against a current time of many billions,
										// upgrade_status drops back to 0 and nothing else runs.
										// With a future date, ExpService is started, and
										// subscribed devices (is_subscribe 1) also get the
										// password dialog and the app and device broadcasts. With
										// no date, only the subscribed-device steps run. A
										// non-numeric date throws inside this try and is caught
										// before finish.
										try {
											String expireDate = KioskUtil.getAppSettingString(
															getApplicationContext(),
															"activation_expire_date",
															"");
											if (expireDate != null) {
												if (!expireDate.trim()
														.isEmpty()) {
													if (Long.valueOf(
															expireDate) <
															System.currentTimeMillis()) {
														KioskUtil.putAppSettingString(
																getApplicationContext(),
																"upgrade_status",
																"0");
													} else {
														if (bean.getIs_subscribe()
																== 1) {
															HomeActivity.passwordDialog(
																	getApplicationContext(),
																	code);
															HomeActivity.sendAllAppsBroadcast(
																	getApplicationContext());
															HomeActivity.sendDeviceDetails(
																	getApplicationContext());

														}
														Intent i = new Intent(
																appContext,
																ExpService.class);
														startService(i);
													}
												} else {
													if (bean.getIs_subscribe()
															== 1) {
														HomeActivity.passwordDialog(
																getApplicationContext(),
																code);
														HomeActivity.sendAllAppsBroadcast(
																getApplicationContext());
														HomeActivity.sendDeviceDetails(
																getApplicationContext());

													}
												}
											} else {
												if (bean.getIs_subscribe()
														== 1) {
													HomeActivity.passwordDialog(
															getApplicationContext(),
															code);
													HomeActivity.sendAllAppsBroadcast(
															getApplicationContext());
													HomeActivity.sendDeviceDetails(
															getApplicationContext());

												}
											}
										} catch (Exception ex) {
											ex.printStackTrace();
										}

										// Reached on every success path, even when the block above
										// threw.
										finish();
										break;
									case 4:
										// Support plan expired
										AlertDialog alertDialog = createSupportExpiredDialog(
												currentActivity, appContext);
										alertDialog.setCanceledOnTouchOutside(false);
										alertDialog.show();
										break;
									default:
										showMessageDialog(bean.getMsg());
										break;
								}
							} else {

								KioskUtil.putAppSettingInt(getApplicationContext(),
										"activation_status", 0);
								showMessageDialog(getString(R.string.toast_could_not_connect));

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				requestAllowed = true;

				if (null != progressDialog && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Any network failure, a timeout included, sets activation_status to 0, even on a
				// device that was activated before.
				KioskUtil.putAppSettingInt(getApplicationContext(), "activation_status", 0);
				showMessageDialog(getString(R.string.toast_could_not_connect));
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// Form fields posted with the request. Values come from deviceDetails as loaded in
				// onCreate, plus the token that activateDevice set; product_type is always 1.
				Map<String, String> params = new HashMap<String, String>();
				params.put("activated_code", code);
				params.put("os", deviceDetails.getMobileOsVersion());
				params.put("device_model", deviceDetails.getMobileModel());
				params.put("imei", deviceDetails.getImeiId());
				params.put("wifi_mac", deviceDetails.getMacId());
				params.put("ipaddress", deviceDetails.getIp());
				params.put("extra_info", deviceDetails.getEmailId());
				params.put("device_token", deviceDetails.getDeviceToken());
				params.put("version_code", deviceDetails.getAppVersionCode());
				params.put("version_name", deviceDetails.getAppVersionName());
				params.put("product_type", "1");
				return params;
			}
		};

		// Getting a request queue and add the request to it
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		// Zero initial timeout and zero retries, so a failed request is not resent and goes
		// straight to the error listener.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				0,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		requestQueue.add(stringRequest);
	}

	/**
	 * Builds, but does not show, the non-cancelable dialog for an expired support plan; the caller
	 * shows it. Only its three buttons close it.
	 */
	public AlertDialog createSupportExpiredDialog(final Activity activity, final Context context) {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.dialog_support_plan_is_expired,
				(ViewGroup) activity.findViewById(R.id.root));

		final Button btnContact = (AppCompatButton) layout.findViewById(R.id.btnContact);
		final ImageView btnCancel = (ImageView) layout.findViewById(R.id.btnCancel);

		final Button btnCheckStatus = (AppCompatButton) layout.findViewById(R.id.btnCheckStatus);
		KioskUtil.getAppSettingInt(activity, "strPrimaryColor", 0);

		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setView(layout);
		final AlertDialog dialog = alertDialogBuilder.create();
		// Keeps the soft keyboard visible while the dialog is open.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		btnContact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// The message/rfc822 type plus a chooser limits the choice to mail-capable apps;
				// when none is installed, a toast is shown instead of the exception propagating.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("message/rfc822");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "sales@vendor.example" });
				try {
					activity.startActivity(Intent.createChooser(intent, "Send mail..."));
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_LONG).show();
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btnCheckStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Re-checks with the stored code; if none has been stored yet, falls back to the
				// code typed in the input field.
				String code = KioskUtil.getAppSettingString(context, "activation_code", "");
				if (code.trim().isEmpty())
					code = activationCodeInput.getText().toString().trim();
				activateDevice(code);
			}
		});

		return dialog;
	}

	// Helper method to show dialogs
	public void showMessageDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(Html.fromHtml(msg));
		builder.setCancelable(true);
		builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert11 = builder.create();

		if (!isFinishing())
			alert11.show();
	}

	/**
	 * Both buttons only cancel the dialog; neither one starts any further action.
	 */
	public void showConfirmDialog(String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setCancelable(true);
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	/**
	 * Builds the reactivation dialog with its field prefilled from the displayed activation code
	 * and the cursor placed at the end; the field accepts numbers only. OK with an empty field
	 * shows a toast; otherwise the text goes to activateDevice, which does not check
	 * requestAllowed.
	 */
	public AlertDialog createReActivateDialog() {

		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.dialog_homesccreen_title_change,
				(ViewGroup) findViewById(R.id.root_home_title));
		final EditText input = (EditText) layout.findViewById(R.id.editHomeName);
		final String code = activationCodeView.getText().toString();
		TextInputLayout textInputLayout = (TextInputLayout) layout.findViewById(R.id.input_layout_editWebSite);

		input.setText(code);
		input.setSelection(input.getText().length());
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		textInputLayout.setHint("Use this activation code or enter new activation code");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Enter Activation Code");
		builder.setView(layout);

		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				currentDialog.dismiss();
			}
		});
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String activationCode = input.getText().toString();
				if (!activationCode.isEmpty())
					activateDevice(activationCode);
				else
					Toast.makeText(ActivateActivity.this, "You can not leave this empty.", Toast.LENGTH_SHORT).show();
			}
		});
		AlertDialog dialog = builder.create();
		Window window = dialog.getWindow();
		// getWindow can return null, so the keyboard mode is set only when a window exists.
		if (window != null) {
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
		return dialog;
	}

	/**
	 * Change UI to show activated state.
	 */
	public void showActivatedState() {

		// Show linear layouts for showing Activated state
		activatedLayout.setVisibility(LinearLayout.VISIBLE);
		deviceTokenLayout.setVisibility(LinearLayout.VISIBLE);
		deactivateLayout.setVisibility(LinearLayout.VISIBLE);

		// Fields for activated state
		activationCodeView.setText(activationCode);
		if (deviceDetails.getImeiId().equalsIgnoreCase("XXXXXXXXXXXXXXX")) {
			imeiView.setText("IMEI not available");
		} else {
			imeiView.setText(deviceDetails.getImeiId());
		}
		modelView.setText(deviceDetails.getMobileModel());
		if (deviceDetails.getMacId().equalsIgnoreCase("XXXXXXXXXXXX")) {
			macIdView.setText("MAC id not available");
		} else {
			macIdView.setText(deviceDetails.getMacId());
		}

		ipView.setText(deviceDetails.getIp());
		if (deviceDetails.getEmailId().isEmpty()) {
			emailLayout.setVisibility(LinearLayout.GONE);
		} else {
			emailView.setText(deviceDetails.getEmailId());
		}

		// reactivate layout
		String expireDate = KioskUtil.getAppSettingString(getApplicationContext(),
				"activation_expire_date", "");
		// A blank or missing expiry date hides all three reactivate controls.
		if (expireDate != null && !expireDate.trim().isEmpty()) {
			setExpiryVisibility(Long.valueOf(expireDate));
		} else {
			reActivateLayout.setVisibility(LinearLayout.GONE);
			trialExpireLayout.setVisibility(LinearLayout.GONE);
			reActivateButton.setVisibility(Button.GONE);
		}
	}

	/**
	 * Shows the reactivate row, the trial-expired notice and the reactivate button only when the
	 * expiry time in epoch milliseconds is already past; a time equal to now still counts as not
	 * expired.
	 */
	private void setExpiryVisibility(long expireDate) {
		if (expireDate < System.currentTimeMillis()) {
			reActivateLayout.setVisibility(LinearLayout.VISIBLE);
			trialExpireLayout.setVisibility(LinearLayout.VISIBLE);
			reActivateButton.setVisibility(Button.VISIBLE);
		} else {
			reActivateLayout.setVisibility(LinearLayout.GONE);
			trialExpireLayout.setVisibility(LinearLayout.GONE);
			reActivateButton.setVisibility(Button.GONE);
		}
	}

	/**
	 * Compares the class name against each service reported by ActivityManager; returns false when
	 * the manager is unavailable or no name matches.
	 */
	private boolean isServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		if (manager != null) {
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				if (serviceClass.getName().equals(service.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onClick(View button) {
		String actCode;
		switch (button.getId()) {
			case R.id.btnOk:

				// An offline tap shows the failure dialog without sending anything. A tap while a
				// request is running is ignored, because requestAllowed stays false until a
				// listener or onResume sets it back.
				if (KioskUtil.isNetworkConnected(getApplicationContext())) {
					actCode = activationCodeInput.getText().toString().trim();
					if (actCode.isEmpty())
						Toast.makeText(ActivateActivity.this, "You can not leave this empty", Toast.LENGTH_LONG).show();
					else if (requestAllowed) {
						requestAllowed = false;
						Log.i("actCode", "===" + actCode);
						activateDevice(actCode);
					}
				} else {
					showMessageDialog(getString(R.string.message_of_activation_fail_from_server_dialog));
				}
				break;

			case R.id.btnCancel:
				finish();
				break;

			case R.id.btnDeactivate:
				if (KioskUtil.isNetworkConnected(getApplicationContext())) {
					showConfirmDialog(getString(R.string.title_of_deactivate_device_dialog),
							"Are you sure? You want to deactivate the device.\n\nPlease confirm, if you would like to de-activate the license?");
				} else {
					showMessageDialog(getString(R.string.message_of_activation_fail_from_server_dialog));
				}
				break;

			case R.id.btnReActivateLicense:
				if (KioskUtil.isNetworkConnected(getApplicationContext())) {
					currentDialog = createReActivateDialog();
					currentDialog.setCanceledOnTouchOutside(true);
					currentDialog.show();
				} else {
					showMessageDialog(getString(R.string.message_of_activation_fail_from_server_dialog));
				}
				break;

			case R.id.btnDeviceToken:
				// Re-sends the activation using the code shown in the activated view;
				// activateDevice fetches the current push token first, so the latest token is
				// posted. The flag is cleared before the network check and is set back to true
				// only by a listener or by onResume.
				if (requestAllowed) {
					requestAllowed = false;

					if (KioskUtil.isNetworkConnected(getApplicationContext())) {
						actCode = activationCodeView.getText().toString();
						if (actCode.isEmpty())
							Toast.makeText(ActivateActivity.this, "Something went wrong. Please try after some time.", Toast.LENGTH_LONG)
									.show();
						else {
							activateDevice(actCode);
						}
					} else {
						showMessageDialog(getString(R.string.message_of_activation_fail_from_server_dialog));
					}
				}

				break;

		}
	}

	/**
	 * Binds the views, loads device details and settings, then picks the starting state, showing
	 * the activated view when activation_status is 1. After that, a code from the launch URI, the
	 * subscription extra, or the input field (prefilled from the activation_code extra) is
	 * submitted if the network is up.
	 */
	@SuppressLint("RestrictedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(KioskUtil.THEME_RES);

		setContentView(R.layout.activity_uninstall_activate);
		setTitle(R.string.title_activity_activation);

		currentActivity = this;
		appContext = this;

		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		new ThemeHelper(this);

		ThemeHelper.applyTheme(getWindow(), actionBar);
		// Keeps the screen on unless screen_timeout is enabled in settings.
		if (!KioskUtil.getAppSettingBoolean(getApplicationContext(), "screen_timeout", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// Get needed objects
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		activationCodeLayout = ((LinearLayout) findViewById(R.id.linearActivationCode));
		deviceTokenLayout = ((LinearLayout) findViewById(R.id.linearDeviceToken));
		activatedLayout = ((LinearLayout) findViewById(R.id.linearActivated));
		emailLayout = ((LinearLayout) findViewById(R.id.linearEmail));
		deactivateLayout = ((LinearLayout) findViewById(R.id.linearDeactivate));
		reActivateLayout = ((LinearLayout) findViewById(R.id.linearReActivate));
		trialExpireLayout = ((LinearLayout) findViewById(R.id.linearTrialExpire));

		// only activation code input fields
		activationCodeInputLayout = ((TextInputLayout) findViewById(R.id.input_layout_activationCode));
		activationCodeInput = ((TextInputEditText) findViewById(R.id.editActivateCode));
		okButton = (Button) findViewById(R.id.btnOk);

		// Activated details fields
		cancelButton = (Button) findViewById(R.id.btnCancel);
		deactivateButton = (Button) findViewById(R.id.btnDeactivate);
		deviceTokenButton = (AppCompatButton) findViewById(R.id.btnDeviceToken);
		reActivateButton = (Button) findViewById(R.id.btnReActivateLicense);
		// The stored code is read here, before showActivatedState below uses it to fill the
		// activated view.
		activationCode = KioskUtil.getAppSettingString(getApplicationContext(), "activation_code", "");
		activationCodeView = (TextInputEditText) findViewById(R.id.textViewActivationcode);
		imeiView = (TextInputEditText) findViewById(R.id.textViewIMEI);
		modelView = (TextInputEditText) findViewById(R.id.textViewModel);
		macIdView = (TextInputEditText) findViewById(R.id.textViewMacId);
		ipView = (TextInputEditText) findViewById(R.id.textViewIp);
		emailView = (TextInputEditText) findViewById(R.id.textViewEmailId);

		// get current details
		deviceDetails = KioskUtil.getDeviceDetails(getApplicationContext());

		// Apply the activation code passed in the intent, if any
		activationCodeInput.setText(getIntent().getStringExtra("activation_code"));

		// Set layout according to current state
		if (KioskUtil.getAppSettingInt(getApplicationContext(), "activation_status", 0) == 1) {

			// Already activated
			activationCodeLayout.setVisibility(LinearLayout.GONE);
			showActivatedState();
		}

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		deactivateButton.setOnClickListener(this);
		deviceTokenButton.setOnClickListener(this);
		reActivateButton.setOnClickListener(this);
		// A stored primary colour of 0 means none is set and the default tint is kept; otherwise
		// both the checked and unchecked states use it for the hint colour and the field tint.
		int prColor = KioskUtil.getAppSettingInt(this, "strPrimaryColor", 0);

		if (prColor != 0) {
			ColorStateList colorState = new ColorStateList(
					new int[][]{new int[]{-android.R.attr.state_checked},
							new int[]{android.R.attr.state_checked}},
					new int[]{prColor,
							prColor});

			activationCodeInputLayout.setDefaultHintTextColor(colorState);
			activationCodeInput.setSupportBackgroundTintList(ColorStateList.valueOf(prColor));

		}

		// A launch URI carries the code as its last path segment, e.g. a path ending in /12345
		// yields 12345. That code is placed in the field and sent at once when online.
		Uri uri = getIntent().getData();
		if (uri != null) {
			String code = uri.getLastPathSegment();
			activationCodeInput.setText(code);

			if (!KioskUtil.isNetworkConnected(getApplicationContext())) {
				showMessageDialog(getString(R.string.message_of_activation_fail_from_server_dialog));
			} else {
				activateDevice(code);
			}
		}

		// A subscription extra is sent as the code and marks this as a subscription activation,
		// which decides what requestActivation stores under the subscription key.
		String mCode = getIntent().getStringExtra("SubscriptionActivation");
		if (mCode != null) {
			if (!KioskUtil.isNetworkConnected(getApplicationContext())) {
				showMessageDialog(getString(R.string.message_of_activation_fail_from_server_dialog));
			} else {
				subscriptionActivation = true;
				activateDevice(mCode);
			}
		}

		// On every open, the code in the field is submitted when online and no request is pending;
		// an empty field shows a toast instead.
		if (!KioskUtil.isNetworkConnected(getApplicationContext())) {
			showMessageDialog(getString(R.string.message_of_activation_fail_from_server_dialog));
		} else {
			String code = activationCodeInput.getText().toString().trim();
			if (code.isEmpty())
				Toast.makeText(ActivateActivity.this, "You can not leave this empty", Toast.LENGTH_LONG).show();
			else if (requestAllowed) {
				requestAllowed = false;
				Log.i("actCode", "===" + code);
				activateDevice(code);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up arrow behaves like Back; every item is reported as handled.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 0 && grantResults.length == 1) {
			int grantResult = grantResults[0];
		}
	}

	@Override
	protected void onResume() {
		// Runs after onCreate and on each return to this screen. It sets requestAllowed back to
		// true, reapplies the theme, refreshes the stored push token and re-evaluates the expiry
		// controls in case the date passed while the user was away. Unlike activateDevice, it
		// saves the token without copying it into deviceDetails.
		super.onResume();
		requestAllowed = true;
		setTheme(KioskUtil.THEME_RES);
		new ThemeHelper(this);
		ThemeHelper.applyTheme(getWindow(), actionBar);

		deviceToken = KioskUtil.fetchFcmToken();
		if (TextUtils.isEmpty(deviceToken)) {
			deviceToken = "";
			KioskUtil.putAppSettingString(getApplicationContext(), "device_token", "");
		} else {
			KioskUtil.putAppSettingString(getApplicationContext(), "device_token", deviceToken);
		}

		String expireDate = KioskUtil.getAppSettingString(getApplicationContext(), "activation_expire_date", "");
		if (expireDate != null && !expireDate.trim().isEmpty()) {
			setExpiryVisibility(Long.valueOf(expireDate));
		} else {
			reActivateLayout.setVisibility(LinearLayout.GONE);
			trialExpireLayout.setVisibility(LinearLayout.GONE);
			reActivateButton.setVisibility(Button.GONE);
		}

	}

}
