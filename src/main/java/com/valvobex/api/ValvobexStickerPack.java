package com.valvobex.api;

import java.io.Serializable;
import java.util.List;

/**
 * This class represents a sticker pack
 *
 */
public class ValvobexStickerPack implements Serializable {
	
	/**
	 * This class version - used for serialization
	 */
	private static final long serialVersionUID = -8193389757950191253L;
	
	/**
	 * The id of the sticker pack
	 */
	public int id;
	
	/**
	 * The product id
	 */
	public String productId;
	
	/**
	 * The title of the stickers pack
	 */
	public String title;
	
	/**
	 * The subtitle of the stickers pack
	 */
	public String subtitle;
	
	/**
	 * The url of the stick used as the icon of this sticker pack
	 */
	public String icon;
	
	/**
	 * The stickers in this pack
	 */
	public List<ValvobexSticker> stickers;
}
