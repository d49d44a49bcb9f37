/*
 * Shows one chatroom topic with its comments and lets a signed-in user post text, stickers and
 * photos to it. onCreate looks up the topic in the chatroom controller by the "topicId" extra,
 * then requests it from the server. The reply either builds the header and adapter from scratch
 * (clean mode, where the topic may not be cached) or replaces the cached comments. Later pushes
 * arrive through gotTopicUpdate, which appends, re-sorts and redraws on the UI thread. The
 * observers registered in onCreate are removed in onDestroy, which also resets the controller's
 * current topic id.
 */
package com.valvobex.features.chatroom;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.valvobex.api.ValvobexAdPlacement;
import com.valvobex.api.ValvobexAppAd;
import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexSticker;
import com.valvobex.api.ValvobexTopic;
import com.valvobex.api.ValvobexTopic.Comment;
import com.valvobex.controller.ValvobexAppAdsController;
import com.valvobex.controller.ValvobexChatroomController;
import com.valvobex.controller.ValvobexChatroomControllerObserver;
import com.valvobex.controller.ValvobexController;
import com.valvobex.events.ValvobexEventLogger;
import com.valvobex.features.ValvobexFeatureActivity;
import com.valvobex.features.keyboard.ValvobexKeyboardHelper;
import com.valvobex.features.keyboard.ValvobexKeyboardListener;
import com.valvobex.features.keyboard.ValvobexStickerController;
import com.valvobex.features.keyboard.ValvobexStickerControllerObserver;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.ValvobexImageUtils;
import com.valvobex.utils.ValvobexLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ValvobexTopicActivity extends ValvobexFeatureActivity implements ValvobexChatroomControllerObserver, ValvobexKeyboardListener, ValvobexStickerControllerObserver {
    private ListView listView;
    private EditText editText;
    private ValvobexTopic topic;
    private ValvobexTopicAdapter adapter;
    private ValvobexTopicHeaderView header;
    private ValvobexKeyboardHelper keyboardHelper;
    /**
     * Read from the intent. When true, a topic missing from the controller is allowed, and the
     * header and adapter are built only once the server reply arrives.
     */
    private boolean isClean;
    
    //- Initialization/Clean up
    ////////////////////////////////////////////////////////////////////////
    
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        
        setContentView(ValvobexResources.getResourceId("layout/valvobex_topic"));
        // Registration happens before the early finish below, so the unregister calls in onDestroy
        // always have a matching registration.
        ValvobexChatroomController.registerObserver(this);
        ValvobexStickerController.registerObserver(this);
        
        // The intent must carry a "topicId" extra holding an Integer; without it the cast or the
        // unboxing throws.
        final int topicId = (Integer) this.getIntent().getExtras().get("topicId");
        isClean = this.getIntent().getExtras().getBoolean("isClean", false);

        topic = ValvobexChatroomController.instance.getTopicById(topicId);
        // In a normal launch with no cached topic there is nothing to show, so the activity
        // closes. In clean mode the fetch below supplies the topic.
        if (topic == null && !isClean) {
            finish();
            return;
        }
        
        ValvobexEventLogger.instance.addFeatureViewedEvent("blog", topicId);

        initTitleBar(null, "Post");
        
        listView = (ListView) this.findViewById(ValvobexResources.getResourceId("id/valvobexList"));
        
		// When there is no topic yet, header and adapter stay null here; gotTopic creates them
		// later.
		if(topic != null)
		{
	        header = new ValvobexTopicHeaderView(this, topic, isClean);
	        listView.addHeaderView(header);
	        
	        adapter = new ValvobexTopicAdapter(this, topic);
	        listView.setAdapter(adapter);
		}
		
        editText = (EditText) this.findViewById(ValvobexResources.getResourceId("id/valvobexChatEditText"));

        //
        // Send button
        //
        this.findViewById(ValvobexResources.getResourceId("id/valvobexChatSend")).setOnClickListener(new View.OnClickListener() {
            public void onClick( View v ) {
            	// Empty text is dropped by onComposeResult. The field is cleared and the keyboard
            	// hidden even when nothing was sent, for example for a user who is not signed in.
            	onComposeResult( editText.getText().toString(), null );
                editText.setText( "" );
                InputMethodManager imm = (InputMethodManager) ValvobexTopicActivity.this.getSystemService(android.content.Context.INPUT_METHOD_SERVICE); 
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });
        
        // The reply is handled inside runOnUiThread because the handling replaces the header and
        // adapter of the list view.
        ValvobexEventListener listener = new ValvobexEventListener() {
            public void gotTopic(final ValvobexTopic aTopic, final List<ValvobexAdPlacement> adsToDisplay)
            {
                runOnUiThread( new Runnable() {
                    public void run() {
                        // In clean mode the reply becomes the topic. The old header is swapped
                        // out, a fresh adapter is built, and the topic is handed to the chatroom
                        // controller so that later lookups by id find it.
                        if (isClean) {
                            topic = aTopic;
                            
                            if (topic != null) {
                                listView.removeHeaderView(header);
                                header = new ValvobexTopicHeaderView(ValvobexTopicActivity.this, topic, isClean);
                                // If adding the header fails, the failure is only logged, so the
                                // comments still load without the header.
                                try {
                                	listView.addHeaderView(header);
                                } catch(Throwable th){
                                	ValvobexLogger.e("addHeaderView failed", th);
                                }
                                
                                adapter = new ValvobexTopicAdapter(ValvobexTopicActivity.this, topic);
                                listView.setAdapter(adapter);

                                ValvobexChatroomController.instance.addObjectTopic(topic);
                                refreshComments();
                            }
                        } else {
                            if (topic != null) {
                                // In a normal launch the cached comment list is emptied and
                                // refilled from the reply, so a reply never doubles comments
                                // already held. hasNew is cleared once the topic has been fetched.
                                topic.comments = new ArrayList<ValvobexTopic.Comment>();
                                updateTopicComments(aTopic, false);
                                topic.hasNew = false;
                            }
                        }

                        // An ad is used only when the first placement has type 0 and the ads
                        // controller allows a native ad. It is shown at that placement's position.
                        if (adapter != null && adsToDisplay != null && adsToDisplay.size() > 0 &&
                            adsToDisplay.get(0).type == 0 &&
                            ValvobexAppAdsController.instance.shouldDisplayNativeAd()) {

                            ValvobexAppAd ad = ValvobexAppAdsController.instance.consumeNativeAd();
                            if (ad != null)
                            {
                                adapter.setAppAd(ad, adsToDisplay.get(0).position);
                                updateList(false);
                            }
                        }

                        // Records the open topic in the controller; onDestroy resets it.
                        ValvobexChatroomController.instance.setTopicId(aTopic.id);
                        ValvobexDisplayUtils.setProgressBar(ValvobexTopicActivity.this, false);
                    }
                });
            }
        };
        ValvobexProtocolWrapper protocolWrapper = new ValvobexProtocolWrapper(listener);
        // getEarlierMessages calls the same request with the id of the last comment in place of 0.
        protocolWrapper.getTopic(topicId, isClean, 0);
        
        // The progress bar is switched off again by the gotTopic handler or by updateList.
        ValvobexDisplayUtils.setProgressBar(this, true);
        
        keyboardHelper = new ValvobexKeyboardHelper(this, editText, this);
        keyboardHelper.init();
    }
    
    @Override
    public void onBackPressed() {
        // While isSpecialKeyboardOpen reports true, back does not leave the activity.
        if (!keyboardHelper.isSpecialKeyboardOpen()) {
            super.onBackPressed();
        }
    }
    
    /**
     * Shared by the send button, which passes a null contentType, and stickerClicked, which passes
     * "sticker". A missing or anonymous user gets the sign-in dialog, and null text, empty text or
     * no topic is ignored. Nothing is added to the list here: onDone asks valvobexAgent to update
     * now and, when activity sharing is on, also adds and sends a feed entry.
     */
    protected void onComposeResult( String comment, String contentType) {
        if (ValvobexPreferences.instance.user != null && !ValvobexPreferences.instance.user.isAnonymous()) {
            
            if (topic != null && comment != null && !comment.equals("")) {
                
                ValvobexEventListener listener = new ValvobexEventListener() {
                    public void onDone() {
                        ValvobexTopicActivity.this.valvobexAgent.updateNow();
                        
                        if (ValvobexPreferences.instance.shareActivities) {
                            ValvobexController.instance.addFeed();
                            new ValvobexProtocolWrapper(null).sendCommentFeed(topic.id);
                        }
                    }
                };
                
                ValvobexProtocolWrapper protocolWrapper = new ValvobexProtocolWrapper(listener);
                protocolWrapper.addComment(topic.id, comment, contentType);
                
                // Logged as soon as the request starts, without waiting for onDone.
                ValvobexEventLogger.instance.addEvent("blog", "comment-posted", topic.id);
            }
        } else {
            ValvobexDisplayUtils.displaySignInDialog(this, getString(ValvobexResources.getResourceId("string/valvobex_text_sign_in_action_message")));
        }
    }

    public void gotNewTopics() {
    }

    /**
     * Can be called from any thread because the work is posted to the UI thread. It needs a
     * non-null adapter.
     */
    protected void updateList(final boolean scrollDown) {
        runOnUiThread( new Runnable() {
            public void run() {
                adapter.notifyDataSetChanged();
                ValvobexDisplayUtils.setProgressBar(ValvobexTopicActivity.this, false);
                if (scrollDown) {
                    scrollToNewest();
                }
            }
        });
    }
    
    public void openCommentEditText() {
        InputMethodManager imm = (InputMethodManager) ValvobexTopicActivity.this.getSystemService(android.content.Context.INPUT_METHOD_SERVICE); 
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
    
    //- chat room updates from controller
    ////////////////////////////////////////////////////////////////////////
    
    private void updateTopicComments(ValvobexTopic aTopic, boolean withScroll) {
        // Updates for any other topic id are ignored. New comments are appended, then re-sorted by
        // refreshComments.
        if (topic != null && topic.id == aTopic.id) {
            topic.changeNumber = aTopic.changeNumber;
            topic.comments.addAll(aTopic.comments);
            
            boolean isAnyFromMe = false;
            
            // The list scrolls only if the update holds a comment by the current user. For
            // example, a push with comments from two other users redraws the list without moving
            // it.
            if (withScroll) {
                for (Comment comment : aTopic.comments) {
                    if (comment.user.isMe()) {
                        isAnyFromMe = true;
                        break;
                    }
                }
            }
            
            refreshComments();
            updateList(isAnyFromMe && withScroll);
        }
    }
    
    
    private void refreshComments() {
        // Ids run ascending (oldest first) unless chatroomTopNewest is set. For example, ids 3, 1,
        // 2 become 1, 2, 3, or 3, 2, 1 with newest on top.
        final boolean topNewest = ValvobexPreferences.instance.applicationData.chatroomTopNewest;
        
        Comparator<Comment> compare = new Comparator<Comment>() {
            public int compare(Comment o1, Comment o2) {
                return !topNewest ? (o1.id < o2.id ? -1:1) :  o1.id > o2.id ? -1:1;
            }
        };

        Collections.sort(topic.comments, compare);
		
        // Each sort also refreshes the local like flag from the stored user info, so comments just
        // merged in show the right like state.
        for (Comment comment : topic.comments) {
            comment.localIsLike = ValvobexPreferences.instance.userInfo.getTopicCommentLiked(topic.id, comment);
        }
		
    }
   
    /**
     * Server pushes take the same path as the first load, but with scrolling allowed.
     */
    public void gotTopicUpdate(final ValvobexTopic aTopic) {
        updateTopicComments(aTopic, true);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ValvobexChatroomController.unregisterObserver(this);
        ValvobexStickerController.unregisterObserver(this);
        if (topic != null) {
            // The topic's changeNumber is reset to -1 when the activity is destroyed.
            topic.changeNumber = -1;
        }
        ValvobexChatroomController.instance.resetTopicId();
    }
    
    //- Utilities
    ////////////////////////////////////////////////////////////////////////
    
    public void scrollToNewest() {
        // With newest on top the newest comment is row 0; otherwise it is the last adapter row.
        if (ValvobexPreferences.instance.applicationData.chatroomTopNewest) {
            final int count = adapter.getCount();
            if (count > 0) {
                listView.setSelection(0);
            }
        } else {
            final int count = adapter.getCount();
            if (count > 0) {
                listView.setSelection(count - 1);
            }
        }
    }

    @Override
    public void stickerClicked(ValvobexSticker sticker) {
        // The sticker's URL is sent as the comment text, with content type "sticker".
        onComposeResult(sticker.url, "sticker");
    }
    
    public void statusChanged() {
        runOnUiThread( new Runnable() {
            public void run() {
                // Sticker packs are reloaded on the UI thread when the sticker controller reports
                // a change.
                keyboardHelper.setStickerPacks();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 104 with RESULT_OK is handled. The sign-in check is repeated because
        // the picker result can arrive for a user who is not signed in.
        if (resultCode == RESULT_OK && requestCode == 104) {
            if (ValvobexPreferences.instance.user != null && !ValvobexPreferences.instance.user.isAnonymous()) {
                Bitmap bitmap = keyboardHelper.getPhotoFromIntent(this, data);
                if (bitmap != null && topic != null) {
                    // The full-size encoding is taken before the bitmap variable is replaced by
                    // the scaled copy. Swapping these steps would upload the small image twice.
                    String base64 = ValvobexImageUtils.imageToBase64(bitmap);
                    bitmap = ValvobexImageUtils.scaleAndCrop(bitmap,  ValvobexImageUtils.ResizeMode.SMALL);
                    String smallBase64 = ValvobexImageUtils.imageToBase64(bitmap);
                    // A local comment is shown straight away at index 0, whatever the sort order,
                    // with the current user and a time adjusted by timeDiff. Its text is empty
                    // until the upload returns a URL.
                    final Comment comment = new ValvobexTopic.Comment();
                    comment.bitmap = bitmap;
                    comment.contentType = "image";
                    comment.user = ValvobexPreferences.instance.user;
                    comment.time = new Date(System.currentTimeMillis() - ValvobexPreferences.instance.timeDiff);
                    topic.comments.add(0, comment);
                    adapter.notifyDataSetChanged();
                    
                    ValvobexEventListener eventListener = new ValvobexEventListener() {
                        // The returned URL becomes the comment's text, and the list is redrawn on
                        // the UI thread.
                        public void gotUrl(String aUrl) {
                            comment.text = aUrl;
                            runOnUiThread( new Runnable() {
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    };
                    new ValvobexProtocolWrapper(eventListener).addImageComment(base64, smallBase64, topic.id);
                }
            } else {
                ValvobexDisplayUtils.displaySignInDialog(this, getString(ValvobexResources.getResourceId("string/valvobex_text_sign_in_action_message")));
            }
        }
    }
    
    public void getEarlierMessages() {
        // Passes the id of the last comment as the request offset. With newest on top that is the
        // oldest comment, for example 7 from ids 9, 8, 7. The list must not be empty, since
        // get(-1) throws.
        final int changeNumber = topic.comments.get(topic.comments.size() -1).id;
        ValvobexDisplayUtils.setProgressBar(this, true);
        ValvobexEventListener listener = new ValvobexEventListener() {
            public void gotTopic(ValvobexTopic aTopic, List<ValvobexAdPlacement> adsToDisplay)
            {
                // Older comments are appended as the server returns them, without refreshComments,
                // so they are not re-sorted and their like flags are not refreshed.
                topic.comments.addAll(aTopic.comments);
                updateList(false);
            }
        };
        ValvobexProtocolWrapper protocolWrapper = new ValvobexProtocolWrapper(listener);
        protocolWrapper.getTopic(topic.id, false, changeNumber);
    }
}
