/*
 * Models a content page built from Item entries plus page-level settings such as title, url and
 * data type. refresh picks the request: APIKey_GUACHANG_ITEM when accessByItem is true, otherwise
 * the key for mAPIType. parseOut fills each Item from JSON, and isSupport checks it against the
 * SUPPORT table of data-type codes; getItem turns the page-level fields into a standalone Item.
 * SHOW_LIMIT_TYPE and AppendParamType map strings to enum values ignoring case, and fall back to
 * LIMIT_NO and NO_SUPPORT.
 */
package com.garretra.kshare.requestobjs;

import android.text.TextUtils;

import cn.symetix.gallavia.room.message.User;

import com.garretra.kshare.API.APIKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuangChang extends RequestObj implements Serializable {
	public static final String GUANGCHANG_ADV = "adv";
	public static final String GUANGCHANG_SQUARE = "square";
	public static final String GUANGCHANG_SQUARE_TOP = "square_top";
	public static final String GUANGCHANG_SQUARE_ITEM = "square_item";
	
	/**
	 * Holds the data-type codes that isSupport accepts; order does not matter because the check is
	 * a linear scan. The array is public, static and not final, so a change to it affects every
	 * Item.
	 */
	public static int[] SUPPORT = {1,2,4,5,6,7,10,11,12,13,14,15,16,18,20,21,22,24,25,27,28,29,32,99,
		33,34,35,36,37,39,40,41,42,43,45,46,48,49,50,51,52,53,54,55,57,58,59,60,61,62,63,64,65,66,67,68,69,70,72,
		74,75,77,78,79,80,81,82,83,84,98,100,108,111,114,115,116,117,118,119,120,121,200,201,202,203,204,205,208,
		209,210,211, 112, 113,
		206, 207, 85};
	
	private static final long serialVersionUID = -455287172609888683L;
	public int total;
	public int rows;
	public int columns;
	public int select;
	public String mType;
	public String mTitle;
	public String url;
	public String mViewType;
	public String access_type;
	public String data_type;
	public String image;
	public int islurkrun;
	/**
	 * When true, refresh ignores mAPIType and always requests APIKey_GUACHANG_ITEM.
	 */
	public boolean accessByItem = false;
	public Item mItem = null;
	public enum GUANGCHANG_TYPE {
		GUANGCHANG_MAIN,
		GUANGCHANG_TOP
	}
	
	public GUANGCHANG_TYPE mAPIType;
	
	public List<Item> itemList = new ArrayList<GuangChang.Item>();
	
	public GuangChang() {
		accessByItem = false;
		mAPIType = GUANGCHANG_TYPE.GUANGCHANG_MAIN;
	}

	public GuangChang(GUANGCHANG_TYPE type) {
		accessByItem = false;
		mAPIType = type;
	}
	
	public GuangChang(boolean item) {
		accessByItem = item;
		mAPIType = GUANGCHANG_TYPE.GUANGCHANG_MAIN;		
	}
	
	public void add(Item i) {
		itemList.add(i);
	}
	
	/**
	 * Copies the page's access fields into a new Item, mapping data_type to datatype and mViewType
	 * to view_type. Fields not set here keep Item's defaults. Assigning to the returned Item's
	 * fields leaves this object's fields unchanged.
	 */
	public Item getItem() {
		Item it = new Item();
		it.access_type = access_type;
		it.datatype = data_type;
		it.islurkrun = islurkrun;
		it.title = mTitle;
		it.url = url;
		it.view_type = mViewType;
		return it;
	}
	
	public static enum PlayMode {
		sequential, loop, random
	};

	public enum SHOW_LIMIT_TYPE {
		LIMIT_ROOM("room"), 
		LIMIT_TOPIC("topic"),
		LIMIT_DEVICE("device"),
		LIMIT_NO("none");
		
		private String key = "none";
		private SHOW_LIMIT_TYPE (String k) {
			key = k;
		}
		
		public String getValue() {
			return key;
		}
		
		/**
		 * Matches each value's key ignoring case, so "ROOM" gives LIMIT_ROOM. A null, empty or
		 * unknown string gives LIMIT_NO.
		 */
		public static SHOW_LIMIT_TYPE getLimitType(String key) {
			if (!TextUtils.isEmpty(key)) {
				for (SHOW_LIMIT_TYPE type: SHOW_LIMIT_TYPE.values()) {
					if (key.equalsIgnoreCase(type.getValue())) {
						return type;
					}
				}
			}
			
			return LIMIT_NO;
		}
	}

	public static class Content implements Serializable {
		public String topic;
		public String songname;
		public String tid;
		public String id_max;
		public String roottid;
		@Override
		public String toString() {
			return "Content{" +
					"topic='" + topic + '\'' +
					", songname='" + songname + '\'' +
					", tid='" + tid + '\'' +
					", id_max='" + id_max + '\'' +
					", roottid='" + roottid + '\'' +
					'}';
		}
	}
	public static class ActionParams implements Serializable{
		public String uid;
	}

	public static class Item implements Serializable {
		public enum AppendParamType {
			UID("uid"), 
			PASSWORD("password"),
			SIG("sig"),
			NO_SUPPORT("__xxx__");		
			
			private String key;
			private AppendParamType (String k) {
				key = k;
			}
			
			public String getKey() {
				return key;
			}
			
			/**
			 * Uses the same lookup as getLimitType. A null, empty or unmatched key gives
			 * NO_SUPPORT, which parseOut leaves out of mMoreAppendParams.
			 */
			public static AppendParamType getType(String k) {
				if (!TextUtils.isEmpty(k)) {
					for (AppendParamType type: AppendParamType.values()) {
						if (type.key.equalsIgnoreCase(k)) {
							return type;
						}
					}
				}
				
				return NO_SUPPORT;
			}
		}
		
		private static final long serialVersionUID = 8250246573250032281L;
		public long ts;
		public int gid;
		public String tid = "";
		public String aid;
		/**
		 * from and to start as empty User objects, so they are non-null even when parseOut finds
		 * no from or to data.
		 */
		public User from = new User();
		public User to = new User();
		public String datatype = "";
		public String access_type = "";
		public String title = "";
		public String subTitle = "";
		public String image = "";
		public String icon = "";
		public String url = "";
		public String keywords = "";
		public String view_type = "";
		public boolean isClose = false;
		public int intentFlag = 0;
		public String mContents = "";
		public String members = "";
		public String description = "";
		public String starttime = "";
		public String endtime = "";
		public String autoFocus = "";
		public String zone;
		public String share_title;
		public String share_desc;
		public String share_imgUrl;
		public int showCount = 0;                                  // 显示的次数
		public String share_channel;
		public String showLimit;
		public SHOW_LIMIT_TYPE showLimitType;                  // 限制显示的类型
		public boolean showTitle = true;                        // 是否显示title
		public int orientation = 0;                             // 活动视图旋转角度
		public String source;
		public String subpagename;
		public Content content;
		/**
		 * Stays null until parseOut meets a non-empty append_param array.
		 */
		public List<AppendParamType> mMoreAppendParams = null; // 向url追加的参数
		public String bzid;
		public String duration;  					//---gift item---
		public String rid;  						//---gift item---
		public String touid;
		public String tonickname;
		public String money;
		public int giftcount;  						//---gift item---
		public int tabpage;  					//---gift item---
		public String viewSize;
		public String need_verify_weixin;
		public int islurkrun;
		public int acHashCode;
		public PlayMode playmode;
		
		public String stid;
		public String channel;
		public String req_id;
		public String game_content;
		
		public String titleTransparent;			//标题是否透明 ： 1 ： 透明   0 ：不透明
		public String bubble_id;  //需要弹出气泡的控件id
		public String activityid;
		public String subaction; // 插件小按钮
		public String uid;
		public ActionParams actionParams;
		public String actionParamsStr;
		public String needAuth;			 // 是否需要认证
		public String authSkipResult;     // 跳过认证的结果
		public String agreement;			// 协议url
		public boolean instaceDialog;		// 打开而不是加入队列
		
		/**
		 * A datatype that does not parse as an integer falls back to 100, which is in SUPPORT, so
		 * it counts as supported. "3" parses to 3, which is absent from SUPPORT, so it does not.
		 */
		public boolean isSupport() {
			int current = 100;
			
			try {
				current = Integer.parseInt(datatype);
			} catch (Exception e) {
			}
			
			for (int i = 0; i < SUPPORT.length; i++) {
				if (current == SUPPORT[i]) {
					return true;
				}
			}
			return false;
		}
		
		/**
		 * Appends keywords straight onto url with no separator, so url "a" and keywords "b" give
		 * "ab". An empty url gives null even when keywords is set.
		 */
		public String getAccessUrl() {
			if (TextUtils.isEmpty(url)) {
				return null;
			}

			if (TextUtils.isEmpty(keywords)) {
				return url;
			} else {
				return url + keywords;
			}
		}
		
		/**
		 * Overwrites most fields from json and uses fallbacks for absent keys. data_type falls
		 * back to "100", which isSupport accepts, and show_limit falls back to "none", which maps
		 * to LIMIT_NO.
		 */
		public void parseOut(JSONObject json) {
			title = json.optString("title", "");
			image = json.optString("image", "");
			icon = json.optString("icon", "");
			url = json.optString("url", "");
			datatype = json.optString("data_type", "100");
			access_type = json.optString("access_type", "");
			keywords = json.optString("keywords", "");
			view_type = json.optString("view_type", "");
			subTitle = json.optString("subtitle", "");
			mContents = json.optString("contents", "");
			members = json.optString("members", "");
			description = json.optString("description", "");
			// When desc is present it wins, and the description value read just before is its
			// fallback.
			if (json.has("desc")) {
				description = json.optString("desc", description);
			}
			
			starttime = json.optString("starttime", "");
			endtime = json.optString("endtime", "");
			share_title = json.optString("share_title", "");
			share_desc = json.optString("share_desc", "");
			share_imgUrl = json.optString("share_imgUrl", "");
			share_channel = json.optString("share_channel", "");
			aid = json.optString("aid", "");
			touid = json.optString("touid","");
			tonickname = json.optString("tonickname","");
			ts = json.optLong("ts", 0);
			gid = json.optInt("gid", 0);
			tid = json.optString("tid", "");
			viewSize = json.optString("view_size", "");
			showCount = json.optInt("show_count", 0);
			
			showLimit = json.optString("show_limit", "none");
			showLimitType = SHOW_LIMIT_TYPE.getLimitType(showLimit);
			
			//---gift 
			if(json.has("content")){
				// content is replaced only when the key holds a JSON object; otherwise the earlier
				// Content stays.
				JSONObject con = json.optJSONObject("content");
				if(con!=null){
					this.content = new Content();
					this.content.topic = con.optString("topic");
					this.content.songname = con.optString("songname");
					this.content.tid = con.optString("tid");
					this.content.id_max = con.optString("id_max");
					this.content.roottid = con.optString("roottid");
				}
			}
			this.bzid = json.optString("bzid", "");
			
			// getJSONObject throws when a key is missing or not an object, and the exception skips
			// the rest of the block, so a missing from also leaves to unparsed.
			try {
				from.parseUser(json.getJSONObject("from"));
				to.parseUser(json.getJSONObject("to"));
			} catch (JSONException e) {
			}
			
			// The list is rebuilt only for a non-empty array, so without one it keeps its earlier
			// value (null at first). An array holding only unknown names yields an empty list.
			JSONArray array = json.optJSONArray("append_param");
			if (array != null && array.length() > 0) {
				mMoreAppendParams = new ArrayList<GuangChang.Item.AppendParamType>();
				for (int i = 0; i < array.length(); i++) {
					AppendParamType type = AppendParamType.getType(array.optString(i));
					if (type != AppendParamType.NO_SUPPORT) {
						mMoreAppendParams.add(type);
					}
				}
			}
			
			this.duration = json.optString("duration");
			this.rid = json.optString("rid");
			giftcount = json.optInt("giftcount");
			
			showTitle = json.optBoolean("showtitle", true);
			orientation = json.optInt("orientation", 0);
			titleTransparent = json.optString("title_transparent", "");
			bubble_id = json.optString("bubble_id", "");
			activityid = json.optString("activityid", "");
			subaction = json.optString("subaction", "");
			uid = json.optString("uid", "");
			this.authSkipResult = json.optString("auth_skip_result");
			this.agreement = json.optString("agreement");
			// Only the exact string "1" sets instaceDialog; any other value or a missing key
			// clears it.
			this.instaceDialog = "1".equals(json.optString("instance_dialog"));
		}

		@Override
		public String toString() {
			return "Item{" +
					"ts=" + ts +
					", gid=" + gid +
					", tid='" + tid + '\'' +
					", from=" + from +
					", to=" + to +
					", datatype='" + datatype + '\'' +
					", access_type='" + access_type + '\'' +
					", title='" + title + '\'' +
					", subTitle='" + subTitle + '\'' +
					", image='" + image + '\'' +
					", icon='" + icon + '\'' +
					", url='" + url + '\'' +
					", keywords='" + keywords + '\'' +
					", view_type='" + view_type + '\'' +
					", isClose=" + isClose +
					", intentFlag=" + intentFlag +
					", mContents='" + mContents + '\'' +
					", members='" + members + '\'' +
					", description='" + description + '\'' +
					", autoFocus='" + autoFocus + '\'' +
					", mMoreAppendParams=" + mMoreAppendParams +
					", suport=" + Arrays.toString(SUPPORT) +
					", content=" + content +
					'}';
		}
	}
	
	/**
	 * Unlike GiftList.refresh, this does not empty itemList before issuing the request.
	 */
	public void refresh() {
		if (accessByItem) {
			doAPI(APIKey.APIKey_GUACHANG_ITEM);
		} else {
			switch (mAPIType) {
			case GUANGCHANG_MAIN:
				doAPI(APIKey.APIKey_GUACHANG);
				break;
			case GUANGCHANG_TOP:
				doAPI(APIKey.APIKey_Category_TopList);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Prints each Item through its own toString and leaves out image and islurkrun.
	 */
	@Override
	public String toString() {
		return "GuangChang [" +
				"total=" + total +
				", rows=" + rows +
				", columns=" + columns +
				", select=" + select +
				", mType=" + mType +
				", mTitle=" + mTitle +
				", url=" + url +
				", mViewType=" + mViewType +
				", access_type=" + access_type +
				", data_type=" + data_type +
				", accessByItem=" + accessByItem +
				", mItem=" + mItem +
				", mAPIType=" + mAPIType +
				", itemList=" + itemList +
				"]";
	}
}
