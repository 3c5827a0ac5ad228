package io.influx.proxima.model;

import org.json.JSONObject;

/**
 * One page of the Featured tab: a picture, a title, a text and the link it opens.
 */
public class FeaturedBean {

    private String pic;
    private String title;
    private String text;
    private String url;

    /**
     * jsonObject must not be null. A missing key leaves its field null.
     */
    public FeaturedBean(JSONObject jsonObject) {
        if (jsonObject.has("pic")) {
            pic = jsonObject.optString("pic");
        }
        if (jsonObject.has("title")) {
            title = jsonObject.optString("title");
        }
        if (jsonObject.has("text")) {
            text = jsonObject.optString("text");
        }
        if (jsonObject.has("url")) {
            url = jsonObject.optString("url");
        }
    }

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }
}
