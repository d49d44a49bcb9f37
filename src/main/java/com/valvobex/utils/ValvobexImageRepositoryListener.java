package com.valvobex.utils;

/**
 * Told when an image requested from ValvobexImageRepository has been fetched and cached
 * (called on a background thread).
 */
public interface ValvobexImageRepositoryListener {

    void onImageFetched();
}
