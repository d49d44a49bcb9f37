/*
 * A single tile in the suggested-users row: it inflates its own layout, shows one user's image and
 * opens that user's profile when tapped. setUser must run before updateImage, because it stores
 * the user and finds the image view that updateImage reuses.
 */
package com.valvobex.features.feed;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valvobex.api.ValvobexUser;
import com.valvobex.features.profile.ValvobexProfileActivity;
import com.valvobex.general.ValvobexResources;
import com.valvobex.general.ValvobexUserIdentifier;
import com.valvobex.utils.ValvobexDisplayUtils;

public class ValvobexSuggestedUserView extends RelativeLayout {


	private ValvobexUser user;
	private ValvobexFeedActivity activity;
	private LayoutInflater layoutInflater;
	private ImageView imageView;

	public ValvobexSuggestedUserView(ValvobexFeedActivity activity) {
		super(activity);

		this.activity = activity;

		layoutInflater = LayoutInflater.from(this.activity);
		layoutInflater.inflate(ValvobexResources.getResourceId("layout/valvobex_suggested_user"), this);
	}	

	public void setUser(ValvobexUser aUser) {
		user = aUser;
		imageView = (ImageView)findViewById(ValvobexResources.getResourceId("id/valvobexUserImage"));
		ValvobexDisplayUtils.getUserImage(user, imageView, activity);

		// Starts the profile from the feed activity for a result, with a ValvobexUserIdentifier
		// built from this tile's user as the "user" extra, so the result is delivered to that
		// activity.
		this.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, ValvobexProfileActivity.class);
				intent.putExtra("user", new ValvobexUserIdentifier(user));
				activity.startActivityForResult(intent, 101);
			}
		});
	}
	
	public void updateImage() {
		// Reloads the same user into the same view, passing null where setUser passes the
		// activity.
		ValvobexDisplayUtils.getUserImage(user, imageView, null);
	}
}
