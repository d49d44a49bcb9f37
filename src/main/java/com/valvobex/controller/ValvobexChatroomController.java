/*
 * Keeps an in-memory list of chatroom topics plus an id-to-topic map, filled from the server
 * through the protocol wrapper and patched by incremental updates. getTopics requests the full
 * list, retrying through the handler on failure, stores it, saves the change number in user
 * preferences and recounts topics flagged as new. onNewTopics merges pushed changes on the handler
 * by removing, updating or adding topics, then sorts newest first unless the order is fixed. Each
 * recount notifies registered observers and sends a chat-rooms badge broadcast.
 */
package com.valvobex.controller;

import android.os.Handler;

import com.valvobex.Valvobex;
import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexTopic;
import com.valvobex.general.ValvobexPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValvobexChatroomController {
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * initializes this class; retries and merges run there.
	 */
	private Handler handler = new Handler();
	private boolean gotData;
	private List<ValvobexTopic> curTopics = new ArrayList<ValvobexTopic>();
	/**
	 * Holds the same topic objects as curTopics, keyed by id, so updates find a topic without
	 * scanning the list.
	 */
	private Map<Integer,ValvobexTopic> topicMap = new HashMap<Integer,ValvobexTopic>();
	private int nNewTopicsNumber;

	private List<ValvobexChatroomControllerObserver> controllerObservers = new ArrayList<ValvobexChatroomControllerObserver>();
	public static ValvobexChatroomController instance = new ValvobexChatroomController();
	
	public static void registerObserver(ValvobexChatroomControllerObserver observer) {
		instance.controllerObservers.add(observer);
	}

	public static void unregisterObserver(ValvobexChatroomControllerObserver observer) {
		instance.controllerObservers.remove(observer);
	}
	
	public static void notifyNewTopicsObservers() {
		for (ValvobexChatroomControllerObserver observer : instance.controllerObservers) {
			observer.gotNewTopics();
		}
		ValvobexController.sendBadgeBroadcast(Valvobex.ValvobexFeature.CHAT_ROOMS);
	}
	
	public static void notifyTopicUpdateObservers(ValvobexTopic curTopic) {
		for (ValvobexChatroomControllerObserver observer : instance.controllerObservers) {
			observer.gotTopicUpdate(curTopic);
		}		
	}
	
	/**
	 * Check whether we have obtained topics yet.
	 * 
	 * @return true iff we have obtained topics 
	 */
	public boolean getGotData() {
		return gotData;
	}
	
	public void resetGotData() {
		gotData = false;
	}

	public void getDataIfNecessary() {
		if (gotData == false) {
			getTopics(false);
		}
	}

	/**
	 * Sends a request for chatroom topics, and saves them locally when received.
	 * On success, will notify observers with notifyNewTopicsObservers, and on 
	 * failure will retry the request after a delay.
	 * 
	 * @param force whether to force getting data from the server, even if we already have local data.
	 */
	public void getTopics(final boolean force) {
		// Without force, a non-empty list is reused and only the new count is recomputed, which
		// still notifies observers.
		if (!force && curTopics.size() > 0) {
			updateNewTopicsNumber();
			return;
		}

		ValvobexProtocolWrapper protocolWrapper = new ValvobexProtocolWrapper(new ValvobexEventListener() {
			@Override
			public void onError(String error) {
				retry(3000, force);
			}

			@Override
			public void gotTopics(int topicsChangeNumber, List<ValvobexTopic> topics) {
				gotData = true;
				// The received list replaces curTopics, but topicMap is not cleared, so ids
				// missing from the new list remain reachable through getTopicById.
				curTopics = topics;

				ValvobexPreferences.instance.userInfo.topicsChangeNumber = topicsChangeNumber;
				for (ValvobexTopic curTopic : topics) {
					// The liked state lives in preferences and is copied onto each topic here.
					curTopic.localIsLike = ValvobexPreferences.instance.userInfo.getTopicLiked(curTopic);
					topicMap.put(curTopic.id, curTopic);
				}
				updateNewTopicsNumber();

			}
		});

		// A false return means the request was not sent, so it retries sooner than a server error
		// does.
		if (!protocolWrapper.getTopics()) {
			retry(1000, force);
		}
	}

	public void updateNewTopicsNumber() {
		// Counts topics with hasNew set; three topics with one flagged give 1.
		nNewTopicsNumber = 0;
		if(curTopics != null) {
			for (ValvobexTopic curTopic : curTopics) {
				if (curTopic.hasNew) {
					nNewTopicsNumber++;
				}
			}
		}
		notifyNewTopicsObservers();
	}

	private void retry(int milis, final boolean force) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getTopics(force);
			}
		}, milis);
	}

	public List<ValvobexTopic> getTopics() {
		return curTopics;
	}

	public int getNewTopicsNumber() {
		return nNewTopicsNumber;
	}


	public ValvobexTopic getTopicById(int id){
		if(curTopics==null)
			return null;
		synchronized (curTopics) {
			return topicMap.get(id);
		}

	}

	public void onNewTopics(final List<ValvobexTopic> topics) {
		// Set at once, before the posted merge runs.
		this.gotData = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (ValvobexTopic newTopic : topics) {
					// Removed topics leave both list and map; a removal for an unknown id is
					// ignored.
					if (newTopic.removed) {
						if (topicMap.containsKey(newTopic.id)) {
							ValvobexTopic curTopic = topicMap.get(newTopic.id);
							if(curTopics != null) {
								curTopics.remove(curTopic);
							}
							topicMap.remove(newTopic.id);
						}
					} else {
						if (topicMap.containsKey(newTopic.id)) {
							ValvobexTopic curTopic = topicMap.get(newTopic.id);
							curTopic.title = newTopic.title;
							curTopic.time = newTopic.time;
							curTopic.text = newTopic.text;
							// hasNew is raised only when the comment count grows, such as from 4
							// to 6; an equal or lower count leaves the flag unchanged.
							if (newTopic.nComments > curTopic.nComments) {
								curTopic.hasNew = true;
							}
							curTopic.nComments = newTopic.nComments;
							curTopic.nLikes = newTopic.nLikes;
							curTopic.photoUrl = newTopic.photoUrl;
							curTopic.user = newTopic.user;
						} else {
							// New topic created
							curTopics.add(newTopic);
							newTopic.localIsLike = ValvobexPreferences.instance.userInfo.getTopicLiked(newTopic);
							newTopic.hasNew = true;
							topicMap.put(newTopic.id, newTopic);
						}
					}
				}
				if (!ValvobexPreferences.instance.applicationData.fixedTopicsOrder) {
					Collections.sort(curTopics, new Comparator<ValvobexTopic>() {
						@Override
						public int compare(ValvobexTopic arg0, ValvobexTopic arg1) {
							// Comparing arg1 to arg0 reverses the natural order, so the most
							// recent time comes first.
							return arg1.time.compareTo(arg0.time);
						}
					});
				}

				updateNewTopicsNumber();
			}
		});
	}

	/**
	 * Registers the topic only in the map, so it is found by id but never appears in getTopics;
	 * its liked state is looked up by its text.
	 */
	public void addObjectTopic(ValvobexTopic topic) {
		if(topic.text != null) {
			topic.localIsLike = ValvobexPreferences.instance.userInfo.getObjectLiked(topic.text);
		}
		topicMap.put(topic.id, topic);
	}

	/**
	 * -1 means no current topic is selected.
	 */
	private int topicId = -1;

	public void setTopicId(int aTopicId) {
		topicId = aTopicId;
	}

	public int getTopicId() {
		return topicId;
	}

	public void resetTopicId() {
		topicId = -1;
	}

	/**
	 * Gives -1 when no topic id is set or the id is not in the map.
	 */
	public int getTopicChangeNumber() {
		if (topicId != -1) {
			ValvobexTopic topic = topicMap.get(topicId);
			if (topic != null) {
				return topic.changeNumber;
			}
		}

		return -1;
	}

	/**
	 * Hands the topic straight to observers without changing the stored topics.
	 */
	public void onTopicUpdate(ValvobexTopic curTopic, int topicChangeNumber) {
		notifyTopicUpdateObservers(curTopic);
	}
}
