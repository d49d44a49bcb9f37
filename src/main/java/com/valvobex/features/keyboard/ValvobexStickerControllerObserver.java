package com.valvobex.features.keyboard;

/**
 * Sticker controller observer class
 * @hide
 */
public interface ValvobexStickerControllerObserver {
	
	/**
	 * Status has changed event
	 */
	void statusChanged();
}
