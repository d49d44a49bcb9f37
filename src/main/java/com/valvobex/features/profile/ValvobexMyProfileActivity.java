/*
 * Shows the user's own profile by reusing the menu layout with a ValvobexPanel. It observes
 * ValvobexController from onCreate until onDestroy. When user data arrives and the stored user is
 * anonymous, it finishes itself; the other observer callbacks do nothing.
 */
package com.valvobex.features.profile;

import android.os.Bundle;
import android.view.ViewGroup;

import com.valvobex.controller.ValvobexController;
import com.valvobex.controller.ValvobexControllerObserver;
import com.valvobex.features.ValvobexFeatureActivity;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.panel.ValvobexPanel;

public class ValvobexMyProfileActivity extends ValvobexFeatureActivity implements ValvobexControllerObserver {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ValvobexResources.getResourceId("layout/valvobex_menu"));

        ViewGroup layout = (ViewGroup) findViewById(ValvobexResources.getResourceId("id/valvobexLayout"));
		ValvobexPanel panel = new ValvobexPanel(ValvobexMyProfileActivity.this, null, false, true);
        layout.addView(panel);
        
		// Add as observer - close activity when the user becomes anonymous:
		ValvobexController.registerObserver(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ValvobexController.unregisterObserver(this);
	}

	@Override
	public void gotApplicationData() {
	}

    @Override
	public void gotUserData(boolean joined) {
	    // A null user does not close the screen; only an existing anonymous user does.
	    if(ValvobexPreferences.instance.user != null && ValvobexPreferences.instance.user.isAnonymous()) {
            finish();
	    }
	}

    @Override
	public void closeButtonClicked() {
	}
    @Override
	public void userCreated() {
	}

    @Override
	public void userScoreCoinsUpdated() {
	}
}
