/*
 * Callbacks for newly received topics, or an update to one passed topic.
 */
package com.valvobex.controller;

import com.valvobex.api.ValvobexTopic;

public interface ValvobexChatroomControllerObserver {
	public void gotNewTopics();

	public void gotTopicUpdate(ValvobexTopic curTopic);
}
