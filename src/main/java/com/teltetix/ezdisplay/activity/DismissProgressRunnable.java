/*
 * Runnable that hides the web viewer's progress bar as GONE, so it gives up its layout space.
 */
package com.teltetix.ezdisplay.activity;

import android.view.View;

class DismissProgressRunnable implements Runnable {

	final WebViewerFragment fragment;

	DismissProgressRunnable(WebViewerFragment fragment) {
		this.fragment = fragment;
	}

	public void run() {
		fragment.progressBar.setVisibility(View.GONE);
	}
}
