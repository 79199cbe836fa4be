package de.lorvovio.app.gry6tm;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
