/*
 * Drives StartActivity's sync against a local SyncServer on a free port, pointing
 * Constants.SERVER_URL at it before each test. The tests cover a first start opening
 * ModulesActivity with the planner, registering and then reusing the internal UUID, and server
 * error codes or no answer leading to ErrorActivity. They also cover registering anew after an
 * unknown UUID, openActivity's routing by error code, ErrorActivity's texts and Play Store button,
 * and push registration when Play services are present. Because the sync reports through
 * StartActivity's static flags, waitForSync polls them while idling the main looper.
 */
package de.lorvovio.app.gry6tm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.sun.net.httpserver.HttpServer;

import de.lorvovio.app.gry6tm.json.JsonConfig;
import de.lorvovio.app.gry6tm.lib.Constants;
import de.lorvovio.app.gry6tm.modules.cocbuildplanner.FragmentCoC;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.SyncServer;

public class StartActivityTest extends AppTestCase {

	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back on the next line.
		server = SyncServer.start(0, Constants.PACKAGE_UUID);
		// SERVER_URL is static, so every later TaskServerSync in this test posts to this server.
		Constants.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void startOpensModulesWithThePlanner() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Robolectric does not start the next activity; the fired intent is captured so it can be
		// checked.
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(ModulesActivity.class.getName(), next.getComponent().getClassName());
		// isFinishing shows that StartActivity closed itself after firing the intent.
		assertTrue(start.isFinishing());

		ModulesActivity modules = Robolectric.buildActivity(ModulesActivity.class, next).setup().get();
		assertTrue(modules.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentCoC);
		assertEquals("Clash Build Planner", modules.getTitle());
	}

	/** Restarts StartActivity as Android does when the user comes back, and waits for the sync. */
	private StartActivity restart() throws InterruptedException {
		ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
		// Intents fired by the first start are dropped, so opened sees only what follows the
		// restart.
		shadowOf(controller.get()).clearNextStartedActivities();
		controller.pause().stop().restart();
		waitForSync();
		return controller.get();
	}

	private static void waitForSync() throws InterruptedException {
		// This allows up to 500 rounds of 20 ms, about 10 seconds, and each round idles the main
		// looper so that onPostExecute can run and set taskReady.
		for (int i = 0; i < 500 && !StartActivity.taskReady; i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(StartActivity.taskReady);
		// Two seconds of looper time are then advanced, so the delayed handler step runs too and
		// whichever finishes second opens the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static String opened(StartActivity start) {
		Intent next = shadowOf(start).getNextStartedActivity();
		// The short class name is relative to the package, hence the leading dot in the expected
		// values.
		return next == null ? null : next.getComponent().getShortClassName();
	}

	@Test
	public void syncRegistersTheDeviceAndOpensModules() throws Exception {
		// On a first registration the server answers with fresh UUIDs, and both are stored.
		StartActivity start = restart();
		assertEquals(".ModulesActivity", opened(start));
		String intUUID = JsonConfig.getIntUUID(start);
		assertNotNull(intUUID);
		assertNotNull(JsonConfig.getExtUUID(start));

		// The server knows the device from then on
		start = restart();
		assertEquals(".ModulesActivity", opened(start));
		// The second sync sends the stored int_uuid and gets the same one back.
		assertEquals(intUUID, JsonConfig.getIntUUID(start));
	}

	private static String errorText(ErrorActivity error) {
		return ((TextView) error.findViewById(R.id.textViewError)).getText().toString();
	}

	@Test
	public void syncErrorOpensErrorActivityWithItsMessage() throws Exception {
		// The server does not know this package UUID and answers with the noapp error.
		Constants.PACKAGE_UUID = "another package";
		try {
			StartActivity start = restart();
			assertEquals("noapp", StartActivity.sError);
			assertEquals(".ErrorActivity", opened(start));
		} finally {
			// PACKAGE_UUID is static, so it is put back in finally; otherwise it would carry over
			// into later tests.
			Constants.PACKAGE_UUID = "YOUR_PACKAGE_UUID";
		}
		// ErrorActivity reads StartActivity.sError, still noapp here, to choose its text and
		// title.
		ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class).setup().get();
		assertEquals(error.getString(R.string.service_not_available),
				errorText(error));
		assertEquals(error.getString(R.string.error), error.getTitle());
	}

	@Test
	public void noServerAnswerIsNoresponse() throws Exception {
		// With the server stopped no answer arrives, which TaskServerSync records as noresponse.
		server.stop(0);
		StartActivity start = restart();
		assertEquals("noresponse", StartActivity.sError);
		assertEquals(".ErrorActivity", opened(start));
	}

	@Test
	public void forgottenDeviceRegistersAnew() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// This internal UUID was never issued by the server.
		JsonConfig.setIntUUID(start, "never given out");
		// restart's own wait ends with the first, failed sync; the sync started after config.json
		// was emptied is awaited again below.
		start = restart();
		// tookenwrong emptied config.json and started the sync again
		waitForSync();
		assertEquals(".ModulesActivity", opened(start));
		// A new UUID has replaced the unknown one, which shows the config was really reset.
		assertFalse("never given out".equals(JsonConfig.getIntUUID(start)));
	}

	@Test
	public void openActivityRoutesByErrorCode() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		shadowOf(start).clearNextStartedActivities();
		// appOpened is set by hand because openActivity opens nothing while it is false, as the
		// end of this test checks.
		StartActivity.appOpened = true;

		// No stored internal UUID after a sync without error
		StartActivity.bError = false;
		// With no error and no stored int_uuid, the route goes to NoConnectionActivity.
		StartActivity.openActivity(start);
		assertEquals(".NoConnectionActivity", opened(start));

		JsonConfig.setIntUUID(start, "known");
		StartActivity.openActivity(start);
		assertEquals(".ModulesActivity", opened(start));

		StartActivity.bError = true;
		// These two codes lead to NoConnectionActivity, not to ErrorActivity.
		for (String code : new String[] { "nodevicesave", "moduleerror" }) {
			StartActivity.sError = code;
			StartActivity.openActivity(start);
			assertEquals(".NoConnectionActivity", opened(start));
		}
		// wrongversion leads to ErrorActivity, which then offers the Play Store.
		StartActivity.sError = "wrongversion";
		StartActivity.openActivity(start);
		assertEquals(".ErrorActivity", opened(start));

		// Once the user has left, a late result opens nothing
		StartActivity.appOpened = false;
		StartActivity.openActivity(start);
		assertNull(opened(start));
	}

	@Test
	public void errorActivityShowsPlayStoreOnlyForWrongversion() {
		StartActivity.sError = "wrongversion";
		// ErrorActivity reads sError during setup, so each case needs a new activity.
		ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class).setup().get();
		View playStore = error.findViewById(R.id.buttonPlayStore);
		assertEquals(View.VISIBLE, playStore.getVisibility());
		assertEquals(error.getString(R.string.obsolete_version), error.getTitle());
		playStore.performClick();
		// The data string is built from the package name, so it has to match the app's package.
		assertEquals("market://details?id=de.lorvovio.app.gry6tm",
				shadowOf(error).getNextStartedActivity().getDataString());
		assertTrue(error.isFinishing());

		StartActivity.sError = "appinactive";
		error = Robolectric.buildActivity(ErrorActivity.class).setup().get();
		assertEquals(View.GONE, error.findViewById(R.id.buttonPlayStore).getVisibility());
		assertEquals(error.getString(R.string.access_denied),
				errorText(error));

		// tookenbroken shows the unknown-error text.
		StartActivity.sError = "tookenbroken";
		error = Robolectric.buildActivity(ErrorActivity.class).setup().get();
		assertEquals(error.getString(R.string.unknown_error),
				errorText(error));
		error.findViewById(R.id.buttonClose).performClick();
		assertTrue(error.isFinishing());
	}

	@Test
	public void pushRegistrationWithPlayServices() throws Exception {
		// A bare PackageInfo under the Play services package name is enough, because
		// checkPlayServices only looks the package up.
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		shadowOf(start.getPackageManager()).installPackage(gms);

		// After the first sync with Play services present, a registration id exists in
		// GCMRegistrar but is not yet in config.json.
		start = restart();
		String regId = GCMRegistrar.getRegistrationId(start);
		assertFalse(regId.isEmpty());
		assertNull(JsonConfig.getGCMregID(start));

		// A registered device has its id saved
		restart();
		// The older start shares the app's cache directory, so reading through it still sees the
		// newly saved id.
		assertEquals(regId, JsonConfig.getGCMregID(start));
	}
}
