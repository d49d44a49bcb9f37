package com.valvobex.utils;

import java.io.IOException;

/**
 * GETs a URL on its own thread, e.g. to report an ad impression. The listener (may be null)
 * receives the response body, or null if the request failed.
 */
public class ValvobexUrlFetcher extends ValvobexHttpFetcher {

    public interface ValvobexUrlFetcherListener {
        void onUrlFetched(ValvobexUrlFetcher fetcher, byte[] response);
    }

    private ValvobexUrlFetcherListener listener;

    public ValvobexUrlFetcher(String url, ValvobexUrlFetcherListener listener) {
        super(url);
        this.listener = listener;
    }

    @Override
    public void run() {
        byte[] response = null;
        try {
            response = fetch();
        } catch (IOException e) {
            ValvobexLogger.e("Cannot fetch " + url, e);
        }
        if (listener != null) {
            listener.onUrlFetched(this, response);
        }
    }
}
