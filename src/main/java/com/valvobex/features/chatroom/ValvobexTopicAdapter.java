/*
 * Shows one topic's comments as list rows, with at most one ad row placed at a set index. getCount
 * and getItem map list positions onto topic.comments, shifting each position after the ad index
 * back by one. getView inflates or reuses a row, then binds it either as a comment (author,
 * sticker, image or text, time, likes, delete) or as an HTML ad in a WebView. Like and delete
 * clicks change the shared topic.comments list and comment fields directly, then call
 * notifyDataSetChanged so the list redraws from that state. setAppAd only stores the ad, so the ad
 * appears on the next redraw of the list.
 */
package com.valvobex.features.chatroom;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvobex.api.ValvobexAppAd;
import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexTopic;
import com.valvobex.controller.ValvobexAppAdsController;
import com.valvobex.events.ValvobexEventLogger;
import com.valvobex.features.apps.ValvobexAppDiscoveryActivity;
import com.valvobex.features.keyboard.ValvobexPhotoActivity;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexActionUtils;
import com.valvobex.utils.ValvobexAppAdsUtils;
import com.valvobex.utils.ValvobexCachedImageFetcher;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.ValvobexImageRepositoryListener;
import com.valvobex.utils.ValvobexTimeUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@SuppressLint({"InlinedApi", "NewApi", "SetJavaScriptEnabled"})
public class ValvobexTopicAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ValvobexTopicActivity activity;
	private ValvobexImageRepositoryListener updateListListener;
	private ValvobexTopic topic;
	// Holder of the row most recently passed through getView; setMessageContent reads it, so
	// getView must set it before calling that method.
	private ViewHolder viewHolder;
	private ValvobexAppAd appAd;
	// List index where the ad row goes; read only while appAd is non-null.
	private int adPosition;
	// Makes the ad impression count once per adapter instance, however many times the ad row is
	// rebound.
	private boolean nativeAppAdDisplayed;

	public ValvobexTopicAdapter(ValvobexTopicActivity activity, ValvobexTopic topic) {
		inflater = LayoutInflater.from(activity);
		this.activity=activity;
		this.topic=topic;
		// Passed to the image loads below so the list can redraw when an image arrives.
		updateListListener = ValvobexDisplayUtils.getUpdateListListener(activity, this);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row caches its view lookups in the tag; a recycled row takes its holder back
		// from the tag, so the holder always matches the view it was built from.
		if (convertView == null) {
			convertView = (ViewGroup) inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_topic_item"), null);
			viewHolder = new ViewHolder();
			viewHolder.post = convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemPost"));
			viewHolder.postText = (TextView) convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemPostText"));
			viewHolder.postTime = (TextView) convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemPostTime"));
			viewHolder.postLike = convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemPostLike"));
			viewHolder.postLikeImage  = (ImageView) convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemPostLikeImage"));
			viewHolder.postLikeNumber  = (TextView) convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemPostLikeNumber"));
			viewHolder.layout = convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemLayout"));
			viewHolder.userImage = (ImageView) convertView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemUserImage"));
			viewHolder.moreButton = (ImageButton) convertView.findViewById(ValvobexResources.getResourceId("id/valvobexMore"));
			viewHolder.stickerImage = (ImageView) convertView.findViewById(ValvobexResources.getResourceId("id/scringoChatItemSticker1"));
			viewHolder.imageLayout = convertView.findViewById(ValvobexResources.getResourceId("id/scringoChatItemImageLayout1"));
			viewHolder.imageProgress = (ProgressBar) convertView.findViewById(ValvobexResources.getResourceId("id/scringoChatItemImageProgress1"));
			viewHolder.imageImage = (ImageView) convertView.findViewById(ValvobexResources.getResourceId("id/scringoChatItemImage1"));
			viewHolder.loadEarlierTop=convertView.findViewById(ValvobexResources.getResourceId("id/valvobexChatLoadEarlier"));
			viewHolder.loadEarlierBottom=convertView.findViewById(ValvobexResources.getResourceId("id/scringoChatLoadEarlier2"));
			viewHolder.adLayout = convertView.findViewById(ValvobexResources.getResourceId("id/valvobexAppAdLayout"));
			viewHolder.adWebView = (WebView) convertView.findViewById(ValvobexResources.getResourceId("id/valvobexAppAdWebView"));
			viewHolder.adButton = convertView.findViewById(ValvobexResources.getResourceId("id/valvobexAppAdButton"));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Positions past the current count return the row without binding it.
		if (topic.comments==null||getCount()<=position) {
			return convertView;
		}
		
		Object item = getItem(position);
		
		if (item instanceof ValvobexTopic.Comment) {
			// Rows are recycled, so ad and load-earlier views are hidden first in case the view
			// last showed another kind of item.
			viewHolder.adLayout.setVisibility(View.GONE);
			final ValvobexTopic.Comment comment = (ValvobexTopic.Comment) item;
			viewHolder.loadEarlierTop.setVisibility(View.GONE);
			viewHolder.loadEarlierBottom.setVisibility(View.GONE);
			// Shows the load-earlier control only when the list holds at least one update's worth
			// of rows, the comment id is above 1, and the row is the oldest end. Example:
			// maxMessagesPerUpdate 20, 20 rows, chatroomTopNewest false, so row 0 gets the top
			// control. getCount includes the ad row when one is shown.
			if(getCount()>=ValvobexPreferences.instance.applicationData.maxMessagesPerUpdate&&comment.id>1&&((position==0&&!ValvobexPreferences.instance.applicationData.chatroomTopNewest)||(position==getCount()-1&&ValvobexPreferences.instance.applicationData.chatroomTopNewest))) {
				// The top control serves lists with the newest at the bottom; the bottom control
				// serves lists with the newest on top.
				View loadEarlier=viewHolder.loadEarlierTop;
				if (ValvobexPreferences.instance.applicationData.chatroomTopNewest){
					loadEarlier=viewHolder.loadEarlierBottom;
				}
				loadEarlier.setVisibility(View.VISIBLE);
				loadEarlier.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						activity.getEarlierMessages();
					}});
			}
			
	        // Anonymous authors hide the whole comment layout, so their row shows no content.
	        if (comment.user.isAnonymous()){
	        	viewHolder.layout.setVisibility(View.GONE);
	        } else {	        
	        	viewHolder.layout.setVisibility(View.VISIBLE);
				viewHolder.userImage.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						ValvobexActionUtils.openUserProfile(activity, comment.user);
						
					}
				});
	         
	            ValvobexDisplayUtils.getUserImage(comment.user, viewHolder.userImage, updateListListener);
	           
	            // Only the signed-in user's own comments offer the delete menu.
	            if (comment.user.isMe())
	            	viewHolder.moreButton.setVisibility(View.VISIBLE);
	            else
	            	viewHolder.moreButton.setVisibility(View.GONE);
	            
	            viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						ValvobexDisplayUtils.displayYesNoDialog(activity,
								activity.getString(ValvobexResources.getResourceId("string/valvobex_text_comment_delete_title")),
								activity.getString(ValvobexResources.getResourceId("string/valvobex_text_comment_delete_message")),
								activity.getString(ValvobexResources.getResourceId("string/valvobex_text_confirm_yes_button")),
								activity.getString(ValvobexResources.getResourceId("string/valvobex_text_cancel_button")),
								new DialogInterface.OnClickListener() {
									
									public void onClick(DialogInterface dialog, int which) {
										// Only the positive button deletes. On success the comment
										// leaves the shared list and updateList redraws on the UI
										// thread, whatever thread onDone runs on.
										switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											new ValvobexProtocolWrapper(new ValvobexEventListener(){
												@Override
												public void onDone() {
													topic.comments.remove(comment);
													updateList();
												}}).deleteComment(topic.id, comment.id);
												
										}
									}
								});
						
					}
				});
				
	            
	            setMessageContent(comment);
	            
				viewHolder.postTime.setText(ValvobexTimeUtils.getServerTimeIntervalString(comment.time));
	            	
                viewHolder.post.setVisibility(View.VISIBLE);
                updateLikeButton(comment, viewHolder.postLikeNumber, viewHolder.postLikeImage);
                viewHolder.postLike.setOnClickListener(new View.OnClickListener() {

                	
                	public void onClick(View v) {
                    	// Liking needs a signed-in, non-anonymous user; others get a sign-in
                    	// prompt and nothing changes.
                    	if (ValvobexPreferences.instance.user==null||ValvobexPreferences.instance.user.isAnonymous()){
    	            		ValvobexDisplayUtils.displaySignInDialog(activity, activity.getString(ValvobexResources.getResourceId("string/valvobex_text_sign_in_action_like")));
    	            		return;
    	            	}	
                    	
	            		// With no listener the server reply is not awaited; the local state below
	            		// is flipped right away.
	            		ValvobexProtocolWrapper protocolWrapper = new ValvobexProtocolWrapper(null);
	            		if (comment.localIsLike){
	            			protocolWrapper.unlikeTopicComment(topic.id, comment.id);
	            		} else {
	            			protocolWrapper.likeTopicComment(topic.id, comment.id);
	            		}
					
						// The like flag flips, is stored in userInfo, and the count moves with it,
						// floored at zero. Example: nLikes 0 with localIsLike true, unlike gives
						// -1, then 0.
						comment.localIsLike=!comment.localIsLike;
						ValvobexPreferences.instance.userInfo.setTopicCommentLiked(topic.id, comment, comment.localIsLike);
						
						if (comment.localIsLike){
							comment.nLikes++;
						} else {
							comment.nLikes--;
							if (comment.nLikes<0)
								comment.nLikes=0;
						}
						notifyDataSetChanged();
					
						
					}
				});
	        }

			//appAd
		} else if (item instanceof ValvobexAppAd) {	
			// Records the impression and tells the controller only on the first bind of the ad
			// row.
			if(!nativeAppAdDisplayed){
				ValvobexAppAdsUtils.impressWeb(4);
				ValvobexAppAdsController.instance.markNativeAdDisplayed();
				nativeAppAdDisplayed=true;
			}
			viewHolder.loadEarlierTop.setVisibility(View.GONE);
			viewHolder.loadEarlierBottom.setVisibility(View.GONE);
			viewHolder.layout.setVisibility(View.GONE);
			viewHolder.adLayout.setVisibility(View.VISIBLE);
			viewHolder.adWebView.setVisibility(View.VISIBLE);
			viewHolder.adWebView.getSettings().setJavaScriptEnabled(true); // !!!! WARNING !!! THIS POSES A SECURITY RISK
			// Fully transparent background so the row's own background shows behind the ad.
			viewHolder.adWebView.setBackgroundColor(Color.argb(0, 0, 0, 0));
			
		    // LAYER_TYPE_SOFTWARE and setLayerType exist only from API 11, hence the version
		    // check.
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		        viewHolder.adWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		    }
			
			// Any navigation inside the ad is intercepted: instead of loading it, the discovery
			// screen opens with the ad's URL and a click is logged; returning true stops the
			// WebView from loading it.
			viewHolder.adWebView.setWebViewClient(new WebViewClient() {
	            @Override
	            public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            	ValvobexAppAdsUtils.clickWeb(4);
	                Intent intent = new Intent(activity, ValvobexAppDiscoveryActivity.class);
	                intent.putExtra("clickUrl", appAd.url);
					activity.startActivity(intent);
					ValvobexEventLogger.instance.addEvent("blog", "ad-clicked", topic.id);
	                return true;
	            }
			});
			// The ad button takes the same click path as a link inside the ad.
			viewHolder.adButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ValvobexAppAdsUtils.clickWeb(4);
		    		Intent intent = new Intent(activity, ValvobexAppDiscoveryActivity.class);
	                intent.putExtra("clickUrl", appAd.url);
					activity.startActivity(intent);
					ValvobexEventLogger.instance.addEvent("blog", "ad-clicked", topic.id);
				}
			});

			try {
				// URLEncoder turns spaces into '+', which loadData would show literally, so '+'
				// goes back to a space; a literal '+' in the HTML was encoded as %2B and is
				// untouched. Example: "a b" becomes "a+b", then "a b".
				String s=URLEncoder.encode(appAd.html, "UTF-8");
				s=s.replaceAll("\\+", " ");
				viewHolder.adWebView.loadData(s, "text/html", "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	// Counts the ad row only if its index falls inside the comments. Example: 5 comments with
	// adPosition 3 gives 6; with adPosition 5 it gives 5 and the ad is not shown.
	public int getCount() {
		if (topic.comments==null)
			return 0;
		
		if (appAd==null)
			return topic.comments.size();
		
		if (topic.comments.size()<=adPosition)
			return topic.comments.size();
		return topic.comments.size()+1;
	}

	// Example with adPosition 3: positions 0 to 2 are comments 0 to 2, 3 is the ad, and 4 is
	// comment 3.
	public Object getItem(int position) {
		if (appAd==null)
			return topic.comments.get(position);
		
		if (position<adPosition)
			return topic.comments.get(position);
		else if (position==adPosition)
			return appAd;
		else
			return topic.comments.get(position-1);
	}

	// Every row reports id 0, so rows have no distinct ids.
	public long getItemId(int arg0) {
		return 0;
	}
	
	// Posts the redraw to the UI thread so callers on any thread can use it.
	private void updateList() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	// Writes the like count and picks the on or off icon from localIsLike.
	private void updateLikeButton(ValvobexTopic.Comment comment,
			TextView postLikeNumber, ImageView postLikeImage) {

        postLikeNumber.setText(""+comment.nLikes);

        if (comment.localIsLike){
        	postLikeImage.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_like_on"));	
        } else {
        	postLikeImage.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_like_off"));
    	}
	}
	
	// Chooses the row layout from contentType. For stickers and images, text holds the image
	// address; any other type is shown as plain text after the sender's name.
	private void setMessageContent(final ValvobexTopic.Comment comment) {
		String senderDisplayName = ValvobexDisplayUtils.getDisplayName(comment.user);
		// Stickers take the bitmap from the cache when present, otherwise start a load. No like
		// control is shown for stickers.
		if (comment.contentType.equals("sticker")){
			
			viewHolder.stickerImage.setVisibility(View.VISIBLE);
			viewHolder.imageLayout.setVisibility(View.GONE);
			viewHolder.postLike.setVisibility(View.GONE);
			
			// A miss starts a load; when getImage returns false the old bitmap is cleared so a
			// recycled row does not show another sticker.
			Bitmap car = ValvobexCachedImageFetcher.getFromCache(activity, comment.text);
			if (car==null){
				boolean ret = ValvobexDisplayUtils.getImage(comment.text, viewHolder.stickerImage, updateListListener);
				if (!ret){
					viewHolder.stickerImage.setImageBitmap(null);
				}
			}
			else{
				viewHolder.stickerImage.setImageBitmap(car);
			}
			viewHolder.postText.setText(senderDisplayName);
		} 
		
		else if (comment.contentType.equals("image")) {
			
			viewHolder.stickerImage.setVisibility(View.GONE);
			viewHolder.imageLayout.setVisibility(View.VISIBLE);	
			viewHolder.postLike.setVisibility(View.VISIBLE);
			viewHolder.postLike.setEnabled(true);
			
			// With no address yet but a local bitmap, that bitmap is shown with the progress bar,
			// and both image and like are disabled.
			if (comment.text==null){
				if (comment.bitmap!=null){
					viewHolder.imageProgress.setVisibility(View.VISIBLE);
					viewHolder.imageImage.setImageBitmap(comment.bitmap);
					viewHolder.imageImage.setEnabled(false);
					viewHolder.postLike.setEnabled(false);
				}
			} else {
				viewHolder.imageProgress.setVisibility(View.GONE);
				if (comment.text.endsWith(".jpg")){
					// Loads the small variant. Example: "p/a.jpg" becomes "p/a_small.jpg". The
					// click below still opens the full address.
					String imageUrl = comment.text.substring(0, comment.text.length()-4)+"_small.jpg";
					boolean ret = ValvobexDisplayUtils.getImage(imageUrl, viewHolder.imageImage, updateListListener);
					if (ret==false){
						// No bitmap yet, so the progress bar stays up and the old image is cleared
						// until the listener redraws.
						viewHolder.imageProgress.setVisibility(View.VISIBLE);
						viewHolder.imageImage.setImageBitmap(null);
					} else {
						viewHolder.imageImage.setEnabled(true);
					}
				} else {
					viewHolder.imageImage.setImageBitmap(null);
					return;
				}
			}
			viewHolder.postText.setText(senderDisplayName);
			
			viewHolder.imageLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(activity, ValvobexPhotoActivity.class);
					intent.putExtra("url", comment.text);
					activity.startActivity(intent);
				}
			});
		} else{
			//if text, hide all extended cells, show text, and show chat content
			viewHolder.stickerImage.setVisibility(View.GONE);
			viewHolder.imageLayout.setVisibility(View.GONE);
			viewHolder.postLike.setVisibility(View.VISIBLE);
			viewHolder.postText.setText(senderDisplayName+" "+comment.text);	
		}
		// Links the first senderDisplayName.length() characters of the text, the sender's name, to
		// that user in the leading color.
		ValvobexDisplayUtils.clickify(viewHolder.postText, ValvobexDisplayUtils.getLeadingColor(), 0, senderDisplayName.length(), comment.user, activity);
	}
	
	// Views of one row, looked up once per inflated view and kept in its tag.
	private static class ViewHolder{
		public View layout;
		public ImageView userImage;
		public ImageButton moreButton;
		public TextView postText, postTime, postLikeNumber;
		public View post, postLike;
		public ImageView postLikeImage;
		public ImageView stickerImage;
		public View imageLayout;
		public ProgressBar imageProgress;
		public ImageView imageImage;
		public View loadEarlierTop;
		public View loadEarlierBottom;
		public View adLayout;
		public WebView adWebView;
		public View adButton;
	}


	// Does not redraw by itself; the ad shows on the next redraw of the list.
	public void setAppAd(ValvobexAppAd appAd, int position) {
		this.appAd=appAd;
		this.adPosition=position;
	}

}
