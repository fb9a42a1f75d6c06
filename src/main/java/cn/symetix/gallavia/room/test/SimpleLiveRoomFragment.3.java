package cn.symetix.gallavia.room.test;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.input.RoomInputFragment;
import cn.symetix.gallavia.room.TableUserListFragment;
import cn.symetix.gallavia.room.agora.bean.RoomUserStatus;
import cn.symetix.gallavia.room.agora.listener.OnUserClickListener;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.ChatMessage;
import cn.symetix.gallavia.room.message.RoomGamePhizMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageController;
import cn.symetix.gallavia.room.savemic.SaveMicSelectFragment;
import cn.symetix.gallavia.widget.TurnRoomDialog;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.FastInputDataList;
import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RoomGameMsg;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SimpleLiveRoomFragment extends BaseRoomFragment implements
		View.OnClickListener, ISimpleDialogListener {
	private RoomInputFragment inputFragment;
	private ViewPager mPager;
	private LiveMessageController messageController;
	private String mSendGiftUid;
	private LiveObjectController mLiveObjectController = null;
	private int mMessageLayoutMarTop = 0;
	private LiveCenterGiftView mCenterGiftView = null;
	private SendGiftBottomDialog mSendGiftBottomDialog = null;
	private LiveGame.DataBox dataBox;

	private boolean hasShowTips = false;
	
	private User mSendMessageUser = null;
	private boolean mSecret = false;


	private TableUserListFragment tableUserListFragment;
	private SaveMicSelectFragment selectFragment;

	/**
	 * A null gid means no gift is preselected in the dialog.
	 */
	public static class SendGiftEvent {
		public String gid = null;

		public SendGiftEvent() {
			this.gid = null;
		}

		public SendGiftEvent(String gid) {
			this.gid = gid;
		}
	}

	private Dialog jumpRoomDialog;
	private ProgressLoadingDialog dialog;

	/**
	 * Status 1 shows the get-mic button. Any other status shows the host-mic button, with icon on
	 * for 2 and off for 3.
	 */
	private void setGetMicBtnStatus(int status) {
		findViewById(R.id.hostmic_tips).setVisibility(View.GONE);
		if (status == 1) {
			findViewById(R.id.room_getmic_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.room_hostmic_btn).setVisibility(View.GONE);
		} else {
			findViewById(R.id.room_getmic_btn).setVisibility(View.GONE);
			findViewById(R.id.room_hostmic_btn).setVisibility(View.VISIBLE);
			switch (status) {
			case 2:
				((ImageView) findViewById(R.id.room_hostmic_btn))
						.setImageResource(R.drawable.hostmic_on);
				break;

			case 3:
				if (!hasShowTips) {
					findViewById(R.id.hostmic_tips).setVisibility(View.VISIBLE);
					hasShowTips = true;
					// The tip appears only the first time status 3 is seen in this fragment, and
					// it hides itself after 5000 ms.
					mHandler.postDelayed(() -> {
						findViewById(R.id.hostmic_tips).setVisibility(View.GONE);
					}, 5000);
				}

				((ImageView) findViewById(R.id.room_hostmic_btn))
						.setImageResource(R.drawable.hostmic_off);
				break;
			default:
				break;
			}
			// The host-mic button keeps the last status as its tag.
			findViewById(R.id.room_hostmic_btn).setTag(status);
		}
	}

	private void setHostMicStatus(boolean on) {
		if (mLiveObjectController != null) {
			mLiveObjectController.setRecordOnOrOff(on);
		}
	}

	private void reInitSendGiftBottomDialog() {
		ULog.out("reInitSendGiftBottomDialog");
		if (getRoom() != null) {
			// The previous dialog is destroyed before its replacement is built.
			if (mSendGiftBottomDialog != null) {
				mSendGiftBottomDialog.destroy();
			}
			mSendGiftBottomDialog = new SendGiftBottomDialog.Builder(
					getActivity())
					.setFrom(SendGiftBottomDialog.FROM.ROOM)
					// 从房间进入，告知送礼对话框
					.setRid(getRoom().rid)
					// 房间号
					.setTheme(
							ThemeUtils.getInstance().isLightTheme() ? SendGiftBottomDialog.Theme.WHITE
									: SendGiftBottomDialog.Theme.BLACK)
					// 夜间主题or日间主题
					.setBoxGameId(dataBox == null ? null : dataBox.gameid)
					// 设置飞盒游戏的入口礼物，前提：是否处于飞盒游戏
					.setBoxGameGiftId(dataBox == null ? null : dataBox.entrygift,
							dataBox == null ? null : dataBox.entrygiftcicon)
					.setOnUserClickListener(giftDialogUserClick)
					.build();
		}
	}

	/**
	 * Consumes the click only in joinmode 2, when the clicked user is the Secondary mic user. A
	 * user who is on the Primary mic must leave it before gifting; otherwise a jump-room dialog is
	 * offered.
	 */
	private OnUserClickListener giftDialogUserClick = (u) -> {
		boolean handle = false;

		if (2 == getRoom().joinmode) {
			// If pk mode.
			LiveObject loPK = mLiveObjectController
					.getLiveObject(LiveObjectController.LiveObjectIndex.Secondary);
			User userInRoomPK = loPK == null ? null : loPK.getUser();
			if (u != null && u.getUser() != null) {
				if (loPK == null || userInRoomPK == null) {
					ToastUtil.showLong(getResources().getString(R.string.not_in_room));
				} else {
					if (u.getUser().mUid.equals(userInRoomPK.mUid)) {
						handle = true;
						LiveObjectController.LiveObjectIndex selfLiveIndex = findMicUser(Session.getCurrentAccount().uid);
						if (selfLiveIndex == LiveObjectController.LiveObjectIndex.Primary) {
							// 先下麦，才能送礼物
							ToastUtil.showLong(getString(R.string.cannot_send_gift));
						} else {
							Account account = userInRoomPK.getAccount();
							// Without a cached rid the account is refreshed, and the dialog
							// appears only if the refreshed room has a non-empty rid.
							if (TextUtils.isEmpty(account.rid)) {
								account.refresh();
								account.setListener(new SimpleRequestListener() {

									@Override
									public void onRequestFinished(RequestObj rObj) {
										if (account.mRoom != null && !TextUtils.isEmpty(account.mRoom.rid)) {
											showJumpRoomDialog(
													account.mRoom.rid,
													getResources().getString(
															R.string.send_gift));
										}
									}
								});
							} else {
								showJumpRoomDialog(userInRoomPK.mRid,
										getResources().getString(R.string.send_gift));
							}
						}
					}
				}
			}
		}

		return handle;
	};

	public void showJumpRoomDialog(final String rid, String actionStr) {
		// Only one jump dialog exists at a time. The dismiss listener clears the field so a later
		// call can show a new one.
		if (jumpRoomDialog == null) {
			jumpRoomDialog = MMAlert.showMyAlertDialog(getActivity(),
					getString(R.string.tip), getString(R.string.jump_room)
							+ actionStr, R.string.yes, R.string.no,
					new MMAlert.OnAlertSelectId() {

						@Override
						public void onClick(int whichButton) {
							switch (whichButton) {
							// Only button 102 opens the room switch to rid; any other button just
							// closes the alert.
							case 102:
								new TurnRoomDialog(getActivity()).setRid(rid).show();
								break;
							default:
								break;
							}
						}
					});
			jumpRoomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					jumpRoomDialog = null;
				}
			});
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSendGiftEvent(SendGiftEvent event) {
		// Event gifts always go to the room owner. The event is ignored when there is no room or
		// owner.
		if (getRoom() != null && getRoom().owner != null) {
			sendGift(getRoom().owner, event.gid);
		}
	}

	public void sendGift(User touser) {
		sendGift(touser, null);
	}
	
	public void sendGift(User touser, String gid) {
		List<RoomUserStatus> uList = getGiftDialogMicList();
		// With nobody on any mic, only a toast appears and the gift dialog stays closed.
		if (uList.size() == 0) {
			Toaster.showShortToast(getResources()
					.getString(R.string.room_not_user_on_mic));
		} else {
			sendGift(touser, true, gid);
		}
	}
	
	/**
	 * Only the two save-mic types open the dialog; other types are ignored.
	 */
	public void sendGiftForBM(User touser, SendGiftBottomDialog.SendGiftType type) {
		switch(type) {
		case SAVEMIC_SAVE:
			sendGift(touser, false, SendGiftBottomDialog.SendGiftType.SAVEMIC_SAVE);
			break;
		case SAVEMIC_KILL:
			sendGift(touser, false, SendGiftBottomDialog.SendGiftType.SAVEMIC_KILL);
			break;
		default:
			break;
		}
	}

	public void sendGift(User touser, boolean showSelectView) {
		sendGift(touser, showSelectView, "");
	}

	public void sendGift(final User touser, final boolean showSelectView, final String gid) {
		User user = mLiveObjectController
				.getUser(LiveObjectController.LiveObjectIndex.Primary);
		// When the recipient is the Primary mic user and canShowBM() holds, a save/kill choice is
		// shown instead of the normal gift dialog. The early return keeps the NORMAL dialog from
		// opening as well.
		if (canShowBM()) {
			if (user != null && touser != null && user.mUid.equals(touser.mUid)) {
				if (selectFragment == null) {
					selectFragment = SaveMicSelectFragment.getInstance();
				}

				// The callback is replaced on every call so it captures this call's touser and
				// gid, even though selectFragment itself is reused.
				selectFragment.setCallBack(new SaveMicSelectFragment.CallBack() {

					@Override
					public void onSave() {
						KShareUtil.pop(selectFragment, getChildFragmentManager());
						sendGift(touser, false, SendGiftBottomDialog.SendGiftType.SAVEMIC_SAVE, gid);
					}

					@Override
					public void onKill() {
						KShareUtil.pop(selectFragment, getChildFragmentManager());
						sendGift(touser, false, SendGiftBottomDialog.SendGiftType.SAVEMIC_KILL, gid);
					}
				});

				if (tableUserListFragment != null) {
					tableUserListFragment.dismiss();
				}
				KShareUtil.pushBottomNested(getChildFragmentManager(), selectFragment,
						R.id.container);
				return;
			}
		}

		sendGift(touser, showSelectView, SendGiftBottomDialog.SendGiftType.NORMAL, gid);
	}
	
	public void sendGiftToHostMic() {
		LiveObject lob = mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.HostMic);
		if (lob == null || lob.getUser() == null) {
			Toaster.showLongAtCenter(getActivity(),
					getString(R.string.no_hostmic));
			return;
		}

		sendGift(lob.getUser(), false, SendGiftBottomDialog.SendGiftType.NORMAL);
	}

	public void sendGiftToHostMic(boolean isTaxOutOfLimit, String gameFaction) {
		// This reads the room's hostMicer field rather than the HostMic live object used by the
		// no-argument overload.
		User hostMicer = getRoom().hostMicer;
		if (hostMicer == null) {
			Toaster.showLongAtCenter(getActivity(), getString(R.string.no_host_mic_no_game));
			return;
		}

		// Assumes reInitSendGiftBottomDialog has already built the dialog.
		mSendGiftBottomDialog.setTaxOutOfLimit(isTaxOutOfLimit);
		if (TextUtils.isEmpty(gameFaction)) {
			sendGift(hostMicer, false, SendGiftBottomDialog.SendGiftType.NORMAL);
		} else {
			// "ti" selects TIBAO_TI; any other non-empty faction selects TIBAO_BAO.
			sendGift(hostMicer, false, "ti".equals(gameFaction) ? SendGiftBottomDialog.SendGiftType.TIBAO_TI : SendGiftBottomDialog.SendGiftType.TIBAO_BAO);
		}
	}

	public void sendGift(User touser, boolean showSelectView, SendGiftBottomDialog.SendGiftType sendGiftType){
		sendGift(touser, showSelectView, sendGiftType, null);
	}

	/**
	 * Requires mSendGiftBottomDialog to be built whenever getRoom() is non-null.
	 */
	public void sendGift(User touser, boolean showSelectView, SendGiftBottomDialog.SendGiftType sendGiftType, String gid) {
		if(tableUserListFragment != null){
			tableUserListFragment.dismiss();
		}
		
		if(getRoom()!=null){
			mSendGiftBottomDialog.setSendGiftType(sendGiftType);
			mSendGiftBottomDialog.setToUser(touser);
			mSendGiftBottomDialog.setRoomUpMicUserList(getGiftDialogMicList(), showSelectView);// 设置房间内的麦上用户
			mSendGiftBottomDialog.setInitSendGiftId(gid);
			mSendGiftBottomDialog.show();
		}
	}
	
	private void refreshGiftDialogMicUsers() {
	}
	
	/**
	 * The list is built in a fixed order: HostMic (pos -1), Primary (pos 0), Secondary (pos 1).
	 * Empty slots are left out, so the list may be empty.
	 */
	public List<RoomUserStatus> getGiftDialogMicList() {
		List<RoomUserStatus> onMicUserList = new ArrayList<RoomUserStatus>();
		LiveObject lo = mLiveObjectController
				.getLiveObject(LiveObjectController.LiveObjectIndex.HostMic);
		if (lo != null) {
			RoomUserStatus u = new RoomUserStatus();
			u.setUser(lo.getUser());
			// This marks the shared User object itself, not a copy held by the status entry.
			lo.getUser().isOnHostMic = true;
			u.pos = -1;
			onMicUserList.add(u);
		}

		lo = mLiveObjectController
				.getLiveObject(LiveObjectController.LiveObjectIndex.Primary);
		if (lo != null) {
			RoomUserStatus u = new RoomUserStatus();
			u.setUser(lo.getUser());
			u.pos = 0;
			onMicUserList.add(u);
		}
		lo = mLiveObjectController
				.getLiveObject(LiveObjectController.LiveObjectIndex.Secondary);
		if (lo != null) {
			RoomUserStatus u = new RoomUserStatus();
			u.setUser(lo.getUser());
			u.pos = 1;
			onMicUserList.add(u);
		}
		for (RoomUserStatus roomUserStatus : onMicUserList) {
			if (roomUserStatus != null && roomUserStatus.getUser() != null) {
				User user = roomUserStatus.getUser();
				// Preselects whichever mic user matches mSendGiftUid. When mSendGiftUid is null,
				// nothing is selected.
				roomUserStatus.isSelected = user.mUid.equals(mSendGiftUid);
			}
		}
		return onMicUserList;
	}

	/**
	 * Page 1 is used only for a secret message with a target; all other cases use page 0.
	 */
	public void sendMessage(User touser, boolean secret) {
		if (secret && touser != null) {
			mPager.setCurrentItem(1);
		} else {
			mPager.setCurrentItem(0);
		}
		FragmentManager fm = getChildFragmentManager();
		// Flag 1 is POP_BACK_STACK_INCLUSIVE. Popping up to and including the first entry clears
		// every child fragment before the input opens.
		if (fm.getBackStackEntryCount() > 0)
			fm.popBackStack(fm.getBackStackEntryAt(0).getName(), 1);
		
		if(tableUserListFragment != null){
			tableUserListFragment.dismiss();
		}
		
		// These are kept for the later sendMessage(String) and sendGameMessage calls, which read
		// them.
		mSecret = secret;
		mSendMessageUser = touser;
		showOrHideMessage(true);
		showInput();
	}

	/**
	 * This is the minimum gap in milliseconds between two public or secret chat sends.
	 */
	public static int SEND_MSG_FREQ_MILLISECOND = 300;

	private long preSendMillisecond;

	private void sendMessage(String msg) {
		// Nothing is sent when the message controller is missing or inactive; this case is silent,
		// with no toast.
		if (msg == null || messageController == null || !messageController.isActive()) {
			return;
		}

		if (TextUtils.isEmpty(msg) || TextUtils.isEmpty(msg.trim())) {
			KShareUtil.showToast(KShareApplication.getInstance(),
					R.string.empty_sms);
			return;
		}
		boolean isAdminUser = isAdminUser(Session.getCurrentAccount().uid, false);
		// Admins and secret messages skip the room's talk_level check. Everyone else needs a level
		// of at least talk_level.
		if (!isAdminUser
				&& !mSecret
				&& getRoom().talk_level > Session.getCurrentAccount().mLevel) {
			Toaster.showLong(getActivity(), getResources().getString(
					R.string.admin_setting_message_level));
			return;
		}
		// preSendMillisecond is updated only after every check passes, so rejected attempts do not
		// restart the window. For example, after a send at 1000 ms, a try at 1250 ms is refused
		// (250 < 300) and a try at 1300 ms goes through.
		if ((System.currentTimeMillis() - preSendMillisecond) < SEND_MSG_FREQ_MILLISECOND) {
			ToastUtil.showShort(getResources().getString(R.string.comment_fast));
			return;
		}
		preSendMillisecond = System.currentTimeMillis();
		ChatMessage mMessage;
		if (mSecret) {
			mMessage = new ChatMessage(ChatMessage.ChatType.Chat_Secret, getRoom());
		} else {
			mMessage = new ChatMessage(ChatMessage.ChatType.Chat_Public, getRoom());
		}
		if (mSendMessageUser != null) {
			mMessage.mToUid = mSendMessageUser.mUid;
			mMessage.mTo = mSendMessageUser;
		}
		// A fast-input entry selected in the input view is sent along as the message's gift id.
		if(inputFragment != null && inputFragment.fiv != null){
			FastInputDataList.FastInputData fd = inputFragment.fiv.getSelectFastInputData();
			if(fd != null){
				mMessage.mGid = fd.id;
			}
		}
		mMessage.mMessage = msg;
		sendSocketMessage(mMessage);
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

	};

	/**
	 * The 500 ms delay keeps the wait dialog from flashing when the reply comes back quickly.
	 */
	private void showGameMsgDialog() {
		mHandler.postDelayed(gameMsgRun, 500);
	}

	/**
	 * If the dialog is not showing yet, the pending show is cancelled instead.
	 */
	private void dissmissGameMsgDialog() {
		if ((dialog != null) && (dialog.isShowing())) {
			dialog.dismiss();
		} else {
			mHandler.removeCallbacks(gameMsgRun);
		}
	}

	private void sendGameMessage(String msg) {
		final RoomGameMsg roomGameMsg = new RoomGameMsg();
		roomGameMsg.rid = getRoom().rid;
		roomGameMsg.msg = msg;
		roomGameMsg.isPrivate = mSecret;
		roomGameMsg.touid = mSendMessageUser == null ? null : mSendMessageUser.mUid;
		roomGameMsg.sendGameMsg();
		showGameMsgDialog();
		roomGameMsg.setListener(new SimpleRequestListener() {

			@Override
			public void onRequestFinished(RequestObj rObj) {
				super.onRequestFinished(rObj);

				dissmissGameMsgDialog();
				RoomGamePhizMessage roomGamePhizMessage = new RoomGamePhizMessage(null);
				roomGamePhizMessage.from = roomGameMsg.from;
				roomGamePhizMessage.to = roomGameMsg.to;
				roomGamePhizMessage.text = roomGameMsg.text;
				roomGamePhizMessage.mPanel = roomGameMsg.mPanel;

				addGameMsgToAdpter(roomGamePhizMessage);

			}

			@Override
			public void onRequestFailed(RequestObj rObj) {

				dissmissGameMsgDialog();
				KShareUtil.showToastJsonStatus(KShareApplication.getInstance(),
						rObj);
			}
		});

	}

	/**
	 * Showing expands the message layout to full size, hides the header and bottom buttons, and
	 * pins the input holder to the bottom. Hiding restores all three. removeRule needs API 17,
	 * hence the lint suppression.
	 */
	@SuppressLint("NewApi")
	public void showOrHideMessage(boolean show) {
		if (show) {
			RelativeLayout mesageLayout = (RelativeLayout) findViewById(R.id.room_message_layout);
			mesageLayout.setBackgroundColor(Color.parseColor("#CC000000"));
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mesageLayout.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
			mesageLayout.setLayoutParams(params);
			findViewById(R.id.head_rb_group_linearlayout).setVisibility(View.GONE);
			findViewById(R.id.bottom_buttons).setVisibility(View.GONE);
			View v_input_holder = findViewById(R.id.v_input_holder);
			RelativeLayout.LayoutParams paramsHolder = (RelativeLayout.LayoutParams) v_input_holder
					.getLayoutParams();
			paramsHolder.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			paramsHolder.removeRule(RelativeLayout.ABOVE);
			v_input_holder.setLayoutParams(paramsHolder);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPager.getLayoutParams();
			layoutParams.setMargins(0, 0, 0, 0);// 4个参数按顺序分别是左上右下
			mPager.setLayoutParams(layoutParams);
			mPager.setBackground(null);
		} else {
			RelativeLayout mesageLayout = (RelativeLayout) findViewById(R.id.room_message_layout);
			mesageLayout.setBackgroundColor(Color.parseColor("#CC000000"));
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mesageLayout.getLayoutParams();
			// mMessageLayoutMarTop is in dp and is converted to pixels here.
			params.setMargins(0, (int)UIUtil.getInstance().dpTopx(mMessageLayoutMarTop), 0, 0);
			mesageLayout.setLayoutParams(params);
			findViewById(R.id.head_rb_group_linearlayout).setVisibility(View.VISIBLE);
			findViewById(R.id.bottom_buttons).setVisibility(View.VISIBLE);
			View v_input_holder = findViewById(R.id.v_input_holder);
			RelativeLayout.LayoutParams paramsHolder = (RelativeLayout.LayoutParams) v_input_holder
					.getLayoutParams();
			paramsHolder.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			paramsHolder.addRule(RelativeLayout.ABOVE, R.id.bottom_buttons);
			// Height 0 collapses the holder while it sits above the bottom buttons.
			paramsHolder.height = 0;
			v_input_holder.setLayoutParams(paramsHolder);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPager.getLayoutParams();
			layoutParams.setMargins(0, (int)UIUtil.getInstance().dpTopx(40), 0, 0);// 4个参数按顺序分别是左上右下
			mPager.setLayoutParams(layoutParams);
			// The colour lookup needs a context, so it is skipped once the fragment is detached.
			if (getActivity() != null) {
				mPager.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.bb_background));
			}
		}
		// The centre gift view follows the same shown or hidden state.
		if (mCenterGiftView !=null) {
			mCenterGiftView.showOrHideMessage(show);
		}
	}

}
