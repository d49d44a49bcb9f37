package com.valvobex.api;

import android.graphics.Bitmap;

import com.valvobex.general.ValvobexUserIdentifier;
import com.valvobex.utils.ValvobexUserRepository;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Date;

/**
 * Represents a message item in Valvobex Inbox
 *
 */
public class ValvobexMessage implements Serializable {
	private static final long serialVersionUID = -2196412745798533839L;
	
	/**
	 * The message type.
	 */
	public int messageType = 0;
	
	/**
	 * The sender identifier.
	 */
	public ValvobexUserIdentifier senderIdentifier;
	
	/**
	 * The other user's identifier to determine to which chat to put the message in.
	 */
	public ValvobexUserIdentifier otherUserIdentifier;	
	
	/**
	 * The message time.
	 */
	public Date time;
	
	/**
	 * The message content (text or url).
	 */
	public String message;
	
	/**
	 * The url of the attached image (optional).
	 */
	public String externalLink;
	
	/**
	 * Flag indicating whether the message is a system message or not.
	 */
	public boolean isSystem = false;
	
	/**
	 * Transient variable used when the message contains a bitmap image.
	 */
	public transient Bitmap bitmap;
	
	/**
	 * The message content type.
	 */
	public String contentType;
	
	/**
	 * Extra data associated to the message (optional).
	 */
	public String extraData = null;
	
	/**
	 * Extra message name associated to the message (optional).
	 */
	public String messageName = null;
	
	public int messageId;
	
	private void readObject(ObjectInputStream o) throws IOException, ClassNotFoundException {
		o.defaultReadObject();
		ValvobexUserRepository.instance.fetchUserIfNeeded(senderIdentifier);
		ValvobexUserRepository.instance.fetchUserIfNeeded(otherUserIdentifier);
	}
	
}
