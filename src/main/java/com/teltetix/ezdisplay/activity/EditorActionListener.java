/*
 * Handles only the keyboard's Go action: adds a scheme when one is missing, loads the address and
 * closes the keyboard.
 */
package com.teltetix.ezdisplay.activity;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/*
 * Go in the URL bar loads the typed address.
 */
class EditorActionListener implements TextView.OnEditorActionListener {

	final WebViewerFragment fragment;

	EditorActionListener(WebViewerFragment fragment) {
		this.fragment = fragment;
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Other actions return false so the text view's default handling still runs.
		if (actionId != EditorInfo.IME_ACTION_GO)
			return false;
		String url = v.getText().toString().trim();
		if (!url.contains("://"))
			url = "http://" + url;
		fragment.webView.loadUrl(url);
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		// True marks the action as consumed.
		return true;
	}
}
