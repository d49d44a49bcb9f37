/*
 * Wraps the billing service behind setup, inventory query, purchase and consume calls that answer
 * through listener interfaces. startSetup must succeed first, since each operation checks
 * setupDone, which only an OK isBillingSupported answer sets and a disconnect or dispose clears.
 * Inventory queries and consumes run on their own threads, and a purchase spans launchPurchaseFlow
 * and handleActivityResult; all three hold one busy flag from startAsync to endAsync, so only one
 * runs at a time. Owned and bought items pass verifyPurchase before becoming ValvobexPurchase
 * objects.
 */
package com.valvobex.utils.iabhelper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.valvobex.utils.ValvobexLogger;

import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * In-app billing (version 3) through Google Play's billing service, which the Play Store app
 * ("com.android.vending") provides. startSetup binds to the service; when the device has none,
 * setup reports billing unavailable and every later operation answers with a failure.
 * Purchases are accepted only with a valid signature by the app's public key (RSA, SHA1withRSA).
 * Listeners are called on the main thread.
 */
public class ValvobexIabHelper {

    // response codes of the billing service
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    // the helper's own failures
    static final int HELPER_NOT_SET_UP = -1;
    /**
     * The helper's codes are negative, so they never collide with the service's non-negative
     * codes; one int in ValvobexIabResult can carry either kind, and describeResponse names both.
     */
    static final int HELPER_REMOTE_EXCEPTION = -2;
    static final int HELPER_BAD_RESPONSE = -3;
    static final int HELPER_VERIFICATION_FAILED = -4;
    static final int HELPER_SEND_INTENT_FAILED = -5;
    static final int HELPER_USER_CANCELLED = -6;
    static final int HELPER_MISSING_TOKEN = -7;
    static final int HELPER_BUSY = -8;

    /**
     * startSetup uses this action and package both to check for a matching service and to bind,
     * and setting the package keeps the intent from resolving to a service in another package.
     */
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String VENDING_PACKAGE = "com.android.vending";
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * getSkuDetails is called with at most this many SKUs per request, so querySkuDetails splits
     * longer lists; for example, 45 SKUs become requests of 20, 20 and 5.
     */
    private static final int SKU_DETAILS_BATCH = 20;

    // keys of the service's bundles and intents
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    private static final String DETAILS_LIST = "DETAILS_LIST";
    private static final String BUY_INTENT = "BUY_INTENT";
    private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    /**
     * The purchase data list and the signature list are parallel: entry i of one belongs to entry
     * i of the other, which queryPurchases checks through their sizes.
     */
    private static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(ValvobexIabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(ValvobexIabResult result, ValvobexInventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(ValvobexIabResult result, ValvobexPurchase purchase);
    }

    /**
     * OnConsumeFinishedListener serves the one-purchase consumeAsync and
     * OnConsumeMultiFinishedListener serves the list form; postConsumed feeds both of them.
     */
    public interface OnConsumeFinishedListener {
        void onConsumeFinished(ValvobexPurchase purchase, ValvobexIabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<ValvobexPurchase> purchases, List<ValvobexIabResult> results);
    }

    private final Context context;
    private final String packageName;
    private final String publicKey;
    /**
     * Handler on the main looper; the worker threads post inventory and consume results through
     * it, so those listeners run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean debugLogging;
    private ServiceConnection connection;
    /**
     * These two fields are volatile because the binder callbacks write them while worker threads
     * and callers read them without a lock.
     */
    private volatile IInAppBillingService service;
    private volatile boolean setupDone;
    /**
     * The busy flag and the name of its operation are read and written only under the helper's
     * monitor, through startAsync, endAsync and isAsyncOperationInProgress.
     */
    private boolean asyncInProgress;
    private String asyncOperation = "";

    /**
     * These hold the request code and listener of the purchase that awaits handleActivityResult; a
     * null listener means no purchase is pending.
     */
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public ValvobexIabHelper(Context context, String base64PublicKey) {
        // Only the application context is kept, so the helper does not keep a passed-in Activity
        // reachable for as long as the bound connection lives.
        this.context = context.getApplicationContext();
        this.packageName = context.getPackageName();
        this.publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    /**
     * Binds to the billing service and checks that it supports in-app items (API 3).
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The package manager is asked first whether any service answers the bind intent, so a
        // device without one fails at once with billing unavailable instead of attempting the
        // bind.
        Intent intent = new Intent(BIND_ACTION);
        intent.setPackage(VENDING_PACKAGE);
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            logDebug("No billing service on this device");
            listener.onIabSetupFinished(new ValvobexIabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device"));
            return;
        }

        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // dispose sets connection to null, so a connection that arrives after dispose is
                // ignored and the setup listener is not called.
                if (connection == null) {
                    return; // disposed meanwhile
                }
                service = IInAppBillingService.Stub.asInterface(binder);
                ValvobexIabResult result;
                if (service == null) {
                    result = new ValvobexIabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service gave no interface");
                } else {
                    try {
                        // Only an OK answer for API 3 in-app items sets setupDone; any other code
                        // is passed to the listener unchanged.
                        int response = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                        if (response == BILLING_RESPONSE_RESULT_OK) {
                            setupDone = true;
                            result = new ValvobexIabResult(response, "Setup successful");
                        } else {
                            result = new ValvobexIabResult(response, "In-app billing v3 not supported");
                        }
                    } catch (RemoteException e) {
                        result = new ValvobexIabResult(HELPER_REMOTE_EXCEPTION, "Remote exception during setup: " + e);
                    }
                }
                logDebug("Setup finished: " + result);
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected");
                // Operations started after this fail with HELPER_NOT_SET_UP, while worker threads
                // that copied service earlier keep using their own copy.
                service = null;
                setupDone = false;
            }
        };
        boolean bound;
        try {
            // bindService can return false or throw SecurityException; both cases clear connection
            // below and report billing unavailable to the listener.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            ValvobexLogger.e("Not allowed to bind to the billing service", e);
            bound = false;
        }
        if (!bound) {
            connection = null;
            listener.onIabSetupFinished(new ValvobexIabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Cannot bind to the billing service"));
        }
    }

    public void dispose() {
        logDebug("Disposing");
        // unbindService is called only for a connection this helper bound, because connection is
        // set back to null whenever binding fails.
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        service = null;
        setupDone = false;
        purchaseListener = null;
    }

    public synchronized boolean isAsyncOperationInProgress() {
        return asyncInProgress;
    }

    /**
     * The check and the set happen under one lock, so two threads cannot both start; the refused
     * caller gets false and reports HELPER_BUSY.
     */
    private synchronized boolean startAsync(String operation) {
        if (asyncInProgress) {
            ValvobexLogger.e("IAB: cannot start " + operation + " while " + asyncOperation + " is in progress");
            return false;
        }
        asyncInProgress = true;
        asyncOperation = operation;
        return true;
    }

    private synchronized void endAsync() {
        asyncInProgress = false;
        asyncOperation = "";
    }

    /**
     * Queries the purchases the user owns and, if querySkuDetails is set, the details of those
     * products and of moreSkus.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        // Both early failures are posted to the main thread like real results, with a null
        // inventory.
        if (!setupDone) {
            postInventory(listener, new ValvobexIabResult(HELPER_NOT_SET_UP, "Billing is not set up"), null);
            return;
        }
        if (!startAsync("queryInventory")) {
            postInventory(listener, new ValvobexIabResult(HELPER_BUSY, "Another billing operation is in progress"), null);
            return;
        }
        new Thread("ValvobexIabInventory") {
            @Override
            public void run() {
                ValvobexInventory inventory = new ValvobexInventory();
                ValvobexIabResult result;
                // The volatile service is read once, so a disconnect during the query cannot swap
                // it partway through; a null copy means the service disconnected after the
                // setupDone check.
                IInAppBillingService billing = service;
                if (billing == null) {
                    result = new ValvobexIabResult(HELPER_NOT_SET_UP, "Billing service disconnected");
                } else {
                    try {
                        result = queryPurchases(billing, inventory);
                        // Product details are fetched only after the owned items succeed, because
                        // querySkuDetails starts from the owned SKUs already collected into
                        // inventory; a signature failure also skips this step.
                        if (result.isSuccess() && querySkuDetails) {
                            result = querySkuDetails(billing, inventory, moreSkus);
                        }
                    } catch (RemoteException e) {
                        result = new ValvobexIabResult(HELPER_REMOTE_EXCEPTION, "Remote exception while querying the inventory: " + e);
                    } catch (JSONException e) {
                        result = new ValvobexIabResult(HELPER_BAD_RESPONSE, "Bad JSON in the inventory: " + e);
                    }
                }
                // endAsync runs before the result is posted, so the listener can start the next
                // billing operation right away.
                endAsync();
                postInventory(listener, result, inventory);
            }
        }.start();
    }

    private void postInventory(final QueryInventoryFinishedListener listener, final ValvobexIabResult result,
            final ValvobexInventory inventory) {
        logDebug("Inventory query finished: " + result);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    /**
     * Pages through getPurchases by passing each answer's continuation token into the next call,
     * until the service returns a null or empty token.
     */
    private ValvobexIabResult queryPurchases(IInAppBillingService billing, ValvobexInventory inventory) throws RemoteException, JSONException {
        boolean verificationFailed = false;
        String continuationToken = null;
        do {
            Bundle owned = billing.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, continuationToken);
            if (owned == null) {
                return new ValvobexIabResult(HELPER_BAD_RESPONSE, "No answer to getPurchases");
            }
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new ValvobexIabResult(response, "Error querying owned items");
            }
            ArrayList<String> dataList = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
            if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
                return new ValvobexIabResult(HELPER_BAD_RESPONSE, "Incomplete owned items answer");
            }
            for (int i = 0; i < dataList.size(); i++) {
                // An item with a bad signature is left out of the inventory but paging continues;
                // only after the last page does the flag turn the result into
                // HELPER_VERIFICATION_FAILED, and the inventory still holds the verified items.
                if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
                    inventory.addPurchase(new ValvobexPurchase(ITEM_TYPE_INAPP, dataList.get(i)));
                } else {
                    ValvobexLogger.e("IAB: owned item with a bad signature ignored: " + dataList.get(i));
                    verificationFailed = true;
                }
            }
            continuationToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (continuationToken != null && continuationToken.length() > 0);

        if (verificationFailed) {
            return new ValvobexIabResult(HELPER_VERIFICATION_FAILED, "An owned item failed signature verification");
        }
        return new ValvobexIabResult(BILLING_RESPONSE_RESULT_OK, "Owned items queried");
    }

    private ValvobexIabResult querySkuDetails(IInAppBillingService billing, ValvobexInventory inventory, List<String> moreSkus)
            throws RemoteException, JSONException {
        // Owned SKUs come first and moreSkus are appended without duplicates; for example, owned
        // [a] with moreSkus [a, b] queries [a, b].
        ArrayList<String> skus = new ArrayList<String>(inventory.getOwnedSkus());
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skus.contains(sku)) {
                    skus.add(sku);
                }
            }
        }
        // Each pass sends the slice from..min(size, from+20). With an empty SKU list the loop does
        // not run and the result is OK with no details.
        for (int from = 0; from < skus.size(); from += SKU_DETAILS_BATCH) {
            Bundle query = new Bundle();
            query.putStringArrayList(ITEM_ID_LIST,
                    new ArrayList<String>(skus.subList(from, Math.min(skus.size(), from + SKU_DETAILS_BATCH))));
            Bundle details = billing.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
            if (details == null) {
                return new ValvobexIabResult(HELPER_BAD_RESPONSE, "No answer to getSkuDetails");
            }
            ArrayList<String> detailsList = details.getStringArrayList(DETAILS_LIST);
            // A missing details list is an error: the service's code is used when it is not OK,
            // otherwise HELPER_BAD_RESPONSE, so this case never reads as success. Details added by
            // earlier batches stay in the inventory.
            if (detailsList == null) {
                int response = getResponseCode(details);
                return new ValvobexIabResult(response != BILLING_RESPONSE_RESULT_OK ? response : HELPER_BAD_RESPONSE,
                        "Error querying product details");
            }
            for (String json : detailsList) {
                inventory.addSkuDetails(new ValvobexSkuDetails(json));
            }
        }
        return new ValvobexIabResult(BILLING_RESPONSE_RESULT_OK, "Product details queried");
    }

    /**
     * Starts Google Play's purchase screen for the SKU; the outcome arrives through
     * handleActivityResult, which the activity must forward.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String developerPayload) {
        // service is copied once, so the object that passes the check is the same one asked for
        // the buy intent.
        IInAppBillingService billing = service;
        if (!setupDone || billing == null) {
            // Unlike inventory and consume results, failures of launchPurchaseFlow reach the
            // listener synchronously on the calling thread.
            listener.onIabPurchaseFinished(new ValvobexIabResult(HELPER_NOT_SET_UP, "Billing is not set up"), null);
            return;
        }
        if (!startAsync("launchPurchaseFlow")) {
            listener.onIabPurchaseFinished(new ValvobexIabResult(HELPER_BUSY, "Another billing operation is in progress"), null);
            return;
        }
        try {
            Bundle buy = billing.getBuyIntent(API_VERSION, packageName, sku, ITEM_TYPE_INAPP, developerPayload);
            // A null bundle counts as a bad response, and an OK code without a PendingIntent is
            // also reported as HELPER_BAD_RESPONSE, so this failure never reports OK.
            int response = buy == null ? HELPER_BAD_RESPONSE : getResponseCode(buy);
            PendingIntent pendingIntent = buy == null ? null : (PendingIntent) buy.getParcelable(BUY_INTENT);
            if (response != BILLING_RESPONSE_RESULT_OK || pendingIntent == null) {
                // Each failure path releases the busy flag before calling the listener, since no
                // activity result will arrive to release it.
                endAsync();
                listener.onIabPurchaseFinished(new ValvobexIabResult(
                        response != BILLING_RESPONSE_RESULT_OK ? response : HELPER_BAD_RESPONSE, "Cannot buy " + sku), null);
                return;
            }
            // The request code and listener are stored before the screen launches so
            // handleActivityResult can match the result; the busy flag stays set until then.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            logDebug("Launching purchase of " + sku);
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            purchaseListener = null;
            endAsync();
            listener.onIabPurchaseFinished(new ValvobexIabResult(HELPER_SEND_INTENT_FAILED, "Cannot start the purchase screen"), null);
        } catch (RemoteException e) {
            purchaseListener = null;
            endAsync();
            listener.onIabPurchaseFinished(new ValvobexIabResult(HELPER_REMOTE_EXCEPTION, "Remote exception starting the purchase: " + e), null);
        }
    }

    /**
     * Completes a purchase started by launchPurchaseFlow. Returns false if the result is not one of ours.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with another request code, or one that arrives when no purchase is pending,
        // returns false so the activity can handle it itself.
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // The pending listener and the busy flag are cleared first, so every branch below ends the
        // purchase and calls the listener exactly once.
        purchaseListener = null;
        endAsync();

        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new ValvobexIabResult(HELPER_USER_CANCELLED, "Purchase canceled"), null);
            return true;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onIabPurchaseFinished(new ValvobexIabResult(HELPER_BAD_RESPONSE,
                    "Unexpected purchase result " + resultCode + (data == null ? " without data" : "")), null);
            return true;
        }
        // getResponseCode treats a missing code, or null extras, as OK, so such a result goes on
        // to the data and signature checks.
        int response = getResponseCode(data.getExtras());
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new ValvobexIabResult(response, "Purchase failed"), null);
            return true;
        }
        String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(INAPP_DATA_SIGNATURE);
        if (purchaseData == null || signature == null) {
            listener.onIabPurchaseFinished(new ValvobexIabResult(HELPER_BAD_RESPONSE, "Purchase result without data or signature"), null);
            return true;
        }
        // The purchase reaches the listener only after its signature verifies and its JSON parses.
        if (!verifyPurchase(purchaseData, signature)) {
            listener.onIabPurchaseFinished(new ValvobexIabResult(HELPER_VERIFICATION_FAILED, "Purchase signature verification failed"), null);
            return true;
        }
        ValvobexPurchase purchase;
        try {
            purchase = new ValvobexPurchase(ITEM_TYPE_INAPP, purchaseData);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new ValvobexIabResult(HELPER_BAD_RESPONSE, "Bad purchase data: " + e), null);
            return true;
        }
        logDebug("Purchase succeeded: " + purchase);
        listener.onIabPurchaseFinished(new ValvobexIabResult(BILLING_RESPONSE_RESULT_OK, "Purchase succeeded"), purchase);
        return true;
    }

    public void consumeAsync(ValvobexPurchase purchase, OnConsumeFinishedListener listener) {
        consumeAsync(Collections.singletonList(purchase), listener, null);
    }

    public void consumeAsync(List<ValvobexPurchase> purchases, OnConsumeMultiFinishedListener listener) {
        consumeAsync(purchases, null, listener);
    }

    private void consumeAsync(List<ValvobexPurchase> purchaseList, final OnConsumeFinishedListener single,
            final OnConsumeMultiFinishedListener multi) {
        // The list is copied, so changes the caller makes afterwards do not affect the worker
        // thread or the lists handed to the listeners.
        final List<ValvobexPurchase> purchases = new ArrayList<ValvobexPurchase>(purchaseList);
        final List<ValvobexIabResult> results = new ArrayList<ValvobexIabResult>();
        // Because of the short-circuit, startAsync is tried only once setup is done, so a call
        // made before setup never takes the busy flag. Every purchase then gets the same failure,
        // which keeps the two lists the same length.
        if (!setupDone || !startAsync("consume")) {
            ValvobexIabResult failure = setupDone
                    ? new ValvobexIabResult(HELPER_BUSY, "Another billing operation is in progress")
                    : new ValvobexIabResult(HELPER_NOT_SET_UP, "Billing is not set up");
            for (int i = 0; i < purchases.size(); i++) {
                results.add(failure);
            }
            postConsumed(purchases, results, single, multi);
            return;
        }
        new Thread("ValvobexIabConsume") {
            @Override
            public void run() {
                IInAppBillingService billing = service;
                // Purchases are consumed one after another, and a failure for one does not stop
                // the rest; results.get(i) always belongs to purchases.get(i).
                for (ValvobexPurchase purchase : purchases) {
                    results.add(billing == null
                            ? new ValvobexIabResult(HELPER_NOT_SET_UP, "Billing service disconnected")
                            : consume(billing, purchase));
                }
                endAsync();
                postConsumed(purchases, results, single, multi);
            }
        }.start();
    }

    /**
     * A purchase with a null or empty token is never sent to the service and gets
     * HELPER_MISSING_TOKEN.
     */
    private ValvobexIabResult consume(IInAppBillingService billing, ValvobexPurchase purchase) {
        String token = purchase.getToken();
        if (token == null || token.length() == 0) {
            return new ValvobexIabResult(HELPER_MISSING_TOKEN, "No purchase token for " + purchase.getSku());
        }
        try {
            int response = billing.consumePurchase(API_VERSION, packageName, token);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                return new ValvobexIabResult(response, "Consumed " + purchase.getSku());
            }
            return new ValvobexIabResult(response, "Error consuming " + purchase.getSku());
        } catch (RemoteException e) {
            return new ValvobexIabResult(HELPER_REMOTE_EXCEPTION, "Remote exception consuming " + purchase.getSku() + ": " + e);
        }
    }

    private void postConsumed(final List<ValvobexPurchase> purchases, final List<ValvobexIabResult> results,
            final OnConsumeFinishedListener single, final OnConsumeMultiFinishedListener multi) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The single listener receives only the first pair; it comes from the one-purchase
                // overload, whose list always has exactly one entry. An empty list given to the
                // multi form yields two empty lists.
                if (single != null) {
                    single.onConsumeFinished(purchases.get(0), results.get(0));
                }
                if (multi != null) {
                    multi.onConsumeMultiFinished(purchases, results);
                }
            }
        });
    }

    // the service puts RESPONSE_CODE as an Integer (sometimes a Long); a missing one means OK
    private static int getResponseCode(Bundle bundle) {
        Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        if (code instanceof Integer) {
            return (Integer) code;
        }
        if (code instanceof Long) {
            return (int) ((Long) code).longValue();
        }
        // Any type other than Integer or Long yields HELPER_BAD_RESPONSE, so an odd code cannot
        // pass as OK; a Long is narrowed to int above.
        ValvobexLogger.e("IAB: unexpected type of the response code: " + code.getClass().getName());
        return HELPER_BAD_RESPONSE;
    }

    /**
     * True only if the signature is a valid SHA1withRSA signature of the data by the app's public key.
     */
    private boolean verifyPurchase(String data, String signature) {
        // Without a key or a signature, no verification is attempted and the purchase is rejected.
        if (publicKey == null || publicKey.length() == 0) {
            ValvobexLogger.e("IAB: no public key, cannot verify the purchase");
            return false;
        }
        if (signature == null || signature.length() == 0) {
            ValvobexLogger.e("IAB: purchase without a signature");
            return false;
        }
        try {
            // The key is base64-decoded on each call into an X.509 SubjectPublicKeyInfo and read
            // as RSA; the base64 signature is checked against the UTF-8 bytes of the data string
            // exactly as received.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(data.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException e) {
            ValvobexLogger.e("IAB: signature verification error", e);
        } catch (IllegalArgumentException e) {
            ValvobexLogger.e("IAB: bad base64 in the key or the signature", e);
        } catch (UnsupportedEncodingException e) {
            ValvobexLogger.e("IAB: cannot encode the purchase data", e);
        }
        return false;
    }

    /**
     * Gives text for both the service's codes and the helper's negative codes; any code not listed
     * here gives "unknown".
     */
    static String describeResponse(int response) {
        switch (response) {
            case BILLING_RESPONSE_RESULT_OK: return "OK";
            case BILLING_RESPONSE_RESULT_USER_CANCELED: return "user canceled";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "billing unavailable";
            case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE: return "item unavailable";
            case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR: return "developer error";
            case BILLING_RESPONSE_RESULT_ERROR: return "error";
            case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED: return "item already owned";
            case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED: return "item not owned";
            case HELPER_NOT_SET_UP: return "billing not set up";
            case HELPER_REMOTE_EXCEPTION: return "remote exception";
            case HELPER_BAD_RESPONSE: return "bad response";
            case HELPER_VERIFICATION_FAILED: return "signature verification failed";
            case HELPER_SEND_INTENT_FAILED: return "cannot start purchase screen";
            case HELPER_USER_CANCELLED: return "user cancelled";
            case HELPER_MISSING_TOKEN: return "missing purchase token";
            case HELPER_BUSY: return "another operation in progress";
            default: return "unknown";
        }
    }

    /**
     * Debug messages are written only after enableDebugLogging(true), and each one carries an IAB
     * prefix.
     */
    private void logDebug(String message) {
        if (debugLogging) {
            ValvobexLogger.d("IAB: " + message);
        }
    }
}
