/*
 * Maps Android resource names written as "type/name" to the integer ids the running package
 * assigns them, looking each one up by name at runtime through Resources.getIdentifier. One
 * eagerly created shared instance holds the map. initResourceIds fills it from a fixed list on its
 * first call and stores the Context that every lookup needs, so it must run first for the other
 * methods to work. The static getResourceId then answers from the map alone, and
 * initExternalResourceId appends further names through the same path once that Context is set. An
 * unregistered name yields 0 with a log entry, while a registered name the package lacks is stored
 * and returned as 0 without one.
 */
package com.valvobex.general;

import android.content.Context;

import com.valvobex.utils.ValvobexLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * State lives in each instance, but getResourceId reads only from the static instance field.
 * Entries registered on any other object made with new are therefore never seen by lookups.
 */
public class ValvobexResources {

	/**
	 * Created during class initialisation, so it exists before any caller runs. Its map stays
	 * empty, and every getResourceId call returns 0 after logging, until initResourceIds is
	 * invoked on this object.
	 */
	public static ValvobexResources instance = new ValvobexResources();

	/**
	 * Set only inside the first-call branch of initResourceIds and never cleared, so later calls
	 * passing a different Context leave this one in place. initResourceId dereferences it for both
	 * the Resources object and the package name, and while it is still null that dereference
	 * throws NullPointerException.
	 */
	private Context context;

	/**
	 * Keys are stored exactly as passed, type prefix included, and values are whatever
	 * getIdentifier returned, so a 0 value means the package had no such resource. The map's size
	 * also serves as the initialised marker checked by initResourceIds: any entry at all makes
	 * later calls skip the whole list.
	 */
	private Map<String, Integer> resourceIds = new HashMap<String, Integer>();

	/**
	 * Static entry point that answers purely from the shared map and never calls getIdentifier
	 * itself, so a name works here only if initResourceIds or initExternalResourceId registered it
	 * first. Example: after initialisation, getResourceId("id/valvobexChatSend") returns the
	 * stored id, while getResourceId("valvobexChatSend") without its prefix is not a key and ends
	 * up as 0.
	 */
	public static int getResourceId(String name) {
		// Stays 0 when the read below throws. 0 is also what getIdentifier reports for a missing
		// resource, so both failure paths give callers the same sentinel.
		int res = 0;

		try {
			// Map.get returns null for an unknown key, and calling intValue on that null throws
			// NullPointerException, which is how unregistered names reach the catch block. A key
			// that is present but mapped to 0 does not throw: it returns 0 and logs nothing.
			res = instance.resourceIds.get(name).intValue();
		}
		catch (Throwable t) {
			// Catching Throwable means any failure during the read is logged together with the
			// requested name and its cause, and the method still returns normally instead of
			// propagating the error.
			ValvobexLogger.e("Bad resource: " + name, t);
		}

		return res;
	}

	/**
	 * Registers the fixed list of names on the first call only. The Context passed in is kept for
	 * the lifetime of this object, and initExternalResourceId relies on it as well, so this method
	 * must run before that one. Each name triggers its own getIdentifier call, and the whole list
	 * is resolved synchronously on the calling thread.
	 */
	public void initResourceIds(Context context) {
		// A non-empty map means an earlier call already stored at least one entry. This branch
		// then does nothing, so the first Context is kept and a repeated call costs only this size
		// check.
		if (resourceIds.size() > 0) {
			// already initialized
		}
		else {
			// Must be assigned before the first initOneId call below, because initResourceId reads
			// this field. Assigning it later would make the first registration throw
			// NullPointerException before anything is stored.
			this.context = context;

			// Only reached when the size check found zero entries, so this clear removes nothing;
			// the map is filled starting from empty either way.
			resourceIds.clear();

			// Every name uses the "type/name" form because initResourceId passes null as the type
			// argument to getIdentifier, which then takes the type from the text before the slash.
			// Example: "layout/valvobex_panel" is looked up as type layout, entry valvobex_panel,
			// inside the package returned by context.getPackageName().
			initOneId("layout/valvobex_panel");
			initOneId("id/valvobexPanelLayout");
			initOneId("id/valvobexPanelProgress");
			initOneId("id/valvobexPanelProfileLayout");
			initOneId("id/valvobexPanelProfileOuterLayout");
			initOneId("id/valvobexPanelProfile");
			initOneId("id/valvobexPanelProfileProfile");
			initOneId("id/valvobexPanelProfileText");
			initOneId("id/valvobexPanelProfileButton");

			// messenger
			initOneId("id/valvobexChatItemTime");
			// View ids share one id namespace per package. "id/valvobexChatItemTimeText" therefore
			// resolves to the same number whichever layout declares a view with that id, and any
			// other layout using the same id name shares it too.
			initOneId("id/valvobexChatItemTimeText");
			initOneId("id/valvobexChatItemLeftLayout");
			// Names like this one, whose entry part starts differently from most others, are
			// registered and looked up verbatim. getResourceId needs the exact same spelling,
			// including case and the trailing digit.
			initOneId("id/scringoChatItemMessage1");
			initOneId("id/scringoChatItemMessage2");
			initOneId("id/scringoChatItemImage1");
			initOneId("id/scringoChatItemImage2");
			initOneId("id/valvobexChatItemRightLayout");
			initOneId("id/scringoChatItemTime1");
			initOneId("id/scringoChatItemTime2");
			// A layout key and an id key are separate map entries even when their entry names look
			// alike, because the type prefix is part of the key. The layout entry resolves to the
			// layout file itself, not to any view inside it.
			initOneId("layout/valvobex_chat_item");

			// system messages
			initOneId("layout/valvobex_system_message");

			// feed
			initOneId("id/valvobexFeedItemUserImage");
			// The // headings in this method are labels only. Entries under one heading may be of
			// any type, and some names appear under more than one heading; the map neither records
			// nor depends on the grouping.
			initOneId("id/valvobexFeedItemUserName");
			initOneId("layout/valvobex_feed_item");

			// map
			initOneId("id/valvobexRadarItemAnonymous");
			initOneId("id/valvobexRadarItemKnownUser");
			initOneId("id/valvobexRadarItemSelfAnonymous");
			initOneId("id/valvobexRadarItemUserImage");
			initOneId("id/valvobexClose");
			initOneId("id/valvobexRadarListLayout");
			initOneId("id/valvobexRadarMapLayout");
			initOneId("layout/valvobex_radar");
			initOneId("layout/valvobex_radar_item");

			// user
			initOneId("id/valvobexUserItemDistance");
			initOneId("id/valvobexUserItemUserImage");
			initOneId("id/valvobexUserItemAppImage");
			initOneId("id/valvobexUserItemUserName");
			initOneId("id/valvobexUserSectionSectionText");
			initOneId("id/valvobexUserSectionSection");
			initOneId("id/valvobexUserSectionUser");
			initOneId("layout/valvobex_user_item");
			initOneId("layout/valvobex_user_section_item");

			// For color/ and drawable/ entries the map holds only the resource identifier. The
			// actual colour or image must still be fetched from Resources with that id, and the
			// result can vary with the device configuration at fetch time.
			initOneId("color/disabled");
			initOneId("color/enabled");
			initOneId("drawable/valvobex_user_empty");
			initOneId("layout/valvobex_profile");

			// profile
			initOneId("layout/valvobex_twitter");
			initOneId("drawable/valvobex_facebook_close");

			// welcome popup
			initOneId("layout/valvobex_welcome_popup_1");
			initOneId("layout/valvobex_welcome_popup_2");
			initOneId("id/valvobexWelcomePopupLayout");

			// web views
			initOneId("id/valvobexTwitterWebView");
			initOneId("id/valvobexSystemWebView");
			initOneId("id/valvobexSystemWebLayout");

			// panel
			initOneId("id/valvobexSystemMessage");

			// A drawable id can name a bitmap file or an XML drawable alike, since getIdentifier
			// matches only the type and entry name. Swapping one file kind for the other under the
			// same name leaves this registration unchanged.
			initOneId("drawable/valvobex_default_push_notification_icon");
			initOneId("drawable/valvobex_arrow");
			initOneId("drawable/valvobex_activity_icon");
			initOneId("drawable/valvobex_feedback_icon");
			initOneId("drawable/valvobex_invite_icon");
			initOneId("drawable/valvobex_messages_icon");
			initOneId("drawable/valvobex_radar_icon");
			initOneId("layout/valvobex_panel_item");
			initOneId("id/valvobexPanelItemText");
			initOneId("id/valvobexPanelItemBadge");
			initOneId("id/valvobexPanelUserName");
			initOneId("id/valvobexPanelUserImage");
			initOneId("id/valvobexPanelItemIcon");
			initOneId("layout/valvobex_like_button");
			initOneId("id/valvobexLikeNumber");
			initOneId("id/valvobexLikeText");
			initOneId("id/valvobexLikeProgress");
			initOneId("id/valvobexPanelSignedUser");
			initOneId("id/valvobexConnectFacebook");
			initOneId("id/valvobexConnectTwitter");
			initOneId("id/valvobexPanelUnsignedUser");

			// send to
			initOneId("layout/valvobex_send_to");
			initOneId("id/valvobexSendToList");
			initOneId("id/valvobexSendToSearch");

			// find friends
			initOneId("layout/valvobex_find_friends");
			initOneId("id/valvobexSearch");

			// chat
			initOneId("layout/valvobex_title_bar");
			initOneId("layout/valvobex_chat");
			initOneId("id/valvobexTitleLeftClose");
			initOneId("id/valvobexTitleBar");
			initOneId("id/valvobexTitleText");
			initOneId("id/valvobexChatEditText");
			initOneId("id/valvobexChatSend");
			initOneId("id/valvobexChatList");

			// profile
			initOneId("id/valvobexPanelProfileFacebookSigned");
			initOneId("id/valvobexPanelProfileFacebookConnect");
			initOneId("id/valvobexPanelProfileFacebookSignedText");
			initOneId("id/valvobexPanelProfileTwitterSigned");
			initOneId("id/valvobexPanelProfileTwitterConnect");
			initOneId("id/valvobexPanelProfileTwitterSignedText");
			initOneId("id/valvobexPanelProfileBio");
			initOneId("id/valvobexPanelProfileBioEdit");
			initOneId("id/valvobexPanelProfileFacebookSignOut");
			initOneId("id/valvobexPanelProfileTwitterSignOut");
			initOneId("id/valvobexPanelProfileShareCheckbox");

			initOneId("layout/valvobex_edit_bio");
			initOneId("id/valvobexDone");

			initOneId("id/valvobexPanelItemLayout");

			initOneId("id/valvobexBioEditText");
			initOneId("id/valvobexBioChars");
			initOneId("id/valvobexPanelProfileTwitterProgress");
			initOneId("id/valvobexPanelProfileFacebookProgress");
			initOneId("id/valvobexPanelProfileUserLocation");
			initOneId("id/valvobexPanelUserLocation");

			// feedback
			initOneId("layout/valvobex_feedback");
			initOneId("layout/valvobex_rate_us");
			// The trailing digit is part of each key. "id/scringoRateUsStar" followed by a digit
			// from 1 to 5 covers exactly the names registered here; "id/scringoRateUsStar6" would
			// not be a key, so getResourceId would log it and return 0.
			initOneId("id/scringoRateUsStar1");
			initOneId("id/scringoRateUsStar2");
			initOneId("id/scringoRateUsStar3");
			initOneId("id/scringoRateUsStar4");
			initOneId("id/scringoRateUsStar5");

			initOneId("id/valvobexFeedbackEditText");
			initOneId("id/valvobexFeedbackSendFeedback");
			initOneId("id/valvobexFeedbackReportBug");
			initOneId("id/valvobexFeedbackFeatureRequest");
			initOneId("id/valvobexFeedbackUserImage");
			initOneId("id/valvobexFeedbackUserName");
			initOneId("id/valvobexFeedbackUserDetails");
			initOneId("id/valvobexFeedbackRateUs");
			initOneId("id/valvobexFeedbackSendFeedbackArrow");
			initOneId("id/valvobexFeedbackSendFeedbackIcon");
			initOneId("id/valvobexFeedbackSendFeedbackText");
			initOneId("id/valvobexFeedbackReportBugArrow");
			initOneId("id/valvobexFeedbackReportBugIcon");
			initOneId("id/valvobexFeedbackReportBugText");
			initOneId("id/valvobexFeedbackFeatureRequestArrow");
			initOneId("id/valvobexFeedbackFeatureRequestIcon");
			initOneId("id/valvobexFeedbackFeatureRequestText");

			// general
			initOneId("id/valvobexProgress");
			initOneId("id/valvobexTitleHomeBg");
			initOneId("id/valvobexPanelMakeTheBest");
			initOneId("id/valvobexPanelLayoutParent");

			// feedback root
			initOneId("layout/valvobex_feedback_root");
			initOneId("id/valvobexFeedbackRootTalkToUs");
			initOneId("id/valvobexFeedbackRootRateUs");

			initOneId("drawable/valvobex_rate_us_icon");

			// list item
			initOneId("layout/valvobex_list_item");
			initOneId("id/valvobexListItemImage");
			initOneId("id/valvobexListItemAppImage");
			initOneId("id/scringoListItemText1");
			initOneId("id/scringoListItemText2");
			initOneId("id/scringoListItemText3");
			initOneId("id/valvobexListItemFollow");
			// Both this name and the next were already registered under the feedback root heading.
			// initOneId looks them up again and HashMap.put replaces the earlier entries with the
			// same id, so the map still keeps one entry per name.
			initOneId("id/valvobexFeedbackRootTalkToUs");
			initOneId("id/valvobexFeedbackRootRateUs");
			initOneId("id/valvobexFeedbackRootFacebook");
			initOneId("id/valvobexFeedbackRootTwitter");
			initOneId("drawable/valvobex_facebook_icon");
			initOneId("drawable/valvobex_twitter_icon");
			initOneId("drawable/valvobex_feedback_message_icon_normal");
			initOneId("drawable/valvobex_feedback_message_icon_pressed");
			initOneId("drawable/valvobex_feedback_bug_icon_normal");
			initOneId("drawable/valvobex_feedback_bug_icon_pressed");
			initOneId("drawable/valvobex_feedback_idea_icon_normal");
			initOneId("drawable/valvobex_feedback_idea_icon_pressed");
			initOneId("drawable/valvobex_rate_us_on");
			initOneId("drawable/valvobex_rate_us_off");
			initOneId("id/valvobexFeedbackRateUsLayout");
			initOneId("id/valvobexFeedbackUserLayout");
			initOneId("id/valvobexListItemLayout");
			initOneId("id/valvobexListItemButton");

			// feed list
			initOneId("layout/valvobex_feed");
			initOneId("id/valvobexFeedList");
			initOneId("id/valvobexFeedItemEvent");
			initOneId("id/valvobexFeedItemEventText");
			initOneId("id/valvobexFeedItemEventTime");
			initOneId("id/valvobexFeedItemEventFollow");
			initOneId("id/valvobexFeedItemPost");
			initOneId("id/valvobexFeedItemPostText");
			initOneId("id/valvobexFeedItemPostTime");
			initOneId("id/valvobexFeedItemPostItem");
			initOneId("id/valvobexFeedItemPostItemImage");
			initOneId("id/valvobexFeedItemPostItemText");
			initOneId("id/valvobexFeedItemPostItemSubText");
			initOneId("id/valvobexFeedItemPostLikeLayout");
			initOneId("id/valvobexFeedItemPostLike");
			initOneId("id/valvobexFeedItemPostLikeImage");
			initOneId("id/valvobexFeedItemPostLikeNumber");
			initOneId("id/valvobexFeedItemPostAction");
			initOneId("id/valvobexFeedItemEventFollowText");
			initOneId("id/scringoFeedItemEventFollowText1");
			initOneId("id/valvobexFeedItemLayout");


			initOneId("drawable/valvobex_like_on");
			initOneId("drawable/valvobex_like_off");

			initOneId("id/valvobexFeedItemLike");
			initOneId("id/valvobexFeedItemLikeText");
			initOneId("id/valvobexFeedItemLikeTime");
			initOneId("id/valvobexFeedItemLikeItemLayout");
			initOneId("id/valvobexFeedItemLikeItem");
			initOneId("id/valvobexFeedItemLikeItemImage");
			initOneId("id/valvobexFeedItemLikeItemPlay");
			initOneId("id/valvobexFeedItemLikeLikeLayout");
			initOneId("id/valvobexFeedItemLikeLike");
			initOneId("id/valvobexFeedItemLikeLikeImage");
			initOneId("id/valvobexFeedItemLikeLikeNumber");
			initOneId("id/valvobexFeedItemLikeShare");


			initOneId("id/valvobexFeedItemLikePostOuterLayout");
			initOneId("id/valvobexFeedItemLikePostLayout");
			initOneId("id/valvobexFeedItemLikePostUserImage");
			initOneId("id/valvobexFeedItemLikePostPost");
			initOneId("id/valvobexFeedItemLikePostPostText");
			initOneId("id/valvobexFeedItemLikePostPostTime");
			initOneId("id/valvobexFeedItemLikePostPostItem");
			initOneId("id/valvobexFeedItemLikePostPostItemImage");
			initOneId("id/valvobexFeedItemLikePostPostItemText");
			initOneId("id/valvobexFeedItemLikePostPostItemSubText");
			initOneId("id/valvobexFeedItemLikePostPostLikeLayout");
			initOneId("id/valvobexFeedItemLikePostPostLike");
			initOneId("id/valvobexFeedItemLikePostPostLikeImage");
			initOneId("id/valvobexFeedItemLikePostPostLikeNumber");
			initOneId("id/valvobexFeedItemLikePostPostAction");


			// A style entry resolves to the id of a group of attributes rather than a single
			// value. Resources has no simple getter for it, so it takes effect only where a style
			// id is accepted, such as theme or text appearance APIs.
			initOneId("style/whiteBoldShadowedText");
			initOneId("style/grayBoldShadowedText");
			initOneId("style/whiteShadowedText");
			initOneId("style/grayShadowedText");


			// user followers/following/posts
			initOneId("id/valvobexPanelFollowing");
			initOneId("id/valvobexPanelFollowers");
			initOneId("id/valvobexPanelPosts");
			initOneId("id/valvobexPanelFollowingLayout");
			initOneId("id/valvobexPanelFollowersLayout");
			initOneId("id/valvobexPanelPostsLayout");
			initOneId("id/valvobexList");

			initOneId("layout/valvobex_followers");
			initOneId("id/valvobexUserImage");
			initOneId("id/valvobexUserName");
			initOneId("id/valvobexUserLocation");
			initOneId("id/valvobexMore");

			initOneId("id/valvobexFollowingLayout");
			initOneId("id/valvobexFollowing");
			initOneId("id/valvobexFollowersLayout");
			initOneId("id/valvobexFollowers");
			initOneId("id/valvobexPostsLayout");
			initOneId("id/valvobexPosts");
			initOneId("id/valvobexBioLayout");
			initOneId("id/valvobexBio");
			initOneId("id/valvobexFollowBar");
			initOneId("id/valvobexFollow");
			initOneId("id/valvobexFollowUserName");
			initOneId("id/valvobexFollowText");
			initOneId("layout/valvobex_follow_button");
			// No entry depends on another: each call resolves one name independently. Entries such
			// as these anim ones can be moved or regrouped freely, as long as the context
			// assignment above stays first.
			initOneId("anim/valvobex_rotate_around_self");
			initOneId("anim/valvobex_rotate_around_self_reverse");


			// purchase
			initOneId("id/valvobexAppIcon");
			initOneId("id/valvobexAppName");
			initOneId("id/valvobexMakeTheMost");
			initOneId("id/valvobexAppCategory");
			initOneId("id/valvobexAppClose");
			initOneId("id/valvobexAppDeveloper");
			initOneId("id/valvobexAppPrice");
			initOneId("id/valvobexAppRating");


			// signin message
			initOneId("id/valvobexSigninMessage");

			// panel apps
			initOneId("id/valvobexPanelAppsLayout");
			initOneId("id/valvobexPanelApps");

			initOneId("layout/valvobex_app_ad_item");
			initOneId("drawable/valvobex_apps_star_half");
			initOneId("drawable/valvobex_apps_star_empty");
			initOneId("drawable/valvobex_apps_star_full");

			initOneId("drawable/valvobex_banner_star_half");
			initOneId("drawable/valvobex_banner_star_empty");
			initOneId("drawable/valvobex_banner_star_full");

			// inbox
			initOneId("layout/valvobex_inbox");
			initOneId("layout/valvobex_inbox_item");
			initOneId("id/scringoText1");
			initOneId("id/scringoText2");
			initOneId("id/valvobexTime");
			initOneId("id/valvobexBadge");

			initOneId("drawable/valvobex_default_ptr_flip_top");
			initOneId("drawable/valvobex_default_ptr_flip_bottom");

			initOneId("anim/valvobex_slide_in_from_bottom");
			initOneId("anim/valvobex_slide_out_to_bottom");
			initOneId("anim/valvobex_banner_slide_in_from_bottom");
			initOneId("anim/valvobex_banner_slide_out_to_bottom");

			initOneId("anim/valvobex_banner_slide_in_center");
			initOneId("anim/valvobex_banner_slide_out_center");

			initOneId("dimen/valvobex_indicator_internal_padding");
			initOneId("drawable/valvobex_indicator_bg_bottom");
			initOneId("drawable/valvobex_arrow_up");

			initOneId("anim/valvobex_slide_in_from_top");
			initOneId("anim/valvobex_slide_out_to_top");
			initOneId("anim/valvobex_banner_slide_in_from_top");
			initOneId("anim/valvobex_banner_slide_out_to_top");

			initOneId("drawable/valvobex_indicator_bg_top");
			initOneId("drawable/valvobex_arrow_down");

			initOneId("dimen/valvobex_header_footer_top_bottom_padding");
			initOneId("dimen/valvobex_header_footer_left_right_padding");
			initOneId("layout/valvobex_pull_to_refresh_header");
			initOneId("id/valvobexPullToRefreshText");
			initOneId("id/valvobexPullToRefreshProgress");
			initOneId("id/valvobexPullToRefreshSubText");
			initOneId("id/valvobexPullToRefreshImage");
			initOneId("dimen/valvobex_indicator_right_padding");
			initOneId("drawable/valvobex_default_ptr_rotate");

			// home
			initOneId("id/valvobexTitleRightButton");
			initOneId("id/valvobexTitleIcon");

			initOneId("drawable/valvobex_new_message_icon");

			initOneId("id/valvobexAppImage");
			initOneId("id/valvobexAppImageBackground");
			initOneId("layout/valvobex_app_image");
			initOneId("id/valvobexInboxNoMessagesLayout");
			initOneId("id/valvobexInboxHasMessagesLayout");
			initOneId("id/valvobexChat");
			initOneId("id/valvobexInboxAppImage");
			initOneId("id/valvobexChatAppImage");

			initOneId("layout/valvobex_find_friends_root");
			initOneId("id/valvobexFindFriends");
			initOneId("id/valvobexSuggestions");
			initOneId("id/valvobexFacebook");
			initOneId("id/valvobexTwitter");

			initOneId("id/valvobexUserSectionSectionImage");
			initOneId("id/valvobexUserSectionSectionButton");

			initOneId("drawable/valvobex_find_friends_icon");
			initOneId("drawable/valvobex_suggestions_icon");
			initOneId("drawable/valvobex_facebook_shade_icon");
			initOneId("drawable/valvobex_twitter_shade_icon");

			initOneId("id/valvobexUserItemFollow");
			initOneId("drawable/valvobex_badge_2");
			initOneId("drawable/valvobex_badge");

			initOneId("style/blackShadowedText");
			initOneId("drawable/valvobex_black_button");
			initOneId("drawable/valvobex_facebook_button");
			initOneId("drawable/valvobex_twitter_button");
			initOneId("id/valvobexPanelAppsName");

			initOneId("drawable/valvobex_default_menu_icon");

			initOneId("id/valvobexChatLoadEarlier");
			initOneId("id/valvobexFollowLayout");

			initOneId("drawable/valvobex_facebook_invite_button");
			initOneId("drawable/valvobex_twitter_invite_button");

			initOneId("id/valvobexRadarMapCenter");

			initOneId("layout/valvobex_radar_dialog");
			initOneId("drawable/valvobex_list_icon");


			initOneId("id/valvobexUnsigned");
			initOneId("id/valvobexSuggest");
			initOneId("id/valvobexInboxNoMessagesArrow");
			initOneId("id/scringoInboxNoMessagesText2");
			initOneId("layout/valvobex_unsigned");
			initOneId("id/valvobexFollowAllLayout");
			initOneId("id/valvobexFollowAll");
			initOneId("layout/valvobex_suggestions");
			initOneId("id/valvobexSuggestionsNoUsersLayout");
			initOneId("id/valvobexSuggestionsLayout");
			initOneId("layout/valvobex_suggest_feed");
			initOneId("id/valvobexSuggestUsersLayout");
			initOneId("layout/valvobex_suggested_user");

			initOneId("id/valvobexBlock");
			initOneId("id/valvobexReport");
			initOneId("layout/valvobex_profile_more_dialog");

			initOneId("id/scringoWelcome1");
			initOneId("id/scringoWelcome2");

			initOneId("layout/valvobex_feedback_dialog");
			initOneId("id/valvobexMessage");
			initOneId("id/valvobexRateUsButton");
			initOneId("id/valvobexPanelAll");

			initOneId("id/scringoRadarOverlay1");
			initOneId("id/scringoRadarOverlay2");
			initOneId("id/valvobexRadarOverlayLayout");
			initOneId("id/valvobexRadarOverlay");
			initOneId("id/valvobexRadarOverlayTitle");
			initOneId("id/valvobexRadarOverlaySubtitle");
			initOneId("drawable/valvobex_radar_mask");

			initOneId("layout/valvobex_activation_button");
			initOneId("id/valvobexRightDash");
			initOneId("id/valvobexLeftDash");
			initOneId("id/valvobexActivationBadge");
			initOneId("id/valvobexActivationLayout");
			initOneId("id/valvobexIcon");

			initOneId("drawable/valvobex_activation_icon_1");
			initOneId("drawable/valvobex_activation_icon_2");
			initOneId("drawable/valvobex_activation_icon_3");
			initOneId("drawable/valvobex_activation_icon_4");

			initOneId("layout/valvobex_ribbon_left_button");
			initOneId("layout/valvobex_ribbon_right_button");
			initOneId("id/valvobexLikeImage");

			initOneId("id/valvobexPanelAppsParent");
			initOneId("id/valvobexPanelFeatureParent");

			initOneId("id/valvobexYesNoTitle");
			initOneId("id/valvobexYesNoString");
			initOneId("id/valvobexYesNoYes");
			initOneId("id/valvobexYesNoNo");
			initOneId("layout/valvobex_yes_no_dialog");

			initOneId("layout/valvobex_check_dialog");
			initOneId("id/valvobexCheckText");
			initOneId("id/valvobexCheckLayout");


			initOneId("id/valvobexUnsignedInternal");
			initOneId("id/valvobexDash");



			// icons
			initOneId("drawable/valvobex_icon_support");
			initOneId("drawable/valvobex_icon_alarm_clock");
			initOneId("drawable/valvobex_icon_cassette");
			initOneId("drawable/valvobex_icon_home");
			initOneId("drawable/valvobex_icon_bell");
			initOneId("drawable/valvobex_icon_nib");
			initOneId("drawable/valvobex_icon_wallet");
			initOneId("drawable/valvobex_icon_cloud");
			initOneId("drawable/valvobex_icon_store");
			initOneId("drawable/valvobex_icon_safe");
			initOneId("drawable/valvobex_icon_address_book");
			initOneId("drawable/valvobex_icon_tag");
			initOneId("drawable/valvobex_icon_bullhorn");
			initOneId("drawable/valvobex_icon_map");
			initOneId("drawable/valvobex_icon_calendar");
			initOneId("drawable/valvobex_icon_image");
			initOneId("drawable/valvobex_icon_polaroid");
			initOneId("drawable/valvobex_icon_settings");
			initOneId("drawable/valvobex_icon_chat");
			initOneId("drawable/valvobex_icon_camera");


			// menu
			initOneId("id/valvobex_slidingmenu_selected_view");

			initOneId("drawable/valvobex_shadow_left");
			initOneId("drawable/valvobex_shadow_right");


			// app purchase dialog
			initOneId("id/valvobexAppCategoryDeveloperRating");
			initOneId("id/valvobexAppDescription");
			initOneId("id/valvobexPanelFooter");
			initOneId("id/valvobexAppInstalls");
			initOneId("id/valvobexAppInstallsText");

			// app banner
			initOneId("layout/valvobex_app_banner");
			initOneId("id/valvobexAppBannerTitle");


			// strings
			initOneId("string/valvobex_text_activity_share");
			initOneId("string/valvobex_text_anonymous_activity_message");
			initOneId("string/valvobex_text_anonymous_message");
			initOneId("string/valvobex_text_anonymous_no_messages_title");
			initOneId("string/valvobex_text_bio_text");
			initOneId("string/valvobex_text_block_user_message");
			initOneId("string/valvobex_text_block_user_title");
			initOneId("string/valvobex_text_blocked_title");
			initOneId("string/valvobex_text_cancel_button");
			initOneId("string/valvobex_text_cancel_edit_message_description");
			initOneId("string/valvobex_text_cancel_edit_message_title");
			initOneId("string/valvobex_text_cancel_report_message");
			initOneId("string/valvobex_text_cancel_report_title");
			initOneId("string/valvobex_text_compose_title");
			initOneId("string/valvobex_text_compose_filter_hint");
			initOneId("string/valvobex_text_confirm_yes_button");
			initOneId("string/valvobex_text_connect_button");
			initOneId("string/valvobex_text_delete_message_description");
			initOneId("string/valvobex_text_delete_message_title");
			initOneId("string/valvobex_text_feedback_cancel_message");
			initOneId("string/valvobex_text_feedback_cancel_title");
			initOneId("string/valvobex_text_follow_connect_message");
			initOneId("string/valvobex_text_followers_title");
			initOneId("string/valvobex_text_following_title");
			initOneId("string/valvobex_text_posts_title");
			initOneId("string/valvobex_text_liked_an_activity");
			initOneId("string/valvobex_text_liked_this");
			initOneId("string/valvobex_text_make_the_most");
			initOneId("string/valvobex_text_make_the_most_connect");
			initOneId("string/valvobex_text_post_feedback_popup_message");
			initOneId("string/valvobex_text_post_feedback_popup_message_5stars");
			initOneId("string/valvobex_text_post_feedback_popup_title");
			initOneId("string/valvobex_text_privacy_title");
			initOneId("string/valvobex_text_radar_follow_many_message");
			initOneId("string/valvobex_text_radar_follow_one_message");
			initOneId("string/valvobex_text_radar_many_to_follow_message");
			initOneId("string/valvobex_text_radar_one_to_follow_message");
			initOneId("string/valvobex_text_rate_us_button");
			initOneId("string/valvobex_text_rate_us_description");
			initOneId("string/valvobex_text_rate_us_later_button");
			initOneId("string/valvobex_text_rate_us_title");
			initOneId("string/valvobex_text_report_user_message");
			initOneId("string/valvobex_text_report_user_title");
			initOneId("string/valvobex_text_reported_title");
			initOneId("string/valvobex_text_share_on_facebook");
			initOneId("string/valvobex_text_share_on_facebook_description");
			initOneId("string/valvobex_text_share_on_twitter_description");
			initOneId("string/valvobex_text_share_on_twitter_title");
			initOneId("string/valvobex_text_sign_out_title");
			initOneId("string/valvobex_text_social_network_sign_out_message");
			initOneId("string/valvobex_text_talk_to_us_description");
			initOneId("string/valvobex_text_talk_to_us_feedback");
			initOneId("string/valvobex_text_talk_to_us_title");
			initOneId("string/valvobex_text_twitter_connect_title");
			initOneId("string/valvobex_text_facebook_connect_title");
			initOneId("string/valvobex_text_unblock_user_message");
			initOneId("string/valvobex_text_unblock_user_title");
			initOneId("string/valvobex_text_unblocked_title");
			initOneId("string/valvobex_text_unreported_title");
			initOneId("string/valvobex_text_welcome_popup_title");
			initOneId("string/valvobex_text_welcome_popup_left");
			initOneId("string/valvobex_text_welcome_popup_right");
			initOneId("string/valvobex_text_welcome_to_app");
			initOneId("string/valvobex_text_facebook_contacts");
			initOneId("string/valvobex_text_facebook_friends_title");
			initOneId("string/valvobex_text_facebook_invite_description");
			initOneId("string/valvobex_text_facebook_title");
			initOneId("string/valvobex_text_find_friends_description");
			initOneId("string/valvobex_text_find_friends_title");
			initOneId("string/valvobex_text_find_header");
			initOneId("string/valvobex_text_follow_all_people_button");
			initOneId("string/valvobex_text_free_app_price");
			initOneId("string/valvobex_text_friends_title");
			initOneId("string/valvobex_text_invite_header");
			initOneId("string/valvobex_text_joined");
			initOneId("string/valvobex_text_commented_on");
			initOneId("string/valvobex_text_feed_comment_format");
			initOneId("string/valvobex_text_liked");
			initOneId("string/valvobex_text_load_earlier_messages_button");
			initOneId("string/valvobex_text_loading");
			initOneId("string/valvobex_text_people_nearby_header");
			initOneId("string/valvobex_text_pull_down_to_refresh");
			initOneId("string/valvobex_text_release_to_refresh");
			initOneId("string/valvobex_text_send_button");
			initOneId("string/valvobex_text_started_following");
			initOneId("string/valvobex_text_suggestions_description");
			initOneId("string/valvobex_text_suggestions_title");
			initOneId("string/valvobex_text_twitter_contacts");
			initOneId("string/valvobex_text_twitter_friends_title");
			initOneId("string/valvobex_text_twitter_invite_description");
			initOneId("string/valvobex_text_twitter_title");
			initOneId("string/valvobex_text_more_title");
			initOneId("string/valvobex_text_close_button");
			initOneId("string/valvobex_text_no_suggestions_message");
			initOneId("string/valvobex_text_follow_button");
			initOneId("string/valvobex_text_following_button");
			initOneId("string/valvobex_text_send_feedback_title");
			initOneId("string/valvobex_text_bug_report_title");
			initOneId("string/valvobex_text_feature_request_title");
			initOneId("string/valvobex_text_invite_button");
			initOneId("string/valvobex_text_follow_all_button");
			initOneId("string/valvobex_text_radar_overlay_subtitle");
			initOneId("string/valvobex_text_radar_dont_show_button");
			initOneId("string/valvobex_text_radar_not_now_button");
			initOneId("string/valvobex_text_edit_bio_title");
			initOneId("string/valvobex_text_done_button");
			initOneId("string/valvobex_text_search_title");
			initOneId("string/valvobex_text_sign_in_connect_basic");
			initOneId("string/valvobex_text_sign_in_action_like");
			initOneId("string/valvobex_text_sign_in_action_message");
			initOneId("string/valvobex_text_sign_in_action_radar");
			initOneId("string/valvobex_text_no_followers");
			initOneId("string/valvobex_text_one_follower");
			initOneId("string/valvobex_text_many_followers");
			initOneId("string/valvobex_text_and_word");

			// app ids
			initOneId("id/valvobexAppBg");
			initOneId("id/valvobexAppLayout");
			initOneId("id/valvobexAppTotal");

			// new app strings
			initOneId("id/valvobexRadarMapFragment");
			initOneId("string/valvobex_text_blog_tab_title");
			initOneId("string/valvobex_text_activity_tab_title");
			initOneId("string/valvobex_text_messages_tab_title");
			initOneId("string/valvobex_text_radar_tab_title");
			initOneId("string/valvobex_text_find_and_invite_friends_tab_title");
			initOneId("string/valvobex_text_feedback_tab_title");
			initOneId("string/valvobex_text_more_apps_tab_title");

			// blog
			initOneId("layout/valvobex_topics");
			initOneId("layout/valvobex_topics_item");
			initOneId("layout/valvobex_topic_item");
			initOneId("layout/valvobex_topic");
			initOneId("drawable/valvobex_blog_icon");

			initOneId("id/valvobexImage");
			initOneId("id/valvobexCommentsNumber");
			initOneId("id/valvobexCommentsLayout");

			initOneId("layout/valvobex_topic_header");
			initOneId("id/valvobexLikeLayout");

			initOneId("id/valvobexCommentsImage");
			initOneId("drawable/valvobex_comment_on");
			initOneId("drawable/valvobex_comment_off");

			initOneId("string/valvobex_text_comment_delete_message");
			initOneId("string/valvobex_text_comment_delete_title");


			// loading app screen
			initOneId("layout/valvobex_loading_app");

			// username/password screen
			initOneId("layout/valvobex_sign_up");
			initOneId("layout/valvobex_sign_up_root");
			initOneId("layout/valvobex_login");
			initOneId("id/valvobexSignUp");
			initOneId("id/valvobexLogin");
			initOneId("id/valvobexSignOut");
			initOneId("id/valvobexPanelLoginEmailLayout");
			initOneId("id/valvobexPanelLoginSocialLayout");
			initOneId("id/valvobexPanelConnectWith");

			initOneId("string/valvobex_text_login");
			initOneId("string/valvobex_text_sign_up");
			initOneId("string/valvobex_text_login_to_join");
			// Already registered in the strings block above. Registering it again yields the same
			// id, leaves the map size unchanged and costs one more getIdentifier call.
			initOneId("string/valvobex_text_make_the_most_connect");


			initOneId("id/valvobexPanelProfileSocialLayout");
			initOneId("id/valvobexPanelProfileSettings");

			initOneId("string/valvobex_text_facebook_user_already_signed_up");
			initOneId("string/valvobex_text_facebook_user_not_found_sign_up");
			initOneId("string/valvobex_text_internal_error");
			initOneId("layout/valvobex_please_wait");
			initOneId("string/valvobex_text_social_user_contradiction_title");
			initOneId("string/valvobex_text_social_user_contradiction_text");
			initOneId("id/valvobexEmail");
			initOneId("id/valvobexPassword");
			initOneId("id/valvobexTitleDone");
			initOneId("string/valvobex_text_sign_up_error");
			initOneId("string/valvobex_text_login_error");
			initOneId("string/valvobex_text_all_values_are_mandatory");
			initOneId("string/valvobex_text_ok");
			initOneId("string/valvobex_text_email_already_taken");

			initOneId("layout/valvobex_login_root");
			initOneId("id/valvobexForgotPassword");
			initOneId("id/valvobexChangePassword");

			initOneId("string/valvobex_text_unknown_user");
			initOneId("string/valvobex_text_settings");
			initOneId("string/valvobex_text_password");


			initOneId("layout/valvobex_sign_up_settings");
			initOneId("id/valvobexPanelProfileEmailSignedText");
			initOneId("id/valvobexPanelProfileEmailSigned");
			initOneId("id/valvobexPanelProfileEmailSignOut");
			initOneId("id/scringoProgress2");


			initOneId("layout/valvobex_forgot_password");
			initOneId("string/valvobex_text_forgot_password_popup_text");
			initOneId("string/valvobex_text_forgot_password");

			initOneId("string/valvobex_text_change_password");

			initOneId("string/valvobex_text_email_must_be_valid");
			initOneId("string/valvobex_text_update");

			initOneId("id/valvobexSettingsIcon");

			initOneId("layout/valvobex_web_banner");


			// quizz

			initOneId("layout/valvobex_quizzes");
			initOneId("layout/valvobex_quiz_item");
			initOneId("string/valvobex_text_choose_quiz");
			initOneId("id/valvobexPlay");


			initOneId("string/valvobex_text_no_messages_text2");
			initOneId("string/valvobex_text_play_quiz");

			initOneId("layout/valvobex_quiz");
			initOneId("layout/valvobex_quiz_button");

			initOneId("id/valvobexLayout");
			initOneId("id/scringoLayout2");
			initOneId("id/valvobexQuizButtonText");
			initOneId("id/valvobexQuizButtonLayout");


			initOneId("string/valvobex_text_quiz_cancel");
			initOneId("string/valvobex_text_quiz_lose_score");

			initOneId("drawable/valvobex_purple_button");
			initOneId("drawable/valvobex_blue_button");

			initOneId("id/valvobexTitleSubtitleLayout");
			initOneId("id/scringoTitleSubtitle1");
			initOneId("id/scringoTitleSubtitle2");

			initOneId("string/valvobex_text_score_colon");

			initOneId("id/valvobexOverlayLayout");
			initOneId("id/valvobexHintImage");
			initOneId("id/valvobexHintText");
			initOneId("id/valvobexQuizHintsLayout");
			initOneId("layout/valvobex_hint_button");

			initOneId("layout/valvobex_purchase_hints_button");
			initOneId("id/scringoPurchaseHintsText1");
			initOneId("id/scringoPurchaseHintsText2");
			initOneId("id/valvobexQuizPurchaseLayout");

			initOneId("string/valvobex_text_popular_answer");
			initOneId("string/valvobex_text_leave_2");
			initOneId("string/valvobex_text_replace_question");

			initOneId("id/valvobexQuizButtonPercent");
			initOneId("id/valvobexQuizButtonPercentImage");

			initOneId("layout/valvobex_quiz_intro");
			initOneId("id/scringoText3");
			initOneId("id/scringoText4");
			initOneId("id/scringoText5");
			initOneId("id/scringoText6");

			initOneId("layout/valvobex_quiz_timer");

			initOneId("layout/valvobex_quiz_progress_item");
			initOneId("layout/valvobex_quiz_progress");

			initOneId("id/valvobexQuizTimerCircle");
			initOneId("id/valvobexQuizTimer");
			initOneId("id/valvobexQuizTimerText");
			initOneId("id/valvobexQuizProgress");

			initOneId("color/valvobexQuizTimerBase");
			initOneId("color/scringoQuizTimerBlink1");
			initOneId("color/scringoQuizTimerBlink2");

			initOneId("id/scringoLayout3");
			initOneId("id/scringoLayout4");

			initOneId("anim/valvobex_time_bonus");

			initOneId("drawable/valvobex_hints_black");
			initOneId("drawable/valvobex_hint_50");
			initOneId("drawable/valvobex_hint_popular");
			initOneId("drawable/valvobex_hint_switch");
			initOneId("drawable/valvobex_button_yellow_nav");



			initOneId("string/valvobex_text_quiz_tab_title");
			initOneId("string/valvobex_text_leaderboard_tab_title");

			initOneId("layout/valvobex_menu");
			initOneId("string/valvobex_text_initializing");
			initOneId("string/valvobex_text_try_again_later");
			initOneId("string/valvobex_text_please_wait");
			initOneId("id/scringoButton1");
			initOneId("id/scringoButton2");
			initOneId("id/scringoButton3");
			initOneId("string/valvobex_text_sounds");


			initOneId("string/valvobex_text_your_coins");
			initOneId("drawable/valvobex_wrongredcell");
			initOneId("drawable/valvobex_soundson");
			initOneId("drawable/valvobex_soundsoff");
			initOneId("drawable/valvobex_coiniconmed1");
			initOneId("drawable/valvobex_coiniconmed2");
			initOneId("drawable/valvobex_coiniconbig1");
			initOneId("drawable/valvobex_coiniconbig2");
			initOneId("drawable/valvobex_coiniconsmall1");
			initOneId("drawable/valvobex_coiniconsmall2");
			initOneId("drawable/valvobex_coiniconsmallblack1");
			initOneId("drawable/valvobex_coiniconsmallblack2");


			initOneId("id/scringoQuizPurchase100CoinsButton");
			initOneId("id/scringoQuizPurchase500CoinsButton");


			initOneId("string/valvobex_text_you_have_coins");
			initOneId("id/valvobexUserCoins");

			initOneId("layout/valvobex_scores");
			initOneId("layout/valvobex_score_item");
			initOneId("string/valvobex_text_100_coins_label");
			initOneId("string/valvobex_text_200_coins_label");
			initOneId("string/valvobex_text_500_coins_label");
			initOneId("string/valvobex_text_1000_coins_label");

			initOneId("id/valvobexHintCoins");

			initOneId("id/valvobexQuizHintLeaveTwo");
			initOneId("id/valvobexQuizHintReplaceQuestion");
			initOneId("id/valvobexQuizHintPopularAnswer");


			initOneId("id/valvobexQuizEndMessage");
			initOneId("id/valvobexQuizEndScoredPointsMessage");
			initOneId("id/valvobexQuizEndCoinsToContinueOption");
			initOneId("id/valvobexQuizEndCoinsToContinueButton");
			initOneId("id/valvobexQuizEndNewGameButton");
			initOneId("id/valvobexQuizEndHighScoresButton");
			initOneId("id/valvobexQuizEndSuggestQuestionButton");
			initOneId("id/valvobexQuizEndExitButton");

			initOneId("id/valvobexQuizButton");

			initOneId("id/valvobexStoreOptionDescription");
			initOneId("id/valvobexStoreOptionPrice");

			initOneId("id/scringoQuizStoreItem1");
			initOneId("id/scringoQuizStoreItem2");
			initOneId("id/scringoQuizStoreItem3");
			initOneId("id/scringoQuizStoreItem4");

			// This entry has no type/ prefix, so it is a different key from
			// "id/valvobexQuizEndCoinsToContinueButton" registered earlier. A caller must pass the
			// bare string to read it, and its stored value is whatever getIdentifier returns for a
			// name given with no type while the type argument is null.
			initOneId("valvobexQuizEndCoinsToContinueButton");

			initOneId("string/valvobex_text_quiz_end_success_message");
			initOneId("string/valvobex_text_quiz_end_failure_message");
			initOneId("string/valvobex_text_quiz_end_score_message");
			initOneId("string/valvobex_text_quiz_end_coins_to_conitue_message");
			initOneId("string/valvobex_text_quiz_end_new_game_message");
			initOneId("string/valvobex_text_quiz_end_high_scores_message");
			initOneId("string/valvobex_text_quiz_end_suggest_question_message");
			initOneId("string/valvobex_text_quit_end_exit_message");
			initOneId("string/valvobex_text_unlock");
			initOneId("string/valvobex_text_play");
			initOneId("string/valvobex_text_quiz_store");

			initOneId("drawable/valvobex_button_red_big_normal");
			initOneId("drawable/valvobex_button_green_normal");

			initOneId("layout/valvobex_quiz_end_dialog");
			initOneId("id/scringoListItemText4");

			initOneId("string/valvobex_text_guest");

			initOneId("drawable/valvobex_title_bar_no_ribbon_bg");
			initOneId("drawable/valvobex_title_bar_no_ribbon_bg_pressed");

			initOneId("layout/valvobex_quiz_store");
			initOneId("layout/valvobex_quiz_store_item");

			initOneId("color/valvobexQuizGameOver");
			initOneId("color/valvobexQuizCongratulations");
			initOneId("id/valvobexQuizDisabled");
			initOneId("layout/valvobex_suggest_question");

			initOneId("string/valvobex_text_thank_you");
			initOneId("string/valvobex_text_thank_you_for_sending_this_question");


			initOneId("id/valvobexQuizUnlock");
			initOneId("id/valvobexQuizUnlockAll");
			initOneId("id/valvobexQuizStore");


			initOneId("string/valvobex_text_this_quiz");
			initOneId("string/valvobex_text_all_quizzes");
			initOneId("string/valvobex_text_quiz_coins_cost");

			initOneId("layout/valvobex_quizzes_unlock");
			initOneId("string/valvobex_text_purchase_coins");


			initOneId("anim/valvobex_pulse");
			// raw/ entries identify files the package keeps unprocessed rather than compiled as
			// XML. The platform opens them as streams, for example through
			// Resources.openRawResource with the id stored here.
			initOneId("raw/valvobex_correct_sound");
			initOneId("raw/valvobex_wrong_sound");
			initOneId("id/valvobexSoundImage");

			initOneId("string/valvobex_text_quizzes_not_ready_title");
			initOneId("string/valvobex_text_quizzes_not_ready_message");
			initOneId("drawable/valvobex_leaderboard_icon");
			initOneId("drawable/valvobex_quiz_icon");

			initOneId("layout/valvobex_comment_button");
			initOneId("id/valvobexTopicProgress");
			initOneId("id/valvobexFeedItemLikeComment");


			// sponsored app
			initOneId("id/valvobexQuizEndFreeGameButton");
			initOneId("layout/valvobex_free_app");
			initOneId("string/valvobex_text_won_free_game");
			initOneId("string/valvobex_text_won_free_game_text");

			// sticker store
			initOneId("layout/valvobex_sticker_store");
			initOneId("layout/valvobex_sticker_store_item");
			initOneId("string/valvobex_text_sticker_store");
			initOneId("string/valvobex_text_sticker");

			// sticker pack
			initOneId("layout/valvobex_sticker_pack");
			initOneId("layout/valvobex_sticker_pack_item");
			initOneId("string/valvobex_text_sticker_pack");

			// keyboard
			initOneId("id/scringoImage2");
			// A dimen entry yields only the dimension's id. Converting it to pixels happens when
			// it is read from Resources, and the result depends on the screen density at that
			// moment.
			initOneId("dimen/valvobex_keyboard_height");
			initOneId("layout/valvobex_keyboard");
			initOneId("drawable/valvobex_smiley");
			initOneId("drawable/valvobex_keyboard");

			// toolbar
			initOneId("id/valvobexStickerToolbar");
			initOneId("drawable/valvobex_sticker_bg_selected");
			initOneId("drawable/valvobex_sticker_bg_normal");
			initOneId("drawable/valvobex_icon_recent");
			initOneId("drawable/valvobex_icon_plus");
			initOneId("layout/valvobex_sticker_toolbar_item");

			initOneId("layout/valvobex_sticker_keyboard_page");
			initOneId("id/valvobexPageIndicator");

			// chat item
			initOneId("id/scringoChatItemSticker1");
			initOneId("id/scringoChatItemSticker2");

			initOneId("string/valvobex_text_installed");
			initOneId("string/valvobex_text_image");

			// "id/scringoChatItemImage1" is registered a second time here, and
			// "id/scringoChatItemImage2" a few lines below, both already present from the
			// messenger block. The repeated put leaves one entry for each.
			initOneId("id/scringoChatItemImage1");
			initOneId("id/scringoChatItemImageLayout1");
			initOneId("id/scringoChatItemImageProgress1");
			initOneId("id/scringoChatItemImageLayout2");
			initOneId("id/scringoChatItemImageProgress2");
			initOneId("id/scringoChatItemImage2");


			initOneId("layout/valvobex_photo");
			initOneId("string/valvobex_text_a_post");

			initOneId("id/valvobexFeedItemPostItemImageLayout");
			initOneId("id/valvobexFeedItemPostItemImageImage");
			initOneId("id/valvobexFeedItemPostItemImageProgress");

			initOneId("id/scringoChatLoadEarlier2");

			// app ads
			initOneId("id/valvobexAppAdLayout");
			initOneId("id/valvobexAppAdButton");
			initOneId("id/valvobexAppAdWebView");
			initOneId("drawable/valvobex_apps_empty");

			// privacy
			initOneId("string/valvobex_text_by_signing");
			initOneId("string/valvobex_text_by_logging");
			initOneId("string/valvobex_text_privacy_policy");
			initOneId("string/valvobex_text_terms_of_use");

			initOneId("layout/valvobex_web_view");

			// profile icon
			initOneId("drawable/valvobex_person_icon");

			// menu panel
			initOneId("id/valvobexPanelProfileInbox");
			initOneId("id/valvobexPanelProfileInboxText");
			// Last registration of the fixed list. Once this returns, the map changes only through
			// initExternalResourceId, so a name used with getResourceId that is not in this list
			// has to be added through that method.
			initOneId("id/valvobexPanelProfileInboxBadge");
		}
	}

	/**
	 * Extends the map after initialisation with names the fixed list lacks. It depends on the
	 * Context stored by initResourceIds. If it is called earlier, initResourceId throws
	 * NullPointerException before anything is stored, so the map stays empty and a later
	 * initResourceIds call still fills it. Passing a name already present re-resolves it and
	 * replaces its entry.
	 */
	public void initExternalResourceId(final String name) {
		initOneId(name);
	}

	/**
	 * Resolves the name before storing it. If getIdentifier throws, nothing is put for that name
	 * and the exception propagates to the caller, because neither this method nor its callers
	 * catch it.
	 */
	private void initOneId(final String name) {
		int id = initResourceId(name);
		// put replaces any earlier value for the same key, and a result of 0 is stored too. A
		// resource missing from the package therefore becomes a present key with value 0, not an
		// absent key.
		resourceIds.put(name, id);
	}

	/**
	 * Passes null for the type and the running package's name, so resolution depends entirely on
	 * the type/ prefix in name and, for these names without a package qualifier, searches only
	 * this application's resources. getIdentifier performs a name search on every call, whereas
	 * getResourceId only reads the stored results.
	 */
	private int initResourceId(String name) {
		// getResources and getPackageName are read from the stored Context once per registered
		// name. The package name alone decides which application's resource table is searched.
		return context.getResources().getIdentifier(name, null, context.getPackageName());
	}
}
