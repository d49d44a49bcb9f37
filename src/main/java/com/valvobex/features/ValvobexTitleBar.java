package com.valvobex.features;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvobex.controller.ValvobexController;
import com.valvobex.general.ValvobexResources;

/**
 * The title bar at the top of every feature screen: a title, a close button
 * that closes all the feature screens, an optional right button with an icon,
 * a done button, a subtitle and a progress indicator.
 */
public class ValvobexTitleBar extends RelativeLayout {

    public ValvobexTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(ValvobexResources.getResourceId("layout/valvobex_title_bar"), this);

        findViewById(ValvobexResources.getResourceId("id/valvobexTitleLeftClose")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValvobexController.closePanel((Activity) getContext());
            }
        });
    }

    public void setTitle(String title) {
        ((TextView) findViewById(ValvobexResources.getResourceId("id/valvobexTitleText"))).setText(title);
    }

    /**
     * Starts or stops pulsing the icon of the right button.
     */
    public void setIconAnimation(boolean animate) {
        View icon = findViewById(ValvobexResources.getResourceId("id/valvobexTitleIcon"));
        if (animate) {
            icon.startAnimation(AnimationUtils.loadAnimation(getContext(), ValvobexResources.getResourceId("anim/valvobex_pulse")));
        } else {
            icon.clearAnimation();
        }
    }
}
