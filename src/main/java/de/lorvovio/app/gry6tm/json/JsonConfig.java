/*
 * Keeps a few string settings in one JSON object in a cache file. Each getter parses the whole
 * file again, and each setter reads the file, changes one key and rewrites the whole object. read
 * and set lock on the class, so two setters cannot lose each other's key; get holds the lock only
 * while it reads.
 */
package de.lorvovio.app.gry6tm.json;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's config, kept as one JSON object in config.json in the cache directory. Emptying that
 * file (StartActivity.cleanApp) resets every value to null.
 */
public class JsonConfig {

    private static final String FILE = "config.json";

    public static String getIntUUID(Context c) {
        return get(c, "int_uuid");
    }

    public static void setIntUUID(Context c, String uuid) {
        set(c, "int_uuid", uuid);
    }

    public static String getExtUUID(Context c) {
        return get(c, "ext_uuid");
    }

    public static void setExtUUID(Context c, String uuid) {
        set(c, "ext_uuid", uuid);
    }

    public static String getGCMregID(Context c) {
        return get(c, "gcm_regid");
    }

    public static void setGCMregID(Context c, String regId) {
        set(c, "gcm_regid", regId);
    }

    private static synchronized JSONObject read(Context c) {
        try {
            return new JSONObject(CacheWriter.readAllCachedText(c, FILE));
        } catch (JSONException e) {
            // An empty or broken file holds no values
            return new JSONObject();
        }
    }

    private static String get(Context c, String key) {
        JSONObject config = read(c);
        // isNull is true both for a missing key and for a JSON null, so either gives null instead
        // of the "null" text that optString returns for a JSON null.
        return config.isNull(key) ? null : config.optString(key);
    }

    private static synchronized void set(Context c, String key, String value) {
        JSONObject config = read(c);
        try {
            // put with a null value removes the key, so setting null clears that setting in the
            // file.
            config.put(key, value);
        } catch (JSONException e) {
            return;
        }
        // The whole object is written back, so keys not touched here are carried over from the
        // read above.
        CacheWriter.writeAllCachedText(c, FILE, config.toString());
    }

}
