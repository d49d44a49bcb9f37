/*
 * An image fetcher that keeps downloaded bitmaps as PNG files in app-private storage, named after
 * the URL. run looks for the file first and decodes it. When the file is missing or won't decode,
 * it downloads through the base class, rounds the corners if asked, writes the file and uses that
 * bitmap. The result, possibly null, always goes to handleResponse. getFromCache reads the same
 * file without any download.
 */
package com.valvobex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ValvobexCachedImageFetcher extends ValvobexImageFetcher {
	
	public ValvobexCachedImageFetcher(Context context, String url, ValvobexImageFetcherListener handler, boolean roundCorners) {
		super(url, handler, roundCorners);
		
		this.context = context;
	}

	private Context context; 
	
	public static Bitmap getFromCache(Context context, String url) {
		
		String fileName = serializeFileName(url);
		FileInputStream fis;
		Bitmap b = null;
		try {
			fis = context.openFileInput(fileName);
			// Returns null when the file is missing or the decoder can't read it.
			b = BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {
		}
		
		return b;
	}
	@Override
	public void run() {
		
		String fileName = serializeFileName(url);
		FileInputStream fis;
		Bitmap b = null;
		// A URL with no letters, digits or dots gives an empty name, so no load or download is
		// tried and handleResponse gets null.
		if (!fileName.equals(""))
		{
			try {
				fis = context.openFileInput(fileName);
				b = BitmapFactory.decodeStream(fis);
				if (b == null)
				{
					b = getImageFromWebAndCache(fileName);
				}
			} catch (FileNotFoundException e) {
				b = getImageFromWebAndCache(fileName);
				
			}
		}
		
		
		handleResponse(b);
	}
	
	private Bitmap getImageFromWebAndCache(String fileName)
	{
		Bitmap b = getImageFromWeb();
		FileOutputStream fos;
		Bitmap retVal = null;
		if (b != null)
		{
			try {
				fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
				// Corners are rounded before writing, so cached files are stored already rounded
				// and a later cache hit needs no rounding.
				if (this.roundCorners)
				{
					b = ValvobexImageUtils.getRoundedCornerBitmap(b, 5);
				}
				b.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
				
				// retVal is set only after the file is written, so a failed write returns null
				// even when the download worked.
				retVal = b;
				
			} catch (FileNotFoundException e) {
				
				ValvobexLogger.e("Error writing cached file");
			} catch (IOException e) {
				
				ValvobexLogger.e("Error writing cached file");
			}
			
			
		}
		return retVal;
	}
	
	// Keeps only letters, digits and dots of the url to build a cache file name
	private static String serializeFileName(String url)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream(1000);
		for (int i = 0; i < url.length(); ++i)
		{
			char c = url.charAt(i);
			if (Character.isLetterOrDigit(c) || c == '.')
			{
				baos.write(c);
			}
		}
		return baos.toString();
	}
}
