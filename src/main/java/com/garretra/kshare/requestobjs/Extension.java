/*
 * Holds a user's extended profile attributes read from a JSON object and round-trips them through
 * one raw JSON string. parseExtension saves the whole object's text in extension, reads each known
 * key with a fallback, and builds the nested SVGA bars, icon bar and icon list only when their
 * keys exist. It then calls parsePrivacyKey with a null key so that every privacy flag is
 * considered. putToJsonObject persists only that raw text, and parseFromJsonObject reads it back
 * and re-runs parseExtension, so the other fields are always rebuilt from the saved string rather
 * than stored one by one.
 */
package com.garretra.kshare.requestobjs;

import android.text.TextUtils;

import cn.symetix.gallavia.bean.IconBarBean;
import cn.symetix.gallavia.room.message.SvgaMessage;

import com.google.gson.Gson;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.utils.ULog;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Extension implements Serializable {
	/**
	 * Raw text of the last object given to parseExtension; it is the only field that
	 * putToJsonObject writes out.
	 */
	public String extension = null;
	public String fortune = null;
	public String peerage_icon = null;

	public String face_frame = null;
	public int peerage = 0;
	public int fortune_level = 0;
	public int fortune_score = 0;
	public int lowkey = 0;
	public int peerage_lowkey = 0;
	public int roomvip_lowkey = 0;
	/**
	 * The fans, follow, gift, gift-contrib, gift-recent, news-forward and msg flags below are set
	 * only through parsePrivacyKey, which keeps the current value when the key is absent.
	 */
	public int fans_lowkey = 0;
	public int follow_lowkey = 0;
	public int gift_lowkey = 0;
	public int gift_contrib_lowkey = 0;
	public int gift_recent_lowkey = 0;
	public int disable_news_forward = 0;
	public int play_full_song = 0;
	public int msg_lowkey = 0;
	public int vip = 0;
	public int vip_once = 0; //一次性会员
	public int vip_level = 0;
	public int vip_score = 0;
	public String vip_icon;
	public String flyid = null; // 进房上飞
	public String peerage_frame_id = null;
	public String bubble_id;  // 气泡ID
	public String frame_id = null; // 头像框ID
	public String frame_type = null;
	public String peerage_bar;
	public String peerage_bottom_bar;
	public String fansicon;
	public String frame_svga;
	public int frame_size;
	public String vip_icon_s;
	public String vip_name;
	public String fortune_icon;
	public String fortune_name;
	public String name_color;
	public String medal;
	public int disable_pr = 0;
	public SvgaMessage top_svga_bar;
	public IconBarBean iconBarBean;
	public SvgaMessage bottom_svga_bar;  // 房间内底部栏

	public ArrayList<String> iconlist;

	/**
	 * at_option and reply_option are also filled only by parsePrivacyKey.
	 */
	public int at_option;//@接收设置
	public int reply_option;//评论回复设置


	/**
	 * Overwrites fields in place. A missing key resets most fields to their fallback, but the
	 * three nested objects, iconlist, play_full_song and the privacy flags keep their previous
	 * values when their key is absent.
	 */
	public void parseExtension(JSONObject obj){
		if(obj == null){
			return;
		}

		try {
			// Stored before any field is read, so the full text is kept even if a later step
			// throws and the catch ends parsing early.
			extension = obj.toString();
			fortune= obj.optString("fortune", null);
			peerage_icon = obj.optString("peerage_icon", null);
			face_frame = obj.optString("face_frame", null);
			peerage = obj.optInt("peerage", 0);
			fortune_level = obj.optInt("fortune_level", 0);
			fortune_score = obj.optInt("fortune_score", 0);
			lowkey = obj.optInt("lowkey", 0);
			peerage_lowkey = obj.optInt("peerage_lowkey", 0);
			roomvip_lowkey = obj.optInt("roomvip_lowkey", 0);
			vip = obj.optInt("vip", 0);
			vip_once = obj.optInt("vip_once", 0);
			vip_level = obj.optInt("vip_level", 0);
			vip_score = obj.optInt("vip_score", 0);
			vip_icon = obj.optString("vip_icon", "http://static.example/starface/yy/vip/vip_1_o.png");
			// optString without a fallback yields an empty string for a missing key, so flyid and
			// bubble_id become "" rather than null, unlike frame_id below.
			flyid = obj.optString("flyid");
			bubble_id = obj.optString("bubble_id");

			frame_id = obj.optString("frame_id", null);
			peerage_frame_id = obj.optString("peerage_frame_id", null);
			frame_type = obj.optString("frame_type", null);
			peerage_bar =  obj.optString("peerage_bar", null);
			peerage_bottom_bar = obj.optString("peerage_bottom_bar", null);
			fansicon = obj.optString("fansicon", null);
			frame_svga = obj.optString("frame_svga", null);
			// frame_size falls back to 112 when missing, while the other int fields fall back to
			// 0.
			frame_size = obj.optInt("frame_size", 112);
			// These display strings fall back to "" instead of null.
			vip_icon_s = obj.optString("vip_icon_s","");
			vip_name = obj.optString("vip_name","");
			fortune_icon = obj.optString("fortune_icon","");
			fortune_name = obj.optString("fortune_name","");
			name_color = obj.optString("name_color","");
			medal = obj.optString("medal","");
			disable_pr = obj.optInt("disable_pr", 0);

			if (obj.has("top_svga_bar")) {
				top_svga_bar = new SvgaMessage();
				top_svga_bar.parseOut(obj.optJSONObject("top_svga_bar"));
			}

			if (obj.has("icon_bar")) {
				Gson gson = new Gson();
				// The icon_bar value is read as text and mapped by Gson onto IconBarBean; a
				// mapping failure jumps to the catch and skips the remaining steps.
				iconBarBean = gson.fromJson(obj.optString("icon_bar"), IconBarBean.class);
			}

			if (obj.has("bottom_svga_bar")) {
				bottom_svga_bar = new SvgaMessage();
				bottom_svga_bar.parseOut(obj.optJSONObject("bottom_svga_bar"));
			}

			if (obj.has("icons")) {
				Gson gson = new Gson();
				// Gson is given the raw ArrayList class, so element types follow the JSON values:
				// strings stay strings, and numbers become Double.
				iconlist = gson.fromJson(obj.optString("icons"), ArrayList.class);
			}

			if (obj.has("play_full_song")) {
				play_full_song = obj.optInt("play_full_song");
			}


			// A null key makes every block in parsePrivacyKey run, so every privacy flag present
			// in obj is applied.
			parsePrivacyKey(null, obj);
		} catch (Exception e) {

		}

		
	}

	/**
	 * Applies only the flags tied to key: a null key covers all of them, and each flag changes
	 * only if object has its field, otherwise it keeps its current value. For example,
	 * APIKey_USER_ENABLE_GIFT_LOWKEY with {"gift_lowkey":1,"msg_lowkey":1} sets gift_lowkey to 1
	 * and leaves msg_lowkey alone.
	 */
	public void parsePrivacyKey(APIKey key, final JSONObject object) {
		if (object == null) {
			return;
		}

		if (key == null ||
				key == APIKey.APIKey_USER_ENABLE_FANS_LOWKEY ||
				key == APIKey.APIKey_USER_DISABLE_FANS_LOWKEY) {
			if (object.has("fans_lowkey")) {
				fans_lowkey = object.optInt("fans_lowkey", fans_lowkey);
			}
		}

		if (key == null ||
				key == APIKey.APIKey_USER_DISABLE_FOLLOW_LOWKEY ||
				key == APIKey.APIKey_USER_ENABLE_FOLLOW_LOWKEY) {
			if (object.has("follow_lowkey")) {
				follow_lowkey = object.optInt("follow_lowkey", follow_lowkey);
			}
		}

		if (key == null ||
				key == APIKey.APIKey_USER_DISABLE_GIFT_LOWKEY ||
				key == APIKey.APIKey_USER_ENABLE_GIFT_LOWKEY) {
			if (object.has("gift_lowkey")) {
				gift_lowkey = object.optInt("gift_lowkey", gift_lowkey);
			}
		}

		if (key == null ||
				key == APIKey.APIKey_USER_DISABLE_MSG_LOWKEY ||
				key == APIKey.APIKey_USER_ENABLE_MSG_LOWKEY) {
			if (object.has("msg_lowkey")) {
				msg_lowkey = object.optInt("msg_lowkey", msg_lowkey);
			}
		}

		if (key == null ||
				key == APIKey.APIKey_USER_DISABLE_GIFT_RECENT_LOWKEY ||
				key == APIKey.APIKey_USER_ENABLE_GIFT_RECENT_LOWKEY) {
			if (object.has("gift_recent_lowkey")) {
				gift_recent_lowkey = object.optInt("gift_recent_lowkey", gift_recent_lowkey);
			}
		}

		if (key == null ||
				key == APIKey.APIKey_USER_DISABLE_GIFT_CONTRIB_LOWKEY ||
				key == APIKey.APIKey_USER_ENABLE_GIFT_CONTRIB_LOWKEY) {
			if (object.has("gift_contrib_lowkey")) {
				gift_contrib_lowkey = object.optInt("gift_contrib_lowkey", gift_contrib_lowkey);
			}
		}

		if (key == null ||
				key == APIKey.APIKEY_ENABLE_NEWS_FORWARD ||
				key == APIKey.APIKEY_DISABLE_NEWS_FORWARD) {
			if (object.has("disable_news_forward")) {
				disable_news_forward = object.optInt("disable_news_forward", disable_news_forward);
			}
		}

		if (key == null ||
				key == APIKey.APIKEY_USER_SET_AT_OPTION) {
			if (object.has("at_option")) {
				at_option = object.optInt("at_option", at_option);
			}
		}

		if (key == null ||
				key == APIKey.APIKEY_USER_SET_REPLY_OPTION) {
			if (object.has("reply_option")) {
				reply_option = object.optInt("reply_option", reply_option);
			}
		}
	}

	/**
	 * 只存储extension字段的信息
	 */
	public void putToJsonObject(JSONObject obj){
		if(obj == null){
			return;
		}
		
		try {
			// With org.json, putting a null value removes the mapping, so before any parse no
			// "extension" key is written.
			obj.put("extension", extension);
			ULog.out("putToJsonObject=" + extension);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 读取extension字段，再解析出各成员变量
	 */
	public void parseFromJsonObject(JSONObject obj){
		if(obj == null){
			return;
		}
		
		
		// A missing key gives null. Null or empty text skips parsing, so the other fields keep
		// whatever they held before.
		extension = obj.optString("extension", null);
		ULog.out("parseFromJsonObject=" + extension);
		try {
			if(!TextUtils.isEmpty(extension)){
				JSONObject extendedObject = new JSONObject(extension);
				// parseExtension replaces extension with this object's toString(), which may
				// reformat the stored text.
				parseExtension(extendedObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies only the four frame fields; everything else in the returned object keeps its own
	 * defaults.
	 */
	public cn.gallavia.blackbeauty.base.bean.Extension toKotlinExtension() {
		cn.gallavia.blackbeauty.base.bean.Extension ret = new cn.gallavia.blackbeauty.base.bean.Extension();
		ret.frame_type = this.frame_type;
		ret.face_frame = this.face_frame;
		ret.frame_svga = this.frame_svga;
		ret.setFrame_size(this.frame_size);
		return ret;
	}

	@Override
	public String toString() {
		// Prints only a subset of the fields; the privacy flags, iconlist and nested objects are
		// not included.
		return "Extension{" +
				"extension='" + extension + '\'' +
				", fortune='" + fortune + '\'' +
				", peerage_icon='" + peerage_icon + '\'' +
				", face_frame='" + face_frame + '\'' +
				", peerage=" + peerage +
				", fortune_level=" + fortune_level +
				", fortune_score=" + fortune_score +
				", lowkey=" + lowkey +
				", peerage_lowkey=" + peerage_lowkey +
				", roomvip_lowkey=" + roomvip_lowkey +
				", vip=" + vip +
				", vip_level=" + vip_level +
				", vip_score=" + vip_score +
				", vip_icon='" + vip_icon + '\'' +
				", frame_id=" + frame_id +
				'}';
	}
}
