/*
 * Loads the user's cloud song list page by page and then merges in locally downloaded songs that
 * the cloud list does not already contain. requestCloundSongs starts at page 1 and nextCloundSongs
 * advances it; each response is appended to cloundSongs. Once the page reaches the server's
 * page_count, or a request fails, loadLocalSong runs once per request cycle. The merge reads local
 * songs on an io thread, drops uids already in the cloud list, and appends the rest on the main
 * thread before notifying the listener.
 */
package com.garretra.kshare.requestobjs;

import android.text.TextUtils;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.utils.ULog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步用户的歌曲到云端
 */
public class SyncSongToCloundObj extends RequestObj implements RequestObjParse {
    private static String TAG = "SyncSongToCloundObj";
    private int pageCount = 0;

    public SyncSongToCloundObj() {
        // Each finished select request hands mICallBack the whole accumulated list, not just the
        // newest page.
        setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                switch (obj.getAPIKey()) {
                    case APIKEY_SELECT_BANZHOU:
                        if (mICallBack != null) {
                            mICallBack.onDataChange(obj, cloundSongs);
                        }
                        break;
                }
            }

            @Override
            public void onRequestFailed(RequestObj obj) {
                super.onRequestFailed(obj);
                loadLocalSong();//云端的失败了，直接显示本地的
            }
        });
    }

    @Override
    public void parseIn(APIKey key, List<KURL> vector, Object object) {
        KURL kurl = vector.get(0);
        kurl.postParameter.put("sig", Session.getCurrentAccount().mToken);
        // page is 1-based and is sent with a fixed page size of 10.
        kurl.getParameter.put("page", String.valueOf(page));
        kurl.getParameter.put("count", "10");
    }

    @Override
    public void parseOut(APIKey key, Object result) {
        try {
            JSONObject jo = null;
            // The result may arrive as raw text or as an already parsed object; an error response
            // or one without "result" leaves the list unchanged.
            if (result instanceof String) {
                jo = new JSONObject((String) result);
            } else {
                jo = (JSONObject) result;
            }
            if (parseError(jo)) {
                return;
            }
            if (!jo.has("result")) {
                return;
            }
            JSONObject joresult = jo.optJSONObject("result");
            switch (key) {
                case APIKEY_SELECT_BANZHOU:
                    parseCloundSong(joresult);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private int page;
    private ArrayList<Song> cloundSongs = new ArrayList<>();

    public void requestCloundSongs() {
        this.page = 1;
        this.hasLoadlocalSong = false;
        doAPI(APIKey.APIKEY_SELECT_BANZHOU);
    }

    public void nextCloundSongs() {
        this.page ++;
        doAPI(APIKey.APIKEY_SELECT_BANZHOU);
    }

    private void parseCloundSong(JSONObject jsonObject) {
        JSONArray jsonArray = jsonObject.optJSONArray("data");
        if (jsonArray == null) {
            return;
        }
        // Page 1 starts a fresh list; later pages append to it.
        if (this.page == 1) {
            this.cloundSongs.clear();
        }
        for (int index = 0; index < jsonArray.length(); index ++) {
            Song song = CloundSong.parseSelft(jsonArray.optJSONObject(index));
            song.is_invite = TextUtils.isEmpty(song.fcid) ? false : true;
            this.cloundSongs.add(song);
        }
        // page_count defaults to 0 when absent, so page 1 then counts as the last page. Example:
        // with page_count 3, pages 1 and 2 only append and page 3 triggers the local merge.
        pageCount = jsonObject.optInt("page_count");
        if (this.page >= pageCount) {
            loadLocalSong();
        }
    }

    private boolean hasLoadlocalSong;
    private void loadLocalSong() {
        // The flag is reset only by requestCloundSongs, so a failure after the last page, or
        // repeated failures, cannot append the local songs twice.
        if (this.hasLoadlocalSong) {
            return;
        }
        this.hasLoadlocalSong = true;
        Observable.create(new ObservableOnSubscribe<LinkedHashMap<String, Song>>() {
            @Override
            public void subscribe(ObservableEmitter<LinkedHashMap<String, Song>> e) throws Exception {
                ULog.out("已点.before 读取本地记录:" + System.currentTimeMillis());
                Session.getSharedSession().updateRobjAndProgress();
                ULog.d(TAG, "xxxxgetDownloadSongs beore: " + Channel.getDownloadSongs().size());

                List<Song> rsongs = Channel.getDownloadSongs();
                if (rsongs == null || rsongs.size() == 0) {
                    e.onNext(new LinkedHashMap<String, Song>());
                } else {
                    /**
                     * 结合云端的数据对本地数据进行去重
                     */
                    LinkedHashMap<String, Song> map = new LinkedHashMap<>();
                    for (Song song : rsongs) {
                        ULog.d(TAG, "local song:songname=" + song.name + " uid=" + song.uid);
                        // Keyed by uid, so a later local song with the same uid replaces the
                        // earlier one while keeping the earlier position in the order.
                        map.put(song.uid, song);
                    }
                    // Local songs already present in the cloud list are dropped, so the cloud
                    // entry wins.
                    for (Song song : SyncSongToCloundObj.this.cloundSongs) {
                        map.remove(song.uid);
                    }
                    e.onNext(map);
                    ULog.d(TAG, "xxxxgetDownloadSongs" + Channel.getDownloadSongs().size());
                    ULog.out("已点.after 读取本地记录:" + System.currentTimeMillis());
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<LinkedHashMap<String, Song>>() {
                    @Override
                    public void accept(LinkedHashMap<String, Song> songs) throws Exception {
                        // Appending the local songs and notifying both depend on a listener being
                        // set.
                        if (getListener() != null) {
                            SyncSongToCloundObj.this.cloundSongs.addAll(songs.values());
                            getListener().onRequestFinished(SyncSongToCloundObj.this);
                        }
                    }
                });
    }

    /**
     * True once the local merge has started, which happens after the last cloud page or after a
     * failed request.
     */
    public boolean isNoMoreData() {
        if (this.hasLoadlocalSong) {
            return true;
        }
        return false;
    }

    public ICallBack mICallBack;
    public void setmICallBack(ICallBack callBack) {
        this.mICallBack = callBack;
    }

    public interface ICallBack {
        void onDataChange(RequestObj obj, List<Song> cloundSongs);
    }
}
