/*
 * Builds the slide-out side panel that an Android activity shows for the app's social features: a
 * header with the user's profile, a list of enabled features, sign-in and connect buttons, an ad
 * banner and the badge on a separate activation button. The constructor inflates the layout and
 * registers the panel with the static controllers. Most controller callbacks then post to the UI
 * thread to refresh the adapter, the counts or the badges. updatePanel is the central refresh: it
 * waits for application data and a user id, builds the sliding menu once when swiping is enabled,
 * starts the feature fetches and schedules the banner. The panel width is worked out once after
 * the first layout and cached in static fields shared by all instances, and a tapped custom
 * feature is held in pendingEvent until the menu finishes closing.
 */
package com.valvobex.panel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.valvobex.Valvobex;
import com.valvobex.ValvobexActivationButton;
import com.valvobex.api.ValvobexAppAd;
import com.valvobex.api.ValvobexApplicationData;
import com.valvobex.api.ValvobexMessage;
import com.valvobex.api.ValvobexTopic;
import com.valvobex.banners.app.ValvobexBannerObserver;
import com.valvobex.banners.app.ValvobexBannerView;
import com.valvobex.controller.ValvobexAppAdsController;
import com.valvobex.controller.ValvobexAppAdsControllerObserver;
import com.valvobex.controller.ValvobexChatroomController;
import com.valvobex.controller.ValvobexChatroomControllerObserver;
import com.valvobex.controller.ValvobexController;
import com.valvobex.controller.ValvobexControllerObserver;
import com.valvobex.controller.ValvobexFeedController;
import com.valvobex.controller.ValvobexFeedControllerObserver;
import com.valvobex.controller.ValvobexFriendsController;
import com.valvobex.controller.ValvobexFriendsControllerObserver;
import com.valvobex.controller.ValvobexInboxController;
import com.valvobex.controller.ValvobexInboxControllerObserver;
import com.valvobex.controller.ValvobexLoginObserver;
import com.valvobex.controller.ValvobexWelcomeObserver;
import com.valvobex.events.ValvobexEventLogger;
import com.valvobex.features.chatroom.ValvobexChatroomActivity;
import com.valvobex.features.feed.ValvobexFeedActivity;
import com.valvobex.features.feedback.ValvobexFeedbackRootActivity;
import com.valvobex.features.inbox.ValvobexInboxActivity;
import com.valvobex.features.invite.ValvobexFindFriendsRootActivity;
import com.valvobex.features.profile.ValvobexFollowersActivity;
import com.valvobex.features.profile.ValvobexLoginRootActivity;
import com.valvobex.features.profile.ValvobexProfileBridge;
import com.valvobex.features.profile.ValvobexProfileEditBio;
import com.valvobex.features.profile.ValvobexSignUpRootActivity;
import com.valvobex.features.profile.ValvobexSignUpSettingsActivity;
import com.valvobex.features.quiz.ValvobexQuizIntroActivity;
import com.valvobex.features.radar.ValvobexGooglePlayServicesChecker;
import com.valvobex.features.radar.ValvobexRadarActivity;
import com.valvobex.features.scores.ValvobexScoresActivity;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.general.ValvobexUserIdentifier;
import com.valvobex.utils.ValvobexAppAdsUtils;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.ValvobexImageRepositoryListener;
import com.valvobex.utils.ValvobexLogger;
import com.valvobex.utils.ValvobexSignUpUtils;
import com.valvobex.utils.ValvobexUtils;
import com.valvobex.utils.slidingmenu.ValvobexSlidingMenu;

import java.util.List;

/**
 * The panel, the menu that is slid out when a user wishes to get application
 * features.
 */
public class ValvobexPanel extends RelativeLayout implements ValvobexControllerObserver,
        ValvobexInboxControllerObserver, ValvobexFriendsControllerObserver, ValvobexFeedControllerObserver,
        ValvobexAppAdsControllerObserver, ValvobexWelcomeObserver, ValvobexBannerObserver,
        ValvobexChatroomControllerObserver, ValvobexLoginObserver {

    /**
     * The host activity, used to start every feature screen, to find activity-level views, to post
     * work to the UI thread and to convert dp to pixels.
     */
    private Activity activity;

    /**
     * The list of enabled features. It is hidden while the profile section is expanded and shown
     * again when the section collapses.
     */
    private ListView listView;

    /**
     * Created lazily in updatePanel, and only when withSwipe is true and application data is
     * ready. While it is null, opening, closing, shaking and swipe control do nothing, and
     * isSidebarOpen and isSwipeEnabled return false.
     */
    private ValvobexSlidingMenu slidingMenu;

    private ValvobexActivationButton activationButton;

    /**
     * The highest changeNumber that updatePanel has fully applied. It starts at 0, so data with
     * changeNumber 5 runs the full refresh and stores 5, and a later call that still sees 5
     * returns after only toggling the progress view.
     */
    private int updatedChangeNumber;

    /**
     * Upper bound on the panel width, in dp. The constructor converts it to pixels into
     * maxPanelWidthPx.
     */
    private static final int MAX_PANEL_WIDTH = 350;

    /**
     * Static and rewritten by every constructor. calcWidth caps its result at this value, and
     * before any panel is built the field is 0.
     */
    private static int maxPanelWidthPx;

    /**
     * Width in dp of the content strip left visible beside the open panel. calcWidth subtracts it
     * from the shorter screen side.
     */
    private static final int VISIBLE_AREA_WHEN_OPEN = 50;

    /**
     * Pixel cache of VISIBLE_AREA_WHEN_OPEN, where -1 means not yet converted. It is static, so
     * every panel shares it.
     */
    private static int visibleAreaPixels = -1;

    /**
     * Cached panel width in pixels, which stays -1 until setPanelWidth runs after the first
     * layout. It is static, so once it is set calcWidth returns it for every later panel without
     * measuring again.
     */
    private static int calculatedWidth = -1;

    /**
     * When true, the panel is hosted in a sliding menu attached to the activity. When false, no
     * sliding menu is made and the panel's content is shown at once in init.
     */
    private boolean withSwipe;

    /**
     * When true, only the profile section is used: the profile toggle is hidden, the inbox
     * shortcut is shown, and the section starts expanded and cannot collapse.
     */
    private boolean onlyProfile;

    /**
     * Whether the profile section is expanded. toggleProfile flips it, and showProfile writes it
     * directly so calls that bypass the toggle stay in sync.
     */
    private boolean profileOpen;

    /**
     * Supplies the feature rows. Every data callback calls notifyDataSetChanged on it so that
     * counts and ad rows redraw.
     */
    private ValvobexPanelAdapter adapter;

    /**
     * Shared by the profile arrow, the user name and the user image. It ignores clicks in
     * onlyProfile mode so the profile section stays open.
     */
    private View.OnClickListener toggleProfileClickListener;

    /**
     * Event id of a tapped custom feature. It is kept until the sliding menu reports that it has
     * closed, then passed to fireMenuEvent and cleared.
     */
    protected String pendingEvent;

    /**
     * The last banner obtained from the ads controller. showBanner checks it so that a second
     * banner is not shown while one is still displayed.
     */
    private ValvobexBannerView bannerView;

    /**
     * True from the moment initBanner schedules a delayed banner until showBanner runs. This way
     * repeated updatePanel calls schedule at most one pending banner.
     */
    private boolean isBannerPending;

    /**
     * Switch changed through setBannerEnabled. When it is false, showBanner returns at once,
     * including for delayed calls that were already scheduled.
     */
    private boolean isBannerEnabled = true;

    /**
     * Stores the flags and converts the width limit before calling init, because init and
     * calcWidth read these fields.
     */
    public ValvobexPanel(Activity activity, Valvobex valvobex, boolean withSwipe, boolean onlyProfile) {
        super(activity);
        this.toggleProfileClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onlyProfile here is the captured constructor argument, so in that mode clicks
                // never collapse the profile section.
                if (!onlyProfile) {
                    toggleProfile();
                }
            }
        };
        this.activity = activity;
        this.withSwipe = withSwipe;
        this.onlyProfile = onlyProfile;
        maxPanelWidthPx = ValvobexUtils.dpToPx(MAX_PANEL_WIDTH, activity);
        init();
    }

    /**
     * Initializes the panel.
     */
    private void init() {
        // The width is computed after the first global layout pass, when the window's visible
        // frame has a real size. The listener removes itself so that it runs only once.
        final View content = activity.findViewById(android.R.id.content);
        final ViewTreeObserver vto = content.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                setPanelWidth();
                final ViewTreeObserver obs = content.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);
            }
        });

        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflates into this RelativeLayout, so every findViewById call below searches the panel's
        // own views.
        inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_panel"), this);

        // Registers this panel for data, welcome, login, feed, inbox, chatroom, friends and app-ad
        // callbacks. These arrive in the observer methods further down.
        ValvobexController.registerObserver(this);
        ValvobexController.registerWelcomeObserver(this);
        ValvobexController.registerLoginObserver(this);
        ValvobexFeedController.registerObserver(this);
        ValvobexInboxController.registerObserver(this);

        ValvobexChatroomController.registerObserver(this);
        ValvobexFriendsController.registerObserver(this);
        ValvobexAppAdsController.registerObserver(this);

        findViewById(ValvobexResources.getResourceId("id/valvobexPanelFollowingLayout")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Following and followers open the same screen. The followers extra set in
                        // the next listener selects the followers list.
                        Intent intent = new Intent(activity, ValvobexFollowersActivity.class);
                        activity.startActivityForResult(intent, 101);
                    }
                });
        findViewById(ValvobexResources.getResourceId("id/valvobexPanelFollowersLayout")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ValvobexFollowersActivity.class);
                        intent.putExtra("followers", true);
                        activity.startActivityForResult(intent, 101);
                    }
                });

        findViewById(ValvobexResources.getResourceId("id/valvobexPanelPostsLayout"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the feed for the signed-in user, identified from the user stored
                        // in preferences.
                        Intent intent = new Intent(activity, ValvobexFeedActivity.class);
                        intent.putExtra("user",
                                new ValvobexUserIdentifier(ValvobexPreferences.instance.user));
                        activity.startActivityForResult(intent, 101);
                    }
                });

        findViewById(ValvobexResources.getResourceId("id/valvobexLogin")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        findViewById(ValvobexResources.getResourceId("id/valvobexSignUp")).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // The sign-up, login, social login and connect screens are started with
                        // request code 102, while feature and profile screens use 101.
                        Intent intent = new Intent(activity, ValvobexSignUpRootActivity.class);
                        activity.startActivityForResult(intent, 102);
                    }
                });

        findViewById(ValvobexResources.getResourceId("id/valvobexLogin")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, ValvobexLoginRootActivity.class);
                activity.startActivityForResult(intent, 102);
            };
        });

        findViewById(ValvobexResources.getResourceId("id/valvobexConnectFacebook")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Facebook login goes through the profile bridge screen, selected by the
                        // network and action extras. The Twitter button and the profile connect
                        // buttons reuse the same screen with other values.
                        Intent intent = new Intent(activity, ValvobexProfileBridge.class);
                        intent.putExtra("network", "facebook");

                        intent.putExtra("action", "login");
                        activity.startActivityForResult(intent, 102);
                    }
                });

        findViewById(ValvobexResources.getResourceId("id/valvobexConnectTwitter")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ValvobexProfileBridge.class);
                        intent.putExtra("network", "twitter");
                        intent.putExtra("action", "login");
                        activity.startActivityForResult(intent, 102);
                    }
                });

        findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileBioEdit")).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ValvobexProfileEditBio.class);
                        activity.startActivityForResult(intent, 101);
                    }
                });

        findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileFacebookConnect")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ValvobexProfileBridge.class);
                        intent.putExtra("network", "facebook");
                        intent.putExtra("action", "connect");
                        activity.startActivityForResult(intent, 102);
                    }
                });

        ((CheckBox) findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileShareCheckbox")))
                .setChecked(ValvobexPreferences.instance.shareActivities);
        ((CheckBox) findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileShareCheckbox")))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Writes the choice to preferences at once. The checkbox was first set
                        // from the stored value, so it starts in sync with it.
                        ValvobexPreferences.instance.shareActivities = isChecked;
                        ValvobexPreferences.instance.write();
                    }
                });

        findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileTwitterConnect")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ValvobexProfileBridge.class);
                        intent.putExtra("network", "twitter");
                        intent.putExtra("action", "connect");
                        activity.startActivityForResult(intent, 102);
                    }
                });

        findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileTwitterSignOut")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ValvobexSignUpUtils.signOut(activity, 3);
                    }
                });

        findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileFacebookSignOut")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ValvobexSignUpUtils.signOut(activity, 2);
                    }
                });

        findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileSettings")).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ValvobexSignUpSettingsActivity.class);
                        activity.startActivityForResult(intent, 101);
                    };
                });

        listView = (ListView) findViewById(ValvobexResources.getResourceId("id/valvobexPanelLayout"));
        adapter = new ValvobexPanelAdapter(this, activity);

        listView.setAdapter(adapter);
        // The clicked position is used directly as an index into enabledFeatures, so the rows must
        // follow that list's order. updatePanel may remove the radar entry from this list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The app-ad viewed state is reset on every tap before the feature is handled.
                ValvobexAppAdsController.instance.resetViewed();
                ValvobexApplicationData.ValvobexFeature feature = ValvobexPreferences.instance.applicationData.enabledFeatures.get(position);
                if (!feature.custom) {
                    if (feature.id.equals("feed")) {
                        Intent intent = new Intent(activity, ValvobexFeedActivity.class);
                        activity.startActivityForResult(intent, 101);
                    } else if (feature.id.equals("inbox")) {
                        Intent intent = new Intent(activity, ValvobexInboxActivity.class);
                        activity.startActivityForResult(intent, 101);
                    } else if (feature.id.equals("invite")) {
                        Intent intent = new Intent(activity, ValvobexFindFriendsRootActivity.class);
                        activity.startActivityForResult(intent, 101);
                    } else if (feature.id.equals("feedback")) {
                        Intent intent = new Intent(activity, ValvobexFeedbackRootActivity.class);
                        activity.startActivityForResult(intent, 101);
                    } else if (feature.id.equals("radar")) {
                        // Radar opens only when the Play Services check passes and availability
                        // returns SUCCESS. Otherwise the tap does nothing.
                        if (ValvobexGooglePlayServicesChecker.isValid()
                                && GooglePlayServicesUtil.isGooglePlayServicesAvailable(getContext()) == ConnectionResult.SUCCESS) {
                            Intent intent = new Intent(activity, ValvobexRadarActivity.class);
                            activity.startActivityForResult(intent, 101);
                        }
                    } else if (feature.id.equals("blog")) {
                        Intent intent = new Intent(activity, ValvobexChatroomActivity.class);
                        activity.startActivityForResult(intent, 101);
                    } else if (feature.id.equals("leaderboard")) {
                        Intent intent = new Intent(activity, ValvobexScoresActivity.class);
                        activity.startActivityForResult(intent, 101);
                    } else if (feature.id.equals("quiz")) {
                        Intent intent = new Intent(activity, ValvobexQuizIntroActivity.class);
                        activity.startActivityForResult(intent, 101);
                    } else if (feature.id.equals("apps")) {
                    }
                } else {
                    // Custom features belong to the host app. The menu is closed and the event id
                    // stored, and the sliding menu's close listener fires it once closing ends.
                    closeSidebar();
                    pendingEvent = feature.eventId;
                }
            }
        });

        // Fills the panel from the current data. Until data and a user id exist, this only shows
        // the progress view.
        updatePanel();
        // Without swipe there is no sliding menu to reveal the panel, so its main container is
        // made visible here.
        if (!withSwipe) {
            onStart();
        }

        View profile = findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfile"));
        profile.setOnClickListener(toggleProfileClickListener);

        View profileInbox = findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileInbox"));
        // In onlyProfile mode the toggle is hidden, the inbox shortcut is shown and the profile
        // section is expanded straight away.
        if (onlyProfile) {
            profile.setVisibility(View.GONE);
            profileInbox.setVisibility(View.VISIBLE);
            toggleProfile();
        } else {
            profileInbox.setVisibility(View.GONE);
        }
        profileInbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ValvobexInboxActivity.class);
                // Opened with startActivity, so no result comes back to the activity for this
                // screen.
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Initializes the banner of the application.
     */
    private void initBanner() {
        // Proceeds only when no banner is already scheduled and the application data enables a
        // banner and provides banner data.
        if (!isBannerPending && ValvobexPreferences.instance.applicationData.bannerEnabled
                && ValvobexPreferences.instance.applicationData.bannerData != null) {
            // App ads are fetched whenever these checks pass. A delayed banner is scheduled only
            // when entry is set.
            ValvobexAppAdsController.instance.doGetAppAds(getContext());
            if (ValvobexPreferences.instance.applicationData.bannerData.entry) {
                isBannerPending = true;
                // entryInterval is in seconds and is multiplied by 1000 for postDelayed. For
                // example, 2.5 gives a 2500 ms delay before showBanner runs.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showBanner();
                    }
                }, (long) (ValvobexPreferences.instance.applicationData.bannerData.entryInterval * 1000));
            }
        }
    }

    /**
     * Flips profileOpen and lays out the matching expanded or collapsed state.
     */
    protected void toggleProfile() {
        profileOpen = !profileOpen;
        showProfile(profileOpen);
    }

    /**
     * Collapsed means the details are hidden, the user header is 100 dp tall, the list is shown
     * and the arrow rotates back. Expanded means the details are shown, the header fills its
     * parent, the list is hidden and the arrow rotates forward. setFillAfter keeps each rotation
     * at its end position.
     */
    private void showProfile(boolean profileOpen) {

        View outer = findViewById(ValvobexResources.getResourceId("id/valvobexPanelLayoutParent"));
        View layout = findViewById(ValvobexResources.getResourceId("id/valvobexPanelSignedUser"));
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        ViewGroup.LayoutParams parentParams = outer.getLayoutParams();
        View profile = findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfile"));
        if (!profileOpen) {
            if (onlyProfile) {
                // In onlyProfile mode the section never collapses, so a close request is ignored.
                return;
            }
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileLayout")).setVisibility(View.GONE);
            // The field is set here as well, because callers such as updateProfile call this
            // method without going through toggleProfile.
            this.profileOpen = false;
            params.height = ValvobexUtils.dpToPx(100, activity);
            listView.setVisibility(View.VISIBLE);
            Animation rotate = AnimationUtils.loadAnimation(activity,
                    ValvobexResources.getResourceId("anim/valvobex_rotate_around_self_reverse"));
            rotate.setFillAfter(true);
            profile.startAnimation(rotate);
        } else {
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileLayout")).setVisibility(View.VISIBLE);
            this.profileOpen = true;
            params.height = LayoutParams.MATCH_PARENT;
            listView.setVisibility(View.GONE);
            Animation rotate = AnimationUtils.loadAnimation(activity,
                    ValvobexResources.getResourceId("anim/valvobex_rotate_around_self"));
            rotate.setFillAfter(true);
            profile.startAnimation(rotate);
        }

        // Reapplying the layout params requests a new layout, so the changed header height takes
        // effect.
        outer.setLayoutParams(parentParams);
        layout.setLayoutParams(params);
    }

    /**
     * Updates the panel when new data is fetched and when an update is made.
     */
    private void updatePanel() {
        // The header and profile rows refresh on every call, even while data is still loading.
        updateUserDetails();
        updateProfile();
        // Shows the progress view and stops here until changeNumber is positive and a non-empty
        // user id exists.
        if ((ValvobexPreferences.instance.applicationData.changeNumber <= 0)
                || ValvobexPreferences.instance.userInfo.userId == null
                || ValvobexPreferences.instance.userInfo.userId.equals("")) {
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelProgress")).setVisibility(View.VISIBLE);
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelLayoutParent")).setVisibility(View.GONE);
            return;
        }
        findViewById(ValvobexResources.getResourceId("id/valvobexPanelProgress")).setVisibility(View.GONE);
        findViewById(ValvobexResources.getResourceId("id/valvobexPanelLayoutParent")).setVisibility(View.VISIBLE);
        // Everything below runs only once for each new changeNumber, so repeated callbacks with
        // the same data do not rebuild the menu or refetch.
        if (updatedChangeNumber >= ValvobexPreferences.instance.applicationData.changeNumber) {
            return;
        } else {
            updatedChangeNumber = ValvobexPreferences.instance.applicationData.changeNumber;
        }
        // The sliding menu is built once. Its width, side and shadow are reapplied on every data
        // change, because opensRight can differ in new data.
        if (withSwipe) {
            if (slidingMenu == null) {
                slidingMenu = new ValvobexSlidingMenu(activity);
                slidingMenu.setTouchModeAbove(1);
                slidingMenu.setShadowWidth(ValvobexUtils.dpToPx(10, activity));
                slidingMenu.setBehindScrollScale(0.25f);
                // Attaches the menu to the activity and puts this panel behind the content as the
                // menu view.
                slidingMenu.attachToActivity(activity, 1);
                slidingMenu.setMenu(this);
                // On close, the ad viewed state is reset, ads are refetched, and any custom event
                // stored by a list tap is fired and cleared.
                slidingMenu.setOnClosedListener(new ValvobexSlidingMenu.OnClosedListener() {
                    @Override
                    public void onClosed() {
                        ValvobexAppAdsController.instance.resetViewed();
                        ValvobexAppAdsController.instance.doGetAppAds(getContext());
                        if (pendingEvent != null) {
                            ValvobexController.instance.fireMenuEvent(pendingEvent);
                            pendingEvent = null;
                        }
                    }
                });
                // On open, impressions are reported for the ads in view and a "sidebar" feature
                // view is logged. The first display is recorded once in preferences, then the
                // welcome popup is hidden and any shake is stopped.
                slidingMenu.setOnOpenedListener(new ValvobexSlidingMenu.OnOpenedListener() {
                    @Override
                    public void onOpened() {
                        appAdsScrollEnded();
                        ValvobexEventLogger.instance.addFeatureViewedEvent("sidebar");
                        if (!ValvobexPreferences.instance.everDisplayedValvobex) {
                            ValvobexPreferences.instance.everDisplayedValvobex = true;
                            ValvobexPreferences.instance.write();
                        }
                        ValvobexController.instance.hideWelcomePopup();
                        stopShake();
                    }
                });
            }
            // The width is applied here only if setPanelWidth has already run. If it runs later,
            // it applies the width to the menu itself.
            if (calculatedWidth != -1) {
                slidingMenu.setBehindWidth(calculatedWidth);
            }
            // The side follows opensRight. A right-side panel uses mode 0 with the left-edge
            // shadow; otherwise the menu uses mode 1 with the right-edge shadow.
            slidingMenu.setMode(ValvobexPreferences.instance.applicationData.opensRight ? 0 : 1);
            slidingMenu
                    .setShadowDrawable(ValvobexPreferences.instance.applicationData.opensRight ? ValvobexResources
                            .getResourceId("drawable/valvobex_shadow_left") : ValvobexResources
                            .getResourceId("drawable/valvobex_shadow_right"));
            slidingMenu.setBehindScrollScale(0.25f);
        }

        if (!ValvobexPreferences.instance.applicationData.showPoweredBy) {
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelFooter")).setVisibility(View.GONE);
        } else {
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelFooter")).setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(ValvobexResources.getResourceId("id/valvobexPanelMakeTheBest")))
                .setText(String.format(getContext().getString(
                        ValvobexResources.getResourceId("string/valvobex_text_make_the_most")),
                        ValvobexPreferences.instance.applicationData.appName));

        // A leadingColor of -1 means none is set, and the user name then keeps the colour from the
        // layout.
        if (ValvobexPreferences.instance.applicationData.leadingColor != -1L) {
            int color = ValvobexDisplayUtils.getLeadingColor();
            ((TextView) findViewById(ValvobexResources.getResourceId("id/valvobexPanelUserName"))).setTextColor(color);
        }

        // Redraws the rows for the new feature list before the fetches below start.
        adapter.notifyDataSetChanged();

        // Each built-in feature starts its first fetch. The controllers answer through the got
        // callbacks, which refresh the adapter and the badges.
        int indexToRemove = -1;
        int index = 0;
        for (ValvobexApplicationData.ValvobexFeature feature : ValvobexPreferences.instance.applicationData.enabledFeatures) {
            if (!feature.custom) {
                if (feature.id.equals("feed")) {
                    ValvobexFeedController.instance.getFeed(false);
                } else if (feature.id.equals("inbox")) {
                    ValvobexInboxController.instance.getInbox(false);
                } else if (feature.id.equals("blog")) {
                    ValvobexChatroomController.instance.getTopics(false);
                } else if (feature.id.equals("invite")) {
                    ValvobexFriendsController.instance.getUnfollowedFriends();
                }

                else if (feature.id.equals("radar")) {
                    // Radar needs a valid Play Services setup, a SUCCESS availability result and
                    // location permission. Otherwise its index is recorded and the entry is
                    // removed after the loop, because changing a standard Java list while a
                    // for-each loop walks it throws ConcurrentModificationException.
                    if (ValvobexGooglePlayServicesChecker.isValid()) {
                        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getContext()) == ConnectionResult.SUCCESS
                                && ValvobexPreferences.instance.hasLocationPermissions) {
                            ValvobexFriendsController.instance.getNearByUsers(getContext());
                        } else {
                            indexToRemove = index;
                            ValvobexLogger
                                    .w("Radar is enabled but Google Play Services project isn't available or location premissions aren't set");
                        }
                    } else {
                        indexToRemove = index;
                        ValvobexLogger
                                .w("Radar is enabled but Google Play Services project isn't available or location premissions aren't set");
                    }
                } else if (feature.id.equals("apps")) {
                    ValvobexAppAdsController.instance.doGetAppAds(getContext());
                }
            }
            index++;
        }
        if (indexToRemove != -1) {
            ValvobexPreferences.instance.applicationData.enabledFeatures.remove(indexToRemove);
        }

        // With email sign-up, the email login and the settings button are shown and the social
        // connect rows are hidden. Without it, the social rows are shown and settings is hidden.
        // The prompt text switches to match.
        if (ValvobexPreferences.instance.applicationData.emailSignUpEnabled) {
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelLoginEmailLayout")).setVisibility(View.VISIBLE);
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelLoginSocialLayout")).setVisibility(View.GONE);
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileSocialLayout")).setVisibility(View.GONE);
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileSettings")).setVisibility(View.VISIBLE);
            ((TextView) findViewById(ValvobexResources.getResourceId("id/valvobexPanelConnectWith")))
                    .setText(activity.getString(ValvobexResources.getResourceId("string/valvobex_text_login_to_join")));

        } else {
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelLoginEmailLayout")).setVisibility(View.GONE);
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelLoginSocialLayout"))
                    .setVisibility(View.VISIBLE);
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileSocialLayout")).setVisibility(
                    View.VISIBLE);
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileSettings")).setVisibility(View.GONE);
            ((TextView) findViewById(ValvobexResources.getResourceId("id/valvobexPanelConnectWith")))
                    .setText(activity.getString(ValvobexResources.getResourceId("string/valvobex_text_make_the_most_connect")));
        }
        // Banner scheduling runs last, only after the data checks above have passed.
        initBanner();
    }

    /**
     * For each network, either the connect button is shown, or a signed-in row with the name is
     * shown instead. Facebook shows the first and last name joined by a space; Twitter shows the
     * display name.
     */
    private void updateProfile() {
        if (!ValvobexPreferences.isConnectedToFacebook()) {
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileFacebookSigned")).setVisibility(
                    View.GONE);
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileFacebookConnect")).setVisibility(
                    View.VISIBLE);
        } else {
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileFacebookSigned")).setVisibility(
                    View.VISIBLE);
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileFacebookConnect")).setVisibility(
                    View.GONE);
            ((TextView) findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileFacebookSignedText")))
                    .setText(new StringBuilder(String.valueOf(ValvobexPreferences.instance.userInfo.facebookFirstName))
                            .append(" ").append(
                                    ValvobexPreferences.instance.userInfo.facebookLastName).toString());
        }

        if (!ValvobexPreferences.isConnectedToTwitter()) {
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileTwitterSigned")).setVisibility(View.GONE);
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileTwitterConnect"))
                    .setVisibility(View.VISIBLE);
        } else {
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileTwitterSigned")).setVisibility(
                    View.VISIBLE);
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileTwitterConnect")).setVisibility(
                    View.GONE);
            ((TextView) findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileTwitterSignedText")))
                    .setText(ValvobexPreferences.instance.userInfo.twitterDisplayName);
        }
        // Collapses the profile section when the user has no Facebook, Twitter or email
        // connection. These checks use the isUser variants, unlike the rows above.
        if (!ValvobexPreferences.isUserConnectedToFacebook() && !ValvobexPreferences.isUserConnectedToTwitter()
                && !ValvobexPreferences.isConnectedToEmail()) {
            showProfile(false);
        }
    }

    /**
     * Updates the user details in the top of the panel.
     */
    private void updateUserDetails() {
        // A null or anonymous user gets the unsigned block. The method returns early because the
        // rest reads fields of the user.
        if (ValvobexPreferences.instance.user == null || ValvobexPreferences.instance.user.isAnonymous()) {
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelSignedUser")).setVisibility(View.GONE);
            findViewById(ValvobexResources.getResourceId("id/valvobexPanelUnsignedUser")).setVisibility(View.VISIBLE);
            return;
        }

        findViewById(ValvobexResources.getResourceId("id/valvobexPanelSignedUser")).setVisibility(View.VISIBLE);
        findViewById(ValvobexResources.getResourceId("id/valvobexPanelUnsignedUser")).setVisibility(View.GONE);
        ((TextView) findViewById(ValvobexResources.getResourceId("id/valvobexPanelUserName")))
                .setText(ValvobexDisplayUtils.getDisplayName(ValvobexPreferences.instance.user));
        ((TextView) findViewById(ValvobexResources.getResourceId("id/valvobexPanelUserLocation")))
                .setText(ValvobexPreferences.instance.user.city);
        updateUserNumbers();
        // The user's customString1 is shown as the bio. When it is null or empty, a default text
        // is shown instead.
        String bioText = ValvobexPreferences.instance.user.customString1;
        if (bioText == null || bioText.equals("")) {
            bioText = getContext().getString(ValvobexResources.getResourceId("string/valvobex_text_bio_text"));
        }
        ((TextView) findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileBio"))).setText(bioText);
        final ImageView userImage = (ImageView) findViewById(ValvobexResources.getResourceId("id/valvobexPanelUserImage"));
        // The first call shows the image available now and passes a listener. When fetching
        // finishes, the listener repeats the call on the UI thread with no listener, which shows
        // the fetched image without registering again.
        ValvobexDisplayUtils.getUserImage(null, userImage, new ValvobexImageRepositoryListener() {
            @Override
            public void onImageFetched() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ValvobexDisplayUtils.getUserImage(null, userImage, null);
                    }
                });
            }
        });
        // The user name and image also toggle the profile section, through the same listener that
        // ignores clicks in onlyProfile mode.
        findViewById(ValvobexResources.getResourceId("id/valvobexPanelUserName")).setOnClickListener(
                toggleProfileClickListener);
        findViewById(ValvobexResources.getResourceId("id/valvobexPanelUserImage")).setOnClickListener(
                toggleProfileClickListener);
    }

    /**
     * Updates the user's followers, following and posts numbers in the user
     * details view.
     */
    private void updateUserNumbers() {
        ((TextView) findViewById(ValvobexResources.getResourceId("id/valvobexPanelFollowing")))
                .setText("" + ValvobexPreferences.instance.user.numFollowing);
        ((TextView) findViewById(ValvobexResources.getResourceId("id/valvobexPanelFollowers")))
                .setText("" + ValvobexPreferences.instance.user.numFollowers);
        ((TextView) findViewById(ValvobexResources.getResourceId("id/valvobexPanelPosts")))
                .setText("" + ValvobexPreferences.instance.user.numFeeds);
    }

    @Override
    public void gotApplicationData() {
        // Posted to the UI thread because views are changed. The sidebar is closed before the
        // panel is rebuilt for the new data.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeSidebar();
                updatePanel();
            }
        });
    }

    @Override
    public void userCreated() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new user gets the same refresh, which shows the header and runs the full
                // update once data and a user id exist.
                updatePanel();
            }
        });
    }

    @Override
    public void userScoreCoinsUpdated() {
    }

    @Override
    public void gotUserData(boolean isConnect) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Refreshes only the header and the profile rows. It then hides the activity's
                // progress view if the activity has one; onResetStarted shows that view.
                updateUserDetails();
                updateProfile();
                View progress = activity.findViewById(ValvobexResources.getResourceId("id/valvobexProgress"));
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void closeButtonClicked() {
        // Runs directly, without posting to the UI thread.
        closeSidebar();
    }

    @Override
    public void gotUnfollowedFriends() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // New friend data changes the counts in the rows and in the activation badge.
                adapter.notifyDataSetChanged();
                updateActivationBadge();
            }
        });
    }

    @Override
    public void gotNewTopics() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                updateActivationBadge();
            }
        });
    }

    @Override
    public void gotNewChats() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                updateActivationBadge();
                // Only new chats change the inbox shortcut badge, which is used in onlyProfile
                // mode.
                updateInboxButtonBadge();
            }
        });
    }

    @Override
    public void gotNewFeedMessages() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                updateActivationBadge();
            }
        });
    }

    @Override
    public void gotFollowers() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the following, followers and posts counts change. This relies on the stored
                // user being non-null.
                updateUserNumbers();
            }
        });
    }

    @Override
    public void gotNearby() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                updateActivationBadge();
            }
        });
    }

    @Override
    public void gotAppAds() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the ad rows change, because ads are not part of the activation badge total.
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void gotNewMessages(List<ValvobexMessage> messages) {
    }

    /**
     * Reads the visible display frame of the window's decor view, stores the width in the static
     * cache and applies it at once if the sliding menu already exists.
     */
    private void setPanelWidth() {
        Rect displayFrame = new Rect();

        Window window = activity.getWindow();
        View content = window.getDecorView();
        content.getWindowVisibleDisplayFrame(displayFrame);

        // calcWidth returns the cached value once one exists, so only the first measurement
        // counts.
        calculatedWidth = calcWidth(activity, displayFrame);
        if (slidingMenu != null) {
            slidingMenu.setBehindWidth(calculatedWidth);
        }
    }

    /**
     * The width is the shorter of the frame's right and bottom edges, minus the visible strip,
     * capped at maxPanelWidthPx. For example, with a 1080x1920 frame, a 150 px strip and a 1050 px
     * cap: min is 1080, 1080 minus 150 is 930, and 930 is under the cap.
     */
    public static int calcWidth(Activity activity, Rect displayFrame) {
        if (calculatedWidth != -1) {
            return calculatedWidth;
        }

        int height = displayFrame.bottom;
        int width = displayFrame.right;
        // Taking the smaller side gives the same width in portrait and landscape.
        if (height > width) {
            height = width;
        }
        visibleAreaPixels = getVisibleAreaPixels(activity);

        calculatedWidth = height - visibleAreaPixels;
        if (calculatedWidth > maxPanelWidthPx) {
            calculatedWidth = maxPanelWidthPx;
        }
        return calculatedWidth;
    }

    public static int getVisibleAreaPixels(Activity activity) {
        // Converts the dp value once and caches it in the shared static field.
        if (visibleAreaPixels == -1) {
            visibleAreaPixels = ValvobexUtils.dpToPx(VISIBLE_AREA_WHEN_OPEN, activity);
        }
        return visibleAreaPixels;
    }

    /**
     * Sets the activation button for controlling and updating it
     * 
     * @param activationButton
     */
    public void setActivationButton(ValvobexActivationButton activationButton) {
        this.activationButton = activationButton;
        updateActivationBadge();
        setIcon();
    }

    /**
     * Calculates the number of messages that should be drawn on the activation
     * button
     */
    private int calculateActivationBadge() {
        // Sums unfollowed friends, new feed messages, new chats and new topics. For example, 2, 3,
        // 0 and 1 give a badge of 6. Nearby users and ads are not counted.
        int total = 0;
        total += ValvobexFriendsController.instance.getUnfollowedUsersNumber();
        total += ValvobexFeedController.instance.getNewMessagesNumber();
        total += ValvobexInboxController.instance.getNewChatsNumber();
        total += ValvobexChatroomController.instance.getNewTopicsNumber();
        return total;
    }

    /**
     * Updates the activation button's badge with the counter of new items
     */
    private void updateActivationBadge() {
        // Does nothing until setActivationButton has supplied a button.
        if (activationButton != null) {
            int total = calculateActivationBadge();
            activationButton.setBadge(total);
        }
    }
    
    private void updateInboxButtonBadge() {
        TextView badge = ((TextView) findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileInboxBadge")));
        int total = ValvobexInboxController.instance.getNewChatsNumber();
        // A count of zero hides the badge; any other count is shown as text.
        if (total == 0) {
            badge.setVisibility(View.GONE);
        } else {
            badge.setVisibility(View.VISIBLE);
            badge.setText("" + total);
        }
    }

    /**
     * Refreshes the icon of the activation button.
     */
    public void setIcon() {
        if (activationButton != null) {
            activationButton.setIcon();
        }
    }

    public void openSidebar() {
        if (slidingMenu != null) {
            // Without a sliding menu, for example when withSwipe is false, opening does nothing.
            slidingMenu.showMenu();
        }
    }

    public void closeSidebar() {
        if (slidingMenu != null) {
            slidingMenu.showContent();
        }
    }

    public boolean isSidebarOpen() {
        return slidingMenu != null && slidingMenu.isMenuShowing();
    }

    /**
     * Closes the sidebar when a back button is pressed.
     * 
     * @return Should return true if the sidebar was closed
     */
    public boolean onBackPressed() {
        // The close is posted to the menu's queue and true is returned at once, so the caller
        // treats the back press as consumed before the close runs.
        if (slidingMenu != null && slidingMenu.isMenuShowing()) {
            slidingMenu.post(new Runnable() {
                @Override
                public void run() {
                    slidingMenu.showContent();
                }
            });
            return true;
        }
        return false;
    }

    public void shake() {
        if (slidingMenu != null) {
            // Converts welcomePopupDuration from seconds into 600 ms repeats, truncated. For
            // example, 3 s gives 5 repeats and 1 s gives 1.
            int repeated = (int) (ValvobexPreferences.instance.applicationData.welcomePopupDuration * 1000.0 / 600.0);
            // opensRight is passed along as well as the repeat count.
            slidingMenu.shake(ValvobexPreferences.instance.applicationData.opensRight, repeated);
        }
    }

    protected void stopShake() {
        if (slidingMenu != null) {
            slidingMenu.stopShake();
        }
    }

    @Override
    public void onWelcome() {
        // Only welcome popup type 2 shakes the menu. Other types leave it still.
        if (ValvobexPreferences.instance.applicationData.welcomePopupType == 2) {
            shake();
        }
    }

    public void onStart() {
        // Shows the panel's main container; a missing view is ignored. onStop hides it again.
        View view = findViewById(ValvobexResources.getResourceId("id/valvobexPanelAll"));
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void onStop() {
        View view = findViewById(ValvobexResources.getResourceId("id/valvobexPanelAll"));
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Works out which ad tiles lie within the panel's width at the current horizontal scroll,
     * treating each tile as 250 dp wide, and reports an impression for each one not yet viewed.
     * For example, with 750 px tiles, scrollX 1000 and width 1080, first is 1 and last is 2080/750
     * = 2, so ads 1 and 2 are checked.
     */
    public void appAdsScrollEnded() {
        int scrollX = adapter.getAppAdScrollX();
        int scrollEachDp = ValvobexUtils.dpToPx(250, getContext());
        int columns = getWidth();

        int firstIndex = scrollX / scrollEachDp;
        int lastIndex = (scrollX + columns) / scrollEachDp;

        for (int i = firstIndex; i <= lastIndex; i++) {
            // Stops once the index passes the number of loaded ads. Near the end of the list the
            // computed last index can be beyond it.
            if (i >= ValvobexAppAdsController.instance.getSize()) {
                break;
            }
            // A true result from markViewed skips the ad. Otherwise the ad is read and its
            // impression reported.
            if (ValvobexAppAdsController.instance.markViewed(i)) {
                continue;
            }
            ValvobexAppAd ad;
            // The read holds the appAds list's monitor, so it is serialized with any other code
            // that synchronizes on that list.
            synchronized (ValvobexAppAdsController.instance.appAds) {
                ad = ValvobexAppAdsController.instance.appAds.get(i);
            }
            ValvobexAppAdsUtils.impress(ad, 1);

        }
    }

    public void pauseSwipe() {
        if (slidingMenu != null) {
            // Touch mode 2 pauses swiping, and resumeSwipe restores mode 1. isSwipeEnabled reports
            // true only for mode 1.
            slidingMenu.setTouchModeAbove(2);
        }
    }

    public void resumeSwipe() {
        if (slidingMenu != null) {
            slidingMenu.setTouchModeAbove(1);
        }
    }

    public boolean isSwipeEnabled() {
        if (slidingMenu != null) {
            int touchModeAbove = slidingMenu.getTouchModeAbove();
            return touchModeAbove == 1;
        }
        return false;
    }

    public void showBanner() {
        if (!isBannerEnabled) {
            return;
        }
        // Clearing the flag lets initBanner schedule another banner on the next data change.
        isBannerPending = false;
        // A banner that is already displayed is kept. Otherwise a new view is requested, and a
        // null result means no banner is shown.
        if (bannerView != null && bannerView.isBannerDisplayed()) {
            return;
        }
        bannerView = ValvobexAppAdsController.instance.getNewBannerView(activity);
        if (bannerView != null) {
            bannerView.show();
        }
    }

    public void hideBanner() {
        if (bannerView != null) {
            bannerView.hide();
        }
    }

    public void setBannerEnabled(boolean isEnabled) {
        // Affects only later showBanner calls. A banner already on screen stays until hideBanner
        // is called.
        isBannerEnabled = isEnabled;
    }

    @Override
    public void onBanner() {
        // Banner requests from the controller show a banner at once, without the entry delay.
        showBanner();
    }

    @Override
    public void gotTopicUpdate(ValvobexTopic topic) {
    }

    @Override
    public void onUpdateDone() {
    }

    @Override
    public void onResetStarted() {
        // Shows the activity's progress view on the UI thread. gotUserData hides it again.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.findViewById(ValvobexResources.getResourceId("id/valvobexProgress")).setVisibility(
                        View.VISIBLE);
            }
        });

    }

}
