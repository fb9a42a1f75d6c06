/*
 * Shows one room user list in a pull-to-refresh list. The list kind (watchers, admins, friends,
 * peerage, VIP, mic queue or multi-mic request queue) comes from the UserListType given to the
 * constructor. onCreateView inflates a layout, initView wires the header and bottom button, and
 * initData creates a PeopleRoomAdapter and a RoomUserList for that type, then starts the first
 * load. The shared mUserRequestListener merges each returned page into the adapter, using the
 * isPullDown flag to decide whether to clear first, and comRequestEnd resets that flag. Row taps
 * build option menus that pair visible labels with integer action ids; the AlertSelected* inner
 * classes map a tap back to an id and then send mic socket messages through mRouter, start
 * UserRelationship requests or post EventBus events.
 */
package cn.symetix.gallavia.room;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.agora.event.ChatEvent;
import cn.symetix.gallavia.room.agora.event.MicEvent;
import cn.symetix.gallavia.room.getmic.SongStudioActivity;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.ui.MultiWebViewActivity;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.AuthCheck;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.RoomUtil;
import cn.symetix.gallavia.utils.UserSortUtil;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.http.ContextError;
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

/**
 * The fragment is its own click, refresh and UserItemClick handler; what each row callback does
 * depends on mType.
 */
public class SimpleUserListFragment extends BaseFragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener, UserItemClick {

	public static final String TAG = "SimpleUserListFragment";

	/**
	 * Menu action id used only by the multi-mic request menu. Its value 1 matches
	 * AUDIO_CONNECTMIC, but that constant belongs to a separate switch.
	 */
	private static final int DelMultiReq = 1;
	/**
	 * VIDEO_CONNECTMIC and AUDIO_CONNECTMIC only choose the mMedia value in sendMessage and
	 * doConnectMic; they are never stored in a menu id list.
	 */
	private static final int VIDEO_CONNECTMIC = 0;
	private static final int AUDIO_CONNECTMIC = 1;
	/**
	 * ViewUserInfo is also what every changeToId returns for a negative button index, so a
	 * negative index opens the user's profile.
	 */
	private static final int ViewUserInfo = 0;

	// 连麦
	private static final int VideoConnect = 2;
	private static final int AudioConnect = 3;
	private static final int AdjustMic = 4;

	/**
	 * Together with VideoConnect, AudioConnect, AdjustMic, AddOrDelSuperVice and the literal ids
	 * 9, 10, 1000 and 1001, these are the ids stored in the iids lists next to menu labels.
	 */
	private static final int DeleteMic = 5;
	private static final int KickUser = 6;
	private static final int ShieldOrUnShield = 7;
	private static final int AddOrDelVice = 8;

	private static final int AddOrDelSuperVice = 11;

	private ListView mListView;
	private TextView mTitle;

	// 房间服务管道，由构造函数传入
	private SocketRouter mRouter = null;
	private ImageView headBack;

	/**
	 * When false, initHeadView hides the header layout. The back image still gets its click
	 * listener.
	 */
	private boolean mShowHead = true;
	// 房间对象，由构造函数传入
	private Room mRoom = null;
	/**
	 * This default is replaced by the constructor argument; every layout, adapter and menu choice
	 * below switches on it.
	 */
	private UserListType mType = UserListType.Micer_List;

	// 用户列表
	public RoomUserList mUserList;
	private PeopleRoomAdapter mUserAdapter;

	/**
	 * Set to RequestMic only in initView for Multi_Micer_List when the bottom button is shown;
	 * onClick acts only on that value.
	 */
	private ButtonType mBtnType = ButtonType.None;

	private View noResultView;

	private TextView mBottomButton;

	/**
	 * Passed to LiveDialogUtil.showUserDialog so the profile dialog matches the list's layout.
	 */
	private boolean isLightTheme = false;

	private PullToRefreshListView mRefreshListView;

	/**
	 * May be null; every use checks it. It receives the title text and the Micer-type counts from
	 * the request listener.
	 */
	private TableUserListFragment.TitleUpdateListener mListener = null;

	public boolean isFirstAddVip = true;

	/**
	 * One listener is shared by the first-page and next-page requests. It is reattached in
	 * refreshData before each reload.
	 */
	private SimpleRequestListener mUserRequestListener = new SimpleRequestListener() {
		@Override
		public void onRequestStarted(RequestObj request) {
			ULog.d(TAG, "onRequestStarted");
		}

		@Override
		public void onRequestFinished(RequestObj request) {
			// Without a list there is nothing to merge. This return comes before comRequestEnd, so
			// isPullDown and the refresh indicator are left unchanged.
			if (mUserList == null) {
				return;
			}
			ULog.d(TAG, "onRequestFinished:" + String.valueOf(mType));
			// Default title text. Only the friends, peerage and VIP branches push a title here;
			// Micer_List builds its own count text.
			String message = "观众列表";
			switch (mType) {
			case Watcher_List:
				// isPullDown is true only for a reload started by refreshData. Clearing then stops
				// a reload from duplicating rows, while next-page loads leave it false and append.
				if (isPullDown) {
					mUserAdapter.clearItem();
				}
				// Admins and super admins are filtered first, then UserSortUtil merges the page
				// straight into the adapter's backing list. notifyDataSetChanged is needed because
				// the list is changed without going through the adapter.
				mUserAdapter.filterUnOnLineManager(mUserList.mAdminUserList);
				mUserAdapter.filterUnOnLineManager(mUserList.mSuperAdminList);

				UserSortUtil.addToAllUser(mUserAdapter.getList(), mUserList);

				mUserAdapter.notifyDataSetChanged();
				break;

			case Watcher_Admin:
				if (isPullDown) {
					mUserAdapter.clearItem();
				}
				UserSortUtil.addAmin(mUserAdapter.getList(), mUserList);
				mUserAdapter.notifyDataSetChanged();
				break;

			case Watcher_Friends_List:
				if (isPullDown) {
					mUserAdapter.clearItem();
				}
				// For example, a total of 37 gives "观众:37人". A total of 0 gives an empty message,
				// so the title is not updated and the previous one stays.
				if (mUserList.total > 0) {
					message = String.format("观众:%s人", mUserList.total);
				} else {
					message = "";
				}
				if (!TextUtils.isEmpty(message) && mListener != null) {
					mListener.updateTitle(message);
				}

				UserSortUtil.addToFriend(mUserAdapter.getList(), mUserList);

				mUserAdapter.notifyDataSetChanged();
				break;
			case Peerage_List:
				if (isPullDown) {
					mUserAdapter.clearItem();
				}
				message = "观众列表";
				if (!TextUtils.isEmpty(message) && mListener != null) {
					mListener.updateTitle(message);
				}

				UserSortUtil.addToPeerage(mUserAdapter.getList(), mUserList);
				mUserAdapter.notifyDataSetChanged();
				break;
			case Micer_List:
				if (mListener != null && mUserList != null) {
					if (mUserList.total > 0) {
						// The count shown is total minus one: a total of 5 shows "4位在排麦", and any
						// total of 0 or below shows "0位在排麦".
						mListener.updateTitle(mUserList.total - 1 + "位在排麦");
					} else {
						mListener.updateTitle("0位在排麦");
					}
				}
				// 继续执行排麦列表的公共处理
			case Multi_Micer_List:
			// Micer_List falls through into this branch. All three mic-queue types append the
			// page's raw mUserList through addItem, with no UserSortUtil merge, and report the
			// total and type through updateNum.
			case Micer_Friends_List:
				if (isPullDown) {
					mUserAdapter.clearItem();
				}
				if (mListener != null) {
					mListener.updateNum(mUserList.total, mType);
				}
				mUserAdapter.addItem(mUserList.mUserList);
				break;
			case VIP_List:
				if (isPullDown) {
					mUserAdapter.clearItem();
				}
				message = "观众列表";
				if (!TextUtils.isEmpty(message) && mListener != null) {
					mListener.updateTitle(message);
				}

				UserSortUtil.addToGuibin(mUserAdapter.getList(), mUserList);
				mUserAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}

			// Resets isPullDown and stops the pull indicator after any type, including types with
			// no branch.
			comRequestEnd();
		}

		@Override
		public void onRequestFailed(RequestObj request) {
			// Failure and cancel also reset the flag, so the indicator does not keep spinning and
			// a later next-page result is not taken as a reload.
			comRequestEnd();
		}

		@Override
		public void onRequestCancel(RequestObj request) {
			comRequestEnd();
		}
	};

	/**
	 * Set true in refreshData and cleared in comRequestEnd; it is read only by the request
	 * listener.
	 */
	boolean isPullDown = false;

	/**
	 * Created on first use in addOrDelVice and then reused. AlertSelectedForUser reads its
	 * dst_uid, isViceAdmin and isSuperAdmin fields to choose between add and delete.
	 */
	private UserRelationship mViceAdminRelation = null;

	/**
	 * Created once in addOrDelHostMic, together with its listener, and reused for every host-mic
	 * and guest-mic request.
	 */
	private UserRelationship mHostMicRelation = null;

	/**
	 * room may be null; initData then uses the shared LiveRoomShareObject room. router is only
	 * needed by the mic socket senders.
	 */
	public SimpleUserListFragment(SocketRouter router, Room room, UserListType type,
			TableUserListFragment.TitleUpdateListener listener, boolean showHead) {
		super();

		mRouter = router;
		mRoom = room;
		mType = type;
		mListener = listener;
		mShowHead = showHead;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		ULog.d(TAG, "onCreateView");
		ViewGroup view = null;
		// Both mic-queue types use the dark layout, yet set isLightTheme true. Every other type
		// follows the theme setting.
		if (mType == UserListType.Multi_Micer_List || mType == UserListType.Micer_List) {
			view = (ViewGroup) inflater.inflate(R.layout.frag_simple_list_v3_dark, null);
			isLightTheme = true;
		} else {
			view = (ViewGroup) inflater.inflate(R.layout.frag_simple_list_v3, null);
			isLightTheme = ThemeUtils.getInstance().isLightTheme();
		}

		// initView has to run before initData, because initData uses mRefreshListView and
		// mListView, which initView assigns.
		initView(view);
		initData();
		return view;
	}

	/**
	 * Finds the title and back button. The back button closes the fragment through onClick.
	 */
	private void initHeadView(ViewGroup view) {
		mTitle = (TextView) view.findViewById(R.id.room_people_top_label);
		headBack = (ImageView) view.findViewById(R.id.public_header_back);
		headBack.setImageResource(R.drawable.bb_close);
		headBack.setOnClickListener(this);
		if (mShowHead) {
			view.findViewById(R.id.head_layout).setVisibility(View.VISIBLE);
			view.findViewById(R.id.head_layout).setBackgroundDrawable(null);
		} else {
			view.findViewById(R.id.head_layout).setVisibility(View.GONE);
		}
	}

	private void initView(ViewGroup view) {

		initHeadView(view);

		mRefreshListView = (PullToRefreshListView) view.findViewById(R.id.public_items_listview);
		// Default mode only; initData switches the watcher, admin, friends and peerage lists to
		// BOTH so pull-up can load further pages.
		mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mRefreshListView.setOnRefreshListener(this);
		mListView = mRefreshListView.getRefreshableView();
		noResultView = view.findViewById(R.id.no_result_layout);

		mBottomButton = (TextView) view.findViewById(R.id.bottom_text_button);
		mBottomButton.setOnClickListener(this);
		mBottomButton.setVisibility(View.GONE);
		view.findViewById(R.id.public_header_layout).setOnClickListener(this);
		// Only the multi-mic request list and the VIP list change the layout; every other type
		// keeps the hidden bottom button.
		switch (mType) {
		case Multi_Micer_List:
			// A spacer sized from the screen width leaves room above the list. For example, with a
			// width of 1080 px and 40 dp equal to 120 px, TypeOne gives 1080, TypeTwo 960 and
			// TypeThree 1080/4*3-120 = 690. Any other scale type leaves the height at 0.
			View kongbaiLayout = view.findViewById(R.id.room_kongbai_layout);
			ViewGroup.LayoutParams langlp = kongbaiLayout.getLayoutParams();
			int kongbaiHeight = 0;
			switch (UIUtil.getInstance().getmVideoSmartScaleType()) {
				case TypeOne:
					kongbaiHeight = UIUtil.getInstance().getmScreenWidth();
					break;
				case TypeTwo:
					kongbaiHeight = (int) (UIUtil.getInstance().getmScreenWidth()
							- UIUtil.getInstance().dpTopx(40));
					break;
				case TypeThree:
					kongbaiHeight = (int) (UIUtil.getInstance().getmScreenWidth()/4*3
							- UIUtil.getInstance().dpTopx(40));
					break;
			}
			ULog.d(TAG, "----------计算结果px----"+kongbaiHeight);
			langlp.height = kongbaiHeight;
			kongbaiLayout.setLayoutParams(langlp);
			kongbaiLayout.setVisibility(View.VISIBLE);

			headBack.setImageResource(R.drawable.bb_close);
			view.findViewById(R.id.head_layout).setBackgroundDrawable(null);

			// Moves the title row 8 dp down. It is skipped when the fragment has no activity yet.
			if (getActivity() != null) {
				RelativeLayout.LayoutParams rel = (RelativeLayout.LayoutParams) view.findViewById(R.id.title_layout_rel)
						.getLayoutParams();
				rel.setMargins(0, DisplayUtils.dip2px(getActivity(), 8), 0, 0);
				view.findViewById(R.id.title_layout_rel).setLayoutParams(rel);
			}

			// The request button is shown only when the primary live object has a user other than
			// the current account and the shared room's joinmode is not 2. In every other case the
			// button is hidden and mBtnType stays None.
			if (getActivity() instanceof ILiveRoomActivity) {
				LiveObject liveObj = ((ILiveRoomActivity) getActivity())
						.findLiveObj(LiveObjectController.LiveObjectIndex.Primary);
				if (liveObj == null || liveObj.getUser() == null
						|| liveObj.getUser().mUid.equals(Session.getCurrentAccount().uid)) {
					mTitle.setText(R.string.room_multi_getmic_title);
					mBottomButton.setVisibility(View.INVISIBLE);
				} else {

					if (LiveRoomShareObject.getInstance().mRoom.joinmode == 2) {
						mTitle.setText(R.string.room_multi_getmic_title);
						mBottomButton.setVisibility(View.INVISIBLE);
						// Returning here leaves initView; nothing follows the switch, so this has
						// the same effect as a break.
						return;
					}

					mBottomButton.setVisibility(View.VISIBLE);
					mBottomButton.setText(R.string.room_multi_getmic);
					mTitle.setText(R.string.room_multi_getmic_title);
					mBtnType = ButtonType.RequestMic;
				}
			}
			break;

		// Tapping this button launches VipBuyActivity through onClick.
		case VIP_List:
			mBottomButton.setVisibility(View.VISIBLE);
			mBottomButton.setText(R.string.text_vip_pay_btn);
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
		super.onResume();
		ULog.d(TAG, "onResume");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ULog.d(TAG, "onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ULog.d(TAG, "onDestroyView");
	}

	@Override
	public void onPause() {
		super.onPause();
		ULog.d(TAG, "onPause");

	}

	@Override
	public void onStop() {
		super.onStop();
		ULog.d(TAG, "onStop");
	}

	/**
	 * Does nothing while mUserList is null, which is the case before initData. Setting isPullDown
	 * first makes the listener clear the adapter before it adds the reloaded rows.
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
	 * Linear scan comparing mUid exactly, case-sensitive. Each adapter item is cast to User.
	 */
	private boolean isExsit(String userId) {
		if (mUserAdapter == null || mUserAdapter.getCount() == 0) {
			return false;
		}
		for (int i = 0; i < mUserAdapter.getCount(); i++) {
			User user = (User) mUserAdapter.getItem(i);
			if (user.mUid.equals(userId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Every request outcome except the early return in onRequestFinished ends here. This clears
	 * the reload flag and hides the pull indicator.
	 */
	private void comRequestEnd() {
		ULog.d("JSGAPI", "comRequestEnd");
		isPullDown = false;
		mRefreshListView.onRefreshComplete();
	}

	/**
	 * The empty view shows only when an adapter exists and has no rows; only Micer_List replaces
	 * its tip text. A null adapter leads to the else branch, which hides the view.
	 */
	private void updateNoResultView() {
		if (mUserAdapter != null && mUserAdapter.getCount() == 0) {
			noResultView.setVisibility(View.VISIBLE);
			switch (mType) {
				case Micer_List:
					TextView noResultMicTip = (TextView) noResultView.findViewById(R.id.no_result_text_tip);
					noResultMicTip.setText("现在没有人排麦哦，快去点歌吧");
					break;
				default:
					break;
			}
		} else {
			if (noResultView != null) {
				noResultView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * With no activity, this returns before any adapter or request is created, so the list stays
	 * empty until initData runs again.
	 */
	private void initData() {
		ULog.d(TAG, "initData 00");
		if (getActivity() == null) {
			return;
		}

		if (mRoom == null) {
			// Falls back to the room held by LiveRoomShareObject when the constructor got none.
			mRoom = LiveRoomShareObject.getInstance().mRoom;
		}
		switch (mType) {
		case Micer_List:
			mUserAdapter = new PeopleRoomAdapter(PeopleRoomAdapter.FromPage.MicList, getActivity(), true, mRoom, true);
			mUserList = new RoomUserList(RoomUserList.UserListType.GetMics);
			mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			break;
		case Multi_Micer_List:
			mUserAdapter = new PeopleRoomAdapter(PeopleRoomAdapter.FromPage.MicList, getActivity(), mRoom, true);
			// A list already assigned from outside is kept, and its rows are shown before
			// refreshData reloads it. That reload has isPullDown set, so those rows are cleared
			// when the new page arrives.
			if (mUserList == null) {
				mUserList = new RoomUserList(RoomUserList.UserListType.GetMultiReqMics);
			} else {
				mUserAdapter.addItem(mUserList.mUserList);
			}
			mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			break;
		case VIP_List:
			mUserAdapter = new PeopleRoomAdapter(PeopleRoomAdapter.FromPage.UserList, getActivity(), false, mRoom, false, true);
			mUserAdapter.notShowGuibinTitleIcon = true;
			mUserList = new RoomUserList(RoomUserList.UserListType.GetUsers);
			mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			break;

		case Watcher_List:
			mUserAdapter = new PeopleRoomAdapter(PeopleRoomAdapter.FromPage.UserList, getActivity(), false, mRoom, false, true);
			mUserAdapter.notShowGuibinTitleIcon = true;
			mUserList = new RoomUserList(RoomUserList.UserListType.GetUsers);
			mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			break;

		case Watcher_Admin:
			mUserAdapter = new PeopleRoomAdapter(PeopleRoomAdapter.FromPage.UserList, getActivity(), false, mRoom, false, true);
			mUserAdapter.notShowGuibinTitleIcon = true;
			mUserList = new RoomUserList(RoomUserList.UserListType.GetUsers);
			mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			break;

		case Watcher_Friends_List:
			mUserAdapter = new PeopleRoomAdapter(PeopleRoomAdapter.FromPage.UserList, getActivity(), false, mRoom, false, true);
			mUserAdapter.notShowGuibinTitleIcon = true;
			mUserList = new RoomUserList(RoomUserList.UserListType.GetFirendsInRoom);
			mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			break;
		case Peerage_List:
			mUserAdapter = new PeopleRoomAdapter(PeopleRoomAdapter.FromPage.UserList, getActivity(), false, mRoom, false, true);
			mUserAdapter.showIdentity = true;
			mUserAdapter.notShowGuibinTitleIcon = true;
			mUserList = new RoomUserList(RoomUserList.UserListType.GetUsers);
			mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			break;
		default:
			break;
		}

		// Types with no branch leave mUserAdapter null and the ListView without an adapter. Row
		// clicks go to the adapter, which calls back through the UserItemClick set here.
		if (mUserAdapter != null) {
			mUserAdapter.setType(mType);
			mUserAdapter.setUserItemClick(this);
			mListView.setOnItemClickListener(mUserAdapter);
			mListView.setAdapter(mUserAdapter);
		}
		if (mUserList != null) {
			// The room id is set and the listener attached before refreshData at the end of this
			// method sends the first request.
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
	 * When there is no next page, the indicator is stopped at once. A next-page result arrives
	 * with isPullDown false, so it is appended to the current rows.
	 */
	@Override
	public void onPullUpToRefresh() {
		if (mUserList != null && mUserList.canDoNext()) {
			mUserList.getNextPage();
		} else {
			mRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * Builds a ReqMic message for the room. A type other than the two media constants leaves
	 * mMedia unset.
	 */
	private void sendMessage(int type) {
		MicMessage micMsg = new MicMessage(MicMessage.MicType.ReqMic, mRoom);
		switch (type) {
		case VIDEO_CONNECTMIC:
			micMsg.mMedia = "V";
			break;
		case AUDIO_CONNECTMIC:
			micMsg.mMedia = "audio";
			break;
		}

		mRouter.sendMessage(micMsg.getSocketMessage(), false);
	}

	/**
	 * Flow: if the list forbids mic use, a toast shows forbidreason or a default text. In a
	 * long-mic room, video is first switched off in the preference, then either the video/audio
	 * picker opens or an audio request is sent directly. In other rooms only the preference is
	 * saved and nothing is sent.
	 */
	private void reqMicClick() {
		if (mUserList == null){
			return;
		}
		if (mUserList.isAllowMic) {
			if (mRoom != null && mRoom.isLongMic()) {
				PreferencesUtils.savePrefBooleanWriteable(getActivity(), "is_allow_video",
						false);
				ULog.d("allowVideo", "allowVideo="
						+ PreferencesUtils.loadPrefBooleanWriteable(getActivity(),
								"is_allow_video", false) + "; allow: " + mRoom.allowVideo);
				// The picker is offered only when the room allows video and
				// RoomUtil.isCanVideo(true) agrees; otherwise the code falls through to the audio
				// request.
				if (mRoom.allowVideo != 0 && RoomUtil.isCanVideo(true)) {
					// 选择视频或音频排麦
					final Dialog dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					if (dialog.getWindow() != null)
						dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
					View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_record_type, null);
					dialog.setContentView(view);
					dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					dialog.setCanceledOnTouchOutside(true);

					if (dialog.isShowing()) {
						dialog.cancel();
					} else {
						View.OnClickListener listener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Each button dismisses the dialog first. The close button matches
								// no case, so it only dismisses.
								dialog.cancel();
								switch (v.getId()) {
								case R.id.btn_video_on_mic:
									sendMessage(VIDEO_CONNECTMIC);
									break;
								case R.id.btn_audio_on_mic:
									sendMessage(AUDIO_CONNECTMIC);
									break;
								}
							}
						};

						view.findViewById(R.id.btn_video_on_mic).setOnClickListener(listener);
						((TextView) view.findViewById(R.id.btn_video_on_mic))
								.setText(R.string.video_live);
						view.findViewById(R.id.btn_audio_on_mic).setOnClickListener(listener);
						((TextView) view.findViewById(R.id.btn_audio_on_mic))
								.setText(R.string.audio_live);
						view.findViewById(R.id.btn_record_close).setOnClickListener(listener);

						dialog.show();
					}
					// Returning here keeps the audio request below from also being sent while the
					// picker is open.
					return;
				}
				sendMessage(AUDIO_CONNECTMIC);
			} else {
				ULog.d("allowVideo", "allowVideo=" + mRoom.allowVideo);
				PreferencesUtils
						.savePrefBooleanWriteable(getActivity(), "is_allow_video",
								(mRoom.allowVideo == 1) ? true : false);
				ULog.d(
						"allowVideo",
						"allowVideo="
								+ PreferencesUtils.loadPrefBooleanWriteable(getActivity(),
										"is_allow_video", false));
			}
		} else {
			// An empty forbidreason falls back to the notallowmic string.
			if (TextUtils.isEmpty(mUserList.forbidreason)) {
				Toaster.showLongAtCenter(getActivity(), getString(R.string.notallowmic));
			} else {
				Toaster.showLongAtCenter(getActivity(), mUserList.forbidreason);
			}
		}
	}

	/**
	 * Needs an ILiveRoomActivity host. Anyone except the room owner passes AuthCheck.checkFaceAuth
	 * first, with the send in its callback; the owner sends directly.
	 */
	private void multiReqMic() {
		if (getActivity() == null || !(getActivity() instanceof ILiveRoomActivity)) {
			return;
		}

		if (mRoom != null && mRoom.owner != null && !Session.isMe(mRoom.owner.mUid)) {
			AuthCheck.checkFaceAuth(getActivity(),
					UserIdentify.FROM_UP_MIC,
					new Runnable() {
						@Override
						public void run() {
							((ILiveRoomActivity) getActivity()).sendMultiReqMessage();
						}
					});
		} else
			((ILiveRoomActivity) getActivity()).sendMultiReqMessage();
	}

	/**
	 * Applies the same face-auth gate as multiReqMic, but around the single-mic request flow.
	 */
	private void checkReqMicClick() {
		if (mRoom != null && mRoom.owner != null && !Session.isMe(mRoom.owner.mUid)) {
			AuthCheck.checkFaceAuth(getActivity(),
					UserIdentify.FROM_UP_MIC,
					new Runnable() {
						@Override
						public void run() {
							reqMicClick();
						}
					});
		} else
			reqMicClick();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_header_back:
			KShareUtil.pop(this, getFragmentManager());
			break;
		case R.id.bottom_text_button:
			// processAnonymous returning true means the anonymous case was handled, so the click
			// goes no further.
			if (KShareUtil.processAnonymous(getActivity())) {
				return;
			}
			switch (mType) {
			case Micer_List:
				checkReqMicClick();
				break;
			case Multi_Micer_List:
				switch (mBtnType) {
				case RequestMic:
					// Same joinmode check as initView, done again at click time against the shared
					// room.
					if (LiveRoomShareObject.getInstance().mRoom.joinmode == 2) {
						ToastUtil.showLong(getString(R.string.inviting_faild));
						return;
					}
					multiReqMic();
					break;
				case None:
					break;
				}
				break;
			case Micer_Friends_List:

				break;
			case VIP_List:
				VipBuyActivity.launch(getActivity(), mRoom);
				break;
			default:
				break;
			}
			break;
		case R.id.vip_pay_btn:
			if (KShareUtil.processAnonymous(getActivity())) {
				return;
			}
			VipBuyActivity.launch(getActivity(), mRoom);
			break;
		case R.id.btn_bottom_sing_video:
			if (KShareUtil.processAnonymous(getActivity())) {
				return;
			}
			// Shows the same toast as reqMicClick when the mic is not allowed.
			if (mUserList == null || !mUserList.isAllowMic) {
				if (TextUtils.isEmpty(mUserList.forbidreason)) {
					Toaster.showLongAtCenter(getActivity(), getString(R.string.notallowmic));
				} else {
					Toaster.showLongAtCenter(getActivity(), mUserList.forbidreason);
				}
				break;
			}
			// In a long-mic room, the studio opens only if the shared mic user is the current,
			// non-anonymous account (uid compared case-insensitively) and the host is an
			// ILiveRoomActivity; otherwise a toast appears.
			if (mRoom != null && mRoom.isLongMic()) {
				ILiveRoomActivity live = null;
				if (getActivity() != null && getActivity() instanceof ILiveRoomActivity) {
					live = (ILiveRoomActivity) getActivity();
				}
				User user = LiveRoomShareObject.getInstance().getMicUser();
				if (live == null
						|| user == null || user.isAnonymous() || !user.mUid
								.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
					Toaster.showLongAtCenter(getActivity(), getString(R.string.toast_not_inmic));
					break;
				}
				PreferencesUtils.savePrefBooleanWriteable(getActivity(), "is_allow_video",
						false);
				SongStudioActivity.launch(mRoom, getActivity(),getString(R.string.singing));
			} else {
				// Outside long-mic rooms, the video preference follows room.allowVideo == 1 before
				// the studio opens with an empty title.
				ULog.d("allowVideo", "allowVideo=" + mRoom.allowVideo);
				PreferencesUtils
						.savePrefBooleanWriteable(getActivity(), "is_allow_video",
								(mRoom.allowVideo == 1) ? true : false);
				ULog.d(
						"allowVideo",
						"allowVideo="
								+ PreferencesUtils.loadPrefBooleanWriteable(getActivity(),
										"is_allow_video", false));
				SongStudioActivity.launch(mRoom, getActivity(),"");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Removes the first row whose uid matches the room owner and returns the same list, changed in
	 * place. Breaking right after remove ends the for-each before its iterator moves on. A null
	 * list or an owner without a uid returns the input unchanged.
	 */
	private List<User> removeAdminViceVip(List<User> listTemp, RoomUserList users) {
		if (listTemp == null || mRoom.owner == null || TextUtils.isEmpty(mRoom.owner.mUid)) {
			return listTemp;
		}
		// 从列表中移除房主
		for (User user : listTemp) {
			if (mRoom.owner.mUid.equals(user.mUid)) {
				listTemp.remove(user);
				break;
			}
		}
		return listTemp;
	}

	/**
	 * Like removeAdminViceVip, but first copies the owner row's onLine flag onto mRoom.owner, so
	 * the owner keeps its status after the row is removed.
	 */
	private List<User> removeAdmin(List<User> listTemp) {
		if (listTemp == null || mRoom.owner == null || TextUtils.isEmpty(mRoom.owner.mUid)) {
			return listTemp;
		}
		for (User user : listTemp) {
			if (mRoom.owner.mUid.equals(user.mUid)) {
				mRoom.owner.onLine = user.onLine;
				listTemp.remove(user);
				break;
			}
		}

		return listTemp;
	}

	// 获得在线用户列表
	private List<User> getOnLineUser(List<User> users) {

		// Null or empty input gives a new empty list, never null. Otherwise a new list holds only
		// users whose onLine is true, in their original order.
		if (users == null || users.size() <= 0) {
			return new ArrayList<User>();
		}
		List<User> listTemp = new ArrayList<User>();

		for (User user : users) {
			if (user.onLine) {
				listTemp.add(user);
			}
		}
		return listTemp;
	}

	// 移除副管
	private List<User> removeVice(List<User> listTemp, RoomUserList users) {
		// For each admin entry, the first matching row (uid compared case-insensitively) is
		// removed and its onLine is copied onto the admin entry. The break limits each admin to
		// one removal and leaves the iteration before it goes on over the changed list.
		if (listTemp == null || users == null || users.mAdminUserList == null
				|| users.mAdminUserList.size() <= 0) {
			return listTemp;
		}
		for (int i = 0; i < users.mAdminUserList.size(); i++) {
			for (User user : listTemp) {
				if (users.mAdminUserList.get(i) != null
						&& users.mAdminUserList.get(i).mUid.equalsIgnoreCase(user.mUid)) {
					User xuser = users.mAdminUserList.get(i);
					// vice的onLine状态没有，用用户列表的状态
					xuser.onLine = user.onLine;
					listTemp.remove(user);
					break;
				}
			}
		}
		return listTemp;
	}

	// 获得vip列表
	private List<User> getWholeVips(List<User> users) {
		// Null input gives an empty list. Matching on mVip ignores case, so "VIP" and "vip" both
		// count.
		List<User> listTemp = new ArrayList<User>();
		if (users != null) {
			for (User user : users) {
				if ("vip".equalsIgnoreCase(user.mVip)) {
					listTemp.add(user);
				}
			}
		}
		return listTemp;
	}

	// 从vip列表中移除给定用户
	private List<User> removeWholeVips(List<User> wholeVips, List<User> users) {
		// Each given user removes at most one matching entry; the break after remove(i) also stops
		// indexing past the shortened list.
		if (wholeVips == null || users == null) {
			return wholeVips;
		}
		for (User user : users) {
			for (int i = 0; i < wholeVips.size(); i++) {
				User xuser = wholeVips.get(i);
				if (xuser != null && xuser.mUid.equalsIgnoreCase(user.mUid)) {
					wholeVips.remove(i);
					break;
				}
			}
		}

		return wholeVips;
	}

	// 移除vip
	private List<User> removeVip(List<User> users, RoomUserList micList) {
		// Removes, for each entry in micList.mVipUserList, the first row with the same uid
		// ignoring case. The input list is changed and returned.
		if (users == null || micList == null || micList.mVipUserList == null
				|| micList.mVipUserList.size() <= 0) {
			return users;
		}
		for (int i = 0; i < micList.mVipUserList.size(); i++) {
			for (User user : users) {
				if (micList.mVipUserList.get(i) != null
						&& micList.mVipUserList.get(i).mUid.equalsIgnoreCase(user.mUid)) {
					users.remove(user);
					break;
				}
			}
		}

		return users;
	}

	/**
	 * A new listener is set on each call, so the callbacks use this call's user and flags. On
	 * success the user's flags are updated locally instead of reloading the list.
	 */
	private void addOrDelVice(final boolean del, final User user, final boolean isSuperVice) {
		ULog.d(TAG, "isSuperAdmin 1 : " + isSuperVice);
		if (mViceAdminRelation == null) {
			mViceAdminRelation = new UserRelationship();
		}
		mViceAdminRelation.setListener(new SimpleRequestListener() {

			@Override
			public void onRequestFinished(RequestObj request) {
				super.onRequestFinished(request);
				switch (request.getAPIKey()) {
					case APIKey_Add_Vice_Admin:
						ULog.d(TAG, "isSuperAdmin 2 : " + isSuperVice);
						// An added super vice is marked isSupperAdmin and not vice; a plain add
						// sets the reverse, so a user holds only one of the two roles.
						if(isSuperVice){
							user.isVice = false;
							user.isSupperAdmin = true;
						}else {
							user.isVice = true;
							user.isSupperAdmin = false;
						}
						mUserAdapter.notifyDataSetChanged();
						Toaster.showLongAtCenter(getActivity(), "添加成功");
						break;
					case APIKey_Del_Vice_Admin:
						if(isSuperVice){
							user.isSupperAdmin = false;
						}else {
							user.isVice = false;
						}
						// Only the admin list drops the row on removal; other lists just redraw
						// with the changed flags.
						if (mType == UserListType.Watcher_Admin) {
							mUserAdapter.getList().remove(user);
						}
						mUserAdapter.notifyDataSetChanged();
						Toaster.showLongAtCenter(getActivity(), "解除成功");
						break;
					default:
						break;
				}
			}

			@Override
			public void onRequestFailed(RequestObj request) {
				super.onRequestFailed(request);
				int errno = request.getErrno();
				// Error 540 gets a dialog from the tip_excess_super_vice and super_vice_buy_tip
				// strings in place of the plain error toast.
				if (errno == 540){
					MyDialogFragment dialog = (MyDialogFragment) MyDialogFragment.createBuilder(
							getActivity(), getChildFragmentManager())
							.setTitle(getResources().getString(R.string.tip_excess_super_vice))
							.setMessage(getString(R.string.super_vice_buy_tip))
							.setNegativeButtonText(R.string.cancel)
							.setPositiveButtonText(R.string.dredge).show();
					dialog.setISimpleDialogListener(new ISimpleDialogListener() {
						@Override
						public void onPositiveButtonClicked(int requestCode) {
							// Each tab URL is the signed API path with "&uid=<current uid>"
							// appended. The five pages open together in MultiWebViewActivity.
							String param = "&uid=" + Session.getCurrentAccount().uid;
							String vipPath = UrlConfig.urlForApiKey(APIKey.APIKey_Vip_Detail);
							String vipUrl = UIUtils.addSigToUrl(vipPath) + param;
							String peeragePath = UrlConfig.urlForApiKey(APIKey.APIKey_Peerage_Detail);
							String peerageUrl = UIUtils.addSigToUrl(peeragePath) + param;
							String vipListPath = UrlConfig.urlForApiKey(APIKey.APIKey_GetVipList);
							String vipListUrl = UIUtils.addSigToUrl(vipListPath) + param;
							String leverPath = UrlConfig.urlForApiKey(APIKey.APIKey_Level_UserDetail);
							String levelUrl = UIUtils.addSigToUrl(leverPath) + param;
							String fortunePath = UrlConfig.urlForApiKey(APIKey.APIKey_Fortune_Detail);
							String fortuneUrl = UIUtils.addSigToUrl(fortunePath) + param;
							MultiWebViewActivity.launch(getContext(),
									new MultiWebViewActivity.WebPageInfo[]{
									new MultiWebViewActivity.WebPageInfo("VIP",vipUrl),
									new MultiWebViewActivity.WebPageInfo("贵族",peerageUrl),
									new MultiWebViewActivity.WebPageInfo("贵宾",vipListUrl),
									new MultiWebViewActivity.WebPageInfo("等级",levelUrl),
									new MultiWebViewActivity.WebPageInfo("财富",fortuneUrl),
							});
						}

						@Override
						public void onNegativeButtonClicked(int requestCode) {

						}
					});
				}else {
					Toaster.showLongAtCenter(getActivity(),
							ContextError.getErrorString(request.getErrno(), request.getErrObj()));
				}
			}

		});
		ULog.d("房间加副管问题", "   del:" + del);
		// No request is sent without a room, so neither callback runs.
		if (mRoom != null) {
			if (del) {
				mViceAdminRelation.delAdmin(user.mUid, mRoom.rid,isSuperVice);
			} else {
				mViceAdminRelation.addAdmin(user.mUid, mRoom.rid, isSuperVice);
			}
		}
	}

	private void addorDelSuperResult(APIKey apiKey, RequestObj request){
		switch (apiKey){
			case APIKey_Add_Vice_Admin:
				break;
		}
	}

	private void sendMultiDelMessage(String micId, String uid) {
		// Without a router the delete is dropped silently.
		if (mRouter == null) {
			return;
		}
		MicMessage delMsg = new MicMessage(MicMessage.MicType.MultiDelMic, mRoom);
		delMsg.mMicId = micId;
		delMsg.mUid = uid;
		mRouter.sendMessage(delMsg.getSocketMessage(), false);
	}

	private void refreshNum() {
		refreshData();
	}

	/**
	 * A null user returns before the relation object is created.
	 */
	private void addOrDelHostMic(final int type, final User user) {
		if (user == null) {
			return;
		}
		if (mHostMicRelation == null) {
			mHostMicRelation = new UserRelationship();
			mHostMicRelation.setListener(new SimpleRequestListener() {

				@Override
				public void onRequestFinished(RequestObj request) {
					super.onRequestFinished(request);
					switch (request.getAPIKey()) {
						case APIKey_Add_HostMic:
							Toaster.showLongAtCenter(getActivity(), "添加操作成功");
							break;
						case APIKey_Del_HostMic:
							Toaster.showLongAtCenter(getActivity(), "删除操作成功");
							break;
						case APIKEY_invite_guest_mic:
							Toaster.showLongAtCenter(getActivity(), getString(R.string.songtype_invited));
							break;
						case APIKEY_delete_guest_mic:
							Toaster.showLongAtCenter(getActivity(), "删除操作成功");
							break;
						default:
							break;
					}
				}

				@Override
				public void onRequestFailed(RequestObj request) {
					super.onRequestFailed(request);
					Toaster.showLongAtCenter(getActivity(),
							ContextError.getErrorString(request.getErrno(), request.getErrObj()));
				}

			});
		}
		// Ids 9 and 10 both toggle: the current state from RoomUtils.isHostMic decides between
		// delete and add, not the id. Nothing happens if the room does not support host mic.
		if (10 == type || 9 == type) {
			if (user == null) {
				return;
			}
			if (RoomUtils.isSupportHostMic(mRoom)) {
				if (RoomUtils.isHostMic(mRoom, user.mUid)) {
					mHostMicRelation.delHostMic(user.mUid, mRoom.rid);
				} else {
					mHostMicRelation.addHostMic(user.mUid, mRoom.rid);
				}
			}
		} else if (1000 == type) {
			// 邀请上麦
			mHostMicRelation.inviteGuestMic(user.mUid, mRoom);
		} else if (1001 == type) {
			// 取消邀请上麦
			mHostMicRelation.delVIPMic(getActivity(), user.mUid, mRoom.rid);
		}
	}

	private class AlertSelectedForMultiMicUser implements MMAlert.OnAlertSelectId {
		private User user = null;
		private List<Integer> mItemIds = null;

		public AlertSelectedForMultiMicUser(User user, List<Integer> ids) {
			super();
			this.user = user;
			this.mItemIds = ids;
		}

		private void deleteMultiMic() {
			ULog.d("SocketRouter", "deleteMultiMic user: " + user.mUid + "; micid: "
					+ user.mMicId);
			sendMultiDelMessage(user.mMicId, user.mUid);
		}

		/**
		 * Maps a tapped position to its stored id. For example, the labels [profile, video, audio,
		 * delete] have the ids [0, 2, 3, 1], so tapping position 3 gives 1, which is DelMultiReq.
		 * A negative position gives 0, and a position past the list is returned as it is.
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
			ULog.d(TAG, "onClick whichButton : "+ whichButton);
			int which = changeToId(whichButton);
			switch (which) {
			case DelMultiReq:
				deleteMultiMic();
				// Reloads the list right after the delete message is sent.
				refreshNum();
				break;
			case VideoConnect:
				doConnectMic(VIDEO_CONNECTMIC, user);
				break;
			case AudioConnect:
				doConnectMic(AUDIO_CONNECTMIC, user);
				break;
			case ViewUserInfo:
				showUserDialog(user);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Chooses layout, adapter setup, request kind and menus throughout the fragment.
	 */
	public enum UserListType {
		Watcher_List, Micer_List, Watcher_Friends_List, Micer_Friends_List, VIP_List, Multi_Micer_List,Peerage_List,Watcher_Admin;
	}

	/**
	 * Only RequestMic makes the multi-mic bottom button do anything.
	 */
	public enum ButtonType {
		RequestMic, None;
	}

	/**
	 * The cancel action is fixed when the menu is built in showPopItemClickForMic, so it matches
	 * the row's position and the caller's role at that moment.
	 */
	private class AlertSelected implements MMAlert.OnAlertSelectId {
		private User user = null;
		private MicMessage.CannelMicAction action = MicMessage.CannelMicAction.No;
		private List<Integer> mItemIds = null;

		public AlertSelected(User user, MicMessage.CannelMicAction action, List<Integer> ids) {
			super();
			this.user = user;
			this.action = action;
			this.mItemIds = ids;
		}

		/**
		 * Same mapping as in AlertSelectedForMultiMicUser.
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
			int which = changeToId(whichButton);
			switch (which) {
			case DeleteMic:
				downloadMic();
				break;
			case AdjustMic:
				adjustMic();
				break;
			case ViewUserInfo:
				showUserDialog(user);
				break;
			default:
				break;
			}
		}

		private void adjustMic() {
			MicMessage cannelMsg = new MicMessage(MicMessage.MicType.AdjustMic, mRoom);
			// The uid is filled in only for another user's entry; cancelling or pinning your own
			// entry sends just the mic id.
			if (!user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
				cannelMsg.mUid = user.mUid;
			}
			cannelMsg.mMicId = user.mMicId;
			mRouter.sendMessage(cannelMsg.getSocketMessage(), false);
		}

		private void downloadMic() {
			MicMessage cannelMsg = new MicMessage(MicMessage.MicType.CancelMic, mRoom);
			if (!user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
				cannelMsg.mUid = user.mUid;
			}
			cannelMsg.mMicId = user.mMicId;
			// A null action keeps the message's own default.
			if (action != null) {
				cannelMsg.mAction = action;
			}
			mRouter.sendMessage(cannelMsg.getSocketMessage(), false);
		}
	}

	private class AlertSelectedForUser implements MMAlert.OnAlertSelectId {
		private User user = null;
		private List<Integer> mItemIds = null;

		public AlertSelectedForUser(User user, List<Integer> ids) {
			super();
			this.user = user;
			this.mItemIds = ids;
		}


		/**
		 * Same position-to-id mapping as the other alert handlers.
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
		public void onClick(final int whichButton) {
			int which = changeToId(whichButton);
			switch (which) {
			case KickUser:
				// 踢出房间24小时
				((ILiveRoomActivity) getActivity()).kickOut(user, 86400L);
				break;
			case AddOrDelVice:
				boolean isDel = false;
				boolean isAdmin = false;//判断是否为副管
				// The room's vice list or the last relation result for this same user decides
				// between delete and add. The second covers a change made earlier in this session.
				if (mViceAdminRelation != null
						&& user.mUid.equals(mViceAdminRelation.dst_uid)) {
					isAdmin = mViceAdminRelation.isViceAdmin;
				}
				isDel = RoomUtils.isViceUser(mRoom, user.mUid) || isAdmin;

				addOrDelVice(isDel, user, false);
				break;
			case AddOrDelSuperVice:
				boolean isDels = false;
				boolean isSuper = false;//判断是否为超级管理员
				if (mViceAdminRelation != null
						&& user.mUid.equals(mViceAdminRelation.dst_uid)) {
					isSuper = mViceAdminRelation.isSuperAdmin;
				}
				// Same rule for super admin, using RoomUtils.isSuperAdmin and the relation's
				// isSuperAdmin flag.
				isDels = RoomUtils.isSuperAdmin(mRoom, user.mUid) || isSuper;

				addOrDelVice(isDels, user, true);
				break;
			case ShieldOrUnShield:
				// Muting is stored per user under the mask key. Unmuting removes the key rather
				// than saving false.
				boolean isReg = PreferencesUtils.loadPrefBoolean(getActivity(), PreferencesUtils.getMaskKey(user.mUid), false);
				if (isReg) {
					PreferencesUtils.removePref(getActivity(), (PreferencesUtils.getMaskKey(user.mUid)));
				}else {
					PreferencesUtils.savePrefBoolean(getActivity(), PreferencesUtils.getMaskKey(user.mUid), true);
				}
				break;
			case 9:
			case 10:
				// 添加/删除主播麦
				addOrDelHostMic(which, user);
				break;
			case 1000:
			case 1001:
				// 邀请/取消嘉宾麦
				addOrDelHostMic(which, user);
				// After an invite or cancel request, the fragment closes without waiting for the
				// result.
				KShareUtil.pop(SimpleUserListFragment.this, getFragmentManager());
				break;
			case ViewUserInfo:
				// The only path that passes isSelf as false; every other path uses the
				// one-argument overload, which passes true.
				showUserDialog(user, false);
				break;
			default:
				break;
			}
		}
	}

	public void setOnShowUserDialogLinstener(
			OnShowUserDialogLinstener onShowUserDialogLinstener) {
		// When set and the room is not Multi, showUserDialog hands users to this listener in place
		// of LiveDialogUtil.
		this.onShowUserDialogLinstener = onShowUserDialogLinstener;
	}

	private OnShowUserDialogLinstener onShowUserDialogLinstener;

	public interface OnShowUserDialogLinstener{
		void onShowUserDialog(User user, boolean isSelf);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The position is shifted by the adapter's offset before lookup, and the mic queue gets
		// the same shifted index.
		User user = (User) mUserAdapter.getItem(position - mUserAdapter.getOffset());
		switch (mType) {
			case Micer_List:
			case Micer_Friends_List:
				showPopItemClickForMic(user, position -
						mUserAdapter.getOffset());
				break;
			case Multi_Micer_List:
				showPopItemClickForMultiMicUser(user);
				break;
			case Peerage_List:
			case Watcher_List:
			case Watcher_Admin:
			case Watcher_Friends_List:
			case VIP_List:
				showPopItemClickForUser(user);
				break;
			default:
				break;
		}
	}

	@Override
	public void onUserIconClick(User user, int position){
		// Both groups of types open the same profile dialog; types with no case do nothing.
		switch (mType) {
			case Micer_List:
			case Micer_Friends_List:
			case Multi_Micer_List:
				showUserDialog(user);
				break;
			case Peerage_List:
			case Watcher_List:
			case Watcher_Admin:
			case Watcher_Friends_List:
			case VIP_List:
				showUserDialog(user);
				break;
			default:
				break;
		}
	}

	private void showPopItemClickForMultiMicUser(User user) {
		// Own row: the only option is deleting the request. Another user's row: the profile, plus
		// connect and delete when this client can connect mics, or just delete for admins and
		// VIPs.
		if (user != null && user.mUid != null) {
			List<String> items = new ArrayList<String>();
			List<Integer> iids = new ArrayList<Integer>();
			if (user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {// 自己
				items.add("删除请求");
				iids.add(1);
			} else {
				items.add("查看用户资料");
				iids.add(0);
				if (LiveRoomShareObject.getInstance().canDoConnectMic()) {
					items.add("视频连麦");
					iids.add(2);
					items.add("音频连麦");
					iids.add(3);
					items.add("删除请求");
					iids.add(1);
				}else if (RoomUtils.isAdminUser(mRoom,
						Session.getCurrentAccount().uid, false, false) ||
						RoomUtils.isVipUser(mRoom,Session.getCurrentAccount().uid)) {
					items.add("删除请求");
					iids.add(1);
				}
			}
			String[] itemArrays = new String[items.size()];
			itemArrays = items.toArray(itemArrays);
			// When the only option is the profile, it opens straight away with no menu.
			if (itemArrays.length == 1 && "查看用户资料".equalsIgnoreCase(itemArrays[0])) {
				showUserDialog(user);
			} else {
				MMAlert.showAlertListView(getActivity(), getResources().getString(R.string.please_select),
						itemArrays, null, true, new AlertSelectedForMultiMicUser(user, iids));
			}

		}
	}

	private void showPopItemClickForUser(User user) {
		if (user != null && user.mUid != null) {
			List<String> items = new ArrayList<String>();
			List<Integer> iids = new ArrayList<Integer>();

			// Host-mic editing needs room support and either admin rights or already being a host
			// mic.
			boolean canEditHostMic = (RoomUtils.isSupportHostMic(mRoom) && (RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid, false, true) || RoomUtils.isHostMic(mRoom, Session.getCurrentAccount().uid)));

			// Tapping your own row without host-mic rights opens nothing.
			if(canEditHostMic == false && user.mUid != null && user.mUid.equals(Session.getCurrentAccount().uid)){
				return;
			}

			if (!user.mUid.equals(Session.getCurrentAccount().uid)) {
				items.add("查看用户资料");
				iids.add(0);
			}

			if (canEditHostMic) {
				if (RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid, false, true)) {
					if (RoomUtils.isHostMic(mRoom, user.mUid)) {
						items.add(getString(R.string.del_hostmic));
						iids.add(10);
					} else {
						items.add(getString(R.string.add_hostmic));
						iids.add(9);
					}
				} else if(user.mUid.equals(Session.getCurrentAccount().uid)) {
					if (RoomUtils.isHostMic(mRoom, user.mUid)) {
						items.add(getString(R.string.del_hostmic));
						iids.add(10);
					} else {
						items.add(getString(R.string.add_hostmic));
						iids.add(9);
					}
				}
			}

			boolean canHostVipMic = RoomUtils.isSupportGuestMic(mRoom);
			if (canHostVipMic && !TextUtils.equals(Session.getCurrentAccount().uid, user.mUid)) {
				if (RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid, false, true)) {
					if (RoomUtils.isVipMic(mRoom, user.mUid)) {
						items.add(getString(R.string.del_vipmic));
						iids.add(1001);
					} else {
						items.add(getString(R.string.add_vipmic));
						iids.add(1000);
					}
				} else if(user.mUid.equals(Session.getCurrentAccount().uid)) {
					if (RoomUtils.isVipMic(mRoom, user.mUid)) {
						items.add(getString(R.string.del_vipmic));
						iids.add(1001);
					} else {
						items.add(getString(R.string.add_vipmic));
						iids.add(1000);
					}
				}
			}


			if (!user.mUid.equals(Session.getCurrentAccount().uid)) {// 非自己

				boolean isMask = PreferencesUtils.loadPrefBoolean(getActivity(), PreferencesUtils.getMaskKey(user.mUid), false);
				// Kicking is allowed by any of three RoomUtils checks, each pairing the caller's
				// role with a limit on the target's role. When none passes, a mute or unmute
				// option is offered instead, labelled from the stored mask state.
				boolean bCanKick = RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid) && !RoomUtils.isAdminUser(mRoom, user.mUid, true);
				bCanKick = bCanKick || RoomUtils.isSuperAdmin(mRoom, Session.getCurrentAccount().uid) && !RoomUtils.isAdminUser(mRoom, user.mUid, false, true);
				bCanKick = bCanKick || RoomUtils.isViceUser(mRoom, Session.getCurrentAccount().uid) && !RoomUtils.isAdminUser(mRoom, user.mUid, false, false);
				if (bCanKick) {
					items.add("踢出房间24小时");
					iids.add(KickUser);
				} else {
					if (isMask) {
						items.add("解除屏蔽");
					}else {
						items.add("屏蔽他的发言");
					}
					iids.add(ShieldOrUnShield);
				}


				// For a super-admin target, the caller gets both remove super vice and add vice;
				// for a target that is not an admin, only add super vice.
				if (RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid)) {// 房主权限
					if (RoomUtils.isSuperAdmin(mRoom, user.mUid)){
						items.add(getString(R.string.del_super_vice));
						iids.add(AddOrDelSuperVice);
						items.add(getString(R.string.add_vice));
						iids.add(AddOrDelVice);
					}else if(!RoomUtils.isAdminUser(mRoom, user.mUid)){
						items.add(getString(R.string.add_super_vice));
						iids.add(AddOrDelSuperVice);
					}
				}

				RoomUtil.OperationType type = RoomUtil.getOperationType(Session
						.getCurrentAccount().uid, user.mUid);
				// The vice label depends on whether the target is vice already, or else on the
				// OperationType worked out from the two uids.
				if (RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid, false, true)) {
					if (RoomUtils.isViceUser(mRoom, user.mUid)) {
						items.add(getString(R.string.del_vice));
					} else if (type == RoomUtil.OperationType.Owner_Vip
							|| type == RoomUtil.OperationType.Owner_User
							|| type == RoomUtil.OperationType.SuperAdmin_Vip
							|| type == RoomUtil.OperationType.SuperAdmin_User ) { // 被点击的用户不是副管时，提示添加副管
						items.add(getString(R.string.add_vice));
					}
					iids.add(AddOrDelVice);
				}
			}
			String[] itemArrays = new String[items.size()];
			itemArrays = items.toArray(itemArrays);
			// As in the other menus, a single profile option skips the menu.
			if (itemArrays.length == 1 && "查看用户资料".equalsIgnoreCase(itemArrays[0])) {
				showUserDialog(user);
			} else {
				MMAlert.showAlertListView(getActivity(), getResources().getString(R.string.please_select),
						itemArrays, null, true, new AlertSelectedForUser(user, iids));
			}
		}
	}

	private void showPopItemClickForMic(User user, int index) {
		if (user == null) {
			return;
		}

		// Stays No unless a removal option is added below.
		MicMessage.CannelMicAction action = MicMessage.CannelMicAction.No;
		List<String> items = new ArrayList<String>();
		List<Integer> iids = new ArrayList<Integer>();

		// 管理员或贵宾可将排麦用户置顶
		if ((RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid, false) || RoomUtils.isVipUser(mRoom, Session.getCurrentAccount().uid))
				&& index != 0 && index != 1 && !user.mIsMultiMic) {
			// 置顶
			items.add("置顶");
			iids.add(AdjustMic);

		}

		if (user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {// 自己
			// Index 0 or a multi-mic entry counts as on the mic, which gives the OnLine action;
			// any later row counts as queued, which gives OnList. The label depends on isLongMic.
			if (index == 0 || user.mIsMultiMic) {
				if (mRoom != null && mRoom.isLongMic()) {
					items.add("下麦");
				} else {
					items.add("切歌");
				}
				iids.add(DeleteMic);
				action = MicMessage.CannelMicAction.OnLine;
			} else {
				if (mRoom != null && mRoom.isLongMic()) {
					items.add("取消排麦");
				} else {
					items.add("删除点歌");
				}
				iids.add(DeleteMic);
				action = MicMessage.CannelMicAction.OnList;
			}
		} else {
			items.add("查看用户资料");
			iids.add(0);
			if (RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid, false) || RoomUtils.isVipUser(mRoom, Session.getCurrentAccount().uid)) {// 房主/管理员/贵宾权限
				if (index == 0 || user.mIsMultiMic) {
					if (mRoom != null && mRoom.isLongMic()) {
						items.add("下麦");
					} else {
						items.add("切歌");
					}
					iids.add(DeleteMic);
					action = MicMessage.CannelMicAction.OnLineByAdmin;
				} else {
					if (mRoom != null && mRoom.isLongMic()) {
						items.add("取消排麦");
					} else {
						items.add("删除点歌");
					}
					iids.add(DeleteMic);
					action = MicMessage.CannelMicAction.OnListByAdmin;
				}
			} else if (LiveRoomShareObject.getInstance().canDoConnectMic()
					&& user.mIsMultiMic
					&& !RoomHCInfo.get().isHC()) {
				if (mRoom != null && mRoom.isLongMic()) {
					items.add("下麦");
				} else {
					items.add("切歌");
				}
				iids.add(DeleteMic);
				action = MicMessage.CannelMicAction.OnListByAdmin;
			}

		}

		String[] itemArrays = new String[items.size()];
		itemArrays = items.toArray(itemArrays);
		if (itemArrays.length == 1 && "查看用户资料".equalsIgnoreCase(itemArrays[0])) {
			showUserDialog(user);
		} else {
			MMAlert.showAlertListView(getActivity(), getResources().getString(R.string.please_select),
					itemArrays, null, true, new AlertSelected(user, action, iids));
		}
	}

	private void showUserDialog(User user) {
		// Passes isSelf as true.
		showUserDialog(user, true);
	}

	private void showUserDialog(User user, boolean isSelf) {
		ULog.d(TAG, "show user dialog");
		if(user == null){
			return;
		}
		// Multi-class rooms post a MicEvent with code 5 on EventBus. Other rooms use the listener
		// if one is set, or else LiveDialogUtil. No branch shows a dialog for the current account.
		if(mRoom.getRoomClass() == Room.RoomClass.Multi){
			if(user.mUid != null && user.mUid.equals(Session.getCurrentAccount().uid)){
				return;
			}
			EventBus.getDefault().post(
					new MicEvent(5, user));
		}else {
			if (onShowUserDialogLinstener != null) {
				if(user.mUid != null && user.mUid.equals(Session.getCurrentAccount().uid)){
					return;
				}
				onShowUserDialogLinstener.onShowUserDialog(user, isSelf);
			}else {
				if(user.mUid != null && user.mUid.equals(Session.getCurrentAccount().uid)){
					return;
				}
				LiveDialogUtil.showUserDialog(getActivity(), user, mRoom, isLightTheme);
			}
		}
	}

	@Override
	public void onUserProcessClick(User user, int position) {
		// Unlike onItemClick, the position is passed on without subtracting the adapter offset.
		switch (mType) {
			case Micer_List:
			case Micer_Friends_List:
				showPopItemClickForMic(user, position);
				break;
			case Multi_Micer_List:
				showPopItemClickForMultiMicUser(user);
				break;
			case Peerage_List:
			case Watcher_List:
			case Watcher_Admin:
			case Watcher_Friends_List:
			case VIP_List:
				showPopItemClickForUser(user);
				break;
			default:
				break;
		}
	}

	@Override
	public void onSendMessageClick(User user, int position) {
		// Ignores users without a uid and the current account. An anonymous session gets the login
		// prompt, and otherwise a ChatEvent with code 4 is posted on EventBus.
		if(user == null || user.mUid == null){
			return;
		}
		if(user.mUid.equals(Session.getCurrentAccount().uid)){
			return;
		}
		if(Session.getCurrentAccount().isAnonymous()){
			KShareUtil.tipLoginDialog(getActivity());
			return;
		}
		ChatEvent msg = new ChatEvent(4, user);
		EventBus.getDefault().post(msg);
	}

	private void doConnectMic(int type, User user) {
		// Invites the target uid with the chosen media. An ILiveRoomActivity host sends the
		// message itself; otherwise it is posted on EventBus. The fragment then closes.
		MicMessage message = new MicMessage(MicMessage.MicType.MultiInviteMic, mRoom);
		message.mUid = user.mUid;
		switch (type) {
		case VIDEO_CONNECTMIC:
			message.mMedia = "V";
			break;
		case AUDIO_CONNECTMIC:
			message.mMedia = "audio";
			break;
		}
		if (getActivity() instanceof ILiveRoomActivity) {
			((ILiveRoomActivity) getActivity()).sendSocketMessage(message);
		} else {
			EventBus.getDefault().post(message);
		}
		onBackPressed();
	}

	public void showConnectMicPopup(final User user) {
		if (getActivity() == null) {
			return;
		}
		// Uses the same layout as the picker in reqMicClick, but full-screen and with connect-mic
		// labels. Each choice calls doConnectMic, and the close button only dismisses.
		final Dialog dialog = new Dialog(getActivity(), R.style.Dialog_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (dialog.getWindow() != null)
			dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		LayoutInflater mInflater = LayoutInflater.from(getActivity());
		View view = mInflater.inflate(R.layout.layout_record_type, null);
		dialog.setContentView(view);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.setCanceledOnTouchOutside(true);

		if (dialog.isShowing()) {
			dialog.cancel();
		} else {
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
					switch (v.getId()) {
					case R.id.btn_video_on_mic:
						doConnectMic(VIDEO_CONNECTMIC, user);
						break;
					case R.id.btn_audio_on_mic:
						doConnectMic(AUDIO_CONNECTMIC, user);
						break;
					}
				}
			};

			view.findViewById(R.id.btn_video_on_mic).setOnClickListener(listener);
			((TextView) view.findViewById(R.id.btn_video_on_mic))
					.setText(R.string.video_connectmic);
			view.findViewById(R.id.btn_audio_on_mic).setOnClickListener(listener);
			((TextView) view.findViewById(R.id.btn_audio_on_mic))
					.setText(R.string.audio_connectmic);
			view.findViewById(R.id.btn_record_close).setOnClickListener(listener);

			dialog.show();
		}
	}

	@Override
	public void onConnectMicClick(View view, User user, int position) {
		// Only the multi-mic request list reacts to the connect button.
		switch (mType) {
		case Multi_Micer_List:
			showConnectMicPopup(user);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onBackPressed() {
		// Pops this fragment and returns true, so a back press never goes further.
		KShareUtil.pop(this, getFragmentManager());
		return true;
	}
}
