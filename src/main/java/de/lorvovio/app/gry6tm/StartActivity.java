/*
 * Launch activity whose onCreate forwards straight to ModulesActivity and finishes. The start
 * sequence in startApp runs from onRestart and from cleanApp. It resets the shared static flags,
 * registers for GCM, and races a two-second delay against a TaskServerSync run. openActivity then
 * routes to ModulesActivity, NoConnectionActivity or ErrorActivity based on the saved UUID and the
 * code in sError. onStart and onStop keep appOpened current, so nothing is launched while the app
 * is stopped.
 */
package de.lorvovio.app.gry6tm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.google.android.gcm.GCMRegistrar;

import de.lorvovio.app.gry6tm.json.CacheWriter;
import de.lorvovio.app.gry6tm.json.JsonConfig;
import de.lorvovio.app.gry6tm.lib.Constants;
import de.lorvovio.app.gry6tm.lib.Debug;
import de.lorvovio.app.gry6tm.lib.Utils;

public class StartActivity extends Activity {

	private static String TAG = "StartActivity";
	/**
	 * Display rotation captured in startApp. onConfigurationChanged locks the orientation to it,
	 * and the initial 0 means portrait.
	 */
	private static int    rotation             	= 0;
	
	/**
	 * Static flags read and written by startApp, the delayed runnable and openActivity, so they
	 * outlive any single instance.
	 */
	public static boolean handlerReady 			= false;
	public static boolean taskReady    			= false;
	public static boolean appOpened	   			= false;
	public static boolean bError	   			= false;
	public static String  sError				= null;
	
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		Intent modulesIntent = new Intent(context, ModulesActivity.class);
		context.startActivity(modulesIntent);
		((Activity)context).finish();
	}
	
	private void startApp() {
		// get Rotation
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		rotation = display.getRotation();
		
		Debug.i("APP", "STARTED");

		// Reset handler and task
		handlerReady = false;
		taskReady    = false;
		appOpened    = true;
		bError		 = false;
		sError		 = null;

		// If device can handle google services than request gcm regid
		if (Utils.checkPlayServices(context)) {
			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);
			String regId = GCMRegistrar.getRegistrationId(context);
			// An empty id means the device has no registration yet, so one is requested. An
			// existing id is saved to the JSON config.
			if (regId.equals("")) {
				Debug.d("GCM", "Register");
				GCMRegistrar.register(context, Constants.GOOGLE_SENDER_ID);
			} else {
				Debug.d("GCM", "Register");				
				// Save regID
				JsonConfig.setGCMregID(context, regId);
			}
		}
				
		// wait at least 2 Sec
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {					
				// notify
				handlerReady = true;
				Debug.d(TAG, "Handler ready!");
			    // open activity
				if (taskReady) {
					Debug.d(TAG, "First Task than Handler ready!");
				    openActivity(context);
				}
			}
		}, 2000);  // 2 Sek
		
		// start server sync task
		TaskServerSync getVersion = new TaskServerSync(context);
	    getVersion.execute();
	    
	}

    /**
     * context must be an Activity because it is cast in order to finish it, and for codes handled
     * by cleanApp it must be a StartActivity. Nothing happens once the app has been stopped.
     */
    public static void openActivity(Context context) {
    	if (appOpened) { 	
    		if (!bError) {
    			// Check if saved UUID
	    		String appUUID = JsonConfig.getIntUUID(context);
	    		if (appUUID == null) {
	    			// Start NoConnectionActivity
	    			Intent noConnectionIntent = new Intent(context, NoConnectionActivity.class);
		    	    context.startActivity(noConnectionIntent);
		    	    ((Activity)context).finish();
	    		} else {
	    			Debug.d(TAG, "OK");
	    			// Start ModulesActivity
		    	    Intent modulesIntent = new Intent(context, ModulesActivity.class);
		    	    context.startActivity(modulesIntent);
		    	    ((Activity)context).finish();
	    		}
        	} else {
        		// "tookenwrong" and "nodatasave" wipe the cached config and modules and restart
        		// the sequence. "nodevicesave" and "moduleerror" go to the no-connection screen.
        		// Every other code reaches ErrorActivity, which picks its text from the same
        		// sError.
        		switch (sError) {
				case "tookenwrong":
					cleanApp(context);
					return;
				case "nodevicesave":
				case "moduleerror":
					// Start NoConnectionActivity
	    			Intent noConnectionIntent = new Intent(context, NoConnectionActivity.class);
		    	    context.startActivity(noConnectionIntent);
		    	    ((Activity)context).finish();	    			
					return;
				case "nodatasave":
					cleanApp(context);
					return; 
				default:
					break;
				}
        		
        		// Start ErrorActivity
        		Intent errorIntent = new Intent(context, ErrorActivity.class);
		    	context.startActivity(errorIntent);
		    	((Activity)context).finish();
        	}
    	} else {
    		Debug.i("APP", "App is no longer Open");
    	}
	}
    
    @Override
    protected void onRestart() {
    	super.onRestart();  // Always call the superclass method first
    	appOpened = true;
    	Debug.i("APP", "RESTART");
    	// startApp again
    	startApp();   
    }
    
    @Override
    protected void onStop() {
    	super.onStop();  // Always call the superclass method first
    	appOpened = false;
    	Debug.i("APP", "STOP");
    }
    
    @Override
    protected void onStart() {
    	super.onStart();  // Always call the superclass method first
    	appOpened = true;
    	Debug.i("APP", "START");
    }
    
    @SuppressLint("InlinedApi") 
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Example: a rotation captured as Surface.ROTATION_90 keeps the screen in landscape after
		// any configuration change.
		switch(rotation){
	        case Surface.ROTATION_0:
	        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	            break;
	        case Surface.ROTATION_90:
	        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	            break;
	        case Surface.ROTATION_180:
	        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	            break;
	        case Surface.ROTATION_270:
	        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	            break;
		}
	}    
    
    /**
     * Overwrites both cache files with empty text, then reruns startApp on the same activity so a
     * new sync starts from scratch.
     */
    private static void cleanApp(Context context) {
    	CacheWriter.writeAllCachedText(context, "config.json",  "");
		CacheWriter.writeAllCachedText(context, "modules.json", "");
		((StartActivity)context).startApp();
    }
    
}
