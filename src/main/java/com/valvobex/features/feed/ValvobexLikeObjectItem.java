/*
 * Wraps a like of an object as a feed item, copying its time and like count; the user info is
 * asked whether the current user liked it, with a lookup chosen by the object's type.
 */
package com.valvobex.features.feed;

import com.valvobex.ValvobexLikeButton.ValvobexLikeObjectType;
import com.valvobex.api.ValvobexLikeObject;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexUserInfo;

/**
 * Feed item holding a like of an object (image, video, post, topic, comment...).
 */
public class ValvobexLikeObjectItem extends ValvobexFeedItem {

    public ValvobexLikeObject object;

    public ValvobexLikeObjectItem(ValvobexLikeObject object) {
        this.object = object;
        time = object.time;
        numLikes = object.numLikes;

        ValvobexUserInfo userInfo = ValvobexPreferences.instance.userInfo;
        if (object.type == ValvobexLikeObjectType.POST) {
            localIsLike = userInfo.getFeedLiked(object.feedMessage);
        } else if (object.type == ValvobexLikeObjectType.TOPIC) {
            localIsLike = userInfo.getTopicLiked(object.topic);
        } else if (object.type == ValvobexLikeObjectType.COMMENT) {
            // A comment like is checked through the first comment of the topic; a topic with no
            // comments counts as not liked.
            localIsLike = !object.topic.comments.isEmpty() && userInfo.getTopicCommentLiked(object.topic.id, object.topic.comments.get(0));
        } else {
            localIsLike = userInfo.getItemLiked(object);
        }
    }
}
