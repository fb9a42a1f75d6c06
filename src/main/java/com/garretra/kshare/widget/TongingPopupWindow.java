/*
 * Drives a full-screen popup of audio tuning controls for singing and recording: accompaniment and
 * voice volume bars, a key bar, an optional vocal delay bar, a row of sound effects, mute, ear
 * return (echo), original vocal and a pitch guide toggle. A constructor inflates the panel once in
 * initToningView, restores saved volumes, effect and delay from preferences and pushes them to the
 * SongStudioInterface, then wires the original, note and echo controls. Seek bar moves and clicks
 * go to the studio (volume channel 0 is accompaniment, 1 is voice, plus pitch, delay and effect
 * id) and, when set, to an ICallBack. Every dismissal writes the settings back to preferences.
 * Most steps branch on whether the host activity is an ILiveRoomActivity and whether a
 * BaseRecordFragment was supplied.
 */
package com.garretra.kshare.widget;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.songstudio.SongStudio;
import cn.gallavia.songstudio.ThirdEcho;
import cn.gallavia.songstudio.ThirdEcho.ThirdEchoType;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.record.RecordParams;
import cn.symetix.gallavia.record.SoundEffectUtil;
import cn.symetix.gallavia.record.SoundEffectUtil.SoundEffectClass;
import cn.symetix.gallavia.record.realtime.RecordMusicFragment2;
import cn.symetix.gallavia.room.agora.event.AgoraCostEvent;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.test.BaseLiveRecorder;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.umeng.RecordRecoder;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.utils.sp.CommonProperty;
import cn.symetix.gallavia.utils.sp.ISp;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.log.SystemDevice;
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
 * Registered with `this` as the click listener for mute, the top area, the finish button, the note
 * and origin toggles and btn_shi_chang, so onClick dispatches on the view id.
 */
public class TongingPopupWindow implements OnClickListener {
    public static final String TAG = "TongingPopupWindow";

    protected Activity activity;
    private PopupWindow mPopupWindow = null;
    private SeekBar mSeekBarMusicSize = null;
    private SeekBar mSeekBarTongingDelay = null;
    private SeekBar mSeekBarVoice = null;
    private View mSeekBarVoiceMaskView = null;
    private LinearLayout recordEffectLayout;
    private View processPopunWindow = null;
    protected SongStudioInterface mSongStudio;

    /**
     * Set to true once the user drags any of the panel's seek bars; nothing in this class sets it
     * back to false.
     */
    public boolean isTongingRecord = false; //是否牛调

    public TextView btn_shi_chang;

    /**
     * Original vocal toggle; updateOrig builds its text from its selected state, and the enabled
     * and selected flags are set by setOriginalLogic or mirrored from a RecordMusicFragment2.
     */
    public TextView origin_rl;

    /**
     * Pitch guide toggle; its enabled and selected state is set through setNoteValueLogic and
     * updateNoteValue.
     */
    public TextView note_value_rl;
    /**
     * Scrolled so that the selected effect item sits near the screen centre each time the panel is
     * shown.
     */
    public HorizontalScrollView effectScrollLayout;

    /**
     * Ear return toggle. Its selected state is the echo state that saveToningSetting checks, and
     * its click listener is replaced on every initEcho call.
     */
    public TextView sb_echo;

    /**
     * Host callbacks. EchoProblemClick() and LatencyModClick() invoke them and then close the
     * panel whether or not a callback is set.
     */
    public static interface EchoProblemClick {
        void echoProblemClick();

        void latencyModClick();
    }

    /**
     * Accompaniment progress captured when mute is turned on; it is restored when mute is turned
     * off and saved instead of zero if the panel is dismissed while muted.
     */
    private int musicSizeBeforeMute;

    /**
     * Voice progress captured at mute time, with the same restore and save role as
     * musicSizeBeforeMute.
     */
    private int voiceBeforeMute;

    /**
     * Middle part of the delay tip, a number such as 250 or 1秒250; it and its left and right parts
     * are bound in setDelayMode and filled by setDelayTip.
     */
    private TextView tonging_delay_time_tip;

    private TextView tonging_delay_time_tip_left;

    private TextView tonging_delay_time_tip_right;

    private ImageView btn_tonging_add;

    private ImageView btn_tonging_reduce;

    private SeekBar audio_process_key;

    /**
     * Delay in milliseconds. initdelayTime is captured once in initToningView and passed to
     * setSkipTime, while delayTime follows the delay bar as (progress - max / 2) *
     * UNIT_DELAY_TIME.
     */
    public long initdelayTime, delayTime; // 初始值//当前的值

    /**
     * Milliseconds per delay bar step. With a max of 100, progress 53 gives (53 - 50) * 10 = 30 ms
     * and progress 47 gives -30 ms.
     */
    private final long UNIT_DELAY_TIME = 10;

    private View top_textview;
    /**
     * Mute toggle; selected means muted. onProgressChanged also selects it when both volume bars
     * reach zero and clears it when either bar moves above zero.
     */
    private View record_btn_mute;

    /**
     * Cached result of getPopupWindowHeight, refreshed on each call.
     */
    private int mPopupWindowHeight;

    /**
     * Effect list chosen in initEffectViews according to the device echo type and whether the
     * panel is in a room; only entries with isRealTime become views.
     */
    private List<SoundEffectClass> mSoundEffectList;

    /**
     * When non-null, tuning events are reported through RecordRecoder and the echo state is read
     * from it; when null, the echo state comes from the "temp" preferences.
     */
    BaseRecordFragment fragment;
    BaseLiveRecorder recorder;

    /**
     * Selects which saved toning and third-party effect record is read and written in preferences.
     */
    boolean isHostMic = false;

    boolean isInGuide = false;
    public boolean isLyricViewUp = true;
    /**
     * Full-size mask over the effect row; its touch listener consumes every event, so effects
     * cannot be picked while it is visible.
     */
    private View recordEffectMastView;

    public Song getmSong() {
        return mSong;
    }

    public void setmSong(Song mSong) {
        this.mSong = mSong;
    }

    /**
     * Current song; checked by the original vocal toggle (isHasSong) and the pitch guide
     * (hasPitch).
     */
    protected Song mSong = null;        //当前的歌曲


    /**
     * First gate checked in canOpenOrCloseOrignal; when false the original toggle is disabled.
     */
    private boolean canShowOrigin = true;//是否可以原唱伴唱切换

    public void setCanShowOrigin(boolean canShowOrigin) {
        this.canShowOrigin = canShowOrigin;
    }

    /**
     * Builds a panel without a fragment, with effects shown and the non-host settings record.
     * initToningView runs first because it inflates the panel and creates the popup whose views
     * the other init steps use.
     */
    public TongingPopupWindow(Activity activity, SongStudioInterface ssi, View alignView) {
        has_effect = true;
        this.activity = activity;
        mSongStudio = ssi;
        isHostMic = false;
        initToningView();
        initOriginal();
        initNoteValue();
        initEcho();
    }

    /**
     * Same as the first constructor, but isHostMic picks which saved toning record is read here
     * and written on dismiss.
     */
    public TongingPopupWindow(Activity activity, SongStudioInterface ssi, View alignView, boolean isHostMic) {
        has_effect = true;
        this.activity = activity;
        mSongStudio = ssi;
        this.isHostMic = isHostMic;
        initToningView();
        initOriginal();
        initNoteValue();
        initEcho();
    }

    private EchoProblemClick echoProblemClick = null;

    public void setEchoProblemClick(EchoProblemClick echoProblemClick) {
        this.echoProblemClick = echoProblemClick;
    }

    /**
     * Drops the activity, studio and fragment references. The popup and its views are kept, and
     * isInRoom returns false from then on.
     */
    public void destroy() {
        activity = null;
        mSongStudio = null;
        fragment = null;
    }

    /**
     * When false, hideEffectView hides the effect label, scroll row and mask; when true,
     * hideEffectView returns at once.
     */
    final boolean has_effect;

    /**
     * Replaces the studio that later changes go to; the panel's current settings are not re-sent
     * to it.
     */
    public void updateSongStudio(SongStudioInterface songStudio) {
        mSongStudio = songStudio;
    }

    private float mSystemVolume;

    /**
     * Passes the system volume to the studio, then re-applies the voice channel from the voice bar
     * ratio; for example, progress 80 of a max of 100 sends 0.8 on channel 1.
     */
    public void updateSystemVolume(float volume) {
        mSystemVolume = volume;

        if (mSongStudio != null) {
            mSongStudio.setSystemVolume(mSystemVolume);
            float voiceVolume = (float) mSeekBarVoice.getProgress() / (float) mSeekBarVoice.getMax();
            mSongStudio.setStudioVolume(1, voiceVolume);
        }
    }

    /**
     * Same as the full constructor, with effects shown.
     */
    public TongingPopupWindow(Activity activity, SongStudioInterface ssi, View alignView, BaseRecordFragment recorder, boolean isShowProblem) {
        this(activity, ssi, alignView, recorder, isShowProblem, true);
    }

    private boolean isShowProblem() {
        return isShowProblem;
    }

    /**
     * Stores the flag and re-applies the fixed panel visibility through updateForRecorderConfig.
     */
    public void setShowProblem(boolean isShowProblem) {
        this.isShowProblem = isShowProblem;

        updateForRecorderConfig();
    }

    /**
     * True only while an activity is held and it implements ILiveRoomActivity; room mode skips
     * voice bar locking, changes which preferences are saved and posts events instead of fragment
     * reports.
     */
    public boolean isInRoom() {
        return activity != null && activity instanceof ILiveRoomActivity;
    }

    /**
     * Main constructor for recording with a fragment. The fragment and isShowProblem are stored
     * before initToningView because the view setup reads them.
     */
    public TongingPopupWindow(Activity activity, SongStudioInterface ssi, View alignView, BaseRecordFragment recorder, boolean isShowProblem, boolean has_effect) {
        this.activity = activity;
        this.has_effect = has_effect;
        mSongStudio = ssi;
        this.fragment = recorder;
        isHostMic = false;

        this.isShowProblem = isShowProblem;
        initToningView();
        initOriginal();
        initNoteValue();
        initEcho();
    }

    /**
     * A device with no Bluetooth adapter yields null here and counts as not connected; otherwise
     * it is connected only when the headset profile reports STATE_CONNECTED.
     */
    private boolean isBluetoothConnect() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothHeadset.STATE_CONNECTED;
    }

    /**
     * Cached headphone and latency state, refreshed by initEcho and showAudioProcessWindow.
     */
    boolean isHeadPhone = false;
    boolean isLowLatency = false;

    /**
     * Runs at construction and again each time the panel opens. It does nothing unless the
     * recorder controls echo or is not the old recorder. The saved echo setting counts as open
     * only while headphones are in, and the panel button forwards clicks to the host's
     * record_btn_echo and mirrors the result.
     */
    public void initEcho() {
        boolean isSupport = RecordParams.getInstance().isSupportEcho();
        boolean isOpen = RecordParams.getInstance().getLocalEchoSetting(isSupport);

        if (RecordParams.getInstance().isControlEcho() || !RecordParams.getInstance().isOldRecorder()) {
            final View record_btn_echo;
            if (fragment != null) {
                isHeadPhone = fragment.isHeadPhone();
                isLowLatency = fragment.isLowLatency();
                // Without headphones the echo is shown as off, whatever the saved setting is.
                isOpen = fragment.isHeadPhone() ? isOpen : false;
                record_btn_echo = fragment.getContainer().findViewById(R.id.record_btn_echo);
            } else {
                // Without a fragment, the headphone and latency state come from the "temp"
                // preferences, which are written elsewhere.
                SharedPreferences mPreferences = activity.getSharedPreferences("temp", Activity.MODE_PRIVATE);
                isHeadPhone = mPreferences.getBoolean("isHeadPhone", false);
                isLowLatency = mPreferences.getBoolean("isLowLatency", false);
                mPreferences.getBoolean("needHide", false);
                isOpen = isHeadPhone ? isOpen : false;
                record_btn_echo = activity.findViewById(R.id.record_btn_echo);
            }


            // Enables the echo button only with headphones and no Bluetooth headset; otherwise it
            // is disabled and deselected.
            changeEchoUiStatus(isHeadPhone);
            // Copied for the anonymous listener, so a click uses the latency value from this
            // initEcho run; a later initEcho installs a new listener.
            final boolean finalIsLowLatency = isLowLatency;
            OnClickListener echoClick = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An unsupported device or a connected Bluetooth headset shows a toast and
                    // stops here; high latency only warns, and the toggle still goes ahead.
                    if (SystemDevice.getInstance().isNotSupportEcho()) {
                        Toaster.showShortToast("您的手机不支持耳返功能");
                        return;
                    }
                    cancelTime();
                    if (isBluetoothConnect()) {
                        Toaster.showShortToast("蓝牙耳机无法开启耳返");
                        return;
                    } else {
                        if (!finalIsLowLatency)
                            Toaster.showShortToast("您的手机采用的是高延时方案，耳返延时可能会比较大");
                    }
                    // The saved echo value is read before and after the host button handles the
                    // click. If a setting already existed and the value did not change, the toggle
                    // had no effect and sb_echo is left as it was; otherwise sb_echo and the voice
                    // bar lock follow the new value.
                    boolean hasset = RecordParams.getInstance().hasLocalEchoSetting();
                    boolean before = RecordParams.getInstance().getLocalEchoSetting(false);
                    // The host view performs the actual echo toggle and stores it in RecordParams;
                    // this panel only reflects the outcome.
                    record_btn_echo.performClick();
                    boolean after = RecordParams.getInstance().getLocalEchoSetting(false);
                    ULog.d(TAG, "beforeValue: " + before + "; afterValue: " + after + "; hasset: " + hasset);
                    if (hasset && before == after) {
                        TranslateAnimation animation = new TranslateAnimation(0, 10, 0, 0);
                        animation.setInterpolator(new CycleInterpolator(3));
                        animation.setDuration(300);
                    } else {
                        sb_echo.setSelected(after);
                        updateEcho(sb_echo);
                        setVoiceBarEnable(after);
                    }

                    if (fragment != null)
                        RecordRecoder.on_recording_tuning(fragment.getContext(), fragment.isVideo(), "耳机返听");

                    // setVoiceBarEnable may have made the effect mask visible, so panels built
                    // without effects hide the effect views again.
                    if (!TongingPopupWindow.this.has_effect)
                        hideEffectView();

                }
            };
            // Applies the initial echo state to the button text and the voice bar lock, as a click
            // would.
            ULog.d(TAG, "initEcho isOpen: " + isOpen);
            sb_echo.setSelected(isOpen);
            sb_echo.setOnClickListener(echoClick);
            updateEcho(sb_echo);
            setVoiceBarEnable(isOpen);
        } else {
            ULog.d(TAG, "isOldRecorder");
        }

    }

    /**
     * Refreshes the button text in both branches, so the open or close word always matches the new
     * selected state.
     */
    public void changeEchoUiStatus(boolean status) {

        if (!isBluetoothConnect() && status) {
            sb_echo.setEnabled(true);
            updateEcho(sb_echo);
        } else {
            sb_echo.setEnabled(false);
            sb_echo.setSelected(false);
            updateEcho(sb_echo);
        }

    }

    /**
     * Outside a room, the voice bar can be adjusted only while echo is on; when locked, it is
     * pushed to its maximum and covered by a mask. Both the bar and its mask view must exist, or
     * nothing changes.
     */
    private void setVoiceBarEnable(boolean enable) {
        if (isInRoom())
            return;
        if (mSeekBarVoice != null) {
            if (mSeekBarVoiceMaskView == null) {
                return;
            }

            mSeekBarVoice.setEnabled(enable);
            // setProgress fires onProgressChanged when the value changes, so locking also sends a
            // full voice volume of 1.0 to studio channel 1 and updates the percent label.
            if (!enable)
                mSeekBarVoice.setProgress(mSeekBarVoice.getMax());
            mSeekBarVoiceMaskView.setVisibility(enable ? View.GONE : View.VISIBLE);

            // With hasListenEqMic, locking swaps the effect to YuanChang and unlocking restores
            // the remembered effect through setSelectEffect, which also sends it to the studio.
            if (recordEffectMastView != null) {
                recordEffectMastView.setVisibility(enable ? View.GONE : View.VISIBLE);
                //不可调节时，把音效切到原厂，可调节时恢复之前的音效
                if (RecordParams.getInstance().hasListenEqMic()) {
                    if (!enable) {
                        // The current effect is remembered so it can be restored when the bar is
                        // enabled again. lastEffectTypeId is -1 while nothing is remembered, and
                        // in that case nothing is restored.
                        if (lastEffectTypeId == -1)
                            lastEffectTypeId = getSelectEffectID();
                        setSelectEffect(EffectType.YuanChang.getId());
                    } else {
                        if (lastEffectTypeId != -1) {
                            setSelectEffect(lastEffectTypeId);
                            lastEffectTypeId = -1;
                        }
                    }
                }
            }
        }

    }

    private int lastEffectTypeId = -1;

    /**
     * Shows the popup centred over the activity container with a y offset of -100, which moves it
     * up 100 px, and then refreshes the cached headphone and latency flags. The layout listener
     * scrolls the effect row to the selected item: after the one-time scroll animation has been
     * recorded it jumps there and removes itself; the first time, it animates scrollX over 600 ms
     * and sets the flag, and a later layout pass does the jump and removal.
     */
    private void showAudioProcessWindow() {
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            ULog.d(TAG, "mPopupWindow.showAudioProcessWindow");
            mPopupWindow.showAtLocation((View) activity.findViewById(org.dortevel.fastapi.R.id.container), Gravity.CENTER, 0, -100);
        }

        SharedPreferences mPreferences = activity.getSharedPreferences("temp", Activity.MODE_PRIVATE);
        isLowLatency = mPreferences.getBoolean("isLowLatency", false);
        isHeadPhone = mPreferences.getBoolean("isHeadPhone", false);

        // 滚动到选中的音效
        effectScrollLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                if (SharedPreferencesUtil.isHasStartEffectAnimal(activity)) {
                    if (effectScrollLayout != null) {
                        effectScrollLayout.scrollTo(getSelectScrollX(), 0);
                        effectScrollLayout.removeOnLayoutChangeListener(this);
                    }
                } else {
                    ObjectAnimator oa = ObjectAnimator.ofInt(effectScrollLayout, "scrollX", getSelectScrollX());
                    oa.setDuration(600);
                    oa.start();

                    SharedPreferencesUtil.setHasStartEffectAnimal(activity);
                }


            }
        });
    }

    public void cancelTime() { }


    /**
     * Switches the key row off and binds the delay bar and its tips. It must be called after
     * initToningView, and setFirstTongingTimeTip needs it first. The start position is max / 2 +
     * delayTime / 10 with integer division; for example, a max of 200 and delayTime -120 give 100
     * - 12 = 88. delayTime 125 gives 112, which the listener turns back into 120 ms.
     */
    public void setDelayMode() {
        processPopunWindow.findViewById(R.id.audio_process_key_layout).setVisibility(View.GONE);
        mSeekBarTongingDelay = (SeekBar) processPopunWindow.findViewById(R.id.btn_tonging_delay_seekbar);
        tonging_delay_time_tip = (TextView) processPopunWindow.findViewById(R.id.tonging_delay_time_tip);
        tonging_delay_time_tip_left = (TextView) processPopunWindow.findViewById(R.id.tonging_delay_time_tip_left);
        tonging_delay_time_tip_right = (TextView) processPopunWindow.findViewById(R.id.tonging_delay_time_tip_right);

        btn_tonging_add = (ImageView) processPopunWindow.findViewById(R.id.btn_tonging_add);
        // Each tap moves one step, which is 10 ms; SeekBar clamps at its ends, so a tap at the
        // limit changes nothing and fires no listener.
        btn_tonging_add.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelTime();
                mSeekBarTongingDelay
                        .setProgress(mSeekBarTongingDelay.getProgress() + 1);
            }
        });

        btn_tonging_reduce = (ImageView) processPopunWindow
                .findViewById(R.id.btn_tonging_reduce);
        btn_tonging_reduce.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelTime();
                mSeekBarTongingDelay
                        .setProgress(mSeekBarTongingDelay.getProgress() - 1);
            }
        });

        mSeekBarTongingDelay.setOnSeekBarChangeListener(mAudioProcessBarListener);
        // This setProgress goes through mAudioProcessBarListener, which recomputes delayTime and
        // sends the delay to the studio through setDelayTip.
        mSeekBarTongingDelay.setProgress((int) (mSeekBarTongingDelay.getMax() / 2 + (delayTime / UNIT_DELAY_TIME)));
    }

    /**
     * Builds the effect row once; while recordEffectLayout is non-null it returns at once, and
     * updateEffectViews sets it to null to force a rebuild. The ThirdEcho type and record mode
     * used for this build are stored so that a later change can be detected.
     */
    private void initEffectViews() {
        if (recordEffectLayout != null)
            return;
        thirdEchoType = ThirdEcho.getThirdEchoType();
        mLastRecordMod = RecordParams.getInstance().getRecordMod();
        recordEffectLayout = (LinearLayout) processPopunWindow.findViewById(R.id.effect_content_layout);
        recordEffectLayout.removeAllViews();


        if (RecordParams.getInstance().isHuaWeiEcho() && !isInRoom()) {
            mSoundEffectList = SoundEffectUtil.getSoundEffectListHuawei();

            // Centres the Huawei row: each entry takes the button size plus a 15 dp gap, and one
            // trailing gap is subtracted. For example, screen 1080, button 150 px, gap 45 px and 5
            // entries give 195 * 5 - 45 = 930 and a left padding of 75.
            float width_left = CommonUtil.dipToPixel(15);
            float width_right = activity.getResources().getDimension(R.dimen.tonging_btn_size) + width_left;
            float box_width = (width_right) * mSoundEffectList.size() - (width_left);
            float left_padding = (UIUtil.getInstance().getmScreenWidth() - box_width) / 2;

            recordEffectLayout.setPadding((int) left_padding, 0, 0, 0);

        } else if (RecordParams.getInstance().isVivoEcho() && !isInRoom()) {
            mSoundEffectList = SoundEffectUtil.getSoundEffectListVivo();
            recordEffectLayout.setPadding(UIUtil.getInstance().dp2px(15), 0, 0, 0);
        } else {
            mSoundEffectList = SoundEffectUtil.getSoundEffectList();
            recordEffectLayout.setPadding(UIUtil.getInstance().dp2px(15), 0, 0, 0);
        }

        // Each real-time entry becomes a view tagged with its effect id; setSelectEffect and
        // getSelectEffectID match on that tag.
        for (int i = 0; i < mSoundEffectList.size(); i++) {
            if (mSoundEffectList.get(i).isRealTime) {
                View v = initEffectItemView(mSoundEffectList.get(i));
                v.setTag(mSoundEffectList.get(i).mType.getId());
                v.setOnClickListener(mEffectClick);
                recordEffectLayout.addView(v);
            }
        }

        // For third-party echo devices, the saved third-party effect is selected and sent to the
        // studio.
        if (RecordParams.getInstance().isHuaWeiEcho() || RecordParams.getInstance().isVivoEcho()) {
            //选中第三方音效
            setSelectEffect(SharedPreferencesUtil.getThirdEffect(activity, isHostMic));
        }
    }

    /**
     * Snapshots compared by updateEffectViews. The field initializer reads the record mode when
     * the object is created, before the constructor body runs.
     */
    ThirdEchoType thirdEchoType = ThirdEchoType.None;
    int mLastRecordMod = RecordParams.getInstance().getRecordMod();

    /**
     * Rebuilds the effect row only if the ThirdEcho type or record mode changed since the last
     * build, then re-applies the fixed visibility and the has_effect hiding.
     */
    private void updateEffectViews() {
        if (thirdEchoType != ThirdEcho.getThirdEchoType() || mLastRecordMod != RecordParams.getInstance().getRecordMod()) {
            recordEffectLayout = null;
            initEffectViews();
            updateForRecorderConfig();
        }
    }

    /**
     * The tag holds the effect id set in initEffectViews, so clicking an item selects it and sends
     * that id to the studio.
     */
    private OnClickListener mEffectClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int effectTag = (int) v.getTag();
            setSelectEffect(effectTag);
            if (fragment != null) {
                RecordRecoder.on_recording_tuning(fragment.getContext(), fragment.isVideo(), "音效");
            }
        }
    };

    /**
     * Marks only the child whose tag equals the id and deselects untagged children. The studio is
     * called only when the id maps to an EffectType and a studio is attached; an id matching no
     * item still clears every selection.
     */
    private void setSelectEffect(int tag) {
        for (int i = 0; i < recordEffectLayout.getChildCount(); i++) {
            View v = recordEffectLayout.getChildAt(i);
            if (v.getTag() != null) {
                if ((int) v.getTag() == tag) {
                    v.setSelected(true);
                } else {
                    v.setSelected(false);
                }
            } else {
                v.setSelected(false);
            }

        }
        EffectType type = EffectType.getEffectType(tag);
        if (type != null && mSongStudio != null) {
            ULog.d(TAG, "setEffect: " + type.getName() + "; id: " + type.getId() + "; " + mSongStudio);
            mSongStudio.setEffectByName(type.getId());
        }
    }

    /**
     * Index of the first selected child, or 0 when nothing is selected, so the scroll then targets
     * the first item.
     */
    private int getSelectEffectIndex() {
        for (int i = 0; i < recordEffectLayout.getChildCount(); i++) {
            View v = recordEffectLayout.getChildAt(i);
            if (v.isSelected()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Id of the first selected, tagged child, or 0 when none is selected; callers save and restore
     * this value.
     */
    private int getSelectEffectID() {
        for (int i = 0; i < recordEffectLayout.getChildCount(); i++) {
            View v = recordEffectLayout.getChildAt(i);
            if (v.isSelected() && v.getTag() != null) {
                return (int) v.getTag();
            }
        }
        return 0;
    }

    /**
     * Scroll offset that centres the selected item, using a 1-based position and one 15 dp gap per
     * item up to it. For example, index 4, item 150, gap 45 and screen 1080 give 4*150 + 75 + 5*45
     * - 540 = 360. Items near the start give a negative value, which is clamped to 0.
     */
    private int getSelectScrollX() {
        int dex = getSelectEffectIndex() + 1;
        int itemWidth = activity.getResources().getDimensionPixelSize(R.dimen.tonging_btn_size);
        int scrollX = (dex - 1) * itemWidth + itemWidth / 2 + dex * CommonUtil.dipToPixel(15) - UIUtil.getInstance().getmScreenWidth() / 2;
        if (scrollX > 0)
            return scrollX;
        return 0;
    }

    /**
     * The 15 dp right padding is the inter-item gap that getSelectScrollX and the Huawei centring
     * formula assume. A null effect yields null.
     */
    private View initEffectItemView(SoundEffectClass soundEffect) {
        if (soundEffect == null)
            return null;

        View item_view = View.inflate(activity, R.layout.item_effect_view, null);
        final ImageView icon = (ImageView) item_view.findViewById(R.id.record_effect_img);
        TextView name = (TextView) item_view.findViewById(R.id.record_effect_text);
        icon.setImageResource(soundEffect.mIcon);
        name.setText(soundEffect.mType.getName());

        item_view.setPadding(0, 0, CommonUtil.dipToPixel(15), 0);
        return item_view;
    }

    /**
     * Shared by all four bars in the panel; each callback branches on the bar's view id.
     */
    private OnSeekBarChangeListener mAudioProcessBarListener = new OnSeekBarChangeListener() {
        // With a fragment, reports which control was tuned when a drag ends. Without one, only the
        // voice bar posts an AgoraCostEvent with type 2, a minimum flag below 10, and progress /
        // 100f; for example, progress 8 gives true and 0.08.
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (fragment != null) {
                switch (seekBar.getId()) {
                    case R.id.audio_process_music:
                        RecordRecoder.on_recording_tuning(fragment.getContext(), fragment.isVideo(), "伴奏");
                        break;
                    case R.id.audio_process_rensheng:
                        RecordRecoder.on_recording_tuning(fragment.getContext(), fragment.isVideo(), "人声");
                        break;
                    case R.id.btn_tonging_delay_seekbar:
                        RecordRecoder.on_recording_tuning(fragment.getContext(), fragment.isVideo(), "延时");
                        break;
                    case R.id.audio_process_key:
                        RecordRecoder.on_recording_tuning(fragment.getContext(), fragment.isVideo(), "升降调");
                        break;
                }
            } else {
                switch (seekBar.getId()) {
                    case R.id.audio_process_rensheng:
                        boolean isMin = false;
                        if (seekBar.getProgress() < 10) {
                            isMin = true;
                        }
                        EventBus.getDefault().post(new AgoraCostEvent(2, isMin, seekBar.getProgress() / 100f));
                        break;
                }
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // Called for user drags and for programmatic setProgress changes; only user drags mark
        // isTongingRecord.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            ULog.d(TAG, "fromUser = " + fromUser);
            if (fromUser) {
                isTongingRecord = true;
                cancelTime();

            }

            // Fraction of the bar's max in 0..1, used as the studio volume for the two volume
            // bars.
            float volume = (float) seekBar.getProgress()
                    / (float) seekBar.getMax();
            String durationText;
            switch (seekBar.getId()) {
                // Accompaniment goes to studio channel 0, and its label shows the raw progress
                // followed by a percent sign.
                case R.id.audio_process_music:
                    if (mSongStudio != null)
                        mSongStudio.setStudioVolume(0, volume);
                    if (progress > 0 && record_btn_mute != null && record_btn_mute.isSelected())
                        record_btn_mute.setSelected(false);
                    ((TextView) processPopunWindow
                            .findViewById(R.id.audio_process_music_num)).setText(progress
                            + "%");
                    if (iCallBack != null)
                        iCallBack.onBanZhouValue(progress);
                    break;
                // Voice goes to channel 1; the same percent text is shown and passed to
                // onRenShengValue.
                case R.id.audio_process_rensheng:
                    if (mSongStudio != null)
                        mSongStudio.setStudioVolume(1, volume);
                    if (progress > 0 && record_btn_mute != null && record_btn_mute.isSelected())
                        record_btn_mute.setSelected(false);
                    durationText = ((progress) + "%");
                    ((TextView) processPopunWindow
                            .findViewById(R.id.audio_process_rensheng_num)).setText(durationText);
                    if (iCallBack != null)
                        iCallBack.onRenShengValue(durationText);
                    break;
                // The delay is centred at max / 2: with a max of 100, progress 47 gives -30 ms,
                // which setDelayTip shows as a forward move of 30 ms and sends to the studio as
                // +30.
                case R.id.btn_tonging_delay_seekbar:
                    delayTime = (progress - seekBar.getMax() / 2)
                            * UNIT_DELAY_TIME;

                    setDelayTip(delayTime);
                    break;

                // The raw progress is stored in the static RecordFragmentActivity.progress so
                // initToningView can restore it. It is then turned into a semitone offset around
                // the middle; for example, a max of 12 and progress 8 give +2, a raise of 2, and 0
                // shows the neutral label. SongStudio uses setPitchJava and other studios use
                // setPitch.
                case R.id.audio_process_key:
                    RecordFragmentActivity.progress = progress;
                    progress = progress - seekBar.getMax() / 2;

                    if (progress > 0) {
                        durationText = ("升" + progress + "调");
                    } else {
                        if (progress == 0) {
                            durationText = ("升降调");
                        } else {
                            durationText = ("降" + (-progress) + "调");
                        }
                    }
                    ((TextView) processPopunWindow
                            .findViewById(R.id.audio_process_key_num)).setText(durationText);

                    if (mSongStudio != null) {
                        if (mSongStudio instanceof SongStudio) {
                            ((SongStudio) mSongStudio).setPitchJava(progress);
                        } else {
                            mSongStudio.setPitch(progress);
                        }
                    }
                    break;
            }

            // Moving both volume bars to zero by hand counts as muted.
            if (mSeekBarMusicSize.getProgress() == 0 && mSeekBarVoice.getProgress() == 0 && record_btn_mute != null) {
                record_btn_mute.setSelected(true);
            }

            ULog.d(TAG, "mSongStudio=" + mSongStudio);
            ULog.d(TAG, "onProgressChanged volume=" + volume);
        }
    };

    /**
     * Runs on every dismissal path. It saves the settings first, then shows the recording bottom
     * bar hidden on open and hides a visible echo notice.
     */
    private OnDismissListener onDismissListener = new OnDismissListener() {
        public void onDismiss() {

            saveToningSetting();

            View v = activity.findViewById(R.id.record_ing_bottom);
            if (v != null)
                v.setVisibility(View.VISIBLE);

            View echoView = activity.findViewById(R.id.record_echo_notice);
            if (echoView != null && echoView.getVisibility() == View.VISIBLE)
                echoView.setVisibility(View.GONE);
        }
    };


    /**
     * Everything inside the null check runs once per instance. It inflates the panel, wires the
     * controls, creates the popup, builds the effect row, restores saved volumes and effect, and
     * loads the delay. The fixed visibility and has_effect hiding are applied on every call.
     */
    private void initToningView() {

        if (mPopupWindow == null) {
            processPopunWindow = activity.getLayoutInflater().inflate(
                    R.layout.popun_window_record_toning_v3, null);
            ButterKnife.bind(this, processPopunWindow);

            boolean isInroom = isInRoom();
            // With a RecordMusicFragment2, the origin toggle starts enabled and mirrors that
            // fragment's original state.
            if (fragment instanceof RecordMusicFragment2) {
                RecordMusicFragment2 fg = (RecordMusicFragment2) fragment;
                origin_rl.setEnabled(true);
                origin_rl.setSelected(fg.isOriginal);
            }
            if (isInroom) {
                btn_shi_chang.setText("试唱调音");
            } else {
                btn_shi_chang.setText("进阶调音");
            }
            btn_shi_chang.setOnClickListener(this);
            top_textview = processPopunWindow.findViewById(R.id.top_textview);
            top_textview.setOnClickListener(this);

            record_btn_mute = processPopunWindow.findViewById(R.id.record_btn_mute);
            record_btn_mute.setOnClickListener(this);

            View btn_tonging_finish = processPopunWindow
                    .findViewById(R.id.tonging_btn_finish);
            btn_tonging_finish.setOnClickListener(this);

            mSeekBarMusicSize = (SeekBar) processPopunWindow
                    .findViewById(R.id.audio_process_music);
            mSeekBarMusicSize.setOnSeekBarChangeListener(mAudioProcessBarListener);

            mSeekBarVoice = (SeekBar) processPopunWindow
                    .findViewById(R.id.audio_process_rensheng);
            mSeekBarVoice.setOnSeekBarChangeListener(mAudioProcessBarListener);
            mSeekBarVoiceMaskView = processPopunWindow.findViewById(R.id.audio_process_mask_view);

            audio_process_key = (SeekBar) processPopunWindow
                    .findViewById(R.id.audio_process_key);
            audio_process_key.setOnSeekBarChangeListener(mAudioProcessBarListener);

            // Restores the last key position only when one is stored (above -1) and the key row is
            // visible. With a fragment, harmony songs and added-video recordings keep the default
            // position.
            if (RecordFragmentActivity.progress > -1 && processPopunWindow.findViewById(R.id.audio_process_key_layout).getVisibility() == View.VISIBLE) {
                if (fragment == null)
                    audio_process_key.setProgress(RecordFragmentActivity.progress);
                else if (!fragment.getSong().isHeSheng && !fragment.isAddVideo) {
                    audio_process_key.setProgress(RecordFragmentActivity.progress);
                }
            }

            processPopunWindow.findViewById(R.id.btn_diao_reduce).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ULog.out("onClick.btn_diao_reduce");
                            audio_process_key.setProgress(audio_process_key.getProgress() - 1);

                            if (fragment != null)
                                RecordRecoder.on_recording_tuning(fragment.getContext(), fragment.isVideo(), "升降调");
                        }
                    });

            processPopunWindow.findViewById(R.id.btn_diao_add)
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ULog.out("onClick.btn_diao_add");
                            audio_process_key.setProgress(audio_process_key.getProgress() + 1);

                            if (fragment != null)
                                RecordRecoder.on_recording_tuning(fragment.getContext(), fragment.isVideo(), "升降调");
                        }
                    });


            // The popup fills the window both ways; tapping top_textview, the area outside the
            // controls, dismisses it.
            mPopupWindow = new PopupWindow(processPopunWindow,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setOnDismissListener(onDismissListener);

            recordEffectMastView = processPopunWindow.findViewById(R.id.effect_mask_view);
            recordEffectMastView.setVisibility(View.GONE);
            // Consuming every touch blocks effect clicks beneath the mask while it is shown.
            recordEffectMastView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });


            // Must run before initToningSetting, whose setSelectEffect walks the effect row built
            // here.
            initEffectViews();

            // data holds voice progress, accompaniment progress and effect id in that order.
            // Third-party echo devices replace the effect with the saved third-party effect, and
            // outside a room the two volumes come from the recording-only setting.
            Integer[] data = SharedPreferencesUtil.getToningSetting(activity, isHostMic);
            ULog.d(TAG, "getToningSetting = " + data);
            if (RecordParams.getInstance().isHuaWeiEcho() || RecordParams.getInstance().isVivoEcho()) {
                data[2] = SharedPreferencesUtil.getThirdEffect(activity, isHostMic);
            }
            if (!isInRoom()) {
                Integer[] voiceSize = SharedPreferencesUtil.getRecordingVoiceSizeSetting(activity);
                data[0] = voiceSize[0];
                data[1] = voiceSize[1];
            }
            initToningSetting(data[0], data[1], data[2]);

            // The delay source depends on the studio type, and a BaseSongStudio also receives it
            // as totalDelayTime.
            if (mSongStudio instanceof SongStudio) {
                delayTime = RecordParams.getInstance().getDelayTime(false);
            } else if (mSongStudio instanceof LocalVideoSongStudio) {
                delayTime = SharedPreferencesUtil.getVideoDeltaTime(activity);
            } else {
                delayTime = SharedPreferencesUtil.getDeltaTime(activity);
            }

            if (mSongStudio instanceof BaseSongStudio)
                ((BaseSongStudio) mSongStudio).totalDelayTime = delayTime;

            initdelayTime = delayTime;
            if (mSongStudio != null) {
                mSongStudio.setSkipTime(initdelayTime);
            }
        }

        updateForRecorderConfig();

        hideEffectView();
    }

    /**
     * Notifies the host, if one is registered, and closes the panel in either case.
     */
    private void EchoProblemClick() {
        if (echoProblemClick != null) {
            echoProblemClick.echoProblemClick();
        }
        dismissAudioProcess();
    }

    /**
     * Called from the btn_shi_chang click outside a room; closes the panel after the optional
     * callback.
     */
    private void LatencyModClick() {
        if (echoProblemClick != null) {
            echoProblemClick.latencyModClick();
        }
        dismissAudioProcess();
    }

    /**
     * Restores the fixed layout: effects, voice row and effect label visible, and the top button
     * hidden. It then calls hideEffectView so panels without effects stay without them.
     */
    private void updateForRecorderConfig() {
        processPopunWindow.findViewById(R.id.effect_content_layout).setVisibility(View.VISIBLE);
        processPopunWindow.findViewById(R.id.audio_process_rensheng_layout).setVisibility(View.VISIBLE);
        processPopunWindow.findViewById(R.id.toning_top_btn).setVisibility(View.GONE);
        processPopunWindow.findViewById(R.id.audio_effect_text).setVisibility(View.VISIBLE);


        hideEffectView();
    }

    /**
     * setProgress fires the listener only when the value changes, so the voice volume is also sent
     * to channel 1 directly and applies even when the bar already showed the saved value.
     */
    private void initToningSetting(int voiceSize, int musicSize, int effectId) {

        mSeekBarVoice.setProgress(voiceSize);
        mSeekBarMusicSize.setProgress(musicSize);
        setSelectEffect(effectId);
        if (mSongStudio != null) {
            float volume = (float) voiceSize
                    / (float) mSeekBarVoice.getMax();
            mSongStudio.setStudioVolume(1, volume);
        }
    }

    /**
     * Sends the currently selected effect id to the studio again, for example after
     * updateSongStudio has attached a new one.
     */
    public void resetEffectParam() {
        ULog.d(TAG, "resetEffectParam: "+getSelectEffectID());
        setSelectEffect(getSelectEffectID());
    }

    /**
     * In a room, one toning record per isHostMic is saved. Outside a room, the volumes go to the
     * recording setting, and the shared toning record takes the volumes only while echo is on,
     * keeping the stored ones otherwise. While muted, the pre-mute values are saved instead of
     * zeros. The effect id is saved each time, separately for third-party echo devices as well.
     */
    private void saveToningSetting() {

        if(isInRoom()) {
            if (record_btn_mute != null && record_btn_mute.isSelected()) {
                SharedPreferencesUtil.saveToningSetting(activity, voiceBeforeMute, musicSizeBeforeMute, getSelectEffectID(), isHostMic);
            } else {
                SharedPreferencesUtil.saveToningSetting(activity, mSeekBarVoice.getProgress(), mSeekBarMusicSize.getProgress(), getSelectEffectID(), isHostMic);
            }
        }else {
            if (record_btn_mute != null && record_btn_mute.isSelected()) {
                SharedPreferencesUtil.saveRecordingVoiceSizeSetting(activity, voiceBeforeMute, musicSizeBeforeMute);
            }else {
                SharedPreferencesUtil.saveRecordingVoiceSizeSetting(activity,mSeekBarVoice.getProgress(), mSeekBarMusicSize.getProgress());
            }
            Integer[] settings = SharedPreferencesUtil.getToningSetting(activity, isHostMic);
            if (sb_echo != null && sb_echo.isSelected()) {
                if (record_btn_mute != null && record_btn_mute.isSelected()) {
                    settings[0] = voiceBeforeMute;
                    settings[1] = musicSizeBeforeMute;
                } else {
                    settings[0] = mSeekBarVoice.getProgress();
                    settings[1] = mSeekBarMusicSize.getProgress();
                }
            }
            settings[2] =  getSelectEffectID();
            SharedPreferencesUtil.saveToningSetting(activity, settings[0], settings[1], settings[2], isHostMic);
        }
        if (RecordParams.getInstance().isHuaWeiEcho() || RecordParams.getInstance().isVivoEcho()) {
            SharedPreferencesUtil.saveThirdEffect(activity, getSelectEffectID(), isHostMic);
        }
        saveDeltaTime();
    }

    public void saveDeltaTime() {
    }


    /**
     * Sets the tips to the text setDelayTip shows for zero delay; the tip views exist only after
     * setDelayMode.
     */
    public void setFirstTongingTimeTip(String time) {
        tonging_delay_time_tip_left.setText("人声没有");
        tonging_delay_time_tip.setText("");
        tonging_delay_time_tip_right.setText("移动");
    }

    /**
     * The studio receives the negated delay, so a positive delayTime (voice moved later) becomes a
     * negative studio delay. The text splits milliseconds into seconds and a remainder: 1250 shows
     * 1秒250 with a millisecond unit, 2000 shows 2 with a second unit, and 80 shows 80 with a
     * millisecond unit. Nothing changes when no studio is attached.
     */
    private void setDelayTip(long delayTime) {

        if (mSongStudio != null) {

            mSongStudio.setDelay(-1 * delayTime, false);

            if (delayTime == 0) {
                tonging_delay_time_tip_left.setText("人声没有");
                tonging_delay_time_tip.setText("");
                tonging_delay_time_tip_right.setText("移动");
            } else {

                String left;
                String mid;
                String right;

                if (delayTime > 0) {
                    left = "人声后移";
                } else {
                    left = "人声前移";
                    delayTime = -delayTime;
                }

                long msec = delayTime % 1000;
                long sec = delayTime / 1000;


                if (sec > 0) {
                    if (msec == 0) {
                        mid = sec + "";
                        right = "秒";
                    } else {
                        mid = sec + "秒" + msec;
                        right = "毫秒";
                    }
                } else {
                    mid = msec + "";
                    right = "毫秒";
                }


                tonging_delay_time_tip_left.setText(left);
                tonging_delay_time_tip.setText(mid);
                tonging_delay_time_tip_right.setText(right);
            }
        }



    }

    /**
     * Reports the cancel event only when the popup was actually showing and has been dismissed.
     */
    public void dismissAudioProcess() {
        cancelTime();
        if (mPopupWindow != null) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
                if (fragment != null)
                    RecordRecoder.on_recording_tuning(fragment.getContext(), fragment.isVideo(), "取消");
            }
        }
    }

    /**
     * Toggles the panel. Before showing it for the host mic in a normal or match room, a
     * room_hostmic_btn tag of 3 shows a toast and cancels the show. Any exception in that check is
     * ignored, and showing continues.
     */
    public void showOrDismissAudioProcess() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            ULog.d(TAG, "mPopupWindow.dismiss");
            mPopupWindow.dismiss();
        } else {
            if (LiveRoomShareObject.getInstance().iamHostMic()) {
                try {
                    Room room = LiveRoomShareObject.getInstance().getRoom();
                    if (room != null && room.isNormalOrMatch()) {
                        View micStatus = LiveRoomShareObject.getRoomRef().findView(R.id.room_hostmic_btn);
                        if (micStatus != null && micStatus.getVisibility() == View.VISIBLE) {
                            int status = (Integer) micStatus.getTag();
                            ULog.d("lz99_", "status : " + status);
                            if (status == 3) {
                                ToastUtil.showShort(KShareApplication.getInstance().getString(R.string.leave_room_mute_audio_tip));
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            // Before showing, the effect row is rebuilt if the echo type or mode changed, the echo
            // state is refreshed, and the filter and bottom bar are hidden. After showing, the
            // original and note toggles are synced without flipping.
            updateEffectViews();

            initEcho();
            View layout_filter = activity.findViewById(R.id.layout_filter);
            if (layout_filter != null) {
                layout_filter.setVisibility(View.GONE);
            }
            View v = activity.findViewById(R.id.record_ing_bottom);
            if (v != null) {
                v.setVisibility(View.INVISIBLE);
            }
            showAudioProcessWindow();
            setOriginalLogic(false);
            setNoteValueLogic(false);
        }
    }

    /**
     * Mirrors the fragment's original button: its enabled state, and selected only when the button
     * is enabled and original is on. If that button is missing or hidden, origin_rl is hidden.
     */
    public void updateOrigIfNeeded() {
        if (fragment instanceof RecordMusicFragment2) {
            RecordMusicFragment2 fg = (RecordMusicFragment2) fragment;
            if (fg.record_btn_original != null && fg.record_btn_original.getVisibility() == View.VISIBLE) {
                boolean enabled = fg.record_btn_original.isEnabled();
                origin_rl.setEnabled(enabled);
                origin_rl.setSelected(fg.isOriginal && enabled);
                updateOrig();
            } else {
                origin_rl.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Turning mute on stores both progresses and then zeros the bars, which sends zero to
            // both studio channels through the listener; turning it off restores the stored
            // values.
            case R.id.record_btn_mute:
                if (record_btn_mute != null) {
                    if (record_btn_mute.isSelected()) {
                        record_btn_mute.setSelected(false);
                        mSeekBarVoice.setProgress(voiceBeforeMute);
                        mSeekBarMusicSize.setProgress(musicSizeBeforeMute);
                    } else {
                        record_btn_mute.setSelected(true);
                        voiceBeforeMute = mSeekBarVoice.getProgress();
                        musicSizeBeforeMute = mSeekBarMusicSize.getProgress();
                        mSeekBarVoice.setProgress(0);
                        mSeekBarMusicSize.setProgress(0);
                    }
                }
                break;
            case R.id.top_textview:
                dismissAudioProcess();
                break;
            case R.id.tonging_btn_finish:
                showOrDismissAudioProcess();
                break;
            // The listener hears the note state only when the guide is available and the toggle
            // actually happened.
            case R.id.note_value_rl:
                boolean value = setNoteValueLogic(true);
                if (iCallBack != null && value) {
                    iCallBack.onNoteState(isNoteValue);
                }
                break;
            // A RecordMusicFragment2 does the switch itself. Otherwise, a song without an original
            // shows a toast, and only a SongStudio is switched, with type 1 for original and 0 for
            // accompaniment, when setOriginalLogic allows it.
            case R.id.origin_rl:
                if (fragment instanceof RecordMusicFragment2) {
                    RecordMusicFragment2 fg = (RecordMusicFragment2) fragment;
                    fg.doOrigSing();
                    updateOrig();
                } else if (mSong != null && !mSong.isHasSong) {

                    ToastUtils.show(activity,"该歌曲暂无原唱");

                } else {

                    if (mSongStudio instanceof SongStudio) {
                        boolean value1 = setOriginalLogic(true);
                        if (value1) {
                            ((SongStudio) mSongStudio).enableOriginalType(isOriginal ? 1 : 0);
                            origin_rl.setSelected(isOriginal);
                            updateOrig();
                        }
                    }
                }
                break;
            // In a room, posts UIEvent(11); otherwise runs the latency callback. The panel closes
            // in both cases.
            case R.id.btn_shi_chang:
                if (this.isInRoom()) {
                    UIEvent event = new UIEvent(11);
                    EventBus.getDefault().post(event);
                } else {
                    LatencyModClick();
                }
                dismissPopupWindow();
                break;
        }
    }

    /**
     * measure(0, 0) uses UNSPECIFIED specs, so the result is the content's natural height rather
     * than the full-screen popup height.
     */
    public int getPopupWindowHeight() {
        mPopupWindow.getContentView().measure(0, 0);
        mPopupWindowHeight = mPopupWindow.getContentView().getMeasuredHeight();

        return mPopupWindowHeight;
    }


    /**
     * Registers the click and renders the toggle text from its current selected state.
     */
    protected void initOriginal() {

        origin_rl.setOnClickListener(this);
        updateOrig();
    }
    protected void initNoteValue(){
        note_value_rl.setOnClickListener(this);
    }
    public boolean isNoteValue() {
        return isNoteValue;
    }

    public void setNoteValue(boolean noteValue) {
        isNoteValue = noteValue;
    }

    public boolean isOriginal() {
        return isOriginal;
    }

    /**
     * With a RecordMusicFragment2, the state is mirrored from the fragment and the fragment's
     * isOriginal is returned. Otherwise, when switching is not allowed, the toggle is disabled and
     * deselected and false is returned with isOriginal unchanged. A true notifyListener flips
     * isOriginal, and each allowed call passes the current value to onOriginalValue.
     */
    protected boolean setOriginalLogic(boolean notifyListener) {

        if (fragment instanceof RecordMusicFragment2) {
            updateOrigIfNeeded();
            return ((RecordMusicFragment2) fragment).isOriginal;
        } else {
            boolean enabled = canOpenOrCloseOrignal();
            if (!enabled) {
                origin_rl.setEnabled(false);
                origin_rl.setSelected(false);
                updateOrig();
                return false;
            }

            if (notifyListener) {
                isOriginal = !isOriginal;
            }
            origin_rl.setEnabled(true);
            origin_rl.setSelected(isOriginal);
            updateOrig();
            if (iCallBack != null) {
                iCallBack.onOriginalValue(isOriginal);
            }

            return true;
        }
    }

    /**
     * Master switch for the pitch guide; setNoteValueLogic checks it before the song.
     */
    protected boolean canShowNote = true;//是否显示音色动画，或者开关

    /**
     * Pitch guide state, flipped only by setNoteValueLogic(true) or set by setNoteValue.
     */
    protected boolean isNoteValue = true;

    /**
     * Original vocal state for non-fragment panels, flipped by setOriginalLogic(true).
     */
    protected boolean isOriginal = false;

    public void updateNoteValue(boolean enable, boolean select) {
        note_value_rl.setEnabled(enable);
        note_value_rl.setSelected(select);
        updateNoteValue();
    }

    /**
     * Text is the label, a space and the open or close word. The first span covers the label and
     * the second covers the word, leaving the space outside both spans. For example, a 3-character
     * label and a 2-character word give length 6, with spans 0..3 and 4..6. The word reads open
     * only when the toggle is both enabled and selected.
     */
    protected void updateNoteValue() {
        boolean enable = note_value_rl.isEnabled() && note_value_rl.isSelected();

        Resources res = KShareApplication.getInstance().getResources();
        String note = res.getString(R.string.txt_yinzunqi);
        String open = res.getString(enable ? R.string.txt_open : R.string.txt_close);
        String text = note + " " + open;

        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        VerticalAlignTextSpan span1 = new VerticalAlignTextSpan(40);
        builder.setSpan(span1, 0, text.length() - open.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        VerticalAlignTextSpan span2 = new VerticalAlignTextSpan(60);
        builder.setSpan(span2, text.length() - open.length(), text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        note_value_rl.setText(builder);
    }

    /**
     * Same label, space and state layout as updateNoteValue, with the state taken only from
     * origin_rl's selected flag.
     */
    protected void updateOrig() {
        final boolean orig = origin_rl.isSelected(); //原唱还是伴唱

        {
            Resources res = KShareApplication.getInstance().getResources();
            String sing = res.getString(R.string.original_singing);
            String mode = res.getString(orig ? R.string.txt_open : R.string.txt_close);
            String text = sing + " " + mode;

            SpannableStringBuilder builder = new SpannableStringBuilder(text);

            VerticalAlignTextSpan span1 = new VerticalAlignTextSpan(40);
            builder.setSpan(span1, 0, text.length() - mode.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            VerticalAlignTextSpan span2 = new VerticalAlignTextSpan(60);
            builder.setSpan(span2, text.length() - mode.length(), text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            origin_rl.setText(builder);
        }
    }

    /**
     * Same label, space and state layout for any echo TextView, with the state taken from its
     * selected flag.
     */
    protected void updateEcho(TextView echo) {
        final boolean select = echo.isSelected();

        {
            Resources res = KShareApplication.getInstance().getResources();
            String sing = res.getString(R.string.str_echo);
            String mode = res.getString(select ? R.string.txt_open : R.string.txt_close);
            String text = sing + " " + mode;

            SpannableStringBuilder builder = new SpannableStringBuilder(text);

            VerticalAlignTextSpan span1 = new VerticalAlignTextSpan(40);
            builder.setSpan(span1, 0, text.length() - mode.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            VerticalAlignTextSpan span2 = new VerticalAlignTextSpan(60);
            builder.setSpan(span2, text.length() - mode.length(), text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            echo.setText(builder);
        }
    }

    /**
     * The guide is available only when canShowNote is on, a song is set and it has pitch data.
     * Otherwise the toggle is disabled and deselected and false is returned; isNoteValue itself is
     * left untouched.
     */
    protected boolean setNoteValueLogic(boolean changeState) {
        if (!canShowNote || mSong == null || !mSong.hasPitch) {
            ULog.d(TAG, "setNoteValueLogic:enableNoteValue=" + canShowNote + " mSong==null?:" + (mSong == null));
            if (mSong != null)
                ULog.d(TAG, "setNoteValueLogic:" + mSong.hasPitch);
            note_value_rl.setEnabled(false);
            note_value_rl.setSelected(false);
            updateNoteValue();
            return false;
        }
        if (changeState) {
            isNoteValue = !isNoteValue;
        }
        note_value_rl.setEnabled(true);
        note_value_rl.setSelected(isNoteValue);
        updateNoteValue();
        return true;
    }

    public void setNoteValueRlVisiable(int visible) {
        note_value_rl.setVisibility(visible);
    }

    public void setCanShowNote(boolean canShowNote) {
        this.canShowNote = canShowNote;
    }

    boolean isShowProblem = false;

    /**
     * isDownLoadLrc becomes the enableOriginal gate used by canOpenOrCloseOrignal.
     */
    public void setSong(Song song, boolean isDownLoadLrc) {
        mSong = song;
        enableOriginal = isDownLoadLrc;
    }

    /**
     * Replaces the song but keeps the existing enableOriginal gate.
     */
    public void changeSong(Song song) {
        mSong = song;
    }

    private boolean enableOriginal = false;

    /**
     * The gates are checked in order: canShowOrigin, account level, enableOriginal, then a song
     * with an original. A missing or negative level setting means 5, and 0 turns the level check
     * off. For example, with level 5 an account at level 3 or an anonymous account is refused.
     */
    public boolean canOpenOrCloseOrignal() {

        ULog.d(TAG, "canOpenOrCloseOrignal canShowOrigin:" + canShowOrigin);
        if (!canShowOrigin) {
            return false;
        }
        CommonProperty commonProperty = ISp.BaseSp.getSp(KShareApplication.getInstance(), CommonProperty.class);
        int level = commonProperty != null ? commonProperty.getOriginalMusicLevel() : -1;
        if (level < 0) {
            level = 5;
        }
        if (level != 0) {
            if (Session.getCurrentAccount().isAnonymous() || Session.getCurrentAccount().mLevel < level) {
                return false;
            }
        }

        ULog.d(TAG, "canOpenOrCloseOrignal enableOriginal:" + enableOriginal);
        if (!enableOriginal) {
            return false;
        }

        ULog.d(TAG, "song: " + mSong);
        return mSong != null && mSong.isHasSong;
    }

    /**
     * Returns the voice percent label as shown, or "0%" when the panel was never inflated.
     */
    public String getInitRenshengValue() {

        View procressView = processPopunWindow;
        return procressView == null ? "0%" : ((TextView) procressView.findViewById(R.id.audio_process_rensheng_num)).getText().toString();
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public void dismissPopupWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Host hooks: onBanZhouValue gets the raw accompaniment progress, onRenShengValue the voice
     * percent text, onNoteState the guide state after a click, and onOriginalValue the original
     * state.
     */
    public interface ICallBack {
        public void onBanZhouValue(int value);

        public void onRenShengValue(String value);

        public void onNoteState(boolean isOpen);

        public void onOriginalValue(boolean isOriginal);
    }

    protected ICallBack iCallBack;


    public void setICallBack(ICallBack itemClickListener) {
        this.iCallBack = itemClickListener;
    }

    /**
     * Uses INVISIBLE rather than GONE, so the effect area keeps its space in the layout.
     */
    public void hideEffectView() {
        if (has_effect)
            return;

        if (processPopunWindow == null)
            return;

        int viewIds[] = {
                R.id.audio_effect_text,
                R.id.record_effect_horizontal_scrollview,
                R.id.effect_mask_view
        };

        for (int id : viewIds) {
            View v = processPopunWindow.findViewById(id);
            if (v != null)
                v.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Raw accompaniment progress, not scaled by the bar max.
     */
    public int getSeekBarMusicSize() {
        return mSeekBarMusicSize.getProgress();
    }

    /**
     * Raw voice progress; outside a room it sits at max while the echo lock is on.
     */
    public int getSeekBarVoice() {
        return mSeekBarVoice.getProgress();
    }

    private boolean isShowSimple() {
        return false;
    }
}
