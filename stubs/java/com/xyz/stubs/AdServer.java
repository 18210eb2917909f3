// A stand-in for the ad server, which is not rebuilt: it serves stubs/data on loopback so that the
// tests and the start have something to talk to.
package com.xyz.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * GET /apps?offset=N&key=K: a page of 10 apps from apps.json, each with totalCount = all apps and
 * its file names made into URLs under /files/. GET /files/NAME: the file, "Range: bytes=a-"
 * answered 206. POST /events: the JSON body is kept, answered {"code":0}.
 */
public class AdServer {

	/** The data folder, in the working directory (the project's root). */
	public static final File DATA = new File("stubs/data");

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final JSONArray apps;
	private final List events = new CopyOnWriteArrayList();
	private final List requests = new CopyOnWriteArrayList();

	/** port 0 takes a free port. */
	public AdServer(int port) {
		try {
			apps = new JSONArray(read(new File(DATA, "apps.json")));
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		server.createContext("/", this::handle);
		server.setExecutor(executor);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** "http://127.0.0.1:PORT/" */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** The JSONObjects of the events received, in order. */
	public List events() {
		return events;
	}

	/** The paths asked for, with their query ("/apps?offset=10&key=K"), in order. */
	public List requests() {
		return requests;
	}

	/** How many requests asked for a path starting with pathPrefix. */
	public int requests(String pathPrefix) {
		int n = 0;
		for (Object r : requests) {
			n += ((String) r).startsWith(pathPrefix) ? 1 : 0;
		}
		return n;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		requests.add(query == null ? path : path + "?" + query);
		File file = new File(DATA, "files/" + new File(path).getName());
		try {
			if (path.equals("/apps")) {
				sendJson(ex, page(query));
			} else if (path.equals("/events") && ex.getRequestMethod().equals("POST")) {
				events.add(new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
				sendJson(ex, new JSONObject().put("code", 0));
			} else if (path.startsWith("/files/") && file.isFile()) {
				sendFile(ex, Files.readAllBytes(file.toPath()));
			} else {
				send(ex, 404, new byte[0]);
			}
		} catch (Exception e) {
			send(ex, 500, new byte[0]);
		} finally {
			ex.close();
		}
	}

	private JSONObject page(String query) throws Exception {
		int offset = 0;
		for (String p : (query == null ? "" : query).split("&")) {
			if (p.startsWith("offset=")) {
				offset = Integer.parseInt(p.substring(7));
			}
		}
		JSONArray page = new JSONArray();
		for (int i = offset; i < Math.min(offset + 10, apps.length()); i++) {
			JSONObject o = new JSONObject(apps.getJSONObject(i).toString());
			JSONArray shots = (JSONArray) o.remove("screenshots");
			StringBuilder s = new StringBuilder();
			for (int k = 0; k < shots.length(); k++) {
				s.append(k == 0 ? "" : ";").append(url()).append("files/").append(shots.getString(k));
			}
			o.put("screenshots", s.toString()).put("totalCount", apps.length())
					.put("iconUrl", url() + "files/" + o.remove("icon"))
					.put("url", url() + "files/" + o.remove("apk"));
			page.put(o);
		}
		return new JSONObject().put("code", 0).put("apps", page);
	}

	private void sendFile(HttpExchange ex, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range == null || !range.startsWith("bytes=") || !range.endsWith("-")) {
			send(ex, 200, bytes);
			return;
		}
		int from = Integer.parseInt(range.substring(6, range.length() - 1));
		if (from >= bytes.length) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
			send(ex, 416, new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
		send(ex, 206, Arrays.copyOfRange(bytes, from, bytes.length));
	}

	private static void sendJson(HttpExchange ex, JSONObject o) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(ex, 200, o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
