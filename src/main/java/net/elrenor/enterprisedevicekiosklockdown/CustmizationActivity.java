/*
 * Lets the user set how the kiosk home screen looks, and previews each choice live: icon size,
 * label font size, title color, icon spacing, home title, primary color and wallpaper. Size,
 * color, spacing and title choices are written to app settings through KioskUtil string and int
 * keys as soon as they are made or confirmed. The updateIconSizeUi, updateTitleColorUi and
 * updateFontSizeUi methods read those same keys back when the screen opens, so the saved button is
 * highlighted again and the previews are resized. onCreate must store the static appContext and
 * actionBar before applyTheme and bindViews read them. Wallpaper choice runs through a permission
 * request, the picker result and a final Set tap that saves and closes.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.elrenor.enterprisedevicekiosklockdown.customview.ColorPickerDialog;
import net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

/**
 * A single activity that is also the click listener for every control registered in bindViews, and
 * onClick branches on the view id. Most selection state lives in the settings store rather than in
 * fields. The exceptions are the pending wallpaper choice, the resolved image path and the decoded
 * picked bitmap, which stay in memory until btnSetWallpaper writes them out.
 */
public class CustmizationActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate. bindViews, many onClick cases and the color dialog
     * callback read and write settings through it, so it has to be assigned before bindViews runs.
     * Because the field is static, each new instance overwrites it with itself.
     */
    static Context appContext;
    ImageView footerImage;
    /**
     * Preview header. Its background is the preview_bg drawable tinted with the saved primary
     * color, both in onCreate and after a pick in the color dialog.
     */
    FrameLayout actionBarLayout;
    /**
     * The twelve color buttons declared here share one pattern. A tap stores that button's label
     * text under text_color, gives that button fill_button_bg and gives the other eleven
     * cancel_bg. updateTitleColorUi later matches the stored label against fixed strings to
     * restore the highlight.
     */
    AppCompatButton orangeButton;

    AppCompatButton yellowButton;

    AppCompatButton whiteButton;

    AppCompatButton redButton;

    AppCompatButton magentaButton;

    AppCompatButton greenButton;

    AppCompatButton lightGrayButton;

    AppCompatButton grayButton;

    AppCompatButton darkGrayButton;

    AppCompatButton cyanButton;

    AppCompatButton blueButton;

    AppCompatButton blackButton;

    /**
     * This button, the next three font buttons and customFontSizeLayout form the font size group.
     * Each selection gives fill_button_bg to one member and cancel_bg to the rest, both in onClick
     * and in updateFontSizeUi.
     */
    AppCompatButton sameIconSizeButton;
    AppCompatButton smallFontButton;
    AppCompatButton mediumFontButton;
    AppCompatButton largeFontButton;
    /**
     * The support action bar captured in onCreate. It is passed to ThemeHelper.applyWindowStyle in
     * applyTheme and again after a color pick. Only the up-button call in onCreate checks it for
     * null.
     */
    static ActionBar actionBar;

    AppCompatButton centerButton;

    AppCompatButton fillButton;

    /**
     * Commits the pending selectedWallpaper choice to settings and then finishes the activity.
     * Before any wallpaper thumbnail has been tapped, pressing it does nothing.
     */
    AppCompatButton setWallpaperButton;

    AppCompatButton homeOkButton;

    /**
     * The four preset icon buttons and customSizeLayout form the icon size group. updateIconSizeUi
     * highlights one of them from the saved icon_size, and each matching onClick case does the
     * same when tapped.
     */
    AppCompatButton extraLargeIconButton;
    AppCompatButton largeIconButton;
    AppCompatButton mediumIconButton;
    AppCompatButton smallIconButton;
    /**
     * Visible only while the custom icon entry is selected. It validates the typed percentage and
     * saves it.
     */
    AppCompatButton setCustomSizeButton;
    /**
     * Visible only while the custom font entry is selected. It validates the typed number and
     * saves it as text_size_sp.
     */
    AppCompatButton setFontSizeButton;



    /**
     * Saves the spacing field when its text is 1 to 50 characters long, then closes the spacing
     * section.
     */
    AppCompatButton setSpaceButton;


    LinearLayout fontSizeLayout;


    TextView titleText;
    /**
     * The two preview labels. Their color follows text_color and their size follows text_size_sp,
     * at 14 sp for every 100.
     */
    TextView previewText1;
    TextView previewText2;
    /**
     * Shows the saved spacing followed by " pixel". An empty saved value is shown as "0 pixel".
     */
    TextView spacePixelText;
    TextView fontTitleText;


    /**
     * Label under the home title row. onCreate shows it with a "Title: " prefix, and the OK button
     * replaces it with the bare new title.
     */
    TextView changedTitleText;

    TextView labelText;
    TextView fontLabelText;
    /**
     * Shows "Application's Title Color: " followed by the saved color label. It ends after the
     * colon when nothing is saved.
     */
    TextView selectedColorText;
    /**
     * Shows "Application's Icon Size: " followed by the saved icon_size label, or by the custom
     * percentage.
     */
    TextView iconNameText;
    LinearLayout customFontSizeLayout;
    LinearLayout customSizeLayout;
    /**
     * The two preview icons. Both are kept square at dpToPx(icon_size_dp * 55 / 100) pixels.
     */
    ImageView previewIcon1;
    ImageView previewIcon2;
    /**
     * Preview background. It takes the picked photo, the system wallpaper, or the saved image
     * file.
     */
    ImageView backImage;
    ImageView noneWallpaperView;
    /**
     * The Photos thumbnail. Tapping it starts the permission check and picker flow, and it shows
     * the picked or saved image.
     */
    ImageView photosWallpaperView;
    ImageView systemWallpaperView;

    LinearLayout spacingLayout;
    LinearLayout iconSizeLayout;
    LinearLayout wallpaperLayout;
    LinearLayout homeTitleLayout;
    LinearLayout backgroundColorLayout;
    LinearLayout fontColorLayout;


    /**
     * Expandable spacing editor. The llSpacing row toggles it, and a valid Set hides it.
     */
    LinearLayout spacingViewLayout;

    LinearLayout iconSizeViewLayout;
    LinearLayout wallpaperViewLayout;
    LinearLayout colorsLayout;
    LinearLayout homeTitleEditLayout;
    /**
     * File path of the chosen photo. onCreate seeds it from the saved image_path, and
     * onActivityResult resolves it from the picker URI. It reaches settings only when Set is
     * tapped while Photos is the pending choice.
     */
    String imagePath = "";
    /**
     * The pending wallpaper choice. It is "" until a thumbnail is tapped, then one of "Photos",
     * "System" or "Ivnone". btnSetWallpaper maps it to a select_setting value.
     */
    String selectedWallpaper = "";
    View colorView;
    /**
     * The last image decoded from the picker result, shown in the Photos thumbnail and the preview
     * background.
     */
    Bitmap pickedBitmap;
    /**
     * Created in applyTheme. The color dialog callback uses it to restyle the window after a new
     * primary color is stored.
     */
    ThemeHelper windowStyler;
    LinearLayout fontSizeViewLayout;

    EditText spaceEdit;
    EditText homeTitleEdit;
    EditText customSizeEdit;
    EditText fontSizeEdit;

    private void applyTheme() {
        // Applies the theme resource chosen in KioskUtil, then styles the window and action bar
        // through ThemeHelper. onCreate calls it after actionBar is stored, so the reference
        // passed here is the live action bar.
        setTheme(KioskUtil.THEME_RES);
        windowStyler = new ThemeHelper(this);
        ThemeHelper.applyWindowStyle(getWindow(), actionBar);

    }
    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateIconSizeUi() {
        if (KioskUtil.getAppSettingString(getApplicationContext(), "icon_size", "").equals("")) {
            this.smallIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.mediumIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.largeIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.extraLargeIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.customSizeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            // -1 is 0xFFFFFFFF, opaque white, used as the entry text color. The hint and the label
            // take the fixed inactive color.
            this.customSizeEdit.setTextColor(-1);
            this.customSizeEdit.setHintTextColor(Color.parseColor("#7780A0"));
            this.setCustomSizeButton.setVisibility(View.GONE);
            this.labelText.setTextColor(Color.parseColor("#7780A0"));
            // With nothing saved, the concatenation leaves the label ending after the colon.
            this.iconNameText.setText("Application's Icon Size: " + KioskUtil.getAppSettingString(getApplicationContext(), "icon_size", ""));
        } else if (KioskUtil.getAppSettingString(getApplicationContext(), "icon_size", "").equals("Small")) {
            this.smallIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
            this.mediumIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.largeIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.extraLargeIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.customSizeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.iconNameText.setText("Application's Icon Size: " + KioskUtil.getAppSettingString(getApplicationContext(), "icon_size", ""));
            this.customSizeEdit.setTextColor(-1);
            this.setCustomSizeButton.setVisibility(View.GONE);
            this.labelText.setTextColor(Color.parseColor("#7780A0"));
            this.customSizeEdit.setHintTextColor(Color.parseColor("#7780A0"));
        } else if (KioskUtil.getAppSettingString(getApplicationContext(), "icon_size", "").equals("Medium")) {
            this.smallIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.mediumIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
            this.largeIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.extraLargeIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.customSizeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.iconNameText.setText("Application's Icon Size: " + KioskUtil.getAppSettingString(getApplicationContext(), "icon_size", ""));
            this.customSizeEdit.setTextColor(-1);
            this.setCustomSizeButton.setVisibility(View.GONE);
            this.labelText.setTextColor(Color.parseColor("#7780A0"));
            this.customSizeEdit.setHintTextColor(Color.parseColor("#7780A0"));
        } else if (KioskUtil.getAppSettingString(getApplicationContext(), "icon_size", "").equals("Large")) {
            this.smallIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.mediumIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.largeIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
            this.extraLargeIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.customSizeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.iconNameText.setText("Application's Icon Size: " + KioskUtil.getAppSettingString(getApplicationContext(), "icon_size", ""));
            this.customSizeEdit.setTextColor(-1);
            this.setCustomSizeButton.setVisibility(View.GONE);
            this.labelText.setTextColor(Color.parseColor("#7780A0"));
            this.customSizeEdit.setHintTextColor(Color.parseColor("#7780A0"));
        } else if (KioskUtil.getAppSettingString(getApplicationContext(), "icon_size", "").equals("Extra large")) {
            this.smallIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.mediumIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.largeIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.extraLargeIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
            this.customSizeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.iconNameText.setText("Application's Icon Size: " + KioskUtil.getAppSettingString(getApplicationContext(), "icon_size", ""));
            // Unlike the other preset branches, this one gives the entry text the inactive color
            // instead of white.
            this.customSizeEdit.setTextColor(Color.parseColor("#7780A0"));
            this.setCustomSizeButton.setVisibility(View.GONE);
            this.labelText.setTextColor(Color.parseColor("#7780A0"));
            this.customSizeEdit.setHintTextColor(Color.parseColor("#7780A0"));
        } else if (KioskUtil.getAppSettingString(getApplicationContext(), "icon_size", "").equals("Custom")) {
            this.smallIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.mediumIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.largeIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.extraLargeIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.customSizeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
            // Only this branch shows setCustomSizeButton and turns the label and hint white, which
            // matches what a tap on customSizeLayout does.
            this.iconNameText.setText("Application's Icon Size: " + KioskUtil.getAppSettingString(getApplicationContext(), "icon_size", "Custom"));
            // This setText fires the customSizeEdit watcher added in bindViews. The new text is at
            // least one character long, so the watcher calls customSizeLayout.performClick. That
            // runs the llCustomSize case of onClick, which repeats this highlight and rewrites
            // iconNameText from the field text. The chain relies on onCreate calling this method
            // after bindViews.
            this.customSizeEdit.setText(KioskUtil.getAppSettingString(getApplicationContext(), "text_size_sp", "") + "%");
            this.customSizeEdit.setTextColor(-1);
            this.setCustomSizeButton.setVisibility(View.VISIBLE);
            this.customSizeEdit.setHintTextColor(Color.parseColor("#FFFFFF"));
            this.labelText.setTextColor(-1);
        }
    }

    /**
     * Converts dp to whole pixels using the system display density, truncating toward zero.
     * Preview icons are sized as dpToPx(percent * 55 / 100), so 100 percent is a 55 dp icon. For
     * example, Large's 200 gives 200 * 55 / 100 = 110 dp, which is 220 px at density 2.0.
     */
    public int dpToPx(int dp){
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Looks up every view, makes this activity the click listener for the controls, restores font
     * size and spacing from settings, and attaches watchers that select the custom icon and custom
     * font entries as soon as their fields hold text. It reads settings through appContext, so
     * onCreate assigns that field before calling it.
     */
    private void bindViews() {
        titleText = ((TextView) findViewById(R.id.tvSTitle));
        actionBarLayout = ((FrameLayout) findViewById(R.id.llActionBar));
        previewIcon1 = ((ImageView) findViewById(R.id.ivImage1));
        previewIcon2 = ((ImageView) findViewById(R.id.ivImage2));
        previewText1 = ((TextView) findViewById(R.id.tvText1));
        previewText2 = ((TextView) findViewById(R.id.tvText2));
        backImage = ((ImageView) findViewById(R.id.imageBack));
        spacePixelText = ((TextView) findViewById(R.id.tvSpacePixel));
        setSpaceButton = ((AppCompatButton) findViewById(R.id.btnSetSpace));
        spaceEdit = ((EditText) findViewById(R.id.edtSpace));
        spacingLayout = ((LinearLayout) findViewById(R.id.llSpacing));
        spacingViewLayout = ((LinearLayout) findViewById(R.id.llSpacingView));
        sameIconSizeButton = findViewById(R.id.btnSameIconSize);
        smallFontButton = ((AppCompatButton) findViewById(R.id.btnSFontSize));
        mediumFontButton = ((AppCompatButton) findViewById(R.id.btnMFontSize));
        largeFontButton = ((AppCompatButton) findViewById(R.id.btnLFontSize));
        fontTitleText = ((TextView) findViewById(R.id.tvFontTitle));
        fontSizeViewLayout = ((LinearLayout) findViewById(R.id.llViewFontSize));
        fontSizeLayout = ((LinearLayout) findViewById(R.id.llFontSize));
        customFontSizeLayout = ((LinearLayout) findViewById(R.id.llCustomFSize));
        fontSizeEdit = ((EditText) findViewById(R.id.edtFontSize));
        setFontSizeButton = ((AppCompatButton) findViewById(R.id.btnSetFontSize));
        fontLabelText = ((TextView) findViewById(R.id.font_label));
        setCustomSizeButton = ((AppCompatButton) findViewById(R.id.btnSetCustomSize));
        customSizeLayout = ((LinearLayout) findViewById(R.id.llCustomSize));
        iconSizeViewLayout = ((LinearLayout) findViewById(R.id.llViewIconSize));
        customSizeEdit = ((EditText) findViewById(R.id.edtCustomSize));
        iconNameText = ((TextView) findViewById(R.id.tvIconName));
        iconSizeLayout = ((LinearLayout) findViewById(R.id.llIconSize));
        smallIconButton = ((AppCompatButton) findViewById(R.id.btnSmallIcon));
        mediumIconButton = ((AppCompatButton) findViewById(R.id.btnMediumIcon));
        largeIconButton = ((AppCompatButton) findViewById(R.id.btnLargeIcon));
        extraLargeIconButton = ((AppCompatButton) findViewById(R.id.btnExLargeIcon));
        setWallpaperButton = ((AppCompatButton) findViewById(R.id.btnSetWallpaper));
        fillButton = ((AppCompatButton) findViewById(R.id.btnFill));
        centerButton = ((AppCompatButton) findViewById(R.id.btnCenter));
        wallpaperLayout = ((LinearLayout) findViewById(R.id.llWallpaper));
        wallpaperViewLayout = ((LinearLayout) findViewById(R.id.llViewWallPaper));
        backgroundColorLayout = ((LinearLayout) findViewById(R.id.llBackgroungColor));
        colorView = findViewById(R.id.viewColor);
        homeTitleLayout = ((LinearLayout) findViewById(R.id.llHomeScreenTitle));
        homeTitleEditLayout = ((LinearLayout) findViewById(R.id.llHomeTitleView));
        homeOkButton = ((AppCompatButton) findViewById(R.id.btnHomeOk));
        homeTitleEdit = ((EditText) findViewById(R.id.edtHomeTitle));
        changedTitleText = ((TextView) findViewById(R.id.tvChangedTitle));
        selectedColorText = ((TextView) findViewById(R.id.tvSelectedColor));
        fontColorLayout = ((LinearLayout) findViewById(R.id.llFontColor));
        colorsLayout = ((LinearLayout) findViewById(R.id.llColors));
        blackButton = ((AppCompatButton) findViewById(R.id.btnBlack));
        blueButton = ((AppCompatButton) findViewById(R.id.btnBlue));
        cyanButton = ((AppCompatButton) findViewById(R.id.btnCyan));
        darkGrayButton = ((AppCompatButton) findViewById(R.id.btnDGray));
        grayButton = ((AppCompatButton) findViewById(R.id.btnGray));
        lightGrayButton = ((AppCompatButton) findViewById(R.id.btnLGray));
        greenButton = ((AppCompatButton) findViewById(R.id.btnGreen));
        magentaButton = ((AppCompatButton) findViewById(R.id.btnMagenta));
        redButton = ((AppCompatButton) findViewById(R.id.btnRed));
        whiteButton = ((AppCompatButton) findViewById(R.id.btnWhite));
        yellowButton = ((AppCompatButton) findViewById(R.id.btnYellow));
        orangeButton = ((AppCompatButton) findViewById(R.id.btnOrange));
        // The three wallpaper thumbnails. Each tap sets selectedWallpaper, and only
        // btnSetWallpaper commits it.
        this.systemWallpaperView = findViewById(R.id.ivSystem);
        this.photosWallpaperView = findViewById(R.id.ivPhotos);
        this.noneWallpaperView = findViewById(R.id.ivnone);
        LinearLayout previewBackLayout = (LinearLayout) findViewById(R.id.llBackPreview);
        footerImage=findViewById(R.id.llFooter);
        FrameLayout previewLayout = (FrameLayout) findViewById(R.id.llView);
        labelText = findViewById(R.id.text_label);
        // From here on every registered view reports its taps to onClick, which branches on the
        // view id.
        this.spacingLayout.setOnClickListener(this);
        setSpaceButton.setOnClickListener(this);
        sameIconSizeButton.setOnClickListener(this);
        smallFontButton.setOnClickListener(this);
        mediumFontButton.setOnClickListener(this);
        largeFontButton.setOnClickListener(this);
        this.fontSizeLayout.setOnClickListener(this);
        setFontSizeButton.setOnClickListener(this);
        this.customSizeLayout.setOnClickListener(this);
        this.iconSizeLayout.setOnClickListener(this);
        this.setCustomSizeButton.setOnClickListener(this);
        this.smallIconButton.setOnClickListener(this);
        this.mediumIconButton.setOnClickListener(this);
        this.largeIconButton.setOnClickListener(this);
        this.extraLargeIconButton.setOnClickListener(this);
        this.noneWallpaperView.setOnClickListener(this);
        this.photosWallpaperView.setOnClickListener(this);
        this.systemWallpaperView.setOnClickListener(this);
        this.wallpaperLayout.setOnClickListener(this);
        this.fillButton.setOnClickListener(this);
        this.centerButton.setOnClickListener(this);
        this.fontColorLayout.setOnClickListener(this);
        this.backgroundColorLayout.setOnClickListener(this);
        this.homeOkButton.setOnClickListener(this);
        this.homeTitleLayout.setOnClickListener(this);
        this.blackButton.setOnClickListener(this);
        this.blueButton.setOnClickListener(this);
        this.cyanButton.setOnClickListener(this);
        this.darkGrayButton.setOnClickListener(this);
        this.grayButton.setOnClickListener(this);
        this.lightGrayButton.setOnClickListener(this);
        this.greenButton.setOnClickListener(this);
        this.magentaButton.setOnClickListener(this);
        this.redButton.setOnClickListener(this);
        this.whiteButton.setOnClickListener(this);
        this.yellowButton.setOnClickListener(this);
        this.orangeButton.setOnClickListener(this);
        this.setWallpaperButton.setOnClickListener(this);
        footerImage.setOnClickListener(this);
        customFontSizeLayout.setOnClickListener(this);
        // Runs here, after the font buttons, font field and preview labels are bound, because it
        // styles them from the saved text_size.
        updateFontSizeUi();
        // When the key is absent, the saved spacing defaults to "5". A stored empty string shows
        // "0 pixel" with an empty field. Any other value appears in both places, so "12" shows as
        // "12 pixel" with 12 in the field.
        if (KioskUtil.getAppSettingString(appContext, "spacing_between_icon", "5").equals("")) {
            this.spacePixelText.setText("0 pixel");
            this.spaceEdit.setText("");
        } else {
            this.spacePixelText.setText(KioskUtil.getAppSettingString(appContext, "spacing_between_icon", "5") + " pixel");
            this.spaceEdit.setText(KioskUtil.getAppSettingString(appContext, "spacing_between_icon", "5"));
        }

        // Typing into the custom size field selects the custom entry by simulating a tap on
        // customSizeLayout, so the highlight follows the keyboard. Preset icon buttons clear the
        // field with setText(""), which fires this watcher with length zero and therefore triggers
        // no click.
        this.customSizeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // performClick runs the llCustomSize case of onClick synchronously on each
                // keystroke. Nothing is saved until btnSetCustomSize is tapped.
                if (CustmizationActivity.this.customSizeEdit.getText().length() != 0) {
                    CustmizationActivity.this.customSizeLayout.performClick();
                }
            }
        });

        // The font field follows the same pattern. Any non-empty text triggers the llCustomFSize
        // case, which highlights the custom font entry and shows its Set button without saving.
        this.fontSizeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                if (CustmizationActivity.this.fontSizeEdit.getText().length() != 0) {
                    CustmizationActivity.this.customFontSizeLayout.performClick();
                }
            }
        });
    }
    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateTitleColorUi() {
            // With nothing saved, no button is highlighted, the label ends after the colon, and
            // the previews use the black resource. The early return skips every later comparison.
            if (KioskUtil.getAppSettingString(getApplicationContext(), "text_color", "").equals("")) {
                this.blackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.blueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.cyanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.darkGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.grayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.lightGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.greenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.magentaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.redButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.whiteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.yellowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.orangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.selectedColorText.setText("Application's Title Color: ");
                this.previewText1.setTextColor(Color.parseColor(getResources().getString(R.string.black)));
                this.previewText2.setTextColor(Color.parseColor(getResources().getString(R.string.black)));
                return;
            } else if (KioskUtil.getAppSettingString(getApplicationContext(), "text_color", "").equals("Black")) {
                this.blackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
                this.blueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.cyanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.darkGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.grayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.lightGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.greenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.magentaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.redButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.whiteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.yellowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.orangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.selectedColorText.setText("Application's Title Color: " + KioskUtil.getAppSettingString(getApplicationContext(), "text_color", ""));
                this.previewText1.setTextColor(Color.parseColor(getResources().getString(R.string.black)));
                this.previewText2.setTextColor(Color.parseColor(getResources().getString(R.string.black)));
            } else if (KioskUtil.getAppSettingString(getApplicationContext(), "text_color", "").equals("Blue")) {
                this.blackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.blueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
                this.cyanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.darkGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.grayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.lightGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.greenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.magentaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.redButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.whiteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.yellowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.orangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.selectedColorText.setText("Application's Title Color: " + KioskUtil.getAppSettingString(getApplicationContext(), "text_color", ""));
                this.previewText1.setTextColor(Color.parseColor(getResources().getString(R.string.blue)));
                this.previewText2.setTextColor(Color.parseColor(getResources().getString(R.string.blue)));
            } else if (KioskUtil.getAppSettingString(getApplicationContext(), "text_color", "").equals("Cyan")) {
                this.blackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.blueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.cyanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
                this.darkGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.grayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.lightGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.greenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.magentaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.redButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.whiteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.yellowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.orangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.selectedColorText.setText("Application's Title Color: " + KioskUtil.getAppSettingString(getApplicationContext(), "text_color", ""));
                this.previewText1.setTextColor(Color.parseColor(getResources().getString(R.string.cyan)));
                this.previewText2.setTextColor(Color.parseColor(getResources().getString(R.string.cyan)));
            } else if (KioskUtil.getAppSettingString(getApplicationContext(), "text_color", "").equals("Dark Grey")) {
                this.blackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.blueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.cyanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.darkGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
                this.grayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.lightGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.greenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.magentaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.redButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.whiteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.yellowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.orangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.selectedColorText.setText("Application's Title Color: " + KioskUtil.getAppSettingString(getApplicationContext(), "text_color", ""));
                this.previewText1.setTextColor(Color.parseColor(getResources().getString(R.string.dark_grey)));
                this.previewText2.setTextColor(Color.parseColor(getResources().getString(R.string.dark_grey)));
            } else if (KioskUtil.getAppSettingString(getApplicationContext(), "text_color", "").equals("Grey")) {
                this.blackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.blueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.cyanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.darkGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.grayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
                this.lightGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.greenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.magentaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.redButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.whiteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.yellowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.orangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.selectedColorText.setText("Application's Title Color: " + KioskUtil.getAppSettingString(getApplicationContext(), "text_color", ""));
                this.previewText1.setTextColor(Color.parseColor(getResources().getString(R.string.grey)));
                this.previewText2.setTextColor(Color.parseColor(getResources().getString(R.string.grey)));
            } else if (KioskUtil.getAppSettingString(getApplicationContext(), "text_color", "").equals("Light Grey")) {
                this.blackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.blueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.cyanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.darkGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.grayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.lightGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
                this.greenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.magentaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.redButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.whiteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.yellowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.orangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.selectedColorText.setText("Application's Title Color: " + KioskUtil.getAppSettingString(getApplicationContext(), "text_color", ""));
                this.previewText1.setTextColor(Color.parseColor(getResources().getString(R.string.light_grey_text)));
                this.previewText2.setTextColor(Color.parseColor(getResources().getString(R.string.light_grey_text)));
            } else if (KioskUtil.getAppSettingString(getApplicationContext(), "text_color", "").equals("Green")) {
                this.blackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.blueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.cyanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.darkGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.grayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.lightGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.greenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
                this.magentaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.redButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.whiteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.yellowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.orangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.selectedColorText.setText("Application's Title Color: " + KioskUtil.getAppSettingString(getApplicationContext(), "text_color", ""));
                this.previewText1.setTextColor(Color.parseColor(getResources().getString(R.string.green)));
                this.previewText2.setTextColor(Color.parseColor(getResources().getString(R.string.green)));
            } else if (KioskUtil.getAppSettingString(getApplicationContext(), "text_color", "").equals("Magenta")) {
                this.blackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.blueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.cyanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.darkGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.grayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.lightGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.greenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.magentaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
                this.redButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.whiteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.yellowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.orangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.selectedColorText.setText("Application's Title Color: " + KioskUtil.getAppSettingString(getApplicationContext(), "text_color", ""));
                this.previewText1.setTextColor(Color.parseColor(getResources().getString(R.string.magenta)));
                this.previewText2.setTextColor(Color.parseColor(getResources().getString(R.string.magenta)));
            } else if (KioskUtil.getAppSettingString(getApplicationContext(), "text_color", "").equals("Red")) {
                this.blackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.blueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.cyanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.darkGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.grayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.lightGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.greenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.magentaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.redButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
                this.whiteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.yellowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.orangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.selectedColorText.setText("Application's Title Color: " + KioskUtil.getAppSettingString(getApplicationContext(), "text_color", ""));
                this.previewText1.setTextColor(Color.parseColor(getResources().getString(R.string.red)));
                this.previewText2.setTextColor(Color.parseColor(getResources().getString(R.string.red)));
            } else if (KioskUtil.getAppSettingString(getApplicationContext(), "text_color", "").equals("White")) {
                this.blackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.blueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.cyanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.darkGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.grayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.lightGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.greenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.magentaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.redButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.whiteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
                this.yellowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.orangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.selectedColorText.setText("Application's Title Color: " + KioskUtil.getAppSettingString(getApplicationContext(), "text_color", ""));
                this.previewText1.setTextColor(Color.parseColor(getResources().getString(R.string.white)));
                this.previewText2.setTextColor(Color.parseColor(getResources().getString(R.string.white)));
            } else if (KioskUtil.getAppSettingString(getApplicationContext(), "text_color", "").equals("Yellow")) {
                this.blackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.blueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.cyanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.darkGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.grayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.lightGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.greenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.magentaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.redButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.whiteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.yellowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
                this.orangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.selectedColorText.setText("Application's Title Color: " + KioskUtil.getAppSettingString(getApplicationContext(), "text_color", ""));
                this.previewText1.setTextColor(Color.parseColor(getResources().getString(R.string.yellow)));
                this.previewText2.setTextColor(Color.parseColor(getResources().getString(R.string.yellow)));
            } else if (KioskUtil.getAppSettingString(getApplicationContext(), "text_color", "").equals("Orange")) {
                this.blackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.blueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.cyanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.darkGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.grayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.lightGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.greenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.magentaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.redButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.whiteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.yellowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.orangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
                this.selectedColorText.setText("Application's Title Color: " + KioskUtil.getAppSettingString(getApplicationContext(), "text_color", ""));
                this.previewText1.setTextColor(Color.parseColor(getResources().getString(R.string.orange)));
                this.previewText2.setTextColor(Color.parseColor(getResources().getString(R.string.orange)));
            }
    }

    /**
     * Resolves a content URI to a file path by querying the "_data" column and reading it from the
     * first row. The result becomes imagePath, which btnSetWallpaper stores as image_path and
     * which onCreate and the wallpaper toggle later decode with BitmapFactory.
     * getColumnIndexOrThrow throws IllegalArgumentException when the provider has no "_data"
     * column.
     */
    public String getRealPathFromUri(Uri uri) {
        String[] projection = {"_data"};
        Cursor cursor1 = getApplicationContext().getContentResolver().query(uri, projection, null, null, null);
        int column_index = cursor1.getColumnIndexOrThrow("_data");
        cursor1.moveToFirst();
        String imgDecodableString = cursor1.getString(column_index);
        return cursor1.getString(column_index);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public void updateFontSizeUi() {
        if (KioskUtil.getAppSettingString(getApplicationContext(), "text_size", "").equals("Small (50%)")) {
            this.sameIconSizeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.smallFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
            this.mediumFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.largeFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.customFontSizeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.fontTitleText.setText("Application's Font Size: " + this.smallFontButton.getText().toString());
            // MEASURED_STATE_MASK is 0xFF000000, used here as opaque black text for the inactive
            // custom entry.
            this.fontSizeEdit.setTextColor(ViewCompat.MEASURED_STATE_MASK);
            this.fontSizeEdit.setHintTextColor(Color.parseColor("#7780A0"));
            this.setFontSizeButton.setVisibility(View.GONE);
            // Saved as "50" by the Small button, which gives 50 * 14 / 100 = 700 / 100 = 7 sp.
            String just_Text_size_sp = KioskUtil.getAppSettingString(appContext, "text_size_sp", "");
            try {
                int textSize = (Integer.parseInt(just_Text_size_sp) * 14) / 100;
                previewText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                previewText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        } else if (KioskUtil.getAppSettingString(getApplicationContext(), "text_size", "").equals("Medium (75%)")) {
            this.sameIconSizeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.smallFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.mediumFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
            this.largeFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.customFontSizeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.fontTitleText.setText("Application's Font Size: " + this.mediumFontButton.getText().toString());
            this.fontSizeEdit.setTextColor(ViewCompat.MEASURED_STATE_MASK);
            this.fontSizeEdit.setHintTextColor(Color.parseColor("#7780A0"));
            this.setFontSizeButton.setVisibility(View.GONE);
            // Saved as "75" by the Medium button: 75 * 14 / 100 = 1050 / 100 = 10 sp after
            // truncation.
            String just_Text_size_sp = KioskUtil.getAppSettingString(appContext, "text_size_sp", "");
            try {
                int textSize = (Integer.parseInt(just_Text_size_sp) * 14) / 100;
                previewText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                previewText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (KioskUtil.getAppSettingString(getApplicationContext(), "text_size", "").equals("Large (100%)")) {
            this.sameIconSizeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.smallFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.mediumFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.largeFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
            this.customFontSizeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.fontTitleText.setText("Application's Font Size: " + this.largeFontButton.getText().toString());
            this.fontSizeEdit.setTextColor(ViewCompat.MEASURED_STATE_MASK);
            this.fontSizeEdit.setHintTextColor(Color.parseColor("#7780A0"));
            this.setFontSizeButton.setVisibility(View.GONE);
            // Saved as "100" by the Large button, which gives exactly 14 sp.
            String just_Text_size_sp = KioskUtil.getAppSettingString(appContext, "text_size_sp", "");
            try {
                int textSize = (Integer.parseInt(just_Text_size_sp) * 14) / 100;
                previewText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                previewText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (KioskUtil.getAppSettingString(getApplicationContext(), "text_size", "").equals("Same as Icon Size")) {
            this.sameIconSizeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
            this.smallFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.mediumFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.largeFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.customFontSizeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.fontTitleText.setText("Application's Font Size: " + this.sameIconSizeButton.getText().toString());
            this.fontSizeEdit.setTextColor(ViewCompat.MEASURED_STATE_MASK);
            this.fontSizeEdit.setHintTextColor(Color.parseColor("#7780A0"));
            this.setFontSizeButton.setVisibility(View.GONE);
            // Holds the icon percentage copied by btnSameIconSize. For example, Extra large icons
            // ("400") give 400 * 14 / 100 = 56 sp.
            String just_Text_size_sp = KioskUtil.getAppSettingString(appContext, "text_size_sp", "");
            try {
                int textSize = (Integer.parseInt(just_Text_size_sp) * 14) / 100;
                previewText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                previewText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (KioskUtil.getAppSettingString(getApplicationContext(), "text_size", "").equals("Custom Font Size")) {
            this.sameIconSizeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.smallFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.mediumFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.largeFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            this.customFontSizeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
            // Only this branch shows the saved label itself rather than a button's text, and
            // reveals setFontSizeButton with white field text and hint.
            this.fontTitleText.setText("Application's Font Size: " + KioskUtil.getAppSettingString(getApplicationContext(), "text_size", ""));
            this.fontSizeEdit.setTextColor(-1);
            this.fontSizeEdit.setHintTextColor(Color.parseColor("#FFFFFF"));
            this.setFontSizeButton.setVisibility(View.VISIBLE);
            String just_Text_size_sp = KioskUtil.getAppSettingString(appContext, "text_size_sp", "");
            try {
                int textSize = (Integer.parseInt(just_Text_size_sp) * 14) / 100;
                previewText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                previewText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shown when the storage permission is refused. Both settings buttons open this app's details
     * screen in system settings with request code 5555 and close the dialog, and the close button
     * only dismisses it. onActivityResult does not branch on the request code; it acts only on
     * returned data carrying an image URI.
     */
    public void showStoragePermissionDialog() {
        final Dialog dialog = new Dialog(this);
        // It has to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_for_storage_permission);
        dialog.show();
        Button btnSetting1 = dialog.findViewById(R.id.btnOpenSettings1);
        Button btnSetting2 = dialog.findViewById(R.id.btnOpenSettings2);
        Button btnCancel = dialog.findViewById(R.id.btnClose);
        // A stored primaryColor of 0 counts as unset. Both settings buttons then fall back to one
        // fixed color; otherwise both take the stored color.
        int primaryColor = KioskUtil.getAppSettingInt(this, "strPrimaryColor", 0);
        if (primaryColor != 0) {
            btnSetting1.setBackgroundColor(primaryColor);
        } else {
            btnSetting1.setBackgroundColor(Color.parseColor("#990D00"));
            primaryColor = Color.parseColor("#990D00");
        }
        btnSetting2.setBackgroundColor(primaryColor);
        btnSetting1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + getPackageName()));
                startActivityForResult(i, 5555);
                dialog.dismiss();
            }
        });
        btnSetting2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + getPackageName()));
                startActivityForResult(i, 5555);
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Records user_mode as 1 in settings, then starts the system picker over internal image
     * storage with the given request code. If no activity can handle the intent, the exception is
     * printed and the tap has no visible effect.
     */
    public void openImagePicker(int RESULT_LOAD_IMAGE4) {
        KioskUtil.putAppSettingInt(this.getApplicationContext(), "user_mode", 1);
        Log.i("request", RESULT_LOAD_IMAGE4 + "code");
        try {
            this.startActivityForResult(new Intent("android.intent.action.PICK", MediaStore.Images.Media.INTERNAL_CONTENT_URI), RESULT_LOAD_IMAGE4);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = null;
        Log.i("request", requestCode + "code");
        Log.i("request", resultCode + "code");
        if (data != null) {
            if (data != null) {
                try {
                    data.getData();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // A resultCode of 1 takes this branch even when the URI turns out to be null.
            // Otherwise the URI check below decides.
            if (resultCode == 1) {
                uri = data.getData();
                Log.i("String Path", uri + "Image");
                try {
                    // getBitmap decodes the whole image at full size. Missing-file, I/O, memory
                    // and other failures are each caught and printed, and only the memory failure
                    // is reported to the user.
                    this.pickedBitmap = MediaStore.Images.Media.getBitmap(this.getApplicationContext().getContentResolver(), uri);
                    this.photosWallpaperView.setImageBitmap(pickedBitmap);
                    this.backImage.setImageBitmap(pickedBitmap);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    // Decoding a very large image can run out of memory. The error is caught so
                    // the activity survives, and a long toast reports it.
                    Toast.makeText(this.getApplicationContext(), this.getString(R.string.toast_for_big_size_image), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (data.getData() != null) {
                // Same load as the branch above, reached for any other resultCode that comes with
                // a URI.
                uri = data.getData();
                Log.i("String Path", uri + "Image");
                try {
                    this.pickedBitmap = MediaStore.Images.Media.getBitmap(this.getApplicationContext().getContentResolver(), uri);
                    this.photosWallpaperView.setImageBitmap(pickedBitmap);
                    this.backImage.setImageBitmap(pickedBitmap);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    Toast.makeText(this.getApplicationContext(), this.getString(R.string.toast_for_big_size_image), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no URI there is nothing to decode or resolve, so imagePath keeps its
                // earlier value.
                return;
            }
            // Runs after either loading branch, even when decoding failed. imagePath can therefore
            // name an image that the preview could not show.
            this.imagePath = this.getRealPathFromUri(uri);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_custmization);
        CustmizationActivity.actionBar = getSupportActionBar();
        if (CustmizationActivity.actionBar != null) {
            CustmizationActivity.actionBar.setDisplayHomeAsUpEnabled(true);
        }

        this.setTitle("Customization");
        // Must come before bindViews, which reads the spacing setting through this static field.
        CustmizationActivity.appContext = this;
        this.applyTheme();
        this.bindViews();
        // Unless upgrade_status is "1", the primary color row is disabled, so taps on it never
        // reach onClick. The preview header then shows the saved title, or the built-in default
        // when none is saved. In the upgraded branch the header keeps that fixed default text
        // while the label and field show the saved title.
        if (!KioskUtil.getAppSettingString(this.getApplicationContext(), "upgrade_status", "0").equalsIgnoreCase("1")) {
            this.backgroundColorLayout.setEnabled(false);
            String title = String.valueOf(KioskUtil.getAppSettingString(CustmizationActivity.appContext, "gokiosk_admin", "GoKiosk"));
            this.changedTitleText.setText("Title: " + title);
            this.homeTitleEdit.setText(title);
            this.titleText.setText(title);
        } else {
            this.backgroundColorLayout.setEnabled(true);
            String title = String.valueOf(KioskUtil.getAppSettingString(CustmizationActivity.appContext, "gokiosk_admin", "GoKiosk"));
            this.changedTitleText.setText("Title: " + title);
            this.homeTitleEdit.setText(title);
            this.titleText.setText("GoKiosk");
        }

        // A stored primary color of 0 means none has been chosen, and the layout's own colors
        // remain. Otherwise the swatch and the tinted preview header show it, as the color dialog
        // callback does later.
        int primaryColor = KioskUtil.getAppSettingInt(CustmizationActivity.appContext, "strPrimaryColor", 0);
        if (primaryColor != 0) {
            this.colorView.setBackgroundColor(KioskUtil.getAppSettingInt(CustmizationActivity.appContext, "strPrimaryColor", 0));
            // DrawableCompat.wrap returns a drawable that accepts a tint on older API levels as
            // well. The tint is applied to the wrapped drawable, which becomes the header
            // background.
            Drawable previewDrawable = DrawableCompat.wrap(AppCompatResources.getDrawable(this.getApplicationContext(), R.drawable.preview_bg));
            DrawableCompat.setTint(previewDrawable, primaryColor);
            this.actionBarLayout.setBackgroundDrawable(previewDrawable);
        }

        if (!KioskUtil.getAppSettingBoolean(this.getApplicationContext(), "screen_timeout", false)) {
            // The screen stays on while this activity is shown unless the stored
            // "screen_timeout" flag is true.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Seeds imagePath with the saved path. A Set tap with Photos chosen but no new image
        // picked then stores that earlier path again.
        this.imagePath = KioskUtil.getAppSettingString(this, "image_path", "");
        Tracker tracker;
        HitBuilders.EventBuilder eventBuilder;
        // This test compares against "0", unlike the earlier one against "1". Any stored value
        // other than "0" is sent under the "Activiy-Pro" category.
        if (!KioskUtil.getAppSettingString(this.getApplicationContext(), "upgrade_status", "0").equalsIgnoreCase("0")) {
            tracker = GoKioskApp.getTracker();
            eventBuilder = new HitBuilders.EventBuilder("Activiy-Pro", "View");
        } else {
            tracker = GoKioskApp.getTracker();
            eventBuilder = new HitBuilders.EventBuilder("Activiy", "View");
        }
        eventBuilder.setLabel("HomeScreen Wallpaper");
        tracker.send(eventBuilder.build());

        // The saved image is decoded only when its file still exists; a missing file leaves the
        // layout's default thumbnail. decodeFile returns null for data it cannot decode, which
        // produces a BitmapDrawable with no bitmap.
        if (!KioskUtil.getAppSettingString(this.getApplicationContext(), "image_path", "").equalsIgnoreCase("")) {
            String path = KioskUtil.getAppSettingString(this.getApplicationContext(), "image_path", "");
            File file = new File(path);
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                BitmapDrawable wallpaperDrawable = new BitmapDrawable(this.getResources(), bitmap);
                this.photosWallpaperView.setImageDrawable(wallpaperDrawable);
                // Here the saved image becomes backImage's background. A fresh pick in
                // onActivityResult sets the image content instead.
                this.backImage.setBackgroundDrawable(wallpaperDrawable);
            }
        }

        // Only a non-blank saved icon_size_dp resizes the previews, and the value must parse as an
        // int. Small's "50", for example, gives 50 * 55 / 100 = 2750 / 100 = 27 dp after
        // truncation.
        String iconSizeDp = KioskUtil.getAppSettingString(CustmizationActivity.appContext, "icon_size_dp", "");
        if (iconSizeDp != null && !(iconSizeDp.trim().isEmpty())) {

            int size = this.dpToPx((Integer.parseInt(KioskUtil.getAppSettingString(CustmizationActivity.appContext,"icon_size_dp", "")) * 55) / 100);
            // Width and height get the same value so each preview stays square. requestLayout
            // makes the new layout parameters take effect.
            this.previewIcon1.getLayoutParams().height = size;
            this.previewIcon1.getLayoutParams().width = size;
            this.previewIcon1.requestLayout();
            this.previewIcon2.getLayoutParams().height = size;
            this.previewIcon2.getLayoutParams().width = size;
            this.previewIcon2.requestLayout();
        }

        // Runs after bindViews so the color buttons, icon group and custom size watcher already
        // exist.
        this.updateTitleColorUi();
        this.updateIconSizeUi();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 10, sent from the Photos tap, is handled. A grant opens the picker at
        // once with request code 1; a refusal opens the settings dialog instead.
        switch (requestCode) {
            default:
                break;
            case 10:
                // Only one permission is requested, so only the first result is checked. An empty
                // array, as when the request is interrupted, takes the refused path.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.openImagePicker(1);
                    return;
                }

                this.showStoragePermissionDialog();
                // The toast appears alongside the dialog.
                Toast.makeText(this.getApplicationContext(), this.getString(R.string.required_permission_denied), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    @SuppressLint({"NonConstantResourceId", "SetTextI18n", "UseCompatLoadingForDrawables"})
    public void onClick(View view) {
        switch (view.getId()) {
            // Extra large stores 400 for both icon_size_dp and text_size_sp, so the preview icons
            // become 400 * 55 / 100 = 220 dp. The settings are saved before the preview math,
            // which reads icon_size_dp back from the store.
            case R.id.btnExLargeIcon:
                this.smallIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.mediumIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.largeIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                this.extraLargeIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
                this.customSizeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                KioskUtil.putAppSettingString(getApplicationContext(), "icon_size", this.extraLargeIconButton.getText().toString());
                KioskUtil.putAppSettingString(getApplicationContext(), "icon_size_dp", "400");
                KioskUtil.putAppSettingString(getApplicationContext(), "text_size_sp", "400");
                this.customSizeEdit.setHintTextColor(Color.parseColor("#7780A0"));
                this.labelText.setTextColor(Color.parseColor("#7780A0"));
                // Clearing the custom field fires its watcher with empty text, which does not
                // reselect the custom entry.
                this.customSizeEdit.setText("");
                this.customSizeEdit.setTextColor(-1);
                this.setCustomSizeButton.setVisibility(View.GONE);
                this.iconNameText.setText("Application's Icon Size: " + this.extraLargeIconButton.getText().toString());
                // The preview text sizes are not changed here. They pick up the new text_size_sp
                // at the next font selection or the next time the screen opens.
                this.previewIcon1.getLayoutParams().height = this.dpToPx((Integer.parseInt(KioskUtil.getAppSettingString(appContext, "icon_size_dp", "")) * 55) / 100);
                this.previewIcon1.getLayoutParams().width = this.dpToPx((Integer.parseInt(KioskUtil.getAppSettingString(appContext, "icon_size_dp", "")) * 55) / 100);
                this.previewIcon1.requestLayout();
                this.previewIcon2.getLayoutParams().height = this.dpToPx((Integer.parseInt(KioskUtil.getAppSettingString(appContext, "icon_size_dp", "")) * 55) / 100);
                this.previewIcon2.getLayoutParams().width = this.dpToPx((Integer.parseInt(KioskUtil.getAppSettingString(appContext, "icon_size_dp", "")) * 55) / 100);
                this.previewIcon2.requestLayout();
                break;
            // The title must be non-blank after trimming and 1 to 50 characters untrimmed, spaces
            // included, so "  a  " passes with length 5. A blank entry gets the wronglimitvalue
            // toast, and an entry longer than 50 gets the wronglimit toast. A valid title is saved
            // as gokiosk_admin, shown in the header and label, and the edit section closes.
            case R.id.btnHomeOk:
                if (this.homeTitleEdit.getText().toString().trim().length() != 0) {
                    if (this.homeTitleEdit.getText().toString().length() >= 1 && this.homeTitleEdit.getText().toString().length() <= 50) {
                        KioskUtil.putAppSettingString(appContext, "gokiosk_admin", this.homeTitleEdit.getText().toString());
                        this.homeTitleEditLayout.setVisibility(View.GONE);
                        // The label here gets the bare title, while onCreate prefixes it with
                        // "Title: ".
                        this.changedTitleText.setText(this.homeTitleEdit.getText().toString());
                        this.titleText.setText(this.homeTitleEdit.getText().toString());
                        Toast.makeText(this.getApplicationContext(), "App Name Updated", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this.getApplicationContext(), R.string.toast_wronglimit, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this.getApplicationContext(), R.string.toast_wronglimitvalue, Toast.LENGTH_SHORT).show();
                }
                break;
            // Each color case stores the button label so updateTitleColorUi can restore it next
            // time, applies the matching string resource to both previews, and closes the color
            // list.
            case R.id.btnBlack:
                KioskUtil.putAppSettingString(this.getApplicationContext(), "text_color", this.blackButton.getText().toString());
                this.selectedColorText.setText("Application's Title Color: " + this.blackButton.getText().toString());
                this.previewText1.setTextColor(Color.parseColor(this.getResources().getString(R.string.black)));
                this.previewText2.setTextColor(Color.parseColor(this.getResources().getString(R.string.black)));
                this.blackButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.fill_button_bg));
                this.blueButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.cyanButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.darkGrayButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.grayButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.lightGrayButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.greenButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.magentaButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.redButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.whiteButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.yellowButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.orangeButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.colorsLayout.setVisibility(View.GONE);
                break;
            // Blue follows the same pattern, using R.string.blue for the previews.
            case R.id.btnBlue:
                KioskUtil.putAppSettingString(this.getApplicationContext(), "text_color", this.blueButton.getText().toString());
                this.selectedColorText.setText("Application's Title Color: " + this.blueButton.getText().toString());
                this.previewText1.setTextColor(Color.parseColor(this.getResources().getString(R.string.blue)));
                this.previewText2.setTextColor(Color.parseColor(this.getResources().getString(R.string.blue)));
                this.blackButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.blueButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.fill_button_bg));
                this.cyanButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.darkGrayButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.grayButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.lightGrayButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.greenButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.magentaButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.redButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.whiteButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.yellowButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.orangeButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.colorsLayout.setVisibility(View.GONE);
                break;
            // Writes fill_type "Center" and sets the button text to the same word. Neither Fill
            // nor Center changes the other's highlight, and nothing in this screen reads fill_type
            // back.
            case R.id.btnCenter:
                this.centerButton.setText("Center");
                KioskUtil.putAppSettingString(this.getApplicationContext(), "fill_type", "Center");
                break;
            // Cyan applies the preview color before updating the label; the order has no effect on
            // the result.
            case R.id.btnCyan:
                KioskUtil.putAppSettingString(this.getApplicationContext(), "text_color", this.cyanButton.getText().toString());
                this.previewText1.setTextColor(Color.parseColor(this.getResources().getString(R.string.cyan)));
                this.previewText2.setTextColor(Color.parseColor(this.getResources().getString(R.string.cyan)));
                this.selectedColorText.setText("Application's Title Color: " + this.cyanButton.getText().toString());
                this.blackButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.blueButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.cyanButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.fill_button_bg));
                this.darkGrayButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.grayButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.lightGrayButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.greenButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.magentaButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.redButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.whiteButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.yellowButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.orangeButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.colorsLayout.setVisibility(View.GONE);
                break;
            // Dark gray stores its button label, which the restore compares with "Dark Grey", and
            // uses R.string.dark_grey.
            case R.id.btnDGray:
                KioskUtil.putAppSettingString(this.getApplicationContext(), "text_color", this.darkGrayButton.getText().toString());
                this.selectedColorText.setText("Application's Title Color: " + this.darkGrayButton.getText().toString());
                this.previewText1.setTextColor(Color.parseColor(this.getResources().getString(R.string.dark_grey)));
                this.previewText2.setTextColor(Color.parseColor(this.getResources().getString(R.string.dark_grey)));
                this.blackButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.blueButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.cyanButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.darkGrayButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.fill_button_bg));
                this.grayButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.lightGrayButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.greenButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.magentaButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.redButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.whiteButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.yellowButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.orangeButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.colorsLayout.setVisibility(View.GONE);
                break;
            // Writes fill_type "Fill", the counterpart of the Center case.
            case R.id.btnFill:
                this.fillButton.setText("Fill");
                KioskUtil.putAppSettingString(this.getApplicationContext(), "fill_type", "Fill");
                break;
            // Gray stores its button label, which the restore compares with "Grey", and uses
            // R.string.grey.
            case R.id.btnGray:
                KioskUtil.putAppSettingString(this.getApplicationContext(), "text_color", this.grayButton.getText().toString());
                this.selectedColorText.setText("Application's Title Color: " + this.grayButton.getText().toString());
                this.previewText1.setTextColor(Color.parseColor(this.getResources().getString(R.string.grey)));
                this.previewText2.setTextColor(Color.parseColor(this.getResources().getString(R.string.grey)));
                this.blackButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.blueButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.cyanButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.darkGrayButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.grayButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.fill_button_bg));
                this.lightGrayButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.greenButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.magentaButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.redButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.whiteButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.yellowButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.orangeButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.colorsLayout.setVisibility(View.GONE);
                break;
            case R.id.btnGreen:
                KioskUtil.putAppSettingString(this.getApplicationContext(), "text_color", this.greenButton.getText().toString());
                this.selectedColorText.setText("Application's Title Color: " + this.greenButton.getText().toString());
                this.previewText1.setTextColor(Color.parseColor(this.getResources().getString(R.string.green)));
                this.previewText2.setTextColor(Color.parseColor(this.getResources().getString(R.string.green)));
                this.blackButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.blueButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.cyanButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.darkGrayButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.grayButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.lightGrayButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.greenButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.fill_button_bg));
                this.magentaButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.redButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.whiteButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.yellowButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.orangeButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.colorsLayout.setVisibility(View.GONE);
                break;
            // Large font saves text_size_sp "100", which gives 14 sp previews. The font presets
            // leave icon_size_dp untouched, so choosing a font size never resizes the preview
            // icons.
            case R.id.btnLFontSize:
                this.smallFontButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.mediumFontButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.sameIconSizeButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.largeFontButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.fill_button_bg));
                this.customFontSizeLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.fontSizeEdit.setTextColor(ViewCompat.MEASURED_STATE_MASK);
                this.fontSizeEdit.setHintTextColor(Color.parseColor("#7780A0"));
                this.setFontSizeButton.setVisibility(View.GONE);
                KioskUtil.putAppSettingString(this.getApplicationContext(), "text_size", this.largeFontButton.getText().toString());
                KioskUtil.putAppSettingString(this.getApplicationContext(), "text_size_sp", "100");
                this.fontTitleText.setText("Application's Font Size: " + this.largeFontButton.getText().toString());
                this.previewText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((Integer.parseInt(KioskUtil.getAppSettingString(appContext, "text_size_sp", "")) * 14) / 100));
                this.previewText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((Integer.parseInt(KioskUtil.getAppSettingString(appContext, "text_size_sp", "")) * 14) / 100));
                break;
            // Light gray is the one color case whose resource name, light_grey_text, differs from
            // its button's field name.
            case R.id.btnLGray:
                KioskUtil.putAppSettingString(this.getApplicationContext(), "text_color", this.lightGrayButton.getText().toString());
                this.selectedColorText.setText("Application's Title Color: " + this.lightGrayButton.getText().toString());
                this.previewText1.setTextColor(Color.parseColor(this.getResources().getString(R.string.light_grey_text)));
                this.previewText2.setTextColor(Color.parseColor(this.getResources().getString(R.string.light_grey_text)));
                this.blackButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.blueButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.cyanButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.darkGrayButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.grayButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.lightGrayButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.fill_button_bg));
                this.greenButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.magentaButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.redButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.whiteButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.yellowButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.orangeButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.colorsLayout.setVisibility(View.GONE);
                break;
            // Large saves 200 for icon_size_dp and text_size_sp, which gives 110 dp preview icons.
            // Saving text_size_sp here replaces any value a font preset set earlier.
            case R.id.btnLargeIcon:
                this.smallIconButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.mediumIconButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.largeIconButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.fill_button_bg));
                this.extraLargeIconButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.customSizeLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                KioskUtil.putAppSettingString(this.getApplicationContext(), "icon_size", this.largeIconButton.getText().toString());
                KioskUtil.putAppSettingString(this.getApplicationContext(), "icon_size_dp", "200");
                KioskUtil.putAppSettingString(this.getApplicationContext(), "text_size_sp", "200");
                this.customSizeEdit.setHintTextColor(Color.parseColor("#7780A0"));
                this.labelText.setTextColor(Color.parseColor("#7780A0"));
                this.customSizeEdit.setText("");
                this.customSizeEdit.setTextColor(-1);
                this.setCustomSizeButton.setVisibility(View.GONE);
                this.iconNameText.setText("Application's Icon Size: " + this.largeIconButton.getText().toString());
                this.previewIcon1.getLayoutParams().height = this.dpToPx((Integer.parseInt(KioskUtil.getAppSettingString(appContext, "icon_size_dp", "")) * 55) / 100);
                this.previewIcon1.getLayoutParams().width = this.dpToPx((Integer.parseInt(KioskUtil.getAppSettingString(appContext, "icon_size_dp", "")) * 55) / 100);
                this.previewIcon1.requestLayout();
                this.previewIcon2.getLayoutParams().height = this.dpToPx((Integer.parseInt(KioskUtil.getAppSettingString(appContext, "icon_size_dp", "")) * 55) / 100);
                this.previewIcon2.getLayoutParams().width = this.dpToPx((Integer.parseInt(KioskUtil.getAppSettingString(appContext, "icon_size_dp", "")) * 55) / 100);
                this.previewIcon2.requestLayout();
                break;
            // Medium font saves "75": 75 * 14 / 100 = 10 sp after truncation.
            case R.id.btnMFontSize:
                this.smallFontButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.sameIconSizeButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.mediumFontButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.fill_button_bg));
                this.largeFontButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.customFontSizeLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.fontSizeEdit.setTextColor(ViewCompat.MEASURED_STATE_MASK);
                this.fontSizeEdit.setHintTextColor(Color.parseColor("#7780A0"));
                this.setFontSizeButton.setVisibility(View.GONE);
                KioskUtil.putAppSettingString(this.getApplicationContext(), "text_size", this.mediumFontButton.getText().toString());
                KioskUtil.putAppSettingString(this.getApplicationContext(), "text_size_sp", "75");
                this.fontTitleText.setText("Application's Font Size: " + this.mediumFontButton.getText().toString());
                this.previewText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((Integer.parseInt(KioskUtil.getAppSettingString(appContext, "text_size_sp", "")) * 14) / 100));
                this.previewText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((Integer.parseInt(KioskUtil.getAppSettingString(appContext, "text_size_sp", "")) * 14) / 100));
                break;
            case R.id.btnMagenta:
                KioskUtil.putAppSettingString(this.getApplicationContext(), "text_color", this.magentaButton.getText().toString());
                this.selectedColorText.setText("Application's Title Color: " + this.magentaButton.getText().toString());
                this.previewText1.setTextColor(Color.parseColor(this.getResources().getString(R.string.magenta)));
                this.previewText2.setTextColor(Color.parseColor(this.getResources().getString(R.string.magenta)));
                this.blackButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.blueButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.cyanButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.darkGrayButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.grayButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.lightGrayButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.greenButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.magentaButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.fill_button_bg));
                this.redButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.whiteButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.yellowButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.orangeButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.colorsLayout.setVisibility(View.GONE);
                break;
            // Medium saves 100 for both keys, which gives 55 dp preview icons, the base size of
            // the preview formula.
            case R.id.btnMediumIcon:
                this.smallIconButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.mediumIconButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.fill_button_bg));
                this.largeIconButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.extraLargeIconButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.customSizeLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                KioskUtil.putAppSettingString(this.getApplicationContext(), "icon_size", this.mediumIconButton.getText().toString());
                KioskUtil.putAppSettingString(this.getApplicationContext(), "icon_size_dp", "100");
                KioskUtil.putAppSettingString(this.getApplicationContext(), "text_size_sp", "100");
                this.customSizeEdit.setHintTextColor(Color.parseColor("#7780A0"));
                this.customSizeEdit.setText("");
                this.customSizeEdit.setTextColor(-1);
                this.labelText.setTextColor(Color.parseColor("#7780A0"));
                this.setCustomSizeButton.setVisibility(View.GONE);
                this.iconNameText.setText("Application's Icon Size: " + this.mediumIconButton.getText().toString());
                this.previewIcon1.getLayoutParams().height = this.dpToPx((Integer.parseInt(KioskUtil.getAppSettingString(appContext, "icon_size_dp", "")) * 55) / 100);
                this.previewIcon1.getLayoutParams().width = this.dpToPx((Integer.parseInt(KioskUtil.getAppSettingString(appContext, "icon_size_dp", "")) * 55) / 100);
                this.previewIcon1.requestLayout();
                this.previewIcon2.getLayoutParams().height = this.dpToPx((Integer.parseInt(KioskUtil.getAppSettingString(appContext, "icon_size_dp", "")) * 55) / 100);
                this.previewIcon2.getLayoutParams().width = this.dpToPx((Integer.parseInt(KioskUtil.getAppSettingString(appContext, "icon_size_dp", "")) * 55) / 100);
                this.previewIcon2.requestLayout();
                break;
            case R.id.btnOrange:
                KioskUtil.putAppSettingString(this.getApplicationContext(), "text_color", this.orangeButton.getText().toString());
                this.selectedColorText.setText("Application's Title Color: " + this.orangeButton.getText().toString());
                this.previewText1.setTextColor(Color.parseColor(this.getResources().getString(R.string.orange)));
                this.previewText2.setTextColor(Color.parseColor(this.getResources().getString(R.string.orange)));
                this.blackButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.blueButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.cyanButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.darkGrayButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.grayButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.lightGrayButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.greenButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.magentaButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.redButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.whiteButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.yellowButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.orangeButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.fill_button_bg));
                this.colorsLayout.setVisibility(View.GONE);
                break;
            case R.id.btnRed:
                KioskUtil.putAppSettingString(this.getApplicationContext(), "text_color", this.redButton.getText().toString());
                this.selectedColorText.setText("Application's Title Color: " + this.redButton.getText().toString());
                this.previewText1.setTextColor(Color.parseColor(this.getResources().getString(R.string.red)));
                this.previewText2.setTextColor(Color.parseColor(this.getResources().getString(R.string.red)));
                this.blackButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.blueButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.cyanButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.darkGrayButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.grayButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.lightGrayButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.greenButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.magentaButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.redButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.fill_button_bg));
                this.whiteButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.yellowButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.orangeButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.colorsLayout.setVisibility(View.GONE);
                break;
            // Small font saves "50": 50 * 14 / 100 = 7 sp.
            case R.id.btnSFontSize:
                this.sameIconSizeButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.smallFontButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.fill_button_bg));
                this.mediumFontButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.largeFontButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.customFontSizeLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.fontSizeEdit.setTextColor(ViewCompat.MEASURED_STATE_MASK);
                this.fontSizeEdit.setHintTextColor(Color.parseColor("#7780A0"));
                this.setFontSizeButton.setVisibility(View.GONE);
                KioskUtil.putAppSettingString(this.getApplicationContext(), "text_size", this.smallFontButton.getText().toString());
                KioskUtil.putAppSettingString(this.getApplicationContext(), "text_size_sp", "50");
                this.fontTitleText.setText("Application's Font Size: " + this.smallFontButton.getText().toString());
                this.previewText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((Integer.parseInt(KioskUtil.getAppSettingString(appContext, "text_size_sp", "")) * 14) / 100));
                this.previewText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((Integer.parseInt(KioskUtil.getAppSettingString(appContext, "text_size_sp", "")) * 14) / 100));
                break;
            // Copies icon_size_dp into text_size_sp, so the text scales with the chosen icon
            // percentage; Large's 200 gives 28 sp previews. icon_size_dp must already hold a
            // number, set by an icon preset or a saved custom size, for the preview math below to
            // parse.
            case R.id.btnSameIconSize:
                sameIconSizeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
                smallFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                mediumFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                largeFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                customFontSizeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                KioskUtil.putAppSettingString(this.getApplicationContext(), "text_size", sameIconSizeButton.getText().toString());
                String just_icon_size_dp = KioskUtil.getAppSettingString(appContext, "icon_size_dp", "");
                KioskUtil.putAppSettingString(this.getApplicationContext(), "text_size_sp", just_icon_size_dp);
                fontSizeEdit.setTextColor(ViewCompat.MEASURED_STATE_MASK);
                fontSizeEdit.setHintTextColor(Color.parseColor("#7780A0"));
                setFontSizeButton.setVisibility(View.GONE);
                fontTitleText.setText("Application's Font Size: " + sameIconSizeButton.getText().toString());
                previewText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((Integer.parseInt(KioskUtil.getAppSettingString(appContext, "text_size_sp", "")) * 14) / 100));
                previewText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((Integer.parseInt(KioskUtil.getAppSettingString(appContext, "text_size_sp", "")) * 14) / 100));
                // Only this font case resets fontLabelText to the inactive color.
                fontLabelText.setTextColor(Color.parseColor("#7780A0"));
                break;
            case R.id.btnSetCustomSize:
                // The entered percentage is saved as icon_size_dp without the "%", and
                // text_size_sp is cleared. An entry of 150 gives 150 * 55 / 100 = 82 dp preview
                // icons. A number out of int range is refused with a toast and nothing is saved.
                try {
                    Integer.parseInt(this.customSizeEdit.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(this.getApplicationContext(), R.string.toast_wronglimitvalue, Toast.LENGTH_SHORT).show();
                    return;
                }
                // "Custom" is the literal updateIconSizeUi compares against to restore this entry.
                KioskUtil.putAppSettingString(this.getApplicationContext(), "icon_size", "Custom");
                KioskUtil.putAppSettingString(this.getApplicationContext(), "icon_size_dp", this.customSizeEdit.getText().toString());
                // After this, font modes that read text_size_sp find no number until a font preset
                // or a custom font size stores one. updateFontSizeUi then keeps the previous
                // preview sizes.
                KioskUtil.putAppSettingString(this.getApplicationContext(), "text_size_sp", "");
                this.iconNameText.setText("Application's Icon Size: " + this.customSizeEdit.getText().toString() + "%");
                // The size is read back from the store after saving, so the preview reflects
                // exactly the saved string.
                this.previewIcon1.getLayoutParams().height = this.dpToPx((Integer.parseInt(KioskUtil.getAppSettingString(appContext, "icon_size_dp", "")) * 55) / 100);
                this.previewIcon1.getLayoutParams().width = this.dpToPx((Integer.parseInt(KioskUtil.getAppSettingString(appContext, "icon_size_dp", "")) * 55) / 100);
                this.previewIcon1.requestLayout();
                this.previewIcon2.getLayoutParams().height = this.dpToPx((Integer.parseInt(KioskUtil.getAppSettingString(appContext, "icon_size_dp", "")) * 55) / 100);
                this.previewIcon2.getLayoutParams().width = this.dpToPx((Integer.parseInt(KioskUtil.getAppSettingString(appContext, "icon_size_dp", "")) * 55) / 100);
                this.previewIcon2.requestLayout();
                break;
            case R.id.btnSetFontSize:
                // The field is trimmed and parsed as a whole number. For example, "120" saves
                // text_size_sp as "120" and the preview shows 120 * 14 / 100 = 16 sp (1680 / 100,
                // truncated). A number out of int range is refused with a toast.
                int fontSize;
                try {
                    fontSize = Integer.parseInt(this.fontSizeEdit.getText().toString().trim());
                } catch (NumberFormatException e) {
                    Toast.makeText(this.getApplicationContext(), R.string.toast_wronglimitvalue, Toast.LENGTH_SHORT).show();
                    return;
                }
                // "Custom Font Size" is the literal updateFontSizeUi compares against to restore
                // this entry.
                KioskUtil.putAppSettingString(this.getApplicationContext(), "text_size", "Custom Font Size");
                KioskUtil.putAppSettingString(this.getApplicationContext(), "text_size_sp", String.valueOf(fontSize));
                this.fontTitleText.setText("Application's Font Size: " + String.valueOf(fontSize));
                // Reads back the value just saved; it parses because it was written from an int.
                this.previewText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((Integer.parseInt(KioskUtil.getAppSettingString(appContext, "text_size_sp", "")) * 14) / 100));
                this.previewText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((Integer.parseInt(KioskUtil.getAppSettingString(appContext, "text_size_sp", "")) * 14) / 100));
                break;
            case R.id.btnSetSpace:
                // The test is on the length of the entered text, 1 to 50 characters. A valid entry
                // is saved as spacing_between_icon, shown with " pixel", and the section closes;
                // otherwise a toast appears and the method returns.
                if (this.spaceEdit.getText().toString().length() >= 1 && this.spaceEdit.getText().toString().length() <= 50) {
                    KioskUtil.putAppSettingString(this.getApplicationContext(), "spacing_between_icon", this.spaceEdit.getText().toString());
                    this.spacePixelText.setText(this.spaceEdit.getText().toString() + " pixel");
                    this.spacingViewLayout.setVisibility(View.GONE);
                    break;
                } else {
                    Toast.makeText(this.getApplicationContext(), "Enter value between 1 to 50", Toast.LENGTH_SHORT).show();
                    return;
                }
            case R.id.btnSetWallpaper:
                // Maps the pending choice to select_setting: System to "system_wallpaper", Photos
                // to "set_wallpaper" together with imagePath, and Ivnone to "no_wallpaper".
                // image_path is cleared for System and Ivnone, and the activity finishes after
                // saving. While no thumbnail has been tapped, the case breaks without saving.
                if (!this.selectedWallpaper.equals("")) {
                    if (this.selectedWallpaper.equals("System")) {
                        KioskUtil.putAppSettingString(this.getApplicationContext(), "select_setting", "system_wallpaper");
                        KioskUtil.putAppSettingString(this.getApplicationContext(), "image_path", "");
                    } else if (this.selectedWallpaper.equals("Photos")) {
                        KioskUtil.putAppSettingString(this.getApplicationContext(), "select_setting", "set_wallpaper");
                        KioskUtil.putAppSettingString(this.getApplicationContext(), "image_path", this.imagePath);
                    } else if (this.selectedWallpaper.equals("Ivnone")) {
                        KioskUtil.putAppSettingString(this.getApplicationContext(), "select_setting", "no_wallpaper");
                        KioskUtil.putAppSettingString(this.getApplicationContext(), "image_path", "");
                    } else {
                        return;
                    }
                    this.finish();
                    return;
                }
                break;
            // Small saves 50 for both keys, which gives 27 dp preview icons.
            case R.id.btnSmallIcon:
                this.smallIconButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.fill_button_bg));
                this.mediumIconButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.largeIconButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.extraLargeIconButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.customSizeLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                KioskUtil.putAppSettingString(this.getApplicationContext(), "icon_size", this.smallIconButton.getText().toString());
                KioskUtil.putAppSettingString(this.getApplicationContext(), "icon_size_dp", "50");
                KioskUtil.putAppSettingString(this.getApplicationContext(), "text_size_sp", "50");
                this.customSizeEdit.setHintTextColor(Color.parseColor("#7780A0"));
                this.labelText.setTextColor(Color.parseColor("#7780A0"));
                this.customSizeEdit.setTextColor(-1);
                this.customSizeEdit.setText("");
                this.setCustomSizeButton.setVisibility(View.GONE);
                this.iconNameText.setText("Application's Icon Size: " + this.smallIconButton.getText().toString());
                this.previewIcon1.getLayoutParams().height = this.dpToPx((Integer.parseInt(KioskUtil.getAppSettingString(appContext, "icon_size_dp", "")) * 55) / 100);
                this.previewIcon1.getLayoutParams().width = this.dpToPx((Integer.parseInt(KioskUtil.getAppSettingString(appContext, "icon_size_dp", "")) * 55) / 100);
                this.previewIcon1.requestLayout();
                this.previewIcon2.getLayoutParams().height = this.dpToPx((Integer.parseInt(KioskUtil.getAppSettingString(appContext, "icon_size_dp", "")) * 55) / 100);
                this.previewIcon2.getLayoutParams().width = this.dpToPx((Integer.parseInt(KioskUtil.getAppSettingString(appContext, "icon_size_dp", "")) * 55) / 100);
                this.previewIcon2.requestLayout();
                break;
            // White uses R.string.white. It is the only color whose button label the restore
            // compares with "White".
            case R.id.btnWhite:
                KioskUtil.putAppSettingString(this.getApplicationContext(), "text_color", this.whiteButton.getText().toString());
                this.selectedColorText.setText("Application's Title Color: " + this.whiteButton.getText().toString());
                this.previewText1.setTextColor(Color.parseColor(this.getResources().getString(R.string.white)));
                this.previewText2.setTextColor(Color.parseColor(this.getResources().getString(R.string.white)));
                this.blackButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.blueButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.cyanButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.darkGrayButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.grayButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.lightGrayButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.greenButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.magentaButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.redButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.whiteButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.fill_button_bg));
                this.yellowButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.orangeButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.colorsLayout.setVisibility(View.GONE);
                break;
            // Yellow uses R.string.yellow and follows the same pattern.
            case R.id.btnYellow:
                KioskUtil.putAppSettingString(this.getApplicationContext(), "text_color", this.yellowButton.getText().toString());
                this.selectedColorText.setText("Application's Title Color: " + this.yellowButton.getText().toString());
                this.previewText1.setTextColor(Color.parseColor(this.getResources().getString(R.string.yellow)));
                this.previewText2.setTextColor(Color.parseColor(this.getResources().getString(R.string.yellow)));
                this.blackButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.blueButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.cyanButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.darkGrayButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.grayButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.lightGrayButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.greenButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.magentaButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.redButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.whiteButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.yellowButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.fill_button_bg));
                this.orangeButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.colorsLayout.setVisibility(View.GONE);
                break;
            case R.id.ivPhotos:
                // Marks Photos as pending and resets the saved wallpaper to none. Leaving without
                // tapping Set therefore keeps no wallpaper saved, and Set with Photos commits
                // imagePath. The permission request runs only when both storage permissions are
                // missing, and asks for write access alone. Its grant, handled in
                // onRequestPermissionsResult, opens the picker.
                this.selectedWallpaper = "Photos";
                if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,  new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 10);
                    KioskUtil.putAppSettingString(this.getApplicationContext(), "select_setting", "no_wallpaper");
                    KioskUtil.putAppSettingString(this.getApplicationContext(), "image_path", "");
                } else {
                    this.openImagePicker(1);
                    KioskUtil.putAppSettingString(this.getApplicationContext(), "select_setting", "no_wallpaper");
                    KioskUtil.putAppSettingString(this.getApplicationContext(), "image_path", "");
                }
                break;
            case R.id.ivSystem:
                // Saves the system wallpaper choice at once and fetches the current wallpaper
                // drawable from WallpaperManager. The preview update is posted to
                // HomeActivity.backImage's message queue after that view is made visible, so it
                // runs later on the UI thread. The cast inside requires the wallpaper drawable to
                // be a BitmapDrawable.
                this.selectedWallpaper = "System";
                KioskUtil.putAppSettingString(this.getApplicationContext(), "select_setting", "system_wallpaper");
                KioskUtil.putAppSettingString(this.getApplicationContext(), "image_path", "");
                final Drawable wallpaperDrawable = WallpaperManager.getInstance(this.getApplicationContext()).getDrawable();
                HomeActivity.backImage.setVisibility(View.VISIBLE);
                HomeActivity.backImage.post(new Runnable() {
                    @Override
                    public void run() {
                        CustmizationActivity.this.systemWallpaperView.setImageDrawable(wallpaperDrawable);
                        Bitmap bitmap = ((BitmapDrawable) wallpaperDrawable).getBitmap();
                        CustmizationActivity.this.backImage.setImageBitmap(bitmap);
                    }
                });
                break;
            case R.id.ivnone:
                // Clears the highlight on all three wallpaper thumbnails and saves no wallpaper
                // immediately. Set then records the same choice and closes the activity.
                this.selectedWallpaper = "Ivnone";
                this.noneWallpaperView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.photosWallpaperView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.systemWallpaperView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                KioskUtil.putAppSettingString(this.getApplicationContext(), "select_setting", "no_wallpaper");
                KioskUtil.putAppSettingString(this.getApplicationContext(), "image_path", "");
                break;
            case R.id.llBackgroungColor:
                // Reachable only while the row is enabled, which onCreate allows for
                // upgrade_status "1". A picked color is stored as strPrimaryColor, the window is
                // restyled, and the swatch and tinted header update. onCreate and
                // showStoragePermissionDialog read this same int, with 0 meaning unset.
                ColorPickerDialog colorDialog = new ColorPickerDialog(appContext);
                colorDialog.setTitle(this.getString(R.string.color_default_title));
                colorDialog.setOnColorSelectedListener(new ColorPickerDialog.OnColorSelectedListener() {

                    @Override
                    public void onColorSelected(View view, int color) {
                        KioskUtil.applyAppSettingInt(appContext, "strPrimaryColor", color);
                        windowStyler.applyWindowStyle(getWindow(), actionBar);

                        colorView.setBackgroundColor(color);
                        Drawable previewDrawable = DrawableCompat.wrap(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.preview_bg));
                        DrawableCompat.setTint(previewDrawable, color);
                        actionBarLayout.setBackgroundDrawable(previewDrawable);
                    }

                });
                colorDialog.show();
                break;
            // Highlights the custom font entry and shows its Set button without saving;
            // btnSetFontSize validates and stores the value. This case runs on a direct tap and
            // also whenever the font field watcher sees text.
            case R.id.llCustomFSize:
                this.smallFontButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.mediumFontButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.largeFontButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.sameIconSizeButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.customFontSizeLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.customFontSizeLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.fill_button_bg));
                this.fontLabelText.setTextColor(-1);
                this.fontSizeEdit.setTextColor(-1);
                this.fontSizeEdit.setHintTextColor(Color.parseColor("#7780A0"));
                this.setFontSizeButton.setVisibility(View.VISIBLE);
                this.setFontSizeButton.setTextColor(-1);
                break;
            // Highlights the custom icon entry and shows setCustomSizeButton. The label previews
            // the field text with "%" appended, but nothing is saved until btnSetCustomSize is
            // tapped.
            case R.id.llCustomSize:
                this.customSizeEdit.setTextColor(-1);
                this.setCustomSizeButton.setVisibility(View.VISIBLE);
                this.labelText.setTextColor(-1);
                this.smallIconButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.mediumIconButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.largeIconButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.extraLargeIconButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cancel_bg));
                this.customSizeLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.fill_button_bg));
                this.iconNameText.setText("Application's Icon Size: " + this.customSizeEdit.getText().toString() + "%");
                break;
            case R.id.llFontColor:
                // View.VISIBLE is 0, so this toggles between shown and GONE. A list that is
                // INVISIBLE would be shown. The four toggle cases below work the same way for
                // their sections.
                if (this.colorsLayout.getVisibility() == 0) {
                    this.colorsLayout.setVisibility(View.GONE);
                } else {
                    this.colorsLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.llFontSize:
                if (this.fontSizeViewLayout.getVisibility() == 0) {
                    this.fontSizeViewLayout.setVisibility(View.GONE);
                } else {
                    this.fontSizeViewLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.llHomeScreenTitle:
                if (this.homeTitleEditLayout.getVisibility() == 0) {
                    this.homeTitleEditLayout.setVisibility(View.GONE);
                } else {
                    this.homeTitleEditLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.llIconSize:
                if (this.iconSizeViewLayout.getVisibility() == 0) {
                    this.iconSizeViewLayout.setVisibility(View.GONE);
                } else {
                    this.iconSizeViewLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.llSpacing:
                if (this.spacingViewLayout.getVisibility() == 0) {
                    this.spacingViewLayout.setVisibility(View.GONE);
                } else {
                    this.spacingViewLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.llWallpaper:
                // Opening the wallpaper section reloads the saved image_path file into the Photos
                // thumbnail and the preview, as onCreate does, so it reflects any path saved
                // since. Closing the section leaves the previews as they are.
                if (this.wallpaperViewLayout.getVisibility() == 0) {
                    this.wallpaperViewLayout.setVisibility(View.GONE);
                } else {
                    this.wallpaperViewLayout.setVisibility(View.VISIBLE);
                    if (!KioskUtil.getAppSettingString(this.getApplicationContext(), "image_path", "").equalsIgnoreCase("")) {
                        String path = KioskUtil.getAppSettingString(this.getApplicationContext(), "image_path", "");
                        File file = new File(path);
                        if (file.exists()) {
                            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                            Drawable savedWallpaper = new BitmapDrawable(this.getResources(), bitmap);
                            this.photosWallpaperView.setImageDrawable(savedWallpaper);
                            this.backImage.setImageDrawable(savedWallpaper);
                        }
                    }
                }
                break;
            // Ids with no case, such as the footer image and the wallpaper thumbnails' row
            // containers, end here without any action.
            default:
                return;
        }
    }


}
