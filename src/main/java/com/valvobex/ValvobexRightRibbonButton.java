package com.valvobex;

import android.content.Context;
import android.util.AttributeSet;

/**
 * This class represents the right ribbon button.
 *
 */
public class ValvobexRightRibbonButton extends ValvobexActivationButton {

	public ValvobexRightRibbonButton(Context context, AttributeSet attrs) {
		super(context, attrs, "layout/valvobex_ribbon_right_button");
	}

}
