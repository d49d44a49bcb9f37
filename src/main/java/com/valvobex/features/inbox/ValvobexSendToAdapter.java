/*
 * Supplies the rows of a send-to list for ValvobexSendToActivity, choosing between two layouts on
 * each call by the activity's hasSearch flag. Without a search, the rows are a single talk-to-us
 * row, then a friends section (a header, followers, then followings) and a nearby section (a
 * header, then nearby users). A section with more than MAX_FRIENDS users ends in a "more" row
 * unless setMoreFriends or setMoreNearby has expanded it. With a search, the rows are the users
 * from all three controller lists whose first or last name starts with the typed text. getCount
 * rebuilds sectionSizes or searchedUsers, and getItem and getView index into whatever that last
 * call produced, holding the controller lists' locks while they read them.
 */
package com.valvobex.features.inbox;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvobex.api.ValvobexUser;
import com.valvobex.controller.ValvobexFriendsController;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexAppImage;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.ValvobexImageRepositoryListener;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class ValvobexSendToAdapter extends BaseAdapter {

	/**
	 * Kinds of row; getView picks which subviews to show from this, and getRegularItem derives it
	 * from a position.
	 */
	enum SendToType {
		TALK_TO_US, FRIENDS_HEADER, NEARBY_HEADER, USER, MORE_FRIENDS, MORE_NEARBY
	};
	
	/**
	 * A collapsed section shows this many users, with a header row before them and a "more" row
	 * after them, giving the hard-coded section size of 6.
	 */
	private static final int MAX_FRIENDS = 4;
	
	private LayoutInflater inflater;
	/**
	 * Row counts for the talk-to-us row, the friends section and the nearby section, refreshed by
	 * calcSectionSizes from getCount and read by calcSection and getRegularItem.
	 */
	private int[] sectionSizes = new int[3];
	private ValvobexSendToActivity activity;
	/**
	 * Overwritten on every getView call, so it only describes the row currently being bound.
	 */
	private ViewHolder viewHolder;
	/**
	 * When true, the friends section lists every friend and has no "more" row.
	 */
	private boolean moreFriends = false;
	private boolean moreNearby = false;
	/**
	 * Rebuilt from scratch by createSearchedUsers on each getCount in search mode; getSearchItem
	 * indexes into it by position.
	 */
	private List<ValvobexUser> searchedUsers = new ArrayList<ValvobexUser>();
	
	private ValvobexImageRepositoryListener updateListListener;
	
	class SendToItem {
		public ValvobexUser user;
		public SendToType type;
	}
	
	public ValvobexSendToAdapter(ValvobexSendToActivity activity) {
		inflater = LayoutInflater.from(activity);
		this.activity = activity;
		updateListListener = ValvobexDisplayUtils.getUpdateListListener(activity, this);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates and looks up the subviews only for a new row, then caches them in the tag so
		// that recycled rows skip findViewById.
		if (convertView == null) {
			convertView = (ViewGroup)inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_user_section_item"), null);
			viewHolder = new ViewHolder();
			
			viewHolder.userImage = (ImageView)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexUserItemUserImage"));
			viewHolder.appImage = (ValvobexAppImage)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexUserItemAppImage"));
			viewHolder.textView = (TextView)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexUserItemUserName"));
			viewHolder.distanceView = (TextView)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexUserItemDistance"));
			viewHolder.sectionView = convertView.findViewById(ValvobexResources.getResourceId("id/valvobexUserSectionSection"));
			viewHolder.userView = convertView.findViewById(ValvobexResources.getResourceId("id/valvobexUserSectionUser"));
			viewHolder.sectionTextView = (TextView)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexUserSectionSectionText"));
					
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		SendToItem item = (SendToItem)getItem(position);
		// Each branch sets the visibility of the subviews it relies on, because a recycled row may
		// still carry the state left by a different kind of row.
		if (item.type == SendToType.FRIENDS_HEADER || item.type == SendToType.NEARBY_HEADER) {
			viewHolder.sectionView.setVisibility(View.VISIBLE);
			viewHolder.userView.setVisibility(View.GONE);
			
			if (item.type == SendToType.FRIENDS_HEADER) {
				viewHolder.sectionTextView.setText(activity.getString(ValvobexResources.getResourceId("string/valvobex_text_friends_title")));
			}
			else {
				viewHolder.sectionTextView.setText(activity.getString(ValvobexResources.getResourceId("string/valvobex_text_people_nearby_header")));
			}
		}
		else if (item.type == SendToType.TALK_TO_US) {
			viewHolder.distanceView.setVisibility(View.VISIBLE);
			viewHolder.sectionView.setVisibility(View.GONE);
			viewHolder.userView.setVisibility(View.VISIBLE);
			viewHolder.textView.setText(activity.getString(ValvobexResources.getResourceId("string/valvobex_text_talk_to_us_title")));
			viewHolder.distanceView.setText(activity.getString(ValvobexResources.getResourceId("string/valvobex_text_talk_to_us_description")));
			viewHolder.textView.setTextColor(ValvobexDisplayUtils.getLeadingColor());
			viewHolder.userImage.setVisibility(View.GONE);
			viewHolder.appImage.setVisibility(View.VISIBLE);
			viewHolder.appImage.setImageBackground();
			viewHolder.appImage.setImage(updateListListener);
		}
		else if (item.type == SendToType.MORE_NEARBY || item.type == SendToType.MORE_FRIENDS) {
			viewHolder.distanceView.setVisibility(View.GONE);
			viewHolder.sectionView.setVisibility(View.GONE);
			viewHolder.userView.setVisibility(View.VISIBLE);
			viewHolder.textView.setText(activity.getString(ValvobexResources.getResourceId("string/valvobex_text_more_title")));
			// Takes red, green and blue from the top three bytes of the packed constant and drops
			// the low byte.
			viewHolder.textView.setTextColor(Color.rgb(0xccccccff >> 24 & 0xff, 0xccccccff >> 16 & 0xff, 0xccccccff >> 8 & 0xff));
			viewHolder.userImage.setVisibility(View.VISIBLE);
			viewHolder.userImage.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_arrow_down"));
			viewHolder.userImage.setScaleType(ImageView.ScaleType.CENTER);
			viewHolder.appImage.setVisibility(View.GONE);
		}
		else {
			viewHolder.sectionView.setVisibility(View.GONE);
			viewHolder.userView.setVisibility(View.VISIBLE);
			viewHolder.textView.setText(ValvobexDisplayUtils.getDisplayName(item.user));
			viewHolder.textView.setTextColor(ValvobexDisplayUtils.getLeadingColor());
			
			String distanceString = ValvobexDisplayUtils.getDistanceString(item.user);
			// A user without a distance string gets no second line, and the view is hidden so a
			// recycled row's old text is not shown.
			if (distanceString == null) {
				viewHolder.distanceView.setVisibility(View.GONE);
			}
			else {
				viewHolder.distanceView.setText(distanceString);
				viewHolder.distanceView.setVisibility(View.VISIBLE);
			}

			viewHolder.userImage.setVisibility(View.VISIBLE);
			// Resets the scale type, because a recycled "more" row leaves the arrow set to CENTER.
			viewHolder.userImage.setScaleType(ImageView.ScaleType.FIT_XY);
			viewHolder.appImage.setVisibility(View.GONE);
			
			ValvobexDisplayUtils.getUserImage(item.user, viewHolder.userImage, updateListListener);
		}
		
		return convertView;
	}
	
	@Override
	public int getCount() {
		int ret = 0;
		
		// Each call recomputes its data, so the count follows the live controller lists and the
		// current search text.
		if (!activity.hasSearch) {
			calcSectionSizes();
			ret = sectionSizes[0] + sectionSizes[1] + sectionSizes[2];
		}
		else {
			createSearchedUsers();
			ret = searchedUsers.size();
		}
		
		return ret;
	}

	/**
	 * Matching is a lower-case prefix test on the first name, falling back to the last name, so a
	 * user is added once per list even when both names match. A user held in more than one list
	 * appears once for each of those lists. Empty search text matches every user who has a
	 * non-null name.
	 */
	private void createSearchedUsers() {
		searchedUsers.clear();
		synchronized (ValvobexFriendsController.instance.followers) {
			for (ValvobexUser curr: ValvobexFriendsController.instance.followers) {
				String searchStr = activity.searchEdit.getText().toString().toLowerCase();
				if (curr.firstName != null && curr.firstName.toLowerCase().startsWith(searchStr)) {
					searchedUsers.add(curr);
				}
				else if (curr.lastName != null && curr.lastName.toLowerCase().startsWith(searchStr)) {
					searchedUsers.add(curr);
				}
			}
		}

		synchronized (ValvobexFriendsController.instance.followings) {
			for (ValvobexUser curr: ValvobexFriendsController.instance.followings) {
				String searchStr = activity.searchEdit.getText().toString().toLowerCase();
				if (curr.firstName != null && curr.firstName.toLowerCase().startsWith(searchStr)) {
					searchedUsers.add(curr);
				}
				else if (curr.lastName != null && curr.lastName.toLowerCase().startsWith(searchStr)) {
					searchedUsers.add(curr);
				}
			}
		}
		
		synchronized (ValvobexFriendsController.instance.nearby) {
			for (ValvobexUser curr: ValvobexFriendsController.instance.nearby) {
				String searchStr = activity.searchEdit.getText().toString().toLowerCase();
				if (curr.firstName != null && curr.firstName.toLowerCase().startsWith(searchStr)) {
					searchedUsers.add(curr);
				}
				else if (curr.lastName != null && curr.lastName.toLowerCase().startsWith(searchStr)) {
					searchedUsers.add(curr);
				}
			}
		}
	}
	
	/**
	 * Worked sizes for friends: 0 friends gives 0 rows, with no header; 3 gives 4 (a header and 3
	 * users); 7 collapsed gives 6; 7 expanded gives 8. Nearby follows the same rule.
	 */
	private void calcSectionSizes() {
		sectionSizes[0] = 1;
		// The followers lock is taken before the followings lock, the same order getRegularItem
		// uses.
		synchronized (ValvobexFriendsController.instance.followers) {
			synchronized (ValvobexFriendsController.instance.followings) {
				int nFollowers = ValvobexFriendsController.instance.followers.size();
				int nFollowings = ValvobexFriendsController.instance.followings.size();
				
				int nFriends = nFollowers + nFollowings;
				if (nFriends > 0) {
					if (nFriends > MAX_FRIENDS && !moreFriends) {
						sectionSizes[1] = 6;
					}
					else {
						sectionSizes[1] = nFriends + 1;
					}
				}
				else {
					sectionSizes[1] = 0;
				}
			}
		}
		synchronized (ValvobexFriendsController.instance.nearby) {
			int nNearby = ValvobexFriendsController.instance.nearby.size();
			if (nNearby > 0) {
				if (nNearby > MAX_FRIENDS && !moreNearby) {
					sectionSizes[2] = 6;
				}
				else {
					sectionSizes[2] = nNearby + 1;
				}
			}
			else {
				sectionSizes[2] = 0;
			}
		}
	}
	
	@Override
	public Object getItem(int position) {
		Object ret;
		if (!activity.hasSearch) {
			ret = getRegularItem(position);
		}
		else {
			ret = getSearchItem(position);
		}
		
		return ret;
	}
	
	/**
	 * Every search row is a plain USER row, and the position indexes straight into the list built
	 * by the last getCount.
	 */
	private Object getSearchItem(int position) {
		SendToItem item = new SendToItem();
		item.type = SendToType.USER;
		item.user = searchedUsers.get(position);
		
		return item;
	}

	// Position 0 is "talk to us", followed by the friends section and then the nearby section
	private SendToItem getRegularItem(int position) {
		SendToItem ret = new SendToItem();
		
		int section = 0;
		int nFriends = 0;
		int index = 0;
		
		if (position == 0) {
			ret.type = SendToType.TALK_TO_US;
		}
		else {
			// Relies on sectionSizes from the latest getCount; position 0 has already been handled
			// above.
			section = calcSection(position);
			if (section == 1) {
				if (position == 1) {
					ret.type = SendToType.FRIENDS_HEADER;
				}
				else {
					synchronized (ValvobexFriendsController.instance.followers) {
						synchronized (ValvobexFriendsController.instance.followings) {
							int nFollowers = ValvobexFriendsController.instance.followers.size();
							int nFollowings = ValvobexFriendsController.instance.followings.size();
							
							nFriends = nFollowers + nFollowings;
							// Positions from 2 onward map to friend indices. With 7 collapsed
							// friends and section size 6, positions 2 to 5 give indices 0 to 3,
							// and position 6 gives index 4, which equals sectionSizes[1] - 2 and
							// becomes the "more" row.
							index = position - 2;
							if (!moreFriends && nFriends > MAX_FRIENDS && index == sectionSizes[1] - 2) {
								ret.type = SendToType.MORE_FRIENDS;
							}
							else {
								ret.type = SendToType.USER;
								// Friends are followers followed by followings, so an index past
								// the followers is shifted into the followings list.
								if (index < nFollowers) {
									ret.user = ValvobexFriendsController.instance.followers.get(index);
								}
								else {
									ret.user = ValvobexFriendsController.instance.followings.get(index - nFollowers);
								}
							}
						}
					}
				}
			}
			else if (sectionSizes[2] != 0) {
				// nFriends now holds the number of rows before the nearby section, which is the
				// position of its header. With sizes 1 and 6 the header is at 7, and position 8 is
				// nearby index 0.
				nFriends = sectionSizes[0] + sectionSizes[1];
				if (position == nFriends) {
					ret.type = SendToType.NEARBY_HEADER;
				}
				else {
					synchronized (ValvobexFriendsController.instance.nearby) {
						int nNearby = ValvobexFriendsController.instance.nearby.size();
						index = position - (nFriends + 1);
						// Mirrors the friends test. With 10 nearby users collapsed, indices 0 to 3
						// are users and index 4 is the "more" row.
						if (moreNearby || nNearby <= MAX_FRIENDS || index != sectionSizes[2] - 2) {
							ret.type = SendToType.USER;
							ret.user = ValvobexFriendsController.instance.nearby.get(index);
						}
						else {
							ret.type = SendToType.MORE_NEARBY;
						}
					}
				}
			}
			else {
				// A position past the friends section returns null when there is no nearby
				// section.
				ret = null;
			}
		}
		return ret;
	}

	/**
	 * Compares against the cumulative sizes. Since the first section holds 1 row, section 0 is
	 * only position 0 and anything past the friends rows counts as section 2.
	 */
	private int calcSection(int position) {
		int ret = 0;
		
		if (position < sectionSizes[0]) {
			ret = 0;
		}
		else if (position < sectionSizes[0] + sectionSizes[1]) {
			ret = 1;
		}
		else {
			ret = 2;
		}
		
		return ret;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	private static class ViewHolder {
		public ImageView userImage;
		public ValvobexAppImage appImage;
		public TextView textView;
		public TextView distanceView;
		public View sectionView;
		public View userView;
		public TextView sectionTextView;
	}

	/**
	 * Read the next time getCount recomputes the section sizes.
	 */
	public void setMoreFriends(boolean available) {
		moreFriends = available;
	}

	public void setMoreNearby(boolean available) {
		moreNearby = available;
	}
}
