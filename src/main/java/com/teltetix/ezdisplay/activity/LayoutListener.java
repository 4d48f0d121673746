/*
 * Global layout callback that recomputes the web viewer nav bar's top margin on every layout pass.
 */
package com.teltetix.ezdisplay.activity;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;

/*
 * Keeps the nav bar's top margin equal to the action bar height while an overlay action bar is showing.
 */
class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final WebViewerFragment fragment;

	LayoutListener(WebViewerFragment fragment) {
		this.fragment = fragment;
	}

	public void onGlobalLayout() {
		// Skips layouts that happen before the nav bar exists or after the fragment has left its
		// activity.
		if (fragment.navBar == null || fragment.getActivity() == null)
			return;
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) fragment.navBar.getLayoutParams();
		// Zero unless the window overlays the action bar and the bar is shown; example: a shown
		// 96-pixel bar gives 96, a hidden one 0.
		int topMargin = 0;
		if (fragment.getActivity().getWindow().hasFeature(Window.FEATURE_ACTION_BAR_OVERLAY)
				&& fragment.getActivity().getActionBar().isShowing())
			topMargin = fragment.getActivity().getActionBar().getHeight();
		// Updating only on a change matters because setLayoutParams requests another layout, which
		// would call this listener again without end.
		if (topMargin != lp.topMargin) {
			lp.topMargin = topMargin;
			fragment.navBar.setLayoutParams(lp);
		}
	}
}
