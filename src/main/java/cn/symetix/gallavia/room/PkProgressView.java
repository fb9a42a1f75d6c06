/*
 * Draws a two-sided score bar. The left gradient fills the whole bar, and the right gradient is
 * painted over the part to the right of a moving split, with each side's score text at its end.
 * setScore works out the left side's share of the total and animates percent toward it over 300
 * ms, invalidating on each frame. onDraw turns percent into a split position. The rectangles and
 * paints are built lazily on the first draw from the view's size, while the text positions are
 * recomputed on every draw.
 */
package cn.symetix.gallavia.room;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.message.McPkMessage.PK;

public class PkProgressView extends View{

	// 剩余的比例
	float percentRemain = 0.246f;
	// 进度比例
	float percent = 0.5f;
	/**
	 * The share the next animation starts from. It is set to the target as soon as an animation
	 * begins, so a call made mid-animation starts from the previous target rather than the value
	 * shown on screen.
	 */
	float startPersent = 0.5f;

	RectF outterRect = null;
	RectF innerRect = null;

	Paint paintOutterRect;
	Paint paintInnerRect;

	int innerRectPadding = dp2px(0);
	float textMargin = dp2px(8);

	int s1;
	int s2;

	int total;

	float s1TextX;
	float s2TextX;
	float s1s2TextY;

	Paint paintScore;

	int s1Color = Color.parseColor("#FFFFFF");
	int s2Color = Color.parseColor("#FFFFFF");

	private String s1Str = "0";
	private String s2Str = "0";
	private int mTextSize = 14;
	private float mRoundCorner;
	/**
	 * These defaults are read from resources during field initialisation and are then replaced by
	 * any XML attribute values in the constructor.
	 */
	private int mLeftColorStart = ContextCompat.getColor(getContext(), R.color.color_e7394b);
	private int mLeftColorEnd = ContextCompat.getColor(getContext(), R.color.color_e037a5);
	private int mRightColorStart = ContextCompat.getColor(getContext(), R.color.color_17bfe6);
	private int mRightColorEnd = ContextCompat.getColor(getContext(), R.color.color_7e82e7);

	public PkProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PkProgressView);
		mRoundCorner = a.getDimension(R.styleable.PkProgressView_pkRoundedCorner, 0);
		mLeftColorStart = a.getColor(R.styleable.PkProgressView_pkLeftColorStart, mLeftColorStart);
		mLeftColorEnd = a.getColor(R.styleable.PkProgressView_pkLeftColorEnd, mLeftColorEnd);
		mRightColorStart = a.getColor(R.styleable.PkProgressView_pkRightColorStart, mRightColorStart);
		mRightColorEnd = a.getColor(R.styleable.PkProgressView_pkRightColorEnd, mRightColorEnd);
		// The text size is read as a plain integer in dp and converted with dp2px when the score
		// paint is built.
		mTextSize = a.getInteger(R.styleable.PkProgressView_pkTextSize, mTextSize);
		a.recycle();
	}

	public void setScore(PK.Score s1, PK.Score s2){
		// A null score counts as 0 for both the text and the split.
		int s1score = s1 == null ? 0 : s1.score;
		int s2score = s2 == null ? 0 : s2.score;

		this.s1Str = String.valueOf(s1score);
		this.s2Str = String.valueOf(s2score);

		setScoreActual(s1score, s2score);
	}

	/**
	 * The display strings are independent of the numbers used for the split, so the shown text can
	 * differ from the proportions.
	 */
	public void setScore(int s1, int s2, String s1s, String s2s){

		this.s1Str = s1s;
		this.s2Str = s2s;

		setScoreActual(s1, s2);
	}

	private void setScoreActual(int s1, int s2){
		this.s1 = s1;
		this.s2 = s2;

		total = s1 + s2;

		// With no points the bar splits evenly at 0.5; for example, 30 against 10 gives 30/40 =
		// 0.75 for the left side.
		float percentDisciple = total == 0 ? 0.5f : (s1 * 1.0f) / total;

		ValueAnimator animator = ValueAnimator.ofFloat(this.startPersent, percentDisciple);
		animator.setDuration(300);
		animator.start();

		startPersent = percentDisciple;

		animator.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				percent = (Float) animation.getAnimatedValue();
				PkProgressView.this.invalidate();
			}
		});
	}

	public int dp2px(float dpValue) {
		final float scale = this.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel; for example, 8 dp at density 2.625 gives 21.0 + 0.5 = 21.5,
		// which truncates to 21.
		return (int) (dpValue * scale + 0.5f);
	}

	private void initRectPaint(){
		// With both the border width and innerRectPadding at 0, innerRect covers the full view
		// bounds.
		int borderWidth = dp2px(0);

		int borderColor = Color.parseColor("#88ffffff");

		paintOutterRect = new Paint();
		paintOutterRect.setAntiAlias(true);
		paintOutterRect.setStyle(Style.STROKE);
		paintOutterRect.setStrokeWidth(borderWidth);
		paintOutterRect.setColor(borderColor);

		outterRect = new RectF(borderWidth / 2, borderWidth / 2,
				this.getWidth() - borderWidth / 2, this.getHeight() - borderWidth / 2);


		paintInnerRect = new Paint();
		paintInnerRect.setAntiAlias(true);
		paintInnerRect.setStyle(Style.FILL);

		innerRect = new RectF(borderWidth / 2 + innerRectPadding, borderWidth / 2 + innerRectPadding,
				this.getWidth() - borderWidth / 2 - innerRectPadding, this.getHeight() - borderWidth / 2 - innerRectPadding);
	}

	private void initScoreTextPaint(){

		paintScore = new Paint();
		paintScore.setTextSize(dp2px(mTextSize));
		paintScore.setStrokeWidth(5.0f);
		paintScore.setAntiAlias(true);
		paintScore.setStyle(Style.FILL);
		paintScore.setTextAlign(Align.LEFT);

		s1TextX = innerRect.left + textMargin;

		float s2Measureed = TextUtils.isEmpty(s2Str) ? 0 : paintScore.measureText(s2Str) ;
		// The paint aligns text to the left, so the right score's measured width is subtracted to
		// end it textMargin before the right edge.
		s2TextX = innerRect.right - s2Measureed - textMargin;
		FontMetricsInt fontMetrics = paintScore.getFontMetricsInt();
		// Centres the baseline using integer arithmetic; for example, height 40, top -30 and
		// bottom 8 give (40 + 22) / 2 = 31.
		s1s2TextY = (getHeight() - (fontMetrics.bottom + fontMetrics.top)) / 2;

		Log.i("McPkView", "outterRect=" + outterRect);
		Log.i("McPkView", "innerRect=" + innerRect);
		Log.i("McPkView", "s1TextX=" + s1TextX);
		Log.i("McPkView", "s2TextX=" + s2TextX);
		Log.i("McPkView", "fontMetrics=" + fontMetrics);
		Log.i("McPkView", "getHeight()=" + getHeight());
		Log.i("McPkView", "s1s2TextY=" + s1s2TextY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);


		// Built once, on the first draw, from the size at that moment; later size changes do not
		// rebuild the rectangles.
		if(paintOutterRect == null)
			initRectPaint();

		canvas.save();

		canvas.clipRect(innerRect.left, innerRect.top, innerRect.right, innerRect.bottom);
		// The whole bar is first filled with the left gradient, which runs from x 0 to
		// innerRect.right.
		LinearGradient lgLeft = new LinearGradient(0, 0,  innerRect.right, 0, new int[]{mLeftColorStart, mLeftColorEnd},    null, LinearGradient.TileMode.CLAMP);
		paintInnerRect.setShader(lgLeft);
		canvas.drawRoundRect(innerRect, mRoundCorner, mRoundCorner, paintInnerRect);
		canvas.restore();

		canvas.save();
		// Half of percentRemain is reserved at each end, and the rest is scaled by percent. At
		// width 200: 0.123 × 200 + 200 × 0.754 × 0.5 = 100. Percent 0 gives 24.6 and percent 1
		// gives 175.4, so each colour stays partly visible.
		float clipPercentLeft = percentRemain / 2 * innerRect.width() + innerRect.width() * (1 - percentRemain) * percent;

		// The clip limits the right gradient to the area right of the split, leaving the left
		// colour visible before it.
		canvas.clipRect(innerRect.left + clipPercentLeft, innerRect.top, innerRect.right, innerRect.bottom);
		LinearGradient lgRight = new LinearGradient(0, 0,  innerRect.right, 0, new int[]{mRightColorStart, mRightColorEnd},    null, LinearGradient.TileMode.CLAMP);
		paintInnerRect.setShader(lgRight);
		canvas.drawRoundRect(innerRect, mRoundCorner, mRoundCorner, paintInnerRect);
		canvas.restore();

		// Rebuilt on every draw because the right score's position depends on the current width of
		// its text.
		initScoreTextPaint();
		paintScore.setColor(s1Color);
		// A null or empty score string is skipped rather than drawn.
		if (!TextUtils.isEmpty(s1Str)) {
			canvas.drawText(s1Str, s1TextX, s1s2TextY, paintScore);
		}
		paintScore.setColor(s2Color);
		if (!TextUtils.isEmpty(s2Str)) {
			canvas.drawText(s2Str, s2TextX, s1s2TextY, paintScore);
		}
	}

}
