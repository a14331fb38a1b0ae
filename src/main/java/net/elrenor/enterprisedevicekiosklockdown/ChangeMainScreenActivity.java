/*
 * Lets the user choose the home screen wallpaper mode (system, custom image or none) and its
 * position (Fill or Center), and saves the choice to app settings. onCreate restores the stored
 * mode, path, preview and fill type, logs a view event to the analytics tracker and wires up the
 * buttons. Picking a custom image goes through a storage permission check, a system image picker
 * and onActivityResult, which previews the bitmap and resolves a file path into imagePath. Nothing
 * is written until OK is pressed; OK stores select_setting, image_path and fill_type from the
 * current widget state and closes the screen.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class ChangeMainScreenActivity extends AppCompatActivity{

    RadioGroup radioGroup;
    RadioButton systemRadio,customRadio,noneRadio;
    TextView pathText,fillTypeText;
    ImageView wallImageView;
    LinearLayout customWallLayout,fillTypeLayout;
    Button selectButton,okButton,cancelButton;
    androidx.appcompat.app.ActionBar actionBar;

    /**
     * Last bitmap loaded from the picker; it is used only for the preview image.
     */
    Bitmap wallpaperBitmap;
    /**
     * Kept in a field so the item listener, which is created before the dialog exists, can dismiss
     * it.
     */
    AlertDialog fillTypeDialog;
    /**
     * Path saved on OK in custom mode; it starts as the stored image_path and is replaced after
     * each pick that returns a URI.
     */
    String imagePath = "";
    String logTag = "CHANGE_WALLPAPER";
    /**
     * Index of the selected position: 0 is Fill and 1 is Center, matching the array order in the
     * position dialog.
     */
    int fillTypeIndex = 0;
    ThemeHelper themeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(KioskUtil.THEME_RES);
        setContentView(R.layout.activity_change_main_screen);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        themeHelper = new ThemeHelper(ChangeMainScreenActivity.this);
        ThemeHelper.applyTheme(getWindow(),actionBar);
        if (!KioskUtil.getAppSettingBoolean(getApplicationContext(), "screen_timeout", false)) {
            Log.i(logTag, "Screen Timeout");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        imagePath = KioskUtil.getAppSettingString(ChangeMainScreenActivity.this, "image_path", "");
        HitBuilders.EventBuilder trackerBuilder;
        Tracker tracker;
        // Any upgrade_status other than "0" (the default when unset) logs the view under the -Pro
        // category; both branches use the same tracker.
        if(!KioskUtil.getAppSettingString(getApplicationContext(), "upgrade_status", "0").equalsIgnoreCase("0")) {
            tracker = GoKioskApp.getTracker();
            trackerBuilder = new HitBuilders.EventBuilder("Activiy-Pro","View");

        }
        else{
            tracker = GoKioskApp.getTracker();
            trackerBuilder = new HitBuilders.EventBuilder("Activiy","View");

        }
        trackerBuilder.setLabel("HomeScreen Wallpaper");
        tracker.send(trackerBuilder.build());

        setTitle(R.string.activity_title_changewallpaper);

        pathText = (TextView)findViewById(R.id.editpath);
        wallImageView = (ImageView) findViewById(R.id.wallimage);
        // Shows the stored path only when one is set, so an empty setting leaves the field's
        // layout text in place.
        if(!KioskUtil.getAppSettingString(getApplicationContext(), "image_path", "").equalsIgnoreCase(""))
        {
            pathText.setText(KioskUtil.getAppSettingString(getApplicationContext(), "image_path", ""));
        }
        //Check File on path.
        if(!KioskUtil.getAppSettingString(getApplicationContext(), "image_path", "").equalsIgnoreCase(""))
        {
            String imageInSD = KioskUtil.getAppSettingString(getApplicationContext(), "image_path", "");

            File file = new File(imageInSD);
            // A stored path whose file no longer exists leaves the preview empty, while the path
            // text above is still shown.
            if(file.exists())
            {
                Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                BitmapDrawable image = new BitmapDrawable(getResources(),bmp);
                wallImageView.setImageDrawable(image);
            }

        }

        okButton = (Button)findViewById(R.id.btnok);
        cancelButton = (Button)findViewById(R.id.btncancel);
        customWallLayout = (LinearLayout)findViewById(R.id.linearsetWall);
        radioGroup = (RadioGroup)findViewById(R.id.radioGroupChange);
        systemRadio = (RadioButton)findViewById(R.id.radiosystem);
        customRadio = (RadioButton)findViewById(R.id.radiocustom);
        noneRadio = (RadioButton)findViewById(R.id.radionone);

        // This listener reads fillTypeText, which is assigned further down in onCreate; that works
        // because clicks can only arrive after onCreate returns.
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Only the custom mode keeps a path, taken from imagePath, which is the stored
                // path unless a new image was picked; system and none clear image_path.
                if(systemRadio.isChecked())
                {
                    KioskUtil.putAppSettingString(getApplicationContext(), "select_setting", "system_wallpaper");
                    KioskUtil.putAppSettingString(getApplicationContext(), "image_path", "");
                    pathText.setText("");
                }
                else  if(customRadio.isChecked())
                {
                    KioskUtil.putAppSettingString(getApplicationContext(), "select_setting", "set_wallpaper");
                    KioskUtil.putAppSettingString(getApplicationContext(), "image_path", imagePath);
                    pathText.setText(imagePath);
                }
                else  if(noneRadio.isChecked())
                {
                    KioskUtil.putAppSettingString(getApplicationContext(), "select_setting", "no_wallpaper");
                    KioskUtil.putAppSettingString(getApplicationContext(), "image_path", "");
                    pathText.setText("");
                }

                // fill_type is written only when the label reads exactly Fill or Center; any other
                // text leaves the stored value unchanged.
                if(!fillTypeText.getText().equals("Center"))
                {
                    if(fillTypeText.getText().equals("Fill"))
                    {
                        KioskUtil.putAppSettingString(getApplicationContext(), "fill_type", "Fill");
                    }
                }
                else
                {
                    KioskUtil.putAppSettingString(getApplicationContext(), "fill_type", "Center");
                }


                finish();

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        // Calling setChecked on the button that is already checked raises no further change, so
        // this callback does not loop. The custom picker layout is visible only in custom mode.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                Log.i("Checked Id",arg1 + "Checked ID");
                if(arg1 == R.id.radiocustom)
                {
                    customWallLayout.setVisibility(View.VISIBLE);
                    customRadio.setChecked(true);
                }
                else if(arg1 == R.id.radiosystem)
                {
                    customWallLayout.setVisibility(View.GONE);
                    systemRadio.setChecked(true);
                }
                else if(arg1 == R.id.radionone)
                {
                    customWallLayout.setVisibility(View.GONE);
                    noneRadio.setChecked(true);
                }
            }
        });

        // Restoring the saved mode with setChecked also fires the group listener above, which
        // repeats the visibility change. An empty or unknown value leaves the layout's default
        // selection.
        if (!KioskUtil.getAppSettingString(getApplicationContext(), "select_setting", "").toString().equalsIgnoreCase("")) {
            String selectedSetting = KioskUtil.getAppSettingString(getApplicationContext() ,"select_setting", "");
            if(selectedSetting.equals("set_wallpaper"))
            {
                customWallLayout.setVisibility(View.VISIBLE);
                customRadio.setChecked(true);
            }
            else if(selectedSetting.equals("system_wallpaper"))
            {
                customWallLayout.setVisibility(View.GONE);
                systemRadio.setChecked(true);
            }
            else if(selectedSetting.equals("no_wallpaper"))
            {
                customWallLayout.setVisibility(View.GONE);
                noneRadio.setChecked(true);
            }
        }
        fillTypeText = (TextView)findViewById(R.id.textfill);
        // Only a stored Center selects Center; an empty or any other value falls back to Fill with
        // index 0.
        if(KioskUtil.getAppSettingString(getApplicationContext(), "fill_type", "").toString().equalsIgnoreCase("Center"))
        {
            fillTypeText.setText("Center");
            fillTypeIndex = 1;
        }
        else
        {
            fillTypeText.setText("Fill");
            fillTypeIndex =  0;
        }

        fillTypeLayout = (LinearLayout)findViewById(R.id.linearfilltype);

        fillTypeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                final CharSequence[] fillTypes = {"Fill","Center"};
                AlertDialog.Builder builder = new AlertDialog.Builder(ChangeMainScreenActivity.this);

                builder.setTitle("Wallpaper Position");

                // fillTypeIndex marks the preselected row. Choosing a row updates the label and
                // the index and closes the dialog at once, since there is no confirm button.
                builder.setSingleChoiceItems(fillTypes, fillTypeIndex, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        switch(item)
                        {
                            case 0:
                                fillTypeText.setText(fillTypes[0].toString());
                                fillTypeIndex = 0;
                                break;
                            case 1:
                                fillTypeText.setText(fillTypes[1].toString());
                                fillTypeIndex = 1;
                                break;
                        }
                        fillTypeDialog.dismiss();

                    }
                });

                fillTypeDialog = builder.create();
                fillTypeDialog.show();

            }
        });

        selectButton = (Button)findViewById(R.id.btnselect);
        selectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The request is made only when both read and write storage are missing; if either
                // is granted, the picker opens directly. Request code 10 routes the answer to
                // onRequestPermissionsResult.
                if (androidx.core.content.ContextCompat.checkSelfPermission( ChangeMainScreenActivity.this,android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                        androidx.core.content.ContextCompat.checkSelfPermission( ChangeMainScreenActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    androidx.core.app.ActivityCompat.requestPermissions(ChangeMainScreenActivity.this,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            10);
                } else {
                    pickImage(1);
                }

            }
        });

        // 0 means no primary colour is stored, and the buttons then use the fixed fallback colour.
        int appColor = KioskUtil.getAppSettingInt(this, "strPrimaryColor", 0);
        if(appColor != 0) {
            okButton.setBackgroundColor(appColor);
            cancelButton.setBackgroundColor(appColor);
        }else {
            okButton.setBackgroundColor(Color.parseColor("#990D00"));
            cancelButton.setBackgroundColor(Color.parseColor("#990D00"));

        }

        if(appColor != 0){
            // The checked and unchecked states get the same colour, so the radio tint does not
            // change with selection.
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{

                            new int[]{-android.R.attr.state_checked}, // unchecked
                            new int[]{android.R.attr.state_checked}  // checked
                    },
                    new int[]{
                            appColor,
                            appColor
                    }
            );
            androidx.core.widget.CompoundButtonCompat.setButtonTintList(noneRadio, colorStateList);
            androidx.core.widget.CompoundButtonCompat.setButtonTintList(customRadio, colorStateList);
            androidx.core.widget.CompoundButtonCompat.setButtonTintList(systemRadio, colorStateList);
        }else{
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{

                            new int[]{-android.R.attr.state_checked}, // unchecked
                            new int[]{android.R.attr.state_checked} // checked
                    },
                    new int[]{
                            Color.parseColor("#990D00"),
                            Color.parseColor("#990D00")
                    }
            );
            androidx.core.widget.CompoundButtonCompat.setButtonTintList(noneRadio, colorStateList);
            androidx.core.widget.CompoundButtonCompat.setButtonTintList(customRadio, colorStateList);
            androidx.core.widget.CompoundButtonCompat.setButtonTintList(systemRadio, colorStateList);
        }

    }


    /**
     * Queries the DATA column of the content URI for a file path. If there is no cursor, the
     * column is absent or no row exists, it returns the current imagePath, so a failed lookup
     * keeps the previous path. The cursor is closed in finally even when reading throws.
     */
    public  String getPathFromUri(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getApplicationContext().getContentResolver().query(uri, projection, null, null, null);
        String path = imagePath;
        if (cursor == null)
            return path;
        try {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index >= 0 && cursor.moveToFirst())
                path = cursor.getString(column_index);
        } finally {
            cursor.close();
        }

        return path;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;

    }

    /**
     * Custom dialog that offers to open this app's system settings page. Both settings buttons do
     * the same thing and share one colour, and Close only dismisses.
     */
    public void showStoragePermissionDialog() {


        final Dialog dialog = new Dialog(ChangeMainScreenActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_for_storage_permission);

        dialog.show();
        Button settingbtn1 = (Button)dialog.findViewById(R.id.btnOpenSettings1);
        Button settingbtn2 = (Button)dialog.findViewById(R.id.btnOpenSettings2);
        Button closeBtn = (Button)dialog.findViewById(R.id.btnClose);

        int appColor = KioskUtil.getAppSettingInt(this, "strPrimaryColor", 0);
        if(appColor != 0){
            settingbtn1.setBackgroundColor(appColor);
        }else{
            settingbtn1.setBackgroundColor(Color.parseColor("#990D00"));
            // Reassigned so that settingbtn2 below gets the same fallback colour as settingbtn1.
            appColor = Color.parseColor("#990D00");
        }
        settingbtn2.setBackgroundColor(appColor);

        settingbtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:net.elrenor.enterprisedevicekiosklockdown"));
                // Request code 5555 gets no special case in onActivityResult, which goes only by
                // the result code and the returned data.
                startActivityForResult(intent,5555);
                dialog.dismiss();
            }
        });

        settingbtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:net.elrenor.enterprisedevicekiosklockdown"));
                startActivityForResult(intent,5555);
                dialog.dismiss();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }
    /**
     * Stores 1 under user_mode before leaving for the picker, then starts it with the given
     * request code. A launch failure, such as no activity handling the pick, is only logged.
     */
    public void pickImage(final int id) {
        KioskUtil.putAppSettingInt(getApplicationContext(), "user_mode", 1);
        Log.i("request",id+"code");
        try {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI), id);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("request",requestCode+"code");
        Log.i("request",resultCode+"code");
        Uri picUri;
        if (data == null)
            return;


        if (data != null) {
            try {
                data.getData();


            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        if (resultCode == 1) {

            picUri = data.getData();
            Log.i("String Path",picUri+"Image");
            try {
                wallpaperBitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), picUri);
                wallImageView.setImageBitmap(wallpaperBitmap);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.toast_for_big_size_image), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (data.getData()!=null){
            picUri = data.getData();
            Log.i("String Path",picUri+"Image");
            try {
                wallpaperBitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), picUri);
                wallImageView.setImageBitmap(wallpaperBitmap);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.toast_for_big_size_image), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else
        {
            return;
        }
        imagePath = getPathFromUri(picUri);

    }


    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        // Only request code 10 is handled. An empty result array, as on a cancelled request,
        // counts as denied and shows the settings dialog plus a toast.
        switch (requestCode) {
            case 10: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    pickImage(1);
                } else {
                    showStoragePermissionDialog();
                    Toast.makeText(getApplicationContext(), getString(R.string.required_permission_denied), Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Reapplies the theme on every resume, reusing the actionBar field set in onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        setTheme(KioskUtil.THEME_RES);
        themeHelper = new ThemeHelper(ChangeMainScreenActivity.this);
        ThemeHelper.applyTheme(getWindow(),actionBar);

    }


}
