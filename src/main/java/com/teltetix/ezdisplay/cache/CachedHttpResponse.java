/*
 * CachedResponse over an Apache HTTP response: it keeps the body text and the raw header array and
 * answers header lookups by name.
 */
package com.teltetix.ezdisplay.cache;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

class CachedHttpResponse implements CachedResponse {
	
	final CustomResponseCache owner;
    private String body = null;
    private Header[] headers = null;

	public CachedHttpResponse(CustomResponseCache owner, String body, Header[] headers) {
		this.owner = owner;
		this.body = body;
		this.headers = headers;
	}

	public String getBody() {
		return this.body;
	}

	/**
	 * Matches names without regard to case and keeps every match in header order. It returns null,
	 * not an empty list, when nothing matches or either input is null.
	 */
	public List<String> getHeaderValues(String headerName) {
		ArrayList<String> array = null;
		if (headers != null && headerName != null)
		{
			for (Header h : headers)
			{
				if (h.getName().equalsIgnoreCase(headerName))
				{
					if (array == null)
						array = new ArrayList<String>();
					
					array.add(h.getValue());
				}
			}
		}
		return array;
	}
}
