/*
 * A feature screen that shows a single web page: it sets the title from the "title" extra and
 * loads the "url" extra in a WebView whose client turns the shared progress bar on when a page
 * starts loading and off when it finishes.
 */
package com.valvobex.features;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexDisplayUtils;

/**
 * Shows a web page (privacy policy, terms of use).<br>
 * Extras: "url" (String) the page, "title" (String) the title.
 */
public class ValvobexWebViewActivity extends ValvobexFeatureActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ValvobexResources.getResourceId("layout/valvobex_web_view"));

        // A null feature id skips the application data lookup, so the title always comes from the
        // extra.
        initTitleBar(null, getIntent().getStringExtra("title"));

        WebView webView = (WebView) findViewById(ValvobexResources.getResourceId("id/valvobexSystemWebView"));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                ValvobexDisplayUtils.setProgressBar(ValvobexWebViewActivity.this, true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                ValvobexDisplayUtils.setProgressBar(ValvobexWebViewActivity.this, false);
            }
        });
        // The client is set before loadUrl, so the start of the first page is already reported.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
