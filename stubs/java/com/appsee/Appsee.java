// Stand-in for the Appsee SDK (a session-recording service that can't be had here): only records the key it was started with.
package com.appsee;

public final class Appsee {

    /** The key of the last start, else null. */
    public static volatile String startedApiKey;

    private Appsee() {
    }

    public static void start(String apiKey) {
        startedApiKey = apiKey;
    }
}
