/*
 * Callback interface that receives the clicked object and its position index.
 */
package io.influx.proxima.view.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
