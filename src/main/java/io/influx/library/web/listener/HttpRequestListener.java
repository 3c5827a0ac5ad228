package io.influx.library.web.listener;

import io.influx.library.web.HttpRequest;

import java.net.HttpURLConnection;

/**
 * Callbacks of one HttpRequest, in this order: onPrepare on the sending thread; onSuccess (or
 * onError) on the worker; then onSuccessMainThread (or onErrorMainThread) and onFinally on the
 * main thread. syncSend runs them all on its own thread.
 */
public abstract class HttpRequestListener {

    public void onPrepare(HttpRequest httpRequest) {
    }

    public void onSuccess(HttpURLConnection connection) throws Exception {
    }

    public void onSuccessMainThread() {
    }

    public void onError(Exception e) {
    }

    public void onErrorMainThread(Exception e) {
    }

    public void onFinally() throws Exception {
    }
}
