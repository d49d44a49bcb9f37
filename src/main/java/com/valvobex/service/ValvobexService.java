package com.valvobex.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexFeedMessage;
import com.valvobex.api.ValvobexLikeObject;
import com.valvobex.api.ValvobexLocation;
import com.valvobex.api.ValvobexMessage;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexTopic;
import com.valvobex.banners.app.ValvobexBannerObserver;
import com.valvobex.controller.ValvobexChatroomController;
import com.valvobex.controller.ValvobexController;
import com.valvobex.controller.ValvobexFeedController;
import com.valvobex.controller.ValvobexFriendsController;
import com.valvobex.controller.ValvobexHelper;
import com.valvobex.controller.ValvobexInboxController;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.utils.ValvobexLocationUtils;
import com.valvobex.utils.ValvobexLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Background service in charge of pulling data (new messages, notifications, ...) from
 * the server and notifying client applications of relevant events.
 */
public class ValvobexService extends Service {

	private static final int BANNER_ERROR_TIMEOUT = 7 * 1000;

	private static final int UPDATE_ERROR_TIMEOUT = 3 * 1000;

	/**
	 * Binder implementation passed to clients on bind.
	 */
	public final static class ValvobexBinder extends Binder {
		
		ValvobexService instance;

		ValvobexBinder(final ValvobexService service) {
			this.instance = service;
		}
		
		/**
		 * Function that returns the binder to the service for the client to
		 * use on the serviceConnection object (passed to onServiceConnected).
		 * 
		 * @param from The binder received on connection.
		 * @return The binder, or null if it is not a ValvobexBinder.
		 */
		public static ValvobexBinder asValvobexBinder(final IBinder from) {
			return from instanceof ValvobexBinder ?
					(ValvobexBinder) from : null;
		}
		
		/**
		 * Queries the client application whether the user is chatting with the given user.
		 * 
		 * @param appId The application of the user to be queried about.
		 * @param userId The user to be queried about.
		 * @return true if the user is chatting with the given user.
		 */
		public boolean queryIsInChatWithUser(String appId, String userId) {
			return instance.queryIsInChatWithUser(appId, userId);
		}
		
		/**
		 * Pulls updates from the server now (or as soon as possible).
		 */
		public void updateNow() {
			instance.updateNow();
		}
		
		public void registerMessageObserver(final ValvobexMessagesObserver observer) {
			synchronized (instance.messagesObservers) {
				instance.messagesObservers.add(observer);
			}
		}
		
		public void unregisterMessageObserver(final ValvobexMessagesObserver observer) {
			synchronized (instance.messagesObservers) {
				instance.messagesObservers.remove(observer);
			}
		}
		
		public void registerFeedMessageObserver(final ValvobexFeedMessagesObserver observer) {
			synchronized (instance.feedMessagesObservers) {
				instance.feedMessagesObservers.add(observer);
			}
		}
		
		public void unregisterFeedMessageObserver(final ValvobexFeedMessagesObserver observer) {
			synchronized (instance.feedMessagesObservers) {
				instance.feedMessagesObservers.remove(observer);
			}
		}
		
		public void registerBannerObserver(final ValvobexBannerObserver observer) {
			synchronized (instance.bannerObservers) {
				instance.bannerObservers.add(observer);
			}
		}
		
		public void unregisterBannerObserver(final ValvobexBannerObserver observer) {
			synchronized (instance.bannerObservers) {
				instance.bannerObservers.remove(observer);
			}
		}
		
	}
	
	/**
	 * Handler used to bring the fetch loop to the event queue.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Observers queried about ongoing chats.
	 */
	private List<ValvobexMessagesObserver> messagesObservers = new ArrayList<ValvobexMessagesObserver>();

	/**
	 * Observes banner calls.
	 */
	private List<ValvobexBannerObserver> bannerObservers = new ArrayList<ValvobexBannerObserver>();
	
	/**
	 * Observers feed messages.
	 */
	private List<ValvobexFeedMessagesObserver> feedMessagesObservers = new ArrayList<ValvobexFeedMessagesObserver>();
	
	/**
	 * The update loop runnable.
	 */
	private Runnable updateTask = new Runnable() {
		public void run() {
			doUpdate();
		}
	};
	
	/**
	 * The banner loop runnable.
	 */
	private Runnable bannerTask = new Runnable() {
		public void run() {
			doShowBanner();
		}
	};
	
	/**
	 * True while a pull from the server is ongoing, so that pulls do not overlap.
	 */
	private boolean updatePending = false;
	
	private boolean destroyed = false;
	
	private boolean bannerFirstTime = true;
	
	private static final int LOCATION_UDATE_INTERVAL = 5 * 60 * 1000;
	
	private Date lastLocationTime = null;
	
	private static final int UPDATE_TIMEOUT = 10000;
	
	private IntentFilter networkStateChangedFilter;
	
	private BroadcastReceiver networkStateIntentReceiver;
	
	/**
	 * Initializes the controller and starts the update and banner loops.
	 */
	@Override
	public void onCreate() {
		ValvobexController.init(this, false, null);
		ValvobexController.instance.getAppData();
		startTasks();
		
		this.initConnectivity();
	}
	
	private void initConnectivity() {
		this.networkStateChangedFilter = new IntentFilter();
		this.networkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.networkStateIntentReceiver = new BroadcastReceiver() {
			public void onReceive(final Context context, final Intent intent) {
				final boolean action = intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION);
				try {
					if (action) {
				        ConnectivityManager cm = 
				        		(ConnectivityManager) ValvobexService.this.getSystemService(Context.CONNECTIVITY_SERVICE);
				        NetworkInfo netInfo = cm.getActiveNetworkInfo();      
				        final boolean connected = (netInfo == null ? false : netInfo.isAvailable());
				        ValvobexConnectivityManager.instance.handleConnectivityChange(connected);
					}
				} catch (final SecurityException se) {
					ValvobexLogger.e("The AndroidManifest.xml does not have the android.permission.ACCESS_NETWORK_STATE. See the How-To section under Resources in http://dev.sdk-vendor.example");
				}
			}
		};
		this.registerReceiver(this.networkStateIntentReceiver, this.networkStateChangedFilter);
	}

	/**
	 * Pulls updates from the server now (or as soon as possible).
	 */
	public void updateNow() {
		if (!updatePending) {
			updateLater(0);
		}
	}
	
	/**
	 * Starts service's tasks (e.g. pull updates, show banners).
	 */
	private void startTasks() {
		updateNow();
		showBannerLater(0);
	}
	
	/**
	 * Destroy the service.
	 */
	@Override
	public void onDestroy() {
		// NOT SYNCHRONIZED!!!!!!
		this.unregisterReceiver(this.networkStateIntentReceiver);
		handler.removeCallbacks(updateTask);
		handler.removeCallbacks(bannerTask);
		destroyed = true;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return new ValvobexBinder(this);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return false;
	}
	
	
	/**
	 * Updates the client.
	 */
	private void doUpdate() {
		if (!updatePending) {
			// init Valvobex instances (check if dependencies are ready)
			handler.post(new Runnable() {
				public void run() {
					ValvobexHelper.initInstances();
				}
			});
			if (ValvobexController.instance.initialized && ValvobexPreferences.instance.userInfo.userId != null && !ValvobexPreferences.instance.userInfo.userId.equals("")) {
				ValvobexLocation location = null;
				if (lastLocationTime == null || System.currentTimeMillis() - lastLocationTime.getTime() > LOCATION_UDATE_INTERVAL) {
					lastLocationTime = new Date();
					location = ValvobexLocationUtils.getCurrentLocation(this);
				}
				Double longitude = null;
				Double latitude = null;
				if (location != null) {
					longitude = location.longitude;
					latitude = location.latitude;
				}
				updatePending = true;
				new ValvobexProtocolWrapper(new ValvobexEventListener() {
					@Override
					public void gotUpdate(List<ValvobexMessage> newMessages,
							int nMessagesChangeNumber,
							List<ValvobexFeedMessage> newFeedMessages,
							int nFeedChangeNumber,
							List<ValvobexLikeObject> newLikes,
							int nLikesChangeNumber,
							List<ValvobexTopic> topics, int nTopicChangeNumber,
							ValvobexTopic selectedTopic, int nSelectedTopicChangeNumber,
							Integer nFollowersNumber,
							Integer nValvobexCoins,
							Float nValvobexScore) {

						if (nMessagesChangeNumber != -1) {
							ValvobexPreferences.instance.userInfo.messagesChangeNumber = nMessagesChangeNumber;
							ValvobexPreferences.instance.write();
						}
						if (nFeedChangeNumber != -1) {
							ValvobexPreferences.instance.userInfo.feedChangeNumber = nFeedChangeNumber;
						}
						if (nLikesChangeNumber != -1) {
							ValvobexPreferences.instance.userInfo.likesChangeNumber = nLikesChangeNumber;
						}
						if (nTopicChangeNumber != -1) {
							ValvobexPreferences.instance.userInfo.topicsChangeNumber = nTopicChangeNumber;
						}
						
						if (newMessages != null) {
							ValvobexInboxController.instance.onNewMessages(newMessages);
						}
						if (newFeedMessages != null || newLikes != null) {
							ValvobexFeedController.instance.onNewMessages(newFeedMessages, newLikes);
						}
						if (topics != null) {
							ValvobexChatroomController.instance.onNewTopics(topics);
						}
						if (selectedTopic != null) {
							ValvobexChatroomController.instance.onTopicUpdate(selectedTopic, nSelectedTopicChangeNumber);
						}
						if (nFollowersNumber != null  && ValvobexPreferences.instance.user.numFollowers != nFollowersNumber) {
							ValvobexPreferences.instance.user.numFollowers = nFollowersNumber;
							ValvobexPreferences.instance.write();
							ValvobexFriendsController.notifyFollowersObservers();
						}
						
						if (nValvobexCoins != null  && ValvobexPreferences.instance.user.coins != nValvobexCoins) {
							ValvobexPreferences.instance.user.coins = nValvobexCoins;
							ValvobexPreferences.instance.write();
							ValvobexController.notifyUserScoreCoinsObservers();
						}
						
						if (nValvobexScore != null && ValvobexPreferences.instance.user.score != nValvobexScore) {
							ValvobexPreferences.instance.user.score = nValvobexScore;
							ValvobexPreferences.instance.write();
							ValvobexController.notifyUserScoreCoinsObservers();
						}
						
						ValvobexInboxController.instance.onUpdateDone();
						if (!destroyed) {
							updateLater(UPDATE_TIMEOUT);
						}
					}

					@Override
					public void onError(String error) {
						if (!destroyed) {
							updateLater(UPDATE_TIMEOUT);
						}
					}
				}).update(
						ValvobexPreferences.instance.userInfo.messagesChangeNumber,
						ValvobexPreferences.instance.userInfo.feedChangeNumber,
						ValvobexPreferences.instance.userInfo.likesChangeNumber, 
						ValvobexPreferences.instance.userInfo.topicsChangeNumber, 
						ValvobexChatroomController.instance.getTopicId(), 
						ValvobexChatroomController.instance.getTopicChangeNumber(),
						longitude,
						latitude);
			} else if (!destroyed) {
				updateLater(UPDATE_ERROR_TIMEOUT);
			}
		}
	}
	
	private void doShowBanner() {
		if (ValvobexController.isGotApplicationData()) {
			if (ValvobexPreferences.instance.applicationData.bannerEnabled && ValvobexPreferences.instance.applicationData.bannerData.showInterval != 0) {
				if (!bannerFirstTime) {
					showBanner();
				} else {
					bannerFirstTime = false;
				}
				// showInterval is in seconds
				showBannerLater((int) (ValvobexPreferences.instance.applicationData.bannerData.showInterval * 1000));
			}
		} else {
			if (!destroyed) {
				showBannerLater(BANNER_ERROR_TIMEOUT);
			}
		}
	}
	
	/**
	 * Sets the "pull" loop to trigger later.
	 * 
	 * @param interval Amount of time to next fetch (also used in case of update errors).
	 */
	private void updateLater(int interval) {
		updatePending = false;
		handler.removeCallbacks(updateTask, null);
		handler.postDelayed(updateTask, interval);
	}
	
	/**
	 * Sets the "show banner" loop to trigger later.
	 * 
	 * @param interval Amount of time to next check if there is an banner to show.
	 */
	private void showBannerLater(int interval) {
		handler.removeCallbacks(bannerTask, null);
		handler.postDelayed(bannerTask, interval);
	}
	
	/**
	 * Queries the client applications for whether the user is chatting with the given user.
	 * 
	 * @param appId The application of the user to be queried about.
	 * @param userId The user to be queried about.
	 * @return true if the client application is chatting with the user.
	 */
	public boolean queryIsInChatWithUser(String appId, String userId) {
		synchronized (messagesObservers) {
			for (final ValvobexMessagesObserver observer : messagesObservers) {
				if (observer.isInChatWithUser(appId, userId)) {
					return true;
				}
			}
		}
		return false;
	}
	
	private void showBanner() {
		synchronized (bannerObservers) {
			for (final ValvobexBannerObserver observer : bannerObservers) {
					observer.onBanner();
			}
		}
	}
	
}
