package com.valvobex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

/**
 * Downloads and decodes one image on its own thread (or on an executor, as a Runnable),
 * optionally rounds its corners, and hands it to the listener.
 */
public class ValvobexImageFetcher extends ValvobexHttpFetcher {

    private static final int CORNER_RADIUS = 5;

    protected boolean roundCorners;

    private ValvobexImageFetcherListener handler;

    public ValvobexImageFetcher(String url, ValvobexImageFetcherListener handler, boolean roundCorners) {
        super(url);
        this.handler = handler;
        this.roundCorners = roundCorners;
    }

    @Override
    public void run() {
        Bitmap bitmap = getImageFromWeb();
        if (bitmap != null && roundCorners) {
            bitmap = ValvobexImageUtils.getRoundedCornerBitmap(bitmap, CORNER_RADIUS);
        }
        handleResponse(bitmap);
    }

    /**
     * Downloads and decodes the image; null if it cannot be fetched or decoded.
     */
    protected Bitmap getImageFromWeb() {
        try {
            byte[] data = fetch();
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                ValvobexLogger.e("Cannot decode image " + url);
            }
            return bitmap;
        } catch (IOException e) {
            ValvobexLogger.e("Cannot fetch image " + url, e);
            return null;
        }
    }

    protected void handleResponse(Bitmap bitmap) {
        if (handler != null) {
            handler.onImageFetched(this, bitmap);
        }
    }
}
