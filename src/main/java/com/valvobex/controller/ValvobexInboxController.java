package com.valvobex.controller;

import android.content.Context;
import android.os.Handler;

import com.valvobex.Valvobex;
import com.valvobex.api.ValvobexChat;
import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexMessage;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexUserIdentifier;
import com.valvobex.utils.ValvobexLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ValvobexInboxController {
    /**
     * The Handler below is created when this singleton is, and retry callbacks run on that
     * Handler's thread.
     */
    public static ValvobexInboxController instance = new ValvobexInboxController();
    
    private Handler handler = new Handler();
    private List<ValvobexChat> curChats = null;
    private HashMap<ValvobexUserIdentifier, ValvobexChat> userToChatHash = new HashMap<ValvobexUserIdentifier, ValvobexChat>();
    private List<ValvobexInboxControllerObserver> controllerObservers = new ArrayList<ValvobexInboxControllerObserver>();
    protected int nNewChatsNumber;
    private boolean gotData;
    private boolean gotDataFromFile;
    
    public int getNewChatsNumber() { return nNewChatsNumber; }
    
    /**
     * Registering or unregistering from inside an observer callback would throw
     * ConcurrentModificationException in the notify loops.
     */
    public static void registerObserver(ValvobexInboxControllerObserver aObserver) {
    	instance.controllerObservers.add(aObserver);
    }
    
    public static void unregisterObserver(ValvobexInboxControllerObserver aObserver) {
    	instance.controllerObservers.remove(aObserver);
    }
    
    public static void notifyNewChatsObservers() {
    	for (ValvobexInboxControllerObserver observer: instance.controllerObservers) {
    		observer.gotNewChats();
    	}
    	
    	ValvobexController.sendBadgeBroadcast(Valvobex.ValvobexFeature.INBOX);
    }
    
    public static void notifyNewMessagesObservers(final List<ValvobexMessage> aMessages) {
    	for (ValvobexInboxControllerObserver observer: instance.controllerObservers) {
    		observer.gotNewMessages(aMessages);
    	}
    }
    
    public static void notifyUpdateDoneObservers() {
        for (ValvobexInboxControllerObserver observer: instance.controllerObservers) {
            observer.onUpdateDone();
        }
    }   
    
    public boolean getGotData() {
    	return gotData;
    }
    
    /**
     * curChats is kept, so a following getDataIfNecessary only recounts new chats instead of
     * reloading.
     */
    public void resetGotData() {
    	gotData = false;
    	gotDataFromFile = false;
    }
    
    public void getDataIfNecessary() {
    	if ( !gotData ) {
    		getInbox(false);
    	}
    }
    
    public void getInbox(boolean force) {
    	if ( force || curChats == null ) {
    		loadInbox(force);
    	} else {
    		updateNewChatsNumber();
    	}
    }
    
    public void updateNewChatsNumber() {
    	nNewChatsNumber = 0;
    	if ( curChats != null ) {
    		for (ValvobexChat chat: curChats) {
    			if ( ValvobexPreferences.instance.userInfo.hasNewMessages(chat) ) {
    				nNewChatsNumber++;
    			}
    		}
    	}
    	
    	// Observers and the badge broadcast are notified even when the count is unchanged or zero.
    	notifyNewChatsObservers();
    }
    
    public void onNewMessages(final List<ValvobexMessage> aMessages) {
    	gotData = true;
    	List<ValvobexChat> newChats = new ArrayList<ValvobexChat>();
    	Set<ValvobexChat> modifiedChats = new HashSet<ValvobexChat>();
    	Set<ValvobexUserIdentifier> updatedUsers = new HashSet<ValvobexUserIdentifier>();
    	
    	if ( curChats == null ) {
    		curChats = new ArrayList<ValvobexChat>();
    	}
    	// updateChat and saveChats lock the same list object.
    	synchronized (curChats) {
        	// The list is walked from its last element to its first. On an existing chat a message
        	// goes to index 0 only when its messageId is above the current head's, so a message
        	// whose id is equal to or lower than the head's, a repeat included, is left out of
        	// that chat.
        	for (int i = aMessages.size(); i > 0; i--) {
        		ValvobexMessage message = aMessages.get(i-1);
        		ValvobexChat curChat = userToChatHash.get(message.senderIdentifier);
        		
        		updatedUsers.add(message.senderIdentifier);
        		if ( curChat != null ) {
        			if ( curChat.messages.isEmpty() || message.messageId > curChat.messages.get(0).messageId ) {
        				curChat.messages.add(0, message);
        			}
        		} else {
        			curChat = new ValvobexChat();
        			curChat.isSystem = message.isSystem;
        			curChat.userIdentifier = message.senderIdentifier;
        			curChat.messages.add(message);
        			newChats.add(curChat);
        			userToChatHash.put(curChat.userIdentifier, curChat);
        		}
        		modifiedChats.add(curChat);
        		// A message counts as new only when it actually became the chat's head. A fresh
        		// chat always qualifies; a message skipped above never does.
        		if ( curChat.messages.get(0) == message ) ValvobexPreferences.instance.userInfo.addNewMessage(curChat);
        	}        	
        	// The new-messages map is written once after the loop rather than once per message.
        	ValvobexPreferences.instance.userInfo.writeNewMessagesMap();
        	
        	curChats.addAll(0, newChats);
        	if ( modifiedChats.size() > 0 ) {
        		for (ValvobexChat chat: modifiedChats) {
        			saveChat(chat);
        		}
        		saveChatsList();
        	}
        	
    		Collections.sort(curChats, new Comparator<ValvobexChat>() {
    	        public int compare(ValvobexChat object1, ValvobexChat object2) {
    	            // Chats with messages come first, ordered by the time of their head message,
    	            // newest first; chats with no messages go last.
    	            return object2.messages.isEmpty() ? (object1.messages.isEmpty() ? 0 : -1) : object1.messages.isEmpty() ? 1 : object2.messages.get(0).time.compareTo(object1.messages.get(0).time);
    	        }
    	    });   		
    	
    	}
    	updateNewChatsNumber();
    	notifyNewMessagesObservers(aMessages);
    }
    
    public void onUpdateDone() {
        notifyUpdateDoneObservers();
    }    
    
    private void retry(int aTimeMilis, final boolean aForce) {
    	handler.postDelayed(new Runnable() {
            public void run() {
            	getInbox(aForce);
            }
        }, aTimeMilis);
    }
    
    public List<ValvobexChat> getChats() {
    	return curChats;
    }
    
    public ValvobexChat getChatForUser(ValvobexUserIdentifier aUserIdentifier) {
    	return userToChatHash.get(aUserIdentifier);
    }
    
    public void addSentMessage(ValvobexChat aChat, ValvobexMessage aMessage) {
    	if ( aChat != null ) {
    		aChat.messages.add(0, aMessage);
    		saveChat(aChat);
    		// curChats must be non-null here. This path neither takes the list lock nor rewrites
    		// the chat list file.
    		Collections.sort(curChats, new Comparator<ValvobexChat>() {
    	        public int compare(ValvobexChat object1, ValvobexChat object2) {
    	            return object2.messages.isEmpty() ? (object1.messages.isEmpty() ? 0 : -1) : object1.messages.isEmpty() ? 1 : object2.messages.get(0).time.compareTo(object1.messages.get(0).time);
    	        }
    	    });   		
    	}
    }
    
    public void updateChat(ValvobexChat aChat) {
    	ValvobexChat origChat = userToChatHash.get(aChat.userIdentifier);
    	// Only a different instance for the user replaces the stored one. Passing the already-held
    	// instance changes and saves nothing.
    	if ( origChat != aChat ) {
        	synchronized (curChats) {
        		if ( origChat != null ) {
        			curChats.remove(origChat);
        		}
        		
        		curChats.add(aChat);
        		userToChatHash.put(aChat.userIdentifier, aChat);
        		
        		Collections.sort(curChats, new Comparator<ValvobexChat>() {
        	        public int compare(ValvobexChat object1, ValvobexChat object2) {
        	            return object2.messages.isEmpty() ? (object1.messages.isEmpty() ? 0 : -1) : object1.messages.isEmpty() ? 1 : object2.messages.get(0).time.compareTo(object1.messages.get(0).time);
        	        }
        	    });   		
        	} 
        	
        	aChat.updated = true;
        	
    		saveChat(aChat);
    		saveChatsList();
    	}
    }
    
    private void handleInboxChats(List<ValvobexChat> aChats) {
    	gotData = true;
    	curChats = aChats;
    	int maxChangeNumber = 0;
    	if ( curChats != null ) {
			synchronized (curChats) {
				for (ValvobexChat chat: aChats) {
					userToChatHash.put(chat.userIdentifier, chat);
    				int maxChatChangeNumber = maxChatChangeNumber(chat);
    				maxChangeNumber = maxChangeNumber < maxChatChangeNumber ? maxChatChangeNumber : maxChangeNumber;
				}        		
				
				Collections.sort(curChats, new Comparator<ValvobexChat>() {
			        public int compare(ValvobexChat object1, ValvobexChat object2) {
			            return object2.messages.isEmpty() ? (object1.messages.isEmpty() ? 0 : -1) : object1.messages.isEmpty() ? 1 : object2.messages.get(0).time.compareTo(object1.messages.get(0).time);
			        }
			    });   			
			}
    	}
    	// Only chats fetched over the network are persisted here.
    	if ( !gotDataFromFile ) {
    		saveChats();
    	}
    	// Set to the largest per-chat value over all chats, or 0 when there are none. It is
    	// written even when the chats came from files.
    	ValvobexPreferences.instance.userInfo.messagesChangeNumber = maxChangeNumber;
    	ValvobexPreferences.instance.write();
    	updateNewChatsNumber();
    }
    
    /**
     * Returns the messageId of the first message in the list sent by the chat's own user, or 0
     * when there is none or a field is null.
     */
    private int maxChatChangeNumber(ValvobexChat aChat) {
    	int maxChangeNumber = 0;
    	if ( aChat.userIdentifier != null && aChat.messages != null && aChat.messages.size() != 0 ) {
    		for (ValvobexMessage message: aChat.messages) {
    			if ( message.senderIdentifier != null && message.senderIdentifier.equals(aChat.userIdentifier) ) {
    				maxChangeNumber = message.messageId;
    				break;
    			}
    		}
    	}
    	
    	return maxChangeNumber;
    }
    
    private void loadInbox(final boolean aForce) {
		List<ValvobexUserIdentifier> chatsList = null;
        // Files live in a private directory named after the current userId, so each user id has
        // its own stored inbox.
        File path = ValvobexController.instance.context.getDir(ValvobexPreferences.instance.userInfo.userId, Context.MODE_PRIVATE);
        if ( path.isDirectory() ) {
        	File chatsListFile = new File(path, "persist_valvobex_chat_list.dat");
        	if ( chatsListFile.exists() ) {
        		try {
    	        	FileInputStream fis = new FileInputStream(chatsListFile);
    	            ObjectInputStream ois = new ObjectInputStream(fis);
    	            // Any failure here, such as an unreadable file or a class mismatch, leaves
    	            // chatsList null, so the inbox is fetched over the network instead.
    	            chatsList = (ArrayList<ValvobexUserIdentifier>)ois.readObject();
    	            ois.close();        			
        		} catch (Exception e) {
        			ValvobexLogger.e("Failed loading inbox from internal storage", e);
        			chatsList = null;
        		}
        	}
        }
        
        if ( chatsList != null ) {
        	ArrayList<ValvobexChat> chats = new ArrayList<ValvobexChat>(chatsList.size());
        	for (ValvobexUserIdentifier userIdentifier: chatsList) {
        		ValvobexChat chat = loadChat(userIdentifier);
        		// A chat whose file is missing or unreadable is dropped, so the loaded list can be
        		// shorter than the saved one.
        		if ( chat != null ) {
        			chats.add(chat);
        		}
        	}
        	
        	// Must be set before handleInboxChats so that chats just read from disk are not
        	// written straight back.
        	gotDataFromFile = true;
        	handleInboxChats(chats);
    	} else {
	    	// On error the load is retried after 3000 ms; if the request cannot be started, after
	    	// 1000 ms. Retries go through getInbox and repeat with no limit while curChats stays
	    	// null.
	    	ValvobexProtocolWrapper protocolWrapper = new ValvobexProtocolWrapper(new ValvobexEventListener() {
		    	public void gotChats(List<ValvobexChat> aChats) {
		    		handleInboxChats(aChats);
		    	}
		    	
		    	public void onError(String aError) {
		    		retry(3000, aForce);
		    	}
		    	
		    });
		    if ( !protocolWrapper.getInbox() ) {
		    	retry(1000, aForce);
		    }
    	}
    }
    
    private ValvobexChat loadChat(ValvobexUserIdentifier aUserIdentifier) {
    	ValvobexChat chat = null;
        File path = ValvobexController.instance.context.getDir(ValvobexPreferences.instance.userInfo.userId, Context.MODE_PRIVATE);
        if ( !path.isDirectory() ) {
        	ValvobexLogger.e("Failed creating directory for user '" + ValvobexPreferences.instance.userInfo.userId + "'");
        } else {
        	File chatFile = new File(path, "persist_valvobex_chat_" + aUserIdentifier.userId + ".dat");
        	if ( chatFile.exists() ) {
	        	try {
	        		FileInputStream fis = new FileInputStream(chatFile);
	                ObjectInputStream ois = new ObjectInputStream(fis);
	                chat = (ValvobexChat)ois.readObject();
	                ois.close();
	        	} catch (Exception e) {
	        		ValvobexLogger.e("Failed loading chat for user " + aUserIdentifier.userId + " from internal storage", e);
	        		chat = null;
	        	}
        	}
        }
        
        return chat;
    }
    
    private void saveChats() {
		if ( curChats != null ) {
    		synchronized (curChats) {
				for (ValvobexChat chat: curChats) {
					saveChat(chat);
				}
    		
				saveChatsList();
			}
    	}    	
    }
    
    public void saveChatsList() {
        File path = ValvobexController.instance.context.getDir(ValvobexPreferences.instance.userInfo.userId, Context.MODE_PRIVATE);
        if ( !path.isDirectory() ) {
        	ValvobexLogger.e("Failed creating directory for user '" + ValvobexPreferences.instance.userInfo.userId + "'");
        } else {
        	// curChats must be non-null. Only the user identifiers are stored, in the list's
        	// current order.
        	ArrayList<ValvobexUserIdentifier> chatsList = new ArrayList<ValvobexUserIdentifier>(curChats.size());
        	for (ValvobexChat chat: curChats) {
        		chatsList.add(chat.userIdentifier);
        	}
        	File chatsListFile = new File(path, "persist_valvobex_chat_list.dat");
        	try {
        		FileOutputStream fos = new FileOutputStream(chatsListFile);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(chatsList);
                oos.close();
        	} catch (Exception e) {
        		ValvobexLogger.e("Failed saving inbox data", e);
        	}
        }    	
    }
    
    public void saveChat(ValvobexChat aChat) {
        File path = ValvobexController.instance.context.getDir(ValvobexPreferences.instance.userInfo.userId, Context.MODE_PRIVATE);
        if ( !path.isDirectory() ) {
        	ValvobexLogger.e("Failed creating directory for user '" + ValvobexPreferences.instance.userInfo.userId + "'");
        } else {
	        // There is one file per chat, named by the user's userId, and it is overwritten on
	        // every save.
	        File chatFile = new File(path, "persist_valvobex_chat_" + aChat.userIdentifier.userId + ".dat");
	        try {
	        	FileOutputStream fos = new FileOutputStream(chatFile);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(aChat);
                oos.close();
	        } catch (Exception e) {
	        	ValvobexLogger.e("Failed saving chat with user '" + aChat.userIdentifier.userId + "'", e);
	        }
	    }    	
    }
}
