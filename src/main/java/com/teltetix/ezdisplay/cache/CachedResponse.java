/*
 * Read view of a fetched response: its body text plus header values by name.
 */
package com.teltetix.ezdisplay.cache;

import java.util.List;

interface CachedResponse {

	/*
	 * return the content body of the cached entry
	 */
	String getBody();
	
	List<String> getHeaderValues(String headerName);
}
