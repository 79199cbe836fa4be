/*
 * Checks ModulesActivity against its side menu and modules. It covers the three menu rows and
 * their order, opening and closing the menu with the home button, the ad row doing nothing while
 * no ad is ready, and a row for the module already on screen only closing the menu. It also
 * switches to the imprint module and checks which parameter fields show, the version and the
 * stored ext UUID, and that the imprint survives re-creation. Finally, it checks that crash
 * reporting was configured when the app started.
 */
package de.lorvovio.app.gry6tm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.lorvovio.app.gry6tm.json.JsonConfig;
import de.lorvovio.app.gry6tm.modules.imprint.ModuleImprint;

import org.acra.ACRA;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

public class ModulesActivityTest extends AppTestCase {

	/**
	 * The returned row is not attached to the list, so performClick on it runs only the listeners
	 * that the adapter set on the row itself.
	 */
	private static View row(ModulesActivity activity, int position) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void sideMenuRowsToggleAndAdRow() {
		ModulesActivity activity = openModules();
		View menu = activity.findViewById(R.id.menu_frame);
		ListAdapter rows = ((ListView) activity.findViewById(android.R.id.list)).getAdapter();
		assertEquals(3, rows.getCount());
		assertEquals("Menu", ((TextView) row(activity, 0).findViewById(R.id.row_title)).getText().toString());
		assertEquals(activity.getString(R.string.coc_support_us),
				((TextView) row(activity, 1).findViewById(R.id.row_title)).getText().toString());
		assertEquals("Clash Build Planner", ((TextView) row(activity, 2).findViewById(R.id.row_title)).getText().toString());
		assertEquals(View.GONE, menu.getVisibility());

		// The home button opens and closes the menu
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		assertEquals(View.VISIBLE, menu.getVisibility());
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		assertEquals(View.GONE, menu.getVisibility());

		// No ad is ready, so the ad row changes nothing
		Fragment planner = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// The menu is opened first, so the check below shows that the ad row, unlike a module row,
		// leaves it open.
		activity.toggle();
		row(activity, 1).performClick();
		// Lets any work posted by the click run before the checks.
		idle();
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertSame(planner, activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));

		// Tapping the module on screen closes the menu
		row(activity, 2).performClick();
		assertEquals(View.GONE, menu.getVisibility());
		// The same fragment instance shows that no new fragment was committed for the module
		// already on screen.
		assertSame(planner, activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));
	}

	private static String text(View root, int id) {
		TextView view = (TextView) root.findViewById(id);
		// A hidden field reads as null, so absent parameters can be checked with assertNull.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	@Test
	public void imprintShowsGivenFieldsVersionAndExtUUID() throws Exception {
		ActivityController<ModulesActivity> controller = Robolectric.buildActivity(ModulesActivity.class).setup();
		ModulesActivity activity = controller.get();
		// The ext UUID is stored before the imprint is created, so the imprint's view can read
		// this value from config.json.
		JsonConfig.setExtUUID(activity, "ext-42");
		// No fon, fax, mobil or info keys are given, so those four views are expected to be
		// hidden.
		JSONObject parameter = new JSONObject().put("frim", "Lorvovio GmbH").put("name", "Max Muster")
				.put("street", "Hauptstr. 1").put("postal", "12345 Berlin")
				.put("mail", "info@example.org").put("web", "www.example.org");
		// The menu is opened first, so the GONE check below proves that switchContent closed it.
		activity.toggle();
		activity.switchContent(new ModuleImprint("IMPRINTUUID", "Imprint", parameter), "Imprint");
		idle();
		assertEquals(View.GONE, activity.findViewById(R.id.menu_frame).getVisibility());

		// The imprint's views are looked up from the window root, which holds both frames.
		View root = activity.findViewById(R.id.linearLayoutPostal).getRootView();
		assertEquals("Imprint", activity.getTitle());
		assertEquals("Lorvovio GmbH", text(root, R.id.firm));
		assertEquals("Max Muster", text(root, R.id.name));
		assertEquals("Hauptstr. 1", text(root, R.id.street));
		assertEquals("12345 Berlin", text(root, R.id.postal));
		assertEquals("info@example.org", text(root, R.id.mail));
		assertEquals("www.example.org", text(root, R.id.web));
		for (int missing : new int[] { R.id.fon, R.id.fax, R.id.mobil, R.id.info }) {
			assertNull(text(root, missing));
		}
		assertEquals("1.0", text(root, R.id.version));
		assertEquals("ext-42", text(root, R.id.extUUID));

		// The system re-creates the screen, and the imprint through its empty constructor
		controller.recreate();
		idle();
		// This only checks that a fragment is back in content_frame; its fields are not checked
		// again.
		assertNotNull(controller.get().getSupportFragmentManager().findFragmentById(R.id.content_frame));
	}

	@Test
	public void crashReportsAreSetUpAtStart() {
		// No activity is built here, so the reporter has to exist already from application start.
		assertNotNull(ACRA.getErrorReporter());
		assertEquals("http://crash-reports.example/report.php", ACRA.getConfig().formUri());
	}
}
