/*
 * Shows another user's profile from the "user" extra. It first draws whatever the local user
 * repository holds for that identifier, then asks the server for fresh data and redraws when the
 * data arrives. updateData is the one place that fills the views and sets their click handlers, so
 * it runs once per data arrival. Follow, block and report go through ValvobexProtocolWrapper
 * requests whose callbacks change the shared user field and then post view work back to the UI
 * thread. showError is the common failure path: it clears the progress bar and shows a toast.
 */
package com.valvobex.features.profile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexProtocolWrapper.ValvobexUserRelation;
import com.valvobex.api.ValvobexUser;
import com.valvobex.controller.ValvobexFriendsController;
import com.valvobex.features.ValvobexFeatureActivity;
import com.valvobex.features.ValvobexTitleBar;
import com.valvobex.features.feed.ValvobexFeedActivity;
import com.valvobex.features.inbox.ValvobexChatActivity;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.general.ValvobexUserIdentifier;
import com.valvobex.utils.ValvobexActionUtils;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.ValvobexImageRepositoryListener;
import com.valvobex.utils.ValvobexUserRepository;

import java.util.Date;

/**
 * Profile of another user (extra "user"): picture, name, city, bio and the
 * following / followers / posts counters. The user can be followed, chatted
 * with, blocked or reported.
 */
public class ValvobexProfileActivity extends ValvobexFeatureActivity {

    /**
     * Kept as a field so that each updateData run can set the title to the user's current display
     * name.
     */
    private ValvobexTitleBar titleBar;
    /**
     * Taken from the intent once; it serves both the cached lookup and the server request for the
     * same user.
     */
    private ValvobexUserIdentifier userIdentifier;
    /**
     * May be null until the server answers. gotUser replaces the whole object, while the follow
     * and relation callbacks change its isFavorite, isBlocked and isReported flags in place.
     */
    protected ValvobexUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initTitleBar and before the findViewById calls that
        // updateData makes.
        setContentView(ValvobexResources.getResourceId("layout/valvobex_profile"));

        titleBar = initTitleBar();

        userIdentifier = (ValvobexUserIdentifier) getIntent().getSerializableExtra("user");
        // The cached copy lets the screen show something at once; if the repository has nothing,
        // updateData draws nothing until gotUser arrives.
        user = ValvobexUserRepository.instance.getUser(userIdentifier);
        updateData();

        // The progress bar stays on until either the gotUser runnable or showError turns it off.
        ValvobexDisplayUtils.setProgressBar(this, true);
        // The callbacks hand all view work to runOnUiThread rather than touching views themselves.
        new ValvobexProtocolWrapper(new ValvobexEventListener() {
            @Override
            public void gotUser(ValvobexUser aUser, Date lastUpdateTime) {
                // The field is assigned before the runnable is posted, so the updateData call
                // inside it reads the fresh user.
                user = aUser;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ValvobexDisplayUtils.setProgressBar(ValvobexProfileActivity.this, false);
                        updateData();
                    }
                });
            }

            @Override
            public void onError(String error) {
                // showError posts its own UI work, so it can be called directly from this
                // callback.
                showError();
            }
        }).getOtherUserData(userIdentifier.userId);
    }

    /**
     * Shows the user's details; nothing is shown until the user is known.
     */
    private void updateData() {
        // Covers the first call from onCreate when the cache had no entry for this identifier.
        if (user == null) {
            return;
        }
        // Computed once and used for both the title bar and the name text view.
        String displayName = ValvobexDisplayUtils.getDisplayName(user);
        titleBar.setTitle(displayName);
        ((TextView) findViewById(ValvobexResources.getResourceId("id/valvobexUserName"))).setText(displayName);
        ((TextView) findViewById(ValvobexResources.getResourceId("id/valvobexUserLocation"))).setText(user.city);

        final ImageView userImage = (ImageView) findViewById(ValvobexResources.getResourceId("id/valvobexUserImage"));
        // When the image arrives after this call, the listener repeats the same call once with no
        // listener, so the fetched image is put into the view.
        ValvobexDisplayUtils.getUserImage(user, userImage, new ValvobexImageRepositoryListener() {
            @Override
            public void onImageFetched() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the user field at run time, so if gotUser has replaced it in the
                        // meantime, the newer user's image is used.
                        ValvobexDisplayUtils.getUserImage(user, userImage, null);
                    }
                });
            }
        });

        View bioLayout = findViewById(ValvobexResources.getResourceId("id/valvobexBioLayout"));
        // A null or empty bio hides the whole bio block. For example, customString1 == "" sets the
        // layout to GONE and leaves the bio text untouched.
        if (user.customString1 == null || user.customString1.equals("")) {
            bioLayout.setVisibility(View.GONE);
        } else {
            bioLayout.setVisibility(View.VISIBLE);
            ((TextView) findViewById(ValvobexResources.getResourceId("id/valvobexBio"))).setText(user.customString1);
        }

        ((TextView) findViewById(ValvobexResources.getResourceId("id/valvobexFollowing"))).setText("" + user.numFollowing);
        ((TextView) findViewById(ValvobexResources.getResourceId("id/valvobexFollowers"))).setText("" + user.numFollowers);
        ((TextView) findViewById(ValvobexResources.getResourceId("id/valvobexPosts"))).setText("" + user.numFeeds);

        // The handlers are set again on every updateData run. The following counter opens the list
        // with followers=false, and the followers counter opens it with true.
        findViewById(ValvobexResources.getResourceId("id/valvobexFollowingLayout")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFollowers(false);
            }
        });
        findViewById(ValvobexResources.getResourceId("id/valvobexFollowersLayout")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFollowers(true);
            }
        });
        findViewById(ValvobexResources.getResourceId("id/valvobexPostsLayout")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ValvobexProfileActivity.this, ValvobexFeedActivity.class);
                intent.putExtra("user", new ValvobexUserIdentifier(user));
                // Request code 101 is shared by all screens started from here; this activity does
                // not override onActivityResult.
                startActivityForResult(intent, 101);
            }
        });

        View followBar = findViewById(ValvobexResources.getResourceId("id/valvobexFollowBar"));
        View chatButton = findViewById(ValvobexResources.getResourceId("id/valvobexChat"));
        View moreButton = findViewById(ValvobexResources.getResourceId("id/valvobexMore"));
        // On the user's own profile, the follow bar, chat and more buttons are hidden and the
        // method returns before their handlers are set.
        if (user.isMe()) {
            followBar.setVisibility(View.GONE);
            chatButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            return;
        }
        // Set explicitly because updateData can run more than once, and the visibility from an
        // earlier run stays in place.
        followBar.setVisibility(View.VISIBLE);
        chatButton.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.VISIBLE);

        final Button followButton = (Button) findViewById(ValvobexResources.getResourceId("id/valvobexFollow"));
        // The button's look comes from the current isFavorite flag, and it is set again after each
        // successful toggle.
        ValvobexActionUtils.setFollowButton(this, user, followButton);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                follow(followButton);
            }
        });

        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ValvobexProfileActivity.this, ValvobexChatActivity.class);
                intent.putExtra("user", new ValvobexUserIdentifier(user));
                startActivityForResult(intent, 101);
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayMoreDialog();
            }
        });
    }

    /**
     * The boolean picks which list ValvobexFollowersActivity shows: true for the user's followers,
     * false for the users they follow.
     */
    private void openFollowers(boolean followers) {
        Intent intent = new Intent(this, ValvobexFollowersActivity.class);
        intent.putExtra("user", new ValvobexUserIdentifier(user));
        intent.putExtra("followers", followers);
        startActivityForResult(intent, 101);
    }

    /**
     * Follows or unfollows the user; an anonymous user is asked to sign in first.
     */
    private void follow(final Button followButton) {
        // With no stored user, or an anonymous one, only the sign-in dialog is shown and no
        // request is sent.
        if (ValvobexPreferences.instance.user == null || ValvobexPreferences.instance.user.isAnonymous()) {
            ValvobexDisplayUtils.displaySignInDialog(this, getString(ValvobexResources.getResourceId("string/valvobex_text_follow_connect_message")));
            return;
        }
        // Disabled so that a second tap cannot send another toggle before this one answers; both
        // onDone and onError enable it again.
        followButton.setEnabled(false);
        ValvobexProtocolWrapper protocolWrapper = new ValvobexProtocolWrapper(new ValvobexEventListener() {
            @Override
            public void onDone() {
                user.isFavorite = !user.isFavorite;
                if (user.isFavorite) {
                    ValvobexFriendsController.instance.addFollowing(user);
                } else {
                    ValvobexFriendsController.instance.removeFollowing(user);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        followButton.setEnabled(true);
                        ValvobexActionUtils.setFollowButton(ValvobexProfileActivity.this, user, followButton);
                    }
                });
            }

            @Override
            public void onError(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        followButton.setEnabled(true);
                    }
                });
                // On failure the flag and the button label stay unchanged, and only the toast and
                // progress reset happen.
                showError();
            }
        });
        // Chooses the request from the flag as it stands before the request, which is the state
        // that onDone then inverts.
        if (user.isFavorite) {
            protocolWrapper.removeFollowing(user);
        } else {
            protocolWrapper.addFollowing(user);
        }
    }

    /**
     * Offers to block / unblock and report / cancel the report of the user.
     */
    private void displayMoreDialog() {
        // A translucent, untitled dialog, dimmed behind to 0.6, holds the block and report
        // entries.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.6f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(ValvobexResources.getResourceId("layout/valvobex_profile_more_dialog"));

        TextView blockView = (TextView) dialog.findViewById(ValvobexResources.getResourceId("id/valvobexBlock"));
        // The label follows the current flag, so after a successful block the next dialog offers
        // unblock.
        blockView.setText(getString(ValvobexResources.getResourceId(user.isBlocked
                ? "string/valvobex_text_unblock_user_title" : "string/valvobex_text_block_user_title")));
        blockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is dismissed before the confirmation dialog opens, so the two never
                // show together.
                dialog.dismiss();
                if (user.isBlocked) {
                    confirmRelation(ValvobexUserRelation.VALVOBEX_USER_RELATION_BLOCK, false,
                            "string/valvobex_text_unblock_user_title", "string/valvobex_text_unblock_user_message", "string/valvobex_text_unblocked_title");
                } else {
                    confirmRelation(ValvobexUserRelation.VALVOBEX_USER_RELATION_BLOCK, true,
                            "string/valvobex_text_block_user_title", "string/valvobex_text_block_user_message", "string/valvobex_text_blocked_title");
                }
            }
        });

        TextView reportView = (TextView) dialog.findViewById(ValvobexResources.getResourceId("id/valvobexReport"));
        reportView.setText(getString(ValvobexResources.getResourceId(user.isReported
                ? "string/valvobex_text_cancel_report_title" : "string/valvobex_text_report_user_title")));
        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (user.isReported) {
                    confirmRelation(ValvobexUserRelation.VALVOBEX_USER_RELATION_REPORT, false,
                            "string/valvobex_text_cancel_report_title", "string/valvobex_text_cancel_report_message", "string/valvobex_text_unreported_title");
                } else {
                    confirmRelation(ValvobexUserRelation.VALVOBEX_USER_RELATION_REPORT, true,
                            "string/valvobex_text_report_user_title", "string/valvobex_text_report_user_message", "string/valvobex_text_reported_title");
                }
            }
        });

        dialog.show();
    }

    /**
     * Asks for confirmation, then sets the relation on the server and shows the
     * done message.
     *
     * @param titleName, messageName, doneName Names of the strings to show; the
     *            message may contain a %s for the user's name.
     */
    private void confirmRelation(final ValvobexUserRelation relation, final boolean value,
            String titleName, String messageName, final String doneName) {
        // Any %s in the message string is replaced by the user's display name.
        String message = String.format(getString(ValvobexResources.getResourceId(messageName)),
                ValvobexDisplayUtils.getDisplayName(user));
        ValvobexDisplayUtils.displayYesNoDialog(this,
                getString(ValvobexResources.getResourceId(titleName)),
                message,
                getString(ValvobexResources.getResourceId("string/valvobex_text_confirm_yes_button")),
                getString(ValvobexResources.getResourceId("string/valvobex_text_cancel_button")),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button goes on to the server; cancel leaves everything
                        // as it is.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            setRelation(relation, value, doneName);
                        }
                    }
                });
    }

    /**
     * Sends the relation change, updates the matching flag on success and shows the done message
     * named by doneName.
     */
    private void setRelation(final ValvobexUserRelation relation, final boolean value, final String doneName) {
        ValvobexDisplayUtils.setProgressBar(this, true);
        new ValvobexProtocolWrapper(new ValvobexEventListener() {
            @Override
            public void onDone() {
                // Any relation other than BLOCK is stored in isReported; displayMoreDialog only
                // passes BLOCK or REPORT.
                if (relation == ValvobexUserRelation.VALVOBEX_USER_RELATION_BLOCK) {
                    user.isBlocked = value;
                } else {
                    user.isReported = value;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ValvobexDisplayUtils.setProgressBar(ValvobexProfileActivity.this, false);
                        ValvobexDisplayUtils.displayCheckDialog(ValvobexProfileActivity.this,
                                getString(ValvobexResources.getResourceId(doneName)));
                    }
                });
            }

            @Override
            public void onError(String error) {
                // On error the flags keep their old values, so the more dialog still offers the
                // same action.
                showError();
            }
        }).setUserRelation(user, relation, value);
    }

    /**
     * Called from background callbacks, so both the progress reset and the toast are posted to the
     * UI thread.
     */
    private void showError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ValvobexDisplayUtils.setProgressBar(ValvobexProfileActivity.this, false);
                ValvobexDisplayUtils.displayInternalErrorToast(ValvobexProfileActivity.this);
            }
        });
    }
}
