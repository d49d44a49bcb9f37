/*
 * A custom view that shows the host app's image over a rounded, colored background. The
 * constructor inflates its layout into this RelativeLayout, so findViewById in the setters
 * resolves to that layout's child image views. setImage with a listener picks the image: the
 * configured appImage from ValvobexImageRepository, shown with rounded corners, or else the
 * installed app icon.
 */
package com.valvobex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;

public class ValvobexAppImage extends RelativeLayout {
	
	private LayoutInflater inflater;
	
	public ValvobexAppImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.inflater = LayoutInflater.from(context);
		
        inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_app_image"), this);
		
	}
		
	public void setImage(ValvobexImageRepositoryListener listener) {
    	
		Drawable appIcon;
		// A null or empty appImage falls back to the app icon; applicationData itself has to be
		// non-null before this call.
		if (ValvobexPreferences.instance.applicationData.appImage != null && !ValvobexPreferences.instance.applicationData.appImage.equals(""))
        {
            Bitmap appImage = ValvobexImageRepository.instance.getImage(ValvobexPreferences.instance.applicationData.appImage, true, listener);
            
            // When getImage returns null, the view is left unchanged here.
            if (appImage != null)
                setImage(appImage, true);
        }
        else
        {
        	appIcon = ValvobexImageUtils.getAppIcon(getContext());
        	setImage(appIcon);
        }
		
        
    }
	
	public void setImageBackground() {
		
		ImageView imageView = (ImageView) findViewById(ValvobexResources.getResourceId("id/valvobexAppImageBackground"));
		
		// The eight radii give an x and a y value for each of the four corners, all 5 pixels. The
		// 60 dp intrinsic size gives the shape a size when the image view draws it.
		float[] r = { 5, 5, 5, 5, 5, 5, 5, 5 };
		RoundRectShape rr = new RoundRectShape(r, null, null);
		ShapeDrawable drawable = new ShapeDrawable(rr);
		
		drawable.setIntrinsicHeight(ValvobexUtils.dpToPx(60, getContext()));
		drawable.setIntrinsicWidth(ValvobexUtils.dpToPx(60, getContext()));
		drawable.getPaint().setColor(ValvobexDisplayUtils.getLeadingColor());
		imageView.setImageDrawable(drawable);
	}
	 
    public void setImage(Drawable image) 
    {	
        ImageView imageView = (ImageView) findViewById(ValvobexResources.getResourceId("id/valvobexAppImage"));
        
        imageView.setImageDrawable(image);
    }
    
    public void setImage(Bitmap image, boolean round) 
    {	
        ImageView imageView = (ImageView) findViewById(ValvobexResources.getResourceId("id/valvobexAppImage"));
        
        if (round)
        {
        	try {
	        	// If rounding throws, the error is logged and the original square bitmap is shown.
	        	image = ValvobexImageUtils.getRoundedCornerBitmap(image, 5);
        	}
        	catch (Throwable e) {
				
        		ValvobexLogger.e("Could not round corners: ", e);
			}
        }
        
        imageView.setImageBitmap(image);
    }
}
