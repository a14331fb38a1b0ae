/*
 * An empty activity that inherits all its behavior from Activity.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.app.Activity;

public class FakeHomeLauncherActivity extends Activity {
}
