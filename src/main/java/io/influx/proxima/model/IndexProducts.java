package io.influx.proxima.model;

import org.json.JSONObject;

/**
 * One product, or one cart or order row. The field names are the JSON keys, because the buy-now
 * list is written out with Gson and read back through the JSONObject constructor. Every value is
 * kept as a string, and a missing key leaves its field null.
 */
public class IndexProducts {

    private String id;
    private String pid;
    private String cid;
    private String name;
    private String pic;
    /**
     * The JSON text of the product's picture array, for example ["u1","u2"].
     */
    private String pics;
    private String list_price;
    private String price;
    private String shipping_base;
    private String shipping_plus;
    private String description;
    private String description_css;
    private String discount;
    private String amount;
    /**
     * "0" none, "1" new, "2" hot, "3" low price.
     */
    private String tag;
    /**
     * "1" when the cart row is selected for checkout, "0" otherwise.
     */
    private String seleted;

    public IndexProducts() {

    }

    /**
     * jsonObject must not be null.
     */
    public IndexProducts(JSONObject jsonObject) {
        if (jsonObject.has("id")) {
            setId(jsonObject.optString("id"));
        }
        // Order rows carry the product id as pid; their id is the order line's own id.
        if (jsonObject.has("pid")) {
            pid = jsonObject.optString("pid");
        }
        if (jsonObject.has("cid")) {
            setCid(jsonObject.optString("cid"));
        }
        if (jsonObject.has("name")) {
            setName(jsonObject.optString("name"));
        }
        if (jsonObject.has("pic")) {
            setPic(jsonObject.optString("pic"));
        }
        // optString gives the array's JSON text.
        if (jsonObject.has("pics")) {
            pics = jsonObject.optString("pics");
        }
        if (jsonObject.has("list_price")) {
            setList_price(jsonObject.optString("list_price"));
        }
        if (jsonObject.has("price")) {
            setPrice(jsonObject.optString("price"));
        }
        if (jsonObject.has("shipping_base")) {
            setShipping_base(jsonObject.optString("shipping_base"));
        }
        if (jsonObject.has("shipping_plus")) {
            setShipping_plus(jsonObject.optString("shipping_plus"));
        }
        if (jsonObject.has("description")) {
            setDescription(jsonObject.optString("description"));
        }
        if (jsonObject.has("description_css")) {
            description_css = jsonObject.optString("description_css");
        }
        if (jsonObject.has("discount")) {
            setDiscount(jsonObject.optString("discount"));
        }
        if (jsonObject.has("amount")) {
            setAmount(jsonObject.optString("amount"));
        }
        if (jsonObject.has("tag")) {
            tag = jsonObject.optString("tag");
        }
        if (jsonObject.has("seleted")) {
            setSeleted(jsonObject.optString("seleted"));
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPics() {
        return pics;
    }

    public String getList_price() {
        return list_price;
    }

    public void setList_price(String list_price) {
        this.list_price = list_price;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getShipping_base() {
        return shipping_base;
    }

    public void setShipping_base(String shipping_base) {
        this.shipping_base = shipping_base;
    }

    public String getShipping_plus() {
        return shipping_plus;
    }

    public void setShipping_plus(String shipping_plus) {
        this.shipping_plus = shipping_plus;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription_css() {
        return description_css;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTag() {
        return tag;
    }

    public String getSeleted() {
        return seleted;
    }

    public void setSeleted(String seleted) {
        this.seleted = seleted;
    }
}
