/*
 * Tests the app's local caching HTTP service and CustomResponseCache. The first test reads the
 * service URL from the script the web viewer evaluates, then fetches a page through that service
 * from a local site reached as an HTTP proxy. It checks status, body, content type, the CORS
 * header, forwarded headers and query, caching and refresh, the error cases, and the callback that
 * plays a video. It also checks that the port closes with the activity. The second test checks how
 * entry lifetimes come from response headers and that entries reload from the cache folder.
 */
package com.teltetix.ezdisplay.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.teltetix.ezdisplay.R;
import com.teltetix.ezdisplay.activity.MainActivity;

import java.io.File;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LocalServerTest {

	/**
	 * Returns status, body, content type and Access-Control-Allow-Origin as strings, in that
	 * order. The body is read as UTF-8 only on 200 and is null otherwise, since getInputStream
	 * throws on error statuses.
	 */
	static String[] call(String method, String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		String body = c.getResponseCode() == 200 ? new String(c.getInputStream().readAllBytes(), "UTF-8") : null;
		return new String[] { String.valueOf(c.getResponseCode()), body, c.getContentType(), c.getHeaderField("Access-Control-Allow-Origin") };
	}

	@Test
	public void servesAndCachesPagesAndHandsCallbacksToTheViewer() throws Exception {
		AtomicInteger version = new AtomicInteger(1);
		String[] sent = new String[2];
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", exchange -> {
			sent[0] = exchange.getRequestHeaders().getFirst("X-Test");
			sent[1] = exchange.getRequestURI().getRawQuery();
			byte[] body = ("page " + version.get()).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		site.start();
		// the cache fetches from no local address: the site stands for a documentation address, as its proxy
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(site.getAddress().getPort()));
		String page = "http://192.0.2.1/page";

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Activity activity = controller.get();
		WebView webView = activity.findViewById(R.id.webView);
		// Finishing a page makes the viewer evaluate its script, which defines
		// AM_INTERNAL_SERVER_URL, the local service's address.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
		Matcher m = Pattern.compile("var AM_INTERNAL_SERVER_URL=\"([^\"]+)\"").matcher(shadowOf(webView).getLastEvaluatedJavascript());
		assertTrue(m.find());
		String service = m.group(1) + "?url=" + URLEncoder.encode(page, "UTF-8");

		// am_properties carries a JSON object of request headers for the upstream fetch, which the
		// site records as X-Test: yes.
		String[] r = call("GET", service + "&am_properties=" + URLEncoder.encode("{\"X-Test\":\"yes\"}", "UTF-8"));
		assertEquals("200", r[0]);
		assertEquals("page 1", r[1]);
		assertTrue(r[2].startsWith("text/plain"));
		assertEquals("*", r[3]);
		assertEquals("yes", sent[0]);
		// The encoded "?q=a%26b+c" is appended to the encoded page URL, so url decodes to the page
		// with that query, and the site receives the raw query unchanged.
		assertEquals("200", call("GET", service + URLEncoder.encode("?q=a%26b+c", "UTF-8"))[0]);
		assertEquals("q=a%26b+c", sent[1]);
		// A url on a loopback address is refused with 400, even though it reaches the same site.
		assertEquals("400", call("GET", m.group(1) + "?url=" + URLEncoder.encode("http://127.0.0.1:" + site.getAddress().getPort() + "/page", "UTF-8"))[0]);

		assertEquals("page 1", call("GET", service + "&am_cached_expired=1")[1]);
		version.set(2);
		// With version 2 on the site, the POST still gets the cached page 1. Only after 6.5
		// seconds does a GET fetch page 2, so the cached copy outlives the change by less than
		// that.
		assertEquals("page 1", call("POST", service + "&am_cached_expired=1")[1]);
		Thread.sleep(6500);
		assertEquals("page 2", call("GET", service + "&am_cached_expired=1")[1]);

		// A request with no url parameter gives 400.
		assertEquals("400", call("GET", m.group(1))[0]);
		site.stop(0);
		// With the site stopped, a URL that was never cached cannot be fetched and gives 400.
		assertEquals("400", call("GET", m.group(1) + "?url=" + URLEncoder.encode(page + "x", "UTF-8"))[0]);
		// PUT gives 400 even for a page that is cached.
		assertEquals("400", call("PUT", service)[0]);

		// action=callback passes src and title to the viewer, which after the looper runs calls
		// the page's playlist play with src still URL-encoded and then the title.
		assertEquals("200", call("GET", m.group(1) + "?action=callback&src=http%3A%2F%2Fv%2Fa.mp4&title=T&source_type=html")[0]);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(webView).getLastEvaluatedJavascript().startsWith(
				"window[NAMESPACE]['core']['playlist'].play(\"http%3A%2F%2Fv%2Fa.mp4\",\"T\""));

		controller.pause().stop().destroy();
		Thread.sleep(500); // the server's thread closes the socket
		// Once the activity is destroyed, nothing accepts connections on the service's port.
		assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", new URL(m.group(1)).getPort()));
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * Reads the private expirySeconds field of the url's CacheEntry by reflection, or gives -1
	 * when the cache holds no entry for the url.
	 */
	static int lifetime(ResponseCache cache, String url) throws Exception {
		java.lang.reflect.Field f = CacheEntry.class.getDeclaredField("expirySeconds");
		f.setAccessible(true);
		return cache.cache.containsKey(url) ? f.getInt(cache.cache.get(url)) : -1;
	}

	@Test
	public void customCacheTakesTheLifetimeFromTheHeadersAndKeepsItInItsFile() throws Exception {
		File dir = Files.createTempDirectory("cache").toFile();
		CustomResponseCache cache = new CustomResponseCache(dir, null);
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		// An HTTP date in GMT 100000 ms ahead, so an entry that takes its lifetime from Expires
		// gets about 100 seconds.
		Header expires = new BasicHeader("Expires", format.format(new Date(System.currentTimeMillis() + 100000)));
		// Expected lifetimes: max-age 300 wins over Expires, s-maxage gives 200, no-cache falls
		// back to Expires at about 100 within 2 seconds of slack, and no headers leave the default
		// of 7 passed in.
		Header[][] headers = {
				{ new BasicHeader("Cache-Control", "public, max-age=300"), expires },
				{ new BasicHeader("Cache-Control", "s-maxage=200") },
				{ new BasicHeader("Cache-Control", "no-cache"), expires },
				{},
		};
		for (int i = 0; i < headers.length; i++)
			cache.resolveCachedValue("u" + i, "7", new CachedHttpResponse(cache, "body", headers[i]));
		// A null default with null headers stores no entry, so lifetime gives -1.
		cache.resolveCachedValue("none", null, new CachedHttpResponse(cache, "body", null));
		assertEquals(300, lifetime(cache, "u0"));
		assertEquals(200, lifetime(cache, "u1"));
		assertTrue(Math.abs(lifetime(cache, "u2") - 100) <= 2);
		assertEquals(7, lifetime(cache, "u3"));
		assertEquals(-1, lifetime(cache, "none"));

		// A second cache on the same folder reads the entries back from their files, keeping each
		// lifetime and body.
		CustomResponseCache next = new CustomResponseCache(dir, null);
		assertEquals(300, lifetime(next, "u0"));
		assertEquals("body", next.cache.get("u3").getBody());
	}
}
