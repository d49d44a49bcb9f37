/*
 * Activation button for the right side of the dual button. It inflates the shared activation
 * layout, then hides the right dash and shows the left one, the mirror of the left-hand variant.
 */
package com.valvobex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valvobex.general.ValvobexResources;

/**
 * This class represents the right button in the dual button.
 *
 */
public class ValvobexRightActivationButton extends ValvobexActivationButton {

	public ValvobexRightActivationButton(Context context, AttributeSet attrs) {
		super(context, attrs, "layout/valvobex_activation_button");
		
		findViewById(ValvobexResources.getResourceId("id/valvobexRightDash")).setVisibility(View.GONE);
		findViewById(ValvobexResources.getResourceId("id/valvobexLeftDash")).setVisibility(View.VISIBLE);
	}

}
