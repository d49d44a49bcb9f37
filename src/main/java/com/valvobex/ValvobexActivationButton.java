package com.valvobex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexDisplayUtils;

/**
 * Base of the buttons that open the side panel. The subclasses are declared
 * in the host's layout; the Valvobex object given the button makes a click
 * open the panel, and the panel keeps the badge and the icon updated.
 */
public abstract class ValvobexActivationButton extends RelativeLayout {

    public ValvobexActivationButton(Context context, AttributeSet attrs, String layoutName) {
        super(context, attrs);
        ValvobexResources.instance.initResourceIds(context);
        LayoutInflater.from(context).inflate(ValvobexResources.getResourceId(layoutName), this);
        setBadge(0);
    }

    /**
     * Shows the number of new items on the button (hidden when 0).
     */
    public void setBadge(int total) {
        TextView badge = (TextView) findViewById(ValvobexResources.getResourceId("id/valvobexActivationBadge"));
        if (total == 0) {
            badge.setVisibility(View.GONE);
        } else {
            badge.setText("" + total);
            badge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the activation icon chosen for the application.
     */
    public void setIcon() {
        ((ImageView) findViewById(ValvobexResources.getResourceId("id/valvobexIcon")))
                .setImageResource(ValvobexResources.getResourceId(ValvobexDisplayUtils.getIcon()));
    }
}
