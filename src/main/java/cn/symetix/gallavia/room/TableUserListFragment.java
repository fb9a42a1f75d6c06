/*
 * Shows a room's user lists in a full-width dialog whose ViewPager pages are built on demand by an
 * inner adapter: user-list pages for several categories, then one or two web pages whose URLs
 * carry the room id and current uid. The tab labels chosen in the three-argument constructor fix
 * the page count, and the tab indicator widens only the last tab. Selecting a page reloads it.
 * Taps on users in the list pages come back through a listener into showUserDialog, which either
 * offers host-mic and guest-mic actions in a selection menu or opens the user's info dialog. The
 * fragment registers with EventBus when its view is built and unregisters in onDestroy; in
 * between, chat and mic events can close it or add a user-info dialog.
 */
package cn.symetix.gallavia.room;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import barlibrary.ImmersionBar;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.agora.event.ChatEvent;
import cn.symetix.gallavia.room.agora.event.MicEvent;
import cn.symetix.gallavia.room.agora.ui.dialog.UserInfoDialog;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.ui.SimpleWebRefreshFragment;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.SimpleWebViewFragment;
import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.utils.RelationUtils;
import cn.symetix.gallavia.widget.TabPageIndicator;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TableUserListFragment extends DialogFragment implements View.OnClickListener {

	public static final String TAG = "TableUserListFragment";

	/**
	 * Request code for the view-profile item; it must differ from the mic codes 9, 10, 1000 and
	 * 1001 and the cancel code 100 handled in showUserDialog's menu listener.
	 */
	private static final int TYPE_SHOW_DIALOG = 1;
	private SocketRouter mRouter = null;
	private Room mRoom = null;
	/**
	 * Only picks the title text in initView; Micer_List is the value left by the no-arg
	 * constructor.
	 */
	public UserListType mType = UserListType.Micer_List;
	private UsersFragmentAdapter mAdapter;
	private TextView mTitle;
	private ViewPager mPager;
	/**
	 * Menu dialog returned by DialogManager for mic actions; set back to null when an item is
	 * chosen or the menu is cancelled.
	 */
	private Dialog mHostMicDialog;

	private TableUserListListener mTableUserListListener;
	/**
	 * Lets the host follow the view's lifetime: onShow fires at the end of onCreateView and
	 * onDismiss in onDestroyView.
	 */
	public interface TableUserListListener {

		void onShow();
		void onDismiss();

	}
	public void setmTableUserListListener(TableUserListListener tableSheetListener) {
		this.mTableUserListListener = tableSheetListener;
	}

	/**
	 * Handed to the user-list pages; in this class only updateTitle has an effect, replacing the
	 * dialog title text.
	 */
	public interface TitleUpdateListener {
		void updateNum(int ac, SimpleUserListFragment.UserListType type);
		void updateTitle(String title);
	}

	public static enum UserListType {
		Watcher_List, Micer_List
	}

	public TableUserListFragment() {
		isBeRecovered = true;
	}

	/**
	 * Keeps the router and room that the adapter passes to every list page, and builds the tab
	 * labels: six when isZhuBoFullLiveRoom is true, seven otherwise. The seventh label is what
	 * exposes the web page at adapter position 6. isBeRecovered stays false on this path.
	 */
	public TableUserListFragment(SocketRouter router, Room room, UserListType type) {
		mRouter = router;
		this.mRoom = room;
		this.mType = type;
		String[] content=null;
		if(LiveRoomShareObject.getInstance().isZhuBoFullLiveRoom()){
			content = new String[] {" 贵宾 ", " 贵族 ", " 管理 ", " 全部 ", " 好友 " , " 富豪榜 "};
		}else{
			content = new String[] {" 贵宾 ", " 贵族 ", " 管理 ", " 全部 ", " 好友 ", " 富豪榜 ", " 人气榜 "};

		}
		CONTENT=content;
	}

	protected ImmersionBar mImmersionBar;
	/**
	 * Does nothing unless a dialog exists; status-bar icons are made dark when the light theme is
	 * active.
	 */
	protected void initImmersionBar() {

		if (getDialog() != null) {
			mImmersionBar = ImmersionBar.with(getActivity(), this);
			mImmersionBar.statusBarDarkFont(ThemeUtils.getInstance().isLightTheme());
			mImmersionBar.init();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Any exception from the status-bar setup is swallowed, so the view still appears.
		try {
			initImmersionBar();
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window is later stretched to the screen width in onStart.
		setStyle(DialogFragment.STYLE_NORMAL, R.style.BaseDialogFragment);
	}

	// set only by the no-arg constructor, which the system uses when restoring the fragment
	private boolean isBeRecovered;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A restored instance has no router, room or tab labels, and with CONTENT still null
		// getCount would fail. So the host activity is finished and no view is built.
		if(isBeRecovered&&getActivity()!=null){
			getActivity().finish();
			return null;
		}
		ViewGroup group = (ViewGroup) inflater.inflate(R.layout.frag_table_roomuser_list_v3, null);
		// Subscribes onChatEvent and onMicEvent; the matching unregister is in onDestroy.
		EventBus.getDefault().register(this);
		initData();
		initView(group);
		viewGroup = group;
		if (mTableUserListListener != null) {
			mTableUserListListener.onShow();
		}
		return group;
	}

	/**
	 * Tab labels. Their count is the page count, and the last one sizes the last tab.
	 */
	private String[] CONTENT = null;

	private ViewGroup viewGroup;

	private void initView(ViewGroup group) {
		mTitle = (TextView)group.findViewById(R.id.old_title_center);
		mTitle.setOnClickListener(this);
		// Only the title text depends on mType; both types get the same pages.
		switch (mType) {
		case Micer_List:
			mTitle.setText(R.string.room_mics_title);
			break;
		case Watcher_List:
			mTitle.setText(R.string.room_users_title);
			break;
		}

		group.findViewById(R.id.old_title_back_btn).setOnClickListener(this);
		// Uses the child fragment manager so the pages belong to this dialog rather than to the
		// activity.
		mAdapter = new UsersFragmentAdapter(getChildFragmentManager());


		mPager = (ViewPager)group.findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// getItem returns the page cached in the adapter's field, creating it if needed,
				// and that page is then told to reload its data.
				Fragment fragment = mAdapter.getItem(position);
				if (fragment instanceof SimpleUserListFragment) {
					((SimpleUserListFragment) fragment).refreshData();
				} else if (fragment instanceof SimpleWebViewFragment) {
					((SimpleWebViewFragment) fragment).refreshData();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		TabPageIndicator indicator = (TabPageIndicator)group.findViewById(R.id.indicator);
		indicator.setTabWidthCalculator(new TabPageIndicator.TabWidthCalculator() {
			@Override
			public int onCalc(int viewWidth, TextView tabView, int position, int maxCount) {
				// Every tab takes a fifth of the indicator width except the last. The last gets
				// its own text width plus the room the first label leaves inside a fifth. Example:
				// viewWidth 1000 gives 200 per tab; if the first label measures 120 px and the
				// last 180 px, the last tab is 180 + (200 − 120) = 260.
				if (position == maxCount - 1){
					TextPaint mTextPaint = new TextPaint();
					// Measures at 16 dp converted to pixels, so the widths scale with screen
					// density.
					mTextPaint.setTextSize(getResources().getDisplayMetrics().density * 16);
					int lastWidth = (int) mTextPaint.measureText(CONTENT[position]);
					int defaultWidth = (int) mTextPaint.measureText(CONTENT[0]);

					return lastWidth + ((viewWidth / 5) - defaultWidth);
				} else {
					return viewWidth / 5;
				}
			}
		});
		// 3 is the adapter position that builds the Watcher_List page.
		indicator.setViewPager(mPager, 3);
	}

	@Override
	public void onClick(View v) {
		// The title is also registered as a click target, but only the back button does anything:
		// it dismisses the dialog.
		if(v.getId() == R.id.old_title_back_btn){
			this.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The router, room and adapter references are cleared after unregistering.
		EventBus.getDefault().unregister(this);
		this.mRouter = null;
		this.mRoom = null;
		this.mAdapter = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// onDismiss here pairs with onShow in onCreateView. The ImmersionBar instance gets the
		// inverse of the light-theme flag via switchBarDark before it is destroyed.
		if (mTableUserListListener != null) {
			mTableUserListListener.onDismiss();
		}
		if (mImmersionBar != null) {
			mImmersionBar.switchBarDark(!ThemeUtils.getInstance().isLightTheme());
			mImmersionBar.destroy();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void initData() {
	}

	/**
	 * Creates each page on its first request and keeps it in a field, so every later call returns
	 * the same instance. Positions 0–4 are the VIP_List, Peerage_List, Watcher_Admin, Watcher_List
	 * and Watcher_Friends_List pages; 5 and 6 are web pages.
	 */
	class UsersFragmentAdapter extends FragmentPagerAdapter {
		public static final String TAG = "UsersFragmentAdapter";

		private SimpleUserListFragment listfragmentUsers = null;
		private SimpleUserListFragment listfragmentFriends = null;
		private SimpleUserListFragment listAdminFragment = null;
		private SimpleUserListFragment listfragmentVip = null;
		private SimpleUserListFragment listfragmentPeerage = null;
		private SimpleWebRefreshFragment simpleWebViewFragment = null;
		private SimpleWebRefreshFragment ren_qi_frag = null;

		public UsersFragmentAdapter(FragmentManager fm) {
			super(fm);
		}


		@Override
		public Fragment getItem(int position) {
			ULog.d(TAG, "getItem = "+position);
			switch(position)
			{
				case 0:
					if (this.listfragmentVip == null) {
						listfragmentVip = new SimpleUserListFragment(mRouter, mRoom, SimpleUserListFragment.UserListType.VIP_List, mUpdateTitleListener, false);
						listfragmentVip.setOnShowUserDialogLinstener(onShowUserDialogLinstener);
					}
					return listfragmentVip;
				case 1:
					if (listfragmentPeerage == null) {
						listfragmentPeerage = new SimpleUserListFragment(mRouter, mRoom, SimpleUserListFragment.UserListType.Peerage_List,mUpdateTitleListener,false);
						listfragmentPeerage.setOnShowUserDialogLinstener(onShowUserDialogLinstener);
					}
					return listfragmentPeerage;
				case 2:
					if(listAdminFragment == null){
						listAdminFragment = new SimpleUserListFragment(mRouter, mRoom, SimpleUserListFragment.UserListType.Watcher_Admin, mUpdateTitleListener,false);
						listAdminFragment.setOnShowUserDialogLinstener(onShowUserDialogLinstener);
					}
					return listAdminFragment;
				case 3:
					if (this.listfragmentUsers == null) {
						listfragmentUsers = new SimpleUserListFragment(mRouter, mRoom, SimpleUserListFragment.UserListType.Watcher_List, mUpdateTitleListener,false);
						listfragmentUsers.setOnShowUserDialogLinstener(onShowUserDialogLinstener);
					}
					return listfragmentUsers;
				case 4:
					if (listfragmentFriends == null) {
						// The friends page gets no title listener, so it cannot change the dialog
						// title.
						listfragmentFriends = new SimpleUserListFragment(mRouter, mRoom, SimpleUserListFragment.UserListType.Watcher_Friends_List, null,false);
						listfragmentFriends.setOnShowUserDialogLinstener(onShowUserDialogLinstener);
					}
					return listfragmentFriends;
				case 5:
					if (simpleWebViewFragment == null) {
						// Adds rid after "?" or "&", depending on whether the URL already contains
						// "?" past its first character. uid is appended only when a room exists
						// and the uid is non-empty. Example: base a/b with rid 5 and uid 7 becomes
						// a/b?rid=5&uid=7; with no room the base is used unchanged.
						String url = UrlConfig.urlForApiKey(APIKey.APIKey_Room_RoomGift);
						if(mRoom!=null) {
							if (url.indexOf("?") > 0) {
								url += "&rid=" + mRoom.rid;
							} else {
								url += "?rid=" + mRoom.rid;
							}
							if (!TextUtils.isEmpty(Session.getCurrentAccount().uid)) {
								url += "&uid=" + Session.getCurrentAccount().uid;
							}
						}
						SimpleWebView.SimpleWebViewParams params = new SimpleWebView.SimpleWebViewParams();
						params.url(url);
						params.showTitle(false);
						params.isSetBottomMargin(false);
						simpleWebViewFragment = SimpleWebRefreshFragment.newInstance(params);
					}
					return simpleWebViewFragment;
				case 6:
					if (ren_qi_frag == null) {
						// Same URL building as position 5, for a different API key.
						String url = UrlConfig.urlForApiKey(APIKey.APIKey_Room_Renqi);
						if(mRoom!=null) {
							if (url.indexOf("?") > 0) {
								url += "&rid=" + mRoom.rid;
							} else {
								url += "?rid=" + mRoom.rid;
							}
							if (!TextUtils.isEmpty(Session.getCurrentAccount().uid)) {
								url += "&uid=" + Session.getCurrentAccount().uid;
							}
						}
						SimpleWebView.SimpleWebViewParams params = new SimpleWebView.SimpleWebViewParams();
						params.url(url);
						params.showTitle(false);
						params.isSetBottomMargin(false);
						ren_qi_frag = SimpleWebRefreshFragment.newInstance(params);
					}
					return ren_qi_frag;
			}
			// Positions beyond 6 yield no page; getCount keeps the pager inside CONTENT's length.
			return null;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps any position inside the label array.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			// Six or seven pages, following the constructor's labels; with six, position 6 is
			// never requested.
			return CONTENT.length;
		}
	}

	private TitleUpdateListener mUpdateTitleListener = new TitleUpdateListener() {

		@Override
		public void updateTitle(String title) {
			if (mTitle != null) {
				mTitle.setText(title);
			}
		}

		@Override
		public void updateNum(int ac, SimpleUserListFragment.UserListType type) {

		}
	};

	/**
	 * Every list page reports user taps here, and they are routed to showUserDialog.
	 */
	private SimpleUserListFragment.OnShowUserDialogLinstener onShowUserDialogLinstener = new SimpleUserListFragment.OnShowUserDialogLinstener() {

		@Override
		public void onShowUserDialog(User user, boolean isMic) {
			showUserDialog(user, isMic);
		}
	};

	/**
	 * Tapping yourself shows nothing unless host mic is supported. The action menu is used only
	 * for mic entries in host-mic rooms. When that yields no actions, other users fall through to
	 * the plain info dialog.
	 */
	public void showUserDialog(User user, boolean mIsMic){
		if(user == null)
			return;

		boolean isMe = user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid);

		boolean isSupportHostmic = RoomUtils.isSupportHostMic(mRoom);

		if( isMe && !isSupportHostmic){
			return;
		}
		if(mIsMic && isSupportHostmic){
			List<DialogManager.ItemInfo> actions = new ArrayList<DialogManager.ItemInfo>();
			// Admins get a toggle: remove host mic (code 10) if the target already holds it,
			// otherwise add it (code 9).
			if(RoomUtils.isAdminUser(mRoom,Session.getCurrentAccount().uid, false, true)){

				if(RoomUtils.isHostMic(mRoom, user.mUid)){
					actions.add(new DialogManager.ItemInfo(getString(R.string.del_hostmic), 10, 0));
				}else{
					actions.add(new DialogManager.ItemInfo(getString(R.string.add_hostmic), 9, 0));
				}

				//如果房间有贵宾上麦且房间具有贵宾资格
				if(RoomUtils.isSupportGuestMic(mRoom) && !TextUtils.equals(Session.getCurrentAccount().uid, user.mUid)){
					// Guest-mic toggle: 1001 removes and 1000 adds, chosen by whether the target
					// is already a VIP mic.
					if(RoomUtils.isAdminUser(mRoom,Session.getCurrentAccount().uid, false, true)){
						//贵宾上麦用户，取消贵宾上麦 操作
						if(RoomUtils.isVipMic(mRoom, user.mUid)){
							actions.add(new DialogManager.ItemInfo(getString(R.string.del_vipmic), 1001, 0));
						} else { //添加
							actions.add(new DialogManager.ItemInfo(getString(R.string.add_vipmic), 1000, 0));
						}

					}
					else if(user.mUid.equals(Session.getCurrentAccount().uid))
					{
						if(RoomUtils.isVipMic(mRoom, user.mUid))
							actions.add(new DialogManager.ItemInfo(getString(R.string.del_vipmic), 1001, 0));
						else
							actions.add(new DialogManager.ItemInfo(getString(R.string.add_vipmic), 1000, 0));
					}
				}

				// Example: an admin taps another user's mic entry in a room with host mic but
				// without guest mic, and that user is not host mic. The menu shows add host mic
				// (9), view profile (1), then the null entry and cancel (100).
				if(!isMe){
					actions.add(new DialogManager.ItemInfo(getString(R.string.look_user_info), TYPE_SHOW_DIALOG, 0));
				}
			}else if (isMe) {
				// A non-admin tapping their own mic entry can only give up host mic, and only if
				// they hold it. Otherwise the list stays empty, and isMe also blocks the info
				// dialog below.
				if(RoomUtils.isHostMic(mRoom, user.mUid)){
					actions.add(new DialogManager.ItemInfo(getString(R.string.del_hostmic), 10, 0));
				}
			}

			if (actions.size() > 0) {
				// The menu needs an activity, so nothing is shown when the fragment is detached.
				if(getActivity() == null)
					return;

				// A null entry and then a cancel item with code 100 are appended after the built
				// actions.
				actions.add(null);
				actions.add(new DialogManager.ItemInfo(100,getString(R.string.cancel)));

				mHostMicDialog = DialogManager.showSelectGroupDialog(getActivity(), actions, 1, new DialogManager.OnClickListener() {

					@Override
					public void onItemClick(int requestCode, String value, DialogManager.ItemInfo data) {
						mHostMicDialog = null;
						// Guards against onDestroy having cleared the room before an item is
						// picked; code 100 matches no case below.
						if (mRoom == null) {
							return;
						}
						switch(requestCode){
							case TYPE_SHOW_DIALOG: {
								LiveDialogUtil.showUserDialog(getActivity(), user, mRoom,ThemeUtils.getInstance().isLightTheme());
							}
							break;
							// All four mic codes go to RelationUtils.addOrDelHostMic, which
							// receives the request code itself.
							case 9:
							case 10:
							case 1000:
							case 1001: {
								RelationUtils.addOrDelHostMic(requestCode, getActivity(), mRoom, user, mRoom.rid);
							}
						}
					}

					@Override
					public void onCancel() {
						mHostMicDialog = null;
					}
				}).dialog;
				return;
			}
		}
		// Reached for non-mic entries, for rooms without host mic, or when no actions were built.
		if(!isMe){
			LiveDialogUtil.showUserDialog(getActivity(), user, mRoom,ThemeUtils.getInstance().isLightTheme());
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		DisplayMetrics outMetrics = new DisplayMetrics();
		if (getActivity() == null)
			return;
		// Widens the dialog window to the full screen width while keeping its current height
		// attribute; skipped when there is no activity.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

		if (getDialog().getWindow() != null) {
			getDialog().getWindow().setLayout(outMetrics.widthPixels, getDialog().getWindow().getAttributes().height);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onChatEvent(ChatEvent event) {

		// Chat event type 3 closes the dialog.
		switch (event.type) {
			case 3: {
				this.dismiss();
				break;
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMicEvent(MicEvent event) {
		switch (event.type) {
			// For mic event type 4 in Multi rooms, adds a UserInfoDialog as a child of this
			// dialog. commitAllowingStateLoss avoids the exception a plain commit throws after
			// state is saved.
			case 4: {
				if (mRoom == null) {
					return;
				}
				Room.RoomClass m = mRoom.getRoomClass();
				if (m == Room.RoomClass.Multi) {
					FragmentTransaction trans = getChildFragmentManager().beginTransaction();
					trans.add(UserInfoDialog.newInstance(event.user, mRoom),UserInfoDialog.TAG);
					trans.commitAllowingStateLoss();
				}
				break;

			}
		}
	}
}
