/*
 * Fetches user suggestions for the current non-anonymous user and merges them with the Facebook
 * and Twitter app users. doGetSuggestions starts a protocol request. Its listener rebuilds the
 * shared users list and then calls gotSuggestions on every registered observer. Observers are held
 * on the single static instance, so they register and unregister through the static methods.
 */
package com.valvobex.controller;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexUser;
import com.valvobex.facebook.ValvobexFacebookAgent;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.twitter.ValvobexTwitterAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ValvobexSuggestionsController {
	public static ValvobexSuggestionsController instance = new ValvobexSuggestionsController();
	
	private List<ValvobexSuggestionsControllerObserver> controllerObservers = new ArrayList<ValvobexSuggestionsControllerObserver>();
	public List<ValvobexUser> users = new ArrayList<ValvobexUser>();
	
	public static void registerObserver(ValvobexSuggestionsControllerObserver aObserver) {
		instance.controllerObservers.add(aObserver);
	}
	
	public static void unregisterObserver(ValvobexSuggestionsControllerObserver aObserver) {
		instance.controllerObservers.remove(aObserver);
	}
	
	public static void notifySuggestionsObservers() {
		for (ValvobexSuggestionsControllerObserver observer: instance.controllerObservers) {
			observer.gotSuggestions();
		}
	}	
	
	/**
	 * Returns without making a request when no user is set or the user is anonymous. aForce is
	 * passed straight to getSuggestions.
	 */
	public void doGetSuggestions(boolean aForce) {
		if ( ValvobexPreferences.instance.user == null || ValvobexPreferences.instance.user.isAnonymous() ) {
			return;
		}
		
        ValvobexProtocolWrapper protocolWrapper = new ValvobexProtocolWrapper(new ValvobexEventListener() {
        	public void gotUsers(List<ValvobexUser> aUsers) {
        		synchronized (users) {
            		// The set starts with the received users, so any Facebook or Twitter user
            		// equal to one of them is skipped. A user who appears in both the Facebook and
            		// Twitter lists is added only once. The received list itself becomes users,
            		// and new users are appended to it.
            		Set<ValvobexUser> userSet = new HashSet<ValvobexUser>(aUsers);
        			users = aUsers;
        			for (ValvobexUser user: ValvobexFacebookAgent.instance.getAppUsers()) {
        				if ( !userSet.contains(user) ) {
        					userSet.add(user);
        					users.add(user);
        				}
        			}
        			for (ValvobexUser user: ValvobexTwitterAgent.instance.appUsers) {
        				if ( !userSet.contains(user) ) {
        					userSet.add(user);
        					users.add(user);
        				}
        			}
        		}
        		ValvobexSuggestionsController.notifySuggestionsObservers();
        	}
        });
        protocolWrapper.getSuggestions(aForce);
	}
}
