package io.influx.proxima.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import io.influx.library.utils.DensityUtils;

/**
 * Pop-up windows shown over an activity.
 */
public class WindowUtils {

    /**
     * Shows the page at url (for example the card payment's verification page) in a full-screen
     * pop-up over the activity, with a Close bar on top; the back key closes it too. Nothing is
     * shown for an empty url or an activity that is finishing.
     */
    public static void showPopupWindow(Activity activity, String url) {
        if (TextUtils.isEmpty(url) || activity.isFinishing()) {
            return;
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView tvClose = new TextView(activity);
        tvClose.setText("Close");
        tvClose.setTextColor(Color.WHITE);
        tvClose.setTextSize(16);
        tvClose.setGravity(Gravity.CENTER);
        tvClose.setBackgroundColor(Color.parseColor("#ff536c"));
        layout.addView(tvClose, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dip2px(activity, 44)));

        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside the pop-up, not in an outside browser.
        webView.setWebViewClient(new WebViewClient());
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        webView.loadUrl(url);

        final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
