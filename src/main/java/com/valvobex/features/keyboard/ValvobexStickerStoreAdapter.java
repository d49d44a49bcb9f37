/*
 * Fills the sticker store list. Each row shows a pack's icon, title, optional subtitle and an
 * action button whose state comes from ValvobexStickerController's status and price for that pack.
 * Rows are recycled with a ViewHolder stored as the row's tag. The list arrives through setItems;
 * until then the count is zero and no pack is bound. Icon loads report back through one listener
 * obtained from ValvobexDisplayUtils for this adapter and its activity.
 */
package com.valvobex.features.keyboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvobex.api.ValvobexStickerPack;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.ValvobexImageRepositoryListener;

import java.util.List;

/**
 * Adapter for the sticker store list
 * @hide
 */

public class ValvobexStickerStoreAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Null until setItems is called. setItems only swaps the reference, so the caller must call
	 * notifyDataSetChanged for the list to redraw.
	 */
	private List<ValvobexStickerPack> items;

	/**
	 * Holds the views of the row currently being bound; it is reassigned on every getView call.
	 */
	private ViewHolder viewHolder;
	private ValvobexStickerStoreActivity activity;
	private ValvobexImageRepositoryListener updateListListener;
	

	public ValvobexStickerStoreAdapter(ValvobexStickerStoreActivity activity) {
		inflater = LayoutInflater.from(activity);
		this.activity = activity;
		// Created once and reused for every icon request made by getView.
		updateListListener = ValvobexDisplayUtils.getUpdateListListener(activity, this);
	}
	
	
	/**
	 * View holder
	 */
	private static class ViewHolder {
		public ImageView image;
		public TextView title;
		public TextView subtitle;
		public TextView buttonText;
		public ProgressBar progress;
		public RelativeLayout button;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row looks up its child views once and caches them in a holder set as its tag. A
		// recycled row reads the holder back from the tag, which avoids repeated findViewById
		// calls.
		if (convertView == null) {
			convertView = (ViewGroup) inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_sticker_store_item"), null);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) convertView.findViewById(ValvobexResources
					.getResourceId("id/valvobexImage"));
			viewHolder.title = (TextView) convertView.findViewById(ValvobexResources
					.getResourceId("id/scringoText1"));
			viewHolder.subtitle = (TextView) convertView
					.findViewById(ValvobexResources.getResourceId("id/scringoText2"));
			viewHolder.buttonText = (TextView) convertView
					.findViewById(ValvobexResources
							.getResourceId("id/scringoText3"));
			viewHolder.progress = (ProgressBar) convertView
					.findViewById(ValvobexResources
							.getResourceId("id/scringoProgress2"));
			viewHolder.button = (RelativeLayout) convertView
					.findViewById(ValvobexResources.getResourceId("id/scringoButton1"));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (items != null) {
			final ValvobexStickerPack pack = items.get(position);		
			
			// A false result clears the bitmap, so a recycled row does not keep the previous
			// pack's icon.
			boolean res = ValvobexDisplayUtils.getImage(pack.icon , viewHolder.image, updateListListener);
			if (!res) {
				viewHolder.image.setImageBitmap(null);
			}

			// A null title leaves whatever text the recycled row last showed.
			if (pack.title != null) {
				viewHolder.title.setText(pack.title);
			}
			// Both null and empty subtitles hide the view.
			if (pack.subtitle != null && !pack.subtitle.equals("")) {
				viewHolder.subtitle.setVisibility(View.VISIBLE);
				viewHolder.subtitle.setText(pack.subtitle);
			} else {
				viewHolder.subtitle.setVisibility(View.GONE);
			}
			ValvobexStickerController.StickerStatus status = ValvobexStickerController.instance
					.getStatus(pack.id);
			
			final String price = ValvobexStickerController.instance
					.getPriceByProductId(pack.productId);
			// Uses the same three-way button logic as the pack activity. Installed gives a
			// disabled black button. Installing, getting a price, or a non-empty productId with no
			// price yet gives a disabled spinner. Anything else gives an enabled button with the
			// price or the free text.
			if (status == ValvobexStickerController.StickerStatus.INSTALLED) {
				viewHolder.buttonText.setText(activity.getString(ValvobexResources
						.getResourceId("string/valvobex_text_installed")));
				viewHolder.progress.setVisibility(View.GONE);
				viewHolder.buttonText.setVisibility(View.VISIBLE);
				viewHolder.button
						.setBackgroundResource(ValvobexResources
								.getResourceId("drawable/valvobex_black_button"));
				viewHolder.button.setEnabled(false);
				viewHolder.button.setPadding(0, 0, 0, 0);
				// Clearing the listener matters for recycled rows, which may still hold the
				// previous pack's click handler.
				viewHolder.button.setOnClickListener(null);
			} else if (status == ValvobexStickerController.StickerStatus.INSTALLING
					|| status == ValvobexStickerController.StickerStatus.GETTING_PRICE
					|| (pack.productId != null && !pack.productId.equals("") && price == null)) {
				viewHolder.progress.setVisibility(View.VISIBLE);
				viewHolder.buttonText.setVisibility(View.GONE);
				viewHolder.button
						.setBackgroundResource(ValvobexResources
								.getResourceId("drawable/valvobex_blue_button"));
				viewHolder.button.setEnabled(false);
				viewHolder.button.setPadding(0, 0, 0, 0);
				viewHolder.button.setOnClickListener(null);
			} else {
				if (price != null) {
					viewHolder.buttonText.setText(price);
				} else {
					viewHolder.buttonText.setText(activity.getString(ValvobexResources
							.getResourceId("string/valvobex_text_free_app_price")));
				}
				viewHolder.button.setEnabled(true);
				viewHolder.progress.setVisibility(View.GONE);
				viewHolder.buttonText.setVisibility(View.VISIBLE);
				viewHolder.button
						.setBackgroundResource(ValvobexResources
								.getResourceId("drawable/valvobex_blue_button"));
				viewHolder.button.setPadding(0, 0, 0, 0);
				// Captures this row's pack and price. A non-null price buys through the store
				// controller with the owning activity; a null price adds the pack directly.
				viewHolder.button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						if (price != null) {
							ValvobexStickerStoreController.instance.buyPack(activity, pack);
						} else {
							ValvobexStickerController.instance.addStickerPack(pack.id);
						}
					}
				});
			}

		}

		return convertView;
	}

	@Override
	public int getCount() {
		// Zero while items is null, so no row is bound before setItems.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setItems(List<ValvobexStickerPack> aItems) {
		items = aItems;
	}

}
