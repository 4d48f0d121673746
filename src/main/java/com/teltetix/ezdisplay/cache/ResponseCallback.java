package com.teltetix.ezdisplay.cache;

/**
 * Receives what ResponseCache's action requests deliver: callback JSON text and playlist text.
 */
public interface ResponseCallback {

	/*
	 * A callback for the "action=callback" request
	 */
	void onCallback(String jsonObj);
	
	/*
	 * A callback for the "action=playlist" request
	 */
	void onPlaylist(String playlist);
}
