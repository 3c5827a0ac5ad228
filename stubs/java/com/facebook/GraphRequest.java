// Stand-in for the Facebook SDK (a sign-in service that can't be had here): answers "me" with the local test user's id, name, email and picture.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on the main looper, holding only the keys named in the "fields" parameter when it is set. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject object = me();
                callback.onCompleted(object, new GraphResponse(object));
            }
        });
    }

    /**
     * Unlike the Facebook SDK, which sends this request to the Graph API, this stub makes no
     * network call. It builds the answer from the token's user id and LoginManager's fixed name
     * and email.
     */
    private JSONObject me() {
        try {
            String id = accessToken.getUserId();
            JSONObject me = new JSONObject()
                    .put("id", id)
                    .put("name", LoginManager.LOCAL_USER_NAME)
                    .put("email", LoginManager.LOCAL_USER_EMAIL)
                    .put("picture", new JSONObject().put("data", new JSONObject()
                            .put("url", "https://example.test/" + id + "/picture.png")));
            String fields = parameters.getString("fields");
            if (TextUtils.isEmpty(fields)) {
                return me;
            }
            JSONObject picked = new JSONObject();
            for (String field : fields.split(",")) {
                if (me.has(field.trim())) {
                    picked.put(field.trim(), me.get(field.trim()));
                }
            }
            return picked;
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
    }
}
