package com.valvobex.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * In-memory cache of downloaded images keyed by URL. A miss starts a download and the
 * listeners are told once the image is in the cache.
 */
public class ValvobexImageRepository {

    public static ValvobexImageRepository instance = new ValvobexImageRepository();

    private static final int FETCH_THREADS = 4;

    private final LruCache<String, Bitmap> cache;

    /** URLs being downloaded, with the listeners waiting for each. */
    private final Map<String, List<ValvobexImageRepositoryListener>> pending = new HashMap<String, List<ValvobexImageRepositoryListener>>();

    private final ExecutorService executor = Executors.newFixedThreadPool(FETCH_THREADS, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ValvobexImageRepository");
            thread.setDaemon(true);
            return thread;
        }
    });

    private ValvobexImageRepository() {
        // an eighth of the heap, counted in kilobytes
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
            }
        };
    }

    /**
     * The cached image of the URL, or null if it is not cached.
     */
    public Bitmap getImage(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        return cache.get(url);
    }

    /**
     * The cached image of the URL; on a miss returns null and downloads it (with rounded corners
     * if round is set), then calls listener.onImageFetched() (listener may be null).
     */
    public Bitmap getImage(final String url, boolean round, ValvobexImageRepositoryListener listener) {
        if (url == null || url.length() == 0) {
            return null;
        }
        Bitmap bitmap = cache.get(url);
        if (bitmap != null) {
            return bitmap;
        }
        synchronized (pending) {
            List<ValvobexImageRepositoryListener> waiting = pending.get(url);
            if (waiting != null) {
                if (listener != null) {
                    waiting.add(listener);
                }
                return null;
            }
            waiting = new ArrayList<ValvobexImageRepositoryListener>();
            if (listener != null) {
                waiting.add(listener);
            }
            pending.put(url, waiting);
        }
        executor.execute(new ValvobexImageFetcher(url, new ValvobexImageFetcherListener() {
            @Override
            public void onImageFetched(ValvobexImageFetcher fetcher, Bitmap fetched) {
                if (fetched != null) {
                    cache.put(url, fetched);
                }
                List<ValvobexImageRepositoryListener> waiting;
                synchronized (pending) {
                    waiting = pending.remove(url);
                }
                // a failed download is not reported: the caller keeps its placeholder and may ask again later
                if (fetched != null && waiting != null) {
                    for (ValvobexImageRepositoryListener l : waiting) {
                        l.onImageFetched();
                    }
                }
            }
        }, round));
        return null;
    }
}
