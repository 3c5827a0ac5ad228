// Stand-in for card.io's card entry screen (part of a camera card scanner that can't be had here): no form, it finishes at once with RESULT_CANCELED.
package io.card.payment;

import android.app.Activity;
import android.os.Bundle;

public class DataEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
