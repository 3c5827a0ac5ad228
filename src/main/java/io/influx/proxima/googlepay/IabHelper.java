/*
 * Drives in-app billing for consumable products through a bound billing service. startSetup binds
 * and checks support, which stores the service in mService and sets mSetupDone;
 * queryInventoryAsync, launchPurchaseFlow and consumeAsync then use that service. Queries and
 * consumes run as pool tasks and return through deliver, which posts to the main looper. The
 * purchase flow runs on the main thread instead and keeps its request code and listener in fields
 * until handleActivityResult picks them up. Codes from the service go into IabResult unchanged,
 * while failures the helper detects itself use the negative IABHELPER_ constants.
 */
package io.influx.proxima.googlepay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import io.influx.library.utils.LogUtils;
import io.influx.library.utils.ThreadPoolUtils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * In-app billing (version 3) for one-time products that are consumed after purchase. Connect with
 * startSetup, then query, buy and consume. Every listener is called on the main thread, and none
 * is called once dispose has run. Purchases whose signature does not match the app's public key
 * are ignored.
 */
public class IabHelper {

    /**
     * These are the service's own response codes; getResponseDesc also names codes 1 to 8, and
     * IabResult.isSuccess treats any code other than 0 as failure.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // Errors found by the helper itself.
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    /**
     * Negative values, so they stay apart from the service codes 0 to 8 that getResponseDesc
     * lists.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;
    public static final int IABHELPER_NOT_SET_UP = -1009;

    /**
     * Sent with every service call; setup checks that this version supports the "inapp" item type.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Bundle keys in the service's replies. If RESPONSE_CODE is absent, getResponseCode receives
     * null and the reply counts as OK.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String BUY_INTENT = "BUY_INTENT";
    private static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    private static final String DETAILS_LIST = "DETAILS_LIST";
    private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    /**
     * Present in a getPurchases reply when more pages of purchases follow; queryPurchases sends it
     * back to fetch the next page.
     */
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Main-looper handler used by deliver and by launchPurchaseFlow when it re-posts itself from
     * another thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    /**
     * Volatile because pool tasks and the service connection read these flags on threads other
     * than the one that writes them.
     */
    private volatile boolean mDisposed;
    private volatile boolean mSetupDone;
    private volatile IInAppBillingService mService;
    /**
     * Kept so dispose can unbind; null when no bind is in progress or active.
     */
    private ServiceConnection mServiceConn;

    // The purchase waiting for its activity result.
    private boolean mPurchasing;
    /**
     * Meaningful only while mPurchasing is true; handleActivityResult compares incoming request
     * codes against it.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * base64PublicKey is the app's public key from the store; purchase signatures are checked
     * against it.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is used so that binding and package-name lookups do not depend
        // on the context passed in.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Connects to the billing service and checks that it sells in-app products. On a helper that
     * is already set up, the listener hears success again at once.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // A second call after success answers synchronously on the caller's thread and does not
        // bind again.
        if (mSetupDone) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            return;
        }
        logDebug("Starting in-app billing setup.");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // If dispose ran before the connection arrived, the listener is never called and
                // mService stays null.
                if (mDisposed) {
                    return;
                }
                mService = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                try {
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    // Only OK sets mSetupDone. Any other code, such as 3, reaches the listener
                    // while setup stays false, so later calls report IABHELPER_NOT_SET_UP.
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        mSetupDone = true;
                        result = new IabResult(response, "Setup successful.");
                    } else {
                        result = new IabResult(response, "Error checking for billing v3 support.");
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                logDebug(result.toString());
                // Called directly, not through deliver, so this call does not check mDisposed
                // after the service call.
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // With mService null, later queries and purchases report not-set-up, even though
                // mSetupDone may still be true.
                mService = null;
            }
        };
        // When the bind fails, no connection callback will come, so the listener is told here,
        // synchronously, with code 3.
        if (!IInAppBillingService.Stub.bind(mContext, mServiceConn)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Disconnects. Work still running finishes without calling its listener. Safe to call more
     * than once.
     */
    public void dispose() {
        logDebug("Disposing.");
        // Set first, so calls already posted through deliver and a late onServiceConnected both
        // see the helper as disposed.
        mDisposed = true;
        mSetupDone = false;
        if (mServiceConn != null) {
            IInAppBillingService.Stub.unbind(mContext, mServiceConn);
            mServiceConn = null;
        }
        mService = null;
        mPurchaseListener = null;
        mPurchasing = false;
    }

    /**
     * Looks up the owned purchases and, if querySkuDetails, the store listings of moreSkus, on a
     * worker thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // Snapshot of the field, so the pool task keeps one service reference even if dispose or a
        // disconnect clears mService during the query.
        final IInAppBillingService service = mService;
        if (!mSetupDone || service == null) {
            // Even the not-set-up answer goes through deliver, so the listener always runs later
            // on the main thread and never inside this call.
            deliver(new Runnable() {
                @Override
                public void run() {
                    listener.onQueryInventoryFinished(notSetUp(), null);
                }
            });
            return;
        }
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Inventory inv = new Inventory();
                IabResult result;
                try {
                    // Listings are fetched only after the purchase query returns OK; a failing
                    // purchase query skips them, and its code becomes the result.
                    int response = queryPurchases(service, inv);
                    if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                        response = querySkuDetails(service, inv, moreSkus);
                    }
                    // inv is delivered even on failure and may already hold purchases from pages
                    // read before the error.
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Inventory refresh successful." : "Error refreshing inventory.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                logDebug(result.toString());
                final IabResult finalResult = result;
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inv);
                    }
                });
            }
        });
    }

    /**
     * Pages through the owned purchases. For example, if the first reply carries token "t1", the
     * next call sends "t1"; a missing or empty token ends the loop. The first non-OK code is
     * returned at once.
     */
    private int queryPurchases(IInAppBillingService service, Inventory inv) throws RemoteException, JSONException {
        String continueToken = null;
        do {
            Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCode(owned.get(RESPONSE_CODE));
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            ArrayList<String> dataList = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
            // A reply without either list counts as a bad response; purchases added from earlier
            // pages stay in inv.
            if (dataList == null || signatureList == null) {
                return IABHELPER_BAD_RESPONSE;
            }
            for (int i = 0; i < dataList.size(); i++) {
                // The two lists are parallel: entry i of the data pairs with entry i of the
                // signatures. An entry that fails verification is logged and skipped, and the
                // query still succeeds.
                if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
                    // Inventory keys purchases by product id, so a later entry for the same
                    // product replaces an earlier one.
                    inv.addPurchase(new Purchase(dataList.get(i), signatureList.get(i)));
                } else {
                    logDebug("Purchase signature verification failed, not added: " + dataList.get(i));
                }
            }
            continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(IInAppBillingService service, Inventory inv, List<String> skus)
            throws RemoteException, JSONException {
        // With nothing to look up, this returns OK without calling the service.
        if (skus == null || skus.isEmpty()) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        Bundle query = new Bundle();
        // Copied because putStringArrayList takes an ArrayList and skus may be any List.
        query.putStringArrayList(ITEM_ID_LIST, new ArrayList<>(skus));
        Bundle details = service.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
        int response = getResponseCode(details.get(RESPONSE_CODE));
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return response;
        }
        ArrayList<String> detailsList = details.getStringArrayList(DETAILS_LIST);
        if (detailsList == null) {
            return IABHELPER_BAD_RESPONSE;
        }
        for (String json : detailsList) {
            inv.addSkuDetails(new SkuDetails(json));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Opens the store's purchase screen for the in-app product sku; extraData comes back as the
     * purchase's developer payload. The activity must pass its result for requestCode to
     * handleActivityResult. May be called from any thread; the work runs on the main thread.
     */
    public void launchPurchaseFlow(final Activity act, final String sku, final int requestCode,
                                   final OnIabPurchaseFinishedListener listener, final String extraData) {
        // Off the main thread, the same call is re-posted to the main looper and this call returns
        // at once, so the caller returns before any listener runs.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    launchPurchaseFlow(act, sku, requestCode, listener, extraData);
                }
            });
            return;
        }
        // Once disposed, this returns without calling the listener.
        if (mDisposed) {
            return;
        }
        if (!mSetupDone || mService == null) {
            listener.onIabPurchaseFinished(notSetUp(), null);
            return;
        }
        IabResult result;
        try {
            logDebug("Constructing buy intent for " + sku);
            // extraData travels as the developer payload that the purchase carries back.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle.get(RESPONSE_CODE));
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, "Unable to buy item");
            } else {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable(BUY_INTENT);
                // Stored before the screen starts, so handleActivityResult can match the result
                // when it arrives.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                mPurchasing = true;
                // The empty fill-in Intent and zero flags start the sender unchanged; the outcome
                // comes back to act's onActivityResult with requestCode.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (IntentSender.SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // Every failure path ends here and leaves no pending purchase.
        mPurchasing = false;
        logDebug(result.toString());
        listener.onIabPurchaseFinished(result, null);
    }

    /**
     * Hands the purchase screen's result to the purchase listener. Returns false, doing nothing,
     * unless a purchase waits for this requestCode.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // For example, with a purchase pending for 10001, a result for 10001 is handled here,
        // while a result for 42 returns false so the activity can handle it itself.
        if (!mPurchasing || requestCode != mRequestCode) {
            return false;
        }
        // Cleared before the listener runs, so a repeated result for the same code returns false
        // and the listener is called at most once.
        mPurchasing = false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;

        IabResult result;
        Purchase purchase = null;
        if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else {
            // Missing extras pass null, which getResponseCode reads as OK.
            int response = getResponseCode(data.getExtras() == null ? null : data.getExtras().get(RESPONSE_CODE));
            String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(INAPP_DATA_SIGNATURE);
            // Success needs both the activity result RESULT_OK and response code OK; only then are
            // the data and signature checked.
            if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
                if (purchaseData == null || signature == null) {
                    result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature");
                } else if (!verifyPurchase(purchaseData, signature)) {
                    result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
                } else {
                    try {
                        purchase = new Purchase(purchaseData, signature);
                        result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                    } catch (JSONException e) {
                        result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                    }
                }
            } else if (resultCode == Activity.RESULT_OK) {
                // The service's code passes through unchanged, so, for example, 7 reads as "Item
                // Already Owned".
                result = new IabResult(response, "Problem purchasing item.");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
            } else {
                result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
            }
        }
        logDebug(result.toString());
        // The listener is null here only if null was passed to launchPurchaseFlow.
        if (listener != null) {
            listener.onIabPurchaseFinished(result, purchase);
        }
        return true;
    }

    /**
     * Uses up the purchase on a worker thread so the product can be bought again. listener may be
     * null.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        // Snapshot of the service; mSetupDone is read later, when the pool runs the task, so a
        // not-set-up helper is also reported asynchronously through the listener.
        final IInAppBillingService service = mService;
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                // Read before the try block; purchase must not be null.
                String token = purchase.getToken();
                try {
                    if (!mSetupDone || service == null) {
                        result = notSetUp();
                    } else if (TextUtils.isEmpty(token)) {
                        result = new IabResult(IABHELPER_MISSING_TOKEN, "Purchase is missing token for sku " + purchase.getSku());
                    } else {
                        // Unlike the other calls, consumePurchase returns the response code
                        // directly rather than in a Bundle.
                        int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), token);
                        result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
                                ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + purchase.getSku());
                }
                logDebug(result.toString());
                // Without a listener, the result is only logged.
                if (listener != null) {
                    final IabResult finalResult = result;
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            listener.onConsumeFinished(purchase, finalResult);
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs a listener call on the main thread, unless the helper is disposed by then.
     */
    private void deliver(final Runnable call) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the call runs, not when it is posted, so a dispose between the two
                // still drops the call.
                if (!mDisposed) {
                    call.run();
                }
            }
        });
    }

    /**
     * Checks the store's SHA1withRSA signature of signedData against the app's public key.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        // An empty key, data or signature returns false before any cryptography runs.
        if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is decoded from X.509 SubjectPublicKeyInfo bytes on every call.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the exact text, which is why Purchase keeps the original JSON
            // unchanged; the bytes use the platform's default charset.
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    private static IabResult notSetUp() {
        return new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up.");
    }

    /**
     * The service leaves out the code when it is OK; it may come as an Integer or a Long.
     */
    private static int getResponseCode(Object code) {
        // null gives 0. A Long such as 7L becomes 7 through Number.intValue.
        return code == null ? BILLING_RESPONSE_RESULT_OK : ((Number) code).intValue();
    }

    /**
     * IabResult appends this description to every message it builds.
     */
    static String getResponseDesc(int code) {
        switch (code) {
            case 0: return "OK";
            case 1: return "User Canceled";
            case 2: return "Service Unavailable";
            case 3: return "Billing Unavailable";
            case 4: return "Item unavailable";
            case 5: return "Developer Error";
            case 6: return "Error";
            case 7: return "Item Already Owned";
            case 8: return "Item not owned";
            case IABHELPER_REMOTE_EXCEPTION: return "Remote exception";
            case IABHELPER_BAD_RESPONSE: return "Bad response";
            case IABHELPER_VERIFICATION_FAILED: return "Purchase signature verification failed";
            case IABHELPER_SEND_INTENT_FAILED: return "Send intent failed";
            case IABHELPER_USER_CANCELLED: return "User cancelled";
            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return "Unknown purchase response";
            case IABHELPER_MISSING_TOKEN: return "Missing token";
            case IABHELPER_NOT_SET_UP: return "Not set up";
            // Codes without a case, such as IABHELPER_UNKNOWN_ERROR, read as "Unknown error
            // -1008".
            default: return "Unknown error " + code;
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            LogUtils.d("IabHelper", msg);
        }
    }
}
