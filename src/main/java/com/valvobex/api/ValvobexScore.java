package com.valvobex.api;

/**
 * Represents a score in Valvobex
 *
 */
public class ValvobexScore {

	public ValvobexUser user;
	public float score;
	public int position;

}
