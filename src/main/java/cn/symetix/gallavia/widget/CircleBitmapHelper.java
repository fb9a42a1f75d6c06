/*
 * Turns a drawable into a circular bitmap with a colored border ring and a thin black ring inside
 * it. The constructor does all the work. init renders the drawable into a square as wide as its
 * shorter side. getRoundedCornerBitmap then masks that square to a circle and strokes both rings,
 * scaling their widths from the target view's size to the bitmap's size. get returns the result,
 * or null when the drawable was null.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import cn.symetix.gallavia.utils.DisplayUtils;

import com.garretra.kshare.utils.ULog;

public class CircleBitmapHelper {

	private Context mContext;
	private Bitmap mBitmap; // 原始位图
	private Bitmap mResultBitmap; // 处理之后的位图

	private Drawable originDrawable;
	private int borderColor;// 边框的颜色
	private int imageViewWidthDp; // 显示控件的宽度（dp）

	private int pixel;

	public CircleBitmapHelper(Context context, Drawable originDrawable, int borderColor, int widthDp) {
		this.mContext = context;
		this.originDrawable = originDrawable;
		this.borderColor = borderColor;
		this.imageViewWidthDp = widthDp;
		init();
	}

	private void init() {
		if (originDrawable == null)
			return;
		int w = originDrawable.getIntrinsicWidth();
		int h = originDrawable.getIntrinsicHeight();
		ULog.out("w:" + w);
		ULog.out("H:" + h);
		// The drawable must report a positive intrinsic size, since a -1 would make createBitmap
		// throw. Drawing it at its full w by h into the square keeps only its top-left
		// pixel-by-pixel part.
		pixel = w < h ? w : h;
		mBitmap = Bitmap.createBitmap(pixel, pixel, Config.ARGB_8888);
		Canvas canvas = new Canvas(mBitmap);
		originDrawable.setBounds(0, 0, w, h);
		originDrawable.draw(canvas);
		ULog.out("ww:" + mBitmap.getWidth());
		ULog.out("Hh:" + mBitmap.getHeight());
		mResultBitmap = getRoundedCornerBitmap(mBitmap, pixel);
	}

	/**
	 * 
	 * @return 处理之后的圆形位图
	 */
	public Bitmap get() {
		return mResultBitmap;
	}

	private Bitmap getRoundedCornerBitmap(Bitmap bitmap, float pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// Corner radii as large as the whole side are scaled down to fit, so this fills a full
		// circle; SRC_IN then keeps bitmap pixels only inside it.
		canvas.drawRoundRect(rectF, pixels, pixels, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		float cx = bitmap.getWidth() * 1.0f / 2;
		float cy = bitmap.getHeight() * 1.0f / 2;
		float radius = pixels * 1.0f;
		float radius_2 = radius / 2;
		Paint circlePaint = new Paint();
		circlePaint.setStyle(Style.STROKE);
		circlePaint.setAntiAlias(true);
		circlePaint.setColor(borderColor);
		// Example: with pixel 200, dip2px giving 100 for the view width and 4 for 2, strw is
		// 200/100*4 = 8. The ring is drawn at radius 100-4 = 96, so its outer edge meets the
		// bitmap's edge.
		float strw = radius / (DisplayUtils.dip2px(mContext, imageViewWidthDp)) * DisplayUtils.dip2px(mContext, 2);
		circlePaint.setStrokeWidth(strw);
		//增加边界
		canvas.drawCircle(cx, cy, radius_2 - strw / 2, circlePaint);
		
		Paint circlePaint2 = new Paint();
		circlePaint2.setStyle(Style.STROKE);
		circlePaint2.setAntiAlias(true);
		circlePaint2.setColor(Color.BLACK);
		// In the same example this stroke is 2 px wide and is centered at radius 100-8 = 92, the
		// inner edge of the colored ring.
		circlePaint2.setStrokeWidth(radius/(DisplayUtils.dip2px(mContext, imageViewWidthDp)));
		//增加边界
		canvas.drawCircle(cx, cy, radius_2 - strw , circlePaint2);
		
		return output;
	}
}
