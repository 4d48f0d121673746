/*
 * Walks the web viewer through typing a URL, a page load's start and finish, the back and forward
 * buttons, the nav bar's margin under the action bar, and full screen on and off. It also checks
 * that full screen survives recreating the activity. viewer() finds the fragment in
 * android.R.id.content and is shared with the other tests.
 */
package com.teltetix.ezdisplay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;

import com.teltetix.ezdisplay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebViewerTest {

	static WebViewerFragment viewer(Activity activity) {
		return (WebViewerFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	@Test
	public void browsesAndGoesFullScreen() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Activity activity = controller.get();
		WebViewerFragment viewer = viewer(activity);
		WebView webView = viewer.webView;

		viewer.urlEditText.setText("example.org/a");
		viewer.urlEditText.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals("http://example.org/a", shadowOf(webView).getLastLoadedUrl());
		shadowOf(webView).pushEntryToHistory("http://example.org/a");
		shadowOf(webView).pushEntryToHistory("http://example.org/b");
		shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://example.org/b", null);
		assertEquals("http://example.org/b", viewer.urlEditText.getText().toString());
		assertTrue(viewer.loadStarted);
		View back = activity.findViewById(R.id.button_back);
		// Even with an entry behind in the history, back stays disabled while loadStarted is true,
		// and it is enabled only once the page finishes.
		assertFalse(back.isEnabled());
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://example.org/b");
		assertFalse(viewer.loadStarted);
		assertTrue(back.isEnabled());
		assertFalse(activity.findViewById(R.id.button_forward).isEnabled());

		FileListTest.assertKeptBelowTheActionBar(activity, viewer.navBar);

		shadowOf(activity).clickMenuItem(R.id.toogle_fullscreen);
		assertFalse(activity.getActionBar().isShowing());
		assertEquals(View.GONE, viewer.navBar.getVisibility());
		View exit = activity.findViewById(R.id.button_exit_full_screen);
		assertEquals(View.VISIBLE, exit.getVisibility());
		exit.performClick();
		assertTrue(activity.getActionBar().isShowing());
		assertEquals(View.VISIBLE, viewer.navBar.getVisibility());
		// Leaving full screen makes the exit button INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, exit.getVisibility());

		shadowOf(activity).clickMenuItem(R.id.toogle_fullscreen);
		// recreate builds a new activity and fragment, so viewer() is called again. Full screen
		// must carry over.
		activity = controller.recreate().get();
		assertFalse(activity.getActionBar().isShowing());
		assertEquals(View.GONE, viewer(activity).navBar.getVisibility());
	}
}
