/*
 * Wraps one feed message as a feed item, copying its time and like count and asking the user info
 * whether the current user liked it.
 */
package com.valvobex.features.feed;

import com.valvobex.api.ValvobexFeedMessage;
import com.valvobex.general.ValvobexPreferences;

/**
 * Feed item holding a feed message (post, follow, join, comment).
 */
public class ValvobexFeedMessageItem extends ValvobexFeedItem {

    public ValvobexFeedMessage message;

    public ValvobexFeedMessageItem(ValvobexFeedMessage message) {
        this.message = message;
        time = message.time;
        numLikes = message.numLikes;
        localIsLike = ValvobexPreferences.instance.userInfo.getFeedLiked(message);
    }
}
