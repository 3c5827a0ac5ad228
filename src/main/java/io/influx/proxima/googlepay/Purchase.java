package io.influx.proxima.googlepay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it. The original JSON text is kept byte for byte,
 * since the server checks the signature against it.
 */
public class Purchase {

    private String mOriginalJson;
    private String mSignature;
    private String mSku;
    private String mOrderId;
    private String mDeveloperPayload;
    private String mToken;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mOrderId = o.optString("orderId");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("token", o.optString("purchaseToken"));
    }

    String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    /**
     * The extra data given to the purchase flow.
     */
    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    /**
     * The token that consumes the purchase.
     */
    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
