/*
 * CachedResponse over an HttpURLConnection result: the body text plus the connection's header map.
 */
package com.teltetix.ezdisplay.cache;

import java.util.List;
import java.util.Map;

class NetworkResponse implements CachedResponse {
	
	final ResponseCache owner;
    private String body = null;
    private Map headers = null;

	public NetworkResponse(ResponseCache owner, String body, Map headers) {
		this.owner = owner;
		this.body = body;
		this.headers = headers;
	}

	public String getBody() {
		return this.body;
	}
	
	@SuppressWarnings("unchecked")
	public List<String> getHeaderValues(String headerName) {
		// A direct map lookup, so the name has to equal the map's key; it returns null when the
		// key is absent.
		return (this.headers != null && headerName != null) ? (List<String>)this.headers.get(headerName) : null;
	}
}
