package com.valvobex.utils;

import org.json.JSONObject;

/**
 * Receives the outcome of a ValvobexJsonFetcher, on the fetcher's own thread.
 */
public interface ValvobexJsonResponseHandler {

    void handleResponse(ValvobexJsonFetcher fetcher, JSONObject root);

    void handleNetworkWarning(ValvobexJsonFetcher fetcher);

    void handleError(ValvobexJsonFetcher fetcher, Throwable e);
}
