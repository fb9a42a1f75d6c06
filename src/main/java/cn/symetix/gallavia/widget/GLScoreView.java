package cn.symetix.gallavia.widget;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLUtils;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.realtime.RecordMusicFragment2;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.lyric.Lyric;
import com.garretra.kshare.lyric.Sentence;
import com.garretra.kshare.utils.ULog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The drawing pass runs on the UI thread and ScoreCalculator on its own thread; both use mEnd, the
 * note cursor inside mScoreCriteria, the hit records and the per-line scores. mScoreThreadStopped
 * is volatile, and the score map and hit Vector are synchronized collections.
 */
public class GLScoreView extends RelativeLayout {
    /**
     * Covers the chart with the same cropped background. surfaceGone shows it when the song ends
     * and noDelayStart hides it again; it is added after mScoreView, so it draws above it.
     */
    View cover;
    /**
     * Slice bounds in play-time milliseconds, set by setSlice. When either is positive, notes
     * outside are hidden, samples outside score nothing and getTotalScore counts only lines that
     * overlap the slice.
     */
    public long endTime;
    public long startTime;
    /**
     * Default delay in ms that parse adds to every note; parse may lower it from the first note's
     * timing.
     */
    private static final int CORRECTION_TIME = 180;
    /**
     * Ids for the child widgets, used by RelativeLayout rules such as RIGHT_OF, BELOW and ABOVE
     * and by findViewById in prepareWidghts; they must differ from each other and from any other
     * child id.
     */
    private static final int ID_ACHIEVEMENT_COUNT_CONTAINNER = 996;
    private static final int ID_ACHIEVEMENT_SCORE_NUMBER = 998;
    private static final int ID_ACHIEVEMENT_TIP = 997;
    protected static final int ID_BOTTOM_LINE = 1000;
    private static final int ID_FADING_BG = 994;
    private static final int ID_FLOATING_BALL_CONTAINER = 995;
    private static final int ID_TIME_LINE = 999;
    protected static final int ID_TOP_LINE = 1001;
    /**
     * Pitch steps across the chart height. One step is height/36 pixels, and a bar of showing
     * scale s has its top at height - s*height/36, so scale 0 sits below the bottom edge and scale
     * 36 at the top.
     */
    public static final int MUSIC_STEP_COUNT = 36;
    /**
     * calcScore and correctionMicScale accept a modulo-12 pitch distance up to SCORE_PRICISION *
     * SCORE_LEVEL_COUNT, that is 1.332 * 3 = 3.996.
     */
    private static final int SCORE_LEVEL_COUNT = 3;
    private static final float SCORE_PRICISION = 1.332f;
    private static final String TAG = "GLScoreView";
    /**
     * Durations in ms handed to AnimatorHelper for the achievement widgets and the hit background.
     */
    private static final int TIME_ACHIEVEMENT_FADING = 300;
    private static final int TIME_ACHIEVEMENT_SHOWING = 2000;
    private static final int TIME_FADING_BG = 300;
    /**
     * Milliseconds of song shown across the whole width. TIME_PLAYED_WIDTH of them lie left of the
     * time line, so the line sits at a quarter of the width and the visible window is curTime-1000
     * to curTime+3000.
     */
    protected static final int TIME_FULL_WIDTH = 4000;
    protected static final int TIME_PLAYED_WIDTH = 1000;
    /**
     * RGBA floats in 0..1, in the order glColor4f takes them; canvasDrawMusicHz turns them into an
     * ARGB int with the last entry as alpha.
     */
    private static final float[] SCOREVIEW_STEP_COLOR = new float[]{0.6784f,
            0.6784f, 0.6784f, 1f};
    private static final float[] SCOREVIEW_STEP_HIT_COLOR = new float[]{1f, 0.3019f,
            0.3412f, 1f};
    /**
     * Minimum play-time gap in ms between two scoring samples; below it the scoring thread sleeps
     * 50 ms and looks again.
     */
    private static final int TIME_SCORE_SAMPLING =100;
    private static final int WIDTH_TIME_LINE = 1;
    /**
     * (int) 1.0f * 255 is 255 after the mask, so the line color is fully opaque.
     */
    private static final int COLOR_TIME_LINE = Color.argb((int) 1.0f * 255 & 0xff, 96, 126, 136);
    private static final int SCOREVIEW_BG = R.drawable.app_bg_small;
    /**
     * Values of attribute index 0. getScoreViewHeight treats only MINI specially, so NORMAL and
     * BIG give the same height.
     */
    private static final int HEIGHT_SIZE_MINI = 0x01;
    private static final int HEIGHT_SIZE_NORMAL = 0x02;
    private static final int HEIGHT_SIZE_BIG = 0x03;
    /**
     * Reference notes from attachData. While null, the drawing pass shows only the background and
     * the scoring thread keeps looping without scoring.
     */
    protected MusicScoreCriteria mScoreCriteria = null;
    private ScoreCalculator mScoreCalculator = new ScoreCalculator();
    private List<ScoreListener> mScoreListener = new ArrayList<ScoreListener>();
    private List<SoundListener> mSoundListener = new ArrayList<SoundListener>();
    /**
     * Offset from original to showing scale, computed by correctionMusicScoreCriteria;
     * correctionMicScale subtracts the same value so the mic pitch lands on the same rows as the
     * bars.
     */
    private int mRelativeScaleDelta;
    private ScaleInterval mScaleInterval;
    private ScoreSingleLineRecorder mScoreSingleLineRecorder = new ScoreSingleLineRecorder();
    protected LineCalculator mLineCalculator = new LineCalculator();
    /**
     * Shift set by setPitchDelta and subtracted from the raw voice scale before it is compared
     * with a note, both in calcScore and in correctionMicScale.
     */
    private int pitchDelta;
    /**
     * Set from toEnd on each live frame and cleared when a scoring run starts; while true the
     * drawing pass draws only the background.
     */
    protected boolean mEnd = false;
    protected boolean mPaused = false;
    /**
     * A Thread can be started once, so reset and seekTo replace this with a new Thread around a
     * new ScoreCalculator; noDelayStart swallows the exception from starting one twice.
     */
    protected Thread mScoreThread = new Thread(mScoreCalculator);
    protected HitRecorder mHitCalculator = new HitRecorder();
    /**
     * Bar drawables. They are built from the color arrays on the first draw unless setHitDrawable
     * or setMusicDrawable supplied one, and are reused for every bar after that.
     */
    private Drawable hit_draw =null;
    private Drawable music_draw = null;
    private int music_out_color = 0;
    protected FloatBallView float_ball_view;

    protected AnimatorHelper floatBallHelper;
    protected DataFetcher mFetcher;
    private ScoreViewCallback callback;
    protected FloatBuffer bgVertexBuffer;
    protected FloatBuffer bgCoordBuffer;
    protected BitmapDrawable backgroudBp;
    /**
     * Frame timing for the drawing pass: the play time last drawn, the wall-clock ms when that
     * play time was first seen, and the play time frozen by pause().
     */
    long lastDrawTime = 0;
    long lastSystemtime =0;
    long pauseTime =0;
    private Lyric mLyric;
    protected AnimatorHelper mAnimatorHelper = new AnimatorHelper(this, 1000);
    /**
     * From attribute index 1; when true the constructor does not call prepareSurface.
     */
    private boolean noCallPrepare = false;
    private int mHeightSize = HEIGHT_SIZE_NORMAL;
    protected View mScoreView;
	/**
	 * When this fragment has a non-null replace_seg, calcAchi and AchievementScoreView use that
	 * segment's values instead of the recorder's own scores.
	 */
	RecordMusicFragment2 fag;
    public void setRecordFragment(RecordMusicFragment2 fag) {
		this.fag = fag;
	}
    protected float[] getStepColor() {
        return SCOREVIEW_STEP_COLOR;
    }

    protected int getTimeLineColor() {
        return COLOR_TIME_LINE;
    }

    public GLScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by position in the GLScoreView styleable array: index 1 is the skip
        // flag and index 0 the height size, defaulting to normal.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GLScoreView);
        noCallPrepare = a.getBoolean(1, false);
        mHeightSize = a.getInt(0, HEIGHT_SIZE_NORMAL);
        ULog.d(TAG, "GLScoreView: " + noCallPrepare);
        // If skipped here, prepareSurface must run before start or seekTo, since it creates
        // mScoreView, which noDelayStart and canvasDrawMusicHz dereference.
        if (!noCallPrepare) {
            prepareSurface();
        }
    }

    /**
     * Formats entries 0..7 as four (x, y) pairs, the layout getVertices returns; a shorter array
     * throws ArrayIndexOutOfBoundsException.
     */
    public String getVerticeToString(float[] vertices) {
        return String.format(
                "(%f, %f), (%f, %f), (%f, %f), (%f, %f)",
                vertices[0], vertices[1], vertices[2], vertices[3],
                vertices[4], vertices[5], vertices[6], vertices[7]);
    }

    /**
     * 获取状态间的连接线Buffer
     *
     */
    protected FloatBuffer getBuffer(List<MusicScaleScoreCriteria> xy, int curTime) {
        return getBuffer(xy, curTime, null);
    }

    /**
     * 获取状态间的连接线Buffer
     *
     */
    protected FloatBuffer getBuffer(List<MusicScaleScoreCriteria> xy, int curTime,
                                    List<Float> logBuffer) {
        // Each note yields 4 vertices of 2 floats, so 8 floats of 4 bytes, 32 bytes per note. GL10
        // pointer calls read from a direct buffer in native byte order.
        int bytes = xy.size() * 8 * 4;
        ByteBuffer vbb = ByteBuffer.allocateDirect(bytes);
        vbb.order(ByteOrder.nativeOrder());
        FloatBuffer result = vbb.asFloatBuffer();
        vbb.clear();
        for (MusicScaleScoreCriteria scale : xy) {
            float[] vertices = getVertices(scale.startTime, scale.endTime,
                    scale.getShowingScale(), curTime);
            result.put(vertices);
            // When a log list is given, the same floats are appended to it in order, 8 per note.
            if (logBuffer != null) {
                for (float vertice : vertices) {
                    logBuffer.add(vertice);
                }
            }
        }

        // flip sets the limit to the floats written and rewinds to 0, so GL reads from the first
        // vertex.
        result.flip();
        return result;
    }


    protected float[] getBuffer2(List<MusicScaleScoreCriteria> xy, int curTime) {
        // Same vertices as getBuffer but in a plain array, 8 floats per note written from index 0
        // in list order.
        float[] result = new float[xy.size() * 8 * 4];
        int i = 0;
        for (MusicScaleScoreCriteria scale : xy) {
            float[] vertices = getVertices(scale.startTime, scale.endTime,
                    scale.getShowingScale(), curTime);
            for (float vertice : vertices) {
                result[i++] = vertice;
            }
        }
        return result;
    }
    
    
    protected FloatBuffer getHitBuffer(List<String> xy, int curTime) {
        return getHitBuffer(xy, curTime, null);
    }

    /**
     * 获取命中点Buffer，绘制命中点
     *
     */
    protected FloatBuffer getHitBuffer(List<String> xy, int curTime, List<Float> logBuffer) {
        // Room is made for every record, but skipped records write nothing, so flip leaves the
        // limit at the floats actually written.
        int bytes = xy.size() * 8 * 4;
        ByteBuffer vbb = ByteBuffer.allocateDirect(bytes);
        vbb.order(ByteOrder.nativeOrder());
        FloatBuffer result = vbb.asFloatBuffer();
        vbb.clear();
        for (String data : xy) {
            // Blank entries and the literal text "null" are skipped before any parsing.
            if (TextUtils.isEmpty(data) || "null".equals(data)) {
                continue;
            }
            // A record that still reads "start&&hz&&" has no end yet and is skipped; one with an
            // end but no "!!!" is drawn up to its current end.
            if (!mHitCalculator.isRecordEnd(data)) {
                continue;
            }
            float[] vertices = getVertices(mHitCalculator.getStart(data),
                    mHitCalculator.getEnd(data), mHitCalculator.getHz(data), curTime);
            result.put(vertices);
            if (logBuffer != null) {
                for (float vertice : vertices) {
                    logBuffer.add(vertice);
                }
            }
        }

        result.flip();
        return result;
    }

    /**
     * Canvas counterpart of getHitBuffer: each record that has an end becomes a note spanning the
     * hit, kept in record order.
     */
    protected List<MusicScaleScoreCriteria> getHitBuffer2(List<String> xy, int curTime) {
    	 List<MusicScaleScoreCriteria> msList = new LinkedList<MusicScaleScoreCriteria>();
        for (String data : xy) {
            if (TextUtils.isEmpty(data) || "null".equals(data)) {
                continue;
            }
            if (!mHitCalculator.isRecordEnd(data)) {
                continue;
            }
            MusicScaleScoreCriteria ms = new MusicScaleScoreCriteria(mHitCalculator.getStart(data),
                    mHitCalculator.getEnd(data), mHitCalculator.getHz(data));
            // The record already holds a showing scale (HitRecorder stores getShowingScale), which
            // the constructor puts in originScale; copying it across keeps the bar on the row it
            // was hit on instead of shifting it by mRelativeScaleDelta again.
            ms.setShowingScale(ms.getOriginScale());
            msList.add(ms);
        }
        return msList;
    }
    /**
     * Does nothing without a background bitmap or when gl is null, as in the call from
     * prepareSurface.
     */
    protected void glInitBg(GL10 gl) {
        if (backgroudBp == null || gl == null) {
            return;
        }
        // 4 vertices of 3 floats at 4 bytes is 48 bytes, covering clip space from -1 to 1 as a
        // triangle strip: bottom-left, top-left, bottom-right, top-right.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * 4 * 3);
        byteBuffer.order(ByteOrder.nativeOrder());
        bgVertexBuffer = byteBuffer.asFloatBuffer();
        float[] vertices = {
                -1.0f, -1.0f, 0.0f,
                -1.0f, 1.0f, 0.0f,
                1.0f, -1.0f, 0.0f,
                1.0f, 1.0f, 0.0f,
        };
        bgVertexBuffer.put(vertices);
        bgVertexBuffer.position(0);

        ByteBuffer cbb = ByteBuffer.allocateDirect(4 * 2 * 4);
        cbb.order(ByteOrder.nativeOrder());
        bgCoordBuffer = cbb.asFloatBuffer();
        // Texture t runs opposite to clip-space y (the vertex at y -1 gets t 1), since bitmap rows
        // are stored from the top.
        bgCoordBuffer.put(new float[]{
                0f, 1f,
                0f, 0f,
                1f, 1f,
                1f, 0f
        });
        bgCoordBuffer.position(0);
        // Uploads the bitmap into texture name 0, the name glDrawBg binds.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
                GL10.GL_LINEAR);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, backgroudBp.getBitmap(), 0);
    }

    /**
     * Draws nothing until glInitBg has built both buffers; vertices here have 3 components,
     * matching glInitBg.
     */
    protected void glDrawBg(GL10 gl) {
        if (bgVertexBuffer == null || bgCoordBuffer == null) {
            return;
        }
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, bgVertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, bgCoordBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * 绘制音阶，Canvas 进行渲染
     */
    protected void canvasDrawMusicHz(Canvas gl, List<MusicScaleScoreCriteria> xy, int curTime, boolean hit) {
    	// Any exception, for instance from mScoreView being null or from a list changing size, is
    	// logged and ends this pass without reaching onDraw.
    	try {
    	if (hit) { // 绘制得分点
    		if (hit_draw == null) {
    			// Each float is scaled by 255 and truncated. The array's last entry becomes alpha
    			// and the first three become red, green and blue, whatever the local names say.
    			float[] hitColor = SCOREVIEW_STEP_HIT_COLOR;
        		int aa = (int)(255f * hitColor[0]) & 0xff;
        		int ss = (int)(255f * hitColor[1]) & 0xff;
        		int dd = (int)(255f * hitColor[2]) & 0xff;
        		int ff = (int)(255f * hitColor[3]) & 0xff;
        		int tcolo = Color.argb(ff, aa, ss, dd);
        		hit_draw = new ColorDrawable(tcolo);
    		}
    	} else {
			if (music_draw == null) {
				float[] music = this.getStepColor();
				int aa = (int) (255f * music[0]) & 0xff;
				int ss = (int) (255f * music[1]) & 0xff;
				int dd = (int) (255f * music[2]) & 0xff;
				int ff = (int) (255f * music[3]) & 0xff;
				int tcolo = Color.argb(ff, aa, ss, dd);
				music_draw = new ColorDrawable(tcolo);
			}
    	}
    	// Bars are laid out from the child view's size, not from GLScoreView's.
    	int sW = mScoreView.getWidth();
    	int sH = mScoreView.getHeight();
    	Drawable draw = hit?hit_draw:music_draw;
    	for (int i = 0; i < xy.size(); i++) {
    		
			MusicScaleScoreCriteria s = xy.get(i);

			int sX = s.startTime;
			int eX = s.endTime;
			// scale * sH is computed before dividing by 36, in integers. Scale 0, used for
			// notes outside the slice, puts the bar below the view.
			int top = sH - s.getShowingScale() * sH / MUSIC_STEP_COUNT;
			// x = (noteTime - curTime + 1000) * width / 4000. Example: width 800, curTime 10000
			// and a note 10500-11000 give left 300 and right 400; with height 360 and scale 18 the
			// bar spans y 180 to 190.
			float t =  (sX - curTime + TIME_PLAYED_WIDTH) * sW / (float) TIME_FULL_WIDTH;
			float b =  (top);
			float w = (eX - curTime + TIME_PLAYED_WIDTH) * sW / (float) TIME_FULL_WIDTH;
			// Bar height is one step, height/36 in integer division, measured down from the top.
			float h =  (sH / MUSIC_STEP_COUNT + b);
			draw.setBounds((int)t, (int)b, (int)w, (int)h);
			draw.draw(gl);
		}
        } catch (Exception e) {
        	ULog.e("EntryLog", e);
        }
    }
    
    /**
     * Replaces the drawable used for unhit bars; passing null makes the next draw rebuild it from
     * getStepColor.
     */
    public void setMusicDrawable(Drawable music_draw) {
		this.music_draw = music_draw;
	}
    /**
     * Replaces the drawable for hit bars; null makes the next draw rebuild it from
     * SCOREVIEW_STEP_HIT_COLOR.
     */
    public void setHitDrawable(Drawable hit_draw) {
		this.hit_draw = hit_draw;
	}
    public void setMusicOutColor(int music_out_color) {
		this.music_out_color = music_out_color;
	}    

    /**
     * 绘制音阶，OpenGL 进行渲染
     */
    protected void glDrawMusicHz(GL10 gl, FloatBuffer buffer, int size, boolean hit) {
        // Binds texture name 1 and sets the bar color; the hit color replaces the step color when
        // hit is true.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 1);
        float[] stepColor = getStepColor();
        gl.glColor4f(stepColor[0], stepColor[1], stepColor[2], stepColor[3]);
        if (hit) {
            gl.glColor4f(SCOREVIEW_STEP_HIT_COLOR[0], SCOREVIEW_STEP_HIT_COLOR[1], SCOREVIEW_STEP_HIT_COLOR[2], SCOREVIEW_STEP_HIT_COLOR[3]);
        }
        // size counts vertices. Each group of 4 (l-b, l-t, r-b, r-t from getVertices) is drawn as
        // triangles i..i+2 and i+1..i+3, which together fill the bar.
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, buffer);

        for (int i = 0; i < size; i += 4) {
            gl.glDrawArrays(GL10.GL_TRIANGLES, i, 3);
            gl.glDrawArrays(GL10.GL_TRIANGLES, i + 1, 3);
        }

    }

    public void setScoreViewCallback(ScoreViewCallback callback) {
        this.callback = callback;
    }

    protected void clear(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    }

    /**
     * The song is over once time passes the last note's end by the played width plus 64 ms; a last
     * note ending at 60000 ends the song at 61064. On that call the cover is posted to show and
     * sound listeners get onSoundEnd. The drawing pass stores the result in mEnd and stops calling
     * this until a new scoring run clears it. At least one note is needed.
     */
    protected boolean toEnd(final int time) {
        if (time >= mScoreCriteria.getLast().endTime + TIME_PLAYED_WIDTH + 64) {
        	 post(new Runnable() {

                 @Override
                 public void run() {
                	 surfaceGone();
                 }
             });
           notifySoundListeners(new NotifySoundRunnable() {
                @Override
                public void run(SoundListener listener) {
                    listener.onSoundEnd(time);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Stores the bounds and hides notes outside them. Notes hidden by an earlier slice keep scale
     * 0 until attachData recomputes every showing scale, and a total already cached by
     * getTotalScore stays as it is.
     */
    public void setSlice(long start, long end){
    	this.startTime = start;
    	this.endTime = end;
    	criteriaSlice(mScoreCriteria);
    	ULog.out("GLScoreView.setSlice:startTime="+startTime + ",endTime=" + endTime+",mScoreCriteria="+mScoreCriteria);
    }
    /**
     * Active when either bound is positive, so start 0 with a positive end still counts as a
     * slice.
     */
    private boolean isSlice(){
    	if(startTime > 0 || endTime > 0){
    		return true;
    	}else{
    		return false;
    	}
    }
    /**
     * 获取总分
     */
    public float getTotalScore() {
        if (mScoreSingleLineRecorder != null) {
            return mScoreSingleLineRecorder.getTotalScore();
        }
        return 0;
    }

    /**
     * 获取用户得分
     */
    public float getUserScore() {
        if (mScoreSingleLineRecorder != null) {
            return mScoreSingleLineRecorder.getUserScore();
        }
        return 0;
    }

    /**
     * 通知 SoundListener 的 UI 界面，切换到主线程进行 UI 更新
     *
     */
    private void notifySoundListeners(final NotifySoundRunnable run) {
        if (mSoundListener == null || mSoundListener.size() == 0) {
            return;
        }
        // Listeners implementing SoundListenerInGLThread run at once on the calling thread,
        // normally the scoring thread, so they get events in order without delay. All others are
        // gathered into one Runnable posted to the UI thread, so they run after the inline ones,
        // in list order.
        final List<Runnable> runs = new ArrayList<Runnable>();
        for (final SoundListener listener : mSoundListener) {
            if (listener instanceof SoundListenerInGLThread) {
                run.run(listener);
                continue;
            }
            runs.add(new Runnable() {

                @Override
                public void run() {
                    run.run(listener);
                }
            });
        }
        if (runs.size() > 0) {
            post(new Runnable() {

                @Override
                public void run() {
                    for (Runnable r : runs) {
                        r.run();
                    }
                }
            });
        }
    }

    /**
     * The loop itself is posted, so every score listener runs on the UI thread and the list is
     * read when the Runnable runs. Null entries, which prepareWidghts adds when findViewById finds
     * no view, are skipped.
     */
    private void notifyScoreListeners(final NotifyScoreRunnable run) {
        if (mScoreListener == null || mScoreListener.size() == 0) {
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                for (ScoreListener listener : mScoreListener) {
                    if (listener == null) continue;
                    run.run(listener);
                }
            }
        });
    }
    
	/**
	 * Waits TIME_PLAYED_WIDTH (1000 ms) before calling noDelayStart.
	 */
	public void start() {
		postDelayed(new Runnable() {

			@Override
			public void run() {
				noDelayStart();
			}
		}, TIME_PLAYED_WIDTH);
	}

    /**
     * Unpauses, shows the chart, hides the end cover, then starts the scoring thread. Starting a
     * Thread that has already been started throws IllegalThreadStateException, which is caught, so
     * a second call without reset or seekTo leaves the running thread alone.
     */
    public void noDelayStart() {
        play();
        mScoreView.setVisibility(VISIBLE);
        if(cover != null && cover.getVisibility() != INVISIBLE){
        	cover.setVisibility(INVISIBLE);
        }
        try {
            mScoreThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by close and cleared by show; while set, reStart returns at once.
     */
    protected boolean isClosed = false;

    /**
     * Instead of hide.
     */
    @Deprecated
    public void close() {
        // Marks the view closed, ends the scoring run through reset and animates this view and the
        // float ball to 0 alpha; show undoes it.
        isClosed = true;
        reset();
        mAnimatorHelper.updateProp(new AnimatorHelper.PropHolder("alpha", getAlpha(), 0f));
        if (floatBallHelper != null) {
            floatBallHelper.updateProp(new AnimatorHelper.PropHolder("alpha", getAlpha(), 0f));
        }
    }

    /**
     * Animates both views toward 0 alpha and sets this view GONE; the scoring thread is not
     * stopped and isClosed is left untouched.
     */
    public void hide() {
        mAnimatorHelper.updateProp(new AnimatorHelper.PropHolder("alpha", getAlpha(), 0f));
        if (floatBallHelper != null) {
            floatBallHelper.updateProp(new AnimatorHelper.PropHolder("alpha", getAlpha(), 0f));
        }
        this.setVisibility(View.GONE);
    }

    /**
     * Clears isClosed, animates both views to full alpha and, unless paused, schedules start(); a
     * scoring thread that is already running is left as it is.
     */
    public void show() {
        isClosed = false;
        mAnimatorHelper.updateProp(new AnimatorHelper.PropHolder("alpha", getAlpha(), 1f));
        if (floatBallHelper != null) {
            floatBallHelper.updateProp(new AnimatorHelper.PropHolder("alpha", getAlpha(), 1f));
        }
        if (!mPaused ) {
            start();
        }
        this.setVisibility(View.VISIBLE);
    }

    /**
     * Judged by alpha alone, so a GONE view whose alpha is above 0 still reports true.
     */
    public boolean isVisible() {
        return getAlpha() > 0;
    }

    /**
     * Clears the per-line scores and hit bars, replaces the scoring thread and starts it again
     * after the usual delay. Does nothing while closed.
     */
    public void reStart() {
        if (isClosed) {
            return;
        }
        mScoreSingleLineRecorder.reset();
        reset();
        start();
    }

    /**
     * Freezes the drawing at the last drawn play time. Only the drawing pass reads mPaused, so the
     * scoring thread keeps sampling.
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
     * Steps: freeze drawing, clear hit bars, and stop the old scoring run. Then prepare a new run
     * that ignores samples until play time reaches position, and drop RIGHT-position line scores
     * from the line at position onward. Drawing and scoring then restart at once, and listeners
     * get a miss, an end and a zero score so the widgets return to rest.
     */
    public void seekTo(long position) {
    	ULog.out("onDrawFrame.seekTo:"+position);	
        pause();
        mHitCalculator.reset();
        mScoreCalculator.stopSelf();
        mScoreCalculator = new ScoreCalculator();
        mScoreCalculator.seekTo((int)position);
        mScoreSingleLineRecorder.seekTo((int)position);
        mScoreThread = new Thread(mScoreCalculator);
        // noDelayStart calls play, so the pause above lasts only for the steps in between.
        noDelayStart();
        notifySoundListeners(new NotifySoundRunnable() {
            @Override
            public void run(SoundListener listener) {
                listener.onSoundMiss(0);
            }
        });
        notifySoundListeners(new NotifySoundRunnable() {
            @Override
            public void run(SoundListener listener) {
                listener.onSoundEnd(0);
            }
        });
        notifyScoreListeners(new NotifyScoreRunnable() {
            @Override
            public void run(ScoreListener listener) {
                try {
                    listener.onAddScore(0, mScoreSingleLineRecorder.getUserScore(), 0);
                    listener.onSentenceAchievement(0, ScoreListener.SentenceAchievement.NULL, 0, -1, 0, -1);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Ends the current scoring run, prepares a new unstarted thread, clears hit bars and resets
     * listeners with a miss, an end and a zero score. Per-line scores stay, since reStart clears
     * them itself first. Does nothing before attachData.
     */
    public void reset() {
        if (mScoreCriteria == null) return;
        mScoreCalculator.stopSelf();
        mScoreCalculator = new ScoreCalculator();
        mScoreThread = new Thread(mScoreCalculator);
        mHitCalculator.reset();
        notifySoundListeners(new NotifySoundRunnable() {
            @Override
            public void run(SoundListener listener) {
                listener.onSoundMiss(0);
            }
        });
        notifySoundListeners(new NotifySoundRunnable() {
            @Override
            public void run(SoundListener listener) {
                listener.onSoundEnd(0);
            }
        });
        notifyScoreListeners(new NotifyScoreRunnable() {
            @Override
            public void run(ScoreListener listener) {
                try {
                    listener.onAddScore(0, mScoreSingleLineRecorder.getUserScore(), 0);
                    listener.onSentenceAchievement(0, ScoreListener.SentenceAchievement.NULL, 0, -1, 0, -1);
                }
                catch(Exception e ){
                }
            }
        });
    }

    /**
     * Stops the scoring loop at its next check and drops the lyric and all listeners; later events
     * reach no listener.
     */
    public void onDestroy() {
        mScoreCalculator.stopSelf();
        mLyric = null;
        mScoreListener.clear();
        mSoundListener.clear();
    }

    /**
     * scoreview_height_mini for MINI, otherwise scoreview_height.
     */
    private float getScoreViewHeight() {
        float scoreViewHeight = getResources().getDimension(R.dimen.scoreview_height);
        if (mHeightSize == HEIGHT_SIZE_MINI) {
            scoreViewHeight = getResources().getDimension(R.dimen.scoreview_height_mini);
        }
        return scoreViewHeight;
    }
    /**
     * Crops the drawable to the band this view covers, scaled from app height to bitmap height.
     * With app height 1920, title height 120, view height 360 and a 960-pixel bitmap, rows 60 to
     * 240 are kept. Only BitmapDrawable resources are used, and the cover keeps the drawable it
     * was given earlier.
     */
    public void setBackground(int pid){
    	 Context	context=getContext();
         Drawable	d=context.getResources().getDrawable(pid);
         if(d!=null && d instanceof BitmapDrawable) {
             BitmapDrawable	bpd=(BitmapDrawable)d;
             Bitmap		bp=bpd.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
             int  height = DisplayUtils.getAppHeight(context);
             float scoreViewTitleHeight = getResources().getDimension(R.dimen.scoreview_title_height);
             float scoreViewHeight = getScoreViewHeight();
             int t = (int) ((scoreViewTitleHeight / (float) height) * bp.getHeight());
             int r = bp.getWidth();
             int b = (int) ((scoreViewHeight / (float) height) * bp.getHeight());
             // createBitmap throws IllegalArgumentException when t + b exceeds the bitmap height.
             bp = Bitmap.createBitmap(bp, 0, t, r, b);
         	backgroudBp=new BitmapDrawable(bp);
         }
    }
    /**
     * Builds the drawing child, the optional background and cover, then defers the widgets to the
     * message queue. Each call adds another set of children, so it runs once per view.
     */
    public void prepareSurface() {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4.0f);
        mScoreView = new View(getContext()){
        	@Override
        	protected void onDraw(Canvas canvas) {
        		// Scheduling the next frame first keeps the chart redrawing continuously,
        		// including on frames that return early below.
        		this.postInvalidate();
        		if(this.getVisibility() != View.VISIBLE){
        			return;
        		}
        		if(backgroudBp!=null){
        			backgroudBp.setBounds(0, 0, this.getWidth(), this.getHeight());
        			backgroudBp.draw(canvas);
        		}
        		
        		// Without a fetcher or notes, or after the song has ended, only the background is
        		// drawn.
        		if(mFetcher == null){
        			return ;
        		}else if(mScoreCriteria == null){
        			return;
        		}
        		else if(mEnd){
        			return ;
        		}else if(mPaused){
        			// Paused: bars are drawn at the frozen time and hit bars are not.
        			// lastSystemtime is refreshed on every paused frame, so after resuming the
        			// extrapolation below counts only from the latest frame.
        			int tt = (int) pauseTime;
					List<MusicScaleScoreCriteria> arr = mScoreCriteria.getByTime(	tt-TIME_PLAYED_WIDTH,tt-TIME_PLAYED_WIDTH+ TIME_FULL_WIDTH);
					if(arr == null || arr.size() == 0){
						return;
					}
					canvasDrawMusicHz(canvas, arr, (int) tt, false);
					lastDrawTime = tt;
					lastSystemtime = System.currentTimeMillis();
        		}else {
        			// Play time from the fetcher may update less often than frames. When it has
        			// not changed, the wall-clock time since it last changed is added: fetcher
        			// 5000 seen at wall 100000 and still 5000 at wall 100016 gives curTime 5016.
        			int curTime = mFetcher.acquirePlayTime();
        			if(lastDrawTime != curTime){
        				lastDrawTime = curTime;
        				lastSystemtime = System.currentTimeMillis();
        			}else if(lastSystemtime>0){
        				curTime += (System.currentTimeMillis()-lastSystemtime);
        			}
        			// Checked before drawing, so the frame that ends the song still draws its
        			// bars.
        			mEnd = 	toEnd(curTime);
        			// Window from 1000 ms before curTime to 3000 ms after, the span the width
        			// covers.
        			List<MusicScaleScoreCriteria> arr = mScoreCriteria.getByTime(	curTime-TIME_PLAYED_WIDTH,curTime-TIME_PLAYED_WIDTH+ TIME_FULL_WIDTH);
        			// No notes in the window means no reference bars and also no hit bars on this
        			// frame.
        			if(arr == null || arr.size() == 0){
        				return;
        			}
        			canvasDrawMusicHz(canvas, arr, (int) curTime , false);
        			// getRecords returns a copy of the hit list, so the scoring thread can keep
        			// changing it while this frame draws.
        			List<String> list_hit = mHitCalculator.getRecords();
        			if(list_hit == null || list_hit.size() == 0){
        				return;
        			}
        			try {
						List<MusicScaleScoreCriteria> list = getHitBuffer2(list_hit, (int) curTime);
						canvasDrawMusicHz(canvas, list, (int) curTime, true);
					} catch (ConcurrentModificationException ex) {
						
					}
        		}
        	}
        };
        // Crops app_bg_small the same way setBackground does and uses the result both behind the
        // bars and for the cover, which starts invisible.
        if (enableBg()) {
            Bitmap		bp=null;
            bp=BitmapFactory.decodeResource(this.getResources(), SCOREVIEW_BG).copy(Bitmap.Config.ARGB_8888, true);
            int  height = DisplayUtils.getAppHeight(getContext());
            float scoreViewTitleHeight = getResources().getDimension(R.dimen.scoreview_title_height);
            float scoreViewHeight = getScoreViewHeight();
            int t = (int) ((scoreViewTitleHeight / (float) height) * bp.getHeight());
            int r = bp.getWidth();
            int b = (int) ((scoreViewHeight / (float) height) * bp.getHeight());
            bp = Bitmap.createBitmap(bp, 0, t, r, b);
        	backgroudBp=new BitmapDrawable(bp);
        	cover = new View(this.getContext());
        	cover.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            cover.setBackground(backgroudBp);
            cover.setVisibility(INVISIBLE);
        }
        // Children added later draw on top: the chart, then the cover, then the widgets from
        // prepareWidghts.
        mScoreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mScoreView);
        if(cover != null){
        	addView(cover);
        }
        // Hidden until noDelayStart makes it visible.
        mScoreView.setVisibility(View.GONE);
        mScoreView.postInvalidate();
        // Deferred through the message queue. The widgets read this view's width and height in
        // their constructors and keep the sizes they see then.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                glInitBg(null);
                prepareWidghts();
            }
        }, 0);
    }
    /**
     * Shows the cover over the chart; toEnd posts this when the song ends.
     */
    public void surfaceGone(){
    	if(cover != null){
			cover.setVisibility(View.VISIBLE);
		}
    }
    /**
     * Does nothing unless lines holds at least one note. mLyric must be non-null with its
     * sentences, since calcLineOver reads them at once. Setup order is: line ranges, invite flag,
     * partner scores, showing scales, slice, then a zero score for the listeners.
     */
    public void attachData(MusicScoreCriteria lines, Lyric mLyric, boolean isInvite, String scores) {
    	ULog.out("attachData:"+lines);
        ULog.out("attachData:"+isInvite);
        if (lines == null || lines.datas == null || lines.datas.size() == 0) {
            return;
        }
        this.mScoreCriteria = lines;
        this.mLyric = mLyric;
        // Line endings are reported to the calculator that is current at this call.
        mLineCalculator.setListener(mScoreCalculator);
        mLineCalculator.calcLineOver();
        // Set before attachSentenceScore, which returns early unless it is true, and before
        // getPostByLine is consulted.
        mLineCalculator.isInvite = isInvite;
        mScoreSingleLineRecorder.attachSentenceScore(scores);
        
        // The slice runs after the correction because the correction rewrites every showing scale,
        // which would bring hidden notes back.
        correctionMusicScoreCriteria(lines);
        criteriaSlice(mScoreCriteria);
        notifyScoreListeners(new NotifyScoreRunnable() {
            @Override
            public void run(ScoreListener listener) {
                listener.onAddScore(0, mScoreSingleLineRecorder.getUserScore(), 0);
                listener.onSentenceAchievement(0, ScoreListener.SentenceAchievement.NULL, 0, -1, 0, -1);
            }
        });
    }
    
    /**
     * Example: a slice of 30000-60000 hides a note at 25000-29000 but keeps 29000-31000 and
     * 60000-61000, since a note touching a bound still overlaps it.
     */
    private  void criteriaSlice(MusicScoreCriteria c){
    	if(c == null || c.datas == null || c.datas.size() == 0){
    		return;
    	}
    	if(startTime > 0 || endTime > 0){
    		for(MusicScaleScoreCriteria mcs: c.datas){
    			ULog.out("GLScoreView.setSlice:next="+mcs);
    			if(mcs.endTime < startTime || mcs.startTime > endTime){
    				mcs.showingScale = 0;
    				ULog.out("GLScoreView.setSlice:next out of time interval!");
    			}
    		}
    	}
    }
    
    public MusicScoreCriteria getData(){
    	return this.mScoreCriteria;
    }

    /**
     * Widgets are added in drawing order, then looked up by id and registered. A score-listener
     * lookup that finds nothing adds null, which notifyScoreListeners skips. HitRecorder is the
     * one listener registered here that runs on the scoring thread.
     */
    protected void prepareWidghts() {
        addView(new TopLineView(getContext()));
        addView(new BottomLineView(getContext()));
        addView(new TimeLineView(getContext()));
        addView(new FadingBGView(getContext()));
        float_ball_view = new FloatBallView(getContext());
        addView(float_ball_view);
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
        // Animates the float ball container; close, hide and show change its alpha together with
        // this view.
        floatBallHelper = new AnimatorHelper(findViewById(ID_FLOATING_BALL_CONTAINER), TIME_ACHIEVEMENT_SHOWING);
    }

    /**
     * No-op Animator.AnimatorListener, so subclasses override only the callbacks they need.
     */
    public abstract static class SimpleAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }
    }

    /**
     * 包含顶部 x2 和 百分位的 一个容器
     */
    private class AchievementTipCountView extends LinearLayout implements ScoreListener {

        /**
         * Child ids only need to be unique inside this container, which looks them up with its own
         * findViewById.
         */
        private static final int ID_SINGLE_DIGIT = 3;
        private static final int ID_TEN_DIGIT = 2;
        private static final int ID_X = 1;
        /**
         * 动画助手类
         */
        private AnimatorHelper mAnimatorHelper = new AnimatorHelper(this, TIME_ACHIEVEMENT_FADING, TIME_ACHIEVEMENT_SHOWING,
                new Runnable() {
                    @Override
                    public void run() {
                        // Runnable handed to the helper: it drops the bounce interpolator that
                        // animing sets, then shrinks the container and fades it back to 0.
                        mAnimatorHelper.setInterpolator(null);
                        mAnimatorHelper.updateProp(
                                new AnimatorHelper.PropHolder("scaleX", AchievementTipCountView.this.getScaleX(), 0f),
                                new AnimatorHelper.PropHolder("scaleY", AchievementTipCountView.this.getScaleY(), 0f),
                                new AnimatorHelper.PropHolder("alpha", AchievementTipCountView.this.getAlpha(), 0f)
                        );
                    }
                });

        /**
         * Built as x, tens digit, units digit, placed right of the tip text and invisible until
         * the first combo.
         */
        public AchievementTipCountView(Context context) {
            super(context);
            addView(createX());
            addView(createCount(ID_TEN_DIGIT));
            addView(createCount(ID_SINGLE_DIGIT));
            setId(ID_ACHIEVEMENT_COUNT_CONTAINNER);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.RIGHT_OF, ID_ACHIEVEMENT_TIP);
            params.setMargins(dip2px(getContext(), 2), 0, 0, 0);
            setLayoutParams(params);
            setVisibility(View.INVISIBLE);
            // Width and height are known only after layout, so the pivot is centred in a posted
            // Runnable; scale animations then grow from the centre.
            post(new Runnable() {
                @Override
                public void run() {
                    setPivotX(getWidth() / 2f);
                    setPivotY(getHeight() / 2f);
                }
            });

        }

        /**
         * 创建叉
         */
        private View createX() {
            // Bold 20 dip text in the accent color read from a theme attribute, with a fallback
            // color resource.
            TextView x = new AppCompatTextView(getContext());
            x.setId(ID_X);
            x.setLayoutParams(new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            x.setTypeface(null, Typeface.BOLD);
            x.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            x.setTextColor(AttrsUtils.getValueOfColorAttr(getContext(),R.attr.wbF7C230_bbFFC95A,R.color.color_F7C230));
            x.setText("x");
            return x;
        }

        /**
         * 创建个,十
         */
        private View createCount(int childId) {
            TextView count = new AppCompatTextView(getContext());
            count.setId(childId);
            count.setLayoutParams(new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            count.setTypeface(null, Typeface.BOLD);
            count.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            count.setTextColor(AttrsUtils.getValueOfColorAttr(getContext(),R.attr.wbF7C230_bbFFC95A,R.color.color_F7C230));
            count.setText("2");
            return count;
        }

        /**
         * BAD and GOOD hide the whole container; NULL, GREAT and PERFECT show it and update the
         * digits.
         */
        @Override
        public void onSentenceAchievement(int time, SentenceAchievement level, int count, float singleScore, int line, float perLineScore) {
            if (SentenceAchievement.BAD == level || SentenceAchievement.GOOD == level) {
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
                updateContent(count);
            }
        }

        private TextView getChildById(int id) {
            return (TextView) findViewById(id);
        }

        /**
         * Example: count 1 hides all three children, 7 shows "x" and "7", and 23 shows "x", "2"
         * and "3". Each shown count replays the pop-in animation.
         */
        private void updateContent(int count) {
            if (count <= 1) {
                getChildById(ID_X).setVisibility(View.GONE);
                getChildById(ID_TEN_DIGIT).setVisibility(View.GONE);
                getChildById(ID_SINGLE_DIGIT).setVisibility(View.GONE);
            } else {
                getChildById(ID_X).setVisibility(View.VISIBLE);
                if (count <= 9) {
                    getChildById(ID_TEN_DIGIT).setVisibility(View.GONE);
                    getChildById(ID_SINGLE_DIGIT).setVisibility(View.VISIBLE);
                    getChildById(ID_SINGLE_DIGIT).setText(getResIdByNumber(count));
                    animing(count);
                } else {
                    getChildById(ID_TEN_DIGIT).setVisibility(View.VISIBLE);
                    getChildById(ID_SINGLE_DIGIT).setVisibility(View.VISIBLE);
                    getChildById(ID_TEN_DIGIT).setText(getResIdByNumber(getTenDigitNumber(count)));
                    getChildById(ID_SINGLE_DIGIT).setText(getResIdByNumber(getSingleDigitNumber(count)));
                    animing(count);
                }
            }
        }

        /**
         * 执行动画
         *
         * @param count 连击数
         */
        private void animing(int count) {
            // Pops the container in with a bounce, scaling and fading from 0 to 1.
            mAnimatorHelper.setInterpolator(new BounceInterpolator());
            mAnimatorHelper.updateProp(
                    new AnimatorHelper.PropHolder("scaleX", 0f, 1f),
                    new AnimatorHelper.PropHolder("scaleY", 0f, 1f),
                    new AnimatorHelper.PropHolder("alpha", 0f, 1f)
            );
        }

        /**
         * For counts of 100 or more this is above 9, which getResIdByNumber maps to an empty
         * string.
         */
        private short getTenDigitNumber(int count) {
            return (short) (count / 10);
        }

        private short getSingleDigitNumber(int count) {
            return (short) (count % 10);
        }

        /**
         * Maps 0..9 to its digit text and any other value to an empty string.
         */
        private String getResIdByNumber(int value) {
            String res = "";
            switch (value) {
                case 0:
                    res = "0";
                    break;
                case 1:
                    res = "1";
                    break;
                case 2:
                    res = "2";
                    break;
                case 3:
                    res = "3";
                    break;
                case 4:
                    res = "4";
                    break;
                case 5:
                    res = "5";
                    break;
                case 6:
                    res = "6";
                    break;
                case 7:
                    res = "7";
                    break;
                case 8:
                    res = "8";
                    break;
                case 9:
                    res = "9";
                    break;
            }
            return res;
        }

        @Override
        public void onAddScore(int time, float score, float perlineScore) {

        }

        @Override
        public void onScoreGG(float score, String comment) {

        }

        @Override
        public void onSongAchievement(Achievement achievement) {

        }
    }

    private class AchievementTipTextView extends AppCompatTextView implements ScoreListener {

        /**
         * 动画助手类
         */
        private AnimatorHelper mAnimatorHelper = new AnimatorHelper(this, TIME_ACHIEVEMENT_FADING, TIME_ACHIEVEMENT_SHOWING,
                new Runnable() {
                    @Override
                    public void run() {
                        mAnimatorHelper.setInterpolator(null);
                        mAnimatorHelper.updateProp(
                                new AnimatorHelper.PropHolder("scaleX", AchievementTipTextView.this.getScaleX(), 0f),
                                new AnimatorHelper.PropHolder("scaleY", AchievementTipTextView.this.getScaleY(), 0f),
                                new AnimatorHelper.PropHolder("alpha", AchievementTipTextView.this.getAlpha(), 0f)
                        );
                    }
                });

        /**
         * Starts with the perfect text, invisible, placed right of the score number; the pivot is
         * centred after layout as in the count view.
         */
        public AchievementTipTextView(Context context) {
            super(context);
            setId(ID_ACHIEVEMENT_TIP);
            setText(getResources().getString(R.string.score_perfect));
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            setTypeface(null, Typeface.BOLD);
            setTextColor(AttrsUtils.getValueOfColorStateAttr(getContext(),R.attr.wbF7C230_bbFFC95A));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RIGHT_OF, ID_ACHIEVEMENT_SCORE_NUMBER);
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

        /**
         * Reset notifications pass NULL with count 0, which hides the text.
         */
        @Override
        public void onSentenceAchievement(int time, SentenceAchievement level, int count, float totalScore, int line, float singleScore) {
            ULog.out("ScoreSingleLineRecorder.addScore:level=" + level + "   count=" + count + "   score=" + totalScore);
            updateContent(level, count);
        }

        /**
         * @param level 连击达成度
         * @param count 连击数
         */
        private void updateContent(SentenceAchievement level, int count) {
            // BAD, GOOD and a zero count hide the text; otherwise the text matches the level and
            // the pop-in replays.
            if (SentenceAchievement.BAD == level || SentenceAchievement.GOOD == level || count == 0) {
                setVisibility(View.GONE);
            } else {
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
                }
                animing();
            }
        }

        /**
         * 执行震动
         */
        private void animing() {
            mAnimatorHelper.setInterpolator(new BounceInterpolator());
            mAnimatorHelper.updateProp(
                    new AnimatorHelper.PropHolder("scaleX", 0f, 1f),
                    new AnimatorHelper.PropHolder("scaleY", 0f, 1f),
                    new AnimatorHelper.PropHolder("alpha", 0f, 1f)
            );
        }

        @Override
        public void onAddScore(int time, float lineScore, float totalScore) {

        }

        @Override
        public void onScoreGG(float score, String comment) {

        }

        @Override
        public void onSongAchievement(Achievement achievement) {

        }
    }

    /**
     * 顶部加分提示
     */
    private class AchievementScoreView extends TextView implements ScoreListener, SoundListener {

        /**
         * 动画助手类
         */
        private AnimatorHelper mAnimatorHelper = new AnimatorHelper(this, TIME_ACHIEVEMENT_FADING, TIME_ACHIEVEMENT_SHOWING,
                new Runnable() {
                    @Override
                    public void run() {
                        mAnimatorHelper.updateProp(
                                new AnimatorHelper.PropHolder("alpha", AchievementScoreView.this.getAlpha(), 0f)
                        );
                    }
                });

        /**
         * Starts transparent at the top, right of the time line; each sentence achievement sets
         * the gain text and raises its alpha toward 1.
         */
        public AchievementScoreView(Context context) {
            super(context);
            setText("+81");
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            setId(ID_ACHIEVEMENT_SCORE_NUMBER);
            setTextColor(Color.argb(255, 0xff, 0x4b, 0x5e));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RIGHT_OF, ID_TIME_LINE);
            params.addRule(ALIGN_PARENT_TOP);
            params.leftMargin = dip2px(getContext(), 8);
            params.topMargin = dip2px(getContext(), 4);
            setLayoutParams(params);
            setAlpha(0f);
        }

        @Override
        public void onAddScore(int time, float lineScore, float totalScore) {

        }

        @Override
        public void onScoreGG(float score, String comment) {

        }

        /**
         * score is the user total gained since the previous combo, capped at 100, and lineScore is
         * the finished line's own score. A negative score, as in reset notifications that pass -1,
         * shows nothing. With a replace segment the line's own score is shown instead, and only
         * when it is at least 2.
         */
        @Override
        public void onSentenceAchievement(int time, SentenceAchievement level, int count, float score, int line, float lineScore) {
        	ULog.d("", "score: " + line + " -> "+score + ","+ lineScore);
        	if(score<0)
        		return;
        	 if(GLScoreView.this.fag!=null&&GLScoreView.this.fag.replace_seg!=null){
        		if(lineScore<2)
        		{
        			return;
        		}
        		setText("+" + (int) lineScore);
                mAnimatorHelper.updateProp(
                        new AnimatorHelper.PropHolder("alpha", getAlpha(), 1f)
                );
        	}else{
        		setText("+" + (int) score);
                mAnimatorHelper.updateProp(
                        new AnimatorHelper.PropHolder("alpha", getAlpha(), 1f)
                );
        	}
            
        }

        @Override
        public void onSongAchievement(Achievement achievement) {

        }

        @Override
        public void onSoundData(int time, float f) {

        }

        @Override
        public void onSoundHit(int time) {

        }

        @Override
        public void onSoundMiss(int time) {

        }

        @Override
        public void onSoundEnd(int time) {

        }
    }

    /**
     * 浮动小球
     */
    public class FloatBallView extends RelativeLayout implements SoundListener {

        private static final int ID_TAIL_VIEW = 0x63;
        private AnimatorHelper mAnimatorHelper;
        private AnimatorHelper mTailAnimatorHelper;
        public ImageView tailView;
        public ImageView ballView;
        private int floatBallWidth = 0;
        private int containerWidth = 0;
        private int containerHeight = 0;
        /**
         * Field initialisers run after super(context), so getContext() already works here.
         */
        public final int bmp_width = dip2px((Context) getContext(), 25);
        public final int initLeft;

        /**
         * Sizes come from GLScoreView's size at the time the widgets are built: the ball is 4
         * steps wide, and the container is 8 balls tall and 4 wide. Example: height 360 gives a
         * 40-pixel ball, a 160 by 320 container and initTop 360 - 160 = 200, which centres the
         * container on the bottom edge.
         */
        public FloatBallView(Context context) {
            super(context);
            setId(ID_FLOATING_BALL_CONTAINER);
            floatBallWidth = (int) (1.0 * getSuperHeight() / MUSIC_STEP_COUNT * 4);
            containerHeight = floatBallWidth * 8;
            containerWidth = floatBallWidth * 4;
            // Width 800 puts the time line at 200. With density 2, bmp_width is 50 and the half
            // line width is 1, so initLeft = 200 - (160 - 25) + 1 = 66 and the container's right
            // edge lands at 226.
            initLeft = (int) (TIME_PLAYED_WIDTH * 1.0 * getSuperWidth() / TIME_FULL_WIDTH)
                    - (containerWidth - bmp_width / 2) + (int) (1f * dip2px(getContext(), WIDTH_TIME_LINE) / 2f);
            int initTop = getSuperHeight() - (int) (containerHeight * 1f / 2);
            setTranslationX(initLeft);
            setTranslationY(initTop);
            int viewHeight = containerHeight;
            setLayoutParams(new MarginLayoutParams(containerWidth, viewHeight));

            createBg();
            createFloatBall();
        }

        /**
         * null selects the default ball at floatBallWidth with a right margin of half its width; a
         * bitmap is shown at bmp_width with no margin.
         */
        public void setBallIcon(Bitmap b) {
            int iw = 0;
            if (b == null) {
                iw = floatBallWidth;
            } else {
                iw = bmp_width;
            }
            MarginLayoutParams params = (MarginLayoutParams) ballView.getLayoutParams();
            params.height = iw;
            params.width = iw;
            params.rightMargin = (b == null ? iw / 2 : 0);
            if (b == null) {
                ballView.setImageResource(R.drawable.ball);
            } else {
                ballView.setImageBitmap(b);
            }
        }

        /**
         * 创建拖尾
         */
        private void createBg() {
            // The tail fills the container up to half a ball width from its right edge and starts
            // transparent; hits raise its alpha.
            tailView = new ImageView(getContext());
            tailView.setId(ID_TAIL_VIEW);
            tailView.setImageResource(R.drawable.bg_tail);
            tailView.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams tailViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            tailViewParams.addRule(CENTER_VERTICAL);
            tailViewParams.setMargins(0, 0, bmp_width / 2, 0);
            addView(tailView, tailViewParams);
            tailView.setAlpha(0f);
            mTailAnimatorHelper = new AnimatorHelper(tailView, 100);
        }

        /**
         * 创建圆球
         */
        private void createFloatBall() {
            // An icon set before this view existed is held weakly; if it has been collected, the
            // default ball is used.
            Bitmap bmp = null;
            if (ball_icon == null) {
                bmp = null;
            } else {
                bmp = ball_icon.get();
            }
            ballView = new ImageView(getContext());
            ballView.setId(1);
            ballView.setScaleType(ImageView.ScaleType.FIT_XY);
            int ballWidth = floatBallWidth;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ballWidth, ballWidth);
            params.addRule(ALIGN_PARENT_RIGHT);
            params.addRule(CENTER_VERTICAL);
            addView(ballView, params);
            setBallIcon(bmp);
            mAnimatorHelper = new AnimatorHelper(this, 100);
        }

        /**
         * Runs on the UI thread: tells the callback about the hit and animates the tail's alpha to
         * 1.
         */
        @Override
        public void onSoundHit(int time) {
            if (callback != null) {
                callback.onBallHit(true);
            }
            mTailAnimatorHelper.updateProp(
                    new AnimatorHelper.PropHolder("alpha", this.findViewById(ID_TAIL_VIEW).getAlpha(), 1f)
            );
        }

        @Override
        public void onSoundMiss(int time) {
            if (callback != null) {
                callback.onBallHit(false);
            }
            mTailAnimatorHelper.updateProp(
                    new AnimatorHelper.PropHolder("alpha", this.findViewById(ID_TAIL_VIEW).getAlpha(), 0f)
            );
        }

        @Override
        public void onSoundEnd(int time) {
            onSoundData(0, 0f);
        }

        @Override
        public void onSoundData(int time, float scale) {
            // Moves the container so its centre sits on the pitch row. With height 360 (step 10)
            // and container height 320, scale 20 gives top 160 and bottom 155, so translationY
            // heads to 5 when getTop is 0. That centres the ball in the band 160-170 where
            // canvasDrawMusicHz draws scale 20. Scale 0 gives 360 - 160 = 200, the starting
            // position that onSoundEnd returns to.
            int top = (int) ((MUSIC_STEP_COUNT - scale) * getLineWidth());
            float bottom = 0f;
            if (scale != 0 && scale != GLScoreView.MUSIC_STEP_COUNT) {
            	bottom = containerHeight / 2 - getLineWidth() / 2f;
            } else {
            	bottom = (containerHeight / 2);
            }
            float endPadding = top - getTop() - bottom;
            mAnimatorHelper.updateProp(
                    new AnimatorHelper.PropHolder("translationY", this.getTranslationY(), endPadding)
            );
        }
    }

    /**
     * 底部加粗线条
     */
    private class BottomLineView extends View {

        /**
         * One-dip line along the bottom edge; FadingBGView is laid out above it.
         */
        public BottomLineView(Context context) {
            super(context);
            setId(ID_BOTTOM_LINE);
            setBackgroundColor(getTimeLineColor());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dip2px(getContext(), 1));
            params.addRule(ALIGN_PARENT_BOTTOM);
            setLayoutParams(params);
        }
    }

    /**
     * 顶部加粗线条
     */
    private class TopLineView extends View {

        public TopLineView(Context context) {
            super(context);
            setId(ID_TOP_LINE);
            setBackgroundColor(getTimeLineColor());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dip2px(getContext(), 1));
            params.addRule(ALIGN_PARENT_TOP);
            setLayoutParams(params);
        }
    }

    /**
     * 命中时渐显的背景
     */
    private class FadingBGView extends ImageView implements SoundListener {
        /**
         * 动画助手类
         */
        private AnimatorHelper mAnimatorHelper = new AnimatorHelper(this, TIME_FADING_BG);

        /**
         * Covers the played part of the chart, a quarter of the width, between the top and bottom
         * lines; alpha keeps it hidden until a hit.
         */
        public FadingBGView(Context context) {
            super(context);
            setId(ID_FADING_BG);
            setImageResource(R.drawable.bg_hit);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(((int) (1.0 * getSuperWidth() * TIME_PLAYED_WIDTH / TIME_FULL_WIDTH))
                    , MarginLayoutParams.MATCH_PARENT);
            // MATCH_PARENT is -1, the same value as RelativeLayout.TRUE, so this sets the rule.
            params.addRule(ALIGN_PARENT_LEFT, MarginLayoutParams.MATCH_PARENT);
            params.addRule(BELOW, ID_TOP_LINE);
            params.addRule(ABOVE, ID_BOTTOM_LINE);
            setLayoutParams(params);
            setScaleType(ImageView.ScaleType.FIT_XY);
            setAlpha(0f);
        }

        @Override
        public void onSoundHit(int time) {
            mAnimatorHelper.updateProp(new AnimatorHelper.PropHolder("alpha", getAlpha(), 1f));
        }

        @Override
        public void onSoundMiss(int time) {
            mAnimatorHelper.updateProp(new AnimatorHelper.PropHolder("alpha", getAlpha(), 0f));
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
     * 进行时间线条
     */
    private class TimeLineView extends View implements SoundListener {
        /**
         * 动画助手类
         */
        private AnimatorHelper mAnimatorHelper = new AnimatorHelper(this, TIME_ACHIEVEMENT_FADING);

        /**
         * Marks the current play position: a one-dip full-height line whose left margin is a
         * quarter of the width, 200 pixels for an 800-pixel view.
         */
        public TimeLineView(Context context) {
            super(context);
            setId(ID_TIME_LINE);
            setBackgroundColor(getTimeLineColor());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dip2px(getContext(), WIDTH_TIME_LINE),
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(ALIGN_PARENT_LEFT, MarginLayoutParams.MATCH_PARENT);
            params.setMargins((int) (TIME_PLAYED_WIDTH * 1.0 * getSuperWidth() / TIME_FULL_WIDTH), 0, 0, 0);
            setLayoutParams(params);
        }

        @Override
        public void onSoundEnd(int time) {
            onSoundMiss(time);
        }

        @Override
        public void onSoundHit(int time) {
        	
        }

        @Override
        public void onSoundMiss(int time) {

        }

        @Override
        public void onSoundData(int time, float scale) {
            
        }
    }

    /**
     * Returning false skips the background bitmap and the cover in prepareSurface.
     */
    protected boolean enableBg() {
        return true;
    }

    /**
     * Before prepareWidghts has built the ball, the bitmap is held weakly and read when the ball
     * is created.
     */
    public void setBallIcon(Bitmap b) {
        if (float_ball_view != null) {
            float_ball_view.setBallIcon(b);
        } else {
            ball_icon = new WeakReference<Bitmap>(b);
        }
    }

    protected final Paint paint = new Paint();
    private WeakReference<Bitmap> ball_icon = null;

    public FloatBallView getFloatBallView() {
        return float_ball_view;
    }

    /**
     * Smallest and largest original scale across all notes, starting from the first note's value.
     */
    private ScaleInterval getMinAndMaxHz(MusicScoreCriteria lines) {
        ScaleInterval interval = new ScaleInterval(lines.getFirst().getOriginScale(), lines.getFirst().getOriginScale());
        for (MusicScaleScoreCriteria l : lines.get()) {
            interval.min = interval.min > l.getOriginScale() ? l.getOriginScale() : interval.min;
            interval.max = interval.max < l.getOriginScale() ? l.getOriginScale() : interval.max;
        }
        return interval;
    }

    /**
     * 要保证所有的 hz 都可以显示
     * <p>
     * 这样指定的范围: [X .... Y]
     */
    private void correctionMusicScoreCriteria(MusicScoreCriteria lines) {
        // Centres the song's range in the 36 steps. Example: scales 50 to 70 span 20, (36 - 20) /
        // 2 = 8 and delta = 42, so notes show at rows 8 to 28. A span over 36 gives the lowest
        // notes negative rows, below the view.
        mScaleInterval = getMinAndMaxHz(lines);
        mRelativeScaleDelta = mScaleInterval.min - (MUSIC_STEP_COUNT - (mScaleInterval.max - mScaleInterval.min)) / 2;

        for (MusicScaleScoreCriteria l : lines.get()) {
            l.setShowingScale(l.getOriginScale() - mRelativeScaleDelta);
        }
    }

    /**
     * Applies from the next sample on, both to scoring and to the float ball position.
     */
    public void setPitchDelta(int delta) {
        ULog.out("PitchListener.OnChange:"+delta);
        pitchDelta = delta;
    }

    /**
     * 这个方法里面对实时的 MIC Hz 进行修正
     */
    private float correctionMicScale(int time, float scale) {
        // A voice scale of 0 stays 0, which puts the float ball at the bottom.
        if (scale == 0) {
            return 0;
        }
        scale = (scale - pitchDelta);
        float finalScale = 0;
        MusicScaleScoreCriteria source = mScoreCriteria.getByTime(time);
        if (null == source) {
            // With no note at this time the pitch is wrapped into 0..35 and not shifted by
            // mRelativeScaleDelta.
            finalScale = scale % MUSIC_STEP_COUNT;
        } else {
            int sourceOriginScale = source.getOriginScale();
            // Distance of the two values modulo 12, without wrapping around: 11 and 1 count as 10
            // apart here, while calcScore counts them as 2.
            float distance = Math.abs(sourceOriginScale % 12 - scale % 12);
            boolean close = (distance <= SCORE_PRICISION * SCORE_LEVEL_COUNT);

            float corrected = 0.0f;
            // Close: snap to the note's row, nudged a sixth of the distance toward the voice.
            // Example: note 62, delta 42 and voice 63.5 give distance 1.5 and a result of 20 +
            // 0.25 = 20.25.
            if (close) {
                if (scale >= sourceOriginScale) {
                    corrected = distance / SCORE_LEVEL_COUNT / 2;
                } else {
                    corrected = -distance / SCORE_LEVEL_COUNT / 2;
                }
                finalScale = sourceOriginScale - mRelativeScaleDelta + corrected;
            } else {
                //跟随
                if (scale >= sourceOriginScale) {
                    // Far: the note's scale plus or minus the distance, shifted to a row. Example:
                    // note 62, voice 55 gives distance 5, then 62 - 5 = 57 and row 15.
                    corrected = sourceOriginScale + distance;
                } else {
                    corrected = sourceOriginScale - distance;
                }
                finalScale = corrected - mRelativeScaleDelta;
            }
        }
        return finalScale;
    }


    /**
     * Reads lines of "time duration hz" separated by whitespace from an asset; each note ends at
     * time + duration. An IOException returns what was read so far, and a malformed number throws
     * NumberFormatException to the caller.
     */
    public static MusicScoreCriteria readTestFile(Context context, String testFileName) {
        MusicScoreCriteria result = new MusicScoreCriteria();
        BufferedReader bufferedReader = null;
        try {
            InputStream input = context.getResources().getAssets().open(testFileName);
            bufferedReader = new BufferedReader(new InputStreamReader(input));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                String[] data = line.split("\\s");
                int time = Integer.parseInt(data[0]);
                int duration = Integer.parseInt(data[1]);
                int hz = Integer.parseInt(data[2]);
                result.put(new MusicScaleScoreCriteria(time, time + duration, hz));
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }


    /**
     * Same line format as readTestFile, but lines that fail to parse are skipped, and every note
     * is shifted later by a correction chosen from the first line.
     */
    public static MusicScoreCriteria parse(String line, long playtime) {
        MusicScoreCriteria result = new MusicScoreCriteria();
        try {
            int correction = CORRECTION_TIME;
            int lineOffset = 0;
            BufferedReader bufferedReader = new BufferedReader(new StringReader(line));
            String content;
            while ((content = bufferedReader.readLine()) != null) {
                lineOffset++;
                String[] data = content.split("\\s");
                try {
                    int time = Integer.parseInt(data[0]);
                    int duration = Integer.parseInt(data[1]);
                    int hz = Integer.parseInt(data[2]);
                    // From the first line only, x = playtime - first note time. For 0 < x < 180
                    // the correction becomes x + 50 (playtime 1100 and first note 1000 give x 100
                    // and a shift of 150). For x <= 0 it becomes 0, and otherwise it stays 180. If
                    // the first line fails to parse, 180 applies to every note.
                    if (lineOffset == 1) {
                        int x = (int) (playtime - time);
                        if (x > 0 && x < correction)
                            correction = x + 50;
                        else if (x <= 0)
                            correction = 0;
                        ULog.out("修正时间:" + correction);
                    }
                    time += correction;
                    result.put(new MusicScaleScoreCriteria(time, time + duration, hz));
                } catch (Exception e) {

                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Grade from the score in tenths of the total: total 1000 and user 650 give 6, grade A. Below
     * 3 tenths there is no grade, and 9 to 11 give SSS. A zero total gives NaN or Infinity, which
     * casts to 0 or Integer.MAX_VALUE and returns NULL.
     */
    public static ScoreListener.Achievement calcAchievementByScore(float totalScore, float userScore) {
        switch ((int) (userScore * 1.0 / (totalScore * 1.0 / 10))) {
            case 0:
            case 1:
            case 2:
                return ScoreListener.Achievement.NULL;
            case 3:
                return ScoreListener.Achievement.D;
            case 4:
                return ScoreListener.Achievement.C;
            case 5:
                return ScoreListener.Achievement.B;
            case 6:
                return ScoreListener.Achievement.A;
            case 7:
                return ScoreListener.Achievement.S;
            case 8:
                return ScoreListener.Achievement.SS;
            case 9:
            case 10:
            case 11:
                return ScoreListener.Achievement.SSS;
            default:
                return ScoreListener.Achievement.NULL;
        }
    }

    /**
     * Builds JSON by hand with one object per lyric sentence: its text with double and single
     * quotes removed, the higher of partner and own score, and its index, for example
     * {"sentence":[{"content":"abc","score":45.5,"index":0}]}. Returns an empty string without a
     * lyric.
     */
    public String getSentenceScore() {
        if (mScoreSingleLineRecorder == null ||
                mScoreSingleLineRecorder.mScores == null) {
            return "";
        }

        if (mLyric == null || mLyric.getSentences() == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("{\"sentence\":[");
        float score;
        for (int i = 0; i < mLyric.getSentences().size(); ++i) {
            Sentence ss = mLyric.getSentences().get(i);
            float inviteV = 0;
            if (mScoreSingleLineRecorder.mInviteScores.get(i) != null) {
                inviteV = mScoreSingleLineRecorder.mInviteScores.get(i);
            }
            float aV = 0;
            if (mScoreSingleLineRecorder.mScores.get(i) != null) {
                aV = mScoreSingleLineRecorder.mScores.get(i);
            }
            score = inviteV > aV ? inviteV : aV;

            sb.append("{");
            sb.append("\"content\":");
            sb.append("\"" + ss.getContent().replace("\"", "").replace("'", "") + "\",");
            sb.append("\"score\":");
            sb.append(score + ",");
            sb.append("\"index\":");
            sb.append(i);
            if (i == mLyric.getSentences().size() - 1) {
                sb.append("}");
            } else {
                sb.append("},");
            }
        }
        sb.append("]}");
        return sb.toString();
    }

    /**
     * Callbacks for points, line combos, song grades and the final score; GLScoreView calls them
     * only on the UI thread.
     */
    public static interface ScoreListener {

        /**
         * mIndex orders the grades; calcAchi announces a grade only when its index is higher than
         * the previous one.
         */
        public enum Achievement {
            SSS(7), SS(6), S(5), A(4), B(3), C(2), D(1), NULL(0);
            public int mIndex;

            private Achievement(int index) {
                mIndex = index;
            }
        }

        /**
         * Levels 1 to 4 from score2level map to BAD, GOOD, GREAT and PERFECT; NULL marks no
         * result.
         */
        public enum SentenceAchievement {
            NULL, BAD, GOOD, GREAT, PERFECT;

            /**
             * Localized text from the application's resources for GOOD, GREAT and PERFECT; BAD and
             * NULL give an empty string.
             */
            public String toShowText() {
                switch (this) {
                    case PERFECT:
                        return KShareApplication.getInstance().getResources().getString(R.string.score_perfect);
                    case GREAT:
                        return KShareApplication.getInstance().getResources().getString(R.string.score_greate);
                    case GOOD:
                        return KShareApplication.getInstance().getResources().getString(R.string.score_good);
                }
                return "";
            }
        }

        /**
         * 歌曲成就
         */
        void onSongAchievement(Achievement achievement);

        /**
         * 增加得分
         *
         * @param time       时间
         */
        void onAddScore(int time, float lineScore, float totalScore);

        /**
         * 句子连击成就
         *
         * @param time       时间
         * @param level      连击激活
         * @param count      连击数
         * @param line       句子序号
         * @param singleScore 单句分数
         */
        void onSentenceAchievement(int time, SentenceAchievement level, int count, float totalScore, int line, float singleScore);

        /**
         * 唱歌结束
         */
        void onScoreGG(float score, String comment);
    }

    /**
     * One reference note: a time span in ms and its pitch. showingScale stays 0 until
     * correctionMusicScoreCriteria sets it, and criteriaSlice sets it back to 0 for notes outside
     * a slice.
     */
    public static class MusicScaleScoreCriteria {
        private int startTime;
        private int endTime;
        private int originScale;
        private int showingScale;

        public MusicScaleScoreCriteria(int startTime, int endTime, int hz) {
            super();
            this.startTime = startTime;
            this.endTime = endTime;
            this.originScale = hz;
        }


        public int getOriginScale() {
            return originScale;
        }

        private void setOriginScale(int originScale) {
            this.originScale = originScale;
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
     * 保存一首歌曲的标准 [start,end,hz] 数据
     */
    public static class MusicScoreCriteria {
        /**
         * Index the time searches resume from, shared by every caller including the drawing pass
         * and the scoring thread.
         */
        private int mCursor = 0;

        private void reset() {
            mCursor = 0;
        }

        /**
         * Expected in time order without overlaps: moveCursor and the range search stop at the
         * first note out of range.
         */
        private List<MusicScaleScoreCriteria> datas = new ArrayList<MusicScaleScoreCriteria>();

        public void put(MusicScaleScoreCriteria data) {
            datas.add(data);
        }

        /**
         * Returns null for an empty list; otherwise pos must be in range.
         */
        private MusicScaleScoreCriteria getByPos(int pos) {
            if (invalid()) {
                return null;
            }
            return datas.get(pos);
        }

        private boolean invalid() {
            return null == datas || datas.size() == 0;
        }

        /**
         * null when there are no notes.
         */
        public MusicScaleScoreCriteria getLast() {
            return getByPos(datas.size() - 1);
        }
        /**
         * Moves the cursor forward to the first note that ends at or after time. Negative time
         * rewinds to 0, time past the last note's end jumps to the last index, and an out-of-range
         * cursor goes back to 0. A time before the current note leaves the cursor where it is;
         * reset() rewinds it, as ScoreCalculator.run does when a run starts.
         */
        private void moveCursor(int time) {
        	if(time < 0){
        		mCursor = 0;
        		return;
        	}
        	if(time > datas.get(datas.size()-1).endTime){
        		mCursor = datas.size()-1;
        		return;
        	}
        	if(mCursor >= datas.size()){
        		mCursor = 0;
        		return;
        	}
        	MusicScaleScoreCriteria current = datas.get(mCursor);
        	if(time >= current.startTime && time <= current.endTime ){
        	}
        	else if(time > current.endTime){
        		// Stops at the first note whose end is not before time; at the latest this is the
        		// last note, since time has already been checked against its end.
        		do {
        			 mCursor++;
            		 current = datas.get(mCursor);
            		}while (mCursor <= (datas.size() -1) && time > current.endTime) ;
        	}
        }

        private MusicScaleScoreCriteria getFirst() {
            return getByPos(0);
        }

        /**
         * Notes overlapping the open range (time, etime), meaning start < etime and end > time.
         * The forward loop walks from the cursor until a note starts after etime. The backward
         * loop walks from the cursor until a note ends before time, catching notes the cursor has
         * already passed. Returns null when there are no notes.
         */
        public List<MusicScaleScoreCriteria> getByTime(int time,int etime) {
            if (invalid()) {
                return null;
            }
        	moveCursor(time);
        	List<MusicScaleScoreCriteria> data = new ArrayList<MusicScaleScoreCriteria>();
        	for(int i = mCursor;i < datas.size(); i ++){
        		MusicScaleScoreCriteria element =  datas.get(i);
        		if(element.startTime > etime){
        			break;
        		}
        		if(element.startTime < etime && element.endTime > time){
        			data.add(element);
        		}
        	}
        	for(int i = mCursor;i>=0; i--){
        		MusicScaleScoreCriteria element =  datas.get(i);
        		if(element.endTime < time){
        			break;
        		}
        		if(element.startTime < etime && element.endTime > time){
        			data.add(element);
        		}
        	}
			return data;
        }
        /**
         * The note covering time, ends included, if it is the one at the cursor after moving;
         * otherwise null.
         */
        public MusicScaleScoreCriteria getByTime(int time) {
            if (invalid()) {
                return null;
            }
        	moveCursor(time);
        	if (time >= datas.get(mCursor).startTime && time <= datas.get(mCursor).endTime) {
        	    return datas.get(mCursor);
        	}
        	return null;
        }
        /**
         * Full linear scan with ends included; the cursor is not used.
         */
        public MusicScaleScoreCriteria getByTime(float time) {
        	for(MusicScaleScoreCriteria msc : datas){
        		if(time >= msc.startTime && time <= msc.endTime){
        			return msc;
        		}
        	}
			return null;
        }
        
        /**
         * Every note overlapping [time, etime], with touching ends included; an empty list when
         * there are no notes.
         */
        public List<MusicScaleScoreCriteria> getByTimeInterval(int time,int etime) {
        	List<MusicScaleScoreCriteria> arr = new ArrayList<MusicScaleScoreCriteria>();
            if (invalid()) {
                return arr;
            }
        	for(MusicScaleScoreCriteria msc : datas){
        		if(isCross(time, etime, msc.startTime, msc.endTime)){
        			arr.add(msc);
        		}
        	}
			return arr;
        }
        /**
         * False when the note ends before s1, otherwise true when it starts or ends by e1.
         * Example: window 1000-2000 crosses notes 500-1000 and 2000-2500 but not 2001-2100.
         */
        private boolean isCross(int s1, int e1, int s2, int e2) {
            if (s2 < s1 && e2 < s1) {
                return false;
            }
            return s2 <= e1 || e2 <= e1;
        }

        /**
         * The live backing list; changes made through it affect every search.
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

    private class ScaleInterval {
        private int min;
        private int max;

        private ScaleInterval(int min, int max) {
            this.min = min;
            this.max = max;
        }
    }

    private interface LineChangeListener {

        void onLineOver(int time, int line);
    }

    /**
     * Scoring loop for its own thread, plus the line-over hook from LineCalculator. stopSelf ends
     * an instance's loop for good, so a fresh instance is made for each new run.
     */
    private class ScoreCalculator implements Runnable, LineChangeListener {
        private int preCalcTime = 0;
        /**
         * Written through stopSelf from another thread and read by this loop on every pass.
         */
        private volatile boolean mScoreThreadStopped = false;
        /**
         * Play time to wait for after a seek; -1 when not waiting.
         */
        private int seekTime = -1;

        private void seekTo(int position) {
            seekTime = position;
        }

        private void stopSelf() {
            mScoreThreadStopped = true;
        }

        @Override
        public void run() {
            // Rewinds the shared cursor, since a run may start earlier in the song than the last
            // search.
            if(mScoreCriteria!=null)//有时mScoreCriteria为空
                mScoreCriteria.reset();
            mEnd = false;
            while (!mScoreThreadStopped) {
                // Without a fetcher or notes the loop goes round again straight away, without
                // sleeping.
                if (mFetcher == null) {
                    continue;
                }
                if (mScoreCriteria == null) {
                    continue;
                }
                int time = mFetcher.acquirePlayTime();
            	// Until play time reaches the seek target, samples are ignored and preCalcTime is
            	// held at 0.
            	if (seekTime != -1 && time < seekTime) {
                    preCalcTime = 0;
                    continue;
                } else {
                    seekTime = -1;
                }

                // Past the last note's end plus the played width, the run returns and the thread
                // ends.
                if (time > (mScoreCriteria.getLast().endTime + TIME_PLAYED_WIDTH)) {
                    return;
                }

                // Example: last sample at 5000 and now 5030 gives 30 < 100, so the thread sleeps
                // 50 ms; now 5120 gives a step of 120 ms, which is scored and becomes the new
                // base. The first sample of a run starts from 0, so its step equals the play time
                // itself.
                int step = time - preCalcTime;
                if (step < TIME_SCORE_SAMPLING) {
                	SystemClock.sleep(50);
                } else {
                    mLineCalculator.moveLine(time);
                    onCalcScore(time, step);
                    preCalcTime = time;
                }
            }
        }

        /**
         * The previous sample's note and whether the voice was on it; together they drive the hit
         * and miss edges.
         */
        private MusicScaleScoreCriteria preCriteria;
        private boolean preHit;

        /**
         * Order per sample: send the corrected pitch, close a hit if the note ended or changed,
         * score the sample, then open a hit on the first scoring sample. Hits and misses are sent
         * only on changes, not on every sample.
         */
        private void onCalcScore(final int time, int step) {
        	// Before the first note, or before the slice start, nothing is sent at all.
        	if (time <= mScoreCriteria.getFirst().startTime) {
                return;
			}
        	if (time <= startTime ) {
                return;
			}
            final float scale = mFetcher.acquireVoiceScale();
            final MusicScaleScoreCriteria element = mScoreCriteria.getByTime(time);
            // The corrected value only goes to listeners; scoring below uses the raw scale.
            final float correctionMicSound = correctionMicScale(time, scale);
            notifySoundListeners(new NotifySoundRunnable() {
                @Override
                public void run(SoundListener listener) {
                    listener.onSoundData(time, correctionMicSound);
                }
            });
			// Between notes, a running hit ends now and nothing is scored.
			if (element == null) {
			    if (!preHit) {
				    return;
			    }
			    notifySoundListeners(new NotifySoundRunnable() {
				    @Override
				    public void run(SoundListener listener) {
					    listener.onSoundMiss(time);
				    }
			    });
			    preHit = false;
				return;
			}
			if (preHit) {
				if(!(element == preCriteria)){
					notifySoundListeners(new NotifySoundRunnable() {
						
						@Override
						public void run(SoundListener listener) {
							// The closed hit ends now if the new note has the same original scale,
							// otherwise at the previous note's end.
							listener.onSoundMiss(preCriteria == null?0:(preCriteria.originScale == element.originScale? time:preCriteria.endTime));
						}
					});
							preHit = false;
				}
			}
			preCriteria = element;
			float score = calcScore(time, element, step, scale);
			// A zero score ends a running hit; a positive one starts a hit only when none is
			// running.
			if (score == 0) {
				if (preHit) {
					preHit = false;
					notifySoundListeners(new NotifySoundRunnable() {
						
						@Override
						public void run(SoundListener listener) {
							listener.onSoundMiss(time);
						}
					});
				}
			} else {
				if (preHit) {
					return;
				}
				preHit = true;
				 notifySoundListeners(new NotifySoundRunnable() {
						
						@Override
						public void run(SoundListener listener) {
							listener.onSoundHit(time);
						}
					});
			}
        }

        /**
         * Score for one sample: the line's per-ms rate times the step times 1.5. It is kept when
         * the voice is within 3.996 of the note modulo 12 and set to 0 otherwise.
         */
        private float calcScore(final int time, final MusicScaleScoreCriteria e, final int step, final float scale) {
            // Circular distance modulo 12: note 62 and voice 71 give |2 - 11| = 9, then min(9, 3)
            // = 3, which is within range.
            float delta = Math.abs(e.getOriginScale() % 12 - (scale - pitchDelta) % 12);
            delta = Math.min(delta % 12, 12 - delta % 12);
            // Calling moveLine here may also report a finished line to onLineOver.
            final int line = mLineCalculator.moveLine(time);
            double perSamplingScore = mLineCalculator.getPerSamplingScoreByLine(line);
            // Example: a line whose notes total 2000 ms has rate 100 / 2000 = 0.05, so a 120 ms
            // step yields 0.05 * 120 * 1.5 = 9 points.
            float score = (float) (perSamplingScore * step)*1.5f;
            
            if (delta < SCORE_PRICISION * 1) {
			} else if (delta < SCORE_PRICISION * 2) {
				score *= 1f;
			} else if (delta < SCORE_PRICISION * 3) {
				score *= 1f;
			} else {
				score = 0;
            }
			// Silence and samples outside an active slice score 0 whatever the pitch.
			if ((scale == 0 )) {
				score = 0;
			}
			if (isSlice() && (time <= startTime || time >= endTime)) {
				score = 0;
			}
            // Only positive samples reach the recorder and the listeners; onAddScore gets the new
            // user total and this sample's points.
            if (score > 0) {
                mScoreSingleLineRecorder.addScore(line, score);
                final float addscore = score;
                notifyScoreListeners(new NotifyScoreRunnable() {
                    @Override
                    public void run(ScoreListener listener) {
                        listener.onAddScore(time, mScoreSingleLineRecorder.getUserScore(), addscore);
                    }
                });
            }
            return score;
        }

        @Override
        public void onLineOver(final int time, final int line) {
            // Combos are counted only for lines this user sings, which outside invite mode is
            // every line, and only for lines with a positive rate.
            if (mLineCalculator.getPostByLine(line) == Sentence.Position.RIGHT && mLineCalculator.getPerSamplingScoreByLine(line) > 0) {
                mScoreSingleLineRecorder.calcCombo(time, line);
            }
        }
    }

    /**
     * 计算单独一句的得分情况
     */
    public class ScoreSingleLineRecorder {

        /**
         * Partner scores by line index from the invite JSON, with this user's lines set to 0;
         * getUserScore takes the larger of this and mScores for each line.
         */
        private Map<Integer, Float> mInviteScores = new LinkedHashMap<Integer, Float>();
        /**
         * This user's score per line, capped at 100. It is written by the scoring thread and read
         * from the UI thread, and iteration must hold the map's lock, as getScoreDesc does.
         */
        private Map<Integer, Float> mScores = Collections.synchronizedMap(new LinkedHashMap<Integer, Float>());
        /**
         * User total at the previous combo, used to work out how much the last line added.
         */
        private int preTotalScore;
        private int preLevel = 0;
        private int count = 0;
        private ScoreListener.Achievement currAchi = ScoreListener.Achievement.NULL;
		private String sentenceJson;
        private float mTotalScore = 0f;

        /**
         * Runs only in invite mode and only with non-empty JSON of the form
         * {"sentence":[{"score":..,"index":..}]}. Parse errors are printed and the scores read so
         * far stay. The JSON is kept so reset can apply it again.
         */
        private void attachSentenceScore(String jsonSentences) {
        	if(mLineCalculator.isInvite == false)
        	{
        		return;
        	}
        	ULog.out("合唱去杂:"+jsonSentences);
            if (TextUtils.isEmpty(jsonSentences)) {
                return;
            }
            this.sentenceJson = jsonSentences;
            //将句动态对象转JSONObject
            try {
                JSONObject obj = new JSONObject(jsonSentences);
                JSONArray sss = obj.getJSONArray("sentence");
                for (int i = 0; i < sss.length(); i++) {
                    JSONObject o = sss.getJSONObject(i);
                    float score = (float) o.optDouble("score", 0);
                    String content = o.optString("content");
                    int index = o.optInt("index");
                    mInviteScores.put(index, score);
                }
                // Lines this user sings (position RIGHT) are zeroed so the partner's score there
                // does not count.
                if (mLyric != null && mLyric.getSentences() != null) {
                    for (int i = 0; i < mLyric.getSentences().size(); ++i) {
                        if(mLineCalculator.getPostByLine(i) == Sentence.Position.RIGHT){
                            mInviteScores.put(i, 0f);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // May compute and cache the total score from the current slice and notes.
            preTotalScore = (int) getUserScore();
        }

        /**
         * Moves the line calculator to time and drops RIGHT-position scores from that line onward,
         * keeping earlier lines. Combo and grade tracking are then reset, so the next grade is
         * announced again.
         */
        private void seekTo(int time) {
        	int line = mLineCalculator.moveLine(time);
        	ULog.out("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!line:"+line);
        	
			for (Iterator<Map.Entry<Integer, Float>> it = mScores.entrySet()
					.iterator(); it.hasNext();) {
				Map.Entry<Integer, Float> item = it.next();
				Integer key = item.getKey();
				if (key >= line) {
					Sentence.Position pos = mLineCalculator.getPostByLine(key);
					if(pos == Sentence.Position.RIGHT){
						it.remove();
	                	ULog.out("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!移除line:"+key);
					}
				}
			}
			ULog.out("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!aaa:"+mScores);
			float sum = 0F;
			for (Float t : mScores.values()) {
				sum += t;
			}
			ULog.out("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!新总分:"+sum);
			currAchi = ScoreListener.Achievement.NULL;
	        calcAchi();
			preTotalScore = (int) getUserScore();
			count = 0;
        }

        /**
         * Clears this user's scores and the cached total, then reapplies the stored partner JSON.
         */
        private void reset() {
            mScores.clear();
            attachSentenceScore(sentenceJson);
            currAchi = ScoreListener.Achievement.NULL;
            mTotalScore = 0;
            preTotalScore = 0;
            preLevel = 0;
            count = 0;
        }

        public Map<Integer, Float> getScore() {
            return mScores;
        }

        /**
         * @param line  line == singleSentence
         * @param score
         */
        private void addScore(int line, float score) {
        	// Adds points to a line and caps it at 100, so 95 + 9 stores 100; then checks for a
        	// new grade.
        	ULog.out("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!加分:"+line+"----"+score+"----总分:"+getUserScore());
            float record = mScores.get(line) != null ? mScores.get(line) : 0;
            record += score;
            if (record > 100) {
                mScores.put(line, 100f);
                calcAchi();
            } else {
                mScores.put(line, record);
                calcAchi();
            }
            
        }

        /**
         * Announces a grade only when it beats the previous one. A lower grade is stored without
         * notice, so the next rise is announced again.
         */
        private void calcAchi() {
        	float ts = getTotalScore();
        	float us = getUserScore();
        	// With a replace segment, the grade uses that segment's totalScore and
        	// score_without_seg.
        	if(GLScoreView.this.fag!=null&&GLScoreView.this.fag.replace_seg!=null)
        	{
        		ts = GLScoreView.this.fag.replace_seg.totalScore;
        		us = GLScoreView.this.fag.replace_seg.score_without_seg;
        	}
            final ScoreListener.Achievement achi = calcAchievementByScore(ts, us);
            if (achi.mIndex > currAchi.mIndex) {
                notifyScoreListeners(new NotifyScoreRunnable() {
                    @Override
                    public void run(ScoreListener listener) {
                        listener.onSongAchievement(achi);
                    }
                });
            }
            currAchi = achi;
        }

        /**
         * Called when a line ends; lines without any points are skipped. Example: line scores 85,
         * 88, then 60 give levels 3, 3, 2 and counts 1, 2, 1. The reported score is the user total
         * gained since the last combo, e.g. 305 - 240 = 65, capped at 100.
         */
        private void calcCombo(final int time, final int line) {
            ULog.out("calcCombo.line=" + line + "---linesScore.size()=" + mScores.size());
            if (mScores.size() == 0) return;
            if (mScores.get(line) == null) {
                return;
            }
            float ls = mScores.get(line);
            if (ls > 100) ls = 100;

            int level = score2level(ls);

            if (level == preLevel) {
                count += 1;
            } else {
                count = 1;
            }
            int totalScore = (int) getUserScore();
            int ss = totalScore - preTotalScore;
            if (ss > 100) ss = 100;
            final int score = ss;
            ULog.out("temptest.onSentenceAchievement:totalScore=" + totalScore + ",preTotalScore=" + preTotalScore);
            preTotalScore = totalScore;

            final float singleScore = ls;
           final int fCount = this.count;
           final int fLevel = level;
            preLevel = level;
            if (level > 0) {
                notifyScoreListeners(new NotifyScoreRunnable() {

                    @Override
                    public void run(final ScoreListener listener) {
                        listener.onSentenceAchievement(time, level2achivenment(fLevel), fCount, score, line, singleScore);
                    }
                });
            }
        }

        private ScoreListener.SentenceAchievement level2achivenment(int level) {
            ScoreListener.SentenceAchievement achi = ScoreListener.SentenceAchievement.NULL;
            switch (level) {
                case 1:
                    achi = ScoreListener.SentenceAchievement.BAD;
                    break;
                case 2:
                    achi = ScoreListener.SentenceAchievement.GOOD;
                    break;
                case 3:
                    achi = ScoreListener.SentenceAchievement.GREAT;
                    break;
                case 4:
                    achi = ScoreListener.SentenceAchievement.PERFECT;
                    break;
            }
            return achi;
        }

        /**
         * Sum over lyric lines of the larger of partner and own score, capped at the total; 0
         * without a lyric.
         */
        public float getUserScore() {
            if (mLyric == null) return 0;
            float uscore = 0;
            float a;
            for (int i = 0; i < mLyric.getSentences().size(); ++i) {
                float inviteV = 0;
                if (mScoreSingleLineRecorder.mInviteScores.get(i) != null) {
                    inviteV = mScoreSingleLineRecorder.mInviteScores.get(i);
                }
                float aV = 0;
                if (mScoreSingleLineRecorder.mScores.get(i) != null) {
                    aV = mScoreSingleLineRecorder.mScores.get(i);
                }
                a = inviteV > aV ? inviteV : aV;
                uscore += a;
            }
            if (uscore > getTotalScore()) {
                return getTotalScore();
            }
            return uscore;
        }

        /**
         * @return 最高获得总分
         */
        public float getTotalScore() {
        	// 100 points per countable line. A line counts when it lasts under 500 ms from
        	// getTimeStart to its last word's getTimeBegin, overlaps at least one note, or its
        	// text starts with "Para"; with a slice, lines wholly outside it are skipped. Example:
        	// 30 countable lines give 3000. Once non-zero, the value is cached until reset()
        	// zeroes it.
        	if(mLyric == null)
        		return 0;
        	if(mTotalScore != 0){
        		return mTotalScore;
        	}
        	int count = 0;
        	ULog.out("TotalScore.size----"+mLyric.getSentences().size());
        	for (Sentence item : mLyric.getSentences()) {
        		int s = (int) item.getTimeStart();
				int e = (int) item.getLastWord().getTimeBegin();
				if(isSlice()){
					if(e < startTime || s > endTime){
						continue;
					}
				}
				int l = e - s;
				List<MusicScaleScoreCriteria> list = mScoreCriteria.getByTimeInterval(s, e);
				if(l < 500 || (list != null && list.size() > 0)||item.getContent().startsWith("Para")){
					count += 1;
				}
			}
            mTotalScore = count * 100;
        	ULog.out("TotalScore.mTotalScore----"+mTotalScore);
            return mTotalScore;
        }

        /**
         * Line score to level by tens: below 40 gives 1, 40-79 gives 2, 80-89 gives 3 and 90-109
         * gives 4; any other tens value gives 0.
         */
        private int score2level(float score) {
            int level=0;
            int d = (int) (score / 10);
            switch (d) {
                case 0:
                case 1:
                case 2:
                case 3:
                    level= 1;
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    level= 2;
                    break;
                case 8:
                    level= 3;
                    break;
                case 9:
                case 10:
                	level = 4;
                    break;
                default:
                    ;
            }
            return level;
        }
    }

    /**
     * Splits the song into lyric lines, each with a time range and a per-ms score rate, and tracks
     * which line the play time is in.
     */
    private class LineCalculator {
		private boolean isInvite;
        private int lastLine = 0;
        private LineChangeListener listener;
        /**
         * Keys are line indexes 0..n-1, which moveLine relies on when it calls get(i).
         */
        private Map<Integer, LineInfo> lineInfos = new HashMap<Integer, LineInfo>();

       private int moveLine(int curTime) {
            for (int i = 0; i < lineInfos.size(); i++) {
                if (curTime < lineInfos.get(i).endTime) {
                    if (lastLine != i) {
                        if (null != listener) {
                            // After the song end, lastLine equals the line count, so it is clamped
                            // to the last index before being reported.
                            int a = lastLine >= lineInfos.size() ? (lineInfos.size() - 1):lastLine;
                            listener.onLineOver(curTime, a);
                        }
                    }
                    lastLine = i;
                    return lastLine;
                }
            }
            // lastLine is then set to the line count, so the end is reported once; a time exactly
            // equal to the last end reports nothing yet.
            if(lastLine != lineInfos.size()){
	            if(curTime > lineInfos.get(lineInfos.size()-1).endTime){
	            	if(null != listener){
	            		listener.onLineOver(curTime, lastLine);
	            		notifyScoreListeners(new NotifyScoreRunnable() {
                            @Override
                            public void run(ScoreListener listener) {
                            	listener.onScoreGG(mScoreSingleLineRecorder.getUserScore(), getSentenceScore());
                            }
                        });
	            	}
	            	lastLine = lineInfos.size();
	            }
            }

            // Past the last line this returns the last index, so late samples count toward it;
            // with no lines it returns -1.
            return lineInfos.size() - 1;
        }

         /**
          * Outside invite mode every line belongs to this user (RIGHT); in invite mode the lyric
          * sentence decides, so the lyric must be set.
          */
         private Sentence.Position getPostByLine(int line) {
            ULog.out("getPostByLine:" + line+"---"+(!isInvite ? "RIGHT" : "LEFT"));
            if(!isInvite)
            {
            	return Sentence.Position.RIGHT;
            }
            return mLyric.getSentences().get(line).getPosition();
        }

        /**
         * Returns 0 for a line with no entry instead of throwing.
         */
        private float getPerSamplingScoreByLine(int line) {
            try {
                return lineInfos.get(line).perSamplingScore;
            }catch(Exception e ){
                
            }
            return 0;
        }

        public LineChangeListener getListener() {
            return listener;
        }

        public void setListener(LineChangeListener listener) {
            this.listener = listener;
        }

        /**
         * 计算出每句歌词覆盖区间
         */
        public void calcLineOver() {
            // Needs mLyric and mScoreCriteria. Each line runs from its start to 1000 ms after its
            // last word begins, cut off at the next line's start. Example: start 10000, last word
            // at 13000 and next line at 13500 give 10000-13500.
            for (int i = 0; i < mLyric.getSentences().size(); i++) {
                LineInfo linfo = new LineInfo();
                linfo.line = i;
                Sentence ss = mLyric.getSentences().get(i);
                Sentence nss = (i == (mLyric.getSentences().size() - 1)) ? null : mLyric.getSentences().get(i + 1);
                
                long inhibit = ss.getLastWord().getTimeBegin() + TIME_PLAYED_WIDTH;//最好采用下一句歌词起始点
                linfo.startTime = ss.getTimeStart();
                if (nss != null) {
                    inhibit = Math.min(inhibit, nss.getTimeStart());
                }
                linfo.endTime = inhibit;
                // Rate = 100 / total note ms in the line. A line that scores on every sample
                // reaches 100 after two thirds of its note time, because calcScore multiplies by
                // 1.5.
                linfo.perSamplingScore = calcPerMilliSecondScoreByLine((int) linfo.startTime, (int) linfo.endTime);
                lineInfos.put(i, linfo);
            }
            // Leaves the note cursor at 0 for the next time search.
            mScoreCriteria.reset();
        }

        /**
         * 计算每毫秒单位可以得到的分数
         */
        private float calcPerMilliSecondScoreByLine(int start, int end) {
            List<MusicScaleScoreCriteria> list = mScoreCriteria.getByTimeInterval(start, end);
            int total = 0;
            for (int i = 0; i < list.size(); i++) {
                MusicScaleScoreCriteria item = list.get(i);
                total +=  item.endTime - item.startTime;
            }
            // With no notes in the line the total is 0, and the float division gives Infinity.
            return 100f / total;
        }

        /**
         * Time range and per-ms score rate of one lyric line.
         */
        public class LineInfo {
            public int line;
            public float perSamplingScore;
            public long startTime;
            public long endTime;

            @Override
            public String toString() {
                return "LineInfo{" +
                        "line=" + line +
                        ", endTime=" + endTime +
                        '}';
            }
        }
    }

    /**
     * 记录命中区间
     */
    public class HitRecorder implements SoundListenerInGLThread {
        // start,scale,end
        private Vector<String> mHitRecordInfo = new Vector<String>();
        /**
         * Record format: "start&&hz&&" when a hit begins, "start&&hz&&end" while it lasts, and
         * "start&&hz&&end!!!" once a miss closes it.
         */
        private final static String END = "!!!";
        private final static String SPLITTER = "&&";

        private void reset() {
            mHitRecordInfo.clear();
        }

        /**
         * Runs on the scoring thread for every sample. It extends the last record's end to this
         * time unless the record is closed: "5000&&20&&" becomes "5000&&20&&5100" at 5100 and
         * "5000&&20&&5200" at 5200. It then drops the oldest record once its end is more than 1000
         * ms behind, at most one per call. Errors such as an empty list are swallowed.
         */
        @Override
        public void onSoundData(int time, float scale) {
            try {
                StringBuilder info = new StringBuilder(mHitRecordInfo.size() == 0 ? "" : mHitRecordInfo.get(mHitRecordInfo.size() - 1));
                if (TextUtils.isEmpty(info.toString())) {
                    return;
                }
                if (!info.toString().endsWith(END)) {
                    setEnd(info, time);
                    mHitRecordInfo.set(mHitRecordInfo.size() - 1, info.toString());
                }
                if (mHitCalculator.getEnd(mHitRecordInfo.get(0)) < (time - TIME_PLAYED_WIDTH)) {
                    if(mHitRecordInfo.size() > 0){
                    	mHitRecordInfo.remove(0);
                    }
                }
            }catch(Exception e ){
            }
        }

        /**
         * Opens a record at the hit time with the note's showing scale, e.g. "5000&&20&&"; a hit
         * at a time with no note records nothing.
         */
        @Override
        public void onSoundHit(int time) {
        	MusicScaleScoreCriteria msCriteria=mScoreCriteria.getByTime(time);
			if (msCriteria==null) {
				return;
			}
            StringBuilder mRecord = new StringBuilder();
            setStart(mRecord, time);
            setHz(mRecord, msCriteria.getShowingScale());
            mHitRecordInfo.add(mRecord.toString());
        }

        /**
         * Sets the end and closes the last record: "5000&&20&&5200" at 5300 becomes
         * "5000&&20&&5300!!!". If it was already closed, its end moves to this time and it is
         * closed again.
         */
        @Override
        public void onSoundMiss(int time) {
            try {
            	StringBuilder info = new StringBuilder(mHitRecordInfo.size() == 0 ? "" : mHitRecordInfo.get(mHitRecordInfo.size() - 1));
                if (TextUtils.isEmpty(info.toString())) {
                    return;
                }
                if (info.length() > 0) {
                    setEnd(info, time);
                    close(info);
                    mHitRecordInfo.set(mHitRecordInfo.size() - 1, info.toString());
                }
            } catch (Exception e) {
            }
        }

        /**
         * Drops every hit bar; sent at song end, on reset and on seek.
         */
        @Override
        public void onSoundEnd(int time) {
            mHitRecordInfo.clear();
        }
        /**
         * False only while a record still ends with the splitter, i.e. has no end yet.
         */
        private boolean isRecordEnd(String record) {
            return !(record.endsWith(SPLITTER) && !record.endsWith(END));
        }
        private void setStart(StringBuilder sb, int start) {
            sb.append(String.valueOf(start));
            sb.append(SPLITTER);
        }

        private void setHz(StringBuilder sb, int hz) {
            sb.append(String.valueOf(hz));
            sb.append(SPLITTER);
        }

        private void setEnd(StringBuilder sb, int endTime) {
            //start&&hz&&end!!!
            //start&&hz&&
            if (sb.toString().endsWith(SPLITTER)) {
                sb.append(String.valueOf(endTime));
            } else {
                // Replaces everything after the last splitter, meaning the old end and any "!!!",
                // with the new end.
                int index = sb.lastIndexOf(SPLITTER);
                sb.replace(index + SPLITTER.length(), sb.length(), String.valueOf(endTime));
            }
        }

        private void close(StringBuilder sb) {
            sb.append(END);
        }

        private int getStart(String itemData) {
            return Integer.parseInt(itemData.split(SPLITTER)[0]);
        }

        /**
         * 前面已经直接去到纯数字
         */
        private int getHz(String itemData) {
            return Integer.parseInt(itemData.split(SPLITTER)[1]);
        }

        /**
         * Returns -1 when the record has no end: "5000&&20&&" splits into two parts because split
         * drops trailing empty strings. "5000&&20&&5300!!!" gives 5300.
         */
        private int getEnd(String itemData) {
            String[] ss = itemData.split(SPLITTER);
            if (ss.length < 3) {
                return -1;
            }
            if (TextUtils.isEmpty(ss[2])) {
                return -1;
            }
            return Integer.parseInt(ss[2]
                    .replace(END, ""));
        }

        /**
         * Vector.clone copies under the Vector's lock, so the caller gets a snapshot that later
         * changes do not touch; null if copying fails.
         */
        public List<String> getRecords() {
            try {
                @SuppressWarnings("unchecked")
                List<String> mDatas = (List<String>) mHitRecordInfo.clone();
                return mDatas;
            } catch (Exception e) {
                return null;
            }
        }
    }

    public void setFetcher(DataFetcher fetcher) {
        this.mFetcher = fetcher;
    }

    /**
     * Source of the play position in ms and of the current voice scale, polled by both the drawing
     * pass and the scoring thread; a voice scale of 0 scores nothing and parks the ball at the
     * bottom.
     */
    public interface DataFetcher {
        int acquirePlayTime();

        int acquireVoiceScale();
    }

    /**
     * Marker type: sound listeners of this type are called directly on the thread that raises the
     * event instead of being posted to the UI thread.
     */
    private interface SoundListenerInGLThread extends SoundListener {

    }

    /**
     * onSoundData comes with every scored sample and the corrected pitch, and onSoundHit and
     * onSoundMiss come on changes. onSoundEnd comes at the song end, on reset and on seek.
     */
    public interface SoundListener {
        void onSoundHit(int time);

        void onSoundMiss(int time);

        void onSoundEnd(int time);

        void onSoundData(int time, float scale);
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
     * Own line scores joined with commas in map insertion order, with a trailing comma, e.g.
     * "45.5,100.0,". Iteration holds the synchronized map's lock, as Collections.synchronizedMap
     * requires.
     */
    public String getScoreDesc() {
        if (mScoreSingleLineRecorder.getScore() == null)
            return "";
        StringBuilder sb = new StringBuilder();
        Map<Integer, Float> scores = mScoreSingleLineRecorder.getScore();
        synchronized (scores) {
            Iterator<Float> itr = scores.values().iterator();
            while (itr.hasNext()) {
                sb.append(itr.next() + ",");
            }
        }
        return sb.toString();
    }

    /**
     * 获取两点间的坐标点
     */
    private float[] getVertices(int startTime, int endTime, int hz, int currentTime) {
        // Maps a note to clip space for GL. The centre of the 4000 ms window is curTime + 1000,
        // each 2000 ms is one unit, and the 36 steps span -1 to 1. Example: curTime 10000 and a
        // note 10500-11000 at scale 18 give x from -0.25 to 0 and y from -1/18 to 0.
        currentTime = currentTime - TIME_PLAYED_WIDTH + TIME_FULL_WIDTH / 2;
        float r = ((float) endTime - currentTime) / (TIME_FULL_WIDTH / 2);
        float l = ((float) startTime - currentTime) / (TIME_FULL_WIDTH / 2);
        float t = (hz - MUSIC_STEP_COUNT / 2f) / (MUSIC_STEP_COUNT / 2f);
        float b = ((hz - 1) - MUSIC_STEP_COUNT / 2f) / (MUSIC_STEP_COUNT / 2f);
        float[] vertices = {
                l, b,
                l, t,
                r, b,
                r, t
        };
        return vertices;
    }

    private int getSuperWidth() {
        return getWidth();
    }

    private int getSuperHeight() {
        return getHeight();
    }

    /**
     * Pixel height of one pitch step, e.g. 10 for a 360-pixel view.
     */
    private float getLineWidth() {
        return getSuperHeight() / (float) MUSIC_STEP_COUNT;
    }

    /**
     * Rounds to the nearest pixel: 1 dip at density 2.75 is 2.75 + 0.5, truncated to 3.
     */
    public static int dip2px(Context context, float unit) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (unit * scale + 0.5f);
    }

    public DataFetcher getFetcher() {
        return mFetcher;
    }

    /**
     * onBallHit receives true when the voice starts hitting a note and false when it leaves it.
     */
    public interface ScoreViewCallback {
        void onBallHit(boolean isHit);

        void onDrawHit(float x, float y);

        void onDrawMusic(float x, float y);
    }

    /**
     * Each carries one event to one listener, so the notify methods can choose the thread it runs
     * on.
     */
    private interface NotifySoundRunnable {
        void run(SoundListener listener);
    }

    private interface NotifyScoreRunnable {
        void run(ScoreListener listener);
    }

    /**
     * Always false, so code that asks whether it runs in a layout editor takes the runtime path.
     */
    @Override
    public boolean isInEditMode() {
        return false;
    }

}
