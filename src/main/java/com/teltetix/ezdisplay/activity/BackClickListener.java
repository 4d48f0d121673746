/*
 * Click handler that holds the web viewer fragment and asks it to go back one page.
 */
package com.teltetix.ezdisplay.activity;

import android.view.View;

class BackClickListener implements View.OnClickListener {

	final WebViewerFragment fragment;

	BackClickListener(WebViewerFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {
		fragment.goBackPage();
	}
}
