/*
 * Runs an in-app web browser whose pages can report video elements back to the app. onCreateView
 * starts a local server backed by a response cache, then configures a WebView with JavaScript and
 * DOM storage and exposes this fragment to page scripts as "injectedObject". The detector script
 * is built by prefixing AM_* variable declarations to either the bundled raw script or a copy kept
 * in shared preferences. Page callbacks arrive on a background thread, so they post Runnables to
 * the UI thread and are dropped once the fragment is no longer added. WebView state is kept in
 * savedState between view destruction and recreation, and full screen mode hides the action bar
 * and nav bar.
 */
package com.teltetix.ezdisplay.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.teltetix.ezdisplay.R;
import com.teltetix.ezdisplay.cache.CustomResponseCache;
import com.teltetix.ezdisplay.cache.LocalServer;
import com.teltetix.ezdisplay.cache.ResponseCache;
import com.teltetix.falcon.Falcon;
import com.teltetix.util.Log2;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewerFragment extends SketchFragment {
	private final static String TAG = "WebViewerFragment";
	
	WebView webView;
	private LocalServer server;

	EditText urlEditText;
	private ImageView backButton;
	private ImageView forwardButton;
	ImageView reloadButton;
	ProgressBar progressBar;
	ImageView faviconView;
	private View exitFullScreenButton;
	View navBar;
	/**
	 * True while in full screen; onCreateOptionsMenu adds no items while it is set.
	 */
	private boolean barsHidden;
	/**
	 * When null, onCreateOptionsMenu inflates the menu and hideBars shows the exit button;
	 * otherwise its flags decide both.
	 */
	private FullScreenState fullScreenState;

	/**
	 * Filled by onDestroyView while this fragment instance survives, so a view recreated without a
	 * system bundle, such as on return from the back stack, restores the previous page; an empty
	 * bundle means the default URL is loaded instead.
	 */
	private Bundle savedState = new Bundle();
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new LayoutListener(this);
	/**
	 * Set from the projector info in onCreate; stays false when no projector info was passed.
	 */
	boolean projectorFlag;

	private final WebChromeClient chromeClient = new ChromeClient(this);
	
	boolean loadStarted = false;
	
	private void initLayout(LayoutInflater inflater)
	{

	}

	/*
	 * Set up the EditText which is the URL bar
	 * and its editor action listener.
	 */
	private void initUrlBar(View v)
	{
		urlEditText = (EditText) v.findViewById(R.id.urlText);
		urlEditText.setOnEditorActionListener(new EditorActionListener(this));

	}

	/*
	 * Set up Web View and client, and load either a default page or
	 * the page we were on before a configuration change.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(View v, Bundle savedInstanceState)
	{
		webView = (WebView) v.findViewById(R.id.webView);


		WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setSupportMultipleWindows(false);
		settings.setSupportZoom(true);
		settings.setUseWideViewPort(true);
		settings.setJavaScriptEnabled(true);
		webView.setWebChromeClient(chromeClient);
		settings.setDomStorageEnabled(true);
		faviconView = (ImageView) v.findViewById(R.id.favicon_image_view);
		webView.setWebViewClient(new WebClient(this));
		// A system bundle takes priority over savedState, and savedState over the default URL.
		if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			if (savedState.size() == 0) {
				webView.loadUrl(getDefaultUrl());
			} else {
				webView.restoreState(savedState);
			}
		}
		// Every @JavascriptInterface method of this fragment becomes callable from page scripts
		// under this name.
		webView.addJavascriptInterface(this, "injectedObject");
	}
	
	/**
	 * Emits one "var key=value;" statement per entry, in HashMap iteration order. Boolean and
	 * Integer values are written bare, everything else inside double quotes as is; for example
	 * AM_LOCALE mapped to en_US gives var AM_LOCALE="en_US";.
	 */
	private String buildJsVariables(Map jsDataMap) {
		StringBuilder jsVariables = new StringBuilder();
		Set keySet = jsDataMap.keySet();
		Iterator iterator = keySet.iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			Object value = jsDataMap.get(key);
			if (value instanceof Boolean || value instanceof Integer) {
                jsVariables.append("var "+key+"="+value+";");
			} else {
                jsVariables.append("var "+key+"=\""+value+"\";");
			}
		}
		return jsVariables.toString();
	}

	/**
	 * Collects the page globals; null locale, OS version, model and JS version become "". Reads
	 * server.getUrl(), so startServer must have run first.
	 */
	private Map buildJsParams() {
		String internalUrl = server.getUrl();
		String locale = Locale.getDefault().toString();
		if (locale == null) 
			locale = "";
		String projector = getProjectorProperty("hostname");
		String fwVersion = getProjectorProperty("srcvers");
		String projectorMac = getProjectorProperty("deviceid");
		String appMac = getDefaultMacAddress(getActivity());
		String appVersion = getAppVersion(getActivity());
		String osVersion = Build.VERSION.RELEASE;
		if (osVersion == null)
			osVersion = "";
		String mobileDevice = Build.MODEL;
		if (mobileDevice == null) {
			mobileDevice = "";
		}
		String jsVersion = getResources().getString(R.string.ezcast_js_version);
		if (jsVersion == null) {
			jsVersion = "";
		}
		
		Map jsDataMap = new HashMap();
		jsDataMap.put("AM_INTERNAL_SERVER_URL", internalUrl);
		jsDataMap.put("AM_LOCALE", locale);
		jsDataMap.put("AM_DONGLE_SSID", projector);
		jsDataMap.put("AM_DONGLE_FIRMWARE", fwVersion);
		jsDataMap.put("AM_DONGLE_MAC", projectorMac);
		jsDataMap.put("AM_APP_MAC", appMac);
		jsDataMap.put("AM_APP_VERSION", appVersion);
		jsDataMap.put("AM_OS_VERSION", osVersion);
		jsDataMap.put("AM_MOBILE_DEVICE", mobileDevice);
		jsDataMap.put("AM_JS_VERSION", jsVersion);
		// Stored as a String, so buildJsVariables quotes it and the page sees the string "true",
		// not a boolean.
		jsDataMap.put("AM_SUPPORT_CACHE", String.valueOf(true));

		return jsDataMap;
	}

	private Falcon.ProjectorInfo getProjectorInfo() {
		return getArguments().getParcelable("projector_info");
	}
	
	/**
	 * Reads the whole stream in 512-char chunks with the platform default charset, then closes the
	 * reader.
	 */
	public static String readStream(InputStream is) throws IOException {
		InputStreamReader reader = new InputStreamReader(is);
		StringWriter writer = new StringWriter();

		char[] buffer = new char[512];

		while (true) {
			int offset = reader.read(buffer, 0, buffer.length);
			if (offset == -1) {
				break;
			}
			writer.write(buffer, 0, offset);
		}
		reader.close();
		return writer.toString();
	}

	/**
	 * The greedy group stops at the last semicolon on the same line, since dot does not match a
	 * newline; "AM_JAVASCRIPT_VERSION: '1.2';" yields "'1.2'". Returns null when the token is
	 * absent.
	 */
	private String extractJsVersion(String content) {
		String ret = null;
		String regex = "AM_JAVASCRIPT_VERSION\\s*:\\s*(.*);";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(content);

		if (matcher.find()) {
			ret = matcher.group(1);
		}
		return ret;
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	final void runJavascript(String script) {
		if (webView != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				webView.evaluateJavascript(script, null);
			} else {
				webView.loadUrl("javascript:" + script);
			}
		}
	}
	
	final void injectVideoDetector() {
		Log2.debug(TAG, "injectJavaScriptToDetectVideoElement");
		try {
			String jsVariables = buildJsVariables(buildJsParams());
			String detect_streaming_js = readStream(getResources().openRawResource(R.raw.detect_dynamic_video));
			// Nothing in this class writes this preference, so without a stored value the bundled
			// script is used as the default.
			SharedPreferences shared = getActivity().getSharedPreferences("com.teltetix.ezdisplay.detect_dynamic_video_js_preference_key", Context.MODE_PRIVATE);
			String prefJs = shared.getString("com.teltetix.ezdisplay.detect_dynamic_video_js_preference_key", detect_streaming_js);

			String newVersionToken = extractJsVersion(detect_streaming_js);
			String oldVersionToken = extractJsVersion(prefJs);

			// The stored script wins when its token compares greater than or equal to the bundled
			// one by String.compareTo; for tokens "3" and "3" the stored copy runs. If either
			// token is missing the bundled script is kept.
			if (oldVersionToken != null && newVersionToken != null) {
				if (newVersionToken.compareTo(oldVersionToken) <= 0)
					detect_streaming_js = prefJs;
			}
			// The variable declarations come first so the detector sees the AM_* globals when it
			// runs.
			jsVariables += detect_streaming_js;
			runJavascript(jsVariables);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();

		}						
	}
	
	/**
	 * Replaces the whole content view and adds to the back stack, so Back returns here and
	 * onCreateView restores the page from savedState. The WebView's user agent string is handed to
	 * the streaming fragment.
	 */
	final void showStreamingFragment(String videoUrl) {
		MediaStreamingFragment f = new MediaStreamingFragment();
		Bundle args = new Bundle();
		args.putString("com.teltetix.remote.MediaStreamingFragment.server_version", getServerVersion());
		args.putString("com.teltetix.remote.MediaStreamingFragment.server_address", getServerAddress());
		args.putInt("com.teltetix.remote.MediaStreamingFragment.server_port_number", getServerPort());
		args.putBoolean("show_open_file_menu_item", false);
		f.setArguments(args);
		f.setVideoUrl(videoUrl);
		f.setUserAgent(webView.getSettings().getUserAgentString());
		FragmentTransaction t = getFragmentManager().beginTransaction();
		t.replace(android.R.id.content, f);
		t.addToBackStack(null);
		t.commit();
	}

	
	final void logBackForwardList() {
		Log2.debug(TAG, "webBackForwardList:");
		WebBackForwardList webBackForwardList = webView.copyBackForwardList();
		for (int i = 0; i < webBackForwardList.getSize(); i++) {
			Log2.debug(TAG, "====webBackForwardList[" + i + "]");
			Log2.debug(TAG, "Original:" + webBackForwardList.getItemAtIndex(i).getOriginalUrl());
			Log2.debug(TAG, "Url:" + webBackForwardList.getItemAtIndex(i).getUrl());
			Log2.debug(TAG, "====End====");
		}
	}

	/**
	 * Falls back to defaultValue when the Wi-Fi service, the connection info or the address is
	 * unavailable.
	 */
	public static String getMacAddress(Context context, String defaultValue) {
		String macAddress = null;
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wInfo = null;
		if (wifiManager != null) {
			wInfo = wifiManager.getConnectionInfo();
		}
		if (wInfo != null) {
			macAddress = wInfo.getMacAddress();
		}
		if (macAddress != null) {
			return macAddress;
		}
		return defaultValue;
	}
	
	public static String getDefaultMacAddress(Context context) {
		return getMacAddress(context, "01:23:45:67:89:ab");
	}
	
	public static String lastPathSegment(String url) {
		String lastPathSegment = url;
		if (lastPathSegment != null) {
			String[] urlSegments = lastPathSegment.split("/");
			if (urlSegments != null && urlSegments.length > 0) {
				lastPathSegment = urlSegments[urlSegments.length-1];
			}
		}
		return lastPathSegment;
	}

	/**
	 * Takes the text after the last dot of the last segment: "c.mp4" gives "mp4", "x.tar.gz" gives
	 * "gz", and "file." or a name without a dot gives "".
	 */
	public static String getFileExtension(String url) {
		String lastSegment = lastPathSegment(url);
		String extension = "";
		if (lastSegment.contains(".") && !lastSegment.endsWith(".")) {
			extension = lastSegment.substring(lastSegment.lastIndexOf(".") + 1);
		}
		return extension;
	}

	/*
	 * Setup back, forward and reload buttons.
	 * The back and forward buttons' states are handled by
	 * updateNavButtons().
	 */
	private void initNavButtons(View v)
	{
		// All three buttons start disabled; updateNavButtons later sets the back and forward
		// states from the history.
		backButton = (ImageView) v.findViewById(R.id.button_back);
		backButton.setEnabled(false);
		backButton.setOnClickListener(new BackClickListener(this));

		forwardButton = (ImageView) v.findViewById(R.id.button_forward);
		forwardButton.setEnabled(false);
		forwardButton.setOnClickListener(new ForwardClickListener(this));

		reloadButton = (ImageView) v.findViewById(R.id.button_reload);
		reloadButton.setEnabled(false);
		reloadButton.setOnClickListener(new ReloadClickListener(this));
	}

	private String getProjectorProperty(String key) {
		// Returns "" when the key is empty, no projector info was passed or the parameter is
		// missing.
		return (key == null || key.isEmpty() || getProjectorInfo() == null || getProjectorInfo().getParameter(key) == null)
				? "" : getProjectorInfo().getParameter(key);
	}

	/**
	 * Returns the package versionName, or "" if the package lookup fails.
	 */
	public static String getAppVersion(Context ctx) {
		String version = "";
		try{
			PackageManager manager = ctx.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					ctx.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException exception) {
			exception.printStackTrace();
		}
		return version;
	}
	
	/**
	 * Reads a boolean meta-data entry from the hosting activity's manifest declaration; false when
	 * absent or on lookup failure.
	 */
	final boolean isHtml5VideoEnabled() {
		boolean enable = false;
		try {
			ActivityInfo ai = getActivity().getPackageManager().getActivityInfo(getActivity().getComponentName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				enable = ai.metaData.getBoolean("html5.video");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return enable;
	}
	
	private boolean isM3u8Enabled() {
		boolean enable = false;
		try {
			ActivityInfo ai = getActivity().getPackageManager().getActivityInfo(getActivity().getComponentName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				enable = ai.metaData.getBoolean("m3u8");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return enable;
	}

	/**
	 * Falls back to the default_web_page string when the arguments carry no default_url.
	 */
	private String getDefaultUrl() {
		return getArguments().getString("default_url", getString(R.string.default_web_page));
	}

    @Override
    protected int getLayoutId() {
        return R.layout.web_viewer;
    }

	/*
	 * Start the local server by which we provide a tie into
	 * the cache class.
	 */
	private void startServer()
	{
		// Initialize and start the local server.
        ResourceCallback callback = new ResourceCallback(this);
        ResponseCache cache;
		// Below API 17 the CustomResponseCache is used, otherwise ResponseCache; both store under
		// the activity cache directory and report to this fragment through ResourceCallback. A new
		// server is started on every onCreateView and stopped in onDestroyView.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            cache = new CustomResponseCache(getActivity().getCacheDir(), callback);
        } else {
            cache = new ResponseCache(getActivity().getCacheDir(), callback);
        }
		server = new LocalServer(getActivity(), 0, "/service", cache);
		server.start();
	}

	final void reloadPage() {
		if (webView != null) webView.reload();
	}
	
	final void stopPage() {
		if (webView != null) webView.stopLoading();
	}

	final void goForwardPage() {
		if (webView != null && webView.canGoForward()) {
			webView.goForward();
		}
	}
	
	final void goBackPage() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		}
	}
	
	/**
	 * Updates both the enabled state and the icon, so a disabled button also shows the disabled
	 * drawable.
	 */
	final void updateNavButtons() {
		if (webView != null) {
			backButton.setEnabled(webView.canGoBack());
			backButton.setImageResource(
					webView.canGoBack()
							? R.drawable.ic_back_holo_dark
							: R.drawable.ic_back_disabled_holo_dark
			);
			forwardButton.setEnabled(webView.canGoForward());
			forwardButton.setImageResource(
					webView.canGoForward()
							? R.drawable.ic_forward_holo_dark
							: R.drawable.ic_forward_disabled_holo_dark
			);
		}
	}

	@JavascriptInterface
	public void findVideoObject(String videoJson) throws JSONException {
		String src = null;
		String page = null;
		String title = null;
		String image = null;
		String sid = null;
		String sourceType = null;
		
		if (videoJson != null) {
			Log2.debug(TAG, "findVideoObject: " + videoJson);
			JSONObject jsonObject = new JSONObject(videoJson);
			if (jsonObject != null) {
				if (!jsonObject.isNull("src")) {
					src = jsonObject.getString("src");
				}
				if (!jsonObject.isNull("page")) {
					page = jsonObject.getString("page");
				}
				if (!jsonObject.isNull("title")) {
					title = jsonObject.getString("title");
				}
				if (!jsonObject.isNull("image")) {
					image = jsonObject.getString("image");
				}
				if (!jsonObject.isNull("sid")) {
					sid = jsonObject.getString("sid");
				}
				if (!jsonObject.isNull("source_type")) {
					sourceType = jsonObject.getString("source_type");
				}
				
				if (sourceType != null && sourceType.equalsIgnoreCase("html")) {
					playVideo(src, title, image, sourceType);
				} else {
					Uri uri = Uri.parse(jsonObject.getString("src"));
					if (isM3u8Enabled()) {
						if (this.isAdded()) {
							getActivity().runOnUiThread(new VideoFoundRunnable(this, src));
						}
					}
				}
			}
		}
	}
	
	public void playVideo(String url, String title, String img, String sourceType) {
		if (title != null) {
			title = title.replaceAll("\\n", "");
		} else {
			title = "";
		}
		
		if (img == null) img = "";
		
    	if (url != null) {
			try {
				url = java.net.URLEncoder.encode(url, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log2.error(TAG, "cannot encode url: " + url + " with exception: " + e.getMessage());
			}

			String fullscript = "window[NAMESPACE]['core']['playlist'].play(" + JSONObject.quote(url) + "," + JSONObject.quote(title) + "," + JSONObject.quote(img) + "," + JSONObject.quote(String.valueOf(sourceType)) + ")";
			if (this.isAdded()) {
				getActivity().runOnUiThread(new ScriptRunnable(this, fullscript));
			}
		}
    }
	
	@JavascriptInterface
	public void showProgressBar() {
		if (this.isAdded()) {
			getActivity().runOnUiThread(new ShowProgressRunnable(this));
		}
	}
	
	@JavascriptInterface
	public void dismissProgressBar() {
		if (this.isAdded()) {
			getActivity().runOnUiThread(new DismissProgressRunnable(this));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set the cache for favicons.
 		WebIconDatabase.getInstance().open(getActivity().getDir("icons",
				Context.MODE_PRIVATE).getPath());
		navBar.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Any configuration change leaves full screen mode.
		showBars();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Falcon.ProjectorInfo projectorInfo =  getArguments().getParcelable("projector_info");
		if (projectorInfo != null) {
			projectorFlag = projectorInfo.getFlag();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (!barsHidden) {
			super.onCreateOptionsMenu(menu, inflater);
			if (fullScreenState == null || fullScreenState.isMenuVisible()) {
				inflater.inflate(R.menu.web_viewer, menu);
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// startServer runs first so server is set before anything calls buildJsParams, and navBar
		// is assigned before bar state is restored. Bar state is only restored when a saved bundle
		// exists.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		startServer();
		progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
		initLayout(inflater);
		initWebView(v, savedInstanceState);
		initNavButtons(v);
		initUrlBar(v);
		exitFullScreenButton = v.findViewById(R.id.button_exit_full_screen);
		exitFullScreenButton.setOnClickListener(new ExitFullScreenClickListener(this));
		navBar = v.findViewById(R.id.nav_bar);
		if (savedInstanceState != null) {
			boolean hide = savedInstanceState.getBoolean("hideBars");
			if (hide) {
				hideBars();
			} else {
				showBars();
			}
		}
		StreamingNotifications.prepare(getResources(), R.raw.start_streaming_web, getServerVersion(), getServerAddress(), getServerPort());
		return v;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Stops the server, saves WebView state into savedState for the next onCreateView, blanks
		// the page and detaches both clients so callbacks no longer reach this fragment. The
		// WebView itself is destroyed only in onDetach.
		super.onDestroyView();
		server.stop();
		if (webView != null) {
			webView.saveState(savedState);
			webView.freeMemory();
			webView.stopLoading();
			webView.loadData("", "text/html", "utf-8");
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
		}
		// The listener must be removed before navBar is cleared, since it is registered on that
		// view's tree observer.
		navBar.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
		navBar = null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (webView != null) {
			webView.destroy();
		}
	}

	@Override
	public void onLowMemory()
	{
		if (webView != null) {
			webView.freeMemory();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Only the full screen item is handled; any other item returns false.
		switch(menuItem.getItemId()) {
		case R.id.toogle_fullscreen:
			hideBars();
			return true;
		}
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides any keyboard the URL bar opened.
		imm.hideSoftInputFromWindow(urlEditText.getWindowToken(), 0);
	}

	/*
	 * Save the WebView state and whether the bars are hidden.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Save the state of webView.
		if (outState != null) {
			if (webView != null) {
				outState.putString("lastVisitedUrl", webView.getUrl());
				webView.saveState(outState);
			}
			// Read back as "hideBars" in onCreateView to restore full screen mode.
			outState.putBoolean("hideBars", !getActivity().getActionBar().isShowing());
		}
	}

	/**
	 * Every view access is null-checked, so this works before views exist or after onDestroyView.
	 */
	public void hideBars() {
		barsHidden = true;
		if (getActivity() != null && getActivity().getActionBar() != null) getActivity().getActionBar().hide();
		if (fullScreenState == null || fullScreenState.isExitButtonVisible()) {
			if (exitFullScreenButton != null) exitFullScreenButton.setVisibility(View.VISIBLE);
		}
		if (navBar != null) navBar.setVisibility(View.GONE);
	}

	public void showBars() {
		barsHidden = false;
		if (getActivity() != null && getActivity().getActionBar() != null) getActivity().getActionBar().show();
		// INVISIBLE rather than GONE keeps the exit button's space in the layout.
		if (exitFullScreenButton != null) exitFullScreenButton.setVisibility(View.INVISIBLE);
		if (navBar != null) navBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStart() {
		super.onStart();
		captureView.setInterval(1500);
	}
	

	@Override
	public void onStop() {
		super.onStop();
	}
	
}
