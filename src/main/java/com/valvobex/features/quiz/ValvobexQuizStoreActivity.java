/*
 * Builds four coin pack rows from parallel arrays. Each row shows the billing product's title and
 * price when the store controller has details for it, and otherwise a local label with an empty
 * price. A click runs buy, which checks again that billing is ready and the product is known, then
 * starts the purchase. The finish callback closes the screen on the UI thread.
 */
package com.valvobex.features.quiz;

import android.os.Bundle;
import android.view.View;

import com.valvobex.features.ValvobexFeatureActivity;
import com.valvobex.features.ValvobexTitleBar;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.iabhelper.ValvobexSkuDetails;

/**
 * Coin store: four coin packs bought through in-app billing. The screen
 * closes once a purchase is credited.
 */
public class ValvobexQuizStoreActivity extends ValvobexFeatureActivity {

    /**
     * PRODUCT_KEYS, ITEM_IDS and LABELS are parallel: index i gives one row's product key, view id
     * and fallback label. For example, index 2 pairs the 500 coin key with item 3 and the 500 coin
     * label. The loop bound is PRODUCT_KEYS.length, so the three arrays must keep the same length
     * and order.
     */
    private static final String[] PRODUCT_KEYS = {
            ValvobexQuizStoreController.PRODUCT_KEY_COINS_100,
            ValvobexQuizStoreController.PRODUCT_KEY_COINS_200,
            ValvobexQuizStoreController.PRODUCT_KEY_COINS_500,
            ValvobexQuizStoreController.PRODUCT_KEY_COINS_1000};
    private static final String[] ITEM_IDS = {
            "id/scringoQuizStoreItem1", "id/scringoQuizStoreItem2", "id/scringoQuizStoreItem3", "id/scringoQuizStoreItem4"};
    private static final String[] LABELS = {
            "string/valvobex_text_100_coins_label", "string/valvobex_text_200_coins_label",
            "string/valvobex_text_500_coins_label", "string/valvobex_text_1000_coins_label"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ValvobexResources.getResourceId("layout/valvobex_quiz_store"));

        ValvobexTitleBar titleBar = initTitleBar();
        titleBar.setTitle(getString(ValvobexResources.getResourceId("string/valvobex_text_quiz_store")));

        for (int i = 0; i < PRODUCT_KEYS.length; i++) {
            final String productKey = PRODUCT_KEYS[i];
            ValvobexQuizStoreItem item = (ValvobexQuizStoreItem) findViewById(ValvobexResources.getResourceId(ITEM_IDS[i]));
            // Null when the controller has no details for this key; the row then falls back to the
            // local label.
            ValvobexSkuDetails details = ValvobexQuizStoreController.instance.getProductByKey(productKey);
            if (details != null) {
                item.setText(ValvobexQuizStoreController.getProductTitle(details));
                item.setPrice(details.getPrice());
            } else {
                item.setText(getString(ValvobexResources.getResourceId(LABELS[i])));
                item.setPrice("");
            }
            // The listener is set even on fallback rows, because buy rechecks the product at click
            // time.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buy(productKey);
                }
            });
        }
    }

    private void buy(String productKey) {
        // Checked at click time rather than trusted from onCreate. A row built with the fallback
        // label can still buy if the product has become known since.
        if (!ValvobexQuizStoreController.instance.isStoreReady()
                || ValvobexQuizStoreController.instance.getProductByKey(productKey) == null) {
            // billing is not available or the store does not know this product
            ValvobexDisplayUtils.displayInternalErrorToast(this);
            return;
        }
        ValvobexQuizStoreController.instance.buyProduct(this, productKey, new ValvobexQuizStoreController.ValvobexStoreControllerOnBuyFinishListener() {
            @Override
            public void onBuyFinish() {
                // finish is posted to the UI thread because the callback's thread is not fixed
                // here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });
    }
}
