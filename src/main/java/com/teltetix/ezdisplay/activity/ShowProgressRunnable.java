/*
 * Runnable that makes the web viewer's progress bar visible again when run.
 */
package com.teltetix.ezdisplay.activity;

import android.view.View;

class ShowProgressRunnable implements Runnable {

	final WebViewerFragment fragment;

	ShowProgressRunnable(WebViewerFragment fragment) {
		this.fragment = fragment;
	}

	public void run() {
		fragment.progressBar.setVisibility(View.VISIBLE);
	}
}
