/*
 * Shows a timed HTML banner ad in a WebView laid over the host activity's content frame. show()
 * reads the banner settings, schedules an optional auto-hide, starts an optional repeating reload
 * and loads the ad page. The view is attached to the screen only once the ad page reports it has
 * finished loading, and the isViewAdded flag keeps later reloads from attaching it again. Any link
 * the page tries to open is handled by the app instead: the banner hides and the app discovery
 * screen opens with that link.
 */
package com.valvobex.banners.app;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.valvobex.features.apps.ValvobexAppDiscoveryActivity;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexAppAdsUtils;
import com.valvobex.utils.ValvobexUtils;

/**
 * The Web banner view
 *
 */
public class ValvobexWebBannerView extends ValvobexBannerView {
	
	/**
	 * Timer for removing the banner view
	 */
	private long closeInterval;
	
	/**
	 * Timer for changing the banner view
	 */
	private long changeInterval;
	
	/**
	 * Inflates the web banner layout and sets the close button
	 * @param activity
	 */
	public ValvobexWebBannerView(Activity activity) {
		super(activity);
		LayoutInflater inflater = (LayoutInflater)LayoutInflater.from(activity);
		inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_web_banner"), this);
		
		View close = findViewById(ValvobexResources.getResourceId("id/valvobexAppClose"));
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				hide();
			}
		});
	}
	
	@Override
	public void show() {
		// Nothing is scheduled, loaded or marked displayed unless banners are enabled and banner
		// settings exist.
		if (!ValvobexPreferences.instance.applicationData.bannerEnabled ||
			ValvobexPreferences.instance.applicationData.bannerData == null) {
			return;
		}
			
		// Intervals are given in seconds and posted in milliseconds; for example, 2.5 becomes
		// 2500, and 0 means no timer.
		this.closeInterval = (long)(ValvobexPreferences.instance.applicationData.bannerData.closeInterval * 1000);
		this.changeInterval = (long)(ValvobexPreferences.instance.applicationData.bannerData.changeInterval * 1000);
		
		// A close interval of 0 leaves the banner up until the close button or a click hides it.
		if (this.closeInterval != 0) {
			postDelayed(new Runnable() {	
				@Override
				public void run() {
					hide();
				}
				
			}, this.closeInterval);
		}
		setChangeTask();
		setBannerData();
		
		this.isBannerDisplayed = true;
	}
	
	/**
	 * Posts a single reload; changeBanner calls this again afterwards, so reloads repeat every
	 * changeInterval. For example, close 10 s and change 4 s gives reloads at about 4 s and 8 s
	 * before the hide at 10 s, while close 10 s and change 15 s gives no reload at all.
	 */
	private void setChangeTask() {
		
		// No change in case banner is going to be removed
		if (this.closeInterval != 0 && this.changeInterval >= this.closeInterval) {
			return;
		}
		
		// No change at all
		if (this.changeInterval == 0) {
			return;
		}
		
		// Set the task according to the interval
		postDelayed(new Runnable() {	
			@Override
			public void run() {
				// A reload that fires after the banner stops being marked displayed does nothing
				// and posts no further reload.
				if (isBannerDisplayed)
				changeBanner();
			}
		}, this.changeInterval);
		
	}
	
	/**
	 * Reloads the banner content
	 */
	protected void changeBanner() {
		setBannerData();
		setChangeTask();
	}
	
	private void setBannerData() {
		String url = ValvobexAppAdsUtils.getApplovinUrl(null, "html");
		
		// The WebView is configured again on every reload, each time with fresh client objects.
		WebView web = (WebView)findViewById(ValvobexResources.getResourceId("id/valvobexAppImage"));
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebChromeClient(new WebChromeClient());
		web.setWebViewClient(new WebViewClient(){
			
			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
				
               // Manual handling of redirection: open the clicked url in the app discovery screen
               if (url != null) {
                   hide();
                   ValvobexAppAdsUtils.clickWeb(2);
                   Intent intent = new Intent(activity, ValvobexAppDiscoveryActivity.class);
                   intent.putExtra("clickUrl", url);
                   activity.startActivity(intent);
               }

               // Returning true stops the WebView from navigating itself, even when the URL is
               // null.
               return true;
            }
            
            @Override
            public void onPageFinished(WebView view, String url)
            {
                 // Show the banner once the ad page has loaded
                 if (url != null && url.startsWith("http://a.applovin")) {
                	 placeBanner();
                 }
            }
		});
		
		// The impression is recorded when the load starts, before the page has finished or been
		// shown.
		ValvobexAppAdsUtils.impressWeb(2);
		web.loadUrl(url);
	}
	
	private void placeBanner() {
		// On reloads the view is already attached, so only the first finished page adds it.
		if (isViewAdded || ValvobexPreferences.instance.applicationData == null || ValvobexPreferences.instance.applicationData.bannerData == null) {
			return;
		}
		
		FrameLayout view = (FrameLayout)this.activity.findViewById(android.R.id.content);
		int gravity = Gravity.CENTER_HORIZONTAL;
		String animationName = null;
		
		View total = findViewById(ValvobexResources.getResourceId("id/valvobexAppTotal"));
		
		ViewGroup.LayoutParams totalParams = total.getLayoutParams();
		
		if (ValvobexPreferences.instance.applicationData.bannerData.position == 1)
		{
			//TOP
			totalParams.height = ValvobexUtils.dpToPx(50, getContext());
			gravity |= Gravity.TOP;
			animationName = "anim/valvobex_banner_slide_in_from_top";
		}
		else if (ValvobexPreferences.instance.applicationData.bannerData.position == 2)
		{
			//BOTTOM				
			totalParams.height = ValvobexUtils.dpToPx(50, getContext());
			gravity |= Gravity.BOTTOM;
			animationName = "anim/valvobex_banner_slide_in_from_bottom";
		}
		else if (ValvobexPreferences.instance.applicationData.bannerData.position == 3)
		{
			//CENTER				
			totalParams.height = ValvobexUtils.dpToPx(50, getContext());
			gravity |= Gravity.CENTER_VERTICAL;
			animationName = "anim/valvobex_banner_slide_in_center";
		}
		else if (ValvobexPreferences.instance.applicationData.bannerData.position == 4) {
			// Position 4 lets the banner take the full height instead of 50 dp.
			totalParams.height = LayoutParams.FILL_PARENT;
			gravity |= Gravity.CENTER_VERTICAL;
			animationName = "anim/valvobex_banner_slide_in_center";
		}
		else
			return;		
		
		total.setLayoutParams(totalParams);		
		
		FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
					 LayoutParams.FILL_PARENT,
					 LayoutParams.WRAP_CONTENT,
					 gravity);
		
		// The flag is set before addView, so a repeat call finds the view already added.
		this.isViewAdded = true;
		view.addView(this, layoutParam);		
		
		if (animationName != null) {
			Animation animation = AnimationUtils.loadAnimation(getContext(), ValvobexResources.getResourceId(animationName));
			startAnimation(animation);
		}
	}

}
