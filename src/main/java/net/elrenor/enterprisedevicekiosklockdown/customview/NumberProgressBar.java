/*
 * Draws a bar across the width minus padding: the reached part in reachedBarColor, then the
 * percentage text, then the unreached part in grey. The text size, scaled from 12 sp, also sets
 * the view's height and the bar's thickness. setProgress only redraws. incrementProgressBy redraws
 * and then reports the new value to the listener, which has to be set before it is called.
 */
package net.elrenor.enterprisedevicekiosklockdown.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A flat horizontal progress bar (0 to 100) with the percentage drawn at the end of the reached
 * part.
 */
public class NumberProgressBar extends View {

    private final int max = 100;
    private int progress = 0;
    private int reachedBarColor = Color.parseColor("#990D00");
    private final int unreachedBarColor = Color.parseColor("#CCCCCC");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnProgressChangeListener listener;

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void incrementProgressBy(int by) {
        setProgress(progress + by);
        listener.onProgressChange(progress, max);
    }

    public void setReachedBarColor(int color) {
        reachedBarColor = color;
        invalidate();
    }

    public void setOnProgressBarListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is 1.5 times the text size plus padding. At scaledDensity 2.0 the text is 24 px,
        // giving a content height of 36 px.
        int height = (int) (paint.getTextSize() * 1.5f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = progress + "%";
        float textWidth = paint.measureText(text);
        float left = getPaddingLeft();
        // The text's width is taken off the track so the label always fits. With a 300 px view, no
        // padding and 30 px of text, width is 270.
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth;
        float centerY = getHeight() / 2f;
        // A quarter of the text size, but never under 2 px; 24 px text gives a 6 px bar.
        float barHeight = Math.max(2f, paint.getTextSize() / 4f);
        // With those numbers and progress 50, reachedEnd is 135. The text then runs to 165, and
        // the grey part from 165 to 300.
        float reachedEnd = left + width * progress / max;

        paint.setColor(reachedBarColor);
        canvas.drawRect(left, centerY - barHeight / 2, reachedEnd, centerY + barHeight / 2, paint);
        // Moving the baseline by half of ascent plus descent centres the text vertically on the
        // bar.
        canvas.drawText(text, reachedEnd, centerY - (paint.descent() + paint.ascent()) / 2, paint);
        paint.setColor(unreachedBarColor);
        canvas.drawRect(reachedEnd + textWidth, centerY - barHeight / 2, left + width + textWidth,
                centerY + barHeight / 2, paint);
    }
}
