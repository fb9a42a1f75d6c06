/*
 * Positions bitmaps for two image loaders: display is the Universal Image Loader hook that sets an
 * ImageView matrix, and transform is the Glide hook that draws into a pooled bitmap of the
 * requested size. Both paths scale the bitmap to cover the target with its aspect ratio kept and
 * crop the overflow, as the crop type fixed at construction selects. Any other crop value shows or
 * returns the bitmap unchanged. The single Matrix field is shared by both paths and rewritten on
 * each call.
 */
package com.garretra.kshare.utils.bitmaputil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.garretra.kshare.utils.ULog;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 提供给UniversalImageLoader项目的图片显示器.<br/>
 * 由于有些图片很特殊，需要进行一些图片显示的处理，可以定制于该类
 **/
public class PlayerImageAminDisplayer extends BitmapTransformation implements BitmapDisplayer {

	/**
	 * 不进行剪切
	 */
	public static final int NO_CROP_BITMAP = 0;
	/**
	 * 裁剪类型 从顶部开始
	 */
	public static final int CROP_BITMAP_FROM_TOP = 1;
	/**
	 * 裁剪类型 从中间开始
	 */
	public static final int CROP_BITMAP_FROM_CENTER = 2;
	private static final String TAG = PlayerImageAminDisplayer.class.getName();
	/**
	 * The no-argument constructor keeps this center-crop default.
	 */
	private int cropBitmapType = CROP_BITMAP_FROM_CENTER;
	private Matrix mMatrix;

	public PlayerImageAminDisplayer() {
	}

	/**
	 * 构造函数
	 * 
	 * @param cropBitmapType
	 *            想要进行剪切的类型
	 */
	public PlayerImageAminDisplayer(int cropBitmapType) {
		this.cropBitmapType = cropBitmapType;
		if (cropBitmapType == CROP_BITMAP_FROM_TOP) {
			// Only the top type gets a matrix here; the center branches create one lazily when
			// first needed.
			mMatrix = new Matrix();
		}
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		if (bitmap == null) {
			return;
		}
		// The aware object can hand back no view, in which case nothing is shown.
		ImageView imageView = (ImageView) imageAware.getWrappedView();
		if (imageView == null) {
			return;
		}
		if (cropBitmapType == CROP_BITMAP_FROM_TOP) {
			if (mMatrix == null) {
				mMatrix = new Matrix();
			}else{
				mMatrix.reset();
			}
			float scale = 1.0f;
			float dx = 0.0f;
			float dy = 0.0f;
			int bitmapWidth = bitmap.getWidth();
			int bitmapHeignt = bitmap.getHeight();
			int imgWidth = imageView.getWidth();
			int imgHeight = imageView.getHeight();
			// 从顶部开始显示，竖直方向不偏移
			if (bitmapWidth * imgHeight > imgWidth * bitmapHeignt) {
				scale = imgHeight / (float) bitmapHeignt;
				dx = (imgWidth - bitmapWidth * scale) * 0.5f;
			} else {
				scale = imgWidth / (float) bitmapWidth;
			}
			// Logging runs only for views that carry a tag.
			if(imageView.getTag()!=null){
				ULog.out("loadimage:tag="+imageView.getTag().toString());
				ULog.out("loadimage:bitmapWidth="+bitmapWidth+",bitmapHeight="+bitmapHeignt);
				ULog.out("loadimage:imgWidth="+imgWidth+",imgHeight="+imgHeight);
				ULog.out("loadimage:scale="+scale+",dx="+dx+",dy="+dy);
			}
			mMatrix.setScale(scale, scale);
			mMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
			imageView.setImageMatrix(mMatrix);
			imageView.setScaleType(ImageView.ScaleType.MATRIX);
			ULog.d(TAG,"imageView.setImageBitmap="+imageView.getId()+" w: " + bitmap.getWidth() + ", h: " + bitmap.getHeight() + ", ivw: " + imageView.getWidth()
					+ ", ivh: " + imageView.getHeight());
			imageView.setBackgroundDrawable(null);
			imageView.setImageBitmap(bitmap);
		} else if (cropBitmapType == CROP_BITMAP_FROM_CENTER) {
			if (mMatrix == null) {
				mMatrix = new Matrix();
			}
			float scale = 1.0f;
			float dx = 0.0f;
			float dy = 0.0f;
			int bitmapWidth = bitmap.getWidth();
			int bitmapHeignt = bitmap.getHeight();
			int imgWidth = imageView.getWidth();
			int imgHeight = imageView.getHeight();
			// Center crop: a 100x200 bitmap in a 200x200 view takes this branch with scale 2 and
			// dy (200 - 400) * 0.5 = -100, trimming equal strips from top and bottom.
			if (bitmapWidth * imgHeight <= imgWidth * bitmapHeignt) {
				scale = imgWidth / (float) bitmapWidth;
				dy = (imgHeight - bitmapHeignt * scale) * 0.5f;
			} else {
				scale = imgHeight / (float) bitmapHeignt;
				dx = (imgWidth - bitmapWidth * scale) * 0.5f;
			}
			mMatrix.setScale(scale, scale);
			mMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
			imageView.setImageMatrix(mMatrix);
			imageView.setScaleType(ImageView.ScaleType.MATRIX);
			ULog.d(TAG,"imageView.setImageBitmap2="+imageView.getId()+" w: " + bitmap.getWidth() + ", h: " + bitmap.getHeight() + ", ivw: " + imageView.getWidth()
					+ ", ivh: " + imageView.getHeight());
			imageView.setBackgroundDrawable(null);
			imageView.setImageBitmap(bitmap);
		} else {
			// The bitmap is set as is, keeping the view's existing scale type and matrix.
			imageView.setImageBitmap(bitmap);
		}

	}

	/**
	 * 向磁盘缓存键写入类名和裁剪类型
	 */
	@Override
	public void updateDiskCacheKey(MessageDigest messageDigest) {
		// Mixing in the crop type keeps Glide's cached results for different crop types apart.
		messageDigest.update((TAG + cropBitmapType).getBytes(Charset.forName("UTF-8")));
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		if (cropBitmapType == CROP_BITMAP_FROM_TOP) {
			if (mMatrix == null) {
				mMatrix = new Matrix();
			}
			float scale = 1.0f;
			float dx = 0.0f;
			float dy = 0.0f;
			int bitmapWidth = toTransform.getWidth();
			int bitmapHeignt = toTransform.getHeight();
			// This path centers on both axes: a 100x200 source for a 200x200 output gets scale 2
			// and dy -100.
			if (bitmapWidth * outHeight > outWidth * bitmapHeignt) {
				scale = outHeight / (float) bitmapHeignt;
				dx = (outWidth - bitmapWidth * scale) * 0.5f;
			} else {
				scale = outWidth / (float) bitmapWidth;
				dy = (outHeight - bitmapHeignt * scale) * 0.5f;
			}
			mMatrix.setScale(scale, scale);
			mMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
			// The output is exactly outWidth by outHeight; drawing the covering, scaled source
			// through the matrix crops whatever falls outside it.
			Bitmap bitmap = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(toTransform, mMatrix, new Paint());
			// Detaches the pooled bitmap from the canvas once drawing is done.
			canvas.setBitmap(null);
			return bitmap;
		} else if (cropBitmapType == CROP_BITMAP_FROM_CENTER) {
			if (mMatrix == null) {
				mMatrix = new Matrix();
			}
			float scale = 1.0f;
			float dx = 0.0f;
			float dy = 0.0f;
			int bitmapWidth = toTransform.getWidth();
			int bitmapHeignt = toTransform.getHeight();
			if (bitmapWidth * outHeight > outWidth * bitmapHeignt) {
				scale = outHeight / (float) bitmapHeignt;
				dx = (outWidth - bitmapWidth * scale) * 0.5f;
			} else {
				scale = outWidth / (float) bitmapWidth;
				dy = (outHeight - bitmapHeignt * scale) * 0.5f;
			}
			mMatrix.setScale(scale, scale);
			mMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
			Bitmap bitmap = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(toTransform, mMatrix, new Paint());
			canvas.setBitmap(null);
			return bitmap;
		} else {
			// Any other crop type hands Glide the input bitmap unchanged.
			return toTransform;
		}
	}

}
