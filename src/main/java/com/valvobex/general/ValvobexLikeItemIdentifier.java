/*
 * Serializable key for a liked item. Two keys are equal when both the app id and the item id
 * match, with null matching only null.
 */
package com.valvobex.general;

import java.io.Serializable;

/**
 * Identifies a liked item by its application id and item id.
 */
public class ValvobexLikeItemIdentifier implements Serializable {

    private static final long serialVersionUID = 1L;

    public String appId;

    public String itemId;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ValvobexLikeItemIdentifier)) {
            return false;
        }
        ValvobexLikeItemIdentifier other = (ValvobexLikeItemIdentifier) o;
        // Both strings are compared through the null-aware helper, so a key with null fields can
        // still be compared safely.
        return ValvobexUserIdentifier.same(appId, other.appId) && ValvobexUserIdentifier.same(itemId, other.itemId);
    }

    @Override
    public int hashCode() {
        // A null field contributes 0. Multiplying the first hash by 31 makes swapping the two
        // strings usually change the result.
        return 31 * (appId == null ? 0 : appId.hashCode()) + (itemId == null ? 0 : itemId.hashCode());
    }
}
