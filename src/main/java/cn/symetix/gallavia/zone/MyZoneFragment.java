/*
 * Shows the signed-in user's own zone screen: a header with avatar, cover image, balance, level,
 * club and gift, a list of the user's own posts, and buttons that open related pages. onResume
 * reloads the session account and, after the delay held in delaytime, either calls doAPI to
 * refresh the account, albums and post list, or fills the header for an anonymous user. Results
 * return through accountListener and weibosListener, which update the header via showInfToView and
 * the list via zoneAdapter. Tapping a post opens a play, share or delete choice, and delete runs
 * through a confirm dialog, WeiboDeleteListener and updateAdapterAfterDelete.
 */
package cn.symetix.gallavia.zone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.MessageActivity;
import cn.symetix.gallavia.dynamic.SimpleUserListActivity;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.pay.ChargeCrashActivity;
import cn.symetix.gallavia.player.PlayerActivity;
import cn.symetix.gallavia.room.RoomRordActivity;
import cn.symetix.gallavia.room.gift.CarGiftActivity;
import cn.symetix.gallavia.room.test.SimpleLiveRoomActivity;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.WeiBoListSimpleActivity;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.URLUtils;

import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;
import com.garretra.kshare.SettingActivity;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.requestobjs.UserList;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class MyZoneFragment extends BaseZoneFragment {

	public static final String TAG = MyZoneFragment.class.getName();
	private static final String USER_LEVER_DETAIL = "https://zone.example/apiv4/level/userdetail.php";
	/**
	 * Progress dialog for post deletion, created lazily by WeiboDeleteListener on the first delete
	 * and reused for later ones.
	 */
	private ProgressLoadingDialog dialog;
	/**
	 * The user's own post list; created in initData and reset and reloaded by doAPI whenever the
	 * uid changes or a forced refresh is asked for.
	 */
	private WeiBoList weiBoList;
	/**
	 * Delay in milliseconds before onResume's posted refresh runs. onResume resets it to 500 after
	 * posting, so a larger value applies to one resume only.
	 */
	long delaytime = 500;
	/**
	 * Handles the account-related requests. Every finish or failure first ends the pull-to-refresh
	 * state, then acts by API key. Every finish also redraws the header.
	 */
	private SimpleRequestListener accountListener = new SimpleRequestListener() {
		@Override
		public void onRequestFinished(RequestObj rObj) {
			onRefreshComplete();
			if (rObj.getAPIKey() == APIKey.APIKey_Modify_MyFace) {
				refreshView();
				Toaster.showLong(getActivity(), R.string.success_edituser);
			} else if (rObj.getAPIKey() == APIKey.APIKEY_UploadUserAlbums) {
				// A finished album upload triggers a new album fetch so the header shows the added
				// picture.
				accountAlbums.getUserAlbums();
				Toaster.showLong(getActivity(), R.string.success_upload_pic);
			} else if (rObj.getAPIKey() == APIKey.APIKEY_Modify_UserZoneHomePic) {
				Toaster.showLong(getActivity(), R.string.success_upload_home_pic);
				// Lengthens the next resume delay from 500 to 2000 ms before calling onResume
				// directly, so the refresh after a home picture upload is posted later.
				delaytime = 2000;
				onResume();
			} else if (rObj.getAPIKey() == APIKey.APIKey_GetUserInfo) {
				// A fresh user-info result is stored in the shared session, so later Session
				// lookups see the updated fields.
				Session.getSharedSession().addAccount(account);
			}
			showInfToView();
		}

		@Override
		public void onRequestFailed(RequestObj rObj) {
			onRefreshComplete();
			// The generic error text is always shown first; the three keys below add a second,
			// action-specific toast.
			Toaster.showLong(getActivity(), ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()));
			if (rObj.getAPIKey() == APIKey.APIKey_Modify_MyFace) {
				Toaster.showLong(getActivity(), R.string.fail_edituser);
			} else if (rObj.getAPIKey() == APIKey.APIKEY_UploadUserAlbums) {
				Toaster.showLong(getActivity(), R.string.fail_upload_pic);
			} else if (rObj.getAPIKey() == APIKey.APIKEY_Modify_UserZoneHomePic) {
				Toaster.showLong(getActivity(), R.string.fail_upload_home_pic);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup view, Bundle savedInstanceState) {
		// The layout is inflated into the inherited container field before super.onCreateView
		// runs, so that field is already set during the superclass call.
		container = (ViewGroup) inflater.inflate(R.layout.frag_simple_my_zone_v4, null);
		super.onCreateView(inflater, view, savedInstanceState);
		initData();
		return container;
	}

	@Override
	protected void initView(View container) {
		super.initView(container);
		((PullToZoomScrollViewEx) mPullToZoomBase).setScrollContentView(mZoneHead);
		head_left_text.setVisibility(View.VISIBLE);
		// The back button is hidden on this screen, and the left text button opens settings
		// instead.
		container.findViewById(R.id.head_back).setVisibility(View.GONE);
		head_left_text.setOnClickListener(this);
		mZoneHead.findViewById(R.id.zone_my_gole_btn).setOnClickListener(this);
		mZoneHead.findViewById(R.id.zone_my_grade_btn).setOnClickListener(this);
		mZoneHead.findViewById(R.id.zone_my_farmily).setOnClickListener(this);
		mZoneHead.findViewById(R.id.zone_my_vip_btn).setOnClickListener(this);
		mZoneHead.findViewById(R.id.zone_my_baojia_btn).setOnClickListener(this);
		mZoneHead.findViewById(R.id.zone_my_black_btn).setOnClickListener(this);
		mZoneHead.findViewById(R.id.zone_my_collect_btn).setOnClickListener(this);
		mZoneHead.findViewById(R.id.zone_my_access_history_btn).setOnClickListener(this);

	}

	@Override
	public int getScrollY() {
		// Reports the scroll offset of the inner root view of the pull-to-zoom container, not of
		// the fragment's own view.
		return ((PullToZoomScrollViewEx) mPullToZoomBase).getPullRootView().getScrollY();
	}

	/**
	 * Handles post-list pages. isMore false means a first page, which replaces the adapter
	 * contents at index 0. isMore true appends a page, and an empty appended page shows the "no
	 * more" toast.
	 */
	private SimpleRequestListener weibosListener = new SimpleRequestListener() {

		@Override
		public void onRequestFinished(RequestObj rObj) {
			ULog.d(TAG, "weibosListener onRequestFinished");
			ULog.d(TAG, "count: " + weiBoList.getMySendList().size());
			if (!weiBoList.isMore) {
				zoneAdapter.clearItem();
				zoneAdapter.addItem(0, weiBoList.getMySendList());
			} else {
				if (weiBoList.getMySendList().size() == 0) {
					Toaster.showShort(getActivity(), R.string.listview_no_more);
				}
				zoneAdapter.addItem(weiBoList.getMySendList());
			}
			zoneAdapter.notifyDataSetChanged();
		}

		@Override
		public void onRequestFailed(RequestObj rObj) {
			Toaster.showLong(getActivity(), ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()));
		}

		@Override
		public void onRequestCancel(RequestObj rObj) {
		}

	};

	protected void initData() {
		// Sets up the post list with a cache policy that allows cached data, then draws whatever
		// account data is already held, before any network refresh has run.
		weiBoList = new WeiBoList(WeiBoList.WeiBoListType.MyRelease);
		weiBoList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseALL);
		showInfToView();
	}

	/**
	 * Fills the header from account and does nothing when account is null. Image loads are
	 * asynchronous. The text fields and login-dependent views are set at once.
	 */
	private void showInfToView() {
		if (account != null) {
			showInfoView(account);
			try {
				if (!TextUtils.isEmpty(account.face_original)) {
					// Appending the current time gives each call a distinct image URI, so a copy
					// cached under an earlier URI is not reused after the avatar changes.
					ImageLoaderUtil.getInstance().displayImage(account.face_original + "?" + System.currentTimeMillis(),
							mUserHead, ImageUtil.getOvaledCornerDefaultOption());
				} else {
					mUserHead.setImageResource(R.drawable.default_ovaled);
				}
				ULog.d(TAG, "account.homeImage = " + account.homeImage);
				if (!TextUtils.isEmpty(account.homeImage)) {
					// The time suffix is added to a local copy only, so account.homeImage keeps
					// its stored value between calls.
					String homeImageUrl = account.homeImage + "?" + System.currentTimeMillis();
					// Loads the cover as a bitmap rather than into a view. Failure or a null
					// bitmap both fall back to the default top background.
					ImageLoaderUtil.getInstance().loadImage(homeImageUrl, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							((ImageView) mPullZoomImageView.findViewById(R.id.zone_top_image))
									.setImageResource(R.drawable.zone_bg_top);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							if (loadedImage == null) {
								((ImageView) mPullZoomImageView.findViewById(R.id.zone_top_image))
										.setImageResource(R.drawable.zone_bg_top);
							} else {
								((ImageView) mPullZoomImageView.findViewById(R.id.zone_top_image))
										.setImageBitmap(loadedImage);
							}
						}
					});
				} else {
					((ImageView) mPullZoomImageView.findViewById(R.id.zone_top_image))
							.setImageResource(R.drawable.zone_bg_top);
				}
			} catch (OutOfMemoryError e) {
				// On OutOfMemoryError the remaining image steps are abandoned. The text fields
				// below are still filled.
				System.gc();
			}
			// Values of 10000 or more are shown in units of 10000 with a "W" suffix, using integer
			// division. For example, 25000 gives 2 and shows "2W", while 9999 gives 0 and shows
			// the raw "9999". The quotient is taken from the session's current account, and the
			// raw value from account.
			long balance = Session.getCurrentAccount().mBalance / 10000;
			TextView goldTv = (TextView) mZoneHead.findViewById(R.id.zone_my_gold_count);
			if (balance > 0) {
				goldTv.setText(balance + "W");
			} else {
				goldTv.setText("" + account.mBalance);
			}
			TextView levelTv = (TextView) mZoneHead.findViewById(R.id.zone_my_grade_num);
			levelTv.setText(account.mLevel + "级  " + account.mLevelName);
			// A club counts only when it has a non-empty rid. It is then copied onto the session's
			// current account and the label text is cleared.
			if (account.mClub != null && !TextUtils.isEmpty(account.mClub.rid)) {
				Session.getCurrentAccount().mClub = account.mClub;
				((TextView) mZoneHead.findViewById(R.id.zone_my_farmily_text)).setText("");
			} else {
				((TextView) mZoneHead.findViewById(R.id.zone_my_farmily_text)).setText(R.string.zone_no_join_farmily);
			}

			if (account.gift != null) {
				((TextView) mZoneHead.findViewById(R.id.zone_my_baojia_count)).setText(account.gift.name);
			} else {
				((TextView) mZoneHead.findViewById(R.id.zone_my_baojia_count)).setText("未选座驾");
			}

			// Anonymous users see a clickable not-logged-in tip and no sign line. Logged-in users
			// see the clickable login tip and the sign line instead.
			if (Session.getCurrentAccount().isAnonymous()) {
				mPullZoomHeaderView.findViewById(R.id.zone_user_login_tip).setVisibility(View.GONE);
				mPullZoomHeaderView.findViewById(R.id.zone_user_nologin_tip).setVisibility(View.VISIBLE);
				mPullZoomHeaderView.findViewById(R.id.zone_user_nologin_tip).setOnClickListener(this);
				mPullZoomHeaderView.findViewById(R.id.zone_user_sign).setVisibility(View.GONE);
			} else {
				mPullZoomHeaderView.findViewById(R.id.zone_user_login_tip).setVisibility(View.VISIBLE);
				mPullZoomHeaderView.findViewById(R.id.zone_user_login_tip).setOnClickListener(this);
				mPullZoomHeaderView.findViewById(R.id.zone_user_nologin_tip).setVisibility(View.GONE);
				mPullZoomHeaderView.findViewById(R.id.zone_user_sign).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void refreshData() {

	}

	@Override
	public void refreshView() {
		// Anonymous users have nothing to fetch, so only the refresh spinner is stopped. Otherwise
		// a forced reload is run.
		if (Session.getCurrentAccount().isAnonymous()) {
			onRefreshComplete();
		} else
			doAPI(true);
	}

	/**
	 * Non-forced refresh: the post list is reloaded only if its uid is empty or differs from the
	 * account's.
	 */
	private void doAPI() {
		doAPI(false);
	}

	private void doAPI(boolean isNew) {
		if (account != null) {
			// An account with uid "-1" is swapped for the session's current account before any
			// request is made.
			if ("-1".equals(account.uid)) {
				account = Session.getCurrentAccount();
			}
			// Account and albums use cached data only when the network request fails. Their
			// results arrive through accountListener and the inherited albumListener.
			account.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
			account.setListener(accountListener);
			account.refresh();

			accountAlbums.setListener(albumListener);
			accountAlbums.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
			accountAlbums.getUserAlbums();
			// The isEmpty check comes first so equals is never called on a null uid. The reset
			// clears earlier paging before getNew, so the result comes back with isMore false and
			// replaces the adapter contents.
			if (TextUtils.isEmpty(weiBoList.uid) || isNew || !weiBoList.uid.equals(account.uid)) {
				weiBoList.reset();
				weiBoList.uid = account.uid;
				weiBoList.setListener(weibosListener);
				weiBoList.getNew();
			}
		}
	}

	private void entrySmsPage() {
		MessageActivity.launch(getActivity(), account);
	}

	@Override
	public void onClick(View v) {
		// Settings opens for any user. Every other click first requires a logged-in session and
		// shows a login prompt otherwise.
		switch (v.getId()) {
			case R.id.head_back:
			case R.id.head_left_text:
				SettingActivity.launch(getActivity());
				break;
			default:
				if (Session.getCurrentAccount().isAnonymous()) {
					KShareUtil.tipLoginDialog(getActivity());
					return;
				}
				switch (v.getId()) {
					case R.id.head_refresh:
						refreshView();
						break;
					case R.id.head_right_message:
						if (!Session.getCurrentAccount().isAnonymous()) {
							entrySmsPage();
						}
						break;
					case R.id.head_title:
						if (zoneAdapter.getCount() > 0) {
						}
						break;
					case R.id.zone_user_nologin_tip:
						LoginByThirdActivity.launch(getActivity());
						break;
					case R.id.zone_work_btn:
						if (!Session.getCurrentAccount().isAnonymous())
							WeiBoListSimpleActivity.launch(getActivity(), new WeiBoList(WeiBoList.WeiBoListType.MyRelease), null);
						break;
					case R.id.zone_creat_room_btn:
						// An existing room is opened directly. Otherwise a room is created, and
						// only a result with a non-empty rid is cached on the account and opened.
						// A failure or an empty rid does nothing.
						if (account.mRoom != null) {
							SimpleLiveRoomActivity.launch(getActivity(), account.mRoom);
						} else {
							final Room mRoom = new Room();
							mRoom.setListener(new SimpleRequestListener() {

								@Override
								public void onRequestFinished(RequestObj rObj) {
									if (!TextUtils.isEmpty(mRoom.rid)) {
										account.mRoom = mRoom;
										SimpleLiveRoomActivity.launch(getActivity(), mRoom);
									}
								}

							});
							mRoom.createRoom();
						}
						break;
					case R.id.zone_my_grade_btn:
						// The level page URL comes from the server config, with the constant as
						// fallback. uid is joined with "?" or "&" depending on whether a query
						// already exists. For example, a base without "?" becomes base?uid=7&sig=…
						String url = UrlConfig.urlForApiKey(APIKey.APIKey_Level_UserDetail);
						if (TextUtils.isEmpty(url)) {
							url = USER_LEVER_DETAIL;
						}
						if (url.indexOf("?") > 0) {
							url += "&uid=" + Session.getCurrentAccount().uid;
						} else {
							url += "?uid=" + Session.getCurrentAccount().uid;
						}
						// If encoding throws, for example on a null token, the exception is
						// printed and the page opens without the sig parameter.
						try {
							url += "&sig=" + URLEncoder.encode(Session.getCurrentAccount().mToken, "UTF-8");
						} catch (Exception e) {
							e.printStackTrace();
						} 
						SimpleWebView.launch(getActivity(), "我的等级", url);
						break;
					case R.id.zone_my_gole_btn:
						ChargeCrashActivity.launch(this, account);
						break;
					case R.id.zone_my_baojia_btn:
						CarGiftActivity.launch(getActivity(), account);
						break;
					case R.id.zone_my_vip_btn:
						// The VIP list URL gets the session token as the sig parameter through
						// URLUtils.URLEncode.
						Map<String, String> params = new HashMap<String, String>();
						String sig = Session.getCurrentAccount().mToken;
						params.put("sig", sig);
						String webUrl = URLUtils.URLEncode(UrlConfig.urlForApiKey(APIKey.APIKey_GetVipList), params);
						SimpleWebView.launch(getActivity(), getResources().getString(R.string.zone_my_vip), webUrl,
								true);
						break;
					case R.id.zone_my_access_history_btn:
						RoomRordActivity.launch(getActivity());
						break;
					case R.id.zone_my_collect_btn:

						// A null or "0" favorite count stops here with a toast, and no list page
						// opens.
						if (account.favoriteCount == null || account.favoriteCount.equals("0")) {
							Toaster.showLongAtCenter(getActivity(), "该用户还没有收藏");
							return;
						}
						WeiBoList weibos = new WeiBoList(WeiBoList.WeiBoListType.MyFavorite, 20);
						weibos.uid = account.uid;
						weibos.mTitle = "收藏";
						WeiBoListSimpleActivity.launch(getActivity(), weibos, null);

						break;
					case R.id.zone_my_black_btn:
						UserList list = new UserList(UserList.UserListType.BlackList);
						list.uid = account.uid;
						list.mTitle = "黑名单";
						SimpleUserListActivity.launch(false, getActivity(), list);
						break;
					default:
						// Ids not handled here are passed to the base class, still only for
						// logged-in users.
						super.onClick(v);
						break;
				}
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		mPullToZoomBase.setVisibility(View.VISIBLE);
		// The account is re-read from the session on every resume, so a login or logout elsewhere
		// shows up here. The album uid is kept in step with it.
		account = Session.getCurrentAccount();
		accountAlbums.uid = account.uid;
		// The refresh runs after delaytime ms on the main thread's handler. The session is checked
		// again when it runs, not when it is posted.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!Session.getCurrentAccount().isAnonymous()) {
					doAPI();
					updateNotify();
				} else {
					((TextView) mPullZoomHeaderView.findViewById(R.id.zone_pic_count)).setText("0");
					showInfToView();
				}
			}
		}, delaytime);
		// Resets the delay only after posting, so a 2000 ms value set by the home picture upload
		// applies to this one resume.
		delaytime = 500;
	}

	@Override
	public void updateNotify() {
		// Badge counts are read from the shared session and left untouched while isRunningInBg is
		// set.
		if (!isRunningInBg) {
			KShareUtil.setNumUpIcon(Session.getSharedSession().getNotifyNum().notifyFans,
					(TextView) mPullZoomHeaderView.findViewById(R.id.zone_fans_notify_count));
			KShareUtil.setNumUpIcon(Session.getSharedSession().getNotifyNum().notifyRecevingGift,
					(TextView) mPullZoomHeaderView.findViewById(R.id.zone_gift_notify_count));
		}
	}

	@Override
	public void updateFansNotify(int update) {
		// Clears the fan count in the shared session and broadcasts "update_notify_broadcast" so
		// registered receivers can redraw their badges. The gift variant below does the same for
		// gifts.
		Session.getSharedSession().getNotifyNum().notifyFans = 0;
		getActivity().sendBroadcast(new Intent("update_notify_broadcast"));
	}

	@Override
	public void updateGiftNotify(int update) {
		Session.getSharedSession().getNotifyNum().notifyRecevingGift = 0;
		getActivity().sendBroadcast(new Intent("update_notify_broadcast"));
	}
	
	
	/**
	 * The post awaiting delete confirmation. The dialog's positive handler reads this field, so a
	 * newer dialog replaces the target.
	 */
	WeiBo deleteWeiBo=null;
	
	/**
	 * Removes the first adapter item whose tid matches, then stops scanning. The adapter is
	 * notified only if something was removed, and a null post is ignored.
	 */
	private  void  updateAdapterAfterDelete(WeiBo weibo) {
		if(weibo!=null){
			boolean isdelete=false;
			for(int i=0;i<zoneAdapter.getList().size();i++){
				if(zoneAdapter.getList().get(i).tid.equals(weibo.tid)){
					isdelete=true;
					zoneAdapter.getList().remove(i);
					break;
				}
			}
			if(isdelete){
				zoneAdapter.notifyDataSetChanged();
			}
		}
	}
	
    private void showDeleteWeiBoDialog(final WeiBo weibo){
    	deleteWeiBo=weibo;
    	MyDialogFragment dialog= (MyDialogFragment) MyDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
    	.setTitle("确定删除？")
    	.setMessage("您确定删除该歌曲吗？")
    	.setNegativeButtonText(R.string.cancel)
    	.setPositiveButtonText(R.string.ok)
    	.show();
    	dialog.setISimpleDialogListener(new ISimpleDialogListener() {
			
			@Override
			public void onPositiveButtonClicked(int requestCode) {
				if(deleteWeiBo!=null){
					// isdeleted is set before the request starts, because WeiboDeleteListener's
					// finish handler checks it to pick the success or failure toast.
					deleteWeiBo.isdeleted=true;
					deleteWeiBo.setListener(new WeiboDeleteListener());
					deleteWeiBo.deleteWeibo();
				}
			}
			
			@Override
			public void onNegativeButtonClicked(int requestCode) {
			}
		});
    }
    
	/**
	 * Opens a choice list built from R.array.my_topic_item. AlertSelected maps the chosen index to
	 * an action.
	 */
	private void showDeleteItemClick(WeiBo weibo,int position) {
		MMAlert.showAlertListView(getActivity(), getResources().getString(R.string.please_select), getActivity()
				.getResources().getStringArray(R.array.my_topic_item), null, true, new AlertSelected(weibo, position));
	}
    
    @Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
    	// Adapter positions include header rows, so the offset is subtracted. For example, with
    	// offset 1, position 1 is item 0. Taps on headers or past the end are ignored.
    	int item = position - zoneAdapter.getOffset();
		if (item < 0 || item >= zoneAdapter.getCount()) {
			return;
		}
		Object obj=  zoneAdapter.getItem(position - zoneAdapter.getOffset());
		if(obj instanceof WeiBo){
			WeiBo weibo = (WeiBo) obj;
			showDeleteItemClick(weibo,item);
		}
	}
    
	/**
	 * Maps the chosen index to an action: 0 plays the post, 1 opens sharing, 2 asks to delete. Any
	 * other index does nothing.
	 */
	private class AlertSelected implements MMAlert.OnAlertSelectId {

		private WeiBo weibo;

		public AlertSelected(WeiBo weibo, int position) {
			this.weibo = weibo;
		}

		@Override
		public void onClick(int whichButton) {
			switch (whichButton) {
				case 0:
					PlayerActivity.launch(getActivity(), weibo);
					break;
				case 1:
					OnekeyShare key=new OnekeyShare(weibo,getActivity());
					key.setShowTitle(false);
					key.show();
					break;
				case 2:
					showDeleteWeiBoDialog(weibo);
					break;
			}
		}

	}
	
	/**
	 * Shows a progress dialog while a delete runs and dismisses it on finish, failure or cancel,
	 * each with a result toast.
	 */
	private class WeiboDeleteListener implements RequestObj.RequestListener {

		@Override
		public void onRequestStarted(RequestObj rObj) {
			if (dialog == null) {
				dialog = new ProgressLoadingDialog(getActivity(), getResources().getString(R.string.delete_weiboing));
			}
			dialog.show();
		}

		@Override
		public void onRequesting(RequestObj rObj) {
		}

		@Override
		public void onRequestFinished(RequestObj rObj) {
			if (dialog != null) {
				dialog.dismiss();
			}
			WeiBo weibo = (WeiBo) rObj;
			// Only an errno of -1000 goes on to check isdeleted. Any other value shows the error
			// text for that errno.
			if (weibo.getErrno() != -1000) {
				KShareUtil.showToast(getActivity(), ContextError.getErrorString(weibo.getErrno(), rObj.getErrObj()));
			} else {
				if (weibo.isdeleted) {
					updateAdapterAfterDelete(weibo);
					KShareUtil.showToast(getActivity(), getActivity().getResources().getString(R.string.delete_weibo_ok));
				} else {
					KShareUtil.showToast(getActivity(), getActivity().getResources().getString(R.string.delete_weibo_fail));
				}
			}

		}

		@Override
		public void onRequestFailed(RequestObj rObj) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// With errno -1000 the generic delete-failed text is shown. Otherwise the error text
			// for that errno is shown.
			if (rObj.getErrno() != -1000) {
				KShareUtil.showToast(getActivity(), ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()));
			} else {
				KShareUtil.showToast(getActivity(), getActivity().getResources().getString(R.string.delete_weibo_fail));
			}

		}

		@Override
		public void onRequestCancel(RequestObj rObj) {
			if (dialog != null) {
				dialog.dismiss();
			}
			KShareUtil.showToast(getActivity(), getActivity().getResources().getString(R.string.delete_weibo_fail));
		}

	}
	
	

}
