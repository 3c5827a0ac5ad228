/*
 * Leaves fullscreen mode and opens DataEntryActivity for a result, passing along the scan result
 * when one is held and every extra from the intent that started the scanning activity.
 */
package io.card.payment;

import android.content.Intent;

final class ScanFinishRunnable implements Runnable {

	private CardIOActivity activity;
	
	ScanFinishRunnable(CardIOActivity act) {
		activity = act;
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public final void run() {
        activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        final Intent scanExit = new Intent(activity, DataEntryActivity.class);
        
        if (activity.g != null) {
            activity.g.c();
            if (CardIOActivity.a != null && !CardIOActivity.a.isRecycled()) {
                CardIOActivity.a.recycle();
            }
            CardIOActivity.a = activity.g.b();
        }
        
        if (activity.j != null) {
            scanExit.putExtra("io.card.payment.scanResult", activity.j);
            CardIOActivity.access$3400(activity, null);
        }
        // Copied after the scan result, so an incoming extra with the same key would replace it.
        scanExit.putExtras(activity.getIntent());
        // The entry screen is kept out of the back stack and the recents list, and it opens
        // without a transition.
        scanExit.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivityForResult(scanExit, CardIOActivity.f);
	}
}
