/*
 * Stand-in for the ad service (the ad SDK and its network are not served here).
 * There is no ad network, so no video is ever ready: canShow() is false and
 * show() shows nothing.
 */
package com.unity3d.ads.android;

import android.app.Activity;

import java.util.Map;

public class UnityAds {

	/**
	 * Never calls onFetchCompleted or onFetchFailed, unlike the real init.
	 */
	public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
	}

	public static void setListener(IUnityAdsListener listener) {
	}

	public static void changeActivity(Activity activity) {
	}

	public static boolean canShow() {
		return false;
	}

	public static boolean show(Map<String, Object> options) {
		return false;
	}
}
