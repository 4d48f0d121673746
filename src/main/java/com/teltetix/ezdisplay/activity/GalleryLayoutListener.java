/*
 * Runs on each global layout pass of GalleryFragmentBase's view tree. It works out the gallery's
 * top margin from the window's overlay feature and the action bar's state and height, then applies
 * it only when it differs.
 */
package com.teltetix.ezdisplay.activity;

import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.RelativeLayout;

/*
 * Keeps the gallery's top margin equal to the action bar height while an overlay action bar is showing.
 */
class GalleryLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	
	final GalleryFragmentBase fragment;

	GalleryLayoutListener(GalleryFragmentBase fragment) {
		this.fragment = fragment;
	}
	
	public void onGlobalLayout() {
		// Skips the pass when the fragment has no activity or no gallery view.
		if (fragment.getActivity() == null || fragment.gallery == null)
			return;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fragment.gallery.getLayoutParams();
		int topMargin = 0;
		if (fragment.getActivity().getWindow().hasFeature(Window.FEATURE_ACTION_BAR_OVERLAY))
		{
				// For example, a showing overlay bar 96 px tall gives 96, while a hidden bar, a
				// bar that reports height 0, or a window without the overlay feature gives 0.
				int actionBarHeight = fragment.getActivity().getActionBar().getHeight();
				if (fragment.getActivity().getActionBar().isShowing() && 0 != actionBarHeight)
				{
					topMargin = actionBarHeight; 
				}
		}
		// Setting the params triggers a new layout and so this callback again; writing only on
		// change ends that cycle.
		if (topMargin != lp.topMargin)
		{
			lp.topMargin = topMargin;
			fragment.gallery.setLayoutParams(lp);
		}
	}
	
	

}
