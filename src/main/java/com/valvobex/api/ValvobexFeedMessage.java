package com.valvobex.api;

import java.io.Serializable;
import java.util.List;

/**
 * Represents a feed item shown in the activity feed of Valvobex.
 * 
 * This data class extends the {@link ValvobexMessage} class.
 *
 */
public class ValvobexFeedMessage extends ValvobexMessage implements Serializable {

	private static final long serialVersionUID = -8023663619144828002L;

	/**
	 * The type of the message.
	 */	
	public enum MessageType {
		NONE,
		FOLLOWING,
		JOINED,
		COMMENTED
	}	
	
	/**
	 * The original feed id.
	 */
	public int originalId;
	
	/**
	 * The action to take after the user tapped on the item in the activity feed.
	 */
	public String actionId;
	
	/**
	 * A sentence which describes the action of the item.
	 */
	public String actionVerb;
	
	/**
	 * List of users which resent this message to their followers.
	 */
	public List<ValvobexUser> resenders = null;
	
	/**
	 * number of users who resent this message to their followers.
	 */
	public int resends;
	
	/**
	 * The original message id when this message is a reply.
	 */
	public int replyTo;
	
	/**
	 * User details of the replyTo message.
	 */
	public ValvobexUser replyToUser = null;
	

	/**
	 * The resend message id.
	 */
	public int resendId;

	/**
	 * The id of the topic of this feed item.
	 */
	public int topicId;
	
	/**
	 * The topic title.
	 */
	public String topicTitle;
		
	/**
	 * Number of likes this item received.
	 */
	public int numLikes;
	
	/**
	 * Describes the text to display next to the description image above.
	 */
	public String descSubText;
	
	/**
	 * Describes the text to display in the small ellipse above.
	 */
	public String descText;
	
	/**
	 * Describes the small image to display next to the action image above. 
	 */
	public String descImageUrl;
}
