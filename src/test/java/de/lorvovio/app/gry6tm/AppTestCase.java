/*
 * Base class for the Robolectric tests. Before each test it clears the JVM-wide uncaught-exception
 * handler, and after each test it tears down the ImageLoader singleton if a test started it. It
 * also gives subclasses a fully set-up ModulesActivity and a way to run the main looper's queued
 * work.
 */
package de.lorvovio.app.gry6tm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs a test in the app as Robolectric starts it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void keepCrashReportsOut() {
		// ACRA's JVM-wide handler would report (and loop on) a background thread's failure
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	@After
	public void stopImageLoader() {
		// The singleton outlives a test in the same JVM; destroying it lets the next test's
		// activity set it up again, and the isInited check avoids destroying one never set up.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
	}

	/**
	 * setup runs create, start, resume and visible, so the menu and the first module are already
	 * in place.
	 */
	protected static ModulesActivity openModules() {
		return Robolectric.buildActivity(ModulesActivity.class).setup().get();
	}

	protected static void idle() {
		// Runs only the tasks already due on the main looper; delayed ones stay queued.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
