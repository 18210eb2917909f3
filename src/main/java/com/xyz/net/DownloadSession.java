/*
 * One request's lifecycle: a listener hears state changes, reset clears the answer for another
 * run, and close ends it.
 */
package com.xyz.net;

import java.io.InputStream;
import java.util.Map;

/**
 * One HTTP request and its answer.
 */
public interface DownloadSession {

	void setListener(DownloadListener listener);

	RequestUrl getRequest();

	Map getResponseHeaders();

	int getResponseCode();

	InputStream getInputStream();

	Exception getError();

	void reset();

	void close();
}
