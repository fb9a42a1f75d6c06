/*
 * Records which song add and delete requests failed and replays them later. addSong and delSong
 * send one song identifier, which parseIn puts into the "idlist" parameter. A failed request
 * appends the song uid to a comma-separated list kept in per-account SharedPreferences.
 * synsLocalOperattion resends the stored add list and then the stored delete list, clearing each
 * stored list when its request finishes with errno -1000, and reports to the caller after the
 * delete step. Every request reuses this object's param field, which parseIn reads, so param is
 * assigned before each doAPI call.
 */
package com.garretra.kshare.requestobjs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.utils.ULog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 记录歌曲 同步失败与成功的数据
 */
public class SyncSongManager extends RequestObj implements RequestObjParse {
    final String TAG = SyncSongManager.class.getSimpleName();
    /**
     * Value sent as idlist: a single id from getParam, or the stored comma-separated failure list
     * during replay.
     */
    String param;

    public SyncSongManager() {
    }

    /**
     * Responses carry nothing this class keeps; outcomes are judged only through errno in the
     * listeners.
     */
    @Override
    public void parseOut(APIKey key, Object result) {

    }

    @Override
    public void parseIn(APIKey key, List<KURL> vector, Object object) {
        // Only the first URL receives the token and the id list.
        KURL kurl = vector.get(0);
        kurl.postParameter.put("sig", Session.getCurrentAccount().mToken);
        kurl.postParameter.put("idlist", param);
    }

    public void synsLocalOperattion(final SimpleRequestListener resultListener) {
        // Step one replays failed adds; either a finish or a failure emits one item, which flatMap
        // turns into the delete step, so the delete request starts only after the add request has
        // reported.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                setListener(new SimpleRequestListener() {
                    @Override
                    public void onRequestFinished(RequestObj obj) {
                        super.onRequestFinished(obj);
                        e.onNext(new Object());
                        // A stored list is emptied only when its request finishes with errno
                        // -1000; any other result keeps it for the next replay.
                        if(obj.getErrno() == -1000){
                            saveContentToFile(KEY_ADDFAILSONG, "");
                        }
                    }

                    @Override
                    public void onRequestFailed(RequestObj obj) {
                        super.onRequestFailed(obj);
                        e.onNext(new Object());
                    }
                });
                param = getAddFailSongUids();
                doAPI(APIKey.APIKEY_ADD_BANZHOU);
                ULog.d(TAG, " synsLocalOperattion...111");
            }
        }).flatMap(o -> Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                setListener(new SimpleRequestListener() {
                    @Override
                    public void onRequestFinished(RequestObj obj) {
                        super.onRequestFinished(obj);
                        e.onNext(new Object());
                        if(obj.getErrno() == -1000){
                            saveContentToFile(KEY_DELFAILSONG, "");
                        }
                    }

                    @Override
                    public void onRequestFailed(RequestObj obj) {
                        super.onRequestFailed(obj);
                        e.onNext(new Object());
                    }
                });
                param = getDelFailSongUids();
                doAPI(APIKey.APIKEY_DEL_BANZHOU);
                ULog.d(TAG, " synsLocalOperattion...222");
            }
        })).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        ULog.d(TAG, " synsLocalOperattion...333");
                        resultListener.onRequestFinished(SyncSongManager.this);
                    }
                });
    }

    public void addSong(final Song song) {
        addSong(song, null);
    }

    /**
     * Wraps the optional caller listener and, on failure, also stores the uid so
     * synsLocalOperattion can resend it.
     */
    public void addSong(final Song song, final SimpleRequestListener listener) {
        setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                if (listener != null) {
                    listener.onRequestFinished(obj);
                }
            }

            @Override
            public void onRequestFailed(RequestObj obj) {
                super.onRequestFailed(obj);
                if (listener != null) {
                    listener.onRequestFailed(obj);
                }
                saveAddFileSongUids(song.uid);
            }
        });
        param = getParam(song);
        doAPI(APIKey.APIKEY_ADD_BANZHOU);
    }

    /**
     * The listener installed here queues the uid in the delete list when the request fails.
     */
    public void delSong(final Song song) {
        param = getParam(song);
        doAPI(APIKey.APIKEY_DEL_BANZHOU);
        setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFailed(RequestObj obj) {
                super.onRequestFailed(obj);
                saveDelFileSongUids(song.uid);
            }
        });
    }

    public String getParam(Song song) {
        // A local song sends "-1", an invite song sends "f" plus its fcid (fcid 42 gives "f42"),
        // and any other song sends its bzid.
        return song.isLocal ? "-1" : song.isInvite() ? "f" + song.fcid : song.bzid;
    }

    /**
     * Evaluated when the object is constructed, so a current account must exist then, and the
     * preferences file stays tied to that account's uid for this object's lifetime.
     */
    private final String FILENAME = "syncsong_" + Session.getCurrentAccount().uid;
    private final String KEY_ADDFAILSONG = "add_fail_song";
    private final String KEY_DELFAILSONG = "del_fail_song";

    private String getAddFailSongUids() {
        return getContentFromFile(KEY_ADDFAILSONG);
    }

    final String getDelFailSongUids() {
        return getContentFromFile(KEY_DELFAILSONG);
    }

    private void saveAddFileSongUids(String uid) {
        String sonserial = getContentFromFile(KEY_ADDFAILSONG);
        // Appends without removing duplicates: stored "a1" plus uid "b2" gives "a1,b2", and an
        // empty store gives just "b2".
        sonserial = (!TextUtils.isEmpty(sonserial)) ? sonserial + "," +  uid : uid;
        saveContentToFile(KEY_ADDFAILSONG, sonserial);
    }

    private void saveDelFileSongUids(String uid) {
        String sonserial = getContentFromFile(KEY_DELFAILSONG);
        sonserial = (!TextUtils.isEmpty(sonserial)) ? sonserial + "," +  uid : uid;
        saveContentToFile(KEY_DELFAILSONG, sonserial);
    }

    private String getContentFromFile(final String key) {
        SharedPreferences preferences = KShareApplication.getInstance().getSharedPreferences(FILENAME,
                Context.MODE_PRIVATE);
        String result = preferences.getString(key, "");
        ULog.d(TAG, "filename=" + FILENAME + " key=" + key + "  content=" + result);
        return result;
    }

    final void saveContentToFile(final String key, final String content) {
        SharedPreferences preferences = KShareApplication.getInstance().getSharedPreferences(FILENAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, content);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after sees the new value.
        editor.apply();
        ULog.d(TAG, "filename=" + FILENAME + " key=" + key + " content=" + content);
    }

}
