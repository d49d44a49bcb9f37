package com.valvobex.features.quiz;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvobex.general.ValvobexResources;

/**
 * A hint of the quiz: icon, name and price in coins.
 */
public class ValvobexHintButton extends LinearLayout {

    public ValvobexHintButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ValvobexResources.getResourceId("layout/valvobex_hint_button"), this);
    }

    public void setImageResource(int resId) {
        ((ImageView) findViewById(ValvobexResources.getResourceId("id/valvobexHintImage"))).setImageResource(resId);
    }

    public void setText(String text) {
        ((TextView) findViewById(ValvobexResources.getResourceId("id/valvobexHintText"))).setText(text);
    }

    public void setCoins(int coins) {
        ((TextView) findViewById(ValvobexResources.getResourceId("id/valvobexHintCoins"))).setText("" + coins);
    }

    /**
     * Shows the hint as available or not. The button stays clickable: its
     * click handler checks whether the hint can be used.
     */
    public void setButtonEnabled(boolean enabled) {
        findViewById(ValvobexResources.getResourceId("id/valvobexHintImage")).setEnabled(enabled);
        findViewById(ValvobexResources.getResourceId("id/valvobexHintText")).setEnabled(enabled);
        findViewById(ValvobexResources.getResourceId("id/valvobexHintCoins")).setEnabled(enabled);
    }
}
