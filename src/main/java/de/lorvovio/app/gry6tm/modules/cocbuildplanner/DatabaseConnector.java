/*
 * Reads and writes the building planner database through DatabaseOpenHelper, opening a database
 * named "Build" at schema version 17. buildings and buildings_data hold fixed reference data;
 * buildings_lvl holds each building's saved level, keyed by uuid. Most methods fetch the database
 * into the shared field and close it before returning, so callers need not call open first. isLvl
 * is the exception: it leaves the database open for updateLvl, which closes it afterwards.
 * getBuildings joins all three tables into a nested JSON array.
 */
package de.lorvovio.app.gry6tm.modules.cocbuildplanner;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.lorvovio.app.gry6tm.lib.Debug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseConnector {

    private DatabaseOpenHelper dbOpenHelper;
    /**
     * Shared by every method and reassigned on each call; close acts on whichever handle was
     * fetched last.
     */
    private SQLiteDatabase database;

    public DatabaseConnector(Context context) {
        // Raising the version number here is what makes DatabaseOpenHelper.onUpgrade run on
        // existing installs.
        dbOpenHelper = new DatabaseOpenHelper(context, "Build", null, 17);
    }

    public void open() throws SQLException {
        database = dbOpenHelper.getWritableDatabase();
    }

    public void close() {
        if (database != null) {
            database.close();
        }
    }

    public void resetData() {
        ContentValues buildingValues = new ContentValues();
        buildingValues.put("lvl", 0);
        open();
        // An empty where clause updates every row, setting each saved level to 0 without deleting
        // the rows.
        database.update("buildings_lvl", buildingValues, "", null);
        close();
    }

    /**
     * Upserts a level: an existing uuid row is updated, otherwise a new row is inserted, so
     * buildings_lvl holds at most one row per uuid when written only through here.
     */
    public void updateLvl(String uuid, int lvl) {
        ContentValues buildingValues = new ContentValues();

        open();

        // isLvl reassigns the database field and does not close it; the update or insert below
        // runs on that handle.
        if (isLvl(uuid)) {
            buildingValues.put("lvl", lvl);
            database.update("buildings_lvl", buildingValues, "uuid=?",
                    new String[] { String.valueOf(uuid) });
            // Logs through Log directly, so this line and the insert message appear even when
            // debug is off.
            Log.d("COCDB", "Update " + uuid + ": " + lvl);
        } else {
            buildingValues.put("uuid", uuid);
            buildingValues.put("lvl", lvl);
            database.insert("buildings_lvl", null, buildingValues);
            Log.d("COCDB", "Insert " + uuid + ": " + lvl);
        }
        close();
    }

    /**
     * True when at least one buildings_lvl row has this uuid, whatever its level, including 0.
     */
    public boolean isLvl(String uuid) {
        boolean hasLvl = false;
        database = dbOpenHelper.getReadableDatabase();

        Cursor row = database.rawQuery(
                "SELECT lvl FROM buildings_lvl WHERE uuid = ? LIMIT 1",
                new String[] { String.valueOf(uuid) });
        if ((row != null) && (row.getCount() > 0)) {
            Debug.d("COCDB", "Lvl in DB");

            hasLvl = true;
        } else {
            Debug.d("COCDB", "No Lvl in DB");

            hasLvl = false;
        }
        row.close();

        return hasLvl;
    }

    /**
     * Orders the matching levels descending and keeps the first, so the result is the highest lvl;
     * id is an int, so it is concatenated into the SQL as a number.
     */
    public int getMaxBuildingLvl(int id) {
        int maxbuildinglvl = 0;
        database = dbOpenHelper.getReadableDatabase();
        Cursor row = database.rawQuery(
                "SELECT lvl FROM buildings_data WHERE id = " + id
                        + " ORDER BY lvl DESC LIMIT 1", null);

        // Returns 0 when no row matches.
        if ((row != null) && (row.getCount() > 0)) {
            row.moveToFirst();
            maxbuildinglvl = row.getInt(0);
        }
        row.close();
        close();
        return maxbuildinglvl;
    }

    /**
     * Returns the saved level for uuid, or 0 when none is stored, as after resetData.
     */
    public int getMainLvl(String uuid) {
        database = dbOpenHelper.getReadableDatabase();
        int main_lvl = 0;
        Cursor row = database.query("buildings_lvl", new String[] { "uuid",
                "lvl" }, "uuid=?", new String[] { uuid }, null, null, null,
                null);
        if ((row != null) && (row.getCount() > 0)) {
            row.moveToFirst();
            // Column 1 is lvl because the projection is uuid, lvl.
            main_lvl = row.getInt(1);
        }
        row.close();
        close();
        return main_lvl;
    }

    // get all buildings

    public JSONArray getBuildings(Context c) {

        // Builds one JSON object per building; each object carries its saved level and a "data"
        // array with one entry per level from buildings_data.
        database = dbOpenHelper.getReadableDatabase();

        JSONArray jsonBuildingsArray = new JSONArray();

        try {

            // The LEFT JOIN keeps buildings that have no saved level; for those, the lvl column is
            // null. Rows come grouped by cat, then by b_order within each cat.
            Cursor buildings_cursor = database
                    .rawQuery(
                            "SELECT b.uuid, b.data_uuid, b.name_de, b.name_en, b.cityhall_lvl, bl.lvl, b.cat, b.b_order FROM buildings b LEFT JOIN buildings_lvl bl ON b.uuid=bl.uuid ORDER BY b.cat ASC, b.b_order ASC",
                            null);

            if ((buildings_cursor != null) && (buildings_cursor.getCount() > 0)) {

                buildings_cursor.moveToFirst();

                while (buildings_cursor.isAfterLast() == false) {

                    JSONObject jsonBuildingObj = new JSONObject();
                    jsonBuildingObj.put("uuid", buildings_cursor.getString(0));
                    jsonBuildingObj.put("data_uuid",
                            buildings_cursor.getString(1));
                    jsonBuildingObj.put("name_de",
                            buildings_cursor.getString(2));
                    jsonBuildingObj.put("name_en",
                            buildings_cursor.getString(3));
                    jsonBuildingObj.put("cityhall_lvl",
                            buildings_cursor.getInt(4));
                    jsonBuildingObj.put("lvl", buildings_cursor.getInt(5));
                    jsonBuildingObj.put("cat", buildings_cursor.getInt(6));
                    jsonBuildingObj.put("b_order", buildings_cursor.getInt(7));

                    JSONArray jsonBuildingDataArray = new JSONArray();

                    // Runs one query per building, matching buildings_data.uuid against the
                    // building's data_uuid, not its uuid, with levels in ascending order.
                    Cursor buildings_data_cursor = database
                            .rawQuery(
                                    "SELECT bd.uuid, bd.lvl, bd.cost_gold, bd.cost_elixir, bd.cost_dark_elixir, bd.time, bd.ep, bd.cityhall_lvl FROM buildings_data bd WHERE bd.uuid = '"
                                            + buildings_cursor.getString(1)
                                            + "' ORDER BY bd.lvl ASC", null);

                    if ((buildings_data_cursor != null)
                            && (buildings_data_cursor.getCount() > 0)) {

                        buildings_data_cursor.moveToFirst();

                        while (buildings_data_cursor.isAfterLast() == false) {

                            JSONObject jsonBuildingDataObj = new JSONObject();
                            jsonBuildingDataObj.put("uuid",
                                    buildings_data_cursor.getString(0));
                            jsonBuildingDataObj.put("lvl",
                                    buildings_data_cursor.getInt(1));
                            jsonBuildingDataObj.put("cost_gold",
                                    buildings_data_cursor.getInt(2));
                            jsonBuildingDataObj.put("cost_elixir",
                                    buildings_data_cursor.getInt(3));
                            jsonBuildingDataObj.put("cost_dark_elixir",
                                    buildings_data_cursor.getInt(4));

                            jsonBuildingDataObj.put("time",
                                    buildings_data_cursor.getInt(5));
                            jsonBuildingDataObj.put("ep",
                                    buildings_data_cursor.getInt(6));
                            jsonBuildingDataObj.put("cityhall_lvl",
                                    buildings_data_cursor.getInt(7));
                            jsonBuildingDataArray.put(jsonBuildingDataObj);

                            buildings_data_cursor.moveToNext();
                        }
                    }
                    // Closed on every pass, including when the building has no level rows.
                    buildings_data_cursor.close();

                    // A building with no level rows still gets "data" as an empty array.
                    jsonBuildingObj.put("data", jsonBuildingDataArray);

                    jsonBuildingsArray.put(jsonBuildingObj);

                    buildings_cursor.moveToNext();
                }

                buildings_cursor.close();
            }

        } catch (JSONException e) {
            // On a JSON error the method stops and returns whatever buildings were added before
            // it.
            e.printStackTrace();
        }

        // Closes the handle fetched above.
        close();
        return jsonBuildingsArray;

    }
}
