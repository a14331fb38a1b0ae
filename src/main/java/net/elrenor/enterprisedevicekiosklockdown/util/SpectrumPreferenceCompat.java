/*
 * A support-library dialog preference that stores one color as a persisted int and shows it as a
 * circle in the row's widget area. The constructor reads the SpectrumPreference attributes and
 * sets the dialog and widget layouts. onSetInitialValue fills the stored color, and each bind
 * repaints the widget from it through updateWidgetBackground.
 */
package net.elrenor.enterprisedevicekiosklockdown.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

import com.thebluealliance.spectrum.internal.ColorCircleDrawable;

import net.elrenor.enterprisedevicekiosklockdown.R;

public class SpectrumPreferenceCompat extends DialogPreference {

    private int color;
    private boolean allowAlpha = true;
    private View widget;
    private boolean dialogShown = false;
    private int outlineWidth = 0;
    private int[] colors;
    private int columns = -1;

    public SpectrumPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.getTheme()
                .obtainStyledAttributes(attrs, net.elrenor.enterprisedevicekiosklockdown.Styleables.SpectrumPreference, 0, 0);

        try {
            // Attributes are read by position in the Styleables array: index 0 as an int-array
            // resource, 3 as a boolean, 2 as a pixel size and 1 as an int. When index 0 is absent,
            // colors stays null.
            int colorsResId = a.getResourceId(0, 0);
            if (colorsResId != 0) {
                colors = getContext().getResources().getIntArray(colorsResId);
            }
            allowAlpha = a.getBoolean(3, true);
            outlineWidth = a.getDimensionPixelSize(2, 0);
            columns = a.getInt(1, -1);
        } finally {
            // Recycled in finally, so the TypedArray is released even if a read throws.
            a.recycle();
        }

        setDialogLayoutResource(R.layout.dialog_homesccreen_title_change);
        setWidgetLayoutResource(R.layout.color_preference_widget);


    }

    /**
     * Override to get the widget so the preference color is reflected on the device
     *
     * @param holder the view holder
     */
    @Override
    public void onBindViewHolder(android.support.v7.preference.v holder) {
        super.onBindViewHolder(holder);
        widget = holder.a(R.id.color_preference_widget);
        // This runs on every bind, so the circle matches the current color and enabled state.
        updateWidgetBackground();
    }

    /**
     * Updates the widget background to reflect the current preference color
     */
    private void updateWidgetBackground() {
        if (widget != null) {
            ColorCircleDrawable drawable = new ColorCircleDrawable(color);
            drawable.setOutlineWidth(outlineWidth);
            // A disabled preference draws only an outline: the fill becomes fully transparent, and
            // the outline is black at alpha 97 of 255 with the disabled outline size.
            if (!isEnabled()) {
                drawable.setColor(Color.WHITE);
                drawable.setAlpha(0);
                drawable.setOutlineWidth(getContext().getResources()
                        .getDimensionPixelSize(R.dimen.color_preference_disabled_outline_size));
                drawable.setOutlineColor(0xFF000000);
                drawable.setOutlineAlpha(97);
            }
            // setBackground exists from API 16; older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                widget.setBackground(drawable);
            } else {
                widget.setBackgroundDrawable(drawable);
            }
        }
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (restoreValue) {
            // Black is the fallback when nothing has been saved yet.
            color = getPersistedInt(Color.BLACK);
        } else {
            // With no restored value, the XML default, already an Integer from onGetDefaultValue,
            // is used and saved at once.
            color = (Integer) defaultValue;
            persistInt(color);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInteger(index, Color.BLACK);
    }

}
