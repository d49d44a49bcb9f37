/*
 * Callbacks that the friends controller calls after each of its list updates.
 */
package com.valvobex.controller;

public interface ValvobexFriendsControllerObserver {
	public void gotUnfollowedFriends();
	public void gotNearby();
	public void gotFollowers();
}
