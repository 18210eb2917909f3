package com.xyz.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request: its URL and the headers to send.
 */
public class RequestUrl {

	private final String url;

	/**
	 * Keeps insertion order, so headers go out in the order they were set.
	 */
	private final Map headers = new LinkedHashMap();

	public RequestUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Sets a header, replacing any value given before under that name.
	 */
	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	public Map getHeaders() {
		return headers;
	}
}
