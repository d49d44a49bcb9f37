package com.valvobex.utils;

/**
 * A JSON fetcher that POSTs the given body (form encoded) instead of a GET.
 */
public class ValvobexPostJsonFetcher extends ValvobexJsonFetcher {

    public ValvobexPostJsonFetcher(String url, ValvobexJsonResponseHandler handler, byte[] postBody) {
        super(url, handler);
        this.postBody = postBody;
    }
}
