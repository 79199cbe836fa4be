/*
 * Binds each building record of a JSONArray to a list row. The row shows the record's name, icon,
 * level, the time and cost of the next level, and plus/minus buttons that change the level.
 * getView inflates a fresh row and passes it to updateItemView. updateItemView reads the town hall
 * level through DatabaseConnector and scans the record's "data" array for next-level costs and the
 * highest level that town hall level allows, then fills the row. The button listeners write the
 * new level to the database and into the shared JSONArray, redraw the same row and notify the
 * callback, so they only act after setCallback.
 */
package de.lorvovio.app.gry6tm.modules.cocbuildplanner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.lorvovio.app.gry6tm.R;
import de.lorvovio.app.gry6tm.lib.Debug;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListViewAdapter extends BaseAdapter implements ListAdapter {
	
	/**
	 * Implemented by the host. updateListView is called only after the level of the Utils.mainUUID
	 * record changes, since that level feeds every row's limits; updateView is called after every
	 * level change.
	 */
	public interface ListViewAdapterCallback {

        void updateListView();
        void updateView();

    }

	private static final String image_url_base = "https://www.buildplanner-images.example/coc/img/";
	private static final String image_url_end = ".png";

	private ListViewAdapterCallback callback;
	
	/**
	 * Shared with the button listeners, which change the "lvl" field of its objects in place; null
	 * makes the list empty.
	 */
	private JSONArray buildings;
	private final Context context;
	/**
	 * Replaced by a new connector on every row fill and every button press.
	 */
	private DatabaseConnector dbConnector;
	
	public ListViewAdapter(Context context, JSONArray buildings) {
		
		this.context = context;
		this.buildings = buildings;
		
	}
	
	@Override
	public Object getItem(int position) {
		
		return buildings == null ? null : buildings.optJSONObject(position);
		
	}
	
	@Override
	public long getItemId(int position) {
		
		// Uses the record's "id" field, 0 when the field is absent.
		return ( (JSONObject)getItem(position) ).optLong("id");
		
	}
	
	@Override
	public int getCount() {
		
		return buildings == null ? 0 : buildings.length();
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is not reused, so each row carries
		// its own listeners bound to this position.
		final View rowView = inflater.inflate(R.layout.module_coc_list_item, parent, false);
		
		updateItemView(rowView, position);
		
		return rowView;
		
	}
	
	/**
	 * Returns false and leaves the row unfilled when no data entry has a cityhall_lvl within the
	 * town hall level (max level stays 0), which also happens when parsing fails before such an
	 * entry. Otherwise it fills every widget and returns true. The button listeners rerun it on
	 * the same rowView after a level change.
	 */
	private boolean updateItemView(final View rowView, final int position) {
		
		dbConnector = new DatabaseConnector(context);
		// Town hall level: the stored level of the Utils.mainUUID record, compared against each
		// data entry's cityhall_lvl.
		int thLvl = dbConnector.getMainLvl(Utils.mainUUID);
		
		String buildingName_de = "";
		String buildingName_en = "";
		int buildingLvl = 0;
		int buildingCat = 0;
		int buildingRes = 0;
		
		String buildingDataUUID = "";
		int buildingDataCost_gold = 0;
		int buildingDataCost_elixir = 0;
		int buildingDataCost_dark_elixir = 0;
		int buildingDataTime = 0;
		int buildingDataMaxLvl = 0;
		
		JSONObject building;
			try {
				building = buildings.getJSONObject(position);
				
				// Required fields: a missing one aborts parsing
				building.getString("uuid");
				buildingName_de = building.getString("name_de");
				
				buildingName_en = building.getString("name_en");
				
				building.getInt("cityhall_lvl");
				buildingLvl = building.getInt("lvl");
				
				buildingCat = building.getInt("cat");
				buildingRes = building.getInt("res");
				
				JSONArray buildingDataArray = building.getJSONArray("data");
				
				// Each pass overwrites buildingDataUUID, so the icon uses the last entry's uuid.
				// The max level ends as the lvl of the last entry whose cityhall_lvl is within
				// thLvl, e.g. entries with lvl 1..5 and cityhall 1,1,2,3,4 with thLvl 3 give 4.
				for(int i = 0; i < buildingDataArray.length(); i++)
				{
					JSONObject buildingDataObject = buildingDataArray.getJSONObject(i);
					
					buildingDataUUID = buildingDataObject.getString("uuid");
					
					// Costs of the next level, if the town hall level allows it
					if (buildingDataObject.getInt("lvl") == buildingLvl + 1 && (buildingDataObject.getInt("cityhall_lvl") <= thLvl) ) {
						
						// These reads discard their values but still throw when the field is
						// absent, which ends parsing at that entry.
						buildingDataObject.getInt("lvl");
						buildingDataCost_gold = buildingDataObject.getInt("cost_gold");
						buildingDataCost_elixir = buildingDataObject.getInt("cost_elixir");
						buildingDataCost_dark_elixir = buildingDataObject.getInt("cost_dark_elixir");
						
						buildingDataTime = buildingDataObject.getInt("time");
						buildingDataObject.getInt("ep");
						buildingDataObject.getInt("cityhall_lvl");
						
					
					}
					
					if (buildingDataObject.getInt("cityhall_lvl") <= thLvl) {
						
						buildingDataMaxLvl = buildingDataObject.getInt("lvl");
						
					}
				
				}
				
				
				
			} catch (JSONException e) {
				// Values parsed before the failure are kept and used below.
				e.printStackTrace();
			}
			
			if (buildingDataMaxLvl == 0) {
				
				return false;
				
			} else {
			
			// Clamps only the displayed level, not the stored one: stored 7 with max 5 shows 5 and
			// renders as maxed. Troops and spells show at least level 1, others at least 0.
			if (buildingLvl > buildingDataMaxLvl) buildingLvl = buildingDataMaxLvl;
			else if (buildingLvl < 1 && (buildingCat == FragmentCoC.CAT_TROOPS || buildingCat == FragmentCoC.CAT_SPELLS)) buildingLvl = 1;
			else if (buildingLvl < 0) buildingLvl = 0;
			
			
			//Layout
			LinearLayout linearLayoutItem = (LinearLayout) rowView.findViewById(R.id.linearLayoutItem);
			
			// A gray background marks a row at its allowed maximum.
			if (buildingLvl == buildingDataMaxLvl) linearLayoutItem.setBackgroundResource(R.drawable.lv_background_gray);
			else linearLayoutItem.setBackgroundResource(R.drawable.lv_background);
			
			//Add Spef Style
			Typeface cocFont = Typeface.createFromAsset(context.getAssets() ,"fonts/coc.ttf");
			
			//Building Name
			TextView textViewTitle = (TextView) rowView.findViewById(R.id.title);
			textViewTitle.setTypeface(cocFont);
			textViewTitle.setTextColor(context.getResources().getColor(R.color.coc_yellow));
			textViewTitle.setShadowLayer(1, 1, 5, Color.BLACK);
			
			final Locale locale  = context.getResources().getConfiguration().locale;
			
			// Substring test on the locale string: any locale containing "de" gets the German
			// name.
			if (locale.toString().contains("de")) {
				
				textViewTitle.setText(buildingName_de + " (Level " + buildingLvl + ")");
				
			} else {
				
				textViewTitle.setText(buildingName_en + " (Level " + buildingLvl + ")");
				
			}
			
			//Image
			ImageView imageViewIcon = (ImageView) rowView.findViewById(R.id.icon);
			
			ImageLoader imageLoader = ImageLoader.getInstance();
	        // The singleton loader is initialised once, with the configuration from Utils, by
	        // whichever row is filled first.
	        if (imageLoader.isInited() == false)
	            imageLoader.init(Utils.getImageLoaderConfig(context));
	        
	        String image_url;
	        
	        // These three data uuids and every spell use one image for all levels. Others append
	        // the level, with level 0 using the level-1 image, e.g. uuid U at level 3 gives "U_3"
	        // and at level 0 gives "U_1".
	        if (buildingDataUUID.equals("c5a98fa8-62cd-4a15-8149-89a1a1febd2e") || buildingDataUUID.equals("5e58e9ea-1361-4e5b-b97a-151046032e2c") || buildingDataUUID.equals("23b93334-1f68-4d7e-bf1f-64387f82bc1e") || buildingCat == FragmentCoC.CAT_SPELLS) {
				
				image_url = buildingDataUUID;
					
			} else if (buildingLvl >= 1) {
				
				image_url = buildingDataUUID + "_" + buildingLvl;
				
			} else {
				
				image_url = buildingDataUUID + "_" + (buildingLvl + 1);
				
			}
				
	        imageLoader.displayImage(image_url_base + image_url + image_url_end, imageViewIcon);
			
			//Lvl
			Button buttonLvlPlus = (Button) rowView.findViewById(R.id.button_plus);
			Button buttonLvlMinus = (Button) rowView.findViewById(R.id.button_minus);
				
			buttonLvlPlus.setTypeface(cocFont);
			buttonLvlPlus.setTextColor(context.getResources().getColor(R.color.coc_yellow));
			buttonLvlPlus.setShadowLayer(1, 1, 5, Color.BLACK);
			buttonLvlPlus.setText("+Lvl");
			// Click raises the level by one in the database and in the JSON, then refreshes.
			// Without a callback nothing happens.
			buttonLvlPlus.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View view) {
					
					if (callback != null) {
						
						JSONObject building;
	                	
						try {
							building = buildings.getJSONObject(position);
							
							dbConnector = new DatabaseConnector(context);
							// The row is redrawn from the JSON record, not from the database, so
							// both writes are needed.
							dbConnector.updateLvl(building.getString("uuid"), building.getInt("lvl") + 1);
							building.put("lvl", building.getInt("lvl") + 1);
							
							Debug.d("COCDB", building.getString("uuid") + " " + Utils.mainUUID);
							
							// A change to the main record changes thLvl for every row, hence the
							// full-list refresh.
							if (building.getString("uuid").equals(Utils.mainUUID)) callback.updateListView();
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						
						updateItemView(rowView, position);
						
		                callback.updateView();
						
					}
					
				}
				
			});
			
			// Long press sets the record's "max_lvl" field, not the town-hall-limited max computed
			// above; the display clamp then caps what is shown. Returning true consumes the event
			// so the click does not also fire.
			buttonLvlPlus.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					
					if (callback != null) {
						
						JSONObject building;
	                	
						try {
							building = buildings.getJSONObject(position);
							
							dbConnector = new DatabaseConnector(context);
							dbConnector.updateLvl(building.getString("uuid"), building.getInt("max_lvl"));
							building.put("lvl", building.getInt("max_lvl"));
							
							if (building.getString("uuid").equals(Utils.mainUUID)) callback.updateListView();
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						updateItemView(rowView, position);
						
		                callback.updateView();
						
					}
					
					return true;
				}
				
			});
			
			
			// The plus button is disabled once the displayed level reaches the allowed max, which
			// includes stored levels above it.
			if (buildingLvl == buildingDataMaxLvl) {
				
				buttonLvlPlus.setEnabled(false);
				buttonLvlPlus.setBackgroundResource(R.drawable.button_green_gray);
				
			} else {
				
				buttonLvlPlus.setEnabled(true);
				buttonLvlPlus.setBackgroundResource(R.drawable.button_green);
				
			}
				
			buttonLvlMinus.setTypeface(cocFont);
			buttonLvlMinus.setTextColor(context.getResources().getColor(R.color.coc_yellow));
			buttonLvlMinus.setShadowLayer(1, 1, 5, Color.BLACK);
			buttonLvlMinus.setText("-Lvl");
			// Click lowers the level by one, with the same write-and-refresh order as the plus
			// button.
			buttonLvlMinus.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View view) {
					
					if (callback != null) {
						
						JSONObject building;
	                	
						try {
							building = buildings.getJSONObject(position);
							
							dbConnector = new DatabaseConnector(context);
							dbConnector.updateLvl(building.getString("uuid"), building.getInt("lvl") - 1);
							building.put("lvl", building.getInt("lvl") - 1);
							
							if (building.getString("uuid").equals(Utils.mainUUID)) callback.updateListView();
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						
						updateItemView(rowView, position);
						
		                callback.updateView();
						
					}
					
				}
				
			});
			
			// Long press resets the level to 0; troops and spells still display level 1 because of
			// the clamp.
			buttonLvlMinus.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					
					if (callback != null) {
						
						JSONObject building;
	                	
						try {
							building = buildings.getJSONObject(position);
							
							dbConnector = new DatabaseConnector(context);
							dbConnector.updateLvl(building.getString("uuid"), 0);
							building.put("lvl", 0);
							
							if (building.getString("uuid").equals(Utils.mainUUID)) callback.updateListView();
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						updateItemView(rowView, position);
						
		                callback.updateView();
						
					}
					
					return true;
				}
				
			});
			
			// The minus button is disabled at the same floors the clamp uses: 0, or 1 for troops
			// and spells.
			if (buildingLvl <= 0)  {
				
				buttonLvlMinus.setEnabled(false);
				buttonLvlMinus.setBackgroundResource(R.drawable.button_red_gray);
				
			} else if (buildingLvl <= 1 && (buildingCat == FragmentCoC.CAT_TROOPS || buildingCat == FragmentCoC.CAT_SPELLS)) {
				
				buttonLvlMinus.setEnabled(false);
				buttonLvlMinus.setBackgroundResource(R.drawable.button_red_gray);
				
			} else {
				
				buttonLvlMinus.setEnabled(true);
				buttonLvlMinus.setBackgroundResource(R.drawable.button_red);
				
			}
			
			//Res
			TextView textViewResMax = (TextView) rowView.findViewById(R.id.res_max);
			textViewResMax.setTypeface(cocFont);
			textViewResMax.setTextColor(context.getResources().getColor(R.color.coc_blue));
			textViewResMax.setShadowLayer(1, 1, 5, Color.BLACK);
			textViewResMax.setText("Max Lvl: " + buildingLvl +  "/" + buildingDataMaxLvl);
			
			TextView textViewTimeSum = (TextView) rowView.findViewById(R.id.time_max);
			textViewTimeSum.setTypeface(cocFont);
			textViewTimeSum.setTextColor(context.getResources().getColor(R.color.coc_yellow));
			textViewTimeSum.setShadowLayer(1, 1, 5, Color.BLACK);
			
			if (buildingLvl == buildingDataMaxLvl) {
				
				textViewTimeSum.setText("Max");
				
			} else {
				
				// buildingDataTime stays 0 when no entry for the next level is allowed, which
				// formats as zero minutes.
				textViewTimeSum.setText(Utils.splitToComponentTimes(context, buildingDataTime));
				
			}
			
			TextView textViewResMaxText = (TextView) rowView.findViewById(R.id.res_max_text);
			textViewResMaxText.setTypeface(cocFont);
			textViewResMaxText.setTextColor(Color.WHITE);
			textViewResMaxText.setShadowLayer(1, 1, 5, Color.BLACK);
			
			ImageView imageViewResMax = (ImageView) rowView.findViewById(R.id.res_max_icon);
			
			String res = "";
			String res_img = "";
			
			// The resource type picks which cost and icon to show; unknown types show "0" with the
			// gold icon.
			if (buildingRes == FragmentCoC.GOLD) {
				res = Utils.splitRes(buildingDataCost_gold);
				res_img = image_url_base + "gold.png";
			} else if (buildingRes == FragmentCoC.ELIXIR) {
				res = Utils.splitRes(buildingDataCost_elixir);
				res_img = image_url_base + "elixir.png";
			} else if (buildingRes == FragmentCoC.DARK_ELIXIR) {
				res = Utils.splitRes(buildingDataCost_dark_elixir);
				res_img = image_url_base + "dark_elixir.png";
			} else {
				res = "0";
				res_img = image_url_base + "gold.png";
			}
			
			// At max level no cost is shown: the text is emptied and the loader gets an empty URI
			// instead of an icon.
			if (buildingLvl != buildingDataMaxLvl) {
				
				textViewResMaxText.setText(res);
				
				imageLoader.displayImage(res_img, imageViewResMax);
				
			} else {
				
				textViewResMaxText.setText("");
				
				imageLoader.displayImage("", imageViewResMax);
				
			}
			
			return true;
			
			}
		
	}
	
	/**
	 * Until a callback is set, all four button handlers do nothing.
	 */
	public void setCallback(ListViewAdapterCallback listViewAdapterCallback) {
		
		callback = listViewAdapterCallback;
		
	}


}
