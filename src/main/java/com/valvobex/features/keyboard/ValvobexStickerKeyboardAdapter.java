/*
 * Shows one page of stickers as grid cells. Each cell is inflated from a layout resource or
 * reused, and its image is loaded through an image fetcher whose callback posts the bitmap back
 * onto the UI thread. Tapping the image reports that sticker to the listener given at
 * construction. Positions index directly into the page's list, which also supplies the count and
 * items.
 */
package com.valvobex.features.keyboard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valvobex.api.ValvobexSticker;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexCachedImageFetcher;
import com.valvobex.utils.ValvobexImageFetcher;
import com.valvobex.utils.ValvobexImageFetcherListener;

import java.util.List;

/**
 * Adapter for a page of stickers
 * @hide
 */
public class ValvobexStickerKeyboardAdapter extends BaseAdapter {

	/**
	 * Index of the page this adapter fills; it is only stored and returned by getPageNumber.
	 */
	private int pageNumber;
	private List<ValvobexSticker> stickers;
	private LayoutInflater inflater;

	private ValvobexStickerClickListener mListener;
	private Activity activity;

	public ValvobexStickerKeyboardAdapter(Activity activity,
			List<ValvobexSticker> stickers, int pageNumber,
			ValvobexStickerClickListener listener) {
		inflater = LayoutInflater.from(activity);
		this.pageNumber = pageNumber;
		mListener = listener;
		this.stickers = stickers;
		this.activity = activity;
	}

	/**
	 * Reuses convertView when one is supplied and otherwise inflates the item layout. A new image
	 * request is started on every call, and the bitmap is applied inside runOnUiThread, so the
	 * view is touched only on the UI thread whatever thread delivers it.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(ValvobexResources
					.getResourceId("layout/valvobex_sticker_pack_item"), null);
		}

		final ValvobexSticker sticker = stickers.get(position);

		final ImageView imageView = (ImageView) convertView
				.findViewById(ValvobexResources
						.getResourceId("id/valvobexImage"));
		ValvobexImageFetcher imageFetcher = new ValvobexCachedImageFetcher(
				activity, sticker.url, new ValvobexImageFetcherListener() {

					@Override
					public void onImageFetched(
							ValvobexImageFetcher imageFetcher, final Bitmap bitmap) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								imageView.setVisibility(View.VISIBLE);
								imageView.setImageBitmap(bitmap);
							}
						});
					}
				}, false);
		imageFetcher.start();

		// The click handler captures the sticker for this position, so a recycled cell is rebound
		// to its new sticker on each call.
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.stickerClicked(sticker);

			}
		});
		return convertView;

	}

	@Override
	public int getCount() {
		return stickers.size();
	}

	@Override
	public ValvobexSticker getItem(int position) {
		return stickers.get(position);
	}

	/**
	 * The id is simply the position within this page.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getPageNumber() {
		return pageNumber;
	}
}
