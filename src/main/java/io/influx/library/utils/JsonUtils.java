package io.influx.library.utils;

import com.google.gson.Gson;

public class JsonUtils {

    private static final Gson gson = new Gson();

    /**
     * A shared default Gson (thread-safe).
     */
    public static Gson getGson() {
        return gson;
    }
}
