package com.valvobex;

import android.content.Context;
import android.util.AttributeSet;

/**
 * This class represents the left ribbon button.
 *
 */
public class ValvobexLeftRibbonButton extends ValvobexActivationButton {

	public ValvobexLeftRibbonButton(Context context, AttributeSet attrs) {
		super(context, attrs, "layout/valvobex_ribbon_left_button");
	}

}
