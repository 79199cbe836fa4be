/*
 * Holds two package-manager helpers: a check for whether Play services are installed, done by a
 * package lookup, and a view intent for the running package's Play Store page.
 */
package de.lorvovio.app.gry6tm.lib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class Utils {

    /**
     * True only where the Google Play services package is installed.
     */
    public static boolean checkPlayServices(Context c) {
        try {
            // Only the package's presence is checked; neither its version nor whether it is
            // enabled is looked at.
            c.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens this app's page in the Play Store.
     */
    public static Intent getPlayStoreIntent(Context c) {
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + c.getPackageName()));
    }

}
