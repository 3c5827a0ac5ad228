package io.influx.library.basic;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The logged-in user's server id, kept in SharedPreferences so it survives process restarts.
 */
public class BasicUser {

    private static final String PREFS_NAME = "basic_user";
    private static final String KEY_UID = "uid";

    private static SharedPreferences getPreferences() {
        return BasicApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isLogin() {
        return !TextUtils.isEmpty(getUserId());
    }

    public static void saveUserId(String uid) {
        getPreferences().edit().putString(KEY_UID, uid).commit();
    }

    /**
     * Null when no id was ever stored or after logOut.
     */
    public static String getUserId() {
        return getPreferences().getString(KEY_UID, null);
    }

    public static void logOut() {
        getPreferences().edit().remove(KEY_UID).commit();
    }
}
