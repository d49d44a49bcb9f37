/*
 * Single-method callback for being told that app ads have been received.
 */
package com.valvobex.controller;

public interface ValvobexAppAdsControllerObserver {
	public void gotAppAds();
}
