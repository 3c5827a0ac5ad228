package io.influx.proxima.model;

import org.json.JSONObject;

/**
 * A focus banner (picture and the link it opens), or one picture of a product's gallery.
 */
public class FocusProducts {

    private String pic;
    private String url;

    /**
     * jsonObject may be null; the gallery builds its pictures that way and sets pic afterwards.
     */
    public FocusProducts(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        if (jsonObject.has("pic")) {
            setPic(jsonObject.optString("pic"));
        }
        if (jsonObject.has("url")) {
            url = jsonObject.optString("url");
        }
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUrl() {
        return url;
    }
}
