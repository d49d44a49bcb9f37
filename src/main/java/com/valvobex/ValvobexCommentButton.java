/*
 * A clickable layout that shows how many comments an object has and opens the topic screen for it.
 * setCommentObject stores the object and calls getData, which disables the button and shows a
 * progress view while a protocol request runs. A reply with a nonzero topic id stores the count
 * and shows it through displayComments. A zero id, an error or an unsent request schedules getData
 * again. A click passes the stored topic id to ValvobexTopicActivity.
 */
package com.valvobex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.features.chatroom.ValvobexTopicActivity;
import com.valvobex.general.ValvobexResources;

public class ValvobexCommentButton extends RelativeLayout {

	public enum ValvobexCommentObjectType {
		IMAGE,
		VIDEO		
	};	
	
	private LayoutInflater inflater = LayoutInflater.from(getContext());
	
	private String objectId;
	private ValvobexCommentObjectType objectType;
	private String title;
	private String text;
	
	/**
	 * Zero means no topic yet, and getData keeps retrying until a nonzero id arrives.
	 */
	protected int topicId;
	private int numComments;
	private Valvobex valvobex;
	
	/**
	 * Bound to the constructing thread's Looper, so every posted display update and retry runs on
	 * that thread.
	 */
	protected Handler handler = new Handler();
	
	public ValvobexCommentButton(final Context context, AttributeSet attrs) {
		super(context, attrs);
		
		ValvobexResources.instance.initResourceIds(getContext());

		inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_comment_button"), this);

		OnClickListener listener = new OnClickListener() {
			public void onClick(View arg0) {
				// Clicks do nothing until setCommentObject supplies a Valvobex whose activity is
				// non-null.
				if (valvobex != null) {
					Activity a = valvobex.getActivity();
					if (a != null) {
						Intent intent = new Intent(a, ValvobexTopicActivity.class);
						intent.putExtra("topicId", topicId);
						intent.putExtra("isClean", true);
						a.startActivityForResult(intent, 101);						
					}
				}
			}
		};			
		
		setOnClickListener(listener);
	}

	/**
	 * Posting lets callers on any thread use this; it undoes the disabled, in-progress state set
	 * by getData or disable.
	 */
	public void displayComments() {
		
		handler.post(new Runnable() {
			public void run() {

				((TextView) findViewById(ValvobexResources.getResourceId("id/valvobexLikeNumber"))).setText("" + numComments);
				
				setEnabled(true);
				setProgressVisibility(false);
			}			
		});		
	}
		
	public void setCommentObject(Valvobex aValvobex, String aObjectId, ValvobexCommentObjectType aObjectType, String aTitle) {
		objectId = aObjectId;
		objectType = aObjectType;
		title = aTitle;
		text = aObjectId;
		
		valvobex = aValvobex;
				
		getData();				
	}
	
	/**
	 * Each call builds a new protocol wrapper, and retries have no limit.
	 */
	private void getData() {
		setEnabled(false);
		setProgressVisibility(true);
				
		ValvobexProtocolWrapper aProtocol = new ValvobexProtocolWrapper(new ValvobexEventListener() {
			public void gotChatroomData(int aTopicId, int nComments) {
				topicId = aTopicId;
				
				// For example, topic 0 schedules getData again after 3000 ms, while topic 42 with
				// 5 comments stores and shows 5.
				if (topicId == 0) {
					retry(3000);
				} else {
					numComments = nComments;
					handler.post(new Runnable() {
						public void run() {
							displayComments();							
						}			
					});
				}
			}
			public void onError(String error) {
				retry(3000);
			}				
		} );
		
		boolean didSend = aProtocol.getChatroomData(objectId, objectType, title, text);
		// An unsent request is retried after 1000 ms, sooner than an error or a zero topic.
		if (!didSend) {
			retry(1000);
		}		
	}
	
	private void retry(int millis) {
		handler.postDelayed(new Runnable() {
			public void run() {
				getData();
			}
		}, millis);			
	}
	
	private void setProgressVisibility(boolean progress) {
		if (progress) {
			findViewById(ValvobexResources.getResourceId("id/valvobexLikeNumber")).setVisibility(View.GONE);
			findViewById(ValvobexResources.getResourceId("id/valvobexLikeProgress")).setVisibility(View.VISIBLE);
		} else {			
			findViewById(ValvobexResources.getResourceId("id/valvobexLikeNumber")).setVisibility(View.VISIBLE);			
			findViewById(ValvobexResources.getResourceId("id/valvobexLikeProgress")).setVisibility(View.GONE);
		}		
	}
	
	/**
	 * Only stores the values; they appear when displayComments runs.
	 */
	public void setData(int aTopicId, int nComments) {
		topicId = aTopicId;
		numComments = nComments;
	}
	
	/**
	 * Same loading state as getData, without sending a request.
	 */
	public void disable() {
		setEnabled(false);
		setProgressVisibility(true);	
	}
	
	
}
