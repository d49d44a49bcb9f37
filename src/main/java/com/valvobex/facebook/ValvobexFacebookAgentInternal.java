/*
 * Wraps the Facebook SDK session for a single shared agent. It opens or reuses the active session,
 * reads the signed-in user's profile, and hands that profile to the sign-up, login or
 * social-connect helpers. Friend data comes from two requests: a paged friends list, and a query
 * for friends who also use the app. The app-friend ids are sent to the backend, and the returned
 * users are cached together with the fetch time and the owner's id. lastSavedId holds the id from
 * the latest profile fetch and decides whether the cache still belongs to the current user.
 * Results arrive through listener callbacks after asynchronous requests.
 */
package com.valvobex.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexSocialNetworkUser;
import com.valvobex.api.ValvobexUser;
import com.valvobex.events.ValvobexEventLogger;
import com.valvobex.features.profile.ValvobexSignUpListener;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexProperties;
import com.valvobex.utils.ValvobexLogger;
import com.valvobex.utils.ValvobexSignUpUtils;
import com.valvobex.utils.ValvobexUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the static instance exists because the constructor is private, so every caller shares the
 * session-derived fields below.
 */
public class ValvobexFacebookAgentInternal {

	/**
	 * Created eagerly when the class loads, so the app id is read then; the properties must
	 * already be loaded or the agent reports itself disabled.
	 */
	public static ValvobexFacebookAgentInternal instance = new ValvobexFacebookAgentInternal();
	/**
	 * Users returned by the backend for the app-friend ids. getAppFriends replaces this list on
	 * each reply and serves it while the cache is valid. signOut empties it.
	 */
	public List<ValvobexUser> appUsers = new ArrayList<ValvobexUser>();

	/**
	 * Profile from the latest me request, reused by fetchUserInfo when there is no active session.
	 * It is assigned before the response error is checked, so a failed request can leave null
	 * here.
	 */
	protected GraphUser user;
	/**
	 * Copy of lastSavedId taken when appUsers was last filled. If the two differ, getAppFriends
	 * refetches because the cache belongs to another account.
	 */
	protected long appUsersId;

	/**
	 * Used only for the duplicate check in getFriends; membership depends on
	 * ValvobexSocialNetworkUser's equals and hashCode.
	 */
	public Set<ValvobexSocialNetworkUser> allUsersSet = new HashSet<ValvobexSocialNetworkUser>();
	/**
	 * Friends in first-name order, handed to the listener after each page is merged.
	 */
	public List<ValvobexSocialNetworkUser> allUsers = new ArrayList<ValvobexSocialNetworkUser>();
	/**
	 * Page size sent as the limit parameter of the friends request.
	 */
	private int limit = 5000;
	/**
	 * Sent as the paging offset; getFriends resets it to zero and adds one for each new unique
	 * friend.
	 */
	private int offset = 0;
	private String facebookAppId;
	/**
	 * Null until the first fill; passed to ValvobexUtils.shouldInvalidateAppUsers to decide
	 * whether the cache has expired.
	 */
	protected Date gotAppUsersTime = null;
	/**
	 * Zero until a profile fetch succeeds; set by every connect flow and by updateUserId.
	 */
	private long lastSavedId;

	private ValvobexFacebookAgentInternal() {
		// A missing property is stored as the empty string, which isEnabled treats as disabled.
		facebookAppId = (String)ValvobexProperties.instance.properties.get("facebook.app.id");
		if (facebookAppId == null || facebookAppId.equals("")) {
			ValvobexLogger.e("You need to set the facebook app id in the manifest. See https://developers.facebook.com/docs/tutorials/androidsdk/3.0/upgrading-from-2.0-to-3.0/#login");
			facebookAppId = "";
		}
	}

	/**
	 * Chains connect, then a profile fetch, then the sign-up helper. A failure at either
	 * asynchronous step reports onError(null) to the caller. lastSavedId is stored before sign-up
	 * so the app-friends cache is tied to this account.
	 */
	public void connectAndSignUp(Activity activity, final ValvobexSignUpListener aListener) {
		final ValvobexSignUpListener resultListener = aListener;
		connect(activity, new ValvobexFacebookListener() {
			public void onConnected() {
				fetchUserInfo(new ValvobexFacebookListener() {
					public void onDetails(long aId, String aFirstName, String aLastName, String aGender, String aCurrentCity, String aPhotoUrl) {
						lastSavedId = aId;
						ValvobexSignUpUtils.signUp(2, aId, aFirstName, aLastName, aGender, aCurrentCity, aPhotoUrl, resultListener);
					}

					public void onError() {
						resultListener.onError(null);
					}
				});
			}

			public void onError() {
				resultListener.onError(null);
			}
		});
	}

	/**
	 * Same chain as connectAndSignUp, but ends in the login helper with the same network constant.
	 */
	public void connectAndLogin(Activity activity, final ValvobexSignUpListener aListener) {
		final ValvobexSignUpListener listener = aListener;
		connect(activity, new ValvobexFacebookListener() {
			public void onConnected() {
				fetchUserInfo(new ValvobexFacebookListener() {
					public void onDetails(long aId, String aFirstName, String aLastName, String aGender, String aCurrentCity, String aPhotoUrl) {
						lastSavedId = aId;
						ValvobexSignUpUtils.login(2, aId, aFirstName, aLastName, aGender, aCurrentCity, aPhotoUrl, listener);
					}

					public void onError() {
						listener.onError(null);
					}
				});
			}

			public void onError() {
				listener.onError(null);
			}
		});

	}
	
	/**
	 * Same chain again, ending in connectSocial; aReplaceUserData is passed through unchanged.
	 */
	public void connectAndConnectSocial(Activity activity, final boolean aReplaceUserData, final ValvobexSignUpListener aListener) {
		final ValvobexSignUpListener resultListener = aListener;
		connect(activity, new ValvobexFacebookListener() {
			public void onConnected() {
				fetchUserInfo(new ValvobexFacebookListener() {
					public void onDetails(long aId, String aFirstName, String aLastName, String aGender, String aCurrentCity, String aPhotoUrl) {
						lastSavedId = aId;
						ValvobexSignUpUtils.connectSocial(2, aReplaceUserData, aId, aFirstName, aLastName, aGender, aCurrentCity, aPhotoUrl, resultListener);
					}

					public void onError() {
						resultListener.onError(null);
					}
				});
			}

			public void onError() {
				resultListener.onError(null);
			}
		});
	}

	/**
	 * With any active session, even an unopened one, this sends an asynchronous me request and
	 * parses the reply. With no session it parses the cached user synchronously. With neither, it
	 * returns without calling the listener.
	 */
	private void fetchUserInfo(final ValvobexFacebookListener aListener) {

		final ValvobexFacebookListener listener = aListener;
		Session session = Session.getActiveSession();
		if (session != null) {

			Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {

				public void onCompleted(GraphUser aUser, Response aResponse) {
					user = aUser;
					if (aResponse.getError() != null) {
						listener.onError();
					} else {
						parseMyDetails(listener, aUser);
					}
				}
			});

			Request.executeBatchAsync(request);
		} else if (user != null) {
			parseMyDetails(listener, user);
		}
	}

	/**
	 * Local check only, with no network call: true just when an active session exists and is open.
	 */
	public boolean authenticate() {
		Session session = Session.getActiveSession();
		if (session == null) {
			return false;
		}
		return session.isOpened();
	}

	/**
	 * Requires stored user info and otherwise fails at once. A closed session cannot be reopened,
	 * so a new one is built with the configured app id. Opening asks for no extra permissions and
	 * tries single sign-on before falling back to the web login. The result arrives later through
	 * SessionCallback.
	 */
	private void connect(Activity activity, ValvobexFacebookListener aListener) {
		
		if (ValvobexPreferences.instance.userInfo == null) {
			aListener.onError();
		} else {
			Session session = Session.getActiveSession();
	
			// create a new session if there is none or the current one is closed
			if (session == null || session.getState().isClosed()) {
				session = new Session.Builder(activity).setApplicationId(facebookAppId).build();
				Session.setActiveSession(session);
			}
	
			if (!session.isOpened()) {
				Session.OpenRequest openRequest = new Session.OpenRequest(activity);
				if (openRequest != null) {
					openRequest.setDefaultAudience(SessionDefaultAudience.FRIENDS);
					openRequest.setPermissions(Collections.<String> emptyList());
					openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
					openRequest.setCallback(new SessionCallback(aListener));
					session.openForRead(openRequest);
				}
			} else {
				aListener.onConnected();
			}
		}
	}

	/**
	 * Turns session state changes into listener calls. Only OPENED triggers onConnected. A failed
	 * login, or a close that carries an exception, triggers onError. Other states, such as OPENING
	 * or token updates, are ignored.
	 */
	private class SessionCallback implements Session.StatusCallback {

		private ValvobexFacebookListener listener;

		public SessionCallback(ValvobexFacebookListener aListener) {
			listener = aListener;
		}

		public void call(Session session, SessionState state, Exception exception) {
			if (state == SessionState.OPENED) {
				listener.onConnected();
			} else if (state == SessionState.CLOSED_LOGIN_FAILED || (state.isClosed() && exception != null)) {
				listener.onError();
			}
		}
	}

	/**
	 * Requests one page of friends with only id, names and picture. It parses the raw response
	 * JSON rather than the typed list. A missing graph object yields an empty list.
	 */
	private void internalGetFriends(final ValvobexFacebookListener aListener) {

		Session session = Session.getActiveSession();

		Bundle params = new Bundle();
		params.putString("limit", "" + limit);
		params.putString("offset", "" + offset);
		params.putString("fields", "id, first_name, last_name, picture");

		Request request = Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {

			public void onCompleted(List<GraphUser> aUsers, Response aResponse) {
				try {
					JSONArray friendsJSONArray;

					List<ValvobexSocialNetworkUser> friends = new ArrayList<ValvobexSocialNetworkUser>();
					GraphObject go = aResponse.getGraphObject();
					if (go != null) {
						JSONObject jso = go.getInnerJSONObject();
						friendsJSONArray = jso.getJSONArray("data");

						for (int i = 0; i < friendsJSONArray.length(); i++) {

							JSONObject friendJSON = friendsJSONArray.getJSONObject(i);
							String friendIdString = friendJSON.getString("id");
							// Ids arrive as strings; a value that does not parse as a long throws
							// NumberFormatException, which this handler does not catch.
							long friendId = Long.parseLong(friendIdString);
							ValvobexSocialNetworkUser user = new ValvobexSocialNetworkUser();
							user.userId = friendId;
							String firstName = friendJSON.getString("first_name");
							String lastName = friendJSON.getString("last_name");

							user.firstName = firstName;
							user.lastName = lastName;
							String profileImageString = null;
							// The picture field is either a plain URL string or an object such as
							// {"data":{"url":"..."}}. Any other shape leaves photoUrl null.
							Object obj = friendJSON.get("picture");
							if (obj instanceof String) {
								profileImageString = friendJSON.getString("picture");
							} else if (obj instanceof JSONObject) {
								JSONObject objObj = (JSONObject) obj;
								JSONObject data = objObj.getJSONObject("data");
								if (data != null) {
									profileImageString = data.getString("url");
								}
							}

							user.photoUrl = profileImageString;
							friends.add(user);
						}
					}
					aListener.gotFriends(friends);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		request.setParameters(params);

		request.executeAsync();
	}

	public void getAppFriends(final ValvobexEventListener aListener) {

		// Refetches when the cached list belongs to another id, is empty, or has expired. For
		// example, with lastSavedId 42, appUsersId 42, a non-empty list and a fresh timestamp, the
		// cached list is returned synchronously.
		if (lastSavedId != appUsersId || appUsers.isEmpty() || ValvobexUtils.shouldInvalidateAppUsers(gotAppUsersTime)) {
			internalGetAppFriends(new ValvobexFacebookListener() {
				public void gotFriends(List<ValvobexSocialNetworkUser> aFriends) {

					// No app friends: the fetch is timestamped and reported as null, but appUsers
					// keeps its old contents, so an empty cache triggers a new query on the next
					// call.
					if (aFriends.size() == 0) {
						gotAppUsersTime = new Date();
						appUsersId = lastSavedId;
						aListener.gotUsers(null);
					} else {
						// The backend receives one comma-separated id string, for example
						// "11,22,33".
						String friendIds = joinIds(aFriends);

						ValvobexProtocolWrapper protocolWrapper = new ValvobexProtocolWrapper(new ValvobexEventListener() {
							public void gotUsers(List<ValvobexUser> aUsers) {
								gotAppUsersTime = new Date();
								appUsersId = lastSavedId;
								appUsers = aUsers;
								aListener.gotUsers(aUsers);
							}
						});

						protocolWrapper.getSocialNetworkFriends("facebook", friendIds);
					}
				}
			});
		} else {
			aListener.gotUsers(appUsers);
		}
	}

	/**
	 * Runs an FQL query for the user's friends whose is_app_user flag is set. Rows carry uid
	 * rather than id and have no picture, so photoUrl stays unset.
	 */
	private void internalGetAppFriends(final ValvobexFacebookListener aListener) {

		Session session = Session.getActiveSession();

		Bundle params = new Bundle();
		params.putString("q", "select uid, first_name, last_name from user where is_app_user = 1 and uid in (SELECT uid2 FROM friend WHERE uid1 = me())");

		Request request = new Request(session, "/fql", params, HttpMethod.GET, new Request.Callback() {

			public void onCompleted(Response aResponse) {
				try {
					JSONArray friendsJSONArray;

					List<ValvobexSocialNetworkUser> friends = new ArrayList<ValvobexSocialNetworkUser>();
					GraphObject go = aResponse.getGraphObject();
					if (go != null) {
						JSONObject jso = go.getInnerJSONObject();
						friendsJSONArray = jso.getJSONArray("data");

						for (int i = 0; i < friendsJSONArray.length(); i++) {

							JSONObject friendJSON = friendsJSONArray.getJSONObject(i);
							String friendIdString = friendJSON.getString("uid");
							long friendId = Long.parseLong(friendIdString);
							ValvobexSocialNetworkUser user = new ValvobexSocialNetworkUser();
							user.userId = friendId;
							String firstName = friendJSON.getString("first_name");
							String lastName = friendJSON.getString("last_name");

							user.firstName = firstName;
							user.lastName = lastName;
							friends.add(user);
						}
					}
					aListener.gotFriends(friends);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		Request.executeBatchAsync(request);
	}

	/**
	 * Opens the feed dialog with the message as description. Without a completion listener,
	 * nothing is logged whatever the user does.
	 */
	public void post(Context aContext, String aMessage, String aPicture) {
		Bundle params = new Bundle();
		params.putString("description", aMessage);
		params.putString("picture", aPicture);

		Session session = Session.getActiveSession();

		WebDialog feedDialog = new WebDialog.FeedDialogBuilder(aContext, session, params).build();
		feedDialog.show();
	}

	public void getFriends(final ValvobexEventListener aEventListener) {

		// Clearing both collections and the offset means each call starts a fresh list instead of
		// appending to earlier results.
		allUsers.clear();
		allUsersSet.clear();
		offset = 0;

		// Only one page is requested per call. A null or empty page skips the listener entirely.
		internalGetFriends(new ValvobexFacebookListener() {

			public void gotFriends(List<ValvobexSocialNetworkUser> aFriends) {
				if (aFriends != null && aFriends.size() != 0) {

					for (ValvobexSocialNetworkUser friend : aFriends) {
						if (!allUsersSet.contains(friend)) {
							allUsers.add(friend);
							allUsersSet.add(friend);
							// offset counts only friends that were not already present, so
							// duplicates in a page do not advance it.
							offset++;
						}
					}

					// Sorting by first name uses String.compareTo, which is case-sensitive; the
					// same sorted list object is passed to the listener.
					Collections.sort(allUsers, new Comparator<ValvobexSocialNetworkUser>() {
						public int compare(ValvobexSocialNetworkUser one, ValvobexSocialNetworkUser another) {
							return one.firstName.compareTo(another.firstName);
						};
					});

					aEventListener.gotSocialNetworkUsers(allUsers);
				}
			}
		});
	}

	/**
	 * Builds "a,b,c" by appending each id plus a comma and then trimming the last comma. For ids 5
	 * and 7 the string is "5,7"; an empty list gives "".
	 */
	private String joinIds(List<ValvobexSocialNetworkUser> aList) {

		String returnString = "";

		for (ValvobexSocialNetworkUser object : aList) {
			returnString += object.userId + ",";
		}

		if (returnString.length() > 0)
			returnString = returnString.substring(0, returnString.length() - 1);

		return returnString;
	}

	/**
	 * Closing also clears the cached token, so openActiveSessionFromCache cannot restore it.
	 * Clearing appUsers makes the next getAppFriends query again; lastSavedId is kept.
	 */
	public void signOut() {
		Session session = Session.getActiveSession();
		if (session != null && !session.isClosed()) {
			session.closeAndClearTokenInformation();
		}

		appUsers.clear();
	}

	/**
	 * Targets one friend through the to field. Caption, description and picture are added only
	 * when set to something other than null, the empty string or the literal text "null". The
	 * store link is built from the package name. An invite-sent event is logged only when the
	 * dialog completes without an error.
	 */
	public void invite(Context aContext, long aUserId) {

		Bundle params = new Bundle();
		params.putString("to", String.valueOf(aUserId));
		params.putString("name", ValvobexPreferences.instance.applicationData.facebookInviteTitle);
		params.putString("link", "https://play.google.com/store/apps/details?id=" + aContext.getPackageName());

		if (ValvobexPreferences.instance.applicationData.facebookInviteCaption != null && !ValvobexPreferences.instance.applicationData.facebookInviteCaption.equals("")
				&& !ValvobexPreferences.instance.applicationData.facebookInviteCaption.equals("null")) {
			params.putString("caption", ValvobexPreferences.instance.applicationData.facebookInviteCaption);
		}
		if (ValvobexPreferences.instance.applicationData.facebookInviteDescription != null && !ValvobexPreferences.instance.applicationData.facebookInviteDescription.equals("")
				&& !ValvobexPreferences.instance.applicationData.facebookInviteDescription.equals("null")) {
			params.putString("description", ValvobexPreferences.instance.applicationData.facebookInviteDescription);
		}

		if (ValvobexPreferences.instance.applicationData.facebookInvitePicture != null && !ValvobexPreferences.instance.applicationData.facebookInvitePicture.equals("")
				&& !ValvobexPreferences.instance.applicationData.facebookInvitePicture.equals("null")) {
			params.putString("picture", ValvobexPreferences.instance.applicationData.facebookInvitePicture);
		}

		Session session = Session.getActiveSession();

		WebDialog feedDialog = new WebDialog.FeedDialogBuilder(aContext, session, params).setOnCompleteListener(new WebDialog.OnCompleteListener() {
			public void onComplete(Bundle aValues, FacebookException aError) {
				if (aError == null) {
					ValvobexEventLogger.instance.addEvent("invite-sent", "facebook");
				}
			}
		}).build();
		feedDialog.show();
	}

	/**
	 * Same dialog parameters as invite but with no recipient; a successful completion logs
	 * feedback-shared.
	 */
	public void share(Activity activity) {

		Bundle params = new Bundle();
		params.putString("name", ValvobexPreferences.instance.applicationData.facebookInviteTitle);
		params.putString("link", "https://play.google.com/store/apps/details?id=" + activity.getPackageName());

		if (ValvobexPreferences.instance.applicationData.facebookInviteCaption != null && !ValvobexPreferences.instance.applicationData.facebookInviteCaption.equals("")
				&& !ValvobexPreferences.instance.applicationData.facebookInviteCaption.equals("null")) {
			params.putString("caption", ValvobexPreferences.instance.applicationData.facebookInviteCaption);
		}
		if (ValvobexPreferences.instance.applicationData.facebookInviteDescription != null && !ValvobexPreferences.instance.applicationData.facebookInviteDescription.equals("")
				&& !ValvobexPreferences.instance.applicationData.facebookInviteDescription.equals("null")) {
			params.putString("description", ValvobexPreferences.instance.applicationData.facebookInviteDescription);
		}

		if (ValvobexPreferences.instance.applicationData.facebookInvitePicture != null && !ValvobexPreferences.instance.applicationData.facebookInvitePicture.equals("")
				&& !ValvobexPreferences.instance.applicationData.facebookInvitePicture.equals("null")) {
			params.putString("picture", ValvobexPreferences.instance.applicationData.facebookInvitePicture);
		}

		Session session = Session.getActiveSession();

		WebDialog feedDialog = new WebDialog.FeedDialogBuilder(activity, session, params).setOnCompleteListener(new WebDialog.OnCompleteListener() {
			public void onComplete(Bundle aValues, FacebookException aError) {
				if (aError == null) {
					ValvobexEventLogger.instance.addEvent("feedback-shared", "facebook");
				}
			}
		}).build();
		feedDialog.show();
	}

	/**
	 * Boxes the primitive, so callers get 0, not null, before any profile fetch.
	 */
	public Long getId() {
		return lastSavedId;
	}

	/**
	 * Must be called from the host activity's result handler; the session needs the result to
	 * finish a single sign-on login and fire SessionCallback.
	 */
	public void onActivityResult(Activity aActivity, int aRequestCode, int aResultCode, Intent aData) {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(aActivity, aRequestCode, aResultCode, aData);
		}
	}

	/**
	 * Acts only when no session is active. It wraps the legacy token string with no expiry or
	 * permission data, opens a session with it, makes it active, and then refreshes lastSavedId in
	 * the background.
	 */
	public void perform2to3Migration(Context aContext, String aFacebookAuthToken) {
		Session session = Session.getActiveSession();

		if (session == null) {
			Session newSession = new Session(aContext);
			AccessToken accessToken = AccessToken.createFromExistingAccessToken(aFacebookAuthToken, null, null, null, null);
			newSession.open(accessToken, null);
			Session.setActiveSession(newSession);

			updateUserId();
		}
	}

	/**
	 * Gender and location are optional: location is read from its name field when present. The
	 * photo URL is always passed as an empty string. Any exception, including a non-numeric id or
	 * a cast failure, is logged and reported as onError.
	 */
	private void parseMyDetails(final ValvobexFacebookListener aListener, final GraphUser aUser) {
		try {
			String gender = (String) aUser.getProperty("gender");
			JSONObject currentLocationObj = (JSONObject) aUser.getProperty("location");
			String currentLocationStr = null;

			if (currentLocationObj != null) {
				currentLocationStr = currentLocationObj.getString("name");
			}
			long idNum = Long.parseLong(aUser.getId());
			aListener.onDetails(idNum, aUser.getFirstName(), aUser.getLastName(), gender, currentLocationStr, "");
		} catch (Exception e) {
			ValvobexLogger.e("Facebook Error: " + e.getMessage());
			aListener.onError();
		}
	}

	/**
	 * Tries to restore a saved session without showing a login UI. The id refresh runs whether or
	 * not restoring succeeded, so it may fall back to the cached profile.
	 */
	public void openActiveSessionFromCache(Context aContext) {
		Session.openActiveSessionFromCache(aContext);
		updateUserId();
	}

	/**
	 * Overrides only onDetails, so it does not handle a failed fetch and lastSavedId keeps its
	 * previous value.
	 */
	private void updateUserId() {
		fetchUserInfo(new ValvobexFacebookListener() {
			public void onDetails(long aId, String aFirstName, String aLastName, String aGender, String aCurrentCity, String aPhotoUrl) {
				lastSavedId = aId;
			}
		});
	}
	
	/**
	 * Static check on the shared instance: false when the app id was absent or empty at class
	 * load.
	 */
	public static boolean isEnabled() {
		return ((instance.facebookAppId != null) && (!(instance.facebookAppId.equals(""))));
	}
}
