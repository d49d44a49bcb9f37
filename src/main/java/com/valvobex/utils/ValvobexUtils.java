package com.valvobex.utils;

import android.content.Context;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Small static helpers used across the SDK.
 */
public class ValvobexUtils {

    /** Social network friends fetched from the server are kept this long before being fetched again. */
    private static final long APP_USERS_VALIDITY_MS = 60 * 60 * 1000L;

    public static int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Returns the MD5 digest of the UTF-8 bytes of the text, as 32 lowercase hex digits.
     */
    public static String getMd5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the thumbnail image URL of a YouTube video URL, or null if the URL is not a YouTube video.
     * Understands youtube.com/watch?v=ID, youtube.com/embed/ID, youtube.com/v/ID and youtu.be/ID.
     */
    public static String getYoutubeImage(String videoUrl) {
        if (videoUrl == null) {
            return null;
        }
        Uri uri = Uri.parse(videoUrl.trim());
        String host = uri.getHost();
        if (host == null) {
            return null;
        }
        host = host.toLowerCase();
        String videoId = null;
        List<String> segments = uri.getPathSegments();
        if (host.equals("youtu.be")) {
            if (segments.size() > 0) {
                videoId = segments.get(0);
            }
        } else if (host.equals("youtube.com") || host.endsWith(".youtube.com")) {
            if (segments.size() > 0 && segments.get(0).equals("watch")) {
                videoId = uri.getQueryParameter("v");
            } else if (segments.size() > 1 && (segments.get(0).equals("embed") || segments.get(0).equals("v"))) {
                videoId = segments.get(1);
            }
        }
        if (videoId == null || videoId.length() == 0) {
            return null;
        }
        return "https://img.youtube.com/vi/" + videoId + "/0.jpg";
    }

    public static String joinStrings(Collection<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object item : items) {
            if (!first) {
                sb.append(separator);
            }
            sb.append(item);
            first = false;
        }
        return sb.toString();
    }

    /**
     * True when the app users were never fetched (null) or were fetched too long ago.
     */
    public static boolean shouldInvalidateAppUsers(Date gotTime) {
        if (gotTime == null) {
            return true;
        }
        return System.currentTimeMillis() - gotTime.getTime() > APP_USERS_VALIDITY_MS;
    }
}
