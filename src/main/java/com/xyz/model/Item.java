package com.xyz.model;

import org.json.JSONObject;

/**
 * One event reported to the ad server: 0 list shown, 1 app shown, or a download state.
 */
public class Item {

	public int type;
	public int state;
	public String data;
	public String tag;

	public static Item fromJson(JSONObject o) {
		Item i = new Item();
		i.type = o.optInt("type");
		i.state = o.optInt("state");
		// Absent strings stay null rather than empty.
		i.data = o.optString("data", null);
		i.tag = o.optString("tag", null);
		return i;
	}

	public JSONObject toJson() {
		JSONObject o = new JSONObject();
		try {
			// A null data or tag leaves its key out.
			o.put("type", type).put("state", state).put("data", data).put("tag", tag);
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
		return o;
	}
}
