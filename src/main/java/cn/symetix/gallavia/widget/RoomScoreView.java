/*
 * Abstract base for room scoring views. It gives ScoreTextureView the play time and pitch it asks
 * for, records the lyric line index and reacts to score achievements. When mIPuller.isSingClient()
 * is true, time, pitch and RT state come from the song studio; otherwise they come from
 * recSsoTime, recPitch and isRT, with wall-clock time filling in between updates. initView
 * registers this view as the LyricController render listener and onDestory removes it. setIPuller
 * must run before the time, pitch or RT methods, which dereference mIPuller.
 */
package cn.symetix.gallavia.widget;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import cn.gallavia.songstudio.SongStudio;
import cn.symetix.gallavia.bean.RecordScoreInfo;
import cn.symetix.gallavia.interfaces.IRoomScoreviewLayout;
import cn.symetix.gallavia.room.message.MicMessage;

import com.garretra.kshare.lyric.ILyricRenderListener;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.AudioNode;
import com.garretra.songstudio.SongStudioInterface;

public abstract class RoomScoreView extends RelativeLayout implements ScoreTextureView.ScoreListener, ScoreTextureView.DataFetcher, ILyricRenderListener {
    public static final String TAG = "RoomScoreView";
    protected Context mContext;
    protected RecordScoreInfo recordScoreInfo;
    protected IRoomScoreviewLayout mIPuller;
    protected float mScore;

    /**
     * Last play position for the non-singing path; the base class only reads it.
     */
    protected long recSsoTime;
    protected int recPitch;
    /**
     * lastTime is the wall-clock time of the previous call. lastAcquireTime is the position last
     * returned, where 0 means no estimate yet.
     */
    protected long lastTime, lastAcquireTime;
    protected boolean isRT;
    protected int recScore;
    protected String recGrade;
    protected int diffScore;
    /**
     * The achievement from the previous onSongAchievement call, used so that text shows only when
     * the level rises.
     */
    protected ScoreTextureView.ScoreListener.Achievement preLevel;

    public RecordScoreInfo getRecordScoreInfo() {
        return recordScoreInfo;
    }

    public IRoomScoreviewLayout getmIPuller() {
        return mIPuller;
    }

    public RoomScoreView(Context context) {
        super(context);
        initView(context);
    }

    public RoomScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RoomScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        mContext = context;
        LyricController.getInstance().setRenderListener(this);
    }

    @Override
    public void renderFinish() {
        ULog.d(TAG, "lyric renderfinish");
    }

    @Override
    public void curRenderSentence(long sec, int index, int total) {

        // Only the singing client records the lyric index into recordScoreInfo.
        if (null != mIPuller && null != recordScoreInfo && mIPuller.isSingClient()) {
            recordScoreInfo.setLyricIndex(index);
        }
    }

    public void setIPuller(IRoomScoreviewLayout iPuller) {
        mIPuller = iPuller;
    }

    public abstract void onReqSongPitchSucc(Object object);

    protected long realAcquirePlayTime() {
        if (mIPuller.isSingClient()) {
            if (mIPuller.getSongStudio() != null) {
                return mIPuller.getSongStudio().getCurrentPlaybackTime();
            } else {
                return 0;
            }
        } else {
            // Non-singing path: the last position is advanced by the elapsed wall time but never
            // past recSsoTime. From 10000 with 50 ms elapsed, the estimate is 10050. If recSsoTime
            // is 10040, the estimate is capped to 10040. When lastAcquireTime is 0, recSsoTime is
            // taken directly.
            long cTime = System.currentTimeMillis();
            long playT = cTime - lastTime + lastAcquireTime;
            if ((lastAcquireTime != 0) && (recSsoTime >= playT)) {
                lastAcquireTime = playT;
            } else {
                lastAcquireTime = recSsoTime;
            }
            lastTime = cTime;
            return lastAcquireTime;
        }
    }

    @Override
    public int acquirePlayTime() {
        // The time is moved earlier by 290 ms when isRT() is false and by another 200 ms when a
        // Bluetooth headset is connected, with a floor of 0. For example, 1000 without RT and with
        // Bluetooth gives 1000 - 290 - 200 = 510.
        int ret = (int) realAcquirePlayTime();
        try {
            if (!isRT()) { //没戴耳机
                ret -= 290;
            }
            if (isBluetoothConnect()) { //蓝牙延时影响
                ret -= 200;
            }
            if (ret < 0) {
                ret = 0;
            }
        } catch (Exception e) {
            if (ret < 0) {
                ret = 0;
            }
        }
        return ret;
    }

    @Override
    public int acquireVoiceScale() {
        // Live pitch is read only when the studio is a SongStudio; any other implementation gives
        // 0.
        if (mIPuller.isSingClient()) {
            //实时
            SongStudioInterface interf = mIPuller.getSongStudio();
            if (interf instanceof SongStudio) {
                return (int) ((SongStudio) interf).getCurrentPitch();
            }
            return 0;
        } else {
            return recPitch;
        }
    }

    public boolean isRT() {
        if (mIPuller.isSingClient()) {
            //实时
            SongStudioInterface interf = mIPuller.getSongStudio();
            if (interf != null) {
                return interf.isRT();
            } else {
                return false;
            }
        } else {
            return isRT;
        }
    }

    public abstract View generContentView();

    private boolean isBluetoothConnect() {
        boolean isBlueTConnect;
        // getDefaultAdapter returns null on devices without Bluetooth, so the next call would
        // throw, which acquirePlayTime catches.
        BluetoothAdapter ble = BluetoothAdapter.getDefaultAdapter();
        // 返回当前与adapter连接的profile的连接状态
        int headset = ble.getProfileConnectionState(BluetoothProfile.HEADSET);
        isBlueTConnect = headset == BluetoothProfile.STATE_CONNECTED;
        return isBlueTConnect;
    }

    public void onChangeMic(MicMessage micMessage) {

    }

    public void downMic(boolean isNotify, AudioNode.InterruptAction interruptAction, MicMessage.CannelMicAction downMic, String reason, boolean forbidRepeat, boolean online) {

    }

    @Override
    public void onAddScore(float realScore,float fencePenScore) {

    }
    public void onSongEnd() {

    }
    @Override
    public void onScoreGG(float score, String detailStr) {
        ULog.d(TAG, "结束了分数详情2:" + detailStr);
    }

    @Override
    public void onSentenceAchievement(ScoreTextureView.ScoreListener.SentenceAchievement achievement, int sentenceIndex, float score) {
        ULog.d(TAG,"onSentenceAchievement 总分:" + score);
    }

    protected void showChievementText(ScoreTextureView.ScoreListener.Achievement achievement) {

    }

    @Override
    public void onSongAchievement(ScoreTextureView.ScoreListener.Achievement achievement) {
        ULog.d(TAG,"达到了" + achievement.name());
        // The first achievement seeds preLevel, so that first achievement is never shown.
        if (preLevel == null) {
            preLevel = achievement;
        }
        // SSS shows only if its index is above the previous level, and it returns before preLevel
        // is updated.
        if (achievement == ScoreTextureView.ScoreListener.Achievement.SSS) {
            if (achievement.mIndex > preLevel.mIndex) {
                showChievementText(achievement);
            }
            return;
        } else if (achievement.mIndex >= ScoreTextureView.ScoreListener.Achievement.S.mIndex &&
                achievement.mIndex > preLevel.mIndex ) {
            showChievementText(achievement);
        }

        preLevel = achievement;
    }
    /**
     * Removes the render listener set in initView.
     */
    public void onDestory() {
        LyricController.getInstance().setRenderListener(null);
    }
}
