/*
 * Builds and reads the song-list share chat message. createSonglistMsg maps a share object and a
 * song-list object into SongListInfo and serializes the message with Gson. onProcessMessage
 * restores songListInfo from a received payload, and its summary becomes the conversation display
 * text.
 */
package cn.symetix.gallavia.message.model;

import cn.symetix.gallavia.room.test.LiveRoomShareObject;

import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import org.json.JSONObject;

/**
 * 歌单分享消息
 *
 */
public class TxAcShareSongListMsg extends TUIMessageBean {
    public final String businessID = "ac_share_song_list";
    public String rid;
    public SongListInfo songListInfo;

    /**
     * Public field names here are the JSON keys inside songListInfo; cover, name and owner text
     * come from share, and only the id comes from songlist.
     */
    public static class SongListInfo {
        public String songlist_id;
        public String songlist_name;
        public String songlist_cover;
        public String songlist_ower;
        public String summary;
    }

    @Override
    public String onGetDisplayString() {
        if (this.songListInfo != null) {
            // summary can still be null if the payload omitted it, in which case null is returned
            // rather than the empty string.
            return songListInfo.summary;
        }
        return "";
    }

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        String data = new String(v2TIMMessage.getCustomElem().getData());
        try {
            JSONObject json = new JSONObject(data);
            // A missing songListInfo key leaves the field null, so onGetDisplayString returns an
            // empty string.
            songListInfo = new Gson().fromJson(json.optString("songListInfo"), SongListInfo.class);
        } catch (Exception e) {

        }
    }

    public static String createSonglistMsg(JSONObject share, JSONObject songlist, String summary) {

        TxAcShareSongListMsg customMsg = new TxAcShareSongListMsg();
        SongListInfo songListInfo = new SongListInfo();
        customMsg.songListInfo = songListInfo;

        // If either object is null the message is still sent, but with an empty songListInfo that
        // serializes as {}.
        if (share != null && songlist != null && share != null && songlist != null) {
            songListInfo.songlist_cover = share.optString("image");
            customMsg.songListInfo.songlist_name = share.optString("title");
            customMsg.songListInfo.songlist_ower = share.optString("content");
            // The song-list id is read from the "slid" key, and optString gives an empty string if
            // it is missing.
            customMsg.songListInfo.songlist_id = songlist.optString("slid");
            customMsg.songListInfo.summary = summary;
        }
        if (LiveRoomShareObject.getInstance().isInRoom() && LiveRoomShareObject.getInstance().getRoom() != null) {
            customMsg.rid = LiveRoomShareObject.getInstance().getRoom().rid;
        }
        return new Gson().toJson(customMsg);
    }
}
