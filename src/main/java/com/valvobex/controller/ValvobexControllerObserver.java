/*
 * Callback interface whose implementers receive five notifications that return nothing, one
 * carrying a boolean flag.
 */
package com.valvobex.controller;

public interface ValvobexControllerObserver 
{
	public void gotApplicationData();
	public void gotUserData(boolean isConnect);
	public void closeButtonClicked();
	public void userCreated();
	public void userScoreCoinsUpdated();
}
