package com.valvobex.api;

import com.valvobex.ValvobexLikeButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Represents a like object in Valvobex.
 *
 */
public class ValvobexLikeObject {
	
	/**
	 * The id of the like object.
	 */
	public int objectId;
	
	/**
	 * The type of the like object.
	 */
	public ValvobexLikeButton.ValvobexLikeObjectType type;
	
	
	/**
	 * The assigned long text.
	 */
	public String data;
	
	/**
	 * The change number of the object which assists in the internal caching process and should be ignored. 
	 */
	public int changeNumber = 0;
	
	/**
	 * The time the object was created.
	 */
	public Date time;
	
	/**
	 * The application id which was used to create this object.
	 */
	public String appId;

	/**
	 * The number of likes assigned to the object.
	 */
	public int numLikes;

	/**
	 * The description assigned to the object.
	 */	
	public String description;
	
	/**
	 * The users associated with this object.
	 */
	public List<ValvobexUser> users = new ArrayList<ValvobexUser>();
	
	/**
	 * The Valvobex feed info of this object.
	 */
	public ValvobexFeedMessage feedMessage;
	
	/**
	 * The Valvobex topic info of this object.
	 */
	public ValvobexTopic topic;

	/**
	 * True if the user liked this object
	 */
	public boolean isLike = false;
	
	/**
	 * The URL of the image associated with this object.
	 */
	public String calculatedImageUrl;
}
