/*
 * Stand-in for the ad service's listener interface (the ad SDK is not served here).
 * Holds the six callbacks the app implements; the stand-in UnityAds never calls them.
 */
package com.unity3d.ads.android;

public interface IUnityAdsListener {

	public void onHide();

	public void onShow();

	public void onVideoStarted();

	public void onVideoCompleted(String rewardItemKey, boolean skipped);

	public void onFetchCompleted();

	public void onFetchFailed();
}
