package com.valvobex;

/**
 * Listener invoked on an asynchronous action undertaken on a {@link Valvobex} instance.
 * 
 */
public interface ValvobexEmptyResponseListener {	
	/**
	 * Invoked upon completion of an asynchronous action on Valvobex. 
	 */
	public void onDone(); 
}
