/*
 * The primary colour fills the action bar, and a darkened form of it fills the status bar.
 * resetTheme puts KioskUtil.THEME_RES back to the base AppTheme, which takes effect at the next
 * setTheme call that uses it. resetTheme does not touch the stored colour that applyTheme reads.
 * The constructor keeps no state.
 */
package net.elrenor.enterprisedevicekiosklockdown.customview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;

import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

/**
 * Colours a screen's status bar and action bar from the stored primary colour
 * ("strPrimaryColor"; #990D00 while none is stored). Every spelling the screens use leads to
 * applyTheme(Window, ActionBar).
 */
public class ThemeHelper {

    public ThemeHelper(Context context) {
    }

    public static void applyTheme(Window window, ActionBar actionBar) {
        int color = KioskUtil.getPrimaryColor(window.getContext());
        // The window paints its own system bar backgrounds only with this flag; without it,
        // setStatusBarColor has no effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // A translucent status bar ignores the status bar colour, so that flag is cleared.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(KioskUtil.darkenColor(color));
        // A screen with no action bar passes null and gets only the status bar colour.
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    public static void applyStyle(Window window, ActionBar actionBar) {
        applyTheme(window, actionBar);
    }

    public static void applyWindowStyle(Window window, ActionBar actionBar) {
        applyTheme(window, actionBar);
    }

    public static void applyWindowTheme(Window window, ActionBar actionBar) {
        applyTheme(window, actionBar);
    }

    public static void applyThemeToWindow(Window window, ActionBar actionBar) {
        applyTheme(window, actionBar);
    }

    public static void applyColors(Window window, ActionBar actionBar) {
        applyTheme(window, actionBar);
    }

    public static void applyThemeColors(Window window, ActionBar actionBar) {
        applyTheme(window, actionBar);
    }

    public static void resetTheme() {
        KioskUtil.THEME_RES = R.style.AppTheme;
    }
}
