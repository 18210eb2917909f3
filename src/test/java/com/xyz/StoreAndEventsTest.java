/*
 * Checks the store and the event path against the test server. Events logged through StatusLogger
 * reach the server; while the server is down they are kept in the TaskStore and sent at the next
 * wall start. The store's apps, waiting ids, reported states, events and paths survive a new
 * provider instance, a reported state is kept once, and the Probe answers for files in the keys
 * folder.
 */
package com.xyz;

import com.xyz.helper.StatusLogger;
import com.xyz.model.DownloadTask;
import com.xyz.model.Item;
import com.xyz.provider.Probe;
import com.xyz.provider.ProbeProvider;
import com.xyz.provider.TaskStore;
import com.xyz.provider.TaskStoreProvider;
import com.xyz.stubs.AdServer;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StoreAndEventsTest extends AppWallTestBase {

	private static Item item(String tag) {
		Item i = new Item();
		i.type = 1;
		i.state = 3;
		i.data = "d" + tag;
		i.tag = tag;
		return i;
	}

	private static DownloadTask task(int id) {
		DownloadTask t = new DownloadTask();
		t.taskId = id;
		// Names follow the id; for example, task(103) has packageName com.example.app03.
		t.packageName = String.format("com.example.app%02d", id - 100);
		return t;
	}

	/**
	 * The first event the server received whose key holds value, or null if there is none.
	 */
	private JSONObject sent(String key, Object value) {
		for (Object o : server.events()) {
			if (value.equals(((JSONObject) o).opt(key))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/**
	 * The kept events' tags are sorted and joined, so the check ignores storage order; the result
	 * is "" when none are kept.
	 */
	private static String keptTags() {
		Item[] kept = SdkCore.store.listSummaries();
		String[] tags = new String[kept.length];
		for (int i = 0; i < kept.length; i++) {
			tags[i] = kept[i].tag;
		}
		Arrays.sort(tags);
		return String.join("", tags);
	}

	@Test
	public void eventsReachServerAndFailedOnesAreSentAtNextStart() throws Exception {
		startWall();
		waitFor(() -> sent("type", 0) != null);
		assertTrue(sent("type", 0).getString("data").startsWith(",5001,5002,"));
		StatusLogger.log(item("a"));
		waitFor(() -> sent("tag", "a") != null);
		JSONObject e = sent("tag", "a");
		assertEquals(1, e.getInt("type"));
		assertEquals(3, e.getInt("state"));
		assertEquals("da", e.getString("data"));

		// The restarted server takes the same port, so it matches the URL given to the library in
		// setUp.
		int port = URI.create(server.url()).getPort();
		server.stop();
		StatusLogger.log(item("b"));
		// With the server stopped, the send fails and the event is kept.
		waitFor(() -> keptTags().equals("b"));
		server = new AdServer(port);
		server.start();
		startWall();
		waitFor(() -> sent("tag", "b") != null);
		assertEquals("", keptTags());
	}

	@Test
	public void failedSendsAreKeptAndNotLost() throws Exception {
		SdkCore.init(app);
		server.stop();
		StatusLogger.log(item("a"));
		StatusLogger.log(item("b"));
		waitFor(() -> keptTags().equals("ab"));
		// Resending while the server is still down must leave exactly the two kept events, neither
		// dropped nor doubled.
		StatusLogger.logAll(SdkCore.store.listSummaries());
		waitFor(() -> SdkCore.store.listSummaries().length == 2);
		assertEquals("ab", keptTags());
	}

	@Test
	public void storeKeepsAcrossNewInstance() {
		TaskStore s = TaskStoreProvider.getInstance(app).getStore();
		s.saveTasks(new DownloadTask[] { task(101), task(102) });
		s.saveTask(task(103));
		s.saveTask(task(104));
		// Saving 103 again neither adds a fifth app nor repeats 103 in the waiting ids. 101 and
		// 102 went through saveTasks, so they are not waiting.
		s.saveTask(task(103));
		s.markReported(101, 2);
		s.saveSummaries(new Item[] { item("a") });
		s.setFilePath("f");
		s.setTempPath("t");
		// Clearing the provider singleton makes every read below go through a new store instance.
		TaskStoreProvider.instance = null;
		s = TaskStoreProvider.getInstance(app).getStore();
		assertEquals(4, s.listTasks().length);
		assertEquals("com.example.app02", s.findTask(102).packageName);
		assertEquals(103, s.findTaskByPackageName("com.example.app03").taskId);
		assertEquals("103,104", s.getWaitingIds());
		assertEquals("2", s.getReportedStates(101));
		assertEquals("da", s.listSummaries()[0].data);
		assertEquals("f", s.getFilePath());
		assertEquals("t", s.getTempPath());
		s.clearWaiting();
		assertEquals("", s.getWaitingIds());
		assertEquals(4, s.listTasks().length);
	}

	@Test
	public void reportedStateCountsOnce() {
		TaskStore s = TaskStoreProvider.getInstance(app).getStore();
		s.markReported(101, 2);
		s.markReported(101, 3);
		// The repeated 2 is skipped by the isReported check, which leaves the digits "23".
		s.markReported(101, 2);
		assertEquals("23", s.getReportedStates(101));
		assertTrue(s.isReported(101, 3));
		assertFalse(s.isReported(101, 4));
		assertEquals("", s.getReportedStates(102));
	}

	@Test
	public void probeAnswersForKeyFiles() throws Exception {
		File dir = new File(app.getFilesDir(), "keys");
		dir.mkdirs();
		Files.write(new File(dir, "k").toPath(), "abc".getBytes());
		Probe p = ProbeProvider.getInstance(app).getProbe();
		assertTrue(p.isPresent("k"));
		// getLength is the file's size, 3 bytes for "abc", and 0 for a key that has no file.
		assertEquals(3, p.getLength("k"));
		assertFalse(p.isPresent("x"));
		assertEquals(0, p.getLength("x"));
	}
}
