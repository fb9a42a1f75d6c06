/*
 * Draws a scrolling pitch chart for sung lines and grades the singer's pitch against it. A GL
 * render thread calls onDrawFrame in a loop. Each frame turns the target pitch segments inside a
 * 4000 ms window, starting 1000 ms before the play time, into quads and overlays the stretches the
 * singer hit. A separate ScoreCalculator thread samples the DataFetcher's play time and voice
 * scale, scores each sample against the current segment and credits the lyric line it falls in.
 * Sound events reach the time line, fading column, floating ball and HitRecorder, while score
 * events are posted to the UI thread for the achievement views. attachData must supply segments
 * and lyric before anything is drawn or scored.
 */
package cn.symetix.gallavia.widget;

import android.animation.Animator;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.opengl.GLES10;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.TextureView;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.AnimatorHelper.PropHolder;
import cn.symetix.gallavia.widget.ScoreTextureView.ScoreListener.Achievement;
import cn.symetix.gallavia.widget.ScoreTextureView.ScoreListener.SentenceAchievement;

import com.gallavia.gles.FilterRender;
import com.gallavia.gles.GLRender;
import com.gallavia.gles.GLTextureView;
import com.garretra.kshare.lyric.Lyric;
import com.garretra.kshare.lyric.Sentence;
import com.garretra.kshare.lyric.Sentence.Position;
import com.garretra.kshare.utils.ULog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评分视图：用GL绘制音高条，并叠加时间线、小球和成就提示
 */
public class ScoreTextureView extends RelativeLayout {

	// 曲线图的音阶行数
	public static final int MUSIC_STEP_COUNT = 36;
	// 整个视图宽度对应的时长 ms
	protected static final int TIME_FULL_WIDTH = 4000;
	// 时间线左侧对应的时长 ms
	protected static final int TIME_PLAYED_WIDTH = 1000;
	/**
	 * Minimum play-time advance, in ms, between two scoring passes in ScoreCalculator.run; a
	 * smaller advance makes the loop sleep 50 ms and poll again.
	 */
	private static final int TIME_SCORE_SAMPLING = 100;
	// 时间线的宽度
	private static final int WIDTH_TIME_LINE = 1;

	private static final String TAG = ScoreTextureView.class.getSimpleName();
	// 音高数据的默认时间修正值 ms
	private static final int CORRECTION_TIME = 180;
	// 音阶误差系数
	private static final float SCORE_PRICISION = 1.332f;
	/**
	 * View ids let prepareWidghts find the child views with findViewById, and let the
	 * RelativeLayout rules place views relative to one another.
	 */
	protected static final int ID_BOTTOM_LINE = 1000;
	private static final int ID_TIME_LINE = 999;
	protected static final int ID_TOP_LINE = 1001;
	// 背景淡入淡出的时长
	private static final int TIME_FADING_BG = 300;
	private static final int ID_FADING_BG = 994;
	private static final int ID_FLOATING_BALL_CONTAINER = 995;
	// 成就提示的显示时长
	private static final int TIME_ACHIEVEMENT_SHOWING = 2000;
	// 成就提示的淡出时长
	private static final int TIME_ACHIEVEMENT_FADING = 300;
	private static final int ID_ACHIEVEMENT_COUNT_CONTAINNER = 996;
	private static final int ID_ACHIEVEMENT_TIP = 997;
	private static final int ID_ACHIEVEMENT_SCORE_NUMBER = 998;
	// 单行分数等级
	private static final int SCORE_LEVEL_COUNT = 3;
	private static final int SCOREVIEW_BG = R.drawable.app_bg_small;

	/**
	 * RGBA floats for glColor4f: plain bars use SCOREVIEW_STEP_COLOR (or a subclass's
	 * getStepColor) and hit segments use SCOREVIEW_STEP_HIT_COLOR.
	 */
	private static final float[] SCOREVIEW_STEP_COLOR = { 1.0f, 1.0f, 1.0f, 1.0f };
	private static final float[] SCOREVIEW_STEP_HIT_COLOR = { 1.0f, 0.3019f, 0.3412f, 1.0f };

	/**
	 * White at alpha 85 of 255, shared by the top line, bottom line and time line through
	 * getTimeLineColor.
	 */
	private static final int COLOR_TIME_LINE = Color.argb(85, 255, 255, 255);

	/**
	 * Quad and texture-coordinate buffers for a background bitmap; glInitBg fills them only when
	 * backgroudBp is set, and glDrawBg does nothing while they are null.
	 */
	protected FloatBuffer bgVertexBuffer;
    protected FloatBuffer bgCoordBuffer;
    protected Bitmap backgroudBp;
    
    /**
     * Null until attachData accepts non-empty data; onDrawFrame and the scoring loop both skip
     * their work while it is null.
     */
    protected MusicScoreCriteria mScoreCriteria = null;
    /**
     * Supplies play time and voice scale; both the render thread (onDrawFrame) and the scoring
     * thread poll it.
     */
    protected DataFetcher mFetcher;
    
    /**
     * Sound listeners that implement SoundListenerInGLThread are called directly on the notifying
     * thread; all others are posted to the UI thread.
     */
    private List<SoundListener> mSoundListener = new ArrayList<ScoreTextureView.SoundListener>();
    private List<ScoreListener> mScoreListener = new ArrayList<ScoreTextureView.ScoreListener>();
    /**
     * mScoreCalculator and mScoreThread are always replaced together in seekTo and reset, because
     * a Thread object can be started only once.
     */
    private ScoreCalculator mScoreCalculator = new ScoreCalculator();
     protected LineCalculator mLineCalculator = new LineCalculator();    
	protected Thread mScoreThread = new Thread(mScoreCalculator);
	private ScoreSingleLineRecorder mScoreSingleLineRecorder = new ScoreSingleLineRecorder();
	/**
	 * Keeps the hit segments drawn in the hit colour; prepareWidghts registers it as a sound
	 * listener, and its SoundListenerInGLThread marker makes it run synchronously.
	 */
	protected HitRecorder mHitCalculator = new HitRecorder();
	/**
	 * Set by onDrawFrame once toEnd reports that play passed the last segment; from then on frames
	 * are cleared but nothing is drawn, until ScoreCalculator.run clears it again.
	 */
	protected boolean mEnd = false;
	/**
	 * While true, onDrawFrame draws a still picture at pauseTime and draws no hit segments; the
	 * scoring thread itself keeps running.
	 */
	protected boolean mPaused = false;
	
	protected AnimatorHelper mAnimatorHelper = new AnimatorHelper(ScoreTextureView.this, 1000);

    protected GLTextureView mTextureView;

    /**
     * Created in prepareWidghts, which runs from a posted runnable, so show must check it for
     * null.
     */
    protected AnimatorHelper floatBallHelper;

	protected float[] getStepColor() {
		return SCOREVIEW_STEP_COLOR;
	}

	protected int getTimeLineColor() {
		return COLOR_TIME_LINE;
	}

    public GLTextureView getmSurfaceView() {
        return mTextureView;
    }

    /**
     * The GL surface is set up right away; the overlay widgets are added later from a posted
     * runnable inside prepareSurface.
     */
    public ScoreTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepareSurface();
	}
	
	/**
	 * 把音高数据转化为顶点坐标
	 * @param data
	 * @param playTime
	 * @return
	 */
	protected FloatBuffer getBuffer(List<MusicScaleScoreCriteria> data, int playTime) {
		// Each segment becomes 4 vertices of 2 floats, so 8 floats; Float.SIZE / 8 is 4 bytes per
		// float. GL reads vertex arrays from direct buffers in native byte order, and flip sets
		// the limit to the written floats and rewinds to 0.
		final int LENGTH = data.size() * 8;
		ByteBuffer buffer = ByteBuffer.allocateDirect(LENGTH * Float.SIZE / 8);
		buffer.order(ByteOrder.nativeOrder());
		FloatBuffer floatBuffer = buffer.asFloatBuffer();
		
		buffer.clear();

		for(MusicScaleScoreCriteria criteria : data) {
			floatBuffer.put(getVertices(criteria.startTime, criteria.endTime, criteria.getShowingScale(), playTime));
		}
		floatBuffer.flip();
		return floatBuffer;
	}
	
	/**
	 * Only records that hold an end time are written (see isRecordEnd). A record such as
	 * "1200&&14&&" is skipped, while "1200&&14&&1350" becomes one quad from 1200 to 1350 ms on row
	 * 14.
	 */
	protected FloatBuffer getHitBuffer(List<String> hitRecords, int playTime) {
		final int LENGTH = hitRecords.size() * 8;
		ByteBuffer buffer = ByteBuffer.allocateDirect(LENGTH * 4);
		buffer.order(ByteOrder.nativeOrder());
		FloatBuffer floatBuffer = buffer.asFloatBuffer();
		
		buffer.clear();

		for(String record : hitRecords) {
			if (!TextUtils.isEmpty(record) && !"null".equals(record)) {
				if(mHitCalculator.isRecordEnd(record)) {
 					floatBuffer.put(getVertices(mHitCalculator.getStart(record), mHitCalculator.getEnd(record), mHitCalculator.getHz(record), playTime));
				}	
			}			
		}
		floatBuffer.flip();
		return floatBuffer;
	}
	

    /**
     * Builds a full-screen quad in normalized device coordinates. Its texture coordinates are
     * flipped vertically, so v=1 sits at the bottom, to match bitmap rows stored top-down. The
     * bitmap is then uploaded to texture name 0.
     */
    protected void glInitBg(GL10 gl) {
        if (backgroudBp == null) {
            return;
        }
        float[] vertex = {
                // 前面
                -1.0f, -1.0f, 0.0f,   // 0. 左下角
                -1.0f, 1.0f, 0.0f, // 1. 左上角
                1.0f, -1.0f, 0.0f,   // 2. 右下角
                1.0f, 1.0f, 0.0f   // 3. 右上角
        };

        float[] coor={
                // 前面纹理坐标
                0.0f, 1.0f,
                0.0f, 0.0f,
                1.0f, 1.0f,
                1.0f, 0.0f
        };

        // 顶点坐标buffer
        ByteBuffer cubeByteBuff = ByteBuffer.allocateDirect(vertex.length * 4);
        cubeByteBuff.order(ByteOrder.nativeOrder());
        bgVertexBuffer = cubeByteBuff.asFloatBuffer();
        bgVertexBuffer.put(vertex);
        bgVertexBuffer.position(0);

        // 纹理坐标buff
        ByteBuffer coorByteBuff = ByteBuffer.allocateDirect(coor.length * 4);
        coorByteBuff.order(ByteOrder.nativeOrder());
        bgCoordBuffer = coorByteBuff.asFloatBuffer();
        bgCoordBuffer.put(coor);
        bgCoordBuffer.position(0);

        gl.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        gl.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,  GLES20.GL_NEAREST);
        gl.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,  GLES20.GL_LINEAR);

        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, backgroudBp, 0);
    }
	
	/**
	 * Draws the background quad as a 4-vertex triangle strip, using the buffers built by glInitBg.
	 */
	protected void glDrawBg(GL10 gl) {
        if (bgVertexBuffer == null || bgCoordBuffer == null) {
            return;
        }
        gl.glBindTexture(GLES10.GL_TEXTURE_2D, 0);

        gl.glVertexPointer(3, GLES10.GL_FLOAT, 0, bgVertexBuffer);
        gl.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, bgCoordBuffer);
        gl.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);
	}
	
	/**
	 * length counts vertices, 4 per rectangle. Vertex order is left-bottom, left-top,
	 * right-bottom, right-top, so triangles starting at i and at i+1 together cover each
	 * rectangle. The hit colour overrides the step colour set just before it.
	 */
	protected void glDrawMusicHz(GL10 gl, FloatBuffer buffer, int length, boolean isHit) {
		gl.glBindTexture(GLES10.GL_TEXTURE_2D, 1);

		float[] stepColor = getStepColor();
		gl.glColor4f(stepColor[0], stepColor[1], stepColor[2], stepColor[3]);
		if(isHit) {
			gl.glColor4f(SCOREVIEW_STEP_HIT_COLOR[0], SCOREVIEW_STEP_HIT_COLOR[1], SCOREVIEW_STEP_HIT_COLOR[2], SCOREVIEW_STEP_HIT_COLOR[3]);
		}
		gl.glVertexPointer(2, GLES10.GL_FLOAT, 0, buffer);
		for(int i = 0; i < length; i += 4) {
			gl.glDrawArrays(GLES10.GL_TRIANGLES, i, 3);
			gl.glDrawArrays(GLES10.GL_TRIANGLES, i + 1, 3);
		}
	}
	
	/**
	 * Called first on every frame, so frames that return early, such as while GONE, paused with no
	 * data, or ended, come out blank.
	 */
	protected void clear(GL10 gl) {
		gl.glClear(GLES10.GL_COLOR_BUFFER_BIT);
	}

	/**
	 * Runs on the render thread. When the fetcher reports the same play time as last frame, the
	 * time is pushed forward by wall-clock time since the value last changed. For example, 5000 ms
	 * seen again 30 ms later is drawn as 5030, which keeps the bars moving between coarse fetcher
	 * updates.
	 */
	public void onDrawFrame(GL10 gl) {
		clear(gl);
		if(getVisibility() == GONE) {
			return;
		}
		if(!canDrawAble) {
			return;
		}
        if(mFetcher == null) {
			return;
		}
        if(mScoreCriteria == null) {
        	return;
        }
        if(mEnd){
        	return;
        }
        if(mPaused) {
			int time = (int) pauseTime;
			// The window spans from play time minus 1000 to play time plus 3000 ms, the same 4000
			// ms that getVertices maps onto the screen width.
			List<MusicScaleScoreCriteria> data = mScoreCriteria.getByTime(time - TIME_PLAYED_WIDTH, time + TIME_FULL_WIDTH - TIME_PLAYED_WIDTH);			
			if(data == null || data.size() == 0) {
				return;
			}
			FloatBuffer buffer = getBuffer(data, time);
			glDrawMusicHz(gl, buffer, data.size() * 4, false);
			// Updating both markers while paused lets the extrapolation below start fresh from the
			// paused time once play resumes.
			lastDrawTime = time;
			lastSystemtime = System.currentTimeMillis();
			return;
		}

		int playTime = mFetcher.acquirePlayTime();
		if(lastDrawTime != playTime) {
			lastDrawTime = playTime;
			lastSystemtime = System.currentTimeMillis();
		} else {
			if(lastSystemtime > 0) {
				playTime = (int) (playTime + (System.currentTimeMillis() - lastSystemtime));
			}
		}

		// Evaluated before the early returns, so the end is detected even when the window holds no
		// segments.
		mEnd = toEnd(playTime);
		List<MusicScaleScoreCriteria> criteria = mScoreCriteria.getByTime(playTime - TIME_PLAYED_WIDTH, playTime + TIME_FULL_WIDTH - TIME_PLAYED_WIDTH);
		if(criteria == null || criteria.size() == 0) {
			return;
		}
		// 绘制音高条
		glDrawMusicHz(gl, getBuffer(criteria, playTime), criteria.size() * 4, false);
		// 绘制命中部分
		List<String> records = mHitCalculator.getRecords();
		if(records == null || records.size() == 0) {
			return;
		}
		// The records list is a clone, but the method swallows ConcurrentModificationException, so
		// if one occurs that frame just draws no hit segments.
		try {
			FloatBuffer buffer = getHitBuffer(records, playTime);
			glDrawMusicHz(gl, buffer, records.size() * 4, true);
		} catch (ConcurrentModificationException e) {
		}
	}

	
	/**
	 * The end threshold is the last segment's endTime plus 1064 ms; once it is reached the sound
	 * listeners get onSoundEnd and the caller sets mEnd, which stops further drawing.
	 */
	protected boolean toEnd(final int playTime) {
		if(playTime >= mScoreCriteria.getLast().endTime + 1000 + 64) {
			notifySoundListeners(new NotifySoundRunnable(){
				public void run(SoundListener l) {
					l.onSoundEnd(playTime);
				}
			});
			return true;
		}
		return false;
	}
	
	/**
	 * Sound events from scoring: onSoundData comes every sampling pass with the display scale,
	 * onSoundHit and onSoundMiss come only on transitions, and onSoundEnd comes at song end, seek
	 * or reset.
	 */
	private interface SoundListener {
		public void onSoundData(int time, float scale);
		public void onSoundHit(int time);		
		public void onSoundMiss(int time);		
		public void onSoundEnd(int time);		
	}
	/**
	 * Marker interface: notifySoundListeners calls listeners of this type synchronously on
	 * whatever thread raises the event, instead of posting them.
	 */
	private interface SoundListenerInGLThread extends SoundListener {
		
	}
	
	/**
	 * All callbacks are delivered on the UI thread through notifyScoreListeners.
	 */
	public interface ScoreListener {
		public enum SentenceAchievement {NULL, BAD, GOOD, GREAT, PERFECT};
		public enum Achievement {
			/**
			 * mIndex orders the grades; calcAchi notifies only when the new index is higher than
			 * the current one.
			 */
			SSS(7), SS(6), S(5), A(4), B(3), C(2), D(1), NULL(0);
			public int mIndex;
			private Achievement(int index) {
				mIndex = index;
			}
		};
		public void onSentenceAchievement(SentenceAchievement achievement, int count, float addScore);
		public void onSongAchievement(Achievement achievement);		
		public void onAddScore(float totalScore, float addScore);		
		public void onScoreGG(float totalScore, String sentenceJson);		
	}
	
	private interface NotifySoundRunnable {
		public void run(SoundListener l);
	}
	
	private interface NotifyScoreRunnable {
		public void run(ScoreListener l);
	}
	
	/**
	 * Listeners carrying the marker run immediately, in list order. All the others are batched
	 * into one posted Runnable, so they always run after the marker listeners for the same event.
	 */
	private void notifySoundListeners(final NotifySoundRunnable run) {
		if(mSoundListener == null || mSoundListener.size() == 0) {
			return;
		}
		
		
		final List<Runnable> runs = new ArrayList<Runnable>();
		for(final SoundListener l : mSoundListener) {
			if(l instanceof SoundListenerInGLThread) {
				run.run(l);
			} else {
				runs.add(new Runnable() {
					@Override
					public void run() {
						run.run(l);
					}				
				});
			}
		}
		if(runs.size() >  0) {
			post(new Runnable() {
				@Override
				public void run() {
					for(Runnable r : runs) {
						r.run();
					}
				}				
			});
		}
	}
	
	/**
	 * A single post runs the callback for every non-null listener. The list is read when the
	 * Runnable executes, not when notify is called.
	 */
	private void notifyScoreListeners(final NotifyScoreRunnable run) {
		if(mScoreListener == null || mScoreListener.size() == 0) {
			return;
		}
		
		post(new Runnable() {
			@Override
			public void run() {
				for(ScoreListener l : mScoreListener) {
					if(l != null) {
						run.run(l);						
					}
				}
			}			
		});
		
		
	}
	

	// 流程控制相关的变量
	long lastDrawTime = 0l;
	/**
	 * Wall-clock time when lastDrawTime last changed; onDrawFrame uses it to extrapolate play
	 * time.
	 */
	long lastSystemtime = 0l;	
	/**
	 * Play time frozen by pause and drawn while mPaused is set.
	 */
	long pauseTime = 0l;
	
    /**
     * Waits one second before calling noDelayStart.
     */
    public void start() {
    	// 先延迟1秒执行。
    	postDelayed(new Runnable() {
			public void run() {
		    	noDelayStart();
			}
		}, 1000);
    }
    
    /**
     * Clears the pause and starts the current scoring thread. Starting a thread that was already
     * started throws IllegalThreadStateException, which is caught and printed here, so repeated
     * calls leave the running thread alone.
     */
    public void noDelayStart() {
    	play();
		try {
			mScoreThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
 
    /**
     * Fades this view and the ball container to full alpha. Scoring starts only when not paused,
     * and it goes through start, so it begins one second later.
     */
    public void show() {
		mAnimatorHelper.updateProp(new PropHolder("alpha", getAlpha(), 1.0f));
    	if(floatBallHelper != null)
		floatBallHelper.updateProp(new PropHolder("alpha", getAlpha(), 1.0f));
		if(!mPaused) {
			start();
		}
		setVisibility(VISIBLE);
	}
	/**
	 * Judges visibility by alpha, which show animates, rather than by getVisibility.
	 */
	public boolean isVisible() {
		return getAlpha() > 0.0f;
	}
	
	/**
	 * Freezes the chart at the last drawn time; scoring and listener events continue.
	 */
	public void pause() {
		pauseTime = lastDrawTime;
		mPaused = true;
	}
	
	public void play() {
		mPaused = false;
	}
	
	public boolean isPaused() {
		return mPaused;
	}
	
	/**
	 * Clears hit segments and stops the old calculator, whose loop exits at its next flag check.
	 * The new calculator waits until the fetcher reaches time, and the recorder drops this
	 * singer's scores from the seek line onward. noDelayStart clears the pause that pause() set
	 * just before, so pauseTime only records the last drawn time. The miss and end events reset
	 * the ball, column and hit state, and the score views get the current total with a NULL
	 * sentence achievement.
	 */
	public void seekTo(long time) {
		ULog.out("onDrawFrame.seekTo:" + time);
		pause();
		mHitCalculator.reset();
		mScoreCalculator.stopSelf();
		mScoreCalculator = new ScoreCalculator();
		mScoreCalculator.seekTo((int) time);
		mScoreSingleLineRecorder.seekTo((int) time);
		mScoreThread = new Thread(mScoreCalculator);		
		noDelayStart();
		notifySoundListeners(new NotifySoundRunnable() {
			@Override
			public void run(SoundListener l) {
				l.onSoundMiss(0);
			}			
		});		
		notifySoundListeners(new NotifySoundRunnable() {
			@Override
			public void run(SoundListener l) {
				l.onSoundEnd(0);
			}			
		});	
		notifyScoreListeners(new NotifyScoreRunnable() {
			@Override
			public void run(ScoreListener l) {
				try {
					l.onAddScore(mScoreSingleLineRecorder.getUserScore(), 0);
					l.onSentenceAchievement(SentenceAchievement.NULL, 0, -1.0f);
				} catch (Exception e) {
				}
			}			
		});	
		
	}


	/**
	 * Does nothing before attachData. Unlike seekTo it builds the new scoring thread without
	 * starting it, so start or noDelayStart must follow to score again.
	 */
	public void reset() {
		if(mScoreCriteria == null) {
			return;
		}
		
		mScoreCalculator.stopSelf();
		mScoreCalculator = new ScoreCalculator();
		mScoreThread = new Thread(mScoreCalculator);
		mHitCalculator.reset();
		mScoreSingleLineRecorder.reset();
		notifySoundListeners(new NotifySoundRunnable() {
			@Override
			public void run(SoundListener l) {
				l.onSoundMiss(0);
			}			
		});		
		notifySoundListeners(new NotifySoundRunnable() {
			@Override
			public void run(SoundListener l) {
				l.onSoundEnd(0);
			}			
		});	
		notifyScoreListeners(new NotifyScoreRunnable() {
			@Override
			public void run(ScoreListener l) {
				try {
					l.onAddScore(mScoreSingleLineRecorder.getUserScore(), 0);
					l.onSentenceAchievement(SentenceAchievement.NULL, 0, -1.0f);
				} catch (Exception e) {
				}
			}			
		});	
	}

	
	/**
	 * Clearing mLyric makes getUserScore and getTotalScore return 0 from now on.
	 */
	public void onDestroy() {
		mScoreCalculator.stopSelf();
		mLyric = null;
		mScoreListener.clear();
		mSoundListener.clear();
		mTextureView.destroy();
	}

	/**
	 * False by default, so nothing is drawn until setCanDrawAble(true).
	 */
	private boolean canDrawAble;

	/**
	 * Renderer for the GL thread: the first command sets up fixed-function GL state, and the
	 * second loops on draw and swap until stop clears running.
	 */
	private static class ScoreRender extends FilterRender {

        private ScoreTextureView textureView;

		/**
		 * Written by setSize on the UI thread and read on the render thread; sizeHasChanged tells
		 * the loop to reset the viewport.
		 */
		private int mWidth;
		private int mHeight;

		private boolean sizeHasChanged;

		public ScoreRender(final ScoreTextureView textureView, SurfaceTexture surface, int width, int height) {
			super(true);
			mWidth = width;
			mHeight = height;
            this.textureView = textureView;
			setSurface(surface);
			add(new GLRender.Command() {
				@Override
				public boolean run() {
					
					GL10 gl = (GL10) getEglContext().getGL();

					gl.glViewport(0, 0, mWidth, mHeight);

					// With GL_REPLACE, fragments take the texture's colour and ignore the current
					// colour.
					gl.glTexEnvf(gl.GL_TEXTURE_ENV, gl.GL_TEXTURE_ENV_MODE, GLES10.GL_REPLACE);
                    gl.glEnable(GLES10.GL_TEXTURE_2D);

					// 设置顶点坐标数组，启用顶点坐标数组
					gl.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
					// 设置顶点纹理坐标数组,启用顶点纹理坐标数组

					gl.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);

					// 设置环绕方式
					gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, gl.GL_CLAMP_TO_EDGE);
					gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, gl.GL_CLAMP_TO_EDGE);

					// 创建纹理
					gl.glGenTextures(0, new int[]{0, 1}, 0);

					return true;
				}
			});

			add(new GLRender.Command() {
				@Override
				public boolean run() {
					GL10 gl = (GL10) getEglContext().getGL();
					// Each pass draws one frame through the owning view and swaps buffers; stop
					// clears running and nulls textureView, which ends the loop.
					while (running) {

						if (sizeHasChanged) {
							gl.glViewport(0, 0, mWidth, mHeight);
							sizeHasChanged = false;
						}

						if(textureView != null) {
							textureView.onDrawFrame(gl);
						}
                        eglSwap();
					}
					return false;
				}
			});
		}
		

		/**
		 * The render loop applies the new size with glViewport on its next pass.
		 */
		public void setSize(int w, int h) {
			mWidth = w;
			mHeight = h;
			sizeHasChanged = true;
		}

		/**
		 * No attribute list is passed, so EGL creates a client version 1 context, which the GL10
		 * fixed-function calls in this class need.
		 */
		@Override
		protected EGLContext createContext(EGL10 egl, EGLDisplay eglDisplay, EGLConfig eglConfig) {
			return egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, null);
		}
		
		/**
		 * Nulls the view reference so no further frames call back into the destroyed view.
		 */
		@Override
		public void stop() {
			super.stop();
			textureView = null;
			running = false;
		}
	}
	
	/**
	 * The listener holds at most one ScoreRender. A new surface either creates and starts the
	 * renderer or is handed to the existing one, and a destroyed surface stops and drops it.
	 */
	protected void prepareSurface() {		
		mTextureView = new GLTextureView(getContext());
		mTextureView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			ScoreRender scoreRender = null;

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
					int width, int height) {
				if(scoreRender != null){
					scoreRender.setSize(width,height);
				}
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				if (scoreRender != null){
					scoreRender.stop();
					scoreRender = null;
				}
				return false;
			}

			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface,
					int width, int height) {
				// An available surface with no renderer creates and starts one; otherwise the new
				// surface is handed to it. A RuntimeException stops the renderer and is reported through
				// callBack.
				try {
					if(scoreRender == null){
						scoreRender = new ScoreRender(ScoreTextureView.this, surface, width, height);
						mTextureView.setRenderer(scoreRender);
						scoreRender.start();
					}else {
						scoreRender.setSurface(surface);
					}
				} catch (RuntimeException e) {
					if(null != scoreRender)scoreRender.stop();
					if(null != callBack)callBack.surfaceTextureCreateFail();
				}
			}
		});
		addView(mTextureView);
        // Child widgets read this view's width and height in their constructors, so they are built
        // in a posted runnable instead of here; getWidth and getHeight return 0 if layout has not
        // run by then.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                prepareWidghts();
            }
        }, 0);
	}

	/**
	 * All children must be added before the findViewById lookups below, because registration casts
	 * the found views to listener types. floatBallHelper is created last, and show checks it for
	 * null until then.
	 */
	protected void prepareWidghts() {
		addView(new TopLineView(getContext()));
		addView(new BottomLineView(getContext()));
		addView(new TimeLineView(getContext()));
		addView(new FadingBGView(getContext()));
		addView(new FloatBallView(getContext()));
		addView(new AchievementScoreView(getContext()));
		addView(new AchievementTipTextView(getContext()));
		addView(new AchievementTipCountView(getContext()));
		addSoundListener((SoundListener) findViewById(ID_TIME_LINE));
		addSoundListener((SoundListener) findViewById(ID_FADING_BG));
		addSoundListener((SoundListener) findViewById(ID_FLOATING_BALL_CONTAINER));
		addSoundListener(mHitCalculator);
		addScoreListener((ScoreListener) findViewById(ID_ACHIEVEMENT_SCORE_NUMBER));
		addScoreListener((ScoreListener) findViewById(ID_ACHIEVEMENT_TIP));
		addScoreListener((ScoreListener) findViewById(ID_ACHIEVEMENT_COUNT_CONTAINNER));
		floatBallHelper = new AnimatorHelper(findViewById(ID_FLOATING_BALL_CONTAINER), 2000);
	}
	
	/**
	 * Maps time to x across the 4000 ms window, with play time at x = -0.5. Example at playTime
	 * 10000: left = 11000, so 9000 maps to -1, 10000 to -0.5 and 13000 to 1. Row hz covers y from
	 * (hz-19)/18 to (hz-18)/18: row 1 is -1 to -0.944, row 36 is 0.944 to 1, and row 0 falls just
	 * below the bottom edge.
	 */
	private float[] getVertices(int startTime, int endTime, int hz, int playTime) {
		float left = ((playTime + TIME_FULL_WIDTH / 2) - TIME_PLAYED_WIDTH);
		
		float startX = (startTime - left) / (TIME_FULL_WIDTH / 2.0f);
		float endX = (endTime - left) / (TIME_FULL_WIDTH / 2.0f);
		float startY = (hz  - 1 - MUSIC_STEP_COUNT / 2.0f) / (MUSIC_STEP_COUNT / 2.0f);
		float endY = (hz  - 1 + 1 - MUSIC_STEP_COUNT / 2.0f) / (MUSIC_STEP_COUNT / 2.0f);
		// define a rectangular shape via 2 triangles
		final float[] VERTICES = { 
				startX, startY, // 0. left-bottom
				startX, endY, // 1. left-top
				endX, startY, // 2. right-bottom
				endX, endY // 3. right-top
		};
		return VERTICES;
	}

	private ICallBack callBack;

	public void setCallBack(ICallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		ULog.out(TAG, "visibility:" + (visibility == VISIBLE) + "  visibility:" + visibility + " getChildCount:" + getChildCount());
	}
	
	/**
	 * Ordered list of pitch segments. mCursor is shared by every getByTime caller so lookups can
	 * start near the last position, and it only moves forward unless reset or given a negative
	 * time.
	 */
	public static class MusicScoreCriteria {
		private List<MusicScaleScoreCriteria> datas = new ArrayList<MusicScaleScoreCriteria>();
		
		private int mCursor = 0;
		private void reset() {
			mCursor = 0;
		}
		
		public void put(MusicScaleScoreCriteria scaleScoreCriteria) {
			datas.add(scaleScoreCriteria);
		}
		
		/**
		 * Returns null on an empty list; a position outside the list still throws from List.get.
		 */
		private MusicScaleScoreCriteria getByPos(int pos) {
			if(invalid()) {
				return null;
			}
			return datas.get(pos);
		}
			
		private boolean invalid() {
			return datas == null || datas.size() == 0;
		}
		
		public MusicScaleScoreCriteria getLast() {
			return getByPos(datas.size() - 1);
		}
		
		/**
		 * Moves the cursor forward to the first segment whose endTime is not before time, and
		 * stays put when time is inside the current segment or before it. Example with [0,500],
		 * [600,900], [1000,1200], cursor at 0: time 950 moves it to 2 and time 550 moves it to 1.
		 * The earlier check against the last endTime keeps ++mCursor inside the list.
		 */
		private void moveCursor(int time) {
			if(time < 0) {
				mCursor = 0;
				return;
			} else if (time > datas.get(datas.size() - 1).endTime) {
				mCursor = datas.size() - 1;
				return;
			}
			if(mCursor >= datas.size()) {
				mCursor = 0;
				return;
			}
			MusicScaleScoreCriteria criteria = datas.get(mCursor);
			if(time >= criteria.startTime && time <= criteria.endTime) {
				return;
			} else if(time > criteria.endTime) {
				do {
					criteria = datas.get(++mCursor);
					if(mCursor > datas.size() - 1) {
						break;
					}
				} while(time > criteria.endTime);
			}
		}
		
		private MusicScaleScoreCriteria getFirst() {
			return getByPos(0);
		}
		
		/**
		 * Scans forward from the cursor until a segment starts after endTime, then backward until
		 * one ends before startTime. Both scans keep only segments that strictly overlap the
		 * range, so a segment that merely touches the window edge is left out.
		 */
		public List<MusicScaleScoreCriteria> getByTime(int startTime, int endTime) {
			if(invalid()) {
				return null;
			}
			moveCursor(startTime);
			List<MusicScaleScoreCriteria> data = new ArrayList<MusicScaleScoreCriteria>();
			for(int i = mCursor; i < datas.size(); i++) {
				MusicScaleScoreCriteria next = datas.get(i);
				if(next.startTime > endTime) {
					break;
				}
				if(next.startTime < endTime && next.endTime > startTime) {
					data.add(next);
				}
			}
			for(int i = mCursor; i >= 0; i--) {
				MusicScaleScoreCriteria  next = datas.get(i);
				if(next.endTime < startTime) {
					break;
				}
				if(next.startTime < endTime && next.endTime > startTime) {
					data.add(next);
				}
			}
			return data;
		}
		
		/**
		 * Returns null when time lies in a gap between segments, because the cursor then points at
		 * the next segment, which starts after time.
		 */
		public MusicScaleScoreCriteria getByTime(int time) {
			if(invalid()) {
				return null;
			}
			moveCursor(time);
           if(time < datas.get(mCursor).startTime || time > datas.get(mCursor).endTime) {
                return null;
            }
			return datas.get(mCursor);
		}
		
		/**
		 * Linear scan that does not touch the cursor; both ends are inclusive.
		 */
		public MusicScaleScoreCriteria getByTime(float time) {
			for(MusicScaleScoreCriteria mc : datas) {
				if(time >= mc.startTime && time <= mc.endTime) {
					return mc;
				}
			}
			return null;
		}
		
		
		/**
		 * Returns an empty list rather than null when there is no data; overlap is decided by
		 * isCross.
		 */
		public List<MusicScaleScoreCriteria> getByTimeInterval(int startTime, int endTime) {
			List<MusicScaleScoreCriteria> list = new ArrayList<MusicScaleScoreCriteria>();
			if(invalid()) {
				return list;
			}
			for(MusicScaleScoreCriteria mc : datas) {
				if(isCross(startTime, endTime, mc.startTime, mc.endTime)) {
					list.add(mc);
				}
			}
			return list;
		}
		
		/**
		 * Touching endpoints count as overlap. With a first range of [100,200], a second range of
		 * [200,300] or [50,100] crosses, while [50,99] does not.
		 */
		private boolean isCross(int firstStartX, int firstEndY, int secondStartX, int secondEndY) {
			if(secondStartX < firstStartX && secondEndY < firstStartX) {
				return false;
			}
			
			if(secondStartX <= firstEndY) {             
				return true;
			}

			if(secondEndY <= firstEndY) {              
				return true;
			}
			
			return false;
		}
		
		/**
		 * Returns the internal list itself; correctionMusicScoreCriteria and getMinAndMaxHz
		 * iterate it directly.
		 */
		public List<MusicScaleScoreCriteria> get() {
			return datas;
		}
		
		@Override
		public String toString() {
			return "MusicScaleScoreCriteria{" +
			"datas=" + datas +
			'}';
		}
		
		@Override
		protected Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
		
	}
	
	/**
	 * One target segment, with start and end in ms. originScale is the pitch from the data;
	 * showingScale is the chart row, 0 until correctionMusicScoreCriteria sets it and forced to 0
	 * by criteriaSlice.
	 */
	public static class MusicScaleScoreCriteria {
		private int startTime;
		private int endTime;
		private int originScale;
		private int showingScale;
		
		public MusicScaleScoreCriteria(int startTime, int endTime, int scale) {
			super();
			this.startTime = startTime;
			this.endTime = endTime;
			this.originScale = scale;
		}

		public int getOriginScale() {
			return originScale;
		}
		
		private void setOriginScale(int scale) {
			this.originScale = scale;
		}
		
		public int getShowingScale() {
			return showingScale;
		}
		
		private void setShowingScale(int showingScale) {
			this.showingScale = showingScale;
		}
		
		public int getStartTime() {
			return startTime;
		}
		
		public int getEndTime() {
			return endTime;
		}
	}

	/**
	 * onWillShowScore replaces the sentence score shown to audience clients;
	 * surfaceTextureCreateFail is called when the renderer cannot start.
	 */
	public interface ICallBack {
		public int onWillShowScore();
		public void surfaceTextureCreateFail();
		public boolean isAudienceClient();
	}
	
	/**
	 * No-op adapter so a subclass overrides only the animator callbacks it needs.
	 */
	public static abstract class SimpleAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
	}
	
	// start 私有内部类 
	private class FloatBallView extends RelativeLayout implements SoundListener {
		/**
		 * Animates this container's translationY to follow the sung pitch.
		 */
		private AnimatorHelper mAnimatorHelper;
		/**
		 * Animates the tail image's alpha on hit and miss.
		 */
		private AnimatorHelper mTailAnimatorHelper;
		private final static int ID_TAIL_VIEW = 99;
		// 从时间线开始，至小球结束的距离
		private int containerWidth = 0;
		/**
		 * Eight ball heights, so the ball can sit centred vertically with tail room around it.
		 */
		private int containerHeight = 0;
		private int floatBallWidth = 0;
		
		/**
		 * The ball side is 4 rows. Example with width 1000 and height 360: ball 40, container 160
		 * by 320, translationX = 250 - 160 + 20 + half the line width. The right-aligned ball is
		 * then centred on the time line at width/4, and translationY 200 puts the container's
		 * centre, and so the ball, on the bottom edge.
		 */
		public FloatBallView(Context context) {
			super(context);
			setId(ID_FLOATING_BALL_CONTAINER);
			floatBallWidth = (int) (1.0 * getSuperHeight() / MUSIC_STEP_COUNT * 4);
			containerHeight = floatBallWidth * 8;
			containerWidth = floatBallWidth * 4;
			int translationX = (int) (1.0 * getSuperWidth() * TIME_PLAYED_WIDTH / TIME_FULL_WIDTH) - containerWidth + 
					(int) (1.0f * floatBallWidth / 2);
			translationX += (int) (1.0f * dip2px(getContext(), WIDTH_TIME_LINE) / 2);
			int translationY = getSuperHeight() - (int) (1.0 * containerHeight / 2);
			
			setTranslationX(translationX);
			setTranslationY(translationY);
			
			setLayoutParams(new MarginLayoutParams(containerWidth, containerHeight));
			
			createBg();
			createFloatBall();
			
		}
		
		/**
		 * The tail fills the container except a right margin of half a ball, so it ends at the
		 * ball's centre; it starts fully transparent.
		 */
		private void createBg() {
			ImageView tail = new ImageView(getContext());
			tail.setId(ID_TAIL_VIEW);
			tail.setImageResource(R.drawable.bg_tail);
			tail.setScaleType(ImageView.ScaleType.FIT_XY);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.setMargins(0, 0, floatBallWidth / 2, 0);
			addView(tail, params);
			tail.setAlpha(0.0f);
			mTailAnimatorHelper = new AnimatorHelper(tail, 100);
		}

		private void createFloatBall() {
			ImageView ball = new ImageView(getContext());
			ball.setId(1);
			ball.setImageResource(R.drawable.ball);
			LayoutParams params = new LayoutParams(floatBallWidth, floatBallWidth);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			addView(ball, params);
			mAnimatorHelper = new AnimatorHelper(FloatBallView.this, 100);
		}
		
		/**
		 * Row s has its top at (36 - s) rows from the top, matching getVertices. Taking half the
		 * container minus half a row centres the ball on the row. Example with height 360 and
		 * container 320: scale 20 gives a top of 160, half = 155, target 5, so the centre lands at
		 * 165 inside rows 160 to 170. Scale 0 and scale 36 centre it on the bottom and top edges,
		 * and getTop is subtracted because translation is relative to layout position.
		 */
		@Override
		public void onSoundData(int time, float scale) {
			final int translationY = (int) ((MUSIC_STEP_COUNT - scale) * getLineWidth());
			float half = containerHeight / 2;
			if(scale != 0 && scale != MUSIC_STEP_COUNT) {
				half -= getLineWidth() / 2.0f;
			}
			float y = translationY - getTop() - half;
			mAnimatorHelper.updateProp(new PropHolder("translationY", getTranslationY(), y));
		}
		

		@Override
		public void onSoundHit(int time) {
			mTailAnimatorHelper.updateProp(new PropHolder("alpha", findViewById(ID_TAIL_VIEW).getAlpha(), 1.0f));
		}

		@Override
		public void onSoundMiss(int time) {
			mTailAnimatorHelper.updateProp(new PropHolder("alpha", findViewById(ID_TAIL_VIEW).getAlpha(), 0.0f));
		}

		@Override
		public void onSoundEnd(int time) {
			// Scale 0 sends the ball back to the bottom edge.
			onSoundData(0, 0);
		}
		
	}
	/**
	 * Column from the left edge to the time line, between the top and bottom lines. It fades in
	 * while hitting and out on miss or end.
	 */
	private class FadingBGView extends AppCompatImageView implements SoundListener {
		private AnimatorHelper mAnimatorHelper = new AnimatorHelper(this, TIME_FADING_BG);
		public FadingBGView(Context context) {
			super(context);
			setId(ID_FADING_BG);
			LayoutParams columnParams = new LayoutParams((int) (1.0 * getSuperWidth() * TIME_PLAYED_WIDTH / TIME_FULL_WIDTH), LayoutParams.MATCH_PARENT);
			columnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			columnParams.addRule(RelativeLayout.BELOW, ID_TOP_LINE);
			columnParams.addRule(RelativeLayout.ABOVE, ID_BOTTOM_LINE);
			
			setLayoutParams(columnParams);
			setImageResource(R.drawable.bg_hit);
			setScaleType(ScaleType.FIT_XY);
			
			setAlpha(0.0f);
		}
		
		
		@Override
		public void onSoundHit(int time) {
			mAnimatorHelper.updateProp(new PropHolder("alpha", getAlpha(), 1.0f));
			
		}

		@Override
		public void onSoundMiss(int time) {
			mAnimatorHelper.updateProp(new PropHolder("alpha", getAlpha(), 0.0f));
		}

		@Override
		public void onSoundEnd(int time) {
			onSoundMiss(time);
		}

		@Override
		public void onSoundData(int time, float scale) {
			
		}
		
	}
	/**
	 * 1 dp line at x = width/4, which is the play position, since 1000 of the 4000 ms window lie
	 * before it.
	 */
	private class TimeLineView extends View implements SoundListener {
		private AnimatorHelper mAnimatorHelper = new AnimatorHelper(this, TIME_FADING_BG);
		public TimeLineView(Context context) {
			super(context);
			setId(ID_TIME_LINE);
			setBackgroundColor(getTimeLineColor());
			LayoutParams params = new LayoutParams(dip2px(getContext(), WIDTH_TIME_LINE), LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			params.setMargins((int) (1.0 * getSuperWidth() * TIME_PLAYED_WIDTH / TIME_FULL_WIDTH), 0, 0, 0);

			setLayoutParams(params);
		}

		@Override
		public void onSoundEnd(int time) {
			onSoundMiss(time);
		}


		@Override
		public void onSoundData(int time, float scale) {
			
		}


		@Override
		public void onSoundHit(int time) {
		}


		@Override
		public void onSoundMiss(int time) {
		}
		
	}
	
	private class BottomLineView extends View {
		public BottomLineView(Context context) {
			super(context);
			setId(ID_BOTTOM_LINE);
			setBackgroundColor(getTimeLineColor());
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, dip2px(getContext(), WIDTH_TIME_LINE));
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, TRUE);
			setLayoutParams(params);
		}		
	}
	
	private class TopLineView extends View {
		public TopLineView(Context context) {
			super(context);
			setId(ID_TOP_LINE);
			setBackgroundColor(getTimeLineColor());
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, dip2px(getContext(), WIDTH_TIME_LINE));
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP, TRUE);
			setLayoutParams(params);
		}		
	}
	
	/**
	 * Shows the sentence grade to the right of the score number. Its pivot is set after the first
	 * layout so the scale animation grows from its centre.
	 */
	private class AchievementTipTextView extends AppCompatTextView implements ScoreListener {
		public AchievementTipTextView(Context context) {
			super(context);
			setId(ID_ACHIEVEMENT_TIP);
			setText(getResources().getString(R.string.score_perfect));
			setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			setTypeface(null, Typeface.BOLD);
			setTextColor(AttrsUtils.getValueOfColorStateAttr(getContext(), R.attr.wbF7C230_bbFFC95A));
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.RIGHT_OF, ID_ACHIEVEMENT_SCORE_NUMBER);
			params.setMargins(dip2px(getContext(), 6), 0, 0, 0);
			setLayoutParams(params);
			setVisibility(View.INVISIBLE);
			post(new Runnable() {
				@Override
				public void run() {
					setPivotX(getWidth() / 2f);
					setPivotY(getHeight() / 2f);
				}
			});
		}	
		
		@Override
		public void onSentenceAchievement(SentenceAchievement level, int count, float addScore) {
			ULog.out("ScoreSingleLineRecorder.addScore:level=" + level + "   count=" + count + "   score=" + addScore);
			updateContent(level, count);
		}
		
		/**
		 * The runnable given to the helper shrinks and fades the tip back to zero, clearing the
		 * bounce interpolator that animing sets.
		 */
		private AnimatorHelper mAnimatorHelper = new AnimatorHelper(this, TIME_ACHIEVEMENT_FADING, TIME_ACHIEVEMENT_SHOWING, new Runnable() {
			public void run() {
				mAnimatorHelper.setInterpolator(null);
				mAnimatorHelper.updateProp(new PropHolder("scaleX", getScaleX(), 0f), new PropHolder("scaleY", getScaleY(), 0f), new PropHolder("alpha", getAlpha(), 0f));
			}			
		});

		/**
		 * Only GREAT and PERFECT stay visible. BAD, GOOD and the count-0 resets sent by
		 * attachData, seekTo and reset hide the tip.
		 */
		private void updateContent(SentenceAchievement level, int count) {
			if(level == SentenceAchievement.BAD || level == SentenceAchievement.GOOD || count == 0) {
				setVisibility(View.GONE);
				return;
			}

			setVisibility(View.VISIBLE);
			switch (level) {
			case PERFECT:
				setText(getResources().getString(R.string.score_perfect));				
				break;
			case GREAT:
				setText(getResources().getString(R.string.score_greate));				
				break;
			case GOOD:
				setText(getResources().getString(R.string.score_good));				
				break;
			default:
				break;
			}
			animing();
		}
		
		/**
		 * Bounces scale and alpha from 0 to 1 on each new grade.
		 */
		private void animing() {
			mAnimatorHelper.setInterpolator(new BounceInterpolator());
			mAnimatorHelper.updateProp(new PropHolder("scaleX", 0f, 1f), new PropHolder("scaleY", 0f, 1f), new PropHolder("alpha", 0f, 1f));
		}

		@Override
		public void onAddScore(float totalScore, float addScore) {
		}

		@Override
		public void onScoreGG(float totalScore, String sentenceJson) {
		}

		@Override
		public void onSongAchievement(Achievement level) {
		}		
		
	}
	
	/**
	 * Shows the combo as "x" plus one or two digits, to the right of the tip text. The ids 1 to 3
	 * are looked up with this view's own findViewById.
	 */
	private class AchievementTipCountView extends LinearLayout implements ScoreListener {
		private static final int ID_X = 1;
		private static final int ID_TEN_DIGIT = 2;
		private static final int ID_SINGLE_DIGIT = 3;

		public AchievementTipCountView(Context context) {
			super(context);
			addView(createX());
			addView(createCount(ID_TEN_DIGIT));
			addView(createCount(ID_SINGLE_DIGIT));
			setId(ID_ACHIEVEMENT_COUNT_CONTAINNER);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.RIGHT_OF, ID_ACHIEVEMENT_TIP);
			params.setMargins(dip2px(getContext(), 2), 0, 0, 0);
			setLayoutParams(params);
			setVisibility(View.INVISIBLE);
			post(new Runnable() {
				@Override
				public void run() {
					setPivotX(getWidth() / 2f);
					setPivotY(getHeight() / 2f);
				}
			});
		}
		
		private View createX() {
			AppCompatTextView x = new AppCompatTextView(getContext());
			x.setId(ID_X);
			x.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			x.setTypeface(null, Typeface.BOLD);
			x.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			x.setTextColor(AttrsUtils.getValueOfColorAttr(getContext(), R.attr.wbF7C230_bbFFC95A, R.color.color_F7C230));
			x.setText("x");
			return x;
		}
		
		private View createCount(int id) {
			AppCompatTextView count = new AppCompatTextView(getContext());
			count.setId(id);
			count.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			count.setTypeface(null, Typeface.BOLD);
			count.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			count.setTextColor(AttrsUtils.getValueOfColorAttr(getContext(), R.attr.wbF7C230_bbFFC95A, R.color.color_F7C230));
			count.setText("2");
			
			return count;
		}
		
		private AnimatorHelper mAnimatorHelper = new AnimatorHelper(this, TIME_ACHIEVEMENT_FADING, TIME_ACHIEVEMENT_SHOWING, new Runnable() {
			public void run() {
				mAnimatorHelper.setInterpolator(null);
				mAnimatorHelper.updateProp(new PropHolder("scaleX", getScaleX(), 0f), new PropHolder("scaleY", getScaleY(), 0f), new PropHolder("alpha", getAlpha(), 0f));
			}			
		});
		
		
		/**
		 * The container stays visible for NULL resets, but updateContent then hides every child,
		 * since those calls pass count 0.
		 */
		@Override
		public void onSentenceAchievement(SentenceAchievement level, int count, float addScore) {
			if(level == SentenceAchievement.BAD || level == SentenceAchievement.GOOD) {
				setVisibility(View.GONE);
				return;
			}

			setVisibility(View.VISIBLE);
			updateContent(count);
		}
		
		private TextView getChildById(int id) {
			return (TextView) findViewById(id);
		}
		
		/**
		 * Counts up to 1 hide everything, 2 to 9 show one digit, and larger counts show tens and
		 * ones: 23 shows "2" and "3". At 100 or more the tens value exceeds 9 and getResIdByNumber
		 * returns "".
		 */
		private void updateContent(int count) {
			if(count <= 1) {
				getChildById(ID_X).setVisibility(View.GONE);
				getChildById(ID_TEN_DIGIT).setVisibility(View.GONE);
				getChildById(ID_SINGLE_DIGIT).setVisibility(View.GONE);
				return;
			}
			
			getChildById(ID_X).setVisibility(View.VISIBLE);
			
			if(count <= 9) {
				getChildById(ID_TEN_DIGIT).setVisibility(View.GONE);
				getChildById(ID_SINGLE_DIGIT).setVisibility(View.VISIBLE);
				((TextView) getChildById(ID_SINGLE_DIGIT)).setText(getResIdByNumber(count));
				animing(count);
			} else {
				getChildById(ID_TEN_DIGIT).setVisibility(View.VISIBLE);
				getChildById(ID_SINGLE_DIGIT).setVisibility(View.VISIBLE);
				((TextView) getChildById(ID_TEN_DIGIT)).setText(getResIdByNumber(getTenDigitNumber(count)));
				((TextView) getChildById(ID_SINGLE_DIGIT)).setText(getResIdByNumber(getSingleDigitNumber(count)));
				
				animing(count);
			}
		}
		
		private void animing(int count) {
			mAnimatorHelper.setInterpolator(new BounceInterpolator());
			mAnimatorHelper.updateProp(new PropHolder("scaleX", 0f, 1f), new PropHolder("scaleY", 0f, 1f), new PropHolder("alpha", 0f, 1f));
		}
		
		private short getTenDigitNumber(int number) {
			return (short) (number / 10);
		}
		
		private short getSingleDigitNumber(int number) {
			return (short) (number % 10);
		}
		
		private String getResIdByNumber(int number) {
			switch (number) {
			case 0:
				return "0";
			case 1:
				return "1";
			case 2:
				return "2";
			case 3:
				return "3";
			case 4:
				return "4";
			case 5:
				return "5";
			case 6:
				return "6";
			case 7:
				return "7";
			case 8:
				return "8";
			case 9:
				return "9";
				
			default:
				break;
			}
			return "";
		}

		@Override
		public void onAddScore(float totalScore, float addScore) {
		}

		@Override
		public void onScoreGG(float totalScore, String sentenceJson) {
		}

		@Override
		public void onSongAchievement(Achievement level) {
		}
		
	}
	
	/**
	 * Shows "+N" just right of the time line at the top, starting fully transparent.
	 */
	private class AchievementScoreView extends AppCompatTextView implements ScoreListener, SoundListener {
		public AchievementScoreView(Context context) {
			super(context);
			setText("+81");
			setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			setId(ID_ACHIEVEMENT_SCORE_NUMBER);
			setTextColor(Color.argb(255,255,75,94));
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.RIGHT_OF, ID_TIME_LINE);
			params.addRule(ALIGN_PARENT_TOP);
			params.leftMargin = dip2px(getContext(), 8);
			params.topMargin = dip2px(getContext(), 4);
			setLayoutParams(params);
			setAlpha(0);
		}
		
		
		
		@Override
		public void onSentenceAchievement(SentenceAchievement level, int count, float addScore) {
			// Audience clients show the callback's value instead of the computed line score. A
			// value of 0 or less, such as the -1 sent by resets, shows nothing.
			if(null != callBack && callBack.isAudienceClient()){
				addScore = callBack.onWillShowScore();
			}
			if(addScore <= 0) {
				return;
			}
			setText("+" + (int) (addScore));
			mAnimatorHelper.updateProp(new PropHolder("alpha", getAlpha(), 1.0f));
		}
		
		/**
		 * The runnable given to the helper fades the number back out.
		 */
		private AnimatorHelper mAnimatorHelper = new AnimatorHelper(this, TIME_ACHIEVEMENT_FADING, TIME_ACHIEVEMENT_SHOWING, new Runnable() {
			public void run() {
				mAnimatorHelper.updateProp(new PropHolder("alpha", getAlpha(), 0.0f));
			}			
		});
		
		

		@Override
		public void onAddScore(float totalScore, float addScore) {
		}

		@Override
		public void onScoreGG(float totalScore, String sentenceJson) {
		}

		@Override
		public void onSongAchievement(Achievement level) {
		}



		@Override
		public void onSoundEnd(int time) {
		}



		@Override
		public void onSoundData(int time, float scale) {
		}



		@Override
		public void onSoundHit(int time) {
		}



		@Override
		public void onSoundMiss(int time) {
		}		
		
	}

	// end 私有内部类
	
	public class ScoreSingleLineRecorder {
		/**
		 * Last non-empty sentence-score JSON, kept so reset can apply it again.
		 */
		private String sentenceJson;
		/**
		 * Per-line scores taken from the sentence JSON in invite mode; lines sung by this user are
		 * forced to 0 so only their own singing counts.
		 */
		private Map<Integer, Float> mInviteScores = new LinkedHashMap<Integer, Float>();		
		/**
		 * User score at the previous combo check; the difference to the current score is reported
		 * as the line's score.
		 */
		private int preTotalScore;
		/**
		 * Line index to this singer's accumulated score, capped at 100 per line. It is written by
		 * the scoring thread and read by score callbacks on the UI thread.
		 */
		private Map<Integer, Float> mScores = Collections.synchronizedMap(new LinkedHashMap<Integer, Float>());		
		/**
		 * Level of the previous finished line; count is how many lines in a row reached that same
		 * level.
		 */
		private int preLevel = 0;
		private int count = 0;
		private Achievement currAchi = Achievement.NULL;
		/**
		 * Cached total; 0 means not yet computed, so getTotalScore recomputes it.
		 */
		private float mTotalScore = 0;
		
		/**
		 * Only applies in invite mode, so attachData sets isInvite before calling this. Parses
		 * {"sentence":[{"score":..,"index":..}]} into mInviteScores and then zeroes every RIGHT
		 * line. A parse error is printed, and preTotalScore is still updated.
		 */
		private void attachSentenceScore(String sentenceScoreJson) {

            if(!mLineCalculator.isInvite) {               
                return;
            }

            ULog.out("合唱去杂:" + sentenceScoreJson);
            try {
				if(!TextUtils.isEmpty(sentenceScoreJson)) {
					sentenceJson = sentenceScoreJson;
					JSONArray array = new JSONObject(sentenceScoreJson).getJSONArray("sentence");				
					for(int i = 0 ; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						float key = (float) json.optDouble("score", 0);
						int index = json.optInt("index");
						mInviteScores.put(index, key);
					}
				}
				
				for(int i = 0 ; mLyric != null && mLyric.getSentences() != null && i < mLyric.getSentences().size(); i++) {
					if(mLineCalculator.getPostByLine(i) == Position.RIGHT) {
						ULog.d("partInfo"," mInviteScores i=" + i);
						mInviteScores.put(i, 0f);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			preTotalScore = (int) getUserScore();
		}
		
		/**
		 * moveLine also updates the line calculator's current line and may fire onLineOver. Scores
		 * of this singer's RIGHT lines from the seek line onward are dropped so they can be sung
		 * again, and the achievement is recomputed from NULL, which notifies again if any grade is
		 * reached.
		 */
		private void seekTo(int time) {
			int line = mLineCalculator.moveLine(time);
			ULog.out("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!line:" + line);
			Iterator<Entry<Integer, Float>> iter = mScores.entrySet().iterator();
			while(iter.hasNext()) {
				Entry<Integer, Float> entry = iter.next();
				Integer key = entry.getKey();
				if(key >= line && mLineCalculator.getPostByLine(key) == Position.RIGHT) {
					iter.remove();
					ULog.out("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!移除line:" + key);          
				}
			}
			ULog.out("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!aaa:" + mScores);
			float newTotal = 0;
			for(Float f : mScores.values()) {
				newTotal += f;
			}
			ULog.out("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!新总分:" + newTotal);     
			
			currAchi = Achievement.NULL;
			calcAchi();
			preTotalScore = (int) getUserScore();
			count = 0;
		}
		
		/**
		 * The total is cleared so getTotalScore recomputes it lazily.
		 */
		private void reset() {
			
			mScores.clear();
			attachSentenceScore(sentenceJson);
			currAchi = Achievement.NULL;		
			mTotalScore = 0;
			preTotalScore = 0;
			preLevel = 0;
			count = 0;		
		}
		
		public Map<Integer, Float> getScore() {
			return mScores;
		}
		
		/**
		 * Adds to the line's running score and caps it: 95 + 8 stores 100. Either way the song
		 * achievement is rechecked.
		 */
		private void addScore(int line, float add) {
			ULog.out("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!加分:" + line + "----" + add + "----总分:" + getUserScore());
			add += mScores.get(line) != null ? mScores.get(line) : 0;
			if(add > 100) {
				mScores.put(line, 100f);
				calcAchi();
				return;
			}
			mScores.put(line, add);
			calcAchi();
		}
		
		/**
		 * Notifies only on a higher grade, but always stores the new one, so a grade that drops
		 * and rises again is announced again.
		 */
		private void calcAchi() {
			final Achievement achi = ScoreTextureView.calcAchievementByScore(getTotalScore(), getUserScore());
			if(achi.mIndex > currAchi.mIndex) {
				notifyScoreListeners(new NotifyScoreRunnable() {
					@Override
					public void run(ScoreListener l) {
						l.onSongAchievement(achi);
					}			
				});
			}
			currAchi = achi;
		}
		
		/**
		 * Called when a line ends. Because al is capped at 100 and the stored scores are positive,
		 * score2level returns 1 to 4 here. Example: lines of 92 and 95 give PERFECT with count 1
		 * and then 2; a following 85 gives GREAT with count 1.
		 */
		private void calcCombo(int line) {
			ULog.out("calcCombo.line=" + line + "---linesScore.size()=" + mScores.size());
			if(mScores.size() == 0) {
				return;
			}
			if(mScores.get(line) == null) {
				return;
			}

			float al = mScores.get(line);
			al = al > 100 ? 100 : al;
			final int fLevel = score2level(al);

			if(fLevel == preLevel) {
                count++;
			} else {
                count = 1;
			}
			
			int totalScore = (int) getUserScore();
			// Score gained since the previous finished line, capped at 100; it can differ from the
			// line's own entry because getUserScore takes the maximum with invite scores.
			int line_score = totalScore - preTotalScore;
			if(line_score>100){
				line_score = 100;
			}
			ULog.out("temptest.onSentenceAchievement:totalScore=" + totalScore + ",preTotalScore=" + preTotalScore);
			preTotalScore = totalScore;

            final int fCount = count;
			preLevel = fLevel;
			final int fLineScore = line_score;
			if(fLevel > 0) {
				notifyScoreListeners(new NotifyScoreRunnable() {
					@Override
					public void run(ScoreListener l) {
						l.onSentenceAchievement(level2achivenment(fLevel), fCount, fLineScore);
					}			
				});
			}
		}
		
		
		private  SentenceAchievement level2achivenment(int level) {
			SentenceAchievement s = SentenceAchievement.NULL;
			
			switch (level) {
			case 4:
				s =  SentenceAchievement.PERFECT;
				break;

			case 3:
				s =  SentenceAchievement.GREAT;
				break;
				
			case 2:
				s =  SentenceAchievement.GOOD;
				break;
			case 1:
				s =  SentenceAchievement.BAD;
				break;
			default:
				break;
			}
			return s;
		}

		/**
		 * In chorus rooms (RoomHCInfo.isHC) only RIGHT lines with own scores count. Otherwise each
		 * line counts the larger of own and invite score: invite 70 with own 50 gives 70. The sum
		 * is capped at getTotalScore.
		 */
		public float getUserScore() {			
			if(mLyric == null || mLyric.getSentences() == null) {
				return 0f;
			}
			int size = mLyric.getSentences().size() ;
			float score = 0;
			for(int i = 0 ; i < size; i++) {
				float je = 0;
				float sf = 0;
				float anInt=0;

                if(RoomHCInfo.get().isHC()){
                    if(mLineCalculator.getPostByLine(i) == Position.RIGHT && mScoreSingleLineRecorder.mScores.get(i) != null) {
                        sf = mScoreSingleLineRecorder.mScores.get(i);
                        je = sf;
                    }else{
                        continue;
                    }
                }else{
                    if(mScoreSingleLineRecorder.mInviteScores.get(i) != null) {
                        anInt = mScoreSingleLineRecorder.mInviteScores.get(i);
                        je = anInt;
                    }
                    if(mScoreSingleLineRecorder.mScores.get(i) != null) {
                        sf = mScoreSingleLineRecorder.mScores.get(i);
                        je = sf > anInt ? sf : anInt;
                    }
                }

				score += je;
			}
			score = score > getTotalScore() ? getTotalScore() : score;
			return score;
		}
	
		/**
		 * 100 points for each counted lyric line, so 10 lines with 2 excluded give 800. A line's
		 * length runs from its start to the start of its last word. In slice mode, lines outside
		 * startTime to endTime are skipped. mScoreCriteria must already be set.
		 */
		public  float  getTotalScore() {
			if(mLyric == null) {
				return 0f;
			}
			
			if(mTotalScore != 0) {
				return mTotalScore;
			}
			
			int result = 0;
			
			ULog.out("TotalScore.size----" + mLyric.getSentences().size());
			for(Object item : mLyric.getSentences()) {
				Sentence s = (Sentence) item;
				int startTime = (int) s.getTimeStart();
				int endTime = (int) s.getLastWord().getTimeBegin();
				
				if(isSlice()) {
					if(endTime < ScoreTextureView.this.startTime || startTime > ScoreTextureView.this.endTime) {
						continue;
					}
				}
				
				int n = endTime - startTime;
	
				List<MusicScaleScoreCriteria> datas = mScoreCriteria.getByTimeInterval(startTime, endTime);
				// 以下几种情况同时满足时，这句不统计总分：
				// 1， 这句的时间不小于500
				// 2， 这句总的音高数为0
				// 3， 这句歌词不是Para
				if(n >= 500 && datas.size() <= 0 && !s.getContent().startsWith("Para")) {
					continue;
				}
				result++;
			}
			mTotalScore = result * 100;
			ULog.out("TotalScore.mTotalScore----" + mTotalScore);
			return mTotalScore;
		}
		
		/**
		 * Uses the tens digit: 90 to 109 give 4, 80 to 89 give 3, 40 to 79 give 2, 0 to 39 give 1,
		 * and anything else 0; for example 85 gives 8, which gives 3.
		 */
		private int score2level(float score) {
			int result = 0;
			int a = (int) (score / 10);
			switch (a) {
			case 10:
			case 9:
				result = 4;
				break;

			case 8:
				result = 3;
				break;

			case 7:
			case 6:
			case 5:
			case 4:
				result = 2;
				break;

			case 0: 
			case 1:
			case 2:
			case 3:
				result = 1;
				break;
				
			default:
				break;
			}
			return result;
		}
	}	
	
	/**
	 * Each record is "start&&row&&end", with "!!!" appended once closed. The scoring thread and
	 * UI-thread events write records synchronously, while the render thread reads clones from
	 * getRecords.
	 */
	public class HitRecorder implements SoundListenerInGLThread {
		private Vector<String> mHitRecordInfo = new Vector<String>();
		private final static String END = "!!!";
		private final static String SPLITTER = "&&"; 
		
		private void reset() {
			mHitRecordInfo.clear();
		}
		
		/**
		 * Moves the open record's end to the current time so its hit bar grows while singing, then
		 * drops the oldest record once it ended more than 1000 ms ago, removing at most one per
		 * call.
		 */
		@Override
		public void onSoundData(int playTime, float scale) {
			try {
				String last = mHitRecordInfo.size() == 0 ? "" : mHitRecordInfo.get(mHitRecordInfo.size() - 1);
				if(TextUtils.isEmpty(last)) {
					return;
				}
				StringBuilder current = new StringBuilder(last);
				if(!current.toString().endsWith(END)) {
					setEnd(current, playTime);
					mHitRecordInfo.set(mHitRecordInfo.size() - 1, current.toString());	
				}
				if(mHitCalculator.getEnd(mHitRecordInfo.get(0)) < playTime - 1000 && mHitRecordInfo.size() > 0) {
					mHitRecordInfo.remove(0);
				}
			} catch (Exception e) {
			}
		}
		
		/**
		 * Opens "start&&row&&" on the segment's chart row; with no segment at playTime nothing is
		 * recorded.
		 */
		@Override
		public void onSoundHit(int playTime) {
			MusicScaleScoreCriteria criteria = mScoreCriteria.getByTime(playTime);
			if(criteria == null) {
				return;
			}			
			StringBuilder record = new StringBuilder();
			setStart(record, playTime);
			setHz(record, criteria.getShowingScale());
			mHitRecordInfo.add(record.toString());
		}

		/**
		 * Writes the end time and appends "!!!". A record that is already closed has its end
		 * replaced and gets "!!!" again, so its end moves to playTime.
		 */
		@Override
		public void onSoundMiss(int playTime) {
			try {
				String last = mHitRecordInfo.size() == 0 ? "" : mHitRecordInfo.get(mHitRecordInfo.size() - 1);
				if(TextUtils.isEmpty(last)) {
					return;
				}
				StringBuilder current = new StringBuilder(last);
				if(current.length() > 0) {
					setEnd(current, playTime);
					// 开始时间&&音阶&&结束时间
					close(current);
					mHitRecordInfo.set(mHitRecordInfo.size() - 1, current.toString());                   
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void onSoundEnd(int time) {
			mHitRecordInfo.clear();
		}
		
		/**
		 * True once an end value is present or the record is closed; "1200&&14&&" is false and
		 * "1200&&14&&1350" is true.
		 */
		private boolean isRecordEnd(String record) {
			return !record.endsWith(SPLITTER) || record.endsWith(END);
		}

		
		/**
		 * 格式: 开始时间&&音阶&&结束时间，结束后追加END
		 */
		private void setStart(StringBuilder builder, int start) {
			builder.append(String.valueOf(start));
			builder.append(SPLITTER);
		}
				
		private void setHz(StringBuilder builder, int hz) {
			builder.append(String.valueOf(hz));
			builder.append(SPLITTER);
		}
		
		/**
		 * "1200&&14&&" plus 1350 becomes "1200&&14&&1350"; calling again with 1400 replaces the
		 * tail, giving "1200&&14&&1400".
		 */
		private void setEnd(StringBuilder builder, int end) {
			// 还没有结束时间时直接追加，否则替换原来的结束时间
			if(builder.toString().endsWith(SPLITTER)) {
				builder.append(String.valueOf(end));
				return;
			} else {
				int where = builder.lastIndexOf(SPLITTER) + SPLITTER.length();
				builder.replace(where,  builder.length(), String.valueOf(end));
			}
		}
		
		private void close(StringBuilder builder) {
			builder.append(END);
		}
		
		private int getStart(String record) {
			return Integer.parseInt(record.split(SPLITTER)[0]);
		}
		
		private int getHz(String record) {
			return Integer.parseInt(record.split(SPLITTER)[1]);
		}
		
		/**
		 * String.split drops trailing empty strings, so an open "1200&&14&&" yields 2 parts and
		 * returns -1.
		 */
		private int getEnd(String record) {
			String[] strs = record.split(SPLITTER);
			if(strs.length < 3) {
				return -1;
			}
			if(TextUtils.isEmpty(strs[2])) {
				return -1;
			}
			return Integer.parseInt(strs[2].replace(END, ""));
		}
			
		/**
		 * Vector.clone gives the render thread its own snapshot to iterate; any failure returns
		 * null, which onDrawFrame treats as no records.
		 */
		public List<String> getRecords() {
			try {
				return (List<String>) mHitRecordInfo.clone();
			} catch (Exception e) {
				return null;
			}
		}
		
	}

	@Override
	public boolean isInEditMode() {
		return false;
	}

	/**
	 * Grade is the user score in tenths of the total, truncated. Example: total 800 and user 650
	 * give 650 / 80 = 8.125, so 8, which is SS. A total of 0 makes the double division infinite or
	 * NaN, which cast to Integer.MAX_VALUE or 0 and fall into NULL.
	 */
	public static ScoreListener.Achievement calcAchievementByScore(float totoalScore, float userScore) {
		Achievement result = Achievement.NULL;
		int achi = (int) ((double) userScore / ((double) totoalScore / 10));
		
		switch (achi) {
		case 11:
		case 10:
		case 9:
			result = Achievement.SSS;
			break;
		case 8:
			result = Achievement.SS;
			break;
		case 7:
			result = Achievement.S;
			break;
		case 6:
			result = Achievement.A;
			break;
		case 5:
			result = Achievement.B;
			break;
		case 4:
			result = Achievement.C;
			break;
		case 3:
			result = Achievement.D;
			break;
		default:
			result = Achievement.NULL;
			break;
		}

		return result;
	}

	/**
	 * Builds the same {"sentence":[...]} shape that attachSentenceScore parses, taking the larger
	 * of own and invite score per lyric line. Double and single quotes are removed from content;
	 * it returns "" when there is no lyric.
	 */
	public String getSentenceScore() {
		String voice = "";
		if(mScoreSingleLineRecorder == null || mScoreSingleLineRecorder.mScores == null)
			return voice;
		if(mLyric == null || mLyric.getSentences() == null)
			return voice;
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		builder.append("\"sentence\":[");

		for (int i = 0; i < mLyric.getSentences().size(); i++) {
			Sentence sentence = (Sentence) mLyric.getSentences().get(i);
			float anInt = 0;
			if(mScoreSingleLineRecorder.mInviteScores.get(i) != null){
				anInt = mScoreSingleLineRecorder.mInviteScores.get(i);
			}
			float sf = 0;
			if(mScoreSingleLineRecorder.mScores.get(i) != null){
				sf =  mScoreSingleLineRecorder.mScores.get(i);
			}
			float je = sf>anInt?sf:anInt;
			builder.append("{");
			builder.append("\"content\":");
			String content = sentence.getContent().replace("\"", "").replace("'", "");
			builder.append("\"" + content + "\",");
			builder.append("\"score\":");
			builder.append(je+",");
			builder.append("\"index\":");
			builder.append(i);

			if(i == mLyric.getSentences().size() - 1)
				builder.append("}");
			else
				builder.append("},");
		}
		builder.append("]");
		builder.append("}");
		voice = builder.toString();
		return voice;
	}

	public void setCanDrawAble(boolean canDrawAble){
		this.canDrawAble = canDrawAble;
	}

	/**
	 * This view's own size, which is 0 before layout; the child widgets size themselves from it.
	 */
	private int getSuperWidth() {
		return getWidth();
	}

	private int getSuperHeight() {
		return getHeight();
	}
	/**
	 * @return 每个音阶行所占的像素高度
	 */
	private float getLineWidth() {
		// Example: a height of 360 px gives rows of 10 px.
		return (float) getSuperHeight() / MUSIC_STEP_COUNT;
	}
	
	/**
	 * Adding 0.5 rounds to the nearest pixel: 1 dp at density 2.75 gives 3 px.
	 */
	public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
 }

    public DataFetcher getFetcher() {
        return mFetcher;
    }

    public void setFetcher(DataFetcher mFetcher) {
        this.mFetcher = mFetcher;
    }
    
	public void removeSoundListener(SoundListener listener) {
		mSoundListener.remove(listener);
	}
	
	public void addSoundListener(SoundListener listener) {
		mSoundListener.add(listener);
	}
	
	public void removeScoreListener(ScoreListener listener) {
		mScoreListener.remove(listener);
	}
	
	public void addScoreListener(ScoreListener listener) {
		mScoreListener.add(listener);
	}
	
	/**
	 * A slice is active when either bound is positive.
	 */
	private boolean isSlice() {
		return startTime > 0 || endTime > 0;
	}
	
	/**
	 * Before attachData the criteria are null and nothing is hidden, but attachData applies the
	 * slice itself, so the two calls can come in either order. A total already cached by
	 * getTotalScore is not recomputed.
	 */
	public void setSlice(long streamBegin, long streamEnd) {
		this.startTime = streamBegin;
		this.endTime = streamEnd;
		criteriaSlice(mScoreCriteria);
		ULog.out("ScoreTextureView.setSlice:startTime=" + streamBegin + ",endTime=" + streamEnd + ",mScoreCriteria=" + mScoreCriteria);
	}
	
	public float getTotalScore() {
		if(mScoreSingleLineRecorder != null) {
			return mScoreSingleLineRecorder.getTotalScore();
		}
		return 0;
	}
	
	public float getUserScore() {
		if(mScoreSingleLineRecorder != null) {
			return mScoreSingleLineRecorder.getUserScore();
		}
		return 0;
	}
		
	/**
	 * Slice bounds in play-time ms; both 0 means the whole song is scored.
	 */
	public long startTime, endTime;
	

	// 按歌词行划分时间，并计算每行的得分
	private class LineCalculator{
		/**
		 * Time range of one lyric line as used for scoring, with the points per ms of pitch time
		 * in that line.
		 */
		public class LineInfo {
			public int line;
			public long startTime;
			public long endTime; // 本行最后一个字开始后1000ms与下一行开始时间中较早的一个
			/**
			 * 100 divided by the total duration of the segments overlapping the line, so hitting
			 * all of them adds up to 100 before calcScore's factor of 1.5.
			 */
			public float perSamplingScore;
			
			public String toString() {
				return "LineInfo{" + 
					"line=" + line + 
					", endTime=" + endTime + 
					"}";
			}
		}
		/**
		 * Keys run from 0 to the lyric's line count minus 1; moveLine looks them up by counting up
		 * to size().
		 */
		private Map<Integer, LineInfo> lineInfos = new HashMap<Integer, LineInfo>();		

		/**
		 * Current line index; it equals lineInfos.size() once the song-end notification has been
		 * sent.
		 */
		private int lastLine = 0;
		
		private int moveLine(final int playTime) {
			for(int i = 0; i < lineInfos.size(); i++) {
				if(playTime < lineInfos.get(i).endTime) {
					if(lastLine != i) {
						if(listener != null) {
							listener.onLineOver(lastLine >= lineInfos.size() ? lineInfos.size() - 1 : lastLine);
						}
					}
					lastLine = i;
					return i;
				}
			}
			if(lastLine != lineInfos.size()) {
				if(playTime > lineInfos.get(lineInfos.size() - 1).endTime) {
					if(listener != null) {
						listener.onLineOver(lastLine);
						notifyScoreListeners(new NotifyScoreRunnable() {
							public void run(ScoreListener l) {
								l.onScoreGG(mScoreSingleLineRecorder.getUserScore(), getSentenceScore());
							}			
						});	
					}
					lastLine = lineInfos.size();
				}
			}
            return lineInfos.size() - 1;
		}
		
        /**
         * Solo singing treats every line as RIGHT; in invite mode the lyric's own position
         * decides, so mLyric must be set.
         */
        private Position getPostByLine(int line) {
            ULog.out("getPostByLine:" + line + "---" + (!isInvite ? "RIGHT" : "LEFT"));
			if(!isInvite) {
				return Position.RIGHT;
			}			
			Sentence sentence = (Sentence) mLyric.getSentences().get(line);
			return sentence.getPosition();
		}
		
		/**
		 * Unknown lines return 0 because the null lookup's exception is caught.
		 */
		private float getPerSamplingScoreByLine(int line) {
			try {
				return lineInfos.get(line).perSamplingScore;		
			} catch (Exception e) {
			}
			return 0;
		}
		
		public LineChangeListener getListener() {
			return listener;
		}
		
		public void setListener(LineChangeListener listener) {
			this.listener = listener;
		}

		private LineChangeListener listener;
		
		/**
		 * A line ends 1000 ms after its last word begins, clipped to the next line's start: last
		 * word at 8200 with the next line at 9000 ends at 9000. attachData sets mScoreCriteria and
		 * mLyric before calling this, and the cursor is reset afterwards.
		 */
		public void calcLineOver() {
			for(int i = 0 ; i < mLyric.getSentences().size(); i++) {
				LineInfo info = new LineInfo();
				info.line = i;
				
				Sentence currSentence = (Sentence) mLyric.getSentences().get(i);
				Sentence nextlineSentence = i == mLyric.getSentences().size() - 1 ? null : (Sentence) mLyric.getSentences().get(i + 1);
				
				long endTime = currSentence.getLastWord().getTimeBegin() + TIME_PLAYED_WIDTH;
				long startTime = currSentence.getTimeStart();
				
				if(nextlineSentence != null) {
					endTime = Math.min(endTime, nextlineSentence.getTimeStart());
				}

				info.startTime = startTime;
				info.endTime = endTime;
				info.perSamplingScore = calcPerMilliSecondScoreByLine((int)info.startTime, (int)info.endTime);

				lineInfos.put(i, info);
			}
			mScoreCriteria.reset();
		}

		/**
		 * Whole segment durations count even when they stick out of the line: segments of 400 and
		 * 600 ms give 100 / 1000 = 0.1 points per ms.
		 */
		private float calcPerMilliSecondScoreByLine(int startTime, int endTime) {
			float result = 0;
			List<MusicScaleScoreCriteria> datas = mScoreCriteria.getByTimeInterval(startTime, endTime);
			
			int walkTime = 0;
			for(int i = 0; i < datas.size(); i++) {
				MusicScaleScoreCriteria d = datas.get(i);
				walkTime = walkTime + (d.endTime - d.startTime);				
			}
			
			result = 100.0f / walkTime;
			return result;
		}
		
		/**
		 * Set by attachData right after calcLineOver; getPostByLine and attachSentenceScore read
		 * it.
		 */
		private boolean isInvite;		
	}
	
	private interface LineChangeListener {
		public void onLineOver(int line);
	}
	
	private class ScoreCalculator implements Runnable, LineChangeListener{
		/**
		 * Play time of the last scoring pass; the next pass scores the time elapsed since then.
		 */
		private int preCalcTime = 0;
		/**
		 * Whether the previous pass hit, so that hit and miss events are sent only on changes.
		 */
		private boolean preHit;
		/**
		 * Volatile because seekTo, reset and onDestroy set it from the UI thread while run polls
		 * it.
		 */
		private volatile boolean mScoreThreadStopped = false;
		/**
		 * -1 means no seek; otherwise passes are skipped until the fetcher reports at least this
		 * time.
		 */
		private int seekTime = -1;
		private MusicScaleScoreCriteria preCriteria;
		
		private void seekTo(int time) {
			seekTime = time;
		}
		
		private void stopSelf() {
			mScoreThreadStopped = true;
		}
		@Override
		public void run() {
			// Resets the shared cursor so lookups start from the first segment, and clears mEnd so
			// drawing resumes.
			if(mScoreCriteria != null) {
				mScoreCriteria.reset();
			}
			mEnd = false;
			while (!mScoreThreadStopped) {
				// These checks and the seek wait below continue without sleeping.
				if(mFetcher == null || mScoreCriteria == null) {
					continue;
				}
				final int playTime = mFetcher.acquirePlayTime();
				if(seekTime != -1 && playTime < seekTime) {
					preCalcTime = 0;
					continue;
				}
				seekTime = -1;

                // The loop, and so the thread, ends 1000 ms after the last segment; scoring again
                // needs the new thread that seekTo or reset creates.
                if(playTime > mScoreCriteria.getLast().endTime + 1000 ) {
                    break;
                }
				int calcTime = playTime - preCalcTime;
				// Example: a pass at 950 and now 1000 gives 50 < 100, so it sleeps 50 ms.
				if(calcTime < TIME_SCORE_SAMPLING) {
					SystemClock.sleep(50);
					continue;
				}
				
				mLineCalculator.moveLine(playTime);
				onCalcScore(playTime, calcTime);
				preCalcTime = playTime;
			}
		}
		
		/**
		 * Nothing is scored before the first segment starts or before the slice start. The display
		 * scale goes to onSoundData on every pass, and hit or miss follows only when the state
		 * changes.
		 */
		private void onCalcScore(final int playTime, final int calcTime) {
			if(playTime <= mScoreCriteria.getFirst().startTime) {
				return;
			}
			
			if(playTime <= startTime) {
				return;
			}
			
			float scale = mFetcher.acquireVoiceScale();
			final MusicScaleScoreCriteria criteria = mScoreCriteria.getByTime(playTime);
			final float correctionScale = correctionMicScale(playTime, scale);			
			notifySoundListeners(new NotifySoundRunnable() {
				@Override
				public void run(SoundListener l) {
					l.onSoundData(playTime, correctionScale);
				}			
			});			
			
			if(criteria == null) {
				if(!preHit) {
					return;
				}
				notifySoundListeners(new NotifySoundRunnable() {
					@Override
					public void run(SoundListener l) {
						l.onSoundMiss(playTime);
					}			
				});
				preHit = false;	
				return;
			}
			
			// 切换到另一段音高时，先结束上一段的命中
			if(preHit && criteria != preCriteria) {
				notifySoundListeners(new NotifySoundRunnable() {
					@Override
					public void run(SoundListener l) {
						// The previous record ends now when both segments have the same pitch, so
						// the bars join, and at the previous segment's end when they differ.
						int realEndTime = preCriteria == null ? 0 : (preCriteria.originScale == criteria.originScale ? playTime : preCriteria.endTime);
						l.onSoundMiss(realEndTime);
					}			
				});
				preHit = false;
			}

			preCriteria = criteria;
			
			if(calcScore(playTime, criteria, calcTime, scale) == 0) {
				if(!preHit) {
					return;
				}
				preHit = false;
				notifySoundListeners(new NotifySoundRunnable() {
					@Override
					public void run(SoundListener l) {
						l.onSoundMiss(playTime);
					}			
				});
				return;
			} else {
				if(preHit) {
					return;
				}
				preHit = true;					
				notifySoundListeners(new NotifySoundRunnable() {
					@Override
					public void run(SoundListener l) {
						l.onSoundHit(playTime);
					}			
				});
			}
		}
		
		private float calcScore(int playTime, MusicScaleScoreCriteria criteria, int calcTime, float scale) {			
			// Java's % keeps the sign, so a scale below pitchDelta gives a negative remainder. The
			// folding below still yields the pitch-class distance: -1 against a target class of 2
			// gives 3.
			float distance = Math.abs(criteria.getOriginScale() % 12 - (scale - pitchDelta) % 12);			
			float finalScore = 0;			
			
			// Folds the distance into 0 to 6 semitones: a target of 26 (class 2) sung as 31 (class
			// 7) gives min(5, 7) = 5, at least 3.996, so the sample scores 0.
			distance = Math.min(distance % 12, 12 - distance % 12);
			// 计算在每一毫秒的得分
			int line = mLineCalculator.moveLine(playTime);
			double ave = mLineCalculator.getPerSamplingScoreByLine(line);					
			// Example: 0.1 points per ms over a 100 ms pass gives 10, which the 1.5 factor below
			// makes 15.
			finalScore = (float) (ave * calcTime);
			finalScore *= 1.5f;
			// All three bands below 3.996 keep the full score; only larger distances zero it.
			if(distance < SCORE_PRICISION) {
                // 不做处理
			} else if(distance < 2 * SCORE_PRICISION) {
				finalScore *= 1;
			} else if(distance < 3 * SCORE_PRICISION) {
				finalScore *= 1;
			} else {
				finalScore = 0;
			}
			
			if(scale == 0) {
				finalScore = 0;
			}
			
			if(isSlice() && (playTime <= startTime || playTime >= endTime)) {
				finalScore = 0;
			}
			
			// Only positive scores reach the line total and the onAddScore callback.
			if(finalScore > 0) {
				mScoreSingleLineRecorder.addScore(line, finalScore);
				final float addScore = finalScore;  
				notifyScoreListeners(new NotifyScoreRunnable() {
					public void run(ScoreListener l) {
						l.onAddScore(mScoreSingleLineRecorder.getUserScore(), addScore);
						ULog.out("temptest.onAddScore:" + mScoreSingleLineRecorder.getUserScore());
					}			
				});	
			}
			return finalScore;
		}
		
		// 实现了LineChangeListener所需要关注的，即一行结束时的操作
		public void onLineOver(int line) {
			// In invite mode, lines at other positions get no combo; in solo mode every line is
			// RIGHT. Lines with no per-ms score are skipped.
			Position pos = mLineCalculator.getPostByLine(line);
			if(pos == Position.RIGHT) {
				float perSamplingScoreByLine = mLineCalculator.getPerSamplingScoreByLine(line);
				if(perSamplingScoreByLine > 0) {
                    mScoreSingleLineRecorder.calcCombo(line);
				}
			}
			
		}
	}

	

	/**
	 * Gives the chart row where the ball shows the sung pitch. Within 3.996 of the target's pitch
	 * class, the ball stays near the target row, shifted by diff / 6. Example: target 50 with
	 * mRelativeScaleDelta 40 is row 10, and sung 51 gives diff 1 and row 10.167. Sung 57 gives
	 * diff 7 and row 50 + 7 - 40 = 17. With no segment, the result is the raw scale modulo 36,
	 * with no row offset.
	 */
	private float correctionMicScale(int time, float scale) {
		float result = 0;
		if(scale == 0) {
			return 0.0f;
		}

		scale = scale - pitchDelta;
		MusicScaleScoreCriteria criteria = mScoreCriteria.getByTime(time);
		if(criteria == null) {
			return scale % MUSIC_STEP_COUNT;
		}
		int originScale = criteria.getOriginScale();

		int scaleDelta = originScale % 12;
		float diff = Math.abs(scaleDelta - scale % 12);
		if(scale >= originScale) {
			result = originScale + diff;
		} else {
			result = originScale - diff;
		}
		if(diff <= 3 * SCORE_PRICISION) {
			// 误差较小时，贴近标准音阶显示
			float offset = diff / 3 / 2;
			if(scale >= originScale) {
				result = originScale - mRelativeScaleDelta + offset;
			} else {
				result = originScale - mRelativeScaleDelta - offset;
			}
		} else {
			result =  result - mRelativeScaleDelta;
		}
		return result;
	}
	
	/**
	 * acquirePlayTime is polled by both the render and scoring threads; acquireVoiceScale only by
	 * the scoring thread.
	 */
	public interface DataFetcher {
		public int acquireVoiceScale();
		public int acquirePlayTime();
	}
	
	/**
	 * Subtracted from the sung scale before scoring and display.
	 */
	public void setPitchDelta(int delta) {
		ULog.out("PitchListener.OnChange:" + delta);
		pitchDelta = delta;
	}
	
	private int pitchDelta;
	
	/**
	 * 从assets中读取测试用的音高数据
	 * @param context
	 * @param sourceFile
	 * @return
	 */
	public static MusicScoreCriteria readTestFile(Context context, String sourceFile) {
		// Each line is "start duration scale" split on whitespace: "1000 250 52" gives the segment
		// 1000 to 1250 on scale 52. Only IOException is caught, so a malformed number throws
		// NumberFormatException out of the method.
		MusicScoreCriteria criteria = new MusicScoreCriteria();
        try {
    		AssetManager assetMgr = context.getResources().getAssets();
			InputStream in = assetMgr.open(sourceFile);
			BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
			try {
        	String nextLine = null;     
			while((nextLine = buffer.readLine()) != null){
			    String[] nextLineDatas = nextLine.split("\\s");
			    int start = Integer.parseInt(nextLineDatas[0]);
			    int end = Integer.parseInt(nextLineDatas[1]) + start;
			    int scale = Integer.parseInt(nextLineDatas[2]);
			    criteria.put(new MusicScaleScoreCriteria(start, end, scale));
		    }
			} finally {
				buffer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
        return criteria;
	}

	/**
	 * Subtracted from each origin scale to get its chart row; correctionMicScale uses it for the
	 * ball too.
	 */
	private int mRelativeScaleDelta;

	/**
	 * 计算音阶的最小值和最大值
	 */
	private ScaleInterval getMinAndMaxHz(MusicScoreCriteria data) {
		// Starts from the first segment, so data must not be empty; attachData rejects empty data
		// before this runs.
		ScaleInterval interval = new ScaleInterval(data.getFirst().getOriginScale(), data.getFirst().getOriginScale());
		for(MusicScaleScoreCriteria criteria : data.get()) {
			interval.min = criteria.getOriginScale() < interval.min ? criteria.getOriginScale() : interval.min;
			interval.max = criteria.getOriginScale() > interval.max ? criteria.getOriginScale() : interval.max;
		}
		return interval;
	}

	private ScaleInterval mScaleInterval;
	// 将音阶区间居中放到MUSIC_STEP_COUNT行内显示
	private void correctionMusicScoreCriteria(MusicScoreCriteria data) {
		mScaleInterval = getMinAndMaxHz(data);		
		// Pads the pitch range equally into 36 rows: min 40 and max 60 give (36 - 20) / 2 = 8 and
		// an offset of 32, so rows 8 to 28. A range wider than 36 gives negative padding, and rows
		// outside 1 to 36 fall off the chart.
		mRelativeScaleDelta = mScaleInterval.min - (MUSIC_STEP_COUNT - (mScaleInterval.max - mScaleInterval.min)) / 2;

		for(MusicScaleScoreCriteria criteria : data.get()) {
			criteria.setShowingScale(criteria.getOriginScale() - mRelativeScaleDelta);
		}
	}
		
	/**
	 * Lowest and highest origin scale of the attached data.
	 */
	private class ScaleInterval {
		 private int min;
		 private int max;
		 private ScaleInterval(int min, int max) {
			 this.min = min;
			 this.max = max;
		}
		 
	}
	

	private Lyric mLyric;
	
	/**
	 * @param isInvite true 为合唱, 此时只计算RIGHT位置的行， false, 单人演唱，所有行都计算分数
	 */
	public void attachData(MusicScoreCriteria criteria,  final Lyric lyric, boolean isInvite, String sentenceScore) {
        ULog.out("attachData:" + criteria);
        ULog.out("attachData:" + isInvite);

        // Empty or null data is ignored and leaves the previous data, lyric and listeners in
        // place.
        if(criteria == null || criteria.datas == null || criteria.datas.size() == 0) {
			return;
		}

		mScoreCriteria = criteria;

        this.mLyric = lyric;
        
        // Order matters here. calcLineOver reads mScoreCriteria and the lyric, so lyric must be
        // non-null. isInvite must be set before attachSentenceScore checks it. Chart rows are
        // computed before the slice so the slice's zeroed rows are not overwritten.
        mLineCalculator.setListener(mScoreCalculator);
        mLineCalculator.calcLineOver();
        mLineCalculator.isInvite = isInvite;
        mScoreSingleLineRecorder.attachSentenceScore(sentenceScore);
        correctionMusicScoreCriteria(criteria);
        criteriaSlice(criteria);
        // Shows the starting score, which includes invite scores, and clears any sentence grade on
        // the score views.
        notifyScoreListeners(new NotifyScoreRunnable() {
			public void run(ScoreListener l) {
				l.onAddScore(mScoreSingleLineRecorder.getUserScore(), 0);
				l.onSentenceAchievement(SentenceAchievement.NULL, 0, -1.0f);
			}			
		});	
	}
	
	/**
	 * Segments lying completely outside the slice get row 0, which getVertices places just below
	 * the bottom edge; segments that touch the slice keep their row.
	 */
	private void criteriaSlice(MusicScoreCriteria criteria) {
		if(criteria == null || criteria.datas == null || criteria.datas.size() == 0) {
			return;
		}
		if(startTime <= 0 && endTime <= 0) {
			return;
		}
		for(MusicScaleScoreCriteria next : criteria.datas) {
			ULog.out("ScoreTextureView.setSlice:next=" + next);
			if(next.endTime < startTime || next.startTime > endTime) {
				next.showingScale = 0;
				ULog.out("ScoreTextureView.setSlice:next out of time interval!");
			}
		}
	}
	
	public MusicScoreCriteria getData() {
		return mScoreCriteria;
	}
	
	/**
	 * Same "start duration scale" format as readTestFile, with every segment shifted by one
	 * correction taken from the first line. Example with the first start at 5000: currentPlayTime
	 * 5100 gives delta 100 and a shift of 150; 4000 gives 0; 6000 keeps 180. Lines that fail to
	 * parse are skipped, and if the first one fails the line counter has already moved on, so the
	 * shift stays 180.
	 */
	public static MusicScoreCriteria parse(String criteriaInfo, long currentPlayTime) {
		MusicScoreCriteria criteria = new MusicScoreCriteria();
        try {
    		BufferedReader buffer = new BufferedReader(new StringReader(criteriaInfo));
        	String nextLine = null;  
        	int line = 0;
        	// 根据第一行与currentPlayTime的差值修正时间偏移
        	int correctionTime = CORRECTION_TIME;
        	while((nextLine = buffer.readLine()) != null){
        		line++;
			    String[] nextLineDatas = nextLine.split("\\s");
				try {
					int start = Integer.parseInt(nextLineDatas[0]);
					int end = Integer.parseInt(nextLineDatas[1]) + start;
					int scale = Integer.parseInt(nextLineDatas[2]);
					if(line == 1) {
						int delta = (int) (currentPlayTime - start);
						if(delta > 0 && delta < correctionTime) {
							correctionTime = delta + 50;
						} else if(delta <= 0) {
							correctionTime = 0;
						}
						ULog.out("修正时间:" + correctionTime);
					}
					criteria.put(new MusicScaleScoreCriteria(start + correctionTime, end + correctionTime, scale));
				}catch (Exception e){
				}
		    }
		} catch (IOException e) {
			e.printStackTrace();
		}
        return criteria;
	}

}
