/*
 * Keeps the URL bar and the loadStarted flag in step with page loads; after each finished page it
 * updates navigation and, when enabled, injects the video detector.
 */
package com.teltetix.ezdisplay.activity;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebClient extends WebViewClient {

	final WebViewerFragment fragment;

	WebClient(WebViewerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		fragment.urlEditText.setText(url);
		// ReloadClickListener reads this flag to choose between stop and reload.
		fragment.loadStarted = true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		fragment.loadStarted = false;
		fragment.updateNavButtons();
		fragment.logBackForwardList();
		if (fragment.isHtml5VideoEnabled())
			fragment.injectVideoDetector();
	}
}
