package com.valvobex.api;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class represents a topic an its content that can be shown in Valvobex groups.
 *   
 */
public class ValvobexTopic implements Serializable {
	
	/**
	 * This class version - used for serialization
	 */
	private static final long serialVersionUID = 6126122362588619752L;
	
	/**
	 * The content type of this topic
	 */
	public String contentType;
	
	/**
	 * The url of the photo or video related to this topic
	 */
	public String photoUrl;
	
	/**
	 * The text of this topic
	 */
	public String text;
	
	/**
	 * The title of this topic
	 */
	public String title;
	
	/**
	 * A list of comments to this topic
	 */
	public List<Comment> comments = new ArrayList<ValvobexTopic.Comment>();
	
	/**
	 * The creation time of this topic
	 */
	public Date time;
	
	/**
	 * The topic id
	 */
	public int id;
	
	/**
	 * A reference to the user object who created this topic
	 */
	public ValvobexUser user;
	
	/**
	 * A boolean indicating if the user liked this topic
	 */
	public boolean localIsLike;
	
	/**
	 * The number of likes to this topic
	 */
	public int nLikes;
	
	/**
	 * The number of comments to this topic
	 */
	public int nComments;
	
	/**
	 * The number of changes to this topic counted from its creation
	 */
	public int changeNumber = -1;
	
	/**
	 * indicates if you have new comments / likes from the last time you got this topic 
	 */
	public boolean hasNew;
	
	/**
	 * indicates if this topic was marked as removed for you
	 */
	public boolean removed;
	/**
	 * This class represents a comment to a topic
	 *
	 */
	public static class Comment implements Serializable {		
		/**
		 * This class version - used for serialization
		 */
		private static final long serialVersionUID = 1995894200645606635L;

		/**
		 * User object of the one who created this comment
		 */
		public ValvobexUser user;
		
		/**
		 * The content type of this comment
		 */
		public String contentType;
		
		/**
		 * The text of this comment
		 */
		public String text;
		
		/**
		 * A boolean indicating if the user liked this comment
		 */
		public boolean localIsLike;
		
		/**
		 * The number of likes to this comment
		 */
		public int nLikes;
		
		/**
		 * The comment id
		 */
		public int id;
		
		/**
		 * The creation time of this comment
		 */
		public Date time;
		
		/**
		 * The image of this comment
		 */
		public transient Bitmap bitmap;

		/**
		 * Marks this comment as removed. Unlike the topic-level flag it is protected, so only
		 * classes in com.valvobex.api or subclasses can read or set it. It is serialized with the
		 * comment, while bitmap is transient and always comes back null in a deserialized copy.
		 */
		protected boolean removed;
	}
	
}
