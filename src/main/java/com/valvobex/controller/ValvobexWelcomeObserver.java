package com.valvobex.controller;

/**
 * Callback interface with a single hook, onWelcome, which takes no arguments.
 */
public interface ValvobexWelcomeObserver {
	public void onWelcome();
}
