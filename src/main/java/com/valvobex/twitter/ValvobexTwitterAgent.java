/*
 * Wraps twitter4j for the SDK: it holds the app's consumer keys, runs the OAuth login, keeps the
 * user's access token in ValvobexPreferences, and loads the user's friends. Friend ID pages are
 * fetched on a new background thread, and callbacks run on that thread. The private offset field
 * carries the cursor from one page to the next. Each page is either resolved to Twitter profiles
 * in batches of 100 or sent to the SDK server in batches of 200. A sign-in runs getRequestToken,
 * then saveUserDetails; a later session calls authenticate to restore the saved token.
 */
package com.valvobex.twitter;

import android.app.Activity;
import android.content.Intent;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexSocialNetworkUser;
import com.valvobex.api.ValvobexUser;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexProperties;
import com.valvobex.utils.ValvobexLogger;
import com.valvobex.utils.ValvobexUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import twitter4j.IDs;
import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class ValvobexTwitterAgent {

	/**
	 * Batch size for IDs sent in one getSocialNetworkFriends call.
	 */
	protected static final int VALVOBEX_SERVER_LIMIT = 200;
	/**
	 * Batch size for IDs sent in one lookupUsers call.
	 */
	protected static final int TWITTER_SERVER_LIMIT = 100;
	public static ValvobexTwitterAgent instance = new ValvobexTwitterAgent();

	/**
	 * Friends who also use the app, cached for the user whose id is in appUsersId.
	 */
	public List<ValvobexUser> appUsers = new ArrayList<ValvobexUser>();

	public RequestToken requestToken = null;
	protected long appUsersId;

	private long lastSavedId;

	/**
	 * Cursor of the next friend-ID page, where 0 means the first page; it persists between calls.
	 */
	private long offset = 0;

	/**
	 * Used alongside allUsers so that a user is added only once, by the equality
	 * ValvobexSocialNetworkUser defines.
	 */
	public Set<ValvobexSocialNetworkUser> allUsersSet = new HashSet<ValvobexSocialNetworkUser>();

	public List<ValvobexSocialNetworkUser> allUsers = new ArrayList<ValvobexSocialNetworkUser>();
	private boolean oAuthSet = false;
	private User twitterUser;

	/**
	 * True only when a consumer token was configured, because the constructor turns a missing one
	 * into "".
	 */
	public static boolean isEnabled() {
		return instance.twitterAppToken != null && !instance.twitterAppToken.equals("");
	}

	public Twitter twitter;

	private String twitterAppToken;

	private String twitterAppSecret;

	public ValvobexTwitterAgent() {
		super();

		twitter = new TwitterFactory().getInstance();

		// Missing or empty keys are normalized to "", so the later checks can call equals without
		// a null test.
		twitterAppToken = (String) ValvobexProperties.instance.properties.get("twitter.app.token");
		twitterAppSecret = (String) ValvobexProperties.instance.properties.get("twitter.app.secret");
		if (twitterAppToken == null || twitterAppToken.equals("")) {
			ValvobexLogger
					.e("twitter.app.token is still empty, in order to use Twitter, you need to set it on the valvobex.properties file. See the How-To section under Resources in http://dev.sdk-portal.example");
			twitterAppToken = "";
		}
		if (twitterAppSecret == null || twitterAppSecret.equals("")) {
			ValvobexLogger
					.e("twitter.app.secret is still empty, in order to use Twitter, you need to set it on the valvobex.properties file. See the How-To section under Resources in http://dev.sdk-portal.example");
			twitterAppSecret = "";
		}
		// The consumer is set only when both keys are present, and oAuthSet records it so
		// setCredentials does not set it again.
		if (!twitterAppToken.equals("") && !twitterAppSecret.equals("")) {
			twitter.setOAuthConsumer(twitterAppToken, twitterAppSecret);
			oAuthSet = true;
		}
	}

	public void setCredentials(String twitterAppToken, String twitterAppSecret) {
		this.twitterAppToken = twitterAppToken;
		this.twitterAppSecret = twitterAppSecret;
		// If a consumer is already set, the new keys are only stored in the fields; the twitter
		// instance keeps the old ones until getRequestToken builds a new instance.
		if( !oAuthSet )
		{
			twitter.setOAuthConsumer(twitterAppToken, twitterAppSecret);
			oAuthSet = true;
		}
	}
	
	/**
	 * Restores a stored access token and returns false when none is saved. Both null, set by
	 * signOut, and "", set by cancelAuth, count as none.
	 */
	public boolean authenticate() {
		boolean authenticated;

		if (ValvobexPreferences.instance.userInfo.twitterAuthToken != null && !ValvobexPreferences.instance.userInfo.twitterAuthToken.equals("")) {
			AccessToken at = new AccessToken(ValvobexPreferences.instance.userInfo.twitterAuthToken, ValvobexPreferences.instance.userInfo.twitterAuthSecret);
			twitter.setOAuthAccessToken(at);
			// The user id comes from the AccessToken built from the stored token; getAppFriends
			// and doGetUser depend on it.
			lastSavedId = at.getUserId();
			authenticated = true;
		} else
			authenticated = false;

		return authenticated;
	}

	public void doGetUser() {
		try {
			// On failure the exception is only printed and twitterUser keeps its previous value.
			twitterUser = twitter.showUser(lastSavedId);
		} catch (TwitterException e) {
			e.printStackTrace();
		}
	}

	public RequestToken getRequestToken(String callbackUrl) throws TwitterException {
		// Start the login from a fresh Twitter instance
		twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(twitterAppToken, twitterAppSecret);

		// The request token is kept in this field and returned to the caller, who passes it to
		// saveUserDetails with the verifier.
		requestToken = twitter.getOAuthRequestToken(callbackUrl);
		
		oAuthSet=true;
		
		return requestToken;
	}

	/**
	 * Must follow getRequestToken on the same twitter instance. The token is written to
	 * preferences before showUser, so a failure there still leaves the login saved. replaceDetails
	 * is not read.
	 */
	public void saveUserDetails(boolean replaceDetails, String oauthVerifier, RequestToken reqToken) throws TwitterException {
		AccessToken at = twitter.getOAuthAccessToken(reqToken, oauthVerifier);

		twitter.setOAuthAccessToken(at);

		ValvobexPreferences.instance.userInfo.twitterAuthToken = at.getToken();
		ValvobexPreferences.instance.userInfo.twitterAuthSecret = at.getTokenSecret();
		ValvobexPreferences.instance.write();

		lastSavedId = at.getUserId();

		twitterUser = twitter.showUser(lastSavedId);
	}

	public User getUser() {
		return twitterUser;
	}

	public void cancelAuth() {
		ValvobexPreferences.instance.userInfo.twitterAuthToken = "";
		ValvobexPreferences.instance.userInfo.twitterAuthSecret = "";
		ValvobexPreferences.instance.write();
	}

	public void getFriendIds(final long offset, final ValvobexTwitterListener listener) {
		new Thread(new Runnable() {
			public void run() {
				try {
					List<Long> tmpFriendIds = new ArrayList<Long>();
					// Twitter starts a cursor chain at -1, so offset 0 is mapped to it.
					IDs ids = twitter.getFriendsIDs(offset == 0 ? -1 : offset);

					for (long id : ids.getIDs())
						tmpFriendIds.add(id);

					listener.gotFriends(ids.getNextCursor(), tmpFriendIds);
				} catch (TwitterException e) {
					e.printStackTrace();
					// On failure, cursor 0 with an empty list reads to callers as the end of the
					// friend list.
					listener.gotFriends(0, new ArrayList<Long>());
				}
			}
		}).start();
	}

	public void getFriends(final ValvobexEventListener listener) {
		allUsers.clear();
		allUsersSet.clear();
		internalGetFriends(listener);
	}

	public void getAppFriends(final ValvobexEventListener listener) {
		// Cached results are reused only when they belong to the current user and are not empty.
		if (lastSavedId == appUsersId && appUsers.size() > 0)
			listener.gotUsers(appUsers);
		else
			internalGetAppFriends(listener);
	}

	private void internalGetAppFriends(final ValvobexEventListener listener) {
		getFriendIds(offset, new ValvobexTwitterListener() {
			public void gotFriends(long cursor, List<Long> aFriends) {
				if (aFriends.size() == 0) {
					appUsersId = lastSavedId;
					listener.gotUsers(appUsers);
				} else {
					int from = 0;
					// Example: 250 IDs make two server calls, one with 200 and one with 50. Each
					// response is added to appUsers, and the listener is called once per response,
					// each time with the whole list so far.
					while (from < aFriends.size()) {
						int size = Math.min(VALVOBEX_SERVER_LIMIT, aFriends.size() - from);
						String tmpFriendIds = ValvobexUtils.joinStrings(aFriends.subList(from, from + size), ",");

						new ValvobexProtocolWrapper(new ValvobexEventListener() {
							public void gotUsers(List<ValvobexUser> users) {
								appUsers.addAll(users);
								appUsersId = lastSavedId;
								listener.gotUsers(appUsers);
							}
						}).getSocialNetworkFriends("twitter", tmpFriendIds);

						from += size;
					}
					// A non-zero cursor starts the next page on a new thread, without waiting for
					// the server calls sent for this page.
					ValvobexTwitterAgent.this.offset = cursor;
					if (cursor != 0)
						internalGetAppFriends(listener);
				}
			}
		});
	}

	private void internalGetFriends(final ValvobexEventListener listener) {
		getFriendIds(offset, new ValvobexTwitterListener() {
			public void gotFriends(long cursor, List<Long> aFriends) {
				if (aFriends.size() == 0) {
					sortFriends();
					listener.gotSocialNetworkUsers(allUsers);
				} else {
					try {
						int from = 0;
						while (from < aFriends.size()) {

							// Example: 250 IDs give lookups of 100, 100 and 50, each made in turn
							// on this background thread.
							int size = Math.min(TWITTER_SERVER_LIMIT, aFriends.size() - from);
							List<Long> bFriends = aFriends.subList(from, from + size);

							long[] bFriendsLong = new long[bFriends.size()];
							int i = 0;
							for (Long friendId : bFriends) {
								bFriendsLong[i] = friendId.longValue();
								i++;
							}

							ResponseList<User> users = twitter.lookupUsers(bFriendsLong);

							for (User user : users) {
								ValvobexSocialNetworkUser valvobexSocialNetworkUser = new ValvobexSocialNetworkUser();
								valvobexSocialNetworkUser.firstName = user.getName();
								valvobexSocialNetworkUser.screenName = user.getScreenName();
								valvobexSocialNetworkUser.userId = user.getId();
								valvobexSocialNetworkUser.photoUrl = user.getProfileImageURL().toString();

								if (!allUsersSet.contains(valvobexSocialNetworkUser)) {
									allUsers.add(valvobexSocialNetworkUser);
									allUsersSet.add(valvobexSocialNetworkUser);
								}
							}

							from += size;
						}

						// The listener is called only once, either when the cursor reaches 0 or
						// when a page is empty. After an error it also receives whatever was
						// collected so far.
						ValvobexTwitterAgent.this.offset = cursor;
						if (cursor != 0)
							internalGetFriends(listener);
						else {
							sortFriends();
							listener.gotSocialNetworkUsers(allUsers);
						}
					} catch (TwitterException e) {
						e.printStackTrace();
						sortFriends();
						listener.gotSocialNetworkUsers(allUsers);
					}
				}
			}
		});
	}

	public void signOut() {
		// Clears the stored token with nulls, unlike cancelAuth, which writes "". authenticate
		// treats both as signed out.
		twitter.setOAuthAccessToken(null);
		ValvobexPreferences.instance.userInfo.twitterAuthToken = null;
		ValvobexPreferences.instance.userInfo.twitterAuthSecret = null;
		ValvobexPreferences.instance.write();
		appUsers.clear();
	}

	private void sortFriends() {
		Collections.sort(allUsers, new Comparator<ValvobexSocialNetworkUser>() {
			public int compare(ValvobexSocialNetworkUser o1, ValvobexSocialNetworkUser o2) {
				// Sorts by firstName using String.compareTo, so the order is case-sensitive.
				return o1.firstName.compareTo(o2.firstName);
			}
		});
	}

	public void invite(Activity context, String name) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");

		String finalString = getPublishString();

		// The user's handle is put first, so the post begins with "@name ".
		intent.putExtra(Intent.EXTRA_TEXT, "@" + name + " " + finalString);

		context.startActivity(Intent.createChooser(intent, "Invite"));
	}

	private String getPublishString() {
		String desc = ValvobexPreferences.instance.applicationData.twitterInviteDescription;
		if (desc == null)
			desc = "";
		String link = ValvobexPreferences.instance.applicationData.twitterInviteLink;
		if (link == null)
			link = "";
		String account = " via @" + ValvobexPreferences.instance.applicationData.twitterAppAccount;
		if (ValvobexPreferences.instance.applicationData.twitterAppAccount == null || ValvobexPreferences.instance.applicationData.twitterAppAccount.equals(""))
			account = "";

		String finalString = desc + " " + link + account;
		return finalString;
	}

	public void share(Activity context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");

		String text = getPublishString();

		intent.putExtra(Intent.EXTRA_TEXT, text);

		context.startActivity(Intent.createChooser(intent, "Share"));
	}

	public Long getId() {
		return lastSavedId;
	}

	public interface ValvobexTwitterAgentListener {
		public void onUserDetailsSaved();
	}

}
