/*
 * Shows one sticker pack passed in the launching intent, with its title, optional subtitle, icon,
 * a grid of its stickers and one action button. The button's look and behaviour follow the pack's
 * status and price from ValvobexStickerController. onCreate registers the activity as a controller
 * observer right after setting the content view, and onDestroy unregisters it; in between,
 * statusChanged redraws the button. The full pack is then requested through
 * ValvobexProtocolWrapper. Its reply copies the icon and stickers into the local pack, hands the
 * stickers to the grid adapter and clears the progress bar on the UI thread.
 */
package com.valvobex.features.keyboard;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexStickerPack;
import com.valvobex.features.ValvobexFeatureActivity;
import com.valvobex.features.ValvobexTitleBar;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.ValvobexImageRepositoryListener;

/**
 * Activity of the sticker pack. From here you will be able to add the pack
 * to your stickers
 *
 */
public class ValvobexStickerPackActivity extends ValvobexFeatureActivity implements ValvobexStickerControllerObserver {
	/**
	 * Starts as the deserialized intent extra; its icon and stickers are replaced when the server
	 * reply arrives.
	 */
	protected ValvobexStickerPack pack;
	private ValvobexStickerPackAdapter adapter;
	private ImageView iconView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ValvobexResources.getResourceId("layout/valvobex_sticker_pack"));
		ValvobexStickerController.registerObserver(this);		
		Bundle extras = getIntent().getExtras();
		// Precondition: the launching intent must carry a serializable pack under the key "pack".
		// Without extras or that key, the lookup or the later field reads throw.
		pack = (ValvobexStickerPack) extras.getSerializable("pack");
		ValvobexTitleBar titleBar = initTitleBar();
		titleBar.setTitle(getString(ValvobexResources.getResourceId("string/valvobex_text_sticker_pack")));
		
		GridView gridView = (GridView) findViewById(ValvobexResources.getResourceId("id/valvobexList"));
		adapter = new ValvobexStickerPackAdapter(this);
		gridView.setAdapter(adapter);
		
		TextView title = (TextView) findViewById(ValvobexResources.getResourceId("id/scringoText1"));
		title.setText(pack.title);
		
		TextView subtitle = (TextView) findViewById(ValvobexResources.getResourceId("id/scringoText2"));
		// Only a null subtitle hides the view; an empty string still shows it, whereas the store
		// adapter hides empty subtitles too.
		if (pack.subtitle != null) {
			subtitle.setText(pack.subtitle);
			subtitle.setVisibility(View.VISIBLE);
		} else {
			subtitle.setVisibility(View.GONE);
		}
		
		iconView = (ImageView) findViewById(ValvobexResources.getResourceId("id/scringoImage2"));
		// When the listener fires, the same getImage call is repeated on the UI thread with no
		// listener.
		ValvobexDisplayUtils.getImage(pack.icon, iconView, new ValvobexImageRepositoryListener() {
			
			@Override
			public void onImageFetched() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ValvobexDisplayUtils.getImage(pack.icon, iconView, null);
					}
				});
				
			}
		});
		// Draws the button from the controller's current state before the pack details arrive;
		// statusChanged redraws it later.
		updateButton();

		ValvobexDisplayUtils.setProgressBar(this, true);
		
		// gotStickerPack writes into pack and the adapter on whatever thread delivers it. Only the
		// notify and progress-bar step is posted to the UI thread, by updateList.
		ValvobexProtocolWrapper protocol = new ValvobexProtocolWrapper(new ValvobexEventListener() {
			
			@Override
			public void gotStickerPack(ValvobexStickerPack aPack) {
				pack.icon = aPack.icon;
				pack.stickers = aPack.stickers;
				adapter.setItems(aPack.stickers);
				updateList();				
			}
		});
			
		protocol.getStickerPack(pack.id);
		
	}

	/**
	 * Checks three states in order. Installed gives a disabled black button. Installing, getting a
	 * price, or a paid pack whose price is unknown gives a disabled blue button with a spinner.
	 * Otherwise the button is enabled and shows the price or the free text. Example: productId "x"
	 * with a null price and a status other than installed lands in the spinner case, not the free
	 * case.
	 */
	private void updateButton() {
		TextView text = (TextView) findViewById(ValvobexResources.getResourceId("id/scringoText3"));	
		ProgressBar progress = (ProgressBar) findViewById(ValvobexResources.getResourceId("id/scringoProgress2"));
		RelativeLayout button = (RelativeLayout) findViewById(ValvobexResources.getResourceId("id/scringoButton1"));
		
		ValvobexStickerController.StickerStatus status = ValvobexStickerController.instance.getStatus(pack.id);
		final String price = ValvobexStickerController.instance.getPriceByProductId(pack.productId);
		if (status == ValvobexStickerController.StickerStatus.INSTALLED) {
			text.setText(getString(ValvobexResources.getResourceId("string/valvobex_text_installed")));
			progress.setVisibility(View.GONE);
			text.setVisibility(View.VISIBLE);	
			button.setBackgroundResource(ValvobexResources.getResourceId("drawable/valvobex_black_button"));
			button.setEnabled(false);
			// setBackgroundResource can apply the drawable's own padding, so padding is zeroed
			// after the background change in every branch.
			button.setPadding(0, 0, 0, 0);
			button.setOnClickListener(null);
		} else if (status == ValvobexStickerController.StickerStatus.INSTALLING 
				|| status == ValvobexStickerController.StickerStatus.GETTING_PRICE
				|| (pack.productId != null && !pack.productId.equals("") && price == null)) {
			progress.setVisibility(View.VISIBLE);
			text.setVisibility(View.GONE);	
			button.setBackgroundResource(ValvobexResources.getResourceId("drawable/valvobex_blue_button"));
			button.setEnabled(false);	
			button.setPadding(0, 0, 0, 0);	
			button.setOnClickListener(null);
		} else {
			if (price != null) {
				text.setText(price);
			} else {
				text.setText(getString(ValvobexResources.getResourceId("string/valvobex_text_free_app_price")));
			}
			progress.setVisibility(View.GONE);
			text.setVisibility(View.VISIBLE);
			button.setBackgroundResource(ValvobexResources.getResourceId("drawable/valvobex_blue_button"));
			button.setEnabled(true);		
			button.setPadding(0, 0, 0, 0);
			// price is captured when the button is drawn. A non-null price buys through the store
			// controller; null adds the pack directly.
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (price != null) {
						ValvobexStickerStoreController.instance.buyPack(ValvobexStickerPackActivity.this, pack);
					} else {
						ValvobexStickerController.instance.addStickerPack(pack.id);
					}
				}
			});
		}
	}

	private void updateList() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
				ValvobexDisplayUtils.setProgressBar(ValvobexStickerPackActivity.this, false);
			}
		});
	}

	/**
	 * Unregisters so the controller stops calling back into a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ValvobexStickerController.unregisterObserver(this);
	}

	/**
	 * This may be called off the UI thread, so the button redraw is posted through runOnUiThread.
	 */
	@Override
	public void statusChanged() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				updateButton();
			}
		});
		
	}

	

}
