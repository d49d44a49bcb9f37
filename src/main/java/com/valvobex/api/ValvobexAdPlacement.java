package com.valvobex.api;

/**
 * Ad in the feed.
 *
 */
public class ValvobexAdPlacement {
	
	/**
	 * The type of the ad in the feed.
	 */
	public int type;
	
	/**
	 * The position of the ad in the feed.
	 */
	public int position;
}
