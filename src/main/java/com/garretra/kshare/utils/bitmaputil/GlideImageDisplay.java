/*
 * Scales a bitmap so it covers the whole ImageView with its aspect ratio kept, then shows it
 * through an image matrix. A relatively tall bitmap fills the width and the crop type picks which
 * vertical part stays visible; a relatively wide one fills the height and is centered. The url is
 * only written to the log.
 */
package com.garretra.kshare.utils.bitmaputil;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.garretra.kshare.utils.ULog;

/**
 * 会去对比图片分辨率和view分辨率之间的显示，再确定显示的中心点
 */
public class GlideImageDisplay {
	public static final int CROP_BITMAP_FROM_UP = 1;
	public static final int CROP_BITMAP_FROM_CENTER = 2;
	public static final int CROP_BITMAP_FROM_BOTTOM = 3;
	private String url;
	/**
	 * 裁剪类型
	 */
	private int cropBitmapType = CROP_BITMAP_FROM_CENTER;
	private Matrix mMatrix = new Matrix();
	public GlideImageDisplay(int cropBitmapType,String url){
		this.cropBitmapType = cropBitmapType;
		this.url = url;
	}
	/**
	 * 显示bitmap
	 * 
	 * @See {@link #CROP_BITMAP_FROM_UP}.
	 * @See {@link #CROP_BITMAP_FROM_CENTER}.
	 * @See {@link #CROP_BITMAP_FROM_BOTTOM}.
	 * @param bitmap
	 * @param imageView
	 */
	public void display(final Bitmap bitmap, final ImageView imageView) {
		if (bitmap == null || imageView == null) {
			return;
		}

			float scale = 1.0f;
			float dx = 0.0f;
			float dy = 0.0f;
			int dwidth = bitmap.getWidth();
			int dheight = bitmap.getHeight();
			int outWidth = imageView.getWidth();
			int outHeight = imageView.getHeight();
			ULog.out("displaySongBg.url:"+this.url);
			ULog.out("glide.transform:dwidth="+dwidth+",dheight="+dheight+",outWidth="+outWidth+",outHeight="+outHeight);
			ULog.out("glide.transform:dwidth/dheight="+dwidth*1.0/dheight);
			ULog.out("glide.transform:outWidth/outHeight="+outWidth*1.0/outHeight);
			// The aspect ratios are compared by cross-multiplying: a 100x200 bitmap in a 200x200
			// view gives 20000 <= 40000, so scale is 2 and the scaled height is 400.
			if (dwidth * outHeight <= outWidth * dheight) {
				scale = outWidth / (float) dwidth;
				if(cropBitmapType==CROP_BITMAP_FROM_UP){
					dy = 0;
				}else if(cropBitmapType == CROP_BITMAP_FROM_CENTER){
					// In that example dy is (200 - 400) * 0.5 = -100; bottom mode gives -200, top
					// mode gives 0, and any other type leaves dy at 0.
					dy = (outHeight - dheight * scale) * 0.5f;
				}else if(cropBitmapType == CROP_BITMAP_FROM_BOTTOM){
					dy = (outHeight - dheight * scale);
				}
				
			} else {
				scale = outHeight / (float) dheight;
				dx = (outWidth - dwidth * scale) * 0.5f;
			}
			ULog.out("glide.transform:scale="+scale);
			ULog.out("glide.transform:dx="+dx+",dy="+dy);
			mMatrix.setScale(scale, scale);
			mMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
			imageView.setImageMatrix(mMatrix);
			// The view applies the image matrix only in MATRIX scale type.
			imageView.setScaleType(ImageView.ScaleType.MATRIX);
			imageView.setBackgroundDrawable(null);
			imageView.setImageBitmap(bitmap);
	
	}
}
