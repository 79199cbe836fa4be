/*
 * Builds the side menu and turns row taps into content changes in the hosting ModulesActivity,
 * which its activity is cast to. onActivityCreated fills the adapter with a title row, a support
 * row and one fixed module row, and loads that module at once. Tapping another module row reads
 * alias, uuid, name and parameter from the modules array, and loadModule picks a fragment by
 * alias. Tapping the row already shown toggles the menu instead. The support row starts a Unity
 * Ads video with this fragment as the listener, and its callbacks do nothing.
 */
package de.lorvovio.app.gry6tm;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import de.lorvovio.app.gry6tm.lib.Constants;
import de.lorvovio.app.gry6tm.modules.cocbuildplanner.FragmentCoC;
import de.lorvovio.app.gry6tm.modules.imprint.ModuleImprint;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Side menu. Row 0 is a title, row 1 plays a Unity Ads video, and row n >= 2 maps to modules entry
 * n-2.
 */
public class MenuListFragment extends ListFragment implements IUnityAdsListener {

	private static String TAG = "MenuListFragment";

	private Activity activity;
	private Context context;
	/**
	 * Holds this fragment so the anonymous click listener can hand it to UnityAds.
	 */
	private MenuListFragment unityAdsListener;

	private JSONArray modules = null;
	
	/**
	 * Index into modules (position - 2) of the module on screen. It starts at 0 because
	 * onActivityCreated loads the row-2 entry first.
	 */
	private int activeMenuItem = 0;
	
	public interface OnToggleListener {
		public void onToggle();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list, null);
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		MenuAdapter adapter = new MenuAdapter(getActivity());
		
		activity = getActivity();
		context = activity.getApplicationContext();
		unityAdsListener = this;
		
		adapter.add(new MenuItem(getResources().getString(R.string.menu)));
	    adapter.add(new MenuItem(getResources().getString(R.string.coc_support_us)));
	    
	    // The first module is hard-coded here instead of being read from modules, which matches
	    // activeMenuItem starting at 0.
	    String alias = "coc";
	    String uuid = "COCUUID";
	    String name = "Clash Build Planner";
	    
	    JSONObject parameter = null;
	    adapter.add(new MenuItem(name));
	    loadModule(alias, uuid, name, parameter);

		setListAdapter(adapter);
	}
	
	private class MenuItem {
		public String tag;

		public MenuItem(String tag) {
			this.tag = tag;
		}
	}

	public class MenuAdapter extends ArrayAdapter<MenuItem> {

		public MenuAdapter(Context context) {
			super(context, 0);
		}

		/**
		 * A new click listener is attached on every call, so a recycled row view always acts on
		 * the position it currently shows. The row_title layout is chosen only when a fresh view
		 * is inflated.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				if(position == 0) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_title, null);
				} else {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.row, null);
				}
			}
			TextView title = (TextView) convertView.findViewById(R.id.row_title);
			title.setText(getItem(position).tag);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Activity activity = getActivity();
					if(position == 1) {
						// Init and listener are set again on each tap. The video plays only when
						// UnityAds reports it can show one; otherwise the tap does nothing.
						UnityAds.init(activity, Constants.UNITY_ADS, unityAdsListener);
						UnityAds.setListener(unityAdsListener);
						if(UnityAds.canShow()) {
			                Map<String, Object> options = new HashMap<String, Object>();
			                options.put("noOfferScreen", true);
			                options.put("openAnimated", false);
			                options.put("sid", "gom");
			                options.put("muteVideoSounds", false);
			                options.put("useDeviceOrientationForVideo", false);
			                UnityAds.show(options);
						}
					}
					else if(position != 0) {
						// Example: tapping row 3 gives index 1. If index 1 is already active, the
						// menu is toggled instead of reloading the same module.
						if((position-2) != activeMenuItem) {
							activeMenuItem = (position-2);
							String alias = null;
						    String uuid = null;
						    String name = null;
						    JSONObject parameter = null;
							try {
								JSONObject module  = modules.getJSONObject(position-2);
								alias  		= module.getString("alias");
								uuid 		= module.getString("uuid");
								name 		= module.getString("name");
								parameter 	= module.getJSONObject("parameter");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							loadModule(alias, uuid, name, parameter);
						} else {
							ModulesActivity modActivity = (ModulesActivity)getActivity();
							modActivity.toggle();
						}
					}				
				}
			});
			
			return convertView;
		}
	}
	
	private void loadModule(String alias, String uuid, String name, JSONObject parameter) {
		Fragment newContent = null;
		ModulesActivity modActivity = (ModulesActivity) getActivity();
		// Only "imprint" and "coc" produce a fragment. Any other alias leaves newContent null, and
		// switchContent is still called with it and the name.
		switch (alias) {
		case "imprint":
			newContent = new ModuleImprint(uuid, name, parameter);
			break;
		case "coc":
			newContent = new FragmentCoC(uuid, name, parameter);
			break;
		default:
			break;
		}
		modActivity.switchContent(newContent, name);
	}
	
	/*********************************************
	 * Gaming
	 *********************************************/
	@Override
	public void onResume() {
		super.onResume();
		// activity was set in onActivityCreated, which runs before onResume, so UnityAds is
		// pointed at the current host activity each time the fragment resumes.
		UnityAds.changeActivity(activity);
	}

	@Override
	public void onFetchCompleted() {
	}

	@Override
	public void onFetchFailed() {
	}

	@Override
	public void onShow() {
	}

	@Override
	public void onHide() {
	}

	@Override
	public void onVideoStarted() {
	}

	@Override
	public void onVideoCompleted(String rewardItemKey, boolean skipped) {
	}
}
