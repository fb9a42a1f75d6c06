/*
 * Builds a Song from a JSON object. Every field is read with an opt accessor, so a missing key
 * yields a default rather than an exception.
 */
package cn.symetix.gallavia.utils;

import com.garretra.kshare.requestobjs.Song;

import org.json.JSONObject;

public class ReqObjDataParser {

	public static Song parserSong(JSONObject jsonObject)
	{
		Song song = new Song();
		song.bztime = jsonObject.optInt("bztime", 0);
		song.mLrctype = jsonObject.optInt("lrctype", 1);
		song.bzid = jsonObject.optString("bzid", "");
		// uid is set to the same value as bzid.
		song.uid = song.bzid;
		song.lastEditTime = jsonObject.optLong("lastedittime", -1);
		// hassong, and haslct below, arrive as ints: any non-zero value becomes true.
		song.isHasSong = 0 != jsonObject.optInt("hassong", 0);
		song.singer_pic = jsonObject.optString("singerpic", "");
		// optString without a fallback gives "" when the key is missing.
		song.songPath = jsonObject.optString("songpath");
		song.size = jsonObject.optString("size");
		song.songSize = jsonObject.optLong("songsize", 0);
		song.haslyric = jsonObject.optBoolean("haslyric", false);
		song.singer = jsonObject.optString("singer", "");
		song.name = jsonObject.optString("name", "");
		song.hashc = jsonObject.optInt("hashc", 0);
		song.mCrypt = jsonObject.optInt("crypt", 0);
		song.enhcpath = jsonObject.optString("enhcpath");
		song.baseURL = jsonObject.optString("fullpath");
		song.pitchPath = jsonObject.optString("lctpath");
		// A missing type keeps whatever value the new Song already holds.
		song.type = jsonObject.optString("type", song.type);
		song.lyric_path = jsonObject.optString("fulllrcpath");
		song.hasPitch = 0 != jsonObject.optInt("haslct", 0);
		
		return song;
	}
}
