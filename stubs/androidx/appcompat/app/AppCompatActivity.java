// Stand-in for AndroidX AppCompat's AppCompatActivity, which Cordova's CordovaInterface names.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Unlike AndroidX, extends Activity, not FragmentActivity.
 */
public class AppCompatActivity extends Activity {
}
