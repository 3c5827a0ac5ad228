// Stand-in for the XG push SDK (a push service that can't be had here)
package com.tencent.android.tpush;

/**
 * A notification the service showed.
 */
public class XGPushShowedResult {
}
