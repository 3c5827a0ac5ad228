package io.influx.proxima.googlepay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's store listing, read from the JSON text the billing service returns.
 */
public class SkuDetails {

    private String mSku;
    private String mJson;

    public SkuDetails(String json) throws JSONException {
        mJson = json;
        mSku = new JSONObject(json).optString("productId");
    }

    String getSku() {
        return mSku;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
