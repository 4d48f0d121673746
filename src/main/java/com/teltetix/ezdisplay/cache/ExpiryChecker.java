/*
 * ResponseCache schedules this every 5 seconds. Each tick walks the shared cache map and drops the
 * entries whose lifetime has run out.
 */
package com.teltetix.ezdisplay.cache;

import java.util.Iterator;

import com.teltetix.util.Log2;

class ExpiryChecker implements Runnable {

	final ResponseCache cache;
	
	ExpiryChecker(ResponseCache cache)
	{
		this.cache = cache;
	} 

	public void run() {
		// check for each object

		Log2.info("AMHttpServerRequestCallback", "expire check tick. size: " + cache.cache.size());
		Iterator<String> objIter = cache.cache.keySet().iterator();
		while (objIter.hasNext()) {
			String key = objIter.next();
			if (cache.cache.get(key).isExpired()) {
				// Removing through the iterator keeps the walk valid after the entry is dropped.
				objIter.remove();
				Log2.info("AMHttpServerRequestCallback", "obj is expired for key: " + key);
			}
		}
	}
}
