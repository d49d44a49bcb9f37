/*
 * Serializable key for a feed message with value equality over app id and feed id. equals and
 * hashCode use the same fields, so equal keys hash alike in maps and sets.
 */
package com.valvobex.general;

import java.io.Serializable;

/**
 * Identifies a feed message by its application id and feed id.
 */
public class ValvobexFeedIdentifier implements Serializable {

    private static final long serialVersionUID = 1L;

    public String appId;

    public int feedId;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ValvobexFeedIdentifier)) {
            return false;
        }
        ValvobexFeedIdentifier other = (ValvobexFeedIdentifier) o;
        // Two null app ids count as equal through the shared null-aware helper.
        return ValvobexUserIdentifier.same(appId, other.appId) && feedId == other.feedId;
    }

    @Override
    public int hashCode() {
        // For example, a null app id with feed id 7 hashes to 31 × 0 + 7 = 7.
        return 31 * (appId == null ? 0 : appId.hashCode()) + feedId;
    }
}
