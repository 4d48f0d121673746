/*
 * Feeds the WebView's load progress to the fragment's progress bar and the page icon to its
 * favicon view.
 */
package com.teltetix.ezdisplay.activity;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ChromeClient extends WebChromeClient {

	final WebViewerFragment fragment;

	ChromeClient(WebViewerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// A null view leaves the callback nowhere to show its value, so it is skipped.
		if (fragment.progressBar != null)
			fragment.progressBar.setProgress(newProgress);
	}

	@Override
	public void onReceivedIcon(WebView view, Bitmap icon) {
		if (fragment.faviconView != null)
			fragment.faviconView.setImageBitmap(icon);
	}
}
