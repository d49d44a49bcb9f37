package com.valvobex.api;

import java.io.Serializable;

/**
 * This class represents a sticker
 *
 */
public class ValvobexSticker implements Serializable {
	
	/**
	 * This class version - used for serialization
	 */
	private static final long serialVersionUID = -3420537134841126552L;
	
	/**
	 * The url of this sticker used for showing the content.
	 */
	public String url;
}
