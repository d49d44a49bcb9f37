/*
 * Supplies the panel list's rows from the enabled-feature list in the shared preferences, read
 * anew on each call. getView shows either the feature part or the apps part of one shared layout
 * and binds it. The built-in "apps" feature gets a horizontal row of ad items copied from the ads
 * controller; every other feature gets an icon, a name and a count badge taken from the
 * controllers. Lifting a finger from the apps row starts waitForScrollEnd, which polls until the
 * scroll position stops and then notifies the panel. The panel can read that offset through
 * getAppAdScrollX.
 */
package com.valvobex.panel;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvobex.api.ValvobexAppAd;
import com.valvobex.api.ValvobexApplicationData.ValvobexFeature;
import com.valvobex.controller.ValvobexAppAdsController;
import com.valvobex.controller.ValvobexChatroomController;
import com.valvobex.controller.ValvobexFeedController;
import com.valvobex.controller.ValvobexFriendsController;
import com.valvobex.controller.ValvobexInboxController;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexAppAdsUtils;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.ValvobexUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the panel: one per enabled feature (icon, title, badge), and
 * for the "apps" feature a horizontal list of the app ads.
 */
public class ValvobexPanelAdapter extends BaseAdapter {

    /**
     * The two view types give the list separate recycling pools, even though both inflate the same
     * layout.
     */
    private static final int TYPE_FEATURE = 0;

    private static final int TYPE_APPS = 1;

    /** Width of one app ad, the same the panel uses to find the visible ads. */
    private static final int APP_AD_WIDTH_DP = 250;

    /**
     * Notified when the apps row stops scrolling.
     */
    private final ValvobexPanel panel;

    private final Activity activity;

    private final LayoutInflater inflater;

    /**
     * The apps row bound most recently. It is set in bindApps and stays null until then, which
     * getAppAdScrollX turns into 0.
     */
    private HorizontalScrollView appsScroll;

    public ValvobexPanelAdapter(ValvobexPanel panel, Activity activity) {
        this.panel = panel;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        // Read from the preferences on every call, so the row count follows that list without a
        // separate copy here.
        return ValvobexPreferences.instance.applicationData.enabledFeatures.size();
    }

    @Override
    public Object getItem(int position) {
        return ValvobexPreferences.instance.applicationData.enabledFeatures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        ValvobexFeature feature = (ValvobexFeature) getItem(position);
        // Only a built-in feature with id "apps" gets the apps row; a custom feature with that id
        // is drawn as a normal row.
        return !feature.custom && feature.id.equals("apps") ? TYPE_APPS : TYPE_FEATURE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflated against the parent for its layout params but not attached, because the list
            // view adds the row itself.
            view = inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_panel_item"), parent, false);
        }
        ValvobexFeature feature = (ValvobexFeature) getItem(position);
        // Both parts have their visibility set on every bind, so the row always shows exactly one
        // of them.
        if (getItemViewType(position) == TYPE_APPS) {
            view.findViewById(ValvobexResources.getResourceId("id/valvobexPanelFeatureParent")).setVisibility(View.GONE);
            view.findViewById(ValvobexResources.getResourceId("id/valvobexPanelAppsParent")).setVisibility(View.VISIBLE);
            bindApps(view, feature);
        } else {
            view.findViewById(ValvobexResources.getResourceId("id/valvobexPanelAppsParent")).setVisibility(View.GONE);
            view.findViewById(ValvobexResources.getResourceId("id/valvobexPanelFeatureParent")).setVisibility(View.VISIBLE);
            bindFeature(view, feature);
        }
        return view;
    }

    private void bindFeature(View view, ValvobexFeature feature) {
        ImageView icon = (ImageView) view.findViewById(ValvobexResources.getResourceId("id/valvobexPanelItemIcon"));
        // Custom features name their icon; built-in ones map their id to a drawable name.
        if (feature.custom) {
            icon.setImageResource(ValvobexDisplayUtils.getIconFromName(feature.icon));
        } else {
            icon.setImageResource(ValvobexResources.getResourceId(getIconName(feature.id)));
        }
        ((TextView) view.findViewById(ValvobexResources.getResourceId("id/valvobexPanelItemText"))).setText(feature.name);

        TextView badge = (TextView) view.findViewById(ValvobexResources.getResourceId("id/valvobexPanelItemBadge"));
        // Custom features never get a badge, and a count of 0 hides it.
        int count = feature.custom ? 0 : getBadgeNumber(feature.id);
        if (count == 0) {
            badge.setVisibility(View.GONE);
        } else {
            badge.setVisibility(View.VISIBLE);
            badge.setText(ValvobexDisplayUtils.getDisplayNumber(count));
            badge.setBackgroundResource(ValvobexResources.getResourceId("drawable/valvobex_badge_2"));
            // -1 means no custom colour. Otherwise the value is split as 0xRRGGBB: for example,
            // 0x3366CC gives red 51, green 102 and blue 204. mutate keeps the tint from reaching
            // other views that share the same drawable state.
            if (feature.badgeColor != -1) {
                badge.getBackground().mutate().setColorFilter(
                        Color.rgb((feature.badgeColor & 0xFF0000) >> 16, (feature.badgeColor & 0xFF00) >> 8,
                                feature.badgeColor & 0xFF), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    private static String getIconName(String featureId) {
        if (featureId.equals("feed")) {
            return "drawable/valvobex_activity_icon";
        } else if (featureId.equals("inbox")) {
            return "drawable/valvobex_messages_icon";
        } else if (featureId.equals("blog")) {
            return "drawable/valvobex_blog_icon";
        } else if (featureId.equals("leaderboard")) {
            return "drawable/valvobex_leaderboard_icon";
        } else if (featureId.equals("quiz")) {
            return "drawable/valvobex_quiz_icon";
        } else if (featureId.equals("radar")) {
            return "drawable/valvobex_radar_icon";
        } else if (featureId.equals("feedback")) {
            return "drawable/valvobex_feedback_icon";
        } else if (featureId.equals("invite")) {
            return "drawable/valvobex_invite_icon";
        }
        // Unknown feature ids fall back to the default menu icon.
        return "drawable/valvobex_default_menu_icon";
    }

    private static int getBadgeNumber(String featureId) {
        if (featureId.equals("feed")) {
            return ValvobexFeedController.instance.getNewMessagesNumber();
        } else if (featureId.equals("inbox")) {
            return ValvobexInboxController.instance.getNewChatsNumber();
        } else if (featureId.equals("blog")) {
            return ValvobexChatroomController.instance.getNewTopicsNumber();
        } else if (featureId.equals("invite")) {
            return ValvobexFriendsController.instance.getUnfollowedUsersNumber();
        } else if (featureId.equals("radar")) {
            return ValvobexFriendsController.instance.getNearByUsersNumber();
        }
        // Features without a counter return 0, which hides the badge.
        return 0;
    }

    private void bindApps(View view, ValvobexFeature feature) {
        ((TextView) view.findViewById(ValvobexResources.getResourceId("id/valvobexPanelAppsName"))).setText(feature.name);
        appsScroll = (HorizontalScrollView) view.findViewById(ValvobexResources.getResourceId("id/valvobexPanelApps"));
        // Returning false leaves scrolling to the scroll view. On up or cancel, polling starts
        // from the position at release.
        appsScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    waitForScrollEnd(v.getScrollX());
                }
                return false;
            }
        });

        LinearLayout appsLayout = (LinearLayout) view.findViewById(ValvobexResources.getResourceId("id/valvobexPanelAppsLayout"));
        // A recycled row may still hold the ads from its last bind.
        appsLayout.removeAllViews();
        List<ValvobexAppAd> ads;
        // The list is copied while holding its monitor, so the loop below iterates the copy rather
        // than the shared list.
        synchronized (ValvobexAppAdsController.instance.appAds) {
            ads = new ArrayList<ValvobexAppAd>(ValvobexAppAdsController.instance.appAds);
        }
        // With no ads, a single placeholder image fills the row.
        if (ads.isEmpty()) {
            ImageView empty = new ImageView(activity);
            empty.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_apps_empty"));
            appsLayout.addView(empty);
            return;
        }
        for (final ValvobexAppAd ad : ads) {
            View item = inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_app_ad_item"), appsLayout, false);
            ImageView icon = (ImageView) item.findViewById(ValvobexResources.getResourceId("id/valvobexAppIcon"));
            ValvobexDisplayUtils.getImage(ad.icon, icon, ValvobexDisplayUtils.getUpdateListListener(activity, this));
            ((TextView) item.findViewById(ValvobexResources.getResourceId("id/valvobexAppName"))).setText(ad.name);
            ((TextView) item.findViewById(ValvobexResources.getResourceId("id/valvobexAppPrice"))).setText(ad.isFree
                    ? activity.getString(ValvobexResources.getResourceId("string/valvobex_text_free_app_price"))
                    : ad.price);
            ValvobexAppAdsUtils.setRating(
                    (LinearLayout) item.findViewById(ValvobexResources.getResourceId("id/valvobexAppRating")), ad, false);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ValvobexAppAdsUtils.click(activity, ad, 1);
                }
            });
            // Each ad gets a fixed width converted from dp to pixels. It must match the width the
            // panel uses to work out which ads are visible.
            appsLayout.addView(item, new LinearLayout.LayoutParams(ValvobexUtils.dpToPx(APP_AD_WIDTH_DP, activity),
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Tells the panel which ads are visible once the apps row stops
     * scrolling (it may still fling after the finger is lifted).
     */
    private void waitForScrollEnd(final int lastScrollX) {
        // Polls every 100 ms and compares the position with the one seen 100 ms earlier. For
        // example, released at 300, then at 420 after 100 ms, the poll repeats with 420; if the
        // next check also reads 420, the panel is told the row stopped.
        appsScroll.postDelayed(new Runnable() {
            @Override
            public void run() {
                int scrollX = appsScroll.getScrollX();
                if (scrollX == lastScrollX) {
                    panel.appAdsScrollEnded();
                } else {
                    waitForScrollEnd(scrollX);
                }
            }
        }, 100);
    }

    /**
     * @return the horizontal scroll position of the apps row, in pixels
     */
    public int getAppAdScrollX() {
        // Returns 0 before any apps row has been bound.
        return appsScroll == null ? 0 : appsScroll.getScrollX();
    }
}
