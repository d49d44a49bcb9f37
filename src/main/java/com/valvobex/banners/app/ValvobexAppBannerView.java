/*
 * Shows one app ad at a time as a banner inside the activity's content frame. show() returns early
 * if the banner is disabled, has no banner data, or no ad is ready. Otherwise it places the view
 * by bannerData.position, schedules an auto-hide and optional ad rotation, then fills the views
 * and records an impression. Rotation loops through changeBanner() and setChangeTask(). The shared
 * isBannerDisplayed flag, which the inherited hide() clears, stops the loop. Tapping the banner
 * reports a click and hides it; the close view only hides it.
 */
package com.valvobex.banners.app;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvobex.api.ValvobexAppAd;
import com.valvobex.controller.ValvobexAppAdsController;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexAppAdsUtils;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.ValvobexImageRepositoryListener;
import com.valvobex.utils.ValvobexLogger;
import com.valvobex.utils.ValvobexUtils;

import java.text.DecimalFormat;

/**
 * The App banner view
 *
 */
public class ValvobexAppBannerView extends ValvobexBannerView {
	
	/**
	 * Timer for removing the banner view
	 */
	private long closeInterval;
	
	/**
	 * Timer for changing the banner view
	 */
	private long changeInterval;
	
	/**
	 * Current Ad displayed by Banner View
	 */
	private ValvobexAppAd appAd;
	
	/**
	 * Kept as a field because the image-fetch callback reads it later, after setBannerData() has
	 * returned.
	 */
	private ImageView icon;
	

	/**
	 * Inflates the banner layout and sets the clickability
	 * @param activity
	 */
	public ValvobexAppBannerView(Activity activity) {
		super(activity);
		this.activity = activity;
		LayoutInflater inflater = (LayoutInflater)LayoutInflater.from(activity);
		inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_app_banner"), this);
		
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reports the ad held when the tap happens, which may be a rotated ad rather than
				// the first one. The same constant 2 is passed to impress() below.
				ValvobexAppAdsUtils.click(ValvobexAppBannerView.this.activity, appAd, 2);
				hide();
			}
		});
		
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
		if (!ValvobexPreferences.instance.applicationData.bannerEnabled ||
			ValvobexPreferences.instance.applicationData.bannerData == null) {
			return;
		}
		
		// Each call takes the controller's next ad. A null result stops show() before the view is
		// added or any timer is posted.
		appAd = ValvobexAppAdsController.instance.getAppAdForBanner();
		if (appAd == null) {
			ValvobexLogger.e("No ready ad to display");
			return;
		}
		
		placeBanner();
		// placeBanner() adds nothing for a position other than 1, 2 or 3. The view then has no
		// parent, so no timers run and isBannerDisplayed stays false.
		if (getParent() == null) {
			return;
		}
		
		// The settings are in seconds and the cast truncates, so 2.5 becomes 2500 ms and 0.0004
		// becomes 0.
		this.closeInterval = (long)(ValvobexPreferences.instance.applicationData.bannerData.closeInterval * 1000);
		this.changeInterval = (long)(ValvobexPreferences.instance.applicationData.bannerData.changeInterval * 1000);
		
		// A zero close interval means the banner stays until it is tapped or closed.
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
				// hide() may run before the delay ends, so the flag keeps a hidden banner from
				// rotating.
				if (isBannerDisplayed)
				changeBanner();
			}
		}, this.changeInterval);
		
	}

	
	/**
	 * Replaces the displayed ad with the next one, if there is one
	 */
	protected void changeBanner() {
		// A null ad ends rotation for good, because setChangeTask() is not called again and the
		// current ad stays.
		ValvobexAppAd nextAd = ValvobexAppAdsController.instance.getAppAdForBanner();
		if (nextAd == null) {
			return;
		}
		appAd = nextAd;
		setBannerData();
		// Reposting here makes rotation repeat every changeInterval until the banner is hidden.
		setChangeTask();
	}
	
	/**
	 * Sets the data in the banner ad according to the banner ad data
	 * It will fill the gui of he banner view
	 */
	private void setBannerData() {
		
		TextView name = (TextView)findViewById(ValvobexResources.getResourceId("id/valvobexAppName"));		
		name.setText(appAd.name);
		TextView subtitle = (TextView)findViewById(ValvobexResources.getResourceId("id/valvobexAppDescription"));		
		subtitle.setText(appAd.description);

		//Installs
		if (appAd.installs > 0){
			// Groups digits, so 1234567 is shown as "1,234,567+". An installs value of zero or
			// less hides the whole installs row.
			DecimalFormat formatter = new DecimalFormat("###,###,###,###");
			String installsStr = formatter.format(appAd.installs);
			if (installsStr != null) {
				findViewById(ValvobexResources.getResourceId("id/valvobexAppInstalls")).setVisibility(View.VISIBLE);
				TextView installsText = (TextView)findViewById(ValvobexResources.getResourceId("id/valvobexAppInstallsText"));		
				installsText.setText(installsStr +"+");
			}
		} else {
			findViewById(ValvobexResources.getResourceId("id/valvobexAppInstalls")).setVisibility(View.GONE);
		}

		//Rating		
		LinearLayout rating = (LinearLayout)findViewById(ValvobexResources.getResourceId("id/valvobexAppRating"));
		ValvobexAppAdsUtils.setRating(rating, appAd, true);

		//Price
		String priceStr = (String)getContext().getString(ValvobexResources.getResourceId("string/valvobex_text_free_app_price"));
		// Free ads show the localized free text, and any other ad shows its price string as given.
		if (!appAd.isFree){
			priceStr = appAd.price;
		}
		TextView price = (TextView)findViewById(ValvobexResources.getResourceId("id/valvobexAppPrice"));		
		price.setText(priceStr);
		
		// -1 keeps the name color from the layout.
		if (ValvobexPreferences.instance.applicationData.leadingColor != -1){
			int leadingColor = ValvobexDisplayUtils.getLeadingColor();
			name.setTextColor(leadingColor);
		}
		
		icon = (ImageView)findViewById(ValvobexResources.getResourceId("id/valvobexAppIcon"));
		// When the image is fetched, getImage is called again on the UI thread with a null
		// listener, so this callback is not registered again. It reads appAd at that moment, so a
		// rotation in between loads the newer ad's icon.
		ValvobexDisplayUtils.getImage(appAd.icon, icon, new ValvobexImageRepositoryListener() {
			
			@Override
			public void onImageFetched() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ValvobexDisplayUtils.getImage(appAd.icon, icon, null);	
					}
				});
				

			}
		});
		
		// Runs on every fill, so each rotation records its own impression.
		ValvobexAppAdsUtils.impress(appAd, 2);
	}
	
	private void placeBanner() {
		
		
		FrameLayout view = (FrameLayout)this.activity.findViewById(android.R.id.content);
		int gravity = Gravity.CENTER_HORIZONTAL;
		String animationName = null;
		
		View bg = findViewById(ValvobexResources.getResourceId("id/valvobexAppBg"));
		View layout = findViewById(ValvobexResources.getResourceId("id/valvobexAppLayout"));
		View total = findViewById(ValvobexResources.getResourceId("id/valvobexAppTotal"));
		
		RelativeLayout.LayoutParams bgLayoutParams = (LayoutParams) bg.getLayoutParams();
		RelativeLayout.LayoutParams layoutParams = (LayoutParams) layout.getLayoutParams();
		ViewGroup.LayoutParams totalLayoutParams = total.getLayoutParams();
		
		// Top and bottom are mirror images: the total height is 70 dp, the background gets
		// negative 9 dp side margins to reach past the edges, and an 8 or 10 dp offset is split
		// between the two views.
		if (ValvobexPreferences.instance.applicationData.bannerData.position == 1)
		{
			//TOP
			totalLayoutParams.height = ValvobexUtils.dpToPx(70, getContext());
			int h = -ValvobexUtils.dpToPx(9, getContext());
			int top = -ValvobexUtils.dpToPx(8, getContext());
			int bottom = ValvobexUtils.dpToPx(10, getContext());
			bgLayoutParams.setMargins(h,top,h,0);
			layoutParams.setMargins(0,0,0,bottom);
			gravity |= Gravity.TOP;
			animationName = "anim/valvobex_banner_slide_in_from_top";
		}
		else if (ValvobexPreferences.instance.applicationData.bannerData.position == 2)
		{
			//BOTTOM				
			totalLayoutParams.height = ValvobexUtils.dpToPx(70, getContext());
			int h = -ValvobexUtils.dpToPx(9, getContext());
			int bottom = -ValvobexUtils.dpToPx(10, getContext());
			int top = ValvobexUtils.dpToPx(8, getContext());
			bgLayoutParams.setMargins(h,0,h,bottom);
			layoutParams.setMargins(0,top,0,0);
			gravity |= Gravity.BOTTOM;
			animationName = "anim/valvobex_banner_slide_in_from_bottom";
		}
		else if (ValvobexPreferences.instance.applicationData.bannerData.position == 3)
		{
			//CENTER				
			int h = -ValvobexUtils.dpToPx(9, getContext());
			int bottom = ValvobexUtils.dpToPx(10, getContext());
			int top = ValvobexUtils.dpToPx(8, getContext());
			bgLayoutParams.setMargins(h,0,h,0);
			layoutParams.setMargins(0,top,0,bottom);
			// Center uses a taller 80 dp box because both vertical offsets apply to the inner
			// layout.
			totalLayoutParams.height = ValvobexUtils.dpToPx(80, getContext());
			gravity |= Gravity.CENTER_VERTICAL;
			animationName = "anim/valvobex_banner_slide_in_center";
		}
		else
			return;		
		
		total.setLayoutParams(totalLayoutParams);		
		bg.setLayoutParams(bgLayoutParams);
		layout.setLayoutParams(layoutParams);
		
		// Full width, but the base class onMeasure caps the width at 720 px. The gravity combines
		// horizontal centering with the vertical choice made above.
		FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
					 LayoutParams.FILL_PARENT,
					 LayoutParams.WRAP_CONTENT,
					 gravity);
		
		
		view.addView(ValvobexAppBannerView.this, layoutParam);
		

		
		// animationName is always set when this point is reached, because the else branch returned
		// early.
		if (animationName != null) {
			Animation animation = AnimationUtils.loadAnimation(getContext(), ValvobexResources.getResourceId(animationName));
			startAnimation(animation);
		}
	}

}
