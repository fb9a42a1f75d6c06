/*
 * Hosts one PlayerFragment for a song inside a FrameLayout built in code, and keeps it in step
 * with the playlist. onCreate reads the "weibo", "commenttid", "sixinWeiboId" and
 * "launchByNotifaction" extras, pushes the fragment into the frame and registers
 * mChangeSongReciever; onDestroy undoes both. Each song-change broadcast either rebinds the
 * current fragment or refreshes the playlist's current WeiBo from the server and, when its fcid
 * differs, pushes a replacement fragment. The static launch overloads here do not start this
 * class: every one of them ends in PlayerListFragmentActivity.launch. A screen-bright wake lock is
 * held from onResume to onPause.
 */
package cn.symetix.gallavia.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.player.list.PlayerListFragmentActivity;
import cn.symetix.gallavia.playlist.PlayListContorller;
import cn.symetix.gallavia.playlist.PlayListUtil;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.refactor.utils.LooperUtils;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;

import java.util.List;

public class PlayerFragmentActivity extends BaseFragmentActivity {
    private static final String TAG = PlayerFragmentActivity.class.getName();
    public static final String FINISH_PLAY_UI = "com.symetix.finish";
    public static final String  key_from_private = "key_from_private";
    public static boolean isNeedRefeshSuperFans;
    private PowerManager.WakeLock mWakeLock;
    private String slid;

    /**
     * Returns true only for a non-null context that is this activity or
     * PlayerListFragmentActivity; a null context gives false.
     */
    public static boolean isPlayerActivity(Context context) {
        if (context != null && (context instanceof PlayerFragmentActivity || context instanceof PlayerListFragmentActivity)) {
            return true;
        }
        return false;
    }

    /**
     * Used both as the id of the root FrameLayout and as the container id passed to
     * KShareUtil.push, so pushed fragments land in that frame; the two uses must stay equal.
     */
    private int SETTING_ID = 49;
    /**
     * The fragment currently shown; the song-change receiver replaces it when the refreshed song's
     * fcid differs, and back presses and activity results are forwarded to it.
     */
    PlayerFragment sf_new;
    /**
     * Cleared by disablePreNext and set again by the song-change receiver once it rebinds or its
     * refresh request ends.
     */
    private boolean preNextEnable = true;

    public void disablePreNext() {
        this.preNextEnable = false;
    }

    public void enablePreNext() {
        this.preNextEnable = true;
    }

    public boolean isPreNextEnable() {
        return this.preNextEnable;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * True until the first song-change broadcast passes through; that first broadcast always takes
     * the refresh path, even when its fcid matches the shown fragment's.
     */
    private boolean firstEnter = true;
    /**
     * Reads the current song from PlayListContorller rather than from the intent, and does nothing
     * if that song, its fcid, the fragment or the fragment's weibo is null.
     */
    private BroadcastReceiver mChangeSongReciever = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final WeiBo mWeiBo = PlayListContorller.getInstance().getCurrPlayWeibo();
            if(mWeiBo != null && mWeiBo.fcid != null && sf_new != null && sf_new.weibo != null){
                ULog.out("playlist.mChangeSongReciever:" + mWeiBo.song_name);
                ULog.out("playlist.mChangeSongReciever.mWeiBo.fcid=" + mWeiBo.fcid + ",sf_new.weibo.fcid=" + sf_new.weibo.fcid);
                ULog.out("playlist.mChangeSongReciever.firstEnter=" + firstEnter);
                // Same song after the first broadcast: no request is made; pre/next is re-enabled
                // and the existing fragment rebinds to the player.
                if(mWeiBo.fcid.equals(sf_new.weibo.fcid) && !firstEnter) {
                    ULog.out("playlist.mChangeSongReciever.rebindPlayer");
                    enablePreNext();
                    sf_new.rebindPlayer();
                    return;
                }
                firstEnter = false;
                // 请求是否存在这首歌
                mWeiBo.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_NeverUseCache);
                mWeiBo.refresh();
                mWeiBo.setListener(new SimpleRequestListener() {

                    @Override
                    public void onRequestFinished(RequestObj obj) {
                        // The request can finish after the activity has started finishing; pushing
                        // fragments or toasting is skipped then.
                        if (isFinishing()) {
                            return;
                        }
                        ULog.out("playlist.mChangeSongReciever.finish request:firstEnter=" + firstEnter + "");
                        if (sf_new != null) {
                            sf_new.closeInput();
                        }
                        if(mWeiBo != null && mWeiBo.fcid != null && sf_new != null && sf_new.weibo != null){
                            // If the refresh leaves the fcid equal to the shown fragment's, that
                            // fragment stays; only a differing fcid builds a new PlayerFragment
                            // with no comment id and pushes it into the SETTING_ID frame.
                            if(!mWeiBo.fcid.equals(sf_new.weibo.fcid)){
                                sf_new = new PlayerFragment(mWeiBo, null, false);
                                KShareUtil.push(PlayerFragmentActivity.this, sf_new, SETTING_ID);
                            }
                        }
                        // An fcid of "-1" after the refresh is treated as deleted: the
                        // song_have_delete toast is shown and the playlist advances.
                        if ("-1".equalsIgnoreCase(mWeiBo.fcid)) {
                            Toaster.showLong(PlayerFragmentActivity.this, R.string.song_have_delete);
                            PlayListUtil.goNext(PlayerFragmentActivity.this);
                        }
                        // A private song is skipped with a toast, except when its fcid equals
                        // sixinWeiboId ignoring case; that early return also leaves preNextEnable
                        // as it was.
                        if (mWeiBo.isPrivate()) {
                            if (mWeiBo.fcid.equalsIgnoreCase(sixinWeiboId)){
                                return;
                            }
                            Toaster.showLong(PlayerFragmentActivity.this, R.string.song_have_private);
                            PlayListUtil.goNext(PlayerFragmentActivity.this);
                        }
                        enablePreNext();
                    }

                    @Override
                    public void onRequestFailed(RequestObj obj) {
                        if (isFinishing()) {
                            return;
                        }
                        if (sf_new != null) {
                            sf_new.closeInput();
                        }
                        // On failure the server status is toasted, but the fragment is still
                        // swapped when the fcid differs, and pre/next is re-enabled.
                        KShareUtil.showToastJsonStatus(KShareApplication.getInstance(), obj);
                        if(mWeiBo != null && mWeiBo.fcid != null && sf_new != null && sf_new.weibo != null){
                            if(!mWeiBo.fcid.equals(sf_new.weibo.fcid)){
                                sf_new = new PlayerFragment(mWeiBo, null, false);
                                KShareUtil.push(PlayerFragmentActivity.this, sf_new, SETTING_ID);
                            }
                        }
                        enablePreNext();
                    }
                });
            }

        }
    };


    /**
     * A non-empty list is added to the default playlist together with initialWeiBo; a null or
     * empty list adds only initialWeiBo at the front.
     */
    public static void addToPlayList(WeiBo initialWeiBo,
                                     List<WeiBo> weiBoList) {
        ULog.out("playlist.addToPlayList");
        if (weiBoList != null && weiBoList.size() > 0) {
            PlayListUtil.addToDefault(initialWeiBo, weiBoList);
            ULog.out("playlist.addToPlayList(weiBoList.size="
                    + weiBoList.size() + ")");
        } else {
            PlayListUtil.addToDefaultAtFirst(initialWeiBo);
            ULog.out("playlist.addToPlayList(single)");
        }
    }

    /**
     * Static, so shared by all instances: set from the "sixinWeiboId" extra in onCreate, cleared
     * in onDestroy, and compared against private songs in the receiver.
     */
    public static String sixinWeiboId;

    public static void launchFromSixin(Context context, WeiBo weibo) {
        // Passes the song's fcid as the last argument, which the seven-argument launch forwards as
        // its name parameter.
        launch(context,weibo,null,null,true,false,weibo.fcid);
    }

    public static void launch(Context context, WeiBo weibo) {
        launch(context, weibo, null, null, true, false,null);
    }

    public static void launch(Context context, WeiBo weibo, String commenttid) {
        launch(context, weibo, commenttid, null, true, false,null);
    }

    public static void launch(Context context, WeiBo weibo,boolean launchByNotifaction,boolean approom) {
        launch(context, weibo, null, null, launchByNotifaction, approom,null);
    }

    public static void launch(Context context, WeiBo weibo, List<WeiBo> playingList) {
        launch(context, weibo, null, playingList, true, false,null);
    }

    public static void launch(Context context, WeiBo weibo, List<WeiBo> playingList,boolean needaddSongFirst) {
        launch(context, weibo, null, playingList, needaddSongFirst, false,null);
    }

    /**
     * Sends fromRoomChatName as the final argument with a null name, the reverse of what the
     * seven-argument overload passes.
     */
    public static void launch(Context context, WeiBo weibo, List<WeiBo> playingList,boolean needaddSongFirst,final String fromRoomChatName) {
        PlayerListFragmentActivity.launch(context, weibo, null, playingList, needaddSongFirst, false,null,fromRoomChatName);
    }

    /**
     * Every other launch overload here except the one above funnels into this one; it passes name
     * through and a null final argument.
     */
    public static void launch(Context context, WeiBo weibo,
                              String commenttid, List<WeiBo> playingList, boolean needaddSongFirst,
                              boolean launchByNotifaction,final String name) {
        PlayerListFragmentActivity.launch(context, weibo, commenttid, playingList, needaddSongFirst, launchByNotifaction,name,null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Recorded before super.onCreate so the times logged in onAttachedToWindow cover the whole
        // setup.
        mBeginTime = System.currentTimeMillis();
        // The theme is applied before super.onCreate and before any view is built, so the views
        // pick it up.
        setTheme(ThemeUtils.getBlackThemeId());
        super.onCreate(savedInstanceState);
        from_private = getIntent().getBooleanExtra(key_from_private,false);
        ULog.d(TAG, "savedInstanceState: " + savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(SETTING_ID);
        setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        String wid = (String) getIntent().getSerializableExtra("commenttid");
        // Overwrites the static field on every create, so the most recently created instance's
        // value wins.
        sixinWeiboId = (String) getIntent().getSerializableExtra("sixinWeiboId");
        Boolean launchByNotifaction = getIntent().getBooleanExtra("launchByNotifaction", false);
        // The "weibo" extra is required: song_name is read on the next line, so a missing extra
        // throws.
        WeiBo weibo = (WeiBo) getIntent().getSerializableExtra("weibo");
        ULog.out("playlist.onCreate:" + weibo.song_name);
        sf_new = new PlayerFragment(weibo, wid, launchByNotifaction);
        KShareUtil.push(this, sf_new, SETTING_ID);
        // Registered after sf_new is set, so a broadcast compares against the fragment instead of
        // finding it null.
        this.registerReceiver(mChangeSongReciever, new IntentFilter("floatijkplayer_set_song_message"));

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acquired only when none is held; onPause releases it and sets it to null so the next
        // resume acquires a fresh one.
        if(mWakeLock == null) {
            PowerManager pm = (PowerManager) KShareApplication.getInstance().getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, PlayerFragmentActivity.TAG);
            mWakeLock.acquire();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LiveRoomShareObject.pauseRoomIfNeeded();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    private long mBeginTime = 0;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ULog.d("EntryLog", String.format("onAttachedToWindown cast time: %dms", System.currentTimeMillis() - mBeginTime));
        // Logs again once the UI thread goes idle, giving the time from onCreate to the first idle
        // moment.
        LooperUtils.delayRunWhenUiIdle(() -> {
            ULog.d("EntryLog", String.format("delayIdle: %dms", System.currentTimeMillis() - mBeginTime));
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (sf_new != null) {
            sf_new.onBackPressed();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (sf_new != null) {
            sf_new.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mChangeSongReciever);
        if (sf_new != null) {
            FragmentManager fm = getSupportFragmentManager();
            // Removed only when the fragment belongs to this activity's support FragmentManager;
            // commitAllowingStateLoss permits the commit after state is saved, and
            // executePendingTransactions runs the removal at once, before super.onDestroy.
            if (sf_new.getFragmentManager() == fm) {
                FragmentTransaction transaction =  fm.beginTransaction();
                transaction.remove(sf_new);
                transaction.commitAllowingStateLoss();
                fm.executePendingTransactions();
            }
        }
        // Cleared so a later player instance does not compare private songs against this launch's
        // id.
        sixinWeiboId = null;
        super.onDestroy();
    };

    private boolean from_private = false;

    public PlayerFragment getFragment() {
        return sf_new;
    }

    /**
     * Returns false, in line with the black theme set in onCreate.
     */
    @Override
    public boolean isLightTheme() {
        return false;
    };
}
