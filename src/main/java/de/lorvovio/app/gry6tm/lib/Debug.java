/*
 * Wraps Android toasts, dialogs and log calls so that each does nothing unless the debug flag is
 * on. The flag is copied from Constants.DEBUG once, when this class is initialized, so a later
 * change to Constants.DEBUG does not reach these methods.
 */
package de.lorvovio.app.gry6tm.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Debug {

    /**
     * Read once at class initialization; set Constants.DEBUG before anything touches Debug.
     */
    private static boolean DEBUG = Constants.DEBUG;

    public static void toast(Context c, String msg) {
        if (DEBUG) {
            Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void dialog(Context c, String msg) {
        if (DEBUG) {
            AlertDialog dialog_info = new AlertDialog.Builder(c).create();
            dialog_info.setTitle("Debug");
            dialog_info.setMessage(msg);
            // The dialog has no buttons, so tapping outside it is the way to dismiss it.
            dialog_info.setCanceledOnTouchOutside(true);
            dialog_info.show();
        }
    }

    public static void d(String TAG, String msg) {
        if (DEBUG) {
            // Concatenating with an empty string makes a null msg print as the text null instead
            // of being passed on as null.
            Log.d(TAG, "" + msg);
        }
    }

    public static void e(String TAG, String msg) {
        if (DEBUG) {
            Log.e(TAG, "" + msg);
        }
    }

    public static void i(String TAG, String msg) {
        if (DEBUG) {
            Log.i(TAG, "" + msg);
        }
    }

    public static void v(String TAG, String msg) {
        if (DEBUG) {
            Log.v(TAG, "" + msg);
        }
    }

    public static void w(String TAG, String msg) {
        if (DEBUG) {
            Log.w(TAG, "" + msg);
        }
    }

    public static void wtf(String TAG, String msg) {
        if (DEBUG) {
            Log.wtf(TAG, "" + msg);
        }
    }

}
