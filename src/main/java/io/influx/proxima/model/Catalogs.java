package io.influx.proxima.model;

import org.json.JSONObject;

/**
 * One product category: its id (sent as cid) and its name, shown as a tab title.
 */
public class Catalogs {

    private String id;
    private String catalog;

    /**
     * jsonObject must not be null. A missing key leaves its field null.
     */
    public Catalogs(JSONObject jsonObject) {
        if (jsonObject.has("id")) {
            id = jsonObject.optString("id");
        }
        if (jsonObject.has("catalog")) {
            catalog = jsonObject.optString("catalog");
        }
    }

    public String getId() {
        return id;
    }

    public String getCatalog() {
        return catalog;
    }
}
