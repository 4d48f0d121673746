/*
 * Local HTTP request handler that proxies requests for a remote url and keeps the bodies in a
 * time-limited in-memory map; it also has two action requests that hand data to a
 * ResponseCallback. onRequest routes GET and POST to handleRequest. handleRequest either runs
 * handleAction or goes lookupOrFetch, then fetchResponse, resolveCachedValue and storeCachedValue.
 * ExpiryChecker shares the map and runs on one scheduled thread until shutdown. Subclasses
 * override fetching, resolving, storing and cache installation.
 */
package com.teltetix.ezdisplay.cache;

import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.body.UrlEncodedFormBody;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import com.teltetix.util.Log2;
import com.teltetix.util.StreamUtils;

public class ResponseCache implements HttpServerRequestCallback {

	
	private ScheduledExecutorService expiryExecutor;
	
	private ResponseCallback callback = null;
	
	protected File cacheDir = null;
	
    /**
     * Keyed by the requested url string. It is concurrent because the expiry thread removes
     * entries while requests read and add them.
     */
    protected Map<String, CacheEntry> cache 
    	= new ConcurrentHashMap<String, CacheEntry>();
	
    
    public ResponseCache(File cacheDir, ResponseCallback callback)
    {
    	this.callback = callback;
    	this.cacheDir = cacheDir;
    	
    	// This runs before any subclass fields are set, so an override must not rely on them.
    	installResponseCache(this.cacheDir);
    	
    	expiryExecutor = Executors.newScheduledThreadPool(1);
    	// check every 5 seconds
    	expiryExecutor.scheduleAtFixedRate(new ExpiryChecker(this), 0, 5, TimeUnit.SECONDS);
    }

    /**
     * Stops further expiry checks only; entries already cached then never expire.
     */
    public void shutdown()
    {
    	expiryExecutor.shutdown();
    }
    
	/**
	 * Returns null for local hosts, for failures and for an empty body, so the request ends up
	 * answered with 400.
	 */
	protected CachedResponse fetchResponse(String address, String properties) {
        NetworkResponse obj = null;
        HttpURLConnection conn = null;
        try{
            URL _url = new URL(address);
            if (isLocalNetwork(_url))
                return null;
            URI uri = new URI(
                    _url.getProtocol(),
                    _url.getUserInfo(),
                    _url.getHost(),
                    _url.getPort(),
                    _url.getPath(),
                    _url.getQuery(),
                    null);
            
            Date now = new Date();
            // the constructor quotes each '%' too: the escapes that the address holds stay as they are
            conn = (HttpURLConnection) new URL(uri.toString().replace("%25", "%")).openConnection();

            conn.setRequestMethod("GET");
            conn.setRequestProperty("charset", "utf-8");
                
            // properties is a JSON object of extra request headers
            if (properties != null)
            {
                try {
                    // For example, {"Accept":"text/html"} sets an Accept header. A parse failure
                    // is only logged, and the request still goes out.
                    JSONObject json = new JSONObject(properties);

                    Iterator<String> toIter = json.keys();
                    while (toIter.hasNext()) {
                        String key = toIter.next();
                        conn.setRequestProperty(key, json.getString(key));
                    }
                } catch (JSONException ex) {
                    Log2.error("AMHttpServerRequestCallback", "cannot decode json string: " + properties  + " with exception: " + ex.getMessage());
                    
                }
            }
            
            // Lets the connection use the platform response cache when installResponseCache
            // succeeded.
            conn.setUseCaches(true);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            StreamUtils.copy(conn.getInputStream(), output);
            String outputString = output.toString();
            Log2.info("AMHttpServerRequestCallback", "[HttpURLConnection] Read stream length: " + outputString.length() + " - " + (new Date().getTime()-now.getTime())/1000.0 + " seconds for url: " + address);

                
            if (outputString != null && outputString.length() > 0)
                obj = new NetworkResponse(this, outputString, conn.getHeaderFields());
        } catch (IOException e) {
            Log2.error("AMHttpServerRequestCallback", e.getStackTrace().toString());
        } catch (URISyntaxException e) {
            Log2.error("AMHttpServerRequestCallback", e.getStackTrace().toString());
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        
        return obj;
	}
	
	// No fetching from this device or its local network.
	protected static boolean isLocalNetwork(URL url) throws IOException {
		// A host with several addresses is refused if any one of them is loopback, wildcard,
		// site-local or link-local. A host that cannot be resolved throws, and the caller catches
		// that as an IOException.
		for (InetAddress host : InetAddress.getAllByName(url.getHost()))
			if (host.isLoopbackAddress() || host.isAnyLocalAddress() || host.isSiteLocalAddress() || host.isLinkLocalAddress())
				return true;
		return false;
	}

	/**
	 * Base behaviour: stores the body for the client's expired seconds and returns it even when
	 * storing is skipped.
	 */
	protected String resolveCachedValue(String urlString, String expired, CachedResponse response) {
		String stringValue = null;
		if (response != null)
		{
			stringValue = response.getBody();
			storeCachedValue(urlString, stringValue, expired);
		}
		return stringValue;
	}

	
	/**
	 * Entries are returned without an expiry check, so an entry can be served up to one 5-second
	 * tick after it lapses. A null url gives null.
	 */
	private String lookupOrFetch(String url, String expired, String properties) {
		String value = null;
		
		if (url != null){
			CacheEntry cacheEntry = cache.get(url);
			if (cacheEntry != null) {
				value = cacheEntry.getBody();
	        } else {
	        	CachedResponse response = fetchResponse(url, properties);
	        	value = resolveCachedValue(url, expired, response);
		    }
		}
		
		return value;
	}
	
	/**
	 * Returns the status for an action request: 200 when the action was handled, and 400 for
	 * unknown actions or missing data.
	 */
	private int handleAction(AsyncHttpServerRequest request) {
		Multimap parms = request.getQuery();
		if (parms.getString("action") != null && parms.getString("action").equalsIgnoreCase("callback"))
		{
			// Copies six query parameters into a JSON object and passes its text to onCallback;
			// this is still 200 when no callback is set.
			JSONObject json = new JSONObject();
			try {
				json.put("title",		parms.getString("title"));
				json.put("src",		parms.getString("src"));
				json.put("page",		parms.getString("page"));
				json.put("image",		parms.getString("image"));
				json.put("sid",        parms.getString("sid"));
				json.put("source_type",    parms.getString("source_type"));
				
				if (callback != null)
					callback.onCallback(json.toString());
				
				return 200;
			} catch (JSONException e) {
				Log2.error("AMHttpServerRequestCallback", "find internet radio failed with error: " + e);
				return 400;
			}
		}
		else if (parms.getString("action") != null && parms.getString("action").equalsIgnoreCase("playlist"))
		{
			try {
				String playlist = null;
				// The data query parameter is URL-decoded, while a data field from a form-encoded
				// body is used as the form parser delivers it.
				if (parms.getString("data") != null)
				{
					try {
						playlist = URLDecoder.decode(parms.getString("data"), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						Log2.error("AMHttpServerRequestCallback", "decode error for playlist: " + e.getMessage());
					}
				} else if (request.getBody() != null && request.getBody().getContentType().indexOf("application/x-www-form-urlencoded") >= 0) {
					UrlEncodedFormBody requestJson = (UrlEncodedFormBody)request.getBody();
					if (requestJson.get() != null && requestJson.get().getString("data") != null)
						playlist = requestJson.get().getString("data");
				}
				
				// 200 only when there is a callback and playlist text was found. Any Exception or
				// Error above falls through to 400.
				if (callback != null && playlist != null)
				{
					callback.onPlaylist(playlist);
					return 200;
				}
					
			} catch (Exception e) {
				Log2.error("AMHttpServerRequestCallback", "find playlist failed with exception: " + e);
			} catch (Error e) {
				Log2.error("AMHttpServerRequestCallback", "find playlist failed with error: " + e);
			}
		    return 400;
		}
		return 400;
	}
	
	private void handleRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
		// Allows any origin, so pages served from other hosts can read the response.
		response.getHeaders().set("Access-Control-Allow-Origin", "*");
		Multimap parms = request.getQuery();
		if (parms.getString("action") != null)
		{
			response.code(handleAction(request));
			response.end();
		}
		else
		{
			// Without an action the request must carry url. am_cached_expired gives the lifetime
			// in seconds, and am_properties gives the extra headers as JSON.
			String url = parms.getString("url");
			String expired = parms.getString("am_cached_expired");
			String properties = parms.getString("am_properties");
			String value = lookupOrFetch(url, expired, properties);

			// null covers a missing url, a refused or failed fetch and an empty body, and all of
			// them get 400.
			if (value != null)
			{
				response.setContentType("text/plain");
				response.send("text/plain", value);
			}
			else 
			{
				response.code(400);
				response.end();
			}
		}
	}

	@Override
	public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
		try {
			// Only GET and POST are served. Other methods get 400, and any exception thrown while
			// handling gives 500.
			if (request.getMethod().equalsIgnoreCase("GET") || request.getMethod().equalsIgnoreCase("POST")) {

				handleRequest(request, response);
			} else {
				response.code(400);
				response.end();
			}
		} catch (Exception ex) {
			Log2.error("AMHttpServerRequestCallback", "Exception: " + ex);
			response.code(500);
			response.end();
		}
	}
	
	/**
	 * Installs android.net.http.HttpResponseCache by reflection in the http folder of cacheDir.
	 * Where the class is missing, the failure is only logged.
	 */
	protected void installResponseCache(File cacheDir) {
		try {	
			File httpCacheDir = new File(cacheDir, "http");
			long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
			Class.forName("android.net.http.HttpResponseCache")
				.getMethod("install", File.class, long.class)
				.invoke(null, httpCacheDir, httpCacheSize);
			} catch (Exception httpResponseCacheNotAvailable) {
				Log2.error("AMHttpServerRequestCallback", "HTTP response cache installation failed:" + httpResponseCacheNotAvailable);
			}
	}
	
	/**
	 * Parses timeString as whole seconds and stores the value with the current time. "60" keeps it
	 * 60 seconds and "-1" keeps it for CacheEntry's default of 30, while "0" or a non-number
	 * stores nothing.
	 */
	protected void storeCachedValue(String urlString, String value, String timeString)
	{
		// With no lifetime given, the value is still served to the caller but is not cached.
		if (value == null || urlString == null || timeString == null)
			return;

		int expiredTime = 0;
		if (timeString != null)
		{
			try
			{
				expiredTime = Integer.valueOf(timeString);
			} catch (NumberFormatException e)
			{
				Log2.error("AMHttpServerRequestCallback", "Cannot convert expired time to number. Expired: " + timeString); 
				return;
			}
		}
		if (expiredTime != 0)
		{
			// A later store for the same url replaces the earlier entry and restarts its clock.
			cache.put(urlString, new CacheEntry(value, new Date().getTime(), expiredTime));
			
		}
	}

}
