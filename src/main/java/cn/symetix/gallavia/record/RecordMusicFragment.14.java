package cn.symetix.gallavia.record;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import cn.gallavia.requestpermission.RequestPermissionUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.filter.FeiDaiFilter;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.filter.TianMeiFilter;
import cn.symetix.gallavia.filter.WeiMeiFilter;
import cn.symetix.gallavia.filter.YueGuangFilter;
import com.garretra.kshare.lyric.LyricHelper;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.BaseSongStudio;
import java.util.List;
import java.util.TimerTask;

public class RecordMusicFragment extends Fragment implements View.OnClickListener, LyricRender.SeekToCallback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private ViewGroup container;
	private LinearLayout ll_main;
	private RelativeLayout rl_top, rl_bottom;
	private ScrollView sc;
	private boolean show;
	private TextView tv_top , tv_bottom;

	public BaseSongStudio mSongStudio ;
	public boolean isReRecord;

	private View selectedFilterView;
	protected boolean isVisible;

	public int startLine;
	public int endLine;

	private boolean isfristRerecording;
	private boolean isHeadPhone;

	private int i;
	private List<String> mList_Song;

	private int minHeight;
	private int textItemHeight;
	private int imageItemHeight;
	private boolean isDown;
	private boolean isUp;

	Handler mHandler_Intercept;

	private void initInterceptSongData(List<LyricHelper.LyricSentence> lyrics){
		ll_main.removeAllViews();
		mList_Song.clear();
		mList_Song.add("      ");
		View view = View.inflate(getActivity() , R.layout.item_intercept_text , null);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		tv.setText("      ");
		ll_main.addView(view);

		for(int i = 0 ; i < lyrics.size() ; i++ ){
			mList_Song.add(lyrics.get(i).getContent());
			View view1 = View.inflate(getActivity() , R.layout.item_intercept_text , null);
			TextView tv1 = (TextView) view1.findViewById(R.id.tv);
			tv1.setText(lyrics.get(i).getContent());
			ll_main.addView(view1);
		}

		mList_Song.add("      ");
		View view1 = View.inflate(getActivity() , R.layout.item_intercept_text , null);
		TextView tv1 = (TextView) view1.findViewById(R.id.tv);
		tv1.setText("      ");
		ll_main.addView(view1);

		//初始化上下条距离
		rl_top.setY(textItemHeight - imageItemHeight/2);
		rl_bottom.setY((textItemHeight*2) - imageItemHeight/2);

		//初始化开始位置
		if(endLine + 1 > 0){
			final int top = (startLine + 1) * textItemHeight - imageItemHeight/2;
			final int bottom = (endLine + 1 + 1) * textItemHeight- imageItemHeight/2;
			rl_top.setY(top);
			rl_bottom.setY(bottom);
			// Covers children startLine+1 through endLine+1 inclusive, which are exactly the rows
			// between the two handles.
			for(int i = startLine +1 ; i < endLine +1 + 1 ; i++){
				LinearLayout ll = (LinearLayout) ll_main.getChildAt(i);
				((TextView) ll.getChildAt(0)).setTextColor(Color.parseColor("#fe466e"));
			}
			//如果是重录则进入初始化自动滑动
			if(isfristRerecording && isReRecord){
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						sc.smoothScrollBy(0 , top);
					}
				} , 100);
			}

		}else{
			LinearLayout ll = (LinearLayout) ll_main.getChildAt(1);
			((TextView) ll.getChildAt(0)).setTextColor(Color.parseColor("#fe466e"));
		}

		//上方操作按钮
		tv_top.setOnTouchListener(new View.OnTouchListener() {
			float up_y = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every event except ACTION_UP stops the ScrollView from intercepting, so a drag
				// moves the handle instead of scrolling the list.
				if(MotionEvent.ACTION_UP == event.getAction()){
					sc.requestDisallowInterceptTouchEvent(false);
				}else {
					sc.requestDisallowInterceptTouchEvent(true);
				}

				switch (event.getAction()){
					case MotionEvent.ACTION_DOWN:
						up_y = event.getRawY();
						break;
					case MotionEvent.ACTION_MOVE:
						float value = rl_top.getY() + (event.getRawY() - up_y);
						if(event.getRawY() - up_y >= 0){
							isUp = false;
							// While the gap exceeds minHeight plus the bottom handle's height, the
							// top handle moves alone. Otherwise both handles move together,
							// minHeight apart.
							if(rl_bottom.getY() - rl_top.getY() > minHeight + rl_bottom.getHeight()){
								// Near the bottom screen edge the handle is not moved here. Code 4
								// is posted to mHandler_Intercept after 20 ms instead.
								if(event.getRawY() >= UIUtil.getInstance().getmScreenHeight() - minHeight - UIUtil.getInstance().dpTopx(60)){
									isDown = true;
									mHandler_Intercept.removeCallbacks(null);
									mHandler_Intercept.sendEmptyMessageDelayed(4, 20);
								}else{
									isDown = false;
									rl_top.setY(value);
									setItemTextColor(((int) rl_top.getY()) , (int) rl_bottom.getY());
								}
							}else if(event.getRawY() > UIUtil.getInstance().getmScreenHeight() - minHeight - rl_bottom.getHeight() - UIUtil.getInstance().dpTopx(60)){
								isDown = true;
								mHandler_Intercept.removeCallbacks(null);
								mHandler_Intercept.sendEmptyMessageDelayed(6, 20);
							}else{
								isDown = false;
								// The pair only moves while the bottom handle stays within
								// ll_main's measured height.
								if(value + minHeight <= ll_main.getMeasuredHeight()){
									rl_top.setY(value);
									rl_bottom.setY(value + minHeight);
									setItemTextColor(((int) rl_top.getY()) , (int) rl_bottom.getY());
								}
							}
						}else{
							isDown = false;
							if(rl_top.getY() > 0 && up_y < minHeight*2 + UIUtil.getInstance().dpTopx(60)){
								isUp = true;
								mHandler_Intercept.removeCallbacks(null);
								mHandler_Intercept.sendEmptyMessageDelayed(5, 20);
							}else {
								if (rl_top.getY() > 0 && value >= 0) {
									isUp = false;
									rl_top.setY(value);
									setItemTextColor(((int) rl_top.getY()), (int) rl_bottom.getY());
								}
							}
						}
						// up_y is reset on every move, so each ACTION_MOVE applies only the delta
						// since the previous event.
						up_y = event.getRawY();
						break;
					case MotionEvent.ACTION_UP:
						isUp = false;
						isDown = false;
						mHandler_Intercept.removeCallbacks(null);
						up_y = event.getRawY();
						// On release both handles snap to rows and are clamped.
						setLoactionY(((int) rl_top.getY()), (int) rl_bottom.getY());
						break;
				}
				return true;
			}
		});

		//下方操作按钮
		tv_bottom.setOnTouchListener(new View.OnTouchListener() {
			float up_y = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(MotionEvent.ACTION_UP == event.getAction()){
					sc.requestDisallowInterceptTouchEvent(false);
				}else {
					sc.requestDisallowInterceptTouchEvent(true);
				}

				switch (event.getAction()){
					case MotionEvent.ACTION_DOWN:
						up_y = event.getRawY();
						break;
					case MotionEvent.ACTION_MOVE:
						float value = rl_bottom.getY() + (event.getRawY() - up_y);
						if(event.getRawY() - up_y >= 0){
							isUp = false;
							if(up_y > UIUtil.getInstance().getmScreenHeight() - minHeight*2 - UIUtil.getInstance().dpTopx(44)){
								isDown = true;
								mHandler_Intercept.removeCallbacks(null);
								mHandler_Intercept.sendEmptyMessageDelayed(1, 20);
							}else{
								isDown = false;
								rl_bottom.setY(value);
								setItemTextColor(((int) rl_top.getY()) , (int) rl_bottom.getY());
							}
						}else{
							isDown = false;
							if(rl_bottom.getY() - rl_top.getY() > minHeight){
								if(up_y <= minHeight*2 + UIUtil.getInstance().dpTopx(60)){
									isUp = true;
									mHandler_Intercept.removeCallbacks(null);
									mHandler_Intercept.sendEmptyMessageDelayed(2, 20);
								}else{
									isUp = false;
									rl_bottom.setY(value);
									setItemTextColor(((int) rl_top.getY()) , (int) rl_bottom.getY());
								}
							}else if(up_y <= minHeight*2 + 100 + UIUtil.getInstance().dpTopx(60)){
								isUp = true;
								mHandler_Intercept.removeCallbacks(null);
								mHandler_Intercept.sendEmptyMessageDelayed(3, 20);
							}else if(value - minHeight >= 0){
								rl_bottom.setY(value);
								rl_top.setY(value - minHeight);
								setItemTextColor(((int) rl_top.getY()) , (int) rl_bottom.getY());
							}
						}
						up_y = event.getRawY();
						break;
					case MotionEvent.ACTION_UP:
						isUp = false;
						isDown = false;
						mHandler_Intercept.removeCallbacks(null);
						up_y = event.getRawY();
						setLoactionY(((int) rl_top.getY()) , (int) rl_bottom.getY());
						break;
				}
				return true;
			}
		});
	}

	//将上下两条对齐到最近的歌词行，并限制在可调整区域内
	private void setLoactionY(int y1 , int y2){
		// These are handle centres. Each is rounded to the nearest multiple of textItemHeight,
		// with ties going down a row. With h 60 and img 20, y 95 has centre 105, 105 % 60 = 45 ≥
		// 30, so y becomes 110. y 75 has centre 85, remainder 25, so y becomes 50.
		int value1 = y1 + imageItemHeight/2;
		int value2 = y2 + imageItemHeight/2;
		y1 = value1 % textItemHeight >= textItemHeight/2 ? y1 + textItemHeight-value1 % textItemHeight : y1 - value1 % textItemHeight;
		y2 = value2 % textItemHeight >= textItemHeight/2 ? y2 + textItemHeight-value2 % textItemHeight : y2 - value2 % textItemHeight;


		//如果是调整第一段
		if(y1 < textItemHeight - imageItemHeight/2){
			y1 = textItemHeight - imageItemHeight/2;
		}

		//如果调整第二段可调整区域外
		if(y2 > (ll_main.getMeasuredHeight() - (textItemHeight*2 - imageItemHeight/2))){
			y2 = ll_main.getMeasuredHeight() - (textItemHeight*2 - imageItemHeight/2);
		}

		//如果调整第一段可调整区域外
		if(y1 > (ll_main.getMeasuredHeight() - (textItemHeight-imageItemHeight/2)) - textItemHeight*2){
			y1 = (ll_main.getMeasuredHeight() - (textItemHeight-imageItemHeight/2)) - textItemHeight*2;
		}

		//如果调整第二段可调整区域外
		if(y2 < textItemHeight*2 - imageItemHeight/2){
			y2 = textItemHeight*2 - imageItemHeight/2;
		}

		rl_top.setY(y1);
		rl_bottom.setY(y2);
		setItemTextColor(y1 , y2);
	}

	/**
	 * A row is highlighted when its top lies in [top centre, bottom centre). Child 0, the leading
	 * spacer, is never recoloured.
	 */
	private void setItemTextColor(int y1 , int y2){
		y1 = y1 + imageItemHeight/2;
		y2 = y2 + imageItemHeight/2;
		int count = ll_main.getChildCount();
		for(int i = 0 ; i < count ; i++){
			if(i == 0)
				continue;
			LinearLayout ll = (LinearLayout) ll_main.getChildAt(i);
			TextView tv = (TextView) ll.getChildAt(0);
			if(y1 <= ll.getY() && ll.getY() < y2){
				tv.setTextColor(Color.parseColor("#fe466e"));
			}else{
				tv.setTextColor(Color.parseColor("#ffffff"));
			}
		}
	}

	/**
	 * Returns true without calling listener when the fragment is detached or its host is not a
	 * RecordFragmentActivity.
	 */
	public boolean checkPermission(boolean video , RequestPermissionUtils.PermissionListener listener)
	{
		if (this.getActivity() != null && this.getActivity() instanceof  RecordFragmentActivity)
		{
			RecordFragmentActivity activity =  (RecordFragmentActivity)this.getActivity();
			if (video) return activity.checkVideoPermission(listener);
			else return activity.checkAudioPermission(listener);
		}
		return true;
	}

	private void testAudioEigen(){

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}

	/*************
	 * 耳返
	 **************/
	private class HeadsetPlugReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Broadcasts without "state" are ignored. A state other than 0 or 1 leaves isHeadPhone
			// unchanged but still stores it.
			if (intent.hasExtra("state")) {

				if (intent.getIntExtra("state", 0) == 0) {
					isHeadPhone = false;
				}// 耳机不在
				else if (intent.getIntExtra("state", 0) == 1) {
					isHeadPhone = true;
				}// 耳机在
				RecordParams.getInstance().setHeadPhoneIn(isHeadPhone);
				if (getActivity() != null && !getActivity().isFinishing())
						getActivity().getSharedPreferences("temp", Context.MODE_PRIVATE).edit().putBoolean("isHeadPhone", isHeadPhone).commit();
			}

		}
	}

	private class RecorderGiveUpReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// All give-up actions are dropped while the fragment is not visible.
			if(!isVisible) return;

			if("record_give_up_cannel".equals(action)) {
				ULog.d("RecordMusicFragment", "give_up_cannel");
				// Cancelling does not resume recording while the intercept panel is shown.
				if(container.findViewById(R.id.ll_intercept_song).getVisibility() == View.VISIBLE){
					return ;
				}

				RecordMusicFragment.this.resumeRecord();
			}

			if("record_give_up_show".equals(action)) {
				RecordMusicFragment.this.pauseRecord();
			}

			if("record_give_up_ok".equals(action)) {
				if (mSongStudio != null) {
					mSongStudio.stop();
				}
			}
		}
	}

	/**
	 * With mAnimator null, start and updateBegin do nothing, but cancel still sets isCancel.
	 */
	private static class SplitValueAnimator {
		private int mDelay = 500 ;
		private long mBeginTime = 0;
		private float mBegin = 0;
		private float mEnd = 0;
		private boolean isBegin = false;
		private boolean isCancel = false;
		private ValueAnimator mAnimator = null;

		private SplitValueAnimator() {
			mDelay = 500;
			isBegin = false;
			isCancel = false;
			mBeginTime = 0;
		}

		/**
		 * 判断是否播放动画
		 */
		public boolean isRunning(){
			return mAnimator != null ? mAnimator.isRunning() : false;
		}

		public void start(){
			if(mAnimator != null){
				// Uses mBegin and mEnd as they are at call time. updateBegin does not affect an
				// animation already running.
				mAnimator.setFloatValues(mBegin, mEnd);
				mAnimator.start();
				isBegin = true;
			}
		}

		public void updateBegin(float begin){
			if(mAnimator != null && begin != mBegin){
				ULog.d("RecordMusicFragment" , "updateBegin: "+mBegin+" -> " + begin);
				mBegin = begin;
			}
		}

		public void cancel(){
			if(mAnimator != null)
				mAnimator.cancel();
			isCancel = true;
		}

	}

	private class AutoSplitTimeTask extends TimerTask {
		@Override
		public void run() {}
	}

	private class FilterViewOnClick implements View.OnClickListener {
		FilterUtil.FilterClass mFilter;

		public FilterViewOnClick(FilterUtil.FilterClass filter) {
			super();
			mFilter = filter;
		}

		@Override
		public void onClick(View v) {
			// Lock checks come before the same-view check, so tapping a locked filter always shows
			// its unlock hint.
			if ((mFilter.mFilter instanceof FeiDaiFilter || mFilter.mFilter instanceof TianMeiFilter)) {
				if (mFilter.isLock) {// 是否锁定
					ToastUtils.show(getActivity(), "您需要绑定手机号来解锁此滤镜");
					return;
				}
			}
			if ((mFilter.mFilter instanceof YueGuangFilter || mFilter.mFilter instanceof WeiMeiFilter)) {
				if (mFilter.isLock) {// 是否锁定
					ToastUtils.show(getActivity(), "您需要分享歌曲到朋友圈来解锁此滤镜");
					return;
				}
			}
			// Re-tapping the selected filter does nothing. Otherwise the filter is applied first
			// and then saved.
			if (v == selectedFilterView)
			{
				return;
			}
			changeFilter(mFilter, v);
			saveRecordFilter();
		}

	}

	enum RecordSongStatus {
		AudioOne_AudioOne, AudioOne_AudioInvite, AudioOne_VideoOne,
		AudioOne_VideoInvite,

		AudioInvite_AudioHe,
		
		VideoInvite_VideoHe, VideoInvite_AudioHe,

		AudioOne_Audio_MV,
		AudioOne_Video_MV;
		/**
		 * AudioOne_Video_MV and VideoInvite_AudioHe are not counted as video here.
		 */
		public boolean isVideo() {
			switch (this) {
				case AudioOne_VideoInvite:
				case AudioOne_VideoOne:
				case VideoInvite_VideoHe:
					return true;
				default:
					return false;
			}
		}			

        public boolean isHechang() {
            switch (this) {
            case VideoInvite_VideoHe:
            case VideoInvite_AudioHe:
			case AudioInvite_AudioHe:			
                return true;
            default:
                return false;
            }
        };
		
		public boolean isInvite() {
			switch (this) {
				case AudioOne_AudioInvite:
				case AudioOne_VideoInvite:
					return true;
				default:
					return false;
			}
		};

		public boolean isBigMv() {
			switch (this) {
				case AudioOne_Audio_MV:
				case AudioOne_Video_MV:
					return true;
				default:
					return false;
			}
		};
	};

}
