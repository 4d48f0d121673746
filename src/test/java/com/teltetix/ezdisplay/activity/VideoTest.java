/*
 * Two tests of the web viewer's video handling. The first gives findVideoObject a JSON description
 * of a video on a local HTTP server. It expects the app to switch to the streaming screen and
 * relay the video to the projector, fetching it with the WebView's own user agent. The second
 * checks which script runs after each page load for different scripts stored in shared
 * preferences.
 */
package com.teltetix.ezdisplay.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.teltetix.ezdisplay.TestProjector;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	@Test
	public void aVideoFoundInThePageIsStreamedWithThePagesUserAgent() throws Exception {
		// A one-element array lets the handler lambda, which runs on the server's thread, pass the
		// header back to the test.
		String[] userAgent = new String[1];
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", exchange -> {
			userAgent[0] = exchange.getRequestHeaders().getFirst("User-Agent");
			// The content length of 5 matches the five ASCII bytes written below.
			exchange.sendResponseHeaders(200, 5);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write("video".getBytes("US-ASCII"));
			}
		});
		site.start();
		TestProjector projector = new TestProjector();
		Activity activity = Robolectric.buildActivity(MainActivity.class, projector.intent(null)).setup().get();
		WebViewerFragment viewer = WebViewerTest.viewer(activity);
		String agent = viewer.webView.getSettings().getUserAgentString();

		viewer.findVideoObject("{\"src\":\"http://127.0.0.1:" + site.getAddress().getPort() + "/v.mp4\",\"source_type\":\"video\"}");
		assertArrayEquals("video".getBytes("US-ASCII"), projector.await("MEDIA", 5));
		assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof MediaStreamingFragment);
		assertEquals(agent, userAgent[0]);
		// An empty MEDIA message follows the content and ends the stream.
		assertEquals(0, projector.await("MEDIA", 5).length);
		site.stop(0);
	}

	@Test
	public void detectorRunsAfterEachPageAndAStoredScriptReplacesItUnlessOlder() {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView webView = WebViewerTest.viewer(activity).webView;
		// Versions 0, 2 and 1 give false, true, true: here a stored script replaces the built-in
		// detector at version 1 and above, but not at 0.
		String[] stored = { "// AM_JAVASCRIPT_VERSION: 0; old", "// AM_JAVASCRIPT_VERSION: 2; new", "// AM_JAVASCRIPT_VERSION: 1; same" };
		boolean[] replaces = { false, true, true };
		for (int i = 0; i < stored.length; i++) {
			activity.getSharedPreferences("com.teltetix.ezdisplay.detect_dynamic_video_js_preference_key", Context.MODE_PRIVATE).edit()
					.putString("com.teltetix.ezdisplay.detect_dynamic_video_js_preference_key", stored[i]).commit();
			shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
			String script = shadowOf(webView).getLastEvaluatedJavascript();
			// Whichever script is chosen, the evaluated text also defines AM_JS_VERSION and
			// AM_DONGLE_MAC.
			assertTrue(script.contains("var AM_JS_VERSION=\"") && script.contains("var AM_DONGLE_MAC=\""));
			assertEquals(replaces[i], script.endsWith(stored[i]));
			// The built-in detector is recognised by its call to injectedObject.findVideoObject,
			// the method the first test calls directly.
			assertEquals(!replaces[i], script.contains("injectedObject.findVideoObject"));
		}
	}
}
