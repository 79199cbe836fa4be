/*
 * Starts ACRA crash reporting when the application is created, with the annotation setting where
 * reports are posted. ACRA.init runs before super.onCreate.
 */
package de.lorvovio.app.gry6tm;

import android.app.Application;
import android.util.Log;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
	formUri = "http://crash-reports.example/report.php",
	formUriBasicAuthLogin="",
	formUriBasicAuthPassword = ""
)
public class MyApplication extends Application {

	@Override
	public void onCreate() {
		Log.d("errorrep", "init");
		ACRA.init(this);
		super.onCreate();
	}

}
