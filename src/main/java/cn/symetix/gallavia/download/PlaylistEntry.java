package cn.symetix.gallavia.download;

import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;

import java.io.Serializable;

/**
 * What a download is for: the work (weibo) and its song, whose baseURL is fetched and whose uid
 * names the local file.
 */
public class PlaylistEntry implements Serializable {
    private WeiBo mWeibo;
    private Song mFanchangSong;

    public WeiBo getWeibo() {
        return mWeibo;
    }

    public void setWeibo(WeiBo weibo) {
        mWeibo = weibo;
    }

    public Song getFanchangSong() {
        return mFanchangSong;
    }

    public void setFanchangSong(Song song) {
        mFanchangSong = song;
    }
}
