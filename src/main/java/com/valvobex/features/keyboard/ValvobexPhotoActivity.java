/*
 * Shows the image named by the "url" intent extra, falling back to a "_small.jpg" variant.
 * getImage returning true means the image was set at once and the progress bar is hidden.
 * Otherwise its listener fires once the image is fetched; it calls getImage again on the UI thread
 * and hides the progress bar.
 */
package com.valvobex.features.keyboard;

import android.os.Bundle;
import android.widget.ImageView;

import com.valvobex.features.ValvobexFeatureActivity;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.ValvobexImageRepositoryListener;

public class ValvobexPhotoActivity extends ValvobexFeatureActivity {
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ValvobexResources.getResourceId("layout/valvobex_photo"));
		url = getIntent().getStringExtra("url");
		initTitleBar();
		final ImageView imageView = (ImageView) findViewById(ValvobexResources.getResourceId("id/valvobexImage"));
		boolean ret = ValvobexDisplayUtils.getImage(url, imageView, new ValvobexImageRepositoryListener() {
			@Override
			public void onImageFetched() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ValvobexDisplayUtils.getImage(url, imageView, null);
						ValvobexDisplayUtils.setProgressBar(ValvobexPhotoActivity.this, false);
					}
				});
			}
		});
		if (!ret) {
			// Only .jpg URLs get a fallback. For example, "a/b.jpg" becomes "a/b_small.jpg" by
			// cutting the four-character ".jpg". The progress bar stays on while neither version
			// is shown. If the small one shows, the full image's listener can still replace it
			// later.
			if (url.endsWith(".jpg")) {
				final String smallImageUrl = url.substring(0, url.length() - 4) + "_small.jpg";
				if (!ValvobexDisplayUtils.getImage(smallImageUrl, imageView, new ValvobexImageRepositoryListener() {
					@Override
					public void onImageFetched() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ValvobexDisplayUtils.getImage(smallImageUrl, imageView, null);
								ValvobexDisplayUtils.setProgressBar(ValvobexPhotoActivity.this, false);
							}
						});
					}
				})) {
					ValvobexDisplayUtils.setProgressBar(this, true);
				} else {
					ValvobexDisplayUtils.setProgressBar(this, false);
				}
			} else {
				ValvobexDisplayUtils.setProgressBar(this, true);
			}
		} else {
			ValvobexDisplayUtils.setProgressBar(this, false);
		}
	}
}
