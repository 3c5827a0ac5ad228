package io.influx.proxima.model;

import org.json.JSONObject;

/**
 * A question (title) with its answer (des). select is screen state only: whether the answer is
 * shown.
 */
public class FAQ {

    private String title;
    private String des;
    private boolean select;

    /**
     * jsonObject may be null (an array element that is not an object); the FAQ is then empty.
     */
    public FAQ(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        if (jsonObject.has("title")) {
            title = jsonObject.optString("title");
        }
        if (jsonObject.has("des")) {
            des = jsonObject.optString("des");
        }
    }

    public String getTitle() {
        return title;
    }

    public String getDes() {
        return des;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
