/*
 * Looks up the running package's own info with flags 0 and returns just its version name, which
 * TaskServerSync sends as version.
 */
package de.lorvovio.app.gry6tm.lib;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageInfos {

    /**
     * The manifest's versionName, or "" if the package cannot be read.
     */
    public static String getVersionName(Context c) {
        try {
            // versionName itself can be null when the manifest sets none.
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

}
