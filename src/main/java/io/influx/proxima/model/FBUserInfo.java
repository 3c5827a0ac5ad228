package io.influx.proxima.model;

import android.content.Context;

import org.json.JSONObject;

/**
 * The Facebook profile sent to the server on a Facebook sign-in, read from the Graph "me" reply
 * (fields id, name and picture) plus the access token.
 */
public class FBUserInfo {

    private String openid;
    private String nickName;
    private String pic;
    private String token;

    /**
     * me must not be null. The picture URL is read from picture.data.url and stays null when the
     * reply has none.
     */
    public FBUserInfo(Context context, JSONObject me, String token) {
        this.token = token;
        if (me.has("id")) {
            openid = me.optString("id");
        }
        if (me.has("name")) {
            nickName = me.optString("name");
        }
        JSONObject picture = me.optJSONObject("picture");
        if (picture != null && picture.optJSONObject("data") != null) {
            pic = picture.optJSONObject("data").optString("url", null);
        }
    }

    public String getOpenid() {
        return openid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPic() {
        return pic;
    }

    public String getToken() {
        return token;
    }
}
