// Stand-in for the Facebook SDK (a sign-in service that can't be had here): a Graph answer.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    @Override
    public String toString() {
        return "{Response graphObject:" + jsonObject + "}";
    }
}
