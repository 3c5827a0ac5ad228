// Stand-in for Google Play's billing service (a billing service that can't be had here); it answers unpaid.
package com.android.vending.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

/**
 * The billing calls the app's IabHelper makes. Every answer is a Bundle or an int response code
 * (0 = OK).
 */
public interface IInAppBillingService {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /**
     * skusBundle holds the product ids under "ITEM_ID_LIST"; the answer lists their details as
     * JSON texts under "DETAILS_LIST".
     */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    /**
     * On "RESPONSE_CODE" 0 the answer holds the purchase screen as a PendingIntent under
     * "BUY_INTENT".
     */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    /**
     * The owned products: "INAPP_PURCHASE_ITEM_LIST", "INAPP_PURCHASE_DATA_LIST",
     * "INAPP_DATA_SIGNATURE_LIST" and, when more follow, "INAPP_CONTINUATION_TOKEN".
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /**
     * Where the app connects. There is no billing service to bind to, so bind() connects at once
     * and asInterface() hands out {@link #service}, the stand-in (only a test may set another).
     */
    class Stub {
        public static IInAppBillingService service = new BillingServiceStandIn();
        static Context context;

        public static boolean bind(Context context, final ServiceConnection connection) {
            Stub.context = context.getApplicationContext();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    connection.onServiceConnected(new ComponentName("com.android.vending", "BillingServiceStandIn"),
                            new Binder());
                }
            });
            return true;
        }

        public static void unbind(Context context, ServiceConnection connection) {
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            return service;
        }
    }
}
