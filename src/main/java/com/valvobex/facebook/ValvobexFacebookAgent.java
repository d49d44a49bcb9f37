/*
 * Exposes the library's Facebook features through one shared object, while
 * ValvobexFacebookAgentInternal does the work. Each forwarding method first checks
 * ValvobexFacebookLibraryChecker.isValid(). When the check fails, the method returns without
 * effect, or returns false for isEnabled and authenticate, so callers need no guard of their own.
 * getId and getAppUsers skip the check.
 */
package com.valvobex.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexUser;
import com.valvobex.features.profile.ValvobexSignUpListener;

import java.util.List;

public class ValvobexFacebookAgent {

	public static ValvobexFacebookAgent instance = new ValvobexFacebookAgent();
	
	/**
	 * Private, so the static instance field is the only object.
	 */
	private ValvobexFacebookAgent() {
	}

	/**
	 * Static, unlike the other members, so it can be asked before using the instance; the internal
	 * class is consulted only when the library check passes.
	 */
	public static boolean isEnabled() {
		if (!ValvobexFacebookLibraryChecker.isValid()) return false;
		return ValvobexFacebookAgentInternal.isEnabled();
	}
	
	public void connectAndSignUp(Activity aActivity, ValvobexSignUpListener aListener) {
		if (!ValvobexFacebookLibraryChecker.isValid()) return;
		ValvobexFacebookAgentInternal.instance.connectAndSignUp(aActivity, aListener);
	}
	
	public void connectAndLogin(Activity aActivity, ValvobexSignUpListener aListener) {
		if (!ValvobexFacebookLibraryChecker.isValid()) return;
		ValvobexFacebookAgentInternal.instance.connectAndLogin(aActivity, aListener);
	}
	
	public void connectAndConnectSocial(Activity aActivity, boolean aLoginIfExists, ValvobexSignUpListener aListener) {
		if (!ValvobexFacebookLibraryChecker.isValid()) return;
		ValvobexFacebookAgentInternal.instance.connectAndConnectSocial(aActivity, aLoginIfExists, aListener);
	}
	
	/**
	 * False comes both from a failed library check and from the internal result, so callers cannot
	 * tell the two apart.
	 */
	public boolean authenticate() {
		if (!ValvobexFacebookLibraryChecker.isValid()) return false;
		return ValvobexFacebookAgentInternal.instance.authenticate();
	}

	public void getAppFriends(ValvobexEventListener aListener) {
		if (!ValvobexFacebookLibraryChecker.isValid()) return;
		ValvobexFacebookAgentInternal.instance.getAppFriends(aListener);
	}

	public void post(Context aContext, String aMessage, String aThumbUrl) {
		if (!ValvobexFacebookLibraryChecker.isValid()) return;
		ValvobexFacebookAgentInternal.instance.post(aContext, aMessage, aThumbUrl);
	}
	
	public void getFriends(ValvobexEventListener aEventListener) {
		if (!ValvobexFacebookLibraryChecker.isValid()) return;
		ValvobexFacebookAgentInternal.instance.getFriends(aEventListener);
	}

	public void signOut() {
		if (!ValvobexFacebookLibraryChecker.isValid()) return;
		ValvobexFacebookAgentInternal.instance.signOut();
	}
	
	public void invite(Context aContext, long aFriendId) {
		if (!ValvobexFacebookLibraryChecker.isValid()) return;
		ValvobexFacebookAgentInternal.instance.invite(aContext, aFriendId);
	}
	
	public void share(Activity aActivity) {
		if (!ValvobexFacebookLibraryChecker.isValid()) return;
		ValvobexFacebookAgentInternal.instance.share(aActivity);
	}

	/**
	 * No library check here, so this reaches the internal singleton even when isValid() would
	 * fail.
	 */
	public Long getId() {
		return ValvobexFacebookAgentInternal.instance.getId();
	}
	
	/**
	 * Passes the host activity's result arguments through unchanged; if the library check fails,
	 * the result is dropped.
	 */
	public void onActivityResult(Activity aActivity ,int requestCode, int resultCode, Intent data) {
		if (!ValvobexFacebookLibraryChecker.isValid()) return;
		ValvobexFacebookAgentInternal.instance.onActivityResult(aActivity, requestCode, resultCode, data);
	}
	
	public void perform2to3Migration(Context aContext, String facebookAuthToken) {
		if (!ValvobexFacebookLibraryChecker.isValid()) return;
		ValvobexFacebookAgentInternal.instance.perform2to3Migration(aContext, facebookAuthToken);
	}
	
	public void openActiveSessionFromCache(Context aContext) {
		if (!ValvobexFacebookLibraryChecker.isValid()) return;
		ValvobexFacebookAgentInternal.instance.openActiveSessionFromCache(aContext);
	}
	
	/**
	 * Returns the internal agent's appUsers field directly, with no check and no copy made here.
	 */
	public List<ValvobexUser> getAppUsers() {
		return ValvobexFacebookAgentInternal.instance.appUsers;
	}
	
}
