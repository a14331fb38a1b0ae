package net.elrenor.enterprisedevicekiosklockdown.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;

import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

import java.lang.ref.WeakReference;

/**
 * Colours a screen's status bar and action bar from the stored primary colour
 * ("strPrimaryColor"; #990D00 while none is stored). Every spelling the screens use leads to
 * applyTheme(Window, ActionBar).
 */
public class ThemeHelper {

    public static final int DEFAULT_PRIMARY_COLOR = Color.parseColor("#990D00");

    private static WeakReference<Window> lastWindow = new WeakReference<Window>(null);
    private static WeakReference<ActionBar> lastActionBar = new WeakReference<ActionBar>(null);

    private final Context context;

    public ThemeHelper(Context context) {
        this.context = context;
        if (context instanceof Activity) {
            lastWindow = new WeakReference<Window>(((Activity) context).getWindow());
        }
    }

    public static int getPrimaryColor(Context context) {
        int color = KioskUtil.getAppSettingInt(context, "strPrimaryColor", 0);
        return color != 0 ? color : DEFAULT_PRIMARY_COLOR;
    }

    public static void applyTheme(Window window, ActionBar actionBar) {
        if (window == null) {
            return;
        }
        lastWindow = new WeakReference<Window>(window);
        lastActionBar = new WeakReference<ActionBar>(actionBar);
        int color = getPrimaryColor(window.getContext());
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(KioskUtil.darkenColor(color));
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

    /** Back to the default theme; the last styled screen is coloured again from the store. */
    public static void resetTheme() {
        KioskUtil.THEME_RES = R.style.AppTheme;
        applyTheme(lastWindow.get(), lastActionBar.get());
    }
}
