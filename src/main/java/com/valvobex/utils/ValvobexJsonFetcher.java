/*
 * Runs one request, GET or POST depending on the inherited postBody, on its own thread and parses
 * the reply as a JSON object. Network failures are retried or reported according to retryType. A
 * run ends with handleResponse, with handleError, or, for an offline GET, by handing the request
 * to the connectivity manager without a final handler call.
 */
package com.valvobex.utils;

import com.valvobex.service.ValvobexConnectivityManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * GETs a URL on its own thread, parses the body as a JSON object and hands it to the handler
 * (on this thread). Network failures are handled according to retryType.
 */
public class ValvobexJsonFetcher extends ValvobexHttpFetcher {

    private static final int MAX_RETRIES = 5;
    private static final long RETRY_DELAY_MS = 5000;

    private ValvobexJsonResponseHandler handler;

    public ValvobexJsonFetcher(String url, ValvobexJsonResponseHandler handler) {
        super(url);
        this.handler = handler;
    }

    @Override
    public void run() {
        // This counts the failures already retried, so with MAX_RETRIES at 5 a request is tried up
        // to 6 times, about 5 s apart.
        int retries = 0;
        boolean warned = false;
        while (true) {
            byte[] body;
            try {
                body = fetch();
            } catch (IOException e) {
                // The ERROR type gives up on the first failure; the retrying types give up only
                // once the limit is reached.
                if (retryType == ValvobexRetryType.VALVOBEX_RETRY_TYPE_ERROR || retries >= MAX_RETRIES) {
                    handler.handleError(this, e);
                    return;
                }
                ValvobexLogger.d("Request failed, will retry: " + url, e);
                // The warning fires at most once per run, at the first failure, even if the
                // request is then handed off.
                if (retryType == ValvobexRetryType.VALVOBEX_RETRY_TYPE_RETRY_AND_WARN && !warned) {
                    warned = true;
                    handler.handleNetworkWarning(this);
                }
                // offline: the connectivity manager sends the GET again once the network is back
                if (postBody == null && !ValvobexConnectivityManager.instance.connectivityOn) {
                    // Only GETs are handed off, because addJsonRequest receives just the URL and
                    // handler, and a POST body would be lost.
                    ValvobexConnectivityManager.instance.addJsonRequest(url, handler);
                    return;
                }
                retries++;
                try {
                    Thread.sleep(RETRY_DELAY_MS);
                } catch (InterruptedException ie) {
                    // An interrupted wait ends the retries and reports the last network error.
                    handler.handleError(this, e);
                    return;
                }
                continue;
            }

            JSONObject root;
            try {
                // A reply that is not a JSON object throws JSONException; the IOException branch
                // covers the charset lookup.
                root = new JSONObject(new String(body, "UTF-8"));
            } catch (JSONException e) {
                handler.handleError(this, e);
                return;
            } catch (IOException e) {
                handler.handleError(this, e);
                return;
            }
            handler.handleResponse(this, root);
            return;
        }
    }
}
