/*
 * Runs the startup sync off the main thread. It builds one JSON object from the stored config,
 * package and device values and posts it through JSONServiceHandler. It then either stores the
 * returned int_uuid and ext_uuid in JsonConfig or records the error in StartActivity's static
 * fields. onPostExecute marks the task done and calls StartActivity.openActivity if handlerReady
 * is already set, so taskReady and handlerReady are state shared with StartActivity.
 */
package de.lorvovio.app.gry6tm;

import android.content.Context;
import android.os.AsyncTask;

import de.lorvovio.app.gry6tm.json.JsonConfig;
import de.lorvovio.app.gry6tm.lib.Constants;
import de.lorvovio.app.gry6tm.lib.Debug;
import de.lorvovio.app.gry6tm.lib.DeviceInfos;
import de.lorvovio.app.gry6tm.lib.PackageInfos;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts this device's data to the server and stores the UUIDs it answers with. An error code in
 * the answer, or no answer, is left in StartActivity.bError and sError for openActivity.
 */
public class TaskServerSync extends AsyncTask<Void, Void, Void> {

	private static String TAG = "TaskServerSync";

	private Context context;

	public TaskServerSync(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONObject request = new JSONObject();
			request.put("package_uuid", Constants.PACKAGE_UUID);
			// This is null on a first run or after config.json was emptied, and JSONObject.put
			// with a null value removes the key, so the request then carries no int_uuid.
			request.put("int_uuid", JsonConfig.getIntUUID(context));
			request.put("version", PackageInfos.getVersionName(context));
			request.put("gcm_regid", JsonConfig.getGCMregID(context));
			request.put("android_id", DeviceInfos.getAndroidID(context));
			request.put("os_version", DeviceInfos.getOSVersion());
			request.put("os_version_info", DeviceInfos.getOSVersionInfo());
			request.put("api_level", DeviceInfos.getAPILevel());
			request.put("device", DeviceInfos.getDevice());
			request.put("model", DeviceInfos.getModel());
			request.put("product", DeviceInfos.getProduct());
			request.put("locale", DeviceInfos.getLocale(context));

			// A null response from makeServiceCall is taken as no answer at all, which is the case
			// when the server is down.
			HttpResponse response = new JSONServiceHandler().makeServiceCall(Constants.SERVER_URL, request.toString());
			if (response == null) {
				StartActivity.bError = true;
				StartActivity.sError = "noresponse";
				return null;
			}

			// The body is decoded as UTF-8; a body that is not a JSON object throws JSONException
			// and leaves both the error fields and the stored UUIDs unchanged.
			JSONObject answer = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
			if (answer.has("error")) {
				StartActivity.bError = true;
				StartActivity.sError = answer.getString("error");
			} else {
				// Both keys are needed: if int_uuid is present but ext_uuid is missing, getString
				// throws after int_uuid has already been stored.
				JsonConfig.setIntUUID(context, answer.getString("int_uuid"));
				JsonConfig.setExtUUID(context, answer.getString("ext_uuid"));
			}
		} catch (JSONException e) {
			// An answer without UUIDs stores none, so openActivity shows NoConnectionActivity
			Debug.e(TAG, "Bad answer: " + e);
		} catch (IOException e) {
			Debug.e(TAG, "Cannot read answer: " + e);
		}
		// The result carries nothing; every outcome travels through JsonConfig and StartActivity's
		// static fields.
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// taskReady is set before handlerReady is read, so whichever side finishes second sees the
		// other's flag and opens the screen.
		StartActivity.taskReady = true;
		// Whichever of the task and the 2-second handler ends last opens the next screen
		if (StartActivity.handlerReady) {
			StartActivity.openActivity(context);
		}
	}
}
