package com.valvobex.api;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ValvobexApplicationData {

	public static class ValvobexBannerData {
		/**
		 * The max time interval to cycle between two different ads when using "dynamic" ad.
		 */
		public float changeInterval;
		
		/**
		 * The time interval between the entry of the ad from the left side of the screen and before it enters the middle position with "dynamic" ad.
		 */
		public float entryInterval;		

		/**
		 * The time interval between the middle position and it exits from the screen.
		 */
		public float showInterval;	
		
		/**
		 * The time interval between the exit of the ad from the screen and before it enters the left side of the screen.
		 */
		public float closeInterval;	
		
		/**
		 * A flag that indicates whether the ad in the pulley is cycling between the middle position and the left side of the screen.
		 */
		public boolean entry;
		
		/**
		 * The static position where the ad it displayed from the bottom of the screen
		 */
		public int position;
	}
	
	public static class ValvobexKiipData {
		/**
		 * When true this option sends the "like" reward event.
		 */
		public boolean like;
		
		/**
		 * When true this option sends the "follow" reward event.
		 */
		public boolean follow;
		
		/**
		 * When true this option sends the "connect" reward event.
		 */
		public boolean connect;
		
		/**
		 * When true this option sends the "rate" reward event.
		 */
		public boolean rate;

		/**
		 * When true this option sends the "feedback" reward event.
		 */
		public boolean feedback;		
	}
	
	/**
	 * Represents a Valvobex feature.
	 *
	 */
	public static class ValvobexFeature {
		/**
		 * The feature id. Can be "inbox", "feed", "invite", "feedback" or a custom feature id.
		 */
		public String id;
		
		/**
		 * Name of the feature.
		 */
		public String name;		
		
		/**
		 * The feature icon url when custom.
		 */
		public String icon = null;
		
		/**
		 * True when the feature is custom and required custom code to handle its click action.
		 */
		public boolean custom = false;	
		
		/**
		 * The badge color for the feature (optional).
		 * Value of -1 means invalid.
		 */
		public int badgeColor = -1;
		
		/**
		 * The event id (optional).
		 */
		public String eventId = null;
		
		public static ValvobexFeature parseOneFeature(JSONObject jsonFeature) throws JSONException {
			ValvobexFeature result = new ValvobexFeature();
			result.id = jsonFeature.getString("id");
			
			result.name = jsonFeature.getString("name");
			result.icon = jsonFeature.optString("icon", null);
			result.custom = jsonFeature.optBoolean("custom", false);
			
			result.badgeColor = jsonFeature.optInt("badgeColor", -1);
 			
			result.eventId = jsonFeature.optString("eventId", null);
					
			return result;
		}
	}	
	
	public enum DistanceUnits {
		/**
		 * The miles unit.
		 */
		MILES,	
		
		/**
		 * The kilometers unit.
		 */
		KM,	
	};	
	
	/**
	 * Invalidates the cached data when changing.
	 */
	public int changeNumber;	
	
	/**
	 * The unique Google Project Number required for accepting google push notifications on Android devices.
	 */
	public String pushSenderId;
	
	/**
	 * The application facebook App Id. The facebook app id is required for enabling facebook connect and all other facebook actions.
	 */
	public String facebookAppId;
	
	/**
	 * The application twitter App Id.
	 */
	public String twitterAppAccount;
	
	/**
	 * The application theme. 
	 */
	public String theme;
	
	/**
	 * The application image icon. Used in by the SDK.
	 */
	public String appImage;
	
	/**
	 * The application name. Used in by the SDK.
	 */
	public String appName;
	
	/**
	 * Indicates whether to show the application facebook link or not.  
	 */
	public boolean enableFacebook;
	
	/**
	 * Indicates whether to show the application twitter link or not.
	 */
	public boolean enableTwitter;
	
	/**
	 * The application last sync time with the server.
	 */
	public Date lastUpdateTime;
	
	/**
	 * Enabled/disable language strings overridden. 
	 */
	public boolean overrideStrings;
	
	/**
	 * The list of enabled features. 
	 */
	public List<ValvobexFeature> enabledFeatures = new ArrayList<ValvobexFeature>();
	
	/**
	 * An array of in-app purchase product Ids. 
	 */
	public HashMap<String, String> productIds = new HashMap<String, String>();
	
	/**
	 * Controls the visibility of the settings "Powered By" message.
	 */
	public boolean showPoweredBy;
	
	/**
	 * Permits posting automatically to the feed when the user clicks on the join/leave button.
	 */
	public boolean autoPostJoined;
	
	/**
	 * Permits posting automatically to the feed when the user clicks on the follow/unfollow button.
	 */
	public boolean autoPostFollow;
	
	/**
	 * The quiz threshold of the app reward system.
	 */
	public int appRewardQuizThreshold;
	
	/**
	 * Indicates if application is enabled for the app reward system.
	 */
	public boolean appReward;
	
	/**
	 * The threshold of the physical reward system.
	 */	
	public int physicalRewardThreshold;
	
	/**
	 * Indicates if application is enabled for the physical reward system.
	 */
	public boolean physicalReward;
	
	/**
	 * Specifies the actions that Valvobex takes when the first message of a chat session arrives.  
	 */
	public int actionOnIncomingMessage;
	
	/**
	 * Controls the visibility of the app icon in the corner side button.
	 */
	public boolean showPanel;
	
	/**
	 * Indicates the type of the opening button.
	 */
	public boolean showPulley;
	
	/**
	 * Controls the position the side activation button. true - right; false - left.
	 */
	public boolean opensRight;
	
	/**
	 * Controls the panel text and icon color selection.
	 */
	public int panelColorType;	
	
	/**
	 * The duration before the side activation panel hides.
	 */
	public double autoHidePulleyDuration;
	
	/**
	 * Controls if the the side activation panel hide gradually or directly off the screen.
	 */
	public boolean autoHidePulley;
	
	/**
	 * The privacy policy shown in the Valvobex application menu.
	 */
	public String privacyPolicy;
	
	/**
	 * The terms of use shown in the Valvobex application menu.
	 */
	public String termsOfUse;
	
	/**
	 * The main background color of the Valvobex application screens toolbar.
	 */
	public long leadingColor;
	
	/**
	 * When set, avoids zooming in the Valvobex radar into buildings. 
	 */
	public boolean limitRadarZoom;
	
	/**
	 * Disables displaying of test users in Valvobex app.
	 */
	public boolean displayTestUsers;
	
	/**
	 * Disables displaying the age of the user on Valvobex.
	 */
	public boolean displayAge;
	
	/**
	 * Fixes ordering of the topics in Valvobex according to the server. 
	 */
	public boolean fixedTopicsOrder;
 	
	/**
	 * Enables the rate button in Valvobex (see {@link #rateUrl}).  
	 */
	public boolean enableRateUs;
	
	/**
	 * The url used when user clicks the rate button.
	 */
	public String rateUrl;	
	
	/**
	 * Disables the valvobex integration into the app. 
	 */
	public boolean disableValvobex;
	
	/**
	 * The Valvobex services banner data.
	 */
	public ValvobexBannerData bannerData;
	
	/**
	 * Enables valvobex services on click of the top banner. see {@link #bannerData}
	 */
	public boolean bannerEnabled;
	
	/**
	 * Specifies the vendor ID of the top banner.
	 */
	public int bannerVendor;
	
	/**
	 * Specifies the vendor ID of the application ad.
	 */
	public int appVendor;
	
	/**
	 * Specifies whether the chatroom top items ordering is by newest or by users count.
	 */
	public boolean chatroomTopNewest; 
	
	/**
	 * Enabled/disable facebook sharing
	 */
	public boolean enableShareFacebook;

	/**
	 * Enabled/disable twitter sharing
	 */
	public boolean enableShareTwitter;
	
	/**
	 * The mail invite subject on valvobex.
	 */
	public String mailInviteSubject;
	
	/**
	 * The mail invite text on valvobex.
	 */
	public String mailInviteText;

	/**
	 * The facebook invite title text on valvobex.
	 */
	public String facebookInviteTitle;
	
	/**
	 * The twitter invite text on valvobex.
	 */
	public String twitterInviteDescription;
	
	/**
	 * The facebook invite caption text on valvobex.
	 */
	public String facebookInviteCaption;

	/**
	 * The facebook invite description text on valvobex.
	 */
	public String facebookInviteDescription;
	
	/**
	 * The twitter invite permanent link text on valvobex.
	 */
	public String twitterInviteLink;
	
	/**
	 * The facebook invite permanent link text on valvobex.
	 */
	public String facebookInviteTitleLink;
	
	/**
	 * The facebook invite picture text on valvobex.
	 */
	public String facebookInvitePicture;

	/**
	 * The sms invite text on valvobex.
	 */
	public String smsText;
	
	/**
	 * Enable sending invite emails from Valvobex app.
	 */
	public boolean enableInviteEmail;

	/**
	 * Enable sending facebook invites from Valvobex app.
	 */
	public boolean enableInviteFacebook;

	/**
	 * Enable sending invite twitter from Valvobex app.
	 */
	public boolean enableInviteTwitter;
	
	/**
	 * Enable sending sms invites from Valvobex app.
	 */
	public boolean enableInviteSms;
	
	/**
	 * The delay before the user welcome popup is shown. 
	 */
	public double welcomePopupDelay;
	
	/**
	 * The user welcome popup popup show duration. 
	 */
	public double welcomePopupDuration;
	
	/**
	 * The user welcome popup type.
	 */
	public int welcomePopupType;
	
	/**
	 * The Valvobex kiip integration data {@link ValvobexKiipData}.
	 */
	public ValvobexKiipData kiipData;
	
	/**
	 * The Valvobex kiip integration enabled/disable
	 */
	public boolean kiipEnabled;
	
	/**
	 * The welcome popup display mode.
	 */
	public int welcomePopupMode;

	/**
	 * Should enable the Valvobex login using email and password.
	 */
	public boolean emailSignUpEnabled;
	
	public int nativeAdsDisplayedInTimeFrame;
	public int nativeAdsTimeFrame;
	
	public DistanceUnits distanceUnits;
	public int maxMessagesPerUpdate;
	
	public void setBackCompEnabledFeaturesFromString(String enabledFeaturesStr) {
		
		if (enabledFeatures.size() <= 0 && enabledFeaturesStr != null) {		
			String[] myList = enabledFeaturesStr.split(",");
		
			for (String item : myList) {
				
				ValvobexFeature feature = new ValvobexFeature();
				feature.id = item; 
				if (feature.id.equals("inbox")) {
					feature.name = "Messages";
				} else if (feature.id.equals("feed")) {
					feature.name = "Activity";
				} else if (feature.id.equals("feedback")) {
					feature.name = "Feedback";
				} else if (feature.id.equals("radar")) {
					feature.name = "Radar";
				} else if (feature.id.equals("invite")) {
					feature.name = "Find & Invite Friends";
				}
								
				enabledFeatures.add(feature);
			}					
		}
	}
}
