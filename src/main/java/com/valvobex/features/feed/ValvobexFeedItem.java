package com.valvobex.features.feed;

import java.util.Date;

/**
 * An entry of the activity feed: a feed message or a like.
 */
public abstract class ValvobexFeedItem {

    /**
     * When the item happened.
     */
    public Date time;

    /**
     * Whether the user likes the item.
     */
    public boolean localIsLike;

    /**
     * Number of likes of the item.
     */
    public int numLikes;
}
