package com.valvobex.api;

import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexUserIdentifier;

import java.io.Serializable;
import java.util.List;

/**
 * This class represents a user in Valvobex.
 *   
 */
public class ValvobexUser implements Serializable {

	/**
	 * This class version - used for serialization
	 */
	private static final long serialVersionUID = 3949401146132768790L;

	/**
	 * The application id  to which the user is related
	 */
	public String appId;
	
	/**
	 * The id of the user in the application
	 */
	public String userId;
	
	/**
	 * True if the user is also a facebook user this will be his facebook id. 
	 * For non facebook users this will be 0
	 */
	public Long facebookId;
	
	/**
	 * True if the user is also a twitter user this will be his twitter id. 
	 * For non twitter users this will be 0
	 */
	public Long twitterId;
	
	/**
	 * The first name of the user
	 */
	public String firstName;
	
	/**
	 * The last name of the user
	 */
	public String lastName;

	
	/**
	 * The url of the photo of the user
	 */
	public String photoUrl;
	
	/**
	 * The users location object
	 */
	public ValvobexLocation location;
	
	/**
	 * The users gender.
	 */
	public String gender;
	
	/**
	 * The number of coin this user has.
	 */
	public int coins;
	
	/**
	 * The number of items in user's rss
	 */
	public int numFeeds;
	
	/**
	 * The number of users that follow this user
	 */
	public int numFollowers;
	
	/**
	 * The number of users this user follows
	 */
	public int numFollowing;

	/**
	 * The ids of the sticker packs of this user. Used for updating user 
	 */
	public List<Integer> stickerPackIds;

	/**
	 * True if this user marked reported 
	 */
	public boolean isReported = false;
	
	/**
	 * True if the user is blocked
	 */
	public boolean isBlocked = false;

	/**
	 * The valvobex score of this user
	 */
	public float score;

	/**
	 * Data associated with this user in this application.
	 */
	public String data;

	/**
	 * Users email address in this application.
	 */
	public String email;

	/**
	 * Users age.
	 */
	public int age;

	/**
	 * Users city of location.
	 */
	public String city;

	/**
	 * Users state of location.
	 */
	public String state;

	/**
	 * Users country of location.
	 */
	public String country;

	/**
	 * Users zipcode of location.
	 */
	public String zipcode;

	/**
	 * Developer custom string parameter 1
	 */
	public String customString1;

	/**
	 * Developer custom string parameter 2
	 */
	public String customString2;

	/**
	 * Developer custom string parameter 3
	 */
	public String customString3;
	
	/**
	 * Developer custom float parameter 1
	 */
	public Double customFloat1;

	/**
	 * Developer custom float parameter 2
	 */
	public Double customFloat2;

	/**
	 * Developer custom float parameter 3
	 */
	public Double customFloat3;

	/**
	 * if this user marked as favorite 
	 */
	public boolean isFavorite = false;

	@Override
	public int hashCode() {
		// Hashes only appId and userId, matching equals, so a user can serve as a map or set key
		// while those two ids stay unchanged.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((appId == null) ? 0 : appId.hashCode());
		result = prime * result + ((userId == null) ? 0 : userId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Two users are equal when appId and userId match, with null equal only to null; names,
		// photo, counters and flags are ignored.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so an instance of a subclass is never equal to a plain
		// ValvobexUser.
		if (getClass() != obj.getClass())
			return false;
		ValvobexUser other = (ValvobexUser) obj;
		if (appId == null) {
			if (other.appId != null)
				return false;
		} else if (!appId.equals(other.appId))
			return false;
		if (userId == null) {
			if (other.userId != null)
				return false;
		} else if (!userId.equals(other.userId))
			return false;
		return true;
	}
	
	/**
	 * Determine if this user is anonymous or have sufficient information to identify him.
	 * @return true if the user does not have enough data to identify him, false otherwise
	 */
	public boolean isAnonymous() {
		// Empty strings count the same as null. A user with only an email or ids set still counts
		// as anonymous.
		return (this.firstName == null || this.firstName.equals("")) &&
			   (this.lastName == null || this.lastName.equals("")) &&
			   (this.photoUrl == null || this.photoUrl.equals(""));
	}
	
	/**
	 * Helper function. Checks whether the user is me
	 * @return true if the user is that user
	 */
	public boolean isMe() {
		// A null userId is never "me", even if the stored user info also has a null userId.
		return
			this.userId != null &&
			this.userId.equals(ValvobexPreferences.instance.userInfo.userId);
	}
	
	/**
	 * Helper function. Checks whether the user is one of the system users.
	 * @return true if it is
	 */
	public boolean isSystem() {
		// Null-tolerant form of the prefix check in isOwner.
		if (this.userId == null) {
			return false;
		}
		
		return this.userId.startsWith("_OWNER");
	}
	
	/**
	 * Gets an image url
	 * @return the photo url, or null if there is no photo
	 */
	public String getPhotoUrl() {
		String photo = null;
		
		// Without a stored photo url there is no result at all, even when facebookId is set.
		if (photoUrl == null) {
			return null;
		}
		
		// default
		photo = 
			photoUrl == null ? 
			photo : photoUrl;
			
		// Twitter
		if (photoUrl.contains("twimg"))
		{
				// Twitter is checked first, so a twimg url is never swapped for a Facebook one.
				// Every "_normal" in the url becomes "_bigger".
				photo = photoUrl.replace("_normal", "_bigger");
		}
			
		// Facebook
		else if (facebookId != null && facebookId != 0 && facebookId != java.lang.Integer.MAX_VALUE) {
			// 0 and Integer.MAX_VALUE are treated as having no Facebook id. For id 12345 the id
			// replaces %d and a 180x180 picture is requested.
			photo = String.format("https://graph.facebook.com/%d/picture?width=180&height=180",
					 facebookId);				
		}			
		
		return photo;
	}
	
	/**
	 * Gets a public image url
	 * @return the photo url, or null if there is no photo
	 */
	public String getPublicPhotoUrl() {
		String photo = null;
		
		// Same rules as getPhotoUrl; only the Facebook form differs.
		if (photoUrl == null) {
			return null;
		}
		
		// default
		photo = 
			photoUrl == null ? 
			photo : photoUrl;
			
		// Twitter
		if (photoUrl.contains("twimg"))
		{
				photo = photoUrl.replace("_normal", "_bigger");
		}
			
		// Facebook
		else if (facebookId != null && facebookId != 0 && facebookId != java.lang.Integer.MAX_VALUE) {
			// No size parameters, unlike getPhotoUrl.
			photo = String.format("https://graph.facebook.com/%d/picture",
					 facebookId);				
		}			
		
		return photo;
	}
	
	/**
	 * Determines if this is Valvobex's system user
	 * @return true if it is
	 */
	public boolean isOwner() {
		// Requires a non-null userId; otherwise this throws NullPointerException.
		return userId.startsWith("_OWNER");
	}

	/**
	 * Check equality to a pair of app & user ids
	 * @param appId
	 * @param userId
	 * @return true if both ids match
	 */
	public boolean isEqualsTo(String appId, String userId) {
		// Null-safe; the same comparison equals makes, without needing a ValvobexUser instance.
		return (this.appId == null ? appId == null : this.appId.equals(appId)) &&
			(this.userId == null ? userId == null : this.userId.equals(userId));
	}

	/**
	 * Check equality to a user identifier
	 * @param userIdentifier
	 * @return true if both ids match
	 */
	public boolean isEqualsTo(ValvobexUserIdentifier userIdentifier) {
		// userIdentifier must not be null.
		return this.isEqualsTo(userIdentifier.appId, userIdentifier.userId);
	}
	
	
}
