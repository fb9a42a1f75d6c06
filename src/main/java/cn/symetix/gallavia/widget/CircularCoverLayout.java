/*
 * Clips a RelativeLayout's children to a rounded rectangle whose four corner radii come from XML
 * attributes. The constructor resolves the radii once. Each dispatchDraw draws the children into
 * an offscreen layer and composites a mask of the rounded shape over them with DST_IN, so only
 * pixels inside the shape remain.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.symetix.gallavia.R;

public class CircularCoverLayout extends RelativeLayout {

	private int leftTopRadians = 0;
	private int leftBottomRadians = 0;
	private int rightTopRadians = 0;
	private int rightBottomRadians = 0;

	public CircularCoverLayout(Context context, AttributeSet attrs) {

		super(context, attrs);

		// Later attributes override earlier ones: first all corners, then left and right sides,
		// then top and bottom, then single corners. A group value of 0 counts as unset. For
		// example, ccmRadians 8, ccmTopRadians 16 and ccmLeftBottomRadians 4 give 16, 16, 8 and 4
		// for the top-left, top-right, bottom-right and bottom-left corners.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularCoverLayout);

		int ccmRadians = a.getDimensionPixelSize(R.styleable.CircularCoverLayout_ccmRadians, 0);
		if (ccmRadians != 0){
			leftTopRadians = ccmRadians;
			leftBottomRadians = ccmRadians;
			rightTopRadians = ccmRadians;
			rightBottomRadians = ccmRadians;
		}

		int ccmLeftRadians = a.getDimensionPixelSize(R.styleable.CircularCoverLayout_ccmLeftRadians, 0);
		if (ccmLeftRadians != 0){
			leftTopRadians = ccmLeftRadians;
			leftBottomRadians =ccmLeftRadians;
		}

		int ccmRightRadians = a.getDimensionPixelSize(R.styleable.CircularCoverLayout_ccmRightRadians, 0);
		if (ccmRightRadians != 0){
			rightTopRadians = ccmRightRadians;
			rightBottomRadians = ccmRightRadians;
		}

		int ccmTopRadians = a.getDimensionPixelSize(R.styleable.CircularCoverLayout_ccmTopRadians, 0);
		if (ccmTopRadians != 0){
			leftTopRadians = ccmTopRadians;
			rightTopRadians = ccmTopRadians;
		}

		int ccmBottomRadians = a.getDimensionPixelSize(R.styleable.CircularCoverLayout_ccmBottomRadians, 0);
		if (ccmBottomRadians != 0){
			leftBottomRadians = ccmBottomRadians;
			rightBottomRadians = ccmBottomRadians;
		}

		// Single-corner attributes default to the radius already resolved, so unlike the group
		// attributes an explicit 0 here squares that corner.
		leftTopRadians = a.getDimensionPixelSize(R.styleable.CircularCoverLayout_ccmLeftTopRadians, leftTopRadians);
		leftBottomRadians = a.getDimensionPixelSize(R.styleable.CircularCoverLayout_ccmLeftBottomRadians, leftBottomRadians);
		rightTopRadians = a.getDimensionPixelSize(R.styleable.CircularCoverLayout_ccmRightTopRadians, rightTopRadians);
		rightBottomRadians = a.getDimensionPixelSize(R.styleable.CircularCoverLayout_ccmRightBottomRadians, rightBottomRadians);

		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		if (this.isInEditMode()){
			super.dispatchDraw(canvas);
			return;
		}
		// The offscreen layer makes DST_IN act only on the children's pixels and not on what lies
		// beneath the layout.
		int count = canvas.saveLayer(0, 0, getWidth(), getHeight(),
				null, Canvas.ALL_SAVE_FLAG);
		int w = canvas.getWidth();
		int h = canvas.getHeight();

		if (w <= 0 || h <= 0) return;

		super.dispatchDraw(canvas);
		if (w == 0 || h == 0) return;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas tmpCanvas = new Canvas(bitmap);
		Path path = new Path();
		RectF rect = new RectF(0, 0, w, h);
		float[] radians = new float[8];
		// Path.addRoundRect takes x,y radius pairs in the order top-left, top-right, bottom-right,
		// bottom-left.
		radians[0] = leftTopRadians;
		radians[1] = leftTopRadians;
		radians[2] = rightTopRadians;
		radians[3] = rightTopRadians;
		radians[4] = rightBottomRadians;
		radians[5] = rightBottomRadians;
		radians[6] = leftBottomRadians;
		radians[7] = leftBottomRadians;
		path.addRoundRect(rect, radians, Path.Direction.CCW);
		Paint paint = new Paint();
		paint.setColor(Color.GRAY);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		tmpCanvas.drawPath(path, paint);
		Paint paint2 = new Paint();
		PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
		paint2.setXfermode(xfermode);
		canvas.drawBitmap(bitmap, 0, 0, paint2);
		bitmap.recycle();
		canvas.restoreToCount(count);
	}
}
