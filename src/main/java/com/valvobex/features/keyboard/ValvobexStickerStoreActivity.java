/*
 * Shows sticker packs fetched from a store request in a list. onCreate sets up the screen,
 * initialises the store controller, registers this activity as a sticker-controller observer, and
 * makes list taps open a pack screen. It then shows a progress bar and calls getStickerStore. The
 * callback saves the packs, fills the adapter and passes the packs to the store controller. Both
 * that callback and statusChanged refresh through updateList, and onDestroy removes the observer
 * registration.
 */
package com.valvobex.features.keyboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexStickerPack;
import com.valvobex.features.ValvobexFeatureActivity;
import com.valvobex.features.ValvobexTitleBar;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexDisplayUtils;

import java.util.List;

/**
* Activity for Sticker store screen. Shows the list of available sticker packs.
* @hide
 */
public class ValvobexStickerStoreActivity extends ValvobexFeatureActivity implements ValvobexStickerControllerObserver {
	
	private ValvobexStickerStoreAdapter adapter;
	/**
	 * Null until gotStickerPacks delivers a list; item clicks read it by position.
	 */
	protected List<ValvobexStickerPack> stickerPacks;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ValvobexResources.getResourceId("layout/valvobex_sticker_store"));	
		
		ValvobexTitleBar titleBar = initTitleBar();
		titleBar.setTitle(getString(ValvobexResources.getResourceId("string/valvobex_text_sticker_store")));
		
    	// Must run before the store request, because the callback uses the controller's instance.
    	ValvobexStickerStoreController.init(this);
    	ValvobexStickerController.registerObserver(this);
		
		ListView listView = (ListView) findViewById(ValvobexResources.getResourceId("id/valvobexList"));
		adapter = new ValvobexStickerStoreAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Works only if stickerPacks matches the adapter's items, which are set together
				// on the UI thread.
				ValvobexStickerPack pack = stickerPacks.get(position);
				Intent intent = new Intent(ValvobexStickerStoreActivity.this, ValvobexStickerPackActivity.class);
				intent.putExtra("pack", pack);
				startActivity(intent);
			}
		});

		ValvobexDisplayUtils.setProgressBar(this, true);
		
		ValvobexProtocolWrapper protocol = new ValvobexProtocolWrapper(new ValvobexEventListener() {

			@Override
			public void gotStickerPacks(final List<ValvobexStickerPack> aStickerPacks) {
				// The field and adapter change on the UI thread, so the getStoreInformation call
				// below may run before they are updated.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						stickerPacks = aStickerPacks;
						adapter.setItems(aStickerPacks);
						updateList();
					}
				});
				ValvobexStickerStoreController.instance.getStoreInformation(ValvobexStickerStoreActivity.this, aStickerPacks);
			}
		});
		protocol.getStickerStore();
	}

	private void updateList() {
		// Posted to the UI thread so that statusChanged can trigger a refresh from any thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				adapter.notifyDataSetChanged();
				ValvobexDisplayUtils.setProgressBar(ValvobexStickerStoreActivity.this, false);
			}
		});

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ValvobexStickerController.unregisterObserver(this);
	}

	@Override
	public void statusChanged() {
		updateList();
	}


}
