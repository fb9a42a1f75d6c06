/*
 * Shows a family's feed of weibo posts in a RecyclerView and handles the actions taken on each
 * item. Once the activity is created, a list object is set up with the club id from the arguments
 * and its first page is requested. weibosListener fills the adapter from each response, and the
 * scroll listener asks for further pages. Item clicks from the adapter open sharing, commenting,
 * gift sending or a recording flow, and the weibo each action targets is kept in fields that the
 * request listeners read back when results arrive. EventBus registration lasts from onStart to
 * onStop, so gift refresh events are handled only while the fragment is started.
 */
package cn.symetix.gallavia.room.farmily;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.base.ui.BaseFragment;
import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.gallavia.djshow.DJKeyboardMainFragment;
import cn.gallavia.djshow.ResMetaInfo;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.MultiItemAdapter;
import cn.symetix.gallavia.listener.NoDoubleOnCLickWeiboliuAdapterListener;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.utils.DialogUtil;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.widget.EndlessRecyclerOnScrollListener;

import com.garretra.kshare.API.APIKey;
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

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 家族-动态界面
 */
public class FamilyDynamicFragment extends BaseFragment{
	private final String TAG = FamilyDynamicFragment.class.getSimpleName();
	/**
	 * The weibo passed to the last join click, kept so initSongData can tell whether it was handed
	 * the same object.
	 */
	private WeiBo mInputWeiBoJoinHechang;
	private WeiBo mWeiBoJoinHechang; // 参与活动的原始根目录的WeiBo
	private Song mSongJoinHechang;
	@BindView(R.id.recyler_vw)
	RecyclerView mRecyclerView;
	private WeiBo selectedWeibo;
	/**
	 * The weibo a gift dialog was last opened for, and its refreshed fanchang weibo, which
	 * mSimpleMessageListener merges back into the first after a gift.
	 */
	private WeiBo mSendGiftDialogWeibo,mSendGiftDialogWeibo_YUAN;
	private SendGiftBottomDialog sendGiftBottomDialog;
	DJKeyboardMainFragment emotionMainFragment;
	private WeiBoList weiBoList;
	private String clubId;
	private LinearLayoutManager layoutManager;
	private MultiItemAdapter mAdapterMulti;
	/**
	 * Puts the club id in the arguments under the key "clubId", which is where initData reads it
	 * back.
	 */
	public static FamilyDynamicFragment getIntance(String clubId)
	{
		FamilyDynamicFragment fragment = new FamilyDynamicFragment();
		Bundle bundle = new Bundle();
		bundle.putString("clubId",clubId);
		fragment.setArguments(bundle);
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_family_dynamic, null);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Fills mRecyclerView through the binding class; this has to happen before
		// onActivityCreated uses the list.
		ButterKnife.bind(this, view);
		
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter must exist before initData, which calls notifyDataSetChanged on it and
		// starts the first request.
		initRecylerView();
		initData();
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.v(TAG,"onStart");
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.v(TAG,"onStop");
		EventBus.getDefault().unregister(this);
	}

	private void initRecylerView()
	{
		mRecyclerView.setHasFixedSize(true);
		// The adapter starts with an empty list that weibosListener adds to as pages arrive, and
		// it is given this fragment through family_frag.
		mAdapterMulti = new MultiItemAdapter(new ArrayList<>(), getActivity(), mRecyclerView, false);
		mAdapterMulti.family_frag = this;
		mAdapterMulti.setOnClickWeiboliuAdapterListener(mAdapterOnClickListener);
		layoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setAdapter(mAdapterMulti);

		// loadMoreListener is built in a field initializer while layoutManager is still null, so
		// the manager has to be handed to it here before scrolling can page.
		loadMoreListener.setLayoutManager(layoutManager);
		mRecyclerView.addOnScrollListener(loadMoreListener);
	}

	/**
	 * With no club id in the arguments, uid stays null and doAPI returns without sending a
	 * request.
	 */
	public void initData() {
		// 从 getIntance 传入的参数中取家族 id
		if (getArguments() != null && getArguments().getString("clubId") != null) {
			clubId = getArguments().getString("clubId");
		}
		weiBoList = new WeiBoList(WeiBoList.WeiBoListType.Farmily);
		weiBoList.uid = clubId;
		weiBoList.setListener(weibosListener);
		// Responses may come from cache under this policy; weibosListener tells them apart with
		// isCache.
		weiBoList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseALL);
		mAdapterMulti.notifyDataSetChanged();
		doAPI();
	}

	/**
	 * Starts paging again from the newest page; an empty or null uid means nothing is requested.
	 */
	public void doAPI() {
		if(TextUtils.isEmpty(weiBoList.uid))
		{
			return;
		}
		weiBoList.reset();
		weiBoList.getNew();
	}


	@Override
	public void refreshData() {
		super.refreshData();
		doAPI();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void refreshGift(String refreshType) {
		Log.v(TAG,"refreshGift");
		if(refreshType.equals("refresh_gift"))
		{
			if(mSendGiftDialogWeibo == null)
				return;
			mSendGiftDialogWeibo_YUAN = mSendGiftDialogWeibo.getFanchangWeibo();
			mSendGiftDialogWeibo_YUAN.refresh();
			mSendGiftDialogWeibo_YUAN.setListener(mSimpleMessageListener);
		}
	}

	/**
	 * If the clicked weibo replies to another, the replied-to weibo becomes the base for the join
	 * data.
	 */
	public void initWeiBo(WeiBo weiBoData){
		this.mInputWeiBoJoinHechang = weiBoData;
		this.mWeiBoJoinHechang = weiBoData;
		if(weiBoData.replyTo != null){
			this.mWeiBoJoinHechang = weiBoData.replyTo;
		}
	}

	/**
	 * The target is replaced only when a different object is passed than initWeiBo got. The song's
	 * fileURL is cleared before the refresh, and downListener receives the result.
	 */
	public void initSongData(WeiBo weiBoDataJoinHechang) {
		if (this.mInputWeiBoJoinHechang != weiBoDataJoinHechang) {
			this.mWeiBoJoinHechang = weiBoDataJoinHechang;
		}
		this.mSongJoinHechang = weiBoDataJoinHechang.getSong();
		this.mSongJoinHechang.setListener(downListener);
		this.mSongJoinHechang.fileURL = null;
		this.mSongJoinHechang.refresh();
	}

	/**
	 * Does nothing without a song. A uid that parses to zero or less stops with a toast, while a
	 * uid that fails to parse is ignored and the flow goes on.
	 */
	public void downSong() {
		if(this.mSongJoinHechang == null)return;
		try {
			if(Integer.parseInt(mSongJoinHechang.uid) <= 0){
				Toaster.showShortAtCenter(getActivity(), getString(R.string.user_local_song_error));
				return;
			}
		}catch (Exception e){}

		// A deleted invite weibo stops the flow with a toast.
		WeiBo weibo = mInputWeiBoJoinHechang.getInviteWeibo();
		if (weibo != null && weibo.isDeleted()) {
			KShareUtil.showToast(getActivity(), getContext().getString(R.string.invite_deleted));
			return;
		}

		// The path is the songs directory, a slash and the song uid, so uid "123" gives
		// songsDir/123. It is set before cloning so the copy carries it.
		this.mSongJoinHechang.fileURL = CommonUtil.getSongsDir() + "/" + this.mSongJoinHechang.uid;
		Song song;
		try {
			// Later changes go to the clone when cloning works, or to the stored song itself if
			// clone throws.
			song = (Song)this.mSongJoinHechang.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			song = this.mSongJoinHechang;
		}
		// For invites, the copy takes the fcid and userId of the song and the cut start and end
		// times of mWeiBoJoinHechang.
		if(this.mSongJoinHechang.is_invite)
		{
			song.fcid = this.mSongJoinHechang.fcid;
			song.is_hechang = true;
			song.userId = this.mSongJoinHechang.userId;
			song.cut_start_time=this.mWeiBoJoinHechang.cut_start_time;
			song.cut_end_time=this.mWeiBoJoinHechang.cut_end_time;
		}

		if (weibo != null && this.mSongJoinHechang.is_invite) {
			song.media = weibo.media;
		}

		// The last argument is false only when an invite weibo exists and its media type is video.
		if (weibo != null && weibo.getMediaType() == WeiBo.MediaType.Video) {
			DialogUtil.showRecordDialog(song, getActivity(), false);
		} else {
			DialogUtil.showRecordDialog(song, getActivity(), true);
		}
	}

	/**
	 * Every gift goes to the author of the fanchang weibo and carries that weibo's bzid and fcid.
	 */
	private Gift getGiftObj(WeiBo mWeiBo) {
		Gift giftObj = new Gift();
		giftObj.touser = new Gift.SimpleUser();
		giftObj.touser.uid = mWeiBo.getFanchangWeibo().uid;
		giftObj.touser.nickname = mWeiBo.getFanchangWeibo().nickname;
		giftObj.mBzid = mWeiBo.getFanchangWeibo().bzid;
		giftObj.fcid = mWeiBo.getFanchangWeibo().fcid;
		return giftObj;
	}

	/**
	 * One keyboard fragment is reused for all comments, but it gets a new send listener each time.
	 * The send callback writes to selectedWeibo, which onClickPinglunBtn sets just before.
	 */
	private void sendMessageDialog(WeiBo weibo) {
		if (emotionMainFragment == null) {
			emotionMainFragment = new DJKeyboardMainFragment();
			emotionMainFragment.force_dark = false;
			emotionMainFragment.setHint(getString(R.string.comment_input_hint));
		}
		emotionMainFragment.setListener(new DJKeyboardMainFragment.SendClickListener() {
			@Override
			public void onSendClick(String text, ResMetaInfo info) {
				selectedWeibo.content = text;
				selectedWeibo.setListener(mSimpleMessageListener);
				selectedWeibo.writeComment(getActivity(), info);
			}

			@Override
			public void onOpen() {
			}

			@Override
			public void onClose() {
			}
		});

		emotionMainFragment.show(getActivity().getSupportFragmentManager(), "AudioPlayCommentDetailActivity");
	}

	// 销毁旧弹窗，按当前 tid 重新创建
	private void initGiftDialog(String tid) {
		if (sendGiftBottomDialog != null) {
			sendGiftBottomDialog.destroy();
		}
		// The theme follows the current light or dark setting, and the user cache is turned off.
		sendGiftBottomDialog = new SendGiftBottomDialog.Builder(getActivity())
				.setTid(tid)
				.setFrom(SendGiftBottomDialog.FROM.PLAYER)
				.setTheme(ThemeUtils.getInstance().isLightTheme() ?
						SendGiftBottomDialog.Theme.WHITE : SendGiftBottomDialog.Theme.BLACK)
				.setUserCache(false)
				.build();
	}

	private OnMultiItemAdapterClickListener mAdapterOnClickListener = new OnMultiItemAdapterClickListener();

	/**
	 * Receives item button callbacks from MultiItemAdapter; onNoDoubleClick is the gift path, as
	 * its log line shows.
	 */
	private class OnMultiItemAdapterClickListener extends NoDoubleOnCLickWeiboliuAdapterListener
	{
		@Override
		public void onClickJoinHechang(WeiBo weiBoData) {
			initWeiBo(weiBoData);
			// initSongData runs after initWeiBo and keeps its choice of mWeiBoJoinHechang, so
			// downSong reads cut times from the replied-to weibo when there is one.
			initSongData(weiBoData);
			downSong();
		}

		@Override
		public void onClickZhuanfaBtn(WeiBo mWeiBo) {
			if (mWeiBo == null) {
				return;
			}
			// Dynamic weibos use the daily share, while others open the share panel in weibo-list
			// style without a title.
			if (mWeiBo.isDynamicWeibo()) {
				OnekeyShare.shareDaily(getActivity(), mWeiBo);
			} else {
				OnekeyShare share = new OnekeyShare(mWeiBo, getActivity(), true);
				share.setShowTitle(false);
				share.setWeiboLiuStyle(true);
				share.show();
			}
		}


		@Override
		public void onNoDoubleClick(WeiBo weiBoData) {
			ULog.d(TAG, "点击送礼 = " + weiBoData.tid);
			// Remembered so refreshGift and mSimpleMessageListener can update this item after the
			// gift.
			mSendGiftDialogWeibo = weiBoData;

			// A new dialog is built on each gift click so it carries this weibo's tid.
			initGiftDialog(weiBoData.tid);
			sendGiftBottomDialog.setGift(getGiftObj(weiBoData));
			sendGiftBottomDialog.show();
		}

		@Override
		public void onClickPinglunBtn(WeiBo weiboData) {
			// Anonymous accounts get a login prompt instead of the comment box.
			if (Session.getCurrentAccount().isAnonymous()) {
				KShareUtil.tipLoginDialog(getActivity());
			} else {
				selectedWeibo = weiboData;
				sendMessageDialog(weiboData);
			}
		}

		@Override
		public void onClickGuzhuanBtn(WeiBo mWeiBo) {
		}
	}
	/**
	 * Pages the feed as the list scrolls. When scrolling stops it shows a toast if no pages are
	 * left, for example with 20 items once item 19 is fully visible and hasMoreData is false.
	 */
	private EndlessRecyclerOnScrollListener loadMoreListener = new EndlessRecyclerOnScrollListener(layoutManager) {

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
				if (lastVisibleItem == mAdapterMulti.getItemCount() - 1 && !(weiBoList.hasMoreData())) {
					Toast.makeText(getActivity(), R.string.listview_no_more,
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void onLoadMore(boolean isRefresh) {
			if (weiBoList != null && weiBoList.hasMoreData()) {
				weiBoList.getNextPage();
			}
		}
	};
	/**
	 * Handles each page response for the feed. A first page replaces the adapter's items and a
	 * later page appends to them. After a network response, the top tid of a first page is saved
	 * as fam_tid in the session and in preferences.
	 */
	private SimpleRequestListener weibosListener = new SimpleRequestListener() {

		@Override
		public void onRequestFinished(RequestObj reqObj) {
			// Results that arrive after the activity is gone are dropped.
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			// A response is still applied without a network, so cached items show together with
			// the toast.
			if (!NetWorkUtil.isNetworkState(KShareApplication.getInstance().getApplicationContext())) {
				Toaster.showShort(getActivity(), R.string.neterror);
			}

			if (!weiBoList.isMore) {
				if(mAdapterMulti.getmList().size()>0)
				{
					mAdapterMulti.getmList().clear();
				}

				mAdapterMulti.addListWeibo(weiBoList.getMySendList());
				// After a cached first page has been copied into the adapter, it is cleared from
				// the list's buffer.
				if(reqObj.isCache())
				{
					weiBoList.getMySendList().clear();
				}
			} else {
				mAdapterMulti.addListWeibo(weiBoList.getMySendList());
			}

			// Tells the scroll listener whether all pages are loaded, so it can stop paging when
			// none remain.
			loadMoreListener.completedLoadMore(!weiBoList.hasMoreData()/* 是否加载完毕 */);

			// fam_tid is updated only from network responses, never from cache.
			if(!reqObj.isCache())
			{
				if (weiBoList.tids.size() > 0 && !weiBoList.isMore) {
					Session.getCurrentAccount().fam_tid = weiBoList.tids
							.get(0);
					SharedPreferencesUtil.setSimpleString(getActivity(),
							"fam_tid", weiBoList.tids.get(0));
				} else {
					// In every other case the stored "fam_tid" is copied into the session if one
					// is present.
					String fam_tid = SharedPreferencesUtil.getSimpleString(
							getActivity(), "fam_tid");
					if (!TextUtils.isEmpty(fam_tid))
						Session.getCurrentAccount().fam_tid = fam_tid;
				}

			}
		}

		@Override
		public void onRequestFailed(RequestObj reqObj) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			Toaster.showShort(getActivity(),
					ContextError.getErrorString(reqObj.getErrno(), reqObj.getErrObj()));
		}

		@Override
		public void onRequestCancel(RequestObj reqObj) {

		}

	};

	/**
	 * Receives the song refresh started in initSongData. Success results are ignored, and a
	 * failure shows the status toast.
	 */
	private SimpleRequestListener downListener = new SimpleRequestListener() {

		@Override
		public void onRequestFinished(RequestObj reqObj) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			if (mSongJoinHechang == null) {
				return;
			}
			if (reqObj.getAPIKey() == APIKey.APIKey_FanChang_Info) {

			} else if (reqObj.getAPIKey() == APIKey.APIKey_Song_Info) {

			}

		}

		@Override
		public void onRequestFailed(RequestObj reqObj) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			KShareUtil.showToastJsonStatus(getActivity(), reqObj);
		}

		@Override
		public void onRequesting(RequestObj reqObj) {
		}
	};
	/**
	 * Shared by comment writes and the weibo refresh after a gift; the API key tells them apart.
	 */
	private SimpleRequestListener mSimpleMessageListener = new SimpleRequestListener() {

		@Override
		public void onRequestFinished(final RequestObj req) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			ULog.d(TAG, "api action: " + req.getAPIKey());
			switch (req.getAPIKey()) {
				case APIKey_Weibo_Reply:
					Handler mHandler = new Handler();
					// The toast and the reply count update run 100 ms later through a Handler.
					// replys is kept as a string, so "4" is parsed, increased and stored as "5".
					// Forward and both types count the reply on the replied-to weibo.
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							Toaster.showShort(getActivity(), "评论成功");
							if (selectedWeibo.getWeiBoType() == WeiBo.TypeWeibo.FORWARD
									|| selectedWeibo.getWeiBoType() == WeiBo.TypeWeibo.BOTH) {
								int replys = Integer.parseInt(selectedWeibo.replyTo.replys);
								replys = replys + 1;
								selectedWeibo.replyTo.replys = "" + replys;
								mAdapterMulti.notifyDataSetChanged();
							} else {
								int replys = Integer.parseInt(selectedWeibo.replys);
								replys = replys + 1;
								selectedWeibo.replys = "" + replys;
								mAdapterMulti.notifyDataSetChanged();
								selectedWeibo = null;
							}
						}
					}, 100);
					break;
				case APIKey_Weibo_Refresh: //送完礼物刷新最新微博状态
					ULog.d(TAG, "送礼完成后 0= " + mSendGiftDialogWeibo.getWeiboFanchangType());
					// Types 0 to 2 swap in the refreshed weibo, types 3 to 8 attach it as replyTo,
					// and any other type leaves the item as it is.
					int fanchangtype = mSendGiftDialogWeibo.getWeiboFanchangType();

					switch (fanchangtype) {
						case 0:
						case 1:
						case 2: {
							// 直接换成刷新后的原唱微博
							mSendGiftDialogWeibo = mSendGiftDialogWeibo_YUAN;
						}
						break;
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 8: {
							// 刷新后的原唱微博挂到 replyTo 上
							mSendGiftDialogWeibo.replyTo = mSendGiftDialogWeibo_YUAN;
						}
						break;
					}

					mSendGiftDialogWeibo.datatype = "topic";

					ULog.d(TAG, mSendGiftDialogWeibo.getWeiboFanchangType() + "送礼完成后更新adapter = " + mSendGiftDialogWeibo.tid);
					//主动更新adapter
					mAdapterMulti.notifyDataSetChanged();
					break;
			}
		}

		@Override
		public void onRequestFailed(RequestObj req) {

			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			// Errors -1000 and 109 are dropped without a toast.
			if (req.getErrno() == -1000 || req.getErrno() == 109) {
				return;
			}
			ToastUtils.show(getActivity(), ContextError.getErrorString(req.getErrno(), req.getErrObj()));
		}
	};
}
