/*
 * Callbacks fired when a swipe helper is opened or closed.
 */
package com.valvobex.swipe;

public interface ValvobexSwipeHelperListener {
	public void onOpened();
	public void onClosed();
}
