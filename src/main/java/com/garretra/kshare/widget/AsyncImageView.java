/*
 * Image view that loads a picture from an HTTP address, decodes it off the main thread and can
 * round its corners. loadImage sends a KHttpRequest on a queue and KCache shared by all instances;
 * the listener tracks the busy flag and on success passes the response bytes to RefreshUI, which
 * decodes and crops them to the layout or a default size, keeps the result in the bitmap field and
 * shows it. Every bitmap passed to setImageBitmap is rounded while isRound is set.
 */
package com.garretra.kshare.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.symetix.gallavia.R;

import com.garretra.kshare.API.KURL;
import com.garretra.kshare.KQueue;
import com.garretra.kshare.cache.FSCache;
import com.garretra.kshare.cache.KCache;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

public class AsyncImageView extends ImageView {
	static private String TAG = "AsyncImageView";
	/**
	 * Corner radius in pixels, shared by all instances and recomputed from width on every rounding
	 * call.
	 */
	static private float roundPx = 5;
	private static KQueue mQueue = KQueue.createInstance();
	private static KCache mCache = new KCache();
	static{
		mCache.setCacheAgent(FSCache.getInstance());
		mCache.setCachePolicy(KCache.CachePolicy.Cache_Policy_AlwaysUseCache);
	}
	private KHttpRequest mHttpRequest = null;
	private Context mContext;
	/**
	 * True from requestStarted until requestFinished or requestFailed; lets loadImage skip a
	 * repeat request for the address that is already loading.
	 */
	private boolean mIsBusy = false;
	private KURL mUrl = new KURL();
	int width;
	boolean isRound;
	public Bitmap bitmap;

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.rcorner);
		// Only this constructor reads these: index 1 of the rcorner attributes is the width
		// (default 50), index 0 the round flag (default false); the other constructors leave width
		// 0 and isRound false.
		width = a.getInteger(1, 50);
		isRound = a.getBoolean(0, false);
		a.recycle();
	}

	public AsyncImageView(Context context) {
		super(context);
		mContext = context;
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		if (isRound) {
			super.setImageBitmap(getRoundedCornerBitmap(bm));
		} else
			super.setImageBitmap(bm);
	}
	
	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		// Decoding the resource again and passing it through setImageBitmap lets rounding apply to
		// resource images too; the decoded bitmap replaces the drawable just set.
		setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), resId ));
	}

	public void loadImage(String url) {
		// 同一地址正在加载时不重复请求
		if (mIsBusy && mUrl.baseURL != null) {
			if (mUrl.baseURL.equals(url)) {
				return;
			}
		}

		// Only addresses containing "http" start a request; any earlier request is cancelled and
		// dropped before the shared mUrl is pointed at the new address.
		if (url != null && url.contains("http")) {
			if (mHttpRequest != null) {
				mHttpRequest.cancel();
				mHttpRequest = null;
			}

			mUrl.baseURL = url;

			if (mHttpRequest == null) {
				mHttpRequest = new KHttpRequest(mUrl, mListener, null);
				mHttpRequest.setCache(mCache);
			}

			mHttpRequest.startAsynchronous(mQueue);
		}
	}

	public void loadImage(String url, int resId) {
		
		// The placeholder resource is shown when the same address is already loading or when the
		// address is null or lacks "http".
		if (mIsBusy && mUrl.baseURL != null) {
			if (mUrl.baseURL.equals(url)) {
				setImageResource(resId);
				return;
			}
		}

		if (url != null && url.contains("http")) {
			if (mHttpRequest != null) {
				mHttpRequest.cancel();
				mHttpRequest = null;
			}

			mUrl.baseURL = url;

			if (mHttpRequest == null) {
				mHttpRequest = new KHttpRequest(mUrl, mListener, null);
				mHttpRequest.setCache(mCache);
			}

			mHttpRequest.startAsynchronous(mQueue);
		}
		else
			setImageResource(resId);
	}

	private KHttpRequest.KHttpRequestListener mListener = new KHttpRequest.KHttpRequestListener() {

		@Override
		public void requestStarted(KHttpRequest request) {
			mIsBusy = true;
			ULog.d(TAG, "requestStarted");
		}

		@Override
		public void requestCanceled(KHttpRequest request) {
		}

		@Override
		public void requestSendBytes(KHttpRequest request, long bytes,
				float progress) {
			ULog.d(TAG, "requestSendBytes");
		}

		@Override
		public void requestRedirected(KHttpRequest request, String url) {
			ULog.d(TAG, "requestRedirected");
		}

		@Override
		public void requestReceivedBytes(KHttpRequest request, long bytes,
				float progress) {
			ULog.d(TAG, "requestReceivedBytes");
		}

		@Override
		public void requestFinished(KHttpRequest request) {
			ULog.d(TAG, "requestFinished");
			mIsBusy = false;
			byte[] data = request.getResponseData();

			RefreshUI mRefreshUI = new RefreshUI();
			mRefreshUI.execute(data);
		}

		@Override
		public void requestFailed(KHttpRequest request) {
			ULog.d(TAG, "requestFailed");
			// A failure only clears the busy flag, so the current image stays.
			mIsBusy = false;
		}

	};

	private class RefreshUI extends AsyncTask<byte[], Void, Bitmap> {

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				AsyncImageView.this.setImageDrawable(null);
				AsyncImageView.this.setImageBitmap(result);
			}

			super.onPostExecute(result);
		}

		@Override
		protected Bitmap doInBackground(byte[]... params) {
			Bitmap original = null;
			// Positive layout sizes, e.g. 120x80, are the decode and crop target; MATCH_PARENT and
			// WRAP_CONTENT are negative, so the UIUtil default size applies.
			if (AsyncImageView.this.getLayoutParams().width > 0
					&& AsyncImageView.this.getLayoutParams().height > 0) {
				original = ImageUtil.decodeFile(params[0],
						((AsyncImageView.this.getLayoutParams().width)),
						((AsyncImageView.this.getLayoutParams().height)),
						ImageUtil.ScalingLogic.CROP);
				bitmap = ImageUtil.createScaledBitmap(original,
						((AsyncImageView.this.getLayoutParams().width)),
						((AsyncImageView.this.getLayoutParams().height)),
						ImageUtil.ScalingLogic.CROP);
			} else {
				original = ImageUtil.decodeFile(params[0], UIUtil
						.getInstance().getDefaultImageWidth(), UIUtil
						.getInstance().getDefaultImageHeight(),
						ImageUtil.ScalingLogic.CROP);
				bitmap = ImageUtil.createScaledBitmap(original, UIUtil
						.getInstance().getDefaultImageWidth(), UIUtil
						.getInstance().getDefaultImageHeight(),
						ImageUtil.ScalingLogic.CROP);
			}
			// The decoded source is recycled once the scaled copy exists; the copy stays in the
			// bitmap field for recycle().
			if (original != null) {
				original.recycle();
			}
			return bitmap;
		}

	}
	
	public void recycle(){
		if(bitmap!=null && !bitmap.isRecycled()){
			// Clearing the image before recycling keeps the view from drawing a recycled bitmap; a
			// rounded copy shown instead is not recycled here.
			this.setImageBitmap(null);
			bitmap.recycle();
			bitmap = null;
		}
	}

	public Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		// Radius by width: 200 or more gives 17, above 150 gives 15, above 70 gives 14, otherwise
		// 5; the default width 50 gives 5.
		roundPx = width >= 200 ? 17 : (width > 150 ? 15 : (width > 70 ? 14 : 5));
		if (bitmap == null) {
			return null;
		}

		if (bitmap.getWidth() > 150) {
			// Sources wider than 150 px are resized to 120x120 first, and a radius of 5 becomes
			// 10.
			bitmap = ImageUtil.resizeImage(bitmap, 120, 120);
			roundPx = (roundPx != 5 ? roundPx : 10);
		}

		Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(outputBitmap);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		
		 // 该RectF对象代表Bitmap的Rect
        final RectF rect2 = new RectF(rect);

		paint.setAntiAlias(true);
		paint.setColor(0xff424242);
		
		  canvas.drawARGB(0, 0, 0, 0);
        // 在新生成的图片上画一个圆角矩形rect2
            canvas.drawRoundRect(rect2, roundPx, roundPx, paint);
         // 上面的已经将需要生成的圆角图片的样子画处出来，下面的就是将源图片画到新生成图片上
        // 设置Xfermode图形混合模式为:SRC_IN
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // 将bitmap画到新生成的图片上
            canvas.drawBitmap(bitmap, rect, rect, paint);

		return outputBitmap;
	}
}
