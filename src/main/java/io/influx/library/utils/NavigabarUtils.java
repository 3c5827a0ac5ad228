package io.influx.library.utils;

import android.app.Activity;
import android.content.res.Resources;

public class NavigabarUtils {

    /**
     * The system navigation bar height in px, 0 when the system declares none.
     */
    public static int getNavigationBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int resId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resId > 0 ? resources.getDimensionPixelSize(resId) : 0;
    }
}
