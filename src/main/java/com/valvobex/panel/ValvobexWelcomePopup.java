/*
 * Inflates one of two welcome layouts into the activity's content view, fills in the app name and
 * the side the panel opens from, then slides it in from the top. It also records in the
 * preferences that the welcome was displayed, before scheduling its removal. A tap or a delayed
 * runnable posted on the popup view removes it. hidePopup cancels that runnable and clears the
 * popup field, so whichever trigger comes second finds null and does nothing.
 */
package com.valvobex.panel;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvobex.api.ValvobexApplicationData;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;

/**
 * The popup that welcomes a new user and tells from which side the panel
 * opens. It is laid over the activity's content for the configured duration,
 * and it is shown only once.
 */
public class ValvobexWelcomePopup {

    private View popup;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hidePopup();
        }
    };

    public ValvobexWelcomePopup(Activity activity) {
        ValvobexApplicationData appData = ValvobexPreferences.instance.applicationData;
        // Only welcomePopupType 2 selects the second layout; any other value, including 0, falls
        // back to the first.
        String layoutName = appData.welcomePopupType == 2 ? "layout/valvobex_welcome_popup_2"
                : "layout/valvobex_welcome_popup_1";
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Content is passed as the parent so the root's layout attributes resolve, but attach is
        // false because the view is added further down with its own top-centre params.
        popup = LayoutInflater.from(activity).inflate(ValvobexResources.getResourceId(layoutName), content, false);

        ((TextView) popup.findViewById(ValvobexResources.getResourceId("id/scringoWelcome1"))).setText(String.format(
                activity.getString(ValvobexResources.getResourceId("string/valvobex_text_welcome_popup_title")),
                appData.appName));
        // the panel is at the left edge when it opens to the right
        ((TextView) popup.findViewById(ValvobexResources.getResourceId("id/scringoWelcome2"))).setText(activity
                .getString(ValvobexResources.getResourceId(appData.opensRight ? "string/valvobex_text_welcome_popup_left"
                        : "string/valvobex_text_welcome_popup_right")));
        popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePopup();
            }
        });

        content.addView(popup, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        // The animation runs on the inner layout, not the popup root that was added to content.
        popup.findViewById(ValvobexResources.getResourceId("id/valvobexWelcomePopupLayout")).startAnimation(
                AnimationUtils.loadAnimation(activity,
                        ValvobexResources.getResourceId("anim/valvobex_slide_in_from_top")));

        // The flag is saved as soon as the popup is shown, so it counts as displayed even if the
        // activity closes before the timer fires.
        ValvobexPreferences.instance.welcomeDisplayed = true;
        ValvobexPreferences.instance.write();

        // The duration is in seconds, and zero or negative means 3 s; for example, 1.5 gives a
        // delay of 1500 ms.
        double duration = appData.welcomePopupDuration > 0 ? appData.welcomePopupDuration : 3;
        popup.postDelayed(hideRunnable, (long) (duration * 1000));
    }

    /**
     * Removes the popup, if it is still shown.
     */
    public void hidePopup() {
        if (popup != null) {
            // Cancelling matters after a tap, so the timer does not call hidePopup again; nulling
            // the field makes any later call a no-op.
            popup.removeCallbacks(hideRunnable);
            ((ViewGroup) popup.getParent()).removeView(popup);
            popup = null;
        }
    }
}
