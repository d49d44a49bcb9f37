/*
 * Shows social-network users in a list, with an invite button on each row, and filters them by
 * first-name or last-name prefix while the hosting activity's search is on. getCount chooses
 * between the full list given to setUsers and a filtered list that it rebuilds from the search box
 * text on every call. getItem reads the same list, so positions match the filtered list built by
 * the latest getCount. Rows are reused through a holder kept in each row's tag.
 */
package com.valvobex.features.invite;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvobex.api.ValvobexSocialNetworkUser;
import com.valvobex.events.ValvobexEventLogger;
import com.valvobex.facebook.ValvobexFacebookAgent;
import com.valvobex.features.ValvobexFollowButton;
import com.valvobex.general.ValvobexResources;
import com.valvobex.twitter.ValvobexTwitterAgent;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.ValvobexImageRepositoryListener;

import java.util.ArrayList;
import java.util.List;

public class ValvobexSocialUserAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ValvobexInviteActivity activity;
	private List<ValvobexSocialNetworkUser> users;
	private List<ValvobexSocialNetworkUser> searchedUsers = new ArrayList<ValvobexSocialNetworkUser>();
	/**
	 * Holds the holder of the row bound most recently; each getView call overwrites it.
	 */
	private ViewHolder viewHolder;
	private String network;

	private ValvobexImageRepositoryListener updateListListener;
	
	public ValvobexSocialUserAdapter(ValvobexInviteActivity activity, String network) {
		inflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.network = network;

		// Built from the activity and this adapter, then passed to every image load in getView.
		updateListListener = ValvobexDisplayUtils.getUpdateListListener(activity, this);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a new row inflates the layout and looks up its child views; a recycled row reuses
		// the holder saved in its tag, so findViewById is not repeated.
		if (convertView == null) {
			convertView = (ViewGroup) inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_user_item"), null);

			viewHolder = new ViewHolder();
			viewHolder.followButton = (ValvobexFollowButton) convertView.findViewById(ValvobexResources.getResourceId("id/valvobexListItemFollow"));
			viewHolder.userImage = (ImageView) convertView.findViewById(ValvobexResources.getResourceId("id/valvobexListItemImage"));
			viewHolder.text1 = (TextView) convertView.findViewById(ValvobexResources.getResourceId("id/scringoListItemText1"));

			convertView.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final ValvobexSocialNetworkUser user = (ValvobexSocialNetworkUser) getItem(position);

		ValvobexFollowButton followButton = viewHolder.followButton;
		followButton.setInvite(activity, network);

		// The listener is replaced on every bind because a recycled row may have shown another
		// user; the final user captured here belongs to this position.
		followButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// For any network other than "facebook" or "twitter", a click does nothing; only
				// the twitter path logs an "invite-sent" event.
				if (network.equals("facebook")) {
					ValvobexFacebookAgent.instance.invite(activity, user.userId);
				} else if (network.equals("twitter")) {
					ValvobexTwitterAgent.instance.invite(activity, user.screenName);
					ValvobexEventLogger.instance.addEvent("invite-sent", "unknown");
				}
			}
		});
		
		ValvobexDisplayUtils.getSocialNetworkUserImage(user, viewHolder.userImage, updateListListener);
		viewHolder.text1.setText(ValvobexDisplayUtils.getSocialDisplayName(user));
		viewHolder.text1.setTextColor(ValvobexDisplayUtils.getLeadingColor());
		return convertView;
	}

	public int getCount() {
		int count = 0;
		if (!activity.hasSearch) {
			count = this.users == null ? 0 : this.users.size();
		} else {
			// While search is on, every count rebuilds the filtered list, so the count follows the
			// current search text.
			createSearchedUsers();
			count = searchedUsers.size();
		}
		return count;
	}

	public Object getItem(int position) {
		return activity.hasSearch ? searchedUsers.get(position) : users.get(position);
	}

	public long getItemId(int position) {
		// All rows report id 0.
		return 0;
	}

	/**
	 * Stores the given list reference and does not notify, so the list redraws only after
	 * notifyDataSetChanged.
	 */
	public void setUsers(List<ValvobexSocialNetworkUser> newUsers) {
		users = newUsers;
	}

	private void createSearchedUsers() {
		searchedUsers.clear();
		if (users != null) {
			for (ValvobexSocialNetworkUser user : users) {
				// The match is a case-insensitive prefix test: search "jo" keeps first name "John"
				// or last name "Jones" but not "Majors". An empty search keeps every user with a
				// non-null first or last name. The else-if adds a user who matches on both names
				// only once.
				String searchStr = activity.searchEdit.getText().toString().toLowerCase();
				if (user.firstName != null && user.firstName.toLowerCase().startsWith(searchStr)) {
					searchedUsers.add(user);
				} else if (user.lastName != null && user.lastName.toLowerCase().startsWith(searchStr)) {
					searchedUsers.add(user);
				}
			}
		}
	}

	private class ViewHolder {
		public ValvobexFollowButton followButton;
		public ImageView userImage;
		public TextView text1;
	}
}
