/*
 * Shows one of several room user lists (mic queue, multi-mic requests, VIP, watchers, friends in
 * room, peerage) in a pull-to-refresh list, with the kind fixed by the UserListType given to the
 * constructor. onCreateView inflates a theme-dependent layout. initView then sets up the header,
 * the blank dismiss area and the bottom button for that kind, and initData builds a matching
 * PeopleRoomAdapter and RoomUserList request and starts the first load. Every page result goes
 * through the shared mUserRequestListener, which merges users into the adapter by list kind and
 * ends the refresh. Row taps come back through UserItemClick and open option menus built as
 * parallel label and id lists; the Alert* classes map the chosen row back to an id and act on it
 * by sending socket mic messages, calling relationship APIs, toggling preferences or opening user
 * dialogs. The fragment is registered on the default EventBus from onCreateView until
 * onDestroyView.
 */
package cn.symetix.gallavia.room.fullshow;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.video.UpMicVideoPreviewDialogFragment;
import cn.symetix.gallavia.room.BaseFragment;
import cn.symetix.gallavia.room.InviteMicListFragment;
import cn.symetix.gallavia.room.LiveDialogUtil;
import cn.symetix.gallavia.room.PeopleRoomAdapter;
import cn.symetix.gallavia.room.SimpleUserListFragment;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.TableUserListFragment;
import cn.symetix.gallavia.room.UserItemClick;
import cn.symetix.gallavia.room.VipBuyActivity;
import cn.symetix.gallavia.room.agora.event.ChatEvent;
import cn.symetix.gallavia.room.agora.event.MicEvent;
import cn.symetix.gallavia.room.agora.event.permission.RoomPermissionEvent;
import cn.symetix.gallavia.room.event.UpMicVideoPreviewEvent;
import cn.symetix.gallavia.room.event.UpMicVideoPreviewSelectionEvent;
import cn.symetix.gallavia.room.getmic.SongStudioActivity;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.room.test.room_hechang.NormalLiveHCReqListFragment;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.ui.MultiWebViewActivity;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.AuthCheck;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.RoomUtil;
import cn.symetix.gallavia.utils.UserSortUtil;

import com.gun0912.tedpermission.AcTedRxPermission;
import com.gun0912.tedpermission.TedPermissionResult;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomUserList;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.requestobjs.UserIdentify;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action1;

/**
 * Acts as click listener for the header, bottom button and blank area, as OnRefreshListener2 for
 * pull-down and pull-up gestures, and as the adapter's UserItemClick for per-row icon, menu,
 * message and connect-mic taps.
 */
public class FullLiveUserListFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2, UserItemClick {
	public static final String TAG = "FullLiveUserListFragment";

	/**
	 * Media selectors read by sendMessage and doConnectMic: 0 sets the message media to "V" and 1
	 * sets it to "audio". AlertSelectedForMultiMicUser passes the literals 0 and 1, which match
	 * these values.
	 */
	private static final int VIDEO_CONNECTMIC = 0;
	private static final int AUDIO_CONNECTMIC = 1;

	/**
	 * Menu action ids. They are stored in an id list parallel to the menu labels, and changeToId
	 * in the Alert* classes maps a tapped row index back to one of them.
	 */
	private static final int DelMultiReq = 1;

	private static final int VideoConnect = 2;
	private static final int AudioConnect = 3;
	private static final int AdjustMic = 4;
	private static final int DeleteMic = 5;
	private static final int KickUser = 6;
	private static final int ShieldOrUnShield = 7;
	private static final int AddOrDelVice = 8;

	/**
	 * Menu id for the beauty-setting row of the mic queue menu; only AlertSelected reads it.
	 */
	private static final int BeautySetting = 8;

	/**
	 * Also the value changeToId returns for a negative row index, so a negative selection opens
	 * the user dialog.
	 */
	private static final int ViewUserInfo = 0;

	/**
	 * Set in the constructor and replaced with the activity's router in multiInviteMic. While it
	 * is null, sendMultiDelMessage, adjustMic and downloadMic return without sending anything.
	 */
	protected SocketRouter mRouter = null;

	/**
	 * Paging request for the current list kind, created in initData unless it is already set. Its
	 * isAllowMic and forbidreason fields gate the request-mic actions in reqMicClick and onClick.
	 */
	public RoomUserList mUserList;
	protected PeopleRoomAdapter mUserAdapter;
	protected PullToRefreshListView mRefreshListView;
	private ListView mListView;

	protected View noResultView;

	private ImageView headBack;

	private boolean mShowHead = true;

	protected Room mRoom = null;

	public boolean isFirstAddVip = true;

	/**
	 * Moves the adapter's timer listener from the old controller to the new one, so only the
	 * current controller drives it. If this runs before initData, mUserAdapter is still null;
	 * initData registers the adapter later when a controller is set.
	 */
	public void setRecordController(FullLiveRecrodController controller) {
		if (this.controller != null) {
			this.controller.removeTimerListener(mUserAdapter);
		}
		this.controller = controller;
		if (this.controller != null) {
			this.controller.addTimerListener(mUserAdapter);
		}
	}

	protected FullLiveRecrodController controller;
	/**
	 * Read only in showPopItemClickForMic, where its roomConnect or isNormalConnect flag changes
	 * the label of the admin "down mic" row in long-mic rooms.
	 */
	final FullLiveController fullLiveController;

	/**
	 * Only stores its arguments; views, adapter and request are built later in onCreateView.
	 */
	public FullLiveUserListFragment(SocketRouter router, Room room,
									SimpleUserListFragment.UserListType type, boolean showHead, FullLiveController fullLiveController) {
		this.fullLiveController = fullLiveController;
		mRouter = router;
		mRoom = room;
		mType = type;
		mShowHead = showHead;
	}

	/**
	 * When set, showUserDialog sends non-Multi rooms through this listener instead of
	 * LiveDialogUtil.
	 */
	public void setOnShowUserDialogLinstener(OnShowUserDialogLinstener linstener) {
		this.onShowUserDialogLinstener = linstener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected TextView mTitle;

	protected TextView no_result_text_tip;
	protected TextView mBottomButton;
	protected TextView room_control_mic_text;

	/**
	 * What the bottom button does in Multi_Micer_List. initView chooses the value; onClick and the
	 * InviteUsers callback read it.
	 */
	public enum ButtonType {
		RequestMic, MultiInviteMic, None,
	}

	protected TableUserListFragment.TitleUpdateListener mListener = null;
	protected SimpleUserListFragment.UserListType mType = SimpleUserListFragment.UserListType.Micer_List;
	private ButtonType mBtnType = ButtonType.None;

	/**
	 * Read from ThemeUtils at the start of onCreateView, before getViewRes and initHeadView use
	 * it, so the layout, close icon and user dialog share one theme.
	 */
	private boolean isLightTheme = false;

	/**
	 * Picks the white or dark layout from isLightTheme. Both must contain every view id that
	 * initView looks up.
	 */
	protected int getViewRes() {
		return isLightTheme ? R.layout.frag_simple_list_v3_white
				: R.layout.frag_simple_list_v3_dark;
	}

	/**
	 * initView must run before initData, because initData configures mRefreshListView and
	 * mListView, which initView assigns. The EventBus registration here is undone in
	 * onDestroyView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		ULog.d(TAG, "onCreateView");
		isLightTheme = ThemeUtils.getInstance().isLightTheme();
		ViewGroup root = (ViewGroup) inflater.inflate(getViewRes(), null);

		initView(root);
		initData();
		ULog.d(TAG, "onCreateView");
		EventBus.getDefault().register(this);
		return root;
	}

	/**
	 * The close button is always wired to pop the fragment. The head layout's visibility follows
	 * mShowHead, and its background is cleared in both the shown and hidden cases.
	 */
	protected void initHeadView(ViewGroup root) {
		mTitle = (TextView) root.findViewById(R.id.title_text);

		headBack = (ImageView) root.findViewById(R.id.title_left_button);
		if (isLightTheme) {
			headBack.setImageResource(R.drawable.wb_close);
		} else {
			headBack.setImageResource(R.drawable.bb_close);
		}
		headBack.setOnClickListener(this);

		if (mShowHead) {
			root.findViewById(R.id.head_layout).setVisibility(View.VISIBLE);
			root.findViewById(R.id.head_layout).setBackgroundDrawable(null);
		} else {
			root.findViewById(R.id.head_layout).setVisibility(View.GONE);
		}
	}

	/**
	 * Subclasses may override this to give their own title. initView calls it once, and again for
	 * Micer_List.
	 */
	protected void setTitle() {
		mTitle.setText(getContext().getString(R.string.mode_show));
	}

	/**
	 * Sizes the blank area above the list to the screen height minus 352dp. For example, a
	 * 1920px-tall screen at density 3 gives 1920 − 1056 = 864px. Tapping that area pops back to
	 * the root fragment.
	 */
	@SuppressWarnings("deprecation")
	protected void initView(ViewGroup root) {
		initHeadView(root);
		setTitle();
		room_control_mic_text = root.findViewById(R.id.room_control_mic_text);
		mRefreshListView = (PullToRefreshListView) root
				.findViewById(R.id.public_items_listview);
		mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mRefreshListView.setOnRefreshListener(this);
		mListView = mRefreshListView.getRefreshableView();

		noResultView = root.findViewById(R.id.no_result_layout);
		no_result_text_tip = noResultView.findViewById(R.id.no_result_text_tip);

		mBottomButton = (TextView) root.findViewById(R.id.bottom_text_button);
		mBottomButton.setVisibility(View.GONE);
		root.findViewById(R.id.public_header_layout).setOnClickListener(this);

		// 点击空白处退出
		View userlistContainer = root.findViewById(R.id.room_kongbai_layout);
		userlistContainer.setOnClickListener(this);
		ViewGroup.LayoutParams layoutParams = userlistContainer
				.getLayoutParams();
		int userlistContainerHeight = UIUtil.getInstance().getmScreenHeight()
				- (UIUtil.getInstance().dp2px(352.0f));
		ULog.d(TAG, "----------计算结果px----" + userlistContainerHeight);
		layoutParams.height = userlistContainerHeight;
		userlistContainer.setLayoutParams(layoutParams);
		userlistContainer.setVisibility(View.VISIBLE);
		root.findViewById(R.id.head_layout).setBackgroundDrawable(null);

		// The title margin needs a Context for dp conversion, so it is applied only while the
		// fragment is attached.
		if (getActivity() != null) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) root
					.findViewById(R.id.title_layout_rel).getLayoutParams();
			lp.setMargins(0, DisplayUtils.dip2px(getActivity(), 8.0f), 0, 0);
			root.findViewById(R.id.title_layout_rel).setLayoutParams(lp);
		}

		// Per-kind setup of the bottom button. VIP_List and Micer_List show it with fixed text.
		// Multi_Micer_List decides between requesting and inviting, and the other kinds keep it
		// hidden.
		switch (mType) {
			case VIP_List:
				mBottomButton.setVisibility(View.VISIBLE);
				mBottomButton.setText(R.string.text_vip_pay_btn);
				break;
			case Micer_List:
				setTitle();
				mTitle.setText(R.string.mode_show);
				mBottomButton.setVisibility(View.VISIBLE);
				mBottomButton.setText("排麦");
				break;
			case Multi_Micer_List:

				// Host view: the primary live slot is empty or held by the current user. Any other
				// holder of the primary slot makes this a viewer, and the else branch further down
				// handles that case.
				if (getActivity() instanceof ILiveRoomActivity) {
					LiveObject liveObj = ((ILiveRoomActivity) getActivity()).findLiveObj(LiveObjectController.LiveObjectIndex.Primary);
					if (liveObj == null || liveObj.getUser() == null
							|| liveObj.getUser().mUid.equals(Session.getCurrentAccount().uid)) {
						LiveObject liveObj2 = ((ILiveRoomActivity) getActivity()).findLiveObj(LiveObjectController.LiveObjectIndex.Secondary);

						mTitle.setText(R.string.room_multi_getmic_title);
						mBottomButton.setVisibility(View.INVISIBLE);
						no_result_text_tip.setText("暂时无人申请连麦");

						// Inviting is offered only when the current user holds the primary mic
						// slot, the room class is a show, a primary object exists and the
						// secondary slot is empty. Otherwise mBtnType becomes None and the button
						// stays invisible.
						if (((ILiveRoomActivity) getActivity()).findMicUser(Session.getCurrentAccount().uid) == LiveObjectController.LiveObjectIndex.Primary
								&& LiveRoomShareObject.getInstance().mRoom.getRoomClass().isShow()
								&& liveObj != null
								&& liveObj2 == null) {
							// 主播在麦上，且房间是主播开房，则可以发出邀请

							if (!LiveRoomShareObject.getInstance().isZhuBoFullLiveRoom()) {
								// Outside the full-live host room the invite button is shown at
								// once.
								mBtnType = ButtonType.MultiInviteMic;
								mBottomButton.setText(R.string.zhu_bo_online2);
								mBottomButton.setVisibility(View.VISIBLE);
							} else {
								// In the full-live host room the button stays invisible until an
								// InviteUsers list loads with caching disabled. The button is
								// shown with the invite label only if that list contains the
								// primary slot's user. The callback also checks that the activity
								// is alive and that mBtnType is still MultiInviteMic, so a later
								// mode change suppresses the button.
								final RoomUserList roomUserList = new RoomUserList(RoomUserList.UserListType.InviteUsers);
								roomUserList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_NeverUseCache);
								roomUserList.setListener(new SimpleRequestListener() {
									@Override
									public void onRequestFinished(RequestObj obj) {
										if (getActivity() == null || getActivity().isFinishing()) {
											return;
										}
										if (mBtnType != ButtonType.MultiInviteMic) {
											return;
										}
										for (User user : roomUserList.mUserList) {
											if (user.mUid.equalsIgnoreCase(liveObj.getUser().mUid)) {
												mBottomButton.setText(R.string.room_multi_invitemic);
												mBottomButton.setVisibility(View.VISIBLE);
												break;
											}
										}

									}
								});
								roomUserList.refreshPage();
								mBtnType = ButtonType.MultiInviteMic;
							}
						} else {
							mBtnType = ButtonType.None;
						}
					} else {
						// Another user holds the primary slot, so the current user can ask to join
						// by sending a multi-mic request.
						mBtnType = ButtonType.RequestMic;
						mBottomButton.setVisibility(View.VISIBLE);
						mBottomButton.setText(R.string.room_multi_getmic);

						mTitle.setText(R.string.room_multi_getmic_title);

						no_result_text_tip.setText("暂时无人申请连麦");
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onStart() {
		ULog.d(TAG, "onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		// Sliding in the room activity is turned off while this list is in the foreground and
		// turned back on in onStop.
		super.onResume();
		ULog.d(TAG, "onResume");
		LiveRoomShareObject.enableSlide(getActivity(), false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ULog.d(TAG, "onDestroy");
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (controller != null) {
			controller.removeTimerListener(mUserAdapter);
		}
		EventBus.getDefault().unregister(this);
		ULog.d(TAG, "onDestroyView");
	}

	@Override
	public void onStop() {
		super.onStop();
		ULog.d(TAG, "onStop");
		LiveRoomShareObject.enableSlide(getActivity(), true);
	}

	/**
	 * Delivered on the main thread. Only MicEvent type 11 reloads the list; every other type is
	 * ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRefreshEvent(MicEvent event) {
		int eventType = event.type;
		switch (eventType) {
			case 11:
				refreshData();
				break;
		}
	}

	/**
	 * Reloads from the first page. isPullDown makes the next result clear the adapter before
	 * merging. When mUserList is null nothing is requested, so no callback will end the refresh.
	 */
	public void refreshData() {
		ULog.d(TAG, "refreshData");
		if (mUserList != null) {
			isPullDown = true;
			mUserList.setListener(mUserRequestListener);
			mUserList.refreshPage();
		}
		ULog.d(TAG, "refreshData end");
	}

	/**
	 * True from refreshData until comRequestEnd. Next-page loads leave it false, so their users
	 * are appended rather than replacing the list.
	 */
	protected boolean isPullDown = false;

	/**
	 * Linear scan of the adapter by exact, case-sensitive uid. It returns false for a missing or
	 * empty adapter.
	 */
	private boolean isExsit(String aUid) {
		boolean result = false;
		if (mUserAdapter == null || mUserAdapter.getCount() == 0)
			return result;
		for (int i = 0; i < mUserAdapter.getCount(); i++) {
			if (((User) mUserAdapter.getItem(i)).mUid.equals(aUid)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * One listener shared by the first-page and next-page loads of mUserList; every outcome ends
	 * in comRequestEnd.
	 */
	private SimpleRequestListener mUserRequestListener = new SimpleRequestListener() {

		@Override
		public void onRequestStarted(final RequestObj obj) {
			ULog.d(TAG, "onRequestStarted");
		}

		@SuppressWarnings({"incomplete-switch", "deprecation"})
		@Override
		public void onRequestFinished(final RequestObj obj) {

			if (mBottomButton != null) {
				mBottomButton.setOnClickListener(FullLiveUserListFragment.this);
			}

			if (mUserList == null)
				return;

			ULog.d(TAG, "onRequestFinished:" + mType);
			// Default header title. VIP_List and Peerage_List pass it on; Watcher_Friends_List
			// replaces it with a count.
			String title = "观众列表";
			switch (mType) {
				case Micer_List:
					if (mListener != null && mUserList != null) {
						// The queue title shows one less than total: total 5 gives 4, and total 0
						// takes the else branch and shows 0, which avoids −1.
						if (mUserList.total > 0)
							mListener
									.updateTitle((mUserList.total - 1) + "位在排麦");
						else
							mListener.updateTitle("0位在排麦");
					}
					if (isPullDown)
						mUserAdapter.clearItem();
					if (mListener != null) {
						mListener.updateNum(mUserList.total, mType);
					}
					// Mic lists append the server's page as is. The list kinds below instead merge
					// the page into the adapter's backing list through UserSortUtil and then
					// notify.
					mUserAdapter.addItem(mUserList.mUserList);
					break;
				case VIP_List:
					if (isPullDown)
						mUserAdapter.clearItem();
					if (!TextUtils.isEmpty(title) && mListener != null)
						mListener.updateTitle(title);
					UserSortUtil.addToGuibin(mUserAdapter.getList(), mUserList);
					mUserAdapter.notifyDataSetChanged();
					break;
				case Multi_Micer_List:
				case Micer_Friends_List:
					if (isPullDown)
						mUserAdapter.clearItem();
					if (mListener != null) {
						mListener.updateNum(mUserList.total, mType);
					}
					mUserAdapter.addItem(mUserList.mUserList);

					break;
				case Watcher_Friends_List:
					if (isPullDown)
						mUserAdapter.clearItem();
					// For example, total 12 gives the title "观众:12人". A total of 0 leaves the
					// title empty, and updateTitle is then skipped.
					if (mUserList.total > 0)
						title = String.format("观众:%s人", mUserList.total);
					else
						title = "";
					if (!TextUtils.isEmpty(title) && mListener != null)
						mListener.updateTitle(title);
					UserSortUtil.addToFriend(mUserAdapter.getList(), mUserList);
					mUserAdapter.notifyDataSetChanged();
					break;
				case Watcher_List:
					if (isPullDown)
						mUserAdapter.clearItem();
					UserSortUtil.addToAllUser(mUserAdapter.getList(), mUserList);
					mUserAdapter.notifyDataSetChanged();
					break;

				case Peerage_List:
					if (isPullDown)
						mUserAdapter.clearItem();
					if (!TextUtils.isEmpty(title) && mListener != null)
						mListener.updateTitle(title);
					UserSortUtil.addToPeerage(mUserAdapter.getList(), mUserList);
					mUserAdapter.notifyDataSetChanged();
					break;
			}

			comRequestEnd();
		}

		@Override
		public void onRequestFailed(final RequestObj obj) {
			comRequestEnd();
		}

		@Override
		public void onRequestCancel(RequestObj obj) {
			comRequestEnd();
		}
	};

	/**
	 * Runs after success, failure and cancel, so a failed pull still stops the spinner, updates
	 * the empty view and clears isPullDown for the next page load.
	 */
	private void comRequestEnd() {

		updateNoResultView();
		ULog.d("JSGAPI", "comRequestEnd");
		isPullDown = false;
		mRefreshListView.onRefreshComplete();

	}

	/**
	 * Only Micer_List replaces the empty-view text. The other kinds keep the layout's text, or the
	 * text initView set for Multi_Micer_List.
	 */
	protected void setNoResultView() {
		switch (mType) {
			case Micer_List:
				no_result_text_tip.setText("暂时无人排麦");
				break;
			default:
				break;
		}
	}

	/**
	 * The empty view appears only when an adapter exists and holds no rows, and its icon is hidden
	 * each time. With no adapter the view is hidden.
	 */
	protected void updateNoResultView() {
		if (mUserAdapter != null && mUserAdapter.getCount() == 0) {
			noResultView.setVisibility(View.VISIBLE);
			noResultView.findViewById(R.id.no_result_icon).setVisibility(
					View.GONE);
			setNoResultView();
		} else if (noResultView != null) {

			noResultView.setVisibility(View.GONE);
		}
	}

	/**
	 * Each adapter built in this file calls onDataChanged after every notifyDataSetChanged, so
	 * subclasses can react to list changes through that hook.
	 */
	protected void createMicerListAdapter() {
		mUserAdapter = new PeopleRoomAdapter(PeopleRoomAdapter.FromPage.MicList, getActivity(),
				true, mRoom, true) {

			@Override
			public void notifyDataSetChanged() {
				super.notifyDataSetChanged();
				onDataChanged();
			}

		};
	}

	protected void createWatcherListAdapter() {
		mUserAdapter = new PeopleRoomAdapter(PeopleRoomAdapter.FromPage.UserList, getActivity(),
				false, mRoom, false, true) {

			@Override
			public void notifyDataSetChanged() {
				super.notifyDataSetChanged();
				onDataChanged();
			}

		};
		// Watcher rows hide the guest title icon; the Watcher_Friends_List and Peerage_List
		// adapters in initData set the same flag.
		mUserAdapter.notShowGuibinTitleIcon = true;
	}

	/**
	 * Without an attached activity this returns before any adapter or request exists, and later
	 * refreshData calls do nothing. A null room falls back to the shared room object, which must
	 * exist, because mRoom.rid is read further down.
	 */
	protected void initData() {
		ULog.d(TAG, "initData 00");
		if (getActivity() == null)
			return;
		if (mRoom == null)
			mRoom = LiveRoomShareObject.getInstance().mRoom;
		switch (mType) {
			case VIP_List:
				mUserAdapter = new PeopleRoomAdapter(PeopleRoomAdapter.FromPage.UserList,
						getActivity(), false, mRoom, false, true) {

					@Override
					public void notifyDataSetChanged() {
						super.notifyDataSetChanged();
						onDataChanged();
					}

				};
				mUserList = new RoomUserList(RoomUserList.UserListType.GetUsers);
				mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
				break;
			case Micer_List:
				createMicerListAdapter();
				// Only the mic queue adapter gets the invite footer.
				mUserAdapter.setHasInviteFooter(true);
				mUserList = new RoomUserList(
						RoomUserList.UserListType.GetMics);
				mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
				break;
			case Multi_Micer_List: {
				mUserAdapter = new PeopleRoomAdapter(PeopleRoomAdapter.FromPage.MicList,
						getActivity(), mRoom, true) {

					@Override
					public void notifyDataSetChanged() {
						super.notifyDataSetChanged();
						onDataChanged();
					}

				};
				// A request assigned from outside before the view is created is reused, and its
				// users appear at once. The refreshData call at the end then replaces them,
				// because isPullDown clears the adapter first.
				if (mUserList == null) {
					mUserList = new RoomUserList(
							RoomUserList.UserListType.GetMultiReqMics);
				} else {
					mUserAdapter.addItem(mUserList.mUserList);
				}
				mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			}
			break;
			case Watcher_List:
				createWatcherListAdapter();
				mUserList = new RoomUserList(RoomUserList.UserListType.GetUsers);
				// Watcher, friend and peerage lists allow pull-up paging (BOTH); the other kinds
				// refresh by pulling down only.
				mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				break;

			case Watcher_Friends_List:
				mUserAdapter = new PeopleRoomAdapter(PeopleRoomAdapter.FromPage.UserList,
						getActivity(), false, mRoom, false, true) {

					@Override
					public void notifyDataSetChanged() {
						super.notifyDataSetChanged();
						onDataChanged();
					}

				};
				mUserAdapter.notShowGuibinTitleIcon = true;
				mUserList = new RoomUserList(
						RoomUserList.UserListType.GetFirendsInRoom);
				mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				break;

			case Peerage_List:
				mUserAdapter = new PeopleRoomAdapter(PeopleRoomAdapter.FromPage.UserList,
						getActivity(), false, mRoom, false, true) {

					@Override
					public void notifyDataSetChanged() {
						super.notifyDataSetChanged();
						onDataChanged();
					}

				};
				mUserAdapter.showIdentity = true;
				mUserAdapter.notShowGuibinTitleIcon = true;
				mUserList = new RoomUserList(RoomUserList.UserListType.GetUsers);
				mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				break;

		}

		// The adapter serves both as list adapter and as item click listener, and it reports row
		// actions back to this fragment through setUserItemClick. A controller set before the view
		// existed is hooked up here.
		if (mUserAdapter != null) {
			mUserAdapter.setCurrentTheme(ThemeUtils.getInstance().getCurrentThemeInt());
			mUserAdapter.setType(mType);
			mUserAdapter.setUserItemClick(this);
			if (controller != null) {
				controller.addTimerListener(mUserAdapter);
			}
			mListView.setOnItemClickListener(mUserAdapter);
			mListView.setAdapter(mUserAdapter);
		}
		if (mUserList != null) {
			mUserList.roomid = mRoom.rid;
			mUserList.setListener(mUserRequestListener);
		}
		refreshData();
	}

	@Override
	public void onPullDownToRefresh() {

		refreshData();
	}

	/**
	 * Loads the next page only when the request reports one. Otherwise the spinner is closed at
	 * once so it does not hang.
	 */
	@Override
	public void onPullUpToRefresh() {
		if (mUserList != null && mUserList.canDoNext()) {
			mUserList.getNextPage();
		} else {
			mRefreshListView.onRefreshComplete();
		}
	}

	public interface OnShowUserDialogLinstener {
		void onShowUserDialog(User user, boolean showDetail);
	}

	/**
	 * Builds a ReqMic message with media chosen by s; values other than 0 and 1 leave the media
	 * unset. The message is not sent here: it is wrapped in a RoomPermissionEvent (type 3, code
	 * 205) and posted for a subscriber to handle.
	 */
	private void sendMessage(int s) {
		MicMessage msg = new MicMessage(MicMessage.MicType.ReqMic, mRoom);
		switch (s) {
			case VIDEO_CONNECTMIC:
				msg.mMedia = "V";
				break;
			case AUDIO_CONNECTMIC:
				msg.mMedia = "audio";
				break;
			default:
				break;
		}
		RoomPermissionEvent event = new RoomPermissionEvent().setType(3).setCode(205);
		event.micMessage = msg;
		EventBus.getDefault().post(event);
	}

	private void checkReqMicClick() {
		if (mRoom != null && mRoom.owner != null && !Session.isMe(mRoom.owner.mUid)) {
			reqMicClick();
		} else {
			reqMicClick();
		}
	}

	/**
	 * Asking for the mic needs a live activity and a loaded user list, and the server must allow
	 * mics (isAllowMic); if it does not, a toast shows forbidreason or a default text. Long-mic
	 * rooms go through the audio or video choice below; other rooms open the song studio.
	 */
	private void reqMicClick() {
		if (getActivity() == null || getActivity().isFinishing())
			return;
		if (mUserList == null)
			return;
		if (mUserList.isAllowMic) {
			if (mRoom != null && mRoom.isLongMic()) {
				// In long-mic rooms the stored video preference is always reset to false before
				// choosing.
				PreferencesUtils.savePrefBooleanWriteable(getActivity(),
						"is_allow_video", false);
				ULog.d("allowVideo", "allowVideo="
						+ PreferencesUtils.loadPrefBooleanWriteable(
						getActivity(), "is_allow_video", false)
						+ "; allow: " + mRoom.allowVideo);

				// If video is off for the room (allowVideo 0) or RoomUtil reports that video is
				// not possible, audio is requested at once without a dialog.
				if (mRoom.allowVideo == 0 || !RoomUtil.isCanVideo(true)) {
					sendMessage(AUDIO_CONNECTMIC);
					return;
				}

				final Dialog dlg = new Dialog(getActivity());
				dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
				if (dlg != null && dlg.getWindow() != null)
					dlg.getWindow().setBackgroundDrawableResource(
							R.color.transparent);
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.layout_record_type, null);
				dlg.setContentView(view);
				Window w = dlg.getWindow();
				w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				dlg.setCanceledOnTouchOutside(true);
				if (dlg.isShowing()) {
					dlg.cancel();
					return;
				}

				// Every button cancels the dialog first. Audio sends the request directly, while
				// video posts UpMicVideoPreviewEvent so a preview can run before the request; the
				// close button only cancels.
				View.OnClickListener l = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dlg.cancel();
						switch (v.getId()) {
							case R.id.btn_audio_on_mic:
								sendMessage(AUDIO_CONNECTMIC);
								break;
							case R.id.btn_video_on_mic:
								EventBus.getDefault().post(new UpMicVideoPreviewEvent());
								break;
							default:
								break;
						}
					}
				};
				view.findViewById(R.id.btn_video_on_mic).setOnClickListener(l);
				TextView text_v = (TextView) view
						.findViewById(R.id.btn_video_on_mic);
				text_v.setText(R.string.video_live);

				view.findViewById(R.id.btn_audio_on_mic).setOnClickListener(l);
				TextView tv = (TextView) view
						.findViewById(R.id.btn_audio_on_mic);
				tv.setText(R.string.audio_live);
				view.findViewById(R.id.btn_record_close).setOnClickListener(l);
				dlg.show();
			} else {
				ULog.d("allowVideo", "allowVideo=" + mRoom.allowVideo);
				// Outside long-mic rooms the video preference is stored, with 1 meaning
				// allowed, and the song studio is opened to pick a song.
				PreferencesUtils.savePrefBooleanWriteable(getActivity(),
						"is_allow_video", mRoom.allowVideo == 1 ? true : false);
				ULog.d("allowVideo", "allowVideo="
						+ PreferencesUtils.loadPrefBooleanWriteable(
						getActivity(), "is_allow_video", false));
				SongStudioActivity.launch(mRoom, getActivity(), "");
			}
		} else {
			if (TextUtils.isEmpty(mUserList.forbidreason))
				Toaster.showLongAtCenter(getActivity(),
						getString(R.string.notallowmic));
			else
				Toaster.showLongAtCenter(getActivity(), mUserList.forbidreason);
		}
	}

	/**
	 * Needs an ILiveRoomActivity. Users who do not own the room must pass the face check first,
	 * and the multi-mic request is sent from its callback; the owner sends it directly.
	 */
	private void multiReqMic() {
		if (getActivity() == null) {
			return;
		}
		if (!(getActivity() instanceof ILiveRoomActivity))
			return;
		if (mRoom != null && mRoom.owner != null
				&& !Session.isMe(mRoom.owner.mUid)) {
			AuthCheck.checkFaceAuth(getActivity(),
					UserIdentify.FROM_UP_MIC, new Runnable() {
						@Override
						public void run() {
							((ILiveRoomActivity) getActivity())
									.sendMultiReqMessage();
						}
					});
		} else {
			((ILiveRoomActivity) getActivity()).sendMultiReqMessage();
		}
	}

	/**
	 * Takes the router from the activity before building InviteMicListFragment, so the invite list
	 * uses the activity's current router. Nothing is shown if the activity has no full-show room
	 * fragment to host it.
	 */
	private void multiInviteMic() {
		if (getActivity() == null) {
			return;
		}
		if (!(getActivity() instanceof ILiveRoomActivity))
			return;

		final ILiveRoomActivity activity = (ILiveRoomActivity) getActivity();
		mRouter = activity.getSocketRouter();
		InviteMicListFragment invite = new InviteMicListFragment(mRouter, mRoom);
		if (activity.getFullShowLiveRoomFragment() != null)
			KShareUtil.pushFromRight(activity.getFullShowLiveRoomFragment().getChildFragmentManager(), invite, R.id.container);
	}

	/**
	 * Most actions stop here for anonymous accounts, because processAnonymous handles them and
	 * returns true.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bottom_text_button:
				if (KShareUtil.processAnonymous(getActivity()))
					return;
				switch (mType) {
					case Micer_List:
						// The request is started and then this list closes.
						checkReqMicClick();
						KShareUtil.pop(this, getFragmentManager());
						break;
					case Multi_Micer_List:
						switch (mBtnType) {
							case RequestMic:
								multiReqMic();
								break;
							case MultiInviteMic:
								// This list is popped before the invite list is pushed into the
								// room fragment's container.
								KShareUtil.pop(this, getFragmentManager());
								multiInviteMic();
								break;
							case None:
							default:
								break;
						}
						break;

					case VIP_List:
						VipBuyActivity.launch(getActivity(), mRoom);
						break;
					default:
						break;
				}
				break;
			case R.id.room_kongbai_layout:
				KShareUtil.popToRoot(getFragmentManager());
				break;
			case R.id.title_left_button:
				KShareUtil.pop(this, getFragmentManager());
				break;
			case R.id.vip_pay_btn:
				if (KShareUtil.processAnonymous(getActivity()))
					return;
				VipBuyActivity.launch(getActivity(), mRoom);
				break;
			case R.id.room_control_mic_text:
				if (KShareUtil.processAnonymous(getActivity()))
					return;
				// The mic-control text follows the same gate as reqMicClick: when mics are not
				// allowed, a toast shows forbidreason or a default text.
				if (mUserList == null || !mUserList.isAllowMic) {
					if (TextUtils.isEmpty(mUserList.forbidreason))
						Toaster.showLongAtCenter(getActivity(),
								getString(R.string.notallowmic));
					else
						Toaster.showLongAtCenter(getActivity(),
								mUserList.forbidreason);
					return;
				}
				// In long-mic rooms the song studio opens only for the user currently on the mic,
				// with video off and the singing title. Every other user gets a "not on mic"
				// toast.
				if (mRoom != null && mRoom.isLongMic()) {
					ILiveRoomActivity liveRoomActivity = null;
					if (getActivity() != null && getActivity() instanceof ILiveRoomActivity) {
						liveRoomActivity = (ILiveRoomActivity) getActivity();
					}

					User micUser = LiveRoomShareObject.getInstance()
							.getMicUser();
					if (liveRoomActivity == null || micUser == null || micUser.isAnonymous() || !micUser.mUid
							.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
						Toaster.showLongAtCenter(getActivity(), getString(R.string.toast_not_inmic));
						return;
					}

					PreferencesUtils.savePrefBooleanWriteable(getActivity(),
							"is_allow_video", false);

					SongStudioActivity.launch(mRoom, getActivity(),
							getString(R.string.singing));
				} else {
					// Other rooms store video as allowed only when allowVideo is exactly 1.
					ULog.d("allowVideo", "allowVideo=" + mRoom.allowVideo);
					PreferencesUtils.savePrefBooleanWriteable(getActivity(),
							"is_allow_video", mRoom.allowVideo == 1);
					ULog.d("allowVideo", "allowVideo="
							+ PreferencesUtils.loadPrefBooleanWriteable(
							getActivity(), "is_allow_video", false));

					SongStudioActivity.launch(mRoom, getActivity(), "");
				}
				break;
		}

	}

	/**
	 * Adds or removes a vice admin, or a super vice admin when isSuperVice is set, and shows a
	 * toast with the result.
	 */
	private void addOrDelVice(final boolean isDel, User mUser, boolean isSuperVice) {
		SimpleRequestListener mListener = new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj obj) {
				super.onRequestFinished(obj);
				switch (obj.getAPIKey()) {
					case APIKey_Del_Vice_Admin:
						ULog.d("房间加副管问题", "   解除成功:");
						Toaster.showLongAtCenter(getActivity(), "解除成功");
						break;
					case APIKey_Add_Vice_Admin:
						Toaster.showLongAtCenter(getActivity(), "添加成功");
						break;
					default:
						break;
				}
			}

			@Override
			public void onRequestFailed(RequestObj obj) {
				super.onRequestFailed(obj);
				// Error number 540 opens a dialog whose confirm button shows five signed info
				// pages as tabs, each with the current uid appended after signing. Every other
				// error shows the ContextError text.
				if (obj.getErrno() == 540) {
					MyDialogFragment dialog = (MyDialogFragment) MyDialogFragment.createBuilder(getActivity(), getChildFragmentManager()).setTitle(getResources().getString(R.string.tip_excess_super_vice))
							.setMessage(getString(R.string.super_vice_buy_tip))
							.setNegativeButtonText(R.string.cancel)
							.setPositiveButtonText(R.string.dredge).show();
					dialog.setISimpleDialogListener(new ISimpleDialogListener() {

						@Override
						public void onPositiveButtonClicked(int requestCode) {
							String base = "&uid=" + Session.getCurrentAccount().uid;
							String vipPageUrl = UIUtils.addSigToUrl(UrlConfig
									.urlForApiKey(APIKey.APIKey_Vip_Detail)) + base;
							String peeragePageUrl = UIUtils.addSigToUrl(UrlConfig
									.urlForApiKey(APIKey.APIKey_Peerage_Detail)) + base;
							String vipCustomerPageUrl = UIUtils.addSigToUrl(UrlConfig
									.urlForApiKey(APIKey.APIKey_GetVipList)) + base;
							String levelDetailUrl = UIUtils.addSigToUrl(UrlConfig
									.urlForApiKey(APIKey.APIKey_Level_UserDetail)) + base;
							String fortuneDetailUrl = UIUtils.addSigToUrl(UrlConfig
									.urlForApiKey(APIKey.APIKey_Fortune_Detail)) + base;
							MultiWebViewActivity.launch(getContext(),
									new MultiWebViewActivity.WebPageInfo[]{
											new MultiWebViewActivity.WebPageInfo("VIP", vipPageUrl),
											new MultiWebViewActivity.WebPageInfo("贵族", peeragePageUrl),
											new MultiWebViewActivity.WebPageInfo("贵宾", vipCustomerPageUrl),
											new MultiWebViewActivity.WebPageInfo("等级", levelDetailUrl),
											new MultiWebViewActivity.WebPageInfo("财富", fortuneDetailUrl),
							});
						}


						@Override
						public void onNegativeButtonClicked(int requestCode) {

						}
					});
				} else {
					Toaster.showLongAtCenter(getActivity(),
							ContextError.getErrorString(obj.getErrno(),
									obj.getErrObj()));
				}
			}
		};

		// The relationship object is created once and keeps the listener from its first call. Its
		// dst_uid and admin flags stay readable afterwards, and AlertSelectedForUser uses them to
		// choose between add and delete.
		if (mViceAdminRelation == null) {
			mViceAdminRelation = new UserRelationship();
			mViceAdminRelation.setListener(mListener);
		}
		if (mRoom != null) {
			ULog.d("房间加副管问题", "   del:" + isDel);
			if (isDel) { // 解除副管
				mViceAdminRelation.delAdmin(mUser.mUid, mRoom.rid, isSuperVice);
			} else // 添加副管
				mViceAdminRelation.addAdmin(mUser.mUid, mRoom.rid, isSuperVice);
		}
	}

	/**
	 * Sends MultiDelMic for the given mic id and uid through the socket router; with no router
	 * nothing is sent.
	 */
	private void sendMultiDelMessage(String micId, String uid) {
		if (mRouter == null)
			return;
		MicMessage message = new MicMessage(MicMessage.MicType.MultiDelMic,
				mRoom);
		message.mMicId = micId;
		message.mUid = uid;
		mRouter.sendMessage(message.getSocketMessage(), false);
	}

	/**
	 * Handles the option menu built by showPopItemClickForMultiMicUser; mItemIds runs parallel to
	 * that menu's labels.
	 */
	private class AlertSelectedForMultiMicUser implements MMAlert.OnAlertSelectId {
		private User user;
		private List<Integer> mItemIds = null;

		public AlertSelectedForMultiMicUser(User user, List<Integer> itemids) {
			this.user = user;
			mItemIds = itemids;
		}

		private void deleteMultiMic() {
			ULog.d("SocketRouter", "deleteMultiMic user: " + user.mUid
					+ "; micid: " + user.mMicId);
			sendMultiDelMessage(user.mMicId, user.mUid);
		}

		/**
		 * Maps a row index to its action id. For example, the ids [0, 2, 3, 1] (view, video,
		 * audio, delete) turn row 2 into 3, audio connect. A negative index gives 0, and an index
		 * past the list is returned unchanged.
		 */
		private int changeToId(int which) {
			if (which < 0) {
				return 0;
			}
			if (which < mItemIds.size()) {
				return mItemIds.get(which);
			}
			return which;
		}

		@Override
		public void onClick(int whichButton) {
			ULog.d(TAG, "onClick whichButton : " + whichButton);
			whichButton = changeToId(whichButton);
			switch (whichButton) {
				case ViewUserInfo:
					showUserDialog(user);
					break;
				case DelMultiReq:
					deleteMultiMic();
					// After the delete request is sent, the list is reloaded from the first page.
					refreshNum();
					break;
				case VideoConnect:
					doConnectMic(0, user);
					break;
				case AudioConnect:
					doConnectMic(1, user);
					break;
				default:
					break;
			}
		}
	}

	private void refreshNum() {
		refreshData();
	}

	/**
	 * A user who is currently on a mic cannot be added as or removed from host mic. If the room
	 * supports host mic, the request toggles the target: it removes a current host mic and adds
	 * anyone else.
	 */
	private void addOrDelHostMic(User userInfo) {

		if (userInfo != null
				&& getActivity() instanceof ILiveRoomActivity
				&& ((ILiveRoomActivity) getActivity()).isInMic(userInfo.mUid)) {
			Toaster.showLongToast(R.string.set_hostmic_error_inmic);
			return;
		}
		SimpleRequestListener hostMicListener = new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj obj) {
				super.onRequestFinished(obj);
				switch (obj.getAPIKey()) {
					case APIKey_Del_HostMic:
						Toaster.showLongAtCenter(getActivity(), "删除操作成功");
						break;
					case APIKey_Add_HostMic:
						Toaster.showLongAtCenter(getActivity(), "添加操作成功");
						break;
					default:
						break;
				}
			}

			@Override
			public void onRequestFailed(RequestObj obj) {
				super.onRequestFailed(obj);
				Toaster.showLongAtCenter(getActivity(),
						ContextError.getErrorString(obj.getErrno(),
								obj.getErrObj()));
			}
		};
		// Like mViceAdminRelation, this is created once and keeps the listener from its first
		// call.
		if (mHostMicRelation == null) {
			mHostMicRelation = new UserRelationship();
			mHostMicRelation.setListener(hostMicListener);
		}

		if (userInfo != null) {
			if (RoomUtils.isSupportHostMic(mRoom)) {
				if (RoomUtils.isHostMic(mRoom, userInfo.mUid))
					mHostMicRelation.delHostMic(userInfo.mUid, mRoom.rid);
				else
					mHostMicRelation.addHostMic(userInfo.mUid, mRoom.rid);
			}
		}
	}

	/**
	 * The current user's own entry offers only deleting the request. Other entries add connect
	 * options when the user may connect mics, and delete only for admins or VIPs.
	 */
	private void showPopItemClickForMultiMicUser(User user) {
		if (user == null || user.mUid == null)
			return;

		ArrayList<String> items = new ArrayList<String>();
		ArrayList<Integer> idsList = new ArrayList<Integer>();
		if (user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
			items.add("删除请求");
			idsList.add(DelMultiReq);
		} else {
			items.add("查看用户资料");
			idsList.add(ViewUserInfo);

			if (LiveRoomShareObject.getInstance().canDoConnectMic()) {
				items.add("视频连麦");
				idsList.add(VideoConnect);
				items.add("音频连麦");
				idsList.add(AudioConnect);
				items.add("删除请求");
				idsList.add(DelMultiReq);
			} else if (RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid, false) || RoomUtils.isVipUser(mRoom, Session.getCurrentAccount().uid)) {
				items.add("删除请求");
				idsList.add(DelMultiReq);
			}
		}

		String[] str = items.toArray(new String[items.size()]);
		// When viewing the profile is the only option, no menu is shown and the user dialog opens
		// directly.
		if (str != null && str.length == 1
				&& "查看用户资料".equalsIgnoreCase(str[0])) {
			showUserDialog(user);
			return;
		}
		MMAlert.showAlertListView(getActivity(), getResources().getString(
				R.string.please_select), str, null, true,
				new AlertSelectedForMultiMicUser(user, idsList));
	}

	/**
	 * onGranted runs only when the camera permission is granted. A denial shows a short toast, and
	 * a stream error is only logged.
	 */
	private void requestCameraPermissionThen(final Runnable onGranted) {
		Activity activity = getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		AcTedRxPermission.with(activity)
				.setRationaleTitle(R.string.permission_title)
				.setRationaleMessage(R.string.permission_camera_for_pic_message)
				.setRationaleConfirmText(R.string.permission_confirm)
				.setDeniedMessage("无访问相机权限，请在【设置】中开启")
				.setGotoSettingButtonText("设置")
				.setDeniedCloseButtonText("关闭")
				.setPermissions("android.permission.CAMERA")
				.request()
				.subscribe(new Action1<TedPermissionResult>() {
					@Override
					public void call(TedPermissionResult result) {
						if (result.isGranted()) {
							if (onGranted != null) {
								onGranted.run();
							}
						} else {
							ToastUtil.showShort("权限获取失败");
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						ULog.d(TAG, "request camera permission error",
								throwable);
					}
				});
	}

	/**
	 * Handles the menu built by showPopItemClickForUser, mapping rows to ids with the same
	 * changeToId rule as the other menus.
	 */
	private class AlertSelectedForUser implements MMAlert.OnAlertSelectId {
		private User user;
		private List<Integer> mItemIds = null;

		public AlertSelectedForUser(User user, List<Integer> itemids) {
			this.user = user;
			mItemIds = itemids;
		}

		private int changeToId(int which) {
			if (which < 0) {
				return 0;
			}
			if (which < mItemIds.size()) {
				return mItemIds.get(which);
			}
			return which;
		}

		@Override
		public void onClick(int whichButton) {
			whichButton = changeToId(whichButton);
			switch (whichButton) {
				case ViewUserInfo:
					showUserDialog(user, false);
					break;
				case AddOrDelVice:
					// Counts as already a vice admin if RoomUtils says so, or if the last
					// relationship request was for this same user and left isViceAdmin set; in
					// that case the click removes, otherwise it adds.
					boolean isAddOrDelVice = mViceAdminRelation != null
							&& user.mUid.equals(mViceAdminRelation.dst_uid) ? mViceAdminRelation.isViceAdmin
							: false;
					if (RoomUtils.isViceUser(mRoom, user.mUid) || isAddOrDelVice) {
						addOrDelVice(true, user, false);
					} else {
						addOrDelVice(false, user, false);
					}
					break;
				case KickUser:
					((ILiveRoomActivity) getActivity()).kickOut(user, 86400L);
					break;
				// Toggles a per-user mask flag in preferences: absent or false stores true, and an
				// existing true is removed.
				case ShieldOrUnShield:
					if (!PreferencesUtils.loadPrefBoolean(getActivity(),
							PreferencesUtils.getMaskKey(user.mUid), false)) {
						PreferencesUtils.savePrefBoolean(getActivity(),
								PreferencesUtils.getMaskKey(user.mUid), true); // 屏蔽
					} else {
						PreferencesUtils.removePref(getActivity(),
								PreferencesUtils.getMaskKey(user.mUid));
					}
					break;
				// Ids 9 and 10 are the add and remove host-mic rows; both call addOrDelHostMic,
				// which works out the direction itself.
				case 9:
				case 10: {// 添加或删除主麦
					addOrDelHostMic(user);
				}
				break;
				// Same rule as AddOrDelVice, but checked against the super-admin state.
				case AddOrDelSuperVice:
					boolean isAddOrDelSuperVice = mViceAdminRelation != null
							&& user.mUid.equals(mViceAdminRelation.dst_uid) ? mViceAdminRelation.isSuperAdmin
							: false;

					if (RoomUtils.isSuperAdmin(mRoom, user.mUid) || isAddOrDelSuperVice) {
						addOrDelVice(true, user, true);
					} else {
						addOrDelVice(false, user, true);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Builds the menu for the watcher, VIP and peerage lists. Users who are not host-mic admins
	 * get no menu for their own entry. Other entries get view profile, host-mic rows, then kick or
	 * shield, and super vice and vice rows depending on rank.
	 */
	private void showPopItemClickForUser(User user) {
		if (user == null || user.mUid == null) {
			return;
		}
		ArrayList<String> items = null;
		String[] str = null;
		ArrayList<Integer> ids = null;

		// Counts as an admin here only when the room supports host mic and the current user is an
		// admin under that check or is a host mic.
		final boolean isAdmin = RoomUtils.isSupportHostMic(mRoom) && (RoomUtils
				.isAdminUser(mRoom, Session.getCurrentAccount().uid, false, true) || RoomUtils
				.isHostMic(mRoom, Session.getCurrentAccount().uid));

		if (!isAdmin) {
			if (user.mUid != null && user.mUid.equals(Session.getCurrentAccount().uid))
				return;
		}

		items = new ArrayList<String>();
		ids = new ArrayList<Integer>();
		if (!user.mUid.equals(Session.getCurrentAccount().uid)) {
			items.add("查看用户资料");
			ids.add(ViewUserInfo);
		}

		// 添加或者删除主麦
		if (isAdmin) {
			// A full admin may toggle host mic for anyone listed; a host mic who is not a full
			// admin sees the toggle only on their own entry.
			if (RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid, false, true)) {
				if (RoomUtils.isHostMic(mRoom, user.mUid)) {
					items.add(getString(R.string.del_hostmic));
					ids.add(10);
				} else {
					items.add(getString(R.string.add_hostmic));
					ids.add(9);
				}


			} else {
				if (user.mUid.equals(Session.getCurrentAccount().uid)) {
					if (RoomUtils.isHostMic(mRoom, user.mUid)) {
						items.add(getString(R.string.del_hostmic));
						ids.add(10);
					} else {
						items.add(getString(R.string.add_hostmic));
						ids.add(9);
					}
				}
			}
		}

		if (!user.mUid.equals(Session.getCurrentAccount().uid)) {

			boolean shield = PreferencesUtils.loadPrefBoolean(getActivity(),
					PreferencesUtils.getMaskKey(user.mUid), false);
			// 有房间管理的权限并且不是对其自身操作的人是自己
			if ((RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid) && !RoomUtils
					.isAdminUser(mRoom, user.mUid))
					|| (RoomUtils.isSuperAdmin(mRoom, Session.getCurrentAccount().uid) && !RoomUtils
					.isSuperAdmin(mRoom, user.mUid)) || (RoomUtils.isViceUser(mRoom, Session.getCurrentAccount().uid) && !RoomUtils.isViceUser(mRoom, user.mUid))) {
				items.add("踢出房间24小时");
				ids.add(KickUser);
			} else {
				if (shield)
					items.add("解除屏蔽");
				else
					items.add("屏蔽他的发言");
				ids.add(ShieldOrUnShield);
			}
			if (RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid)) {
				if (RoomUtils.isSuperAdmin(mRoom, user.mUid)) {
					items.add(getString(R.string.del_super_vice));
					ids.add(AddOrDelSuperVice);
				} else if (!RoomUtils.isAdminUser(mRoom, user.mUid)) {
					items.add(getString(R.string.add_super_vice));
					ids.add(AddOrDelSuperVice);
				}
			}

			// The relation between the current user and the target decides whether an add-vice row
			// may appear for a target who is not already a vice.
			RoomUtil.OperationType opeType = RoomUtil.getOperationType(
					Session.getCurrentAccount().uid, user.mUid);
			if (RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid,
					false, true)) {
				if (RoomUtils.isViceUser(mRoom, user.mUid)) {
					items.add(getString(R.string.del_vice));
				} else if ((opeType == RoomUtil.OperationType.Owner_Vip || opeType == RoomUtil.OperationType.Owner_User)
						|| (opeType == RoomUtil.OperationType.SuperAdmin_Vip || opeType == RoomUtil.OperationType.SuperAdmin_User)) {
					items.add(getString(R.string.add_vice));
				}

				ids.add(AddOrDelVice);
			}
		}
		str = items.toArray(new String[items.size()]);
		if (str != null && str.length == 1
				&& "查看用户资料".equalsIgnoreCase(str[0])) {
			showUserDialog(user);
		} else
			MMAlert.showAlertListView(getActivity(),
					getResources().getString(R.string.please_select), str,
					null, true, new AlertSelectedForUser(user, ids));

	}

	/**
	 * Handles the mic queue menu. action records the cancel context chosen while the menu was
	 * built, and downloadMic sends it.
	 */
	private class AlertSelected implements MMAlert.OnAlertSelectId {
		private User user;
		private MicMessage.CannelMicAction action = MicMessage.CannelMicAction.No;
		private List<Integer> mItemIds = null;

		public AlertSelected(User user, MicMessage.CannelMicAction action, List<Integer> refItemids) {
			this.user = user;
			this.action = action;
			mItemIds = refItemids;
		}

		private int changeToId(int which) {
			if (which < 0) {
				return 0;
			}
			if (which < mItemIds.size()) {
				return mItemIds.get(which);
			}
			return which;
		}

		@Override
		public void onClick(int whichButton) {
			whichButton = changeToId(whichButton);
			switch (whichButton) {
				case ViewUserInfo:
					showUserDialog(user);
					break;
				case AdjustMic:
					adjustMic();
					break;
				case DeleteMic:
					downloadMic();
					break;
				case BeautySetting:
					showQueuedBeautySetting();
					break;
				default:
					break;
			}
		}

		/**
		 * Moves the entry to the top of the queue. The uid is filled in only for someone else's
		 * entry; for the current user's own entry only the mic id is sent.
		 */
		private void adjustMic() {
			if (mRouter == null)
				return;
			MicMessage message = new MicMessage(MicMessage.MicType.AdjustMic,
					mRoom);
			if (!user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
				message.mUid = user.mUid;
			}
			message.mMicId = user.mMicId;
			mRouter.sendMessage(message.getSocketMessage(), false);
		}

		/**
		 * Cancels or deletes the entry with the stored action. In a chorus (HC) list fragment with
		 * chorus active, the uid is cleared and the mic id comes from RoomHCInfo instead of the
		 * tapped row.
		 */
		private void downloadMic() {
			if (mRouter == null)
				return;
			RoomHCInfo info = RoomHCInfo.get();
			boolean isHC = info.isHC()
					&& FullLiveUserListFragment.this instanceof NormalLiveHCReqListFragment;
			MicMessage message = new MicMessage(MicMessage.MicType.CancelMic,
					mRoom);
			if (!user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
				message.mUid = user.mUid;
			}
			message.mMicId = user.mMicId;
			if (action != null)
				message.mAction = action;
			if (isHC) {
				message.mUid = null;
				message.mMicId = info.getMid();
			}
			mRouter.sendMessage(message.getSocketMessage(), false);
		}

		/**
		 * After the camera permission is granted, opens the video preview dialog; confirming posts
		 * the selection on the EventBus for a subscriber to apply.
		 */
		private void showQueuedBeautySetting() {
			requestCameraPermissionThen(new Runnable() {
				@Override
				public void run() {
					if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}
					UpMicVideoPreviewDialogFragment dialogFragment = UpMicVideoPreviewDialogFragment.newInstance();
					dialogFragment.setPreviewActionListener(new UpMicVideoPreviewDialogFragment.PreviewActionListener() {
						@Override
						public void onConfirm(UpMicVideoPreviewDialogFragment.PreviewSelectionState selection) {
							EventBus.getDefault().post(new UpMicVideoPreviewSelectionEvent(selection));
						}

						@Override
						public void onDismiss() {
							// no-op
						}
					});
					dialogFragment.show(getChildFragmentManager(), "UpMicVideoPreviewDialogFragment");
				}
			});
		}
	}

	/**
	 * Builds the mic queue menu. Position 0 or a multi-mic entry counts as the current mic, and
	 * any other entry as queued. For example, the current user's own queued video entry at
	 * position 3 in a long-mic room gives the beauty-setting and cancel-queue rows with ids
	 * [BeautySetting, DeleteMic] and action OnList.
	 */
	protected void showPopItemClickForMic(User user, int position) {
		if (user == null) {
			return;
		}
		MicMessage.CannelMicAction action = MicMessage.CannelMicAction.No;

		ArrayList<String> items = new ArrayList<String>();
		ArrayList<Integer> refItemids = new ArrayList<Integer>();
		// Admins and VIPs can move any queued, non-multi entry to the top; this row always comes
		// first in the menu.
		if (RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid, false)
				|| RoomUtils.isVipUser(mRoom, Session.getCurrentAccount().uid)) {
			if (position != 0 && !user.mIsMultiMic) {
				items.add("置顶");
				refItemids.add(AdjustMic);
			}
		}
		if (user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {

			if (position != 0 && !user.mIsMultiMic) {
				if (!TextUtils.isEmpty(user.mMedia) && !user.isAudio()) {

					items.add("美颜设置");
					refItemids.add(BeautySetting);
				}
				if (mRoom != null && mRoom.isLongMic()) {
					items.add("取消排麦");
				} else {
					items.add("删除点歌");
				}
				refItemids.add(DeleteMic);

				action = MicMessage.CannelMicAction.OnList;
			} else {
				if (mRoom != null && mRoom.isLongMic()) {
					items.add("下麦");
				} else {
					items.add("切歌");
				}
				refItemids.add(DeleteMic);

				action = MicMessage.CannelMicAction.OnLine;
			}
		} else {
			items.add("查看用户资料");
			refItemids.add(ViewUserInfo);
			if (RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid, false)) {
				if (position != 0 && !user.mIsMultiMic) {
					if (mRoom != null && mRoom.isLongMic()) {
						items.add("取消排麦");
					} else {
						items.add("删除点歌");
					}
					refItemids.add(DeleteMic);
					action = MicMessage.CannelMicAction.OnListByAdmin;
				} else {
					if (mRoom != null && mRoom.isLongMic()) {
						if (this.fullLiveController != null && (this.fullLiveController.roomConnect || this.fullLiveController.isNormalConnect)) {
							items.add(KShareApplication.getInstance().getString(R.string.room_down_invite_mic_full));
						} else {
							items.add("下麦");
						}
					} else {
						items.add("切歌");
					}
					refItemids.add(DeleteMic);

					action = MicMessage.CannelMicAction.OnLineByAdmin;
				}
			} else if (LiveRoomShareObject.getInstance().canDoConnectMic()
					&& user.mIsMultiMic) {
				if (mRoom != null && mRoom.isLongMic()) {
					items.add("下麦");
				} else {
					items.add("切歌");
				}
				refItemids.add(DeleteMic);
				action = MicMessage.CannelMicAction.OnListByAdmin;
			}
		}
		String[] str = items.toArray(new String[items.size()]);
		if (str != null && str.length == 1 && "查看用户资料".equalsIgnoreCase(str[0])) {
			showUserDialog(user);
			return;
		}
		MMAlert.showAlertListView(getActivity(), getResources().getString(
				R.string.please_select), str, null, true, new AlertSelected(
				user, action, refItemids));
	}

	private OnShowUserDialogLinstener onShowUserDialogLinstener;

	/**
	 * Every list kind handled here opens the user dialog when an avatar is tapped.
	 */
	@Override
	public void onUserIconClick(User user, int position) {
		switch (mType) {
			case VIP_List:
			case Watcher_List:
			case Watcher_Friends_List:
			case Peerage_List:
				showUserDialog(user);
				break;
			case Multi_Micer_List:
			case Micer_List:
			case Micer_Friends_List:
				showUserDialog(user);
				break;
			default:
				break;
		}

	}

	protected void showUserDialog(User user) {
		showUserDialog(user, true);
	}

	/**
	 * Nothing is shown for the current user's own entry. Multi rooms post MicEvent 5 with the user
	 * for the room to handle; other rooms use the listener when one is set, else LiveDialogUtil
	 * with this fragment's theme. mRoom must be non-null.
	 */
	private void showUserDialog(User user, boolean showDetail) {
		ULog.d(TAG, "show user dialog");
		if (user == null)
			return;
		if (mRoom.getRoomClass() == Room.RoomClass.Multi) {
			if (user.mUid != null
					&& user.mUid.equals(Session.getCurrentAccount().uid))
				return;
			EventBus.getDefault().post(
					new MicEvent(5, user));
		} else {
			if (onShowUserDialogLinstener != null) {
				if (user.mUid != null
						&& user.mUid.equals(Session.getCurrentAccount().uid))
					return;
				onShowUserDialogLinstener.onShowUserDialog(user, showDetail);
			} else {
				if (user.mUid != null
						&& user.mUid.equals(Session.getCurrentAccount().uid))
					return;
				LiveDialogUtil.showUserDialog(getActivity(), user, mRoom, isLightTheme);
			}
		}
	}

	/**
	 * Sends the row's menu tap to the menu builder for the list kind.
	 */
	@Override
	public void onUserProcessClick(User user, int position) {

		switch (mType) {
			case VIP_List:
			case Watcher_List:
			case Watcher_Friends_List:
			case Peerage_List:
				showPopItemClickForUser(user);
				break;
			case Multi_Micer_List:
				showPopItemClickForMultiMicUser(user);
				break;
			case Micer_List:
			case Micer_Friends_List:
				showPopItemClickForMic(user, position);
				break;
			default:
				break;
		}

	}

	// 发送消息
	@Override
	public void onSendMessageClick(User user, int position) {
		if (user == null || user.mUid == null)
			return;
		if (user.mUid.equals(Session.getCurrentAccount().uid))
			return;
		if (Session.getCurrentAccount().isAnonymous()) {
			KShareUtil.tipLoginDialog(getActivity());
			return;
		}
		EventBus.getDefault().post(
				new ChatEvent(4, user));
	}

	/**
	 * Invites the user to the mic with the chosen media. The message goes through the activity's
	 * socket when the host is an ILiveRoomActivity and is posted on the EventBus otherwise; this
	 * list then closes.
	 */
	private void doConnectMic(int type, User user) {
		MicMessage msg = new MicMessage(MicMessage.MicType.MultiInviteMic, mRoom);
		msg.mUid = user.mUid;
		switch (type) {
			case VIDEO_CONNECTMIC:
				msg.mMedia = "V";
				break;
			case AUDIO_CONNECTMIC:
				msg.mMedia = "audio";
				break;
			default:
				break;
		}
		if (getActivity() instanceof ILiveRoomActivity) {
			((ILiveRoomActivity) getActivity()).sendSocketMessage(msg);
		} else {
			EventBus.getDefault().post(msg);
		}
		onBackPressed();
	}

	/**
	 * Same full-screen choice layout as reqMicClick, but the buttons invite the given user by
	 * video or audio instead of requesting the mic.
	 */
	public void showConnectMicPopup(final User user) {
		if (getActivity() == null) {
			return;
		}
		final Dialog dlg = new Dialog(getActivity(), R.style.Dialog_Fullscreen);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (dlg != null && dlg.getWindow() != null)
			dlg.getWindow().setBackgroundDrawableResource(R.color.transparent);
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_record_type, null);
		dlg.setContentView(view);
		Window w = dlg.getWindow();
		w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		dlg.setCanceledOnTouchOutside(true);
		if (dlg.isShowing()) {
			dlg.cancel();
			return;
		}

		View.OnClickListener l = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
				switch (v.getId()) {
					case R.id.btn_audio_on_mic:
						doConnectMic(AUDIO_CONNECTMIC, user);
						break;
					case R.id.btn_video_on_mic:
						doConnectMic(VIDEO_CONNECTMIC, user);
						break;
					default:
						break;
				}
			}
		};
		view.findViewById(R.id.btn_video_on_mic).setOnClickListener(l);
		TextView text_v = (TextView) view.findViewById(R.id.btn_video_on_mic);
		text_v.setText(R.string.video_connectmic);

		view.findViewById(R.id.btn_audio_on_mic).setOnClickListener(l);
		TextView tv = (TextView) view.findViewById(R.id.btn_audio_on_mic);
		tv.setText(R.string.audio_connectmic);
		view.findViewById(R.id.btn_record_close).setOnClickListener(l);
		dlg.show();
	}


	/**
	 * Only the multi-mic request list reacts to the connect button; all other kinds ignore it.
	 */
	@Override
	public void onConnectMicClick(View view, User user, int position) {

		switch (mType) {
			case Multi_Micer_List:
				showConnectMicPopup(user);
				break;
			case Micer_List:
			case Micer_Friends_List:
				break;
			case VIP_List:
			case Watcher_List:
			case Watcher_Friends_List:
			case Peerage_List:
				break;
			default:
				break;
		}

	}

	/**
	 * Always pops this fragment and reports the back press as handled.
	 */
	@Override
	public boolean onBackPressed() {
		KShareUtil.pop(this, getFragmentManager());
		return true;
	}

	/**
	 * Empty hook that runs after each adapter notifyDataSetChanged; subclasses override it.
	 */
	protected void onDataChanged() {
	}

	/**
	 * Created on first use in addOrDelVice and addOrDelHostMic and kept for the fragment's
	 * lifetime.
	 */
	private UserRelationship mViceAdminRelation = null, mHostMicRelation = null;
	private static final int AddOrDelSuperVice = 11; // 解除副管或添加副管
}
