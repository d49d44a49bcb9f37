package com.valvobex.api;

import java.io.Serializable;

/**
 * Represents a geo location in Valvobex.
 *
 */
public class ValvobexLocation implements Serializable {
	private static final long serialVersionUID = -6852390377339565789L;

	/**
	 * The latitude of the location.
	 */
	public double latitude;
	
	/**
	 * The longitude of the location.
	 */
	public double longitude;
	
	/**
	 * The distance between the center of the radar and the location of the object.
	 */
	public double distance;

}
