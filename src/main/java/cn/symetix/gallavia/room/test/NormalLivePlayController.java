/*
 * Drives the play panel of a normal live room on top of LivePlayController. It owns a tuning popup
 * and the record-setting button, and keeps both in step with mic changes and with chorus state
 * from RoomHCInfo. Song pitch data, note visibility and the end of the accompaniment go to
 * NormalLiveRoomFragment as numbered UI messages through sendUiEvent. The timer step onUpdateTime
 * advances the lyrics and time labels, reschedules itself every 500 ms, and passes the time text
 * on to the chorus controller and to each TimerListener.
 */
package cn.symetix.gallavia.room.test;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.aichangkey.ACDec;
import cn.symetix.gallavia.interfaces.TimerListener;
import cn.symetix.gallavia.room.fullshow.NormalLiveController;
import cn.symetix.gallavia.room.fullshow.NormalLiveRoomFragment;
import cn.symetix.gallavia.room.message.Banzou;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;

import com.garretra.kshare.Session;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.widget.TongingPopupWindowP;

import java.nio.charset.Charset;

public class NormalLivePlayController extends LivePlayController {
    public static final String TAG = "NormalLivePlayController";
    private NormalLiveController mNormalLiveController;

    /**
     * Created once in the constructor; its note callback routes back into onNoteState, so note
     * visibility changes reach the fragment as event 1002.
     */
    private TongingPopupWindowP tongingPopupWindowP;
    /**
     * Record-setting (score and tuning) button found in the fragment's view; several mic callbacks
     * toggle it, and whichever runs last decides its visibility.
     */
    private View                 btn_record_setting;

    public NormalLivePlayController(Activity cxt, NormalLiveController ctr, boolean isHost) {
        super(cxt, isHost, ctr);
        this.mNormalLiveController = ctr;

        tongingPopupWindowP = new TongingPopupWindowP(cxt);
        tongingPopupWindowP.setiCallBack(new TongingPopupWindowP.ICallBack() {
            @Override
            public void onNoteState(boolean visible) {
                NormalLivePlayController.this.onNoteState(visible);
            }
        });
        btn_record_setting = mNormalLiveController.getFragment().findViewById(R.id.btn_record_setting);
        // Hidden at start unless the current account is on the host, guest or owner mic with its
        // on-mic flag set; see RoomUtils.isHostOrVipMic.
        if (!RoomUtils.isHostOrVipMic(LiveRoomShareObject.getInstance().getRoom(), Session.getCurrentAccount().uid)) {
            btn_record_setting.setVisibility(View.GONE);
        }

        // 是否有背景
        if (RoomUtils.hasRoomBg(LiveRoomShareObject.getInstance().getRoom())) {
            // A room background means no extra lyric bottom offset; without one the lyrics are
            // lifted by 40 dp.
            initDefaultLyricBottom(0);
        }
        else {
            initDefaultLyricBottom(UIUtil.getInstance().dp2px(40.0F));
        }
    }

    @Override
    public void ChangeBanzou(Banzou bzAd) {
        super.ChangeBanzou(bzAd);

        // Re-applied after each accompaniment change so the chorus lyric layout follows the new
        // song.
        adjustHCBottom();
    }

    @Override
    protected int getViewRes() {
        return R.layout.view_live_play_controller_normal;
    }

    @Override
    public void adjustHCBottom() {
        // Acts only in chorus mode and once the lyric view exists; otherwise the layout is left as
        // it is.
        if (mLyricView == null) return;
        RoomHCInfo hci = RoomHCInfo.get();
        if (!hci.isHC()) return;

        // A singer holding the left or right part gets no lyric view; any other chorus role sees
        // it.
        if (hci.isLeft() || hci.isRight()) {
            mLyricView.setVisibility(View.GONE);
        }
        else {
            mLyricView.setVisibility(View.VISIBLE);
        }

        if (!hci.isAudio()) {
            return;
        }
        // Audio-only chorus drops the bottom margin of the lyric container; the cast requires the
        // parent's layout params to be MarginLayoutParams, or a ClassCastException is thrown.
        View parent = (View)mLyricView.getParent();
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)parent.getLayoutParams();
        lp.bottomMargin = 0;
        parent.setLayoutParams(lp);
    }

    @Override
    protected void showLyricView() {

    }

    @Override
    public void showLyricView(boolean show) {

    }

    @Override
    public void showOrDismissAudioProcess() {
        tongingPopupWindowP.show();
    }

    public void onChorusStartHc() {

    }

    public void onChorusCancelMic() {

    }

    public void onChorusCloseMic() {
        // Closing the chorus mic hides the button for everyone except the account on the host mic.
        if (!isHost()) {
            btn_record_setting.setVisibility(View.GONE);
        }
    }

    /*
     * 主播开关主麦
     */
    public void onHostMicChanged(MicMessage msg) {
        // 主播开播
        String uid = Session.getCurrentAccount().uid;
        // The current account is the one going up: show the button, and allow notes only outside
        // chorus.
        if (null != msg && null != msg.mUpUser && TextUtils.equals(msg.mUpUser.mUid, uid)) {
            btn_record_setting.setVisibility(View.VISIBLE);
            boolean isHC = RoomHCInfo.get().isHC();
            tongingPopupWindowP.setCanShowNote(!isHC);
        }

        // 判断是否可以显示 【计分和调音】按钮
        LiveObjectController liveObjController = mNormalLiveController.getLiveObjController();
        if (null != liveObjController) {
            // Whenever a LiveObjectController exists, this check overrides the one above: the
            // button is hidden only when the primary and secondary live objects and the recorder
            // are all absent.
            int visibility = null == liveObjController.getLiveObject(LiveObjectController.LiveObjectIndex.Primary)
                             && null == liveObjController.getLiveObject(LiveObjectController.LiveObjectIndex.Secondary)
                             && null == liveObjController.findRecorder() ? View.GONE
                                                                         : View.VISIBLE;
            btn_record_setting.setVisibility(visibility);
        }

        // 观众主播
        if (null != msg && null != msg.mDownUser && TextUtils.equals(msg.mDownUser.mUid, uid)) {
            // The current account left the mic, so notes may show again.
            tongingPopupWindowP.setCanShowNote(true);
        }
    }

    @Override
    public void onChangeMic(MicMessage msg) {
        super.onChangeMic(msg);
        if (null != tongingPopupWindowP) {
            tongingPopupWindowP.onChangeMic(msg);
        }

        // msg must be non-null here. Any user leaving the mic hides the button unless the current
        // account holds the host mic.
        if (null != msg.mDownUser && !isHost()) {
            btn_record_setting.setVisibility(View.GONE);
        }
    }

    public boolean isHost() {
        boolean IsHost = false;
        // False only when no controller is set; otherwise it reports whether the current account
        // is the assigned host micer, regardless of the on-mic flag.
        if (null != mNormalLiveController) {
            IsHost = RoomUtils.isHostMic(LiveRoomShareObject.getInstance().getRoom(), Session.getCurrentAccount().uid);
        }
        return IsHost;
    }

    @Override
    protected void onReqSongPitchSucc(byte[] songData, Song song) {
        super.onReqSongPitchSucc(songData, song);
        tongingPopupWindowP.setSong(song);
        // Pitch bytes become song.pitchContent: encoded songs go through ACDec, others are read as
        // UTF-8. Event 1000 is sent in both branches, even with a null song or empty data, in
        // which case pitchContent is left untouched.
        if (null != song && null != songData && songData.length != 0) {
            if (song.isEncode()) {
                song.pitchContent = ACDec.decodeLyric(songData);
            }
            else {
                song.pitchContent = new String(songData, 0, songData.length, Charset.forName("UTF-8"));
            }
            sendUiEvent(1000, song);
        }
        else {
            // 不存在则
            sendUiEvent(1000, song);
        }
    }

    @Override
    protected void onNoteState(boolean visible) {
        super.onNoteState(visible);
        // Note visibility reaches the fragment as event 1002, with the boolean as payload.
        sendUiEvent(1002, visible);
    }

    @Override
    public void sendUiEvent(int msgType, Object param) {
        // A pooled Message carries the event code in what and the payload in obj, and goes to the
        // fragment's static sendMessage.
        Message msg = Message.obtain();
        msg.what = msgType;
        msg.obj = param;
        NormalLiveRoomFragment.sendMessage(msg);
    }

    @Override
    public void onPlayBanZhouFinish() {
        super.onPlayBanZhouFinish();
        // Lyrics are disabled before event 1004 goes out; its payload is a fresh placeholder
        // object.
        disableLyricView();
        sendUiEvent(1004, new Object());
    }

    @Override
    protected void onUpdateTime() {
        RoomHCInfo hci = RoomHCInfo.get();
        boolean canHC = hci.isHC();
        long now_time = System.currentTimeMillis();
        // A positive sei_time from the chorus info replaces the system clock: now becomes
        // beginTime plus sei_time.
        if (hci.sei_time > 0) now_time = beginTime + hci.sei_time;
        if (mDelayDownMicText != null && mDelayDownMicText.getVisibility() == View.VISIBLE
                && this.beginDelayDownTime > 0) {
            long now_time2 = now_time;
            // Countdown to the automatic mic release, over 60 s. Example: 45,300 ms since
            // beginDelayDownTime leaves 14,700 ms, which integer division shows as 14; past 60 s
            // it stays at 0.
            long limitTimeMill = 60 * 1000l;
            long doTime = (now_time2 - beginDelayDownTime);
            long limit = limitTimeMill - doTime;
            if (limit < 0) limit = 0;

            long time = limit / 1000;
            mDelayDownMicText.setText(String.format("%ds后下麦", time));
        }
        // Lyrics run 500 ms behind the elapsed time, clamped at 0 for the first half second.
        long playTime = now_time - beginTime - 500;
        if (playTime < 0) playTime = 0;

        ILiveRoomActivity liveRoomAc = LiveRoomShareObject.getRoomRef();
        // Lyrics advance unless the room activity is paused; with no room activity registered they
        // still advance.
        if (null == liveRoomAc || !liveRoomAc.isPaused()) {
            LyricController.getInstance().updateByTime(playTime, false);
        }

        String curr_time = null;
        // Long-mic rooms show the elapsed time since beginTime; other rooms show the remaining
        // accompaniment time from getPlayLeftTime.
        if (mRoom != null && mRoom.isLongMic()) {
            curr_time = UIUtil.getInstance().toTime(now_time - beginTime);
            if (room_song_time != null) {
                room_song_time.setText(curr_time);
            }
        }
        else {
            curr_time = getPlayLeftTime(mBanzou);
            if (room_song_time != null) {
                room_song_time.setText(curr_time);
            }
        }
        // Posts mUpdateTimeTask again in 500 ms. This happens before the chorus and listener
        // callbacks, so the next tick is already queued if one of them throws.
        mHandler.postDelayed(mUpdateTimeTask, 500);
        // In chorus mode the time text is passed on to the fragment's chorus controller when both
        // exist.
        if (canHC && curr_time != null) {
            if (this.fragment != null && this.fragment instanceof NormalLiveRoomFragment) {
                NormalLiveRoomFragment f = (NormalLiveRoomFragment)this.fragment;
                if (f.hc_controller != null) {
                    f.hc_controller.onSongTime(curr_time);
                }
            }
        }
        for (TimerListener l : t_listener) {
            // Each listener gets the accompaniment's bztime, or 0 with no accompaniment, plus the
            // time text, which is null if getPlayLeftTime returned null.
            long bztime = mBanzou == null ? 0 : mBanzou.bztime;
            l.onTimer(bztime, curr_time);
        }
    }

    /**
     * 计分调音按钮可能状态
     */
    private boolean getBtn_record_settingBaseState() {
        // In chorus only the left or right part gets the button; outside chorus it is always
        // allowed.
        if (RoomHCInfo.get().isHC()) {
            return RoomHCInfo.get().isLeft() || RoomHCInfo.get().isRight() ? true : false;
        }
        else {
            return true;
        }
    }

    public TongingPopupWindowP getTongingPopupWindowP() {
        return tongingPopupWindowP;
    }

    /**
     * 计分调音
     */
    public void onScoreViewHasShow() {
        // Applies the base state alone, ignoring the mic checks made in the other callbacks.
        btn_record_setting.setVisibility(getBtn_record_settingBaseState() ? View.VISIBLE : View.GONE);
    }
}
