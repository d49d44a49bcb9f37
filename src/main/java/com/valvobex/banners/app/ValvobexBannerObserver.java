/*
 * Declares a single no-argument callback fired for a banner event.
 */
package com.valvobex.banners.app;

public interface ValvobexBannerObserver {
	void onBanner();
}
