// Test code only: the billing stand-in set to paid, for the tests that pay through the store.
package io.influx.proxima;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.BillingServiceStandIn;
import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;

import io.influx.proxima.activity.IndexActivity;
import io.influx.proxima.utils.SharePerferenceUtils;

/** A store that sells every product and reports the purchases signed with its own key (AppTestBase sets it back to unpaid). */
final class PaidStore extends BillingServiceStandIn {
    final KeyPair keys;
    /** The purchase data of each buy that the app asked for. */
    final ArrayList<String> asked = new ArrayList<>();
    private final String owned;

    /** Makes the app's billing service a new paid store that owns the purchase data owned (none when null). */
    PaidStore(String owned) throws Exception {
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        this.owned = owned;
        IInAppBillingService.Stub.service = this;
    }

    @Override
    public Bundle getSkuDetails(int v, String pkg, String type, Bundle skus) {
        Bundle b = new Bundle();
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) details.add("{\"productId\":\"" + sku + "\"}");
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    @Override
    public Bundle getBuyIntent(int v, String pkg, String sku, String type, String payload) {
        asked.add(purchase(sku, payload));
        Bundle b = new Bundle();
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(AppTestBase.app(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        return b;
    }

    @Override
    public Bundle getPurchases(int v, String pkg, String type, String token) {
        Bundle b = super.getPurchases(v, pkg, type, token);
        if (owned != null) {
            b.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(owned);
            b.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add(sign(owned));
        }
        return b;
    }

    @Override
    public int consumePurchase(int v, String pkg, String token) {
        return 0;
    }

    /** The public key that checks the store's signatures, as the app stores it. */
    String publicKey() {
        return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    String sign(String data) {
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initSign(keys.getPrivate());
            s.update(data.getBytes());
            return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The store's data of a paid purchase of sku with the app's payload. */
    static String purchase(String sku, String payload) {
        return "{\"productId\":\"" + sku + "\",\"developerPayload\":\"" + payload + "\",\"purchaseToken\":\"t1\",\"purchaseState\":0}";
    }

    /**
     * A paid store that owns the purchase of order under sku, left pending as the pay screen stores it; whether the
     * home screen sends it to the server again within 15 s.
     */
    static boolean pendingPurchaseSent(JSONObject order, String sku) throws Exception {
        PaidStore store = new PaidStore(purchase(sku, order.getString("trade_no") + "--influx--" + order.getString("oid")));
        SharePerferenceUtils.saveData(AppTestBase.app(), "gp_server_key", store.publicKey());
        SharePerferenceUtils.saveData(AppTestBase.app(), "gp_server_productId", sku);
        AppTestBase.launch(IndexActivity.class, new Intent(AppTestBase.app(), IndexActivity.class));
        return AppTestBase.waitFor(() -> "".equals(SharePerferenceUtils.getData(AppTestBase.app(), "gp_server_productId", "x")), 15000);
    }
}
