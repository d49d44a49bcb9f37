package com.valvobex.service;

public interface ValvobexMessagesObserver {

	/**
	 * The client application returns true when the user is involved in a chat with the given user.
	 *  
	 * @return true if a conversation with the given user is ongoing, false otherwise.
	 */
	public boolean isInChatWithUser(final String appId, final String userId);
	
}
