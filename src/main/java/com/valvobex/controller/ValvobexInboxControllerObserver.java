/*
 * Callback interface with hooks for new chats, a list of new messages, and the end of an update.
 */
package com.valvobex.controller;

import com.valvobex.api.ValvobexMessage;

import java.util.List;

public interface ValvobexInboxControllerObserver {
	public void gotNewChats();
	public void gotNewMessages(final List<ValvobexMessage> aList);
    public void onUpdateDone();
}
