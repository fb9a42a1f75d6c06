/*
 * Runs the recording controls of a normal live room. Outside HC mode it adds a control menu and a
 * down-mic countdown text to the room layout. It keeps the lyrics in step with playback and
 * forwards studio state to NormalLiveRoomFragment as numbered UI messages. updateTimeRun repeats
 * every 50 ms and calls updateSchedule. That method takes the position from RoomHCInfo or the
 * studio, moves the lyrics, feeds remaining or total time to every TimerListener, and refreshes
 * the countdown.
 */
package cn.symetix.gallavia.room.fullshow;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.aichangkey.ACDec;
import cn.symetix.gallavia.interfaces.TimerListener;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.test.EventMessage;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.LiveSongStudio;
import com.garretra.songstudio.SongStudioInterface;

import java.nio.charset.Charset;

import org.greenrobot.eventbus.EventBus;

public class NormalLiveRecordController extends FullLiveRecrodController
{
    public static String                     TAG               = NormalLiveRecordController.class.getSimpleName();
    /**
     * Looked up in the fragment by setRootView; hidden by clean and when a mic change carries a
     * user going down.
     */
    View                                     btn_record_setting;
    ViewGroup                                root_view;
    /**
     * Inflated at most once and only outside HC mode, so in HC mode mDelayDownMicText stays null
     * and the countdown does nothing.
     */
    View                                     menu_view;

    NormalLiveRoomFragment                   fag;

    /**
     * Wall-clock start of the down-mic countdown; 0 means no countdown is running.
     */
    private long                             mBeginDelayDownTime = 0;
    TextView                                 mDelayDownMicText;
    
    public NormalLiveRecordController(FullLiveController controller, NormalLiveRoomFragment param_fag, LiveSongStudio.SongStudioMod mod, View record)
    {
        super(controller, param_fag.getActivity(), mod, record);
        this.fag = param_fag;
    }

    @Override
    public void setRootView(ViewGroup root)
    {
        root_view = root;
        
        btn_record_setting = fag.findViewById(R.id.btn_record_setting);
        btn_record_setting.setVisibility(View.VISIBLE);
        if (menu_view == null && !RoomHCInfo.get().isHC())
        {
            menu_view = ViewGroup.inflate(mContext, R.layout.view_live_record_controller_normal, null);
            root_view.addView(menu_view);
            
            mDelayDownMicText = (TextView) menu_view.findViewById(R.id.delay_down_mic_text);
        }
    }

    @Override
    public void SetSongStudio(SongStudioInterface studio)
    {
        super.SetSongStudio(studio);
        if (tongingPopupWindow != null)
        {
            // Once a studio is set, the popup's note value area is shown.
            tongingPopupWindow.setNoteValueRlVisiable(View.VISIBLE);
        }
    }

    @Override
    public void showOrDismissAudioProcess()
    {
        if (tongingPopupWindow != null)
        {
            // In HC mode the host-mic user has notes disabled before the panel toggles; nothing
            // here turns them back on.
            boolean isHC = RoomHCInfo.get().isHC() ? true: false;
            if (isHC)
            {
                String uid = Session.getCurrentAccount().uid;
                if (fag.isHostMic(uid))
                {
                    tongingPopupWindow.setCanShowNote(false);
                }
            }
            tongingPopupWindow.showOrDismissAudioProcess();
        }
    }

    @Override
    public void clean()
    {
        super.clean();
        // Both checks cover clean running before setRootView, or in HC mode where no menu was
        // added.
        if (root_view != null && menu_view != null)
            root_view.removeView(menu_view);
        if (btn_record_setting != null)
            btn_record_setting.setVisibility(View.GONE);
    }

    @Override
    public void showDelayDownMicTime(boolean show) {
    	if(mDelayDownMicText == null)
    		return ;
    	if(show) {
    		// The start time is taken only when the text goes from hidden to visible, so repeated
    		// show calls keep counting from the first one.
    		if(mDelayDownMicText.getVisibility() != View.VISIBLE) {
    			mBeginDelayDownTime = System.currentTimeMillis();
    			mDelayDownMicText.setVisibility(View.VISIBLE);
    		}
    	} else {
    		mBeginDelayDownTime = 0;
    		mDelayDownMicText.setVisibility(View.GONE);
    	}
    }
    
    @Override
    protected void updateTimeRun()
    {
        if (this.mSongStudio != null)
        {
            this.updateSchedule();
        }
        // Reposts itself every 50 ms even while no studio is set, so updates begin once one is.
        this.mHandler.postDelayed(this.mUpdateTimeTask, 50);
    }

    @Override
    protected void updateSchedule()
    {
        // The duration is read again on each tick while totalTime is below 1000.
        if (totalTime < 1000)
            this.totalTime = getDuratioin();
        long cur = 0;
        RoomHCInfo hcinfo = RoomHCInfo.get();
        // On the right side of HC mode the position comes from sei_time instead of the studio's
        // playback clock.
        if (hcinfo.isHC() && hcinfo.isRight())
            cur = hcinfo.sei_time;
        else
            cur = this.getCurrentPlaybackTime();

        // 蓝牙连接时，歌词偏移200ms
        if (this.isBluetoothConnect())
            cur = cur - 200;

        // Clamped after the offset: a position of 150 becomes -50 and then 0.
        cur = cur < 0 ? 0 : cur;

        LyricController.getInstance().updateByTime(cur, !mSongStudio.isRT());

        // Perform mode outside HC reports the total playback time, not the time left.
        if (mMod == LiveSongStudio.SongStudioMod.Perform && !RoomHCInfo.get().isHC())
        {
            long total = mSongStudio.getTotalPlaybackTime();
            String total_time = UIUtil.getInstance().toTime(total);
            for (TimerListener listener : t_listener)
            {
                listener.onTimer(total, total_time);
            }
        } else
        {
        	String left_time = null;
        	// Default remainder: totalTime 240000 and cur 60000 give 180000 before any HC
        	// override.
        	long left = totalTime - cur;
            if (RoomHCInfo.get().isHC() && hcinfo.isRight())
            {
                // If the play controller or its time view is missing, left is 0 and left_time
                // stays null, so listeners get 0 with no text and hc_controller is skipped.
                if (this.controller != null && this.controller.mPlayController != null
                        && this.controller.mPlayController.room_song_time != null)
                {
                    left = this.controller.mPlayController.getPlayLeftTime2(RoomHCInfo.get().banzou);
                    left_time = UIUtil.getInstance().toTime(left);
                    this.controller.mPlayController.room_song_time.setText(left_time);
                }
                else
                {
                    left = 0;
                }
            }
            else
            {
                if (RoomHCInfo.get().isHC() && hcinfo.isWatting())
                {
                    // While HC is waiting, banzou.bztime replaces the computed remainder.
                    left = RoomHCInfo.get().banzou.bztime;
                }
                left = left < 0 ? 0 : left;
                left_time = UIUtil.getInstance().toTime(left);
            }

            // In HC mode the formatted remainder also goes to hc_controller when the controller's
            // fragment is a NormalLiveRoomFragment that has one.
            if (RoomHCInfo.get().isHC() && left_time != null)
            {
                if (controller.fragment != null && controller.fragment instanceof NormalLiveRoomFragment)
                {
                    if (((NormalLiveRoomFragment) controller.fragment).hc_controller != null)
                    {
                        ((NormalLiveRoomFragment) controller.fragment).hc_controller.onSongTime(left_time);
                    }
                }
            }

            for (TimerListener listener : t_listener)
            {
                listener.onTimer(left, left_time);
            }
        }
        if(mDelayDownMicText != null && mDelayDownMicText.getVisibility() == View.VISIBLE && mBeginDelayDownTime > 0) {
        	long endTime = System.currentTimeMillis();
        	// The countdown lasts 60000 ms from mBeginDelayDownTime: after 12500 ms, 47500 remain
        	// and integer division shows 47; past 60 s it stays at 0.
        	long left_time = 60000 - (endTime - mBeginDelayDownTime);
        	left_time = left_time < 0 ? 0 : left_time;
        	long delay_down_mic_time = left_time / 1000;
        	mDelayDownMicText.setText(String.format("%ds后下麦", delay_down_mic_time));
        }
    }

    private void SendViewEventMessage(int id, Object obj)
    {
        EventMessage message = new EventMessage(EventMessage.EventMessageType.ViewMessage, id);
        message.mObject = obj;
        // The event is posted only when the context is an ILiveRoomActivity; otherwise it is
        // dropped.
        if (mContext instanceof ILiveRoomActivity)
        {
            EventBus.getDefault().post(message);
        }
    }

    @Override
    protected void onReqSongPitchSucc(byte[] bytes, Song song)
    {
        super.onReqSongPitchSucc(bytes, song);
        // The base handler runs first, even for a null song.
        if (song == null)
            return;
        ULog.d(TAG, "song hashcode:" + song.hashCode());
        // Null or empty data still sends event 1000 but leaves pitchContent unchanged.
        if (bytes != null && bytes.length != 0)
        {
            String lyric = "";
            // mCrypt == 1: pitch data is encoded and needs decoding
            if (song.mCrypt == 1)
            {
                lyric = ACDec.decodeLyric(bytes);
            } else
            {
                lyric = new String(bytes, 0, bytes.length, Charset.forName("UTF-8"));
            }

            song.pitchContent = lyric;
            sendUiEvent(1000, song);
        } else
        {
            sendUiEvent(1000, song);
        }
    }

    @Override
    protected void onNoteState(boolean isShowNote)
    {
        super.onNoteState(isShowNote);
        sendUiEvent(1002, isShowNote);
    }

    @Override
    protected void onRenShengValue(String value)
    {
        super.onRenShengValue(value);
        sendUiEvent(1006, value);
    }

    @Override
    protected void onOriginalValue(boolean value)
    {
        super.onOriginalValue(value);
        sendUiEvent(1007, value);
    }

    @Override
    public void sendUiEvent(int type, Object obj)
    {
        // Takes a pooled Message and hands it to the static sendMessage on NormalLiveRoomFragment,
        // so no fragment instance is needed here.
        Message msg = Message.obtain();
        msg.what = type;
        msg.obj = obj;
        NormalLiveRoomFragment.sendMessage(msg);
    }

    @Override
    public void onClick(View view)
    {
        int viewId = view.getId();
        // The filter and face-change buttons are handled here; every other id goes to the base
        // class.
        if (viewId == R.id.btn_filter)
        {
            showOrDismissFilter();
        }
        else if (viewId == R.id.btn_changeface)
        {
            showOrDismissChangeFaceView();
        }
        else
        {
            super.onClick(view);
        }
    }
    
    @Override
    public void ChangeSong(Song banzou_obj)
    {
        super.ChangeSong(banzou_obj);
        RoomHCInfo hcinfo = RoomHCInfo.get();
        // Only HC mode adjusts the lyric view: no bottom margin for audio, right or left,
        // otherwise 24 dp converted to pixels by DisplayUtils; the view is made visible either
        // way.
        if(hcinfo.isHC()) {
            if(mLyricView != null) {
                ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)mLyricView.getLayoutParams();
                if(hcinfo.isAudio() || hcinfo.isRight() || hcinfo.isLeft()) {
                    param.bottomMargin = 0;
                } else {
                    param.bottomMargin = DisplayUtils.dip2px(KShareApplication.getInstance(), 24.0F);
                }
                mLyricView.setLayoutParams(param);
                mLyricView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDownMicClick()
    {
    	// Posts a view event carrying the down-mic button id and false, instead of calling the
    	// base handler.
    	SendViewEventMessage(R.id.btn_down_mic, false);
    }
    
    @Override
    public void onChangeMic(MicMessage message)
    {
        super.onChangeMic(message);
        if(message.mDownUser != null) {
            // Needs setRootView to have run first, since btn_record_setting is used without a null
            // check.
            btn_record_setting.setVisibility(View.GONE);
        }
    }

    public void onChorusStartHc()
    {
        // Only the right side of HC has the origin option disabled; onChorusCloseMic re-enables it
        // whatever the side.
        if (tongingPopupWindow != null && RoomHCInfo.get().isRight())
        {
            tongingPopupWindow.setCanShowOrigin(false);
        }
    }

    public void onChorusCloseMic()
    {
        if (tongingPopupWindow != null)
        {
            tongingPopupWindow.setCanShowOrigin(true);
        }
    }

    public void onChorusCancelMic()
    {

    }
}
