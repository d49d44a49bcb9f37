/*
 * Builds the suggested-users strip for the feed. The constructor inflates the layout, puts the
 * application name into the welcome line and hides the suggestion section. setUsers then rebuilds
 * the horizontal row from the non-favorite users, shows or hides the section and wires a
 * follow-all button. After the next layout pass it scrolls the row so it is centered.
 * updateUserImages asks each tile that setUsers built to reload its image, so it expects setUsers
 * to have filled the row first.
 */
package com.valvobex.features.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvobex.api.ValvobexUser;
import com.valvobex.controller.ValvobexSuggestionsController;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexActionUtils;

import java.util.List;

public class ValvobexSuggestFeedView extends LinearLayout{

	/**
	 * Kept so each tile built in setUsers can be given the feed activity its constructor requires.
	 */
	private ValvobexFeedActivity activity;

	public ValvobexSuggestFeedView(ValvobexFeedActivity activity) {
		super(activity);

		this.activity = activity;

		LayoutInflater layoutInflater = LayoutInflater.from(activity);
		layoutInflater.inflate(ValvobexResources.getResourceId("layout/valvobex_suggest_feed"), this);

		// The welcome string resource is a format pattern, and the app name from preferences fills
		// its placeholder.
		String welcomeStr = String.format(getContext().getString(ValvobexResources.getResourceId("string/valvobex_text_welcome_to_app")), ValvobexPreferences.instance.applicationData.appName);
		((TextView)findViewById(ValvobexResources.getResourceId("id/valvobexAppName"))).setText(welcomeStr);

		// Stays hidden until setUsers finds at least one non-favorite user.
		findViewById(ValvobexResources.getResourceId("id/valvobexSuggest")).setVisibility(GONE);		
	}

	public void setUsers(List<ValvobexUser> users) {
		final LinearLayout usersLayout = (LinearLayout) findViewById(ValvobexResources.getResourceId("id/valvobexSuggestUsersLayout"));
		// Clears earlier tiles so that repeated calls do not stack duplicate tiles.
		usersLayout.removeAllViewsInLayout();

		boolean parity = true;
		int nUsers = 0;
		// Holds the list's monitor while iterating, so other code that locks the same list cannot
		// change it mid-loop.
		synchronized (users) {
			for (ValvobexUser valvobexUser : users) {
				if (!valvobexUser.isFavorite) {
					nUsers++;
					ValvobexSuggestedUserView userView = new ValvobexSuggestedUserView(activity);
					userView.setUser(valvobexUser);
					// Alternates between appending and inserting at the front. Users A, B, C, D
					// give A, then B A, then B A C, then D B A C, so the first user sits near the
					// middle and later users spread out to both sides.
					if (parity) {
						usersLayout.addView(userView);
					} else {
						usersLayout.addView(userView, 0);
					}

					if (parity) {
						parity = false;
					} else {
						parity = true;
					}
				}
			}
		}
		if (nUsers == 0) {
			findViewById(ValvobexResources.getResourceId("id/valvobexSuggest")).setVisibility(GONE);
		} else {
			final Button followAllButton = (Button)findViewById(ValvobexResources.getResourceId("id/valvobexFollowAll"));
			findViewById(ValvobexResources.getResourceId("id/valvobexSuggest")).setVisibility(VISIBLE);
			followAllButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Follows the controller's shared user list rather than the list passed to
					// setUsers, then hides the whole section.
					ValvobexActionUtils.followUsers(ValvobexSuggestionsController.instance.users);

					findViewById(ValvobexResources.getResourceId("id/valvobexSuggest")).setVisibility(GONE);
				}
			});

			String followAllText;
			// Two or more users get the counted format string, and exactly one user gets the plain
			// label.
			if (nUsers > 1) {
				followAllText = String.format(getContext().getString(ValvobexResources.getResourceId("string/valvobex_text_follow_all_people_button")), nUsers);
			} else {
				followAllText = getContext().getString(ValvobexResources.getResourceId("string/valvobex_text_follow_all_button"));
			}
			followAllButton.setText(followAllText);

			// Once layout is loaded, scroll the suggested user list so its middle is centered in this view
			ViewTreeObserver vto = getViewTreeObserver(); 
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
				public void onGlobalLayout() {
					// A row 1000 px wide in a 400 px view gives 500 - 200 = 300, the x offset that
					// lines up the row's middle with the view's. The cast requires the row's
					// parent to be a HorizontalScrollView.
					int width = usersLayout.getWidth() / 2 - getWidth() / 2;
					((HorizontalScrollView)usersLayout.getParent()).scrollTo(width, 0);
					ViewTreeObserver obs = getViewTreeObserver();
					// Removed after the first layout so that later layout passes do not reset the
					// user's own scrolling.
					obs.removeGlobalOnLayoutListener(this);	 
				} 
			});
		}
	}

	public void updateUserImages() {
		LinearLayout usersLayout = (LinearLayout) findViewById(ValvobexResources.getResourceId("id/valvobexSuggestUsersLayout"));
		// Every child is cast to ValvobexSuggestedUserView, which holds because setUsers adds only
		// those.
		for (int i = 0; i < usersLayout.getChildCount(); i++) {
			final ValvobexSuggestedUserView userView = (ValvobexSuggestedUserView) usersLayout.getChildAt(i);
			userView.updateImage();
		}
	}
}
