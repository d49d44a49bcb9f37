/*
 * Holds follower, following and nearby user lists plus a count of social-network friends the user
 * does not follow, and tells registered observers when any of these changes. Requests go out
 * through the protocol wrapper and the Facebook and Twitter agents. Their callbacks replace or
 * refill the lists and then notify observers; the nearby and unfollowed notifications also send
 * badge broadcasts. Follow and unfollow adjust counters locally before the server lists catch up.
 */
package com.valvobex.controller;

import android.content.Context;

import com.valvobex.Valvobex;
import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexLocation;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexUser;
import com.valvobex.facebook.ValvobexFacebookAgent;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.twitter.ValvobexTwitterAgent;
import com.valvobex.utils.ValvobexLocationUtils;

import java.util.ArrayList;
import java.util.List;

public class ValvobexFriendsController {

    public static ValvobexFriendsController instance = new ValvobexFriendsController();

    private List<ValvobexFriendsControllerObserver> controllerObservers = new ArrayList<ValvobexFriendsControllerObserver>();

    /**
     * Recomputed by updateUnfollowedFriends from the agents' cached friend lists.
     */
    private int nUnfollowedUsers = 0;

    /**
     * The fetch callbacks replace these public lists wholesale, so a caller holding an old
     * reference keeps seeing the old list.
     */
    public List<ValvobexUser> followers = new ArrayList<ValvobexUser>();
    public List<ValvobexUser> followings = new ArrayList<ValvobexUser>();
    public List<ValvobexUser> nearby = new ArrayList<ValvobexUser>();

    // ###################################################
    // ###################################################
    // ###################################################
    // #### observer registration ########################
    public static void registerObserver(ValvobexFriendsControllerObserver observer) {
        instance.controllerObservers.add(observer);
    }

    public static void unregisterObserver(ValvobexFriendsControllerObserver observer) {
        instance.controllerObservers.remove(observer);
    }

    public static void notifyUnfollowedFriendsObservers() {
        for (ValvobexFriendsControllerObserver observer : instance.controllerObservers) {
            observer.gotUnfollowedFriends();
        }
        ValvobexController
                .sendBadgeBroadcast(Valvobex.ValvobexFeature.FIND_FRIENDS);
    }

    public static void notifyNearbyObservers() {
        for (ValvobexFriendsControllerObserver observer : instance.controllerObservers) {
            observer.gotNearby();
        }
        ValvobexController.sendBadgeBroadcast(Valvobex.ValvobexFeature.RADAR);
    }

    /**
     * Unlike the other two notifiers, this one sends no badge broadcast.
     */
    public static void notifyFollowersObservers() {
        for (ValvobexFriendsControllerObserver observer : instance.controllerObservers)
            observer.gotFollowers();
    }

    // ###################################################
    // ###################################################
    // ###################################################
    // #### find friends #################################
    public void updateUnfollowedFriends() {
        // count unfollowed from cache
        nUnfollowedUsers = 0;
        // Only the cached lists are read and no request is made. A friend is counted when
        // isFavorite is false, once for each connected network that lists them.
        if (ValvobexPreferences.isConnectedToFacebook()) {
            List<ValvobexUser> fbFriends = ValvobexFacebookAgent.instance
                    .getAppUsers();
            for (ValvobexUser valvobexUser : fbFriends)
                if (!valvobexUser.isFavorite)
                    ++nUnfollowedUsers;
        }
        if (ValvobexPreferences.isConnectedToTwitter()) {
            List<ValvobexUser> twFriends = ValvobexTwitterAgent.instance.appUsers;
            for (ValvobexUser valvobexUser : twFriends)
                if (!valvobexUser.isFavorite)
                    ++nUnfollowedUsers;
        }
        // notify subscribers of new data
        notifyUnfollowedFriendsObservers();
    }

    // ###################################################
    // ###################################################
    // #### get friends ##################################
    public boolean getAllFriends() {
        // The non-short-circuit |= makes sure both requests start even when the first returns
        // true.
        boolean hasSomething = false;
        // follow / follower
        hasSomething |= doGetFollowers();
        hasSomething |= doGetFollowings();
        // updated
        return hasSomething;
    }

    // followings: users the current user follows
    public boolean doGetFollowings() {
        boolean hasSomething = false;
        // Returns true as soon as the request is sent, not when the data arrives. Without a
        // logged-in user nothing is sent and false is returned.
        if (ValvobexPreferences.instance.user != null) {
            new ValvobexProtocolWrapper(new ValvobexEventListener() {
                @Override
                public void gotUsers(List<ValvobexUser> users) {
                    // The reference is switched to the server's list, and then the same followers
                    // notification used for followers is sent.
                    synchronized (followings) {
                        followings = users;
                    }
                    notifyFollowersObservers();
                }
            }).getOtherFollowings(ValvobexPreferences.instance.user);
            hasSomething = true;
        }
        return hasSomething;
    }

    public boolean doGetFollowers() {
        boolean hasSomething = false;
        if (ValvobexPreferences.instance.user != null) {
            new ValvobexProtocolWrapper(new ValvobexEventListener() {
                @Override
                public void gotUsers(List<ValvobexUser> users) {
                    synchronized (followers) {
                        followers = users;
                    }
                    notifyFollowersObservers();
                }
            }).getOtherFollowers(ValvobexPreferences.instance.user);
            hasSomething = true;
        }
        return hasSomething;
    }

    public boolean getNearByUsers(Context context) {
        boolean hasSomething = false;
        // Nearby users are fetched only while the list is empty. A non-empty list returns false
        // without a query, and an empty server result leaves later calls free to query again.
        synchronized (nearby) {
            if (nearby.size() != 0)
                return hasSomething;
        }
        ValvobexLocation curLocation = ValvobexLocationUtils
                .getCurrentLocation(context);
        if (curLocation != null) {
            Double longitude = curLocation.longitude;
            Double latitude = curLocation.latitude;
            ValvobexProtocolWrapper aProtocolWrapper = new ValvobexProtocolWrapper(
                    new ValvobexEventListener() {
                        @Override
                        public void gotUsers(List<ValvobexUser> users) {
                            synchronized (nearby) {
                                nearby.clear();
                                // Anonymous users are dropped, so the list and its count include
                                // only identified users.
                                for (ValvobexUser valvobexUser : users)
                                    if (!valvobexUser.isAnonymous())
                                        nearby.add(valvobexUser);
                            }
                            notifyNearbyObservers();
                        }
                    });
            // Longitude is passed before latitude.
            aProtocolWrapper
                    .getNearbyUsers(longitude, latitude, 10000L);
            hasSomething = true;
        }
        return hasSomething;
    }

    // this api is used to keep updated the unfollow
    // counter
    public void getUnfollowedFriends() {
        // callback
        ValvobexEventListener aListener = new ValvobexEventListener() {
            @Override
            public void gotUsers(List<ValvobexUser> users) {
                // update number
                updateUnfollowedFriends();
            }
        };
        // Each connected network that authenticates gets its own request. Each reply recounts both
        // caches through the shared listener, so with both networks connected the count is rebuilt
        // twice.
        if (ValvobexPreferences.isConnectedToFacebook())
            if (ValvobexFacebookAgent.instance.authenticate()) {
                ValvobexFacebookAgent.instance
                        .getAppFriends(aListener);
            }
        if (ValvobexPreferences.isConnectedToTwitter())
            if (ValvobexTwitterAgent.instance.authenticate()) {
                ValvobexTwitterAgent.instance
                        .getAppFriends(aListener);
            }
    }

    public int getUnfollowedUsersNumber() {
        return nUnfollowedUsers;
    }

    // ###################################################
    // ###################################################
    // #### follow / unfollow ############################
    public void addFollowing(ValvobexUser user) {
        // followed user is not yet synced with server followings list,
        // we have to force update here (optimistically)
        ++user.numFollowers;
        // Needs a non-null preferences user. The follower count of the followed user and the
        // current user's following count change locally before the observers are told.
        ++ValvobexPreferences.instance.user.numFollowing;
        updateUnfollowedFriends();
        notifyFollowersObservers();
    }

    public void removeFollowing(ValvobexUser user) {
        // unfollowed user is not yet synced with server followings list,
        // we have to force update here (optimistically)
        --user.numFollowers;
        // Mirrors addFollowing by decrementing the same two counters.
        --ValvobexPreferences.instance.user.numFollowing;
        updateUnfollowedFriends();
        notifyFollowersObservers();
    }

    public int getNearByUsersNumber() {
        // Reports the current size of the nearby list, taken while holding its lock.
        if (nearby == null)
            return 0;
        synchronized (nearby) {
            return nearby.size();
        }
    }

}
