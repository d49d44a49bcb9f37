/*
 * Shows a feed list in one of two modes, chosen by the optional "user" intent extra. Without that
 * extra, the screen lists the shared ValvobexFeedController items under a header of suggested
 * users. It registers as an observer of the feed, suggestion and general controllers, refreshes
 * the adapter or the header from their callbacks on the UI thread, marks the feed as seen in
 * onPause and unregisters in onDestroy. With a user, it makes one request for that user's messages
 * and likes, merges them newest first and registers no observers. In both modes the progress bar
 * stays up until data or an answer arrives.
 */
package com.valvobex.features.feed;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexFeedMessage;
import com.valvobex.api.ValvobexLikeObject;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.controller.ValvobexController;
import com.valvobex.controller.ValvobexControllerObserver;
import com.valvobex.controller.ValvobexFeedController;
import com.valvobex.controller.ValvobexFeedControllerObserver;
import com.valvobex.controller.ValvobexSuggestionsController;
import com.valvobex.controller.ValvobexSuggestionsControllerObserver;
import com.valvobex.events.ValvobexEventLogger;
import com.valvobex.features.ValvobexFeatureActivity;
import com.valvobex.features.ValvobexUnsignedView;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.general.ValvobexUserIdentifier;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.ValvobexImageRepositoryListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Activity showing the application's activity feed, with suggested users to
 * follow on top, or the posts and likes of one user.<br>
 * Extra: "user" (ValvobexUserIdentifier, optional) the user whose feed is shown.
 */
public class ValvobexFeedActivity extends ValvobexFeatureActivity implements ValvobexFeedControllerObserver,
        ValvobexSuggestionsControllerObserver, ValvobexControllerObserver, ValvobexImageRepositoryListener {

    /**
     * Receives the general-mode flag at creation; its items come either from the feed controller
     * or from getUserFeed.
     */
    private ValvobexFeedAdapter adapter;

    /**
     * Header of suggested users, created only in general mode; the suggestion and image callbacks
     * that use it depend on that mode.
     */
    private ValvobexSuggestFeedView suggestFeedView;

    /**
     * Null for the general feed; otherwise the user whose feed is fetched. onCreate, onPause and
     * onDestroy all branch on it.
     */
    private ValvobexUserIdentifier userIdentifier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ValvobexResources.getResourceId("layout/valvobex_feed"));

        // The extra decides the mode for the whole life of the activity, so it is read before
        // anything is built.
        userIdentifier = (ValvobexUserIdentifier) getIntent().getSerializableExtra("user");

        ListView listView = (ListView) findViewById(ValvobexResources.getResourceId("id/valvobexFeedList"));
        adapter = new ValvobexFeedAdapter(this, userIdentifier == null);

        if (userIdentifier == null) {
            ValvobexEventLogger.instance.addFeatureViewedEvent("feed");
            initTitleBar("feed", "Activity");

            // view asking anonymous users to connect
            ValvobexUnsignedView unsignedView = (ValvobexUnsignedView) findViewById(ValvobexResources.getResourceId("id/valvobexUnsigned"));
            unsignedView.setActivity(this);
            // The connect message is a format string filled with the application name.
            unsignedView.setConnectMessage(String.format(getString(ValvobexResources.getResourceId("string/valvobex_text_anonymous_activity_message")), ValvobexPreferences.instance.applicationData.appName));
            // Shown only to a missing or anonymous user; gotUserData hides it once the user is no
            // longer anonymous.
            if (ValvobexPreferences.instance.user == null || ValvobexPreferences.instance.user.isAnonymous()) {
                unsignedView.setVisibility(View.VISIBLE);
            }

            suggestFeedView = new ValvobexSuggestFeedView(this);
            suggestFeedView.setUsers(ValvobexSuggestionsController.instance.users);
            // The header is added before setAdapter, which ListView requires on older Android
            // versions.
            listView.addHeaderView(suggestFeedView);
            listView.setAdapter(adapter);

            // Observers are registered before the requests below so that their replies reach this
            // screen; onDestroy removes the same three.
            ValvobexFeedController.registerObserver(this);
            ValvobexSuggestionsController.registerObserver(this);
            ValvobexController.registerObserver(this);

            // The spinner shows only while the controller's items are still null;
            // gotNewFeedMessages hides it once they exist.
            ValvobexDisplayUtils.setProgressBar(this, ValvobexFeedController.instance.getItems() == null);
            ValvobexFeedController.instance.getDataIfNecessary();
            ValvobexSuggestionsController.instance.doGetSuggestions(false);
        } else {
            initTitleBar(null, getString(ValvobexResources.getResourceId("string/valvobex_text_posts_title")));
            listView.setAdapter(adapter);

            // User mode always starts with the spinner, which either callback of getUserFeed
            // hides.
            ValvobexDisplayUtils.setProgressBar(this, true);
            getUserFeed();
        }
    }

    /**
     * Gets the feed messages and likes of the user given in the intent.
     */
    private void getUserFeed() {
        // Both callbacks post their view changes with runOnUiThread: the merged list is built
        // inside the callback and only handed to the adapter on the UI thread.
        ValvobexProtocolWrapper protocolWrapper = new ValvobexProtocolWrapper(new ValvobexEventListener() {
            @Override
            public void gotFeedMessages(List<ValvobexFeedMessage> messages, List<ValvobexLikeObject> likes) {
                // Messages and likes are wrapped as two kinds of feed item in one list, so the
                // adapter shows them together.
                final List<ValvobexFeedItem> items = new ArrayList<ValvobexFeedItem>();
                for (ValvobexFeedMessage message : messages) {
                    items.add(new ValvobexFeedMessageItem(message));
                }
                for (ValvobexLikeObject like : likes) {
                    items.add(new ValvobexLikeObjectItem(like));
                }
                // newest first
                Collections.sort(items, new Comparator<ValvobexFeedItem>() {
                    @Override
                    public int compare(ValvobexFeedItem o1, ValvobexFeedItem o2) {
                        // Comparing o2 to o1 reverses the natural order of time, so an item with a
                        // later time comes before an earlier one.
                        return o2.time.compareTo(o1.time);
                    }
                });

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        ValvobexDisplayUtils.setProgressBar(ValvobexFeedActivity.this, false);
                    }
                });
            }

            @Override
            public void onError(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ValvobexDisplayUtils.setProgressBar(ValvobexFeedActivity.this, false);
                    }
                });
            }
        });
        // The request targets the app and user taken from the intent's identifier.
        protocolWrapper.getOtherFeed(userIdentifier.appId, userIdentifier.userId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The shared feed is marked as seen only in general mode, each time the screen is paused.
        if (userIdentifier == null) {
            ValvobexFeedController.instance.markAllAsSeen();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the registration in onCreate, which also happens only in general mode.
        if (userIdentifier == null) {
            ValvobexFeedController.unregisterObserver(this);
            ValvobexSuggestionsController.unregisterObserver(this);
            ValvobexController.unregisterObserver(this);
        }
    }

    @Override
    public void gotNewFeedMessages() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setItems(ValvobexFeedController.instance.getItems());
                adapter.notifyDataSetChanged();
                if (ValvobexFeedController.instance.getItems() != null) {
                    ValvobexDisplayUtils.setProgressBar(ValvobexFeedActivity.this, false);
                }
            }
        });
    }

    @Override
    public void gotSuggestions() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                suggestFeedView.setUsers(ValvobexSuggestionsController.instance.users);
            }
        });
    }

    /**
     * Called when the image of a suggested user is fetched.
     */
    @Override
    public void onImageFetched() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                suggestFeedView.updateUserImages();
            }
        });
    }

    @Override
    public void gotUserData(boolean isConnect) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!ValvobexPreferences.instance.user.isAnonymous()) {
                    findViewById(ValvobexResources.getResourceId("id/valvobexUnsigned")).setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void gotApplicationData() {
    }

    @Override
    public void closeButtonClicked() {
    }

    @Override
    public void userCreated() {
    }

    @Override
    public void userScoreCoinsUpdated() {
    }
}
