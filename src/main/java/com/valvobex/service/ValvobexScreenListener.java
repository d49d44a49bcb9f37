package com.valvobex.service;

/**
 * Listener for screen on/off events.
 */
public interface ValvobexScreenListener {
	
	/**
	 * Callback used to notify for a screen on/off change.
	 * 
	 * @param screenOn true if screen is now on.
	 */
	void onScreenChanged(final boolean screenOn);
}
