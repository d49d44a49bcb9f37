/*
 * Builds the client's requests to its server and turns the JSON replies into model objects for a
 * ValvobexEventListener. Each protocol method checks that ValvobexPreferences holds an app id, and
 * usually a user or device id. It records the expected reply shape in the type field, builds a GET
 * query and starts a ValvobexJsonFetcher with this object as its handler. Three image methods POST
 * a form body instead and handle their own replies inline. When a reply arrives, handleResponse
 * reports a server "error" string, or uses type to pick a branch that parses the reply through the
 * private parse helpers and calls the matching listener method. Parsed users come from the shared
 * ValvobexUserRepository, so parsing updates user objects held elsewhere.
 */
package com.valvobex.api;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.valvobex.ValvobexCommentButton;
import com.valvobex.ValvobexLikeButton;
import com.valvobex.controller.ValvobexController;
import com.valvobex.events.ValvobexEventLogger;
import com.valvobex.general.ValvobexConstants;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexUserIdentifier;
import com.valvobex.utils.ValvobexHttpFetcher;
import com.valvobex.utils.ValvobexJsonFetcher;
import com.valvobex.utils.ValvobexJsonResponseHandler;
import com.valvobex.utils.ValvobexLogger;
import com.valvobex.utils.ValvobexPostJsonFetcher;
import com.valvobex.utils.ValvobexUserRepository;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the ValvobexJsonResponseHandler of each GET fetcher it starts, so GET replies
 * come back through handleResponse, handleNetworkWarning and handleError at the end of the class.
 * The three POST methods give their fetchers inline handlers instead. The fields type, url and
 * jsonFetcher are plain instance fields with no locking, so an instance is meant to carry one
 * outstanding request at a time.
 */
public class ValvobexProtocolWrapper implements ValvobexJsonResponseHandler {
	/**
	 * Sent under several parameter names depending on the command: clientVersion in createUser;
	 * protocolVersion in getFeed, getOtherFeed, getInbox, getChat, update and getTopic; v in
	 * getApplicationData; and clientV in getUserData. The "build" value in every query is a
	 * separate string literal repeated in each method, not derived from this constant.
	 */
	private static final int VALVOBEX_CLIENT_VERSION = 15;
	
	/**
	 * Holds the fetcher of the most recent GET request; each GET method replaces it just before
	 * calling start(). The POST methods create local ValvobexPostJsonFetcher objects and leave
	 * this field as it was.
	 */
	private ValvobexJsonFetcher jsonFetcher;
	/**
	 * Set only by the constructor and allowed to be null. handleResponse, handleNetworkWarning and
	 * handleError all test it first, so with no listener, requests still go out but their results
	 * and errors are dropped without any report.
	 */
	private ValvobexEventListener listener = null;
	/**
	 * Last GET address built by a protocol method. Methods that append optional parameters build
	 * it up in place, for example connectSocial, setUserData and update. The POST methods declare
	 * a local url that shadows this field, so after a POST the field still holds the previous GET
	 * address.
	 */
	private String url;
	/**
	 * Written by each protocol method before its fetcher starts, but read only when a reply
	 * arrives, in handleResponse and in the inline POST handlers. If a second request is started
	 * on the same instance before the first answers, both replies are decoded with the second
	 * request's type.
	 */
	private ResponseType type;
	
	/**
	 * Shared by every parser here that reads a "time" field, and by the GET_USER branch for
	 * "serverTime". The pattern expects a 24-hour "yyyy-MM-dd HH:mm:ss" text, read in the device's
	 * default time zone. Text in any other layout raises ParseException, which handleResponse
	 * turns into a call to handleError.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public Object userData;

	/**
	 * The listener given here receives all parsed results and errors from this wrapper; there is
	 * no setter to swap it later.
	 */
	public ValvobexProtocolWrapper(ValvobexEventListener l) {
		listener = l;
	}
	
	/**
	 * Picks the branch of handleResponse that decodes a reply, so several commands can share one
	 * branch. GET_USERS serves getSuggestions, getNearbyUsers, getSocialNetworkFriends,
	 * getOtherFollowers and getOtherFollowings. GET_FEED serves getFeed and getOtherFeed.
	 * GET_STICKER_PACKS serves getStickerData and getStickerStore, and GET_ID serves
	 * addStickerPack and setScore. GET_URL has no branch in handleResponse; only the inline POST
	 * handlers test for it.
	 */
	private enum ResponseType {GET_FEED, CREATE_USER, GET_APPLICATION_DATA, NONE, GET_ONE_FEED, GET_USERS, GET_CHATS, GET_CHAT, UPDATE, GET_USER, 
		GET_LIKES, GET_APPS, GET_APPS_1, GET_TOPICS, GET_TOPIC, GET_URL, SIGN_UP_BACK_COMP, GET_QUIZZES, GET_QUIZ, GET_SCORES, GET_ID, 
		GET_CHATROOM_DATA, GET_STICKER_PACKS, GET_STICKER_PACK};
		
	/**
	 * sendLogEvent maps these values to the query values adImpress for IMPRESS, adImpressVisible
	 * for IMPRESS_VISIBLE and adClick for CLICK.
	 */
	public enum ValvobexLogType {VALVOBEX_LOG_TYPE_IMPRESS_VISIBLE, VALVOBEX_LOG_TYPE_IMPRESS, VALVOBEX_LOG_TYPE_CLICK};
		
	/**
	 * setUserRelation sends BLOCK as type=b and REPORT as type=r, with a separate 1 or 0 to set or
	 * clear the relation.
	 */
	public enum ValvobexUserRelation {VALVOBEX_USER_RELATION_BLOCK, VALVOBEX_USER_RELATION_REPORT};
	
	// -- Protocol Methods
	
	public void getStickerData() {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {		
			ValvobexLogger.e("getStickerData: appId or userId not set");
		}
		// The reply must hold a "stickerPacks" array; handleResponse runs each entry through
		// parseStickerPack, skips null results and passes the list to gotStickerPacks.
		this.type = ResponseType.GET_STICKER_PACKS;
		// The query shape the GET methods share: getServerAddress() is followed directly by the
		// command name, then clientType=2, the build literal and the command's own parameters
		// joined with &. appId and userId are appended as they are, without URL encoding, so they
		// must contain only characters that are valid in a query.
		url = ValvobexConstants.getServerAddress() + "getStickerData&clientType=2&build=" + "2.5.4" + 
				"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId; 
		this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
		this.jsonFetcher.start();
	}
	
	public void addStickerPack(int packId) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {		
			ValvobexLogger.e("addStickerPack: appId or userId not set");
		}
		// GET_ID makes handleResponse read the integer "id" from the reply and pass it to gotId; a
		// reply without "id" raises JSONException and ends in onError.
		this.type = ResponseType.GET_ID;
		url = ValvobexConstants.getServerAddress() + "addStickerPack&clientType=2&build=" + "2.5.4" + 
				"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId + "&packId=" + packId;
		this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
		this.jsonFetcher.start();
	}	
	
	public void getStickerPack(int packId) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {		
			ValvobexLogger.e("getStickerData: appId or userId not set");
		}
		// Unlike getStickerData, this reply carries a single "stickerPack" object, which is parsed
		// by parseStickerPack and handed to gotStickerPack.
		this.type = ResponseType.GET_STICKER_PACK;
		url = ValvobexConstants.getServerAddress() + "getStickerPack&clientType=2&build=" + "2.5.4" + 
				"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId + "&packId=" + packId;
		this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
		this.jsonFetcher.start();
	}		
	
	public void getStickerStore() {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {		
			ValvobexLogger.e("getStickerStore: appId or userId not set");
		}
		// Shares GET_STICKER_PACKS with getStickerData, so the store reply is decoded only if it
		// has the same "stickerPacks" array shape.
		this.type = ResponseType.GET_STICKER_PACKS;
		url = ValvobexConstants.getServerAddress() + "getStickerStore&clientType=2&build=" + "2.5.4" + 
				"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId;
		this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
		this.jsonFetcher.start();
	}	
	
	public void login(String emailId, String password) {
		// Tests the device id instead of the user id because only deviceId goes into the login
		// query. When either id is missing, nothing is sent and the listener hears nothing, only
		// the log line.
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.deviceId == null || 
				ValvobexPreferences.instance.userInfo.deviceId.equals("")) {		
			ValvobexLogger.e("login: appId or userId not set");
		} else {
			this.type = ResponseType.CREATE_USER;
			// method=1 sends the email as value. Email and password go through encodeParam, so a
			// password "p&ss w" is sent as "p%26ss+w" and cannot break the query. A successful
			// reply lands in the CREATE_USER branch, which passes "userId" to onUserCreated.
			url = ValvobexConstants.getServerAddress() + "login&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&deviceId=" + ValvobexPreferences.instance.userInfo.deviceId + "&method=1&value=" + encodeParam(emailId) +
					"&password=" + encodeParam(password);			
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
		}
	}
	
	public void login(long socialId, int method) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.deviceId == null || 
				ValvobexPreferences.instance.userInfo.deviceId.equals("")) {		
			ValvobexLogger.e("login: appId or userId not set");
		} else {
			this.type = ResponseType.CREATE_USER;
			// The social id is a long and the method code comes from the caller, so neither needs
			// encoding; the reply is handled exactly like the email login.
			url = ValvobexConstants.getServerAddress() + "login&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&deviceId=" + ValvobexPreferences.instance.userInfo.deviceId + "&method=" + method +
					"&value=" + socialId;			
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();		

		}
	}
	
	public void changePassword(String password) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {		
			ValvobexLogger.e("change password: appId or userId not set");
		} else {
			// NONE replies carry no payload. handleResponse only checks them for a non-empty
			// "error" string and otherwise calls onDone.
			this.type = ResponseType.NONE;
			url = ValvobexConstants.getServerAddress() + "changePassword&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId + "&password=" + encodeParam(password);			
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
		}
	}
	
	public void signUpBackComp() {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("signUpBackComp: appId or userId not set");
		} else {
			// facebookId and twitterId are read from ValvobexPreferences.instance.user and
			// appended without encoding. The SIGN_UP_BACK_COMP branch accepts a reply holding
			// either "userId" or "deviceId", and prefers the user id when both are present.
			this.type = ResponseType.SIGN_UP_BACK_COMP;
			url = ValvobexConstants.getServerAddress() + "signUpBackComp&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId + "&facebookId=" +
					ValvobexPreferences.instance.user.facebookId + "&twitterId=" + ValvobexPreferences.instance.user.twitterId;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
		}
	}
	
	public void forgotPassword(String email) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.deviceId == null || 
				ValvobexPreferences.instance.userInfo.deviceId.equals("")) {
			
			ValvobexLogger.e("forgot password: appId or userId not set");
		} else {
			// Keyed by device id like login and signOut, so it does not need a user id; the email
			// is encoded and a successful reply ends in onDone.
			this.type = ResponseType.NONE;
			url = ValvobexConstants.getServerAddress() + "forgotPassword&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&deviceId=" + ValvobexPreferences.instance.userInfo.deviceId + "&email=" + encodeParam(email);
			
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
		}
	}	
	
	/**
	 * Links a social account to the current user. The user argument is dereferenced for its
	 * profile fields, so it must not be null; only fields that are not null are added to the
	 * query.
	 */
	public void connectSocial(long socialId, int method, ValvobexUser user, boolean replaceUserData, boolean overrideOtherUser) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("connectSocial: appId or userId not set");
			
		} else {
			this.type = ResponseType.NONE;
			// Booleans are sent as 1 or 0: replaceUserData=true with overrideOtherUser=false gives
			// "&replaceUserData=1&overrideOtherUser=0".
			url = ValvobexConstants.getServerAddress() + "connectSocial&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId + "&method=" + method + "&value=" +
							socialId + "&replaceUserData=" + (replaceUserData ? 1 : 0) + "&overrideOtherUser=" + (overrideOtherUser ? 1 : 0);
			// UTF-8 is a charset every Java platform must support, so the catch is not expected to
			// run. If it did, the method would return after logging, without starting any request.
			try {
				if (user.firstName != null) {
					url += "&firstName=" + URLEncoder.encode(user.firstName, "UTF-8");
				}
				if (user.lastName != null) {
					url += "&lastName=" + URLEncoder.encode(user.lastName, "UTF-8");
				}
				if (user.gender != null) {
					// gender is appended without encoding, unlike the other text fields, so it
					// must already be safe to use in a query.
					url += "&gender=" + user.gender;
				}
				if (user.city != null) {
					url += "&city=" + URLEncoder.encode(user.city, "UTF-8");
				}
				if (user.state != null) {
					url += "&state=" + URLEncoder.encode(user.state, "UTF-8");
				}
				if (user.country != null) {
					url += "&country=" + URLEncoder.encode(user.country, "UTF-8");
				}
				if (user.photoUrl != null) {
					url += "&photoUrl=" + URLEncoder.encode(user.photoUrl, "UTF-8");
				}
			} catch (UnsupportedEncodingException e) {
				ValvobexLogger.e("connectSocial: cannot encode data" + e);
				return;
			}
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
		}
	}
	
	public void disconnectSocial(int method) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("disconnectSocial: appId or userId not set");
		} else {
			this.type = ResponseType.NONE;
			// Only the method code is sent, so that code alone tells the server which social
			// connection to remove; the reply ends in onDone.
			url = ValvobexConstants.getServerAddress() + "disconnectSocial&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId + "&method=" + method;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
		}
	}
	
	public void signOut() {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.deviceId == null || 
				ValvobexPreferences.instance.userInfo.deviceId.equals("")) {
			
			ValvobexLogger.e("signOut: appId or deviceId not set");
		} else {
			this.type = ResponseType.NONE;
			// Sign-out is keyed by the device id, so it works even when no user id is stored.
			url = ValvobexConstants.getServerAddress() + "signOut&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&deviceId=" + ValvobexPreferences.instance.userInfo.deviceId;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
		}
	}
	
	public void signUp(String emailId, String password, ValvobexUser user) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.deviceId == null || 
				ValvobexPreferences.instance.userInfo.deviceId.equals("")) {
			
			ValvobexLogger.e("signUp: appId or userId not set");
		} else {
			this.type = ResponseType.CREATE_USER;
			// Same optional profile parameters as connectSocial, but keyed by deviceId. The reply
			// goes through CREATE_USER, so a successful sign-up ends in onUserCreated with the new
			// user id.
			url = ValvobexConstants.getServerAddress() + "signUp&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&deviceId=" + ValvobexPreferences.instance.userInfo.deviceId + "&method=1&value=" +
					encodeParam(emailId) + "&password=" + encodeParam(password);
			try {
				if (user.firstName != null) {
					url += "&firstName=" + URLEncoder.encode(user.firstName, "UTF-8");
				}
				if (user.lastName != null) {
					url += "&lastName=" + URLEncoder.encode(user.lastName, "UTF-8");
				}
				if (user.gender != null) {
					url += "&gender=" + user.gender;
				}
				if (user.city != null) {
					url += "&city=" + URLEncoder.encode(user.city, "UTF-8");
				}
				if (user.state != null) {
					url += "&state=" + URLEncoder.encode(user.state, "UTF-8");
				}
				if (user.country != null) {
					url += "&country=" + URLEncoder.encode(user.country, "UTF-8");
				}
				if (user.photoUrl != null) {
					url += "&photoUrl=" + URLEncoder.encode(user.photoUrl, "UTF-8");
				}
			} catch (UnsupportedEncodingException e) {
				ValvobexLogger.e("signUp: cannot encode data" + e);
				return;
			}
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();			
		}
	}	
	
	public void signUp(long socialId, int method, ValvobexUser user) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.deviceId == null || 
				ValvobexPreferences.instance.userInfo.deviceId.equals("")) {
			
			ValvobexLogger.e("signUp: appId or userId not set");
		} else {
			this.type = ResponseType.CREATE_USER;
			// The social variant sends the caller's method code and the numeric social id as
			// value; there is no password, and the profile fields are appended as in the email
			// variant.
			url = ValvobexConstants.getServerAddress() + "signUp&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&deviceId=" + ValvobexPreferences.instance.userInfo.deviceId + "&method=" + method + "&value=" +
							socialId;
			try {
				if (user.firstName != null) {
					url += "&firstName=" + URLEncoder.encode(user.firstName, "UTF-8");
				}
				if (user.lastName != null) {
					url += "&lastName=" + URLEncoder.encode(user.lastName, "UTF-8");
				}
				if (user.gender != null) {
					url += "&gender=" + user.gender;
				}
				if (user.city != null) {
					url += "&city=" + URLEncoder.encode(user.city, "UTF-8");
				}
				if (user.state != null) {
					url += "&state=" + URLEncoder.encode(user.state, "UTF-8");
				}
				if (user.country != null) {
					url += "&country=" + URLEncoder.encode(user.country, "UTF-8");
				}
				if (user.photoUrl != null) {
					url += "&photoUrl=" + URLEncoder.encode(user.photoUrl, "UTF-8");
				}
			} catch (UnsupportedEncodingException e) {
				ValvobexLogger.e("signUp: cannot encode data" + e);
				return;
			}
			
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();					
		}
	}
	
	/**
	 * Needs only an app id, since it asks the server for a new user id. createUserRetries and
	 * lastCreateUserError are reported back to the server so a repeated attempt can be identified.
	 */
	public void createUser(int createUserRetries, String lastCreateUserError) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("")) {
			ValvobexLogger.e("createUser: appId not set");
		} else {
			this.type = ResponseType.CREATE_USER;
			// The previous error text is encoded before it is put in the query. If encoding
			// failed, the empty string would produce "&lastError=" with no value, which is still
			// different from the null case, where the parameter is left out.
			if (lastCreateUserError != null) {
				try {
					lastCreateUserError = URLEncoder.encode(lastCreateUserError, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					lastCreateUserError = "";
				}
			}
			// Optional parts are added only when set: retries 2 with error "no network" adds
			// "&retry=2&lastError=no+network", while 0 and null add neither. test=1 is sent when
			// ValvobexController.instance.debugMode is on.
			url = ValvobexConstants.getServerAddress() + "createUser&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&clientVersion=" + VALVOBEX_CLIENT_VERSION + 
					"&test=" + (ValvobexController.instance.debugMode ? "1" : "0") + 
					(createUserRetries == 0 ? "" : "&retry=" + createUserRetries) + 
					(lastCreateUserError == null ? "" : "&lastError=" + lastCreateUserError);
			
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			// The retry mode is set after construction and before start(), so the fetch runs with
			// it. The same mode is used by getApplicationData and getUserData.
			this.jsonFetcher.retryType = ValvobexHttpFetcher.ValvobexRetryType.VALVOBEX_RETRY_TYPE_ERROR;
			this.jsonFetcher.start();
		}
	}
	
	/**
	 * POSTs a photo as a form body instead of a query string, presumably because of its size. The
	 * reply is read by the inline handler below, not by this class's handleResponse.
	 */
	public void uploadPhoto(String imgString) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("uploadPhoto: appId or userId not set");
		} else {
			this.type = ResponseType.GET_URL;
			// The body holds the command as a normal form field, and imgString is inserted as is,
			// so the caller must pass it already encoded for a form body. The user id is checked
			// above, but only deviceId goes into the body.
			String url = "command=savePhoto&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&deviceId=" + ValvobexPreferences.instance.userInfo.deviceId +
					"&image=" + imgString;
			// The GET methods append the command name straight after getServerAddress(), so that
			// address ends with "?command="; removing that part leaves the bare endpoint, and the
			// command travels in the body instead.
			ValvobexPostJsonFetcher valvobexPostJsonFetcher = new ValvobexPostJsonFetcher(ValvobexConstants.getServerAddress().replace("?command=", ""), 
					new ValvobexJsonResponseHandler() {
				
						@Override
						public void handleResponse(ValvobexJsonFetcher jFetcher, JSONObject rootObj) {
							// Same error test as handleResponse: a non-empty "error" goes to
							// onError. Otherwise the "url" field is passed to gotUrl, but only
							// while the outer type is still GET_URL.
							if (rootObj != null && listener != null) {
								String error = rootObj.optString("error");
								if (error != null && error.length() > 0) {
									ValvobexLogger.e("Got error from server: " + error);
									listener.onError(error);
								} else {
									try {
										// Reads the outer type field at reply time, so if another
										// request on this instance has changed type in the
										// meantime, no gotUrl call is made.
										if (type == ResponseType.GET_URL) {
											String url = rootObj.getString("url");
											listener.gotUrl(url);
										}
									} catch (JSONException e) {
										ValvobexLogger.e("Cannot parse response");
										// Calls the inline handleError declared below, not the
										// outer one, so for this upload a reply without "url" is
										// logged and nothing reaches the listener.
										handleError(jFetcher, e);
									}
								}
							}
						}

						// Left empty, so network warnings for the photo upload reach neither the
						// log nor the listener.
						@Override
						public void handleNetworkWarning(ValvobexJsonFetcher jFetcher) {
						}
						
						// Also empty: fetch failures and missing-"url" replies for the photo
						// upload produce no callback at all.
						@Override
						public void handleError(ValvobexJsonFetcher jFetcher, Throwable e) {
						}		
					}, url.getBytes());					
			// Started from a local variable, so the jsonFetcher field still refers to the last GET
			// request.
			valvobexPostJsonFetcher.start();
		}
	}
	
	/**
	 * Sends an image as a chat message to the given user. The current user is sent as senderAppId
	 * and senderUserId; appId and userId name the recipient, as in sendMessage.
	 */
	public void sendImageMessage(String imageString, String smallImageString, ValvobexUserIdentifier user) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("sendImageMessage: appId or userId not set");
		} else {
			this.type = ResponseType.GET_URL;
			// Both image strings go into the form body unencoded, with the same body-and-endpoint
			// scheme as uploadPhoto; the reply's "url" is passed to gotUrl.
			String url = "command=sendImageMessage&clientType=2&build=" + "2.5.4" + 
					"&senderAppId=" + ValvobexPreferences.appId + "&senderUserId=" + ValvobexPreferences.instance.userInfo.userId +
					"&appId=" + user.appId + "&userId=" + user.userId + "&image=" + imageString + 
					"&smallImage=" + smallImageString;
			ValvobexPostJsonFetcher valvobexPostJsonFetcher = new ValvobexPostJsonFetcher(ValvobexConstants.getServerAddress().replace("?command=", ""), 
					new ValvobexJsonResponseHandler() {
				
						@Override
						public void handleResponse(ValvobexJsonFetcher jFetcher, JSONObject rootObj) {
							if (rootObj != null && listener != null) {
								String error = rootObj.optString("error");
								if (error != null && error.length() > 0) {
									ValvobexLogger.e("Got error from server: " + error);
									listener.onError(error);
								} else {
									try {
										if (type == ResponseType.GET_URL) {
											String url = rootObj.getString("url");
											listener.gotUrl(url);
										}
									} catch (JSONException e) {
										ValvobexLogger.e("Cannot parse response");
										handleError(jFetcher, e);
									}
								}
							}
						}

						@Override
						public void handleNetworkWarning(ValvobexJsonFetcher jFetcher) {
							// Unlike uploadPhoto, failures are logged here, but the listener is
							// still not told.
							ValvobexLogger.e("Could not send image message (network)");
						}
						
						@Override
						public void handleError(ValvobexJsonFetcher jFetcher, Throwable e) {
							// Fetch errors are logged with their throwable; onError is not called
							// for this request.
							ValvobexLogger.e("Could not send image message", e);
						}		
					}, url.getBytes());					
			valvobexPostJsonFetcher.start();			
		}
	}
	
	/**
	 * Posts an image as a comment on the given topic, with the same POST scheme and inline handler
	 * as sendImageMessage.
	 */
	public void addImageComment(String imageString, String smallImageString, int topicId) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("addImageComment: appId or userId not set");
		} else {
			this.type = ResponseType.GET_URL;
			// Both images and the topic id go in the body; a successful reply calls gotUrl.
			String url = "command=addImageComment&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId +
					"&topicId=" + topicId + "&image=" + imageString + "&smallImage=" + smallImageString;
			ValvobexPostJsonFetcher valvobexPostJsonFetcher = new ValvobexPostJsonFetcher(ValvobexConstants.getServerAddress().replace("?command=", ""), 
					new ValvobexJsonResponseHandler() {
				
						@Override
						public void handleResponse(ValvobexJsonFetcher jFetcher, JSONObject rootObj) {
							if (rootObj != null && listener != null) {
								String error = rootObj.optString("error");
								if (error != null && error.length() > 0) {
									ValvobexLogger.e("Got error from server: " + error);
									listener.onError(error);
								} else {
									try {
										if (type == ResponseType.GET_URL) {
											String url = rootObj.getString("url");
											listener.gotUrl(url);
										}
									} catch (JSONException e) {
										ValvobexLogger.e("Cannot parse response");
										handleError(jFetcher, e);
									}
								}
							}
						}

						@Override
						public void handleNetworkWarning(ValvobexJsonFetcher jFetcher) {
							ValvobexLogger.e("Could not add image comment (network)");
						}
						
						@Override
						public void handleError(ValvobexJsonFetcher jFetcher, Throwable e) {
							ValvobexLogger.e("Could not add image comment", e);
						}		
					}, url.getBytes());					
			valvobexPostJsonFetcher.start();			
		}
	}
	
	/**
	 * Reports an ad event through the reportEvent command; the reply carries no data, so it ends
	 * in onDone.
	 */
	public void sendLogEvent(ValvobexLogType logType, String log) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("sendLogEvent: appId or userId not set");
		} else {
			this.type = ResponseType.NONE;
			String logStr = "";
			// Any other logType, including null, leaves logStr empty and sends "&type=" with no
			// value.
			if (logType == ValvobexLogType.VALVOBEX_LOG_TYPE_IMPRESS) {
				logStr = "adImpress";
			} else if (logType == ValvobexLogType.VALVOBEX_LOG_TYPE_IMPRESS_VISIBLE) {
				logStr = "adImpressVisible";
			} else if (logType == ValvobexLogType.VALVOBEX_LOG_TYPE_CLICK) {
				logStr = "adClick";
			} 
			String s;
			try {
				// The log text is encoded first; if that fails the method returns before any
				// request is built.
				s = URLEncoder.encode(log, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				ValvobexLogger.e("sendLogEvent: cannot encode log");
				return;
			}			
			// clientType=2 appears twice in this query, once in the shared prefix and once at the
			// end.
			url = ValvobexConstants.getServerAddress() + "reportEvent&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId + 
					"&deviceId=" + ValvobexPreferences.instance.userInfo.deviceId + "&type=" + logStr + "&logs=" + s + 
					"&clientType=2";
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
		}
	}	
	
	/**
	 * Returns true only when a request was actually started, so a caller can tell whether a
	 * gotFeedMessages callback may follow. It returns false when either id is missing.
	 */
	public boolean getFeed() {
		boolean res = false;
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("getFeed: appId or userId not set");
		} else {
			this.type = ResponseType.GET_FEED;
			// Uses the getFeed2 command with wantLikes=1, so the reply can carry a "likes" array
			// next to "messages"; both are decoded in the GET_FEED branch.
			url = ValvobexConstants.getServerAddress() + "getFeed2&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId + 
					"&wantLikes=1" + "&test=" + (ValvobexController.instance.debugMode ? "1" : "0") + 
					"&protocolVersion=" + VALVOBEX_CLIENT_VERSION;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
			res = true;
		}
		return res;
	}
	
	/**
	 * Also requires ValvobexPreferences.instance.user, because its numFollowing count is sent as
	 * followings. It returns false when any of the three values is missing.
	 */
	public boolean getSuggestions(boolean force) {
		boolean res = false;
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("") || ValvobexPreferences.instance.user == null) {
			
			ValvobexLogger.e("getSuggestions: appId or userId or user not set");
		} else {
			this.type = ResponseType.GET_USERS;
			// force is sent as 1 or 0; the reply's "users" array is parsed in the GET_USERS branch
			// and passed to gotUsers.
			url = ValvobexConstants.getServerAddress() + "getSuggestions&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId +
					"&force=" + (force ? 1 : 0) + "&followings=" + ValvobexPreferences.instance.user.numFollowing + 
					"&test=" + (ValvobexController.instance.debugMode ? "1" : "0");
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
			res = true;
		}
		return res;	
	}	
	
	public void sendJoinedFeed() {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("sendJoinedFeed: appId or userId not set");
		} else {
			this.type = ResponseType.NONE;
			// Fire-and-forget notification with only the current user's ids; the reply ends in
			// onDone.
			url = ValvobexConstants.getServerAddress() + "sendJoinedFeed&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
		}
	}
	
	public void sendCommentFeed(int topicId) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("sendCommentFeed: appId or userId not set");
		} else {
			this.type = ResponseType.NONE;
			// Tells the server about a comment on topicId; the reply carries no data and ends in
			// onDone.
			url = ValvobexConstants.getServerAddress() + "sendCommentFeed&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId +
					"&topicId=" + topicId;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
		}
	}
	
	public void getOtherFeed(String appId, String userId) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("getOtherFeed: appId or userId not set");
		} else {
			this.type = ResponseType.GET_FEED;
			// The other user's ids are appended without encoding. The reply is decoded by the same
			// GET_FEED branch as getFeed, so gotFeedMessages receives it.
			url = ValvobexConstants.getServerAddress() + "getOtherFeed2&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId +
					"&otherAppId=" + appId + "&otherUserId=" + userId + 					
					"&wantLikes=1" + "&protocolVersion=" + VALVOBEX_CLIENT_VERSION;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
		}
	}	
	
	public void getOneFeed(int feedId) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("getOneFeed: appId or userId not set");
		} else {
			this.type = ResponseType.GET_ONE_FEED;
			// The reply's "feed" object goes through parseOneFeed, which returns null for content
			// types other than text/plain and text/image. In that case gotOneFeed receives null.
			url = ValvobexConstants.getServerAddress() + "getOneFeed2&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId +
					"&feedId=" + feedId;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
		}
	}
	
	/**
	 * Requires only the app id, so likes can be fetched before a user exists. Returns true when
	 * the request was started, false when appId is missing or encoding fails.
	 */
	public boolean getLikes(String objectId) {
		boolean res = false;
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("")) {
			
			ValvobexLogger.e("getLikes: appId or userId not set");
		} else {
			this.type = ResponseType.GET_LIKES;
			String s;
			try {
				s = URLEncoder.encode(objectId, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				ValvobexLogger.e("getLikes: cannot encode objectId");
				return res;
			}
			// Falls back to an empty userId when no user info or user id is stored, giving
			// "&userId=" in the query.
			String userId = "";
			if (ValvobexPreferences.instance.userInfo != null) {
				if (ValvobexPreferences.instance.userInfo.userId != null) {
					userId = ValvobexPreferences.instance.userInfo.userId;
				}
			}
			url = ValvobexConstants.getServerAddress() + "getLikes&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + userId +
					"&object=" + s;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
			res = true;
		}
		return res;
	}
	
	/**
	 * Like getLikes, only the app id is required. The reply's "topicId" and "nComments" integers
	 * are passed to gotChatroomData.
	 */
	public boolean getChatroomData(String objectId, ValvobexCommentButton.ValvobexCommentObjectType objectType, String title, String text) {
		boolean res = false;
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("")) {
			
			ValvobexLogger.e("getChatroomData: appId or userId not set");
		} else {
			this.type = ResponseType.GET_CHATROOM_DATA;
			String s1, s2, s3;
			// All three strings are encoded unconditionally, so objectId, title and text must not
			// be null; URLEncoder.encode throws NullPointerException on null.
			try {
				s1 = URLEncoder.encode(objectId, "UTF-8");
				s2 = URLEncoder.encode(title, "UTF-8");
				s3 = URLEncoder.encode(text, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				ValvobexLogger.e("getChatroomData: cannot encode");
				return res;
			}
			String userId = "";
			if (ValvobexPreferences.instance.userInfo != null) {
				if (ValvobexPreferences.instance.userInfo.userId != null) {
					userId = ValvobexPreferences.instance.userInfo.userId;
				}
			}
			// objectType is optional and, when present, is sent as the enum constant's string
			// form.
			url = ValvobexConstants.getServerAddress() + "getChatroomData&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + userId +
					"&object=" + s1 + (objectType == null ? "" : "&objectType=" + objectType) + 
					"&title=" + s2 + 
					"&text=" + s3;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
			res = true;
		}
		return res;
	}	
	
	public boolean getScores(String level, int intervalType) {
		boolean res = false;
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("getScores: appId or userId not set");
		} else {
			this.type = ResponseType.GET_SCORES;
			// A null level leaves the parameter out; level is appended unencoded. intervalType is
			// always sent.
			url = ValvobexConstants.getServerAddress() + "getScores&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId +
					(level == null ? "" : "&level=" + level) + "&intervalType=" + intervalType;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
			res = true;
		}
		return res;		
	}
	
	public boolean getApps() {
		boolean res = false;
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("getApps: appId or userId not set");
		} else {
			this.type = ResponseType.GET_APPS;
			// The vendor value comes from ValvobexPreferences.instance.applicationData.appVendor,
			// which the GET_APPLICATION_DATA branch fills from the reply's "androidAppVendor".
			url = ValvobexConstants.getServerAddress() + "getApps&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId +
					"&vendor=" + ValvobexPreferences.instance.applicationData.appVendor;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
			res = true;
		}
		return res;
	}
	
	/**
	 * Unlike the other requests, the query goes to a fixed external ad host, not
	 * getServerAddress(). The user's app id is sent as both sub-ids, and device details describe
	 * this device. Returns false when ids are missing or encoding fails.
	 */
	public boolean getApps1(Context context, Double longitude, Double latitude) {
		boolean res = false;
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("getApps1: appId or userId not set");
		} else {
			this.type = ResponseType.GET_APPS_1;
			// TelephonyManager can be null on devices without telephony, so the SIM operator is
			// read only when the manager exists. A null or empty result leaves the isp parameter
			// out.
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String isp = null;
			if (manager != null) {
				isp = manager.getSimOperator();
			}
			// The device's ANDROID_ID, not the app's user id, is what this ad query sends as
			// userId.
			String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID); 
			// Gender is sent only when it is set and not empty, so a default user sends no gender
			// parameter.
			String gender = null;
			ValvobexUser user = ValvobexPreferences.instance.user;
			if (user != null) {
				if (user.gender != null && !user.gender.equals("")) {
					gender = user.gender;
				}
			}
			try {
				// Location is sent only when it is non-null and non-zero: longitude 0.0 is
				// dropped, while 12.5 adds "&longitude=12.5". MODEL is encoded because model names
				// can hold spaces; MANUFACTURER is appended as is. testMode follows
				// ValvobexController.getDebugMode().
				url = "http://www.startappexchange.com/1.1/getads?publisherId=YOUR_PUBLISHER_ID&productId=YOUR_PRODUCT_ID&type=VALVOBEX_TOOLBAR&os=ANDROID" + 
						"&subPublisherId=" + ValvobexPreferences.appId + 
						"&subProductId=" + ValvobexPreferences.appId + 
						"&packageId=" + context.getPackageName() + 
						"&model=" + URLEncoder.encode(Build.MODEL, "UTF-8") + "&manufacturer=" +
						Build.MANUFACTURER + "&deviceVersion=" + Build.VERSION.SDK_INT + 
						(gender == null ? "" : "&gender=" + gender) + 
						((longitude != null && longitude != 0) ? "&longitude=" + longitude : "") + 
						((latitude != null && latitude != 0) ? "&latitude=" + latitude : "") + 
						"&userId=" + androidId + 
						"&testMode=" + (ValvobexController.getDebugMode() ? "true" : "false") + 
						"&width=" + context.getResources().getDisplayMetrics().widthPixels + 
						"&height=" + context.getResources().getDisplayMetrics().heightPixels + 
						((isp == null || isp.equals("")) ? "" : "&isp=" + isp) + 
						"&adsNumber=10";
			} catch (UnsupportedEncodingException e) {
				ValvobexLogger.e("getApps1: Cannot encode");
				return false;
			}
			// Handled by the GET_APPS_1 branch, which reads "adsDetails" through parseAppAd1 and
			// calls gotAppAds only when the reply has validResponse true.
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
			res = true;
		}
		return res;
	}
	
	public void like(String object, ValvobexLikeButton.ValvobexLikeObjectType objectType, String objectDesc) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("like: appId or userId not set");
		} else {
			this.type = ResponseType.NONE;
			String s, s2 = null;
			try {
				// The object id is required and encoded; objectDesc is optional and encoded only
				// when present.
				s = URLEncoder.encode(object, "UTF-8");
				if (objectDesc != null) {
					s2 = URLEncoder.encode(objectDesc, "UTF-8");
				}
			} catch (UnsupportedEncodingException e) {
				ValvobexLogger.e("like: cannot encode objectId");
				return;
			}
			
			// Optional parts are dropped when null: objectType null and objectDesc null give just
			// "&object=...".
			url = ValvobexConstants.getServerAddress() + "like&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId +
					"&object=" + s + (objectType == null ? "" : "&objectType=" + objectType) +
					(objectDesc == null ? "" : "&objectDesc=" + s2);
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
		}
	}
	
	public void like(int feedId) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("like: appId or userId not set");
		} else {
			this.type = ResponseType.NONE;
			// Liking a feed post sends the feed id twice, as object and as feedId, with objectType
			// set to the POST constant.
			url = ValvobexConstants.getServerAddress() + "like&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId +
					"&object=" + feedId + "&objectType=" + ValvobexLikeButton.ValvobexLikeObjectType.POST + "&feedId=" + feedId;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
		}
	}
	
	public void unlike(String object) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("unlike: appId or userId not set");
		} else {
			this.type = ResponseType.NONE;
			String s;
			try {
				// The object string is encoded before use, so it must not be null.
				s = URLEncoder.encode(object, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				ValvobexLogger.e("unlike: cannot encode objectId");
				return;
			}
			
			url = ValvobexConstants.getServerAddress() + "unlike&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId +
					"&object=" + s;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
		}		
	}
	
	public void unlike(int feedId) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("unlike: appId or userId not set");
		} else {
			this.type = ResponseType.NONE;
			// The feed variant of unlike sends only the feed id as object, without objectType or
			// feedId, unlike the matching like(int).
			url = ValvobexConstants.getServerAddress() + "unlike&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId +
					"&object=" + feedId;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
		}		
	}	
	
	public void unlikeTopicComment(int topicId, int commentId) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("unlikeTopicComment: appId or userId not set");
		} else {
			this.type = ResponseType.NONE;
			// Uses the plain unlike command; a topicId and commentId pair identifies the comment
			// instead of an object value.
			url = ValvobexConstants.getServerAddress() + "unlike&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId +
					"&topicId=" + topicId + "&commentId=" + commentId;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
		}
	}	
	
	public void likeTopicComment(int topicId, int commentId) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("likeTopicComment: appId or userId not set");
		} else {
			this.type = ResponseType.NONE;
			// Sends topicId and commentId with objectType COMMENT to the like command.
			url = ValvobexConstants.getServerAddress() + "like&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId +
					"&topicId=" + topicId + "&commentId=" + commentId + "&objectType=" + ValvobexLikeButton.ValvobexLikeObjectType.COMMENT;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
		}
	}	
	
	public void unlikeTopic(int topicId) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("unlikeTopic: appId or userId not set");
		} else {
			this.type = ResponseType.NONE;
			// Unlike for a whole topic sends only topicId, with no objectType.
			url = ValvobexConstants.getServerAddress() + "unlike&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId +
					"&topicId=" + topicId;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
		}
	}	
	
	public void likeTopic(int topicId) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("likeTopic: appId or userId not set");
		} else {
			this.type = ResponseType.NONE;
			// Likes a topic through the like command with objectType TOPIC.
			url = ValvobexConstants.getServerAddress() + "like&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId +
					"&topicId=" + topicId + "&objectType=" + ValvobexLikeButton.ValvobexLikeObjectType.TOPIC;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
		}
	}	
	
	public void getNearbyUsers(double longitude, double latitude, long meters) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("getNearbyUsers: appId or userId not set");
		} else {
			this.type = ResponseType.GET_USERS;
			// Coordinates and radius are appended through Java's default number-to-text
			// conversion, so 34.5 becomes "34.5" and 1000 meters becomes "1000". The GET_USERS
			// branch then delivers the users.
			url = ValvobexConstants.getServerAddress() + "getNearbyUsers&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId +
					"&longitude=" + longitude + "&latitude=" + latitude + "&meters=" + meters +
					"&test=" + (ValvobexController.instance.debugMode ? "1" : "0");
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
		}
	}
	
	public void sendFeed(String message, String descriptionImageUrl, int replyTo, String contentType, String descriptionText, 
			String descriptionSubText, String actionVerb, String actionId) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("sendFeed: appId or userId not set");
		} else {
			this.type = ResponseType.NONE;
			// The optional description fields default to empty strings, so each parameter is
			// always present, even when blank: a null actionVerb still sends "&actionVerb=".
			String s = "", s2 = "", s3 = "", s4 = "", s5 = "", ct;
			try {
				if (descriptionImageUrl != null) {
					s = URLEncoder.encode(descriptionImageUrl, "UTF-8");
				}
				if (descriptionText != null) {
					s2 = URLEncoder.encode(descriptionText, "UTF-8");
				}
				if (descriptionSubText != null) {
					s3 = URLEncoder.encode(descriptionSubText, "UTF-8");
				}
				if (actionVerb != null) {
					s4 = URLEncoder.encode(actionVerb, "UTF-8");
				}
				if (actionId != null) {
					s5 = URLEncoder.encode(actionId, "UTF-8");
				}
				// The message is encoded unconditionally and so must not be null. contentType
				// falls back to text/plain and is appended without encoding.
				message = URLEncoder.encode(message, "UTF-8");
				ct = (contentType == null ? "text/plain" : contentType);
			} catch (UnsupportedEncodingException e) {
				ValvobexLogger.e("sendFeed: cannot encode message or url");
				return;
			}
			url = ValvobexConstants.getServerAddress() + "sendFeed2&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId +
					"&message=" + message + "&replyTo=" + replyTo + "&contentType=" + ct + "&descImageUrl=" + s + 
					"&descText=" + s2 + "&descSubText=" + s3 + "&actionVerb=" + s4 + "&actionId=" + s5;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			// Posting uses the RETRY_AND_WARN mode, as do sendMessage, addComment, deleteComment
			// and resendFeed.
			this.jsonFetcher.retryType = ValvobexHttpFetcher.ValvobexRetryType.VALVOBEX_RETRY_TYPE_RETRY_AND_WARN;
			this.jsonFetcher.start();
		}
	}
	
	public void setDeviceToken(String id) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("setDeviceToken: appId or userId not set");
		} else {
			this.type = ResponseType.NONE;
			// The device token is appended unencoded, next to the stored deviceId.
			url = ValvobexConstants.getServerAddress() + "setDeviceToken&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId +
					"&deviceId=" + ValvobexPreferences.instance.userInfo.deviceId + "&deviceToken=" + id;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			// Uses the plain RETRY mode; this is the only request in this class that does.
			this.jsonFetcher.retryType = ValvobexHttpFetcher.ValvobexRetryType.VALVOBEX_RETRY_TYPE_RETRY;			
			this.jsonFetcher.start();
		}
	}

	public void getApplicationData() {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("")) {
			ValvobexLogger.e("getApplicationData: appId not set");
		} else {
			this.type = ResponseType.GET_APPLICATION_DATA;
			// Needs only the app id. It sends the changeNumber of the stored
			// ValvobexPreferences.instance.applicationData, which must already exist. The reply's
			// "appData" may be JSON null, and in that case gotApplicationData receives null.
			url = ValvobexConstants.getServerAddress() + "getAppData&clientType=2&build=" + "2.5.4" + "&appId=" + 
					ValvobexPreferences.appId + "&changeNumber=" + ValvobexPreferences.instance.applicationData.changeNumber + "&v=" + VALVOBEX_CLIENT_VERSION;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.retryType = ValvobexHttpFetcher.ValvobexRetryType.VALVOBEX_RETRY_TYPE_ERROR;
			this.jsonFetcher.start();
		}
	}
	
	public void resendFeed(int feedId) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("resendFeed: appId or userId not set");
		} else {
			this.type = ResponseType.NONE;
			// Re-posts an existing feed item through the resendFeed2 command, with the
			// RETRY_AND_WARN mode set below.
			url = ValvobexConstants.getServerAddress() + "resendFeed2&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId +
					"&feedId=" + feedId;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.retryType = ValvobexHttpFetcher.ValvobexRetryType.VALVOBEX_RETRY_TYPE_RETRY_AND_WARN;			
			this.jsonFetcher.start();
		}
	}
	
	public void deleteFeed(int feedId) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("deleteFeed: appId or userId not set");
		} else {
			this.type = ResponseType.NONE;
			// Deletes a feed item by id through the deleteFeed2 command; the reply ends in onDone.
			url = ValvobexConstants.getServerAddress() + "deleteFeed2&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId +
					"&feedId=" + feedId;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
		}
	}
	
	public void deleteResend(int feedId) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("deleteResend: appId or userId not set");
		} else {
			this.type = ResponseType.NONE;
			// Uses the separate deleteResend command with the same feedId parameter as deleteFeed.
			url = ValvobexConstants.getServerAddress() + "deleteResend&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId +
					"&feedId=" + feedId;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
		}
	}	

	public void getSocialNetworkFriends(String network, String friendIds) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("getSocialNetworkFriends: appId or userId not set");
		} else {
			this.type = ResponseType.GET_USERS;
			// network and friendIds are sent unencoded, so friendIds must already be in a form
			// that is valid in a query; matching users come back through GET_USERS.
			url = ValvobexConstants.getServerAddress() + "getSocialNetworkFriends&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId + 
					"&network=" + network + "&friendIds=" + friendIds;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
		}
	}
	
	public void getUserData() {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("getUserData: appId or userId not set");
		} else {
			this.type = ResponseType.GET_USER;
			try {
				// DEVICE and MODEL are encoded because they can hold spaces; the SDK level and
				// package name go in as they are. The reply is decoded in the GET_USER branch,
				// which also parses "serverTime".
				url = ValvobexConstants.getServerAddress() + "getUserData&clientType=2&build=" + "2.5.4" + 
						"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId +
						"&clientV=" + VALVOBEX_CLIENT_VERSION + "&osV=" + Build.VERSION.SDK_INT + "&platform=" + URLEncoder.encode(Build.DEVICE, "UTF-8") + 
						"&model=" + URLEncoder.encode(Build.MODEL, "UTF-8") + "&packageName=" + ValvobexPreferences.packageName;
			} catch (UnsupportedEncodingException e) {
				ValvobexLogger.e("getUserData: Cannot encode");
				return;
			}
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.retryType = ValvobexHttpFetcher.ValvobexRetryType.VALVOBEX_RETRY_TYPE_ERROR;			
			this.jsonFetcher.start();
		}
	}
	
	public void getOtherUserData(String userId) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("getOtherUserData: appId or userId not set");
		} else {
			this.type = ResponseType.GET_USER;
			// otherAppId is set to this app's own id, so only users of the same app can be looked
			// up. The reply goes through GET_USER.
			url = ValvobexConstants.getServerAddress() + "getOtherUserData&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId +
					"&otherAppId=" + ValvobexPreferences.appId + "&otherUserId=" + userId;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
		}
	}		
	
	public void setUserData(ValvobexUser user) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("setUserData: appId or userId not set");
		} else {
			this.type = ResponseType.NONE;
			// Only non-null fields of user are added, so one call can update just the fields that
			// are set. customString1, facebookId and twitterId are sent here but not by signUp or
			// connectSocial.
			url = ValvobexConstants.getServerAddress() + "setUserData&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId;
			try {
				if (user.firstName != null) {
					url += "&firstName=" + URLEncoder.encode(user.firstName, "UTF-8");
				}
				if (user.lastName != null) {
					url += "&lastName=" + URLEncoder.encode(user.lastName, "UTF-8");
				}
				if (user.customString1 != null) {
					url += "&customString1=" + URLEncoder.encode(user.customString1, "UTF-8");
				}
				if (user.gender != null) {
					url += "&gender=" + user.gender;
				}
				if (user.city != null) {
					url += "&city=" + URLEncoder.encode(user.city, "UTF-8");
				}
				if (user.state != null) {
					url += "&state=" + URLEncoder.encode(user.state, "UTF-8");
				}
				if (user.country != null) {
					url += "&country=" + URLEncoder.encode(user.country, "UTF-8");
				}
				if (user.photoUrl != null) {
					url += "&photoUrl=" + URLEncoder.encode(user.photoUrl, "UTF-8");
				}
				// The social ids are appended as they are, without encoding.
				if (user.facebookId != null) {
					url += "&facebookId=" + user.facebookId;
				}
				if (user.twitterId != null) {
					url += "&twitterId=" + user.twitterId;
				}				
			} catch (UnsupportedEncodingException e) {
				ValvobexLogger.e("setUserData: cannot encode data" + e);
				return;
			}
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();			
		}
	}		

	public void addFollowing(ValvobexUser user) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("addFollowing: appId or userId not set");
		} else {
			this.type = ResponseType.NONE;
			// publish is 1 only when both shareActivities and the app setting autoPostFollow are
			// true. For example, shareActivities true with autoPostFollow false sends publish=0.
			url = ValvobexConstants.getServerAddress() + "favoriteAdd&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId +
					"&otherAppId=" + user.appId + "&otherUserId=" + user.userId +
					"&publish=" + ((ValvobexPreferences.instance.shareActivities && ValvobexPreferences.instance.applicationData.autoPostFollow) ? "1" : "0");
			
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
		}
	}		

	public void removeFollowing(ValvobexUser user) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("removeFollowing: appId or userId not set");
		} else {
			this.type = ResponseType.NONE;
			// Uses the favoriteRemove command with the other user's ids; the reply ends in onDone.
			url = ValvobexConstants.getServerAddress() + "favoriteRemove&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId +
					"&otherAppId=" + user.appId + "&otherUserId=" + user.userId;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
		}
	}		
	
	public void getOtherFollowers(ValvobexUser user) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("getOtherFollowers: appId or userId not set");
		} else {
			this.type = ResponseType.GET_USERS;
			// direction=0 asks for the other user's followers; getOtherFollowings sends
			// direction=1 to the same command.
			url = ValvobexConstants.getServerAddress() + "getOtherFavorites&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId +
					"&otherAppId=" + user.appId + "&otherUserId=" + user.userId + "&direction=0";
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
		}
	}			
	
	public void getOtherFollowings(ValvobexUser user) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("getOtherFollowings: appId or userId not set");
		} else {
			this.type = ResponseType.GET_USERS;
			// Same getOtherFavorites command with direction=1; the list arrives through gotUsers.
			url = ValvobexConstants.getServerAddress() + "getOtherFavorites&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId +
					"&otherAppId=" + user.appId + "&otherUserId=" + user.userId + "&direction=1";
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
		}
	}		
	
	public void getQuiz(int quizId) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("getQuiz: appId or userId not set");
		} 
		// The reply's "quiz" object is parsed by parseQuiz and passed to gotQuiz.
		this.type = ResponseType.GET_QUIZ;
		url = ValvobexConstants.getServerAddress() + "getQuiz&clientType=2&build=" + "2.5.4" + 
				"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId +
				"&quizId=" + quizId;
		this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
		this.jsonFetcher.start();
	}
	
	public boolean getQuizzes() {
		boolean res = false;
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("getQuizzes: appId or userId not set");
		} else {
			this.type = ResponseType.GET_QUIZZES;
			// The reply must hold a "quizzes" array. An absent "unlockAllQuizzesCoins" reaches
			// gotQuizzes as 0.
			url = ValvobexConstants.getServerAddress() + "getQuizzes&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
			res = true;
		}
		return res;
	}	
	
	public boolean getInbox() {
		boolean res = false;
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("getInbox: appId or userId not set");
		} else {
			this.type = ResponseType.GET_CHATS;
			// Sent as the getChats command. The GET_CHATS branch drops any chat whose parsed
			// message list is empty.
			url = ValvobexConstants.getServerAddress() + "getChats&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId +
					"&protocolVersion=" + VALVOBEX_CLIENT_VERSION;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
			res = true;
		}
		return res;
	}
	
	public void getChat(ValvobexUser user, int offset) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("getChat: appId or userId not set");
		} else {
			this.type = ResponseType.GET_CHAT;
			// offset is passed through for paging within one conversation; the reply's "chat"
			// object goes to gotChat.
			url = ValvobexConstants.getServerAddress() + "getChat&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId +
					"&otherAppId=" + user.appId + "&otherUserId=" + user.userId + "&offset=" + offset + 
					"&protocolVersion=" + VALVOBEX_CLIENT_VERSION;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
		}
	}	
	
	public void sendMessage(ValvobexUserIdentifier user, String message, int messageType, int rating, String contentType) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("sendMessage: appId or userId not set");
		} else {
			this.type = ResponseType.NONE;
			String ct;
			try {
				// The message is encoded and must not be null; contentType defaults to text/plain
				// and is appended without encoding.
				message = URLEncoder.encode(message, "UTF-8");
				ct = (contentType == null ? "text/plain" : contentType);
			} catch (UnsupportedEncodingException e) {
				ValvobexLogger.e("sendMessage: cannot encode message");
				return;
			}
			// Sender fields carry the current user and appId/userId carry the recipient;
			// messageType and rating are sent as plain integers.
			url = ValvobexConstants.getServerAddress() + "sendMessage&clientType=2&build=" + "2.5.4" + 
					"&senderAppId=" + ValvobexPreferences.appId + "&senderUserId=" + ValvobexPreferences.instance.userInfo.userId +
					"&appId=" + user.appId + "&userId=" + user.userId + 
					"&contentType=" + ct +
					"&message=" + message + "&messageType=" + messageType + "&rating=" + rating;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.retryType = ValvobexHttpFetcher.ValvobexRetryType.VALVOBEX_RETRY_TYPE_RETRY_AND_WARN;			
			this.jsonFetcher.start();
		}
	}
	
	public void addComment(int topicId, String message, String contentType) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("addComment: appId or userId not set");
		} else {
			this.type = ResponseType.NONE;
			String ct;
			try {
				// The comment body is encoded and sent under the parameter name text; contentType
				// defaults as in sendMessage.
				message = URLEncoder.encode(message, "UTF-8");
				ct = (contentType == null ? "text/plain" : contentType);
			} catch (UnsupportedEncodingException e) {
				ValvobexLogger.e("addComment: cannot encode message");
				return;
			}
			url = ValvobexConstants.getServerAddress() + "addComment&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId +
					"&topicId=" + topicId + "&text=" + message + "&contentType=" + ct;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.retryType = ValvobexHttpFetcher.ValvobexRetryType.VALVOBEX_RETRY_TYPE_RETRY_AND_WARN;			
			this.jsonFetcher.start();
		}
	}
	
	public void deleteComment(int topicId, int commentId) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("deleteComment: appId or userId not set");
		} else {
			this.type = ResponseType.NONE;
			// Deletes the comment named by topicId and commentId, with the RETRY_AND_WARN mode.
			url = ValvobexConstants.getServerAddress() + "deleteComment&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId +
					"&topicId=" + topicId + "&commentId=" + commentId;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.retryType = ValvobexHttpFetcher.ValvobexRetryType.VALVOBEX_RETRY_TYPE_RETRY_AND_WARN;			
			this.jsonFetcher.start();
		}
	}	
	
	public void setScore(int score, String level, int scoreRequestId) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("setScore: appId or userId not set");
		} else {
			this.type = ResponseType.GET_ID;
			// A null level leaves out the level parameter. scoreRequestId is sent as scoreId only
			// when positive, so 0 or -1 leave it out. The reply's "id" reaches gotId.
			url = ValvobexConstants.getServerAddress() + "setScore&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId +
					(level == null ? "" : "&level=" + level) + "&score=" + score + 
					(scoreRequestId > 0 ? "&scoreId=" + scoreRequestId : "");
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
		}
	}	
	
	public void useCoins(int nCoins, int quizId, Integer questionId) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("useCoins: appId or userId not set");
		} else {
			this.type = ResponseType.NONE;
			// The minus sign is written into the query, so callers pass a positive count: nCoins 5
			// sends "&coins=-5". A null questionId leaves the parameter out.
			url = ValvobexConstants.getServerAddress() + "updateQuizProduct&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId +
					"&quizId=" + quizId + (questionId == null ? "" : "&questionId=" + questionId) + "&coins=-" + nCoins;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();			
		}
	}
	
	public void unlockQuiz(int nCoins, int quizId) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("unlockQuiz: appId or userId not set");
		} else {
			this.type = ResponseType.NONE;
			// Spends coins to unlock one quiz, sent as unlockQuizId through the updateQuizProduct
			// command.
			url = ValvobexConstants.getServerAddress() + "updateQuizProduct&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId +
					"&unlockQuizId=" + quizId + "&coins=-" + nCoins;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();			
		}
	}	

	public void unlockAllQuizzes(int nCoins) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("unlockAllQuizzes: appId or userId not set");
		} else {
			this.type = ResponseType.NONE;
			// Unlocks every quiz at once with unlockAllQuizzes=1 and a negative coin amount, as in
			// useCoins.
			url = ValvobexConstants.getServerAddress() + "updateQuizProduct&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId +
					"&unlockAllQuizzes=1&coins=-" + nCoins;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();			
		}
	}	
	
	public void suggestQuizQuestion(int quizId, String question, String correct, String wrong1, String wrong2, String wrong3) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("suggestQuestion: appId or userId not set");
		} else {
			this.type = ResponseType.NONE;
			try {
				// All five strings are encoded unconditionally, so each must be non-null.
				question = URLEncoder.encode(question, "UTF-8");	
				correct = URLEncoder.encode(correct, "UTF-8");
				wrong1 = URLEncoder.encode(wrong1, "UTF-8");	
				wrong2 = URLEncoder.encode(wrong2, "UTF-8");
				wrong3 = URLEncoder.encode(wrong3, "UTF-8");	
			} catch (UnsupportedEncodingException e) {
				ValvobexLogger.e("sendMessage: cannot encode message");
				return;
			}
			url = ValvobexConstants.getServerAddress() + "suggestQuizQuestion&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId +
					"&quizId=" + quizId + "&question=" + question + "&correct=" + correct + "&wrong1=" + wrong1 + 
					"&wrong2=" + wrong2 + "&wrong3=" + wrong3;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();			
		}
	}
	
	public void buyCoins(int nCoins, int quizId, int questionId, String price) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("buyCoins: appId or userId not set");
		} else {
			String s;
			try {
				// The price text is encoded and must not be null. The coin count is sent positive
				// here, unlike the spending methods.
				s = URLEncoder.encode(price, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				ValvobexLogger.e("buyCoins: cannot encode price");
				return;
			}
			this.type = ResponseType.NONE;
			url = ValvobexConstants.getServerAddress() + "updateQuizProduct&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId +
					"&coins=" + nCoins + "&priceString=" + s;
			// -1 marks "no quiz" and "no question", so those parameters are added only for real
			// ids.
			if (quizId != -1) {
				url += "&quizId=" + quizId;
			}
			if (questionId != -1) {
				url += "&questionId=" + questionId;
			}
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();			
		}
	}	
	
	public void reportQuiz(int quizId, String reportString) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("reportQuiz: appId or userId not set");
		} else {
			String s;
			try {
				// The report text is encoded before it is used; a null reportString would fail in
				// URLEncoder.
				s = URLEncoder.encode(reportString, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				ValvobexLogger.e("reportQuiz: cannot encode report string");
				return;
			}
			this.type = ResponseType.NONE;
			url = ValvobexConstants.getServerAddress() + "reportQuiz&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId + "&quizId=" + quizId +
					"&report=" + s;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();			
		}
	}		
	
	public void update(int changeNumber, int feedChangeNumber, int likesChangeNumber, int topicsChangeNumber, int topicId, int topicChangeNumber,
			Double longitude, Double latitude) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("update: appId or userId not set");
		} else {
			// Pending client events from ValvobexEventLogger are encoded and sent as logs with
			// each update.
			String events = ValvobexEventLogger.instance.getEventsString();
			String s;
			try {
				s = URLEncoder.encode(events, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				ValvobexLogger.e("update: cannot encode event log");
				return;
			}
			this.type = ResponseType.UPDATE;
			// Always asks for messages, feed2 and likes, each with the change number the caller
			// last saw, so the server can send only what changed since then.
			url = ValvobexConstants.getServerAddress() + "update&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId + 
					"&deviceId=" + ValvobexPreferences.instance.userInfo.deviceId + "&wantMessages=1&changeNumber=" + changeNumber + 
					"&wantFeed2=1" + "&feedChangeNumber=" + feedChangeNumber + "&wantLikes=1&likesChangeNumber=" + likesChangeNumber +
					"&logs=" + s + "&protocolVersion=" + VALVOBEX_CLIENT_VERSION;
			// -1 means topics are not wanted; any other value adds wantTopics and the topics
			// change number.
			if (topicsChangeNumber != -1) {
				url += "&wantTopics=1&topicsChangeNumber=" + topicsChangeNumber;
			}
			// topicId -1 skips the single-topic part. For example, topicId 7 with
			// topicChangeNumber 3 adds "&wantTopic=1&topicChangeNumber=3&topicId=7".
			if (topicId != -1) {
				url += "&wantTopic=1&topicChangeNumber=" + topicChangeNumber + "&topicId=" + topicId;
			}
			// Only longitude is tested; latitude is appended next to it as given.
			if (longitude != null) {
				url += "&longitude=" + longitude + "&latitude=" + latitude;
			}
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();			
		}
	}	
	
	public boolean getTopics() {
		boolean res = false;
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("getTopics: appId or userId not set");
		} else {
			this.type = ResponseType.GET_TOPICS;
			// The reply must have both "changeNumber" and "topics"; each entry is parsed by
			// parseOneTopic.
			url = ValvobexConstants.getServerAddress() + "getTopics&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
			res = true;
		}
		return res;
	}
	
	public boolean getTopic(int topicId, boolean clean, int offset) {
		boolean res = false;
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("getTopic: appId or userId not set");
		} else {
			this.type = ResponseType.GET_TOPIC;
			// clean is sent as 1 or 0 along with offset; an optional "ads" array in the reply
			// becomes ad placements passed to gotTopic.
			url = ValvobexConstants.getServerAddress() + "getTopic&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId + 
					"&offset=" + offset + "&topicId=" + topicId + "&clean=" + (clean ? 1 : 0) + "&protocolVersion=" + VALVOBEX_CLIENT_VERSION;
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
			res = true;
		}
		return res;
	}
	
	public void setUserRelation(ValvobexUser user, ValvobexUserRelation relation, boolean value) {
		if (ValvobexPreferences.appId == null || ValvobexPreferences.appId.equals("") || ValvobexPreferences.instance.userInfo.userId == null || 
				ValvobexPreferences.instance.userInfo.userId.equals("")) {
			
			ValvobexLogger.e("blockUser: appId or userId not set");
		} else {		
			// Starts as "b", so a null relation is sent as a block.
			String s = "b";
			if (relation == ValvobexUserRelation.VALVOBEX_USER_RELATION_BLOCK) {
				s = "b";
			} else if (relation == ValvobexUserRelation.VALVOBEX_USER_RELATION_REPORT) {
				s = "r"; 
			}
			this.type = ResponseType.NONE;
			url = ValvobexConstants.getServerAddress() + "setUserRelation&clientType=2&build=" + "2.5.4" + 
					"&appId=" + ValvobexPreferences.appId + "&userId=" + ValvobexPreferences.instance.userInfo.userId + 
					"&otherAppId=" + user.appId + "&otherUserId=" + user.userId + 
					"&type=" + s + "&value=" + (value ? "1" : "0");
			this.jsonFetcher = new ValvobexJsonFetcher(this.url, this);
			this.jsonFetcher.start();
		}
	}
	
	// -- End Protocol Methods
	
	@Override
	public void handleResponse(ValvobexJsonFetcher jFetcher, JSONObject rootObj) {
		// A null root object or a null listener makes the reply silently ignored.
		if (rootObj != null) {
			if (this.listener != null) {
				// optString returns an empty string for a missing key, so only a non-empty "error"
				// counts as a server error and goes to onError.
				String error = rootObj.optString("error");
				if (error != null && error.length() > 0) {
					ValvobexLogger.e("Got error from server: " + error);
					listener.onError(error);
				} else {				
					try {
						// "messages" is required: a missing key throws JSONException, which is
						// caught below and passed to handleError. Feed entries that parseOneFeed
						// rejects are skipped.
						if (this.type == ResponseType.GET_FEED) {
							JSONArray messagesArr = rootObj.getJSONArray("messages");
							List<ValvobexFeedMessage> messages = new ArrayList<ValvobexFeedMessage>();
							JSONObject messageObj;
							for (int i = 0; i < messagesArr.length(); i++) {
								messageObj = (JSONObject)messagesArr.get(i);
								ValvobexFeedMessage msg = parseOneFeed(messageObj);
								if (msg != null) {
									messages.add(msg);
								}
							}
							
							// Likes are optional here; when absent, gotFeedMessages receives an
							// empty list rather than null.
							JSONArray likesArr = rootObj.optJSONArray("likes");
							List<ValvobexLikeObject> likes = new ArrayList<ValvobexLikeObject>();
							JSONObject likeObj;
							if (likesArr != null) {
								for (int i = 0; i < likesArr.length(); i++) {
									likeObj = (JSONObject)likesArr.get(i);
									ValvobexLikeObject l = parseOneLike(likeObj);
									if (l != null) {
										likes.add(l);
									}
								}
							}
							this.listener.gotFeedMessages(messages, likes);
						} else if (this.type == ResponseType.CREATE_USER) {
							// Shared by createUser, both login forms and both signUp forms; a
							// reply without "userId" throws and ends in onError.
							String usrId = rootObj.getString("userId");
							listener.onUserCreated(usrId);
						} else if (this.type == ResponseType.SIGN_UP_BACK_COMP) {
							// The null default turns a missing key into null, which decides which
							// listener call is made. When neither id is present, no callback is
							// made.
							String usrId = rootObj.optString("userId", null);
							String deviceId = rootObj.optString("deviceId", null);
							if (usrId != null) {
								listener.onUserCreated(usrId);
							} else if (deviceId != null) {
								listener.onDeviceCreated(deviceId);
							}						
						} else if (this.type == ResponseType.GET_APPLICATION_DATA) {
							// Most fields read with get... are required, and one missing key
							// aborts the whole parse through JSONException. The opt... reads fall
							// back to the defaults written next to them.
							if (!rootObj.isNull("appData")) {
								JSONObject appDataObj = rootObj.getJSONObject("appData");
								ValvobexApplicationData valvobexApplicationData = new ValvobexApplicationData();
								valvobexApplicationData.facebookInviteCaption = appDataObj.getString("facebookInviteCaption");
								valvobexApplicationData.theme = appDataObj.getString("theme");
								valvobexApplicationData.twitterInviteDescription = appDataObj.getString("twitterInviteDescription");
								valvobexApplicationData.facebookInviteDescription = appDataObj.getString("facebookInviteDescription");
								valvobexApplicationData.facebookInvitePicture = appDataObj.getString("facebookInvitePicture");
								valvobexApplicationData.mailInviteSubject = appDataObj.getString("mailInviteSubject");
								valvobexApplicationData.mailInviteText = appDataObj.getString("mailInviteText");
								valvobexApplicationData.facebookInviteTitleLink = appDataObj.getString("facebookInviteTitleLink");
								valvobexApplicationData.facebookInviteTitle = appDataObj.getString("facebookInviteTitle");
								valvobexApplicationData.facebookAppId = appDataObj.getString("facebookAppId");
								valvobexApplicationData.twitterInviteLink = appDataObj.getString("twitterInviteLink");							
								valvobexApplicationData.appName = appDataObj.getString("appName");							
								valvobexApplicationData.smsText = appDataObj.getString("smsText");
								valvobexApplicationData.rateUrl = appDataObj.getString("rateUrl");
								valvobexApplicationData.twitterAppAccount = appDataObj.getString("twitterAppAccount");
								valvobexApplicationData.actionOnIncomingMessage = appDataObj.getInt("actionOnIncomingMessage");
								valvobexApplicationData.showPulley = appDataObj.getBoolean("showTab");
								valvobexApplicationData.autoHidePulley = appDataObj.getBoolean("autoHideTab");
								valvobexApplicationData.autoHidePulleyDuration = appDataObj.getDouble("autoHideTabDuration");
								valvobexApplicationData.welcomePopupMode = appDataObj.getInt("welcomePopupMode");
								valvobexApplicationData.welcomePopupType = appDataObj.optInt("welcomePopupType", 0);
								valvobexApplicationData.welcomePopupDuration = appDataObj.getDouble("welcomePopupDuration");
								valvobexApplicationData.welcomePopupDelay = appDataObj.getDouble("welcomePopupDelay");
								valvobexApplicationData.panelColorType = appDataObj.getInt("panelColorType");
								valvobexApplicationData.changeNumber = appDataObj.getInt("changeNumber");
								valvobexApplicationData.displayTestUsers = appDataObj.getBoolean("displayTestUsers");
								valvobexApplicationData.displayAge = appDataObj.getBoolean("displayAge");
								valvobexApplicationData.disableValvobex = appDataObj.getBoolean("disableValvobex");
								valvobexApplicationData.showPanel = appDataObj.getBoolean("showPanel");
								valvobexApplicationData.pushSenderId = appDataObj.getString("pushSenderId");
								
								// A non-custom feature is kept only when its id is one of the nine
								// listed below, so an unknown built-in id such as "chat" is
								// dropped. Custom features are all kept.
								JSONArray featuresArr = appDataObj.getJSONArray("features");
								ValvobexApplicationData.ValvobexFeature feature;
								JSONObject featureObj;
								for (int i = 0; i < featuresArr.length(); i++) {
									featureObj = (JSONObject)featuresArr.get(i);
									feature = ValvobexApplicationData.ValvobexFeature.parseOneFeature(featureObj);
									if (!feature.custom) {
										// Ignore unknown features
										if (feature.id.equals("feed") || feature.id.equals("inbox") || feature.id.equals("apps") ||
												feature.id.equals("feedback") || feature.id.equals("invite") || feature.id.equals("blog") ||
												feature.id.equals("quiz") || feature.id.equals("leaderboard") || feature.id.equals("radar")) {
											valvobexApplicationData.enabledFeatures.add(feature);
										}
									} else {
										valvobexApplicationData.enabledFeatures.add(feature);
									}
								}
								
								// Parse product ids
								JSONArray productsArr = appDataObj.optJSONArray("productIds");
								// Product ids are optional, and an entry with an empty key or
								// product id is skipped rather than stored.
								if (productsArr != null) {
									JSONObject productObj;
									for (int i = 0; i < productsArr.length(); i++) {
										productObj = (JSONObject)productsArr.get(i);
										String key = productObj.getString("key");
										String productId = productObj.getString("productId");
										if (key != null && !key.equals("") && productId != null && !productId.equals("")) {
											valvobexApplicationData.productIds.put(key, productId);
										}
									}
								}
								
								valvobexApplicationData.enableFacebook = appDataObj.getBoolean("enableFacebook");
								valvobexApplicationData.enableTwitter = appDataObj.getBoolean("enableTwitter");
								valvobexApplicationData.enableInviteFacebook = appDataObj.getBoolean("enableInviteFacebook");
								valvobexApplicationData.enableInviteTwitter = appDataObj.getBoolean("enableInviteTwitter");
								valvobexApplicationData.enableInviteEmail = appDataObj.getBoolean("enableInviteEmail");
								valvobexApplicationData.enableInviteSms = appDataObj.getBoolean("enableInviteSms");
								valvobexApplicationData.opensRight = appDataObj.optBoolean("opensRight", true);
								valvobexApplicationData.emailSignUpEnabled = appDataObj.optBoolean("emailSignUpEnabled", true);
								valvobexApplicationData.showPoweredBy = appDataObj.optBoolean("showPoweredBy", true);
								
								// Any value other than "K", including a missing key, which
								// defaults to "M", selects miles.
								String s = appDataObj.optString("distanceUnits", "M");
								if (s.equals("K")) {
									valvobexApplicationData.distanceUnits = ValvobexApplicationData.DistanceUnits.KM;
								} else {
									// 'M'
									valvobexApplicationData.distanceUnits = ValvobexApplicationData.DistanceUnits.MILES;
								}
								
								valvobexApplicationData.opensRight = appDataObj.optBoolean("opensRight", true);
								// optLong returns 0 for a missing key, so an absent leadingColor
								// is stored as 0.
								Long leadColor = appDataObj.optLong("leadingColor");
								if (leadColor == null) {
									valvobexApplicationData.leadingColor = -1L;
								} else {
									valvobexApplicationData.leadingColor = leadColor;
								}
								valvobexApplicationData.appImage = appDataObj.optString("appImage");
								valvobexApplicationData.maxMessagesPerUpdate = appDataObj.optInt("maxMessagesPerUpdate", 10);
								
								valvobexApplicationData.autoPostJoined = appDataObj.optBoolean("autoPostJoined", true);
								valvobexApplicationData.autoPostFollow = appDataObj.optBoolean("autoPostFollow", true);
								
								valvobexApplicationData.enableRateUs = appDataObj.optBoolean("enableRateUs", true);
								
								valvobexApplicationData.enableShareFacebook = appDataObj.optBoolean("enableShareFacebook", true);
								valvobexApplicationData.enableShareTwitter = appDataObj.optBoolean("enableShareTwitter", true);
								
								valvobexApplicationData.appVendor = appDataObj.optInt("androidAppVendor");
								valvobexApplicationData.bannerVendor = appDataObj.optInt("androidBannerVendor");
								
								valvobexApplicationData.kiipEnabled = appDataObj.optBoolean("kiipEnabled", false);
								// When kiipEnabled is true, "kiipData" becomes required:
								// getJSONObject throws if it is missing, and the whole reply fails
								// to parse.
								if (valvobexApplicationData.kiipEnabled) {
									valvobexApplicationData.kiipData = new ValvobexApplicationData.ValvobexKiipData();
									JSONObject obj = appDataObj.getJSONObject("kiipData");
									valvobexApplicationData.kiipData.feedback = obj.optBoolean("feedback", false);
									valvobexApplicationData.kiipData.like = obj.optBoolean("like", false);
									valvobexApplicationData.kiipData.connect = obj.optBoolean("connect", false);
									valvobexApplicationData.kiipData.follow = obj.optBoolean("follow", false);
									valvobexApplicationData.kiipData.rate = obj.optBoolean("rate", false);
								}
								
								// The presence of "bannerData" alone turns the banner on. Its
								// missing entries default to showInterval 1000, changeInterval 8,
								// closeInterval 7, entry false, entryInterval 3 and position 1.
								JSONObject obj = appDataObj.optJSONObject("bannerData");
								if (obj != null) {
									valvobexApplicationData.bannerEnabled = true;		
									valvobexApplicationData.bannerData = new ValvobexApplicationData.ValvobexBannerData();
									valvobexApplicationData.bannerData.showInterval = (float)obj.optDouble("showInterval", 1000);
									valvobexApplicationData.bannerData.changeInterval = (float)obj.optDouble("changeInterval", 8);
									valvobexApplicationData.bannerData.closeInterval = (float)obj.optDouble("closeInterval", 7);
									valvobexApplicationData.bannerData.entry = obj.optBoolean("entry", false);
									valvobexApplicationData.bannerData.entryInterval = (float)obj.optDouble("entryInterval", 3);
									valvobexApplicationData.bannerData.position = obj.optInt("position", 1);
								} else {
									valvobexApplicationData.bannerEnabled = false;
								}
								
								valvobexApplicationData.overrideStrings = appDataObj.optBoolean("overrideStrings", false);
								valvobexApplicationData.chatroomTopNewest = appDataObj.optBoolean("chatroomTopNewest", true);
								valvobexApplicationData.limitRadarZoom = appDataObj.optBoolean("limitRadarZoom", false);
								valvobexApplicationData.fixedTopicsOrder = appDataObj.optBoolean("fixedTopicsOrder", false);
								valvobexApplicationData.physicalReward = appDataObj.optBoolean("physicalReward", true);
								valvobexApplicationData.physicalRewardThreshold = appDataObj.optInt("physicalRewardThreshold", 40);
								valvobexApplicationData.appReward = appDataObj.optBoolean("appReward", true);
								valvobexApplicationData.appRewardQuizThreshold = appDataObj.optInt("appRewardQuizThreshold", 25);
								valvobexApplicationData.privacyPolicy = appDataObj.optString("privacyPolicy");
								valvobexApplicationData.termsOfUse = appDataObj.optString("termsOfUse");
								
								// Without "adData", both native ad limits are reset to 0.
								obj = appDataObj.optJSONObject("adData");
								if (obj != null) {
									valvobexApplicationData.nativeAdsDisplayedInTimeFrame = obj.optInt("numAdsInTimeFrame", 0);
									valvobexApplicationData.nativeAdsTimeFrame = obj.optInt("timeFrame", 0);
								} else {
									valvobexApplicationData.nativeAdsDisplayedInTimeFrame = 0;
									valvobexApplicationData.nativeAdsTimeFrame = 0;
								}
								listener.gotApplicationData(valvobexApplicationData);
							} else {
								listener.gotApplicationData(null);
							}
						} else if (this.type == ResponseType.GET_ONE_FEED) {
							// msg may be null when the feed's content type is not supported, and
							// that null is passed on to gotOneFeed.
							JSONObject messageObj = rootObj.getJSONObject("feed");
							ValvobexFeedMessage msg = parseOneFeed(messageObj);
							this.listener.gotOneFeed(msg);
						} else if (this.type == ResponseType.GET_CHATROOM_DATA) {
							// Both counts are required integers; either one missing ends in
							// onError.
							int topicId = rootObj.getInt("topicId");
							int nComments = rootObj.getInt("nComments");
							this.listener.gotChatroomData(topicId, nComments);
						} else if (this.type == ResponseType.GET_STICKER_PACKS) {						
							JSONArray stickerPacksArr = rootObj.getJSONArray("stickerPacks");
							List<ValvobexStickerPack> stickerPacks = new ArrayList<ValvobexStickerPack>();
							JSONObject stickerPackObj;
							for (int i = 0; i < stickerPacksArr.length(); i++) {
								stickerPackObj = (JSONObject)stickerPacksArr.get(i);
								ValvobexStickerPack sp = parseStickerPack(stickerPackObj);
								if (sp != null) {
									stickerPacks.add(sp);
								}
							}
							this.listener.gotStickerPacks(stickerPacks);
						} else if (this.type == ResponseType.GET_STICKER_PACK) {						
							JSONObject stickerPackObj = rootObj.getJSONObject("stickerPack");
							ValvobexStickerPack sp = parseStickerPack(stickerPackObj);
							this.listener.gotStickerPack(sp);
						} else if (this.type == ResponseType.GET_LIKES) {
							// Here the whole root object is one like record, unlike GET_FEED and
							// UPDATE, where likes come in a "likes" array.
							ValvobexLikeObject likeObject = parseOneLike(rootObj);
							this.listener.gotLikes(likeObject);
						} else if (this.type == ResponseType.GET_USERS) {
							JSONArray usersArr = rootObj.getJSONArray("users");
							List<ValvobexUser> users = new ArrayList<ValvobexUser>();
							JSONObject userObj;
							for (int i = 0; i < usersArr.length(); i++) {
								userObj = (JSONObject)usersArr.get(i);
								ValvobexUser u = parseUser(userObj);
								if (u != null) {
									users.add(u);
								}
							}
							listener.gotUsers(users);
						} else if (this.type == ResponseType.GET_SCORES) {
							// Both score arrays are required. Entries are added without a null
							// check, because parseScore builds a ValvobexScore or throws.
							JSONArray topArr = rootObj.getJSONArray("topScores");
							List<ValvobexScore> topScores = new ArrayList<ValvobexScore>();
							JSONObject topObj;
							for (int i = 0; i < topArr.length(); i++) {
								topObj = (JSONObject)topArr.get(i);
								ValvobexScore score = parseScore(topObj);
								topScores.add(score);
							}
							
							JSONArray userArr = rootObj.getJSONArray("userArea");
							List<ValvobexScore> userArea = new ArrayList<ValvobexScore>();
							JSONObject userObj;
							for (int i = 0; i < userArr.length(); i++) {
								userObj = (JSONObject)userArr.get(i);
								ValvobexScore score = parseScore(userObj);
								userArea.add(score);
							}
							listener.gotScores(topScores, userArea);
						} else if (this.type == ResponseType.GET_APPS) {
							JSONArray appsArr = rootObj.getJSONArray("apps");
							List<ValvobexAppAd> apps = new ArrayList<ValvobexAppAd>();
							JSONObject appAdObj;
							for (int i = 0; i < appsArr.length(); i++) {
								appAdObj = (JSONObject)appsArr.get(i);
								ValvobexAppAd appAd = parseAppAd(appAdObj);
								if (appAd != null) {
									apps.add(appAd);
								}
							}
							listener.gotAppAds(apps);
						} else if (this.type == ResponseType.GET_APPS_1) {
							// When validResponse is missing or false, the listener receives no
							// callback at all for this request.
							boolean validResponse = rootObj.optBoolean("validResponse", false);
							if (validResponse) {
								JSONArray appsArr = rootObj.getJSONArray("adsDetails");
								List<ValvobexAppAd> apps = new ArrayList<ValvobexAppAd>();
								JSONObject appAdObj;
								for (int i = 0; i < appsArr.length(); i++) {
									appAdObj = (JSONObject)appsArr.get(i);
									ValvobexAppAd appAd = parseAppAd1(appAdObj);
									if (appAd != null) {
										apps.add(appAd);
									}
								}
								listener.gotAppAds(apps);
							}
						} else if (this.type == ResponseType.GET_USER) {
							// serverTime stays null when the reply has no "serverTime"; otherwise
							// it must match the shared date pattern or a ParseException ends in
							// handleError.
							String serverTimeStr = rootObj.optString("serverTime");
							Date serverTime = null;
							if (serverTimeStr != null && !serverTimeStr.equals("")) {
								serverTime = simpleDateFormat.parse(serverTimeStr);
							} 
							JSONObject userObj = rootObj.getJSONObject("user");
							ValvobexUser user = parseUser(userObj);
							listener.gotUser(user, serverTime);
						} else if (this.type == ResponseType.NONE) {
							// listener was already checked at the top, so this test always passes
							// here.
							if (listener != null) {
								listener.onDone();
							}
						} else if (this.type == ResponseType.GET_ID) {
							int id = rootObj.getInt("id");
							if (listener != null) {
								listener.gotId(id);
							}							
						} else if (this.type == ResponseType.GET_CHATS) {
							JSONArray chatsArr = rootObj.getJSONArray("chats");
							List<ValvobexChat> chats = new ArrayList<ValvobexChat>();
							JSONObject chatObj;
							for (int i = 0; i < chatsArr.length(); i++) {
								chatObj = (JSONObject)chatsArr.get(i);
								ValvobexChat chat = parseOneChat(chatObj);
								// Chats whose messages were all rejected by parseOneMessage end up
								// empty and are left out of the list.
								if (chat != null && chat.messages.size() != 0) {
									chats.add(chat);
								}
							}
							listener.gotChats(chats);
						} else if (this.type == ResponseType.GET_QUIZZES) {
							JSONArray quizzesArr = rootObj.optJSONArray("quizzes");
							List<ValvobexQuiz> quizzes = new ArrayList<ValvobexQuiz>();
							JSONObject obj;
							for (int i = 0; i < quizzesArr.length(); i++) {
								obj = (JSONObject)quizzesArr.get(i);
								ValvobexQuiz quiz = parseQuiz(obj);
								quizzes.add(quiz);
							}
							// optInt gives 0 for a missing key, so the boxed value passed to
							// gotQuizzes is never null.
							Integer unlockAllQuizzesCoins = rootObj.optInt("unlockAllQuizzesCoins");
							listener.gotQuizzes(quizzes, unlockAllQuizzesCoins);
						} else if (this.type == ResponseType.GET_QUIZ) {
							JSONObject quizObj = rootObj.getJSONObject("quiz");
							ValvobexQuiz quiz = parseQuiz(quizObj);
							listener.gotQuiz(quiz);
						} else if (this.type == ResponseType.GET_TOPICS) {
							int changeNumber = rootObj.getInt("changeNumber");					
							JSONArray topicsArr = rootObj.getJSONArray("topics");
							List<ValvobexTopic> topics = new ArrayList<ValvobexTopic>();
							JSONObject topicObj;
							for (int i = 0; i < topicsArr.length(); i++) {
								topicObj = (JSONObject)topicsArr.get(i);
								ValvobexTopic topic = parseOneTopic(topicObj);
								topics.add(topic);
							}
							listener.gotTopics(changeNumber, topics);
						} else if (this.type == ResponseType.GET_CHAT) {							
							JSONObject chatObj = rootObj.getJSONObject("chat");
							ValvobexChat chat = parseOneChat(chatObj);
							listener.gotChat(chat);
						} else if (this.type == ResponseType.GET_TOPIC) {							
							JSONObject topicObj = rootObj.getJSONObject("topic");
							ValvobexTopic topic = parseOneTopic(topicObj);
							// ads stays null when the reply has no "ads" array, so gotTopic can
							// tell "no ads sent" from an empty list.
							JSONArray adsArray = rootObj.optJSONArray("ads");
							List<ValvobexAdPlacement> ads = null;
							if (adsArray != null) {
								ads = new ArrayList<ValvobexAdPlacement>();
								JSONObject obj;
								for (int i = 0; i < adsArray.length(); i++) {
									obj = (JSONObject)adsArray.get(i);
									ValvobexAdPlacement ad = parseOneAdPlacement(obj);
									ads.add(ad);
								}
							}
							listener.gotTopic(topic, ads);
						} else if (this.type == ResponseType.UPDATE) {
							// Each section of an update is optional. A missing section gives a
							// null list and a change number of -1, so the listener can tell
							// "nothing sent" apart from "sent but empty".
							Integer numFollowers = rootObj.optInt("numFollowers");
							Float score = (float)rootObj.optDouble("score", 0);
							Integer coins = rootObj.optInt("coins", 0);
							JSONArray messagesArr = rootObj.optJSONArray("messages");
							List<ValvobexMessage> messages = null;
							int maxMessagesChangeNumber = -1;
							JSONObject messageObj;
							if (messagesArr != null) {
								messages = new ArrayList<ValvobexMessage>();
								for (int i = 0; i < messagesArr.length(); i++) {
									messageObj = (JSONObject)messagesArr.get(i);
									ValvobexMessage msg = parseOneMessage(messageObj);
									if (msg != null) {
										// Tracks the highest message id seen: messages with ids 7,
										// 12 and 9 give 12. This is the value a caller would pass
										// back to update as changeNumber.
										if (maxMessagesChangeNumber < msg.messageId) {
											maxMessagesChangeNumber = msg.messageId;
										}
										messages.add(msg);
									}
								}
							}
							
							JSONArray feed2Arr = rootObj.optJSONArray("feed2");
							List<ValvobexFeedMessage> messages2 = null;
							int maxFeedChangeNumber = -1;
							if (feed2Arr != null) {
								messages2 = new ArrayList<ValvobexFeedMessage>();
								for (int i = 0; i < feed2Arr.length(); i++) {
									messageObj = (JSONObject)feed2Arr.get(i);
									ValvobexFeedMessage msg = parseOneFeed(messageObj);
									if (msg != null) {
										// The feed high mark uses resendId, which parseOneFeed
										// fills from the entry's "id"; with no feed2 section it
										// stays -1.
										if (maxFeedChangeNumber < msg.resendId) {
											maxFeedChangeNumber = msg.resendId;
										}
										messages2.add(msg);
									}
								}
							}
							
							JSONArray likesArr = rootObj.optJSONArray("likes");
							List<ValvobexLikeObject> likes = null;
							int likesChangeNumber = -1;
							JSONObject likeObj;
							if (likesArr != null) {
								likes = new ArrayList<ValvobexLikeObject>();
								for (int i = 0; i < likesArr.length(); i++) {
									likeObj = (JSONObject)likesArr.get(i);
									ValvobexLikeObject l = parseOneLike(likeObj);
									if (l != null) {
										// Likes are tracked by each like object's changeNumber, in
										// the same way as messages.
										if (likesChangeNumber < l.changeNumber) {
											likesChangeNumber = l.changeNumber;
										}
										likes.add(l);
									}
								}
							}							
							
							JSONObject topicsTopics = rootObj.optJSONObject("topics");
							List<ValvobexTopic> topicsTopicsList = null;
							int topicsChangeNumber = -1;
							if (topicsTopics != null) {
								// The topics section carries its own changeNumber; when "topics"
								// is present but has no array, the list stays null and only the
								// number is returned.
								topicsChangeNumber = topicsTopics.optInt("changeNumber");
								JSONArray topicsArr = topicsTopics.optJSONArray("topics");
								if (topicsArr != null) {
									topicsTopicsList = new ArrayList<ValvobexTopic>();
									JSONObject topicObj;
									for (int i = 0; i < topicsArr.length(); i++) {
										topicObj = (JSONObject)topicsArr.get(i);
										ValvobexTopic topic = parseOneTopic(topicObj);
										if (topic != null) {
											topicsTopicsList.add(topic);
										}
									}
								}
							}
							
							JSONObject topicTopics = rootObj.optJSONObject("topic");
							ValvobexTopic topicTopic = null;
							int topicTopicChangeNumber = -1;
							// The single-topic section nests the topic one level down as
							// topic.topic; its change number comes from the parsed topic, which
							// defaults to -1.
							if (topicTopics != null) {
								JSONObject topicObj = topicTopics.optJSONObject("topic");
								if (topicObj != null) {
									topicTopic = parseOneTopic(topicObj);
									topicTopicChangeNumber = topicTopic.changeNumber;
								}
							}							
							
							listener.gotUpdate(messages, maxMessagesChangeNumber, messages2, maxFeedChangeNumber, likes, 
									likesChangeNumber, topicsTopicsList, topicsChangeNumber, 
									topicTopic, topicTopicChangeNumber, numFollowers, coins, score);
						}
					} catch (JSONException e) {
						// Parse failures are routed through handleError, so the listener hears
						// about them through onError with the exception's message.
						ValvobexLogger.e("Cannot parse response");
						handleError(jFetcher, e);
					} catch (ParseException e) {
						// ParseException comes only from the shared date format, when a time field
						// does not match its pattern.
						ValvobexLogger.e("Cannot parse response (time)");
						handleError(jFetcher, e);
					}
				}
			}
		}
	}
	
	/**
	 * Returns null for null input, so concatenating the result writes the text null into the
	 * query. The catch returns the raw text, which cannot happen with UTF-8.
	 */
	private static String encodeParam(String s) {
		if (s == null) {
			return null;
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * Both fields use optInt, so a placement with no position or type gets 0 for each.
	 */
	private ValvobexAdPlacement parseOneAdPlacement(JSONObject obj) {
		ValvobexAdPlacement ad = new ValvobexAdPlacement();
		ad.position = obj.optInt("position");
		ad.type = obj.optInt("type");
		return ad;
	}

	/**
	 * id, icon and the "stickers" array are required; title, subtitle and productId fall back to
	 * empty strings.
	 */
	private ValvobexStickerPack parseStickerPack(JSONObject stickerPackObj) throws JSONException {
		ValvobexStickerPack sp = new ValvobexStickerPack();
		sp.id = stickerPackObj.getInt("id");
		sp.title = stickerPackObj.optString("title");
		sp.subtitle = stickerPackObj.optString("subtitle");
		sp.icon = stickerPackObj.getString("icon");
		sp.productId = stickerPackObj.optString("productId");
		JSONArray stickersArr = stickerPackObj.getJSONArray("stickers");
		sp.stickers = new ArrayList<ValvobexSticker>();
		JSONObject stickerObj;
		for (int j = 0; j < stickersArr.length(); j++) {
			stickerObj = (JSONObject)stickersArr.get(j);
			ValvobexSticker s = parseSticker(stickerObj);
			if (s != null) {
				sp.stickers.add(s);
			}
		}
		return sp;
	}

	/**
	 * The sticker's "url" is required, so parseSticker never returns null, even though its caller
	 * checks for null.
	 */
	private ValvobexSticker parseSticker(JSONObject stickerObj) throws JSONException {
		ValvobexSticker s = new ValvobexSticker();
		s.url = stickerObj.getString("url");
		return s;
	}

	/**
	 * position, score and the nested user are required; getJSONObject throws when "user" is
	 * missing, so the null check after it does not filter anything.
	 */
	private ValvobexScore parseScore(JSONObject scoreObj) throws JSONException {
		ValvobexScore s = new ValvobexScore();
		s.position = scoreObj.getInt("position");
		s.score = (float)scoreObj.getDouble("score");
		JSONObject userObj = scoreObj.getJSONObject("user");
		if (userObj != null) {
			s.user = parseUser(userObj);
		}
		return s;
	}
	
	/**
	 * questions and reserves are assigned only when their arrays exist; otherwise they keep
	 * whatever ValvobexQuiz sets them to. "id" is the only required field.
	 */
	private ValvobexQuiz parseQuiz(JSONObject obj) throws JSONException {
		ValvobexQuiz quiz = new ValvobexQuiz();
		JSONArray questionsArr = obj.optJSONArray("questions");
		JSONObject questionObj;
		if (questionsArr != null) {
			quiz.questions = new ArrayList<ValvobexQuiz.ValvobexQuestion>();
			for (int j = 0; j < questionsArr.length(); j++) {
				questionObj = (JSONObject)questionsArr.get(j);
				ValvobexQuiz.ValvobexQuestion q = parseQuestion(questionObj);
				quiz.questions.add(q);
			}
		}
		
		questionsArr = obj.optJSONArray("reserves");
		if (questionsArr != null) {
			quiz.reserves = new ArrayList<ValvobexQuiz.ValvobexQuestion>();
			for (int j = 0; j < questionsArr.length(); j++) {
				questionObj = (JSONObject)questionsArr.get(j);
				ValvobexQuiz.ValvobexQuestion q = parseQuestion(questionObj);
				quiz.reserves.add(q);
			}
		}
		
		quiz.id = obj.getInt("id");
		quiz.name = obj.optString("name");
		quiz.description = obj.optString("description");
		quiz.level = obj.optInt("level");
		quiz.isLocked = obj.optBoolean("locked", false);
		quiz.coins = obj.optInt("coins", 0);
		return quiz;
	}	
	
	/**
	 * Answers are appended to the answers list created by ValvobexQuestion itself, since no list
	 * is allocated here. "id" and "question" are required; the other numbers default to 0.
	 */
	private ValvobexQuiz.ValvobexQuestion parseQuestion(JSONObject obj) throws JSONException {
		ValvobexQuiz.ValvobexQuestion question = new ValvobexQuiz.ValvobexQuestion();
		JSONArray answersArr = obj.optJSONArray("answers");
		JSONObject answerObj;
		if (answersArr != null) {
			for (int j = 0; j < answersArr.length(); j++) {
				answerObj = (JSONObject)answersArr.get(j);
				ValvobexQuiz.ValvobexQuestion.ValvobexAnswer a = parseAnswer(answerObj);
				question.answers.add(a);
			}
		}
		question.id = obj.getInt("id");
		question.question = obj.getString("question");
		question.level = obj.optInt("level");
		question.score = obj.optInt("score");
		question.timeBonus = obj.optInt("timeBonus");
		question.timeLimit = obj.optInt("timeLimit");
		return question;
	}

	/**
	 * "id" and "answer" are required; a missing "correct" reads as false and missing hits as 0.
	 */
	private ValvobexQuiz.ValvobexQuestion.ValvobexAnswer parseAnswer(JSONObject obj) throws JSONException {
		ValvobexQuiz.ValvobexQuestion.ValvobexAnswer answer = new ValvobexQuiz.ValvobexQuestion.ValvobexAnswer();
		answer.id = obj.getInt("id");
		answer.answer = obj.getString("answer");
		answer.hits = obj.optInt("hits");
		answer.correct = obj.optBoolean("correct");
		
		return answer;
	}	
	
	/**
	 * appId is filled from this app's own id, not from the reply. The users list is created only
	 * for a non-empty array, so an empty "users" array leaves the field as it was.
	 */
	private ValvobexLikeObject parseOneLike(JSONObject likeObj) throws ParseException, JSONException {
		ValvobexLikeObject likeObject = new ValvobexLikeObject();
		likeObject.appId = ValvobexPreferences.appId;
		JSONArray usersArr = likeObj.optJSONArray("users"); 
		if (usersArr != null) {
			if (usersArr.length() > 0) {
				likeObject.users = new ArrayList<ValvobexUser>();
			}
			for (int j = 0; j < usersArr.length(); j++) {				
				JSONObject resenderObj = (JSONObject)usersArr.get(j);
				ValvobexUser resender = parseUser(resenderObj);
				likeObject.users.add(resender);
			}
		}
		
		JSONObject feedMessageObj = likeObj.optJSONObject("feedMessage"); 
		if (feedMessageObj != null) {
			likeObject.feedMessage = parseOneFeed(feedMessageObj);
		}
		
		JSONObject topicObj = likeObj.optJSONObject("topic"); 
		if (topicObj != null) {
			likeObject.topic = parseOneTopic(topicObj);
		}		
		likeObject.data = likeObj.optString("object");
		likeObject.description = likeObj.optString("desc");
		// Only the six known type names are mapped; any other text leaves likeObject.type at its
		// initial value.
		String typeStr = likeObj.optString("type");
		if (typeStr != null) {
			if (typeStr.equals("VIDEO")) {
				likeObject.type = ValvobexLikeButton.ValvobexLikeObjectType.VIDEO;
			} else if (typeStr.equals("IMAGE")) {
				likeObject.type = ValvobexLikeButton.ValvobexLikeObjectType.IMAGE;
			} else if (typeStr.equals("OTHER")) {
				likeObject.type = ValvobexLikeButton.ValvobexLikeObjectType.OTHER;
			} else if (typeStr.equals("POST")) {
				likeObject.type = ValvobexLikeButton.ValvobexLikeObjectType.POST;
			} else if (typeStr.equals("TOPIC")) {
				likeObject.type = ValvobexLikeButton.ValvobexLikeObjectType.TOPIC;
			} else if (typeStr.equals("COMMENT")) {
				likeObject.type = ValvobexLikeButton.ValvobexLikeObjectType.COMMENT;
			}
		}
		String timeStr = likeObj.optString("time");
		if (timeStr != null && !timeStr.equals("")) {
			likeObject.time = simpleDateFormat.parse(timeStr);
		}
		// Missing numeric fields read as 0. The UPDATE branch relies on changeNumber when it picks
		// the highest likes change number.
		likeObject.changeNumber = likeObj.optInt("changeNumber");
		likeObject.objectId = likeObj.optInt("objectId");
		likeObject.numLikes = likeObj.optInt("numLikes");
		likeObject.isLike = likeObj.optBoolean("isLike");
		
		return likeObject;
	}
	
	/**
	 * Format for the app's own ad list: vendor 0, and most fields required. A single bad entry
	 * aborts the whole GET_APPS reply.
	 */
	private ValvobexAppAd parseAppAd(JSONObject appAdObj) throws ParseException, JSONException {
		ValvobexAppAd appAd = new ValvobexAppAd();
		appAd.vendor = 0;
		appAd.id = appAdObj.getInt("id");
		appAd.name = appAdObj.getString("name");
		appAd.icon = appAdObj.getString("icon");
		appAd.price = appAdObj.getString("price");
		appAd.isFree = appAdObj.getBoolean("isFree");
		appAd.category = appAdObj.optString("category");
		appAd.developer = appAdObj.optString("developer");
		appAd.rating = (float)appAdObj.getDouble("rating");
		appAd.url = appAdObj.optString("url");
		return appAd;
	}
	
	/**
	 * Format for the external ad feed, vendor 1, where every field is optional. A JSON null comes
	 * back from optString as the text "null", which is turned back into a real null below.
	 */
	private ValvobexAppAd parseAppAd1(JSONObject appAdObj) throws ParseException, JSONException {
		ValvobexAppAd appAd = new ValvobexAppAd();
		appAd.vendor = 1;
		appAd.icon = appAdObj.optString("imageUrl");
		appAd.name = appAdObj.optString("title");
		if (appAd.name != null && appAd.name.equals("null")) {
			appAd.name = null;
		}
		appAd.rating = (float)appAdObj.optDouble("rating", 0);
		String installsStr = appAdObj.optString("installs");
		if (installsStr != null) {
			// Install counts arrive as text such as "1,000,000 installs": the first word with
			// commas removed gives 1000000. Unparseable text leaves installs unchanged.
			String[] tokens = installsStr.split(" ");
			if (tokens.length > 0) {
				String s = tokens[0].replace(",", "");
				try {
					appAd.installs = Integer.parseInt(s);
				} catch (Throwable e) {
				}
			}
		}
		appAd.developer = appAdObj.optString("developer");
		if (appAd.developer != null && appAd.developer.equals("null")){
			appAd.developer = null;
		}
		appAd.category = appAdObj.optString("category");
		if (appAd.category != null && appAd.category.equals("null")) {
			appAd.category = null;
		}
		appAd.price = appAdObj.optString("price");
		if (appAd.price != null && appAd.price.equals("null")) {
			appAd.price = null;
		}
		// A missing price marks the app as free, and so does any price that parses to zero, such
		// as "0.00". A non-numeric price leaves isFree as it was.
		if (appAd.price == null) {
			appAd.isFree = true;
		}
		try {
			if (appAd.price != null && !appAd.price.equals("")) {
				Double price = Double.parseDouble(appAd.price);
				if (price == 0) {
					appAd.isFree = true;
				}
			}
		} catch (Throwable e) {
		}
		appAd.description = appAdObj.optString("description");
		if (appAd.description != null && appAd.description.equals("null")) {
			appAd.description = null;
		}
		appAd.url = appAdObj.optString("clickUrl");
		appAd.impressUrl = appAdObj.optString("trackingUrl");
		return appAd;
	}
	
	/**
	 * Returns null for feed entries with an unsupported content type, so callers must skip or pass
	 * on null. "sender" and "message" are required.
	 */
	private ValvobexFeedMessage parseOneFeed(JSONObject obj) throws ParseException, JSONException {
		ValvobexFeedMessage msg = new ValvobexFeedMessage();
		JSONObject senderObj = obj.getJSONObject("sender");
		ValvobexUser user = parseUser(senderObj);
		if (user != null) {
			msg.senderIdentifier = new ValvobexUserIdentifier(user);
		}
		JSONObject otherUserObj = obj.optJSONObject("otherUser");
		if (otherUserObj != null) {
			ValvobexUser otherUser = parseUser(otherUserObj);
			if (otherUser != null) {
				msg.otherUserIdentifier = new ValvobexUserIdentifier(otherUser);
			}
		}
		
		JSONArray resendersArr = obj.optJSONArray("resenders");
		if (resendersArr != null) {
			if (resendersArr.length() > 0) {
				// The resenders list is created only when the array is non-empty; an empty array
				// leaves the field as it was.
				msg.resenders = new ArrayList<ValvobexUser>();
			}
			for (int j = 0; j < resendersArr.length(); j++) {				
				JSONObject resenderObj = (JSONObject)resendersArr.get(j);
				ValvobexUser resender = parseUser(resenderObj);
				msg.resenders.add(resender);
			}
		}
		
		JSONObject replyToUserObj = obj.optJSONObject("replyToUser");
		if (replyToUserObj != null) {
			msg.replyToUser = parseUser(replyToUserObj);
		}
		msg.externalLink = obj.optString("url");		
		msg.message = obj.getString("message");
		msg.contentType = obj.optString("contentType");
		// A missing or JSON-null content type is treated as text/plain, so older entries without
		// the field are still accepted.
		if (msg.contentType == null || msg.contentType.equals("null")) {
			msg.contentType = "text/plain";
		}
		// Feed entries accept only text/plain and text/image, a narrower set than the six that
		// parseOneMessage allows.
		if (!msg.contentType.equals("text/plain") && !msg.contentType.equals("text/image")) {
			msg = null;
		} else {
			msg.messageType = obj.optInt("messageType");
			msg.descImageUrl = obj.optString("descImageUrl");
			msg.descText = obj.optString("descText");
			msg.descSubText = obj.optString("descSubText");
			msg.actionVerb = obj.optString("actionVerb");
			msg.actionId = obj.optString("actionId");
			msg.topicId = obj.optInt("topicId");
			msg.topicTitle = obj.optString("topicTitle");
			msg.numLikes = obj.optInt("numLikes");
			msg.replyTo = obj.optInt("replyTo");

			// The entry's "id" is stored as resendId, which the UPDATE branch uses as the feed
			// change number.
			msg.resendId = obj.optInt("id");
			msg.resends = obj.optInt("resends");
			msg.originalId = obj.optInt("originalId");
			String timeStr = obj.optString("time");
			if (timeStr != null && !timeStr.equals("")) {
				msg.time = simpleDateFormat.parse(timeStr);
			}
		}
		return msg;
	}

	private ValvobexChat parseOneChat(JSONObject chatObj) throws ParseException, JSONException {
		JSONObject userObj;
		// The "user" and "messages" fields are required. Rejected messages are left out, so a chat
		// can come back with an empty message list.
		userObj = chatObj.getJSONObject("user");
		ValvobexChat chat = new ValvobexChat();
		ValvobexUser user = parseUser(userObj);
		if (user != null) {
			chat.userIdentifier = new ValvobexUserIdentifier(user);
		}
		chat.isSystem = chatObj.optBoolean("isSystem");
		JSONObject messageObject;
		JSONArray messagesArr = chatObj.getJSONArray("messages");
		for (int i = 0; i < messagesArr.length(); i++) {
			messageObject = (JSONObject)messagesArr.get(i);
			ValvobexMessage msg = parseOneMessage(messageObject);
			if (msg != null) {
				chat.messages.add(msg);
			}
		}
		return chat;
	}	
	
	/**
	 * Returns null for a comment without a "user" object, and parseOneTopic skips such comments. A
	 * JSON-null text becomes a real null.
	 */
	private ValvobexTopic.Comment parseOneComment(JSONObject commentObj) throws JSONException, ParseException {
		ValvobexTopic.Comment comment = new ValvobexTopic.Comment();
		JSONObject userObj = commentObj.optJSONObject("user");
		if (userObj == null) {
			comment = null;
		} else {
			comment.user = parseUser(userObj);
			comment.text = commentObj.optString("text");
			if (comment.text == null || comment.text.equals("null")) {
				comment.text = null;
			}
			comment.contentType = commentObj.optString("contentType");
			String timeStr = commentObj.optString("time");
			if (timeStr != null && !timeStr.equals("")) {
				comment.time = simpleDateFormat.parse(timeStr);
			}	
			comment.id = commentObj.optInt("id", 0);
			comment.nLikes = commentObj.optInt("nLikes", 0);
		}
		return comment;
	}

	/**
	 * changeNumber defaults to -1 rather than 0, which the UPDATE branch passes on as
	 * topicTopicChangeNumber when the field is absent.
	 */
	private ValvobexTopic parseOneTopic(JSONObject topicObj) throws ParseException, JSONException {
		ValvobexTopic topic = new ValvobexTopic();
		topic.id = topicObj.optInt("id");
		topic.nComments = topicObj.optInt("nComments", 0);
		topic.nLikes = topicObj.optInt("nLikes", 0);
		topic.removed = topicObj.optBoolean("removed", false);
		topic.changeNumber = topicObj.optInt("changeNumber", -1);
		JSONObject userObj = topicObj.optJSONObject("user");
		if (userObj != null) {
			topic.user = parseUser(userObj);
		}
		topic.text = topicObj.optString("text");
		if (topic.text == null || topic.text.equals("null")) {
			topic.text = null;
		}
		String timeStr = topicObj.optString("time");
		if (timeStr != null && !timeStr.equals("")) {
			topic.time = simpleDateFormat.parse(timeStr);
		}	
		topic.title = topicObj.optString("title");
		if (topic.title == null || topic.title.equals("null")) {
			topic.title = null;
		}		
		topic.photoUrl = topicObj.optString("photoUrl");
		if (topic.photoUrl == null || topic.photoUrl.equals("null")) {
			topic.photoUrl = null;
		}
		topic.contentType = topicObj.optString("contentType");
		if (topic.contentType == null || topic.contentType.equals("null")) {
			topic.contentType = "text/plain";
		}
		// Comments are appended to the list ValvobexTopic creates itself, and comments without a
		// user are skipped.
		JSONArray commentsArr = topicObj.optJSONArray("comments");
		
		JSONObject commentObj;
		if (commentsArr != null) {
			for (int i = 0; i < commentsArr.length(); i++) {
				commentObj = (JSONObject)commentsArr.get(i);
				ValvobexTopic.Comment comment = parseOneComment(commentObj);
				if (comment != null) {
					topic.comments.add(comment);
				}
			}
		}
		return topic;
	}

	/**
	 * "sender" and "message" are required. The result is null for unsupported content types and
	 * for empty system messages, and both chat parsers skip null results.
	 */
	private ValvobexMessage parseOneMessage(JSONObject messageObj) throws JSONException, ParseException {
		ValvobexMessage msg = new ValvobexMessage();
		ValvobexUser user = parseUser(messageObj.getJSONObject("sender"));
		if (user != null) {
			msg.senderIdentifier = new ValvobexUserIdentifier(user);
		}
		msg.message = messageObj.getString("message");
		msg.contentType = messageObj.optString("contentType");
		if (msg.contentType == null || msg.contentType.equals("null")) {
			msg.contentType = "text/plain";
		}
		// The allowed types are text/plain, text/image, text/html, text/link, sticker and image; a
		// missing type counts as text/plain.
		if (!msg.contentType.equals("text/plain") && !msg.contentType.equals("text/image") &&
				!msg.contentType.equals("text/html") && !msg.contentType.equals("text/link") &&
				!msg.contentType.equals("sticker") && !msg.contentType.equals("image")) {
			msg = null;
		} else {
			// The message's changeNumber is stored as messageId, which the UPDATE branch uses to
			// compute the highest message change number.
			msg.messageId = messageObj.optInt("changeNumber");
			msg.messageType = messageObj.optInt("messageType");
			msg.isSystem = messageObj.optBoolean("isSystem");
			msg.messageName = messageObj.optString("messageName", null);
			msg.extraData = messageObj.optString("extraData", null);
			// A system message is dropped only when it has neither extraData nor real message
			// text; the JSON null value appears here as the text "null".
			if (msg.isSystem && (msg.extraData == null && (msg.message == null || msg.message.equals("null")))) {
				msg = null;
			} else {
				String timeStr = messageObj.optString("time");
				if (timeStr != null && !timeStr.equals("")) {
					msg.time = simpleDateFormat.parse(timeStr);
				}
			}
		}
		return msg;
	}

	/**
	 * Looks users up in ValvobexUserRepository, so the same appId and userId always resolve to the
	 * shared object held there. Parsing therefore overwrites fields that other parts of the
	 * program already hold.
	 */
	private ValvobexUser parseUser(JSONObject userObj) throws JSONException {
		ValvobexUser user;
		String appId = userObj.getString("appId");
		String userId = userObj.getString("userId");
		if (appId == null || userId == null) {
			ValvobexLogger.e("Valvobex - parse user failed. appId or userId is null");
			return null;
		} else {
			// A reply entry marked isIdentifier carries only ids. If the user is already in the
			// repository, that stored object is returned unchanged, keeping its earlier details.
			boolean isIdentifier = userObj.optBoolean("isIdentifier", false);
			if (isIdentifier) {
				// If it's only an identifier, but exists in repository, use it instead of creating it
				user = ValvobexUserRepository.instance.getUser(appId, userId);
				if (user != null) {
					return user;
				} else {
					ValvobexUserRepository.instance.getOrCreateUser(appId, userId);
				}
			}
			// Each field is overwritten. Missing string keys become empty strings, missing counts
			// become 0, missing social ids become 0 and missing customFloat values become NaN, so
			// the data in a partial entry replaces richer stored data.
			user = ValvobexUserRepository.instance.getOrCreateUser(appId, userId);
			user.appId = appId;
			user.userId = userId;
			user.firstName = userObj.optString("firstName");
			user.lastName = userObj.optString("lastName");
			user.photoUrl = userObj.optString("photoUrl");
			user.email = userObj.optString("email");
			user.city = userObj.optString("city");
			user.state = userObj.optString("state");
			user.country = userObj.optString("country");
			user.zipcode = userObj.optString("zipcode");
			user.numFollowers = userObj.optInt("followers");
			user.numFollowing = userObj.optInt("following");
			user.numFeeds = userObj.optInt("feeds");
			user.customString1 = userObj.optString("customString1");
			user.customString2 = userObj.optString("customString2");
			user.customString3 = userObj.optString("customString3");
			user.facebookId = userObj.optLong("facebookId");
			user.twitterId = userObj.optLong("twitterId");
			user.customFloat1 = userObj.optDouble("customFloat1");
			user.customFloat2 = userObj.optDouble("customFloat2");
			user.customFloat3 = userObj.optDouble("customFloat3");
			user.age = userObj.optInt("age");
			user.gender = userObj.optString("gender");
			user.data = userObj.optString("data");
			// location is optional, but once present its longitude and latitude are required;
			// distance defaults to NaN.
			JSONObject locationObj = userObj.optJSONObject("location");
			if (locationObj != null) {
				user.location = new ValvobexLocation();
				user.location.longitude = locationObj.getDouble("longitude");
				user.location.latitude = locationObj.getDouble("latitude");	
				user.location.distance = locationObj.optDouble("distance");
			}
			user.isReported = userObj.optBoolean("isReported");
			user.isBlocked = userObj.optBoolean("isBlocked");
			user.isFavorite = userObj.optBoolean("isFavorite");
			user.coins = userObj.optInt("coins", 0);
			user.score = userObj.optInt("score", 0);
			// stickerPackIds is replaced only when the array is present, so an entry without it
			// keeps the earlier list.
			JSONArray stickerPackIds = userObj.optJSONArray("stickerPackIds");
			if (stickerPackIds != null) {
				user.stickerPackIds = new ArrayList<Integer>();
				for (int j = 0; j < stickerPackIds.length(); j++) {
					user.stickerPackIds.add(stickerPackIds.getInt(j));
				}
			}
		}
		return user;
	}

	/**
	 * Passes the fetcher's network warnings to the listener's onNetworkWarning, with no further
	 * handling here.
	 */
	@Override
	public void handleNetworkWarning(ValvobexJsonFetcher jFetcher) {
		if (this.listener != null) {
			listener.onNetworkWarning();
		}
	}

	/**
	 * Called by fetchers on failure and by handleResponse on parse errors. The error is logged,
	 * then the throwable's message, which can be null, is passed to onError.
	 */
	@Override
	public void handleError(ValvobexJsonFetcher jFetcher, Throwable e) {
		ValvobexLogger.e("Error fetching", e);
		if (this.listener != null) {
			String errorMsg = null;
			if (e != null) {
				errorMsg = e.getMessage();
			}
			listener.onError(errorMsg);
		}
	}
}
