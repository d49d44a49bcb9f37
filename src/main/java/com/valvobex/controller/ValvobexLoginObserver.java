/*
 * Callback interface with a single hook that runs when a reset starts.
 */
package com.valvobex.controller;

public interface ValvobexLoginObserver {
	public void onResetStarted();
}
