/*
 * Runs startup and server sync for a process-wide singleton. init reads settings and saved
 * preferences, then starts two independent server requests: one for application data, and one for
 * user data, which first creates a user when no user id is stored. Each request retries every
 * three seconds on error through the shared Handler. The gotApplicationData and gotUserData flags
 * meet in callInitCompletionHandler, which fires the waiting completion handlers once both are set
 * and records everGotValvobexData, so later init calls complete at once. Observer lists and event
 * handlers then carry user, app-data, welcome, panel, login and click events to the host.
 */
package com.valvobex.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.provider.Settings;

import com.google.android.gcm.GCMRegistrar;
import com.valvobex.Valvobex;
import com.valvobex.ValvobexEventHandler;
import com.valvobex.api.ValvobexApplicationData;
import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexUser;
import com.valvobex.features.keyboard.ValvobexStickerController;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexProperties;
import com.valvobex.general.ValvobexResources;
import com.valvobex.panel.ValvobexWelcomePopup;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.ValvobexLocationUtils;
import com.valvobex.utils.ValvobexLogger;
import com.valvobex.utils.ValvobexSignUpUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ValvobexController 
{
	/**
	 * Eagerly created instance behind every static method; init overwrites its context on each
	 * call, even when initialization is skipped.
	 */
	public static ValvobexController instance = new ValvobexController();
	
	private boolean pushInitialized;
	private String androidIdHash;
	public boolean debugMode; 
	public boolean initialized = false;
	public Context context;
	/**
	 * The no-argument Handler binds to the looper of the thread that first loads this class; every
	 * retry and popup delay below is posted there.
	 */
	private Handler handler = new Handler();

	public ValvobexWelcomePopup welcomePopup;
	protected boolean gotApplicationData = false;
	protected boolean gotUserData = false;
	protected String lastCreateUserError;
	private List<ValvobexControllerObserver> controllerObservers = new ArrayList<ValvobexControllerObserver>();
	private List<ValvobexWelcomeObserver> welcomeObservers = new ArrayList<ValvobexWelcomeObserver>();
	private List<ValvobexLoginObserver> loginObservers = new ArrayList<ValvobexLoginObserver>();
	public ValvobexEventHandler initCompletionHandler = null;
	public ValvobexEventHandler internalInitCompletionHandler = null;
	private List<ValvobexEventHandler> eventHandlers = new ArrayList<ValvobexEventHandler>();
	/**
	 * Action ids queued by firePostEvent until the next handler passed to addEventHandler receives
	 * them.
	 */
	private List<String> pendingActionIds = new ArrayList<String>();
	public boolean isSyncedWithServer;

	public Valvobex.ValvobexIcon icon = Valvobex.ValvobexIcon.THREE_DOTS_IN_CIRCLE;
	/**
	 * Counts failed user creations; the count and lastCreateUserError are passed into the next
	 * createUser attempt.
	 */
	protected int createUserRetries = 0;

	public static void init(Context context, boolean force, ValvobexEventHandler valvobexEventHandler)
	{
		instance.context = context;
		// force skips the initialized guard; getAppData uses it to rebuild everything when
		// application data is missing.
		if (!instance.initialized || force)
		{
			ValvobexLogger.i("Valvobex version: 2.5.4");
			ValvobexProperties.instance.read(context);
			// A saved appId wins; the properties file is read only when the saved value is null or
			// empty, and a missing key stops init with an Error.
			if ((ValvobexPreferences.appId == null) || (ValvobexPreferences.appId.equals("")))
			{
				String appId = (String) ValvobexProperties.instance.properties.get("valvobex.app.id");
				if (appId == null)
				{
					ValvobexLogger.e("valvobex.app.id not set in assets/valvobex.properties file");
					throw new Error("valvobex.app.id not set in assets/valvobex.properties file");
				}
				else 
					ValvobexPreferences.appId = appId;
			}

			ValvobexResources.instance.initResourceIds(context);
			ValvobexPreferences.packageName = context.getPackageName();
			ValvobexPreferences.instance.hasLocationPermissions = ValvobexLocationUtils.hasLocationPermissions(context); 
			// initialize user and application data
			instance.initData(valvobexEventHandler);
			// The hash is computed in the background, so getAndroidIdHash can still return null
			// right after init.
			instance.initAndroidIdHash(context);
			instance.initialized = true;
			// If data was fetched in an earlier run, the handler stored by initData fires now from
			// saved preferences without waiting for the network.
			callCompletionHandlerIfNecessary();
		}
		else
		{
			// Already initialized: the handler is called only if data was ever obtained; otherwise
			// it is not stored and never called.
			if ((valvobexEventHandler != null) && ValvobexPreferences.instance.everGotValvobexData)
			{
				valvobexEventHandler.onInitCompleted();
			}
		}
	}
	
	private static void callCompletionHandlerIfNecessary()
	{
		if ((instance.initCompletionHandler != null) && ValvobexPreferences.instance.everGotValvobexData)
		{
			instance.initCompletionHandler.onInitCompleted();
			// Cleared after the call so it runs at most once here.
			instance.initCompletionHandler = null;
		}
	}
	
	public String getAndroidIdHash()
	{
		return androidIdHash;
	}
	
	public void initAndroidIdHash(final Context activContext)
	{
		// Computes only while no hash exists yet, off the calling thread: trimmed, lower-cased
		// ANDROID_ID, SHA-1, then lower-case hex.
		if (androidIdHash == null)
		{
			new Thread(new Runnable() 
			{
				@Override
				public void run() {
					char[] HEX_CHARS = 
						{ 
								'0','1','2','3','4','5','6','7','8','9',
								'a','b','c','d','e','f' 
						};

					String androidId = Settings.Secure.getString(activContext.getContentResolver(), Settings.Secure.ANDROID_ID);
					String normalizedAndroidId = androidId.trim().toLowerCase();
					MessageDigest digest = null;
					try {
						digest = MessageDigest.getInstance("SHA-1");
						digest.update(normalizedAndroidId.getBytes("UTF-8"));
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					// digest stays null when either exception was caught, leaving androidIdHash
					// null.
					if(digest != null){
						byte[] md = digest.digest();
					    int l = md.length;
					    // Each byte becomes two hex characters, so a 20-byte SHA-1 result gives 40
					    // characters.
					    char[] out = new char[l << 1];

					    // two characters form the hex value.
					    for (int i = 0, j = 0; i < l; i++) {
					        // Masking with 0xF0 drops sign extension before the shift; for byte -1
					        // (0xFF), 0xF0 >>> 4 is 15, giving 'f', and 0x0F & 0xFF gives 'f' too.
					        out[j++] = HEX_CHARS[(0xF0 & md[i]) >>> 4];
					        out[j++] = HEX_CHARS[0x0F & md[i]];
					    }
					    
					    instance.androidIdHash = new String(out);
					}
				}
			}).start();
		}	
	}

	private void initData(ValvobexEventHandler valvobexEventHandler) 
	{
		// Preferences and sticker data are loaded before any request, because the callbacks read
		// userInfo.userId and write preferences back.
		ValvobexPreferences.instance.read(context);
		ValvobexPreferences.instance.userInfo.readNewMessagesMap();
		ValvobexPreferences.instance.userInfo.readLikedFeedsSet();
		ValvobexPreferences.instance.userInfo.readLikedItemsSet();
		ValvobexPreferences.instance.userInfo.readLikedTopicsSet();
		ValvobexPreferences.instance.userInfo.readLikedTopicCommentsSet();
		ValvobexStickerController.instance.read(context);

		// A null handler leaves any previously stored completion handler in place.
		if (valvobexEventHandler != null)
			initCompletionHandler = valvobexEventHandler;
		
		initAppData();	
		
		initUserData();
	}


	private void initAppData() {
		// With an empty appId no request is sent, so gotApplicationData stays false and the
		// completion handlers cannot fire in this run.
		if (ValvobexPreferences.appId.equals("")) {
			ValvobexLogger.e("valvobex.app.id is empty, don't forget to set it to your own App ID on the valvobex.properties file. " +
					"You can get one at http://developers.example");
		} else {
			new ValvobexProtocolWrapper(new ValvobexEventListener() {

				@Override
				public void gotApplicationData(ValvobexApplicationData application) {
					// Set even when the reply is null; the cached applicationData is then kept and
					// still stamped below.
					gotApplicationData = true;
					if (application != null) { 
						ValvobexPreferences.instance.applicationData = application;
						notifyAppDataObservers();
						initPush();
					}
					
					if (ValvobexPreferences.instance.applicationData != null)
						ValvobexPreferences.instance.applicationData.lastUpdateTime = new Date();
					ValvobexPreferences.instance.write();
					if((ValvobexPreferences.instance.applicationData != null) && (ValvobexPreferences.instance.applicationData.appImage != null))
					{
						ValvobexDisplayUtils.preLoadImage(ValvobexPreferences.instance.applicationData.appImage,true);
						}
					ValvobexAppAdsController.instance.initNativeAppAds();
					callInitCompletionHandler();
				}

				@Override
				public void onError(String errorMessage) {
					// Retries every three seconds through retryInitData, with no retry limit.
					retryInitData();
					
				}

			}).getApplicationData();
		}
	}
	
	protected void displayWelcomePopup(Activity activity)
	{
		// Shown only when the mode is at least 1 and neither flag says the welcome or the panel
		// was already seen; applicationData is read without a null check.
		if ((ValvobexPreferences.instance.applicationData.welcomePopupMode >= 1) && 
				!ValvobexPreferences.instance.welcomeDisplayed && 
				!ValvobexPreferences.instance.everDisplayedValvobex)
		{
			
			welcomePopup = new ValvobexWelcomePopup(activity);
			notifyWelcomeObservers();
			
		}
		
	}

	private void initUserData() 
	{
		// A stored user id means the user exists on the server, so its data is fetched directly;
		// otherwise a user is created first.
		if ((ValvobexPreferences.instance.userInfo.userId != null) && (!ValvobexPreferences.instance.userInfo.userId.equals("")))
		{
			getUserData(false,false);
		}
		else
		{
			ValvobexProtocolWrapper p = new ValvobexProtocolWrapper(new ValvobexEventListener() {
				
				@Override
				public void onUserCreated(String tempId) 
				{
					// The new id serves as both user and device id and is saved before fetching,
					// so a restart reuses it instead of creating another user.
					ValvobexPreferences.instance.userInfo.userId = tempId;
					ValvobexPreferences.instance.userInfo.deviceId = tempId;
					ValvobexPreferences.instance.write();
					for(ValvobexControllerObserver observer : controllerObservers)
						observer.userCreated();
					getUserData(false,false);
				}
				
				@Override
				public void onError(String error)
				{
					createUserRetries++;
					lastCreateUserError = error;
					// Retries every three seconds with the updated count and error.
					handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							initUserData();
						}
					}, 3000);
				}
			});
			
			p.createUser(createUserRetries, lastCreateUserError);
		}
	}

	/** @param isConnect true if we call getUserData following a connect */
	public void getUserData(final boolean persist, final boolean isConnect)
	{
		// persist controls whether the received user is written to preferences; the error path
		// retries with the same persist and isConnect values.
		ValvobexLogger.i("Requesting Valvobex user data");
		ValvobexProtocolWrapper p = new ValvobexProtocolWrapper(new ValvobexEventListener() {
			
			@Override
			public void gotUser(ValvobexUser user, Date serverTime) 
			{
				gotUserData = true;
				ValvobexPreferences.instance.user = user;
				if(persist)
					ValvobexPreferences.instance.write();
				
				if(serverTime!=null)
				{
					long st = serverTime.getTime();
					long dt = System.currentTimeMillis();
					// Local clock minus server clock in milliseconds; a local 1,000,500 against a
					// server 1,000,000 gives 500, meaning the device runs ahead.
					ValvobexPreferences.instance.timeDiff = dt - st; 
				}
				
				// Migration runs before observers hear of the new user, and the completion check
				// comes after push setup.
				checkSignUpBackComp();
				notifyUserObservers(isConnect);
				initPush();
				callInitCompletionHandler();
				// Assumes the server sends a user object with its sticker pack id list.
				updateStickerPacks(user.stickerPackIds);
			}		
			
			@Override
			public void onError(String error) 
			{	
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						getUserData(persist, isConnect);
					}
				}, 3000);
			}
				
		});
		p.getUserData();
	}

	protected void updateStickerPacks(List<Integer> stickerPackIds) {
		ValvobexStickerController.instance.update(stickerPackIds);
		
	}

	protected void checkSignUpBackComp()
	{
		// Anonymous users only mark the migration done. Others call signUpBackComp: a created user
		// is reset through ValvobexSignUpUtils, and a created device only stores its id.
		if (!ValvobexPreferences.instance.performed2_2Migration)
		{
			if(ValvobexPreferences.instance.user.isAnonymous())
			{
				ValvobexPreferences.instance.performed2_2Migration = true;
				ValvobexPreferences.instance.write();
			}else{
				ValvobexProtocolWrapper p = new ValvobexProtocolWrapper(new ValvobexEventListener() {
					
					@Override
					public void onUserCreated(String tempId) {
						ValvobexPreferences.instance.performed2_2Migration = true;
						ValvobexSignUpUtils.resetUser(tempId, false, 1);
					}
					
					@Override
					public void onDeviceCreated(String tempId) {
						ValvobexPreferences.instance.userInfo.deviceId = tempId;
						ValvobexPreferences.instance.performed2_2Migration = true;
						ValvobexPreferences.instance.write();
					}
					
				});
				p.signUpBackComp();
			}
		}
		
	}

	public static boolean getDebugMode() {
		return instance.debugMode;
	}

	public static void setDebugMode(boolean debugMode) {
		instance.debugMode = debugMode;
	}

	public void initWelcomePopup(final Activity activity) {
		
		if (gotApplicationData){
			// A delay of 0 becomes 3 seconds; a delay of 1.5 posts after 1500 ms.
			double tmpWelcomePopupDelay = ValvobexPreferences.instance.applicationData.welcomePopupDelay;
			if (tmpWelcomePopupDelay == 0)
				tmpWelcomePopupDelay = 3;
			final double welcomePopupDelay = tmpWelcomePopupDelay;
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					displayWelcomePopup(activity);				
				}
			}, (int) (1000 * welcomePopupDelay));
		}else{
			// Application data has not arrived yet, so this checks again every two seconds until
			// it has.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					initWelcomePopup(activity);
				}
			}, 2000);
		}
		
	}
	
	/**
	 * Synchronized because both the app-data and user-data callbacks call it. It needs a user id
	 * and application data, and it marks itself done only when the receive permission is granted,
	 * so without the permission every later call checks again.
	 */
	private synchronized void initPush()
	{
		if (!pushInitialized && (ValvobexPreferences.instance.userInfo.userId != null) && (ValvobexPreferences.instance.applicationData != null))
		{
			
			int res = context.checkCallingOrSelfPermission("com.google.android.c2dm.permission.RECEIVE");
			if (res == PackageManager.PERMISSION_GRANTED)
			{
				final String regId = GCMRegistrar.getRegistrationId(context);
				// An empty registration id means the device is not registered yet, so it registers
				// with the app's sender id if one is set.
				if (regId.equals(""))
				{
					if (ValvobexPreferences.instance.applicationData.pushSenderId != null)
						GCMRegistrar.register(context, ValvobexPreferences.instance.applicationData.pushSenderId);
				}
				else
				{
					ValvobexLogger.d("GCM Id already exists: " + regId);
				}
				pushInitialized = true;
			}
		}
	}

	public static boolean isGotApplicationData() {
		return instance.gotApplicationData;
	}
	
	public static void registerObserver(ValvobexControllerObserver observer)
	{
		instance.controllerObservers.add(observer);
	}
	
	public static void unregisterObserver(ValvobexControllerObserver observer)
	{
		instance.controllerObservers.remove(observer);
	}
	
	public static void registerLoginObserver(ValvobexLoginObserver observer)
	{
		instance.loginObservers.add(observer);
	}
	
	public static void registerWelcomeObserver(ValvobexWelcomeObserver observer)
	{
		instance.welcomeObservers.add(observer);
	}

	public static void unregisterWelcomeObserver(ValvobexWelcomeObserver observer)
	{
		instance.welcomeObservers.remove(observer);
	}
	

	public static void notifyWelcomeObservers()
	{
		for(ValvobexWelcomeObserver observer : instance.welcomeObservers)
		{
			observer.onWelcome();
		}
	}
	
	public static void notifyResetStartedObservers()
	{
		for(ValvobexLoginObserver observer : instance.loginObservers)
		{
			observer.onResetStarted();
		}
	}
	
	public static void notifyUserObservers(boolean isConnect)
	{
		for(ValvobexControllerObserver observer : instance.controllerObservers)
		{
			observer.gotUserData(isConnect);
		}
	}
	
	public static void notifyPanelObservers()
	{
		for(ValvobexControllerObserver observer : instance.controllerObservers)
		{
			observer.closeButtonClicked();
		}
	}
	
	public static void notifyUserScoreCoinsObservers()
	{
		for(ValvobexControllerObserver observer : instance.controllerObservers)
		{
			observer.userScoreCoinsUpdated();
		}
	}
	
	/**
	 * Observers are told before the activity finishes with RESULT_OK.
	 */
	public static void closePanel(Activity activity)
	{
		ValvobexController.notifyPanelObservers();	
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
	
	public void addFeed()
	{
		// Changes only the in-memory count; nothing is written to preferences.
		ValvobexPreferences.instance.user.numFeeds++;
		notifyUserObservers(false);
	}

	public void addEventHandler(ValvobexEventHandler handler)
	{
		if (handler != null)
		{
			eventHandlers.add(handler);
			// Post events queued before any handler existed go to this new handler only, then the
			// queue is emptied.
			for(String actionId : pendingActionIds)
			{
				handler.onPostItemClicked(actionId);
			}
			pendingActionIds.clear();
		}		
	}
	
	public void removeEventHandler(ValvobexEventHandler handler)
	{
		eventHandlers.remove(handler);
	}
	
	public void fireMenuEvent(String actionId)
	{
		// Menu events go only to the most recently added handler and are dropped when none is
		// registered.
		if (eventHandlers.size() != 0)
			eventHandlers.get(eventHandlers.size() - 1).onMenuItemClicked(actionId);
	}
	
	public void firePostEvent(String actionId)
	{
		// Not delivered right away; the id waits for the next addEventHandler call.
		pendingActionIds.add(actionId);
	}
	
	private void retryInitData() {
		
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				initAppData();
			}
		}, 3000);
	}
	
	//call init if app data is null.
	//refresh app data if its last update time is more than an hour ago.
	private static final int ONE_HOUR = 60 * 60;
	public void getAppData() {
		
		// Missing data or timestamp triggers a forced full init with no completion handler.
		if((ValvobexPreferences.instance.applicationData == null) || (ValvobexPreferences.instance.applicationData.lastUpdateTime == null)){
			ValvobexController.init(context, true, null);
		}else{
			long curTimeMiliSec = System.currentTimeMillis();
			long lastUpdateMiliSecs = ValvobexPreferences.instance.applicationData.lastUpdateTime.getTime();
			long diffSecs = (curTimeMiliSec - lastUpdateMiliSecs) / 1000;
			// Both values are in seconds: 4000 seconds since the last update triggers a refresh,
			// while 3000 does nothing.
			if(diffSecs > ONE_HOUR)
				initAppData();
		}
	}


	public void setIcon(Valvobex.ValvobexIcon icon) {
		this.icon = icon;		
	}


	public void hideWelcomePopup() 
	{
		if (welcomePopup != null)
		{
			welcomePopup.hidePopup();
		}
	}

	private static void notifyAppDataObservers() 
	{
		for(ValvobexControllerObserver observer : instance.controllerObservers)
		{
			observer.gotApplicationData();
		}
	}
	
	private void callInitCompletionHandler()
	{
		// Handlers fire here only before data was ever obtained; after that, init fires them from
		// saved state, and this method only sets isSyncedWithServer.
		if (!ValvobexPreferences.instance.everGotValvobexData)
		{
			if ((initCompletionHandler != null) && gotUserData && gotApplicationData)
			{
				initCompletionHandler.onInitCompleted();
				initCompletionHandler = null;
			}
			if ((internalInitCompletionHandler != null) && gotUserData && gotApplicationData)
			{
				internalInitCompletionHandler.onInitCompleted();
				internalInitCompletionHandler = null;
			}
			if (gotUserData && gotApplicationData)
			{
				// Persisted so later process starts treat saved data as enough to complete init.
				ValvobexPreferences.instance.everGotValvobexData = true;
				ValvobexPreferences.instance.write();
			}
		}
		
		if (gotUserData && gotApplicationData)
			isSyncedWithServer = true;
	}
	
	public static void refreshAppData() 
	{
		instance.initAppData();
	}
	
	public static void sendBadgeBroadcast(Valvobex.ValvobexFeature feature) 
	{
		// Does nothing until init has set a context.
		if (instance.context != null)
		{
			Intent intent = new Intent();
			intent.setAction("com.valvobex.BadgeBroadcast");
			// The host package is added as the category, so receivers can match only this app's
			// broadcasts.
			intent.addCategory(instance.context.getPackageName());
			intent.putExtra("feature", feature);
			instance.context.sendBroadcast(intent);
		}
	}

}
