/*
 * Stores a WeiBo post as a row of two columns: its id and a JSON string holding its fields.
 * deconstruct serializes through putWeiboToJson, which recurses into the reply, combined and
 * record topic posts and stores each as a nested JSON string. build parses that string back
 * through getWeiboFromJson, which recurses the same way, so keys written by one must match keys
 * read by the other. buildOld yields null for every cursor.
 */
package cn.symetix.gallavia.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboDatabaseBuilder extends DatabaseBuilder<WeiBo> {
	
	private static final String TRACK_ID = "song_id";
	private static final String TRACK_STREAM = "song_stream";

	@Override
	public WeiBo build(Cursor cursor) {
		// getColumnIndex returns -1 for a column missing from the projection.
		int track_id = cursor.getColumnIndex(TRACK_ID);
		int track_stream = cursor.getColumnIndex(TRACK_STREAM);
		// An index of 0 is also rejected, so the stream column must not be the first column of the
		// query's projection.
		if (track_stream <= 0) {
			return null;
		}
		WeiBo item = new WeiBo();
	 	// getWeiboFromJson fills the passed item in place. If parsing throws partway, the row
	 	// is treated as unreadable and null is returned.
	 	try {
			item = getWeiboFromJson(item, cursor.getString(track_stream));
			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	 	
	 	// The id from its own column overwrites any tid parsed from the JSON.
	 	item.tid = cursor.getString(track_id);
		return item;
	}

	/**
	 * Produces the two-column row that build reads back; the post's fields travel only inside the
	 * JSON text.
	 */
	@Override
	public ContentValues deconstruct(WeiBo weibo) {
		ContentValues values = new ContentValues();
		values.put(TRACK_ID, weibo.tid);
		values.put(TRACK_STREAM, putWeiboToJson(weibo));
		return values;
	}
	
	/**
	 * putOpt skips null values, so null fields are simply absent from the JSON and fall back to
	 * defaults on read. If a JSONException occurs, the JSON built up to that point is still
	 * returned.
	 */
	private String putWeiboToJson(WeiBo weibo) {
		JSONObject json = new JSONObject();
		try {
			json.putOpt("tid", weibo.tid);
			json.putOpt("uid", weibo.uid);
			json.putOpt("username", weibo.username);
			json.putOpt("content", weibo.content);
			json.putOpt("type", weibo.type);
			json.putOpt("replys", weibo.replys);
			json.putOpt("forwards", weibo.forwards);
			json.putOpt("totid", weibo.totid);
			json.putOpt("nickname", weibo.nickname);
			// The full name is written under "full"; on read a missing "full" falls back to the
			// nickname.
			json.putOpt("full", weibo.getFullName());
			json.putOpt("addtime", weibo.addtime);
			json.putOpt("from_string", weibo.from_string);
			json.putOpt("is_vote", weibo.is_vote);
			json.putOpt("face_url", weibo.face_url);
			json.putOpt("face", weibo.getFace());
			json.putOpt("validate", weibo.validate);
			json.putOpt("level", weibo.level);
			json.putOpt("face_original", weibo.face_original);
			json.putOpt("face_small", weibo.face_small);
			json.putOpt("cover_img", weibo.cover_img);
			json.putOpt("gender_ta", weibo.gender_ta);
			json.putOpt("gender", weibo.gender);
			json.putOpt("song_singer", weibo.song_singer);
			json.putOpt("fcid", weibo.fcid);
			json.putOpt("bzid", weibo.bzid);
			json.putOpt("song_name", weibo.song_name);
			json.putOpt("real_content", weibo.real_content);
			// The nested post is stored as a JSON string, not an object; getWeiboFromJson reads it
			// with optString and parses it again.
			if(weibo.replyTo != null) {
				json.putOpt("replyto_weibo", putWeiboToJson(weibo.replyTo));
			}
			json.putOpt("isfavorited", weibo.isfavorited);
			json.putOpt("song_url", weibo.song_url);
			json.putOpt("songpic_url", weibo.songpic_url);
			json.putOpt("lyrc_url", weibo.lyrc_url);
			json.putOpt("fc_url", weibo.fc_url);
			json.putOpt("listened_count", weibo.listend_count);
			json.putOpt("liked_count", weibo.liked_count);
			json.putOpt("like", weibo.like);
			if (weibo.atUsers != null) {
				// The atUsers map is written as a JSON object of string pairs, read back key by
				// key at the end of getWeiboFromJson.
				json.putOpt("at_users", new JSONObject(weibo.atUsers));
			}
			json.putOpt("is_invite", weibo.isinvite);
			json.putOpt("hc_count", weibo.hc_count);
			json.putOpt("yqid", weibo.yq_id);
			
			if(weibo.combinedTo != null) {
				json.putOpt("combined_topics", putWeiboToJson(weibo.combinedTo));
			}
			json.putOpt("is_record_topic", weibo.is_record_topic);
			if(weibo.record_yq_topic != null) {
				json.putOpt("record_yq_topic", putWeiboToJson(weibo.record_yq_topic));
			}
			
			json.putOpt("fanchang_type", weibo.fanchang_type);
			json.putOpt("isdeleted", weibo.isdeleted);
			json.putOpt("signature", weibo.signature);
			json.putOpt("fans_count", weibo.fans_count);
			
			if (weibo.song != null) {
				// Read back as new JSONObject(optString("song")), which accepts both a JSON object
				// and a string holding one.
				json.putOpt("song", weibo.song.toJson());
			}
			if (weibo.fanchangSong != null) {
				json.putOpt("fanchangSong", weibo.fanchangSong.toJson());
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	/**
	 * Fills the given item in place and returns it. Most fields default to the item's current
	 * value when their key is missing; uid defaults to "-1" and is_record_topic to 0 instead.
	 * Throws JSONException if str, or any nested post or song string, is not a JSON object.
	 */
	private WeiBo getWeiboFromJson(WeiBo item, String str) throws JSONException {
		JSONObject jo = new JSONObject(str);
		item.tid = jo.optString("tid", item.tid);
		item.uid = jo.optString("uid", "-1");
		item.username = jo.optString("username", item.username);
		item.content = jo.optString("content", item.content);
		item.type = jo.optString("type", item.type);
		item.replys = jo.optString("replys", item.replys);
		item.forwards = jo.optString("forwards", item.forwards);
		item.totid = jo.optString("totid", item.totid);
		item.nickname = jo.optString("nickname", item.nickname);
		// Uses the nickname just parsed above as the default, so a missing "full" makes the full
		// name equal the nickname.
		item.setFullName(jo.optString("full", item.nickname));
		item.addtime = jo.optString("addtime", item.addtime);
		item.from_string = jo.optString("from_string", item.from_string);
		item.is_vote = jo.optString("is_vote", item.is_vote);
		item.face_url = jo.optString("face_url", item.face_url);
		item.setFace(jo.optString("face", item.getFace()));
		item.validate = jo.optString("validate", item.validate);
		item.level = jo.optString("level", item.level);
		item.face_original = jo.optString("face_original", item.face_original);
		item.face_small = jo.optString("face_small", item.face_small);
		item.cover_img = jo.optString("cover_img", item.cover_img);
		item.gender_ta = jo.optString("gender_ta", item.gender_ta);
		// optInt also accepts numeric strings, so "1" and 1 both give 1.
		item.gender = jo.optInt("gender", item.gender);
		item.song_singer = jo.optString("song_singer", item.song_singer);
		item.fcid = jo.optString("fcid", item.fcid);
		item.bzid = jo.optString("bzid", item.bzid);
		item.song_name = jo.optString("song_name", item.song_name);
		item.real_content = jo.optString("real_content", item.real_content);
		
		if(jo.has("replyto_weibo")) {
			item.replyTo = new WeiBo() ;
			// Each nested post starts from a fresh WeiBo, so it inherits no values from the outer
			// item.
			item.replyTo = getWeiboFromJson(item.replyTo, jo.optString("replyto_weibo"));
		}
		item.isfavorited = jo.optBoolean("isfavorited", item.isfavorited);
		item.song_url = jo.optString("song_url", item.song_url);
		item.songpic_url = jo.optString("songpic_url", item.songpic_url);
		item.lyrc_url = jo.optString("lyrc_url", item.lyrc_url);
		item.fc_url = jo.optString("fc_url", item.fc_url);
		item.listend_count = jo.optString("listened_count", item.listend_count);
		item.liked_count = jo.optString("liked_count", item.liked_count);
		// putWeiboToJson writes "like" and "at_users"; when absent, the item keeps its like value
		// and gets an empty atUsers map.
		item.like = jo.optString("like", item.like);
		item.isinvite = jo.optString("is_invite", item.isinvite);
		item.hc_count = jo.optString("hc_count", item.hc_count);
		item.yq_id = jo.optString("yqid", item.yq_id);
		if(jo.has("combined_topics")) {
			item.combinedTo = new WeiBo() ;
			item.combinedTo = getWeiboFromJson(item.combinedTo, jo.optString("combined_topics"));
		}
		// Defaults to 0 rather than to the item's value, so a record topic without the flag is
		// never decoded.
		item.is_record_topic = jo.optInt("is_record_topic", 0);
		// The nested topic is decoded only when the flag is 1 and the key is present.
		if(item.is_record_topic == 1 && jo.has("record_yq_topic")) {
			item.record_yq_topic = new WeiBo();
			item.record_yq_topic = getWeiboFromJson(item.record_yq_topic, jo.optString("record_yq_topic"));
		}
		
		item.fanchang_type = jo.optInt("fanchang_type", item.fanchang_type);
		item.isdeleted = jo.optBoolean("isdeleted", item.isdeleted);
		item.signature = jo.optString("signature", item.signature);
		item.fans_count = jo.optString("fans_count", item.fans_count);
		
		if (jo.has("song")) { 
			item.song = new Song();
			item.song = (Song)item.song.fromJson(Session.SessionCacheType.Channel4Download, new JSONObject(jo.optString("song")));
			// aspect_ratio is not read from the JSON here, so the song gets whatever value the
			// item already holds.
			item.song.aspect_ratio = item.aspect_ratio;
		}
		
		if (jo.has("fanchangSong")) { 
			item.fanchangSong = new Song();
			item.fanchangSong = (Song)item.fanchangSong.fromJson(Session.SessionCacheType.Channel4Download, new JSONObject(jo.optString("fanchangSong")));
			item.fanchangSong.aspect_ratio = item.aspect_ratio;
		}
		// atUsers is always replaced with a new map, even when "at_users" is absent.
		item.atUsers = new HashMap<String, String>();
		JSONObject ats = jo.optJSONObject("at_users");
		if(ats != null) {
			Iterator<String> it = ats.keys();
			while(it.hasNext()) {
				String key = it.next();
				item.atUsers.put(key, ats.optString(key));
			}
			
		}
		
		return item;
	}

	/**
	 * Returns null for every cursor.
	 */
	@Override
	public WeiBo buildOld(Cursor cursor) {
		return null;
	}

}
