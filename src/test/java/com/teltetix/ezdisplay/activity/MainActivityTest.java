/*
 * Checks that MainActivity puts WebViewerFragment in android.R.id.content when its intent names no
 * fragment, and the named class, here FileListFragment, when the fragment extra gives one.
 */
package com.teltetix.ezdisplay.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void showsTheWebViewerOrTheScreenThatTheIntentNames() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof WebViewerFragment);

		// The fragment extra holds a fully qualified class name.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("fragment", FileListFragment.class.getName());
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof FileListFragment);
	}
}
