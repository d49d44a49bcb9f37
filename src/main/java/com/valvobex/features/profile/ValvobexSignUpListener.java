package com.valvobex.features.profile;

/**
 * Result of a login, sign up or connect request.
 */
public interface ValvobexSignUpListener {

    /**
     * @param userId The id of the signed in user, null when connecting a social network.
     */
    public void onSuccess(String userId);

    /**
     * @param errorCode The error the server returned (e.g. "USER_NOT_FOUND"), may be null.
     */
    public void onError(String errorCode);
}
