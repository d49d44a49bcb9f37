package com.valvobex.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers: resizing, rounding, base64 encoding and picking a picture from the camera or gallery.
 */
public class ValvobexImageUtils {

    /** Request code of the picture chooser started by openImageIntent. */
    private static final int PICK_IMAGE_REQUEST_CODE = 104;

    /**
     * Target sizes: SMALL and PROFILE are cropped to a centred square of at most that side,
     * LARGE keeps the whole picture and fits it into a square of that side.
     */
    public enum ResizeMode {
        SMALL(150, true),
        LARGE(800, false),
        PROFILE(200, true);

        final int size;
        final boolean crop;

        ResizeMode(int size, boolean crop) {
            this.size = size;
            this.crop = crop;
        }
    }

    public static String imageToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Scales the bitmap down (never up) to the mode's size, cropping it to a centred square for the square modes.
     */
    public static Bitmap scaleAndCrop(Bitmap bitmap, ResizeMode mode) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (mode.crop) {
            int side = Math.min(width, height);
            int target = Math.min(side, mode.size);
            float scale = (float) target / side;
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            return Bitmap.createBitmap(bitmap, (width - side) / 2, (height - side) / 2, side, side, matrix, true);
        }
        int longest = Math.max(width, height);
        if (longest <= mode.size) {
            return bitmap;
        }
        float scale = (float) mode.size / longest;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    public static Drawable getAppIcon(Context context) {
        return context.getApplicationInfo().loadIcon(context.getPackageManager());
    }

    /**
     * Starts a chooser (request code 104) between the gallery and, when a temp entry for the picture
     * could be created, the camera. Returns the temp entry's URI string (the camera writes there),
     * to be passed back to getPhotoFromIntent, or null if there is no camera option.
     */
    public static String openImageIntent(Activity activity) {
        Uri outputUri = null;
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "valvobex_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            if (Build.VERSION.SDK_INT >= 29) {
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            }
            outputUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            ValvobexLogger.e("Cannot create a temp entry for a camera picture", e);
        }

        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        Intent chooser = Intent.createChooser(galleryIntent, null);
        if (outputUri != null) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { cameraIntent });
        }
        activity.startActivityForResult(chooser, PICK_IMAGE_REQUEST_CODE);
        return outputUri == null ? null : outputUri.toString();
    }

    /**
     * Reads the picture chosen through openImageIntent: the gallery's URI from the result Intent,
     * else the camera's temp entry (fileName), else a thumbnail in the result's extras.
     * The temp entry is deleted afterwards. Returns the picture resized with scaleAndCrop, or null.
     */
    public static Bitmap getPhotoFromIntent(Activity activity, Intent data, ResizeMode mode, String fileName) {
        ContentResolver resolver = activity.getContentResolver();
        Uri tempUri = fileName == null ? null : Uri.parse(fileName);
        Uri source = data == null ? null : data.getData();
        if (source == null) {
            source = tempUri;
        }

        Bitmap bitmap = null;
        if (source != null) {
            try {
                bitmap = decodeSampled(resolver, source, mode.size);
            } catch (IOException e) {
                ValvobexLogger.e("Cannot read the picture " + source, e);
            } catch (SecurityException e) {
                ValvobexLogger.e("No permission to read the picture " + source, e);
            }
        }
        if (bitmap == null && data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            bitmap = (Bitmap) data.getExtras().get("data");
        }
        if (tempUri != null) {
            try {
                resolver.delete(tempUri, null, null);
            } catch (RuntimeException e) {
                ValvobexLogger.e("Cannot delete the temp picture " + tempUri, e);
            }
        }
        if (bitmap == null) {
            return null;
        }
        return scaleAndCrop(bitmap, mode);
    }

    // Decodes with the largest power-of-two subsampling that keeps both sides at least minSide
    private static Bitmap decodeSampled(ContentResolver resolver, Uri uri, int minSide) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= minSide
                && bounds.outHeight / (options.inSampleSize * 2) >= minSide) {
            options.inSampleSize *= 2;
        }
        in = resolver.openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
