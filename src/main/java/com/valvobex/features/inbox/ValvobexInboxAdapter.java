package com.valvobex.features.inbox;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvobex.api.ValvobexChat;
import com.valvobex.api.ValvobexMessage;
import com.valvobex.api.ValvobexUser;
import com.valvobex.controller.ValvobexInboxController;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexAppImage;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.ValvobexImageRepositoryListener;
import com.valvobex.utils.ValvobexTimeUtils;
import com.valvobex.utils.ValvobexUserRepository;

import java.util.List;

/**
 * The adapter handles the chats list in the inbox.
 */
public class ValvobexInboxAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ViewHolder viewHolder;
	private ValvobexInboxActivity activity;
	private ValvobexImageRepositoryListener updateListListener;

	public ValvobexInboxAdapter(ValvobexInboxActivity activity) {
		this.inflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.updateListListener = ValvobexDisplayUtils.getUpdateListListener(activity, this);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = (ViewGroup) inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_inbox_item"), null);

			viewHolder = new ViewHolder();
			viewHolder.userImage = (ImageView) convertView.findViewById(ValvobexResources.getResourceId("id/valvobexUserImage"));
			viewHolder.appImage = (ValvobexAppImage) convertView.findViewById(ValvobexResources.getResourceId("id/valvobexInboxAppImage"));
			viewHolder.text1 = (TextView) convertView.findViewById(ValvobexResources.getResourceId("id/scringoText1"));
			viewHolder.text2 = (TextView) convertView.findViewById(ValvobexResources.getResourceId("id/scringoText2"));
			viewHolder.time = (TextView) convertView.findViewById(ValvobexResources.getResourceId("id/valvobexTime"));
			viewHolder.badge = (TextView) convertView.findViewById(ValvobexResources.getResourceId("id/valvobexBadge"));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ValvobexChat chat = ValvobexInboxController.instance.getChats().get(position);

		ValvobexUser chatUser = ValvobexUserRepository.instance.getUser(chat.userIdentifier);

		// set the user or app image
		if (chat.isSystem || chatUser.isSystem()) {
			viewHolder.userImage.setVisibility(View.GONE);
			viewHolder.appImage.setVisibility(View.VISIBLE);
			viewHolder.appImage.setImageBackground();
			viewHolder.appImage.setImage(updateListListener);
		} else {
			viewHolder.userImage.setVisibility(View.VISIBLE);
			viewHolder.appImage.setVisibility(View.GONE);
			ValvobexDisplayUtils.getUserImage(chatUser, viewHolder.userImage, updateListListener);
		}

		if (chat.messages.size() != 0) {
			ValvobexMessage message = chat.messages.get(0);

			// set the 1st line name
			if (chat.isSystem && message.messageName != null && !message.messageName.equals("")) viewHolder.text1.setText(message.messageName);
			else viewHolder.text1.setText(ValvobexDisplayUtils.getDisplayName(chatUser));
			viewHolder.text1.setTextColor(ValvobexDisplayUtils.getLeadingColor());

			// set the 2nd line message
			if (message.contentType != null && message.contentType.equals("sticker")) {
				viewHolder.text2.setText(activity.getString(ValvobexResources.getResourceId("string/valvobex_text_sticker")));
			} else if (message.contentType != null && message.contentType.equals("image")) {
				viewHolder.text2.setText(activity.getString(ValvobexResources.getResourceId("string/valvobex_text_image")));
			} else viewHolder.text2.setText(message.message);

			// set the time
			viewHolder.time.setText(ValvobexTimeUtils.getServerTimeIntervalString(message.time));

			// update the new messages number
			int nNewMessages = ValvobexPreferences.instance.userInfo.getNumberOfNewMessages(chat);
			if (nNewMessages == 0) {
				viewHolder.badge.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.badge.setVisibility(View.VISIBLE);
				viewHolder.badge.setText(nNewMessages + "");
			}
		}

		return convertView;
	}

	@Override
	public int getCount() {
		List<ValvobexChat> chats = ValvobexInboxController.instance.getChats();
		return chats == null ? 0 : chats.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	static private class ViewHolder {
		public ImageView userImage;
		public ValvobexAppImage appImage;
		public TextView text1;
		public TextView text2;
		public TextView time;
		public TextView badge;
	}
}
