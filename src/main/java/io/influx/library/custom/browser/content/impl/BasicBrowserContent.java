/*
 * Builds a one-screen web browser inside a host BrowserActivity. onCreate sets the layout, binds
 * the title, back button, progress bar and WebView, attaches the clients, and finally loads the
 * URL from BrowserParams. The WebViewClient shows the progress bar between page start and page
 * finish, and the WebChromeClient copies each received page title into the top bar. The other
 * lifecycle callbacks have empty bodies.
 */
package io.influx.library.custom.browser.content.impl;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.influx.library.R;
import io.influx.library.custom.browser.BrowserActivity;
import io.influx.library.custom.browser.BrowserParams;
import io.influx.library.custom.browser.content.BroWebViewClient;
import io.influx.library.custom.browser.content.BrowserContent;

/**
 * The view fields are protected and are assigned only in onCreate, so they stay null until
 * onCreate has run.
 */
public class BasicBrowserContent implements BrowserContent {
	protected TextView titleView;
	protected ImageButton backButton;
	protected WebView webView;
	protected ProgressBar progressView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState, final BrowserActivity activity, BrowserParams browserParams) {
		activity.setContentView(R.layout.library_browser);
		titleView = (TextView) activity.findViewById(R.id.library_browser_top_bar_title);
		backButton = (ImageButton) activity.findViewById(R.id.library_browser_top_bar_back);
		progressView = (ProgressBar) activity.findViewById(R.id.library_browser_progress);
		webView = (WebView) activity.findViewById(R.id.library_browser_web_view);

		// The bar starts hidden; the first onPageStarted makes it visible.
		progressView.setVisibility(View.GONE);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button closes the whole activity instead of stepping back through the
				// WebView's history.
				activity.finish();
			}
		});

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Each override calls super first, so BroWebViewClient's own handling runs before the
		// progress bar's visibility changes.
		webView.setWebViewClient(new BroWebViewClient(activity) {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressView.setVisibility(View.GONE);
			}
		});

		// Titles arrive per page load, so the top bar follows whichever page is showing, including
		// pages reached by links.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				titleView.setText(title);
			}

			// File choosing is not supported; these hooks are intentionally empty
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			}
		});

		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
			}
		});
		// Loading comes last so that every client and listener is attached before the first page
		// event fires.
		webView.loadUrl(browserParams.getUrl());
	}

	@Override
	public void onStart(BrowserActivity activity) {
	}

	@Override
	public void onRestart(BrowserActivity activity) {
	}

	@Override
	public void onResume(BrowserActivity activity) {
	}

	@Override
	public void onPause(BrowserActivity activity) {
	}

	@Override
	public void onStop(BrowserActivity activity) {
	}

	@Override
	public void onDestroy(BrowserActivity activity) {
	}

}
