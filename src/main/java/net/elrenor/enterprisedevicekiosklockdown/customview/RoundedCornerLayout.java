/*
 * Turns every setBackgroundColor call into a new GradientDrawable with that colour and 20 dp
 * corners, so a colour change keeps the rounded shape.
 */
package net.elrenor.enterprisedevicekiosklockdown.customview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose background colour is drawn with rounded corners.
 */
public class RoundedCornerLayout extends FrameLayout {

    private static final float CORNER_RADIUS_DP = 20f;

    public RoundedCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBackgroundColor(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        // Converted from dp to pixels; at density 2.0 the radius is 40 px.
        background.setCornerRadius(CORNER_RADIUS_DP * getResources().getDisplayMetrics().density);
        setBackground(background);
    }
}
