package de.lorvovio.app.gry6tm.lib;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

public class DeviceInfos {

    public static String getAndroidID(Context c) {
        String android_id = Settings.Secure.getString(c.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return android_id;
    }

    public static String getOSVersion() {
        // This is the Linux kernel version string, not the Android release name.
        String os = System.getProperty("os.version");
        return os;
    }

    public static String getOSVersionInfo() {
        // INCREMENTAL is the build's own internal version value, not the API level.
        String os_info = Build.VERSION.INCREMENTAL;
        return os_info;
    }

    public static String getAPILevel() {
        String api = Build.VERSION.SDK;
        return api;
    }

    public static String getDevice() {
        String device = Build.DEVICE;
        return device;
    }

    public static String getModel() {
        String model = Build.MODEL;
        return model;
    }

    public static String getProduct() {
        String product = Build.PRODUCT;
        return product;
    }
    
    public static String getLocale(Context c) {
        Locale current = c.getResources().getConfiguration().locale;
        // Locale.toString gives language and country joined by an underscore, e.g. "de_DE", or
        // just "en" when no country is set.
        String locale = current.toString();
        return locale;
    }

}
