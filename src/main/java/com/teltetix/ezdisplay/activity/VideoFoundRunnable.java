/*
 * Runnable that, when run, hands the src string fixed at construction to showStreamingFragment on
 * its stored WebViewerFragment.
 */
package com.teltetix.ezdisplay.activity;

class VideoFoundRunnable implements Runnable {

	final WebViewerFragment fragment;
	final String src;

	VideoFoundRunnable(WebViewerFragment fragment, String src) {
		this.fragment = fragment;
		this.src = src;
	}

	public void run() {
		fragment.showStreamingFragment(src);
	}
}
