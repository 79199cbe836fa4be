/*
 * Exercises the build planner inside ModulesActivity through its real database and views. It
 * covers first opening, which creates the database at version 17 and lists only what the stored
 * town hall level allows, and level buttons changing and saving levels. It also covers the builder
 * count spreading build time, the five sort orders, the options menu actions, the menu and back
 * keys, upgrades from database versions 13 to 16, and the time and resource formatting helpers.
 * Levels are seeded through DatabaseConnector before openModules, so each new activity reads them,
 * and titles strips the level suffix so that orders can be compared by name.
 */
package de.lorvovio.app.gry6tm.modules.cocbuildplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import de.lorvovio.app.gry6tm.AppTestCase;
import de.lorvovio.app.gry6tm.ModulesActivity;
import de.lorvovio.app.gry6tm.R;
import de.lorvovio.app.gry6tm.lib.SharedConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

public class PlannerTest extends AppTestCase {

	/**
	 * A building UUID the tests set directly; its row is titled Gold Mine.
	 */
	private static final String GOLD_MINE = "8f1d2c3a-1b7e-4a51-9d0e-2f6a7c1b5e01";

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Stores a level as the planner does, creating the database on first use. */
	private static void setLvl(String uuid, int lvl) {
		new DatabaseConnector(app()).updateLvl(uuid, lvl);
	}

	private static View row(ModulesActivity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// A row kept by a test stays live: its buttons update that row's own text views, which
		// later checks read.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static List<String> titles(ModulesActivity activity) {
		List<String> titles = new ArrayList<String>();
		ListView list = (ListView) activity.findViewById(R.id.listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The regex removes the level suffix, so "Town Hall (Level 2)" becomes "Town Hall".
			titles.add(text(row(activity, i), R.id.title).replaceAll(" \\(Level \\d+\\)", ""));
		}
		return titles;
	}

	private static Fragment content(ModulesActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The options menu as the window builds it; its items act as the window's do. */
	private static Menu optionsMenu(final ModulesActivity activity) {
		// A PopupMenu supplies a real Menu for the activity to fill; it is anchored to the list
		// only because it needs an anchor view.
		PopupMenu popup = new PopupMenu(activity, activity.findViewById(R.id.listview));
		// Item clicks are routed to onMenuItemSelected, as the options panel would route them.
		popup.setOnMenuItemClickListener(item -> activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item));
		// Filling the menu through onCreatePanelMenu also lets the planner fragment add its items,
		// such as coc_sort_by.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, popup.getMenu());
		return popup.getMenu();
	}

	private static AlertDialog select(ModulesActivity activity, int id) {
		Menu menu = optionsMenu(activity);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
		// Lets the dialog lay out its rows, as it does on screen
		idle();
		// For an action that shows no dialog, this returns whatever dialog was shown last before
		// it.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void firstOpenCreatesTheDatabaseAndListsWhatTheTownHallAllows() {
		ModulesActivity activity = openModules();
		// The database is opened read-only, so the check cannot change the version it reads.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("Build").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		assertEquals(17, db.getVersion());
		db.close();
		// A new user has town hall 0: only the town hall can be built
		assertEquals(Arrays.asList("Town Hall"), titles(activity));

		// Levels are seeded before a new activity opens, because the earlier activity has already
		// loaded its list.
		setLvl(Utils.mainUUID, 2);
		setLvl(GOLD_MINE, 4);
		activity = openModules();
		// Standard order: open rows by cat and b_order, maxed ones last; Archer Tower 2 needs town hall 3
		assertEquals(Arrays.asList("Town Hall", "Elixir Collector", "Barbarian", "Archer Tower", "Gold Mine"),
				titles(activity));
		View townHall = row(activity, 0);
		assertEquals("Town Hall (Level 2)", text(townHall, R.id.title));
		assertEquals("Max Lvl: 2/3", text(townHall, R.id.res_max));
		assertEquals("4 000", text(townHall, R.id.res_max_text));
		assertEquals("3h ", text(townHall, R.id.time_max));
		// Troops count from level 1
		assertEquals("Max Lvl: 1/2", text(row(activity, 2), R.id.res_max));
		assertEquals("50 000", text(row(activity, 2), R.id.res_max_text));
		// A stored level above what the town hall allows shows as the reachable max
		View goldMine = row(activity, 4);
		// The stored 4 shows as 3, the highest that town hall 2 allows, so the row counts as
		// maxed: its time reads Max and its cost is empty.
		assertEquals("Gold Mine (Level 3)", text(goldMine, R.id.title));
		assertEquals("Max", text(goldMine, R.id.time_max));
		assertEquals("", text(goldMine, R.id.res_max_text));
	}

	@Test
	@Config(qualifiers = "de")
	public void germanLocaleShowsGermanNames() {
		// The de qualifier gives the German name for a new user's only row, the town hall at level
		// 0.
		assertEquals("Rathaus (Level 0)", text(row(openModules(), 0), R.id.title));
	}

	@Test
	public void levelButtonsChangeSaveAndStopAtTheEnds() {
		ModulesActivity activity = openModules();
		View townHall = row(activity, 0);
		// At level 0 the minus button is disabled.
		assertFalse(townHall.findViewById(R.id.button_minus).isEnabled());
		townHall.findViewById(R.id.button_plus).performClick();
		// A single plus click saves at once; the level is read back through a new connector.
		assertEquals(1, new DatabaseConnector(app()).getMainLvl(Utils.mainUUID));
		// The whole list follows the new town hall level
		assertEquals(Arrays.asList("Town Hall", "Gold Mine", "Elixir Collector", "Barbarian"), titles(activity));

		View goldMine = row(activity, 1);
		View root = activity.findViewById(R.id.listview).getRootView();
		// After the gold mine is maxed the elixir total falls from 450 to 0, so all of the 450 was
		// the gold mine's upgrade.
		assertEquals("450", text(root, R.id.textViewElixir));
		// A long click on plus jumps straight to the highest allowed level, here 2, and disables
		// plus.
		goldMine.findViewById(R.id.button_plus).performLongClick();
		assertEquals("Gold Mine (Level 2)", text(goldMine, R.id.title));
		assertFalse(goldMine.findViewById(R.id.button_plus).isEnabled());
		assertEquals("Max", text(goldMine, R.id.time_max));
		// The totals follow
		assertEquals("0", text(root, R.id.textViewElixir));

		goldMine.findViewById(R.id.button_minus).performClick();
		assertEquals("Gold Mine (Level 1)", text(goldMine, R.id.title));
		assertTrue(goldMine.findViewById(R.id.button_plus).isEnabled());
		// A reopened screen shows the saved level
		assertEquals("Gold Mine (Level 1)", text(row(openModules(), 1), R.id.title));

		// A long click on minus drops straight to level 0 and disables minus.
		goldMine.findViewById(R.id.button_minus).performLongClick();
		assertEquals("Gold Mine (Level 0)", text(goldMine, R.id.title));
		assertFalse(goldMine.findViewById(R.id.button_minus).isEnabled());
	}

	@Test
	public void totalsSpreadTheTimeOverTheChosenBuilders() {
		setLvl(Utils.mainUUID, 2);
		ModulesActivity activity = openModules();
		View root = activity.findViewById(R.id.listview).getRootView();
		assertEquals("8 150", text(root, R.id.textViewGold));
		assertEquals("51 150", text(root, R.id.textViewElixir));
		assertEquals("0", text(root, R.id.textViewDarkElixir));
		// One builder is chosen out of five.
		assertEquals("1/5", text(root, R.id.textViewBuilder));
		// Troop upgrades cost elixir but take no builder
		assertEquals("9h 2m", text(root, R.id.textViewTime));

		// With one builder the four builder jobs run one after another: 10800 + 9060 + 8100 + 4560
		// = 32520 s, shown as 9h 2m. Tapping the count opens a five-item choice, and item 1 is two
		// builders.
		root.findViewById(R.id.textViewBuilder).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(5, dialog.getListView().getAdapter().getCount());
		shadowOf(dialog).clickOnItem(1);
		assertEquals("2/5", text(root, R.id.textViewBuilder));
		// Longest first, each to the least busy builder: 10800 + 4560 and 9060 + 8100
		assertEquals("4h 46m", text(root, R.id.textViewTime));
		// The longer builder's load, 9060 + 8100 = 17160 s, set the 4h 46m shown above; the choice
		// is saved, so a newly opened planner shows 2/5 too.
		assertEquals("2/5", text(openModules().findViewById(R.id.listview).getRootView(), R.id.textViewBuilder));
	}

	@Test
	public void sortOrdersKeepMaxedBuildingsLast() {
		setLvl(Utils.mainUUID, 2);
		setLvl(GOLD_MINE, 3);
		ModulesActivity activity = openModules();
		String[][] orders = {
				{ "Town Hall", "Elixir Collector", "Barbarian", "Archer Tower", "Gold Mine" },
				{ "Elixir Collector", "Archer Tower", "Town Hall", "Barbarian", "Gold Mine" },
				{ "Town Hall", "Archer Tower", "Elixir Collector", "Barbarian", "Gold Mine" },
				{ "Elixir Collector", "Archer Tower", "Town Hall", "Barbarian", "Gold Mine" },
				{ "Barbarian", "Town Hall", "Archer Tower", "Elixir Collector", "Gold Mine" } };
		String[] saved = { "standard", "minres", "maxres", "mintime", "maxtime" };
		// Going from the last order back to the first, each pick differs from the order shown just
		// before it, so a list that failed to re-sort would be caught. Gold Mine, stored at 3 and
		// so maxed, is last in every order.
		for (int which = orders.length - 1; which >= 0; which--) {
			shadowOf(select(activity, R.id.coc_sort_by)).clickOnItem(which);
			idle();
			// Each pick is saved under cocbuildplanner with the name at the same index in saved.
			assertEquals(saved[which], SharedConfig.getAppData(app(), "cocbuildplanner"));
			assertEquals(Arrays.asList(orders[which]), titles(activity));
		}
	}

	@Test
	public void optionsMenuReloadsFiltersLabAndResets() {
		setLvl(Utils.mainUUID, 3);
		ModulesActivity activity = openModules();
		// At town hall 3 both a troop and a spell are listed.
		assertTrue(titles(activity).containsAll(Arrays.asList("Barbarian", "Poison Spell")));

		Fragment before = content(activity);
		// coc_rearrange commits a new planner fragment, so the content becomes another instance.
		select(activity, R.id.coc_rearrange);
		idle();
		assertNotSame(before, content(activity));

		AlertDialog lab = select(activity, R.id.coc_show_lab);
		// Item 0 governs troops and item 1 spells. Each click toggles its item, and the choice
		// carries over to the next dialog, so clicking 0 again brings Barbarian back while
		// clicking 1 hides Poison Spell.
		shadowOf(lab).clickOnItem(0);
		lab.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(titles(activity).contains("Barbarian"));
		assertTrue(titles(activity).contains("Poison Spell"));
		lab = select(activity, R.id.coc_show_lab);
		shadowOf(lab).clickOnItem(0);
		shadowOf(lab).clickOnItem(1);
		lab.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(titles(activity).contains("Barbarian"));
		assertFalse(titles(activity).contains("Poison Spell"));

		// The ad stand-in has no video ready
		before = content(activity);
		select(activity, R.id.coc_support_us);
		idle();
		assertSame(before, content(activity));

		// Cancelling the reset keeps town hall 3; confirming it sets the town hall back to 0, and
		// the list shrinks to the town hall alone.
		select(activity, R.id.coc_reset_data).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(3, new DatabaseConnector(app()).getMainLvl(Utils.mainUUID));
		select(activity, R.id.coc_reset_data).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, new DatabaseConnector(app()).getMainLvl(Utils.mainUUID));
		assertEquals(Arrays.asList("Town Hall"), titles(activity));
	}

	@Test
	public void menuKeyOpensFirstActionAndBackClearsScrollPosition() {
		ModulesActivity activity = openModules();
		// The options menu is built first, so the menu key has items to act on.
		optionsMenu(activity);
		View root = (View) activity.findViewById(R.id.listview).getParent();
		Fragment before = content(activity);
		// The menu key, sent to the planner's root view, runs the first action, which, like
		// coc_rearrange, puts a new fragment in content_frame.
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		idle();
		assertNotSame(before, content(activity));

		SharedConfig.setAppData(app(), "cocbuildplanner_scroll_pos", 7);
		// The root is looked up again because the fragment was replaced above.
		root = (View) activity.findViewById(R.id.listview).getParent();
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Back resets the saved scroll position, 7 here, to 0.
		assertEquals(0, SharedConfig.getAppDataInt(app(), "cocbuildplanner_scroll_pos"));
	}

	/** An old database as that version left it: catalogue tables, and where it kept them, levels. */
	private static void oldDatabase(int version) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app().getDatabasePath("Build"), null);
		// Version 14 keeps the town hall's level 4 in a lvl column of buildings, later versions
		// keep it in buildings_lvl, and 13 keeps none.
		if (version == 14) {
			db.execSQL("CREATE TABLE buildings (uuid, data_uuid, name_de, name_en, cityhall_lvl integer, lvl integer)");
			db.execSQL("INSERT INTO buildings (uuid, lvl) VALUES (?, 4)", new Object[] { Utils.mainUUID });
		} else {
			db.execSQL("CREATE TABLE buildings (uuid, data_uuid, name_de, name_en, cityhall_lvl integer)");
		}
		db.execSQL("CREATE TABLE buildings_data (uuid, lvl integer)");
		if (version > 14) {
			db.execSQL("CREATE TABLE buildings_lvl (uuid, lvl integer)");
			db.execSQL("INSERT INTO buildings_lvl VALUES (?, 4)", new Object[] { Utils.mainUUID });
		}
		db.setVersion(version);
		db.close();
	}

	@Test
	public void olderDatabasesUpgradeAndKeepTheLevels() {
		for (int version = 13; version <= 16; version++) {
			app().deleteDatabase("Build");
			oldDatabase(version);
			DatabaseConnector connector = new DatabaseConnector(app());
			// Version 13 stored no levels, so its town hall reads 0; the other versions keep their
			// 4.
			assertEquals(version == 13 ? 0 : 4, connector.getMainLvl(Utils.mainUUID));
			// After the upgrade there are 8 buildings, whether the old catalogue held none or, in
			// version 14, the single town hall row.
			assertEquals(8, connector.getBuildings(app()).length());
			connector.open();
			// Opening the connector after the reads leaves the file at version 17 for every
			// starting version.
			assertEquals(17, SQLiteDatabase.openDatabase(app().getDatabasePath("Build").getPath(), null,
					SQLiteDatabase.OPEN_READONLY).getVersion());
			connector.close();
		}
	}

	@Test
	public void timesAndResourcesAreSplitForDisplay() {
		// 90061 s is 86400 + 3600 + 60 + 1, that is one day, one hour and one minute; the leftover
		// second is dropped.
		assertEquals("1d 1h 1m", Utils.splitToComponentTimes(app(), 90061));
		// From 10 days on, minutes are left out
		assertEquals("10d ", Utils.splitToComponentTimes(app(), 864060));
		// Below a minute, seconds are shown, and 0 shows as 0m.
		assertEquals("45s", Utils.splitToComponentTimes(app(), 45));
		assertEquals("0m", Utils.splitToComponentTimes(app(), 0));
		// Thousands are grouped with a space; 999 needs no grouping.
		assertEquals("1 234 567", Utils.splitRes(1234567));
		assertEquals("999", Utils.splitRes(999));
	}
}
