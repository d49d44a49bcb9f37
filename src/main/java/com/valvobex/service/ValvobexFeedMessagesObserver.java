package com.valvobex.service;

import com.valvobex.api.ValvobexFeedMessage;
import com.valvobex.api.ValvobexLikeObject;

import java.util.List;

/**
 * Observer notified of new feed messages and likes.
 */
public interface ValvobexFeedMessagesObserver {

	/**
	 * Called with new feed messages and likes.
	 * @param newFeedMessages The new messages that arrived at the feed.
	 * @param newLikes The new likes the user received.
	 */
	public void onNewFeedMessages(List<ValvobexFeedMessage> newFeedMessages, List<ValvobexLikeObject> newLikes);
}
