/*
 * Shows the form for adding a new kiosk website entry or editing a stored one: URL, protocol
 * choice (http, https or none for a local file), display name, subdomain and startup flags, and an
 * optional icon image. onCreate wires the views and then calls initFromIntent, which in edit mode
 * reads the stored row and fills the form through showWebsite, so the views must exist first. The
 * protocol buttons write protocolPrefix, and buildWebsiteNames compares it with the button labels
 * to rebuild the entry. The Add handler validates the input, checks the database for duplicates on
 * new entries, and passes the built WebsiteNames to LinkSettingActivity under the "result" extra,
 * adding "update" = 1 when editing. The canLaunch flag blocks a second launch or picker until
 * onResume clears it.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Selection;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper;
import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.pojo.WebsiteNames;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class AddWebsiteActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set to the running activity in onCreate; the duplicate-URL toasts in onClick use it as their
     * context.
     */
    public static AddWebsiteActivity instance;
    public static String logTag = "Add Website";
    Context context;
    protected KioskDatabase database;
    AppCompatEditText urlEditText, displayNameEditText;
    Button browseButton, cancelButton;
    AppCompatButton addButton, noneButton, httpButton, httpsButton;
    ThemeHelper windowStyler;
    ActionBar actionBar;
    WebsiteNames websiteNames;
    Bitmap iconBitmap;
    /**
     * Stays 0 for a new entry. populateFromDatabase sets it to the stored row's _id, and any
     * non-zero value puts onClick into update mode, which skips the duplicate checks and adds the
     * "update" extra.
     */
    int websiteId = 0;
    /**
     * Cleared just before this activity launches LinkSettingActivity or the icon picker, and set
     * again in onResume, so repeated taps start only one activity.
     */
    boolean canLaunch = true;
    ImageView iconImageView;
    LinearLayout selectLayout, subdomainLayout, startupLayout;
    AppCompatCheckBox subdomainCheckBox, startupCheckBox;
    String websiteLink;
    String iconPath = "", protocolPrefix = "";

    /**
     * Reads the "_data" column from the first row returned for the URI and selection. Returns null
     * when the query yields no cursor, no rows, or throws; the exception is only logged. The
     * finally block closes the cursor on every path.
     */
    public static String getDataColumn(Context context, Uri uri, String selection,
                                       String[] selectionArgs) {

        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            // moveToFirst returns false on an empty result, so that case falls through to the null
            // return.
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Turns a picked document or content URI into a file-system path by checking the document
     * provider's authority. External-storage documents are mapped onto the primary volume,
     * download documents are looked up by numeric id, and media documents are looked up by _id in
     * the images, video or audio table. Plain content URIs go to the data column and file URIs
     * return their path. Any other case returns null.
     */
    public static String getFilePath(Context context, Uri uri) {

        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

        if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {

            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");

                // Document ids look like "volume:relative/path". For example
                // "primary:Download/site/index.html" becomes the external storage directory plus
                // "/Download/site/index.html". Volumes other than primary are not matched and end
                // at the null return.
                if ("primary".equalsIgnoreCase(split[0]))
                    return Environment.getExternalStorageDirectory() + "/" + split[1];

            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                // The document id is parsed as a long. A non-numeric id throws
                // NumberFormatException out of this method, and the try block in onActivityResult
                // catches it.
                final Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"),
                        Long.valueOf(id));
                return getDataColumn(context, contentUri, null, null);

            } else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                Uri contentUri = null;
                // The id's prefix selects the MediaStore table, and the part after the colon
                // becomes the _id argument. A prefix other than image, video or audio leaves
                // contentUri null.
                if ("image".equals(type))
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                else if ("video".equals(type))
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                else if ("audio".equals(type))
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                final String selection = "_id=?";
                final String[] selectionArgs = {split[1]};
                return getDataColumn(context, contentUri, selection, selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme()))
            return getDataColumn(context, uri, null, null);
        else if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        // Reached for document URIs from providers not listed above, for a non-primary storage
        // volume, and for schemes other than content and file.
        return null;
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Loads the entry whose link equals websiteLink and shows it in the form. Only the first row
     * is read, and at least one matching row is expected. The cursor is closed before the form is
     * filled.
     */
    private void populateFromDatabase() {
        final Cursor cursor = database.getWebsiteNamesByLink(websiteLink);

        Log.i("limit of cursor", cursor.getCount() + "--cursor");

        final WebsiteNames websiteNames1 = new WebsiteNames();
        // Retrieved cursor should be moved to first row ...
        cursor.moveToFirst();

        // Storing the row id here switches the Add button into update mode.
        websiteId = cursor.getInt(cursor.getColumnIndex("_id"));
        websiteNames1.setWebsiteName(cursor.getString(cursor.getColumnIndex("websitelink")));
        websiteNames1.setWebsiteDisplay(cursor.getString(cursor.getColumnIndex("websitename")));
        websiteNames1.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        websiteNames1.setStartup(cursor.getInt(cursor.getColumnIndex("startup")));
        websiteNames1.setSubdomain(cursor.getInt(cursor.getColumnIndex("subdomain")));
        websiteNames1.setWebsiteProtocol(cursor.getInt(cursor.getColumnIndex("protocol")));
        final String localpath = cursor.getString(cursor.getColumnIndex("iconimage"));
        // A stored icon path that is null, empty, or names a missing file is replaced by "".
        // showWebsite then shows the default icon instead of decoding a file that is not there.
        if (localpath == null || localpath.equals("") || !new File(localpath).exists())
            websiteNames1.setIconImagePath("");
        else
            websiteNames1.setIconImagePath(cursor.getString(cursor.getColumnIndex("iconimage")));
        cursor.close();
        // Copying the path into iconPath means that saving an edit without picking a new image
        // keeps the stored icon.
        iconPath = websiteNames1.getIconImagePath();
        showWebsite(websiteNames1);
    }

    /**
     * Builds a fresh WebsiteNames from the form and stores it in the websiteNames field. The link
     * is the selected protocol prefix joined to the URL text. The display name comes from the name
     * field or is derived from the URL. The two checkboxes become 1 or 0, and the protocol code
     * follows the selected button.
     */
    public WebsiteNames buildWebsiteNames() {
        String stringWebsite = "http://";

        if (httpButton.getText().toString().trim().equals(protocolPrefix)) {
            stringWebsite = httpButton.getText().toString();
            Log.i(logTag, stringWebsite + "--Website Name");
        } else if (httpsButton.getText().toString().trim().equals(protocolPrefix)) {
            stringWebsite = httpsButton.getText().toString();
            Log.i(logTag, stringWebsite + "--Website Name");
        } else if (noneButton.getText().toString().trim().equals(protocolPrefix)) {
            stringWebsite = "";
        }

        websiteNames = new WebsiteNames();
        websiteNames.setId(websiteId);
        websiteNames.setWebsiteName(stringWebsite + urlEditText.getText().toString());

        // The field is tested untrimmed here, so a name made only of spaces is kept as typed.
        if (!displayNameEditText.getText().toString().isEmpty()) {

            Log.i(logTag, displayNameEditText.getText().toString() + "Web site Names");
            websiteNames.setWebsiteDisplay(displayNameEditText.getText().toString());
        } else {

            String DOMAIN_NAME_PATTERN = "^(?:https?:\\/\\/)?(?:[^@\\n]+@)?(?:www\\.)?([^:\\/\\n]+)";

            Pattern pattern = Pattern.compile(DOMAIN_NAME_PATTERN);
            Matcher matcher = pattern.matcher(urlEditText.getText().toString());
            matcher.find();
            try {
                String newDomainName = matcher.group(1);

                Log.e(logTag, newDomainName + "--");

                // Everything from the last dot onward is cut: "example.com" becomes "example". A
                // host without a dot gives -1 here, and substring throws into the catch below.
                newDomainName = newDomainName.substring(0, newDomainName.lastIndexOf("."));

                Log.e(logTag, newDomainName + "--");
                // Only the first character is upper-cased, so "example" becomes "Example".
                final String newDomainName2 = Character.toUpperCase(newDomainName.charAt(0)) + newDomainName.substring(1);
                final String newDomainName1 = newDomainName2;

                websiteNames.setWebsiteDisplay(newDomainName1);
            } catch (Exception e) {
                // Any failure in the derivation, including a regex that finds no match, is only
                // logged. In that case the display name is left unset on the new object.
                e.printStackTrace();
            }
        }

        // The checkbox states become the 1/0 integers that showWebsite reads back with == 1.
        if (subdomainCheckBox.isChecked()) {
            websiteNames.setSubdomain(1);
            Log.i(logTag, websiteNames.getSubdomain() + "Subdomain");
        } else {
            websiteNames.setSubdomain(0);
            Log.i(logTag, websiteNames.getSubdomain() + "Subdomain");
        }
        if (startupCheckBox.isChecked()) {
            websiteNames.setStartup(1);
        } else {
            websiteNames.setStartup(0);
        }

        // Protocol codes are 0 = http, 1 = https, 2 = none. No button tapped keeps the http
        // prefix and is stored as 0. The "protocols" setting written in onClick uses the same codes.
        if (httpButton.getText().toString().trim().equals(protocolPrefix)) {
            websiteNames.setWebsiteProtocol(0);
        } else if (httpsButton.getText().toString().trim().equals(protocolPrefix)) {
            websiteNames.setWebsiteProtocol(1);
        } else {
            websiteNames.setWebsiteProtocol(stringWebsite.isEmpty() ? 2 : 0);
        }

        if (iconPath.equals("")) {

        }
        // iconPath is set by the image picker result or, when editing, from the stored entry, so it
        // stays "" only when neither provides an image.
        websiteNames.setIconImagePath(iconPath);
        return websiteNames;
    }

    /**
     * Fills the form from an entry and restores its protocol selection. For protocols 0 and 1 the
     * scheme is removed from the link before it goes into the URL field, and for protocol 2 the
     * link is shown as stored. An empty icon path shows the default drawable; otherwise the file
     * is decoded and kept in iconBitmap.
     */
    public void showWebsite(WebsiteNames websiteNames) {

        Log.e(logTag, websiteNames.getSubdomain() + "---");

        final int websiteProtocol = websiteNames.getWebsiteProtocol();

        String addString = websiteNames.getWebsiteName();

        if (websiteProtocol != 2) {
            addString = websiteNames.getWebsiteName().substring(websiteNames.getWebsiteName().indexOf("://") + 3);
        }
        urlEditText.setText(addString);
        displayNameEditText.setText(websiteNames.getWebsiteDisplay());
        subdomainCheckBox.setChecked(websiteNames.getSubdomain() == 1);

        startupCheckBox.setChecked(websiteNames.getStartup() == 1);
        if (websiteNames.getIconImagePath() == "") {
            iconImageView.setImageResource(R.drawable.ic_web_site);
        } else {
            iconBitmap = BitmapFactory.decodeFile(websiteNames.getIconImagePath());
            iconImageView.setImageBitmap(iconBitmap);
        }

        // The stored protocol is selected again, so saving without tapping a button keeps it.
        protocolPrefix = websiteProtocol == 0 ? "http://" : websiteProtocol == 1 ? "https://" : "None";
        // Only codes 0, 1 and 2 restyle the buttons. For any other code protocolPrefix becomes
        // "None" and the method returns before changing any button.
        if (websiteProtocol == 0) {
            noneButton.setBackgroundDrawable
                    (getResources().getDrawable(R.drawable.scheduled_bg));
            httpsButton.setBackgroundDrawable
                    (getResources().getDrawable(R.drawable.scheduled_bg));
            httpButton.setBackgroundDrawable
                    (getResources().getDrawable(R.drawable.scheduled_select_bg1));

            noneButton.setTextColor(Color.parseColor("#363636"));
            httpsButton.setTextColor(Color.parseColor("#363636"));
        } else if (websiteProtocol == 1) {
            noneButton.setBackgroundDrawable
                    (getResources().getDrawable(R.drawable.scheduled_bg));
            httpButton.setBackgroundDrawable
                    (getResources().getDrawable(R.drawable.scheduled_bg));
            httpsButton.setBackgroundDrawable
                    (getResources().getDrawable(R.drawable.scheduled_select_bg1));

            noneButton.setTextColor(Color.parseColor("#363636"));
            httpsButton.setTextColor(Color.parseColor("#FFFFFF"));
        } else if (websiteProtocol == 2) {
            noneButton.setBackgroundDrawable
                    (getResources().getDrawable(R.drawable.scheduled_select_bg1));
            httpsButton.setBackgroundDrawable
                    (getResources().getDrawable(R.drawable.scheduled_bg));
            httpButton.setBackgroundDrawable
                    (getResources().getDrawable(R.drawable.scheduled_bg));

            noneButton.setTextColor(Color.parseColor("#FFFFFF"));
            httpsButton.setTextColor(Color.parseColor("#363636"));
        } else {
            return;
        }
        // The http label colour is set last for all three codes: white only when http is selected,
        // the darker colour otherwise.
        httpButton.setTextColor(Color.parseColor(websiteProtocol == 0 ? "#FFFFFF" : "#363636"));

    }

    /**
     * Chooses between add and edit mode. Any extras bundle means edit mode: the link string is
     * read from the bundle and the stored entry is loaded into the form. The title is set from a
     * string resource, replacing the literal title set earlier in onCreate.
     */
    public void initFromIntent() {
        final Bundle bundle = getIntent().getExtras();

        int result = 0;

        // The bundle's presence alone decides the mode. A bundle without the link key still goes
        // to populateFromDatabase, with a null link.
        if (bundle != null) {
            websiteLink = bundle.getString("www.elrenor.net");
            populateFromDatabase();

            result = R.string.update_website_activity;
        } else {

            result = R.string.add_website_activity;
        }

        // This runs after the setTitle call in onCreate, so this title is the one shown.
        setTitle(result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A cancelled pick fails the RESULT_OK test, which leaves iconPath and the preview
            // unchanged.
            if (requestCode == 111 && resultCode == RESULT_OK) {
                if (data != null) {
                    final Uri filePath = data.getData();
                    final String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    final Cursor cursor = getContentResolver().query(filePath, filePathColumn, null,
                            null, null);
                    // Only the first row of the picker's result is used for the path.
                    cursor.moveToFirst();

                    final int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    iconPath = cursor.getString(columnIndex);
                    cursor.close();

                    iconBitmap = BitmapFactory.decodeFile(iconPath);
                    iconImageView.setImageBitmap(iconBitmap);

                }
                // This return also covers a null data intent, so a 111 result never reaches the
                // file-browse handling below.
                return;
            }
            // Results from the browse button, which asks for content of any type.
            if (requestCode == 101 && resultCode == RESULT_OK) {
                if (data != null) {
                    String FilePath = data.getDataString();

                    if (FilePath.startsWith("content")) {
                         final Uri FileUri = Uri.parse(FilePath);
                        String path = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            path = getFilePath(context, FileUri);
                        }
                        if (path != null && !path.startsWith("file://")) {
                            urlEditText.setText("file://" + path);
                            return;
                        }
                    }
                    // Setting path to the website Name ...
                    urlEditText.setText(FilePath);

                }
            }
        } catch (Exception e) {
            // Query or parse failures, such as a download id that is not a number, end here after
            // being logged.
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches clicks from the Add and Cancel buttons, the two checkbox rows and the three
     * protocol buttons. The Add path splits first on the "None" protocol (local file) versus
     * http/https, then on edit versus new entry. New entries get a duplicate check. A checked
     * startup box shows a confirmation dialog first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Every exception raised while validating, querying or building the entry is caught at
            // the end of this case and only logged.
            case R.id.addWebsite:

                try {
                    // The trimmed text is used only for the emptiness checks. The stored values
                    // and lookups use the untrimmed field text.
                    final String editTextWebsite = urlEditText.getText().toString().trim();
                    final String editTextWebsiteDisplay = displayNameEditText.getText().toString().trim();

                    String stringWebsite = "";
                    Toast toast;
                    AlertDialog.Builder alertDialog;
                    // Checking to see if website already exists or not ...

                    if (noneButton.getText().toString().equals(protocolPrefix)) {

                        // With the None protocol the URL is a browsed local file, so the
                        // empty-field message asks the user to browse for one.
                        if (editTextWebsite.isEmpty()) {
                            Toast.makeText(getApplicationContext(), "Please browse website file", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (editTextWebsiteDisplay.isEmpty()) {
                            Toast.makeText(getApplicationContext(), "Please enter website name", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // In edit mode the entry carries the stored _id and "update" = 1, and no
                        // duplicate lookup is done.
                        if (websiteId != 0) {
                            final WebsiteNames websiteNames = buildWebsiteNames();

                            // With the startup box checked, a non-cancelable dialog explains the
                            // startup launch, and its OK button starts LinkSettingActivity. This
                            // path does not check or clear canLaunch.
                            if (startupCheckBox.isChecked()) {

                                alertDialog = new AlertDialog.Builder(AddWebsiteActivity.this);
                                // Setting Dialog Title ...
                                alertDialog.setTitle("GoBrowser");
                                alertDialog.setCancelable(false);
                                alertDialog.setIcon(R.drawable.ic_launcher);
                                alertDialog.setMessage("This website will launch on next startup.");
                                alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        final Intent intent = new Intent(AddWebsiteActivity.this, LinkSettingActivity.class);
                                        intent.putExtra("result", websiteNames);
                                        intent.putExtra("update", 1);
                                        startActivity(intent);

                                    }
                                });
                                alertDialog.show();

                            } else {
                                // Without the startup box, canLaunch lets only the first tap
                                // launch until onResume sets it back to true.
                                if (!canLaunch)
                                    return;
                                canLaunch = false;
                                final Intent intent = new Intent(AddWebsiteActivity.this, LinkSettingActivity.class);
                                intent.putExtra("result", websiteNames);
                                intent.putExtra("update", 1);
                                startActivity(intent);

                            }
                        } else {

                            // For a new local-file entry, the duplicate check is a single exact
                            // match on the field text, with no scheme variants.
                            final WebsiteNames websiteNames = buildWebsiteNames();
                            final String websiteString = urlEditText.getText().toString();

                            // Only the row count is needed, so the cursor is closed straight away.
                            final Cursor cursor = database.getWebsiteNamesByLink(websiteString);
                            final int count = cursor.getCount();
                            cursor.close();

                            if (count > 0) {
                                toast = Toast.makeText(instance, "File url already exists!!", Toast.LENGTH_SHORT);
                                toast.show();
                                return;
                            } else {
                                if (!startupCheckBox.isChecked()) {
                                    if (!canLaunch)
                                        return;
                                    canLaunch = false;
                                    final Intent intent = new Intent(AddWebsiteActivity.this, LinkSettingActivity.class);
                                    intent.putExtra("result", websiteNames);
                                    startActivity(intent);
                                } else {

                                    alertDialog = new AlertDialog.Builder(AddWebsiteActivity.this);
                                    // Setting Dialog Title ...
                                    alertDialog.setTitle("GoBrowser");
                                    alertDialog.setCancelable(false);
                                    alertDialog.setIcon(R.drawable.ic_launcher);
                                    alertDialog.setMessage("This website will launch on next startup.");
                                    alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            final Intent intent = new Intent(AddWebsiteActivity.this, LinkSettingActivity.class);
                                            intent.putExtra("result", websiteNames);
                                            startActivity(intent);

                                        }
                                    });
                                    alertDialog.show();
                                }
                            }

                        }
                        return;
                    } else {
                        // The prefix is chosen here by exact label match. buildWebsiteNames
                        // repeats this match itself when building the stored link.
                        if (httpButton.getText().toString().equals(protocolPrefix)) {
                            stringWebsite = httpButton.getText().toString();
                            Log.i(logTag, stringWebsite + "--Website Name");
                        } else if (httpsButton.getText().toString().equals(protocolPrefix)) {
                            stringWebsite = httpsButton.getText().toString();
                            Log.i(logTag, stringWebsite + "--Website Name");
                        }
                    }
                    // The http and https paths share these checks. The message asks for a URL
                    // instead of a file.
                    if (editTextWebsite.isEmpty()) {
                        Toast.makeText(getApplicationContext(), "Please enter website url", Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (editTextWebsiteDisplay.isEmpty()) {
                        Toast.makeText(getApplicationContext(), "Please enter website name", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Same update flow as in the None branch: the built entry goes to
                    // LinkSettingActivity with "update" = 1, behind the dialog or the canLaunch
                    // check.
                    if (websiteId != 0) {
                        final WebsiteNames websiteNames = buildWebsiteNames();

                        if (startupCheckBox.isChecked()) {

                            alertDialog = new AlertDialog.Builder(AddWebsiteActivity.this);
                            // Setting Dialog Title ...
                            alertDialog.setTitle("GoBrowser");
                            alertDialog.setCancelable(false);
                            alertDialog.setIcon(R.drawable.ic_launcher);
                            alertDialog.setMessage("This website will launch on next startup.");
                            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    final Intent intent = new Intent(AddWebsiteActivity.this, LinkSettingActivity.class);
                                    intent.putExtra("result", websiteNames);
                                    intent.putExtra("update", 1);
                                    startActivity(intent);

                                }
                            });
                            alertDialog.show();

                        } else {
                            if (!canLaunch)
                                return;
                            canLaunch = false;
                            final Intent intent = new Intent(AddWebsiteActivity.this, LinkSettingActivity.class);
                            intent.putExtra("result", websiteNames);
                            intent.putExtra("update", 1);
                            startActivity(intent);

                        }
                    } else {

                        final WebsiteNames websiteNames = buildWebsiteNames();

                        final String websiteString0 = "http://" + urlEditText.getText().toString();
                        final String websiteString1 = "https://" + urlEditText.getText().toString();
                        final String websiteStringWithWWW = "http://" + "www." + urlEditText.getText().toString();
                        final String websiteStringWithWWW2 = "https://" + "www." + urlEditText.getText().toString();

                        final String websiteStringWithoutWWW = urlEditText.getText().toString().replaceFirst("www.", "");
                        final String websiteStringWithoutWWW3 = "http://" + websiteStringWithoutWWW;
                        final String websiteStringWithoutWWW4 = "https://" + websiteStringWithoutWWW;

                        final Cursor cursor = database.getWebsiteNamesByLink(websiteString0);
                        final Cursor cursor1 = database.getWebsiteNamesByLink(websiteString1);

                        final Cursor cursor3;
                        final Cursor cursor4;

                        if (urlEditText.getText().toString().startsWith("www.")) {
                            cursor3 = database.getWebsiteNamesByLink(websiteStringWithoutWWW3);
                            cursor4 = database.getWebsiteNamesByLink(websiteStringWithoutWWW4);
                        } else {
                            cursor3 = database.getWebsiteNamesByLink(websiteStringWithWWW);
                            cursor4 = database.getWebsiteNamesByLink(websiteStringWithWWW2);
                        }
                        // The counts are read before the cursors are closed, because a closed
                        // cursor can no longer be queried.
                        final boolean exists = cursor.getCount() > 0 || cursor1.getCount() > 0 || cursor3.getCount() > 0
                                || cursor4.getCount() > 0;
                        cursor.close();
                        cursor1.close();
                        cursor3.close();
                        cursor4.close();
                        // Any single match blocks the save. The toast uses the static instance as
                        // its context.
                        if (exists) {
                            toast = Toast.makeText(instance, "Url already exists!!", Toast.LENGTH_SHORT);
                            toast.show();
                            return;
                        } else {
                            if (!startupCheckBox.isChecked()) {
                                if (!canLaunch)
                                    return;
                                canLaunch = false;
                                final Intent intent = new Intent(AddWebsiteActivity.this, LinkSettingActivity.class);
                                intent.putExtra("result", websiteNames);
                                startActivity(intent);
                            } else {

                                alertDialog = new AlertDialog.Builder(AddWebsiteActivity.this);
                                // Setting Dialog Title ...
                                alertDialog.setTitle("GoBrowser");
                                alertDialog.setCancelable(false);
                                alertDialog.setIcon(R.drawable.ic_launcher);
                                alertDialog.setMessage("This website will launch on next startup.");
                                alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        final Intent intent = new Intent(AddWebsiteActivity.this, LinkSettingActivity.class);
                                        intent.putExtra("result", websiteNames);
                                        startActivity(intent);

                                    }
                                });
                                alertDialog.show();
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            // Closes the form without saving anything.
            case R.id.btncancel:
                finish();
                return;
            // Clicks arrive on the surrounding row layout, so the code flips the checkbox itself.
            // It stores an int app setting of 1 when the box turns off and 0 when it turns on.
            case R.id.checkLaunchStartup:
                websiteNames = new WebsiteNames();
                if (startupCheckBox.isChecked()) {

                    startupCheckBox.setChecked(false);
                    KioskUtil.putAppSettingInt(getApplicationContext(), "", 1);

                } else {

                    startupCheckBox.setChecked(true);
                    KioskUtil.putAppSettingInt(getApplicationContext(), "", 0);

                }
                return;
            // Same toggle pattern for the subdomain row: the checkbox is flipped here, and the int
            // setting is written as 1 when unchecking and 0 when checking.
            case R.id.checkAllowSubdomail:
                if (subdomainCheckBox.isChecked()) {

                    subdomainCheckBox.setChecked(false);
                    KioskUtil.putAppSettingInt(getApplicationContext(), "", 1);

                } else {

                    subdomainCheckBox.setChecked(true);
                    KioskUtil.putAppSettingInt(getApplicationContext(), "", 0);

                }
                return;
            // Selects the local-file mode. protocolPrefix "None" matches the none button's label
            // in buildWebsiteNames and onClick, and the browse button is shown so a file can be
            // chosen.
            case R.id.radionone:
                protocolPrefix = "None";
                noneButton.setBackgroundDrawable
                        (getResources().getDrawable(R.drawable.scheduled_select_bg1));

                httpButton.setBackgroundDrawable
                        (getResources().getDrawable(R.drawable.scheduled_bg));
                httpsButton.setBackgroundDrawable
                        (getResources().getDrawable(R.drawable.scheduled_bg));
                noneButton.setTextColor(Color.parseColor("#FFFFFF"));
                httpsButton.setTextColor(Color.parseColor("#363636"));
                httpButton.setTextColor(Color.parseColor("#363636"));
                // The "protocols" setting uses the codes 0 = http, 1 = https and 2 = none, the
                // same codes stored on the entry.
                KioskUtil.putAppSettingInt(getApplicationContext(), "protocols", 2);
                browseButton.setVisibility(View.VISIBLE);
                return;
            // Selects http. The browse button is hidden because the URL is typed rather than
            // picked.
            case R.id.radiohttp:
                protocolPrefix = "http://";
                noneButton.setBackgroundDrawable
                        (getResources().getDrawable(R.drawable.scheduled_bg));

                httpButton.setBackgroundDrawable
                        (getResources().getDrawable(R.drawable.scheduled_select_bg));
                httpsButton.setBackgroundDrawable
                        (getResources().getDrawable(R.drawable.scheduled_bg));
                noneButton.setTextColor(Color.parseColor("#363636"));
                httpsButton.setTextColor(Color.parseColor("#363636"));
                httpButton.setTextColor(Color.parseColor("#FFFFFF"));
                browseButton.setVisibility(View.GONE);
                KioskUtil.putAppSettingInt(getApplicationContext(), "protocols", 0);
                return;
            // Selects https. The highlighting and the browse-button hiding work the same way as
            // for http.
            case R.id.radiohttps:
                protocolPrefix = "https://";
                noneButton.setBackgroundDrawable
                        (getResources().getDrawable(R.drawable.scheduled_bg));

                httpButton.setBackgroundDrawable
                        (getResources().getDrawable(R.drawable.scheduled_bg));
                httpsButton.setBackgroundDrawable
                        (getResources().getDrawable(R.drawable.scheduled_select_bg1));
                noneButton.setTextColor(Color.parseColor("#363636"));
                httpsButton.setTextColor(Color.parseColor("#FFFFFF"));
                httpButton.setTextColor(Color.parseColor("#363636"));
                browseButton.setVisibility(View.GONE);
                KioskUtil.putAppSettingInt(getApplicationContext(), "protocols", 1);
                return;
            default:
                return;
        }
    }

    /**
     * Sets the theme and layout, opens the database, applies the window styling, looks up every
     * view and attaches the listeners. Only then does it call initFromIntent, because edit mode
     * writes into those views. Last, it tints the Add button, the icon and the focused text fields
     * when a primary colour is stored.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView, so the inflated views use it.
        setTheme(KioskUtil.THEME_RES);
        setContentView(R.layout.activity_add_website);

        // The static field now refers to this activity, and the duplicate toasts use it as their
        // context.
        instance = this;

        // The database is opened here before any lookup; populateFromDatabase and the Add handler
        // both query it.
        database = new KioskDatabase(AddWebsiteActivity.this);
        database.openDatabase();

        context = AddWebsiteActivity.this;

        // The screen is kept on unless the "screen_timeout" setting is true; when the setting is
        // missing it defaults to false, which keeps the screen on.
        if (!KioskUtil.getAppSettingBoolean(getApplicationContext(), "screen_timeout", false))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        actionBar = getSupportActionBar();

        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        windowStyler = new ThemeHelper(this);

        ThemeHelper.applyWindowStyle(getWindow(), actionBar);
        TextInputLayout websiteNameTextInputLayout;
        TextInputLayout websiteDisplayTextInputLayout;
        // Setting Title ...
        setTitle("Add Website");
        // Initializing instance objects of all the UI elements in the layout ...
        websiteNameTextInputLayout = (TextInputLayout) findViewById(R.id.input_layout_editWebSite);
        websiteDisplayTextInputLayout = (TextInputLayout) findViewById(R.id.input_layout_editDisplayName);
        browseButton = (Button) findViewById(R.id.btn_browse);

        urlEditText = (AppCompatEditText) findViewById(R.id.editWebSite);
        displayNameEditText = (AppCompatEditText) findViewById(R.id.editDisplayName);
        // Places the cursor at the end of whatever text the field holds when the layout is
        // inflated.
        final int length = urlEditText.getText().length();
        Selection.setSelection(urlEditText.getText(), length);

        subdomainLayout = (LinearLayout) findViewById(R.id.checkAllowSubdomail);
        subdomainCheckBox = (AppCompatCheckBox) findViewById(R.id.checkBoxAllowSubDomail);
        startupLayout = (LinearLayout) findViewById(R.id.checkLaunchStartup);
        startupCheckBox = (AppCompatCheckBox) findViewById(R.id.checkBoxLaunchStartup);
        // The startup box starts unchecked. In edit mode showWebsite then sets it from the stored
        // entry.
        startupCheckBox.setChecked(false);

        addButton = (AppCompatButton) findViewById(R.id.addWebsite);
        cancelButton = (Button) findViewById(R.id.btncancel);

        httpButton = (AppCompatButton) findViewById(R.id.radiohttp);
        httpsButton = (AppCompatButton) findViewById(R.id.radiohttps);
        noneButton = (AppCompatButton) findViewById(R.id.radionone);

        iconImageView = (ImageView) findViewById(R.id.iconimage);

        selectLayout = (LinearLayout) findViewById(R.id.btnselect);

        // Adding events to different instances ...

        addButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        subdomainLayout.setOnClickListener(this);
        startupLayout.setOnClickListener(this);

        // Radio button events ...
        httpButton.setOnClickListener(this);
        httpsButton.setOnClickListener(this);
        noneButton.setOnClickListener(this);

        // Opens a content picker for any type. Its result comes back under request code 101.
        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                startActivityForResult(intent, 101);
            }
        });

        // Opens the image gallery under request code 111, but only when canLaunch allows it. The
        // flag is cleared first, so a second tap does nothing until onResume.
        selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (canLaunch) {
                        canLaunch = false;
                        final Intent getIcon = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(getIcon, 111);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Must run after the views and listeners above are set, because edit mode fills the form
        // and restores the protocol highlighting.
        initFromIntent();

        // The stored primary colour defaults to 0. A zero value skips all the tinting below, so
        // the layout's own colours stay.
        final int strPrimaryColor = KioskUtil.getAppSettingInt(this, "strPrimaryColor", 0);
        final Drawable compatDrawable = DrawableCompat.wrap(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.button_bg));
        DrawableCompat.setTint(compatDrawable, strPrimaryColor);

        // When a colour is set, each text field gets the tint the moment it gains focus; the tint
        // is not removed when focus leaves.
        if (strPrimaryColor != 0) {
            addButton.setBackgroundDrawable(compatDrawable);
            iconImageView.setColorFilter(strPrimaryColor);
            displayNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @SuppressLint("RestrictedApi")
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        ((AppCompatEditText) v).setSupportBackgroundTintList(ColorStateList.valueOf(strPrimaryColor));
                    }
                }
            });

            urlEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @SuppressLint("RestrictedApi")
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        ((AppCompatEditText) v).setSupportBackgroundTintList(ColorStateList.valueOf(strPrimaryColor));
                    }
                }
            });
        }

    }

    /**
     * The toolbar's up arrow behaves like the back button. The method returns true for every item,
     * so no menu item is passed on to other handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Runs again after a picker or LinkSettingActivity returns, which re-enables the launches that
     * canLaunch had blocked.
     */
    @Override
    protected void onResume() {
        super.onResume();
        canLaunch = true;
    }
}
