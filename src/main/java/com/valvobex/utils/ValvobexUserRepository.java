package com.valvobex.utils;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexUser;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexUserIdentifier;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Cache of the users the client knows, keyed by (appId, userId). The protocol parser stores
 * every user it reads here, so one user is one object across the SDK.
 */
public class ValvobexUserRepository {

    public static ValvobexUserRepository instance = new ValvobexUserRepository();

    private final Map<String, ValvobexUser> users = new HashMap<String, ValvobexUser>();

    /** Users being fetched from the server. */
    private final Set<String> fetching = new HashSet<String>();

    private static String key(String appId, String userId) {
        return appId + "\n" + userId;
    }

    /**
     * The cached user, or null.
     */
    public synchronized ValvobexUser getUser(String appId, String userId) {
        return users.get(key(appId, userId));
    }

    public ValvobexUser getUser(ValvobexUserIdentifier identifier) {
        return identifier == null ? null : getUser(identifier.appId, identifier.userId);
    }

    /**
     * The cached user, or a new empty one (ids set, no social ids) that is cached from now on.
     */
    public synchronized ValvobexUser getOrCreateUser(String appId, String userId) {
        String key = key(appId, userId);
        ValvobexUser user = users.get(key);
        if (user == null) {
            user = new ValvobexUser();
            user.appId = appId;
            user.userId = userId;
            user.facebookId = 0L;
            user.twitterId = 0L;
            users.put(key, user);
        }
        return user;
    }

    /**
     * Asks the server for the user's data if the user is not cached (identifier may be null).
     * The answer is stored by the protocol parser.
     */
    public void fetchUserIfNeeded(ValvobexUserIdentifier identifier) {
        if (identifier == null) {
            return;
        }
        // the request needs our own ids; without them it is not sent
        if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo == null
                || ValvobexPreferences.instance.userInfo.userId == null || ValvobexPreferences.instance.userInfo.userId.equals("")) {
            return;
        }
        final String key = key(identifier.appId, identifier.userId);
        synchronized (this) {
            if (users.containsKey(key) || fetching.contains(key)) {
                return;
            }
            fetching.add(key);
        }
        new ValvobexProtocolWrapper(new ValvobexEventListener() {
            @Override
            public void gotUser(ValvobexUser user, Date lastUpdateTime) {
                done(key);
            }

            @Override
            public void onError(String error) {
                done(key);
            }
        }).getOtherUserData(identifier.userId);
    }

    private synchronized void done(String key) {
        fetching.remove(key);
    }

    public synchronized void clear() {
        users.clear();
        fetching.clear();
    }
}
