package cn.symetix.gallavia.record;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.SpringProgressView;
import com.garretra.kshare.Session;
import com.garretra.kshare.lyric.LyricHelper;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;

import java.io.File;
import java.util.List;

@SuppressLint({"ValidFragment", "NewApi"})
public class RecordMusicFragmentNoEffect extends Fragment implements View.OnClickListener, KalaOKLyricView.SeekToCallback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private ViewGroup container;
	private LyricRender mLyricView;
	TextSwitcher mSwitcher;
	protected int pro;
	private boolean show;

	private Song mSong;

	public boolean isReRecord;
	public int startLine;
	public int endLine;
	private Handler mHandler;
	private boolean isfristRerecording;
	boolean isDownloadFail;
	boolean needDownload;
	int progress;
	private TextView downloadButton;
	private SpringProgressView record_download_progressbar;
	private Song mEigenFile;
	private SimpleRequestListener mSimpleRequestListener;
	String[] data;
	private int i;
	private boolean isDown;
	private boolean isUp;
	Handler mHandler_Intercept;

	private void startDownloadSong(Song song) {
		// A local or already-downloaded file with content skips downloading. The listener is still
		// attached and the song refreshed in every case.
		if (song.isLocal
				|| Song.isDownloaded(song.uid)) {
			Song downsong = Channel.getDownloadSong(song.uid);
			if (TextUtils.isEmpty(song.fileURL) && (downsong != null)) {
				song.fileURL = downsong.fileURL;
			}
			File file = new File(song.fileURL);
			if (file.exists() && file.length() > 0) {
				initTotalTime();
				downloadEigenFile(song);
				updateBtn();
				needDownload = false;
			}
		}
		song.setListener(mSimpleRequestListener);
		song.refresh();
	}

	private void download(Song song) {

		if (needDownload) {
			downloadEigenFile(song);

			downloadButton.setSelected(true);
			downloadButton.setClickable(false);
			isDownloadFail = false;
			downloadButton.setText("下载中 0%");
			record_download_progressbar.setCurrentCount(0);
			progress = 0;
			song.setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFailed(
						RequestObj rObj) {
					ToastUtils.show(
							getActivity(),
							"网络状态不好，下载伴奏失败，请稍后重试");
					downloadButton.setText("重新下载");
					downloadButton.setSelected(true);
					downloadButton.setClickable(true);
					isDownloadFail = true;
				}

				@Override
				public void onRequesting(RequestObj rObj) {
					if (!isDownloadFail
							&& getActivity() != null
							&& !getActivity()
									.isFinishing()) {
						// The progress label only ever increases. Lower readings are ignored, and
						// nothing touches views after a failure or once the activity is finishing.
						int pro = (int) (100 * Session
								.getSharedSession()
								.getDownloadProgress(
										mSong.uid));
						ULog.d("RecordMusicFragment",
								"onRequesting: "
										+ pro);
						if (pro > progress) {
							progress = pro;
							downloadButton
									.setText("下载中 "
											+ pro
											+ "%");
							record_download_progressbar
									.setCurrentCount(pro);
						}
					}
				}

				@Override
				public void onRequestFinished(
						RequestObj rObj) {
					super.onRequestFinished(rObj);
					if (Song.isDownloaded(mSong.uid)) {
						updateBtn();
						updateVideoForDownload();
						initTotalTime();
						// progress is reset so the next download starts its label from 0.
						progress = 0;
					}
				}
			});
			song.download();
		}

	}

	private void updateBtn() {
		downloadButton.setSelected(false);
		downloadButton.setClickable(true);
		downloadButton.setText("开始录制");
		record_download_progressbar.setCurrentCount(100);
	}

	private void initEigenFile(Song song) {
		// Built only once. Later songs do not replace the uid, userId and fcid copied from the
		// first.
		if (mEigenFile == null) {
			mEigenFile = new Song();
			mEigenFile.uid = song.uid;
			mEigenFile.userId = song.userId;
			mEigenFile.fcid = song.fcid;
		}
	}

	private void downloadEigenFile(Song song) {
		initEigenFile(song);
		mEigenFile.downloadEigen();
	}

	private void tipReDownload(RequestObj rObj) {
		// rObj must be a Song. A retry happens only if the song is local, has a baseURL or is
		// already downloaded. Otherwise it is marked failed.
		Song song = (Song) rObj;
		ULog.d("KURL", "tipReDownload: song: " + song.baseURL);
		if (song.isLocal
				|| !TextUtils.isEmpty(song.baseURL)
				|| Song.isDownloaded(song.uid)) {
			download(song);
		} else {
			ToastUtils.show(getActivity(),
					"网络状态不好，下载伴奏失败，请稍后重试");
			downloadButton.setText("重新下载");
			isDownloadFail = true;
		}
	}
     public void initTextSwitcher(){
      if(mSwitcher == null){
         mSwitcher = (TextSwitcher) container.findViewById(R.id.tip_text);
         mSwitcher.setFactory(new ViewSwitcher.ViewFactory() {  
             @Override
             public View makeView() {  
                   TextView tv = new TextView(getActivity());
                   tv.setTextAppearance(getActivity(), R.style.record_tip_text_style);
                   tv.setGravity(Gravity.CENTER);
                   return tv;  
               }  
           });  
         mSwitcher.setInAnimation(getActivity(), R.anim.slide_in_bottom);  
         mSwitcher.setOutAnimation(getActivity(), R.anim.slide_out_top); 
		}
		// Removing pending 4003 messages first keeps only one rotation chain running when this is
		// called again.
		mHandler.removeMessages(4003);
		mHandler.sendEmptyMessage(4003);
     }
     
     private void updateSwitcherText(){
    	 // Tips cycle through data by modulo. With 3 entries and i = 4 the index is 1. data must
    	 // be non-empty, or the modulo throws ArithmeticException.
    	 mSwitcher.setText(data[i%(data.length)]);
		i++;
		Message message = mHandler.obtainMessage(1);
		message.what = i;
		// The next tip is scheduled every 3000 ms only while tip_layout is visible. Hiding it ends
		// the cycle.
		if(container.findViewById(R.id.tip_layout).getVisibility()==View.VISIBLE)
			mHandler.sendEmptyMessageDelayed(4003, 3000);
     }
     private LinearLayout ll_main;
     private RelativeLayout rl_top;
     private TextView tv_top;
     private RelativeLayout rl_bottom;
     private TextView tv_bottom;
     private ScrollView sc;
     /**截取歌曲歌词所有行集合*/
     private List<String> mList_Song;
     private int minHeight;
     /**Item行高度*/
     private int textItemHeight;
     private int imageItemHeight;
     private void showInterceptSongView() {
 		if (mSong.isLocal) {
 			ToastUtils.show(getActivity(), "本地歌曲不支持此功能");
 		} else {
 			List<LyricHelper.LyricSentence> allRealSentences = mLyricView.getAllRealSentences();
 			// A null sentence list means the lyrics are not loaded yet, so the panel is not
 			// opened.
 			if(allRealSentences==null){
 				ToastUtils.show(getActivity(), "歌词还没有下载完");
 			}else{
 				pauseRecord();
 				//1.显示子View
 				container.findViewById(R.id.ll_intercept_song).setVisibility(View.VISIBLE);
 				//2.屏蔽点击穿透，不然中间的歌词也能点击影藏
 				container.findViewById(R.id.ll_intercept_song).setOnClickListener(null);
 				//3.初始化控件
 				initInterceptSongView();
 				//4.初始化Data
 				initInterceptSongData(allRealSentences);
 			}
 		}
 	}
     /**初始化控件*/
     private void initInterceptSongView() {
 		sc = (ScrollView ) container.findViewById(R.id.sc);
 		ll_main = (LinearLayout) container.findViewById(R.id.ll_mian);
 		rl_top   = (RelativeLayout) container.findViewById(R.id.rl_top);
 		tv_top = (TextView) container.findViewById(R.id.tv_top);
 		rl_bottom = (RelativeLayout) container.findViewById(R.id.rl_bottom);
 		tv_bottom = (TextView) container.findViewById(R.id.tv_bottom);
 		/**演唱部分*/
 		container.findViewById(R.id.tv_sing_holonomy).setOnClickListener(this);
 		/**只录截取的部分*/
 		container.findViewById(R.id.tv_sing_intercept).setOnClickListener(this);
 		/**循环录制*/
 		container.findViewById(R.id.tv_sing_loop).setOnClickListener(this);
 		/**关闭影藏*/
 		container.findViewById(R.id.iv_intercept_close).setOnClickListener(this);
 		
 	}
     /**关闭隐藏*/
 	public void closeInterceptSongView() {
 		container.findViewById(R.id.ll_intercept_song).setVisibility(View.GONE);
 		// Clearing both the list and the rows makes the next opening rebuild everything from the
 		// current lyrics.
 		mList_Song.clear();
 		ll_main.removeAllViews();
 	}
     /**初始化Data*/
 	private void initInterceptSongData(List<LyricHelper.LyricSentence> allRealSentences) {
		ll_main.removeAllViews();
		mList_Song.clear();
		/**添加第一行(空白行)*/
		mList_Song.add("      ");
		View view1 = android.view.View.inflate(getActivity(), R.layout.item_intercept_text, null);
		((TextView)view1.findViewById(R.id.tv)).setText("      ");
		ll_main.addView(view1);
		// 1.添加歌词
		for (int i = 0; i < allRealSentences.size(); i++) {
			mList_Song.add(allRealSentences.get(i).getContent());
			View view = android.view.View.inflate(getActivity(), R.layout.item_intercept_text, null);
			TextView tv  = (TextView)view.findViewById(R.id.tv);
			tv.setText(allRealSentences.get(i).getContent());
			ll_main.addView(view);
		}
		/**添加最后一行(空白行)*/
		mList_Song.add("      ");
		View view2 = android.view.View.inflate(getActivity(), R.layout.item_intercept_text, null);
		((TextView)view2.findViewById(R.id.tv)).setText("      ");
		ll_main.addView(view2);
		// 2.初始化top和bottom的位置为从第一行和第二行
		rl_top.setY(textItemHeight-imageItemHeight/2);
		rl_bottom.setY(textItemHeight*2-imageItemHeight/2);

		// A non-negative endLine means a range was chosen before, so it is restored. Child index
		// is line index + 1 because of the leading blank row. With textItemHeight 60,
		// imageItemHeight 40, startLine 2 and endLine 4: topY = 160, bottomY = 340, and children 3
		// to 5 are highlighted.
		if((endLine+1)>0){
			final int topY = (startLine+1)*textItemHeight-imageItemHeight/2;
			final int bottomY = (endLine+1+1)*textItemHeight-imageItemHeight/2;
			rl_top.setY(topY);
			rl_bottom.setY(bottomY);
			
			for (int i =startLine+1; i < (endLine+1+1); i++) {
				TextView tv = (TextView)((LinearLayout)ll_main.getChildAt(i)).getChildAt(0);
				tv.setTextColor(Color.parseColor("#fe466e"));
			}
			if(isfristRerecording && isReRecord){
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						sc.smoothScrollBy(0, topY);
					}
				},100);
			}
		}else{
			TextView tv = (TextView)((LinearLayout)ll_main.getChildAt(1)).getChildAt(0);
			tv.setTextColor(Color.parseColor("#fe466e"));
		}
		
		// 3.初始化两个的拖动事件
		
		
		tv_top.setOnTouchListener(new View.OnTouchListener() {
			float lastY = 0;
			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The ScrollView may not intercept until the finger lifts, so dragging moves the
				// handle and not the list.
				if (event.getAction() == MotionEvent.ACTION_UP)
					sc.requestDisallowInterceptTouchEvent(false);
				else
					sc.requestDisallowInterceptTouchEvent(true);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastY = event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					isUp = false;
					isDown = false;
					mHandler_Intercept.removeCallbacks(null);
					lastY = event.getRawY();
					setLoactionY((int) rl_top.getY(),(int) rl_bottom.getY());
					break;
				case MotionEvent.ACTION_MOVE:
					// The new position is relative to the last event, because lastY is reset after
					// every move.
					float sum = rl_top.getY() + (event.getRawY() - lastY);
					//判断是否是向下移动
					if((event.getRawY() - lastY)>=0){
						isUp = false;
						
						// Past the minimum gap only the top handle moves. Otherwise both move
						// together and keep exactly minHeight apart.
						if((rl_bottom.getY()-rl_top.getY())>(minHeight+rl_bottom.getHeight())){
							// Near the bottom screen edge the handle stops moving itself. Message
							// 4 is posted to mHandler_Intercept after 20 ms instead.
							if(event.getRawY()>=UIUtil.getInstance().getmScreenHeight()-minHeight-UIUtil.getInstance().dpTopx(60)){
								isDown = true;
								mHandler_Intercept.removeCallbacks(null);
								mHandler_Intercept.sendEmptyMessageDelayed(4, 20);
							}else{
								isDown = false;
								
								rl_top.setY(sum);
								//设置字的颜色
								setItemTextColor((int) rl_top.getY(),(int) rl_bottom.getY());
							}
							
						}else{
							//结束
							if(event.getRawY()>UIUtil.getInstance().getmScreenHeight()-minHeight-rl_bottom.getHeight()-UIUtil.getInstance().dpTopx(60)){
								isDown = true;
								mHandler_Intercept.removeCallbacks(null);
								mHandler_Intercept.sendEmptyMessageDelayed(6, 20);
							}else{
								isDown = false;
								if((minHeight+ sum) <= ll_main.getMeasuredHeight()){
									rl_top.setY(sum);
									rl_bottom.setY(minHeight+sum);
									//设置字的颜色
									setItemTextColor((int) rl_top.getY(),(int) rl_bottom.getY());
								}
							}
						}
					//向上滑动
					}else{
						isDown = false;
						// Near the top edge, message 5 is posted to the handler. Otherwise the top
						// handle moves up but is never set below 0.
						if((rl_top.getY()>0) && (lastY<(minHeight*2+UIUtil.getInstance().dpTopx(60)))){
							isUp = true;
							mHandler_Intercept.removeCallbacks(null);
							mHandler_Intercept.sendEmptyMessageDelayed(5, 20);
						}else{
							//判断上滑到0
							if((rl_top.getY()>0) && sum>=0){
								isUp = false;
								rl_top.setY(sum);
								//设置字的颜色
								setItemTextColor((int) rl_top.getY(),(int) rl_bottom.getY());
							}
						}
					}
					lastY = event.getRawY();
					break;
				}
				// The event is always consumed so the handle keeps receiving the whole gesture.
				return true;
			}
		});
		tv_bottom.setOnTouchListener(new View.OnTouchListener() {
			float lastY = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP)
					sc.requestDisallowInterceptTouchEvent(false);
				else
					sc.requestDisallowInterceptTouchEvent(true);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastY = event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					isUp = false;
					isDown = false;
					mHandler_Intercept.removeCallbacks(null);
					lastY = event.getRawY();
					setLoactionY((int) rl_top.getY(),(int) rl_bottom.getY());
					break;
				case MotionEvent.ACTION_MOVE:
					float sum = rl_bottom.getY() + (event.getRawY() - lastY);
					
					//判断是否是向下移动
					if((event.getRawY() - lastY)>=0){
						isUp = false;
						/**判断向下不超过最底部*/
						if(lastY>UIUtil.getInstance().getmScreenHeight()-minHeight*2-UIUtil.getInstance().dpTopx(44)){
							isDown = true;
							mHandler_Intercept.removeCallbacks(null);
							mHandler_Intercept.sendEmptyMessageDelayed(1, 20);
						}else{
							isDown = false;
							rl_bottom.setY(sum);
							//设置字的颜色
							setItemTextColor((int) rl_top.getY(),(int) rl_bottom.getY());
						}
					}else{
						isDown = false;
						// While the gap exceeds minHeight the bottom handle moves alone. Near the
						// top edge, message 2 is posted instead.
						if((rl_bottom.getY()-rl_top.getY())>minHeight){
							/**向上滑动的时候，再往上滑动的时候判断要不要清零*/
							if(lastY>(minHeight*2+UIUtil.getInstance().dpTopx(60))){
								isUp = false;
								rl_bottom.setY(sum);
								//设置字的颜色
								setItemTextColor((int) rl_top.getY(),(int) rl_bottom.getY());
							}else{
								isUp = true;
								mHandler_Intercept.removeCallbacks(null);
								mHandler_Intercept.sendEmptyMessageDelayed(2, 20);
							}
							
						}else{
							/**表示到顶部了，需要控制两个字同时动*/
							if(lastY<=minHeight*2+100+UIUtil.getInstance().dpTopx(60)){
								isUp = true;
								mHandler_Intercept.removeCallbacks(null);
								mHandler_Intercept.sendEmptyMessageDelayed(3, 20);
							}else{
								if((sum-minHeight)>=0){
									rl_bottom.setY(sum);
									rl_top.setY(sum-minHeight);
									//设置字的颜色
									setItemTextColor((int) rl_top.getY(),(int) rl_bottom.getY());
								}
							}
						}
					}
					lastY = event.getRawY();
					break;
				}
				return true;
			}
		});
	}

}
