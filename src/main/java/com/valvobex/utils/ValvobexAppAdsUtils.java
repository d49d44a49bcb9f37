/*
 * Reports app ad impressions and clicks, opens clicked ads, draws star ratings and requests ads
 * from the AppLovin ad server. Every impress and click call builds a pipe-separated log line and
 * sends it through a ValvobexProtocolWrapper created with no listener. One createLogLine overload
 * is for a concrete ValvobexAppAd; the other, for web ads, uses the banner vendor from
 * ValvobexPreferences. getApplovinAd builds its request URL with getApplovinUrl, fetches JSON and
 * turns it into a ValvobexAppAd for the caller's listener. Banner data and user settings are read
 * from the shared ValvobexPreferences.instance.
 */
package com.valvobex.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvobex.api.ValvobexAppAd;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.controller.ValvobexController;
import com.valvobex.features.apps.ValvobexAppDiscoveryActivity;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;

import org.json.JSONObject;

public class ValvobexAppAdsUtils {

	public static void impress(ValvobexAppAd appAd, int location)
    {
	    String line = createLogLine(appAd, location);
	    new ValvobexProtocolWrapper(null).sendLogEvent(ValvobexProtocolWrapper.ValvobexLogType.VALVOBEX_LOG_TYPE_IMPRESS, line);
	    
	    // Besides the log event, an ad with an impressUrl has that URL requested by a
	    // ValvobexUrlFetcher with no handler, so the response is not used.
	    if (appAd.impressUrl != null) 
        {
            new ValvobexUrlFetcher(appAd.impressUrl, null).start();
        }
    }
	
	public static void impressWeb(int location)
	{
		String line = createLogLine(location);
        new ValvobexProtocolWrapper(null).sendLogEvent(ValvobexProtocolWrapper.ValvobexLogType.VALVOBEX_LOG_TYPE_IMPRESS, line);
	}
	
	public static void impressVisibleWeb(int location)
	{
		String line = createLogLine(location);
        new ValvobexProtocolWrapper(null).sendLogEvent(ValvobexProtocolWrapper.ValvobexLogType.VALVOBEX_LOG_TYPE_IMPRESS_VISIBLE, line);
	}

	/**
	 * The ad key is VENDOR, the vendor, an underscore and the id, or the name when the id is 0.
	 * Location 2 adds |2 and, when banner data exists, |position; location 1 adds |1; other
	 * locations add nothing. For vendor 3, id 42, location 2 and position 1 this gives
	 * VENDOR3_42|2|1.
	 */
	private static String createLogLine(ValvobexAppAd appAd, int location) 
	{
		String line = "";
		if (location == 2)
        {
	        if (ValvobexPreferences.instance.applicationData != null && ValvobexPreferences.instance.applicationData.bannerData != null)
	        {
	        	line = "VENDOR" + appAd.vendor + "_" +
	        			(appAd.id == 0 ? appAd.name : appAd.id) + "|" +
	        			location + "|" +
	        			ValvobexPreferences.instance.applicationData.bannerData.position;
	        }
	        else {
	        	
	        	line = "VENDOR" + appAd.vendor + "_" +
	        			(appAd.id == 0 ? appAd.name : appAd.id) + "|" +
	        			location; 
	        }
        }
		else
		{
			if (location == 1)
			{
				line = "VENDOR" + appAd.vendor + "_" +
    			(appAd.id == 0 ? appAd.name : appAd.id) + "|" +
    			location;
			}
			else {
				line = "VENDOR" + appAd.vendor + "_" +
				(appAd.id == 0 ? appAd.name : appAd.id);
			}
		}
		return line;
	}

	/**
	 * Same layout as the ad overload, but with the banner vendor from application data and the
	 * fixed key none. Here locations 1, 3 and 4 all add |location; for example, location 3 with
	 * banner vendor 2 gives VENDOR2_none|3.
	 */
	private static String createLogLine(int location) 
	{
		String line = "";
		if (location == 2)
        {
	        if (ValvobexPreferences.instance.applicationData != null && ValvobexPreferences.instance.applicationData.bannerData != null)
	        {
	        	line = "VENDOR" + ValvobexPreferences.instance.applicationData.bannerVendor + "_" +
	        			"none" + "|" +
	        			location + "|" +
	        			ValvobexPreferences.instance.applicationData.bannerData.position;
	        }
	        else {
	        	
	        	line = "VENDOR" + ValvobexPreferences.instance.applicationData.bannerVendor + "_" +
	        			"none" + "|" +
	        			location; 
	        }
        }
		else
		{
			if (location == 1 || location == 3 || location == 4)
			{
				line = "VENDOR" + ValvobexPreferences.instance.applicationData.bannerVendor + "_" +
    			"none" + "|" +
    			location;
			}
			else {
				
				line = "VENDOR" + ValvobexPreferences.instance.applicationData.bannerVendor + "_" +
				"none";
			}
		}
		return line;
	}

	public static void click(Activity activity, ValvobexAppAd appAd, int type)
    {	
		// The click type is passed as the location, so it picks the log line format the same way
		// impressions do.
		String line = createLogLine(appAd, type);
        new ValvobexProtocolWrapper(null).sendLogEvent(ValvobexProtocolWrapper.ValvobexLogType.VALVOBEX_LOG_TYPE_CLICK, line);
        
        // A null or empty url opens nothing, but the click has already been logged.
        if (appAd.url != null && !appAd.url.equals(""))
        {
        	
        	// Vendor 1 ads open inside ValvobexAppDiscoveryActivity with the click and icon URLs
        	// as extras; any other vendor hands the URL to whatever activity handles ACTION_VIEW.
        	if (appAd.vendor == 1)
        	{
        		Intent intent = new Intent(activity, ValvobexAppDiscoveryActivity.class);
    			intent.putExtra("clickUrl", appAd.url);
    			intent.putExtra("iconUrl", appAd.icon);
    			activity.startActivity(intent);
        	}
        	else {
    			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appAd.url)));
        	}
        }
    }
	
	public static void clickWeb(int type)
	{
		String line = createLogLine(type);
        new ValvobexProtocolWrapper(null).sendLogEvent(ValvobexProtocolWrapper.ValvobexLogType.VALVOBEX_LOG_TYPE_CLICK, line);
	}
	
	public static void setRating(LinearLayout ratingLayout, ValvobexAppAd appAd, boolean isBanner) {
		
		// A rating of zero or below hides the row with INVISIBLE, which still keeps its space in
		// the layout.
		if (appAd.rating <= 0)
        {
            ratingLayout.setVisibility(View.INVISIBLE);
            
        }
        else
        {
            ratingLayout.setVisibility(View.VISIBLE);
          
            String id;
            String id2;
            String id3;
            if (isBanner)
            {
                id = "drawable/valvobex_banner_star_half";
                id2 = "drawable/valvobex_banner_star_full";
                id3 = "drawable/valvobex_banner_star_empty";
                
            }
            else
            {
                id = "drawable/valvobex_apps_star_half";
                id2 = "drawable/valvobex_apps_star_full";
                id3 = "drawable/valvobex_apps_star_empty";
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Old stars are removed first so repeated calls never stack more than five.
            ratingLayout.removeAllViewsInLayout();
            for (int i = 0; i < 5; i++)
            {
                ImageView starView = new ImageView(ratingLayout.getContext());
                starView.setLayoutParams(layoutParams);
                // Each position i gets a half star when the rating is exactly i + 0.5, a full star
                // when the rating is above i, and an empty star otherwise. For 3.5, positions 0 to
                // 2 are full, 3 is half and 4 is empty. For 2.7, positions 0 to 2 are full and 3
                // and 4 are empty, since no exact half matches.
                if (appAd.rating - 0.5 == i)
                {
                    
                    starView.setImageResource(ValvobexResources.getResourceId(id));
                }
                else if (appAd.rating > i)
                {
                    
                    starView.setImageResource(ValvobexResources.getResourceId(id2));
                }
                else
                {
                    
                    starView.setImageResource(ValvobexResources.getResourceId(id3));
                }
                ratingLayout.addView(starView);
            }
        }
	}
	
	public static String getApplovinUrl(String packageName, String format) {
		
		String gender = "";
        // When the user has a gender it is appended lowercased, so Male gives &gender=male.
        if (ValvobexPreferences.instance.user != null && ValvobexPreferences.instance.user.gender != null && !ValvobexPreferences.instance.user.equals("")) 
        {
            gender = "&gender=" + ValvobexPreferences.instance.user.gender.toLowerCase();
        }
        
        String size = "&size=BANNER";
        // The interstitial size is requested only for html ads when the banner position is 4;
        // every other case, including the json requests from getApplovinAd, asks for BANNER.
        if (format.equals("html") && ValvobexPreferences.instance.applicationData != null && ValvobexPreferences.instance.applicationData.bannerData != null && ValvobexPreferences.instance.applicationData.bannerData.position == 4)
        {
        	size = "&size=INTER";
        }
        
        String tmpPackageName = "";
        // A non-empty packageName is joined to the app id with a dash, so com.x and app id 7 give
        // package_name=com.x-7.
        if (packageName != null && !packageName.equals(""))
        {
        	tmpPackageName = packageName + "-";
        }
        
		String url = "http://a.applovin.com/ad?" +
        "sdk_key=YOUR_APPLOVIN_SDK_KEY&" +
        "package_name=" + tmpPackageName + ValvobexPreferences.appId +"&" +
        "format=" + format + "&" +
        "platform=android" +
        size +
        "&hadid=" + ValvobexController.instance.getAndroidIdHash() + gender;
		
		return url;
	}
	
	public interface ValvobexAppAdListener 
	{
		public void gotAppAd (ValvobexAppAd appAd);
	}
	
	public static void getApplovinAd(final String packageName, final ValvobexAppAdListener listener) {
		
		String url = getApplovinUrl(packageName, "json");
		
		// Only the success path reaches the listener: html and redirect_url are copied with
		// optString, which gives an empty string for a missing key, and a null listener is
		// skipped. Network warnings and errors are ignored, so the listener is not called in those
		// cases.
		ValvobexJsonFetcher adFetcher = new ValvobexJsonFetcher(url, new ValvobexJsonResponseHandler() {
			
			public void handleResponse(ValvobexJsonFetcher jsonFetcher, JSONObject json) {
				
				ValvobexAppAd ad = new ValvobexAppAd();
				ad.html = json.optString("html");
				ad.url = json.optString("redirect_url");
				
				if (listener != null) 
				{
					listener.gotAppAd(ad);
				}
			}
			
			public void handleNetworkWarning(ValvobexJsonFetcher jsonFetcher) {
				
			}
			
			public void handleError(ValvobexJsonFetcher jsonFetcher, Throwable error) {
				
			}
		});
		adFetcher.start();
	}

}
