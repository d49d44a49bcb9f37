/*
 * Callback with no-op default for one page of friend IDs and its cursor.
 */
package com.valvobex.twitter;

import java.util.List;

public class ValvobexTwitterListener {
	public void gotFriends(long cursor, List<Long> friendIds) {
	}
}
