/*
 * One button both stops a page that is still loading and reloads a finished one, going by the
 * loadStarted flag that WebClient keeps.
 */
package com.teltetix.ezdisplay.activity;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {

	final WebViewerFragment fragment;

	ReloadClickListener(WebViewerFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {
		if (fragment.loadStarted)
			fragment.stopPage();
		else
			fragment.reloadPage();
	}
}
