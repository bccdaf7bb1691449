/*
 * Starts a view intent on the store's market URI for the given package name, using the caller's
 * activity to start it.
 */
package bc.gn.video.mixer.MitUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens another app's page in the store.
 */
public class AppLauncher {

    public static void openPackage(Activity activity, String packageName) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }
}
