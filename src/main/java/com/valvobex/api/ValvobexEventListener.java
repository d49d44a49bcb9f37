package com.valvobex.api;

import java.util.Date;
import java.util.List;

/**
 * Listener invoked on an action undertaken by the {@link ValvobexProtocolWrapper} class.
 * 
 */
public abstract class ValvobexEventListener {	

	public void onError(String error) {}

	/**
	 * Invoked when a user was successfully created in Valvobex application.
	 * @param userId The internal app user id created.
	 */
	public void onUserCreated(String userId) {}
	
	public void onDeviceCreated(String deviceId) {}
	
	public void gotUrl(String activationUrl) {}
	
	/**
	 * Invoked when messages are received from the server (activity feed messages or topic messages).
	 * @param messages The list of messages updated or created by the server.
	 */
	public void gotFeedMessages(List<ValvobexFeedMessage> messages, List<ValvobexLikeObject> likes) {}
	
	/**
	 * Invoked with a chat created or updated on the server. 
	 * @param chat A Chat object containing messages and participants.
	 */
	public void gotChat(ValvobexChat chat) {}
	
	public void gotApplicationData(ValvobexApplicationData applicationData) {}

	public void gotOneFeed(ValvobexFeedMessage message) {}
	
	public void gotUsers(List<ValvobexUser> user) {}
	
	public void gotSocialNetworkUsers(List<ValvobexSocialNetworkUser> facebookUsers) {}
	
	public void onDone() {}

	public void gotChats(List<ValvobexChat> chats) {}

	public void gotTopics(int maxMessagesChangeNumber, List<ValvobexTopic> topics) {}

	public void gotTopic(ValvobexTopic topic, List<ValvobexAdPlacement> adsPlacements) {}
	
	public void gotUpdate(List<ValvobexMessage> messages, int maxMessagesChangeNumber,
			List<ValvobexFeedMessage> feeds, int maxFeedsChangeNumber,
			List<ValvobexLikeObject> likes, int maxLikesChangeNumber, 
			List<ValvobexTopic> topics, int maxTopicsChangeNumber, 
			ValvobexTopic topic, int topicChangeNumber, 
			Integer activityCount, Integer coins, Float score) {};

	public void gotUser(ValvobexUser user, Date lastUpdateTime) {}

	public void onNetworkWarning() {}

	public void gotLikes(ValvobexLikeObject likeObject) {}

	public void gotAppAds(List<ValvobexAppAd> appAds) {}

	public void gotQuizzes(List<ValvobexQuiz> quizzes, Integer nLockedCoins) {}

	public void gotQuiz(ValvobexQuiz quiz) {}

	public void gotScores(List<ValvobexScore> topScores, List<ValvobexScore> aroundUserScores) {};
			
	public void gotId(int id) {};
	public void gotChatroomData(int topicId, int nComments) {}

	public void gotStickerPacks(List<ValvobexStickerPack> stickerPacks) {}
	public void gotStickerPack(ValvobexStickerPack stickerPack) {};
	
}
