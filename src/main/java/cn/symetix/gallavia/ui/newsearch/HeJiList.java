/*
 * Search list of SongList items for the song-list search key, reading the "songlists" array under
 * the "songlist" object.
 */
package cn.symetix.gallavia.ui.newsearch;

import com.alibaba.fastjson.JSONObject;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.requestobjs.SongList;

public class HeJiList extends AbsSearchList<SongList> {

	public HeJiList() {
		super(APIKey.APIKey_SearchSongList);
	}

	@Override
	protected SongList parseFromJSON(JSONObject json) {
		SongList list = new SongList();
		list.parseOut(APIKey.APIKey_Weibo_Songlist_Get, json.toJSONString());
		// When the parsed count is 0 but songsArr is present, its size is used as the count.
		if (list.count == 0 && list.songsArr != null) {
			list.count = list.songsArr.size();
		}
		return list;
	}
	@Override
	protected String getTopElement() {
		return "songlist";
	}
	@Override
	protected String getDataElement() {
		return "songlists";
	}

}
