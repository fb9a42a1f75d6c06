package cn.symetix.gallavia.room.fullshow;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.gallavia.blackbeauty.room.game.fans.views.RoomFloatGameViewContainer;
import cn.gallavia.songstudio.SongStudio;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.KeyBoardPhizFragment;
import cn.symetix.gallavia.input.input.RoomInputFragment;
import cn.symetix.gallavia.input.phiz.game.RoomGameHelper;
import cn.symetix.gallavia.room.RoomMessageAdapter;
import cn.symetix.gallavia.room.farmily.FamilyMemberListFragment;
import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.message.ChatMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.RoomGamePhizMessage;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.Trtc;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.tencent.SEIEvent;
import cn.symetix.gallavia.room.test.BaseRoomFragment;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveControllerType;
import cn.symetix.gallavia.room.test.LiveGameController;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveObjectController.LiveObjectIndex;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.room.widget.FloatActivitiesViewContainer;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.FFMPEGWrapper;
import cn.symetix.gallavia.utils.MicVoiceStatisticsLog;
import cn.symetix.gallavia.utils.NotificationUtils;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftList;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.AudioNode.InterruptAction;
import com.garretra.songstudio.SongStudioInterface;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import java.util.List;

public class FullShowLiveRoomFragment extends BaseRoomFragment implements
		View.OnClickListener, ISimpleDialogListener, MicVoiceStatisticsLog.IMicVoiceStatisticsLog,  RecordSongStatisticUtil.ICallBack{
	
	private RoomInputFragment inputFragment;
	
	private User mSendMessageUser;
	private boolean mSecret; // 是否是私信

	ListView messageListView;
	View moreRedDot;
	protected boolean guestMicNeedSilence;
	protected boolean mClearScreen;
	public LiveObjectController mLiveObjectController;
	public FullLiveController mController;
	protected LiveGameController mGameController;
	public Club mGetRelation;
	RoomFloatGameViewContainer floatGameViewContainer;
	FloatActivitiesViewContainer floatActivitiesViewContainer;
	protected RoomMessageAdapter mRoomMessageAdapter;
	protected Rtmp.RtmpUrls mAudRtmpUrl;
	protected Rtmp mHostMicPubRtmp;
	private Trtc mHostMicPubTrtc;
	protected boolean exitClean;
	protected boolean isObs;
	
	/**
	 * Sender and private flag are pushed before refreshUi so the hint matches them. An
	 * already-visible input only regains the keyboard and draft.
	 */
	private void showInput(String hint) {
		if (null == inputFragment) {
			return;
		}
		
		inputFragment.setSendToUser(mSendMessageUser);
		inputFragment.setPrivate(mSecret);
		
		inputFragment.refreshUi(hint);

		if (inputFragment.isVisible()) {
			inputFragment.showKeyBoard();
			inputFragment.restoreDraft();
		} else {
			inputFragment.show();
		}
		
		if (floatGameViewContainer != null) {
			floatGameViewContainer.hide();
		}

		floatActivitiesViewContainer.hide();

		stopShowInnerADTimer();

	}

    /**
     * Posted to the list so the selection runs after pending adapter changes are applied; the view
     * is re-checked because it may be gone by then.
     */
    protected void selectEnd() {
        if (mRoomMessageAdapter != null) {
            messageListView.post(() -> {
                if (messageListView != null) {
                    messageListView.setSelection(
                            mRoomMessageAdapter.getCount() - 1);
                }
            });
        }
    }

	public void prepareInput() {
		inputFragment = RoomInputFragment.getInstance(getRoom(), mSendMessageUser, mSecret, LiveRoomShareObject.getInstance().mHanHua);
		inputFragment.setGamePhizEnabled(getRoom().game_enabled == 1);
		inputFragment.setOnCancelListener((cancel) -> {
			if (LiveRoomManager.get().isZhuYe()) {
				return;
			}
			// true hides the message area; false only turns off the blank-area handler.
			if (cancel) {
				showOrHideMessage(false);
			} else {
				inputFragment.setBlankEnable(false);
			}

			// The float containers come back 50 ms later rather than at once. The same delay is
			// used when the board status returns to NONE.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					floatGameViewContainer.show();
					floatActivitiesViewContainer.show();
				}
			}, 50);

			startShowInnerADTimer();

		});

		inputFragment.setRoomInputListener((text, hanhua, isGameText) -> {
			if (hanhua) {
				doHanHua(text);
				inputFragment.closeInput();
			} else {
				if (isGameText) {
					sendGameMessage(text);
				} else {
					sendMessage(text);
				}
			}
		});

		inputFragment.setBoardListener(new KeyBoardPhizFragment.BoardListener() {

			@Override
			public void onBoardHeightChange(int height) {

				RelativeLayout.LayoutParams layoutParams;
				View view = findViewById(R.id.v_input_holder);
				layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
				// A closed input with the holder already at 0 returns early, so no relayout and no
				// scroll happen. Otherwise height is board plus extra, e.g. 600 + 80 gives a 680
				// px holder.
				if (inputFragment.isClosed()) {
					if (layoutParams.height == 0) {
						return;
					} else {
						layoutParams.height = 0;
					}
				} else {
					layoutParams.height = height + inputFragment.getExtraHeight();
				}

				view.setLayoutParams(layoutParams);

				// The list follows the board so the latest message stays visible above it.
				selectEnd();

			}

			@Override
			public void onBoardStatusChanged(KeyBoardPhizFragment.BoardStatus boardStatus) {
				if (boardStatus != KeyBoardPhizFragment.BoardStatus.NONE) {
					inputFragment.setBlankEnable(true);
				} else {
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

		inputFragment.prepare(getChildFragmentManager(), 2131297362);

		gameHelper = new RoomGameHelper();
		gameHelper.setGameMsgCallBack(new RoomGameHelper.GameMsgCallBack() {
			@Override
			public void refresh() {
				inputFragment.refreshRoomGamePhizData();
			}
		});
		gameHelper.addObserver(info -> {

			// Only game-phiz messages refresh; both the room adapter and the first live adapter
			// are notified.
			if(!(info.iText instanceof RoomGamePhizMessage)) return;

			// 只需要刷新消息
			if(mRoomMessageAdapter != null ){
				mRoomMessageAdapter.notifyDataSetChanged();
			}
			liveMessageAdapters.get(0).notifyDataSetChanged();

		});
		inputFragment.setRoomGamePhizData(gameHelper.getRoomGameMsg());
	}

	public void closeInput() {
		if (inputFragment != null) {
			inputFragment.closeInput();
		}
	}
	
	private RoomGameHelper gameHelper;
	
	public RoomGameHelper getGameHelper() {
		return gameHelper;
	}
	
	private String hanhuaMsg;
	private Gift mGift_HanHua;
	private void doHanHua(String text) {
		// Only the first gift in mHanHua is used; a null or empty list sends nothing.
		if (LiveRoomShareObject.getInstance().mHanHua != null && LiveRoomShareObject.getInstance().mHanHua.size() > 0) {
			sendGiftMessage(LiveRoomShareObject.getInstance().mHanHua.get(0), text);
		}
	}
	
	/**
	 * Whitespace-only text is rejected with a toast. The gift and text are kept in fields because
	 * the confirmation result for request code 104 arrives later through this fragment's dialog
	 * listener.
	 */
	private void sendGiftMessage(Gift gift, String msg) {
		if (gift==null || getRoom()==null) {
			return;
		}
		if (TextUtils.isEmpty(msg) || TextUtils.isEmpty(msg.trim())) {
			KShareUtil.showToast(KShareApplication.getInstance(), R.string.empty_sms);
			return;
		}

		mGift_HanHua = gift;
		hanhuaMsg = msg;
		
		MyDialogFragment dialog = (MyDialogFragment) MyDialogFragment.createBuilder(getActivity(), getChildFragmentManager()) 
		.setTitle(getResources().getString(R.string.tip))
		.setMessage(R.string.room_send_message_hanhua) 
		.setNegativeButtonText(R.string.cancel) 
		.setRequestCode(104)
		.setPositiveButtonText(R.string.ok) 
		.show(); 
		dialog.setISimpleDialogListener(this);
	}
	
	/**
	 * The Room is created once and reused. rid is copied only on that first call.
	 */
	public void refreshHanHuaRoomInfo() {
		if (mHanHuaRoomInfo == null) {
			mHanHuaRoomInfo = new Room();
			mHanHuaRoomInfo.setListener(new HanHuaRoomInfoListener());
			mHanHuaRoomInfo.rid = getRoom().rid;
		}
		mHanHuaRoomInfo.getRoomInfo();
	}
	
	private Room mHanHuaRoomInfo;

    @Override
	public void onClick(View view) {
		onClick(view, view.getId());
	}
    
    public void onClick(View view, int id) {
		// The flag is reset to false before doClearScreen runs.
		if (id == R.id.room_clear_screen_btn) {
			mClearScreen = false;
			doClearScreen();
		} else if (id == R.id.float_btn_laugh) {
            if (mLiveObjectController != null) {
                int id_laugh = FFMPEGWrapper.getLaughSound();
                mLiveObjectController.playThirdSound(id_laugh);
            }
		} else if (id == R.id.room_farmily_btn) {
			if (getActivity() instanceof ILiveRoomActivity) {
				ILiveRoomActivity ma = (ILiveRoomActivity) getActivity();
				if (ma.getSimpleLiveRoomFragment() != null) {
					FamilyMemberListFragment dlg = FamilyMemberListFragment.newInstance(getRoom(), mGetRelation, 2);
					KShareUtil.pushFromBottom(ma.getSimpleLiveRoomFragment().getChildFragmentManager(), dlg, R.id.container);
				}
			}
		}
	}

    private Runnable run;

    /**
     * Pending runs of run are removed before reposting, so a new tip restarts the hide delay
     * instead of stacking timers.
     */
    private void toastTip(String msg, long duration) {
        TextView tip = (TextView) findViewById(R.id.room_diange_tip);
        tip.setText(msg);
        tip.setVisibility(View.VISIBLE);
        mHandler.removeCallbacks(run);
        mHandler.postDelayed(run, duration);
    }

    // 礼物tip相关
	public int mGiftNumTip;
    public void cancleGiftTip() {
        mGiftNumTip = 0;
        KShareUtil.setTip(0, moreRedDot);
    }
    
	private SimpleRequestListener getGiftListener;
    
	public void initGiftList() {
		if (getRoom() == null) {
			return;
		}
		GiftList gl = new GiftList(GiftList.GiftListType.GiftListGroup, getRoom().rid);
        gl.setListener(getGiftListener);
        gl.refresh();
	}
	
	/**
	 * A sound is downloaded in the background only when no cached file path exists. Null gifts and
	 * empty sound paths are skipped.
	 */
	private void initGiftSound(GiftList gl) {
		if (gl == null || gl.mGiftList == null) {
			return;
		}
		for(Gift g : gl.mGiftList) {
			if (g != null) {
				if (!TextUtils.isEmpty(g.mSoundPath)) {
					// 如果没有 异步加载
					String imageName = KShareUtil.getCacheFilePath(g.mSoundPath, CommonUtil.getMessageDir());
					if (TextUtils.isEmpty(imageName)) {
						KShareUtil.runAsyncTask(g.mSoundPath, null, CommonUtil.getMessageDir());
					}
				}
			}
		}
	}

	/**
	 * This entry point always uses addItem, never the forced head insert.
	 */
	public void addMessageToAdapter(int index, LiveMessage lm,
			boolean addHead) {
		addMessageToAdapter(index, lm, addHead, false);
	}
	
	protected List<ArrayListAdapter<BaseMessage>> liveMessageAdapters;

	/**
	 * The user's own public chat is dropped, never added. Index 0 also feeds mRoomMessageAdapter.
	 * doRefresh inserts at the head and notifies at once; otherwise addHead decides the end. An
	 * out-of-range index or a missing adapter is ignored for liveMessageAdapters.
	 */
	private void addMessageToAdapter(int index, LiveMessage lm,
			boolean addHead, boolean doRefresh) {
        // 把自己发送的公聊去掉
		if (lm != null && lm instanceof ChatMessage) {
			boolean isMyPublicMessage = ((ChatMessage) lm).isMyPublic();
			if (isMyPublicMessage) {
				return;
			}
		}

		if(index == 0) {
            if(mRoomMessageAdapter != null) {
                if(doRefresh) {
					mRoomMessageAdapter.getList().add(0, lm);
					mRoomMessageAdapter.notifyDataSetChanged();
				} else {
					mRoomMessageAdapter.addItem(lm, addHead);
				}
            }
        }
		if(liveMessageAdapters != null && index >=0 && index < liveMessageAdapters.size() && liveMessageAdapters.get(index) != null && lm != null) {
			if(doRefresh) {
				liveMessageAdapters.get(index).addItem(0, lm, addHead);
				liveMessageAdapters.get(index).notifyDataSetChanged();
			} else {
				liveMessageAdapters.get(index).addItem(lm, addHead);
			}
		} 
	}
	
	/**
	 * Hides the filter layout, then tears down without sending a cancel message.
	 */
	protected void downMic() {
		findViewById(R.id.layout_filter).setVisibility(View.GONE);
		downMic(false, null, null, null);
	}


	private void downMic(boolean sendMsg, String micId) {
		downMic(sendMsg, null, null, micId);
	}
	
	private void downMic(boolean sendMsg, InterruptAction action, MicMessage.CannelMicAction mAction) {
		downMic(sendMsg, action, mAction, null);
	}

	private void downMic(boolean sendMsg, InterruptAction action, MicMessage.CannelMicAction mAction, String micId) {
		downMic(sendMsg, action, mAction, micId, false);
	}

    /**
     * The explicit cancel action is applied first. A NET_Error interrupt then overrides it with
     * NetError; other interrupt actions leave it as set.
     */
    protected void downMicMessage(InterruptAction action, MicMessage.CannelMicAction mAction, String micId, boolean multi) {
        MicMessage message;
        if (multi) {
            message = new MicMessage(MicMessage.MicType.MultiCancelMic, getRoom());
        } else {
            message = new MicMessage(MicMessage.MicType.CancelMic, getRoom());
        }
        if (!TextUtils.isEmpty(micId)) {
            message.mMicId = micId;
            ULog.d("SocketRouter", "download mic: " + message.mMicId);
        }
        
        if (mAction != null) {
        	message.mAction = mAction;
        }
        
        if (action != null) {
        	switch (action) {
			case NET_Error:
				message.mAction = MicMessage.CannelMicAction.NetError;
				break;
			default:
				break;
			}
        }

        sendSocketMessage(message);
    }
	
	private void downMic(boolean sendMsg, InterruptAction action, MicMessage.CannelMicAction mAction, String micId, boolean multi) {
		downMic(sendMsg, action, mAction, micId, multi, false);
	}

    /**
     * Reopens the mic this user held before. A guest micer reopens the guest mic with the saved
     * host publish rtmp/trtc. The room owner closes an active owner mic instead and returns early,
     * so no reopen task is posted.
     */
    protected void restoreOrigMic(LiveObjectController.LiveObjectIndex idx) {
        Room room = getRoom();
        if (room == null) {
            return;
        }

		String uid = Session.getCurrentAccount().uid;

		boolean amIChorusHost = false;
		LiveObjectController.LiveObjectIndex fidx = null;

		if (room.owner != null && TextUtils.equals(room.owner.mUid, uid)) {
			amIChorusHost = true;
		}

		if (room.guestMicer != null && TextUtils.equals(room.guestMicer.mUid, uid)) {
			fidx = LiveObjectController.LiveObjectIndex.GuestMic;
			guestMicNeedSilence = true;
			host_from_invite = false;
		} else if (amIChorusHost) {
			if (room.ownerMicer != null) {
                MicMessage m = new MicMessage(MicMessage.MicType.CloseOwnerMic, getRoom());
                getSocketRouter().sendMessage(m.getSocketMessage(), false);
				room.ownerMicer = null;
				return;
			}
		}

        restore_owner = false;
		MicMessage m = null;
		if(fidx == LiveObjectController.LiveObjectIndex.GuestMic) {
            m = new MicMessage(MicMessage.MicType.OpenGuestMic, getRoom());
            m.mRtmp = mHostMicPubRtmp;
            m.mTrtc = mHostMicPubTrtc;
		} else if(fidx == LiveObjectController.LiveObjectIndex.OwnerMic) {
			m = new MicMessage(MicMessage.MicType.OpenOwnerMic, getRoom());
		}
		// For the owner, button status is 2 when a reopen message is queued, otherwise 1.
		if (amIChorusHost) {
            setGetMicBtnStatus(m != null ? 2 : 1);
		}
        // The task's fields are all set before post() so it runs with a consistent slot, index and
        // message.
        if (m != null) {
            up_host_task.fidx2 = fidx;
            up_host_task.idx = idx;
            up_host_task.fmsg = m;
            up_host_task.post();
        }
	}
	
	/**
	 * Teardown order matters: the recorder is closed and the released slot is read first, then
	 * slot-specific UI is removed, the controller is switched to what the primary object still
	 * plays, the heartbeat stops, the original mic is restored, and only then is the cancel
	 * message sent. sendMsg false only tears down locally.
	 */
	protected void downMic(boolean sendMsg, InterruptAction action, MicMessage.CannelMicAction mAction, String micId, boolean multi, boolean force) {
		ULog.d("luolei", "do downmic");

        // clear request num
        setMultiReqNum(0);


		if (mGameController != null) {
			mGameController.dismiss();
			
		}

		SongStudioInterface ssi = mLiveObjectController == null ? null : mLiveObjectController.getSongStudio();
		
		float v = RoomHCInfo.get().bz_volume;
		
		if (RoomHCInfo.get().isHC() && RoomHCInfo.get().isRight() && v > 0 && ssi != null) {
			if (ssi instanceof SongStudio) {
				((SongStudio)ssi).setStudioVolume(0, v);
				// -1 marks the saved accompaniment volume as used, so a second teardown will not
				// restore it again; it is only restored when the saved value is above zero.
				RoomHCInfo.get().bz_volume = -1.0f;
				ULog.d("room_hc", "恢复B音量: " + v);
			}
		}
		
		if (mController != null) {
			mController.closeView();
			mController.setSongStudio(null);
		}

		Pair<LiveObjectIndex, LiveObject> pl = onDownMicCloseRecorder();
		LiveObjectIndex li = pl.first;
		LiveObject lo = pl.second;
		User user = lo == null? null : lo.getUser();
		
		boolean isHostMic = li==LiveObjectIndex.HostMic;
		
		boolean isGuestMic = li == LiveObjectIndex.GuestMic;
        boolean isOwnerMic = li == LiveObjectIndex.OwnerMic;
		
		boolean isMicing = isHostMic || isGuestMic || isOwnerMic;
		
		boolean isHc = RoomHCInfo.get().isHC() && RoomHCInfo.get().isRight();

		// Only a slot that is neither a mic nor a chorus drops the extra UI; a null slot means
		// nothing was closed and leaves it alone.
		if (li != null && !isMicing && !isHc) {
			
			if (canShowBM()) {
				removeBM();
			}
			
			if (hasGiftChallengeUi() || canShowGiftChallenge()) {
				removeGiftChallenge();
			}

			changeRoomGameEvent(false);
		}
		
		showOrHideLaugh(false, null);
		
		LiveObject lop = mLiveObjectController == null ? null :mLiveObjectController.getLiveObject(LiveObjectIndex.Primary);
		if (!exitClean && mController != null) {
			if (lop != null && lop.isRunning()) {
				if (lop.isVideo()) {
					mController.setControllerType(LiveControllerType.VideoPlay);
				} else {
					mController.setControllerType(LiveControllerType.AudioPlay);
				}
			} else {
				mController.setControllerType(LiveControllerType.None);
				showPlayerInfo(null, false);
			}
			Room r = LiveRoomShareObject.getInstance().getRoom2(getActivity());
			mController.showRoomInfo(r);
		}
		
		stopHeartBeat();
		
		if (!exitClean && (LiveObjectIndex.Primary == li || isHostMic || isHc)) {
            // In chorus the secondary slot is passed instead of whatever slot was closed.
            restoreOrigMic(isHc ? LiveObjectIndex.Secondary : li);
            }
            
		
		// Needs sendMsg plus either a mic id or a user on the closed object. An explicit micId
		// wins; the user's mMicId is used only when micId is empty.
		if ((!TextUtils.isEmpty(micId) || user != null) && sendMsg) {
			if (user != null && lo != null && lo.isPlayer()) {
                lo.setPlayBufferTime(-1);
                lo.resetUrlObject(mAudRtmpUrl);
            }
			String mic = user!=null? user.mMicId : micId;

			if (TextUtils.isEmpty(micId)) {
				micId = mic;
			}
			
			// In OBS mode no cancel message is sent unless force is set.
			if (force || !isObs) {
                downMicMessage(action, mAction, micId, multi);
			}
			if (!exitClean) {
                // The delayed cancel re-checks that the activity is still alive and the fragment
                // is still attached, because either can change during the second.
                mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (getActivity() != null && !getActivity().isFinishing()
								&& isAdded()) {
							NotificationUtils.cancelNotifcation(getActivity());
						}
					}
				}, 1000L);
				
				refreshGiftDialogMicUsers();
				
				SEIEvent.reSetSendSEITime();
			}
		}
	}

	/**
	 * Never returns null. With no controller, or when nothing is closed, it returns a pair of
	 * nulls, so callers may read first and second directly.
	 */
	protected Pair<LiveObjectIndex, LiveObject> onDownMicCloseRecorder() {
		Pair<LiveObjectIndex, LiveObject> pl = null;
		
		pl = mLiveObjectController == null ? null : mLiveObjectController.closeRecorder();
		if (pl == null) {
			pl = new Pair<LiveObjectController.LiveObjectIndex, LiveObject>(null, null);
		}
		return pl;
	}
	
	private void backToCurrentActivity() {
		if (getActivity() != null) {
            KShareUtil.backToFragmentActivityUI((BaseFragmentActivity) getActivity(), 1000L);
		}
	}

	private final UpHostTask up_host_task;
	
	public boolean host_from_invite;
	protected boolean restore_owner;

	protected Handler mHandler;

}
