/*
 * Base type for listeners registered with CartDBService to receive onChanged.
 */
package io.influx.proxima.db;

import android.database.DataSetObserver;

public abstract class CartObserver extends DataSetObserver {
}
