/*
 * Serializable chat record holding a user identifier, system and updated flags, and its messages.
 * Custom deserialization restores the fields, then asks the user repository to fetch that user if
 * needed, so user data is requested whenever a chat is read back.
 */
package com.valvobex.api;

import com.valvobex.general.ValvobexUserIdentifier;
import com.valvobex.utils.ValvobexUserRepository;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ValvobexChat implements Serializable {
	private static final long serialVersionUID = -4640770080436732686L;
	public ValvobexUserIdentifier userIdentifier;
	public boolean isSystem = false;
	public boolean updated = false;
	
	
	public List<ValvobexMessage> messages = new ArrayList<ValvobexMessage>();
	
	private void readObject(ObjectInputStream o) throws IOException, ClassNotFoundException {
	  o.defaultReadObject();
	  ValvobexUserRepository.instance.fetchUserIfNeeded(userIdentifier);
	}
}
