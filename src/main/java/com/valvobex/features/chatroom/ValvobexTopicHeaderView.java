/*
 * Builds the header of a topic screen from one ValvobexTopic. The constructor inflates the layout
 * into this LinearLayout and fills each child view, hiding any view whose value is missing; in
 * clean mode the author, the text and the like control are hidden. Author and photo images load
 * through ValvobexDisplayUtils with a listener that, once the image is fetched, repeats the call
 * on the UI thread with no listener to put the image into the view. Tapping the comments area
 * calls back into the owning activity, and tapping like flips the topic's like state and count and
 * then redraws the like control.
 */
package com.valvobex.features.chatroom;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexTopic;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexActionUtils;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.ValvobexImageRepositoryListener;
import com.valvobex.utils.ValvobexTimeUtils;

/**
 * Header of a topic screen: the topic's author, title, text and photo, its
 * likes (which the user can toggle) and its number of comments.<br>
 * A clean topic holds the comments on an application object, so only its
 * title, photo and comments are shown.
 */
public class ValvobexTopicHeaderView extends LinearLayout {

    /**
     * Owning screen, used to post work to the UI thread, show the sign-in dialog, read strings and
     * open the comment input.
     */
    private ValvobexTopicActivity activity;

    /**
     * Topic shown; onClickLike changes its localIsLike and nLikes fields in place.
     */
    private ValvobexTopic topic;

    public ValvobexTopicHeaderView(ValvobexTopicActivity activity, ValvobexTopic topic, boolean isClean) {
        super(activity);

        this.activity = activity;
        this.topic = topic;

        // The layout must be inflated into this view before any findViewById call below, since
        // they all look up its children.
        LayoutInflater.from(activity).inflate(ValvobexResources.getResourceId("layout/valvobex_topic_header"), this);

        setUser(isClean);
        setText(ValvobexResources.getResourceId("id/scringoText1"), topic.title);
        // A clean topic passes null, which setText treats like an empty text and hides the view.
        setText(ValvobexResources.getResourceId("id/scringoText2"), isClean ? null : topic.text);
        // A null time hides the time view instead of formatting it.
        setText(ValvobexResources.getResourceId("id/valvobexTime"), topic.time == null ? null : ValvobexTimeUtils.getServerTimeIntervalString(topic.time));
        setPhoto();

        ((TextView) findViewById(ValvobexResources.getResourceId("id/valvobexCommentsNumber"))).setText("" + topic.nComments);
        // Tapping the comments area asks the activity to open its comment input.
        findViewById(ValvobexResources.getResourceId("id/valvobexCommentsLayout")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValvobexTopicHeaderView.this.activity.openCommentEditText();
            }
        });

        View likeLayout = findViewById(ValvobexResources.getResourceId("id/valvobexLikeLayout"));
        // Likes are hidden for clean topics; otherwise the control is drawn from the topic's
        // current state before it becomes clickable.
        if (isClean) {
            likeLayout.setVisibility(View.GONE);
        } else {
            updateLikeButton();
            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickLike();
                }
            });
        }
    }

    /**
     * Fills the author's image and name, or hides both when the header is clean or the topic has
     * no user. When the image listener fires, the request is repeated on the UI thread with a null
     * listener to display the fetched image.
     */
    private void setUser(boolean isClean) {
        final ImageView userImage = (ImageView) findViewById(ValvobexResources.getResourceId("id/valvobexUserImage"));
        TextView userName = (TextView) findViewById(ValvobexResources.getResourceId("id/valvobexUserName"));
        if (isClean || topic.user == null) {
            userImage.setVisibility(View.GONE);
            userName.setVisibility(View.GONE);
            return;
        }

        ValvobexDisplayUtils.getUserImage(topic.user, userImage, new ValvobexImageRepositoryListener() {
            @Override
            public void onImageFetched() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ValvobexDisplayUtils.getUserImage(topic.user, userImage, null);
                    }
                });
            }
        });
        userName.setText(ValvobexDisplayUtils.getDisplayName(topic.user));
        // One listener serves both the image and the name, so tapping either opens the author's
        // profile.
        View.OnClickListener openProfile = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValvobexActionUtils.openUserProfile(activity, topic.user);
            }
        };
        userImage.setOnClickListener(openProfile);
        userName.setOnClickListener(openProfile);
    }

    /**
     * Shows the text in the view with the given id, or hides the view when the text is null or
     * empty.
     */
    private void setText(int id, String text) {
        TextView textView = (TextView) findViewById(id);
        if (text == null || text.equals("")) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
        }
    }

    /**
     * Shows the topic photo, with the progress view visible only while the photo loads; the
     * progress starts hidden, and the photo is hidden when there is no URL.
     */
    private void setPhoto() {
        final ImageView photo = (ImageView) findViewById(ValvobexResources.getResourceId("id/valvobexImage"));
        final View progress = findViewById(ValvobexResources.getResourceId("id/valvobexTopicProgress"));
        progress.setVisibility(View.GONE);
        if (topic.photoUrl == null || topic.photoUrl.equals("")) {
            photo.setVisibility(View.GONE);
            return;
        }

        // The returned flag is read as whether the image could be shown at once; only when it is
        // false does the progress appear, and the listener hides it again after redisplaying the
        // image on the UI thread.
        boolean cached = ValvobexDisplayUtils.getImage(topic.photoUrl, photo, new ValvobexImageRepositoryListener() {
            @Override
            public void onImageFetched() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ValvobexDisplayUtils.getImage(topic.photoUrl, photo, null);
                        progress.setVisibility(View.GONE);
                    }
                });
            }
        });
        if (!cached) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles the like of the topic for a signed-in user; a missing or anonymous user gets the
     * sign-in dialog instead, and nothing changes.
     */
    private void onClickLike() {
        if (ValvobexPreferences.instance.user == null || ValvobexPreferences.instance.user.isAnonymous()) {
            ValvobexDisplayUtils.displaySignInDialog(activity, activity.getString(ValvobexResources.getResourceId("string/valvobex_text_sign_in_action_like")));
            return;
        }

        // The wrapper gets a null listener, and the local state below is flipped right after the
        // request, without waiting for any reply.
        ValvobexProtocolWrapper protocolWrapper = new ValvobexProtocolWrapper(null);
        if (topic.localIsLike) {
            protocolWrapper.unlikeTopic(topic.id);
        } else {
            protocolWrapper.likeTopic(topic.id);
        }
        // The flip must come after the branch above, which picks like or unlike from the old
        // value; the new value is also stored in the user info.
        topic.localIsLike = !topic.localIsLike;
        ValvobexPreferences.instance.userInfo.setTopicLiked(topic, topic.localIsLike);
        // The count never goes below zero: unliking at 0 leaves 0, while liking at 3 gives 4.
        if (topic.localIsLike) {
            topic.nLikes++;
        } else if (topic.nLikes > 0) {
            topic.nLikes--;
        }
        updateLikeButton();
    }

    /**
     * Writes the like count and picks the on or off drawable from localIsLike; it is called at
     * construction and after each toggle.
     */
    private void updateLikeButton() {
        ((TextView) findViewById(ValvobexResources.getResourceId("id/valvobexLikeNumber"))).setText("" + topic.nLikes);
        ImageView likeImage = (ImageView) findViewById(ValvobexResources.getResourceId("id/valvobexLikeImage"));
        if (topic.localIsLike) {
            likeImage.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_like_on"));
        } else {
            likeImage.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_like_off"));
        }
    }
}
