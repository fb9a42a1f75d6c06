/*
 * Keeps a horizontal strip of the room's top gift givers in step with the server and with users
 * who enter the room. The constructor wires the RecyclerView and a GiftList request. The request's
 * listener fills the adapter, sizes the strip and shows the top VIP in the optional pendant view;
 * until the first non-empty result arrives the strip stays hidden. startLoop then re-requests the
 * list on a timer taken from the live config, while enterRoomUpdataUserList edits the adapter's
 * list locally between refreshes. The strip's width and the sibling layout's width are
 * recalculated together so both share the row, and onDestory stops the timer.
 */
package cn.symetix.gallavia.room.fullshow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.LiveDialogUtil;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.TitleController;
import cn.symetix.gallavia.widget.PendantView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jakewharton.rxbinding2.view.RxView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftList;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.BgImageViewAware;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FullLiveTopUserListController {

	public static String TAG = "FullLiveTopUserListController";
	private View first_mic_layout_width_contral_ll;// 这一层的layout 是用来控制，排麦区域和歌词文本区域的宽度，以防止排麦排的太多，排麦跟歌词就重叠了
	private RecyclerView recyclerView;
	private TopUserListAdapter mAdapter;
	private Activity mContext;
	private GiftList giftList = null;
	private Room mRoom;
	/**
	 * Upper bound in pixels for the strip's width: 124dp by default, raised to 140dp by
	 * setCalculateRecySize when a top VIP is present.
	 */
	private int maxWidth = 0;
	/**
	 * Periodic refresh subscription from startLoop; it also acts as the started flag, since
	 * nothing sets it back to null.
	 */
	private Disposable disposable;
	private ViewGroup mRootLinearLayout;
	/**
	 * Optional view for the top VIP, set through setSpecialUserView; while it is null, results
	 * only update the strip.
	 */
	private PendantView mPendantView;

	/**
	 * initView must run before initData: the first updateUserList call hides mRootLinearLayout,
	 * and results need the adapter to exist.
	 */
	public FullLiveTopUserListController(Activity activity, View view, Room room) {
		this.first_mic_layout_width_contral_ll = view.findViewById(R.id.first_mic_layout_width_contral_ll);
		this.mRootLinearLayout = (ViewGroup) view.findViewById(R.id.top_user_list_layout);
		this.mRoom = room;
		maxWidth = UIUtil.getInstance().dp2px(124);
		this.mContext = activity;
		initView();
		initData();
	}

	private void initView() {
		recyclerView = mRootLinearLayout.findViewById(R.id.recycler_view);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		mAdapter = new TopUserListAdapter(mContext);
		recyclerView.setAdapter(mAdapter);
		// The adapter is its own click listener. It must be set before any ViewHolder is created,
		// because each holder checks the listener only once, in its constructor.
		mAdapter.setOnItemClickListener(mAdapter);
	}

	private void initData() {
		giftList = new GiftList(GiftList.GiftListType.RoomTopGiftUserList);
		giftList.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj obj) {
				super.onRequestFinished(obj);
				if (obj != null && obj instanceof GiftList) {
					// A result that arrives while the activity is finishing is dropped and the
					// refresh timer is stopped instead of touching views.
					if (mContext != null && !mContext.isFinishing()){
						final GiftList giftList = (GiftList) obj;
						updateUserList(giftList);
						if (mPendantView != null){
							ImageView imageView = mPendantView.findViewById(R.id.room_img_usericon);
							if (imageView != null){
								if (giftList.mTopVip != null && giftList.mTopVip.user != null){
									mPendantView.setVisibility(View.VISIBLE);
									// throttleFirst passes only the first tap in each one-second
									// window, so a quick double tap opens one dialog.
									RxView.clicks(mPendantView).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Observer<Object>() {
										@Override
										public void onSubscribe(Disposable d) {

										}

										@Override
										public void onNext(Object o) {
											User user = Gift.getUser(giftList.mTopVip.user);
											// Tapping your own pendant opens nothing.
											if (!Session.isMe(user.mUid)){
												LiveDialogUtil.showUserDialog(mContext, user, mRoom);
											}
										}

										@Override
										public void onError(Throwable e) {

										}

										@Override
										public void onComplete() {

										}
									});
									GlideApp.with(mContext).load(giftList.mTopVip.user.face).placeholder(R.drawable.default_ovaled).circleCrop().into(imageView);
									new TitleController().pendant(mPendantView, giftList.mTopVip.user.getExtension(), true, true, true);
								} else {
									mPendantView.setVisibility(View.GONE);
								}
							}
						}
					}else {
						onDestory();
					}

				}
			}
		});
		// Passing null hides the strip until the first non-empty result comes back.
		updateUserList(null);
	}

	private void updateUserList(GiftList giftList) {
		// A missing or empty list hides the whole strip rather than showing an empty row.
		if (giftList == null || giftList.mGiftList == null || giftList.mGiftList.size() == 0) {
			mRootLinearLayout.setVisibility(View.GONE);
			return;
		}
		setCalculateRecySize(giftList);
		mAdapter.setDataList(giftList.mGiftList);
	}

	/**
	 * Width is 36dp per avatar plus 52dp when a top VIP exists, capped at maxWidth. Example with
	 * no VIP: 3 avatars give 108dp (kept), and 5 give 180dp, which is capped to 124dp. With a VIP,
	 * 2 avatars give 72 + 52 = 124dp, under the 140dp cap.
	 */
	private void setCalculateRecySize(GiftList giftList){
		if (giftList.mTopVip != null && giftList.mTopVip.user != null){
			maxWidth = UIUtil.getInstance().dp2px(140);
		}else {
			maxWidth = UIUtil.getInstance().dp2px(124);
		}
		mRootLinearLayout.setVisibility(View.VISIBLE);
		int size = giftList.mGiftList.size();
		int itemWidth = UIUtil.getInstance().dp2px(36);

		ViewGroup.LayoutParams layoutParams = mRootLinearLayout.getLayoutParams();
		int mRecyW = 0;
		if (giftList.mTopVip != null && giftList.mTopVip.user != null){
			mRecyW = itemWidth * size + DisplayUtils.dip2px(KShareApplication.getInstance(), 52);
		}else {
			mRecyW = itemWidth * size;
		}
		int width = mRecyW > maxWidth ? maxWidth : mRecyW;
		layoutParams.width = width;
		// Above four avatars the bottom padding is dropped; four or fewer keep a 4dp bottom gap.
		if (size > 4){
			mRootLinearLayout.setPadding(0, 0, 0 ,0);
		}else {
			mRootLinearLayout.setPadding(0, 0, 0 ,UIUtil.getInstance().dp2px(4));
		}
		mRootLinearLayout.setLayoutParams(layoutParams);

		final int viewWidth = UIUtil.getInstance().dp2px(180);
		// Space left for the sibling layout is the screen width minus a 98dp reserve minus the
		// strip, capped at 180dp. For example, on a 360dp screen with a 124dp strip, 360 - 98 -
		// 124 = 138dp, which is under 180dp, so 138dp is used.
		final int leftWidth = UIUtil.getInstance().getmScreenWidth()- UIUtil.getInstance().dp2px(98) -width;
		int realWidth = leftWidth>viewWidth? viewWidth:leftWidth;
		LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) this.first_mic_layout_width_contral_ll.getLayoutParams();
		layoutParams2.width = realWidth;
		this.first_mic_layout_width_contral_ll.setLayoutParams(layoutParams2);
	}

	/**
	 * Does nothing without a config or with a non-positive period. Once started it cannot start
	 * again, because disposable is never cleared.
	 */
	public void startLoop() {
		if (disposable == null) {
			LiveConfig config = LiveRoomShareObject.getInstance().getLiveConfig();
			if (config != null && config.period_userlist_refresh > 0) {
				// The first tick comes after one full period and then one every period seconds;
				// ticks are delivered on the main thread so the refresh can update views.
				disposable = Observable.interval(config.period_userlist_refresh, config.period_userlist_refresh, TimeUnit.SECONDS)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Consumer<Long>() {
							@Override
							public void accept(Long aLong) throws Exception {
								refreshUserList();
							}
						});
			}
		}
	}

	/**
	 * Without a room there is no rid to query, so nothing is sent. Results come back through the
	 * listener set in initData.
	 */
	public void refreshUserList() {
		if (mRoom == null) {
			return;
		}
		giftList.rid = mRoom.rid;
		giftList.refresh();
	}

	/**
	 * Searches only the avatars now held by the adapter, in order, and returns the first match
	 * converted to a User; returns null for an empty uid or no match.
	 */
	public User findUserByUid(String uid) {
		if (!TextUtils.isEmpty(uid) && mAdapter != null) {
			List<Gift> dataList = mAdapter.getDataList();
			if (dataList == null) return null;
			for (Gift gift : dataList) {
				if (gift != null && gift.user != null && !TextUtils.isEmpty(gift.user.uid) && uid.equals(gift.user.uid)) {
					return Gift.getUser(gift.user);
				}
			}
		}
		return null;
	}

	/**
	 * Merges a user entering the room into the local ranking without a server round trip; a rank
	 * of 0 means the user is not added.
	 */
	public void enterRoomUpdataUserList(SimpleMessage message) {
		if (message == null || message.mUser == null || message.mUser.mRank == 0) return;
		Gift newGift = new Gift();
		ULog.out(TAG, "enterRoomUpdataUserList=" + message.mUser);
		newGift.user = Gift.getSimpleUser(message.mUser);
		if (mAdapter != null) {
			// With nothing shown there is no ranking to insert into, so a full refresh is
			// requested instead.
			if (mAdapter.getItemCount() == 0) {
				refreshUserList();
				return;
			}
			List<Gift> dataList = mAdapter.getDataList();
			// Any existing entry with the same uid is removed first, so the user is never listed
			// twice.
			Iterator<Gift> iterator = dataList.iterator();
			while (iterator.hasNext()) {
				Gift current = iterator.next();
				if (!TextUtils.isEmpty(newGift.user.uid) && newGift.user.uid.equals(current.user.uid)) {
					iterator.remove();
				}
			}
			int size = dataList.size();
			boolean insert = false;
			// Inserts before the first entry with a lower rank. Example: ranks [50, 30, 10] and a
			// new rank of 20 fail at i = 0 and i = 1, then insert at i = 2, giving [50, 30, 20,
			// 10].
			for (int i = 0; i <= size; i++) {
				if (i < size) {
					Gift currentGift = dataList.get(i);
					if (newGift.user.rank > currentGift.user.rank) {
						dataList.add(i, newGift);
						insert = true;
					}
				} else {
					// i == size means no entry ranked lower, so the user is appended at the end.
					dataList.add(i, newGift);
					insert = true;
				}
				if (insert) {
					// Keeps at most ten entries by dropping the last, lowest-ranked one.
					if (dataList.size() > 10) {
						dataList.remove(dataList.get(dataList.size() - 1));
					}
					mAdapter.notifyDataSetChanged();
					// From four items up the width is already at the cap (4 x 36dp = 144dp >
					// 124dp), so only shorter lists need resizing.
					if (mAdapter.getItemCount() < 4){
						setCalculateRecySize(giftList);
					}
					break;
				}
			}
		}
	}

	public void setSpecialUserView(PendantView pendantView){
		this.mPendantView = pendantView;
	}

	/**
	 * Only stops the refresh timer; startLoop will not restart it afterwards.
	 */
	public void onDestory() {
		if (disposable != null && !disposable.isDisposed()) {
			disposable.dispose();
		}
	}

	public interface OnItemClickListener {
		void onItemClick(View v, int position);
	}

	/**
	 * Binds each Gift to an avatar cell, overlaying a rank badge on the first three, and opens the
	 * user dialog when a cell is tapped.
	 */
	class TopUserListAdapter extends RecyclerView.Adapter<TopUserListAdapter.ViewHolder> implements OnItemClickListener {
		private List<Gift> giftList;
		private Activity mContext;
		private OnItemClickListener onItemClickListener;
		private ImageLoader loader = ImageLoaderUtil.getInstance();

		public TopUserListAdapter(Activity context) {
			this.mContext = context;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { // 加载自定义ItemView
			View view = View.inflate(mContext, R.layout.view_room_top_user, null);
			ViewHolder holder = new ViewHolder(view);
			return holder;
		}

		@Override
		public void onBindViewHolder(final ViewHolder holder, int position) { //定义ItemView内容
			// getItem returns null for out-of-range positions; such a row keeps its view but hides
			// the image.
			Gift gift = getItem(position);
			if (gift == null) {
				holder.imageView.setVisibility(View.INVISIBLE);
				return;
			}
			holder.imageView.setVisibility(View.VISIBLE);
			// The position is stored on the item view because the click subscription is created
			// once per holder and must read the current row after rebinding.
			holder.itemView.setTag(position);
			// The first three ranks get a badge as the image, and the face is loaded separately,
			// so a recycled view at a later rank must have its old badge cleared.
			switch (position){
				case 0:
					holder.imageView.setImageResource(R.drawable.weiboliu_gift_one_icon);
					break;
				case 1:
					holder.imageView.setImageResource(R.drawable.weiboliu_gift_two_icon);
					break;
				case 2:
					holder.imageView.setImageResource(R.drawable.weiboliu_gift_three_icon);
					break;
				default:
					holder.imageView.setImageDrawable(null);
					break;
			}

			if (gift.user != null)
				setImageViewFaceIsBackground(holder.imageView, gift.user.face);
		}

		public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
			this.onItemClickListener = onItemClickListener;
		}

		class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			public ImageView imageView;

			public ViewHolder(View itemView) {
				super(itemView);
				imageView = itemView.findViewById(R.id.imageView);
				// One throttled click subscription per holder, created only if a listener was
				// already set when the holder was built.
				if (onItemClickListener != null) {
					RxView.clicks(itemView).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Observer<Object>() {
						@Override
						public void onSubscribe(Disposable d) {

						}

						@Override
						public void onNext(Object o) {
							final int postions = (int) itemView.getTag();
							onItemClickListener.onItemClick(itemView, postions);
						}

						@Override
						public void onError(Throwable e) {

						}

						@Override
						public void onComplete() {

						}
					});
				}
			}

			@Override
			public void onClick(View v) {
				final int position = (int) v.getTag();
				if (onItemClickListener != null) {
					RxView.clicks(v).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Observer<Object>() {
						@Override
						public void onSubscribe(Disposable d) {

						}

						@Override
						public void onNext(Object o) {
							onItemClickListener.onItemClick(v, position);
						}

						@Override
						public void onError(Throwable e) {

						}

						@Override
						public void onComplete() {

						}
					});
				}
			}
		}

		/**
		 * Loads the face as a circle-cropped bitmap and passes it to a BgImageViewAware wrapped
		 * around the view, instead of calling setImageBitmap on the view itself.
		 */
		private void setImageViewFaceIsBackground(ImageView imageView, String url) {
			final BgImageViewAware bgImageViewAware = new BgImageViewAware(imageView);
			GlideApp.with(mContext).asBitmap().load(url).apply(new RequestOptions().circleCrop()).error(R.drawable.default_ovaled).into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
					bgImageViewAware.setImageBitmap(resource);
				}
			});
		}

		@Override
		public int getItemCount() { //返回ItemView条数
			return giftList != null ? giftList.size() : 0;
		}

		private Gift getItem(int position) {
			if (giftList == null || position <= -1 || giftList.size() <= position) {
				return null;
			}
			return giftList.get(position);
		}

		public void setDataList(List<Gift> giftList) {
			this.giftList = giftList;
			notifyDataSetChanged();
		}

		/**
		 * Never returns null. An empty list is created and kept, so callers such as
		 * enterRoomUpdataUserList can change it in place and the adapter sees those changes.
		 */
		public List<Gift> getDataList() {
			if (giftList == null) {
				giftList = new ArrayList<>();
			}
			return giftList;
		}

		@Override
		public void onItemClick(View v, int position) {
			Gift gift = getItem(position);
			if (gift != null) {
				User user = Gift.getUser(gift.user);
				if (!Session.isMe(user.mUid)) {
					FullLiveController ctrl = FullLiveController.ctrl_ref == null ? null : FullLiveController.ctrl_ref.get();
					User me = ctrl != null ? ctrl.getUser() : null;
					if (me != null && TextUtils.equals(user.mUid, me.mUid)) {
						user = me;
					}
					LiveDialogUtil.showUserDialog(mContext, user, mRoom);
				}
			}
		}
	}
}
