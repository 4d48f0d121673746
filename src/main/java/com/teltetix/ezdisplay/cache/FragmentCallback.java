/*
 * Callback that receives a Fragment through onFragmentReady.
 */
package com.teltetix.ezdisplay.cache;

import android.app.Fragment;

public interface FragmentCallback {

	public void onFragmentReady(Fragment fragment);
}
