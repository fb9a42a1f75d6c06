/*
 * Binds an audio tuning panel inside the given container to a song studio. Two seek bars set music
 * and voice volume, a line or grid of effect views picks one sound effect, and an optional delay
 * seek bar sets the studio delay in 10 ms steps. Construction looks up the views, builds the
 * effect list, then applies the saved volumes, effect and delay. One shared seek bar listener
 * routes each change by view id to the studio, and saveToningSetting writes the current state
 * back. setDelayMode must run before the delay controls or tips are used, because it is where
 * those views are looked up.
 */
package cn.symetix.gallavia.record;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;

import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.EffectType;
import com.garretra.songstudio.LocalVideoSongStudio;

import java.util.ArrayList;
import java.util.List;

public class TongingControl implements View.OnClickListener {

    private final String TAG = "TongingPopupWindow";
    private Activity activity;
    private BaseSongStudio mSongStudio;
    private SeekBar mSeekBarMusicSize = null;
    private SeekBar mSeekBarTongingDelay = null;
    private SeekBar mSeekBarVoice = null;
    private View container = null;
    /**
     * Becomes true once the user moves a seek bar or taps an effect; changes made by code with
     * fromUser false leave it as it is.
     */
    public boolean isTongingRecord = false;

    private View tonging_delay_layout;
    private TextView tonging_delay_time_tip;
    private TextView tonging_delay_time_tip_left;
    private TextView tonging_delay_time_tip_right;
    private ImageView btn_tonging_add, btn_tonging_reduce;

    /**
     * Current voice offset in milliseconds, positive or negative; zero sits at the middle of the
     * delay seek bar.
     */
    public long delayTime;
    /**
     * Delay read from preferences at construction; it does not follow later seek bar moves, unlike
     * delayTime.
     */
    public long initdelayTime;

    // Delay change in milliseconds per seek bar step
    private final long UNIT_DELAY_TIME = 10;

    public HorizontalScrollView effectScrollLayout;
    private LinearLayout recordEffectLayout;
    /**
     * Clickable effect views in effect-list order, each tagged with its effect id; row
     * placeholders are not kept here, so selection lookups never see them.
     */
    private List<View> mSoundEffectViews = null;

    private List<SoundEffectUtil.SoundEffectClass> mSoundEffectList;

    /**
     * The activity is taken from the fragment at once and used for inflating views and reading
     * preferences; songStudio is checked for null before each studio call.
     */
    public TongingControl(Fragment fragment, BaseSongStudio songStudio,
                          ViewGroup container) {
        super();
        this.activity = fragment.getActivity();
        mSongStudio = songStudio;

        this.container = container;
        initToningView();
    }

    /**
     * Looks up the delay views and wires the plus and minus buttons to move the seek bar one step,
     * which is 10 ms. The final setProgress fires the shared listener only when the value differs
     * from the current progress.
     */
    public void setDelayMode() {
        if (PreferencesUtils.loadPrefBooleanWriteable(activity,
                "vivo_karaoke", false)) {
            tonging_delay_layout.setVisibility(View.GONE);
        } else {
            tonging_delay_layout.setVisibility(View.VISIBLE);
        }
        tonging_delay_layout.setVisibility(View.VISIBLE);
        mSeekBarTongingDelay = (SeekBar) container
                .findViewById(R.id.btn_tonging_delay_seekbar);
        tonging_delay_time_tip = (TextView) container
                .findViewById(R.id.tonging_delay_time_tip);
        tonging_delay_time_tip_left = (TextView) container
                .findViewById(R.id.tonging_delay_time_tip_left);
        tonging_delay_time_tip_right = (TextView) container
                .findViewById(R.id.tonging_delay_time_tip_right);

        btn_tonging_add = (ImageView) container
                .findViewById(R.id.btn_tonging_add);
        btn_tonging_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SeekBar clamps the value to 0..max, so repeated taps stop at the ends.
                mSeekBarTongingDelay.setProgress(mSeekBarTongingDelay.getProgress() + 1);
            }
        });

        btn_tonging_reduce = (ImageView) container
                .findViewById(R.id.btn_tonging_reduce);
        btn_tonging_reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSeekBarTongingDelay.setProgress(mSeekBarTongingDelay.getProgress() - 1);
            }
        });

        // The listener must be attached before the setProgress below, or the initial delay would
        // reach neither the studio nor the tip texts.
        mSeekBarTongingDelay.setOnSeekBarChangeListener(mAudioProcessBarListener);
        // The middle of the seek bar stands for zero delay
        mSeekBarTongingDelay.setProgress((int) (delayTime / UNIT_DELAY_TIME
                + mSeekBarTongingDelay.getMax() / 2));
    }

    /**
     * Builds the effect views once; a later call returns early because recordEffectLayout is
     * already set. In the grid path, 10 effects give rows starting at indexes 0, 4 and 8, and the
     * last row gets (4 - 2) % 4 = 2 placeholders.
     */
    private void initEffectViews() {
        if (recordEffectLayout != null) {
            return;
        }

        if (container.findViewById(R.id.record_effect_horizontal_scrollview) != null) {
            effectScrollLayout = (HorizontalScrollView) container
                    .findViewById(R.id.record_effect_horizontal_scrollview);
        } else {
            effectScrollLayout = null;
        }
        recordEffectLayout = (LinearLayout) container
                .findViewById(R.id.effect_content_layout);
        recordEffectLayout.removeAllViews();

        if (mSoundEffectViews != null) {
            mSoundEffectViews.clear();
        }
        mSoundEffectViews = new ArrayList<>();

        mSoundEffectList = SoundEffectUtil.getSoundEffectList();

        LinearLayout linearLayout = null;
        LinearLayout.LayoutParams paramsLinearLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsLinearLayout.setMargins(0, CommonUtil.dipToPixel(15), 0, 0);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        for (int i = 0; i < mSoundEffectList.size(); i++) {
            View view = initEffectItemView(mSoundEffectList.get(i));
            // The tag holds the effect id as an Integer, which mEffectClick, setSelectEffect and
            // getSelectEffectIndex all read back.
            view.setTag(mSoundEffectList.get(i).mType.getId());
            view.setOnClickListener(mEffectClick);
            if (effectScrollLayout == null) {
                // Without a scroll view, effects are laid out in rows of four
                if (i % 4 == 0) {
                    // A full row is added only when the next one starts; the final, possibly
                    // partial row is added after the loop.
                    if (linearLayout != null) {
                        recordEffectLayout.addView(linearLayout,
                                paramsLinearLayout);
                    }
                    linearLayout = new LinearLayout(activity);
                }
                view.setPadding(0, 0, 0, 0);
                if (linearLayout != null)
                    linearLayout.addView(view, params);
            } else {
                recordEffectLayout.addView(view);
            }
            mSoundEffectViews.add(view);
        }
        // Zero when the count is a multiple of four, which the modulo below turns into zero
        // placeholders instead of four.
        int lastCount = mSoundEffectList.size() % 4;
        if (effectScrollLayout == null && linearLayout != null) {
            // Fill the last row with invisible placeholders to keep the column widths
            for (int i = 0; i < (4 - lastCount) % 4; i++) {
                // Placeholders copy the first effect's view only to take up its width; they get no
                // tag and no click listener.
                View view = initEffectItemView(mSoundEffectList.get(0));
                view.setVisibility(View.INVISIBLE);
                view.setPadding(0, 0, 0, 0);
                linearLayout.addView(view, params);
            }
            recordEffectLayout.addView(linearLayout, paramsLinearLayout);
        }
    }

    /**
     * A tap counts as a user change and selects the effect by the id stored in the view's tag.
     */
    private View.OnClickListener mEffectClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int effectTag = (Integer) v.getTag();
            isTongingRecord = true;
            setSelectEffect(effectTag);
        }
    };

    /**
     * Selects every view whose tag equals effectId and clears the rest. It then passes the id to
     * the studio only if EffectType knows it, so an unknown id updates the views but leaves the
     * studio effect unchanged.
     */
    private void setSelectEffect(int effectId) {
        for (int i = 0; i < mSoundEffectViews.size(); i++) {
            View view = mSoundEffectViews.get(i);
            if (view.getTag() != null) {
                if ((Integer) view.getTag() == effectId) {
                    view.setSelected(true);
                } else {
                    view.setSelected(false);
                }
            } else {
                view.setSelected(false);
            }
        }

        EffectType effectType = EffectType.getEffectType(effectId);
        if (effectType != null) {
            ULog.d(TAG, "setEffect: " + effectType.getName() + "; id: " + effectType.getId() + "; " + mSongStudio);
            if (mSongStudio != null)
                mSongStudio.setEffectByName(effectType.getId());
        }
    }

    /**
     * Sends the currently selected effect to the studio again, or id 0 if no view is selected.
     */
    public void resetEffectParam() {
        setSelectEffect(getSelectEffectIndex());
    }

    /**
     * Returns the effect id in the tag of the first selected view, not its list position, and
     * falls back to 0.
     */
    private int getSelectEffectIndex() {
        for (int i = 0; i < mSoundEffectViews.size(); i++) {
            if (mSoundEffectViews.get(i).isSelected()
                    && mSoundEffectViews.get(i).getTag() != null) {
                return (int) mSoundEffectViews.get(i).getTag();
            }
        }
        return 0;
    }

    /**
     * Uses the selected effect id plus one as a 1-based position: each item is ww wide plus a 15
     * dp gap, and x puts that item's centre at the screen centre. With ww 60 px, 15 dp = 30 px, a
     * 1080 px screen and id 9: selectItem 10, x = 300 + 540 + 30 - 540 = 330. Negative results
     * become 0.
     */
    private int getSelectScrollX() {
        int selectItem = getSelectEffectIndex() + 1;
        int ww = activity.getResources().getDimensionPixelSize(
                R.dimen.tonging_btn_size);
        int hh = selectItem * CommonUtil.dipToPixel(15);
        // Center the selected item on the screen
        int x = hh + (selectItem - 1) * ww + (ww / 2)
                - UIUtil.getInstance().getmScreenWidth() / 2;
        if (x > 0) {
            return x;
        }
        return 0;
    }

    /**
     * The 15 dp right padding is the gap between items in the scroll line; the grid path clears
     * it.
     */
    private View initEffectItemView(SoundEffectUtil.SoundEffectClass soundEffectClass) {
        if (soundEffectClass == null) {
            return null;
        }

        View view = View.inflate(activity, R.layout.item_effect_view, null);
        ImageView recordEffectImg = (ImageView) view
                    .findViewById(R.id.record_effect_img);
        TextView recordEffectText = (TextView) view
                    .findViewById(R.id.record_effect_text);
        recordEffectImg.setImageResource(soundEffectClass.mIcon);
        recordEffectText.setText(soundEffectClass.mType.getName());
        view.setPadding(0, 0, CommonUtil.dipToPixel(15), 0);
        return view;
    }

    /**
     * Order matters: effect views must exist before initToningSetting, since setSelectEffect walks
     * mSoundEffectViews, and the delay is loaded last. Video studios read a separately saved
     * delay.
     */
    private void initToningView() {
        tonging_delay_layout = container
                .findViewById(R.id.btn_tonging_delay_layout);

        mSeekBarMusicSize = (SeekBar) container.findViewById(R.id.audio_process_music);
        mSeekBarMusicSize.setOnSeekBarChangeListener(mAudioProcessBarListener);

        mSeekBarVoice = (SeekBar) container.findViewById(R.id.audio_process_rensheng);

        mSeekBarVoice.setOnSeekBarChangeListener(mAudioProcessBarListener);

        initEffectViews();

        // Indexes 0, 1 and 2 are passed as voice level, music level and effect id, the same order
        // saveToningSetting passes them in.
        Integer[] setting = SharedPreferencesUtil.getToningSetting(activity);
        initToningSetting(setting[0], setting[1], setting[2]);

        if (mSongStudio instanceof LocalVideoSongStudio) {
            delayTime = SharedPreferencesUtil.getVideoDeltaTime(activity);
        } else {
            delayTime = SharedPreferencesUtil.getDeltaTime(activity);
        }
        if (mSongStudio != null){
            mSongStudio.totalDelayTime = delayTime;
        }

        // Kept as the starting skip time; later seek bar moves change delayTime and the studio
        // delay, not this value.
        initdelayTime = delayTime;

        if (mSongStudio != null)
            mSongStudio.setSkipTime(initdelayTime);
    }

    /**
     * Shared by all three seek bars and dispatched on the view id. The volume ratio is progress
     * over max, e.g. 50 of 100 gives 0.5; channel 0 takes the music ratio and channel 1 the voice.
     * The labels show the raw progress followed by a percent sign.
     */
    private SeekBar.OnSeekBarChangeListener mAudioProcessBarListener = new SeekBar.OnSeekBarChangeListener()
    {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser)
        {
            ULog.d(TAG, "fromUser = " + fromUser);
            if (fromUser) {
                isTongingRecord = true;
            }
            float ratio = (float) seekBar.getProgress()
                    / (float) seekBar.getMax();
            int processType = seekBar.getId();

            switch (processType) {
                case R.id.audio_process_music:
                    if (mSongStudio != null)
                        mSongStudio.setStudioVolume(0, ratio);
                    TextView musicPercentage = (TextView) container
                            .findViewById(R.id.audio_process_music_num);
                    musicPercentage.setText(progress + "%");
                    break;
                case R.id.audio_process_rensheng:
                    // The voice ratio may be boosted before it reaches the studio, while the label
                    // still shows the unboosted progress.
                    if (RecordParams.getInstance().needToBoostVolume()) {
                        ratio = RecordParams.BoostVolume(ratio);
                    }
                    if (mSongStudio != null)
                        mSongStudio.setStudioVolume(1, ratio);
                    TextView voicePercentage = (TextView) container
                            .findViewById(R.id.audio_process_rensheng_num);
                    voicePercentage.setText(progress + "%");
                    break;
                case R.id.btn_tonging_delay_seekbar:
                    // Inverse of the mapping in setDelayMode: with max 200, progress 115 gives
                    // (115 - 100) * 10 = 150 ms, and progress 100 gives 0.
                    delayTime = (progress - seekBar.getMax() / 2)
                            * UNIT_DELAY_TIME;
                    setDelayTip(delayTime);
                    break;
                default:
                    break;
            }
            ULog.d(TAG, "mSongStudio=" + mSongStudio);

            ULog.d(TAG, "onProgressChanged volume=" + ratio);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
        }
    };

    /**
     * Saves under the video or the non-video key, the same split initToningView reads from.
     */
    public void saveDeltaTime() {
        if (mSongStudio instanceof LocalVideoSongStudio){
            SharedPreferencesUtil.saveVideoDeltaTime(delayTime, activity);
        } else {
            SharedPreferencesUtil.saveDeltaTime(delayTime, activity);
        }
    }

    /**
     * Applies the saved levels and effect through the same paths a user change takes. fromUser is
     * false, so isTongingRecord is left unchanged.
     */
    private void initToningSetting(int human, int background, int effect) {
        // setProgress does not notify when the value is unchanged, so apply it directly
        if (human == mSeekBarVoice.getProgress()) {
            mAudioProcessBarListener.onProgressChanged(mSeekBarVoice, human,
                    false);
        }
        mSeekBarVoice.setProgress(human);
        if (background == mSeekBarMusicSize.getProgress()) {
            mAudioProcessBarListener.onProgressChanged(mSeekBarMusicSize,
                    background, false);

        }
        mSeekBarMusicSize.setProgress(background);
        setSelectEffect(effect);

        if (effectScrollLayout != null) {
            // Scroll to the selected effect once the layout is done
            effectScrollLayout
                    .addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                        @Override
                        public void onLayoutChange(View v, int left, int top,
                                                   int right, int bottom, int oldLeft, int oldTop,
                                                   int oldRight, int oldBottom) {
                            ULog.d(TAG, "onLayoutChange ");
                            if (effectScrollLayout != null) {
                                effectScrollLayout.scrollTo(getSelectScrollX(), 0);
                                effectScrollLayout
                                        .removeOnLayoutChangeListener(this);
                            }
                        }
                    });
        }
    }

    /**
     * Sends the negated delay to the studio and fills three tips: a direction text on the left,
     * the amount in the middle and a unit on the right. Nothing, including the tips, is updated
     * while mSongStudio is null.
     */
    private void setDelayTip(long delay) {
        ULog.d("DelaySongStudio", "22 set Delay Tip: " + delay);
        if (mSongStudio != null) {
            ULog.d("DelaySongStudio", "22_2 set Delay Tip: " + (-1 * delay));
            mSongStudio.setDelay(-1 * delay, false);
            if (delay == 0) {
                tonging_delay_time_tip_left.setText("\u4eba\u58f0\u6ca1\u6709");
                tonging_delay_time_tip.setText("");
                tonging_delay_time_tip_right.setText("\u79fb\u52a8");
            } else {
                String left = "";
                String middle = "";
                String right = "";
                // Positive and negative delays get different left texts; a negative delay is
                // negated so the amount below is shown without a sign.
                if (delay > 0) {
                    left = "\u4eba\u58f0\u540e\u79fb";
                } else {
                    delay = -delay;
                    left = "\u4eba\u58f0\u524d\u79fb";
                }
                // Example: 1250 ms gives temp1 1 and temp2 250, so the middle joins 1, a unit text
                // and 250. 2000 ms gives middle 2 with the whole-second right text, and 40 ms
                // gives middle 40.
                int temp2 = (int) (delay % 1000); // milliseconds part
                int temp1 = (int) (delay / 1000); // seconds part
                if (temp1 > 0) {
                    if (temp2 == 0) {
                        middle = "" + temp1;
                        right = "\u79d2";
                    } else {
                        middle = temp1 + "\u79d2" + temp2;
                        right = "\u6beb\u79d2";
                    }
                } else {
                    middle = "" + temp2;
                    right = "\u6beb\u79d2";
                }
                tonging_delay_time_tip_left.setText(left);
                tonging_delay_time_tip.setText(middle);
                tonging_delay_time_tip_right.setText(right);
            }
        }
    }

    /**
     * Shows the same three texts setDelayTip uses for a zero delay, without touching the studio.
     */
    public void setFirstTongingTimeTip(String tip) {
        tonging_delay_time_tip_left.setText("\u4eba\u58f0\u6ca1\u6709");
        tonging_delay_time_tip.setText("");
        tonging_delay_time_tip_right.setText("\u79fb\u52a8");
    }

    /**
     * Stores voice and music progress and the selected effect id, then the delay, so the next
     * construction restores all of them.
     */
    public void saveToningSetting() {
        SharedPreferencesUtil.saveToningSetting(activity,
                mSeekBarVoice.getProgress(), mSeekBarMusicSize.getProgress(),
                getSelectEffectIndex());
        saveDeltaTime();
    }

    @Override
    public void onClick(View v) {
    }
}
