/*
 * Converts density-independent pixels to physical pixels for the given context's screen.
 */
package io.influx.library.utils;

import android.content.Context;

public class DensityUtils {

    public static int dip2px(Context context, float dp) {
        // Rounds to the nearest pixel, e.g. 10 dp at density 1.5 gives 15 px and 1 dp at 1.5 gives
        // 2 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
