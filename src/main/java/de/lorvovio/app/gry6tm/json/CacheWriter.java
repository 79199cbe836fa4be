/*
 * Reads and writes whole UTF-8 text files by name under the app's cache directory. Neither method
 * throws: a failed write is only logged, and a failed read gives an empty string. JsonConfig keeps
 * its config file through these two calls.
 */
package de.lorvovio.app.gry6tm.json;

import android.content.Context;

import de.lorvovio.app.gry6tm.lib.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Text files in the app's cache directory.
 */
public class CacheWriter {

    private static String TAG = "CacheWriter";

    public static void writeAllCachedText(Context c, String fileName, String text) {
        try {
            // FileOutputStream opened without append truncates an existing file, so each call
            // replaces the whole text.
            FileOutputStream out = new FileOutputStream(new File(c.getCacheDir(), fileName));
            out.write(text.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            Debug.e(TAG, "Cannot write " + fileName + ": " + e);
        }
    }

    /**
     * A missing or unreadable file reads as "".
     */
    public static String readAllCachedText(Context c, String fileName) {
        File file = new File(c.getCacheDir(), fileName);
        try {
            FileInputStream in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            int count;
            // read may return fewer bytes than asked for, so the loop goes on until the buffer is
            // full or the stream ends.
            while (read < data.length && (count = in.read(data, read, data.length - read)) != -1) {
                read += count;
            }
            in.close();
            // Only the bytes actually read are decoded, so a file that shrank after its length was
            // taken adds no trailing zero characters.
            return new String(data, 0, read, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

}
