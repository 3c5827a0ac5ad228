package io.influx.library.initial;

/**
 * Called on the main thread with the raw body of the Initial request, or null/partial on error.
 */
public interface InitCallBack {

    void execute(String result);
}
