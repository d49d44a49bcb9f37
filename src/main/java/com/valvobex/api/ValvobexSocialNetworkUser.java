package com.valvobex.api;

/**
 * This class represents a social network user when sending requests via
 * Valvobex API.
 *
 */
public class ValvobexSocialNetworkUser {
	
	/**
	 * Supported social networks 
	 */
	public static enum Network
	{
		/**
		 * none of supported networks 
		 */
		NONE,
		
		/**
		 * facebook 
		 */
		FACEBOOK,
		
		/**
		 * twitter 
		 */
		TWITTER,
	}
	
	/**
	 * The social network that this user uses
	 */
	public Network network;
	
	/**
	 * Social network user id.
	 */
	public Long userId;
	
	/**
	 * Social network first name
	 */
	public String firstName;

	/**
	 * Social network last name
	 */
	public String lastName;

	/**
	 * Social network screen name
	 */
	public String screenName;

	/**
	 * The url of the user photo in the social network
	 */
	public String photoUrl;
	
	/**
	 * Gets an image url, enlarged for twitter and facebook photos
	 * @return the photo url, or null if there is no photo
	 */
	public String getPhotoUrl() {
		String photo = null;
		
		if (photoUrl == null) {
			return null;
		}
		
		// default
		photo = 
			photoUrl == null ? 
			photo : photoUrl;
			
		// Twitter
		if (network == Network.TWITTER &&
			photoUrl.contains("twimg")) {
				photo = photoUrl.replace("_normal", "_bigger");
		}
			
		// Facebook
		else if (network == Network.FACEBOOK) {
			photo = String.format("https://graph.facebook.com/%d/picture?width=180&height=180",
					 userId);				
		}			
		
		return photo;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((network == null) ? 0 : network.hashCode());
		result = prime * result + ((userId == null) ? 0 : userId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ValvobexSocialNetworkUser other = (ValvobexSocialNetworkUser) obj;
		if (network != other.network)
			return false;
		if (userId == null) {
			if (other.userId != null)
				return false;
		} else if (!userId.equals(other.userId))
			return false;
		return true;
	}

}
