/*
 * Builds one payment option from a JSON object. It copies the keys that are present into string
 * fields, icons into a list of strings and payment_info into a nested PaymentInfo that holds only
 * the card number. Values are kept as raw text; enable and default are not turned into booleans.
 */
package io.influx.proxima.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayMode {


    /**
     * Compile-time constants, so they can be read as PayMode.CreditCardIcons.VISA without any
     * PayMode instance even though the class is inner.
     */
    public class CreditCardIcons {
        public static final String AMEX = "icon_creditcard_amex";
        public static final String JBC = "icon_creditcard_jcb";
        public static final String MASTER = "icon_creditcard_master";
        public static final String OTHER = "icon_creditcard_other";
        public static final String VISA = "icon_creditcard_visa";
    }

    private String mode;
    private String name;
    private String enable;
    private String defaultMode;
    private String pKey;
    private List<String> icons;
    private PaymentInfo paymentInfo;

    public PayMode() {

    }

    /**
     * mJSONObject must not be null. The JSON key default maps to defaultMode and androidiabkey
     * maps to pKey; the other keys match their field names, and an absent key leaves its field
     * null.
     */
    public PayMode(JSONObject mJSONObject) {
        if (mJSONObject.has("mode")) {
            setMode(mJSONObject.optString("mode"));
        }
        if (mJSONObject.has("name")) {
            setName(mJSONObject.optString("name"));
        }

        if (mJSONObject.has("enable")) {
            setEnable(mJSONObject.optString("enable"));
        }

        if (mJSONObject.has("default")) {
            setDefaultMode(mJSONObject.optString("default"));
        }

        if (mJSONObject.has("androidiabkey")) {
            setpKey(mJSONObject.optString("androidiabkey"));
        }

        if (mJSONObject.has("payment_info")) {
            PaymentInfo paymentInfo = new PaymentInfo(mJSONObject.optJSONObject("payment_info"));
            setPaymentInfo(paymentInfo);
        }

        if (mJSONObject.has("icons")){
            setIcons(mJSONObject.optJSONArray("icons"));
        }


    }

    /**
     * paymentInfo prints through Object's toString, since PaymentInfo does not override it, so
     * only its class name and hash show.
     */
    @Override
    public String toString() {
        return "PayMode{" +
                "mode='" + mode + '\'' +
                ", name='" + name + '\'' +
                ", enable='" + enable + '\'' +
                ", defaultMode='" + defaultMode + '\'' +
                ", pKey='" + pKey + '\'' +
                ", icons=" + icons +
                ", paymentInfo=" + paymentInfo +
                '}';
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getDefaultMode() {
        return defaultMode;
    }

    public void setDefaultMode(String defaultMode) {
        this.defaultMode = defaultMode;
    }

    public String getpKey() {
        return pKey;
    }

    public void setpKey(String pKey) {
        this.pKey = pKey;
    }

    public PaymentInfo getPaymentInfo() {
        return paymentInfo;
    }

    public List<String> getIcons() {
        return icons;
    }

    /**
     * iconsJson must not be null. Each entry becomes text through optString, so
     * ["icon_creditcard_visa", 5] gives ["icon_creditcard_visa", "5"], and every call replaces the
     * whole list.
     */
    public void setIcons(JSONArray iconsJson) {
        List<String> icons = new ArrayList<>();
        for (int i = 0; i < iconsJson.length(); i++) {
            icons.add(iconsJson.optString(i));
        }
        this.icons = icons;
    }

    public void setPaymentInfo(PaymentInfo paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    /**
     * Inner class, so creating one needs an enclosing PayMode, as the constructor above provides;
     * only card_no is read.
     */
    public class PaymentInfo {
        private String cardNo;


        public PaymentInfo(JSONObject mJSONObject) {
            if (mJSONObject.has("card_no")) {
                setCardNo(mJSONObject.optString("card_no"));
            }
        }

        public String getCardNo() {
            return cardNo;
        }

        public void setCardNo(String cardNo) {
            this.cardNo = cardNo;
        }
    }


}
