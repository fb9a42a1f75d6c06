/*
 * Drives a landscape tuning popup for singing sessions, letting the user adjust accompaniment
 * volume, voice volume, key, voice delay, sound effect, ear monitoring (echo), original-vocal
 * playback and the pitch guide, and pushing each change to a SongStudioInterface. The constructor
 * inflates the layout, wires the controls and restores saved levels, effect and delay, so the
 * field views must exist before any other method runs. showOrDismissAudioProcess toggles the
 * window, refreshing the effect list, echo state and toggles before showing it. The dismiss
 * listener persists the bar levels and selected effect through SharedPreferencesUtil. Effect
 * selection lives only in the selected state of the effect row's children, which later reads and
 * saves rely on.
 */
package com.garretra.kshare.widget;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.songstudio.SongStudio;
import cn.gallavia.songstudio.ThirdEcho;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.record.RecordParams;
import cn.symetix.gallavia.record.SoundEffectUtil;
import cn.symetix.gallavia.room.agora.event.AgoraCostEvent;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.umeng.RecordRecoder;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.utils.sp.CommonProperty;
import cn.symetix.gallavia.utils.sp.ISp;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.EffectType;
import com.garretra.songstudio.LocalVideoSongStudio;
import com.garretra.songstudio.SongStudioInterface;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the click listener for its own buttons; see onClick for which view ids it handles.
 */
public class TongingPopupWindowLand implements View.OnClickListener
{
    public static final String TAG = "TongingPopupWindowLand";
    public ViewGroup rootLayout;
    private PopupWindow mPopupWindow = null;
    /**
     * Accompaniment volume bar; its progress over its max is sent to the studio as channel 0
     * volume.
     */
    private SeekBar mSeekBarMusicSize = null;
    private SeekBar mSeekBarTongingDelay = null;
    /**
     * Voice volume bar, sent as channel 1; it is disabled and covered by mSeekBarVoiceMaskView
     * whenever ear monitoring is off outside a live room.
     */
    private SeekBar mSeekBarVoice = null;
    private View mSeekBarVoiceMaskView = null;
    private View processPopunWindow = null;
    /**
     * Set to true only by a user-driven progress change on any bar that uses
     * mAudioProcessBarListener.
     */
    public boolean isTongingRecord = false;
    /**
     * Voice delay in milliseconds; setDelayTip treats 1000 as one second. Each seek-bar step
     * changes it by UNIT_DELAY_TIME, with the bar's midpoint meaning zero.
     */
    public long delayTime = 0;
    private final long UNIT_DELAY_TIME = 10;
    public TextView sb_echo;  //耳机模式
    private ImageView btn_tonging_reduce;
    private ImageView btn_tonging_add;
    public TextView origin_rl;//原唱
    public TextView note_value_rl;//音准器
    private SeekBar audio_process_key;

    private View top_textview;
    public TextView btn_shi_chang;//进阶调音/试唱调音
    private TextView tonging_delay_time_tip;
    private TextView tonging_delay_time_tip_left;
    private TextView tonging_delay_time_tip_right;

    /**
     * Lets the host react to pitch-guide toggles, original-vocal toggles and the voice-level label
     * text (for example "75%").
     */
    public interface ICallBack {
        void onNoteState(boolean open);
        void onOriginalValue(boolean selected);
        void onRenShengValue(String num);
    }

    public void saveDeltaTime() {
    }


    public Song getmSong() {
        return mSong;
    }

    public void setmSong(Song mSong) {
        this.mSong = mSong;
    }

    /**
     * Selects which stored toning and effect preference set is read and written; the constructor
     * sets it to false and no other code here assigns it.
     */
    boolean isHostMic = false;
    boolean isInGuide = false;
    protected Song mSong = null;
    /**
     * When false, canOpenOrCloseOrignal rejects original-vocal toggling before any level or song
     * check.
     */
    private boolean canShowOrigin = true;
    private boolean enableOriginal = false;
    protected boolean isOriginal = false;

    protected boolean canShowNote = true;
    /**
     * Starts true, so the pitch guide shows as on once setNoteValueLogic(false) finds a song with
     * pitch data.
     */
    protected boolean isNoteValue = true;
    protected ICallBack iCallBack;

    public boolean isLyricViewUp = true;


    public void setCanShowOrigin(boolean canShowOrigin) {
        this.canShowOrigin = canShowOrigin;
    }

    public interface EchoProblemClick
    {
        public void echoProblemClick();
        public void latencyModClick();
    }
    private EchoProblemClick echoProblemClick = null;
    public void setEchoProblemClick(EchoProblemClick click)
    {
        echoProblemClick = click;
    }
    private TongingViewClick tongingViewClick = null;
    public interface TongingViewClick {
        public void echoBtnClick();
        public void originalBtnClick();
    }
    public void setTongingViewClick(TongingViewClick echoProblemClick) {
        this.tongingViewClick = echoProblemClick;
    }

    /**
     * Reapplies the voice bar ratio after the system volume is pushed, so the studio's channel 1
     * level stays matched to the bar. Nothing reaches the studio when mSongStudio is null.
     */
    public void updateSystemVolume(float volume) {
        mSystemVolume = volume;
        if(mSongStudio != null) {
            mSongStudio.setSystemVolume(volume);

            float ratio = (float)mSeekBarVoice.getProgress() / (float)mSeekBarVoice.getMax();
            mSongStudio.setStudioVolume(1, ratio);
        }
    }
    private float mSystemVolume;
    boolean isShowProblem = false;
    private boolean isShowProblem(){
        return isShowProblem;
    }
    /**
     * Stores the flag, then re-runs updateForRecorderConfig, which needs processPopunWindow to be
     * inflated already.
     */
    public void setShowProblem(boolean isShowProblem) {
        this.isShowProblem = isShowProblem;
        updateForRecorderConfig();
    }
    /**
     * A null activity fails the instanceof test, so it counts as outside a room.
     */
    public boolean isInRoom(){

        return activity != null && activity instanceof ILiveRoomActivity;
    }

    /**
     * Ear monitoring is blocked while a Bluetooth headset profile is connected. A device without a
     * Bluetooth adapter reports false.
     */
    private boolean isBluetoothConnect() {

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
    }

    boolean isHeadPhone = false;
    boolean isLowLatency = false;
    /**
     * Sets up the echo button from the recorder's support, the saved echo choice and the headphone
     * state. It is called from the constructor and again on every show, and each call replaces the
     * button's click listener.
     */
    public void initEcho()
    {
        boolean supportEcho = RecordParams.getInstance().isSupportEcho(); //底层支持耳返
        boolean setedEcho = RecordParams.getInstance().getLocalEchoSetting(supportEcho);
        // Outside this branch the echo button keeps whatever state it already had, and no listener
        // is installed.
        if(RecordParams.getInstance().isControlEcho() || !RecordParams.getInstance().isOldRecorder()) {
            isHeadPhone = tongingInterface.isHeadPhone();
            isLowLatency = tongingInterface.isLowLatency();
            // The button starts selected only when headphones are in and echo was saved as on. For
            // example, headphones with a saved "off" leaves it enabled but unselected.
            boolean isSelect = tongingInterface.isHeadPhone() && setedEcho? true:false;
            changeEchoUiStatus(isHeadPhone);
            // The latency flag is captured at setup time, so the warning toast reflects the state
            // seen when initEcho last ran.
            final boolean finalIsLowLatency = isLowLatency;
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelTime();

                    // Connecting Bluetooth after setup is still caught here, because the check
                    // runs on each click.
                    if(isBluetoothConnect()) {
                        Toaster.showShortToast("蓝牙耳机无法开启耳返");
                        return;
                    }
                    // This only warns; the toggle continues on high-latency devices.
                    if(!finalIsLowLatency) {
                        Toaster.showShortToast("您的手机采用的是高延时方案，耳返延时可能会比较大");
                    }
                    // The saved echo value is read before and after the host callback, so the code
                    // can tell whether the callback actually changed it.
                    boolean hasSet = RecordParams.getInstance().hasLocalEchoSetting();
                    boolean setedEcho = RecordParams.getInstance().getLocalEchoSetting(false);//没设置时，获取设置的为false
                    if (tongingViewClick != null) {
                        tongingViewClick.echoBtnClick();
                    }
                    boolean newValue = RecordParams.getInstance().getLocalEchoSetting(false);
                    ULog.d(TAG, "beforeValue: " + setedEcho + "; afterValue: " + newValue + "; hasset: " + hasSet);
                    // If a choice was already saved and the callback left it unchanged, the
                    // button, text and voice bar are left as they were.
                    if (hasSet && setedEcho == newValue) {
                        TranslateAnimation animation = new TranslateAnimation(0, 10, 0, 0);
                        animation.setInterpolator(new CycleInterpolator(3));
                        animation.setDuration(300);
                    } else {
                        // The new value becomes the button state, its label and the voice bar's
                        // enabled state.
                        sb_echo.setSelected(newValue);
                        updateEcho(sb_echo);
                        setVoiceBarEnable(newValue);
                    }
                    RecordRecoder.on_recording_tuning(activity, tongingInterface.isVideo(), "耳机返听");
                    // Without the effect feature the effect views are hidden again, because
                    // setVoiceBarEnable may have made the effect mask visible.
                    if (!has_effect)
                        hideEffectView();
                }
            };
            sb_echo.setSelected(isSelect);
            sb_echo.setOnClickListener(onClickListener);
            updateEcho(sb_echo);
            setVoiceBarEnable(isSelect);
        }else {
            ULog.d(TAG, "isOldRecorder");
        }

    }

    /**
     * No headphones, or a Bluetooth headset, disables the button and forces it off. Otherwise it
     * is enabled but keeps its current selection.
     */
    public void changeEchoUiStatus(boolean headPhone) {
        if ( isBluetoothConnect()||!headPhone  ){
            sb_echo.setEnabled(false);
            sb_echo.setSelected(false);
            updateEcho(sb_echo);
        }else {
            sb_echo.setEnabled(true);
            updateEcho(sb_echo);
        }
    }

    /**
     * Outside live rooms, couples the voice bar and effect row to ear monitoring: off means full
     * voice, a masked bar and a masked effect row. It returns early in rooms and before the bar
     * views exist.
     */
    private void setVoiceBarEnable(boolean enable) {
        if(isInRoom())  //直播中不调整人声滑动条
            return;
        if(mSeekBarVoice == null || mSeekBarVoiceMaskView == null)
            return;
        mSeekBarVoice.setEnabled(enable);
        // Forcing the voice to max keeps the vocal at full level when the user cannot adjust it.
        if(!enable) {  //人声置为最大
            mSeekBarVoice.setProgress(mSeekBarVoice.getMax());
        }
        mSeekBarVoiceMaskView.setVisibility(enable ? View.GONE : View.VISIBLE); //罩住滑动条
        if(this.recordEffectMastView != null) {
            this.recordEffectMastView.setVisibility(!enable ? View.VISIBLE : View.GONE);
            // On devices with listen-EQ mic support, turning echo off swaps in the YuanChang
            // effect, and turning it back on restores the effect chosen before.
            if(RecordParams.getInstance().hasListenEqMic()) {
                if(!enable) {
                    // The -1 sentinel keeps the first saved effect id, so repeated disables do not
                    // overwrite it with YuanChang.
                    if(lastEffectTypeId == -1)
                        lastEffectTypeId = getSelectEffectID();
                    setSelectEffect(EffectType.YuanChang.getId());
                } else {
                    // The saved id is restored only once and then cleared, so a second enable does
                    // not reapply a stale effect.
                    if(lastEffectTypeId != -1) {
                        setSelectEffect(lastEffectTypeId);
                        lastEffectTypeId = -1;
                    }
                }
            }
        }
    }

    public void cancelTime() {
    }

    /**
     * Runs on every dismissal, whether from the finish button, an outside tap or
     * dismissAudioProcess.
     */
    private PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // Settings are saved first, while the bars and effect selection still hold the user's
            // values.
            saveToningSetting();
            // This undoes the INVISIBLE that showOrDismissAudioProcess sets on the bottom bar
            // before showing.
            View bottomView = activity.findViewById(R.id.record_ing_bottom);
            if (bottomView != null) {
                bottomView.setVisibility(View.VISIBLE);
            }
            View echoNoticeView = activity.findViewById(R.id.record_echo_notice);
            if (echoNoticeView != null && echoNoticeView.getVisibility() == View.VISIBLE) {
                echoNoticeView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Host-supplied state for original vocals, chorus, live mode, headphones, latency and video. A
     * null argument is replaced by an implementation that answers false to everything.
     */
    public interface TongingInterface
    {
        public boolean haveOriginal();
        public boolean isOriginalEnable();
        public boolean isOriginal();
        public boolean isHeSheng();
        public boolean isLive();
        public boolean isHeadPhone();//耳机模式
        public boolean isLowLatency();
        public boolean isAddVideo();
        public boolean isVideo();
    }

    protected Activity activity;
    protected SongStudioInterface mSongStudio = null;
    final boolean has_effect;
    protected TongingInterface tongingInterface;

    /**
     * The host must supply a non-null activity. Everything is built here: the views, restored
     * levels, effect and delay, the original and pitch-guide buttons, then echo.
     */
    public TongingPopupWindowLand(Activity act, SongStudioInterface songstudio, View rootView,
                              TongingInterface tongingInterface,boolean isShowProblem , boolean has_effect)
    {
        this.activity = act;
        this.has_effect = has_effect;
        mSongStudio = songstudio;
        // The fallback is installed before initToningView because that method queries
        // tongingInterface at once.
        if(tongingInterface == null) {
            this.tongingInterface = new TongingInterface() {

                @Override
                public boolean haveOriginal() {
                    return false;
                }

                @Override
                public boolean isOriginalEnable() {
                    return false;
                }

                @Override
                public boolean isOriginal() {
                    return false;
                }

                @Override
                public boolean isHeSheng() {
                    return false;
                }

                @Override
                public boolean isLive() {
                    return false;
                }

                @Override
                public boolean isHeadPhone() {
                    return false;
                }

                @Override
                public boolean isLowLatency() {
                    return false;
                }

                @Override
                public boolean isAddVideo() {
                    return false;
                }

                @Override
                public boolean isVideo() {
                    return false;
                }
            };
        } else {
            this.tongingInterface = tongingInterface;
        }

        isHostMic = false;
        this.isShowProblem = isShowProblem;

        // The order matters: initToningView creates the views and the popup, and initOriginal,
        // initNoteValue and initEcho then attach to views it has prepared.
        initToningView();
        initOriginal();
        initNoteValue();
        initEcho();
    }

    /**
     * Overlay that swallows every touch on the effect row while ear monitoring is off.
     */
    private View recordEffectMastView;
    private int lastEffectTypeId = -1;
    /**
     * The echo type and record mode seen when the effect row was last built, compared by
     * updateEffectViews to decide whether to rebuild.
     */
    ThirdEcho.ThirdEchoType thirdEchoType = ThirdEcho.ThirdEchoType.None;
    int mLastRecordMod = RecordParams.getInstance().getRecordMod();
    /**
     * Rebuilds the effect row when the device echo type or record mode changed since the last
     * build, then reapplies the panel visibility.
     */
    private void updateEffectViews() {
        if(thirdEchoType != ThirdEcho.getThirdEchoType() || mLastRecordMod != RecordParams.getInstance().getRecordMod()) {
            // Clearing the layout reference is needed because initEffectViews returns at once when
            // it is non-null.
            recordEffectLayout = null;
            initEffectViews();
            updateForRecorderConfig();
        }
    }

    private View.OnClickListener mEffectClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each effect item's tag holds its EffectType id, set in initEffectViews, so the
            // unboxing cast relies on that tag.
            int id = (Integer) v.getTag();
            setSelectEffect(id);
            RecordRecoder.on_recording_tuning(activity, tongingInterface.isVideo(), "音效");
        }
    };

    private List<SoundEffectUtil.SoundEffectClass> mSoundEffectList = null;
    private LinearLayout recordEffectLayout;

    /**
     * Marks exactly the child whose tag equals id as selected and clears the rest, including
     * untagged children, then applies the effect to the studio. An id unknown to EffectType clears
     * the selection without changing the studio's effect.
     */
    private void setSelectEffect(int id) {
        int count = recordEffectLayout.getChildCount();
        View effectView;
        for (int i = 0; i < count; i++) {
            effectView = recordEffectLayout.getChildAt(i);
            if (effectView.getTag() != null) {
                if (((Integer) effectView.getTag()) == id) {
                    effectView.setSelected(true);
                } else {
                    effectView.setSelected(false);
                }
            } else {
                effectView.setSelected(false);
            }
        }
        EffectType eft = EffectType.getEffectType(id);
        if(eft != null) {
            if(mSongStudio != null) {
                ULog.d(TAG, "setEffect: " + eft.getName() + "; id: " + eft.getId() + "; " + mSongStudio);
                mSongStudio.setEffectByName(eft.getId());
            }
        }
    }

    /**
     * Returns 0 when nothing is selected, so scrolling then targets the first item.
     */
    private int getSelectEffectIndex() {
        for (int i = 0; i < recordEffectLayout.getChildCount(); i++) {
            if (recordEffectLayout.getChildAt(i).isSelected()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns 0 when no tagged child is selected; callers save and reapply that 0 as an effect id.
     */
    private int getSelectEffectID() {
        for (int i = 0; i < recordEffectLayout.getChildCount(); i++) {
            if (recordEffectLayout.getChildAt(i).isSelected() && recordEffectLayout.getChildAt(i).getTag() != null) {
                return (Integer) recordEffectLayout.getChildAt(i).getTag();
            }
        }
        return 0;
    }

    /**
     * Computes the horizontal scroll that centres the selected item on screen, clamped at 0.
     */
    private int getSelectScrollX() {
        int index = getSelectEffectIndex();
        index = index + 1;
        int itemWidth =  activity.getResources().getDimensionPixelSize(R.dimen.tonging_btn_size);
        // Example: item width 150 px, a 15 dp gap of 45 px, screen 1080 px, selected index 4 (so
        // index 5): 150*4 + 75 + 5*45 - 540 = 360.
        int scrollViewMoveWidth = itemWidth * (index-1) + itemWidth/2+ index * CommonUtil.dipToPixel(15) - UIUtil.getInstance().getmScreenWidth() / 2;
        return scrollViewMoveWidth > 0 ? scrollViewMoveWidth : 0;
    }

    /**
     * Builds one effect cell with its icon and name, adding a 15 dp right gap. It returns null for
     * a null entry.
     */
    private View initEffectItemView(SoundEffectUtil.SoundEffectClass sec) {
        if (sec == null)
            return null;
        View item = View.inflate(activity, R.layout.item_effect_view, null);
        ImageView imgViwew = (ImageView) item.findViewById(R.id.record_effect_img);
        TextView textView = (TextView) item.findViewById(R.id.record_effect_text);
        imgViwew.setImageResource(sec.mIcon);
        textView.setText(sec.mType.getName());
        item.setPadding(0 , 0, CommonUtil.dipToPixel(15), 0);
        return item;
    }
    /**
     * Builds the effect row once per layout reference, choosing the effect list by device echo
     * type and room state. Only real-time effects get a cell.
     */
    private void initEffectViews() {
        if (recordEffectLayout != null)
            return;
        // Records the type and mode used for this build, so updateEffectViews can detect a later
        // change.
        thirdEchoType = ThirdEcho.getThirdEchoType();
        mLastRecordMod = RecordParams.getInstance().getRecordMod();
        recordEffectLayout = (LinearLayout) processPopunWindow.findViewById(R.id.effect_content_layout);
        // Clears the children before adding, which keeps a rebuild from duplicating cells.
        recordEffectLayout.removeAllViews();

        // Outside rooms, the Huawei list is centred by left padding. The Vivo list and the default
        // list start 15 dp in.
        if(RecordParams.getInstance().isHuaWeiEcho() && !isInRoom()) {
            mSoundEffectList = SoundEffectUtil.getSoundEffectListHuawei();
            float spaceWidth = CommonUtil.dipToPixel(15);
            float itemWidth = activity.getResources().getDimension(R.dimen.tonging_btn_size) + spaceWidth;
            // Example: 5 items of 150 px each with 45 px gaps gives 5*195 - 45 = 930 px total. A
            // 1080 px screen then leaves (1080 - 930) / 2 = 75 px of padding.
            float totalewidth = mSoundEffectList.size() * itemWidth - spaceWidth;
            float leftWidth = UIUtil.getInstance().getmScreenWidth() - totalewidth;
            leftWidth /= 2;
            recordEffectLayout.setPadding((int)leftWidth, 0, 0, 0);
        } else if(RecordParams.getInstance().isVivoEcho() && !isInRoom()) {
            mSoundEffectList = SoundEffectUtil.getSoundEffectListVivo();
            recordEffectLayout.setPadding(UIUtil.getInstance().dp2px(15), 0, 0, 0);
        }else{
            mSoundEffectList = SoundEffectUtil.getSoundEffectList();//获取跟场景相关的变声消息
            recordEffectLayout.setPadding(UIUtil.getInstance().dp2px(15), 0, 0, 0);
        }

        View effectView;
        // Effects that are not real-time are skipped, so child indices need not match
        // mSoundEffectList positions.
        for (int i = 0; i < mSoundEffectList.size(); i++) {
            if(mSoundEffectList.get(i).isRealTime) {
                effectView = initEffectItemView(mSoundEffectList.get(i));
                effectView.setTag(mSoundEffectList.get(i).mType.getId());
                effectView.setOnClickListener(mEffectClick);
                recordEffectLayout.addView(effectView);
            }
        }

        // These device-specific echo paths keep their own saved effect, which is selected and
        // applied right away.
        if(RecordParams.getInstance().isHuaWeiEcho() || RecordParams.getInstance().isVivoEcho()) {
            int id = SharedPreferencesUtil.getThirdEffect(activity, isHostMic);
            setSelectEffect(id);
        }
    }


    public HorizontalScrollView effectScrollLayout;
    /**
     * Shows the window if it is not already showing, refreshes the headphone and latency flags
     * from the "temp" preferences, then scrolls the effect row to the selected item.
     */
    private void showAudioProcessWindow()
    {
        if(mPopupWindow != null && !mPopupWindow.isShowing())
        {
            ULog.d(TAG, "mPopupWindow.showAudioProcessWindow");
            // The popup is anchored to the activity's container view, with gravity on the right.
            mPopupWindow.showAtLocation((View) activity.findViewById(org.dortevel.fastapi.R.id.container),
                    Gravity.RIGHT, 0, 0);
        }
        SharedPreferences preferences = activity.getSharedPreferences("temp",activity.MODE_PRIVATE);
        isLowLatency = preferences.getBoolean("isLowLatency",false);
        isHeadPhone = preferences.getBoolean("isHeadPhone",false);
        // A new listener is added on each show; it waits for layout because the scroll target
        // needs measured views.
        effectScrollLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Once the intro animation has played, later layouts jump straight to the
                // selection and remove this listener.
                if(SharedPreferencesUtil.isHasStartEffectAnimal(activity)) {
                    if(effectScrollLayout != null) {
                        effectScrollLayout.scrollTo(getSelectScrollX(), 0);
                        effectScrollLayout.removeOnLayoutChangeListener(this);
                    }
                } else {
                    // On the first run the row animates to the selection over 600 ms and the flag
                    // is stored. The listener stays until a later layout finds the flag set.
                    ObjectAnimator oa = ObjectAnimator.ofInt(effectScrollLayout, "scrollX", getSelectScrollX());
                    oa.setDuration(600);
                    oa.start();
                    SharedPreferencesUtil.setHasStartEffectAnimal(activity);
                }

            }
        });
    }

    /**
     * Switches the panel to delay mode: it hides the key row, wires the delay bar and its step
     * buttons, then positions the bar from delayTime.
     */
    public void setDelayMode() {
        processPopunWindow.findViewById(R.id.audio_process_key_layout).setVisibility(View.GONE);
        mSeekBarTongingDelay = (SeekBar) processPopunWindow.findViewById(R.id.btn_tonging_delay_seekbar);
        tonging_delay_time_tip = (TextView) processPopunWindow.findViewById(R.id.tonging_delay_time_tip);
        tonging_delay_time_tip_left = (TextView) processPopunWindow.findViewById(R.id.tonging_delay_time_tip_left);
        tonging_delay_time_tip_right = (TextView) processPopunWindow.findViewById(R.id.tonging_delay_time_tip_right);
        btn_tonging_add = (ImageView) processPopunWindow.findViewById(R.id.btn_tonging_add);
        btn_tonging_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelTime();
                mSeekBarTongingDelay.setProgress(mSeekBarTongingDelay.getProgress() + 1);
            }
        });
        btn_tonging_reduce = (ImageView) processPopunWindow.findViewById(R.id.btn_tonging_reduce);
        btn_tonging_reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelTime();
                mSeekBarTongingDelay.setProgress(mSeekBarTongingDelay.getProgress() - 1);
            }
        });
        // The listener is attached before the initial setProgress, so positioning the bar also
        // recomputes delayTime and pushes it to the studio. Example: delayTime -50 on a bar of max
        // 200 gives progress -5 + 100 = 95, which maps back to 10 * (95 - 100) = -50.
        mSeekBarTongingDelay.setOnSeekBarChangeListener(mAudioProcessBarListener);
        // 延时居中对应进度条中点
        mSeekBarTongingDelay.setProgress((int) (delayTime / UNIT_DELAY_TIME + mSeekBarTongingDelay.getMax() / 2));
    }

    /**
     * Mute button; while selected, voiceBeforeMute and musicSizeBeforeMute hold the levels to
     * restore and to save.
     */
    private View record_btn_mute;
    private int voiceBeforeMute;
    private int musicSizeBeforeMute;
    /**
     * One shared listener for the music, voice, key and delay bars, dispatched on the bar's view
     * id.
     */
    private SeekBar.OnSeekBarChangeListener mAudioProcessBarListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            // Only the voice bar posts a cost event when a drag ends. Example: progress 8 posts
            // true with 0.08.
            if (seekBar.getId() == R.id.audio_process_rensheng) {
                EventBus.getDefault().post(new AgoraCostEvent(2, seekBar.getProgress() < 10, ((float) seekBar.getProgress())/100));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            ULog.d(TAG, "fromUser = " + fromUser);

            // Programmatic changes such as restoring settings do not mark the session as tuned.
            if(fromUser) {
                isTongingRecord = true;
                cancelTime();
            }
            // Volume is sent as a 0..1 ratio of progress to max. Example: 60 of 100 gives 0.6.
            float ratio = (float)seekBar.getProgress() / (float)seekBar.getMax();
            TextView numTx = null;
            switch (seekBar.getId())
            {
                case R.id.audio_process_music:
                    if(mSongStudio != null) {
                        mSongStudio.setStudioVolume(0, ratio);
                    }
                    // Raising either volume above zero clears the mute state, so a later save uses
                    // live levels.
                    if(progress > 0 && record_btn_mute != null && record_btn_mute.isSelected()) {
                        record_btn_mute.setSelected(false);
                    }
                    numTx = (TextView) processPopunWindow.findViewById(R.id.audio_process_music_num);
                    numTx.setText(progress+"%");
                    break;
                case R.id.audio_process_rensheng:
                    if(mSongStudio != null) {
                        mSongStudio.setStudioVolume(1, ratio);
                    }
                    if(progress > 0 && record_btn_mute != null && record_btn_mute.isSelected()) {
                        record_btn_mute.setSelected(false);
                    }
                    numTx = (TextView) processPopunWindow.findViewById(R.id.audio_process_rensheng_num);
                    String value = progress+"%";
                    numTx.setText(value);
                    if (null!=iCallBack) {
                        iCallBack.onRenShengValue(value);
                    }
                    break;
                // Stores the key in the static RecordFragmentActivity.progress, so the next popup
                // restores it, then maps progress to a signed pitch around the bar's midpoint.
                // Example: max 24 and progress 14 gives pitch +2.
                case  R.id.audio_process_key:
                    RecordFragmentActivity.progress = progress;
                    final int pitch = progress - seekBar.getMax() / 2;
                    // Positive pitch shows a raise label with the amount, negative shows a lower
                    // label with the absolute amount, and zero shows the neutral label.
                    String progressCon = pitch > 0 ? "升" + pitch+"调" : (pitch==0? "升降调":("降"+ -pitch+"调" ));
                    numTx = (TextView) processPopunWindow.findViewById(R.id.audio_process_key_num);
                    numTx.setText(progressCon);
                    // A SongStudio takes the pitch through setPitchJava; other implementations
                    // take it through setPitch.
                    if(mSongStudio != null)
                    {
                        if(mSongStudio instanceof SongStudio) {
                            ((SongStudio) mSongStudio).setPitchJava(pitch);
                        } else {
                            mSongStudio.setPitch(pitch);
                        }
                    }
                    break;
                case R.id.btn_tonging_delay_seekbar:
                    // Example: max 200 and progress 150 gives 10 * (150 - 100) = 500 ms.
                    delayTime = UNIT_DELAY_TIME * (progress - seekBar.getMax() / 2);
                    setDelayTip(delayTime);
                    break;
            }
            // Both volumes at zero, whether reached by dragging or by the mute button, marks the
            // mute button selected. Both bars must be assigned before any bar fires this listener.
            if (mSeekBarMusicSize.getProgress() == 0 && mSeekBarVoice.getProgress() == 0
                    && record_btn_mute != null) {
                record_btn_mute.setSelected(true);
            }
            ULog.d(TAG, "mSongStudio=" + mSongStudio);
            ULog.d(TAG, "onProgressChanged volume=" + ratio);
        }
    };

    /**
     * Builds the popup once: it inflates the layout, wires every control, builds the effect row,
     * restores saved levels, effect and delay, then applies visibility rules.
     */
    private void initToningView()
    {
        if(mPopupWindow != null)
            return;

        LayoutInflater inflater = activity.getLayoutInflater();
        processPopunWindow = inflater.inflate(R.layout.popun_window_record_toning_land, null);
        // rootLayout, origin_rl and btn_shi_chang are used right after this bind, so they must be
        // non-null by this point.
        ButterKnife.bind(this, processPopunWindow);

        rootLayout.setOnClickListener(this);
        boolean isLive = isInRoom();
        if(tongingInterface.haveOriginal()) {
            origin_rl.setEnabled(true);
            origin_rl.setSelected(tongingInterface.isOriginal());//设置是否选中
        }
        if(!isLive) {
            btn_shi_chang.setText("进阶调音");
        }else {
            btn_shi_chang.setText("试唱调音");
        }
        btn_shi_chang.setOnClickListener(this);
        // The text is chosen from room state, but the button is hidden here.
        btn_shi_chang.setVisibility(View.GONE);

        top_textview = processPopunWindow.findViewById(R.id.top_textview);
        top_textview.setOnClickListener(this);

        record_btn_mute = processPopunWindow.findViewById(R.id.record_btn_mute);
        record_btn_mute.setOnClickListener(this);

        processPopunWindow.findViewById(R.id.tonging_btn_finish).setOnClickListener(this);

        mSeekBarMusicSize = (SeekBar) processPopunWindow.findViewById(R.id.audio_process_music);
        mSeekBarMusicSize.setOnSeekBarChangeListener(mAudioProcessBarListener);

        mSeekBarVoice = (SeekBar) processPopunWindow.findViewById(R.id.audio_process_rensheng);
        mSeekBarVoice.setOnSeekBarChangeListener(mAudioProcessBarListener);
        mSeekBarVoiceMaskView = processPopunWindow.findViewById(R.id.audio_process_mask_view);
        audio_process_key = (SeekBar)processPopunWindow.findViewById(R.id.audio_process_key);
        audio_process_key.setOnSeekBarChangeListener(mAudioProcessBarListener);
        // The saved key is restored only when a key was stored (not -1), the key row is visible,
        // and the session is neither chorus nor added video.
        if (RecordFragmentActivity.progress > -1 && processPopunWindow.findViewById(R.id.audio_process_key_layout).getVisibility() == View.VISIBLE
                && !tongingInterface.isHeSheng() && !tongingInterface.isAddVideo()) {
            audio_process_key.setProgress(RecordFragmentActivity.progress);
        }
        processPopunWindow.findViewById(R.id.btn_diao_reduce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ULog.out("onClick.btn_diao_reduce");
                audio_process_key.setProgress( audio_process_key.getProgress() -1);
                RecordRecoder.on_recording_tuning(activity, tongingInterface.isVideo(), "升降调");
            }
        });
        processPopunWindow.findViewById(R.id.btn_diao_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ULog.out("onClick.btn_diao_add");
                audio_process_key.setProgress( audio_process_key.getProgress() +1);
                RecordRecoder.on_recording_tuning(activity, tongingInterface.isVideo(), "升降调");
            }
        });
        // Full-screen popup, so taps outside the panel land on rootLayout and dismiss it.
        mPopupWindow = new PopupWindow(processPopunWindow, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setAnimationStyle(R.style.popupAnimationLand);
        mPopupWindow.setOnDismissListener(onDismissListener);
        recordEffectMastView = processPopunWindow.findViewById(R.id.effect_mask_view);
        recordEffectMastView.setVisibility(View.GONE);
        // Returning true consumes touches, so masked effect items cannot be tapped.
        recordEffectMastView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Must run before initToningSetting, because setSelectEffect walks the effect row's
        // children.
        initEffectViews();

        // The array holds voice level at [0], music level at [1] and effect id at [2].
        Integer[] toningSetting = SharedPreferencesUtil.getToningSetting(activity, isHostMic);
        ULog.d(TAG, "getToningSetting = " + toningSetting);
        // Huawei and Vivo echo paths override the effect with their own stored effect.
        if(RecordParams.getInstance().isHuaWeiEcho() || RecordParams.getInstance().isVivoEcho()) {
            toningSetting[2] = SharedPreferencesUtil.getThirdEffect(activity, isHostMic);
        }
        // Outside live rooms, the recording-specific voice and music levels replace the toning
        // levels.
        if(!isLive) {
            Integer[] voiceSize = SharedPreferencesUtil.getRecordingVoiceSizeSetting(activity);
            toningSetting[0] = voiceSize[0];
            toningSetting[1] = voiceSize[1];
        }
        initToningSetting(toningSetting[0], toningSetting[1], toningSetting[2]);

        long skipTime;
        // The delay source depends on the studio implementation: a record parameter for
        // SongStudio, the video delta for LocalVideoSongStudio, otherwise the general delta.
        if(mSongStudio instanceof SongStudio) { //根据不同实现，用不同接口
            delayTime = RecordParams.getInstance().getDelayTime(false);
        } else if(mSongStudio instanceof LocalVideoSongStudio) {
            delayTime = SharedPreferencesUtil.getVideoDeltaTime(activity);
        } else {
            delayTime = SharedPreferencesUtil.getDeltaTime(activity);
        }
        // BaseSongStudio subclasses also get the delay as their total delay.
        if(mSongStudio instanceof BaseSongStudio) {
            ((BaseSongStudio)mSongStudio).totalDelayTime = delayTime;
        }
        // initdelayTime keeps the starting delay, and the studio skips by the same amount.
        skipTime = delayTime;
        initdelayTime = delayTime;

        if(mSongStudio != null){
            mSongStudio.setSkipTime(skipTime);
        }

        updateForRecorderConfig();

        hideEffectView();
    }

    /**
     * Both handlers notify the host, if one is set, and then dismiss the popup.
     */
    private void EchoProblemClick() {
        if (echoProblemClick != null)
            echoProblemClick.echoProblemClick();
        dismissAudioProcess();
    }
    private void LatencyModClick() {
        if (echoProblemClick != null)
            echoProblemClick.latencyModClick();
        dismissAudioProcess();
    }
    /**
     * Shows the effect row, voice row and effect label and hides the top button. hideEffectView
     * runs last, so without the effect feature those effect views end up hidden again.
     */
    private void updateForRecorderConfig() {
        processPopunWindow.findViewById(R.id.effect_content_layout).setVisibility(View.VISIBLE);
        processPopunWindow.findViewById(R.id.audio_process_rensheng_layout).setVisibility(View.VISIBLE);
        processPopunWindow.findViewById(R.id.toning_top_btn).setVisibility(View.GONE);
        processPopunWindow.findViewById(R.id.audio_effect_text).setVisibility(View.VISIBLE);

        hideEffectView();
    }

    /**
     * The effect row must already be built; volumes are set first, and each triggers the shared
     * listener.
     */
    private void initToningSetting(int rensheng, int music, int effect) {
        mSeekBarVoice.setProgress(rensheng);
        mSeekBarMusicSize.setProgress(music);
        setSelectEffect(effect);
    }

    /**
     * Re-sends the currently selected effect to the studio, for example after the studio is
     * recreated; no selection sends id 0.
     */
    public void resetEffectParam() {
        ULog.d(TAG, "resetEffectParam: " + getSelectEffectID());
        setSelectEffect(getSelectEffectID());
    }

    /**
     * Persists the panel state, substituting pre-mute levels when muted so that saved levels are
     * never the forced zeros.
     */
    private void saveToningSetting() {
        // In a room, the levels and effect go to the toning setting keyed by isHostMic.
        if(isInRoom()) {
            if (record_btn_mute != null && record_btn_mute.isSelected()){
                SharedPreferencesUtil.saveToningSetting(activity, voiceBeforeMute, musicSizeBeforeMute, getSelectEffectID(), isHostMic);
            } else {
                SharedPreferencesUtil.saveToningSetting(activity,
                        mSeekBarVoice.getProgress(), mSeekBarMusicSize.getProgress(), getSelectEffectID(), isHostMic);
            }
        } else {
            // Outside a room, the levels always go to the recording-size setting. The toning
            // setting takes them only when echo is on, while its effect id is always updated.
            if (record_btn_mute != null && record_btn_mute.isSelected()){
                SharedPreferencesUtil.saveRecordingVoiceSizeSetting(activity, voiceBeforeMute, musicSizeBeforeMute);
            } else {
                SharedPreferencesUtil.saveRecordingVoiceSizeSetting(activity, mSeekBarVoice.getProgress(),
                        mSeekBarMusicSize.getProgress());
            }
            Integer[] setingns = SharedPreferencesUtil.getToningSetting(activity, isHostMic);
            if(sb_echo != null && sb_echo.isSelected()) {
                if (record_btn_mute != null && record_btn_mute.isSelected()){
                    setingns[0] = voiceBeforeMute;
                    setingns[1] = musicSizeBeforeMute;
                } else {
                setingns[0] = mSeekBarVoice.getProgress();
                setingns[1] = mSeekBarMusicSize.getProgress();
                }
            }
            setingns[2] = getSelectEffectID();
            SharedPreferencesUtil.saveToningSetting(activity, setingns[0], setingns[1], setingns[2], isHostMic);
        }

        // The device-specific echo paths also keep their effect separately, matching what
        // initEffectViews and initToningView read back.
        if(RecordParams.getInstance().isHuaWeiEcho() || RecordParams.getInstance().isVivoEcho()) {
            SharedPreferencesUtil.saveThirdEffect(activity, getSelectEffectID(), isHostMic);
        }
        saveDeltaTime();

    }

    /**
     * Shows the same zero-delay labels that setDelayTip shows for time 0.
     */
    public void setFirstTongingTimeTip(String str) {
        tonging_delay_time_tip_left.setText("人声没有");
        tonging_delay_time_tip.setText("");
        tonging_delay_time_tip_right.setText("移动");
    }
    /**
     * Pushes the negated delay to the studio and writes a signed, human-readable label; the labels
     * stay unchanged when there is no studio.
     */
    private void setDelayTip(long time) {
        if(mSongStudio != null) {
            // The studio takes the opposite sign: a delay of +500 is sent as -500.
            mSongStudio.setDelay(-1 * time, false);

            if(time == 0) {
                tonging_delay_time_tip_left.setText("人声没有");
                tonging_delay_time_tip.setText("");
                tonging_delay_time_tip_right.setText("移动");
            } else {
                String left;
                if(time > 0) {
                    left = "人声后移";
                } else {
                    time = -time;
                    left = "人声前移";
                }
                // Example: 1250 ms gives remainder 250 and whole 1, shown as "1秒250" with the
                // millisecond unit. 2000 ms shows "2" with the second unit, and -300 is flipped to
                // 300 and shown as "300" with the millisecond unit.
                int remainder = (int)(time % 1000);
                int percent = (int)(time / 1000);
                String right = "秒";
                String rightString;
                if(percent > 0) {
                    if(remainder == 0) {
                        rightString = percent+"";
                    } else {
                        rightString = percent+"秒"+remainder;
                        right = "毫秒";
                    }
                } else {
                    rightString = remainder+"";
                    right = "毫秒";
                }

                tonging_delay_time_tip_left.setText(left);
                tonging_delay_time_tip.setText(rightString);
                tonging_delay_time_tip_right.setText(right);
            }
        }
    }



    private boolean isShowSimple() {
        return false;
    }


    public long initdelayTime = 0;
    /**
     * Dismissing triggers onDismissListener, so settings are saved; the tuning event is recorded
     * only if the window was showing.
     */
    public void dismissAudioProcess() {
        cancelTime();
        if(mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            RecordRecoder.on_recording_tuning(activity, tongingInterface.isVideo(), "取消");
        }
    }
    private int mPopupWindowHeight;
    /**
     * Toggles the popup. Before showing, it may refuse, then rebuilds stale effects, refreshes
     * echo, hides the filter layer, hides the bottom bar and reapplies the original and
     * pitch-guide states without toggling them.
     */
    public void showOrDismissAudioProcess()
    {
        if(mPopupWindow != null && mPopupWindow.isShowing())
        {
            ULog.d(TAG, "mPopupWindow.dismiss");
            mPopupWindow.dismiss();
        }
        else
        {
            // For a host on the mic in a normal or match room, a visible host-mic button tagged 3
            // blocks opening with a toast.
            if (LiveRoomShareObject.getInstance().iamHostMic()){
                // Any exception in this check, such as an untagged button failing the int cast, is
                // caught, and opening continues.
                try {
                    Room roomInfo = LiveRoomShareObject.getInstance().getRoom();
                    if (roomInfo != null && roomInfo.isNormalOrMatch()) {
                        //正常或比赛房间上麦才做限制
                        View hostMic = LiveRoomShareObject.getRoomRef().findView(R.id.room_hostmic_btn) ;
                        if (hostMic != null && hostMic.getVisibility() == View.VISIBLE) {
                            int status = (int) hostMic.getTag();
                            ULog.d("lz99_", "status : " + status);
                            if (status == 3) {
                                ToastUtil.showShort(KShareApplication.getInstance().getString(R.string.leave_room_mute_audio_tip));
                                return;
                            }
                        }
                    }
                }catch (Exception e){

                }
            }

            // Rebuilds the effect row if the echo type or record mode changed while the popup was
            // hidden.
            updateEffectViews();
            initEcho();
            View layoutFilter = activity.findViewById(R.id.layout_filter);
            if(layoutFilter != null) {
                layoutFilter.setVisibility(View.GONE);
            }
            // Made INVISIBLE rather than GONE; onDismissListener sets it VISIBLE again.
            View bottomView = activity.findViewById(R.id.record_ing_bottom);
            if (bottomView != null) {
                bottomView.setVisibility(View.INVISIBLE);
            }
            showAudioProcessWindow();
            // Passing false refreshes the button states without flipping isOriginal or
            // isNoteValue.
            setOriginalLogic(false);
            setNoteValueLogic(false);
        }
    }


    /**
     * With host-provided originals, the button mirrors the host's enabled and selected state;
     * otherwise the button is hidden.
     */
    public void updateOrigIfNeeded() {
        if(tongingInterface.haveOriginal()) {
            boolean enabled = tongingInterface.isOriginalEnable();
            origin_rl.setEnabled(enabled);
            origin_rl.setSelected(tongingInterface.isOriginal() && enabled);
            updateOrig();
        } else {
            origin_rl.setVisibility(View.GONE);
        }
    }

    // 当前界面是否在显示
    public boolean isShowing() {
        if(mPopupWindow != null ) {
            return mPopupWindow.isShowing();
        }
        return false;
    }

    public void dismissPopupWindow() {
        if(mPopupWindow != null && mPopupWindow.isShowing()){
            mPopupWindow.dismiss();
        }
    }

    public void setICallBack(ICallBack iCallBack) {
        this.iCallBack = iCallBack;
    }

    /**
     * Handles the mode, close, original, pitch-guide, mute and finish buttons registered in
     * initToningView, initOriginal and initNoteValue.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_shi_chang:
                // In a room this posts UIEvent 11; otherwise it runs the latency-mode handler,
                // which already dismisses the popup.
                if(isInRoom()) {
                    UIEvent outerCommitEvet = new UIEvent(11);
                    EventBus.getDefault().post(outerCommitEvet);

                } else {
                    LatencyModClick();
                }
                dismissPopupWindow();
                break;

            case R.id.top_textview:
                dismissAudioProcess();
                break;

            case R.id.tonging_root_layout:
                dismissAudioProcess();
                break;

            case R.id.origin_rl:
                // When the host supplies originals, toggling is delegated to the host callback.
                // Otherwise the song must have an original, and only a SongStudio can switch it.
                if(tongingInterface.haveOriginal() && tongingInterface.isOriginalEnable()) {
                    if(tongingViewClick != null) {
                        tongingViewClick.originalBtnClick();
                        updateOrig();
                    }
                } else {
                    // A song without an original shows a toast and stops; a null song skips this
                    // check.
                    if(mSong != null) {
                        if(!mSong.isHasSong) {
                            ToastUtils.show(activity, "该歌曲暂无原唱");
                            return;
                        }
                    }
                    // setOriginalLogic(true) flips isOriginal only if the level and song checks
                    // pass; the studio then gets 1 for on and 0 for off.
                    if(mSongStudio instanceof SongStudio) {
                        boolean enable = setOriginalLogic(true);
                        if(enable) {
                            ((SongStudio)mSongStudio).enableOriginalType(isOriginal?1:0);
                            origin_rl.setSelected(isOriginal);
                            updateOrig();
                        }
                    }
                }
                break;

            case R.id.note_value_rl:
                // The host hears the new pitch-guide state only when the toggle was allowed.
                boolean enable = setNoteValueLogic(true);
                if(iCallBack != null && enable) {
                    iCallBack.onNoteState(isNoteValue);
                }
                break;

            case R.id.record_btn_mute:
                if (record_btn_mute != null) {
                    // Unmuting restores the saved levels; both setProgress calls go through the
                    // shared listener, which clears the mute state once either level is above
                    // zero.
                    if (record_btn_mute.isSelected()) {
                        record_btn_mute.setSelected(false);
                        mSeekBarVoice.setProgress(voiceBeforeMute);
                        mSeekBarMusicSize.setProgress(musicSizeBeforeMute);
                    } else {
                        // Selection is set before the levels drop to zero, so the saved values
                        // come from the unmuted bars.
                        record_btn_mute.setSelected(true);
                        voiceBeforeMute = mSeekBarVoice.getProgress();
                        musicSizeBeforeMute = mSeekBarMusicSize.getProgress();
                        mSeekBarVoice.setProgress(0);
                        mSeekBarMusicSize.setProgress(0);
                    }
                }
                break;

            // The popup is showing when this button is tapped, so the toggle dismisses it.
            case R.id.tonging_btn_finish:
                showOrDismissAudioProcess();
                break;
        }
    }

    /**
     * Measures with zero specs, which is UNSPECIFIED mode, so the result is the content's natural
     * height; the constructor's popup must exist.
     */
    public int getPopupWindowHeight() {
        mPopupWindow.getContentView().measure(0, 0);
        mPopupWindowHeight = mPopupWindow.getContentView().getMeasuredHeight();
        return mPopupWindowHeight;
    }

    /**
     * Also sets enableOriginal, which canOpenOrCloseOrignal requires before any original toggle is
     * allowed.
     */
    public void setSong(Song song, boolean enableOriginal) {
        mSong = song;
        this.enableOriginal = enableOriginal;
    }

    public void changeSong(Song song) {
        mSong = song;
    }


    /**
     * Registers the original button and draws its label from its current selected state.
     */
    protected void initOriginal() {
        origin_rl.setOnClickListener(this);
        updateOrig();
    }

    protected void initNoteValue() {
        note_value_rl.setOnClickListener(this);
    }


    public boolean isNoteValue() {
        return isNoteValue;
    }

    public void setNoteValue(boolean noteValueFlag) {
        isNoteValue = noteValueFlag;
    }

    public boolean isOriginal() {
        return isOriginal;
    }

    /**
     * Returns whether the original vocal is on (host path) or whether toggling was allowed (local
     * path). Disallowed cases disable and deselect the button without changing isOriginal.
     */
    protected boolean setOriginalLogic(boolean saveLocal) {

        if(tongingInterface.haveOriginal()) {
            updateOrigIfNeeded();
            return tongingInterface.isOriginal();
        }
        else {
            // With saveLocal true the flag flips; with false the current isOriginal is kept, so
            // the UI is redrawn from it and the callback still fires.
            boolean enableOriginalOpera = canOpenOrCloseOrignal();
            if(enableOriginalOpera) {
                if(saveLocal) {
                    isOriginal = !isOriginal;
                } else {
                    isOriginal = isOriginal;
                }
                origin_rl.setEnabled(true);
                origin_rl.setSelected(isOriginal);

                updateOrig();
                if (iCallBack != null){
                    iCallBack.onOriginalValue(isOriginal);
                }
                return true;
            } else {
                this.origin_rl.setEnabled(false);
                origin_rl.setSelected(false);
                updateOrig();

                return false;
            }
        }

    }

    /**
     * Checks, in order, canShowOrigin, the account level, enableOriginal and whether the song has
     * an original.
     */
    public boolean canOpenOrCloseOrignal() {
            int levelLimit = -1;
            ULog.d(TAG, "canOpenOrCloseOrignal canShowOrigin:" + canShowOrigin);
            if(!canShowOrigin) {
                return false;
            }

            final CommonProperty commonProp = ISp.BaseSp.getSp(KShareApplication.getInstance(), CommonProperty.class);
            //local first
            if(commonProp != null)  {
                levelLimit = commonProp.getOriginalMusicLevel();
            }

            // A missing property or a negative value falls back to a required level of 5.
            if(levelLimit < 0) {
                levelLimit = 5;
            }
            // A limit of 0 turns off the level check. Otherwise anonymous accounts and accounts
            // below the limit are refused; for example, level 4 against limit 5 returns false.
            if(levelLimit !=0) {
                if (Session.getCurrentAccount().isAnonymous() || Session.getCurrentAccount().mLevel < levelLimit) {
                    return false;
                }
            }

            ULog.d(TAG, "canOpenOrCloseOrignal enableOriginal:" + enableOriginal);
            if (!enableOriginal) {
                return false;
            }
            ULog.d(TAG , "song: "+mSong);
            // A null song or a song without an original refuses the toggle.
            return mSong != null && mSong.isHasSong;
    }


    /**
     * Lets the host set the pitch-guide button directly without going through setNoteValueLogic's
     * checks.
     */
    public void updateNoteValue(boolean enabled, boolean selected) {
        note_value_rl.setEnabled(enabled);
        note_value_rl.setSelected(selected);
        updateNoteValue();
    }

    /**
     * 设置文本样式
     */
    protected void updateNoteValue() {
        boolean select = note_value_rl.isEnabled() & note_value_rl.isSelected() ? true:false;
        Resources rs = KShareApplication.getInstance().getResources();
        String note_txt = rs.getString(R.string.txt_yinzunqi);
        String open_close_txt = rs.getString(select ? R.string.txt_open : R.string.txt_close);
        String value = note_txt + " " + open_close_txt;
        SpannableStringBuilder builder = new SpannableStringBuilder(value);
        // Label and status are joined by one space. The first span covers the label and the second
        // covers the status, so for label "A" and status "B" the spans are 0..1 and 2..3 of "A B".
        builder.setSpan(new VerticalAlignTextSpan(40), 0, value.length() - open_close_txt.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new VerticalAlignTextSpan(60), value.length() - open_close_txt.length(), value.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        note_value_rl.setText(builder);
    }

    /**
     * Same two-span label as the pitch guide, driven only by the button's selected state.
     */
    protected void updateOrig() {
        boolean select = origin_rl.isSelected();
        Resources rs = KShareApplication.getInstance().getResources();
        String yuanChang = rs.getString(R.string.original_singing);
        String open_close_txt = rs.getString(select ? R.string.txt_open : R.string.txt_close);
        String value = yuanChang + " " + open_close_txt;
        SpannableStringBuilder builder = new SpannableStringBuilder(value);
        builder.setSpan(new VerticalAlignTextSpan(40), 0, value.length() - open_close_txt.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new VerticalAlignTextSpan(60), value.length() - open_close_txt.length(), value.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        origin_rl.setText(builder);
    }

    /**
     * Same label format for the echo button passed in, driven by its selected state.
     */
    protected void updateEcho(TextView tv) {
        boolean select = tv.isSelected();
        Resources rs = KShareApplication.getInstance().getResources();
        String yuanChang = rs.getString(R.string.str_echo);
        String open_close_txt = rs.getString(select ? R.string.txt_open : R.string.txt_close);
        String value = yuanChang + " " + open_close_txt;
        SpannableStringBuilder builder = new SpannableStringBuilder(value);
        builder.setSpan(new VerticalAlignTextSpan(40), 0, value.length() - open_close_txt.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new VerticalAlignTextSpan(60), value.length() - open_close_txt.length(), value.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tv.setText(builder);
    }

    /**
     * The pitch guide is allowed only when canShowNote is set and the current song has pitch data.
     * Otherwise the button is disabled and deselected, and false is returned.
     */
    protected boolean setNoteValueLogic(boolean needSaveState) {
        boolean enable = this.canShowNote && mSong != null && mSong.hasPitch;
        if (enable) {
            if (needSaveState) {
                // Passing false keeps isNoteValue as it is, so showing the popup redraws without
                // toggling.
                isNoteValue = !isNoteValue;
            } else {
                isNoteValue = isNoteValue;
            }
            note_value_rl.setEnabled(true);
            note_value_rl.setSelected(isNoteValue);
            updateNoteValue();

            return enable;
        } else {
            ULog.d(TAG,"setNoteValueLogic:enableNoteValue=" +canShowNote + " mSong==null?:" +(mSong==null));
            if (mSong !=null) {
                ULog.d(TAG,"setNoteValueLogic:" +mSong.hasPitch);

            }
        }
        note_value_rl.setEnabled(false);
        note_value_rl.setSelected(false);
        updateNoteValue();

        return enable;
    }

    public void setNoteValueRlVisiable(int flag) {
        note_value_rl.setVisibility(flag);
    }

    public void setCanShowNote(boolean canShowNote) {this.canShowNote = canShowNote;}

    /**
     * Returns "0%" before the view is inflated; after that it returns the voice label text that
     * onProgressChanged last wrote.
     */
    public String getInitRenshengValue(){
        if (processPopunWindow == null){
            return "0%";
        }
        TextView numTx = (TextView) processPopunWindow.findViewById(R.id.audio_process_rensheng_num);
        return numTx.getText().toString();
    }

    /**
     * 隐藏特效View，其他功能不受影响
     */
    public void hideEffectView() {
        // With the effect feature on nothing is hidden; a missing view is also tolerated.
        if (has_effect) {
            return;
        }
        if (processPopunWindow == null) {
            return;
        }
        // INVISIBLE keeps the space these views occupy, so the rest of the panel does not shift.
        int[] hiddenViewId = new int[]{R.id.audio_effect_text,R.id.record_effect_horizontal_scrollview,R.id.effect_mask_view};
        for (int id : hiddenViewId) {
            View view = processPopunWindow.findViewById(id);
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Both getters read the bars directly, so they reflect zeros while muted, not the pre-mute
     * levels.
     */
    public int getSeekBarMusicSize(){
        return mSeekBarMusicSize.getProgress();
    }
    public int getSeekBarVoice(){ return mSeekBarVoice.getProgress();}
}
