package io.influx.library.utils;

import android.content.Intent;
import android.content.pm.PackageManager;

import io.influx.library.basic.BasicApplication;

public class OtherUtils {

    /**
     * Id of the named resource in the app package, 0 when there is none.
     */
    public static int getResId(String name, String type) {
        BasicApplication app = BasicApplication.getInstance();
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    /**
     * The class, or null when the name is null/empty or the class cannot be loaded.
     */
    public static Class<?> getClassByName(String className) {
        if (className == null || className.trim().length() == 0) {
            return null;
        }
        try {
            return Class.forName(className.trim());
        } catch (Throwable t) {
            return null;
        }
    }

    public static boolean isIntentAvailable(Intent intent) {
        return !BasicApplication.getInstance().getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static int dip2px(float dp) {
        return DensityUtils.dip2px(BasicApplication.getInstance(), dp);
    }
}
