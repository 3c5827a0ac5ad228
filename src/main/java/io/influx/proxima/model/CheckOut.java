package io.influx.proxima.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server's checkout of a cart: the accepted lines with their current price, and the totals.
 * Amounts stay strings.
 */
public class CheckOut {

    private List<Item> mlist = new ArrayList<>();
    private String subtotal;
    private String taxes;
    private String shipping;
    private String total;

    /**
     * jsonObject must not be null. Without ITEMS the line list stays empty.
     */
    public CheckOut(JSONObject jsonObject) {
        JSONArray items = jsonObject.optJSONArray("ITEMS");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                mlist.add(new Item(items.optJSONObject(i)));
            }
        }
        if (jsonObject.has("subtotal")) {
            subtotal = jsonObject.optString("subtotal");
        }
        if (jsonObject.has("taxes")) {
            taxes = jsonObject.optString("taxes");
        }
        if (jsonObject.has("shipping")) {
            shipping = jsonObject.optString("shipping");
        }
        if (jsonObject.has("total")) {
            total = jsonObject.optString("total");
        }
    }

    /**
     * The accepted lines. Gson writes each as {"pid","amount","price"}, the form the confirm
     * request sends back.
     */
    public List<Item> getMlist() {
        return mlist;
    }

    public String getSubtotal() {
        return subtotal;
    }

    public String getTaxes() {
        return taxes;
    }

    public String getShipping() {
        return shipping;
    }

    public String getTotal() {
        return total;
    }

    /**
     * One accepted cart line; the field names are the JSON keys.
     */
    public static class Item {
        private String pid;
        private String amount;
        private String price;

        Item(JSONObject item) {
            if (item.has("pid")) {
                pid = item.optString("pid");
            }
            if (item.has("amount")) {
                amount = item.optString("amount");
            }
            if (item.has("price")) {
                price = item.optString("price");
            }
        }
    }
}
