/*
 * Serializable pair of app id and user id with null-aware value equality. Its package-level same
 * helper is also used by the other identifier classes for their string fields. The user list
 * passes one as the "user" extra when opening a profile.
 */
package com.valvobex.general;

import com.valvobex.api.ValvobexUser;

import java.io.Serializable;

/**
 * Identifies a user by its application id and user id.
 */
public class ValvobexUserIdentifier implements Serializable {

    private static final long serialVersionUID = 1L;

    public String appId;

    public String userId;

    public ValvobexUserIdentifier() {
    }

    public ValvobexUserIdentifier(ValvobexUser user) {
        // Copies the user's two ids; the user must not be null.
        this(user.appId, user.userId);
    }

    public ValvobexUserIdentifier(String appId, String userId) {
        this.appId = appId;
        this.userId = userId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ValvobexUserIdentifier)) {
            return false;
        }
        ValvobexUserIdentifier other = (ValvobexUserIdentifier) o;
        return same(appId, other.appId) && same(userId, other.userId);
    }

    @Override
    public int hashCode() {
        // A null field contributes 0, so an identifier with both ids null hashes to 0.
        return 31 * (appId == null ? 0 : appId.hashCode()) + (userId == null ? 0 : userId.hashCode());
    }

    /**
     * Two nulls are equal, null and non-null are not, and otherwise String.equals decides.
     */
    static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
