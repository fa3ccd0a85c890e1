// Stand-in for androidx.appcompat.app.AppCompatActivity (AndroidX is not on Maven Central): a plain
// Activity, which is all that the app's screens use of it.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * AndroidX's class extends FragmentActivity and adds app-bar and theme support; this one adds
 * nothing.
 */
public class AppCompatActivity extends Activity {
}
