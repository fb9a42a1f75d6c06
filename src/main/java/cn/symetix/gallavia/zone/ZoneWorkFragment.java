/*
 * Shows a user's list of WeiBo items in a pull-to-refresh RecyclerView and lets each row start a
 * gift, a share, a comment or a duet recording. The WeiBoList passed to newInstance is the only
 * data source: doAPI resets it and calls getNew, later pages come from getNextPage, and
 * weibosListener copies each response into the MultiItemAdapter before updating the empty-state
 * view and the count listener. The layout is inflated and wired once in onCreate, and onCreateView
 * hands back that same view. Reloads also come from a broadcast action handled by
 * UpdateUIReceiver. A "refresh_gift" EventBus event re-fetches the gifted item's source, and
 * mSimpleMessageListener merges the result back into the row.
 */
package cn.symetix.gallavia.zone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.gallavia.djshow.DJKeyboardMainFragment;
import cn.gallavia.djshow.ResMetaInfo;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.MultiItemAdapter;
import cn.symetix.gallavia.listener.NoDoubleOnCLickWeiboliuAdapterListener;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.utils.DialogUtil;

import com.andview.refreshview.XRefreshView;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.NetWorkUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.LoadingLayoutRecycle;
import com.garretra.kshare.widget.LoadingMoreLayoutRecycle;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZoneWorkFragment extends Fragment implements View.OnClickListener {

	/**
	 * Bundle keys shared by newInstance, which writes them, and initArguments, which reads them
	 * back.
	 */
	private static final String ARG_WEBBOLIST = "argument_weibolist";
	private static final String ARG_TITLE = "argument_title";
	public static final String TAG = ZoneWorkFragment.class.getName();

	private XRefreshView xRefreshView;
	private RecyclerView mRecyclerView;
	private MultiItemAdapter mAdapterMulti;
	private LinearLayoutManager layoutManager;

	private SendGiftBottomDialog sendGiftBottomDialog;
	private View noResultView;
	private WeiBoList weiBoList;
	/**
	 * Starts as "", but initArguments can set it to null when the key is missing;
	 * updateNoResultView compares with the constant on the left, so null is harmless there.
	 */
	private String title = "";
	private ViewGroup container;
	private UpdateUIReceiver mUpdateUIReceiver;

	/**
	 * Optional; weibosListener calls it after every finished load with 0 as the first argument and
	 * weiBoList.total as the second.
	 */
	public void setCountListener(ZoneWorkFragmentAdapter.CountListener countListener) {
		this.countListener = countListener;
	}

	private ZoneWorkFragmentAdapter.CountListener countListener;

	/**
	 * weiBoList must not be null, because the log line reads its uid before returning.
	 */
	public static ZoneWorkFragment newInstance(WeiBoList weiBoList,String title) {
		ZoneWorkFragment fragment = new ZoneWorkFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_WEBBOLIST, weiBoList);
		args.putString(ARG_TITLE, title);
		fragment.setArguments(args);
		ULog.d(TAG,"====uid==="+weiBoList.uid);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflating here with a null parent means the view tree and every listener set in initView
		// outlive view destruction; onCreateView only returns this instance.
		container = (ViewGroup) LayoutInflater.from(getActivity())
				.inflate(R.layout.fragment_zone_word, null);
		// With no list in the arguments the receiver is never registered and initView never runs,
		// so mAdapterMulti stays null; onResume relies on the weiBoList null check to avoid
		// touching it.
		if (!initArguments()) {
			Toaster.showShortToast(R.string.neterror);
			return;
		}
		registerUpdateUIReceiver(getActivity());

		initView();
	}

	/**
	 * Returns true only when a WeiBoList was found in the arguments; a missing bundle leaves both
	 * fields unchanged.
	 */
	private boolean initArguments() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			weiBoList = (WeiBoList) bundle.getSerializable(ARG_WEBBOLIST);
			title = bundle.getString(ARG_TITLE);
		}
		return weiBoList != null;
	}

	/**
	 * The action string must match the one UpdateUIReceiver tests. onDestroy unregisters through
	 * getActivity(), so the context passed here has to be that same activity.
	 */
	public void registerUpdateUIReceiver(Context context) {
		mUpdateUIReceiver = new UpdateUIReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("BROADCAST_REFRESH_WEIBO_LIST");
		context.registerReceiver(mUpdateUIReceiver, intentFilter);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return this.container;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume resets the list and fetches the first page again through initData, so
		// returning to the screen always reloads.
		if(weiBoList==null){
			return;
		}
		mAdapterMulti.onResume();
		initData();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mAdapterMulti != null) {
			mAdapterMulti.onPause();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The framework can call this before onCreate has built the adapter, which is why both
		// branches check mAdapterMulti for null.
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser) {
			if (mAdapterMulti != null) {
				mAdapterMulti.onResume();
			}
		} else {
			if (mAdapterMulti != null) {
				mAdapterMulti.onPause();
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// This removes this fragment's view from the parent. That lets the same inflated container
		// be attached again when the view is recreated.
		ViewGroup parent = (ViewGroup) container.getParent();
		if (parent != null) {
			parent.removeView(container);
		}

	}

	public void onDestroy() {
		super.onDestroy();
		// The receiver is null when initArguments failed, so unregistering is skipped in that case
		// rather than failing on an unknown receiver.
		if (mUpdateUIReceiver != null) {
			getActivity().unregisterReceiver(mUpdateUIReceiver);
		}
		if (mHeaderLoadingView != null) {
			mHeaderLoadingView.onDestoryView();
			mHeaderLoadingView.removeAllViews();
			mHeaderLoadingView = null;
		}
		if (mFootLoadingView != null) {
			mFootLoadingView.onDestoryView();
			mFootLoadingView.removeAllViews();
			mFootLoadingView = null;
		}
		if (mHeadFrame != null) {
			mHeadFrame.removeAllViews();
			mHeadFrame = null;
		}
		if (mFootFrame != null) {
			mFootFrame.removeAllViews();
			mFootFrame = null;
		}

		if (mSimpleXRefreshListener != null) {
			mSimpleXRefreshListener = null;
		}

		if (weibosListener != null) {
			weibosListener = null;
		}
		if (mSimpleMessageListener != null) {
			mSimpleMessageListener = null;
		}
		if (downListener != null) {
			downListener = null;
		}

		if (mAdapterOnClickListener != null) {
			mAdapterOnClickListener = null;
		}

		// Clearing the adapter's click listener drops its reference to mAdapterOnClickListener,
		// which holds this fragment as its outer instance.
		if (this.mAdapterMulti != null) {
			this.mAdapterMulti.onDestroy();
			this.mAdapterMulti.setOnClickWeiboliuAdapterListener(null);
			this.mAdapterMulti = null;
		}

		if(this.sendGiftBottomDialog!=null){
			sendGiftBottomDialog.destroy();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			getActivity().finish();
		}
	}

	/**
	 * Expects the listener fields to be non-null. Field initializers run when the fragment is
	 * constructed, before onCreate calls this, so mAdapterOnClickListener and
	 * mSimpleXRefreshListener are already set.
	 */
	protected void initView() {
		container.findViewById(R.id.head_layout).setVisibility(View.GONE);
		noResultView = container.findViewById(R.id.no_result_layout);
		xRefreshView = (XRefreshView) container.findViewById(R.id.xrefreshview);
		mRecyclerView = (RecyclerView) container
				.findViewById(R.id.recycler_view_test_rv);
		mRecyclerView.setHasFixedSize(true);


		mAdapterMulti = new MultiItemAdapter(new ArrayList<>(),
				getActivity(), mRecyclerView, false);
		mAdapterMulti.setIsFavouriteList(true);
		mAdapterMulti.setOnClickWeiboliuAdapterListener(mAdapterOnClickListener);
		layoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setAdapter(mAdapterMulti);

		xRefreshView.setPinnedTime(800);
		xRefreshView.setPullLoadEnable(true);
		xRefreshView.setMoveForHorizontal(true);
		mHeadFrame = new FrameLayout(getActivity());
		mHeaderLoadingView = new LoadingLayoutRecycle(getActivity());
		mHeadFrame.addView(mHeaderLoadingView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mHeaderLoadingView.setVisibility(View.VISIBLE);

		xRefreshView.setCustomHeaderView(mHeaderLoadingView);
		mFootFrame = new FrameLayout(getActivity());
		mFootLoadingView = new LoadingMoreLayoutRecycle(getActivity());
		mFootFrame.addView(mFootLoadingView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mFootLoadingView.setVisibility(View.VISIBLE);

		// The footer goes to the adapter as its load-more view, while the header goes to
		// XRefreshView.
		mAdapterMulti.setCustomLoadMoreView(mFootLoadingView);

		xRefreshView.setXRefreshViewListener(mSimpleXRefreshListener);

		// When scrolling stops, load-more is switched back on. This undoes the
		// setPullLoadEnable(false) in onLoadMore, so after the last page a later pull runs
		// onLoadMore again and shows the no-more toast again.
		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(final RecyclerView recyclerView,
											 int newState) {
				// 当不滚动时
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					xRefreshView.setPullLoadEnable(true);
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});

	}

	/**
	 * Loads from the first page, allowing a cached response to be used when the request fails.
	 */
	protected void initData() {
		weiBoList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
		doAPI(true);
	}

	/**
	 * Shows the empty state only when the adapter holds zero items. For example, with an empty
	 * list and no network it shows the no-network icon and a retry tip, and tapping retries. When
	 * online, the tip text is picked by comparing title with two fixed strings, and a third text
	 * covers every other title.
	 */
	private void updateNoResultView() {
		if (mAdapterMulti != null && mAdapterMulti.getmList().size() == 0) {
			noResultView.setVisibility(View.VISIBLE);
			if (!NetWorkUtil.isNetworkState(getActivity())) {
				// View.findViewById returns the view itself when its own id matches, so this
				// lookup gives noResultView itself when the root carries that id.
				noResultView
						.findViewById(R.id.no_result_layout)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Retry runs the same reload path as a pull-down refresh.
								xRefreshView.startRefresh();
								getNewHttpWeiBoLiu();
							}
						});
				((ImageView) noResultView
						.findViewById(R.id.no_result_icon))
						.setImageResource(R.drawable.btn_no_network);
				((TextView) noResultView
						.findViewById(R.id.no_result_text_tip))
						.setText(R.string.neterror_tip_retry);
			} else {
				((ImageView) noResultView
						.findViewById(R.id.no_result_icon))
						.setImageResource(R.drawable.message_no_view_icon);
				if ("歌曲作品".equals(title)) {
					((TextView) noResultView
							.findViewById(R.id.no_result_text_tip))
							.setText("暂时没有作品,快去录歌吧!");
				} else if ("收藏".equals(title)) {
					((TextView) noResultView
							.findViewById(R.id.no_result_text_tip))
							.setText("暂时没有收藏");
				} else {
					((TextView) noResultView
							.findViewById(R.id.no_result_text_tip))
							.setText("TA暂时没有合唱作品!");
				}
			}
		} else if (noResultView != null) {
			// The null check covers a call made before initView has found the view; the first
			// branch assumes it is set.
			noResultView.setVisibility(View.GONE);
		}
	}

	// ----------------------- function ------------------------
	private void doAPI(boolean isReset) {
		// Every caller here passes true, so each call resets the list and fetches page one. The
		// listener is set again after reset so that weibosListener receives the response.
		if (TextUtils.isEmpty(weiBoList.uid) || isReset) {
			weiBoList.reset();
			weiBoList.setListener(weibosListener);
			weiBoList.getNew();
		}
	}

	/**
	 * Stops the header indicator and re-enables load-more, which onLoadMore may have turned off,
	 * before the reload.
	 */
	private void getNewHttpWeiBoLiu() {
		xRefreshView.stopRefresh();
		xRefreshView.setPullLoadEnable(true);
		doAPI(true);
	}

	// ----------------------- 合唱 ------------------------

	private WeiBo mInputWeiBoJoinHechang;
	private WeiBo mWeiBoJoinHechang;
	private Song mSongJoinHechang;

	/**
	 * Keeps the tapped item and picks the item whose cut times downSong uses: the tapped item's
	 * replyTo when present, otherwise the tapped item. For example, tapping item A that replies to
	 * B sets the input to A and the target to B.
	 */
	public void initWeiBo(final WeiBo weibo) {

		mInputWeiBoJoinHechang = weibo;
		mWeiBoJoinHechang = weibo;

		if (weibo.replyTo != null) {
			mWeiBoJoinHechang = weibo.replyTo;
		}
	}

	/**
	 * The identity check keeps the replyTo choice when this follows initWeiBo with the same item;
	 * a different item replaces the target. Clearing fileURL before refresh means a path left by
	 * an earlier downSong does not carry into the new request, whose callbacks go to downListener.
	 */
	public void initSongData(final WeiBo weibo) {

		if (mInputWeiBoJoinHechang != weibo) {
			mWeiBoJoinHechang = weibo;
		}

		mSongJoinHechang = weibo.getSong();
		mSongJoinHechang.setListener(downListener);
		mSongJoinHechang.fileURL = null;
		mSongJoinHechang.refresh();

	}

	/**
	 * Returns early when initSongData has not run. A uid that parses to zero or less shows an
	 * error toast and stops. A uid that does not parse is ignored and the method goes on.
	 */
	public void downSong() {
		if (mSongJoinHechang == null) {
			return;
		}
		try {
			int user_id = Integer.parseInt(mSongJoinHechang.uid);
			if (user_id <= 0) {
				Toaster.showShortAtCenter(getActivity(),
						getString(R.string.user_local_song_error));
				return;
			}
		} catch (Exception e) {
		}
		// Reads the invite from the tapped item rather than the replyTo target; a deleted invite
		// stops here with a toast.
		WeiBo inviteWeibo = mInputWeiBoJoinHechang.getInviteWeibo();
		if (inviteWeibo != null && inviteWeibo.isDeleted()) {
			KShareUtil.showToast(getActivity(), getContext().getString(R.string.invite_deleted));
			return;
		}

		// The path is set on the shared song before cloning, so both the clone and the original
		// carry it. If cloning fails, song still points at the original, and the invite fields
		// below are written onto it.
		mSongJoinHechang.fileURL = CommonUtil.getSongsDir() + "/" + mSongJoinHechang.uid;
		Song song = mSongJoinHechang;
		try {
			song = (Song) mSongJoinHechang.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		// For invites, the copy is marked as a duet and takes its cut window from
		// mWeiBoJoinHechang, that is from replyTo when initWeiBo found one.
		if (mSongJoinHechang.is_invite) {
			song.fcid = mSongJoinHechang.fcid;
			song.is_hechang = true;
			song.userId = mSongJoinHechang.userId;
			song.cut_start_time = mWeiBoJoinHechang.cut_start_time;
			song.cut_end_time = mWeiBoJoinHechang.cut_end_time;
		}
		if (inviteWeibo != null && mSongJoinHechang.is_invite) {
			song.media = inviteWeibo.media;
		}
		// The third argument is false only when an invite exists and its media type is Video;
		// every other case passes true.
		if (inviteWeibo != null
				&& inviteWeibo.getMediaType() == WeiBo.MediaType.Video) {
			DialogUtil.showRecordDialog(song,
					getActivity(), false);
		} else {
			DialogUtil.showRecordDialog(song,
					getActivity(), true);
		}

	}

	// ----------------------礼物----------------------
	private Gift getGiftObj(WeiBo weibo) {
		Gift gift = new Gift();
		gift.touser = new Gift.SimpleUser();
		gift.touser.uid = weibo.getFanchangWeibo().uid;
		gift.touser.nickname = weibo.getFanchangWeibo().nickname;
		gift.mBzid = weibo.getFanchangWeibo().bzid;
		gift.fcid = weibo.getFanchangWeibo().fcid;
		return gift;
	}

	/**
	 * A dialog is built for each gift tap; the previous one is destroyed first so only one is held
	 * at a time. The theme follows the app's light or dark setting.
	 */
	private void initGiftDialog(String tid) {// 送礼物dialog
		if (sendGiftBottomDialog != null) {
			sendGiftBottomDialog.destroy();
		}
		sendGiftBottomDialog = new SendGiftBottomDialog.Builder(getActivity())
				.setTid(tid)
				.setFrom(SendGiftBottomDialog.FROM.PLAYER).setTheme(
						ThemeUtils.getInstance().isLightTheme()? SendGiftBottomDialog.Theme.WHITE : SendGiftBottomDialog.Theme.BLACK)
				.setUserCache(false).build();
	}

	// ----------------------- 回调函数 ------------------------
	private WeiBo mSendGiftDialogWeibo, mSendGiftDialogWeibo_YUAN;

	FrameLayout mHeadFrame;
	FrameLayout mFootFrame;

	LoadingLayoutRecycle mHeaderLoadingView;
	LoadingMoreLayoutRecycle mFootLoadingView;
	private OnMultiItemAdapterClickListener mAdapterOnClickListener = new OnMultiItemAdapterClickListener();

	private class OnMultiItemAdapterClickListener extends
			NoDoubleOnCLickWeiboliuAdapterListener {

		@Override
		public void onNoDoubleClick(WeiBo weibo) {
			ULog.d(TAG,"点击送礼 = "+weibo.tid);
			mSendGiftDialogWeibo = weibo;
			initGiftDialog(weibo.tid);
			sendGiftBottomDialog.setGift(getGiftObj(weibo));
			sendGiftBottomDialog.show();
		}

		@Override
		public void onClickGuzhuanBtn(WeiBo weibo) {
		}

		@Override
		public void onClickJoinHechang(WeiBo weibo) {
			// Order matters here. initWeiBo records the tapped item for the invite lookup in
			// downSong and picks replyTo, when there is one, for the cut times.
			initWeiBo(weibo);
			initSongData(weibo);
			downSong();
		}

		@Override
		public void onClickZhuanfaBtn(WeiBo weibo) {
			if (weibo == null) {
				return;
			}
			if(weibo.isDynamicWeibo()){
				OnekeyShare.shareDaily(getActivity(), weibo);
			}else {
				if (weibo.isPrivate() && !weibo.isMyWeibo()) {
					Toaster.showShort(getActivity(), "私密作品不能分享");
					return;
				}
				OnekeyShare onekeyShare = new OnekeyShare(weibo, getActivity(), true);
				onekeyShare.setShowTitle(false);
				onekeyShare.setWeiboLiuStyle(true);
				onekeyShare.show();
			}
		}

		@Override
		public void onClickPinglunBtn(WeiBo weibo) {
			// Anonymous accounts get a login prompt and nothing is stored. Otherwise selectedWeibo
			// is set, because both the keyboard's send callback and listen read it later.
			if(Session.getCurrentAccount().isAnonymous()){
				KShareUtil.tipLoginDialog(getActivity());
				return;
			}
			selectedWeibo = weibo;
			sendMessageDialog(weibo);
		}
	}

	// 评论
	DJKeyboardMainFragment emotionMainFragment;
	private WeiBo selectedWeibo;

	private XRefreshView.SimpleXRefreshListener mSimpleXRefreshListener = new XRefreshView.SimpleXRefreshListener() {
		@Override
		public void onRefresh(boolean isPullDown) {
			getNewHttpWeiBoLiu();
		}

		@Override
		public void onLoadMore(boolean isSilence) {
			// When hasMoreData is false, the indicator stops and load-more is disabled until the
			// next scroll-idle event enables it again.
			if (weiBoList != null) {
				if (weiBoList.hasMoreData()) {
					weiBoList.getNextPage();
				} else {
					Toaster.showShort(getActivity(),R.string.listview_no_more);
					xRefreshView.stopLoadMore();
					xRefreshView.setPullLoadEnable(false);
				}
			}
		}
	};

	private SimpleRequestListener downListener = new SimpleRequestListener() {
		@Override
		public void onRequestFinished(RequestObj request) {
			// Both callbacks return when the activity is gone, so no UI is touched after it
			// finishes.
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			if (mSongJoinHechang == null) {
				return;
			}
			switch (request.getAPIKey()) {
			case APIKey_FanChang_Info:
				break;
			case APIKey_Song_Info:

				break;
			default:
				break;
			}

		};

		@Override
		public void onRequesting(RequestObj request) {
		};

		@Override
		public void onRequestFailed(RequestObj request) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			// Failures in the song info request surface as a toast built from the request's
			// status.
			KShareUtil.showToastJsonStatus(getActivity(), request);
		}
	};
	// 评论
	private SimpleRequestListener listen = new SimpleRequestListener() {

		// After a successful reply it waits 100 ms, then bumps the count held as a string.
		// Forwarded items (FORWARD or BOTH) count on replyTo and others on the item itself; for
		// example "4" becomes "5". It then redraws the whole list.
		public void onRequestFinished(RequestObj obj) {
			super.onRequestFinished(obj);
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			switch (obj.getAPIKey()) {
				case APIKey_Weibo_Reply:
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Toaster.showShort(getActivity(),"评论成功");
							if (selectedWeibo.getWeiBoType() == WeiBo.TypeWeibo.FORWARD
									|| selectedWeibo.getWeiBoType() == WeiBo.TypeWeibo.BOTH) {
								int replys = Integer
										.parseInt(selectedWeibo.replyTo.replys) + 1;
								selectedWeibo.replyTo.replys = replys + "";
								mAdapterMulti.notifyDataSetChanged();
							} else {
								int replys = Integer
										.parseInt(selectedWeibo.replys) + 1;
								selectedWeibo.replys = replys + "";
								mAdapterMulti.notifyDataSetChanged();
								selectedWeibo = null;
							}
						}
					}, 100);
					break;
			}
		};

		// Only reply failures are reported here, using the server's error number and object.
		public void onRequestFailed(RequestObj obj) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			switch (obj.getAPIKey()) {
			case APIKey_Weibo_Reply:
				Toaster.showShort(getActivity(),
						ContextError.getErrorString(obj.getErrno(),
								obj.getErrObj()));
				break;
			}
		}
	};

	/**
	 * The keyboard fragment is created once and reused; its send listener is replaced on every
	 * call. The typed text is written into selectedWeibo.content before writeComment sends it with
	 * listen as the callback.
	 */
	private void sendMessageDialog(WeiBo weibo) {
		if (emotionMainFragment == null) {
			emotionMainFragment = new DJKeyboardMainFragment();
			emotionMainFragment.force_dark = false;
			emotionMainFragment.setHint(getString(R.string.comment_input_hint));
		}
		// 表情监听事件
		emotionMainFragment
				.setListener(new DJKeyboardMainFragment.SendClickListener() {

					@Override
					public void onSendClick(String text, ResMetaInfo resInfo) {
						selectedWeibo.content = text;
						selectedWeibo.setListener(listen);
						selectedWeibo.writeComment(getActivity(), resInfo);
					}

					@Override
					public void onOpen() {
					}

					@Override
					public void onClose() {

					}
				});
		emotionMainFragment.show(getActivity().getSupportFragmentManager(),
				"AudioPlayCommentDetailActivity");
	}

	private SimpleRequestListener mSimpleMessageListener = new SimpleRequestListener() {
		@Override
		public void onRequestFinished(RequestObj request) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}

			// Runs after refreshGift's source refresh finishes. For fanchang types 0 to 2 the
			// refreshed source replaces the tracked item, for 3 to 8 it becomes the tracked item's
			// replyTo, and any other type leaves it as it was. The item is then marked as "topic"
			// and the list is redrawn.
			switch (request.getAPIKey()) {
			case APIKey_Weibo_Refresh:
				ULog.d(TAG,"送礼完成后 0= "+mSendGiftDialogWeibo.getWeiboFanchangType());
				switch (mSendGiftDialogWeibo.getWeiboFanchangType()) {
				case 0:
				case 1:
				case 2:
					mSendGiftDialogWeibo = mSendGiftDialogWeibo_YUAN;
					break;
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
					mSendGiftDialogWeibo.replyTo = mSendGiftDialogWeibo_YUAN;
					break;
				}
				mSendGiftDialogWeibo.datatype = "topic";
				ULog.d(TAG,mSendGiftDialogWeibo.getWeiboFanchangType()+"送礼完成后更新adapter = "+mSendGiftDialogWeibo.tid);
				mAdapterMulti.notifyDataSetChanged();

				break;
			}
		}

		@Override
		public void onRequestFailed(RequestObj request) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			// Errors numbered -1000 or 109 are not shown; every other error is toasted.
			if (request.getErrno() != -1000 && request.getErrno() != 109) {
				ToastUtils.show(getActivity(),ContextError.getErrorString(request.getErrno(), request.getErrObj()));
			}
		}
	};

	private SimpleRequestListener weibosListener = new SimpleRequestListener() {

		// A missing network still lets the response be processed, since a cached page may have
		// been delivered; only a toast is added.
		public void onRequestFinished(RequestObj obj) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			if (!NetWorkUtil.isNetworkState(KShareApplication.getInstance()
					.getApplicationContext())) {
				Toaster.showShort(getActivity(),R.string.neterror);
			}
			// For favourite lists, each loaded tid is added to the app-wide favourite tid list; an
			// empty or null page adds nothing.
			if (weiBoList.type == WeiBoList.WeiBoListType.MyFavorite) {
				if (weiBoList.getList() == null
						|| weiBoList.getList().size() <= 0) {
				} else {
					for (WeiBo weibo : weiBoList.getList()) {
						KShareApplication.getInstance().getFavoriteTidList()
								.add(weibo.tid);
					}
				}
			}
			ULog.out("weibosListener.onRequestFinished");
			// isMore false means a first-page load, so existing rows are cleared and replaced.
			// Otherwise the page is appended, and an empty page shows the no-more toast.
			if (weiBoList.isMore == false) {
				xRefreshView.stopRefresh();
				if (mAdapterMulti.getmList().size()>0) {
					ULog.out("weibosListener.size()>0");
					mAdapterMulti.getmList().clear();
					mAdapterMulti.notifyDataSetChanged();
				}
				mAdapterMulti.addListWeibo(weiBoList.getMySendList());
				ULog.out("weibosListener.addListWeibo");
			} else {
				xRefreshView.stopLoadMore();
				if (weiBoList.getMySendList().size() == 0) {
					Toaster.showShort(getActivity(),R.string.listview_no_more);
					xRefreshView.stopLoadMore();
				}
				mAdapterMulti.addListWeibo(weiBoList.getMySendList());
			}
			if(countListener!=null){
				countListener.onCount(0,weiBoList.total);
			}
			updateNoResultView();
		}

		
		public void onRequestFailed(RequestObj obj) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			// Failure and cancel both stop whichever indicator matches the request kind, so
			// neither the header nor the footer stays spinning.
			if (weiBoList.isMore == false) {
				xRefreshView.stopRefresh();
			} else {
				xRefreshView.stopLoadMore();
			}
			Toaster.showShort(getActivity(),
					ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));
		}

		
		public void onRequestCancel(RequestObj obj) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			if (weiBoList.isMore == false) {
				xRefreshView.stopRefresh();
			} else {
				xRefreshView.stopLoadMore();
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		Log.v(TAG, "onStart");
		// EventBus delivery is tied to the started state, so refreshGift receives nothing while
		// the fragment is stopped.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.v(TAG, "onStop");
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void refreshGift(String event) {
		Log.v(TAG, "refreshGift");
		if (event.equals("refresh_gift")) {
			if (mSendGiftDialogWeibo == null) {
				return;
			}
			mSendGiftDialogWeibo_YUAN = mSendGiftDialogWeibo
					.getFanchangWeibo();
			mSendGiftDialogWeibo_YUAN.refresh();
			mSendGiftDialogWeibo_YUAN.setListener(mSimpleMessageListener);
		}
	}

	private class UpdateUIReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			ULog.d(TAG,"updateUi receiver: " + action);
			if ("BROADCAST_REFRESH_WEIBO_LIST".equals(action)) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						try {
							mSimpleXRefreshListener.onRefresh(true);
						} catch (Exception e) {

						}
					}
				}, 1000);
			}
		}
	}
}
