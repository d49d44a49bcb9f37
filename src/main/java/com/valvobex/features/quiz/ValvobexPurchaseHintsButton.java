package com.valvobex.features.quiz;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvobex.general.ValvobexResources;

/**
 * Button with a text and a price (coins to buy, or a quiz to unlock).
 */
public class ValvobexPurchaseHintsButton extends LinearLayout {

    public ValvobexPurchaseHintsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ValvobexResources.getResourceId("layout/valvobex_purchase_hints_button"), this);
    }

    public void setText(String text) {
        ((TextView) findViewById(ValvobexResources.getResourceId("id/scringoPurchaseHintsText1"))).setText(text);
    }

    public void setPrice(String price) {
        ((TextView) findViewById(ValvobexResources.getResourceId("id/scringoPurchaseHintsText2"))).setText(price);
    }

    /**
     * A disabled button does not react to clicks and shows its children disabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        findViewById(ValvobexResources.getResourceId("id/valvobexQuizPurchaseLayout")).setEnabled(enabled);
        findViewById(ValvobexResources.getResourceId("id/scringoPurchaseHintsText1")).setEnabled(enabled);
        findViewById(ValvobexResources.getResourceId("id/scringoPurchaseHintsText2")).setEnabled(enabled);
    }
}
