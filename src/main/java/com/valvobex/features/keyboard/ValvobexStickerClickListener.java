/*
 * Callback given to the sticker pager adapter for taps on a sticker.
 */
package com.valvobex.features.keyboard;

import com.valvobex.api.ValvobexSticker;

public interface ValvobexStickerClickListener {
	public void stickerClicked(ValvobexSticker sticker);
}
