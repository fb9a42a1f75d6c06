/*
 * Caches level beans keyed by level number in one shared instance. getLevelInfo() and
 * initGetLevelInfo issue the level image list request. parseIn adds the static tag as the "tag"
 * parameter on the first URL. parseOut rebuilds the map with one LevelBean for each key of the
 * reply's "result" object.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.bean.LevelBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LevelResInfoObj extends RequestObj implements RequestObjParse {
	private static LevelResInfoObj mInstance = new LevelResInfoObj();
	/**
	 * Shared by every request and read when parameters are built, so it must be set before the
	 * request goes out.
	 */
	public static String tag;

	public static LevelResInfoObj getInstance() {
		return mInstance;
	}

	public static void initGetLevelInfo() {
		mInstance.getLevelInfo();
	}

	private HashMap<String, LevelBean> LevelInfos = new HashMap<String, LevelBean>();

	public void getLevelInfo() {
		doAPI(APIKey.APIKEY_LEVEL_IMGLIST);
	}

	/**
	 * Looks the level up by its decimal text, so 12 finds key "12"; returns null before any reply
	 * or for an unknown level.
	 */
	public LevelBean getLevelInfo(int level) {
		LevelBean ret = null;
		if (null != LevelInfos) {
			ret = LevelInfos.get(String.valueOf(level));
		}
		return ret;
	}

	@Override
	public void parseIn(APIKey key, List<KURL> urls, Object in) {
		KURL url = urls.get(0);
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("tag", tag);
		url.getParameter.putAll(parameter);
	}

	@Override
	public void parseOut(APIKey key, Object out) {
		try {
			JSONObject jsonObject;
			if (out instanceof String) {
				jsonObject = new JSONObject((String) out);
			} else {
				jsonObject = (JSONObject) out;
			}
			if (parseError(jsonObject))
				return;
			if (jsonObject.has("result")) {
				JSONObject result = jsonObject.optJSONObject("result");
				if (result == null) {
					return;
				}
				Iterator<String> it = result.keys();
				if (it == null) {
					return;
				}
				// The map is cleared only after a non-null result object is found, so an error
				// reply or a missing result keeps the previous cache.
				LevelInfos.clear();
				while (it.hasNext()) {
					String levelKey = it.next();
					JSONObject levelObject = result.optJSONObject(levelKey);
					LevelInfos.put(levelKey, LevelBean.parseJson(levelObject));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
