// Stand-in for Google Play's purchase screen (a billing service that can't be had here); it answers unpaid.
package com.android.vending.billing;

import android.app.Activity;
import android.os.Bundle;

/**
 * The purchase screen that the billing stand-in hands out: it closes at once as cancelled.
 */
public class PurchaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
