package com.valvobex.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Base of the fetchers: a thread that downloads one URL with HttpURLConnection
 * (GET, or POST of postBody when it is set).
 */
public abstract class ValvobexHttpFetcher extends Thread {

    /**
     * What a JSON fetcher does when the network request fails:
     * ERROR reports the failure at once (handleError); RETRY retries quietly;
     * RETRY_AND_WARN retries and reports handleNetworkWarning at the first failure.
     * Retrying requests go to ValvobexConnectivityManager while the device is offline.
     */
    public enum ValvobexRetryType {
        VALVOBEX_RETRY_TYPE_ERROR,
        VALVOBEX_RETRY_TYPE_RETRY,
        VALVOBEX_RETRY_TYPE_RETRY_AND_WARN
    }

    private static final int CONNECT_TIMEOUT_MS = 20000;
    private static final int READ_TIMEOUT_MS = 30000;

    public ValvobexRetryType retryType = ValvobexRetryType.VALVOBEX_RETRY_TYPE_ERROR;

    protected String url;

    /** Body to POST; null for a GET. */
    protected byte[] postBody;

    protected ValvobexHttpFetcher(String url) {
        this.url = url;
    }

    /**
     * Performs the request and returns the response body. A status other than 2xx is an IOException.
     */
    protected byte[] fetch() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            if (postBody != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setFixedLengthStreamingMode(postBody.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(postBody);
                } finally {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                return body.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
