/*
 * Reads and writes string and int values in one private SharedPreferences file, whose name is
 * repeated in each method. Writes use commit, so they finish before the method returns, and each
 * one is logged through Debug. Readers return an empty string or 0 for a missing key.
 */
package de.lorvovio.app.gry6tm.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedConfig {

    private static String TAG = "SharedConfig";

    public static void setAppData(Context c, String data_key, String data) {
        SharedPreferences sharedPref = c.getSharedPreferences(
                "de.lorvovio.app.gry6tm.cocbuildplanner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(data_key, data);
        // commit writes synchronously; its success result is ignored.
        editor.commit();

        Debug.i(TAG, "Config " + data_key + " written: " + data);
    }

    public static String getAppData(Context c, String data_key) {
        SharedPreferences sharedPref = c.getSharedPreferences(
                "de.lorvovio.app.gry6tm.cocbuildplanner", Context.MODE_PRIVATE);

        // A missing key yields an empty string; a key stored by the int overload makes getString
        // throw ClassCastException.
        return sharedPref.getString(data_key, "");
    }

    /**
     * Overload for int values; read them back with getAppDataInt, not getAppData.
     */
    public static void setAppData(Context c, String config, int value) {
        SharedPreferences sharedPref = c.getSharedPreferences(
                "de.lorvovio.app.gry6tm.cocbuildplanner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(config, value);
        editor.commit();

        Debug.i(TAG, "Config " + config + " written: " + value);
    }

    public static int getAppDataInt(Context c, String config) {
        SharedPreferences sharedPref = c.getSharedPreferences(
                "de.lorvovio.app.gry6tm.cocbuildplanner", Context.MODE_PRIVATE);

        // A missing key yields 0, so 0 cannot be told apart from "never set".
        return sharedPref.getInt(config, 0);
    }

}
