/*
 * Callback receiving stickers chosen in the keyboard helper's sticker panel.
 */
package com.valvobex.features.keyboard;

import com.valvobex.api.ValvobexSticker;

public interface ValvobexKeyboardListener {
	public void stickerClicked(ValvobexSticker sticker);
}
