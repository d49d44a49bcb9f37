/*
 * Feeds a chat conversation into an Android list, one row per message, drawn with the newest
 * messages at the bottom. The activity hands in the message list through setMessages. getCount
 * caps how many rows appear at a number of pages, and increasePagesShown raises that cap. getView
 * reads the list in reverse index order. For each row it picks the left or right bubble layout and
 * the day header, then calls setMessageContent to fill in text, a sticker or an image. getView and
 * getCount both lock on the message list object itself.
 */
package com.valvobex.features.inbox;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvobex.api.ValvobexMessage;
import com.valvobex.api.ValvobexUser;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexCachedImageFetcher;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.ValvobexImageRepositoryListener;
import com.valvobex.utils.ValvobexTimeUtils;
import com.valvobex.utils.ValvobexUserRepository;

import java.util.List;

public class ValvobexChatAdapter extends BaseAdapter {
	/**
	 * Used to start loading earlier messages when the row at the top is tapped.
	 */
	private ValvobexChatActivity activity;
	private LayoutInflater inflater;
	
	/**
	 * Number of pages of maxMessagesPerUpdate messages that may be shown; starts at one.
	 */
	private int nPagesShown;
	
	private List<ValvobexMessage> messages;
	/**
	 * Passed to every image request so rows can be refreshed after an image arrives; it is built
	 * for this adapter in the constructor.
	 */
	private ValvobexImageRepositoryListener updateListListener;
	
	public ValvobexChatAdapter(ValvobexChatActivity activity) {
		this.activity = activity;
		nPagesShown = 1;
		inflater = LayoutInflater.from(activity);
		updateListListener = ValvobexDisplayUtils.getUpdateListListener(activity, this);
	}

	/**
	 * Stores the caller's list as given, so the caller and this adapter share one list and one
	 * lock.
	 */
	public void setMessages(List<ValvobexMessage> aMessages) {
		if (aMessages == null) {
			messages = null;
		}
		else {
			messages = aMessages;
		}
	}
	
	public List<ValvobexMessage> getMessages() {
			return messages;
	}
	
	/**
	 * The count grows by maxMessagesPerUpdate the next time the list view calls getCount.
	 */
	public void increasePagesShown() {
		nPagesShown++;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ValvobexMessage curMessage;
		ValvobexMessage prevMessage = null;
		synchronized (messages) {
			// Rows map to list indexes in reverse within the count. With a count of 5, position 0
			// reads index 4 and position 1 reads index 3. The previous row's message, at index
			// realPosition + 1, is the one drawn just above.
			final int realPosition = getCount() - 1 - position;
			curMessage = messages.get(realPosition);
			if (position > 0) {
				prevMessage = messages.get(realPosition + 1);
			}
		}

		boolean isSender = false;
		
		if (convertView == null) {
			convertView = inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_chat_item"), null);
		}
		
		// The "load earlier" control shows only on the top row, and only once the list holds at
		// least one full update's worth of messages.
		if ((position == 0) && (messages.size() >= ValvobexPreferences.instance.applicationData.maxMessagesPerUpdate)) {
			convertView.findViewById(ValvobexResources.getResourceId("id/valvobexChatLoadEarlier")).setVisibility(View.VISIBLE);
			convertView.findViewById(ValvobexResources.getResourceId("id/valvobexChatLoadEarlier")).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					activity.getEarlierMessages();
				}
			});
		}
		else {
			convertView.findViewById(ValvobexResources.getResourceId("id/valvobexChatLoadEarlier")).setVisibility(View.GONE);
		}
		
		ValvobexMessage message = curMessage;
		
		ValvobexUser sender = ValvobexUserRepository.instance.getUser(message.senderIdentifier);
		
		// A message counts as the user's own only if it has a sender identifier with a user id and
		// the repository's user reports isMe. Otherwise it is drawn on the left.
		if ((message.senderIdentifier != null) && 
				(message.senderIdentifier.userId != null) && 
				(sender != null) &&
				(sender.isMe())) {
			isSender = true;
		}
		
		boolean shouldDisplayDate = true;
		if (prevMessage != null) {
			long prevTime = ValvobexTimeUtils.getClientTime(prevMessage.time);
			// Rounds down to a multiple of 86,400,000 ms, so 90,000,000 becomes 86,400,000. Two
			// messages share a header when they fall within the same such block.
			long prevClientDate = prevTime - (prevTime % (24 * 3600 * 1000));
			
			long curTime = ValvobexTimeUtils.getClientTime(message.time);
			long curClientDate = curTime - (curTime % (24 * 3600 * 1000));
			
			if (prevClientDate == curClientDate) {
				shouldDisplayDate = false;
			}
		}
		
		View timeView = convertView.findViewById(ValvobexResources.getResourceId("id/valvobexChatItemTime"));
		if (shouldDisplayDate) {
			timeView.setVisibility(View.VISIBLE);
			TextView timeText = (TextView) convertView.findViewById(ValvobexResources.getResourceId("id/valvobexChatItemTimeText"));
			timeText.setText(ValvobexTimeUtils.getClientDate(message.time));
		}
		else {
			timeView.setVisibility(View.GONE);
		}
		
		// Other people's messages use the left layout with the views ending in 1. Own messages use
		// the right layout with the views ending in 2. The visibility of both layouts is set each
		// time because convertView may be a recycled row.
		if (!isSender) {
			convertView.findViewById(ValvobexResources.getResourceId("id/valvobexChatItemLeftLayout")).setVisibility(View.VISIBLE);
			convertView.findViewById(ValvobexResources.getResourceId("id/valvobexChatItemRightLayout")).setVisibility(View.GONE);
			TextView messageText = (TextView) convertView.findViewById(ValvobexResources.getResourceId("id/scringoChatItemMessage1"));
			ImageView messageSticker = (ImageView) convertView.findViewById(ValvobexResources.getResourceId("id/scringoChatItemSticker1"));
			ImageView messageImage = (ImageView) convertView.findViewById(ValvobexResources.getResourceId("id/scringoChatItemImage1"));
			View messageImageLayout = convertView.findViewById(ValvobexResources.getResourceId("id/scringoChatItemImageLayout1"));
			ProgressBar messageImageProgress = (ProgressBar) convertView.findViewById(ValvobexResources.getResourceId("id/scringoChatItemImageProgress1"));
			setMessageContent(message, messageText, messageSticker, messageImage, messageImageLayout, messageImageProgress);
			TextView timeText = (TextView) convertView.findViewById(ValvobexResources.getResourceId("id/scringoChatItemTime1"));
			timeText.setText(ValvobexTimeUtils.getServerTimeIntervalString(message.time));
		}
		else {
			convertView.findViewById(ValvobexResources.getResourceId("id/valvobexChatItemLeftLayout")).setVisibility(View.GONE);
			convertView.findViewById(ValvobexResources.getResourceId("id/valvobexChatItemRightLayout")).setVisibility(View.VISIBLE);
			TextView messageText = (TextView) convertView.findViewById(ValvobexResources.getResourceId("id/scringoChatItemMessage2"));
			ImageView messageSticker = (ImageView) convertView.findViewById(ValvobexResources.getResourceId("id/scringoChatItemSticker2"));
			ImageView messageImage = (ImageView) convertView.findViewById(ValvobexResources.getResourceId("id/scringoChatItemImage2"));
			View messageImageLayout = convertView.findViewById(ValvobexResources.getResourceId("id/scringoChatItemImageLayout2"));
			ProgressBar messageImageProgress = (ProgressBar) convertView.findViewById(ValvobexResources.getResourceId("id/scringoChatItemImageProgress2"));
			setMessageContent(message, messageText, messageSticker, messageImage, messageImageLayout, messageImageProgress);
			TextView timeText = (TextView) convertView.findViewById(ValvobexResources.getResourceId("id/scringoChatItemTime2"));
			timeText.setText(ValvobexTimeUtils.getServerTimeIntervalString(message.time));
		}
		
		return convertView;
	}

	/**
	 * Chooses the content kind from contentType. "sticker" and "image" get image views, and
	 * anything else, including null, is shown as text. Each branch sets visibility on all three
	 * views, so a recycled row never keeps content from the previous kind.
	 */
	private void setMessageContent(ValvobexMessage message, TextView messageText, ImageView messageSticker, ImageView messageImage, View messageImageLayout, ProgressBar messageImageProgress) {
		if ((message.contentType != null) && (message.contentType.equals("sticker"))) {
			messageText.setVisibility(View.GONE);
			messageImageLayout.setVisibility(View.GONE);
			messageSticker.setVisibility(View.VISIBLE);

			// A cached bitmap is shown at once. Otherwise getImage is asked to load it, and the
			// view is cleared when that returns false so a recycled row does not show an old
			// sticker.
			Bitmap fromCache = ValvobexCachedImageFetcher.getFromCache(activity, message.message);
			if (fromCache == null) {
				boolean ret = ValvobexDisplayUtils.getImage(message.message, messageSticker, updateListListener);
				if (!ret) {
					messageSticker.setImageBitmap(null);
				}
			}
			else {
				messageSticker.setImageBitmap(fromCache);
			}
		}
		else if ((message.contentType != null) && (message.contentType.equals("image"))) {
			messageText.setVisibility(View.GONE);
			messageImageLayout.setVisibility(View.VISIBLE);
			messageSticker.setVisibility(View.GONE);
			
			// With no message string but a bitmap held on the message, the bitmap is shown with
			// the progress indicator visible.
			if (message.message == null) {
				if (message.bitmap != null) {
					messageImageProgress.setVisibility(View.VISIBLE);
					messageImage.setImageBitmap(message.bitmap);
				}
			}
			else {
				messageImageProgress.setVisibility(View.GONE);
				if (message.message.endsWith(".jpg")) {
					// Requests the small version of a .jpg. For example, "pic.jpg" becomes
					// "pic_small.jpg". Strings that do not end in ".jpg" load nothing here.
					String imageUrl = message.message.substring(0, message.message.length() - 4) + "_small.jpg";
					boolean ret = ValvobexDisplayUtils.getImage(imageUrl, messageImage, updateListListener);
					if (!ret) {
						messageImage.setImageBitmap(null);
					}
				}
			}
		}
		else {
			messageText.setVisibility(View.VISIBLE);
			messageSticker.setVisibility(View.GONE);
			messageImageLayout.setVisibility(View.GONE);
			messageText.setText(message.message);
		}
	}

	@Override
	public int getCount() {
		int count;
		if (messages == null) {
			count = 0;
		}
		else {
			synchronized (messages) {
				int nMessages = messages.size();
				// For example, with maxMessagesPerUpdate of 20 and two pages, 35 messages give 35
				// rows and 50 messages give 40.
				int maxToShow = nPagesShown * ValvobexPreferences.instance.applicationData.maxMessagesPerUpdate;
				count = Math.min(nMessages, maxToShow);
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
}
