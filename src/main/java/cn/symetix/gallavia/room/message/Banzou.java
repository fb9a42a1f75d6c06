/*
 * Holds an accompaniment track parsed from JSON and converts it to a Song; bzid decides whether
 * the track counts as local.
 */
package cn.symetix.gallavia.room.message;

import android.text.TextUtils;

import cn.symetix.gallavia.utils.StringUtil;

import com.garretra.kshare.requestobjs.Song;

import java.io.Serializable;

import org.json.JSONObject;

public class Banzou implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String bzid = "";
	public String name = "";
	public String singer = "";
	public long bztime = 0;
	public long bzhasTime = 0;
	
	/**
	 * 判断是否是本地歌曲
	 */
	public boolean isLocal()
	{
		// Only the exact id "-1" counts here; isLocalSong below is broader.
		return "-1".equals(bzid);
	}
	public void parseBanzou(JSONObject info)
	{
		if (info == null) {
			return;
		}
		
		bzid = info.optString("bzid", "");
		name = StringUtil.optStringFromJson(info,"name", "");
		singer = StringUtil.optStringFromJson(info,"singer", "");
		bztime = info.optLong("bztime", 0);
	}
	
	public boolean isLocalSong() {
		// Empty ids and ids that parse to zero or less are local, e.g. "0" or "-1"; a non-numeric
		// id such as "abc" fails parsing and is not local.
		if(TextUtils.isEmpty(bzid)) {
			return true;
		}
		
		try {
			int id = Integer.parseInt(bzid);
			if(id <= 0)
				return true;
		} catch (Exception e) {
		}
		
		return false;
	}
	
	public Song convertSong() {
		Song song = new Song();
		song.bzid = this.bzid;
		song.isLocal = this.isLocalSong();
		song.name = this.name;
		song.singer = this.singer;
		// bztime is divided by 1000 and truncated, e.g. 215999 becomes 215.
		song.bztime = (int) (this.bztime / 1000);
		return song;
	}
	
}
