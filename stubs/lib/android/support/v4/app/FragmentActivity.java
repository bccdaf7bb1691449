/*
 * Stand-in for the support library's FragmentActivity. Only the image loader's API names it
 * (Glide.with has an overload for it), so that calls to Glide compile; the app's screens are
 * AppCompatActivity, which here is a plain Activity.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
