/*
 * Static helpers for the build planner adapter. They provide the uuid of the record whose level
 * serves as town hall level, text formatting of durations and resource amounts, resource id lookup
 * by name, and the image loader configuration the adapter applies on first use.
 */
package de.lorvovio.app.gry6tm.modules.cocbuildplanner;

import android.content.Context;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.lorvovio.app.gry6tm.R;

import java.text.DecimalFormat;

public class Utils {
	
	/**
	 * Record whose level is read as the town hall level; a change to it triggers a full list
	 * refresh in the adapter.
	 */
	public static String mainUUID = "4c9e3aa6-ff02-47b0-b097-30049ddb4bb5";
	
	/**
	 * Splits seconds into days, hours, minutes and seconds, each followed by its unit string.
	 * Minutes are omitted from 10 days up, and seconds appear only when nothing else does, e.g.
	 * 90061 gives 1 day, 1 hour and 1 minute.
	 */
	public static String splitToComponentTimes(Context context, int time)
	  {
		    int rest = time;
		    
		    int days = rest / 86400;
		    rest = rest - days * 86400;
		    
		    int hours = rest / 3600;
		    rest = rest - hours * 3600;
		    
		    int mins = rest / 60;
		    rest = rest - mins * 60;
		    
		    int sek = rest;
		    
		    String date = "";
		    
		    if(days != 0)
		    {
		    	date = date + days + context.getResources().getString(R.string.coc_d) + " ";
		    }
		    
		    if (hours != 0)
		    {
		    	date = date + hours + context.getResources().getString(R.string.coc_h) + " ";
		    }
		    
		    if (mins != 0 && days < 10)
		    {
		    	date = date + mins + context.getResources().getString(R.string.coc_m);
		    }
		    
		    // Zero seconds falls through to "0" with the minute unit.
		    if (date == "" && sek > 0) {
		    	date = date + sek + context.getResources().getString(R.string.coc_s);   	
		    } else if (date == "") {
		    	date = date + 0 + context.getResources().getString(R.string.coc_m);
		    }

		    
		    return date;
		    
	  }
	 
	/**
	 * Groups digits in threes separated by spaces, whatever the locale's grouping separator, e.g.
	 * 1234567 gives "1 234 567".
	 */
	public static String splitRes(int res) {
		
		DecimalFormat formatter = new DecimalFormat("#,###,###");
	    
	    String out = formatter.format(res).replace(".", " ");
	    out = out.replace(",", " ");
	    out = out.replace(formatter.getDecimalFormatSymbols().getGroupingSeparator(), ' ');
	    
	    return out;

	}
	
	public static int getResourceId(final Context context, String pVariableName, String pResourcename, String pPackageName)
	{
	        try
	        {
	        	
	            // getIdentifier yields 0 when the name is not found; -1 comes only from an
	            // exception.
	            return context.getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
	            
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	            
	            return -1;
	            
	        }
	  }
	
	/**
	 * Images are cached in memory and on disk under the app cache directory, with a 2 MB memory
	 * LRU and a disk LRU of at most 50 MB and 100 files.
	 */
	public static ImageLoaderConfiguration getImageLoaderConfig(Context context) {

		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();

		// Images saved to disk are scaled to at most 480x800, and the memory cache keeps only one
		// size per image.
		return new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(defaultOptions)
				.diskCacheExtraOptions(480, 800, null)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.diskCacheSize(50 * 1024 * 1024)
				.diskCacheFileCount(100)
				.writeDebugLogs()
				.build();

	}

}
