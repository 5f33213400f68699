/*
 * Holds the source ordering for one ad slot and a weight per source, with 2000 as the weight for
 * anything unknown. load reads the per-slot JSON that StrategyPuller caches. If there is no cache
 * or it fails to parse, load builds a default list: two sources offline, or six when online.
 */
package com.duapps.ad.c.strategy;

import android.content.Context;
import android.text.TextUtils;

import com.duapps.ad.base.AdPrefs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SrcPriorityConfig implements Serializable {

	public int slotId;
	public List<String> priority = new ArrayList<String>();
	public Map<String, Long> weights = new HashMap<String, Long>();

	public long getWeight(String srcPkgName) {
		// Sources absent from the map, including ones not in priority, get the default 2000.
		return weights.containsKey(srcPkgName) ? weights.get(srcPkgName) : 2000L;
	}

	public static SrcPriorityConfig fromJson(JSONObject json) {
		SrcPriorityConfig config = new SrcPriorityConfig();
		config.slotId = json.optInt("sid");
		JSONArray priorityArray = json.optJSONArray("priority");
		if (priorityArray != null && priorityArray.length() > 0) {
			for (int i = 0, length = priorityArray.length(); i < length; i++) {
				config.priority.add(priorityArray.optString(i));
			}
		}
		JSONObject weightJson = json.optJSONObject("wt");
		// Weights are filled only for names in priority. When "wt" is missing, or lacks a name,
		// that name gets 2000.
		for (String srcPkg : config.priority) {
			config.weights.put(srcPkg, weightJson != null ? weightJson.optLong(srcPkg, 2000L) : 2000L);
		}

		return config;
	}

	public static SrcPriorityConfig load(Context context, int slot, boolean isOnline) {
		//读缓存，再读默认
		String rawConfig = AdPrefs.getCachedPriority(context, slot);
		// An empty cache or malformed JSON both fall through to createDefault, so callers always
		// get a config back.
		try {
			if (!TextUtils.isEmpty(rawConfig)) {
				return fromJson(new JSONObject(rawConfig));
			}
		} catch (JSONException e) {
		}

		return createDefault(slot, isOnline);
	}

	public static SrcPriorityConfig createDefault(int slot, boolean isOnline) {
		SrcPriorityConfig config = new SrcPriorityConfig();
		config.slotId = slot;
		final List<String> priority = new ArrayList<String>(2);
		config.priority = priority;
		priority.add("facebook");
		priority.add("download");
		// Online adds four more sources after the two base ones, and each gets weight 2000 below.
		if (isOnline) {
			priority.add("admob");
			priority.add("dlh");
			priority.add("online");
			priority.add("inmobi");
		}

		final Map<String, Long> weights = new HashMap<String, Long>(2);
		config.weights = weights;
		weights.put("facebook", 2000L);
		weights.put("download", 2000L);
		if (isOnline) {
			weights.put("dlh", 2000L);
			weights.put("inmobi", 2000L);
			weights.put("online", 2000L);
			weights.put("admob", 2000L);
		}

		return config;
	}
}
