package com.valvobex.features.quiz;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.valvobex.api.ValvobexApplicationData;
import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.controller.ValvobexController;
import com.valvobex.controller.ValvobexControllerObserver;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.utils.ValvobexLogger;
import com.valvobex.utils.iabhelper.ValvobexIabHelper;
import com.valvobex.utils.iabhelper.ValvobexIabResult;
import com.valvobex.utils.iabhelper.ValvobexInventory;
import com.valvobex.utils.iabhelper.ValvobexPurchase;
import com.valvobex.utils.iabhelper.ValvobexSkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton responsible for handling in-app purchases of quiz coins.<br>
 * Product keys are mapped to store SKUs through the application data<br>
 * received from the Valvobex server.
 */
public class ValvobexQuizStoreController implements ValvobexControllerObserver {
    public static final String PRODUCT_KEY_COINS_100  = "valvobex.coins.100";
    public static final String PRODUCT_KEY_COINS_200  = "valvobex.coins.200";
    public static final String PRODUCT_KEY_COINS_500  = "valvobex.coins.500";
    public static final String PRODUCT_KEY_COINS_1000 = "valvobex.coins.1000";

    /**
     * Singleton instance
     */
    public static ValvobexQuizStoreController instance = new ValvobexQuizStoreController();

    /**
     * Set once the in-app billing setup has finished successfully.
     */
    public boolean initialized = false;

    private ValvobexIabHelper iabHelper;

    private int currentQuizId;
    private int currentQuestionId;

    private boolean preferencesNeedUpdate = false;
    private Activity activity;
    private String appPublicKey;
    private HashMap<String, ValvobexSkuDetails> sku2detailsMap = new HashMap<String, ValvobexSkuDetails>();
    /** Map from Product SKUs to Product Keys (String) */
    private HashMap<String, String> sku2KeyMap = new HashMap<String, String>();
    private List<ValvobexPurchase> pendingPurchases = new ArrayList<ValvobexPurchase>();
    private Handler handler = new Handler();

    private ValvobexStoreControllerOnBuyFinishListener currentOnBuyFinishListener;

    public interface ValvobexStoreControllerOnBuyFinishListener {
        public void onBuyFinish();
    }

    // Callback for consume multiple items finished
    private ValvobexIabHelper.OnConsumeMultiFinishedListener iabConsumeMultiFinishedListener = new ValvobexIabHelper.OnConsumeMultiFinishedListener() {
        @Override
        public void onConsumeMultiFinished(List<ValvobexPurchase> purchases, List<ValvobexIabResult> results) {
            if (purchases != null) {
                for (int i = 0; i < purchases.size(); i++) {
                    consumeProduct(purchases.get(i), results.get(i));
                }
            }
        }
    };

    // Callback for consume item finished
    private ValvobexIabHelper.OnConsumeFinishedListener iabConsumeFinishedListener = new ValvobexIabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(ValvobexPurchase purchase, ValvobexIabResult result) {
            consumeProduct(purchase, result);
        }
    };

    // Callback for when a purchase is finished
    ValvobexIabHelper.OnIabPurchaseFinishedListener iabPurchaseFinishedListener = new ValvobexIabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(ValvobexIabResult result, final ValvobexPurchase purchase) {
            if (result.isFailure()) {
                ValvobexLogger.e("Error purchasing: " + result);
                return;
            } else if (!verifyDeveloperPayload(purchase)) {
                ValvobexLogger.e("Error purchasing. Authenticity verification failed.");
                return;
            }

            final int coinsToAdd = skuToCoins(purchase.getSku());
            if (coinsToAdd != 0) {
                final ValvobexSkuDetails details = sku2detailsMap.get(purchase.getSku());
                if (details == null) {
                    ValvobexLogger.e("Purchase '" + purchase + "' details are unknown !!");
                }
                else {
                    new ValvobexProtocolWrapper(new ValvobexEventListener() {
                        public void onDone() {
                            ValvobexPreferences.instance.user.coins += skuToCoins(purchase.getSku());
                            ValvobexPreferences.instance.write();
                            if (currentOnBuyFinishListener != null) {
                                currentOnBuyFinishListener.onBuyFinish();
                            }
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    iabHelper.consumeAsync(purchase, iabConsumeFinishedListener);
                                }
                            });
                        }
                    }).buyCoins(coinsToAdd, currentQuizId, currentQuestionId, details.getPrice());
                    currentQuizId = -1;
                    currentQuestionId = -1;
                }
            }
        }
    };

    // Listener that's called when we finish querying the items and subscriptions we own
    private ValvobexIabHelper.QueryInventoryFinishedListener iabGotInventoryListener = new ValvobexIabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(ValvobexIabResult result, ValvobexInventory inventory) {
            if (result.isFailure()) {
                ValvobexLogger.e("Failed to query inventory: " + result);
                return;
            }

            pendingPurchases.clear();
            preferencesNeedUpdate = false;

            handleProduct(inventory, PRODUCT_KEY_COINS_100);
            handleProduct(inventory, PRODUCT_KEY_COINS_200);
            handleProduct(inventory, PRODUCT_KEY_COINS_500);
            handleProduct(inventory, PRODUCT_KEY_COINS_1000);

            if (preferencesNeedUpdate) {
                ValvobexPreferences.instance.productDetails = new ArrayList<ValvobexSkuDetails>(sku2detailsMap.values());
                ValvobexPreferences.instance.write();
            }

            if (!pendingPurchases.isEmpty()) {
                int totalCoins = 0;
                for (ValvobexPurchase pendingPurchase : pendingPurchases) {
                    totalCoins += skuToCoins(pendingPurchase.getSku());
                }
                // The price reported for all pending purchases is taken from the first one
                ValvobexSkuDetails details = sku2detailsMap.get(pendingPurchases.get(0).getSku());
                new ValvobexProtocolWrapper(new ValvobexEventListener() {
                    public void onDone() {
                        int totalCoins = 0;
                        for (ValvobexPurchase pendingPurchase : pendingPurchases) {
                            totalCoins += skuToCoins(pendingPurchase.getSku());
                        }
                        ValvobexPreferences.instance.user.coins += totalCoins;
                        ValvobexPreferences.instance.write();
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                iabHelper.consumeAsync(pendingPurchases, iabConsumeMultiFinishedListener);
                            }
                        });
                    }
                }).buyCoins(totalCoins, -1, -1, details.getPrice());
            }
        }
    };

    private void handleProduct(ValvobexInventory inventory, String productKey) {
        if (ValvobexPreferences.instance.applicationData.productIds != null) {
            String productSku = ValvobexPreferences.instance.applicationData.productIds.get(productKey);
            ValvobexSkuDetails productDetails = inventory.getSkuDetails(productSku);
            if (productDetails != null) {
                sku2detailsMap.put(productSku, productDetails);
                preferencesNeedUpdate = true;
            }
            ValvobexPurchase product = inventory.getPurchase(productSku);
            if (product != null && verifyDeveloperPayload(product)) {
                ValvobexLogger.d("Still have product " + product + ". Need to consume it");
                pendingPurchases.add(product);
            }
        }
    }

    private void consumeProduct(ValvobexPurchase price, ValvobexIabResult result) {
        if (!result.isSuccess()) {
            ValvobexLogger.e("Error while consuming: " + price + "; result: " + result);
        }
    }

    private int skuToCoins(String productSku) {
        int coins = 0;
        String productKey = sku2KeyMap.get(productSku);
        if (productKey == null || productKey.equals("")) {
            ValvobexLogger.e("Unknown Product SKU: " + productSku);
        } else {
            if (productKey.equals(PRODUCT_KEY_COINS_100)) {
                coins = 100;
            } else if (productKey.equals(PRODUCT_KEY_COINS_200)) {
                coins = 200;
            } else if (productKey.equals(PRODUCT_KEY_COINS_500)) {
                coins = 500;
            } else if (productKey.equals(PRODUCT_KEY_COINS_1000)) {
                coins = 1000;
            } else {
                ValvobexLogger.e("Unknown Product Key " + productKey + " for SKU " + productSku);
            }
        }
        return coins;
    }

    /**
     * Initializes the store controller with the given activity.<br>
     * @param aActivity The {@link Activity} used for the in-app billing helper.
     * @param forceInit If the store controller was already initialized, should it re-initialize itself in order to obtain new info.
     */
    public static void init(Activity aActivity, boolean forceInit) {
        instance.activity = aActivity;
        if ((!instance.initialized) || forceInit) {
            instance.internalInit();
        }
    }

    /**
     * Set the application's public key, used to verify purchase signatures.<br>
     * To refresh the store data after changing the key, call {@link #init(Activity, boolean)} with forceInit set.
     * @param aAppPublicKey The app's public key
     */
    public void setAppPublicKey(String aAppPublicKey) {
        this.appPublicKey = aAppPublicKey;
    }

    /**
     * Has the store finished initializing with a public key set ?
     */
    public boolean isStoreReady() {
        return (this.appPublicKey != null && this.appPublicKey.length() != 0) ? this.initialized : false;
    }

    /**
     * Purchase by product key.<br>
     * The key is mapped to a SKU through the application data's product IDs.<br>
     * @param productKey The Product Key that correlates with the desired product
     * @param listener Called when the purchase has been credited
     */
    public void buyProduct(Activity context, String productKey, ValvobexStoreControllerOnBuyFinishListener listener) {
        buyProduct(context, productKey, -1, -1, listener);
    }

    public void buyProduct(Activity context, String productKey, int quizId, int questionId, ValvobexStoreControllerOnBuyFinishListener listener) {
        String sku = ValvobexPreferences.instance.applicationData.productIds.get(productKey);
        if (sku != null && !sku.equals("")) {
            currentQuizId = quizId;
            currentQuestionId = questionId;
            currentOnBuyFinishListener = listener;
            String payload = createPayload(sku);
            iabHelper.launchPurchaseFlow(context, sku, 10001, iabPurchaseFinishedListener, payload);
        } else {
            ValvobexLogger.e("No product Sku was defined for key " + productKey);
        }
    }

    /**
     * Retrieve a product with its details (cost, description and actual title).<br>
     * @param productKey The product key.
     * @return The desired {@link ValvobexSkuDetails} object or <code>null</code> if no details are known for the key.
     */
    public ValvobexSkuDetails getProductByKey(String productKey) {
        ValvobexSkuDetails productDetails = null;
        if (ValvobexPreferences.instance.applicationData.productIds != null) {
            String productSku = ValvobexPreferences.instance.applicationData.productIds.get(productKey);
            if (productSku != null && !productSku.equals("")) {
                productDetails = sku2detailsMap.get(productSku);
            }
        }
        return productDetails;
    }

    /**
     * Retrieve the product's title omitting the last parenthesized part<br>
     * (the application title appended to the title string).<br>
     * <br>
     * NOTE: This method does not verify that the removed portion of the title<br>
     * belongs to your app !<br>
     * @param aProductDetails - The product details object<br>
     * @return A string with the product's title or <code>null</code> if no {@link ValvobexSkuDetails} was passed as a parameter.
     */
    public static String getProductTitle(ValvobexSkuDetails aProductDetails) {
        String title = null;

        if (aProductDetails != null) {
            title = aProductDetails.getTitle();
            // Remove the app from the product's title
            int lastIdx = title.lastIndexOf(")");
            if (lastIdx != -1) {
                int idx = title.lastIndexOf("(", lastIdx);
                if (idx != -1) {
                    title = title.substring(0, idx).trim();
                }
            }
        }
        return title;
    }

    /**
     * Pass the onActivityResult() of your {@link Activity} to the store controller<br>
     * so that the purchase flow can be completed.
     *
     * @param requestCode The request code passed to the onActivityResult method of your activity
     * @param resultCode  The result code passed to the onActivityResult method of your activity
     * @param data  The activity result Intent passed to the onActivityResult method of your activity
     *
     * @return <code>true</code> if the activity result was handled by the billing helper;<br>
     * <code>false</code> otherwise
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return iabHelper == null ? false : iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Internal initialization method.<br>
     * Loads cached product details and sets up in-app billing.<br>
     */
    private void internalInit() {
        for (ValvobexSkuDetails product : ValvobexPreferences.instance.productDetails) {
            sku2detailsMap.put(product.getSku(), product);
        }
        preferencesNeedUpdate = false;

        if (appPublicKey == null || appPublicKey.equals("")) {
            ValvobexLogger.e("In-App Billing won't work as expected without the App Public Key !!");
        }

        // Create the helper, passing it our context and the public key to verify signatures with
        iabHelper = new ValvobexIabHelper(activity, appPublicKey);

        // Debug logging follows the controller's debug mode
        iabHelper.enableDebugLogging(ValvobexController.getDebugMode());

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        iabHelper.startSetup(new ValvobexIabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(ValvobexIabResult result) {
                if (!result.isSuccess()) {
                    ValvobexLogger.e("Problem setting up in-app billing: " + result);
                    return;
                }

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                initialized = true;
                ValvobexController.registerObserver(ValvobexQuizStoreController.instance);

                getStoreInformation();

                // If we don't have any product information yet,
                // keep retrying until we have it.
                if (shouldPerformStoreActivities() && ValvobexPreferences.instance.productDetails.size() == 0) {
                    handler.postDelayed(storeDataChecker, STORE_DATA_CHECK_INTERVAL);
                }
            }
        });
    }

    /**
     * Obtain information about the store wares
     */
    private void getStoreInformation() {
        // Query the inventory for all SKUs mapped to known product keys
        loadSku2KeyMapping();

        List<String> moreItemSkus = new ArrayList<String>(sku2KeyMap.keySet());
        iabHelper.queryInventoryAsync(true, moreItemSkus, iabGotInventoryListener);
    }

    /**
     * Populate the SKU to Product Key map from the product IDs<br>
     * contained in the application data.
     */
    private void loadSku2KeyMapping() {
        if (ValvobexPreferences.instance.applicationData.productIds != null) {
            String[] keysArray = {PRODUCT_KEY_COINS_100, PRODUCT_KEY_COINS_200, PRODUCT_KEY_COINS_500, PRODUCT_KEY_COINS_1000};
            for (int i = 0; i < keysArray.length; i++) {
                String productSku = ValvobexPreferences.instance.applicationData.productIds.get(keysArray[i]);
                if (productSku != null && !productSku.equals("")) {
                    sku2KeyMap.put(productSku, keysArray[i]);
                }
            }
        }
    }

    /**
     * Create a payload to be passed upon purchase and to be validated upon purchase equals valvobexAppID.userID.productSKU.
     *
     * @param productSku The product's SKU that is being purchased.
     * @return The generated payload
     */
    private String createPayload(String productSku) {
        return ValvobexPreferences.appId + "." + ValvobexPreferences.instance.user.userId + "." + productSku;
    }

    /**
     * Verify the app ID and SKU embedded within the purchasing payload to verify the correctness<br>
     * of the purchase.
     *
     * @param price The product that was just purchased
     * @return <code>true</code> if the item was bought within the context of this app for this product;
     * <code>false</code> otherwise.
     */
    private boolean verifyDeveloperPayload(ValvobexPurchase price) {
        boolean didVerify = false;
        String payload = price.getDeveloperPayload();
        String[] splits = payload.split("\\.");
        // At least 3 parts are required; otherwise the payload is illegal
        if (splits.length < 3) {
            ValvobexLogger.e("Illegal purchase payload structure: '" + payload + "'");
        }
        // Verify the payload belongs to this application
        else if (!ValvobexPreferences.appId.equals(splits[0])) {
            ValvobexLogger.e("Payload '" + payload + "' does not belong to this app '" + ValvobexPreferences.appId + "' !!");
        }
        // The payload belongs to this app; verify it also belongs to this product
        else {
            String userIdAndSKU = payload.substring(payload.indexOf(splits[2]));
            if (!price.getSku().equals(userIdAndSKU)) {
                ValvobexLogger.e("Payload '" + payload + "' does not belong to this product '" + price.getSku() + "' !!");
            }
            // Otherwise, we know the payload is legal
            else {
                didVerify = true;
            }
        }
        return didVerify;
    }

    /**
     * Store activities are performed unless application data has already<br>
     * been received and the quiz feature is not enabled in it.
     */
    private boolean shouldPerformStoreActivities() {
        if (!ValvobexPreferences.instance.everGotValvobexData) {
            return true;
        }
        for (ValvobexApplicationData.ValvobexFeature feature : ValvobexPreferences.instance.applicationData.enabledFeatures) {
            if (feature.id.equals("quiz")) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void finalize() {
        iabHelper.dispose();
    }

    @Override
    public void closeButtonClicked() {}
    @Override
    public void userScoreCoinsUpdated() {}
    @Override
    public void gotUserData(boolean isJustConnected) {}
    @Override
    public void userCreated() {}
    @Override
    public void gotApplicationData() {
        handler.postDelayed(storeDataChecker, 0);
    }

    public static final int STORE_DATA_CHECK_INTERVAL = 3000;
    private Runnable storeDataChecker = new Runnable() {
        @Override
        public void run() {
            //Perform store activities if we have all the data we need to do so
            if (shouldPerformStoreActivities()) {
                // If we don't have any product information yet
                if (ValvobexPreferences.instance.productDetails.size() <= 0) {
                    // Start getting that data from the store unless a query is already running
                    if (!iabHelper.isAsyncOperationInProgress()) {
                        getStoreInformation();
                    }

                    // Schedule an additional check
                    handler.postDelayed(this, STORE_DATA_CHECK_INTERVAL);
                }
            }
        }
    };
}
