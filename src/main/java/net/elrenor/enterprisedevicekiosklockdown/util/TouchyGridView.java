/*
 * A GridView that reports touch-downs landing outside any item cell to an optional listener, while
 * still passing every touch event on to normal grid handling.
 */
package net.elrenor.enterprisedevicekiosklockdown.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class TouchyGridView extends GridView {

    private OnNoItemClickListener noItemClickListener;

    public TouchyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Notify the listener when a touch starts on empty space rather than on an item
        if (pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION) {
            // Only the initial ACTION_DOWN fires the callback, so later moves and the release of
            // the same gesture over empty space don't fire it again.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                if (noItemClickListener != null)
                    noItemClickListener.onNoItemClick();
            }
        }

        // The event is always forwarded afterwards, so item clicks and scrolling keep working
        // whether or not the listener ran.
        return super.dispatchTouchEvent(ev);
    }

    public void setOnNoItemClickListener(OnNoItemClickListener onClickListener) {
        // Passing null clears the listener, and the null check in dispatchTouchEvent then skips
        // the callback.
        this.noItemClickListener = onClickListener;
    }

    public interface OnNoItemClickListener {

        void onNoItemClick();
    }
}
