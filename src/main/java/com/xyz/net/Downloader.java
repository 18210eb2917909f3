package com.xyz.net;

import android.content.Context;

import com.xyz.thread.Task;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A DownloadSession over HttpURLConnection, run as a Task. The listener hears 200 for any 2xx
 * answer (and reads getInputStream() during that call), -3 for an HTTP error status, -4 for an
 * I/O failure, and -2 once on close.
 */
public class Downloader implements DownloadSession, Task {

	private final RequestUrl request;

	private DownloadListener listener;

	/**
	 * volatile so close on another thread sees the connection execute opened.
	 */
	private volatile HttpURLConnection connection;

	private int responseCode = -1;

	private Map headers;

	private InputStream input;

	private Exception error;

	private volatile boolean closed;

	public Downloader(Context context, RequestUrl request) {
		this.request = request;
	}

	@Override
	public void execute() {
		// A session closed before it ran never connects. reset clears the flag.
		if (closed) {
			return;
		}
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(request.getUrl()).openConnection();
			// Stored before the request is sent, so a close during connect can disconnect it.
			connection = c;
			c.setConnectTimeout(10000);
			c.setReadTimeout(30000);
			for (Iterator it = request.getHeaders().entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				c.setRequestProperty((String) e.getKey(), (String) e.getValue());
			}
			// Sends the request and waits. An error status does not throw here.
			int code = c.getResponseCode();
			headers = readHeaders(c);
			if (code >= 200 && code < 300) {
				// Every 2xx becomes 200, e.g. a 206 answer is reported as 200.
				responseCode = 200;
				// Left open for the listener to read during report. Only close disconnects it.
				input = c.getInputStream();
				report(200);
			} else {
				responseCode = code;
				// An error status disconnects at once, and getInputStream stays null.
				c.disconnect();
				report(-3);
			}
		} catch (IOException e) {
			error = e;
			report(-4);
		}
	}

	/**
	 * The first value of each header, by name in any letter case.
	 */
	private static Map readHeaders(HttpURLConnection c) {
		// Case-insensitive, so "content-length" and "Content-Length" find the same entry.
		Map map = new TreeMap(String.CASE_INSENSITIVE_ORDER);
		for (Iterator it = c.getHeaderFields().entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			List values = (List) e.getValue();
			// The null key, the status line in HttpURLConnection, is skipped. Only the first value
			// is kept.
			if (e.getKey() != null && !map.containsKey(e.getKey()) && !values.isEmpty()) {
				map.put(e.getKey(), values.get(0));
			}
		}
		return map;
	}

	private void report(int state) {
		if (listener != null) {
			listener.onStateChanged(this, state);
		}
	}

	@Override
	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	@Override
	public RequestUrl getRequest() {
		return request;
	}

	/**
	 * Null until an answer came.
	 */
	@Override
	public Map getResponseHeaders() {
		return headers;
	}

	/**
	 * 200 for any 2xx answer, else the HTTP code; -1 until an answer came.
	 */
	@Override
	public int getResponseCode() {
		return responseCode;
	}

	@Override
	public InputStream getInputStream() {
		return input;
	}

	@Override
	public Exception getError() {
		return error;
	}

	/**
	 * Forgets the last answer, so the session can run again.
	 */
	@Override
	public synchronized void reset() {
		// Drops the connection without disconnecting it, and clears closed so execute runs again.
		connection = null;
		responseCode = -1;
		headers = null;
		input = null;
		error = null;
		closed = false;
	}

	@Override
	public synchronized void close() {
		// Only the first close reports -2. Later calls do nothing until reset.
		if (closed) {
			return;
		}
		closed = true;
		if (connection != null) {
			connection.disconnect();
		}
		report(-2);
	}
}
