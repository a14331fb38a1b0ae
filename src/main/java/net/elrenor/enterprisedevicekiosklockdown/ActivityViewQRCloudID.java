/*
 * Shows a cloud ID passed in by Intent extra as text and as a QR code bitmap, and lets the user
 * save that bitmap as a PNG file in a folder on external storage. onCreate sizes and encodes the
 * QR image once and keeps it in qrBitmap. The save button and the permission-result callback both
 * read cloudId and qrBitmap to write the file. Writing needs the storage permission, so a save
 * first requests it with code 1003, and onRequestPermissionsResult finishes the save once it is
 * granted. In return mode, the go-back button hands the cloud ID back to the caller before
 * finishing.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import g.a.a.QRGContents;
import g.a.a.QRGEncoder;
import g.a.a.QRGSaver;

import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class ActivityViewQRCloudID extends AppCompatActivity
{
    String logTag = "VIEW_QR";
    ActionBar actionBar;


    AppCompatButton  saveButton;
    AppCompatButton goBackButton;
    TextView cloudIdText;
    ImageView qrImageView;
    String cloudId;
    QRGEncoder qrCodeEncoder;
    Bitmap qrBitmap;
    /**
     * Built when the activity is constructed from the external storage root. Each save writes a
     * PNG named after cloudId into this folder.
     */
    String saveFolderPath = Environment.getExternalStorageDirectory().getPath() + "/GoKiosk/";
    net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper themeHelper;
    /**
     * Read from an Intent extra in onCreate. Only when it is true does go-back set a result for
     * the caller.
     */
    boolean isReturnMode = false;

    /**
     * Returns an unshown builder; the caller must call show(). Pressing OK closes the dialog and
     * requests write-storage with code 1003, which is the code onRequestPermissionsResult handles.
     */
    public AlertDialog.Builder createStoragePermissionDialog(Context activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.write_storage_for_qr));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ActivityCompat.requestPermissions(ActivityViewQRCloudID.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1003);
            }
        });
        return builder;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate so the window is built with it.
        setTheme(KioskUtil.THEME_RES);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_qr_cloud_id);

        // The screen is kept on unless the stored screen_timeout setting is true. When the setting
        // is missing it counts as false.
        if (!KioskUtil.getAppSettingBoolean(getApplicationContext(), "screen_timeout", false)) {
            getWindow().addFlags
                    (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Every time this screen opens, the stored mode settings are reset to user mode 1 with
        // admin mode off.
        KioskUtil
                .putAppSettingInt
                        (getApplicationContext(), "user_mode", 1);
        KioskUtil
                .putAppSettingBoolean
                        (getApplicationContext(), "admin_mode", false);

        KioskUtil
                .putAppSettingBoolean
                        (getApplicationContext(), "admin_mode", false);

        // Each open sends one analytics event. A stored upgrade_status other than "0" sends the
        // view event; "0", which is also the default, sends the demo event.
        if (!KioskUtil.getAppSettingString(getApplicationContext(), "upgrade_status", "0").toString().
                equalsIgnoreCase("0"))
        {
            Tracker t = GoKioskApp.getTracker();

            t.send(new HitBuilders.EventBuilder("Activiy-View QR Code", "View")
                    .setLabel("IExport To Cloud")
                    .build());
        }
        else
        {
            Tracker t = GoKioskApp.getTracker();
            t.send(new HitBuilders.EventBuilder("Activiy-ViewQR Demo", "View")
                    .setLabel("IExport To Cloud")
                    .build());
        }

        actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        themeHelper = new net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper(this);
        net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper.applyWindowTheme(getWindow(), actionBar);

        goBackButton = (AppCompatButton) findViewById(R.id.btnGoBack);
        saveButton = (AppCompatButton)findViewById(R.id.btnSaveToFile);
        cloudIdText = (TextView) findViewById(R.id.txtCloudId);
        qrImageView = (ImageView)findViewById(R.id.imgDisplayQR);


        cloudId = getIntent().getStringExtra(ImportExportSettings.cloudIdExtra);
        isReturnMode  = getIntent().getBooleanExtra(ImportExportSettings.isFromCidQrExtra, false);
        // A value of 0 means no primary colour is stored, and the buttons get the fixed fallback
        // tint below.
        int strPrimaryColor =  KioskUtil.getAppSettingInt(ActivityViewQRCloudID.this, "strPrimaryColor", 0);

        if (strPrimaryColor != 0)  {

            // The drawable is wrapped so it can be tinted. The same tinted instance is then set on
            // both buttons.
            Drawable btnbackround = DrawableCompat.wrap(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.button_bg));
            DrawableCompat.setTint(btnbackround, strPrimaryColor);

            saveButton.setBackgroundDrawable(btnbackround);
            goBackButton.setBackgroundDrawable(btnbackround);

        } else {

            Drawable btnbackround = DrawableCompat.wrap(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.button_bg));
            DrawableCompat.setTint(btnbackround, Color.parseColor("#990D00"));
            saveButton.setBackgroundDrawable(btnbackround);
            goBackButton.setBackgroundDrawable(btnbackround);
        }


        // When the ID is null or only whitespace, no QR is drawn and qrBitmap stays null. A later
        // save then shows the error_go_back message.
        if (cloudId != null && !cloudId.trim().isEmpty()) {
            cloudIdText.setText(getString(R.string.scan_this_qr) + cloudId);

            if (cloudId.length() > 0) {
                WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display =  manager.getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                int width = point.x;
                int height = point.y;

                int smallerDimension = width < height ? width : height;
                // Integer arithmetic multiplies before it divides. For example, a 1080x1920
                // display gives 1080*3/4 = 810, so the QR is 810 px square.
                int qrcodeDimension = smallerDimension * 3/4;

                qrCodeEncoder = new QRGEncoder(cloudId, null, "TEXT_TYPE", qrcodeDimension);
                try {
                    // If encoding fails, the error is only logged and qrBitmap stays null, so
                    // saving is refused later.
                    qrBitmap = qrCodeEncoder.encodeAsBitmap();
                    qrImageView.setImageBitmap(qrBitmap);
                } catch (Exception ex) {
                    Log.i(logTag, ex.toString());
                }
            }
        }

        goBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isReturnMode) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(ImportExportSettings.cloudIdExtra, cloudId);
                    // Result code 201, with the ID under the same extra key it arrived under.
                    // Outside return mode the activity finishes without setting a result.
                    setResult(201, returnIntent);
                }
                finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                // There are three outcomes. If permission is missing and a rationale should be
                // shown, the explanation dialog opens. If permission is missing with no rationale,
                // it is requested directly. If permission is granted, the file is saved now.
                if (ContextCompat.checkSelfPermission(ActivityViewQRCloudID.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    boolean shouldExplain = ActivityCompat.shouldShowRequestPermissionRationale(ActivityViewQRCloudID.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (shouldExplain) {
                        AlertDialog.Builder builder = createStoragePermissionDialog(ActivityViewQRCloudID.this);
                        builder.show();
                    } else {
                        ActivityCompat.requestPermissions(ActivityViewQRCloudID.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1003);
                    }
                }
                else {
                    if (cloudId != null && qrBitmap != null) {
                        try {

                            // Both a false return and a thrown exception show the image_not_saved
                            // toast.
                            boolean isSaved = QRGSaver.save(saveFolderPath,
                                    cloudId,
                                    qrBitmap,
                                    QRGContents.ImageType.IMAGE_PNG,
                                    getApplicationContext());
                            String msgToShow = isSaved ? getString(R.string.image_saved_successfully) : getString(R.string.image_not_saved);
                            Toast.makeText(getApplicationContext(), msgToShow, Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getString(R.string.image_not_saved), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(ActivityViewQRCloudID.this, getString(R.string.error_go_back),Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });


    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

            // The back key is routed through onBackPressed and reported as handled. All other keys
            // get the default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Log.i(logTag, "Back Pressed");
                this.onBackPressed();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        switch (item.getItemId())
        {
            // The action-bar up arrow behaves like back. The method returns true for every item,
            // including ones it does not handle.
            case android.R.id.home:
                this.onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1003: {

                // An empty grantResults array, as when the request is interrupted, is treated the
                // same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // This repeats the save-button path, so a save asked for before permission was
                    // granted completes here.
                    if (cloudId != null && qrBitmap != null) {
                        try {
                            boolean isSaved = QRGSaver.save(saveFolderPath, cloudId, qrBitmap, QRGContents.ImageType.IMAGE_PNG, getApplicationContext());
                            String msgToShow = isSaved ? getString(R.string.image_saved_successfully) : getString(R.string.image_not_saved);
                            Toast.makeText(getApplicationContext(), msgToShow, Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getString(R.string.image_not_saved), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.error_go_back), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(this, getString(R.string.required_permission_denied), Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Every result, including other request codes, is also passed to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
