/*
 * Builds and drives a tuning panel for a recording studio: music and voice volume sliders, a
 * voice-delay slider with plus/minus buttons and a list of sound-effect buttons. Views are looked
 * up across a container, extra subviews and sub-set fragments, so the panel can be split over
 * several layouts. Slider and effect changes are pushed straight into the BaseSongStudio and
 * logged through RecordRecoder, while initToningView restores saved values and saveToningSetting
 * writes them back. setDelayMode needs initToningView to have run first, because it uses the delay
 * layout found there.
 */
package cn.symetix.gallavia.record.realtime;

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
import cn.symetix.gallavia.mv.AudioSubSetFragment;
import cn.symetix.gallavia.record.RecordParams;
import cn.symetix.gallavia.record.SoundEffectUtil;
import cn.symetix.gallavia.umeng.RecordRecoder;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;

import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.EffectType;
import com.garretra.songstudio.LocalVideoSongStudio;

import java.util.ArrayList;
import java.util.List;

public class TongingControl implements android.view.View.OnClickListener 
{
	private final String TAG = "TongingPopupWindow";   //调音窗口
	private ImageView mPlayBtn;  //播放键
	private SeekBar mSeekBarMusicSize = null;   //音乐调音调节
	private SeekBar mSeekBarTongingDelay = null;  //人声延时调节
	private SeekBar mSeekBarVoice = null;        //人声调节
	/**
	 * Voice delay in milliseconds; when set from the delay slider it is always a multiple of
	 * UNIT_DELAY_TIME, and positive means the voice is delayed.
	 */
	public long delayTime ;
	private View container = null;
	/**
	 * Set to true whenever the user touches a slider or picks an effect, so callers can tell the
	 * panel was actually used.
	 */
	public boolean isTongingRecord = false;

	private View tonging_delay_layout;
	private TextView tonging_delay_time_tip, tonging_delay_time_tip_left, tonging_delay_time_tip_right;
    private ImageView btn_tonging_add,btn_tonging_reduce;
    
	public HorizontalScrollView effectScrollLayout;
	private LinearLayout recordEffectLayout;
	
	/**
	 * Milliseconds of delay per step of the delay slider.
	 */
	private final long UNIT_DELAY_TIME = 10;
	private boolean isVideo;
	private Activity activity;
	private BaseSongStudio mSongStudio;
	
	/**
	 * Slots are filled later through updateSubSetFragment; with the constructors that skip the
	 * count, this stays null.
	 */
	AudioSubSetFragment [] subSetFragments = null;
	View[] subviews = null;
	public long initdelayTime;
	/**
	 * Only the Fragment-plus-container constructor calls initToningView itself; with the other
	 * constructors the caller must call it once the views exist.
	 */
	public TongingControl(Activity activity, BaseSongStudio songStudio, boolean isVideo, ViewGroup container, int count) {
		this.isVideo = isVideo;
		this.activity = activity;
		this.mSongStudio = songStudio;
		this.container = container;
		this.subviews = null;
		if(count > 0) {
			subSetFragments = new AudioSubSetFragment[count];
		}
	}
	
	public TongingControl(Activity activity, BaseSongStudio songStudio, boolean isVideo, ViewGroup container, View [] subviews) {
		this.isVideo = isVideo;
		this.activity = activity;
		this.mSongStudio = songStudio;
		this.container = container;
		this.subviews = subviews;
	}
	
	public TongingControl(Fragment fragment, BaseSongStudio songStudio, ViewGroup container) {
		this.isVideo = fragment != null && (fragment instanceof RecordVideoMakeFragment);
		this.activity = fragment.getActivity();
		this.mSongStudio = songStudio;
		this.container = container;
		initToningView();
	}

	public TongingControl(Fragment fragment, BaseSongStudio songStudio, ViewGroup container, View [] subviews) {
		this.isVideo = fragment != null && (fragment instanceof RecordVideoMakeFragment);
		this.activity = fragment.getActivity();
		this.mSongStudio = songStudio;
		this.container = container;
		this.subviews = subviews;
	}

	public void updateSubSetFragment(int idx, AudioSubSetFragment fragment) {
		// Out-of-range or negative indexes and a missing array are ignored silently.
		if(idx > -1 && subSetFragments != null && subSetFragments.length > idx)
			subSetFragments[idx] = fragment;
	}

	/**
	 * Searches the container first, then each subview, then each sub-set fragment, and returns the
	 * first match, so an id shared by several layouts resolves to the earliest source.
	 */
	private View findViewById(int id) {
		View v = null;
		if(container != null) {
			v = container.findViewById(id);
			if(v != null)
				return v;
		}

		if(subviews != null) {
			for(View view : subviews) {
				v = view.findViewById(id);
				if(v != null)
					return v;
			}
		}

		if(subSetFragments != null) {
			for(AudioSubSetFragment fragment : subSetFragments) {
				v = fragment.findViewById(id);
				if(v != null) {
					return v;
				}
			}
		}

		return null;
	}

//只用来设置人声延时
	public void setDelayMode() {
        tonging_delay_layout.setVisibility(View.VISIBLE);
		mSeekBarTongingDelay = (SeekBar) findViewById(R.id.btn_tonging_delay_seekbar);
		tonging_delay_time_tip = (TextView) findViewById(R.id.tonging_delay_time_tip);
		tonging_delay_time_tip_left = (TextView) findViewById(R.id.tonging_delay_time_tip_left);
		tonging_delay_time_tip_right = (TextView) findViewById(R.id.tonging_delay_time_tip_right);
		btn_tonging_add = (ImageView)findViewById(R.id.btn_tonging_add);
		btn_tonging_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The plus and minus buttons move the slider by one step, which the slider
				// listener turns into 10 ms of delay.
				mSeekBarTongingDelay.setProgress(mSeekBarTongingDelay.getProgress()+1);
			}
		});

		btn_tonging_reduce = (ImageView)findViewById(R.id.btn_tonging_reduce);
		btn_tonging_reduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSeekBarTongingDelay.setProgress(mSeekBarTongingDelay.getProgress()-1);
			}
		});
		
		mSeekBarTongingDelay.setOnSeekBarChangeListener(mAudioProcessBarListener);
		// Maps the delay onto the slider with the midpoint as zero, e.g. max 100 and delayTime 120
		// gives 12 + 50 = 62; integer division drops remainders, so 125 ms also lands on 62 and
		// reads back as 120.
		mSeekBarTongingDelay.setProgress((int) (delayTime/UNIT_DELAY_TIME + mSeekBarTongingDelay.getMax() / 2));
	}
	
	private List<View> mSoundEffectViews = null;
	
	private void initEffectViews() {
		// Built only once; a second call keeps the existing buttons.
		if (recordEffectLayout != null)
			return;
		if(findViewById(R.id.record_effect_horizontal_scrollview) != null)
			effectScrollLayout = (HorizontalScrollView)findViewById(R.id.record_effect_horizontal_scrollview);
		else 
			effectScrollLayout = null;
        recordEffectLayout = (LinearLayout) findViewById(R.id.effect_content_layout);
        recordEffectLayout.removeAllViews();
        
        if (mSoundEffectViews != null) {
			mSoundEffectViews.clear();
		}
        mSoundEffectViews = new ArrayList<View>();
        
		// Each effect view's tag is its effect id, which setSelectEffect and getSelectEffectIndex
		// use to match buttons.
		mSoundEffectList = SoundEffectUtil.getSoundEffectList();
		
		View effectView;
		LinearLayout.LayoutParams layoutParams;
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, CommonUtil.dipToPixel(15), 0, 0);
		
		LinearLayout.LayoutParams layoutParams2;
		layoutParams2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);

		LinearLayout linear = null;
		for (int i = 0; i < mSoundEffectList.size(); i++) {
			effectView = initEffectItemView(mSoundEffectList.get(i));
			effectView.setTag(mSoundEffectList.get(i).mType.getId());
			effectView.setOnClickListener(mEffectClick);
			// Without the horizontal scroll view the effects are laid out as a grid of rows of
			// four, and a row is added to the layout only when the next row starts.
			if(effectScrollLayout == null) {
				if (i % 4 == 0) {
					if (linear != null)
						recordEffectLayout.addView(linear, layoutParams);
					linear = new LinearLayout(activity);
				}
				effectView.setPadding(0, 0, 0, 0);
				if (linear != null)
					linear.addView(effectView, layoutParams2);
			} else {
				recordEffectLayout.addView(effectView);
			}
			mSoundEffectViews.add(effectView);
		}
		
		// Pads the last grid row with invisible copies so its buttons keep the same width, e.g. 10
		// effects leave 10 % 4 = 2, so 2 placeholders are added; placeholders get no tag or
		// listener and are not kept in mSoundEffectViews.
		int count = mSoundEffectList.size() % 4;
		if(effectScrollLayout == null) {
			if (count != 0) {
				for (int i = 0; i < 4 - count; i++) {
					effectView = initEffectItemView(mSoundEffectList.get(0));
					effectView.setVisibility(View.INVISIBLE);
					effectView.setPadding(0, 0, 0, 0);
					linear.addView(effectView, layoutParams2);
				}
				recordEffectLayout.addView(linear, layoutParams);
			} else if (linear != null) {
				recordEffectLayout.addView(linear, layoutParams);
			}
		}
	}
	
	/**
	 * Marks only the button whose tag equals id as selected, then applies that effect to the
	 * studio and logs it; an id with no EffectType changes only the selection.
	 */
	private void setSelectEffect (int id) {
		View view ;
		for (int i = 0; i < mSoundEffectViews.size(); i++) {
			view = mSoundEffectViews.get(i);
			if (view.getTag() != null) {
				if (((Integer)view.getTag()) == id) {
					view.setSelected(true);
					continue;
				}
			}
			view.setSelected(false);
		}

		EffectType effect = EffectType.getEffectType(id);
		if(effect != null) {
			ULog.d(TAG, "setEffect: "+ effect.getName() + "; id: "+effect.getId() + "; " + mSongStudio);
			if (mSongStudio != null)
				mSongStudio.setEffectByName(effect.getId());
			RecordRecoder.on_studio_sound(activity, isVideo, effect.getName());
		}
	}
	
	/**
	 * Returns the tag (effect id) of the selected button, or the id of the first effect from
	 * SoundEffectUtil when nothing is selected.
	 */
	private int getSelectEffectIndex() {
		for (int i = 0; i < mSoundEffectViews.size(); i++) {
			if(mSoundEffectViews.get(i).isSelected() && mSoundEffectViews.get(i).getTag() != null)
				return (int)mSoundEffectViews.get(i).getTag();
		}
		
		return SoundEffectUtil.getSoundEffect(0).mType.getId();
	}
	
	/**
	 * Computes how far to scroll so the selected button sits at the screen centre, treating the id
	 * plus one as its position, e.g. button 150 px, gap 45 px, screen 1080 px, id 5: 150*5 + 75 +
	 * 45*6 - 540 = 555; results below zero become 0.
	 */
	private int getSelectScrollX() {
		int count = getSelectEffectIndex() + 1;
		int sc_x = activity.getResources().getDimensionPixelSize(R.dimen.tonging_btn_size);
		int m_offset = CommonUtil.dipToPixel(15);
		int screen_mid = UIUtil.getInstance().getmScreenWidth();
		int offset = (sc_x * (count - 1) + sc_x / 2) + (m_offset * count) - (screen_mid / 2);
		return offset > 0 ? offset : 0;
	}

	private View.OnClickListener mEffectClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = (Integer)v.getTag();
			// An effect tap counts as user tuning, like a slider drag.
			isTongingRecord = true;
			setSelectEffect(id);
		}
    };
	
	private List<SoundEffectUtil.SoundEffectClass> mSoundEffectList;
	
	/**
	 * Returns null for a null effect; the 15 dp right padding is the gap that getSelectScrollX
	 * adds per button.
	 */
	private View initEffectItemView(SoundEffectUtil.SoundEffectClass effectClass) {
		if(effectClass == null) return null; 
		View view = View.inflate(activity,
				R.layout.item_effect_view, null);
		ImageView iconView = (ImageView) view
				.findViewById(R.id.record_effect_img);
		TextView textView = (TextView) view
				.findViewById(R.id.record_effect_text);
		iconView.setImageResource(effectClass.mIcon);
		textView.setText(effectClass.mType.getName());
		view.setPadding(0, 0, CommonUtil.dipToPixel(15), 0);
		return view;
	}
	
	/**
	 * Finds the sliders, builds the effect buttons, restores saved voice, music and effect values,
	 * then loads the stored delay and passes it to the studio.
	 */
	public void initToningView() 
	{
		tonging_delay_layout = findViewById(R.id.btn_tonging_delay_layout);
		mSeekBarMusicSize = (SeekBar)findViewById(R.id.audio_process_music);  //音乐调音
		mSeekBarMusicSize.setOnSeekBarChangeListener(mAudioProcessBarListener);  //音乐调音
		mSeekBarVoice = (SeekBar)findViewById(R.id.audio_process_rensheng);    //人声调音
		mSeekBarVoice.setOnSeekBarChangeListener(mAudioProcessBarListener);   //人声调音
		mPlayBtn=(ImageView)findViewById(R.id.playmusic_imgbtn_pauseorplay);  //播放键
		
		initEffectViews();
		Integer [] toning = SharedPreferencesUtil.getToningSetting(activity);
		initToningSetting(toning[0], toning[1], toning[2]);
		
		// The stored delay is kept separately for video and audio studios, chosen by whether the
		// studio is a LocalVideoSongStudio.
		delayTime = RecordParams.getInstance().getDelayTime(mSongStudio instanceof LocalVideoSongStudio);
		if(mSongStudio!=null){
			ULog.d("luoleiSongStudio","init totalDelayTime: "+ delayTime);
			// The studio keeps the delay with the opposite sign, as setDelayTip also does.
			mSongStudio.totalDelayTime = delayTime*-1;
		}
		ULog.d(TAG,"totalDelayTime: "+ delayTime);
		initdelayTime = delayTime;
		if(mSongStudio != null)
			mSongStudio.setSkipTime(initdelayTime);
	}
	
	/**
	 * Stores the delay under the same video/audio key that initToningView reads.
	 */
	public void saveDeltaTime() {
		RecordParams.getInstance().setDelayTime(delayTime, mSongStudio instanceof LocalVideoSongStudio);
	}
	
	/**
	 * SeekBar.setProgress does not notify the listener when the value is unchanged, so the
	 * listener is called by hand in that case to push the volume to the studio and the label
	 * anyway.
	 */
	private void initToningSetting(int voice, int music, int effect) {
		if(voice == mSeekBarVoice.getProgress())
			mAudioProcessBarListener.onProgressChanged(mSeekBarVoice, voice, false);
		mSeekBarVoice.setProgress(voice);
		if(music == mSeekBarMusicSize.getProgress())
			mAudioProcessBarListener.onProgressChanged(mSeekBarMusicSize, music, false);
		mSeekBarMusicSize.setProgress(music);
		setSelectEffect(effect);
	
		// Scrolling has to wait for the first layout, since button positions are unknown before
		// it; the listener removes itself so it scrolls only once.
		if(effectScrollLayout != null) {
			effectScrollLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom,
						int oldLeft, int oldTop, int oldRight, int oldBottom) {
					ULog.d(TAG,"onLayoutChange ");
					if(effectScrollLayout != null) {
						effectScrollLayout.scrollTo(getSelectScrollX(), 0);
						effectScrollLayout.removeOnLayoutChangeListener(this);
					}
				}
			});
		}
	}
	
	public void resetEffectParam() {
		// Re-applies the currently selected effect to the studio.
		setSelectEffect(getSelectEffectIndex());
	}
	
	/**
	 * Saves the selected effect as a third-party effect only when the matching device echo mode is
	 * on and the effect belongs to that device family.
	 */
	private void saveHuaweiEffect() {
		if(RecordParams.getInstance().isHuaWeiEcho()) {
			if(SoundEffectUtil.isHuaweiEffect(getSelectEffectIndex())) {
				SharedPreferencesUtil.saveThirdEffect(activity, getSelectEffectIndex(), false);
			}
		}
		if(RecordParams.getInstance().isVivoEcho()) {
			if(SoundEffectUtil.isVivoEffect(getSelectEffectIndex())) {
				SharedPreferencesUtil.saveThirdEffect(activity, getSelectEffectIndex(), false);
			}
		}
	}
	
	/**
	 * Saves voice and music slider values, the selected effect id, the device effect and the
	 * delay, in that order.
	 */
	public void saveToningSetting() {
		SharedPreferencesUtil.getAndSaveTongParams();
		SharedPreferencesUtil.saveToningSetting(activity, mSeekBarVoice.getProgress(), mSeekBarMusicSize.getProgress(), getSelectEffectIndex());
		saveHuaweiEffect();
		saveDeltaTime();
	}
	
	/**
	 * Drops references to the studio and view sources; afterwards findViewById finds nothing.
	 */
	public void clean() {
		mSongStudio = null;
		container = null;
		subviews = null;
		subSetFragments = null;
	}
	
	/**
	 * Music volume as a 0..1 fraction of the slider, boosted when RecordParams asks for it.
	 */
	public float getVolume() {
		float volume = (float)mSeekBarMusicSize.getProgress() / mSeekBarMusicSize.getMax();
		return RecordParams.getInstance().needToBoostVolume() ? RecordParams.BoostVolume(volume) : volume;
	}
	
	public int getMusicVolume() {
		return mSeekBarMusicSize.getProgress();
	}
	
	public int getVoiceVolume() {
		return mSeekBarVoice.getProgress();
	}

	public void setFirstTongingTimeTip(String tipTongingDate){
	}
	
	/**
	 * Sends the negated delay to the studio and fills the three tip labels; nothing happens
	 * without a studio, and the labels come from setDelayMode.
	 */
	private void setDelayTip(long tongingTime) {
		ULog.out(TAG,"set Delay Tip: " + tongingTime);
		ULog.d("luoleiSongStudio","set Delay Tip: " + tongingTime);
		if (mSongStudio != null) {
			ULog.d("luoleiSongStudio","_2 set Delay Tip: " + tongingTime);
			mSongStudio.setDelay(-1*tongingTime, false);
			
			String left = "", time = "", right = "";
			if(tongingTime == 0) 
			{
				left = "人声没有";
				time = "";
				right = "移动";
			} else 
			{
				// Negative values are shown as the voice moving earlier and then formatted by
				// their absolute value.
				if (tongingTime > 0) {
					left = "人声延时";
				} else {
					left = "人声提前";
					tongingTime = -tongingTime;
				}
				
				// Whole seconds with no remainder show only seconds, otherwise seconds and
				// milliseconds, e.g. 1250 gives time "1秒250" with a millisecond label, and 300
				// gives "300" with the same label.
				int other = (int)(tongingTime % 1000);
				int sec = (int)(tongingTime / 1000);
				if (sec > 0) {
					if (other == 0) {
						time = "" + sec;
						right = "秒";
					} else {
						time = sec + "秒" + other;
						right = "毫秒";
					}
				} else {
					time = "" + other;
					right = "毫秒";
				}
			}
			tonging_delay_time_tip_left.setText(left);
			tonging_delay_time_tip.setText(time);
			tonging_delay_time_tip_right.setText(right);
		}
	}

	private SeekBar.OnSeekBarChangeListener mAudioProcessBarListener = new SeekBar.OnSeekBarChangeListener() {
		// before is the progress when a drag starts and after the progress when it ends; their
		// difference gives the up or down direction sent to analytics.
		int before, after;
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			boolean isAdd = ((after = seekBar.getProgress()) - before) > 0;
			switch (seekBar.getId()) {
			case R.id.audio_process_music:  //音乐调节
				RecordRecoder.on_studio_volume(activity, isVideo, true, isAdd);
				break;
			case R.id.audio_process_rensheng:   //人声调音
				RecordRecoder.on_studio_volume(activity, isVideo, false, isAdd);
				break;
			case R.id.btn_tonging_delay_seekbar:  //人声延时调节
				RecordRecoder.on_studio_voicemove(activity, isVideo, isAdd);
				break;
			}
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			before = seekBar.getProgress();
		}
	
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			ULog.d(TAG, "fromUser = " + fromUser);
			if(fromUser)
				isTongingRecord = true;
			// Volume is the slider position as a fraction of its maximum, e.g. 40 of 100 gives
			// 0.4.
			float volume = (float)seekBar.getProgress() / seekBar.getMax();
			switch (seekBar.getId()) {
			case R.id.audio_process_music:
				if (mSongStudio!= null){
					// Channel 0 is music and gets the plain fraction; channel 1 below is voice and
					// may be boosted.
					mSongStudio.setStudioVolume(0, volume);
				}
				((TextView)findViewById(R.id.audio_process_music_num)).setText(progress+"%"); //音乐调音的映射
				break;
			case R.id.audio_process_rensheng:
				if (RecordParams.getInstance().needToBoostVolume()) {
					volume = RecordParams.BoostVolume(volume);
				}
				if (mSongStudio!= null){
					mSongStudio.setStudioVolume(1, volume);
				}
				((TextView)findViewById(R.id.audio_process_rensheng_num)).setText(progress+"%");
				break;
			case R.id.btn_tonging_delay_seekbar:
				ULog.d(TAG,"seekbar callback: "+delayTime);
				// Turns the slider back into milliseconds around the midpoint, e.g. progress 62 of
				// max 100 gives (62 - 50) * 10 = 120.
				delayTime = (progress - seekBar.getMax() / 2) * UNIT_DELAY_TIME;
				setDelayTip(delayTime);
				break;
			}
			ULog.d(TAG, "mSongStudio="+mSongStudio);
			ULog.d(TAG, "onProgressChanged volume="+volume);
		}
	};

	@Override
	public void onClick(View v) 
	{
	}
}
