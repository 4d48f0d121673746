/*
 * Bridges the cache's ResponseCallback to one web viewer fragment.
 */
package com.teltetix.ezdisplay.activity;

import com.teltetix.ezdisplay.cache.ResponseCallback;
import com.teltetix.util.Log2;

import org.json.JSONException;

/*
 * Hands the local server's callback and playlist requests to the web viewer.
 */
class ResourceCallback implements ResponseCallback {

	final WebViewerFragment fragment;

	ResourceCallback(WebViewerFragment fragment) {
		this.fragment = fragment;
	}

	public void onCallback(String jsonObj) {
		try {
			fragment.findVideoObject(jsonObj);
		} catch (JSONException e) {
			// A malformed callback body is logged with its text and otherwise dropped.
			Log2.error("ResourceCallback", "bad callback: " + jsonObj);
		}
	}

	public void onPlaylist(String playlist) {
		// isAdded makes getActivity non-null here, and runOnUiThread moves the fragment change
		// onto the main thread.
		if (fragment.isAdded())
			fragment.getActivity().runOnUiThread(new VideoFoundRunnable(fragment, playlist));
	}
}
