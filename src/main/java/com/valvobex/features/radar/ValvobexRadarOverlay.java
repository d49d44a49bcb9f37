/*
 * Builds the radar overlay image. It fills a bitmap the size of the map view with black at alpha
 * 64, draws a mask image over each eligible on-screen user, and then inverts every pixel's alpha.
 * The activity shows the result over the map together with the list of users that were
 * highlighted.
 */
package com.valvobex.features.radar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.valvobex.api.ValvobexUser;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ValvobexRadarOverlay {
	/**
	 * Returns null if the map view is missing or if no user qualifies. A user qualifies when not
	 * anonymous, not yourself and not a favorite, and when the marker lies fully inside the area
	 * between the 80 dp top bar and the bottom 55 dp, and within the width. For example, at 3 px
	 * per dp the marker is 165 px wide, so a point at x = 50 fails because 50 - 82 < 0.
	 */
	public static BackgroundResponse createBackground(Context context, SupportMapFragment mapFragment, Set<ValvobexUser> allUsers){
		final Bitmap mask = BitmapFactory.decodeResource(context.getResources(), ValvobexResources.getResourceId("drawable/valvobex_radar_mask"));

		if (mapFragment != null && mapFragment.getView() != null){
			int width = mapFragment.getView().getMeasuredWidth();
			int height = mapFragment.getView().getMeasuredHeight();
			Canvas canvas = new Canvas();
			Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			canvas.setBitmap(image);
			canvas.drawARGB(64, 0, 0, 0);
			int topBarSize = ValvobexUtils.dpToPx(80, context);
			int markerSize = ValvobexUtils.dpToPx(55, context);
			int bottomBarSize = height -  ValvobexUtils.dpToPx(55, context);
			BackgroundResponse resp = new BackgroundResponse();
			
			for (ValvobexUser user : allUsers){
				if (!user.isAnonymous() && !user.isMe() && !user.isFavorite){
					LatLng latLng = new LatLng(user.location.latitude, user.location.longitude);
					Point p = mapFragment.getMap().getProjection().toScreenLocation(latLng);
					if (p.y - markerSize >= topBarSize && p.y <= bottomBarSize && p.x - markerSize / 2 >= 0 && p.x + markerSize / 2 <= width){
						// The mask is centered on the point horizontally and raised by half the
						// marker size, matching a marker drawn above its anchor point.
						canvas.drawBitmap(mask, p.x - mask.getWidth() / 2, p.y - mask.getHeight() / 2 - markerSize / 2, null);
						resp.users.add(user);
					}
				}
			}
			if (resp.users.size() == 0)
				return null;
			
			resp.bitmap = invert(image);
			return resp;
		}
		
		return null;
	}
	
	/**
	 * Works on a mutable copy, sets each pixel's alpha to 255 minus its alpha and leaves RGB
	 * unchanged. For example, the background 0x40000000 becomes 0xBF000000.
	 */
	public static Bitmap invert(final Bitmap anImage){
        final Bitmap mInvertedImage  = anImage.copy(Bitmap.Config.ARGB_8888, true);

        int currentPixel;
        int bitmapWidth = mInvertedImage.getWidth();
        int bitmapHeight = mInvertedImage.getHeight();
        final int picture[] = new int[bitmapWidth * bitmapHeight];

        mInvertedImage.getPixels(picture, 0, bitmapWidth,0, 0, bitmapWidth, bitmapHeight);
        

        for (int pixel = 0; pixel < picture.length; pixel++) {
            currentPixel = picture[pixel];
           
        
            int clr = (currentPixel >> 24) & 0xff;
            clr = (0xff - clr) & 0xff;
           
            picture[pixel] = (currentPixel & 0x00FFFFFF) |(clr << 24);
        }

        mInvertedImage.setPixels(picture, 0, bitmapWidth, 0, 0,bitmapWidth, bitmapHeight);

        return mInvertedImage;
	}
	
	public static class BackgroundResponse{
		public Bitmap bitmap;
		public List<ValvobexUser> users = new ArrayList<ValvobexUser>();
	}
}
