/*
 * Holds a list of programme entries with id, title, begin and end times. getHotProgram sends the
 * request, and parse fills the list from a "titles" array; add, clear and count let callers manage
 * the list directly.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SimpleProgramList extends RequestObj {
	private List<SimpleProgram> mProgramList = new ArrayList<SimpleProgram>();

	public SimpleProgramList() {

	}

	public void getHotProgram() {
		doAPI(APIKey.APIKey_Hot_Program_Thumb);
	}

	public List<SimpleProgram> getList() {
		return mProgramList;
	}

	public int count() {
		return mProgramList.size();
	}

	public void clear() {
		mProgramList.clear();
	}

	public void add(SimpleProgram userinfo) {
		if (userinfo != null)
			mProgramList.add(userinfo);
	}

	/**
	 * 批量解析
	 * 
	 * @param data
	 */
	public void parse(JSONObject data) {
		// Without a "titles" key the current list is kept; with one, the list is cleared first, so
		// an empty or non-array value leaves it empty.
		if (data != null && data.has("titles")) {
			JSONArray titles = data.optJSONArray("titles");
			mProgramList.clear();
			if (titles != null && titles.length() != 0) {
				for (int i = 0; i < titles.length(); i++) {
					JSONObject titleItem = titles.optJSONObject(i);
					// Non-object entries are skipped; missing fields become empty strings through
					// optString.
					if (titleItem != null) {
						SimpleProgram parseSimpleTopicUserInfo = new SimpleProgram();

						parseSimpleTopicUserInfo.aid = titleItem.optString("aid");
						parseSimpleTopicUserInfo.title = titleItem
								.optString("title");
						parseSimpleTopicUserInfo.etime = titleItem
								.optString("etime");
						parseSimpleTopicUserInfo.btime = titleItem
								.optString("btime");
						mProgramList.add(parseSimpleTopicUserInfo);
					}
				}
			}
		}
	}

	public static class SimpleProgram {
		public String aid;
		public String title;
		public String btime;
		public String etime;
	}

}
