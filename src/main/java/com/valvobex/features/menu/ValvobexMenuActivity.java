/*
 * Builds the menu screen: it inflates the valvobex_menu layout, then creates a ValvobexPanel for
 * this activity and adds it to that layout's valvobexLayout container. That container must exist
 * in the layout, since the ViewGroup cast and addView depend on it.
 */
package com.valvobex.features.menu;

import android.os.Bundle;
import android.view.ViewGroup;

import com.valvobex.features.ValvobexFeatureActivity;
import com.valvobex.general.ValvobexResources;
import com.valvobex.panel.ValvobexPanel;

public class ValvobexMenuActivity extends ValvobexFeatureActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ValvobexResources.getResourceId("layout/valvobex_menu"));

		ViewGroup layout = (ViewGroup) findViewById(ValvobexResources.getResourceId("id/valvobexLayout"));
		ValvobexPanel panel = new ValvobexPanel(ValvobexMenuActivity.this, null, false ,false);
		layout.addView(panel);
		
	}

}
