/*
 * ResponseCache variant that fetches with Apache's DefaultHttpClient and takes cache lifetimes
 * from the response's own Cache-Control or Expires headers. It persists the whole cache map to a
 * file in cacheDir. The constructor reloads that map, so entries outlive the process, and every
 * store rewrites the file after the base class updates the map. resolveCachedValue prefers the
 * server's lifetime and falls back to the client's am_cached_expired value.
 */
package com.teltetix.ezdisplay.cache;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CustomResponseCache extends ResponseCache {
	
	private File cacheFile = null;
	
	public CustomResponseCache(File cacheDir, ResponseCallback callback)
	{
		super(cacheDir, callback);
		// This is set after super() returns. The base constructor calls installResponseCache,
		// which does nothing here, so nothing reads this field before it is set.
		cacheFile = new File(cacheDir, "AMCustomResponseCacheCallback");
		loadCacheFile(cacheFile);
	}
	
	/**
	 * Replaces the in-memory map with the serialized one. On any failure, such as no file on the
	 * first run or unreadable data, the base class's empty map stays.
	 */
	@SuppressWarnings("unchecked")
	private void loadCacheFile(File cache) {
		ObjectInputStream ois = null;
		
		synchronized(this.cache)
		{
			try {
				ois = new ObjectInputStream(new FileInputStream(cache));
				this.cache = (Map<String, CacheEntry>)ois.readObject();
			} catch (Exception e) {
				Log.e("AMCustomResponseCacheCallback", "Failed to read cached data from cache storage with error: " + e);
			} finally {
				try {
					if (ois != null)
						ois.close();
				} catch (IOException e) {
					Log.e("AMCustomResponseCacheCallback", "Failed to close inputstream with error: " + e);
				}
			}
		}
	}
	
	@Override
	protected void storeCachedValue(String urlString, String value, String timeString) {
		// The base class updates the map first, and then the whole map, not just the new entry, is
		// written over the file.
		super.storeCachedValue(urlString, value, timeString);
		ObjectOutputStream oos = null;

		synchronized(this.cache)
		{
			try {
				oos = new ObjectOutputStream(new FileOutputStream(cacheFile));
				oos.writeObject(this.cache);
			} catch (IOException e) {
				Log.e("AMCustomResponseCacheCallback", "Failed to write cached data to cache storage with error: " + e);
			} finally {
				try {
					if (oos != null)
						oos.close();
				} catch (IOException e) {
					Log.e("AMCustomResponseCacheCallback", "Failed to close outputstream with error: " + e);
				}
			}
		}
	}

	@Override
	protected void installResponseCache(File cacheDir) {
		// The platform HTTP response cache is not installed here.
		return;
	}
	
	/**
	 * Unlike the base version, the second argument goes out unchanged as the User-Agent header;
	 * lookupOrFetch fills it from the am_properties query value.
	 */
	@Override
	protected CachedResponse fetchResponse(String address, String userAgent) {
		CachedHttpResponse obj = null;
		try {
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
			
			// the constructor quotes each '%' too: the escapes that the address holds stay as they are
			HttpGet get = new HttpGet(uri.toString().replace("%25", "%"));
			
			if (userAgent != null)
				get.setHeader("User-Agent", userAgent);
			HttpResponse response = new DefaultHttpClient().execute(get);
			// The whole body is read into one String. Any I/O or URI failure leaves obj null,
			// which resolveCachedValue treats as nothing to cache.
			String body = EntityUtils.toString(response.getEntity());
			obj = new CachedHttpResponse(this, body, response.getAllHeaders());
		} catch (IOException e) {
			Log.e("AMCustomResponseCacheCallback", e.getStackTrace().toString());
		} catch (URISyntaxException e) {
			Log.e("AMCustomResponseCacheCallback", e.getStackTrace().toString());
		}
		
		return obj;
	}
	
	/**
	 * Returns the seconds in a Cache-Control value, or 0 when the value has none or cannot be
	 * parsed. For example, "public, max-age=300" gives 300 and "s-maxage=60" gives 60.
	 */
	private int parseMaxAge(String maxAge)
	{
		int retMaxAge = 0;
		try {
			Matcher m = null;
			// max-age wins when both appear, because s-maxage is tried only when the text has no
			// "max-age".
			if (maxAge.contains("max-age"))
			{
				Pattern p = Pattern.compile("max-age=(\\d+)");
                m = p.matcher(maxAge);
			}
            else if (maxAge.contains("s-maxage"))
			{
				Pattern p = Pattern.compile("s-maxage=(\\d+)");
                m = p.matcher(maxAge);
			}
            
            if (m != null && m.find())
            {
                // A number too large for int throws here, is caught below and yields 0.
                retMaxAge = Integer.parseInt(m.group(1));
            }
		} catch(Exception ex) {
			Log.e("AMCustomResponseCacheCallback", "fail to parse cache time: " + ex);
		}
		return retMaxAge;
	}
	
	/**
	 * Returns a lifetime in seconds from the first Cache-Control value with a positive age.
	 * Otherwise it uses the first Expires value that parses as a date. 0 means there is no usable
	 * lifetime.
	 */
	private int readMaxAge(CachedResponse response) {
		int maxAge = 0;
		List<String> maxAgeValue = response.getHeaderValues("Cache-Control");
		if (maxAgeValue != null)
		{
			for (String v : maxAgeValue)
			{
				maxAge = parseMaxAge(v);
				if (maxAge > 0) {
					break;
				}
			}
		}
		
		if (maxAge == 0)
		{
			List<String> expiredValues = response.getHeaderValues("expires");
			if (expiredValues != null) {
				for (String v : expiredValues) {
					Date expiredTime = null;
					try {
						expiredTime = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(v);
					} catch (ParseException e) {
						Log.i("AMCustomResponseCacheCallback", "Failed to convert expires header to date with error: " + e);
					}
					
					if (expiredTime == null) {
						try {
							// Fallback pattern that reads the month as a number instead of a name.
							expiredTime = new SimpleDateFormat("EEE, dd MM yyyy HH:mm:ss zzz", Locale.US).parse(v);
						} catch (ParseException e) {
							Log.i("AMCustomResponseCacheCallback", "Failed to convert expires header to date with error: " + e);
						}
					}
					if (expiredTime != null) {
						// Gives the seconds left until the Expires time, so 90,000 ms ahead gives
						// 90. A past time gives 0 and still ends the loop.
						long cachedValueByExpiredTime = (expiredTime.getTime() - new Date().getTime())/1000;
						if (cachedValueByExpiredTime > 0)
							maxAge = (int)cachedValueByExpiredTime;
						else
							maxAge = 0;
						break;
					}
				}
			}
		}
		
		return maxAge;
	}
	
	/**
	 * Caches the body for the server's lifetime when it has one, otherwise for the client's
	 * expired value. The body is returned even when neither allows caching.
	 */
	@Override
	protected String resolveCachedValue(String url, String expired, CachedResponse response) {
		String stringValue = null;
		if (response != null)
		{
			stringValue = response.getBody();
			if (stringValue != null)
			{
				int maxAge = readMaxAge(response);
				if (maxAge > 0)
				{
					storeCachedValue(url, stringValue, String.valueOf(maxAge));
				}
				else {
					storeCachedValue(url, stringValue, expired);
				}
			}
		}
		return stringValue;
	}
}
