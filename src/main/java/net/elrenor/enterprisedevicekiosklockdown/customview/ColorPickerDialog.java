/*
 * Builds a dialog of colour swatches, five to a row, one swatch per entry of COLORS. Tapping a
 * swatch stores the THEMES entry at the same index in KioskUtil.THEME_RES, tells the optional
 * listener which swatch and colour were picked, and closes the dialog. The new theme reaches a
 * screen only when that screen next calls setTheme with KioskUtil.THEME_RES, as the activities do
 * in onCreate.
 */
package net.elrenor.enterprisedevicekiosklockdown.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class ColorPickerDialog extends Dialog {

    public interface OnColorSelectedListener {
        void onColorSelected(View view, int color);
    }

    /**
     * Paired by index with THEMES, and both hold twenty entries, so an entry added to one must go
     * into the other at the same position.
     */
    public static final int[] COLORS = {
            -6746880, -1762269, -1499549, -6543440, -10011977,
            -11110404, -16537100, -16728876, -16738680, -14312668,
            -7617718, -5317, -26624, -43230, -8825528,
            -6381922, -10453621, -144437, -16777216, -3285959};

    public static final int[] THEMES = {
            R.style.AppTheme, R.style.AppTheme_Red, R.style.AppTheme_DarkPink, R.style.AppTheme_Violet, R.style.AppTheme_Indigo,
            R.style.AppTheme_Blue, R.style.AppTheme_SkyBlue, R.style.AppTheme_Cyan, R.style.AppTheme_Teal, R.style.AppTheme_Green,
            R.style.AppTheme_LightGreen, R.style.AppTheme_Yellow, R.style.AppTheme_LightOrange, R.style.AppTheme_Orange, R.style.AppTheme_Brown,
            R.style.AppTheme_Gray, R.style.AppTheme_BlueGrey, R.style.AppTheme_LightPink, R.style.AppTheme_Black, R.style.AppTheme_Lime};

    private OnColorSelectedListener onColorSelectedListener;

    public ColorPickerDialog(Context context) {
        super(context);
        // Each swatch is 48 dp square. At density 2.0 that is 96 px with a 12 px margin, and the
        // same margin pads the whole grid.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        int margin = size / 8;
        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setPadding(margin, margin, margin, margin);
        LinearLayout row = null;
        for (int i = 0; i < COLORS.length; i++) {
            // A new row starts at indices 0, 5, 10 and 15, giving four rows of five. row is set
            // before the first swatch is added, because index 0 always creates a row.
            if (i % 5 == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                grid.addView(row);
            }
            // A final copy is kept because the click listener needs this index after the loop has
            // moved on.
            final int index = i;
            View swatch = new View(context);
            swatch.setBackgroundColor(COLORS[i]);
            swatch.setTag(COLORS[i]);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            row.addView(swatch, params);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the listener runs, so the listener already sees the new theme
                    // resource.
                    KioskUtil.THEME_RES = THEMES[index];
                    if (onColorSelectedListener != null) {
                        onColorSelectedListener.onColorSelected(v, COLORS[index]);
                    }
                    dismiss();
                }
            });
        }
        // Wrap content, so the dialog is sized to fit the grid.
        setContentView(grid, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.onColorSelectedListener = listener;
    }
}
