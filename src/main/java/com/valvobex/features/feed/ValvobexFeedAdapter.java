/*
 * Renders a social feed in an Android list. It mixes feed messages (plain posts and follow, join
 * or comment events) with liked objects (images, videos, posts, topics and comments). getView
 * inflates one row layout that holds every section, caches its child views in a ViewHolder tag,
 * then shows or hides sections by the item's class and type. Every like button works the same way:
 * it flips item.localIsLike, sends the like or unlike through a new ValvobexProtocolWrapper,
 * records the state in ValvobexPreferences, adjusts numLikes and redraws with
 * notifyDataSetChanged. Comment counts for liked images and videos are fetched in the background
 * and kept in the topics map, with a placeholder stored first so each key is requested once.
 */
package com.valvobex.features.feed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvobex.ValvobexCommentButton;
import com.valvobex.ValvobexCommentButton.ValvobexCommentObjectType;
import com.valvobex.ValvobexLikeButton.ValvobexLikeObjectType;
import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexFeedMessage;
import com.valvobex.api.ValvobexFeedMessage.MessageType;
import com.valvobex.api.ValvobexLikeObject;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexTopic;
import com.valvobex.api.ValvobexUser;
import com.valvobex.controller.ValvobexController;
import com.valvobex.controller.ValvobexFeedController;
import com.valvobex.events.ValvobexEventLogger;
import com.valvobex.features.ValvobexFollowButton;
import com.valvobex.features.chatroom.ValvobexTopicActivity;
import com.valvobex.features.keyboard.ValvobexPhotoActivity;
import com.valvobex.features.profile.ValvobexProfileActivity;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.general.ValvobexUserIdentifier;
import com.valvobex.utils.ValvobexActionUtils;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.ValvobexDisplayUtils.ClickSpan.OnClickListener;
import com.valvobex.utils.ValvobexImageRepositoryListener;
import com.valvobex.utils.ValvobexTimeUtils;
import com.valvobex.utils.ValvobexUserRepository;
import com.valvobex.utils.ValvobexUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValvobexFeedAdapter extends BaseAdapter {

	/**
	 * Holds only the holder of the row bound most recently; each getView call overwrites it before
	 * use, and no click listener reads it, so it carries no state between rows.
	 */
	private ViewHolder viewHolder;

	/**
	 * Built once from this adapter by ValvobexDisplayUtils and passed to every image and
	 * user-image load in getView.
	 */
	private ValvobexImageRepositoryListener updateListListener;
	
	// Comment topic per liked image/video, keyed by the item's data
	private Map<String, TopicAndComments> topics = new HashMap<String, TopicAndComments>();
	
	/**
	 * Created once from the activity and reused for every row inflation.
	 */
	private LayoutInflater inflater;
	
	/**
	 * Stays null until setItems runs unless the adapter is built for the user's own feed; it is
	 * also the lock object for every like toggle.
	 */
	private List<ValvobexFeedItem> items;
	
	private Activity activity;
	
	/**
	 * With isUserOwnFeed true the list comes from the feed controller at once; otherwise the
	 * caller must call setItems, and until then getCount reports 0 rows.
	 */
	public ValvobexFeedAdapter(Activity activity, boolean isUserOwnFeed) {
		inflater = LayoutInflater.from(activity);
		this.updateListListener = ValvobexDisplayUtils.getUpdateListListener(activity, this);
		this.activity = activity;
		if (isUserOwnFeed)
			setItems(ValvobexFeedController.instance.getItems());
	}

	/**
	 * Stores the caller's list reference without notifying the view, so the caller must call
	 * notifyDataSetChanged to have rows rebound.
	 */
	public void setItems(List<ValvobexFeedItem> items) {
		this.items = items;
	}
	
	@Override
	public int getCount() {
		// Treats a null list as empty so the list view can attach before any items are supplied.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Rows are bound straight from items in getView, so this returns null for every position
		// and getItemId returns 0.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Every row inflates the same layout, which holds event, post, like and liked-post sections,
	 * and binding decides which sections are visible. Because convertView is recycled, each branch
	 * must set the visibility, text and listeners of every view it relies on, or content from the
	 * row previously shown in that view stays on screen.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only a freshly inflated row pays for the findViewById lookups; a recycled row gets its
		// holder back from the tag.
		if (convertView == null) {
			convertView = (ViewGroup)inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_feed_item"), null);
			viewHolder = new ViewHolder();
			// Layout and view IDs are resolved by name at run time through ValvobexResources
			// instead of generated R constants.
			viewHolder.userImage = (ImageView)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemUserImage"));
			
			viewHolder.event = convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemEvent"));
			viewHolder.eventText = (TextView)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemEventText"));
			viewHolder.eventTime = (TextView)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemEventTime"));
			viewHolder.eventFollow = (ValvobexFollowButton)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemEventFollow"));
			
			viewHolder.post = convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemPost"));
			viewHolder.postText = (TextView)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemPostText"));
			viewHolder.postTime = (TextView)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemPostTime"));
			viewHolder.postItem = convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemPostItem"));
			viewHolder.postItemImage = (ImageView)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemPostItemImage"));
			viewHolder.postItemText = (TextView)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemPostItemText"));
			viewHolder.postItemSubText = (TextView)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemPostItemSubText"));
			viewHolder.postItemImageLayout = convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemPostItemImageLayout"));
			viewHolder.postItemImageImage = (ImageView)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemPostItemImageImage"));
			viewHolder.postItemImageProgress = (ProgressBar)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemPostItemImageProgress"));
			viewHolder.postLikeLayout = convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemPostLikeLayout"));
			viewHolder.postLike = convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemPostLike"));
			viewHolder.postLikeImage = (ImageView)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemPostLikeImage"));
			viewHolder.postLikeNumber = (TextView)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemPostLikeNumber"));
			viewHolder.postAction = (Button)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemPostAction"));
			
			viewHolder.like = convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemLike"));
			viewHolder.likeText = (TextView)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemLikeText"));
			viewHolder.likeTime = (TextView)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemLikeTime"));
			viewHolder.likeItemLayout = convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemLikeItemLayout"));
			viewHolder.likeItem = convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemLikeItem"));
			viewHolder.likeItemImage = (ImageView)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemLikeItemImage"));
			viewHolder.likeItemPlay = (ImageButton)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemLikeItemPlay"));
			viewHolder.likeLikeLayout = convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemLikeLikeLayout"));
			viewHolder.likeLike = convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemLikeLike"));
			viewHolder.likeLikeImage = (ImageView)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemLikeLikeImage"));
			viewHolder.likeLikeNumber = (TextView)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemLikeLikeNumber"));
			viewHolder.likeComment = (ValvobexCommentButton)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemLikeComment"));
			viewHolder.likeShare = convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemLikeShare"));
					
			viewHolder.likePostOuterLayout = convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemLikePostOuterLayout"));
			viewHolder.likePostLayout = convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemLikePostLayout"));
			viewHolder.likePostUserImage = (ImageView)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemLikePostUserImage"));
			viewHolder.likePostPost = convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemLikePostPost"));
			viewHolder.likePostPostText = (TextView)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemLikePostPostText"));
			viewHolder.likePostPostTime = (TextView)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemLikePostPostTime"));
			viewHolder.likePostPostItem = convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemLikePostPostItem"));
			viewHolder.likePostPostItemImage = (ImageView)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemLikePostPostItemImage"));
			viewHolder.likePostPostItemText = (TextView)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemLikePostPostItemText"));
			viewHolder.likePostPostItemSubText = (TextView)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemLikePostPostItemSubText"));
			viewHolder.likePostPostLikeLayout = convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemLikePostPostLikeLayout"));
			viewHolder.likePostPostLike = convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemLikePostPostLike"));
			viewHolder.likePostPostLikeImage = (ImageView)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemLikePostPostLikeImage"));
			viewHolder.likePostPostLikeNumber = (TextView)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemLikePostPostLikeNumber"));
			viewHolder.likePostPostAction = (Button)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemLikePostPostAction"));
			
			viewHolder.layout = convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemLayout"));
			// The tag is what lets the else branch below skip all the lookups for recycled rows.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// items is non-null here because getCount returns 0 for a null list, so getView is not
		// called then.
		final ValvobexFeedItem item = items.get(position);
		// Only these two item classes are bound; any other class returns the recycled view with
		// whatever the previous row left in it.
		if (item instanceof ValvobexFeedMessageItem) {
			final ValvobexFeedMessage message = ((ValvobexFeedMessageItem)item).message;
			// Both users come from the shared repository by identifier; sender is dereferenced
			// without a check, while otherUser may be null and is checked below.
			final ValvobexUser sender = ValvobexUserRepository.instance.getUser(message.senderIdentifier);
			final ValvobexUser otherUser = ValvobexUserRepository.instance.getUser(message.otherUserIdentifier);
			
			// A row whose sender, or other user if present, is anonymous is collapsed entirely
			// rather than shown without a name.
			if (sender.isAnonymous() || (otherUser != null && otherUser.isAnonymous())) {
				viewHolder.layout.setVisibility(View.GONE);
			} else {
				viewHolder.layout.setVisibility(View.VISIBLE);
				// The like section belongs to liked-object items only, so message rows always hide
				// it.
				viewHolder.like.setVisibility(View.GONE);
				
				viewHolder.userImage.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						openUserProfile(sender);
					}
				});
				ValvobexDisplayUtils.getUserImage(sender, viewHolder.userImage, updateListListener);
				String senderDisplayName = ValvobexDisplayUtils.getDisplayName(sender);
				// messageType is stored as an int and compared against enum ordinals; NONE means a
				// plain post with text, an optional attached item, an action button and a like
				// button.
				if (message.messageType == MessageType.NONE.ordinal()) {
					viewHolder.event.setVisibility(View.GONE);
					viewHolder.postText.setText(senderDisplayName + " " + message.message);
					// The text starts with the sender's display name, so characters 0 to its
					// length link to the sender; for example, "Ann" + " hello" makes characters 0
					// to 3 clickable.
					ValvobexDisplayUtils.clickify(viewHolder.postText, ValvobexDisplayUtils.getLeadingColor(), 0, senderDisplayName.length(), sender, activity);
					viewHolder.postTime.setText(ValvobexTimeUtils.getServerTimeIntervalString(item.time));
					viewHolder.post.setVisibility(View.VISIBLE);
					
					// The attached item block is hidden only when image URL, text and subtext are
					// all null or empty; otherwise each piece is shown or hidden on its own.
					if ((message.descImageUrl == null || message.descImageUrl.equals("")) && 
						(message.descText == null || message.descText.equals("")) &&
						(message.descSubText == null || message.descSubText.equals(""))) {
						viewHolder.postItem.setVisibility(View.GONE);
					} else {
						viewHolder.postItem.setVisibility(View.VISIBLE);
						if (message.descImageUrl == null || message.descImageUrl.equals("")) {
							viewHolder.postItemImage.setVisibility(View.GONE);
						} else {
							viewHolder.postItemImage.setVisibility(View.VISIBLE);
							ValvobexDisplayUtils.getImage(message.descImageUrl, viewHolder.postItemImage, updateListListener);
							// Clears any listener a recycled topic row set on this image, since
							// plain post images are not clickable.
							viewHolder.postItemImage.setOnClickListener(null);
						}
						if (message.descText == null || message.descText.equals("")) {
							viewHolder.postItemText.setVisibility(View.GONE);
						} else {
							viewHolder.postItemText.setVisibility(View.VISIBLE);
							viewHolder.postItemText.setText(message.descText);
						}
						if (message.descSubText == null || message.descSubText.equals("")) {
							viewHolder.postItemSubText.setVisibility(View.GONE);
						} else {
							viewHolder.postItemSubText.setVisibility(View.VISIBLE);
							viewHolder.postItemSubText.setText(message.descSubText);
						}
						// The image-comment area is used only by liked comments, so plain posts
						// hide it.
						viewHolder.postItemImageLayout.setVisibility(View.GONE);
					}
					// The action button appears only when an action verb is given; clicking it
					// fires the post event for actionId and closes the panel.
					if (message.actionVerb == null || message.actionVerb.equals("")) {
						viewHolder.postAction.setVisibility(View.GONE);
					} else {
						viewHolder.postAction.setVisibility(View.VISIBLE);
						viewHolder.postAction.setText(message.actionVerb);
						viewHolder.postAction.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								ValvobexController.instance.firePostEvent(message.actionId);
								ValvobexController.closePanel(activity);
							}
						});
					}
					
					// Count and icon come from the item's local like state, so a redraw after a
					// toggle shows the new values.
					updateLikeButton(item, viewHolder.postLikeNumber, viewHolder.postLikeImage);
					viewHolder.postLike.setVisibility(View.VISIBLE);
					viewHolder.postLike.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// A missing or anonymous current user gets a sign-in prompt instead of
							// a like.
							if (ValvobexPreferences.instance.user == null || ValvobexPreferences.instance.user.isAnonymous()) {
								ValvobexDisplayUtils.displaySignInDialog(activity, activity.getString(ValvobexResources.getResourceId("string/valvobex_text_sign_in_action_like")));
							} else {
								synchronized (items) {
									// The old value of localIsLike decides whether to send like or
									// unlike, so the call must come before the flag is flipped.
									ValvobexProtocolWrapper protocolWrapper = new ValvobexProtocolWrapper(null);
									if (item.localIsLike)
										protocolWrapper.unlike(message.originalId);
									else 
										protocolWrapper.like(message.originalId);
									item.localIsLike = !item.localIsLike;
									// The new state is saved against the message so it can be
									// restored for this item later.
									ValvobexPreferences.instance.userInfo.setFeedLiked(message, item.localIsLike);
									if (item.localIsLike) {
										item.numLikes++;
									} else {
										item.numLikes--;
										// Clamps the count at zero; for example, unliking an item
										// whose count is 0 gives -1, which is reset to 0.
										if (item.numLikes < 0)
											item.numLikes = 0;
									}
									// Rebinds the visible rows so updateLikeButton shows the
									// toggled count and icon.
									notifyDataSetChanged();
								}
							}
						}
					});
				} else if (message.messageType == MessageType.FOLLOWING.ordinal() || 
						   message.messageType == MessageType.JOINED.ordinal() ||
						   message.messageType == MessageType.COMMENTED.ordinal()) {
					
					// Event rows show the event section with a follow button and hide the post
					// section below.
					viewHolder.event.setVisibility(View.VISIBLE);
					// The sender's name always opens the event text, so the sender link covers
					// characters 0 to eventEnd.
					int eventEnd = senderDisplayName.length();
				
					ValvobexUser theUser;
					if (message.messageType == MessageType.FOLLOWING.ordinal()) {
						// For follow events the follow button targets the followed user, so
						// otherUser must be non-null here, as it is dereferenced later; the other
						// event types target the sender.
						theUser = otherUser;
						
						String otherDisplayName = ValvobexDisplayUtils.getDisplayName(otherUser);
						String startedFollowingStr = activity.getString(ValvobexResources.getResourceId("string/valvobex_text_started_following"));
						viewHolder.eventText.setText(senderDisplayName + " " + startedFollowingStr + " " + otherDisplayName);
						ValvobexDisplayUtils.clickify(viewHolder.eventText, ValvobexDisplayUtils.getLeadingColor(), 0, eventEnd, sender, activity);
						
						// The followed user's name starts after the sender name, a space, the
						// phrase and another space; with a 3-character name and a 17-character
						// phrase it starts at 3 + 17 + 2 = 22.
						int otherStart = startedFollowingStr.length() + eventEnd + 2;
						ValvobexDisplayUtils.clickify(viewHolder.eventText, ValvobexDisplayUtils.getLeadingColor(), otherStart, otherStart + otherDisplayName.length(), otherUser, activity);
					} else if (message.messageType == MessageType.JOINED.ordinal()) {
						theUser = sender;

						String joinedStr = activity.getString(ValvobexResources.getResourceId("string/valvobex_text_joined"));
						// Join events name the application from the stored application data; only
						// the sender's name is linked.
						viewHolder.eventText.setText(senderDisplayName + " " + joinedStr + " " + ValvobexPreferences.instance.applicationData.appName);
						ValvobexDisplayUtils.clickify(viewHolder.eventText, ValvobexDisplayUtils.getLeadingColor(), 0, eventEnd, sender, activity);
					} else {
						theUser = sender;
						
						String commentedStr = activity.getString(ValvobexResources.getResourceId("string/valvobex_text_commented_on"));
						// eventStr ends with a space so the topic title starts exactly at
						// eventStr.length(); topicTitle must be non-null because its length is
						// taken.
						String eventStr = senderDisplayName + " " + commentedStr + " ";
						viewHolder.eventText.setText(eventStr + message.topicTitle);
						ValvobexDisplayUtils.clickify(viewHolder.eventText, ValvobexDisplayUtils.getLeadingColor(), 0, eventEnd, sender, activity);
						// The title span has no user and opens the topic through a custom click
						// with isClean false.
						ValvobexDisplayUtils.clickify(viewHolder.eventText, ValvobexDisplayUtils.getLeadingColor(), eventStr.length(), eventStr.length() + message.topicTitle.length(), (ValvobexUser)null, activity, new OnClickListener() {
							public void onClick() {
								openTopic(message.topicId, false);
							}
						});
					}
					
					// The follow button is labelled with the target's first name and starts from
					// the target's isFavorite state.
					viewHolder.eventFollow.setUserName(ValvobexDisplayUtils.getFirstName(theUser));
					viewHolder.eventTime.setText(ValvobexTimeUtils.getServerTimeIntervalString(item.time));
					viewHolder.eventFollow.setFollowing(activity, theUser.isFavorite);
					// No follow button is shown when the target is the current user.
					if (theUser.isMe())
						viewHolder.eventFollow.setVisibility(View.GONE);
					else
						viewHolder.eventFollow.setVisibility(View.VISIBLE);
					// Copied into a final local so the anonymous listener can capture it.
					final ValvobexUser user = theUser;
					viewHolder.eventFollow.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							ValvobexFollowButton followButton = (ValvobexFollowButton)view;
							ValvobexActionUtils.onClickFollow(activity, user, followButton);
						}
					});
					viewHolder.post.setVisibility(View.GONE);
				} else if (message.messageType == MessageType.COMMENTED.ordinal()) {
					viewHolder.layout.setVisibility(View.VISIBLE);
				} else {
					viewHolder.layout.setVisibility(View.GONE);
				}
			}
			
		} else if (item instanceof ValvobexLikeObjectItem) {
			// users must hold at least one entry, as the first user is read without a size check
			// and is treated as the main liker for the image, the profile link and the anonymity
			// test.
			final ValvobexLikeObject message = ((ValvobexLikeObjectItem)item).object;
			if (message.users.get(0).isAnonymous()) {
				viewHolder.layout.setVisibility(View.GONE);
			} else {
				viewHolder.layout.setVisibility(View.VISIBLE);
				viewHolder.like.setVisibility(View.VISIBLE);
				
				viewHolder.userImage.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						openUserProfile(message.users.get(0));
					}
				});
				
				ValvobexDisplayUtils.getUserImage(message.users.get(0), viewHolder.userImage, updateListListener);
				// Event and post sections start hidden; the topic and comment branch shows the
				// post section again.
				viewHolder.event.setVisibility(View.GONE);
				viewHolder.post.setVisibility(View.GONE);
				
				// Normally the text reads users, the "liked" word, then the description. Liked
				// posts use a fixed phrase with no "liked" word, and an empty description falls
				// back to another fixed phrase. For example, users "Ann" and description "Sunset"
				// give "Ann <liked> Sunset", while a liked post gives "Ann <liked an activity>".
				String description = message.description;
				boolean prepended = true;
				if (message.type == ValvobexLikeObjectType.POST) {
					prepended = false;
					description = activity.getString(ValvobexResources.getResourceId("string/valvobex_text_liked_an_activity"));
				}
				if (description == null || description.equals("")) {
					prepended = false;
					description = activity.getString(ValvobexResources.getResourceId("string/valvobex_text_liked_this"));
				}
				
				// The whole users string is one link, and it opens only the first user's profile.
				String usersString = ValvobexDisplayUtils.getUsersString(activity, message.users);
				String likedStr = activity.getString(ValvobexResources.getResourceId("string/valvobex_text_liked"));
				// preludeStr is reused by the topic and comment branch to build the post-section
				// text.
				String preludeStr = usersString + " " + likedStr + " ";
				if (prepended) {
					viewHolder.likeText.setText(preludeStr + description);
				} else {
					viewHolder.likeText.setText(usersString + " " + description);
				}
				ValvobexDisplayUtils.clickify(viewHolder.likeText, ValvobexDisplayUtils.getLeadingColor(), 0, usersString.length(), message.users.get(0), activity);
				viewHolder.likeTime.setText(ValvobexTimeUtils.getServerTimeIntervalString(item.time));
				// Images and videos use the like section's media area, comment button and share
				// button; the liked-post layout is hidden.
				if (message.type == ValvobexLikeObjectType.IMAGE || message.type == ValvobexLikeObjectType.VIDEO) {
					viewHolder.likePostOuterLayout.setVisibility(View.GONE);
					String imageUrl;
					if (message.type == ValvobexLikeObjectType.IMAGE) {
						imageUrl = message.data;
						viewHolder.likeItemPlay.setVisibility(View.GONE);
					} else {
						// A video's thumbnail URL is derived from data once and cached on the like
						// object, so rebinding does not derive it again.
						if (message.calculatedImageUrl == null)
							message.calculatedImageUrl = ValvobexUtils.getYoutubeImage(message.data);
						viewHolder.likeItemPlay.setVisibility(View.VISIBLE);
						viewHolder.likeItemPlay.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// The play button opens the video's data URL with ACTION_VIEW,
								// leaving the choice of app to the system.
								activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(message.data)));
							}
						});
						imageUrl = message.calculatedImageUrl;
					}
					// With no image URL the media area is hidden, but the like, comment and share
					// controls stay.
					if (imageUrl == null) {
						viewHolder.likeItemLayout.setVisibility(View.GONE);
					} else {
						viewHolder.likeItemLayout.setVisibility(View.VISIBLE);
						ValvobexDisplayUtils.getImage(imageUrl, viewHolder.likeItemImage, updateListListener);
					}
					updateLikeButton(item, viewHolder.likeLikeNumber, viewHolder.likeLikeImage);
					// There are three cases. No entry means the chatroom data has not been
					// requested. An entry with topicId -1 means it is still pending and the button
					// stays disabled. Any other id enables the comment button with its count.
					final TopicAndComments topicAndComments = topics.get(message.data);
					if (topicAndComments != null) {
						if (topicAndComments.topicId != -1) {
							viewHolder.likeComment.setOnClickListener(new View.OnClickListener() {
								public void onClick(View arg0) {
									// isClean true is passed only from this comment button; topic
									// links elsewhere pass false.
									openTopic(topicAndComments.topicId, true);
								}
							});
							viewHolder.likeComment.setData(topicAndComments.topicId, topicAndComments.numComments);
							viewHolder.likeComment.displayComments();
						} else {
							viewHolder.likeComment.disable();
						}
					} else {
						// Placeholder until the server returns the chatroom data
						TopicAndComments tc = new TopicAndComments();
						// Storing the -1 placeholder before the request means later rebinds of
						// this row find an entry and do not send the request again.
						tc.topicId = -1;
						tc.numComments = 0;
						topics.put(message.data, tc);
						// The comment type defaults to VIDEO and switches to IMAGE for images, the
						// only two types that reach this branch.
						ValvobexCommentObjectType commentType = ValvobexCommentObjectType.VIDEO;
						if (message.type == ValvobexLikeObjectType.IMAGE)
							commentType = ValvobexCommentObjectType.IMAGE;
						viewHolder.likeComment.disable();
						ValvobexProtocolWrapper wrapper = new ValvobexProtocolWrapper(new ValvobexEventListener() {
							@Override
							public void gotChatroomData(final int topicId, final int nComments) {
								if (message != null && topics != null) {
									TopicAndComments tc = topics.get(message.data);
									if (tc != null) {
										tc.topicId = topicId;
										tc.numComments = nComments;
										activity.runOnUiThread(new Runnable() {
											public void run() {
												notifyDataSetChanged();
											}
										});
									}
								}
							}
						});
						// The item's data is passed as both first and last arguments, with the
						// description between them, to look up or create the chatroom for this
						// item.
						wrapper.getChatroomData(message.data, commentType, message.description, message.data);
					}
					
					// Liking an image or video sends data, type and description, while unliking
					// sends only data. The rest follows the same flip, save, count and redraw
					// order as the other like buttons.
					viewHolder.likeLike.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (ValvobexPreferences.instance.user == null || ValvobexPreferences.instance.user.isAnonymous()) {
								ValvobexDisplayUtils.displaySignInDialog(activity, activity.getString(ValvobexResources.getResourceId("string/valvobex_text_sign_in_action_like")));
							} else {
								synchronized (items) {
									ValvobexProtocolWrapper protocolWrapper = new ValvobexProtocolWrapper(null);
									if (item.localIsLike)
										protocolWrapper.unlike(message.data);
									else
										protocolWrapper.like(message.data, message.type, message.description);
									item.localIsLike = !item.localIsLike;
									ValvobexPreferences.instance.userInfo.setItemLiked(message, item.localIsLike);
									if (item.localIsLike) {
										item.numLikes++;
									} else {
										item.numLikes--;
										if (item.numLikes < 0)
											item.numLikes = 0;
									}
									notifyDataSetChanged();
								}
							}
						}
					});
					// Shares the item's data URL as plain text through the system chooser and logs
					// a share event.
					viewHolder.likeShare.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
							sharingIntent.setType("text/plain");
							sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, message.data);
							activity.startActivity(Intent.createChooser(sharingIntent, "Share"));
							ValvobexEventLogger.instance.addEvent("feed-shared", "unknown");
						}
					});
				} else if (message.type == ValvobexLikeObjectType.POST) {
					viewHolder.likeItemLayout.setVisibility(View.GONE);
					
					viewHolder.likePostOuterLayout.setVisibility(View.VISIBLE);
					final ValvobexFeedMessage feedMessage = message.feedMessage;
					final ValvobexUser sender = ValvobexUserRepository.instance.getUser(feedMessage.senderIdentifier);

					viewHolder.likePostUserImage.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							openUserProfile(sender);
						}
					});
					ValvobexDisplayUtils.getUserImage(sender, viewHolder.likePostUserImage, updateListListener);
					String senderDisplayName = ValvobexDisplayUtils.getDisplayName(sender);
					viewHolder.likePostPostText.setText(senderDisplayName + " " + feedMessage.message);
					ValvobexDisplayUtils.clickify(viewHolder.likePostPostText, ValvobexDisplayUtils.getLeadingColor(), 0, senderDisplayName.length(), sender, activity);
					
					// The time shown is the original post's time, while the like line above uses
					// the like item's time.
					viewHolder.likePostPostTime.setText(ValvobexTimeUtils.getServerTimeIntervalString(feedMessage.time));
					// Same rule as for plain posts: the item block is hidden only when all three
					// description fields are empty.
					if ((feedMessage.descImageUrl == null || feedMessage.descImageUrl.equals("")) && 
					    (feedMessage.descText == null || feedMessage.descText.equals("")) &&
					    (feedMessage.descSubText == null || feedMessage.descSubText.equals(""))) {
						viewHolder.likePostPostItem.setVisibility(View.GONE);
					} else {
						viewHolder.likePostPostItem.setVisibility(View.VISIBLE);
						if (feedMessage.descImageUrl == null || feedMessage.descImageUrl.equals("")) {
							viewHolder.likePostPostItemImage.setVisibility(View.GONE);
						} else {
							viewHolder.likePostPostItemImage.setVisibility(View.VISIBLE);
							ValvobexDisplayUtils.getImage(feedMessage.descImageUrl, viewHolder.likePostPostItemImage, updateListListener);
						}
						if (feedMessage.descText == null || feedMessage.descText.equals("")) {
							viewHolder.likePostPostItemText.setVisibility(View.GONE);
						} else {
							viewHolder.likePostPostItemText.setVisibility(View.VISIBLE);
							viewHolder.likePostPostItemText.setText(feedMessage.descText);
						}
						if (feedMessage.descSubText == null || feedMessage.descSubText.equals("")) {
							viewHolder.likePostPostItemSubText.setVisibility(View.GONE);
						} else {
							viewHolder.likePostPostItemSubText.setVisibility(View.VISIBLE);
							viewHolder.likePostPostItemSubText.setText(feedMessage.descSubText);
						}
					}
					if (feedMessage.actionVerb == null || feedMessage.actionVerb.equals("")) {
						viewHolder.likePostPostAction.setVisibility(View.GONE);
					} else {
						viewHolder.likePostPostAction.setVisibility(View.VISIBLE);
						viewHolder.likePostPostAction.setText(feedMessage.actionVerb);
						viewHolder.likePostPostAction.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								ValvobexController.instance.firePostEvent(feedMessage.actionId);
								ValvobexController.closePanel(activity);
							}
						});
					}
					// The like count shown is the like item's own count, and toggling sends like
					// or unlike for the embedded post's originalId.
					updateLikeButton(item, viewHolder.likePostPostLikeNumber, viewHolder.likePostPostLikeImage);
					viewHolder.likePostPostLike.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (ValvobexPreferences.instance.user == null || ValvobexPreferences.instance.user.isAnonymous()) {
								ValvobexDisplayUtils.displaySignInDialog(activity, activity.getString(ValvobexResources.getResourceId("string/valvobex_text_sign_in_action_like")));
							} else {
								synchronized (items) {
									ValvobexProtocolWrapper protocolWrapper = new ValvobexProtocolWrapper(null);
									if (item.localIsLike)
										protocolWrapper.unlike(feedMessage.originalId);
									else 
										protocolWrapper.like(feedMessage.originalId);
									item.localIsLike = !item.localIsLike;
									ValvobexPreferences.instance.userInfo.setFeedLiked(feedMessage, item.localIsLike);
									if (item.localIsLike) {
										item.numLikes++;
									} else {
										item.numLikes--;
										if (item.numLikes < 0)
											item.numLikes = 0;
									}
									notifyDataSetChanged();
								}
							}
						}
					});
				} else if (message.type == ValvobexLikeObjectType.TOPIC || message.type == ValvobexLikeObjectType.COMMENT) {
					final ValvobexTopic topic = message.topic;
					// A liked comment is shown only when its topic has a first comment with a
					// known, non-anonymous author; otherwise only the two inner layouts are hidden
					// and the like line stays.
					if (message.type == ValvobexLikeObjectType.COMMENT && (topic.comments.size() == 0 || topic.comments.get(0).user == null || topic.comments.get(0).user.isAnonymous())) {
						viewHolder.likeItemLayout.setVisibility(View.GONE);
						viewHolder.likePostOuterLayout.setVisibility(View.GONE);
					} else {
						// Topics and comments are drawn in the post section, and the like section
						// is hidden further down.
						viewHolder.event.setVisibility(View.GONE);
						
						ValvobexTopic.Comment comment = null;
						if (message.type == ValvobexLikeObjectType.TOPIC) {
							// A liked topic reads as the users, the "liked" word, then the a-post
							// phrase; only the users are linked.
							viewHolder.postText.setText(preludeStr + activity.getString(ValvobexResources.getResourceId("string/valvobex_text_a_post")));
						} else {
							comment = topic.comments.get(0);
							ValvobexUser user = comment.user;
							String commentFormat = activity.getString(ValvobexResources.getResourceId("string/valvobex_text_feed_comment_format"));
							String name = ValvobexDisplayUtils.getFirstName(user);
							// The format takes the commenter's first name, and the result is
							// appended after the prelude.
							String commentedOnYourPost = String.format(commentFormat, name);
							viewHolder.postText.setText(preludeStr + commentedOnYourPost);
							// The name starts where the placeholder sits in the format
							int index = commentFormat.indexOf('%');
							// The name is linked only when the format has a '%'. The name starts
							// at that index because nothing before the placeholder changes length
							// when formatted, so with a 10-character prelude and a format starting
							// "%s", the name spans 10 to 10 plus its length.
							if (index != -1)
								ValvobexDisplayUtils.clickify(viewHolder.postText, ValvobexDisplayUtils.getLeadingColor(), preludeStr.length() + index, preludeStr.length() + index + name.length(), user, activity);
						}
						// The liker link is applied after the commenter link so both spans sit on
						// the same text.
						ValvobexDisplayUtils.clickify(viewHolder.postText, ValvobexDisplayUtils.getLeadingColor(), 0, usersString.length(), message.users.get(0), activity);
						
						viewHolder.postTime.setText(ValvobexTimeUtils.getServerTimeIntervalString(item.time));
						viewHolder.like.setVisibility(View.GONE);
						viewHolder.post.setVisibility(View.VISIBLE);
						// The item block is always shown here, and each of its parts is set below.
						viewHolder.postItem.setVisibility(View.VISIBLE);
						
						if (topic.photoUrl == null || topic.photoUrl.equals("")) {
							viewHolder.postItemImage.setVisibility(View.GONE);
						} else {
							viewHolder.postItemImage.setVisibility(View.VISIBLE);
							ValvobexDisplayUtils.getImage(topic.photoUrl, viewHolder.postItemImage, updateListListener);
							// The topic photo opens the topic with isClean false.
							viewHolder.postItemImage.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									openTopic(topic.id, false);
								}
							});
						}
						if (topic.title == null || topic.title.equals("")) {
							viewHolder.postItemText.setVisibility(View.GONE);
						} else {
							viewHolder.postItemText.setVisibility(View.VISIBLE);
							viewHolder.postItemText.setText(topic.title);
							// The title is one link that also opens the topic.
							ValvobexDisplayUtils.clickify(viewHolder.postItemText, ValvobexDisplayUtils.getLeadingColor(), 0, topic.title.length(), (ValvobexUser)null, activity, new OnClickListener() {
								public void onClick() {
									openTopic(topic.id, false);
								}
							});
						}
						// Topics show no subtext or image-comment area, and the comment variable
						// stays null on this path, so it is read only in the comment branches
						// below.
						if (message.type == ValvobexLikeObjectType.TOPIC) {
							viewHolder.postItemSubText.setVisibility(View.GONE);
							viewHolder.postItemImageLayout.setVisibility(View.GONE);
						} else if (comment.contentType != null && comment.contentType.equals("image")) {
							viewHolder.postItemImageLayout.setVisibility(View.VISIBLE);
							viewHolder.postItemSubText.setVisibility(View.GONE);
							viewHolder.postItemImageProgress.setVisibility(View.GONE);
							if (!comment.text.endsWith(".jpg"))
								viewHolder.postItemImageImage.setImageBitmap(null);
							else {
								String url = comment.text.substring(0, comment.text.length() - (".jpg").length()) + "_small.jpg";
								// When getImage returns false, the spinner shows and the recycled
								// bitmap is cleared so the previous row's picture does not appear.
								if (!ValvobexDisplayUtils.getImage(url, viewHolder.postItemImageImage, updateListListener)) {
									viewHolder.postItemImageProgress.setVisibility(View.VISIBLE);
									viewHolder.postItemImageImage.setImageBitmap(null);
								}
							}
							// Tapping the thumbnail opens the photo activity with the full-size
							// URL, not the small one.
							final String url = comment.text;
							viewHolder.postItemImageImage.setOnClickListener(new View.OnClickListener() {
								public void onClick(View arg0) {
									Intent intent = new Intent(activity, ValvobexPhotoActivity.class);
									intent.putExtra("url", url);
									activity.startActivity(intent);
								}
							});
						} else {
							// Non-image comments show their text as the subtext line.
							viewHolder.postItemImageLayout.setVisibility(View.GONE);
							viewHolder.postItemSubText.setVisibility(View.VISIBLE);
							viewHolder.postItemSubText.setText(comment.text);
						}
						viewHolder.postAction.setVisibility(View.GONE);
						updateLikeButton(item, viewHolder.postLikeNumber, viewHolder.postLikeImage);
						// Liked topics toggle by topic id, while liked comments toggle the topic's
						// first comment, read again when clicked. Each saves its own kind of like
						// state before the shared count update.
						viewHolder.postLike.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								if (ValvobexPreferences.instance.user == null || ValvobexPreferences.instance.user.isAnonymous()) {
									ValvobexDisplayUtils.displaySignInDialog(activity, activity.getString(ValvobexResources.getResourceId("string/valvobex_text_sign_in_action_like")));
								} else {
									synchronized (items) {
										ValvobexProtocolWrapper protocolWrapper = new ValvobexProtocolWrapper(null);
										if (message.type == ValvobexLikeObjectType.TOPIC) {
											if (item.localIsLike)
												protocolWrapper.unlikeTopic(topic.id);
											else 
												protocolWrapper.likeTopic(topic.id);
											item.localIsLike = !item.localIsLike;
											ValvobexPreferences.instance.userInfo.setTopicLiked(topic, item.localIsLike);
										} else {
											ValvobexTopic.Comment comment = topic.comments.get(0);
											if (item.localIsLike)
												protocolWrapper.unlikeTopicComment(topic.id, comment.id);
											else
												protocolWrapper.likeTopicComment(topic.id, comment.id);
											item.localIsLike = !item.localIsLike;
											ValvobexPreferences.instance.userInfo.setTopicCommentLiked(topic.id, comment, item.localIsLike);
										}
										if (item.localIsLike) {
											item.numLikes++;
										} else {
											item.numLikes--;
											if (item.numLikes < 0)
												item.numLikes = 0;
										}
										notifyDataSetChanged();
									}
								}
							}
						});
					}
				} else {
					viewHolder.likeItemLayout.setVisibility(View.GONE);
					viewHolder.likePostOuterLayout.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}
	
	/**
	 * Shows numLikes as text and picks the on or off drawable from localIsLike, so it must be
	 * called after any change to those fields is redrawn.
	 */
	private void updateLikeButton(ValvobexFeedItem item, TextView number, ImageView image) {
		number.setText("" + item.numLikes);
		if (item.localIsLike)
			image.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_like_on"));
		else
			image.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_like_off"));
	}
	
	/**
	 * Caches every child view of the row layout once per inflation, grouped by section: event,
	 * post, like, then liked post, with the container views at the end.
	 */
	private static class ViewHolder {
		public ImageView userImage;
		
		public TextView eventText;
		public TextView eventTime;
		public ValvobexFollowButton eventFollow;
		
		public TextView postText;
		public TextView postTime;
		public ImageView postItemImage;
		public TextView postItemText;
		public TextView postItemSubText;
		public View postItemImageLayout;
		public ImageView postItemImageImage;
		public ProgressBar postItemImageProgress;
		public ImageView postLikeImage;
		public TextView postLikeNumber;
		public Button postAction;
		
		public TextView likeText;
		public TextView likeTime;
		public ImageView likeItemImage;
		public ImageButton likeItemPlay;
		public ImageView likeLikeImage;
		public TextView likeLikeNumber;
		public ValvobexCommentButton likeComment;
		
		public ImageView likePostUserImage;
		public TextView likePostPostText;
		public TextView likePostPostTime;
		public ImageView likePostPostItemImage;
		public TextView likePostPostItemText;
		public TextView likePostPostItemSubText;
		public ImageView likePostPostLikeImage;
		public TextView likePostPostLikeNumber;
		public Button likePostPostAction;

		public View layout;
		public View event;
		public View post;
		public View postLikeLayout;
		public View postLike;
		public View postItem;
		public View like;
		public View likeItemLayout;
		public View likeItem;
		public View likeLikeLayout;
		public View likeLike;
		public View likeShare;
		public View likePostOuterLayout;
		public View likePostLayout;
		public View likePostPost;
		public View likePostPostItem;
		public View likePostPostLikeLayout;
		public View likePostPostLike;		
	}
	
	/**
	 * Opens the profile screen with a ValvobexUserIdentifier built from the user under "user",
	 * using request code 101, the same code as topics.
	 */
	private void openUserProfile(ValvobexUser user) {
		Intent intent = new Intent(activity, ValvobexProfileActivity.class);
		intent.putExtra("user", new ValvobexUserIdentifier(user));
		activity.startActivityForResult(intent, 101);
	}
	
	/**
	 * Opens the topic screen with its id and the isClean flag as extras, using request code 101.
	 */
	private void openTopic(int topicId, boolean isClean) {
		Intent intent = new Intent(activity, ValvobexTopicActivity.class);
		intent.putExtra("topicId", topicId);
		intent.putExtra("isClean", isClean);
		activity.startActivityForResult(intent, 101);
	}
	
	/**
	 * Cached chatroom data for one liked image or video; topicId -1 means it is not known yet. The
	 * network callback updates the object in place after it is stored in topics.
	 */
	protected class TopicAndComments {
		public int topicId;
		public int numComments;
	}
	
}
