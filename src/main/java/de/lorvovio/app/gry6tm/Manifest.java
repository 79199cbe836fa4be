/*
 * Permission names as string constants, each prefixed with the app package so they belong to this
 * app.
 */
package de.lorvovio.app.gry6tm;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="de.lorvovio.app.gry6tm.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="de.lorvovio.app.gry6tm.permission.MAPS_RECEIVE";
    }
}
