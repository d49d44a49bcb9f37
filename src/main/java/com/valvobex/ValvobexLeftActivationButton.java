/*
 * Activation button for the left side of the dual button. It inflates the shared activation
 * layout, then shows the right dash and hides the left one, the mirror of the right-hand variant.
 */
package com.valvobex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valvobex.general.ValvobexResources;

/**
 * This class represents the left button in the dual button.
 *
 */
public class ValvobexLeftActivationButton extends ValvobexActivationButton {

	public ValvobexLeftActivationButton(Context context, AttributeSet attrs) {
		super(context, attrs, "layout/valvobex_activation_button");
		
		findViewById(ValvobexResources.getResourceId("id/valvobexRightDash")).setVisibility(View.VISIBLE);
		findViewById(ValvobexResources.getResourceId("id/valvobexLeftDash")).setVisibility(View.GONE);
	}

}
