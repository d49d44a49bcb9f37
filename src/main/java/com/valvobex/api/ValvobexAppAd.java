package com.valvobex.api;

/**
 * Represents the data of an app ad.
 *
 */
public class ValvobexAppAd {		
	
	/**
	 * The ad id.
	 */
	public int id = 0;	
	
	/**
	 * The ad name.
	 */
	public String name;

	/**
	 * The ad category.
	 */
	public String category;
	
	/**
	 * The ad's app url address.
	 */
	public String url;
	
	/**
	 * The ad's image url address.
	 */
	public String icon;
	
	/**
	 * The ad's description.
	 */
	public String description;
	
	/**
	 * The ad price.
	 */
	public String price;
	
	/**
	 * The number of installs for the ad.
	 */
	public int installs = 0;
	
	/**
	 * The ad rating.
	 */
	public float rating;	
	
	/**
	 * The ad developer's name.
	 */
	public String developer;
	
	/**
	 * The ad impression address for server reporting purposes.
	 */
	public String impressUrl;
	
	/**
	 * The ad html text.
	 */
	public String html;
	
	/**
	 * Flag indicating whether the ad is free or not.
	 */	
	public boolean isFree;
	
	/**
	 * The vendor which the ad was supplied from. 
	 */
	public int vendor = 0;
}
