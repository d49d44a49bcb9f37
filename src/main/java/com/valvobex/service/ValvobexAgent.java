package com.valvobex.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.valvobex.api.ValvobexFeedMessage;
import com.valvobex.api.ValvobexLikeObject;
import com.valvobex.banners.app.ValvobexBannerObserver;
import com.valvobex.utils.ValvobexLogger;

import java.util.List;

/**
 * Agent side of the Valvobex service.<br><br>
 * 
 * This is the client binding to the Valvobex service. It forwards the service's
 * callbacks to the registered observers.<br><br>
 * 
 * A client application starts the service and binds to it by calling start(),
 * and unregisters from it and unbinds by calling stop().
 */
public class ValvobexAgent implements ValvobexMessagesObserver, ValvobexScreenListener, ValvobexFeedMessagesObserver, ValvobexBannerObserver {
	
	public void registerBannerObserver(ValvobexBannerObserver observer) {
		bannerObserver = observer;
	}
	
	public void unregisterBannerObserver() {
		bannerObserver = null;
	}
	
	/**
	 * Registers the messages observer.
	 *  
	 * @param observer The messages observer.
	 */
	public void registerMessageObserver(ValvobexMessagesObserver observer) {
		messageObserver = observer;
	}
	
	/**
	 * Registers the receiver for screen on/off events. 
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		receiver = new ValvobexScreenBroadcastReceiver(this);
		context.registerReceiver(receiver, filter);
	}
	
	private void unregisterReceiver() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
	}
	
	/**
	 * Binds to the service.
	 */
	private void bind() {
		if (!bound) {
			Intent myIntent = new Intent(context, ValvobexService.class);
			context.getApplicationContext().bindService(myIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * Unbinds from the service.
	 */
	public void unbind() {
		if (bound) {
			bound = false;
			try {
				context.getApplicationContext().unbindService(serviceConnection);
			} catch (Throwable e) {
				ValvobexLogger.e("Trying to unbind an unbound service", e);
			}
		} else {
			pendingUnbind = true; 
		}
	}
	
	/**
	 * Starts the service (and binds to it).
	 * 
	 * @param context The context to be used to bind to the service.
	 */
	public void start(Context context) {
		this.context = context;
		registerReceiver();
		bind();
	}
	
	/**
	 * @return true once the service has answered the binding.
	 */
	public boolean isBound() {
		return bound;
	}
	
	/**
	 * Pulls updates from the server now (or as soon as possible).
	 */
	public void updateNow() {
		if (binder != null) {
			binder.updateNow();
		}
	}
	
	/**
	 * Queries whether the user is currently in chat with the given user.
	 * 
	 * @param appId The application of the user to be queried about.
	 * @param userId The user to be queried about.
	 * @return true if the user is chatting with the given user.
	 */
	public boolean queryIsInChatWithUser(String appId, String userId) {
		boolean ret = false;
		if (binder != null) {
			ret = binder.queryIsInChatWithUser(appId, userId);
		}
		return ret;
	}
	
	/**
	 * Stops the service.
	 */
	public void stop() {
		if (binder != null) {
			binder.unregisterMessageObserver(this);
			binder.unregisterFeedMessageObserver(this);
			binder.unregisterBannerObserver(this);
		}
		unbind();
		unregisterReceiver();
	}
	
	// implementation
	
	@Override
	public boolean isInChatWithUser(String appId, String userId) {
		boolean result = false;
		if (messageObserver != null) {
			result = messageObserver.isInChatWithUser(appId, userId);
		}
		return result;
	}
	
	@Override
	public void onNewFeedMessages(List<ValvobexFeedMessage> messages, List<ValvobexLikeObject> likes) {
		if (feedMessageObserver != null) {
			feedMessageObserver.onNewFeedMessages(messages, likes);
		}
	}

	@Override
	public void onScreenChanged(boolean on) {
		if (on) {
			bind();
		} else {
			unbind();
		}
	}
	
	@Override
	public void onBanner() {
		if (bannerObserver != null) {
			bannerObserver.onBanner();
		}
	}
	
	/**
	 * The context used to bind to the service.
	 */
	private Context context;
	
	/**
	 * Whether the ValvobexService service is bound.
	 */
	private volatile boolean bound;
	
	/**
	 * Whether we should unbind after binding.
	 */
	private boolean pendingUnbind = false;
	
	/**
	 * The messages observer.
	 */
	private ValvobexMessagesObserver messageObserver;
	
	/**
	 * The banner observer
	 */
	private ValvobexBannerObserver bannerObserver;
	
	/**
	 * The feed messages observer.
	 */
	private ValvobexFeedMessagesObserver feedMessageObserver;
	
	/**
	 * The screen "on/off" observer.
	 */
	private ValvobexScreenBroadcastReceiver receiver;
	
	/**
	 * Reference to the binder.
	 */
	private ValvobexService.ValvobexBinder binder;

	/**
	 * The current foreground application activity.
	 */
	public static Activity activity = null;
	
	/**
	 * Implements the end-point of the binding.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName className, IBinder aService) {
			binder = ValvobexService.ValvobexBinder.asValvobexBinder(aService);
			binder.registerMessageObserver(ValvobexAgent.this);
			binder.registerBannerObserver(ValvobexAgent.this);
			binder.registerFeedMessageObserver(ValvobexAgent.this);
			bound = true;
			if (pendingUnbind) {
				pendingUnbind = false;
				unbind();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			bound = false;
			binder = null;
		}
		
	};

	

	
}
