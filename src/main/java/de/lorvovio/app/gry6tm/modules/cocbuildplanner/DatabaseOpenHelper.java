/*
 * Creates and migrates the SQLite schema for the building planner. buildings_lvl holds the saved
 * levels; buildings and buildings_data are reference tables filled from raw resource files, each
 * line of which is run as one SQL statement. onCreate builds all three tables and seeds three
 * preferences, while onUpgrade drops and rebuilds the reference tables and, when upgrading from
 * version 14, first copies the old levels into a new buildings_lvl.
 */
package de.lorvovio.app.gry6tm.modules.cocbuildplanner;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.lorvovio.app.gry6tm.R;
import de.lorvovio.app.gry6tm.lib.Debug;
import de.lorvovio.app.gry6tm.lib.SharedConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DatabaseOpenHelper extends SQLiteOpenHelper {

	private String TAG = "COC_DB";

	/**
	 * Kept for opening raw resources, writing preferences and setting up the image loader during
	 * creation and upgrades.
	 */
	private Context context;

	public DatabaseOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	/**
	 * Creates the two reference tables and fills them; apart from the integer columns, the columns
	 * have no declared type.
	 */
	public void createBuildingDB(SQLiteDatabase db){
		Debug.d(TAG, "New DB");
		
		String createQueryBuildings = "CREATE TABLE buildings (uuid, data_uuid,name_de, name_en, name_ru, name_fr, name_nl,cityhall_lvl integer,cat integer,b_order integer);";
		db.execSQL(createQueryBuildings);

		String createQueryBuildingsData = "CREATE TABLE buildings_data (uuid, lvl integer,cost_gold integer,cost_elixir integer,cost_dark_elixir integer,time integer, hp integer,ep integer,cityhall_lvl integer);";
		db.execSQL(createQueryBuildingsData);

		// The tables exist before this try, so a read or SQL error stops loading at the failing
		// line and leaves earlier rows in place; the error is logged, not rethrown.
		try {

			// First load buildings
			InputStream is_buildings = context.getResources().openRawResource(
					R.raw.buildings);
			BufferedReader insertReaderBuildings = new BufferedReader(
					new InputStreamReader(is_buildings));
			String lineBuildings;
			while ((lineBuildings = insertReaderBuildings.readLine()) != null) {
				db.execSQL(lineBuildings);
			}
			// Closing the reader also closes the underlying resource stream.
			insertReaderBuildings.close();

			// Then load buildings data
			InputStream is_buildings_data = context.getResources()
					.openRawResource(R.raw.buildings_data);
			BufferedReader insertReaderBuildingsData = new BufferedReader(
					new InputStreamReader(is_buildings_data));
			String lineBuildingsData;
			while ((lineBuildingsData = insertReaderBuildingsData.readLine()) != null) {
				db.execSQL(lineBuildingsData);
			}
			insertReaderBuildingsData.close();

		} catch (IOException e) {
			Log.e(TAG, "Error loading init SQL from raw", e);
		} catch (SQLException e) {
			Log.e(TAG, "Error executing init SQL", e);
		}
		
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		Debug.d(TAG, "New DB First Start");

		String createQueryBuildingsLvl = "CREATE TABLE buildings_lvl (uuid, lvl integer);";
		db.execSQL(createQueryBuildingsLvl);
		
		createBuildingDB(db);

		// Seeds defaults: "cocbuildplanner" is set to "standard", and troops and spells are shown
		// (1).
		SharedConfig.setAppData(context, "cocbuildplanner", "standard");
		SharedConfig.setAppData(context, "cocbuildplanner_show_troops", 1);
		SharedConfig.setAppData(context, "cocbuildplanner_show_spells", 1);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A working copy, so the log at the end still reports the real starting version.
		int oldVersionTemp = oldVersion;

		// Each block sets oldVersionTemp to the next version, so the steps chain. For example, 14
		// runs the 14, 15 and 16 blocks in order; 13 ends after its own block. Versions below 13
		// match no block.
		if (oldVersionTemp == 13) {
			// TableStructure change

			// Clear image cache
			ImageLoader imageLoader = ImageLoader.getInstance();
			// The image loader must be initialized before its caches can be cleared; the 13, 14
			// and 15 steps clear them, the 16 step does not.
			if (!imageLoader.isInited()) {
				imageLoader.init(Utils.getImageLoaderConfig(context));
			}
			imageLoader.clearDiskCache();
			imageLoader.clearMemoryCache();

			// First Drop all Tables
			db.execSQL("DROP TABLE IF EXISTS buildings");
			db.execSQL("DROP TABLE IF EXISTS buildings_data");

			// Create New Tables; onCreate builds today's tables, so no later step is left
			onCreate(db);
			
			oldVersionTemp = 17;

		}

		if (oldVersionTemp == 14) {
			// TableStructure change

			// store old data
			String createQueryBuildingsLvl = "CREATE TABLE buildings_lvl (uuid, lvl integer);";
			// A version 14 database has no buildings_lvl yet; its levels live in buildings.lvl, so
			// they are copied before that table is dropped below.
			db.execSQL(createQueryBuildingsLvl);
			db.execSQL("INSERT INTO buildings_lvl (uuid, lvl) SELECT b.uuid, b.lvl FROM buildings b;");

			// Clear image cache
			ImageLoader imageLoader = ImageLoader.getInstance();
			if (!imageLoader.isInited()) {
				imageLoader.init(Utils.getImageLoaderConfig(context));
			}
			imageLoader.clearDiskCache();
			imageLoader.clearMemoryCache();

			// First Drop all Tables
			db.execSQL("DROP TABLE IF EXISTS buildings");
			db.execSQL("DROP TABLE IF EXISTS buildings_data");

			// Create New Tables
			createBuildingDB(db);
			
			// Moves to 15 so the next two blocks also run.
			oldVersionTemp = 15;
			
		}

		if (oldVersionTemp == 15) {
			// UPDATE DB

			// Clear image cache
			ImageLoader imageLoader = ImageLoader.getInstance();
			if (!imageLoader.isInited()) {
				imageLoader.init(Utils.getImageLoaderConfig(context));
			}
			imageLoader.clearDiskCache();
			imageLoader.clearMemoryCache();

			// First Drop all Tables
			db.execSQL("DROP TABLE IF EXISTS buildings");
			db.execSQL("DROP TABLE IF EXISTS buildings_data");

			// Create New Tables
			createBuildingDB(db);
			
			oldVersionTemp = 16;
			
		}
		
		// The last step only reloads the reference tables; buildings_lvl is kept.
		if (oldVersionTemp == 16) {
			// UPDATE DB

			// First Drop all Tables
			db.execSQL("DROP TABLE IF EXISTS buildings");
			db.execSQL("DROP TABLE IF EXISTS buildings_data");

			// Create New Tables
			createBuildingDB(db);
			
		}

		// Logs the original oldVersion, not the working copy.
		Debug.d(TAG, "DB Update from " + oldVersion + " to " + newVersion);
	}

}
