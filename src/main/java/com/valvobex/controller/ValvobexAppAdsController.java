package com.valvobex.controller;

import android.app.Activity;
import android.content.Context;

import com.valvobex.api.ValvobexAppAd;
import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexLocation;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.banners.app.ValvobexAppBannerView;
import com.valvobex.banners.app.ValvobexBannerView;
import com.valvobex.banners.app.ValvobexWebBannerView;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.utils.ValvobexAppAdsUtils;
import com.valvobex.utils.ValvobexLocationUtils;
import com.valvobex.utils.ValvobexLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The controller in charge of getting application ads.
 * Ads can show in banner form.
 */
public class ValvobexAppAdsController {
	/*
	 * The current instance of this controller. 
	 */
	public static ValvobexAppAdsController instance = new ValvobexAppAdsController();
	private List<ValvobexAppAdsControllerObserver> controllerObservers = new ArrayList<ValvobexAppAdsControllerObserver>();
	public List<ValvobexAppAd> appAds = new ArrayList<ValvobexAppAd>();

	protected Date lastUpdateTime;

	private Set<Integer> viewedAds = new HashSet<Integer>();

	private int displayedInBanner = 0;
	
	protected ValvobexAppAd nativeAppAd;
	
	public int nativeAdsDisplayedInTimeFrame;
	public Date nativeAdsTimeStart;
	public int nativeAdsTimeFrame;
	
	public static void registerObserver(ValvobexAppAdsControllerObserver observer) {
		instance.controllerObservers.add(observer);
	}

	public static void unregisterObserver(ValvobexAppAdsControllerObserver observer) {
		instance.controllerObservers.remove(observer);
	}

	public static void notifyAppAdsObservers() {
		for (ValvobexAppAdsControllerObserver observer : instance.controllerObservers) {
			observer.gotAppAds();
		}
	}
	
	/**
	 * Mark the app with the given id as "viewed", and return true if it had already been marked.
	 * 
	 * @param adId the id of the app to mark as viewed
	 * @return true iff the app had already been marked as viewed
	 */
	public boolean markViewed(int adId) {
		synchronized (appAds) {
			if(adId > appAds.size())
				return false;
		}
		
		boolean ret = true;
		synchronized (viewedAds) {
			if(!viewedAds.contains(adId)){
				viewedAds.add(adId);
				ret = false;
			}
		}
		
		return ret;
	}
	
	/**
	 * Sends a request for app ad data.
	 * On success, stores the ads and notifies the observers.
	 */
	public void doGetAppAds(final Context context) {
		if (lastUpdateTime != null && System.currentTimeMillis() - lastUpdateTime.getTime() < 60000) {
			notifyAppAdsObservers();
		} else {
			
			final ValvobexEventListener listener = new ValvobexEventListener() { 
				@Override
				public void gotAppAds(List<ValvobexAppAd> aAppAds) {
					lastUpdateTime = new Date();
					synchronized (appAds) {  
						appAds = aAppAds;
					}

					resetViewed();
					notifyAppAdsObservers();
				}
			};
			
			if (ValvobexPreferences.instance.applicationData.appVendor == 1) {
				ValvobexLocation curLocation = ValvobexLocationUtils.getCurrentLocation(context);
				Double longitude = null, latitude = null;
				if(curLocation != null) {
					longitude = curLocation.longitude;
					latitude = curLocation.latitude;
				}
				
				new ValvobexProtocolWrapper(listener).getApps1(context, longitude, latitude);
			} else if (ValvobexPreferences.instance.applicationData.appVendor == 0
					|| ValvobexPreferences.instance.applicationData.appVendor == 3) {
				new ValvobexProtocolWrapper(listener).getApps();
			}		
		}
	}
	
	public void resetViewed() {
		synchronized (viewedAds) {
			viewedAds = new HashSet<Integer>();
		}
	}

	public int getSize() {
		synchronized (appAds) {
			return appAds.size();
		}
	}
	
	public ValvobexAppAd getAppAdForBanner() {
		ValvobexAppAd ret = null;
		if (appAds!=null){
			synchronized (appAds) {
				if(appAds.size() == 0) {
					return null;
				}
				displayedInBanner++;
				if(displayedInBanner >= appAds.size()) {
					displayedInBanner = 0;
				}
				
				ret = appAds.get(displayedInBanner);
			}
		}
		
		return ret;
	}
	
	public ValvobexBannerView getNewBannerView(Activity activity) {
		if(ValvobexPreferences.instance.applicationData.bannerVendor == 2) {
			return new ValvobexWebBannerView(activity);
		} else if(ValvobexPreferences.instance.applicationData.bannerVendor == 1) {
			return new ValvobexAppBannerView(activity);
		}
		
		return null;
	}
	
	public void getNativeAd() {
		ValvobexAppAdsUtils.getApplovinAd("native", new ValvobexAppAdsUtils.ValvobexAppAdListener() {
			@Override
			public void gotAppAd(ValvobexAppAd aAppAd) {
				nativeAppAd = aAppAd;				
			}
		});
	}
	
	public ValvobexAppAd consumeNativeAd() {
		ValvobexAppAd retAd = nativeAppAd;
		nativeAppAd = null;
		
		getNativeAd();
		return retAd;
	}
	
	public boolean shouldDisplayNativeAd() {
		if(ValvobexPreferences.instance.applicationData.nativeAdsTimeFrame <= 0) {
			//We don't have time frame constraints
			return true;
		}
		
		if(nativeAdsTimeStart == null) {
			//We haven't started displaying ads yet
			return true;
		}
		
		long secondsFromStart = (System.currentTimeMillis() - nativeAdsTimeStart.getTime()) / 1000;
		if(secondsFromStart > ValvobexPreferences.instance.applicationData.nativeAdsTimeFrame) {
			//Whatever time frame we had until now expired 
			return true;
		}
		
		if(nativeAdsDisplayedInTimeFrame < ValvobexPreferences.instance.applicationData.nativeAdsDisplayedInTimeFrame) {
			//We still didn't show as many as we are supposed to in this time frame
			return true;
		}
		
		//If we get to here, ad should be blocked
		return false;
	}
	
	/**
	 * Marks that a native ad has been displayed. Keeps track of how many ads have been
	 * displayed in the time frame defined by the server (divided into windows of _marking 
	 * duration_ seconds), and makes sure that not too many ads are displayed in the same 
	 * window.
	 * A time window can have at most _ads per marking duration_ displayed.
	 * For code utilizing this function, the correct behavior is:
	 *  - check shouldDisplayNativeAd, and only display the ad if it should be done
	 *  - call markNativeAdDisplayed
	 */
	public void markNativeAdDisplayed() {
		if(nativeAdsTimeStart == null) {
			nativeAdsTimeStart = new Date();
		} else {
			long secondsFromStart = (System.currentTimeMillis() - nativeAdsTimeStart.getTime()) / 1000;
			if(secondsFromStart > ValvobexPreferences.instance.applicationData.nativeAdsTimeFrame) {
				//Whatever time frame we had until now expired so start a new one
				nativeAdsTimeStart = new Date();
				nativeAdsDisplayedInTimeFrame= 0;
			} else if(nativeAdsDisplayedInTimeFrame >= ValvobexPreferences.instance.applicationData.nativeAdsDisplayedInTimeFrame) {
				//The maximum number of ads for this time frame was already displayed
				ValvobexLogger.e("Native ad should not be displayed, but was displayed");
				return;
			}
		}
		
		nativeAdsDisplayedInTimeFrame++;
	}
	
	public void initNativeAppAds() {
		if(ValvobexPreferences.instance.applicationData.nativeAdsDisplayedInTimeFrame <= 0) {
			//No native ads for this app
			return;
		}
		
		getNativeAd();
	}
}
