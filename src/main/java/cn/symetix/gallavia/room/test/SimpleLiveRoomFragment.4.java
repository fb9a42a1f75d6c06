package cn.symetix.gallavia.room.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.gallavia.blackbeauty.room.game.fans.views.RoomFloatGameViewContainer;
import cn.symetix.gallavia.widget.TabPageIndicator;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.KeyBoardPhizFragment;
import cn.symetix.gallavia.input.input.RoomInputFragment;
import cn.symetix.gallavia.input.phiz.game.RoomGameHelper;
import cn.symetix.gallavia.room.PrivateSessionFragment;
import cn.symetix.gallavia.room.SessionFragmentAdapter;
import cn.symetix.gallavia.room.TableUserListFragment;
import cn.symetix.gallavia.room.farmily.FamilyMemberListFragment;
import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.RoomGamePhizMessage;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.roomlist.LiveRoomListActivity;
import cn.symetix.gallavia.room.test.roomlist.PublicItemsListView;
import cn.symetix.gallavia.room.widget.FloatActivitiesViewContainer;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.umeng.LoginRecoder;
import cn.symetix.gallavia.utils.FFMPEGWrapper;
import cn.symetix.gallavia.utils.NotificationUtils;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftList;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.AudioNode;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;
import java.util.List;

public class SimpleLiveRoomFragment extends BaseRoomFragment implements View.OnClickListener,ISimpleDialogListener{
	
	private RoomInputFragment inputFragment;
	private RoomGameHelper gameHelper ;
	private boolean inputInit ;
	public SessionFragmentAdapter mAdapter;
	private ViewPager mPager;
	private TabPageIndicator tabPageIndicator;
	private TableUserListFragment tableUserListFragment;
	private LiveObjectController mLiveObjectController = null;
	public LiveController mController = null;
	private LiveGameController mGameController = null;
	public Club mGetRelation = null;
	private List<ArrayListAdapter<BaseMessage>> liveMessageAdapters = new ArrayList<>();
	private Rtmp.RtmpUrls mAudRtmpUrl = null;
	public int mGiftNumTip = 0;
	private User mSendMessageUser = null;
	private boolean mSecret = false;
	/**
	 * 输入框
	 */
	private void showInput(){
		if(inputFragment != null){
			inputFragment.setSendToUser(mSendMessageUser);
			inputFragment.setPrivate(mSecret);
			inputFragment.refreshUi();
			if(inputFragment.isVisible()){
				inputFragment.showKeyBoard();
				inputFragment.restoreDraft();
			}else{
				inputFragment.show();
			}
			floatGameViewContainer.hide();
			floatActivitiesViewContainer.hide();
		}
	}
	
	private void prepareInput(){
		// The input fragment is built only once. Until then inputFragment is null and showInput
		// does nothing.
		if(!inputInit){
			inputInit = true;
			inputFragment = RoomInputFragment.getInstance(
					getRoom(), mSendMessageUser, mSecret, LiveRoomShareObject.getInstance().mHanHua);
			// Game phiz is enabled only when game_enabled is exactly 1.
			inputFragment.setGamePhizEnabled(getRoom().game_enabled == 1 ? true : false);
			inputFragment.setOnCancelListener(this::onInputCancel);
			inputFragment.setRoomInputListener(this::onRoomInputSend);
			inputFragment.setBoardListener(new KeyBoardPhizFragment.BoardListener() {
				
				@Override
				public void onBoardHeightChange(int height) {
					View v_input_holder = findViewById(R.id.v_input_holder);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v_input_holder.getLayoutParams();
					
					if(!inputFragment.isClosed()){
						// The holder reserves the keyboard or panel height plus the fragment's
						// extra height, so the content sits above the input.
						params.height = height + inputFragment.getExtraHeight();
					}else{
						// When the input is closed and the holder is already 0 high, the layout is
						// left untouched to avoid a redundant relayout.
						if(params.height == 0){
							return;
						}
						params.height = 0;
					}
					v_input_holder.setLayoutParams(params);
				}
				
				@Override
				public void onBoardStatusChanged(KeyBoardPhizFragment.BoardStatus status) {
					if(status != KeyBoardPhizFragment.BoardStatus.NONE){
						inputFragment.setBlankEnable(true);
					}else {
						mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								floatGameViewContainer.show();
								floatActivitiesViewContainer.show();
							}
						}, 50);
					}
				}
			});
			inputFragment.prepare(getChildFragmentManager(), R.id.fl_input);
			gameHelper = new RoomGameHelper();
			gameHelper.setGameMsgCallBack(this::refreshGamePhizData);
			gameHelper.addObserver(this::onGameObserved);
			inputFragment.setRoomGamePhizData(gameHelper.getRoomGameMsg());
		}
	}

	final void onInputCancel(boolean isReal){
		if(!isReal){
			inputFragment.setBlankEnable(false);
		}else{
			showOrHideMessage(false);
		}
		mHandler.postDelayed(new Runnable() {
					
			@Override
			public void run() {
				floatGameViewContainer.show();
				floatActivitiesViewContainer.show();
			}
		}, 50);
	}
	
	final void onRoomInputSend(String msg, boolean isHanhua, boolean isGameMsg){
		if(isHanhua){
			doHanHua(msg);
		}else
		if(isGameMsg){
			sendGameMessage(msg);
		}else{
			sendMessage(msg);
		}
	}
	
	final void refreshGamePhizData(){
		inputFragment.refreshRoomGamePhizData();
	}
	
	final void onGameObserved(RoomGameHelper.GameInfo gameInfo){
		if(gameInfo.iText instanceof RoomGamePhizMessage){
			int currentItem = mPager.getCurrentItem();
			// Only pages 0 to 2 are refreshed here, because the adapter list is indexed directly
			// by pager page and only those pages are looked up.
			if (currentItem <= 2) {
				// 0,1,2
				liveMessageAdapters.get(currentItem).notifyDataSetChanged();
			}	
		}
					
	}
	
	public void closeInput(){
		if(inputFragment != null){
			inputFragment.closeInput();
		}
	}

	public RoomGameHelper getGameHelper() {
		return gameHelper;
	}
	
	private RoomFloatGameViewContainer floatGameViewContainer = null;
	private FloatActivitiesViewContainer floatActivitiesViewContainer = null;

	private void doHanHua(String msg) {
		// Only the first hanhua gift is used. A null or empty list sends nothing.
		if(LiveRoomShareObject.getInstance().mHanHua != null&& LiveRoomShareObject.getInstance().mHanHua.size()>0){
			sendGiftMessage(LiveRoomShareObject.getInstance().mHanHua.get(0), msg);
		}
	}
	
	private Gift mGift_HanHua = null;
	private String hanhuaMsg;
	private void sendGiftMessage(Gift mGift,String msg){
		if(mGift == null||getRoom() == null){
			return;
		}
		// Empty or whitespace-only text is rejected with a toast, and no dialog is shown.
		if(TextUtils.isEmpty(msg)||TextUtils.isEmpty(msg.trim())){
			KShareUtil.showToast(KShareApplication.getInstance(),
					R.string.empty_sms);
			return;
		}
		// The gift and text are kept in fields because the answer arrives later through the dialog
		// listener, keyed by request code 104.
		mGift_HanHua = mGift;
		hanhuaMsg = msg;
		MyDialogFragment dialog = (MyDialogFragment) MyDialogFragment
				.createBuilder(this.getActivity(), getChildFragmentManager())
				.setTitle(getResources().getString(R.string.tip)).setMessage(R.string.room_send_message_hanhua)
				.setNegativeButtonText(R.string.cancel)
				.setRequestCode(104)
				.setPositiveButtonText(R.string.ok).show();
		dialog.setISimpleDialogListener(this);
	}
	
	private Room mHanHuaRoomInfo = null;
	public void refreshHanHuaRoomInfo(){
		// The rid is copied on the first call only. Later calls reuse that rid.
		if(mHanHuaRoomInfo == null){
			mHanHuaRoomInfo = new Room();
			mHanHuaRoomInfo.setListener(new HanHuaRoomInfoListener());
			mHanHuaRoomInfo.rid = getRoom().rid;
		}
		mHanHuaRoomInfo.getRoomInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The laugh button plays its sound and then drops into the default branch, so it also runs
		// the anonymous/login check. Its id matches no inner case, so nothing is sent.
		case R.id.float_btn_laugh:
			mLiveObjectController.playThirdSound(FFMPEGWrapper.getLaughSound());
			// falls through to the login check
		default:
			if (KShareUtil.processAnonymous(getActivity())) {
				LoginRecoder.on_room_comment(getActivity(), false);
			} else {
				LoginRecoder.on_room_comment(getActivity(), true);
				switch (v.getId()) {
				case R.id.room_sendmessage_btn:
					// Page 1 sends privately to the current mic user. Sending is refused when
					// nobody is on mic or when the mic user is the current account.
					if (mPager.getCurrentItem() == 1) {
						if (LiveRoomShareObject.getInstance().mMicUser != null
								&& !LiveRoomShareObject.getInstance().mMicUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
							sendMessage(LiveRoomShareObject.getInstance().mMicUser, true);
						} else if(LiveRoomShareObject.getInstance().mMicUser == null) {
							Toaster.showLongAtCenter(getActivity(), "没有人在表演，请选择私聊对象");
						}else{
							Toaster.showLongAtCenter(getActivity(), "不能与自己私聊");
						}
					} else {
						sendMessage(null,false);
					}
					break;
				default:
					break;
				}
			}
			break;
		case R.id.room_farmily_btn:
			if(getActivity() instanceof ILiveRoomActivity){
				ILiveRoomActivity act = (ILiveRoomActivity) getActivity();
				if(act.getSimpleLiveRoomFragment() != null){
					KShareUtil.pushFromBottom(act.getSimpleLiveRoomFragment().getChildFragmentManager(), 
							FamilyMemberListFragment.newInstance(
									getRoom(), mGetRelation,FamilyMemberListFragment.UserListType.Farmily_Member_list,2), R.id.container);
				}
			}
			break;
		case R.id.room_hostmic_btn:
			// The tag must hold an Integer, or unboxing fails. It toggles between 2 and 3, and any
			// other value is ignored.
			int status = (Integer) v.getTag();
			switch (status) {
			case 2:
				setGetMicBtnStatus(3);
				setHostMicStatus(false);
				break;
			case 3:
				setGetMicBtnStatus(2);
				setHostMicStatus(true);
				break;
			}
			break;
		case R.id.room_viewers_btn:
			tableUserListFragment = new TableUserListFragment(getSocketRouter(),
					getRoom(), TableUserListFragment.UserListType.Watcher_List);
			FragmentTransaction fragmentTransaction = getChildFragmentManager()
					.beginTransaction();
			fragmentTransaction.add(tableUserListFragment, "TableUserListFragment");
			fragmentTransaction.commitAllowingStateLoss();
			break;
		case R.id.room_share_btn:
			OnekeyShare share = new OnekeyShare(getRoom(),this.getActivity());
			share.show();
			break;
		case R.id.room_gift_record_btn:
			PrivateSessionFragment fragment = PrivateSessionFragment.newInstance(1);
			fragment.mId = 3;
			fragment.hasKongbai = false;
			// The record page is given the same adapter object as index 2, so it shows the
			// messages already collected there.
			fragment.setAdapter(liveMessageAdapters.get(2));
			if(getActivity() instanceof ILiveRoomActivity){
				ILiveRoomActivity act = (ILiveRoomActivity) getActivity();
				if(act.getSimpleLiveRoomFragment() != null){
					KShareUtil.pushFromBottom(act.getSimpleLiveRoomFragment().getChildFragmentManager(), 
							fragment, R.id.container);
				}
			}
			cancleGiftTip();
			break;
		}
	}
	
	final void hideDiangeTip(){
		findViewById(R.id.room_diange_tip).setVisibility(View.GONE);
	}

	private void setListView() {
		Activity a = getActivity();
		// This only applies inside LiveRoomListActivity. Pages 0 and 1 use the private fragments,
		// and page 2 uses the user list.
		if (a != null && a instanceof LiveRoomListActivity) {
			int page = mPager.getCurrentItem();
			if (0 == page || 1 == page) {
				if (mAdapter.mPrivateFragment[page] != null) {
					ListView lv = mAdapter.mPrivateFragment[page].getListView();
					if (lv != null && lv instanceof PublicItemsListView) {
						ULog.d("lz99", "listview page " + page);
						LiveRoomListActivity act = (LiveRoomListActivity) a;
						act.recycler_view.setListView((PublicItemsListView) lv);
					}
				}
			} else if (2 == page) {
				if (mAdapter.mUserListFragment != null) {
					LiveRoomListActivity act = (LiveRoomListActivity) a;
					ULog.d("lz99", "listview page " + page);
					act.recycler_view.setListView(mAdapter.mUserListFragment.getListView(),false);
				}
			}
		}
	}
	
	private void toastTip(String toastText,long time){
		TextView tip = (TextView) this.findViewById(R.id.room_diange_tip);
		tip.setText(toastText);
		tip.setVisibility(View.VISIBLE);
		// Any pending hide is dropped first, so a new tip gets its full time and an earlier timer
		// cannot hide the newer text.
		mHandler.removeCallbacks(run);
		mHandler.postDelayed(run, time);
	}
	
	private Runnable run = new Runnable() {
		
		@Override
		public void run() {
			hideDiangeTip();
		}
	};
	
	public void cancleGiftTip(){
		mGiftNumTip = 0;
		// Clears the pending gift count and updates the red dot on tab 3.
		KShareUtil.setTip(-1, tabPageIndicator.getChildRedDot(3));
	}
	
	public void initGiftList(){
		if(getRoom() != null){
			GiftList mGifts = new GiftList(GiftList.GiftListType.GiftListGroup, getRoom().rid);
			mGifts.setListener(getGiftListener);
			mGifts.refresh();
		}
	}
	
	private void initGiftSound(GiftList list){
		if(list != null && list.mGiftList != null){
			for(Gift gift:list.mGiftList){
				if(gift != null && !TextUtils.isEmpty(gift.mSoundPath)){
					String cacheSound =  KShareUtil.getCacheFilePath(gift.mSoundPath, CommonUtil.getMessageDir());
					if(TextUtils.isEmpty(cacheSound)){
						KShareUtil.runAsyncTask(gift.mSoundPath, null, CommonUtil.getMessageDir());
					}
				}
			}
		}
	}
	
	public void addMessageToAdapter(int pos,LiveMessage message,boolean update){
		addMessageToAdapter(pos,message,update,false);
	}
	
	public void addMessageToAdapter(int pos,LiveMessage message,boolean update,boolean appendToHead){
		// An out-of-range pos, a missing adapter or a null message is ignored silently.
		if (liveMessageAdapters != null 
				&& pos >= 0 
				&& pos <liveMessageAdapters.size()
				&&liveMessageAdapters.get(pos) != null&&message != null){
			// A head insert refreshes the whole list. A tail insert goes through addItem with the
			// update flag.
			if(appendToHead){
				liveMessageAdapters.get(pos).getList().add(0, message);
				liveMessageAdapters.get(pos).notifyDataSetChanged();
			}else{
				liveMessageAdapters.get(pos).addItem(message,update);
			}
		}
	}
	
	private void downMic() {
		// Only this overload hides the filter layout.
		findViewById(R.id.layout_filter).setVisibility(View.GONE);
		downMic(false, null, null);
	}

	private void downMic(String mid) {
		downMic(false, null, null, mid);
	}

	final void downMic(boolean sendMessage, AudioNode.InterruptAction action,MicMessage.CannelMicAction cannelaction) {
		downMic(sendMessage, action, cannelaction, null);
	}

	private void downMic(boolean sendMessage, AudioNode.InterruptAction action,MicMessage.CannelMicAction cannelaction, String mid) {
		downMic(sendMessage, action, cannelaction, mid, false);
	}
	
	private void downMicMessage(AudioNode.InterruptAction action,MicMessage.CannelMicAction cannelaction, String mid, boolean isMulti) {
		MicMessage micMessage = null;
		// A multi cancel uses MultiCancelMic instead of CancelMic.
		if(isMulti){
			micMessage = new MicMessage(MicMessage.MicType.MultiCancelMic, getRoom());
		}else{
			micMessage = new MicMessage(MicMessage.MicType.CancelMic, getRoom());
		}
		
		// The mic id is set only when mid is non-empty.
		if (!TextUtils.isEmpty(mid)) {
			micMessage.mMicId = mid;
			ULog.d("SocketRouter", "download mic: " + micMessage.mMicId);
		}
		if (cannelaction != null) {
			micMessage.mAction = cannelaction;
		}
		// NET_Error is applied after cannelaction, so it overrides any cancel action passed in.
		if (action != null) {
			switch (action) {
			case NET_Error:
				micMessage.mAction = MicMessage.CannelMicAction.NetError;
				break;
			}
		}
		sendSocketMessage(micMessage);
	}

	private void downMic(boolean sendMessage, AudioNode.InterruptAction action,
			MicMessage.CannelMicAction cannelaction, String mid, boolean isMulti) {
		// The state is marked down-mic before any view or recorder is closed.
		LiveRoomShareObject.getInstance().liveRoomState = LiveRoomShareObject.LiveRoomState.downMicState;

		setMultiReqNum(0);
		
		if (mGameController != null) {
			mGameController.dismiss();
		}
		
		if (mController != null) {
			mController.closeView();
			mController.setSongStudio(null);
		}
		
		User mic = (mLiveObjectController == null ? null : mLiveObjectController
				.closeRecorder());
		boolean isHostMicDown = false;
		// If the recorder user is the room's host micer, the BM and the room game event are left
		// in place. Otherwise both are torn down.
		if (mic != null && getRoom().hostMicer != null
				&& !TextUtils.isEmpty(mic.mUid)
				&& mic.mUid.equals(getRoom().hostMicer.mUid)) {
			isHostMicDown = true;
		}
		
		if(!isHostMicDown){
			if(canShowBM()){
				removeBM();
			}
			changeRoomGameEvent(false);
		}
		
		showOrHideLaugh(false, null);
		
		LiveObject liveobj = (mLiveObjectController == null ? null
				: mLiveObjectController
						.getLiveObject(LiveObjectController.LiveObjectIndex.Primary));
		// The controller type follows the primary live object: video or audio play while it is
		// still running, otherwise None with the player info cleared.
		if (mController != null) {
			if (liveobj != null && liveobj.isRunning()) {
				if (liveobj.isVideo()) {
					mController
							.setControllerType(LiveController.LiveControllerType.VideoPlay);
				} else {
					mController
							.setControllerType(LiveController.LiveControllerType.AudioPlay);
				}
			} else {
				mController.setControllerType(LiveController.LiveControllerType.None);
				showPlayerInfo(null, false);
			}
			mController.showRoomInfo(getRoom());
		}

		stopHeartBeat();

		// A cancel-mic message goes out only when sendMessage is true and there is an id to
		// cancel, either an explicit mid or the user returned by closeRecorder. If mid is empty
		// and no recorder user exists, nothing is sent.
		if ((!TextUtils.isEmpty(mid) || mic != null) && sendMessage) {
			if (mic != null && liveobj != null && liveobj.isPlayer()) {
				// Before the cancel is sent, a playing primary object has its buffer time set to
				// -1 and its URL reset to mAudRtmpUrl.
				liveobj.setPlayBufferTime(-1);
				liveobj.resetUrlObject(mAudRtmpUrl);
			}
			String micid = mid;
			if (mic != null) {
				micid = mic.mMicId;
			}
			// An explicit mid always wins over the recorder user's mMicId, even when both are
			// present.
			if (!TextUtils.isEmpty(mid)) {
				micid = mid;
			}
			downMicMessage(action,cannelaction,micid,isMulti);
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// This runs 1000 ms later, when the fragment may already be detached, so the
					// activity and isAdded are checked again first.
					if(getActivity() != null && !getActivity().isFinishing() && isAdded())
						NotificationUtils.cancelNotifcation(getActivity());
				}
			}, 1000);
			refreshGiftDialogMicUsers();
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 0x100:
				
				backToCurrentActivity();
				break;
			case 0x200:
				if(!isFinishing()) {
					if(mController != null) {
						mController.updateBitrate();
					}
					// The 0x200 message re-posts itself every 2000 ms until the activity is
					// finishing. Each extra send starts another loop running alongside the first.
					mHandler.sendEmptyMessageDelayed(0x200, 2000);
				}
				break;
			case 0x300:
				onEncodeFinish();
				break;
			}
		}
	};
	
	private void backToCurrentActivity(){
		if(getActivity() != null){
			KShareUtil.backToFragmentActivityUI((BaseFragmentActivity) getActivity(), 1000);
		}
	}

	

}
