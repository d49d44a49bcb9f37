/*
 * Callback whose single method receives a fetched ValvobexUser.
 */
package com.valvobex;

import com.valvobex.api.ValvobexUser;

public interface ValvobexGetUserListener {
	public void gotUser(ValvobexUser user);
}
