/*
 * Forwards every device orientation change to LiveCamViewerFragment.updateOrientation and discards
 * the reported angle.
 */
package com.teltetix.ezdisplay.activity;

import android.content.Context;
import android.view.OrientationEventListener;

class LiveCamOrientationListener extends OrientationEventListener {
	
	final LiveCamViewerFragment fragment;

	LiveCamOrientationListener(LiveCamViewerFragment fragment, Context context)
	{
		super(context);
		this.fragment = fragment;
	}

	@Override
	public void onOrientationChanged(int orientation) {
		// Called for each sensor reading, so this fires often.
		fragment.updateOrientation();
	}
}
