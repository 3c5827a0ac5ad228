/*
 * Parses one order from a JSON object into string fields for its totals, status and delivery
 * address, plus the list of ordered items. The constructor copies each key that is present. units
 * is kept as the raw array and also turned into mlist, one inner Order per entry, each holding
 * product fields such as pid, name, price and list price. The no-argument constructor leaves
 * everything null, and OrderDetails uses such an instance only to supply the enclosing object that
 * each Order needs.
 */
package io.influx.proxima.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class YourOrder {

    private String id;
    private String amount;
    private String price_total;
    private String status;

    /**
     * Kept alongside status as a separate string; neither is derived from the other.
     */
    private String status_label;

    private String created;

    /**
     * Raw units array; setUnits rebuilds mlist from it, while setMlist alone changes only the
     * list, so the two can differ.
     */
    private JSONArray units;
    private List<Order> mlist;

    private String first_name;
    private String last_name;
    private String phone;
    private String address;
    private String city;
    private String state;
    private String country;
    private String product_total;
    private String shipping_total;
    private String taxes_total;


    /**
     * Used where only an enclosing instance is needed, as OrderDetails.setUnit does for each Order
     * it builds.
     */
    public YourOrder() {

    }

    /**
     * mJSONObject must not be null. Keys are copied only when present, so a missing key leaves its
     * field null, and values become text through optString, so "amount": 2 is stored as "2".
     */
    public YourOrder(JSONObject mJSONObject) {
        if (mJSONObject.has("id")) {
            setId(mJSONObject.optString("id"));
        }
        if (mJSONObject.has("amount")) {
            setAmount(mJSONObject.optString("amount"));
        }
        if (mJSONObject.has("taxes_total")) {
            setTaxes_total(mJSONObject.optString("taxes_total"));
        }
        if (mJSONObject.has("product_total")) {
            setProduct_total(mJSONObject.optString("product_total"));
        }
        if (mJSONObject.has("shipping_total")) {
            setShipping_total(mJSONObject.optString("shipping_total"));
        }
        if (mJSONObject.has("price_total")) {
            setPrice_total(mJSONObject.optString("price_total"));
        }
        if (mJSONObject.has("status")) {
            setStatus(mJSONObject.optString("status"));
        }

        if (mJSONObject.has("status_label")){
            setStatus_label(mJSONObject.optString("status_label"));
        }

        // The units value must be an array: has checks only that the key exists, and setUnits
        // reads the length of whatever optJSONArray returns.
        if (mJSONObject.has("units")) {
            setUnits(mJSONObject.optJSONArray("units"));
        }

        if (mJSONObject.has("created")) {
            setCreated(mJSONObject.optString("created"));
        }

        if (mJSONObject.has("address")) {
            setAddress(mJSONObject.optString("address"));
        }

        if (mJSONObject.has("city")) {
            setCity(mJSONObject.optString("city"));
        }

        if (mJSONObject.has("country")) {
            setCountry(mJSONObject.optString("country"));
        }

        if (mJSONObject.has("first_name")) {
            setFirst_name(mJSONObject.optString("first_name"));
        }

        if (mJSONObject.has("last_name")) {
            setLast_name(mJSONObject.optString("last_name"));
        }

        if (mJSONObject.has("phone")) {
            setPhone(mJSONObject.optString("phone"));
        }

        if (mJSONObject.has("state")) {
            setState(mJSONObject.optString("state"));
        }

    }


    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTaxes_total() {
        return taxes_total;
    }

    public void setTaxes_total(String taxes_total) {
        this.taxes_total = taxes_total;
    }

    public String getProduct_total() {
        return product_total;
    }

    public void setProduct_total(String product_total) {
        this.product_total = product_total;
    }

    public String getShipping_total() {
        return shipping_total;
    }

    public void setShipping_total(String shipping_total) {
        this.shipping_total = shipping_total;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    /**
     * Null until units is parsed or setMlist runs, so an order without a units key keeps it null
     * rather than empty.
     */
    public List<Order> getMlist() {
        return mlist;
    }

    public void setMlist(List<Order> mlist) {
        this.mlist = mlist;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPrice_total() {
        return price_total;
    }

    public void setPrice_total(String price_total) {
        this.price_total = price_total;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus_label() {
        return status_label;
    }

    public void setStatus_label(String status_label) {
        this.status_label = status_label;
    }

    public JSONArray getUnits() {
        return units;
    }

    /**
     * units must not be null. Builds one Order per entry in array order and replaces mlist; an
     * empty array gives an empty list, and two entries give a list of two in the same order.
     */
    public void setUnits(JSONArray units) {
        this.units = units;
        List<Order> list = new ArrayList<>();
        for (int i = 0; i < units.length(); i++) {
            JSONObject job = units.optJSONObject(i);
            Order order = new Order(job);
            list.add(order);
        }
        setMlist(list);
    }


    /**
     * Inner, non-static class, so it is created with an enclosing YourOrder, as in yourOrder.new
     * Order(job), although it reads none of that object's fields.
     */
    public class Order {
        private String oPid;            // 主键ID
        private String oAmount;         // 数量
        private String oId;             // order id
        private String oName;           // 产品名称
        private String oPic;            // 产品主图
        private String oDescription;    // 产品描述
        private String oPrice;          // 产品价格
        private String oTno;            // 流水号
        /**
         * Filled from list_price, the only key here whose name differs from its field by more than
         * the o prefix.
         */
        private String olistPrice;

        /**
         * order must not be null. Each present key goes into the field of the same name with an o
         * prefix; absent keys leave the field null, and values become text, so "price": 9.9 is
         * stored as "9.9".
         */
        public Order(JSONObject order) {
            if (order.has("pid")) {
                setoPid(order.optString("pid"));
            }
            if (order.has("amount")) {
                setoAmount(order.optString("amount"));
            }
            if (order.has("id")) {
                setoId(order.optString("id"));
            }
            if (order.has("name")) {
                setoName(order.optString("name"));
            }

            if (order.has("pic")) {
                setoPic(order.optString("pic"));
            }

            if (order.has("description")) {
                setoDescription(order.optString("description"));
            }

            if (order.has("price")) {
                setoPrice(order.optString("price"));
            }

            if (order.has("tno")) {
                setoTno(order.optString("tno"));
            }

            if (order.has("list_price")){
                setOlistPrice(order.optString("list_price"));
            }

        }


        public String getoPid() {
            return oPid;
        }

        public void setoPid(String oPid) {
            this.oPid = oPid;
        }

        public String getoAmount() {
            return oAmount;
        }

        public void setoAmount(String oAmount) {
            this.oAmount = oAmount;
        }

        public String getoId() {
            return oId;
        }

        public void setoId(String oId) {
            this.oId = oId;
        }

        public String getoName() {
            return oName;
        }

        public void setoName(String oName) {
            this.oName = oName;
        }

        public String getoPic() {
            return oPic;
        }

        public void setoPic(String oPic) {
            this.oPic = oPic;
        }

        public String getoDescription() {
            return oDescription;
        }

        public void setoDescription(String oDescription) {
            this.oDescription = oDescription;
        }

        public String getoPrice() {
            return oPrice;
        }

        public void setoPrice(String oPrice) {
            this.oPrice = oPrice;
        }


        public String getoTno() {
            return oTno;
        }

        public void setoTno(String oTno) {
            this.oTno = oTno;
        }

        /**
         * Null when the item has no list_price key, so callers showing a list price need to handle
         * its absence.
         */
        public String getOlistPrice() {
            return olistPrice;
        }

        public void setOlistPrice(String olistPrice) {
            this.olistPrice = olistPrice;
        }
    }

}
