package com.valvobex.features.keyboard;

import android.app.Activity;
import android.content.Intent;

import com.valvobex.api.ValvobexStickerPack;
import com.valvobex.controller.ValvobexController;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.ValvobexLogger;
import com.valvobex.utils.iabhelper.ValvobexIabHelper;
import com.valvobex.utils.iabhelper.ValvobexIabResult;
import com.valvobex.utils.iabhelper.ValvobexInventory;
import com.valvobex.utils.iabhelper.ValvobexPurchase;
import com.valvobex.utils.iabhelper.ValvobexSkuDetails;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * In-app billing of the paid sticker packs: gets the prices of the packs
 * from the store, buys packs and installs the bought ones.<br>
 * The billing calls run on the UI thread.
 */
public class ValvobexStickerStoreController {

    public static ValvobexStickerStoreController instance = new ValvobexStickerStoreController();

    private static final int PURCHASE_REQUEST_CODE = 10002;

    private Activity activity;
    private ValvobexIabHelper iabHelper;
    private boolean setupDone = false;
    private boolean querying = false;
    /** Product ids whose price is still to be asked from the store */
    private Set<String> productIdsToQuery = new HashSet<String>();

    /**
     * Sets up in-app billing the first time; later calls only change the activity.
     */
    public static void init(Activity activity) {
        instance.activity = activity;
        if (instance.iabHelper == null) {
            instance.setup();
        }
    }

    private void setup() {
        // No public key is known for the sticker products
        iabHelper = new ValvobexIabHelper(activity, null);
        iabHelper.enableDebugLogging(ValvobexController.getDebugMode());
        iabHelper.startSetup(new ValvobexIabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(ValvobexIabResult result) {
                if (!result.isSuccess()) {
                    ValvobexLogger.e("Problem setting up in-app billing for stickers: " + result);
                    return;
                }
                setupDone = true;
                queryPrices();
            }
        });
    }

    /**
     * Asks the store for the prices of the paid packs (called with the packs
     * of the sticker store, from any thread).
     */
    public void getStoreInformation(Activity activity, final List<ValvobexStickerPack> stickerPacks) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (ValvobexStickerPack pack : stickerPacks) {
                    if (pack.productId != null && !pack.productId.equals("")
                            && ValvobexStickerController.instance.setPackWithProductId(pack)) {
                        productIdsToQuery.add(pack.productId);
                    }
                }
                ValvobexStickerController.notifyObservers();
                queryPrices();
            }
        });
    }

    private void queryPrices() {
        if (!setupDone || querying || productIdsToQuery.isEmpty()) {
            return;
        }
        final List<String> productIds = new ArrayList<String>(productIdsToQuery);
        productIdsToQuery.clear();
        querying = true;
        iabHelper.queryInventoryAsync(true, productIds, new ValvobexIabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(ValvobexIabResult result, ValvobexInventory inventory) {
                querying = false;
                if (result.isFailure()) {
                    ValvobexLogger.e("Failed to query sticker prices: " + result);
                } else {
                    for (String productId : productIds) {
                        ValvobexSkuDetails details = inventory.getSkuDetails(productId);
                        if (details != null) {
                            ValvobexStickerController.instance.gotStickerPrice(productId, details.getPrice());
                        }
                        // a pack bought earlier but not installed
                        if (inventory.getPurchase(productId) != null) {
                            install(productId);
                        }
                    }
                    ValvobexStickerController.notifyObservers();
                }
                queryPrices();
            }
        });
    }

    /**
     * Buys a paid pack; the pack is installed once the store confirms the purchase.
     */
    public void buyPack(final Activity activity, ValvobexStickerPack pack) {
        if (!setupDone || querying) {
            ValvobexLogger.e("In-app billing is not ready, cannot buy sticker pack " + pack.id);
            ValvobexDisplayUtils.displayInternalErrorToast(activity);
            return;
        }
        iabHelper.launchPurchaseFlow(activity, pack.productId, PURCHASE_REQUEST_CODE, new ValvobexIabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(ValvobexIabResult result, ValvobexPurchase purchase) {
                if (result.isFailure()) {
                    ValvobexLogger.e("Error purchasing sticker pack: " + result);
                    return;
                }
                if (!createPayload(purchase.getSku()).equals(purchase.getDeveloperPayload())) {
                    ValvobexLogger.e("Sticker purchase payload '" + purchase.getDeveloperPayload() + "' does not belong to this user and product");
                    return;
                }
                install(purchase.getSku());
            }
        }, createPayload(pack.productId));
    }

    private void install(String productId) {
        Integer packId = ValvobexStickerController.instance.getPackIdFromProductId(productId);
        if (packId == null) {
            return;
        }
        ValvobexStickerController.StickerStatus status = ValvobexStickerController.instance.getStatus(packId);
        if (status != ValvobexStickerController.StickerStatus.INSTALLED && status != ValvobexStickerController.StickerStatus.INSTALLING) {
            ValvobexStickerController.instance.addStickerPack(packId);
        }
    }

    /**
     * Payload of a purchase: valvobexAppID.userID.productId.
     */
    private String createPayload(String productId) {
        return ValvobexPreferences.appId + "." + ValvobexPreferences.instance.user.userId + "." + productId;
    }

    /**
     * Passes a purchase result to the billing helper.
     *
     * @return true if the result belonged to a sticker purchase.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return iabHelper != null && iabHelper.handleActivityResult(requestCode, resultCode, data);
    }
}
