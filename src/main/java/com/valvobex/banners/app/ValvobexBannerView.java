package com.valvobex.banners.app;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;

/**
 * This is the base class for valvobex banner view
 *
 */
public class ValvobexBannerView extends RelativeLayout {
	
	/**
	 * The maximal width of the banner
	 */
	private static final int MAX_WIDTH = 720;
	
	/**
	 * The activity on which the banner view is set
	 */
	protected Activity activity;
	
	/**
	 * Indicates if the banner view is currently displayed on the screen
	 */
	protected boolean isBannerDisplayed;
	
	/**
	 * Indicates if the banner view is currently added to the view of the given activity
	 */
	protected boolean isViewAdded;
	

	public ValvobexBannerView(Activity activity) {
		super(activity);
		this.activity = activity;
	}
	
	/**
	 * Displays the banner for some time
	 */
	public void show() {
		// to be overriden
		
	}
	
	/**
	 * Returns whether or not the banner is displayed.
	 * 
	 * @return the banner view true if it is displayed, else false.
	 */
	public boolean isBannerDisplayed() {
		return isBannerDisplayed;
	}
	
	/**
	 * Hides the banner
	 */
	public void hide() {
		String animationName = null;
		
		if (ValvobexPreferences.instance.applicationData.bannerData.position == 1)
		{
			animationName = "anim/valvobex_banner_slide_out_to_top";
		}
		else if (ValvobexPreferences.instance.applicationData.bannerData.position == 2)
		{
			animationName = "anim/valvobex_banner_slide_out_to_bottom";
		}
		else if (ValvobexPreferences.instance.applicationData.bannerData.position == 3)
		{
			animationName = "anim/valvobex_banner_slide_out_center";
		}
		else if (ValvobexPreferences.instance.applicationData.bannerData.position == 4)
		{
			animationName = "anim/valvobex_banner_slide_out_center";
		}
		
		if (animationName != null) {
			Animation animation = AnimationUtils.loadAnimation(getContext(), ValvobexResources.getResourceId(animationName));
			
			animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
			
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					new Handler().post(new Runnable() {						
						@Override
						public void run() {
							FrameLayout view = (FrameLayout)activity.findViewById(android.R.id.content);
							view.removeView(ValvobexBannerView.this);
							isViewAdded = false;
						}
					});
				}
			});
			
			startAnimation(animation);
		}
		
		this.isBannerDisplayed = false;
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Limit the width to MAX_WIDTH
		int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		if(MAX_WIDTH < measuredWidth){
            int measureMode =  View.MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(MAX_WIDTH, measureMode);
        }
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}	

}
