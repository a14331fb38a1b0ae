package net.elrenor.enterprisedevicekiosklockdown.service;

import android.accessibilityservice.AccessibilityService;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.FrameLayout;

import net.elrenor.enterprisedevicekiosklockdown.R;

/***
 *
 * This extension of AccessibilityService implements the Global Action Bar.
 * When the service is connected, it adds a new view using WindowManager as an
 * accessibility overlay, so the UI is shown on top of all other apps.
 *
 */
public class GlobalActionBarService extends AccessibilityService {

    //The following reference to a FrameLayout will be used to add the action bar
    FrameLayout mLayout;
    /**
     * Static and set only in onServiceConnected, so it is null until the service has connected.
     */
    public static Button swipeButton;
    /***
     * Since this application won't use the event through the AccessibilityService
     * API there is no need to implement this method in this case
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    /***
     * This method will be called when the system interrupts the service's feedback
     */
    @Override
    public void onInterrupt() {
        //DO NOTHING
    }

    /***
     * Removes the action bar overlay and clears the static button reference.
     */
    @Override
    public void onDestroy() {
        if (mLayout != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(mLayout);
            mLayout = null;
        }
        swipeButton = null;
        super.onDestroy();
    }

    /***
     * Will be called when the AccessibilityService is connected.
     * It is used to add the layout with the swipe button.
     */
    @Override
    protected void onServiceConnected() {
        // Get an reference to WindowManager  (a manager that
        //allows us to add UI on top of everything else.
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

        // Show the UI as an accessibility overlay
        int layoutParamsType = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;

        //Set the rest of the parameters required by the window manager.
        //Set width and height to wrap content.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        // An accessibility overlay can be added from an accessibility service's own context
        // without the separate draw-over-apps permission.
        params.type = layoutParamsType;
        params.format = PixelFormat.TRANSLUCENT;
        // Not focusable, so key input goes on to the app underneath instead of being taken by the
        // bar.
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP;


        //Create a frame layout that will be used as the Global Action Bar.
        mLayout = new FrameLayout(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.action_bar, mLayout);
        // The view must be added to the window before findViewById and the listener are used.
        wm.addView(mLayout, params);
        swipeButton = mLayout.findViewById(R.id.swipe);
        swipeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Handler is created on the click thread. The global action runs 500 ms after
                // the tap, not at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        performGlobalAction(GLOBAL_ACTION_DISMISS_NOTIFICATION_SHADE);
                    }
                },500);

            }
        });

    }



}
