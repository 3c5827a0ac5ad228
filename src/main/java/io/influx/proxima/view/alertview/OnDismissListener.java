/*
 * Callback interface that receives the dismissed object as an untyped argument.
 */
package io.influx.proxima.view.alertview;

public interface OnDismissListener {
    void onDismiss(Object o);
}
