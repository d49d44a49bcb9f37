/*
 * Serializable key for a chat room topic, equal when app id and topic id match, with hashCode
 * built from the same fields.
 */
package com.valvobex.general;

import java.io.Serializable;

/**
 * Identifies a chat room topic by its application id and topic id.
 */
public class ValvobexTopicIdentifier implements Serializable {

    private static final long serialVersionUID = 1L;

    public String appId;

    public int topicId;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ValvobexTopicIdentifier)) {
            return false;
        }
        ValvobexTopicIdentifier other = (ValvobexTopicIdentifier) o;
        return ValvobexUserIdentifier.same(appId, other.appId) && topicId == other.topicId;
    }

    @Override
    public int hashCode() {
        // For example, a null app id with topic 3 hashes to 31 × 0 + 3 = 3.
        return 31 * (appId == null ? 0 : appId.hashCode()) + topicId;
    }
}
