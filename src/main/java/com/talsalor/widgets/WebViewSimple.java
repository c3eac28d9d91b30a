/*
 * Loads the url extra into a WebView and shows two progress indicators. The chrome client moves
 * the line bar with each percentage update, and the page client hides the other bar when a page
 * finishes.
 */
package com.talsalor.widgets;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.talsalor.movieroll.R;

/**
 * Shows the page of the "url" extra.
 */
public class WebViewSimple extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		WebView webView = (WebView) findViewById(R.id.webView);
		final ProgressBar progress = (ProgressBar) findViewById(R.id.progressBar);
		final ProgressBar progressLine = (ProgressBar) findViewById(R.id.progress);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				progress.setVisibility(View.GONE);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			// newProgress runs from 0 to 100, which matches a ProgressBar's default maximum.
			public void onProgressChanged(WebView view, int newProgress) {
				progressLine.setProgress(newProgress);
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
