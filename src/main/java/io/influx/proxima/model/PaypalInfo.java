/*
 * Copies eight keys of a JSON object, among them oid, pid, the totals and the currency, into
 * same-named string fields. Nothing is computed or checked.
 */
package io.influx.proxima.model;

import org.json.JSONObject;

public class PaypalInfo {


    private String oid;
    private String trade_no;
    private String description;
    private String price_total;
    private String shipping_total;
    private String taxes_total;
    private String currency;
    private String pid;



    /**
     * paypal must not be null. A missing key leaves its field null, and a number becomes text, so
     * "price_total": 12.5 is stored as "12.5"; any sum of the totals is left to the caller.
     */
    public PaypalInfo(JSONObject paypal){

        if (paypal.has("oid")){
            setOid(paypal.optString("oid"));
        }
        if (paypal.has("trade_no")){
            setTrade_no(paypal.optString("trade_no"));
        }
        if (paypal.has("description")){
            setDescription(paypal.optString("description"));
        }
        if (paypal.has("price_total")){
            setPrice_total(paypal.optString("price_total"));
        }
        if (paypal.has("shipping_total")){
            setShipping_total(paypal.optString("shipping_total"));
        }
        if (paypal.has("taxes_total")){
            setTaxes_total(paypal.optString("taxes_total"));
        }
        if (paypal.has("currency")){
            setCurrency(paypal.optString("currency"));
        }
        if (paypal.has("pid")){
            setPid(paypal.optString("pid"));
        }
    }


    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getTrade_no() {
        return trade_no;
    }

    public void setTrade_no(String trade_no) {
        this.trade_no = trade_no;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returned as text, so callers must parse it before any arithmetic, and it is null when the
     * key was absent.
     */
    public String getPrice_total() {
        return price_total;
    }

    public void setPrice_total(String price_total) {
        this.price_total = price_total;
    }

    public String getShipping_total() {
        return shipping_total;
    }

    public void setShipping_total(String shipping_total) {
        this.shipping_total = shipping_total;
    }

    public String getTaxes_total() {
        return taxes_total;
    }

    public void setTaxes_total(String taxes_total) {
        this.taxes_total = taxes_total;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
