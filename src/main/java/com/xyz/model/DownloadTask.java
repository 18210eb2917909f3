/*
 * Holds one app as the server's JSON describes it. fromJson and toJson use the same keys, so a
 * task written by toJson and read back by fromJson is equal to the original. Identity is taskId
 * alone.
 */
package com.xyz.model;

import org.json.JSONObject;

/**
 * One app as the ad server lists it; copies are equal when their taskId is.
 */
public class DownloadTask {

	public int taskId;
	public int appId;
	/** How many apps the server has in all. */
	public int totalCount;
	public String packageName;
	/** The APK's URL. */
	public String url;
	public String title;
	public String name;
	public String author;
	public String description;
	public String iconUrl;
	/** Screenshot URLs joined by ';'. */
	public String screenshots;
	/** In KB. */
	public long size;

	public static DownloadTask fromJson(JSONObject o) {
		DownloadTask t = new DownloadTask();
		// opt getters never throw: a missing number becomes 0 and a missing string becomes null,
		// so all tasks read without a taskId equal one another.
		t.taskId = o.optInt("taskId");
		t.appId = o.optInt("appId");
		t.totalCount = o.optInt("totalCount");
		t.packageName = o.optString("packageName", null);
		t.url = o.optString("url", null);
		t.title = o.optString("title", null);
		t.name = o.optString("name", null);
		t.author = o.optString("author", null);
		t.description = o.optString("description", null);
		t.iconUrl = o.optString("iconUrl", null);
		t.screenshots = o.optString("screenshots", null);
		t.size = o.optLong("size");
		return t;
	}

	public JSONObject toJson() {
		JSONObject o = new JSONObject();
		try {
			// org.json's put with a null value removes the key rather than storing it, so absent
			// strings stay absent and read back as null.
			o.put("taskId", taskId).put("appId", appId).put("totalCount", totalCount)
					.put("packageName", packageName).put("url", url).put("title", title)
					.put("name", name).put("author", author).put("description", description)
					.put("iconUrl", iconUrl).put("screenshots", screenshots).put("size", size);
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	@Override
	public boolean equals(Object o) {
		// equals and hashCode both use only taskId, so copies from different pages collapse into
		// one in sets and maps even if their other fields differ.
		return o instanceof DownloadTask && ((DownloadTask) o).taskId == taskId;
	}

	@Override
	public int hashCode() {
		return taskId;
	}
}
