/*
 * Holds app-wide gift data: several GiftList caches persisted to files through
 * SharedPreferencesUtil, and static in-memory maps keyed by gid. getGift reads mHashGifts, which
 * is loaded lazily from the classic cache file, and falls back to mExtendGifts, which only putGift
 * and putGifts fill. mNoInGiftList mirrors the extend cache file and is kept in step with it by
 * putToNoGift and removeAllToNoGift. The rest animates a sent gift's icon along a quadratic Bezier
 * curve, then fades it out and removes it.
 */
package cn.symetix.gallavia.room.gift;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.TypeEvaluator;
import com.nineoldandroids.animation.ValueAnimator;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftList;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GiftUtils {
	private final static String TAG = "GiftUtils";
	public static GiftList mGifts;
	public static HashMap<String, Gift> mHashGifts;
	public static HashMap<String, Gift> mExtendGifts;
	private static HashMap<String, Gift> mNoInGiftList;
	/** 经典礼物缓存文件名 */
	public static String fileName = "gift_classic_file";
	/** 扩展礼物缓存文件名 */
	public static String ExtendGiftFile = "giftlist_extend_file";

	/** 缓存包厢预设礼物价格 */
	public static String boxgiftpricecachefile = "box_gift_price_cache_file";
	/** 缓存包厢用户点击进入时候的推送礼物 */
	public static String boxgiftentercachefile = "box_gift_enter_cache_file";

	/** 缓存心愿礼物 */
	public static String roomwishcachefile = "roomwishcachefile";
	/** 缓存点播礼物 */
	public static String playGiftCacheFile = "play_gift_cache_file";

	/** 缓存点播的礼物 */
	public static synchronized void savePlayGiftListToCache(GiftList gifts) {
		// Null or empty lists are ignored, so an earlier cached file is left as it was rather than
		// overwritten with nothing. The other save methods follow the same rule, except the extend
		// one.
		if (gifts == null || gifts.length() <= 0) {
			return;
		}
		SharedPreferencesUtil
				.saveObjectToFile(KShareApplication.getInstance(), gifts,
						playGiftCacheFile);
	}

	/** 获取操做的房间礼物点播缓存的 */
	public static synchronized GiftList getPlayGiftFromCache() {
		GiftList gifts = (GiftList) SharedPreferencesUtil.getObjectFromFile(
				KShareApplication.getInstance(), playGiftCacheFile);
		return gifts;
	}

	/** 缓存心愿的礼物 */
	public static synchronized void saveRoomWishGiftListToCache(GiftList gifts) {
		if (gifts == null || gifts.length() <= 0) {
			return;
		}
		SharedPreferencesUtil.saveObjectToFile(
				KShareApplication.getInstance(), gifts, roomwishcachefile);
	}

	/** 获取操做的房间礼物心愿缓存的 */
	public static synchronized GiftList getRoomWishGiftCachedGiftList() {
		GiftList gifts = (GiftList) SharedPreferencesUtil.getObjectFromFile(
				KShareApplication.getInstance(), roomwishcachefile);
		return gifts;
	}

	/** 缓存包厢预设价格的礼物 */
	public static synchronized void saveBoxGiftPriceListToCache(GiftList gifts) {
		if (gifts == null || gifts.length() <= 0) {
			return;
		}
		SharedPreferencesUtil.saveObjectToFile(KShareApplication.getInstance(),
				gifts, boxgiftpricecachefile);
	}

	/** 获取包厢预设礼物 */
	public static synchronized GiftList getBoxGiftPriceCachedGiftList() {
		GiftList gifts = (GiftList) SharedPreferencesUtil.getObjectFromFile(
				KShareApplication.getInstance(), boxgiftpricecachefile);
		return gifts;
	}

	/** 缓存包厢用户进入时候礼物 */
	public static synchronized void saveBoxGiftEnterListToCache(GiftList gifts) {
		if (gifts == null || gifts.length() <= 0) {
			return;
		}
		SharedPreferencesUtil.saveObjectToFile(KShareApplication.getInstance(),
				gifts, boxgiftentercachefile);
	}

	/** 获取包厢用户进入时候礼物 */
	public static synchronized GiftList getBoxGiftEnterCachedGiftList() {
		GiftList gifts = (GiftList) SharedPreferencesUtil.getObjectFromFile(
				KShareApplication.getInstance(), boxgiftentercachefile);
		return gifts;
	}

	/**
	 * 把礼物不数据缓存到文件中 {@link GiftUtils#fileName}
	 */
	public static synchronized void saveGiftListToCache(GiftList gifts) {
		if (gifts == null || gifts.length() <= 0) {
			return;
		}
		SharedPreferencesUtil.saveObjectToFile(KShareApplication.getInstance(),
				gifts, fileName);
	}

	/**
	 * 从文件中获取礼物数据 {@link GiftUtils#fileName}
	 */
	public static synchronized GiftList getCachedGiftList() {
		GiftList gifts = (GiftList) SharedPreferencesUtil.getObjectFromFile(
				KShareApplication.getInstance(), fileName);
		return gifts;
	}

	/**
	 * 缓存扩展礼物分类
	 */
	private synchronized static void saveExtendGiftListToCache(GiftList gifts) {
		// Only null is rejected here, so an empty list can be written; removeAllToNoGift relies on
		// this to clear the file.
		if (gifts == null) {
			return;
		}
		SharedPreferencesUtil.saveObjectToFile(KShareApplication.getInstance(),
				gifts, ExtendGiftFile);
	}

	/**
	 * 获取扩展的礼物列表
	 */
	private synchronized static GiftList getExtendGiftListToCache() {
		GiftList gifts = (GiftList) SharedPreferencesUtil.getObjectFromFile(
				KShareApplication.getInstance(), ExtendGiftFile);
		return gifts;
	}

	/**
	 * Reloads from the classic cache whenever the map is empty, so after resetHash the next lookup
	 * rereads the file. If the file is missing, the map stays empty and the read is retried on
	 * every call. Gifts sharing a gid keep the later one.
	 */
	private static void InitGifts() {
		if (mHashGifts == null)
			mHashGifts = new HashMap<String, Gift>();

		if (mHashGifts.size() == 0) {
			GiftList gifts = getCachedGiftList();
			if (gifts != null) {
				for (int i = 0; i < gifts.length(); i++) {
					Gift gift = gifts.get(i);
					if (gift != null)
						mHashGifts.put(gift.gid, gift);
				}
			}
		}

	}

	public static void resetHash() {
		if (mHashGifts != null) {
			mHashGifts.clear();
		}
	}

	/**
	 * Checks the classic map first, so a gid present in both maps returns the classic entry;
	 * mNoInGiftList is not consulted.
	 */
	public static Gift getGift(String gid) {
		InitGifts();
		Gift gift = mHashGifts.get(gid);
		if (gift == null && mExtendGifts != null) {
			gift = mExtendGifts.get(gid);
		}
		return gift;
	}

	public static void putGift(Gift gift) {
		if (gift == null)
			return;

		if (mExtendGifts == null) {
			mExtendGifts = new HashMap<String, Gift>();
		}

		mExtendGifts.put(gift.gid, gift);
	}

	/**
	 * Updates the map, then rewrites the whole extend file by reading the cached list, appending
	 * the gift and saving the list. A repeated gid is appended again in the file, while the map
	 * keeps one entry per gid.
	 */
	public static void putToNoGift(Gift gift){
		if (gift == null) {
			return;
		}
		initNoGiftList();
		mNoInGiftList.put(gift.gid, gift);
		GiftList giftsHashMap = getExtendGiftListToCache();
		if (giftsHashMap == null) {
			giftsHashMap = new GiftList(GiftList.GiftListType.GiftListGroup);
			giftsHashMap.lastTime = SystemClock.currentThreadTimeMillis();
		}
		giftsHashMap.add(gift);
		saveExtendGiftListToCache(giftsHashMap);
	}

	/**
	 * Writes an empty list instead of deleting the file, so a later initNoGiftList finds nothing
	 * to load.
	 */
	public static void removeAllToNoGift(){
		if (mNoInGiftList != null) {
			mNoInGiftList.clear();
		}
		GiftList giftsHashMap = new GiftList(GiftList.GiftListType.GiftListGroup);
		giftsHashMap.lastTime = SystemClock.currentThreadTimeMillis();
		saveExtendGiftListToCache(giftsHashMap);
	}

	private static void initNoGiftList(){
		if (mNoInGiftList == null) {
			mNoInGiftList = new HashMap<String, Gift>();
		}
		// Loads from the file only while the map is empty, so once putToNoGift has added entries
		// the file is not reread.
		if (mNoInGiftList.size() == 0) {
			GiftList giftsHashMap = getExtendGiftListToCache();
			if (giftsHashMap != null) {
				for (int i = 0; i < giftsHashMap.length(); i++) {
					Gift gift = giftsHashMap.get(i);
					if (gift != null) {
						mNoInGiftList.put(gift.gid, gift);
					}
				}
			}
		}
	}

	public static Gift getGiftFromNoGiftList(String gid){
		initNoGiftList();
		// A null or empty gid yields null without a lookup.
		if (!TextUtils.isEmpty(gid) && mNoInGiftList != null) {
			ULog.d(TAG, "getGift: " + mNoInGiftList.get(gid));
			return mNoInGiftList.get(gid);
		}
		return null;
	}

	/**
	 * 取多个礼物信息
	 */
	public static void putGifts(List<Gift> gifts) {
		if (gifts == null || gifts.size() == 0)
			return;

		if (mExtendGifts == null) {
			mExtendGifts = new HashMap<String, Gift>();
		}

		// A later gift with the same gid replaces an earlier one.
		for (Gift gift : gifts) {
			mExtendGifts.put(gift.gid, gift);
		}
	}

	/**
	 * <p>
	 * 功能：通过gid从「礼物列表本地缓存」中查礼物
	 */
	public static Gift findGiftFromGiftList(String giftId) {
		// Reads the cache file on every call instead of using the in-memory map, then scans
		// linearly and returns the first match. Gifts marked OnlyPlayer are skipped even when
		// their gid matches.
		GiftList giftListTag = getCachedGiftList();
		if (giftListTag == null) {
			return null;
		}
		ArrayList<Gift> tagList = (ArrayList<Gift>) giftListTag.getList();
		if (tagList == null || tagList.size() == 0) {
			return null;
		}
		for (int i = 0; i < tagList.size(); i++) {
			final Gift gift = tagList.get(i);
			if (gift == null) {
				continue;
			}
			if (gift.mViewType == Gift.GiftViewType.OnlyPlayer) {
				continue;
			}

			if (giftId.equals(gift.gid)) {
				return gift;
			}
		}
		return null;
	}

	/**
	 * <p>
	 * 功能：礼物送出成功时播放动画
	 */
	public static void sendSuccessAnim(Context context, final ViewGroup container, int[] location, final Gift gift, boolean containStatusBarHeight) {
		int[] start_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标  
		int ok_h = location[0];
		int ok_v = location[1];
		start_location[0] = ok_h;
		start_location[1] = ok_v;
		// 创建第一个图片动画，也就是当点击时出现的图片
		final ImageView imageView = new ImageView(context);
		// The icon is 50dp square; getBezierValueAnimator uses the same 50dp size to centre it
		// horizontally at the end point.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) UIUtil.getInstance().dpTopx(50), (int) UIUtil.getInstance().dpTopx(50));
		imageView.setLayoutParams(params);

		Glide.with(context)
				.load(gift.icon)
				.apply(new RequestOptions()
						.placeholder(R.drawable.gift_default))
				.into(imageView);

		// Animation gifts go into the activity's content view, so context must be an Activity
		// here; all other gifts are added to container.
		if (gift.isAnimationGift())
		{
			((Activity)context).addContentView(imageView, params);
		}else
			container.addView(imageView);

		AnimatorSet animatorSet = new AnimatorSet();
		ValueAnimator pathAnimator = GiftUtils.getBezierValueAnimator(imageView, start_location, containStatusBarHeight);
		AccelerateDecelerateInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();

		animatorSet.play(pathAnimator);
		animatorSet.setInterpolator(accelerateDecelerateInterpolator);
		animatorSet.setTarget(imageView);
		// The fade starts only after the 1000 ms path finishes and lasts 500 ms; the icon is
		// removed when the fade ends.
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {

				super.onAnimationEnd(animation);
				ObjectAnimator alpha = ObjectAnimator.ofFloat(imageView, "alpha", 1.0F, 0.0F); //透明度
				alpha.setTarget(imageView);
				alpha.setDuration(500);
				alpha.start();
				alpha.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animator) {

						// Video and animation gifts are removed from whatever parent currently holds the icon.
						if (gift.isVideoGift() || gift.isAnimationGift()) {
							ViewGroup parent = (ViewGroup) imageView.getParent();
							parent.removeView(imageView);
						} else {
							container.removeView(imageView);
						}

					}

				});
			}
		});
		animatorSet.start();


	}


	/**
	 * Builds a 1000 ms path from the given screen point to a point centred horizontally for the
	 * 50dp icon and 423dp above the screen bottom. The control point sits at half the start x and
	 * 80 px above the start, which bends the path upward and toward the left edge. Example: a
	 * screen width of 1080 px with 50dp = 150 px gives radius 75 and end x 465, and a start of
	 * (800, 1600) gives the control point (400, 1520).
	 */
	public static ValueAnimator getBezierValueAnimator(final View target, final int[] location, boolean containStatusBarHeight) {
		//用贝塞尔曲线实现属性动画属性值算法
		final int width = UIUtil.getInstance().getmScreenWidth();
		final int statusBarHeight = UIUtil.getInstance().getStatusBarHeight();
		final int height = UIUtil.getInstance().getmScreenHeight();
		final int radius = ((int) UIUtil.getInstance().dpTopx(50)) / 2;
		PointF pointF = new PointF(location[0] / 2, location[1] - 80);
		//屏幕坐标
		BezierEvaluator bezierEvaluator = new BezierEvaluator();
		bezierEvaluator.setControlP(pointF);
		ValueAnimator valueAnimator;
		// With containStatusBarHeight, the start and end y both move up by the status bar height;
		// the control point is not shifted.
		if (containStatusBarHeight) {
			valueAnimator = ValueAnimator.ofObject(bezierEvaluator, new PointF(location[0], location[1] - statusBarHeight), new PointF(width / 2 - radius, height - UIUtil.getInstance().dpTopx(423) - statusBarHeight));
		} else {
			valueAnimator = ValueAnimator.ofObject(bezierEvaluator, new PointF(location[0], location[1]), new PointF(width / 2 - radius, height - UIUtil.getInstance().dpTopx(423)));
		}


		valueAnimator.setTarget(target);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				PointF pointF = (PointF) animation.getAnimatedValue();
				target.setX(pointF.x);
				target.setY(pointF.y);
			}
		});
		valueAnimator.setDuration(1000);
		return valueAnimator;
	}

	/**
	 * 贝塞尔曲线计算工具类
	 */
	private static class BezierEvaluator implements TypeEvaluator<PointF> {

		/**
		 * Control point used by every evaluate call; setControlP must run before the animator
		 * starts, or evaluate dereferences null.
		 */
		private PointF mControlP;

		void setControlP(PointF pointF) {
			mControlP = pointF;
		}

		@Override
		public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
			// Quadratic Bezier: (1-f)^2 times start, plus 2(1-f)f times control, plus f^2 times
			// end, so f = 0 returns start and f = 1 returns end. At f = 0.5, with x values 800,
			// 400 and 465, the result is 200 + 200 + 116.25 = 516.25.
			float t = 1 - fraction;
			PointF point = new PointF();
			point.x = t * t * startValue.x + 2 * t * fraction * mControlP.x + fraction * fraction * endValue.x;
			point.y = t * t * startValue.y + 2 * t * fraction * mControlP.y + fraction * fraction * endValue.y;
			return point;
		}
	}
}
