/*
 * A LinearLayout that shows a recorded song's lyrics with a score for each sentence, and can
 * borrow the host's playback toolbar while it is shown. init stores the song and toolbar, wires
 * the lyric view's line-change and drag callbacks, and loads sentence scores from a JSON string or
 * a score file. It then loads lyrics directly, or for chorus and invite songs first resolves the
 * eigen file URL and the singer avatars (downloadEigenFile → initSingerIconUrl →
 * initSingerIcon1/2/3 → initLyricData). The lyric range is applied only once both the lyric text
 * and recordTime are set, by whichever of setRecordTime or the lyric callback runs last. Pair
 * showScoreDetailView with hideScoreDetailView, which move the toolbar, and showScoreDetailView2
 * with hideScoreDetailView2, which only change visibility and background.
 */
package cn.symetix.gallavia.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.aichangkey.ACDec;
import cn.symetix.gallavia.record.EnjoyOwnWorksActivity;
import cn.symetix.gallavia.record.realtime.RecordMakeFragment;
import cn.symetix.gallavia.record.realtime.RecordVideoMakeFragment;
import cn.symetix.gallavia.record.realtime.theme.RecordVideoMakeFragment2;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garretra.kshare.Session;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.http.OnKHttpRequestListener;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.lyric.Sentence;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.LyricViewForScore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

// 自己的录制歌曲播放界面
public class LineScoreView extends LinearLayout {
	private static final String TAG = "LineScoreView";

	/**
	 * Bound to the looper of the thread that constructs this view; the Glide callbacks post their
	 * follow-up work through it.
	 */
	private final Handler mHandler = new Handler();

	private boolean mIsDraging = false; // 是否正在拖动播放进度
	private Song mSong;
	/**
	 * The host fragment or activity; its type decides originLocation and mActivity in init.
	 */
	private Object from;
	private int initLocRule;
	public ViewGroup controllerContainer;
	public ViewGroup controllerView;
	private ViewGroup controllerViewParent;

	private Drawable oldControllerBg;
	private ViewGroup.LayoutParams origControllerViewLP;
	private CircleBitmapHelper meDrawableHelper;
	private CircleBitmapHelper otherDrawableHelper;
	private Activity mActivity;
	/**
	 * A RelativeLayout rule constant chosen from the host type; it stays 0 if the host matches
	 * none of the checked classes.
	 */
	private int originLocation;
	/**
	 * 0 means not yet known; once it is non-zero, setRecordTime ignores later values.
	 */
	private int recordTime;

	/**
	 * Starts invisible; only the show methods make it visible.
	 */
	public LineScoreView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The layout must be added before ButterKnife.bind so the bound ids are found in this
		// view's tree.
		addView(View.inflate(context, R.layout.layout_score_preview, null));
		ButterKnife.bind(this);
		setVisibility(View.INVISIBLE);
	}

	public boolean isInEditMode () {
		return super.isInEditMode();
	}

	/**
	 * @param from
	 * @param song
	 * @param controllerContainer
	 *            放入controllerView的容器
	 * @param controllerView
	 *            放入全屏时的播放工具栏
	 * */
	public void init(Object from, Song song, ViewGroup controllerContainer, ViewGroup controllerView) {
		// Kept so hideScoreDetailView can put the toolbar back with its original layout params.
		origControllerViewLP = controllerView.getLayoutParams();
		// If the parent is not a ViewGroup the cast throws and the field is null, as it is when
		// there is no parent; show and hide then fall back to controllerContainer.
		try {
			controllerViewParent = (ViewGroup) controllerView.getParent();
		} catch (Exception e) {
			controllerViewParent = null;
		}

		mSong = song;
		ULog.d(TAG, "mSong:" + mSong);
		this.from = from;
		this.controllerContainer = controllerContainer;
		this.controllerView = controllerView;

		// Must run after controllerView is assigned, because the lyric view is given the toolbar
		// here.
		initFullLyricView();

		// Saved before any show call makes it transparent, so both hide methods can restore it.
		oldControllerBg = controllerView.getBackground();
		// An empty listener still makes the toolbar clickable, so taps on it are consumed and
		// don't reach the views beneath.
		controllerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
            }
		});
        // Two fragment classes share this simple name, so both package variants are checked.
        if(from instanceof RecordMakeFragment || from instanceof cn.symetix.gallavia.record.RecordMakeFragment) {
			originLocation = RelativeLayout.BELOW;
			mActivity =((Fragment) from).getActivity();
		}
		if(from instanceof RecordVideoMakeFragment || from instanceof cn.symetix.gallavia.record.RecordVideoMakeFragment || from instanceof RecordVideoMakeFragment2) {
			originLocation = RelativeLayout.ALIGN_PARENT_BOTTOM;
			mActivity = ((Fragment) from).getActivity();
		}
		if(from instanceof EnjoyOwnWorksActivity) {
			originLocation = RelativeLayout.ALIGN_PARENT_BOTTOM;
			mActivity = (Activity) from;
		}

		full_lyric_view.setCanTouch(true);
		// Scores are parsed before any lyric request starts, so the map is ready when the lyric
		// callback passes it to the lyric view.
		initScoreDetail();
		// Chorus and invite songs reach initLyricData only at the end of the eigen-file and avatar
		// chain.
		if (mSong.is_hechang|| mSong.is_invite){
			downloadEigenFile(mSong);
		}else{
			initLyricData();
		}

	}

	/**
	 * Also applies the lyric range if lyrics arrived first. Example: cut_start_time 30000, lyric
	 * seek time 5000 and recordTime 60000 give showEndTime 30000 − 5000 + 60000 = 85000.
	 */
	public void setRecordTime(int recordTime){
        if(this.recordTime != 0) {
            return;
        }

		this.recordTime = recordTime;
		ULog.d(TAG, "recordTime:" + this.recordTime);
		if(!TextUtils.isEmpty(lyricContent)) {
			post(new Runnable() {
				@Override
				public void run() {
                    if(full_lyric_view != null) {
                        long showEndTime = mSong.cut_start_time - mSong.getLyricSeekTime() + LineScoreView.this.recordTime;
                        full_lyric_view.resetLyci(mSong.cut_start_time, showEndTime, mSong.startLine, mSong.endLine);
                        full_lyric_view.setScores(scores);
                    }
				}
			});
		}
	}

	/**
	 * Only read by initScoreDetail during init, so it must be set before init to take effect.
	 */
	public void setSentenceScore(String sentenceScore){
		this.sentenceScore = sentenceScore;
	}


	public void setSeekToCallBack(LyricRender.SeekToCallback call) {
		full_lyric_view.setSeekToCallback(call);
	}

	@BindView(R.id.v_score_detail )
    public RelativeLayout v_score_detail;
	@BindView(R.id.full_lyric_view)
	public LyricViewForScore full_lyric_view;
	@BindView(R.id.v_curr_sentence)
    public View v_curr_sentence;
	@BindView(R.id.tv_time)
	public TextView tv_time;
	@BindView(R.id.tv_line_score)
	public
    TextView  tv_line_score;

	/**
	 * Makes the lyric view fill the height and sets 56dp margins. On each line change it resizes
	 * the current-sentence highlight and shows that sentence's start time and score.
	 */
	private void initFullLyricView() {

		ViewGroup.LayoutParams params = full_lyric_view.getLayoutParams();
		params.height = LayoutParams.MATCH_PARENT;
		full_lyric_view.setLayoutParams(params);
		full_lyric_view.setMargins(DisplayUtils.dip2px(getContext(), 56), DisplayUtils.dip2px(getContext(), 56));
		full_lyric_view.setSeekToolBar(controllerView);
		full_lyric_view.setLineChangeListener(new LyricViewForScore.LineChangeListener() {
			@Override
			public void onLineChanged(int linecount, int lineheight, int endLine, int startLine) {
				ViewGroup.LayoutParams params1 = v_curr_sentence.getLayoutParams();
				// The highlight gets 50dp per line; for example startLine 2 and endLine 4 give a
				// height of 100dp.
				params1.height = (endLine - startLine) * CommonUtil.dipToPixel(50);
				v_curr_sentence.requestLayout();

				// linecount indexes the sentence list of the lyric currently held by the shared
				// LyricManager.
				Sentence currentSentence = (Sentence) LyricManager.getInstance().getCurrentLyric().getSentences().get(linecount);
				long time = currentSentence.getTimeStart();
				Date date=new Date(time);
				SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
				// UTC keeps the time-zone offset out, so 83000 ms formats as "01:23".
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				tv_time.setText(sdf.format(date));

				if(scores != null && scores.get(linecount) != null){
					Float aFloat = scores.get(linecount);
					// Rounds to a whole number followed by 分; for example 87.6 shows as "88分".
					DecimalFormat df=new DecimalFormat("#分");
					tv_line_score.setText(df.format(aFloat));
					tv_line_score.setVisibility(VISIBLE);
				}else{
					// Sentences without a score hide the label rather than showing a stale one.
					tv_line_score.setVisibility(INVISIBLE);
				}

			}
		});

		full_lyric_view.setDragListener(new LyricViewForScore.DragListener() {

			@Override
			public void onDragStart() {
				mIsDraging = true;
			}

			@Override
			public void onDragEnd() {
				mIsDraging = false;
			}
		});
	}

	boolean isScoreDetailShow = false;

	/**
	 * Moves the toolbar from its parent into v_score_detail, pinned to the top, and then shows
	 * this view.
	 */
	public void showScoreDetailView() {

		controllerView.setBackgroundColor(Color.TRANSPARENT);

		if (null != controllerViewParent) {
			// The toolbar must be removed first because a view can have only one parent, and
			// addView throws otherwise.
			controllerViewParent.removeView(controllerView);
		} else {
			controllerContainer.removeView(controllerView);
		}

		// Uses the toolbar's current measured height, so it needs to have been laid out already to
		// get a non-zero value.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				controllerView.getHeight());
		lp.removeRule(originLocation);
		int locationRule = RelativeLayout.ALIGN_PARENT_TOP;
		lp.addRule(locationRule);

		v_score_detail.addView(controllerView, lp);

		LineScoreView.this.setVisibility(VISIBLE);
		isScoreDetailShow = true;
	}


	/**
	 * Leaves the toolbar where it is; pair it with hideScoreDetailView2, not hideScoreDetailView.
	 */
	public void showScoreDetailView2() {
		controllerView.setBackgroundColor(Color.TRANSPARENT);
		LineScoreView.this.setVisibility(VISIBLE);
		isScoreDetailShow = true;
	}

	public void hideScoreDetailView2() {
		controllerView.setBackground(oldControllerBg);
		LineScoreView.this.setVisibility(GONE);
		isScoreDetailShow = false;
	}

	/**
	 * Reverses showScoreDetailView by returning the toolbar to its saved parent with its original
	 * params.
	 */
	public void hideScoreDetailView() {
		controllerView.setBackground(oldControllerBg);

		v_score_detail.removeView(controllerView);
		if (null != controllerViewParent) {
			controllerViewParent.addView(controllerView, origControllerViewLP);
		} else {
			controllerContainer.addView(controllerView, origControllerViewLP);
		}

		ULog.d(TAG, "hide.initLocRule:" + initLocRule);
		LineScoreView.this.setVisibility(GONE);
		isScoreDetailShow = false;
	}

	public boolean isShowing() {
		return isScoreDetailShow;
	}

	// key 是句子的索引，value是分数
	private Map<Integer, Float> scores;
	private String sentenceScore;

	/**
	 * Uses sentenceScore if it is set; otherwise reads mSong.uploadScoreFile, joining its lines
	 * without separators. Expects {"sentence":[{"index":n,"score":x}]}: a missing index becomes 0,
	 * a missing score 0.0, and for a duplicate index the later entry wins. A failed file read
	 * leaves scores null, while bad JSON leaves it empty or partly filled.
	 */
	private void initScoreDetail() {
		try {

            if(TextUtils.isEmpty(sentenceScore)){
                ULog.d(TAG, "mSong.uploadScoreFile:" + mSong.uploadScoreFile);
                if (!TextUtils.isEmpty(mSong.uploadScoreFile)) {
                    File scoreFile = new File(mSong.uploadScoreFile);
                    StringBuilder data = new StringBuilder();
                    BufferedReader reader = new BufferedReader(new FileReader(scoreFile));
                    try {
                        String temp = null;
                        while ((temp = reader.readLine()) != null) {
                            data.append(temp);
                        }
                    } finally {
                        reader.close();
                    }
                    sentenceScore = data.toString();
                }
            }

			ULog.d(TAG, "本地的分数详细文件内容:" + sentenceScore);
			scores = new HashMap<Integer, Float>();
			if(!TextUtils.isEmpty(sentenceScore)){
				JSONObject jsonObject = new JSONObject(sentenceScore);
				JSONArray jsonArray = jsonObject.getJSONArray("sentence");
				for(int i=0;i<jsonArray.length();i++){
					 JSONObject obj = jsonArray.getJSONObject(i);
					 int sindex = obj.optInt("index");
					 float sscore = (float) obj.optDouble("score",0.0);
					 scores.put(sindex,sscore);
				}
			}
			ULog.d(TAG, "initScoreDetail");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created once with the song's ids and reused on later calls.
	 */
	private Song mEigenFile = null;
	/**
	 * Takes an eigen URL that is already set, or copies uploadEigenFile, or requests the URL. Both
	 * success and failure go on to initSingerIconUrl, so the lyrics still load.
	 */
	private void downloadEigenFile(Song song){
        if(!TextUtils.isEmpty(mSong.eigenFileUrl)) {
			initSingerIconUrl();
			return ;
        }
        if(!TextUtils.isEmpty(mSong.uploadEigenFile)) {
			ULog.d(TAG, "EnjoyOwnWorksActivity.downloadEigenFile.uploadEigenFile:" + mSong.uploadEigenFile);
			mSong.eigenFileUrl = mSong.uploadEigenFile;
			initSingerIconUrl();
			return;
        }

		if (mEigenFile == null) {
			mEigenFile = new Song();
			mEigenFile.uid = song.uid;
			mEigenFile.userId = song.userId;
			mEigenFile.fcid = song.fcid;
		}
		mEigenFile.setListener(new SimpleRequestListener() {

			@Override
			public void onRequestFinished(RequestObj obj) {
				ULog.d(TAG, "EnjoyOwnWorksActivity.downloadEigenFile:" + mEigenFile);
				mSong.eigenFileUrl = mEigenFile.eigenFileUrl;
				initSingerIconUrl();
			}

			@Override
			public void onRequestFailed(RequestObj obj) {
				ULog.d(TAG, "EnjoyOwnWorksActivity.downloadEigenFile-----------faild:" + mEigenFile);
				initSingerIconUrl();
			}
		});
		mEigenFile.downloadEigen();
	}

	private void initLyricData() {
		// 设置歌词
		ULog.d(TAG, "initLyricData:" + mSong.lyric_path);
		getLyricByApi(mSong.lyric_path);
	}

	private String lyricContent;
	/**
	 * Decodes the lyric response, registers it with LyricManager and binds the render. It retries
	 * failed requests.
	 */
	private OnKHttpRequestListener mLyricListener = new OnKHttpRequestListener() {
        // Counts consecutive failures and is reset after a successful response.
        private int error_num = 0;
		@Override
		public void requestFinished(KHttpRequest httpRequest) {
			byte[] bytes = httpRequest.getResponseData();
			try {
				boolean isEncode = mSong.isEncode();
				if (isEncode) {
					lyricContent = ACDec.decodeLyric(bytes);
				} else {
					lyricContent = new String(bytes, 0, bytes.length, "UTF-8");
				}
				// If parsing fails with the decoding chosen by isEncode, the other decoding is
				// tried once.
				boolean success = LyricManager.getInstance().setCurrentLyric(lyricContent,mSong.eigenFileUrl);
				// 解析失败时换另一种编码方式再试一次
				if (!success) {
					if (!isEncode) {
						lyricContent = ACDec.decodeLyric(bytes);
					} else {
						lyricContent = new String(bytes, 0, bytes.length, "UTF-8");
					}
					success = LyricManager.getInstance().setCurrentLyric(lyricContent,mSong.eigenFileUrl);
				}
				ULog.d("RecordMusicFragment", "getLyricByAPI_ isEncode:" + mSong.isEncode()
						+ ",success: " + success);

				if (success) {
					bindLyricRender();
				}
				// Posted to the view's queue so the lyric view is changed on the UI thread. When
				// recordTime is still 0, setRecordTime applies the range later.
				LineScoreView.this.post(new Runnable() {

					@Override
					public void run() {
						if(recordTime > 0) {
							long showEndTime = mSong.cut_start_time - mSong.getLyricSeekTime() + recordTime;
							full_lyric_view.resetLyci(mSong.cut_start_time, showEndTime, mSong.startLine, mSong.endLine);
							full_lyric_view.setScores(scores);
						}
					}
				});
                error_num = 0;
			} catch (UnsupportedEncodingException e) {

			}
		}

		@Override
		public void requestFailed(KHttpRequest httpRequest) {
            // Post-increment retries while the count is 0, 1 or 2, so there are at most three
            // retries after the first failure.
            if(error_num++ < 3) {
                initLyricData();
            }
		}
	};

	private void getLyricByApi(String path) {
		// A null or empty path starts no request, so the lyrics stay empty.
		if (!"".equals(path) && null != path) {
			KShareUtil.runAsyncTask(path, mLyricListener, CommonUtil.getSongLyricPath());
		}
	}


	/**
	 * Registers the lyric view with the shared LyricController; onDetachedFromWindow removes it.
	 */
	public void bindLyricRender() {
		if (full_lyric_view == null)
			return;

		LyricController.getInstance().addRender(full_lyric_view);
		full_lyric_view.postInvalidate();
	}

	/**
	 * Depends on mActivity, which init sets only for the recognized hosts. For non-invite songs,
	 * the partner's avatar URL is cached under the song uid; on a cache miss it is fetched through
	 * an Account request and then stored.
	 */
	private void initSingerIconUrl() {
		ULog.d(TAG, "initSingerIconUrl");
		// Mode 0 is Context.MODE_PRIVATE.
		final SharedPreferences sp = mActivity.getSharedPreferences("hechangicon", 0);
		String otherpic = sp.getString(mSong.uid, "");
		ULog.d(TAG, "otherpic:" + otherpic);
		if(mSong.is_invite) {
			initSingerIcon2();
		} else {
			if (!TextUtils.isEmpty(otherpic)) {
				mSong.singer_pic = otherpic;
				initSingerIcon1();
			} else {
				Account account = new Account();
				account.uid = mSong.userId;
				account.setListener(new SimpleRequestListener(){
					@Override
					public void onRequestFinished(RequestObj obj) {
						final String otherface = ((Account) obj).getFace();
						mSong.singer_pic = otherface;
						sp.edit().putString(mSong.uid, otherface).commit();
						sp.getString(mSong.uid, "");
						initSingerIcon1();
					}
				});
				account.refresh();
			}
		}
	}
	/**
	 * Loads the partner avatar, then continues to initSingerIcon2 whether the load succeeds or
	 * fails.
	 */
	private void initSingerIcon1() {
		ULog.d(TAG, "initSingerIcon1");
		ULog.d(TAG, "initSingerIcon.otherface:" + mSong.singer_pic);
		Glide.with(this).load(mSong.singer_pic).into(new SimpleTarget<Drawable>() {
			@Override
			public void onResourceReady(final Drawable resource, Transition<? super Drawable> transition) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Built on the handler's thread from the loaded drawable with the chorus
						// blue color and 50.
						otherDrawableHelper = new CircleBitmapHelper(mActivity, resource, getResources().getColor(R.color.lyric_hechang_blue), 50);
						initSingerIcon2();
					}
				});
			}

			@Override
			public void onLoadFailed(Drawable errorDrawable) {
				super.onLoadFailed(errorDrawable);

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						initSingerIcon2();
					}
				});
			}
		});
	}

	/**
	 * Loads the current user's avatar, using a default drawable if loading fails, and then
	 * continues to initSingerIcon3. The color is blue for invite songs and white otherwise.
	 */
	private void initSingerIcon2() {
		ULog.d(TAG, "initSingerIcon2");

		final String myface = Session.getCurrentAccount().getFace();
		ULog.d(TAG, "myface:" + myface);

		Glide.with(this).load(myface).into(new SimpleTarget<Drawable>(){

			@Override
			public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {

				meDrawableHelper = new CircleBitmapHelper(mActivity, resource, getResources().getColor(mSong.is_invite?R.color.lyric_hechang_blue:R.color.white), 50);
				initSingerIcon3();
			}

			@Override
			public void onLoadFailed(Drawable errorDrawable) {
				meDrawableHelper = new CircleBitmapHelper(mActivity, getResources().getDrawable(R.drawable.default_my_icon_fang), getResources().getColor(mSong.is_invite?R.color.lyric_hechang_blue:R.color.white), 50);
				initSingerIcon3();
			}
		});
	}

	/**
	 * Last step of the chain: attaches whichever avatar helpers exist, then loads the lyrics. For
	 * invite songs the user's own avatar goes into the "other" slot.
	 */
	private void initSingerIcon3() {
		ULog.d(TAG, "initSingerIcon3");
		ULog.d(TAG, "initSingerIcon3.mLyricView" + full_lyric_view);
		ULog.d(TAG, "initSingerIcon3.otherDrawableHelper" + otherDrawableHelper);
		ULog.d(TAG, "initSingerIcon3.meDrawableHelper" + meDrawableHelper);
		if(mSong.is_invite) {
			if(full_lyric_view!=null && meDrawableHelper != null) {
				full_lyric_view.attachChrusDrawableOther(meDrawableHelper.get());
			}

			if(full_lyric_view != null) {
				initLyricData();
			}
		} else {
			if(full_lyric_view!=null && otherDrawableHelper != null) {
				full_lyric_view.attachChrusDrawableOther(otherDrawableHelper.get());
			}

			if(full_lyric_view!=null && meDrawableHelper != null) {
				full_lyric_view.attachChrusDrawableMe(meDrawableHelper.get());
			}

			if(full_lyric_view != null) {
				initLyricData();
			}
		}
	}

	/**
	 * Stops the shared LyricController from keeping and drawing into this view after detachment.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		LyricController.getInstance().removeRender(full_lyric_view);
	}

}
