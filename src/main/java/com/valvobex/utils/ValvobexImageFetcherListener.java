package com.valvobex.utils;

import android.graphics.Bitmap;

/**
 * Receives the bitmap of a ValvobexImageFetcher (null if it could not be fetched), on the fetcher's thread.
 */
public interface ValvobexImageFetcherListener {

    void onImageFetched(ValvobexImageFetcher fetcher, Bitmap bitmap);
}
