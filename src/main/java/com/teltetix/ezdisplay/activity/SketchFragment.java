/*
 * Calls setHasOptionsMenu after WifiDisplayFragment's own onCreate, so subclasses get options-menu
 * calls.
 */
package com.teltetix.ezdisplay.activity;

import android.os.Bundle;

/*
 * A WifiDisplayFragment with an options menu.
 */
public abstract class SketchFragment extends WifiDisplayFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
}
