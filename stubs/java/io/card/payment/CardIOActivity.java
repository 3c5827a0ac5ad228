// Stand-in for the card.io scanner's activity (a camera card scanner that can't be had here): the scan finishes at once with no card.
package io.card.payment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;

/**
 * With no camera, the scan ends as soon as the activity is created: ScanFinishRunnable then opens
 * DataEntryActivity, whose result this activity hands back to its caller.
 */
public class CardIOActivity extends Activity {

    /** Log tag. */
    static final String c = "CardIOActivity";

    /** Image of the last marked card. */
    static Bitmap a;

    /** Request code of DataEntryActivity. */
    static int f = 10;

    /** The card overlay. */
    CardOverlay g;

    /** The detected card; none without a camera. */
    Parcelable j;

    /** Sets the detected card (called under its compiled accessor name). */
    static Parcelable access$3400(CardIOActivity activity, Parcelable card) {
        activity.j = card;
        return card;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        g = new CardOverlay();
        new Handler().post(new ScanFinishRunnable(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == f) {
            setResult(resultCode, data);
            finish();
        }
    }

    /** Overlay over the camera preview: c() marks the card, b() gives its image (none without a camera). */
    static final class CardOverlay {

        void c() {
        }

        Bitmap b() {
            return null;
        }
    }
}
