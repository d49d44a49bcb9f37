/*
 * Serializable key for one comment of a chat room topic. Two keys are equal only when the app id,
 * topic id and comment id all match, and hashCode folds the same three fields.
 */
package com.valvobex.general;

import java.io.Serializable;

/**
 * Identifies a comment of a chat room topic by its application id, topic id
 * and comment id.
 */
public class ValvobexTopicCommentIdentifier implements Serializable {

    private static final long serialVersionUID = 1L;

    public String appId;

    public int topicId;

    public int commentId;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ValvobexTopicCommentIdentifier)) {
            return false;
        }
        ValvobexTopicCommentIdentifier other = (ValvobexTopicCommentIdentifier) o;
        // All three fields must match; the app id is compared null-aware.
        return ValvobexUserIdentifier.same(appId, other.appId) && topicId == other.topicId
                && commentId == other.commentId;
    }

    @Override
    public int hashCode() {
        // For example, a null app id, topic 2 and comment 5 give 31 × (31 × 0 + 2) + 5 = 67.
        return 31 * (31 * (appId == null ? 0 : appId.hashCode()) + topicId) + commentId;
    }
}
