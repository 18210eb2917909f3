package com.xyz.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.xyz.model.DownloadTask;
import com.xyz.model.Item;
import com.xyz.provider.TaskStore;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The TaskStore on one SharedPreferences file: the apps kept, the ids waiting for wifi, the
 * states reported per app, the events not sent yet, and the paths. Apps and events are kept as
 * JSON.
 */
public class PreferenceStore implements TaskStore {

	private static final String TASKS = "tasks";
	private static final String WAITING = "waiting";
	private static final String STATES = "states_";
	private static final String SUMMARIES = "summaries";
	private static final String FILE_PATH = "filePath";
	private static final String TEMP_PATH = "tempPath";
	private static final String TASK_STATUS = "taskStatus";

	private final SharedPreferences prefs;

	public PreferenceStore(Context context) {
		prefs = context.getSharedPreferences("com.xyz.store", Context.MODE_PRIVATE);
	}

	private JSONArray readArray(String key) {
		try {
			// A missing entry reads as an empty array; unparsable JSON throws
			// IllegalStateException instead of reading as empty.
			return new JSONArray(prefs.getString(key, "[]"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private List readTasks() {
		JSONArray a = readArray(TASKS);
		List list = new ArrayList();
		for (int i = 0; i < a.length(); i++) {
			// A non-object entry is handed to fromJson as null.
			list.add(DownloadTask.fromJson(a.optJSONObject(i)));
		}
		return list;
	}

	/**
	 * Adds the apps, each replacing a kept one with its taskId.
	 */
	@Override
	public synchronized void saveTasks(DownloadTask[] tasks) {
		List list = readTasks();
		for (int i = 0; i < tasks.length; i++) {
			// Matching goes through DownloadTask.equals; a matched app keeps its place in the
			// list, a new one is appended.
			int at = list.indexOf(tasks[i]);
			if (at >= 0) {
				list.set(at, tasks[i]);
			} else {
				list.add(tasks[i]);
			}
		}
		JSONArray a = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			a.put(((DownloadTask) list.get(i)).toJson());
		}
		// apply writes to disk later but updates the in-memory values at once, so the next read
		// here already sees them; synchronized keeps this read-modify-write whole.
		prefs.edit().putString(TASKS, a.toString()).apply();
	}

	@Override
	public synchronized DownloadTask[] listTasks() {
		List list = readTasks();
		return (DownloadTask[]) list.toArray(new DownloadTask[list.size()]);
	}

	@Override
	public synchronized DownloadTask findTask(int taskId) {
		List list = readTasks();
		for (int i = 0; i < list.size(); i++) {
			if (((DownloadTask) list.get(i)).taskId == taskId) {
				return (DownloadTask) list.get(i);
			}
		}
		return null;
	}

	/**
	 * The kept app whose packageName is pkg.
	 */
	@Override
	public synchronized DownloadTask findTaskByPackageName(String pkg) {
		List list = readTasks();
		for (int i = 0; i < list.size(); i++) {
			// A null pkg matches nothing.
			if (pkg != null && pkg.equals(((DownloadTask) list.get(i)).packageName)) {
				return (DownloadTask) list.get(i);
			}
		}
		return null;
	}

	/**
	 * Keeps the app and puts its id on the list of those waiting for wifi.
	 */
	@Override
	public synchronized void saveTask(DownloadTask task) {
		// saveTasks takes the same lock again, which Java allows on the thread that already holds
		// it.
		saveTasks(new DownloadTask[] { task });
		String id = String.valueOf(task.taskId);
		String waiting = getWaitingIds();
		// Commas on both sides match whole ids only: "3" is not found in "13,23" because ",13,23,"
		// has no ",3,".
		if (!("," + waiting + ",").contains("," + id + ",")) {
			// The first id is stored bare and later ones after a comma: "103", then "103,104".
			prefs.edit().putString(WAITING, waiting.length() == 0 ? id : waiting + "," + id).apply();
		}
	}

	/**
	 * The ids waiting for wifi, comma-joined ("" if none).
	 */
	@Override
	public synchronized String getWaitingIds() {
		return prefs.getString(WAITING, "");
	}

	/**
	 * Empties the list of ids waiting for wifi (and only that).
	 */
	@Override
	public synchronized void clearWaiting() {
		prefs.edit().remove(WAITING).apply();
	}

	/**
	 * Records state as reported for the app.
	 */
	@Override
	public synchronized void markReported(int id, int state) {
		if (!isReported(id, state)) {
			// States are appended as digits with no separator: 2 then 3 gives "23".
			prefs.edit().putString(STATES + id, getReportedStates(id) + state).apply();
		}
	}

	/**
	 * The states reported for the app, as digits ("" if none).
	 */
	@Override
	public synchronized String getReportedStates(int taskId) {
		return prefs.getString(STATES + taskId, "");
	}

	/**
	 * Whether state was reported for the app.
	 */
	@Override
	public synchronized boolean isReported(int taskId, int state) {
		return getReportedStates(taskId).contains(String.valueOf(state));
	}

	/**
	 * Replaces the kept events.
	 */
	@Override
	public synchronized void saveSummaries(Item[] summaries) {
		JSONArray a = new JSONArray();
		// A null array stores an empty list, dropping every kept event.
		for (int i = 0; summaries != null && i < summaries.length; i++) {
			a.put(summaries[i].toJson());
		}
		prefs.edit().putString(SUMMARIES, a.toString()).apply();
	}

	@Override
	public synchronized Item[] listSummaries() {
		JSONArray a = readArray(SUMMARIES);
		Item[] items = new Item[a.length()];
		for (int i = 0; i < items.length; i++) {
			items[i] = Item.fromJson(a.optJSONObject(i));
		}
		return items;
	}

	@Override
	public void setFilePath(String filePath) {
		prefs.edit().putString(FILE_PATH, filePath).apply();
	}

	@Override
	public String getFilePath() {
		// null until a path has been set.
		return prefs.getString(FILE_PATH, null);
	}

	@Override
	public void setTempPath(String path) {
		prefs.edit().putString(TEMP_PATH, path).apply();
	}

	@Override
	public String getTempPath() {
		return prefs.getString(TEMP_PATH, null);
	}

	@Override
	public void setTaskStatus(int status) {
		prefs.edit().putInt(TASK_STATUS, status).apply();
	}
}
