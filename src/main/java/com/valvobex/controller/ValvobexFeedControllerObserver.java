/*
 * Callback the feed controller calls whenever its unseen count is recomputed.
 */
package com.valvobex.controller;

public interface ValvobexFeedControllerObserver {
	public void gotNewFeedMessages();
}
