/*
 * A like button that shows an object's like count and toggles the current user's like on click.
 * setLikeObject stores the object's id, type and description, reads the cached liked flag from
 * preferences, and fetches the count. A click sends a like or an unlike through the shared
 * protocolWrapper, whose callbacks flip the flag, save it, adjust the count and redraw. From each
 * request until displayLikes runs on the handler, the button stays disabled and shows progress.
 * setLikeObject must run before any click, because the click uses objectId.
 */
package com.valvobex;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexLikeObject;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;

public class ValvobexLikeButton extends RelativeLayout {

	public enum ValvobexLikeObjectType {
		NONE,      /**< None. */
		IMAGE,     /**< Image */
		VIDEO,     /**< video. */
		POST,      /**< Post. */
		TOPIC,     /**< Topic. */
		COMMENT,   /**< Comment. */
		OTHER,     /**< Other (user defined). */
	};	
	
	private LayoutInflater inflater = LayoutInflater.from(getContext());
		
	private String objectId;
	private ValvobexLikeObjectType objectType;
	private String objectDesc;
	protected boolean isLike;
	private int numLikes;
	
	protected Handler handler = new Handler();
	
	public ValvobexLikeButton(final Context context, AttributeSet attrs) {
		super(context, attrs);
	
		// Resource ids must be initialized before any getResourceId lookup below, including the
		// layout inflation.
		ValvobexResources.instance.initResourceIds(getContext());
		
		inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_like_button"), this);
	
		OnClickListener listener = new OnClickListener() {
			public void onClick(View arg0) {

				setEnabled(false);
				setProgressVisibility(true);				
				
				// The request is chosen from the current flag, which flips only in onDone, so a
				// failed request leaves it unchanged.
				if (isLike) {
					protocolWrapper.unlike(objectId);
					
				} else {
					protocolWrapper.like(objectId, objectType, objectDesc);										
				}
			}
		};			
		
		setOnClickListener(listener);
	}

	protected void displayLikes() {
		handler.post(new Runnable() {
			public void run() {

				updateLikeImage();
				
				((TextView) findViewById(ValvobexResources.getResourceId("id/valvobexLikeNumber"))).setText("" + numLikes);
				
				setEnabled(true);
				setProgressVisibility(false);
			}			
		});		
	}
	
	public void setLikeObject(Valvobex valvobex, String aObjectId) {
		setLikeObject(valvobex, aObjectId, null, null);
	}
	
	public void setLikeObject(Valvobex valvobex, String aObjectId, ValvobexLikeObjectType aObjectType, String aDesc) {
		objectId = aObjectId;
		objectType = aObjectType;
		objectDesc = aDesc;
		
		// The liked state comes from locally stored preferences, not from the server.
		isLike = ValvobexPreferences.instance.userInfo.getObjectLiked(objectId);
		
		getLikes();
	}
	
	private void getLikes() {
		setEnabled(false);
		setProgressVisibility(true);

		ValvobexProtocolWrapper aProtocol = new ValvobexProtocolWrapper(new ValvobexEventListener() {
			public void gotLikes(final ValvobexLikeObject likeObject) {
				// The count is assigned on the handler's thread, and displayLikes then posts a
				// second runnable to redraw.
				handler.post(new Runnable() {
					public void run() {
						numLikes = likeObject.numLikes;
						displayLikes();
					}
				});
			}
			
			public void onError(String error) {
				// A server error refetches after 3000 ms, and a failed send refetches after 1000
				// ms, with no limit on attempts.
				retry(3000);
			}	
			
		});
		
		boolean didSend = aProtocol.getLikes(objectId);
		if (!didSend) {
			retry(1000);
		}
		
		// The cached liked image shows at once while the count is still loading.
		updateLikeImage();
	}
	
	private ValvobexProtocolWrapper protocolWrapper = new ValvobexProtocolWrapper(new ValvobexEventListener() {
		public void onDone() {
			isLike = !isLike;
			ValvobexPreferences.instance.userInfo.setObjectLiked(objectId, isLike);
			if (isLike) {
				numLikes++;
			} else {
				// The count is clamped at zero, so unliking at a count of 0 leaves 0 instead of
				// -1.
				numLikes--;
				if (numLikes < 0) {
					numLikes = 0;					
				}
			}
			
			displayLikes();
		}

		// On error the flag and count are kept, and displayLikes only re-enables the button and
		// hides progress.
		public void onError(String error) {
			displayLikes();
		}
	});
	
	private void updateLikeImage() {
		ImageView like = ((ImageView) findViewById(ValvobexResources.getResourceId("id/valvobexLikeImage")));
		if (isLike) {
			like.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_like_on"));
		} else {
			like.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_like_off"));
		}
	}
	
	private void retry(int millis) {
		handler.postDelayed(new Runnable() {
			public void run() {
				getLikes();
			}
		}, millis);			
	}
	
	/**
	 * The count text and the progress view swap places, so only one of them is visible at a time.
	 */
	private void setProgressVisibility(boolean progress) {
		if (progress) {
			findViewById(ValvobexResources.getResourceId("id/valvobexLikeNumber")).setVisibility(View.GONE);
			findViewById(ValvobexResources.getResourceId("id/valvobexLikeProgress")).setVisibility(View.VISIBLE);
		} else {			
			findViewById(ValvobexResources.getResourceId("id/valvobexLikeNumber")).setVisibility(View.VISIBLE);			
			findViewById(ValvobexResources.getResourceId("id/valvobexLikeProgress")).setVisibility(View.GONE);
		}		
	}
}
