/*
 * Drives sign-up, login, social connect and disconnect, and sign-out, keyed by an int method code
 * (1 email, 2 Facebook, 3 Twitter). Each entry point fills a ValvobexUser and the shared
 * ValvobexPreferences.instance record, persists it with write(), then sends one
 * ValvobexProtocolWrapper request whose listener callback finishes the job. Successful sign-up and
 * login callbacks call resetUser, which stores the new user id, clears cached data and refetches
 * user data, inbox, topics and feed. The caller's listener is then told, and sendLoginBroadcast
 * announces the change to the host app. Disconnect paths rebuild the profile from whichever
 * identity remains, and full sign-out resets to the device id.
 */
package com.valvobex.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Patterns;
import android.view.View;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexSocialNetworkUser;
import com.valvobex.api.ValvobexUser;
import com.valvobex.controller.ValvobexChatroomController;
import com.valvobex.controller.ValvobexController;
import com.valvobex.controller.ValvobexFeedController;
import com.valvobex.controller.ValvobexFriendsController;
import com.valvobex.controller.ValvobexInboxController;
import com.valvobex.facebook.ValvobexFacebookAgent;
import com.valvobex.features.profile.ValvobexSignUpListener;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.twitter.ValvobexTwitterAgent;

// Connection methods: 1 = email, 2 = Facebook, 3 = Twitter.
public class ValvobexSignUpUtils {

	/**
	 * Switches local state to userId. Message counters and the new-message map are cleared and the
	 * id is persisted first. Then, for sign-ups only, performSignUpTasks runs. After that the user
	 * repository is cleared, reset observers are notified, and user data, inbox, chatroom topics
	 * and feed are refetched with a force flag of true. The method code is used only by
	 * performSignUpTasks, so sign-out passes 0 with signUp false and the code is ignored.
	 */
	public static void resetUser(String userId, boolean signUp, int method) {
		ValvobexPreferences.instance.userInfo.messagesChangeNumber = 0;
		ValvobexPreferences.instance.userInfo.resetNewMessagesMap();
		ValvobexPreferences.instance.userInfo.userId = userId;
		ValvobexPreferences.instance.write();
		if (signUp)
			performSignUpTasks(method);
		ValvobexUserRepository.instance.clear();
		ValvobexController.notifyResetStartedObservers();
		ValvobexController.instance.getUserData(true, signUp);
		ValvobexInboxController.instance.resetGotData();
		ValvobexChatroomController.instance.resetGotData();
		ValvobexInboxController.instance.getInbox(true);
		ValvobexChatroomController.instance.getTopics(true);
		ValvobexFeedController.instance.getFeed(true);
	}

	/**
	 * Runs only for sign-ups. While the user record is still anonymous, one joined-feed post is
	 * sent, but only when the device has never logged in, sharing is on and the app data enables
	 * autoPostJoined. numFeeds is raised locally to match the post. everLoggedIn is then set and
	 * persisted below, so later sign-ups skip the post. For example, a first-ever sign-up with
	 * sharing on sends one post, and any later sign-up sends none.
	 */
	private static void performSignUpTasks(int method) {
		if (ValvobexPreferences.instance.user.isAnonymous()) {
			if (ValvobexPreferences.instance.everLoggedIn == false && ValvobexPreferences.instance.shareActivities && ValvobexPreferences.instance.applicationData.autoPostJoined) {
				ValvobexPreferences.instance.user.numFeeds++;
				new ValvobexProtocolWrapper(null).sendJoinedFeed();
			}
			ValvobexPreferences.instance.everLoggedIn = true;
		}

		// Copies the cached social id onto the user record for methods 2 and 3; email copies
		// nothing here.
		if (method == 2)
			ValvobexPreferences.instance.user.facebookId = ValvobexPreferences.instance.userInfo.facebookId;
		else if (method == 3)
			ValvobexPreferences.instance.user.twitterId = ValvobexPreferences.instance.userInfo.twitterId;
		ValvobexPreferences.instance.write();
	}

	/**
	 * Logs in with the social id already cached in userInfo, sending no profile data. For method 1
	 * or any unknown code, id stays 0 and is sent as is. On success, resetUser runs with signUp
	 * false and the listener gets the new user id. A broadcast then carries the social id as text,
	 * so an id of 12345 becomes the accountId "12345".
	 */
	public static void loginWithKnownDetails(final int method, final ValvobexSignUpListener listener) {
		long id = 0;
		if (method == 2)
			id = ValvobexPreferences.instance.userInfo.facebookId;
		else if (method == 3)
			id = ValvobexPreferences.instance.userInfo.twitterId;
		// A final copy is needed because id is reassigned above, and the anonymous listener can
		// capture only final locals.
		final long finalId = id;
		new ValvobexProtocolWrapper(new ValvobexEventListener() {
			@Override
			public void onUserCreated(String userId) {
				// resetUser runs before the listener, so onSuccess already sees the new id stored
				// in preferences.
				ValvobexSignUpUtils.resetUser(userId, false, method);
				if (listener != null)
					listener.onSuccess(userId);
				// Must follow resetUser, because sendLoginBroadcast returns early when
				// userInfo.userId is null or empty, and resetUser has just stored the id.
				ValvobexSignUpUtils.sendLoginBroadcast(true, method, "" + finalId);
			}

			@Override
			public void onError(String error) {
				if (listener != null)
					listener.onError(error);
			}
		}).login(id, method);
	}

	/**
	 * Builds the sign-up payload from profile fields cached earlier in userInfo. Twitter supplies
	 * only a display name, used as firstName, with no last name or gender. Unlike the signUp
	 * overload that takes explicit details, this method writes nothing to preferences before the
	 * request.
	 */
	public static void signUpWithKnownDetails(final int method, final ValvobexSignUpListener listener) {
		ValvobexUser user = new ValvobexUser();
		user.appId = ValvobexPreferences.appId;
		long id = 0;
		if (method == 2) {
			user.facebookId = ValvobexPreferences.instance.userInfo.facebookId;
			user.firstName = ValvobexPreferences.instance.userInfo.facebookFirstName;
			user.lastName = ValvobexPreferences.instance.userInfo.facebookLastName;
			user.gender = ValvobexPreferences.instance.userInfo.facebookGender;
			user.city = ValvobexPreferences.instance.userInfo.facebookLocation;
			user.photoUrl = ValvobexPreferences.instance.userInfo.facebookPhotoUrl;
			id = ValvobexPreferences.instance.userInfo.facebookId;
		} else if (method == 3) {
			user.twitterId = ValvobexPreferences.instance.userInfo.twitterId;
			user.firstName = ValvobexPreferences.instance.userInfo.twitterDisplayName;
			user.city = ValvobexPreferences.instance.userInfo.twitterLocation;
			user.photoUrl = ValvobexPreferences.instance.userInfo.twitterPhotoUrl;
			id = ValvobexPreferences.instance.userInfo.twitterId;
		}
		final long finalId = id;
		new ValvobexProtocolWrapper(new ValvobexEventListener() {
			@Override
			public void onUserCreated(String userId) {
				ValvobexSignUpUtils.resetUser(userId, true, method);
				if (listener != null)
					listener.onSuccess(userId);
				ValvobexSignUpUtils.sendLoginBroadcast(true, method, "" + finalId);
			}

			@Override
			public void onError(String error) {
				if (listener != null)
					listener.onError(error);
			}
		}).signUp(id, method, user);
	}

	/**
	 * Signs up with fresh profile data from a social login. The payload is built from the
	 * arguments. For method 2 or 3, the same values are cached in userInfo, with useNetwork set to
	 * that network. Preferences are persisted before the request, so the cache is written even if
	 * the request then fails.
	 */
	public static void signUp(final int method, final long id, final String firstName, final String lastName, String gender, String location, String photoUrl, final ValvobexSignUpListener listener) {
		ValvobexUser user = new ValvobexUser();
		user.appId = ValvobexPreferences.appId;
		user.facebookId = id;
		user.firstName = firstName;
		user.lastName = lastName;
		user.gender = gender;
		user.city = location;
		user.photoUrl = photoUrl;

		if (method == 2) {
			ValvobexPreferences.instance.userInfo.facebookId = id;
			ValvobexPreferences.instance.userInfo.facebookFirstName = firstName;
			ValvobexPreferences.instance.userInfo.facebookLastName = lastName;
			ValvobexPreferences.instance.userInfo.facebookPhotoUrl = photoUrl;
			ValvobexPreferences.instance.userInfo.facebookGender = gender;
			ValvobexPreferences.instance.userInfo.facebookLocation = location;
			// useNetwork stores the enum ordinal, so reordering the Network constants would change
			// what stored values mean.
			ValvobexPreferences.instance.userInfo.useNetwork = ValvobexSocialNetworkUser.Network.FACEBOOK.ordinal();
		} else if (method == 3) {
			ValvobexPreferences.instance.userInfo.twitterId = id;
			ValvobexPreferences.instance.userInfo.twitterDisplayName = firstName;
			ValvobexPreferences.instance.userInfo.twitterPhotoUrl = photoUrl;
			ValvobexPreferences.instance.userInfo.twitterLocation = location;
			ValvobexPreferences.instance.userInfo.useNetwork = ValvobexSocialNetworkUser.Network.TWITTER.ordinal();
		}

		ValvobexPreferences.instance.write();
		new ValvobexProtocolWrapper(new ValvobexEventListener() {
			@Override
			public void onUserCreated(String userId) {
				ValvobexSignUpUtils.resetUser(userId, true, method);
				if (listener != null)
					listener.onSuccess(userId);
				// id is a final parameter, so it is captured directly; the known-details variants
				// need a final copy instead.
				ValvobexSignUpUtils.sendLoginBroadcast(true, method, "" + id);
			}

			@Override
			public void onError(String error) {
				if (listener != null)
					listener.onError(error);
			}
		}).signUp(id, method, user);
	}

	/**
	 * Caches the profile exactly as signUp does, but then sends only id and method to the server.
	 * The names, gender, location and photo update only the local userInfo cache. Only method, id
	 * and listener are read inside the callback, so only those parameters need to be final.
	 */
	public static void login(final int method, final long id, String firstName, String lastName, String gender, String location, String photoUrl, final ValvobexSignUpListener listener) {
		if (method == 2) {
			ValvobexPreferences.instance.userInfo.facebookId = id;
			ValvobexPreferences.instance.userInfo.facebookFirstName = firstName;
			ValvobexPreferences.instance.userInfo.facebookLastName = lastName;
			ValvobexPreferences.instance.userInfo.facebookPhotoUrl = photoUrl;
			ValvobexPreferences.instance.userInfo.facebookGender = gender;
			ValvobexPreferences.instance.userInfo.facebookLocation = location;
			ValvobexPreferences.instance.userInfo.useNetwork = ValvobexSocialNetworkUser.Network.FACEBOOK.ordinal();
		} else if (method == 3) {
			ValvobexPreferences.instance.userInfo.twitterId = id;
			ValvobexPreferences.instance.userInfo.twitterDisplayName = firstName;
			ValvobexPreferences.instance.userInfo.twitterPhotoUrl = photoUrl;
			ValvobexPreferences.instance.userInfo.twitterLocation = location;
			ValvobexPreferences.instance.userInfo.useNetwork = ValvobexSocialNetworkUser.Network.TWITTER.ordinal();
		}
		ValvobexPreferences.instance.write();
		new ValvobexProtocolWrapper(new ValvobexEventListener() {

			@Override
			public void onUserCreated(String userId) {
				ValvobexSignUpUtils.resetUser(userId, false, method);
				if (listener != null)
					listener.onSuccess(userId);
				ValvobexSignUpUtils.sendLoginBroadcast(true, method, "" + id);
			}

			@Override
			public void onError(String error) {
				if (listener != null)
					listener.onError(error);
			}
		}).login(id, method);
	}

	/**
	 * Attaches a social identity to the account already signed in, rather than switching users.
	 * Success arrives through onDone, not onUserCreated, so resetUser is not called, no broadcast
	 * is sent, and onSuccess receives null. When replaceUserData is true, the profile on the user
	 * record is overwritten from the cached network fields. The last connectSocial flag is false
	 * here, while connectWithKnownDetails passes true.
	 */
	public static void connectSocial(final int method, final boolean replaceUserData, final long id, String firstName, String lastName, String gender, String location, String photoUrl, final ValvobexSignUpListener listener) {
		ValvobexUser user = new ValvobexUser();
		user.appId = ValvobexPreferences.appId;
		user.facebookId = id;
		user.firstName = firstName;
		user.lastName = lastName;
		user.gender = gender;
		user.city = location;
		user.photoUrl = photoUrl;

		if (method == 2) {
			ValvobexPreferences.instance.userInfo.facebookId = id;
			ValvobexPreferences.instance.userInfo.facebookFirstName = firstName;
			ValvobexPreferences.instance.userInfo.facebookLastName = lastName;
			ValvobexPreferences.instance.userInfo.facebookPhotoUrl = photoUrl;
			ValvobexPreferences.instance.userInfo.facebookGender = gender;
			ValvobexPreferences.instance.userInfo.facebookLocation = location;
			ValvobexPreferences.instance.userInfo.useNetwork = ValvobexSocialNetworkUser.Network.FACEBOOK.ordinal();
		} else if (method == 3) {
			ValvobexPreferences.instance.userInfo.twitterId = id;
			ValvobexPreferences.instance.userInfo.twitterDisplayName = firstName;
			ValvobexPreferences.instance.userInfo.twitterPhotoUrl = photoUrl;
			ValvobexPreferences.instance.userInfo.twitterLocation = location;
			ValvobexPreferences.instance.userInfo.useNetwork = ValvobexSocialNetworkUser.Network.TWITTER.ordinal();
		}
		ValvobexPreferences.instance.write();
		new ValvobexProtocolWrapper(new ValvobexEventListener() {
			@Override
			public void onDone() {
				// The user record changes only inside onDone, so a failed connect leaves the shown
				// profile as it was.
				if (replaceUserData) {
					if (method == 2) {
						ValvobexPreferences.instance.user.firstName = ValvobexPreferences.instance.userInfo.facebookFirstName;
						ValvobexPreferences.instance.user.lastName = ValvobexPreferences.instance.userInfo.facebookLastName;
						ValvobexPreferences.instance.user.gender = ValvobexPreferences.instance.userInfo.facebookGender;
						ValvobexPreferences.instance.user.city = ValvobexPreferences.instance.userInfo.facebookLocation;
						ValvobexPreferences.instance.user.photoUrl = ValvobexPreferences.instance.userInfo.facebookPhotoUrl;
						ValvobexPreferences.instance.user.facebookId = ValvobexPreferences.instance.userInfo.facebookId;
						ValvobexPreferences.instance.userInfo.useNetwork = ValvobexSocialNetworkUser.Network.FACEBOOK.ordinal();
					} else if (method == 3) {
						ValvobexPreferences.instance.user.firstName = ValvobexPreferences.instance.userInfo.twitterDisplayName;
						// Twitter has no last name, so lastName is blanked rather than kept from
						// the old identity. Gender is not set on this branch and keeps its
						// previous value.
						ValvobexPreferences.instance.user.lastName = "";
						ValvobexPreferences.instance.user.city = ValvobexPreferences.instance.userInfo.twitterLocation;
						ValvobexPreferences.instance.user.photoUrl = ValvobexPreferences.instance.userInfo.twitterPhotoUrl;
						ValvobexPreferences.instance.user.twitterId = ValvobexPreferences.instance.userInfo.twitterId;
						ValvobexPreferences.instance.userInfo.useNetwork = ValvobexSocialNetworkUser.Network.TWITTER.ordinal();
					}
					ValvobexPreferences.instance.write();
				}
				if (listener != null)
					listener.onSuccess(null);
			}

			@Override
			public void onError(String error) {
				if (listener != null)
					listener.onError(error);
			}
		}).connectSocial(id, method, user, replaceUserData, false);
	}

	/**
	 * Works like connectSocial, but reads everything from userInfo and writes nothing before the
	 * request, since no cached field changes. For an unknown method code, id stays 0 and the
	 * payload carries only appId.
	 */
	public static void connectWithKnownDetails(final int method, final boolean replaceUserData, final ValvobexSignUpListener listener) {
		ValvobexUser user = new ValvobexUser();
		user.appId = ValvobexPreferences.appId;

		long id = 0;
		if (method == 2) {
			user.facebookId = ValvobexPreferences.instance.userInfo.facebookId;
			user.firstName = ValvobexPreferences.instance.userInfo.facebookFirstName;
			user.lastName = ValvobexPreferences.instance.userInfo.facebookLastName;
			user.gender = ValvobexPreferences.instance.userInfo.facebookGender;
			user.city = ValvobexPreferences.instance.userInfo.facebookLocation;
			user.photoUrl = ValvobexPreferences.instance.userInfo.facebookPhotoUrl;
			id = ValvobexPreferences.instance.userInfo.facebookId;
		} else if (method == 3) {
			user.twitterId = ValvobexPreferences.instance.userInfo.twitterId;
			user.firstName = ValvobexPreferences.instance.userInfo.twitterDisplayName;
			user.lastName = "";
			user.city = ValvobexPreferences.instance.userInfo.twitterLocation;
			user.photoUrl = ValvobexPreferences.instance.userInfo.twitterPhotoUrl;
			id = ValvobexPreferences.instance.userInfo.twitterId;
		}
		new ValvobexProtocolWrapper(new ValvobexEventListener() {
			@Override
			public void onDone() {
				if (replaceUserData) {
					if (method == 2) {
						ValvobexPreferences.instance.user.firstName = ValvobexPreferences.instance.userInfo.facebookFirstName;
						ValvobexPreferences.instance.user.lastName = ValvobexPreferences.instance.userInfo.facebookLastName;
						ValvobexPreferences.instance.user.gender = ValvobexPreferences.instance.userInfo.facebookGender;
						ValvobexPreferences.instance.user.city = ValvobexPreferences.instance.userInfo.facebookLocation;
						ValvobexPreferences.instance.user.photoUrl = ValvobexPreferences.instance.userInfo.facebookPhotoUrl;
						ValvobexPreferences.instance.user.facebookId = ValvobexPreferences.instance.userInfo.facebookId;
						ValvobexPreferences.instance.userInfo.useNetwork = ValvobexSocialNetworkUser.Network.FACEBOOK.ordinal();
					} else if (method == 3) {
						ValvobexPreferences.instance.user.firstName = ValvobexPreferences.instance.userInfo.twitterDisplayName;
						ValvobexPreferences.instance.user.lastName = "";
						ValvobexPreferences.instance.user.city = ValvobexPreferences.instance.userInfo.twitterLocation;
						ValvobexPreferences.instance.user.photoUrl = ValvobexPreferences.instance.userInfo.twitterPhotoUrl;
						ValvobexPreferences.instance.user.twitterId = ValvobexPreferences.instance.userInfo.twitterId;
						ValvobexPreferences.instance.userInfo.useNetwork = ValvobexSocialNetworkUser.Network.TWITTER.ordinal();
					}
					ValvobexPreferences.instance.write();
				}
				if (listener != null)
					listener.onSuccess(null);
			}

			@Override
			public void onError(String error) {
				if (listener != null)
					listener.onError(error);
			}
		}).connectSocial(id, method, user, replaceUserData, true);
	}

	/**
	 * Asks for confirmation, then either detaches one network or signs out fully. A full sign-out
	 * happens only when removing this network would leave no other identity. With email connected,
	 * methods 2 and 3 just detach that network, and method 1 signs out. Without email, dropping
	 * Twitter signs out unless Facebook is still linked, and the same holds with the networks
	 * swapped. For example, on a Facebook-only account with method 2, the Twitter check fails, so
	 * the progress bar shows and signOut(activity) runs. Only the positive button acts.
	 */
	public static void signOut(final Activity activity, final int method) {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					if (ValvobexPreferences.isConnectedToEmail()) {
						if (method == 3)
							removeTwitter();
						else if (method == 2)
							removeFacebook();
						else if (method == 1) {
							displayProgressBar(activity);
							signOut(activity);
						}
					} else if (method == 3) {
						if (ValvobexPreferences.isUserConnectedToFacebook()) {
							removeTwitter();
						} else {
							displayProgressBar(activity);
							signOut(activity);
						}
					} else if (method == 2) {
						if (ValvobexPreferences.isUserConnectedToTwitter()) {
							removeFacebook();
						} else {
							displayProgressBar(activity);
							signOut(activity);
						}
					}
					break;
				}
			}
		};

		// Stays empty for method 1 or an unknown code, and is substituted into the message's
		// format placeholder.
		String socialNetwork = "";

		if (method == 2) {
			socialNetwork = "Facebook";
		} else if (method == 3) {
			socialNetwork = "Twitter";
		}

		// Resource ids are looked up by name at runtime through ValvobexResources, so these names
		// must exist in the host app's resources.
		ValvobexDisplayUtils.displayYesNoDialog(activity, activity.getString(ValvobexResources.getResourceId("string/valvobex_text_sign_out_title")), (String.format(activity.getString(ValvobexResources.getResourceId("string/valvobex_text_social_network_sign_out_message")), socialNetwork)),
				activity.getString(ValvobexResources.getResourceId("string/valvobex_text_confirm_yes_button")), activity.getString(ValvobexResources.getResourceId("string/valvobex_text_cancel_button")), dialogClickListener);
	}

	/**
	 * Detaches Twitter. twitterId is cleared on both the local record and the payload. The profile
	 * is then rebuilt from the best remaining identity: Facebook first, then email, else blank
	 * values. Preferences are written and the Twitter agent signed out before the server call. The
	 * rebuilt payload is pushed with setUserData only after disconnectSocial(3) reports done.
	 */
	private static void removeTwitter() {
		// Final so the onDone callback can send it after the disconnect succeeds.
		final ValvobexUser user = new ValvobexUser();
		user.appId = ValvobexPreferences.appId;
		user.userId = ValvobexPreferences.instance.userInfo.userId;
		user.twitterId = 0L;

		ValvobexPreferences.instance.user.twitterId = 0L;

		// facebookId is a boxed Long, so the null check must come before the != 0 comparison;
		// otherwise unboxing a null would throw.
		if (ValvobexPreferences.isConnectedToFacebook() && ValvobexPreferences.instance.user.facebookId != null && ValvobexPreferences.instance.user.facebookId != 0) {
			user.firstName = ValvobexPreferences.instance.userInfo.facebookFirstName;
			user.lastName = ValvobexPreferences.instance.userInfo.facebookLastName;
			user.photoUrl = ValvobexPreferences.instance.userInfo.facebookPhotoUrl;
			user.city = ValvobexPreferences.instance.userInfo.facebookLocation;
			user.gender = ValvobexPreferences.instance.userInfo.facebookGender;

			ValvobexPreferences.instance.user.firstName = ValvobexPreferences.instance.userInfo.facebookFirstName;
			ValvobexPreferences.instance.user.lastName = ValvobexPreferences.instance.userInfo.facebookLastName;
			ValvobexPreferences.instance.user.photoUrl = ValvobexPreferences.instance.userInfo.facebookPhotoUrl;
			ValvobexPreferences.instance.user.city = ValvobexPreferences.instance.userInfo.facebookLocation;
			ValvobexPreferences.instance.user.gender = ValvobexPreferences.instance.userInfo.facebookGender;
		} else if (ValvobexPreferences.isConnectedToEmail()) {
			// The email identity is used only when both the display name and the photo URL are
			// non-empty. Otherwise this branch sets no profile fields, in either the payload or
			// the local record.
			if (!(ValvobexPreferences.instance.userInfo.emailDisplayName == null || ValvobexPreferences.instance.userInfo.emailDisplayName.equals("")) && !(ValvobexPreferences.instance.userInfo.emailPhotoUrl == null || ValvobexPreferences.instance.userInfo.emailPhotoUrl.equals(""))) {
				user.firstName = ValvobexPreferences.instance.userInfo.emailDisplayName;
				user.lastName = "";
				user.photoUrl = ValvobexPreferences.instance.userInfo.emailPhotoUrl;
				user.city = "";
				user.gender = "";

				ValvobexPreferences.instance.user.firstName = ValvobexPreferences.instance.userInfo.emailDisplayName;
				ValvobexPreferences.instance.user.lastName = "";
				ValvobexPreferences.instance.user.photoUrl = ValvobexPreferences.instance.userInfo.emailPhotoUrl;
				ValvobexPreferences.instance.user.city = "";
				ValvobexPreferences.instance.user.gender = "";
			}
		} else {
			// With no identity left, only the outgoing payload is blanked; the local user record
			// keeps its current names.
			user.firstName = "";
			user.lastName = "";
			user.photoUrl = "";
			user.city = "";
			user.gender = "";
		}

		ValvobexTwitterAgent.instance.signOut();
		ValvobexPreferences.instance.write();
		new ValvobexProtocolWrapper(new ValvobexEventListener() {
			@Override
			public void onDone() {
				// setUserData gets no listener, so its outcome is not reported. The friend and
				// user-observer updates are issued right after the call, not from its result.
				new ValvobexProtocolWrapper(null).setUserData(user);
				ValvobexFriendsController.instance.updateUnfollowedFriends();
				ValvobexController.notifyUserObservers(false);
			}
		}).disconnectSocial(3);
	}

	/**
	 * Mirrors removeTwitter with the networks swapped. The fallback order is Twitter, then email,
	 * then blank values, and it ends with disconnectSocial(2).
	 */
	private static void removeFacebook() {
		final ValvobexUser user = new ValvobexUser();
		user.appId = ValvobexPreferences.appId;
		user.userId = ValvobexPreferences.instance.userInfo.userId;
		user.facebookId = 0L;

		ValvobexPreferences.instance.user.facebookId = 0L;

		// The null check comes before the zero comparison because twitterId is boxed; Twitter
		// supplies no last name or gender, so both are blanked.
		if (ValvobexPreferences.isConnectedToTwitter() && ValvobexPreferences.instance.user.twitterId != null && ValvobexPreferences.instance.user.twitterId != 0) {
			user.firstName = ValvobexPreferences.instance.userInfo.twitterDisplayName;
			user.lastName = "";
			user.photoUrl = ValvobexPreferences.instance.userInfo.twitterPhotoUrl;
			user.city = ValvobexPreferences.instance.userInfo.twitterLocation;
			user.gender = "";

			ValvobexPreferences.instance.user.firstName = ValvobexPreferences.instance.userInfo.twitterDisplayName;
			ValvobexPreferences.instance.user.lastName = "";
			ValvobexPreferences.instance.user.photoUrl = ValvobexPreferences.instance.userInfo.twitterPhotoUrl;
			ValvobexPreferences.instance.user.city = ValvobexPreferences.instance.userInfo.twitterLocation;
			ValvobexPreferences.instance.user.gender = "";
		} else if (ValvobexPreferences.isConnectedToEmail()) {
			if (!(ValvobexPreferences.instance.userInfo.emailDisplayName == null || ValvobexPreferences.instance.userInfo.emailDisplayName.equals("")) && !(ValvobexPreferences.instance.userInfo.emailPhotoUrl == null || ValvobexPreferences.instance.userInfo.emailPhotoUrl.equals(""))) {
				user.firstName = ValvobexPreferences.instance.userInfo.emailDisplayName;
				user.lastName = "";
				user.photoUrl = ValvobexPreferences.instance.userInfo.emailPhotoUrl;
				user.city = "";
				user.gender = "";

				ValvobexPreferences.instance.user.firstName = ValvobexPreferences.instance.userInfo.emailDisplayName;
				ValvobexPreferences.instance.user.lastName = "";
				ValvobexPreferences.instance.user.photoUrl = ValvobexPreferences.instance.userInfo.emailPhotoUrl;
				ValvobexPreferences.instance.user.city = "";
				ValvobexPreferences.instance.user.gender = "";
			}
		} else {
			user.firstName = "";
			user.lastName = "";
			user.photoUrl = "";
			user.city = "";
			user.gender = "";
		}

		ValvobexFacebookAgent.instance.signOut();
		ValvobexPreferences.instance.write();
		new ValvobexProtocolWrapper(new ValvobexEventListener() {
			@Override
			public void onDone() {
				new ValvobexProtocolWrapper(null).setUserData(user);
				ValvobexFriendsController.instance.updateUnfollowedFriends();
				ValvobexController.notifyUserObservers(false);
			}
		}).disconnectSocial(2);
	}

	/**
	 * Signs the account out on the server. On success, local state is reset using the device id as
	 * the user id, as a non-sign-up with method 0. A logout broadcast follows with method -1,
	 * which maps to a null method string and a null accountId. That broadcast goes out only if the
	 * device id is non-empty, because sendLoginBroadcast checks the stored user id.
	 */
	public static void signOut(final Activity activity) {
		new ValvobexProtocolWrapper(new ValvobexEventListener() {
			@Override
			public void onDone() {
				ValvobexSignUpUtils.resetUser(ValvobexPreferences.instance.userInfo.deviceId, false, 0);
				ValvobexSignUpUtils.sendLoginBroadcast(false, -1, null);
			}

			@Override
			public void onError(String error) {
				// USER_NOT_FOUND counts as success: the server has no such account, so the local
				// reset still goes ahead. Any other error, including null, hides the progress bar
				// and shows a toast. Both are posted through runOnUiThread so the views are
				// changed on the UI thread.
				if (error != null && error.equals("USER_NOT_FOUND")) {
					ValvobexSignUpUtils.resetUser(ValvobexPreferences.instance.userInfo.deviceId, false, 0);
					ValvobexSignUpUtils.sendLoginBroadcast(false, -1, null);
				} else {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ValvobexDisplayUtils.setProgressBar(activity, false);
							ValvobexDisplayUtils.displayInternalErrorToast(activity);
						}
					});
				}
			}
		}).signOut();
	}

	/**
	 * Finds the progress view by resource name and skips screens that lack it. It is shown before
	 * signOut(activity), and the error path hides it again with setProgressBar.
	 */
	private static void displayProgressBar(final Activity activity) {
		final View progressBar = activity.findViewById(ValvobexResources.getResourceId("id/valvobexProgress"));
		if (progressBar != null)
			progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Signs up with email. Only the display name and photo are cached in userInfo; removeTwitter
	 * and removeFacebook later fall back to these as the email identity. They are persisted before
	 * the request. The email address itself becomes the broadcast accountId.
	 */
	public static void signUp(final String email, final String password, String firstName, String photoUrl, final ValvobexSignUpListener listener) {
		ValvobexUser user = new ValvobexUser();
		user.appId = ValvobexPreferences.appId;
		user.firstName = firstName;
		user.photoUrl = photoUrl;

		ValvobexPreferences.instance.userInfo.emailDisplayName = firstName;
		ValvobexPreferences.instance.userInfo.emailPhotoUrl = photoUrl;
		ValvobexPreferences.instance.write();
		new ValvobexProtocolWrapper(new ValvobexEventListener() {
			@Override
			public void onUserCreated(String userId) {
				ValvobexSignUpUtils.resetUser(userId, true, 1);
				if (listener != null)
					listener.onSuccess(userId);
				ValvobexSignUpUtils.sendLoginBroadcast(true, 1, email);
			}

			@Override
			public void onError(String error) {
				if (listener != null)
					listener.onError(error);
			}
		}).signUp(email, password, user);
	}

	/**
	 * Logs in with email and caches nothing locally; the email doubles as accountId in the
	 * broadcast. password is used only outside the callback, so it need not be final.
	 */
	public static void login(final String email, String password, final ValvobexSignUpListener listener) {
		new ValvobexProtocolWrapper(new ValvobexEventListener() {
			@Override
			public void onUserCreated(String userId) {
				ValvobexSignUpUtils.resetUser(userId, false, 1);
				if (listener != null)
					listener.onSuccess(userId);
				ValvobexSignUpUtils.sendLoginBroadcast(true, 1, email);
			}

			@Override
			public void onError(String error) {
				if (listener != null)
					listener.onError(error);
			}
		}).login(email, password);
	}

	public final static boolean isValidEmail(CharSequence target) {
		if (target == null)
			return false;
		return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	/**
	 * Announces a login or logout to the host app. It returns silently when there is no stored
	 * user id or no controller context. Method codes 1, 2 and 3 map to Email, Facebook and
	 * Twitter; any other code, such as -1 from signOut, leaves the method extra null. The intent
	 * is confined to the app's own package and carries the package name as a category. A
	 * receiver's filter therefore needs this action and that category.
	 */
	public static void sendLoginBroadcast(boolean isLogin, int method, String accountId) {
		if (ValvobexPreferences.instance.userInfo == null || ValvobexPreferences.instance.userInfo.userId == null || ValvobexPreferences.instance.userInfo.userId.equals("") || ValvobexController.instance.context == null)
			return;

		String methodString = null;
		if (method == 1)
			methodString = "Email";
		else if (method == 2)
			methodString = "Facebook";
		else if (method == 3)
			methodString = "Twitter";

		Intent intent = new Intent();
		intent.setAction("com.valvobex.LoginBroadcast");
		intent.addCategory(ValvobexController.instance.context.getPackageName());
		intent.setPackage(ValvobexController.instance.context.getPackageName());
		intent.putExtra("isLogin", isLogin);
		intent.putExtra("method", methodString);
		intent.putExtra("accountId", accountId);
		intent.putExtra("userId", ValvobexPreferences.instance.userInfo.userId);
		ValvobexController.instance.context.sendBroadcast(intent);
	}

	/**
	 * Encodes the bitmap as Base64 through ValvobexImageUtils and uploads it. The result goes
	 * straight to the caller's listener, and no local state changes.
	 */
	public static void uploadPhoto(Bitmap imageBitmap, ValvobexEventListener listener) {
		String imgString = ValvobexImageUtils.imageToBase64(imageBitmap);
		new ValvobexProtocolWrapper(listener).uploadPhoto(imgString);
	}
}
