/*
 * Receives friend ID pages with a cursor; the default ignores them.
 */
package com.valvobex.twitter;

import java.util.List;

public class ValvobexTwitterListener {
	public void gotFriends(int cursor, List<Long> friendIds) {
	}
}
