/*
 * Serializable cache value that holds the body, its creation time in milliseconds and a lifetime
 * in seconds.
 */
package com.teltetix.ezdisplay.cache;

import java.io.Serializable;
import java.util.Date;

public class CacheEntry implements Serializable {

	private final int defaultExpirySeconds = 30;
	private String body = null;
	private long timestamp;
	private int expirySeconds;
	
	public CacheEntry(String body, long timestamp, int expiry) {
		this.body = body;
		this.timestamp = timestamp;
		// An expiry of -1 becomes 30 seconds, and 0 is kept as it is.
		this.expirySeconds = (expiry >= 0) ? expiry : defaultExpirySeconds;
	}
	
	public String getBody() {
		return this.body;
	}
	
	public boolean isExpired() {
		// 1000L keeps the product in long arithmetic, so large lifetimes do not overflow int.
		long expiredTime = timestamp + expirySeconds * 1000L;
		if (new Date().getTime() - expiredTime > 0) {
			return true;
		}
		return false;
	}
}
