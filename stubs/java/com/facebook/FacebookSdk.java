// Stand-in for the Facebook SDK (a sign-in service that can't be had here): SDK set-up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
