/*
 * Holds app-wide settings as static fields: a debug switch, app and service identifiers, and a
 * server base URL.
 */
package de.lorvovio.app.gry6tm.lib;

public class Constants {

    public static boolean DEBUG = false;
    public static String PACKAGE_UUID = "YOUR_PACKAGE_UUID";
    public static String SERVER_URL = "http://api.server.example/";
    public static final String GOOGLE_SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static String UNITY_ADS = "YOUR_UNITY_ADS_GAME_ID";
    private int ONLYGCM = 1;

}
