/*
 * Static getters that report device and system details, read from Android's Build constants, the
 * secure settings and the current resource configuration.
 */
package de.lorvovio.app.gry6tm.lib;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

public class DeviceInfos {

    public static String getAndroidID(Context c) {
        return Settings.Secure.getString(c.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getOSVersion() {
        // Reads the JVM property os.version, which on Android is the kernel version, not the
        // Android release.
        return System.getProperty("os.version");
    }

    public static String getOSVersionInfo() {
        return Build.VERSION.INCREMENTAL;
    }

    public static String getAPILevel() {
        // The API level as a string, for example "19".
        return Build.VERSION.SDK;
    }

    public static String getDevice() {
        return Build.DEVICE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getProduct() {
        return Build.PRODUCT;
    }
    
    public static String getLocale(Context c) {
        Locale current = c.getResources().getConfiguration().locale;
        // Locale.toString joins language and country with an underscore, for example "de_DE".
        return current.toString();
    }

}
