/*
 * Runs on every global layout pass of FileListFragment's view tree. It reads the activity window
 * and action bar to work out listView's top margin, and writes the margin back only when it
 * differs.
 */
package com.teltetix.ezdisplay.activity;

import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;

/*
 * Keeps the list's top margin equal to the action bar height while an overlay action bar is showing.
 */

class FileListTopMarginListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final FileListFragment fragment;
	
	FileListTopMarginListener(FileListFragment fragment) {
		this.fragment = fragment;
	}
	
	public void onGlobalLayout() {
		// Skips the pass when the fragment is detached or its list is gone.
		if (fragment.listView == null || fragment.getActivity() == null)
			return;
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) fragment.listView.getLayoutParams();

		int topMargin = 0;
		// For example, a showing overlay bar 112 px tall gives 112, while a hidden or not yet
		// measured bar (height 0) gives 0.
		if (fragment.getActivity().getWindow().hasFeature(Window.FEATURE_ACTION_BAR_OVERLAY))
		{
			int actionBarHeight = fragment.getActivity().getActionBar().getHeight();
			if (fragment.getActivity().getActionBar().isShowing() && 0 != actionBarHeight)
			{
				topMargin = actionBarHeight;
			}
		}
		// setLayoutParams requests another layout, which fires this listener again, so writing
		// only on change stops an endless loop.
		if (topMargin != lp.topMargin)
		{
			lp.topMargin = topMargin;
			fragment.listView.setLayoutParams(lp);
		}

	} 
}
