package com.valvobex;

/**
 * Handles custom actions.
 *
 */
public class ValvobexEventHandler {
	/**
	 * Handles user clicking on a post within the activity feed screen.  
	 * @param data Custom data used by the application to identify the post handle by this event.
	 */
	public void onPostItemClicked(String data) {
		
	}
	
	/**
	 * Handles user clicking on a custom menu item. 
	 * @param data Custom data used by the application to identify the menu item clicked.
	 */
	public void onMenuItemClicked(String data) {

	}
	
	/**
	 * Invoked when Valvobex SDK initialization is completed.
	 */
	public void onInitCompleted() {
		
	}
}
