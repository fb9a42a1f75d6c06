/*
 * Holds the limits and option lists for one kind of red bag. createFromJson fills it from a JSON
 * object, and the getters read it back. Amount and count fields are plain values, with no check
 * that minimum, default and maximum are in order. The list getters return the item's own lists, so
 * a caller that changes them changes the item.
 */
package com.garretra.kshare.requestobjs;

import android.text.TextUtils;

import cn.symetix.gallavia.bean.SelectorOption;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedBagItem implements Serializable {
	private RedBagType type;
	
	private long min_amount;
	private int max_count;
	private long max_amount;
	private long default_amount;
	private int min_count;
	private int default_count;
	private long fly_msg_amount;
	private List<DurationItem> duration_list = new ArrayList<>();
	private List<String> comment_list = new ArrayList<>();       // 评论列表类别
	private ArrayList<SelectorOption> gift_type_list = new ArrayList<>();
	private ArrayList<SelectorOption> gift_options = new ArrayList<>();
	private ArrayList<SelectorOption> reply_options = new ArrayList<>();  // 回复选项
	
	
	/**
	 * Maps the server's "type" string to a kind of red bag; getValue gives the same lowercase
	 * string back.
	 */
	public enum RedBagType {
		ALL("all"),
		FANSGROUP("fansgroup"), // 粉丝团
		FAMILY("family"), // 派系
		FAMILYGROUP("familygroup");
		private String _mKey = "all";
		
		RedBagType(String key) {
			_mKey = key;
		}
		
		/**
		 * Matching ignores case. An empty or null key and any unknown key both give ALL, so lookup
		 * never returns null: "FansGroup" gives FANSGROUP and "vip" gives ALL.
		 */
		public static RedBagType getType(String key) {
			if (TextUtils.isEmpty(key)) {
				key = "all";
			}
			
			for (RedBagType type : RedBagType.values()) {
				if (type._mKey.equalsIgnoreCase(key)) {
					return type;
				}
			}
			return ALL;
		}
		
		public String getValue() {
			return _mKey;
		}
	}
	
	public RedBagType getType() {
		return type;
	}
	
	public void setType(RedBagType type) {
		this.type = type;
	}
	
	public long getMin_amount() {
		return min_amount;
	}
	
	public void setMin_amount(long min_amount) {
		this.min_amount = min_amount;
	}
	
	public int getMax_count() {
		return max_count;
	}
	
	public void setMax_count(int max_count) {
		this.max_count = max_count;
	}

	public List<DurationItem> getDuration_list() {
		return duration_list;
	}

	public void addDurationItem(DurationItem item) {
		duration_list.add(item);
	}

	public void addGiftOptionItem(SelectorOption item) {
		gift_options.add(item);
	}

	public void addGiftTypeItem(SelectorOption item) {
		gift_type_list.add(item);
	}

	public void addReplyOptionItem(SelectorOption item) {
		reply_options.add(item);
	}



	public List<String> getComment_list() {
		return comment_list;
	}

	public ArrayList<SelectorOption> getReply_options(){return reply_options;}

	public ArrayList<SelectorOption> getGift_type_list() {
		return gift_type_list;
	}

	public ArrayList<SelectorOption> getGift_options() {
		return gift_options;
	}

	public void addComment(String value) {
		comment_list.add(value);
	}

	public long getMax_amount() {
		return max_amount;
	}

	public void setMax_amount(long max_amount) {
		this.max_amount = max_amount;
	}

	public long getDefault_amount() {
		return default_amount;
	}

	public void setDefault_amount(long default_amout) {
		this.default_amount = default_amout;
	}

	public int getMin_count() {
		return min_count;
	}

	public void setMin_count(int min_count) {
		this.min_count = min_count;
	}

	public int getDefault_count() {
		return default_count;
	}

	public void setDefault_count(int default_count) {
		this.default_count = default_count;
	}

	public long getFly_msg_amount() {
		return fly_msg_amount;
	}

	public void setFly_msg_amount(long fly_msg_amount) {
		this.fly_msg_amount = fly_msg_amount;
	}

	/**
	 * A null object yields an item whose numbers are all zero, whose lists are empty and whose
	 * type is null, because setType is never reached.
	 */
	public static RedBagItem createFromJson(JSONObject json) {
		RedBagItem item = new RedBagItem();
		if (json == null) {
			return item;
		}
		item.setType(RedBagType.getType(json.optString("type")));
		// Missing numeric keys read as 0, with two exceptions. default_amount falls back to the
		// min_amount just parsed, so min_amount must be set first, and default_count falls back to
		// 10.
		item.setMin_amount(json.optLong("min_amount"));
		item.setMax_amount(json.optLong("max_amount"));
		item.setDefault_amount(json.optLong("default_amount", item.getMin_amount()));
		item.setMax_count(json.optInt("max_count"));
		item.setMin_count(json.optInt("min_count"));
		item.setDefault_count(json.optInt("default_count", 10));
		item.setFly_msg_amount(json.optLong("fly_msg_amount", 0));

		// Every array is optional. A null comment entry becomes an empty string rather than being
		// skipped, so the comments keep the positions they have in the source array.
		JSONArray array = json.optJSONArray("comment_list");
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				item.addComment(array.optString(i, ""));
			}
		}

		array = json.optJSONArray("duration_list");
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject data = array.optJSONObject(i);
				// Entries that are not JSON objects are skipped, so this list can be shorter than
				// the source array; a missing "value" reads as 0 and a missing name as an empty
				// string.
				if (data == null) continue;
				item.addDurationItem(new DurationItem(data.optInt("value"), data.optString("name")));
			}
		}

		array = json.optJSONArray("reply_options");
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject data = array.optJSONObject(i);
				if (data == null) continue;
				// The reply, gift type and gift option lists share one entry shape and read the
				// label from "option" rather than "name".
				item.addReplyOptionItem(new SelectorOption(data.optInt("value"), data.optString("option")));
			}
		}

		array = json.optJSONArray("gift_type_list");
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject data = array.optJSONObject(i);
				if (data == null) continue;
				item.addGiftTypeItem(new SelectorOption(data.optInt("value"), data.optString("option")));
			}
		}

		array = json.optJSONArray("gift_options");
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject data = array.optJSONObject(i);
				if (data == null) continue;
				item.addGiftOptionItem(new SelectorOption(data.optInt("value"), data.optString("option")));
			}
		}

		return item;
	}


    /**
     * One selectable duration: a numeric value with its display name.
     */
    public static class DurationItem implements Serializable{
		private int value;
		private String name;

		public DurationItem(int value, String name) {
			this.value = value;
			this.name = name;
		}

		public int getValue() {
			return value;
		}

		public void setValue(int value) {
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
