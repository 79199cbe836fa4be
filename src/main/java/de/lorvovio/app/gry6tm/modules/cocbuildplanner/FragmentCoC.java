/*
 * Presents a build planner: a list of upgradeable entries loaded through DatabaseConnector, plus a
 * header showing the gold, elixir and dark elixir still to spend and an estimated total build time
 * for the chosen number of builders. When the view is created, setListView loads the entries and
 * setBuildings annotates, filters and orders them before they go to ListViewAdapter. setResources
 * then reads the same buildings field to compute the header. Preferences in SharedConfig (sort
 * order, troop and spell visibility, builder count, scroll position) drive both steps. Menu
 * actions change those preferences and then swap in a new FragmentCoC built from the same
 * arguments, so the screen is rebuilt from scratch.
 */
package de.lorvovio.app.gry6tm.modules.cocbuildplanner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import de.lorvovio.app.gry6tm.ModulesActivity;
import de.lorvovio.app.gry6tm.R;
import de.lorvovio.app.gry6tm.lib.Constants;
import de.lorvovio.app.gry6tm.lib.SharedConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The annotation silences the lint check on fragments with non-default constructors. When the
 * framework recreates a fragment it uses the no-argument constructor, which leaves uuid, name and
 * parameter null.
 */
@SuppressLint("ValidFragment")
public class FragmentCoC extends SherlockFragment implements ListViewAdapter.ListViewAdapterCallback, IUnityAdsListener {

	/**
	 * Static, so all instances share it. Each onAttach overwrites it with the newest activity, and
	 * the dialogs, preference calls and database calls here all read it.
	 */
	private static FragmentActivity context;
	
	private String	uuid = null;
	private String	name = null;
	private JSONObject parameter = null;
	private ListView listView;
	private ListViewAdapter adapter;
	/**
	 * Holds the entries after setBuildings filters and orders them. setResources later replaces it
	 * with a copy sorted by timemax.
	 */
	private JSONArray	buildings = null;
	private Menu mainMenu;
	private DatabaseConnector dbConnector;
	private PowerManager.WakeLock wakeLock;

	private TextView textViewBuilderText = null;
	private TextView textViewBuilder = null;
	private TextView textViewGold = null;
	private TextView textViewElixir = null;
	private TextView textViewDElixir = null;
	private TextView textViewTime = null;
	
	/**
	 * Sort directions passed to sortJsonArray.
	 */
	private static int ASC = 0;
	private static int DESC = 1;
	/**
	 * Values that setBuildings stores under each entry's res key, used to group entries by the
	 * resource they cost.
	 */
	public static int GOLD = 0;
	public static int ELIXIR = 1;
	public static int DARK_ELIXIR = 2;
	/**
	 * Values of an entry's cat key. These two categories can be hidden by preference and never add
	 * to the estimated builder time.
	 */
	public static int CAT_TROOPS = 1;
	public static int CAT_SPELLS = 2;
	
	public FragmentCoC(){	}
	
	public FragmentCoC(String uuid, String name, JSONObject parameter){
		this.name = name;
		this.uuid = uuid;
		this.parameter = parameter;
	}
	
	@Override
	public void onAttach(Activity activity)	{
		// The cast requires the host to be a FragmentActivity. The activity goes into the static
		// field that onCreateView and every later step read.
		context = (FragmentActivity) activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Hands the current activity to the ads library each time the fragment resumes.
		UnityAds.changeActivity(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup	container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.module_coc, container, false);
		// Needed so that onCreateOptionsMenu runs and sets mainMenu, which the menu-key handler
		// below uses.
		setHasOptionsMenu(true);

		UnityAds.init(context, Constants.UNITY_ADS, this);
		UnityAds.setListener(this);
		
		// The root view must hold focus to receive the key events handled below.
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		rootView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key release is handled, so each press acts once.
				if (event.getAction() != KeyEvent.ACTION_UP) { return false; }
				switch (keyCode) {
				case KeyEvent.KEYCODE_MENU:
					// The hardware menu key runs the action of the first item in the options menu,
					// as if it were tapped.
					mainMenu.performIdentifierAction(mainMenu.getItem(0).getItemId(), 0);
					return true;
				case KeyEvent.KEYCODE_BACK:
					// Back resets the stored list scroll position to 0. Falling through to return
					// false lets normal back handling continue.
					SharedConfig.setAppData(context, "cocbuildplanner_scroll_pos", 0);
					break;
				}
				return false;
			}
		});
		
		textViewBuilderText = (TextView) rootView.findViewById(R.id.textViewBuilderText);
		textViewBuilder = (TextView) rootView.findViewById(R.id.textViewBuilder);
		textViewGold = (TextView) rootView.findViewById(R.id.textViewGold);
		textViewElixir = (TextView) rootView.findViewById(R.id.textViewElixir);
		textViewDElixir = (TextView) rootView.findViewById(R.id.textViewDarkElixir);
		textViewTime = (TextView) rootView.findViewById(R.id.textViewTime);
		
		listView = (ListView) rootView.findViewById(R.id.listview);
		// Order matters: setListView fills buildings, which setResources reads for the header
		// totals.
		setListView();
		
		try {
			setResources();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return rootView;
	}
	
	/**
	 * Reloads entries from the database, runs them through setBuildings and binds a fresh adapter.
	 * A JSON error in setBuildings is only logged, leaving buildings in whatever state
	 * setBuildings had reached.
	 */
	private void setListView(){
		dbConnector = new DatabaseConnector(context);
		buildings = dbConnector.getBuildings(context);

		try {
			setBuildings();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		adapter = new ListViewAdapter(context, buildings);
		adapter.setCallback(this);
		listView.setAdapter(adapter);
	}
	
	@SuppressLint("Wakelock") 
	public void acquireWakeLock(Context context) {
		// Releasing any lock already held keeps at most one lock held by this fragment.
		if (wakeLock != null) wakeLock.release();

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// The flags turn the screen on at full brightness when the lock is acquired.
		// ON_AFTER_RELEASE keeps the screen on a little longer after release.
		wakeLock = pm.newWakeLock((PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE), "WakeLock");
		wakeLock.acquire();
	}

	public void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
		}
		wakeLock = null;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.module_coc_actions, menu);
		mainMenu = menu;
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		
		final ModulesActivity modActivity = (ModulesActivity) getActivity();
		// Created up front so every branch can reload the screen by swapping in a fresh instance
		// with the same arguments. Its onCreateView rereads the changed preferences.
		final Fragment newContent = new FragmentCoC(this.uuid, this.name, this.parameter);

		switch (item.getItemId()){
		case R.id.coc_rearrange:
			// Rearrange only reloads, which rereads the database and reapplies the stored sort.
			modActivity.switchContent(newContent, this.name);
			break;
		case R.id.coc_sort_by:
			
			AlertDialog.Builder buildSort = new AlertDialog.Builder(context);
			buildSort.setTitle(context.getResources().getString(R.string.coc_sort_by) + ":");
			
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item);
			arrayAdapter.add(context.getResources().getString(R.string.coc_standard));
			arrayAdapter.add(context.getResources().getString(R.string.coc_min_res));
			arrayAdapter.add(context.getResources().getString(R.string.coc_max_res));
			arrayAdapter.add(context.getResources().getString(R.string.coc_min_time));
			arrayAdapter.add(context.getResources().getString(R.string.coc_max_time));
			
			buildSort.setNegativeButton(context.getResources().getString(R.string.coc_abort), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
								
			buildSort.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					// Positions follow the order in which the five labels were added to
					// arrayAdapter. For example, tapping the third item (which is 2) stores
					// maxres.
					switch (which){
					case 0:
						SharedConfig.setAppData(context, "cocbuildplanner", "standard");
						break;
					case 1:
						SharedConfig.setAppData(context, "cocbuildplanner", "minres");
						break;
					case 2:
						SharedConfig.setAppData(context, "cocbuildplanner", "maxres");
						break;
					case 3:
						SharedConfig.setAppData(context, "cocbuildplanner", "mintime");
						break;
					case 4:
						SharedConfig.setAppData(context, "cocbuildplanner", "maxtime");
						break;
					}
					
					// Reloading applies the new sort through setBuildings.
					modActivity.switchContent(newContent, name);
				}
			});
			
			buildSort.show();
			break;
		case R.id.coc_show_lab:
			
			AlertDialog.Builder builderLab = new AlertDialog.Builder(context);
			builderLab.setTitle(context.getResources().getString(R.string.coc_show_lab) + ":");
			CharSequence[] arrAdapterLab = { context.getResources().getString(R.string.coc_show_troops), context.getResources().getString(R.string.coc_show_spells) };
			boolean[] checked = new boolean[2];
			if (SharedConfig.getAppDataInt(context, "cocbuildplanner_show_troops") != 0) checked[0] = true;
			if (SharedConfig.getAppDataInt(context, "cocbuildplanner_show_spells") != 0) checked[1] = true;

			// Not cancelable, so the dialog closes only through OK, which always reloads the list
			// with the new filter.
			builderLab.setCancelable(false);
			builderLab.setMultiChoiceItems(arrAdapterLab, checked, new DialogInterface.OnMultiChoiceClickListener(){
				// Each toggle writes its preference at once as 1 or 0. setBuildings reads these to
				// decide whether troop and spell entries stay in the list.
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					if (which == 0){
						if (isChecked){
							SharedConfig.setAppData(context, "cocbuildplanner_show_troops", 1);
						} else {
							SharedConfig.setAppData(context, "cocbuildplanner_show_troops", 0);
						}
					} else if (which == 1){
						if (isChecked){
							SharedConfig.setAppData(context, "cocbuildplanner_show_spells", 1);
						} else {
							SharedConfig.setAppData(context, "cocbuildplanner_show_spells", 0);
						}
					}
				}
			});
			
			builderLab.setNegativeButton(context.getResources().getString(R.string.coc_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					modActivity.switchContent(newContent, name);
				}
			});
			
			builderLab.show();
			break;
		case R.id.coc_reset_data:
			
			AlertDialog.Builder dialog_info = new AlertDialog.Builder(context);
			dialog_info.setTitle(context.getResources().getString(R.string.coc_warning) + ":");
			dialog_info.setMessage(context.getResources().getString(R.string.coc_but_data_back));
										
			dialog_info.setPositiveButton(context.getResources().getString(R.string.coc_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				    // The stored data is reset and the sort preference goes back to standard
				    // before the reload.
				    dbConnector.resetData();
				    SharedConfig.setAppData(context, "cocbuildplanner", "standard");
					modActivity.switchContent(newContent, name);
				}
			});
										
			dialog_info.setNegativeButton(context.getResources().getString(R.string.coc_abort), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
										
			dialog_info.show();
			break;
		case R.id.coc_support_us:
			// Shows an ad only when the library reports it can; otherwise this item does nothing.
			if (UnityAds.canShow()) {
				Map<String, Object> optionsMap = new HashMap<String, Object>();
				optionsMap.put("noOfferScreen", true);
				optionsMap.put("openAnimated", false);
				optionsMap.put("sid", "gom");
				optionsMap.put("muteVideoSounds", false);
				optionsMap.put("useDeviceOrientationForVideo", false);
				UnityAds.show(optionsMap);
			}
			
			break;
		}
		
		// Every item, including unknown ids, is reported as handled.
		return(true);
	}
	
	/**
	 * Recomputes only the header totals from the current buildings; the list and adapter stay as
	 * they are.
	 */
	public void updateView(){
		try {
			setResources();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * For each entry, copies the cost and time of the next level and records the highest level
	 * allowed by the town hall level from getMainLvl, together with the total time of all allowed
	 * levels. It also tags the resource type. It then drops entries with no allowed level or in a
	 * hidden category, and orders the rest by the stored sort with fully upgraded entries last.
	 * Entries are modified in place.
	 */
	private void setBuildings() throws JSONException{
		
		dbConnector = new DatabaseConnector(context);
		int thLvl = dbConnector.getMainLvl(Utils.mainUUID);
		JSONObject building;
		JSONObject buildingDataObject;
		JSONArray buildingDataArray;
		
		/* trim array */
		JSONArray buildings_temp = new JSONArray();
		for (int b=0;b<buildings.length();b++){
			
			building = buildings.getJSONObject(b);
			buildingDataArray = building.getJSONArray("data");
			
			// Troops and spells at level 0 are treated as level 1, before their next level is
			// looked up.
			if (building.getInt("lvl") == 0 && (building.getInt("cat") == CAT_TROOPS || building.getInt("cat") == CAT_SPELLS))
				building.put("lvl", 1);
			
			for(int i=0;i<buildingDataArray.length();i++){
					
				buildingDataObject = buildingDataArray.getJSONObject(i);
				
				// Only the data entry exactly one level above the current one supplies the
				// next-upgrade cost and time, and only if the town hall level allows it. Otherwise
				// the entry keeps whatever cost keys it already had.
				if (buildingDataObject.getInt("lvl") == building.getInt("lvl")+1){
					if (buildingDataObject.getInt("cityhall_lvl") <= thLvl){
						building.put("cost_gold", buildingDataObject.getInt("cost_gold"));
						building.put("cost_elixir", buildingDataObject.getInt("cost_elixir"));
						building.put("cost_dark_elixir", buildingDataObject.getInt("cost_dark_elixir"));
						building.put("time", buildingDataObject.getInt("time"));
					}
				}
				
				// max_lvl ends as the level of the last allowed data entry in array order, and
				// timemax sums the times of every allowed level, including ones already built.
				// Example: allowed levels 1 to 3 with times 10, 20 and 30, and no earlier timemax,
				// give max_lvl 3 and timemax 60.
				if (buildingDataObject.getInt("cityhall_lvl") <= thLvl && building.getInt("cityhall_lvl") <= thLvl){
					building.put("max_lvl", buildingDataObject.getInt("lvl"));
					building.put("timemax", building.optInt("timemax") + buildingDataObject.getInt("time"));
				}
								
				// res is overwritten for every data entry, so the last entry decides it: the first
				// non-zero cost among gold, elixir and dark elixir, or gold when all three are
				// zero.
				if (buildingDataObject.getInt("cost_gold") > 0){
					building.put("res", GOLD);
				} else if (buildingDataObject.getInt("cost_elixir") > 0){
					building.put("res", ELIXIR);
				} else if (buildingDataObject.getInt("cost_dark_elixir") > 0){
					building.put("res", DARK_ELIXIR);
				} else {
					building.put("res", GOLD);
				}
			}
			
			// An entry is kept only if max_lvl is non-zero and its category is not hidden by the
			// lab preferences. max_lvl stays 0 when data is empty or the entry's own cityhall_lvl
			// is above the town hall level.
			if (building.optInt("max_lvl") != 0){
				if ((building.getInt("cat") != CAT_TROOPS) || (SharedConfig.getAppDataInt(context, "cocbuildplanner_show_troops") != 0)){
					if ((building.getInt("cat") != CAT_SPELLS) || (SharedConfig.getAppDataInt(context, "cocbuildplanner_show_spells") != 0)){
						buildings_temp.put(building);
					}
				}
			}
		}
		buildings = buildings_temp;
				
		JSONArray buildings_gold = new JSONArray();
		JSONArray buildings_elixir = new JSONArray();
		JSONArray buildings_dark_elixir = new JSONArray();
		JSONArray buildings_gold_max = new JSONArray();
		JSONArray buildings_elixir_max = new JSONArray();
		JSONArray buildings_dark_elixir_max = new JSONArray();

		// Splits kept entries into pending and maxed groups per resource; an entry whose lvl is at
		// or above max_lvl counts as maxed.
		for (int b=0;b<buildings.length();b++) {
			building = buildings.getJSONObject(b);
			if (building.optInt("res") == FragmentCoC.GOLD){
				if (building.optInt("lvl") >= building.optInt("max_lvl")){
					buildings_gold_max.put(buildings.get(b));
				} else {
					buildings_gold.put(buildings.get(b));
				}
				
			} else if (building.optInt("res") == FragmentCoC.ELIXIR){
				if (building.optInt("lvl") >= building.optInt("max_lvl")){
					buildings_elixir_max.put(buildings.get(b));
				} else {
					buildings_elixir.put(buildings.get(b));
				}
				
			} else if (building.optInt("res") == FragmentCoC.DARK_ELIXIR){
				if (building.optInt("lvl") >= building.optInt("max_lvl")){
					buildings_dark_elixir_max.put(buildings.get(b));
				} else {
					buildings_dark_elixir.put(buildings.get(b));
				}
			}
		}
		
		String sort = SharedConfig.getAppData(context, "cocbuildplanner");
		
		// With no stored sort, buildings stays the trimmed array in database order, ungrouped.
		if (sort != null){
			
			// Resource sorts order each pending group by its own cost key and keep the groups in
			// gold, elixir, dark elixir order. Maxed groups always come last.
			if (sort.equals("minres")){
				buildings_gold = sortJsonArray(buildings_gold, "cost_gold", ASC);
				buildings_elixir = sortJsonArray(buildings_elixir, "cost_elixir", ASC);
				buildings_dark_elixir = sortJsonArray(buildings_dark_elixir, "cost_dark_elixir", ASC);
				buildings = concatArray(buildings_gold, buildings_elixir, buildings_dark_elixir, buildings_gold_max, buildings_elixir_max, buildings_dark_elixir_max);
				
			} else if (sort.equals("maxres")){
				buildings_gold = sortJsonArray(buildings_gold, "cost_gold", DESC);
				buildings_elixir = sortJsonArray(buildings_elixir, "cost_elixir", DESC);
				buildings_dark_elixir = sortJsonArray(buildings_dark_elixir, "cost_dark_elixir", DESC);
				buildings = concatArray(buildings_gold, buildings_elixir, buildings_dark_elixir, buildings_gold_max, buildings_elixir_max, buildings_dark_elixir_max);
					
			} else if (sort.equals("mintime")){
				// Time sorts merge all pending entries into one list ordered by next-upgrade time
				// before appending the maxed groups.
				buildings = concatArray(buildings_gold, buildings_elixir, buildings_dark_elixir);
				buildings = sortJsonArray(buildings, "time", ASC);
				buildings = concatArray(buildings, buildings_gold_max, buildings_elixir_max, buildings_dark_elixir_max);
				
			} else if (sort.equals("maxtime")){
				buildings = concatArray(buildings_gold, buildings_elixir, buildings_dark_elixir);
				buildings = sortJsonArray(buildings, "time", DESC);
				buildings = concatArray(buildings, buildings_gold_max, buildings_elixir_max, buildings_dark_elixir_max);
				
			} else {
				buildings = concatArray(buildings_gold, buildings_elixir, buildings_dark_elixir);
				// Collections.sort is stable, so sorting by b_order and then by cat orders entries
				// by cat, with ties kept in b_order order. This branch also covers standard and
				// any other stored value.
				buildings = sortJsonArray(buildings, "b_order", ASC);
			    buildings = sortJsonArray(buildings, "cat", ASC);
			    buildings = concatArray(buildings, buildings_gold_max, buildings_elixir_max, buildings_dark_elixir_max);
			}
		}
	}
	
	/**
	 * Copies the elements of each array, in argument order, into one new array; empty arrays add
	 * nothing.
	 */
	private JSONArray concatArray(JSONArray...arrs) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONArray arr : arrs) {
            for (int i = 0; i < arr.length(); i++) {
                result.put(arr.get(i));
            }
        }
        return result;
	}
	
	/**
	 * Builds the header: styles the text views, wires the builder-count picker, then computes
	 * totals and an estimated time from buildings. Costs count every level above the current one
	 * that the town hall allows, across all kept entries, troops and spells included.
	 */
	private void setResources() throws JSONException{

		Typeface cocFont = Typeface.createFromAsset(context.getAssets(), "fonts/coc.ttf");
		
		textViewBuilderText.setTypeface(cocFont);
		textViewBuilderText.setTextColor(Color.WHITE);
		textViewBuilderText.setShadowLayer(1, 1, 5, Color.BLACK);
		textViewBuilderText.setText(context.getResources().getString(R.string.coc_builder) + ":");
		
		int hutlvl = SharedConfig.getAppDataInt(context, "cocbuildplanner_hutlvl");
		// An unset builder count reads as 0 and is shown and used as 1.
		if (hutlvl == 0) hutlvl = 1;
		textViewBuilder.setTypeface(cocFont);
		textViewBuilder.setTextColor(Color.WHITE);
		textViewBuilder.setShadowLayer(1, 1, 5, Color.BLACK);
		textViewBuilder.setText(hutlvl + "/5");
		textViewBuilder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
        		AlertDialog.Builder buildersHutLevel = new AlertDialog.Builder(context);
        		buildersHutLevel.setTitle(context.getResources().getString(R.string.coc_builders_hut_s) + ":");
        		
        		ArrayAdapter<String> buildAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item);
        		
        		for (int i=1; i<=5; i++){
        			if (i == 1){
        				buildAdapter.add(i + " " + context.getResources().getString(R.string.coc_builders_hut));
        			} else {
        				buildAdapter.add(i + " " + context.getResources().getString(R.string.coc_builders_hut_s));
        			}
        		}

        		buildersHutLevel.setNegativeButton(context.getResources().getString(R.string.coc_abort), new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				dialog.dismiss();
        			}
				});
							
        		buildersHutLevel.setAdapter(buildAdapter, new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
						// Dialog positions 0 to 4 map to builder counts 1 to 5. Rerunning
						// setResources redraws the header with the new count and registers this
						// listener again.
						SharedConfig.setAppData(context, "cocbuildplanner_hutlvl", which+1);
						try {
							setResources();
						} catch (JSONException e) {
							e.printStackTrace();
						}
        			}
        		});
        		
        		buildersHutLevel.show();
			}
		});

		JSONObject building;
		JSONObject builder;
		JSONObject buildingDataObject;
		JSONArray buildingDataArray;
		JSONArray builders = new JSONArray();
		
		// One time accumulator per builder, each starting at 0.
		for (int b=1;b<=hutlvl;b++){
			builder = new JSONObject();
			builder.put("id", b);
			builder.put("time", 0);
			builders.put(builder);
		}
		
		// Entries with the largest total time are assigned first, a longest-first greedy split.
		// sortJsonArray returns a new array, so the array object given to the adapter is not
		// reordered.
		buildings = sortJsonArray(buildings, "timemax", DESC);
			
		int gold = 0;
		int elixir = 0;
		int delixir = 0;
		
		dbConnector = new DatabaseConnector(context);
		int thLvl = dbConnector.getMainLvl(Utils.mainUUID);

		for (int b=0;b<buildings.length();b++){
			
			building = buildings.getJSONObject(b);
			buildingDataArray = building.getJSONArray("data");
			
			for(int i=0;i<buildingDataArray.length();i++){
					
				buildingDataObject = buildingDataArray.getJSONObject(i);
				// builders is kept sorted by ascending time, so index 0 is the least-loaded
				// builder. All remaining levels of one entry go to that same builder, because the
				// array is only resorted after the inner loop.
				builder = builders.getJSONObject(0);
					
				if (buildingDataObject.getInt("lvl") > building.getInt("lvl")){
					if (buildingDataObject.getInt("cityhall_lvl") <= thLvl){
						gold += buildingDataObject.getInt("cost_gold");
						elixir += buildingDataObject.getInt("cost_elixir");
						delixir += buildingDataObject.getInt("cost_dark_elixir");
						// Troop and spell levels add cost but no builder time.
						if ((building.getInt("cat") != CAT_TROOPS) && (building.getInt("cat") != CAT_SPELLS)){
							builder.put("time", builder.getInt("time") + buildingDataObject.getInt("time"));
						}
					}
				}
			}
			
			// Example with two builders and entries whose remaining times are 10, 6 and 5 in that
			// order: 10 goes to one builder ([0,10]), 6 to the other ([6,10]), then 5 to the
			// builder at 6 ([10,11]).
			builders = sortJsonArray(builders, "time", ASC);
		}
		
		// Descending order puts the busiest builder first. Its total, 11 in the example above, is
		// shown as the estimated time.
		builders = sortJsonArray(builders, "time", DESC);
		
		textViewGold.setTypeface(cocFont);
		textViewGold.setTextColor(Color.WHITE);
		textViewGold.setShadowLayer(1, 1, 5, Color.BLACK);
		textViewGold.setText(Utils.splitRes(gold));
		
		textViewElixir.setTypeface(cocFont);
		textViewElixir.setTextColor(Color.WHITE);
		textViewElixir.setShadowLayer(1, 1, 5, Color.BLACK);
		textViewElixir.setText(Utils.splitRes(elixir));
		
		textViewDElixir.setTypeface(cocFont);
		textViewDElixir.setTextColor(Color.WHITE);
		textViewDElixir.setShadowLayer(1, 1, 5, Color.BLACK);
		textViewDElixir.setText(Utils.splitRes(delixir));
		
		textViewTime.setTypeface(cocFont);
		textViewTime.setTextColor(Color.WHITE);
		textViewTime.setShadowLayer(1, 1, 5, Color.BLACK);
		textViewTime.setText(Utils.splitToComponentTimes(context, builders.getJSONObject(0).getInt("time")));
	}
	
	/**
	 * Returns a new array with the elements ordered by the integer value of orderString; a missing
	 * key counts as 0 through optInt. Collections.sort keeps equal elements in input order. Each
	 * element must be a JSONObject, or getJSONObject throws.
	 */
	private static JSONArray sortJsonArray(JSONArray array, final String orderString, final int order) throws JSONException	{
		
        List<JSONObject> jsons = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            jsons.add(array.getJSONObject(i));
        }
        
        Collections.sort(jsons, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {
            	int l = lhs.optInt(orderString);
    			int r = rhs.optInt(orderString);
    			if (order == ASC){
    				return l - r;
    			} else {
    				return r - l;
    			}
            }
        });
        
        return new JSONArray(jsons);
	}

	@Override
	public void updateListView() {
		setListView();
	}

	/**
	 * These ad listener callbacks have empty bodies, so fetch, visibility and video events cause
	 * no action in this fragment.
	 */
	@Override
	public void onFetchCompleted() {	}

	@Override
	public void onFetchFailed() {	}
	
	@Override
	public void onHide() {	}

	@Override
	public void onShow() {	}

	@Override
	public void onVideoCompleted(String arg0, boolean arg1) {	}

	@Override
	public void onVideoStarted() {	}
}
