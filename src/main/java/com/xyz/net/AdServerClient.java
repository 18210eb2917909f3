package com.xyz.net;

import android.util.Pair;

import com.xyz.model.AuthRequest;
import com.xyz.model.DownloadTask;
import com.xyz.model.Item;
import com.xyz.model.ResultHeader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The ad server's client: pages of apps by offset, and events. baseUrl ends with '/'.
 */
public class AdServerClient {

	private final String baseUrl;

	private final String appKey;

	public AdServerClient(String baseUrl, String appKey) {
		this.baseUrl = baseUrl;
		this.appKey = appKey;
	}

	/**
	 * Asks for the page of apps at request.offset. Returns (ResultHeader, DownloadTask[]); on any
	 * failure the code is -1 and the apps null.
	 */
	public Pair requestApps(AuthRequest request) {
		ResultHeader header = new ResultHeader();
		try {
			// The offset goes in as a decimal, e.g. apps?offset=20&key=…, with the key
			// URL-encoded.
			JSONObject answer = call(baseUrl + "apps?offset=" + request.offset + "&key="
					+ URLEncoder.encode(appKey == null ? "" : appKey, "UTF-8"), null);
			// A missing "code" throws, which ends in the catch as -1.
			header.code = answer.getInt("code");
			// A missing "apps" list gives null apps with the server's code.
			JSONArray list = answer.optJSONArray("apps");
			DownloadTask[] apps = null;
			if (list != null) {
				apps = new DownloadTask[list.length()];
				for (int i = 0; i < apps.length; i++) {
					apps[i] = DownloadTask.fromJson(list.getJSONObject(i));
				}
			}
			return new Pair(header, apps);
		} catch (Exception e) {
			header.code = -1;
			return new Pair(header, null);
		}
	}

	/**
	 * Posts one event; true when the server took it (code 0).
	 */
	public boolean sendEvent(Item item) {
		try {
			// POSTs, since the body is not null. Any failure counts as not taken.
			return call(baseUrl + "events", item.toJson().toString()).getInt("code") == 0;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * GETs url, or POSTs body when there is one, and reads the JSON answer; throws unless 2xx.
	 */
	private static JSONObject call(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			// 5 s each for connect and read, so a stalled server fails the call instead of
			// blocking the worker.
			c.setConnectTimeout(5000);
			c.setReadTimeout(5000);
			if (body != null) {
				c.setDoOutput(true);
				c.setRequestMethod("POST");
				c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				// The body is written before getResponseCode, which sends the request.
				OutputStream out = c.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = c.getResponseCode();
			// A non-2xx answer throws before the body is read.
			if (code < 200 || code >= 300) {
				throw new IllegalStateException("HTTP " + code);
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			// The body is read whole, then parsed as UTF-8 JSON.
			return new JSONObject(bytes.toString("UTF-8"));
		} finally {
			// In finally, so the connection is released after a throw too.
			c.disconnect();
		}
	}
}
