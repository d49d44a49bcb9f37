package com.valvobex.general;

import android.content.Context;

import com.valvobex.api.ValvobexChat;
import com.valvobex.api.ValvobexFeedMessage;
import com.valvobex.api.ValvobexLikeObject;
import com.valvobex.api.ValvobexMessage;
import com.valvobex.api.ValvobexTopic;
import com.valvobex.api.ValvobexTopic.Comment;
import com.valvobex.utils.ValvobexLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public class ValvobexUserInfo
{
	private static final String USER_MESSAGES_MAP_FILE_NAME = "userMessagesMap.dat";
	private static final String DELETED_CHATS_FILE_NAME = "deletedChatsMap.dat";
	private static final String LIKED_FEEDS_SET_FILE_NAME = "likedFeedsSet.dat";
	private static final String LIKED_ITEMS_SET_FILE_NAME = "likedItemsSet.dat";
	private static final String LIKED_TOPICS_SET_FILE_NAME = "likedTopicsSet.dat";
	private static final String LIKED_TOPIC_COMMENTS_SET_FILE_NAME = "likedTopicCommentsSet.dat";
	
	public int messagesChangeNumber = 0;
	public int topicsChangeNumber = 0;
	public int feedChangeNumber = 0;
	public int likesChangeNumber = 0;
	
	public int lastSeenFeedChangeNumber = 0;
	public int lastSeenLikesChangeNumber = 0;
	
	public String deviceId;
	public String userId;
	public String appId;
	
	public String twitterDisplayName;
	public long twitterId;
	public String twitterPhotoUrl;
	public String twitterLocation;
	public String twitterAuthToken;
	public String twitterAuthSecret;
		
	public long facebookId;
	public String facebookPhotoUrl;
	public String facebookFirstName;
	public String facebookLastName;
	public String facebookLocation;
	public long facebookAuthExpires;
	public String facebookAuthToken;
	public String facebookGender;
		
	public String emailDisplayName;
	public String emailPhotoUrl;
	
	public int useNetwork;
	public boolean displayNewMessage;
	public boolean playQuizOnMute;
		
	private Map<ValvobexUserIdentifier, Integer> deletedChatsMap = new HashMap<ValvobexUserIdentifier, Integer>();
	private Map<ValvobexUserIdentifier, Integer> newMessagesMap = new HashMap<ValvobexUserIdentifier, Integer>();
	
	private Set<ValvobexFeedIdentifier> likedFeeds = new HashSet<ValvobexFeedIdentifier>();
	private Set<ValvobexLikeItemIdentifier> likedItems = new HashSet<ValvobexLikeItemIdentifier>();
	private Set<ValvobexTopicIdentifier> likedTopics = new HashSet<ValvobexTopicIdentifier>();
	private Set<ValvobexTopicCommentIdentifier> likedTopicComments = new HashSet<ValvobexTopicCommentIdentifier>();
	
	private Context context;
	
	public ValvobexUserInfo(Context context)
	{
		this.context = context;
	}
	
	public void writeDeletedChatsMap()
	{
		ObjectOutputStream oos;
		try 
		{
			oos = new ObjectOutputStream(context.openFileOutput(DELETED_CHATS_FILE_NAME, Context.MODE_PRIVATE));
						
			synchronized(deletedChatsMap)
			{
				oos.writeObject(deletedChatsMap);
			}
						
		    oos.flush();
	        oos.close();
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	public void writeNewMessagesMap()
	{
		ObjectOutputStream oos;
		try 
		{
			oos = new ObjectOutputStream(context.openFileOutput(USER_MESSAGES_MAP_FILE_NAME, Context.MODE_PRIVATE));
						
			synchronized(newMessagesMap)
			{
				oos.writeObject(newMessagesMap);
			}
						
		    oos.flush();
	        oos.close();	        
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	public void writeLikedFeedsSet()
	{
		ObjectOutputStream oos;
		try 
		{
			oos = new ObjectOutputStream(context.openFileOutput(LIKED_FEEDS_SET_FILE_NAME, Context.MODE_PRIVATE));
						
			synchronized(likedFeeds)
			{
				oos.writeObject(likedFeeds);
			}
						
		    oos.flush();
	        oos.close();	        
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	public void writeLikedItemsSet()
	{
		ObjectOutputStream oos;
		try 
		{
			oos = new ObjectOutputStream(context.openFileOutput(LIKED_ITEMS_SET_FILE_NAME, Context.MODE_PRIVATE));
						
			synchronized(likedItems)
			{
				oos.writeObject(likedItems);
			}
						
		    oos.flush();
	        oos.close();	        
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	
	public void writeLikedTopicsSet()
	{
		ObjectOutputStream oos;
		try 
		{
			oos = new ObjectOutputStream(context.openFileOutput(LIKED_TOPICS_SET_FILE_NAME, Context.MODE_PRIVATE));
						
			synchronized(likedTopics)
			{
				oos.writeObject(likedTopics);
			}
						
		    oos.flush();
	        oos.close();	        
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	public void writeLikedTopicCommentsSet()
	{
		ObjectOutputStream oos;
		try 
		{
			oos = new ObjectOutputStream(context.openFileOutput(LIKED_TOPIC_COMMENTS_SET_FILE_NAME, Context.MODE_PRIVATE));
						
			synchronized(likedTopicComments)
			{
				oos.writeObject(likedTopicComments);
			}
						
		    oos.flush();
	        oos.close();	        
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	public void readNewMessagesMap()
	{
		ObjectInputStream ois;
		try 
		{
			ois = new ObjectInputStream(context.openFileInput(USER_MESSAGES_MAP_FILE_NAME));
		    newMessagesMap = (Map<ValvobexUserIdentifier, Integer>) ois.readObject();
	        ois.close();
		} 
		catch (StreamCorruptedException e) 
		{
			e.printStackTrace();
		} 
		catch (FileNotFoundException e) 
		{
			//The first time
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		} 
		catch (ClassNotFoundException e) 
		{
			e.printStackTrace();
		}
	}
	
	public void readDeletedChatsMap()
	{
		ObjectInputStream ois;
		try 
		{
			ois = new ObjectInputStream(context.openFileInput(DELETED_CHATS_FILE_NAME));
		    deletedChatsMap = (Map<ValvobexUserIdentifier, Integer>) ois.readObject();
	        ois.close();
		} 
		catch (StreamCorruptedException e) 
		{
			e.printStackTrace();
		} 
		catch (FileNotFoundException e) 
		{
			//The first time
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		} 
		catch (ClassNotFoundException e) 
		{
			e.printStackTrace();
		}
	}
	
	public void readLikedFeedsSet()
	{
		ObjectInputStream ois;
		try 
		{
			ois = new ObjectInputStream(context.openFileInput(LIKED_FEEDS_SET_FILE_NAME));
		    likedFeeds = (Set<ValvobexFeedIdentifier>) ois.readObject();
	        ois.close();
		} 
		catch (StreamCorruptedException e) 
		{
			e.printStackTrace();
		} 
		catch (FileNotFoundException e) 
		{
			//The first time
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		} 
		catch (ClassNotFoundException e) 
		{
			e.printStackTrace();
		}
	}
	
	public void readLikedItemsSet()
	{
		ObjectInputStream ois;
		try 
		{
			ois = new ObjectInputStream(context.openFileInput(LIKED_ITEMS_SET_FILE_NAME));
			try
			{
				likedItems = (Set<ValvobexLikeItemIdentifier>) ois.readObject();
			}
			catch(Throwable t)
			{
				ValvobexLogger.e("Cannot read likedItems", t);
			}
	        ois.close();
		} 
		catch (StreamCorruptedException e) 
		{
			e.printStackTrace();
		} 
		catch (FileNotFoundException e) 
		{
			//The first time
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}	
	
	public void readLikedTopicsSet()
	{
		ObjectInputStream ois;
		try 
		{
			ois = new ObjectInputStream(context.openFileInput(LIKED_TOPICS_SET_FILE_NAME));
			try
			{
				likedTopics = (Set<ValvobexTopicIdentifier>) ois.readObject();
			}
			catch(Throwable t)
			{
				ValvobexLogger.e("Cannot read likedTopics", t);
			}
	        ois.close();
		} 
		catch (StreamCorruptedException e) 
		{
			e.printStackTrace();
		} 
		catch (FileNotFoundException e) 
		{
			//The first time
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	public void readLikedTopicCommentsSet()
	{
		ObjectInputStream ois;
		try 
		{
			ois = new ObjectInputStream(context.openFileInput(LIKED_TOPIC_COMMENTS_SET_FILE_NAME));
			try
			{
				likedTopicComments = (Set<ValvobexTopicCommentIdentifier>) ois.readObject();
			}
			catch(Throwable t)
			{
				ValvobexLogger.e("Cannot read likedTopicComments", t);
			}
	        ois.close();
		} 
		catch (StreamCorruptedException e) 
		{
			e.printStackTrace();
		} 
		catch (FileNotFoundException e) 
		{
			//The first time
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	public boolean getFeedLiked(ValvobexFeedMessage message)
	{
		boolean result = false;
		
		if (message != null && message.senderIdentifier != null && message.originalId != 0)
		{
			ValvobexFeedIdentifier ident = getFeedIdentifier(message);
			
			synchronized(likedFeeds)
			{
				if (likedFeeds.contains(ident))
					result = true;
			}
		}
		
		return result;
	}
	
	public boolean getObjectLiked(String itemId)
	{
		boolean result = false;
		
		if (itemId != null && !itemId.equals(""))
		{
			ValvobexLikeItemIdentifier ident = getLikeItemIdentifier(itemId);
			
			synchronized(likedItems)
			{
				if (likedItems.contains(ident))
					result = true;
			}
		}
		
		return result;
	}
	
	public void setObjectLiked(String itemId, boolean like)
	{
		if (itemId != null && !itemId.equals(""))
		{
			ValvobexLikeItemIdentifier ident = getLikeItemIdentifier(itemId);
			
			synchronized(likedItems)
			{
				if (like)
					likedItems.add(ident);
				else
					likedItems.remove(ident);
			}
			
			writeLikedItemsSet();
		}
	}
	
	public boolean getItemLiked(ValvobexLikeObject item)
	{
		boolean result = false;
		
		if (item != null && item.data != null)
		{
			ValvobexLikeItemIdentifier ident = getLikeItemIdentifier(item);
			
			synchronized(likedItems)
			{
				if (likedItems.contains(ident))
					result = true;
			}
		}
		
		return result;
	}
	
	public boolean getTopicLiked(ValvobexTopic topic)
	{
		boolean result = false;
		
		if (topic != null)
		{
			ValvobexTopicIdentifier ident = getTopicIdentifier(topic);
			
			synchronized(likedTopics)
			{
				if (likedTopics.contains(ident))
					result = true;
			}
		}
		
		return result;
	}
	
	public boolean getTopicCommentLiked(int topicId, Comment comment)
	{
		boolean result = false;
		
		if (comment != null)
		{
			ValvobexTopicCommentIdentifier ident = getTopicCommentIdentifier(topicId, comment);
			
			synchronized(likedTopicComments)
			{
				if (likedTopicComments.contains(ident))
					result = true;
			}
		}
		
		return result;
	}
	
	public void setTopicLiked(ValvobexTopic topic, boolean like)
	{
		ValvobexTopicIdentifier ident = getTopicIdentifier(topic);
		
		synchronized(likedTopics)
		{
			if (like)
				likedTopics.add(ident);
			else
				likedTopics.remove(ident);
		}
		
		writeLikedTopicsSet();
	}
	
	public void setTopicCommentLiked(int topicId, Comment comment, boolean like)
	{
		ValvobexTopicCommentIdentifier ident = getTopicCommentIdentifier(topicId, comment);
		
		synchronized(likedTopicComments)
		{
			if (like)
				likedTopicComments.add(ident);
			else
				likedTopicComments.remove(ident);
		}
		
		writeLikedTopicCommentsSet();
	}
	
	
	public void setFeedLiked(ValvobexFeedMessage message, boolean like)
	{
		if (message != null && message.senderIdentifier != null && message.originalId != 0)
		{
			ValvobexFeedIdentifier ident = getFeedIdentifier(message);
			
			synchronized(likedFeeds)
			{
				if (like)
					likedFeeds.add(ident);
				else
					likedFeeds.remove(ident);
			}
			
			writeLikedFeedsSet();
		}
	}
	
	public void setItemLiked(ValvobexLikeObject item, boolean like)
	{
		if (item != null && item.data != null)
		{
			ValvobexLikeItemIdentifier ident = getLikeItemIdentifier(item);
			
			synchronized(likedItems)
			{
				if (like)
					likedItems.add(ident);
				else
					likedItems.remove(ident);
			}
			
			writeLikedItemsSet();
		}
	}
	
	private ValvobexFeedIdentifier getFeedIdentifier(ValvobexFeedMessage message)
	{
		ValvobexFeedIdentifier ident = new ValvobexFeedIdentifier();
		ident.appId = message.senderIdentifier.appId;
		ident.feedId = message.originalId;
		return ident;
	}
	
	private ValvobexLikeItemIdentifier getLikeItemIdentifier(ValvobexLikeObject item)
	{
		ValvobexLikeItemIdentifier ident = new ValvobexLikeItemIdentifier();
		ident.appId = item.appId;
		ident.itemId = item.data;
		return ident;
	}
	
	private ValvobexTopicIdentifier getTopicIdentifier(ValvobexTopic topic)
	{
		ValvobexTopicIdentifier ident = new ValvobexTopicIdentifier();
		
		if (topic.user == null)
			ident = null;
		else
		{
			ident.appId = topic.user.appId;
			ident.topicId = topic.id;
		}	
		
		return ident;
	}
	
	private ValvobexTopicCommentIdentifier getTopicCommentIdentifier(int topicId, Comment comment)
	{
		ValvobexTopicCommentIdentifier ident = new ValvobexTopicCommentIdentifier();
		
		if (comment.user == null)
			ident = null;
		else
		{
			ident.appId = comment.user.appId;
			ident.topicId = topicId;
			ident.commentId = comment.id;
		}
		
		return ident;
	}
	
	private ValvobexLikeItemIdentifier getLikeItemIdentifier(String itemId)
	{
		ValvobexLikeItemIdentifier ident = new ValvobexLikeItemIdentifier();
		ident.appId = ValvobexPreferences.appId;
		ident.itemId =  itemId;
		return ident;			
	}
	
	public void resetNewMessagesMap()
	{
		synchronized(newMessagesMap)
		{
			newMessagesMap.clear();
		}
		
		writeNewMessagesMap();
	}
	
	public void setChatViewed(ValvobexChat chat)
	{
		synchronized(newMessagesMap)
		{
			newMessagesMap.put(chat.userIdentifier, 0);
		}
		writeNewMessagesMap();
	}
	
	public void setChatViewed(ValvobexMessage newMessage)
	{
		synchronized(newMessagesMap)
		{
			newMessagesMap.put(newMessage.senderIdentifier, 0);
		}
		
		writeNewMessagesMap();
	}
	
	public void setChatDeleted(ValvobexChat chat)
	{
		synchronized(deletedChatsMap)
		{
			deletedChatsMap.put(chat.userIdentifier, chat.messages.get(0).messageId);
		}
		writeDeletedChatsMap();
	}
	
	
	public boolean hasNewMessages(ValvobexChat chat)
	{
		boolean result = false;
		
		synchronized(newMessagesMap)
		{		
			Integer newMessages = newMessagesMap.get(chat.userIdentifier);
			
			if (newMessages != null && newMessages != 0)
				result = true;	
		}
		
		return result;
	}
	
	public int getNumberOfNewMessages(ValvobexChat chat)
	{
		int result = 0;
		
		synchronized(newMessagesMap)
		{		
			Integer newMessages = newMessagesMap.get(chat.userIdentifier);
			
			if (newMessages != null && newMessages != 0)
				result = newMessages;	
		}
		
		return result;
	}
	
	public void addNewMessage(ValvobexChat chat)
	{	
		synchronized (newMessagesMap) 
		{
			Integer newMessages = newMessagesMap.get(chat.userIdentifier);
			
			if(newMessages == null)
				newMessages = 0;
			
			newMessages += 1;
			
			newMessagesMap.put(chat.userIdentifier, newMessages);
		} 	
	}
	
	public boolean isChatDeleted(ValvobexChat chat)
	{
		boolean result = false;
		
		synchronized(deletedChatsMap)
		{
			if (deletedChatsMap.containsKey(chat.userIdentifier) && 
					chat.messages.get(0).messageId == deletedChatsMap.get(chat.userIdentifier))					
				result = true;
		}
		
		return result;
	}
}
