/*
 * A layout row that inflates a resource looked up by name into itself, then writes a description
 * and a price string into two of its child TextViews.
 */
package com.valvobex.features.quiz;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvobex.general.ValvobexResources;

public class ValvobexQuizStoreItem extends LinearLayout {
    public ValvobexQuizStoreItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated children here, which the setters need so
        // that findViewById can locate their TextViews.
        inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_quiz_store_item"), this);
    }

    public void setText(String aText) {
        ((TextView) findViewById(ValvobexResources.getResourceId("id/valvobexStoreOptionDescription"))).setText(aText);
    }

    /**
     * The price is shown exactly as given, as text.
     */
    public void setPrice(String aPriceText) {
        ((TextView) findViewById(ValvobexResources.getResourceId("id/valvobexStoreOptionPrice"))).setText(aPriceText);
    }
}
