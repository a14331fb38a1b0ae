package net.elrenor.enterprisedevicekiosklockdown.customview;

/**
 * Told by NumberProgressBar each time its progress is incremented.
 */
public interface OnProgressChangeListener {
    void onProgressChange(int current, int max);
}
