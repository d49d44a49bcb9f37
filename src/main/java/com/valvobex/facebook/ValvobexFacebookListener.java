/*
 * Base for callbacks on connection, user details, friend lists and errors; every method is empty,
 * so subclasses override only what they need.
 */
package com.valvobex.facebook;

import com.valvobex.api.ValvobexSocialNetworkUser;

import java.util.List;

public abstract class ValvobexFacebookListener {

	public void onConnected() {}
	
	public void onDetails(long aId, String aFirstName, String aLastName, String aGender, String aCurrentCity, String aPhotoUrl) {}
	
	public void gotFriends(List<ValvobexSocialNetworkUser> aFriends) {}
	
	public void onError(){};
}
