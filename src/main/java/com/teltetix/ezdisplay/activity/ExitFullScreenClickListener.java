/*
 * Click handler that forwards each click to its WebViewerFragment by calling showBars on the
 * fragment given at construction.
 */
package com.teltetix.ezdisplay.activity;

import android.view.View;

class ExitFullScreenClickListener implements View.OnClickListener {

	final WebViewerFragment fragment;

	ExitFullScreenClickListener(WebViewerFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {
		fragment.showBars();
	}
}
