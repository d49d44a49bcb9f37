package com.valvobex.features.apps;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.valvobex.features.ValvobexFeatureActivity;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.ValvobexImageRepositoryListener;
import com.valvobex.utils.ValvobexLogger;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * Loading screen shown after an app ad is clicked: follows the redirects of the
 * ad's click URL to the store page, opens it and finishes.<br>
 * Extras: "clickUrl" (String) the ad's click URL, "iconUrl" (String, optional)
 * the advertised app's icon.
 */
public class ValvobexAppDiscoveryActivity extends ValvobexFeatureActivity {

    private static final int MAX_REDIRECTS = 10;

    private static final int TIMEOUT = 15000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ValvobexResources.getResourceId("layout/valvobex_loading_app"));

        final String iconUrl = getIntent().getStringExtra("iconUrl");
        if (iconUrl != null) {
            final ImageView icon = (ImageView) findViewById(ValvobexResources.getResourceId("id/valvobexAppIcon"));
            ValvobexDisplayUtils.getImage(iconUrl, icon, new ValvobexImageRepositoryListener() {
                @Override
                public void onImageFetched() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ValvobexDisplayUtils.getImage(iconUrl, icon, null);
                        }
                    });
                }
            });
        }

        final String clickUrl = getIntent().getStringExtra("clickUrl");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String storeUrl = resolve(clickUrl);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * Follows the HTTP redirects starting at the given URL.
     *
     * @return The first URL that is not an HTTP redirect (e.g. a market:// URL).
     */
    private static String resolve(String url) {
        try {
            for (int i = 0; i < MAX_REDIRECTS && url.startsWith("http"); i++) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                int code = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                if (code < 300 || code >= 400 || location == null) {
                    break;
                }
                url = new URI(url).resolve(location).toString();
            }
        } catch (Exception e) {
            ValvobexLogger.e("Could not resolve the app URL " + url, e);
        }
        return url;
    }
}
