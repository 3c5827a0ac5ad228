/*
 * Parses one order-details reply into string fields plus three derived collections, and uses a
 * toast to tell the user when the reply cannot be used. The constructor checks the text and
 * requires result to read "1". It then copies each present key through its setter; on any other
 * reply it shows the msg text or a network-error toast and leaves the fields null. The array
 * setters keep the raw JSONArray and build a derived form at the same time: setUnit fills olist
 * with YourOrder.Order items, setFaq fills flist with FAQ items and setStatus_list fills
 * arrStatus.
 */
package io.influx.proxima.model;

import android.content.Context;
import android.text.TextUtils;

import io.influx.proxima.R;
import io.influx.proxima.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class OrderDetails {

    private String id;
    private String trade_no;
    private String price_total;
    private String created;
    private String status;
    private String amount;
    private String payment_mode;
    private String courier_number;
    /**
     * Raw amount_unit array; olist is rebuilt from it whenever setUnit runs, while setOlist alone
     * changes only olist.
     */
    private JSONArray unit;
    private List<YourOrder.Order> olist;

    /**
     * Same pairing as unit and olist: setFaq sets both, setFlist only the list.
     */
    private JSONArray faq;
    private List<FAQ> flist;


    /**
     * Source of arrStatus, which setStatus_list fills with one string per entry.
     */
    private JSONArray status_list;
    private String [] arrStatus;



    /**
     * Expects non-empty text starting with '{' or '['. Text starting with '[' passes this check
     * but parses to a JSONArray, so the cast below throws and the catch shows the network-error
     * toast and leaves every field null.
     */
    public OrderDetails(Context context, String orderDetailsJson) {
        try {
            // Null or empty text, or text starting with any other character, skips parsing and
            // shows the network-error toast; text with leading whitespace also fails this check.
            if (!TextUtils.isEmpty(orderDetailsJson) && (orderDetailsJson.startsWith("{") || orderDetailsJson.startsWith("["))) {
                JSONTokener mJsonTokener = new JSONTokener(orderDetailsJson);
                JSONObject mJSONObject = (JSONObject) mJsonTokener.nextValue();

                // optString turns the value into text, so both "result":"1" and "result":1 pass,
                // while "0" or a missing key falls to the else branch.
                if (mJSONObject.has("result") && TextUtils.equals(mJSONObject.optString("result"), "1")) {

                    // Each key is copied only when present, so an absent key leaves its field null
                    // rather than an empty string.
                    if (mJSONObject.has("id")){
                        setId(mJSONObject.optString("id"));
                    }

                    if (mJSONObject.has("trade_no")){
                        setTrade_no(mJSONObject.optString("trade_no"));
                    }

                    if (mJSONObject.has("price_total")){
                        setPrice_total(mJSONObject.optString("price_total"));
                    }

                    if (mJSONObject.has("courier_number")){
                        setCourier_number(mJSONObject.optString("courier_number"));
                    }


                    if (mJSONObject.has("created")){
                        setCreated(mJSONObject.optString("created"));
                    }

                    if (mJSONObject.has("status")){
                        setStatus(mJSONObject.optString("status"));
                    }

                    if (mJSONObject.has("amount")){
                        setAmount(mJSONObject.optString("amount"));
                    }

                    if (mJSONObject.has("payment_mode")){
                        setPayment_mode(mJSONObject.optString("payment_mode"));
                    }

                    // The key is "amount_unit", and setUnit also rebuilds olist from it. The lists
                    // below are set only when they are arrays, so a null or other value leaves
                    // them null like a missing key.
                    if (mJSONObject.optJSONArray("amount_unit") != null){
                        setUnit(mJSONObject.optJSONArray("amount_unit"));
                    }

                    if (mJSONObject.optJSONArray("faq") != null){
                        setFaq(mJSONObject.optJSONArray("faq"));
                    }

                    if (mJSONObject.optJSONArray("status_list") != null){
                        setStatus_list(mJSONObject.optJSONArray("status_list"));
                    }


                } else {
                    // A failure reply without msg shows nothing, and every field stays null.
                    if (mJSONObject.has("msg")) {
                        ToastHelper.makeText(context, mJSONObject.optString("msg"), ToastHelper.LENGTH_LONG).show();
                    }
                }
            } else {
                ToastHelper.makeText(context, context.getString(R.string.toast_network_error), ToastHelper.LENGTH_SHORT).setIcon(R.drawable.toast_unhappy_face).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Text that fails to parse is shown as a network error too.
            ToastHelper.makeText(context, context.getString(R.string.toast_network_error), ToastHelper.LENGTH_SHORT).setIcon(R.drawable.toast_unhappy_face).show();
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTrade_no() {
        return trade_no;
    }

    public void setTrade_no(String trade_no) {
        this.trade_no = trade_no;
    }

    public String getPrice_total() {
        return price_total;
    }

    public void setPrice_total(String price_total) {
        this.price_total = price_total;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPayment_mode() {
        return payment_mode;
    }

    public void setPayment_mode(String payment_mode) {
        this.payment_mode = payment_mode;
    }

    public String getCourier_number() {
        return courier_number;
    }

    public void setCourier_number(String courier_number) {
        this.courier_number = courier_number;
    }


    public JSONArray getUnit() {
        return unit;
    }

    /**
     * unit must not be null. Builds one Order per entry in array order, so an array of three
     * objects gives an olist of size three; the previous olist is replaced, not appended to.
     */
    public void setUnit(JSONArray unit) {
        this.unit = unit;

        List<YourOrder.Order> olist=new ArrayList<>();
        for (int i=0;i<unit.length();i++){
            JSONObject job = unit.optJSONObject(i);
            // Order is an inner class of YourOrder, so each entry needs an enclosing YourOrder,
            // and a fresh empty one is made for each.
            YourOrder yourOrder=new YourOrder();
            YourOrder.Order order = yourOrder.new Order(job);
            olist.add(order);
        }

        setOlist(olist);

    }


    public List<YourOrder.Order> getOlist() {
        return olist;
    }

    public void setOlist(List<YourOrder.Order> olist) {
        this.olist = olist;
    }



    public JSONArray getFaq() {
        return faq;
    }

    /**
     * faq must not be null; builds one FAQ per entry in array order and replaces flist.
     */
    public void setFaq(JSONArray faq) {
        this.faq = faq;

        List<FAQ> flist=new ArrayList<>();
        for (int i=0;i<faq.length();i++){
            JSONObject job = faq.optJSONObject(i);
            FAQ f=new FAQ(job);
            flist.add(f);
        }

        setFlist(flist);
    }



    public List<FAQ> getFlist() {
        return flist;
    }

    public void setFlist(List<FAQ> flist) {
        this.flist = flist;
    }


    public JSONArray getStatus_list() {
        return status_list;
    }

    /**
     * status_list must not be null. arrStatus gets the same length with each entry as text, so
     * ["paid", 2] gives {"paid", "2"} and an empty array gives a zero-length array, not null.
     */
    public void setStatus_list(JSONArray status_list) {
        this.status_list = status_list;

        String [] arr = new String[status_list.length()];
        for (int i=0;i<status_list.length();i++){
            arr[i]=status_list.optString(i);
        }

        setArrStatus(arr);
    }

    /**
     * Null until setStatus_list or setArrStatus runs, so a reply without a status_list array
     * leaves it null.
     */
    public String[] getArrStatus() {
        return arrStatus;
    }

    public void setArrStatus(String[] arrStatus) {

        this.arrStatus = arrStatus;

    }
}
