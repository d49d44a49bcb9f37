/*
 * Queues JSON requests and starts them when connectivity comes back. addJsonRequest only queues;
 * no request is fetched until handleConnectivityChange(true) runs.
 */
package com.valvobex.service;

import com.valvobex.utils.ValvobexJsonFetcher;
import com.valvobex.utils.ValvobexJsonResponseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks connectivity to the Internet and holds JSON requests until it is available.
 */
public class ValvobexConnectivityManager {

	public class ValvobexJsonRequest {
		public String url;
		public ValvobexJsonResponseHandler responseHandler;
	}
	
	public static ValvobexConnectivityManager instance = new ValvobexConnectivityManager();
	
	public boolean connectivityOn = true;
	
	private List<ValvobexJsonRequest> pendingJsonRequests = new ArrayList<ValvobexJsonRequest>();
	
	public void addJsonRequest(String url, ValvobexJsonResponseHandler jsonResponseHandler) {
		final ValvobexJsonRequest jsonRequest = new ValvobexJsonRequest();
		jsonRequest.url = url;
		jsonRequest.responseHandler = jsonResponseHandler;
		// Both methods lock the shared instance, so requests added during a flush wait until it
		// finishes.
		synchronized (instance) {
			pendingJsonRequests.add(jsonRequest);
		}
	}
	
	public void handleConnectivityChange(final boolean connected) {
		synchronized (instance) {
			this.connectivityOn = connected;
			// When the connection is lost, queued requests stay in the list for the next
			// reconnect.
			if (connectivityOn) { 
				for (final ValvobexJsonRequest jsonRequest : this.pendingJsonRequests) {
					ValvobexJsonFetcher jsonFetcher = new ValvobexJsonFetcher(
							jsonRequest.url, jsonRequest.responseHandler);
					jsonFetcher.start();
				}
				// The list is cleared after every fetcher has started, so each queued request is
				// sent once.
				pendingJsonRequests.clear();
			}
		}
	}
	
}
