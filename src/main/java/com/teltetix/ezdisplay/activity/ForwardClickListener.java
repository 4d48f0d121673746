/*
 * Click handler that holds the web viewer fragment and asks it to go forward one page.
 */
package com.teltetix.ezdisplay.activity;

import android.view.View;

class ForwardClickListener implements View.OnClickListener {

	final WebViewerFragment fragment;

	ForwardClickListener(WebViewerFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {
		fragment.goForwardPage();
	}
}
