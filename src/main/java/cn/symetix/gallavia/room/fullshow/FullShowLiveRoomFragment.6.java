package cn.symetix.gallavia.room.fullshow;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.event.TheaterEvent;
import cn.symetix.gallavia.player.list.PlayerListFragmentActivity;
import cn.symetix.gallavia.room.InviteeMicView;
import cn.symetix.gallavia.room.LiveDialogUtil;
import cn.symetix.gallavia.room.RoomGiftRecordAdapter;
import cn.symetix.gallavia.room.RoomMessageAdapter;
import cn.symetix.gallavia.room.agora.listener.OnUserClickListener;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.message.ChatMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageController;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.room.test.BaseRoomFragment;
import cn.symetix.gallavia.room.test.LiveCenterGiftView;
import cn.symetix.gallavia.room.test.LiveGameController;
import cn.symetix.gallavia.room.test.LiveGiftView;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveObjectController.LiveObjectIndex;
import cn.symetix.gallavia.room.test.LiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.MarqueeText;
import cn.symetix.gallavia.room.test.SendGiftEvent;
import cn.symetix.gallavia.room.test.roomlist.LiveRoomListActivity;
import cn.symetix.gallavia.room.widget.FlyMessageViewContainer;
import cn.symetix.gallavia.room.widget.RedBagViewContainer;
import cn.symetix.gallavia.utils.MicVoiceStatisticsLog;
import cn.symetix.gallavia.utils.NotificationUtils;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.widget.GiftSlotAnimView;
import cn.symetix.gallavia.widget.TurnRoomDialog;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.requestobjs.AcPublicMsgCheckObj;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.AgoraTheaterObj;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.TxImManager;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.tencent.imsdk.v2.V2TIMConversationListener;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import java.util.HashMap;
import java.util.List;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.dortevel.fastapi.extension.SimpleObservable;

public class FullShowLiveRoomFragment extends BaseRoomFragment implements View.OnClickListener,
        ISimpleDialogListener, MicVoiceStatisticsLog.IMicVoiceStatisticsLog, RecordSongStatisticUtil.ICallBack {

    protected MicVoiceStatisticsLog statisticsLog;

    public FullLiveController mController;

    private FullLivePreviewController mPreviewController;
    protected Handler mHandler;

    private HandlerThread test_thread;
    private Handler test_handler;

	private String hanhuaMsg;
	protected boolean isObs;
	protected boolean exitClean;

    private Dialog jumpRoomDialog;
    protected FrameLayout mHeadVideoView;
    protected FrameLayout mRightVideoView;
    private ViewGroup mLiveGiftLayout;
    protected FlyMessageViewContainer flyMessageViewContainer;
    private RedBagViewContainer redBagViewContainer;
    private V2TIMConversationListener v2TIMConversationListener;
    private RoomMessageAdapter.OnRoomMessageClickListener roomMessageClickListener;
    private OnUserClickListener giftDialogUserClick;
    SimpleObservable redBagInfoObservable;
    SimpleObservable redBagObservable;


    /**
     * Runs at most once: the exitClean flag makes any later call return at once. Members are
     * nulled after release so nothing touches a released object afterwards.
     */
    public void exitClean() {
        if (this.exitClean) {
            return;
        }
        // The flag is set before any teardown, so a re-entrant call made during cleanup also
        // returns at once.
        this.exitClean = true;
    	// Passing null removes every pending runnable and message, including the 5000 ms
    	// hint-hiding runnable from setGetMicBtnStatus, so none of them runs against released
    	// views.
    	if (this.mHandler != null) {
    		this.mHandler.removeCallbacksAndMessages(null);
    	}
    	if (this.mController != null) {
			this.mController.clean();
			this.mController = null;
		}
        if (this.mGiftView != null) {
            this.mGiftView.destory();
            this.mGiftView = null;
        }

        if (this.mGameController != null) {
            this.mGameController.clean();
            this.mGameController = null;
        }

        // Processes are unregistered from the controller before the map is cleared; clearing first
        // would leave nothing to unregister.
        if (this.messageController != null) {
			this.messageController.unregisterProcess(this.messageProcessMap);
			this.messageProcessMap.clear();
		}
        
        if (this.mCenterGiftView != null) {
            this.mCenterGiftView.destory();
            this.mCenterGiftView = null;
        }

        if (this.flyMessageViewContainer != null) {
            this.flyMessageViewContainer.onDestroy();
        }

        if (this.redBagViewContainer != null) {
            this.redBagViewContainer.destroy();
        }

        // Disposes only if not already disposed, then drops the reference.
        if (redBagObservable != null) {
            if (!redBagObservable.isDisposed()) {
                redBagObservable.dispose();
            }
            redBagObservable = null;
        }
        if (redBagInfoObservable != null) {
            if (!redBagInfoObservable.isDisposed()) {
                redBagInfoObservable.dispose();
            }
            redBagInfoObservable = null;
        }
        if (this.mPreviewController != null) {
    		this.mPreviewController.destroy();
    	}

        if (gift_slot_anim_vw != null) {
            gift_slot_anim_vw.onDestory();
        }

        statisticsLog.stopStatistic();
        RecordSongStatisticUtil.getInstance().stopStatistic();

        unregisterMessageController();
        /**
         * 对象容器重置
         */
        finishCleanObjectctController();
        
        destoryMessageAdapters();
        MarqueeText notice_layout = (MarqueeText) this.findViewById(R.id.room_notice_layout);
        notice_layout.stopScroll();
        
        this.mLiveGiftLayout = null;
        this.mHeadVideoView = null;
        this.mRightVideoView = null;
        
        LiveDialogUtil.dismissUserDialog();
        KShareApplication.getInstance().onDestroy();
        LiveRoomShareObject.getInstance().setMicUser(null);
        
        this.tiBaoDispose();
        this.actionsDispose();
        this.stopShowInnerADTimer();
        this.stopTimeCountSendMessage();
        this.stopDelayPreview();
        
        ((InviteeMicView)findViewById(R.id.invitee_mic)).onDestroy();
        // The handler's queue is emptied before its thread is asked to stop.
        if (this.test_handler != null) {
        	this.test_handler.removeCallbacksAndMessages(null);
        }
        if (this.test_thread != null) {
        	// quitSafely needs API 18. It lets messages that are already due run before the looper
        	// stops, while quit discards everything still queued.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        		this.test_thread.quitSafely();
        	} else {
        		this.test_thread.quit();
        	}
        }
        this.test_thread = null;
    }

    @Override
    public void onPause() {
       super.onPause();
       if (this.mGiftView != null) {
           this.mGiftView.onPause();
       }
       // Stays true while paused; onResume sets it back to false.
       onPauseLifeCircle = true;
       stopShowInnerADTimer();
    }
    
    @Override
    public void onResume() {
        super.onResume();

        onPauseLifeCircle = false;

        // An anonymous account is refreshed before it is read, so the uid compared below is the
        // one after updateAccount.
        if (Session.getCurrentAccount().isAnonymous()) {
            Session.getSharedSession().updateAccount();
        }
        final Account user = Session.getCurrentAccount();
        // On the first resume the current account is adopted, so the uid check below cannot
        // trigger a refetch.
        if (this.mUser == null) {
            this.mUser = user;
        }

        // Relations are reloaded only when the logged-in uid changed since the last resume. The
        // uid match ignores case.
        if (!user.uid.equalsIgnoreCase(this.mUser.uid)) {
            if (this.mGetRelation != null) {
                this.mGetRelation.getRelation();
            }
        }

        this.mUser = user;

        // Notifications are cancelled only while the fragment is attached and its activity is not
        // finishing.
        if (this.getActivity() != null && !this.getActivity().isFinishing() && this.isAdded()) {
            NotificationUtils.cancelNotifcation(this.getActivity());
        }
        if (this.mGiftView != null) {
            this.mGiftView.onResume();
        }
        startShowInnerADTimer();
        TxImManager.getTotalUnreadMessageCount(v2TIMConversationListener);
    }

    private boolean onPauseLifeCircle;


    public Club mGetRelation;
    public LiveObjectController mLiveObjectController;
    protected LiveMessageController messageController;
    protected HashMap<MessageKey, LiveMessageProcessV2> messageProcessMap;

    protected LiveCenterGiftView mCenterGiftView;
    protected GiftSlotAnimView gift_slot_anim_vw;

    protected LiveGameController mGameController;

    @Override
    public void onPositiveButtonClicked(int requestCode) {
    	// 101: leave-room confirmation, 104: shout (hanhua) confirmation
    	switch (requestCode) {
			// Leaving from a non-host mic sends a down-mic message with the user's mic id first.
			// The host mic and OBS mode skip this, and so does an empty mic id.
			case 101:
                if (this.isOnMic()) {
                    final LiveObjectIndex index = this.findMicUser(Session.getCurrentAccount().uid);
                    if (index != null && index != LiveObjectIndex.HostMic) {
                        final LiveObject obj = this.findLiveObj(index);
                        if (!this.isObs) {
                            if (obj != null && obj.getUser() != null && !TextUtils.isEmpty(obj.getUser().mMicId))
								this.downMicMessage(null, null, obj.getUser().mMicId, false);
                        }
                    }
                }
                this.exitRoom();
				break;
			case 104:
				this.mGift_HanHua.Hanhua(this.getRoom().rid, this.hanhuaMsg);
				this.mGift_HanHua.setListener(this.mGiftListener);
				break;
			default:
				break;
		}
    }

    protected void createRoomFloatWindow() {
        if(mLiveObjectController!=null) {
            mLiveObjectController.changeSong();
        }
    }

    /**
     * Behaviour depends on the hosting activity. A detached fragment, or any other activity type,
     * does nothing.
     */
    protected void exitRoom() {
        Activity act = this.getActivity();
        if (act == null) {
            return;
        }
        if (act instanceof MainHostActivity) {
            MainHostActivity hostAct =  (MainHostActivity) act;
            hostAct.switchRoomListMode(false);
        } else if (act instanceof LiveRoomListActivity || act instanceof LiveRoomActivity) {
            this.createRoomFloatWindow();
            act.finish();
		} else if (act instanceof PlayerListFragmentActivity) {
		    // In zhibo mode the list switches out of room mode and the activity stays open;
		    // otherwise it is treated as a back press.
		    if (LiveRoomManager.get().is_zhibo_mode) {
                PlayerListFragmentActivity pAct =  (PlayerListFragmentActivity) act;
                pAct.adapter.switchRoomListMode(false, false);
            } else {
		        ((PlayerListFragmentActivity) act).onBackPressed();
            }
		}
    }

    protected void backAffirm() {
        backAffirm(0);
    }

	/**
	 * Inside a room hosted by MainHostActivity, the user leaves without a dialog.
	 * PlayerListFragmentActivity leaves without one only in zhibo mode. Every other case shows a
	 * confirmation whose request code 101 is handled in onPositiveButtonClicked.
	 */
	protected void backAffirm(int resId) {
        if (LiveRoomManager.get().isInRoom()) {
            Activity act = this.getActivity();
            if (act == null || act.isFinishing()) {
                return;
            }

            if (act instanceof  MainHostActivity) {
                MainHostActivity main =  (MainHostActivity) act;
                if (LiveRoomManager.get().is_zhibo_mode) {
                    main.switchRoomListMode(false);
                } else {
                    main.onBackPressed();
                }
                return;
            } else if (act instanceof PlayerListFragmentActivity) {
                if (LiveRoomManager.get().is_zhibo_mode) {
                    ((PlayerListFragmentActivity) act).adapter.switchRoomListMode(false, false);
                    return;
                }
            }
        }
	    // A resId of 0 means the default leave tip, so backAffirm() and backAffirm(0) behave the
	    // same.
	    if (resId == 0) {
			resId = R.string.room_leave_dialog_tip;
		}
		if (this.getActivity() != null) {
	        MyDialogFragment.createBuilder(this.getActivity(), this.getChildFragmentManager())
	        .setTitle(this.getResources().getString(R.string.tip))
	        .setMessage(resId)
	        .setNegativeButtonText(R.string.cancel)
	        .setRequestCode(101)
	        .setPositiveButtonText(R.string.ok).show();
		}
	}

    /**
     * Public chat goes through an HTTP check request instead of the socket. Any other message,
     * including null, is passed to messageController.
     */
    public void sendSocketMessage(final LiveMessage msg) {
        if (msg != null && msg instanceof ChatMessage) {
            ChatMessage chatMsg = (ChatMessage) msg;
            if (chatMsg.mChatType == ChatMessage.ChatType.Chat_Public) {
                AcPublicMsgCheckObj pObj = new AcPublicMsgCheckObj(this.getActivity());
                pObj.sendPublicMsg(chatMsg.mToUid, chatMsg.mMessage, this.getRoom().rid, new SimpleRequestListener() {

                    @Override
                    public void onRequestFinished(RequestObj req) {
                        super.onRequestFinished(req);
                        if (mRoomMessageAdapter != null ) {
                            if (msg != null && msg instanceof  ChatMessage) {
                                // The user's own public message is listed only after the request
                                // succeeds, so rejected text never appears locally.
                                if (((ChatMessage) msg).isMyPublic()) {
                                    mRoomMessageAdapter.addItem(msg, true);
                                    selectEnd();
                                }
                            }
                        }


                        // The ack status is "0" on success and "1" on failure; both carry the
                        // message text.
                        commonProcessChatAckMessage(((ChatMessage) msg).mMessage, "0");
                    }

                    @Override
                    public void onRequestFailed(RequestObj req) {
                        super.onRequestFailed(req);

                        commonProcessChatAckMessage(((ChatMessage) msg).mMessage, "1");
                    }
                });
                return;
            }
        }
        if (messageController != null) {
            messageController.sendMessage(msg, false);
        }
    }



    /**
     * A null user is never "me". The uid match ignores case.
     */
    private boolean isMe(User user) {
    	return user != null && user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid);
    }

	protected List<ArrayListAdapter<BaseMessage>> liveMessageAdapters;
    protected RoomMessageAdapter mRoomMessageAdapter;
    /**
     * Builds four adapters. Each index is passed to its constructor, so the order matters. Indexes
     * 0 and 1 keep 100 items with buffered scrolling, index 2 keeps 500, and index 3 keeps 100.
     * liveMessageAdapters must already be created.
     */
    private void initMessageAdapters() {
    	for (int i = 0 ; i < 4; i++) {
    		RoomMessageAdapter adapter = new RoomGiftRecordAdapter(this.getActivity(), i, this.getRoom());
    		if (i==0 || i==1) {
    			adapter.setLimit(100, false);
    			adapter.setUseBufferForScorll(true);
    		}else if (i==2) {
    			adapter.setLimit(500, true);
    		}else {
				adapter.setLimit(100, false);
				
			}
    		adapter.setListener(this.roomMessageClickListener);
    		adapter.setOnRoomMessageLongClickListener(new RoomMessageAdapter.OnRoomMessageLongClickListener() {
				
				@Override
				public void onRoomMessageLongClick(LiveMessage msg, CharSequence mUid) {
					popLongClickDialog(msg, mUid);
				}
			});
    		liveMessageAdapters.add(adapter);
    	}
    }
    private void destoryMessageAdapters() {
    	for (int i = 0 ; i < liveMessageAdapters.size(); i++) {
    		// The cast holds because initMessageAdapters adds only RoomMessageAdapter instances.
    		RoomMessageAdapter adapter = (RoomMessageAdapter) liveMessageAdapters.get(i);
    		adapter.setListener(null);
    		adapter.clearItem();
    		adapter.destory();
    	}
    	liveMessageAdapters.clear();
        // mRoomMessageAdapter is not in the list, so it is released separately.
        if (this.mRoomMessageAdapter != null) {
            this.mRoomMessageAdapter.setListener(null);
            this.mRoomMessageAdapter.clearItem();
            this.mRoomMessageAdapter.destory();
        }
    }
    
    private boolean hasShowTips = false;
    /**
     * Status 1 shows the get-mic button and any other value hides it. Status 3 also shows the
     * host-mic hint, unless isZhuYe is set. hasShowTips is never reset, so the hint appears at
     * most once per fragment and hides after 5000 ms.
     */
    protected void setGetMicBtnStatus(int status) {
        this.findViewById(R.id.hostmic_tips).setVisibility(View.GONE);
    	if (status == 1) {
    		this.findViewById(R.id.room_getmic_btn).setVisibility(View.VISIBLE);
    	}else {
    		this.findViewById(R.id.room_getmic_btn).setVisibility(View.GONE);
    		if (status == 3) {
    			//如果是主播
                if (LiveRoomManager.get().isZhuYe()) return;
    			if (!hasShowTips) {
                    this.findViewById(R.id.hostmic_tips).setVisibility(View.VISIBLE);
    				hasShowTips = true;
    				mHandler.postDelayed(() -> findViewById(R.id.hostmic_tips).setVisibility(View.GONE), 5000);
    			}
    		}
    	}
    }

    protected void setHostMicStatus(boolean onMic) {
        if (mLiveObjectController != null) {
            // On the owner mic, a request to turn recording off is ignored; only turning it on is
            // passed on.
            if (this.getHostIndex() == LiveObjectIndex.OwnerMic && !onMic) {
                return;
            }
            mLiveObjectController.setRecordOnOrOff(onMic);
        }
    }

    private LiveGiftView mGiftView;
    private SendGiftBottomDialog mSendGiftBottomDialog;
    private SimpleRequestListener mGiftListener;
    private Gift mGift_HanHua;
    private Account mUser;
    /**
     * Does nothing without a room. The previous dialog is destroyed before the new one replaces
     * it.
     */
    private void reInitSendGiftBottomDialog() {
    	ULog.out("reInitSendGiftBottomDialog");
        if (getRoom() == null) {
            return;
        }
    	if (this.mSendGiftBottomDialog != null) {
    		this.mSendGiftBottomDialog.destroy();
    	}
		SendGiftBottomDialog.Builder builder = new SendGiftBottomDialog.Builder(this.getActivity())
				.setFrom(SendGiftBottomDialog.FROM.ROOM)
				.setRid(this.getRoom().rid)
				.setTheme(ThemeUtils.getInstance().isLightTheme() ? SendGiftBottomDialog.Theme.WHITE : SendGiftBottomDialog.Theme.BLACK)
				.setBoxGameId(dataBox == null ? null : dataBox.gameid)
				.setBoxGiftType(dataBox == null ? null : dataBox.gifttype)
				.setSendGiftType(canShowGiftChallenge() ? SendGiftBottomDialog.SendGiftType.GIFT_CHALLENGE : SendGiftBottomDialog.SendGiftType.NORMAL)
				.setBoxGameGiftId((dataBox == null ? null  : dataBox.entrygift),(dataBox == null ? null : dataBox.entrygiftcicon))
				.setOnUserClickListener(giftDialogUserClick);
		this.mSendGiftBottomDialog = builder.build();
    }

    public void showJumpRoomDialog(final String rid, String name) {
    	// Only one jump dialog exists at a time. The dismiss listener clears the reference so a
    	// later call can show a new one.
    	if (jumpRoomDialog != null) return;
    	jumpRoomDialog = MMAlert.showMyAlertDialog(this.getActivity(), this.getString(R.string.tip),
				this.getString(R.string.jump_room)+name, R.string.yes, R.string.no, new MMAlert.OnAlertSelectId() {

					@Override
					public void onClick(int id) {
						// Only selection id 102 opens the room-turn dialog; any other choice just
						// closes.
						if (id == 102) {
							TurnRoomDialog d = new TurnRoomDialog(getActivity());
							d.setRid(rid).show();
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendGiftEvent(SendGiftEvent event) {
        Room room = this.getRoom();
        if (room == null) {
            return;
        }

        // The gift goes to the current mic user, falling back to the room owner. With no room or
        // no target, nothing is sent.
        User mMicUser = LiveRoomShareObject.getInstance().getMicUser();
        if (mMicUser == null) mMicUser = room.owner;

        if (mMicUser == null) {
            return;
        }

        sendGift(mMicUser, event.gid);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent215(TheaterEvent event) {
        AgoraTheaterObj agoraTheaterObj = new AgoraTheaterObj();
        agoraTheaterObj.enableTheaterModel(this.getRoom().rid);
        agoraTheaterObj.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFailed(RequestObj request) {
                super.onRequestFailed(request);
                if (request.getErrObj() != null && !TextUtils.isEmpty(request.getErrObj().mErrorMsg)) {
                    ToastUtils.show(getActivity(), request.getErrObj().mErrorMsg);
                }
            }
        });
    }

    public void sendGift(final User user) {
        sendGift(user, null);
    }

    public void sendGift(final User user, String giftGid) {
        // Refuses with a toast when nobody is on a mic in the gift dialog list.
        if (this.getGiftDialogMicList().size() == 0) {
            Toaster.showShortToast(this.getResources().getString(R.string.room_not_user_on_mic));
            return;
        }

        sendGift(user, true, giftGid);
    }

    public void sendGiftForBM(final User user, SendGiftBottomDialog.SendGiftType giftType) {
        // Only SAVEMIC_SAVE and SAVEMIC_KILL are sent; every other type is ignored.
        switch (giftType) {
            case SAVEMIC_SAVE:
                sendGift(user, false, SendGiftBottomDialog.SendGiftType.SAVEMIC_SAVE);
                break;
            case SAVEMIC_KILL:
                sendGift(user, false, SendGiftBottomDialog.SendGiftType.SAVEMIC_KILL);
                break;
        }
    }

    public void sendGiftForGiftChallengeRevive(User user) {
        // Defaults the delay to 0.
        sendGiftForGiftChallengeRevive(user, 0);
    }

    public void sendGiftForGiftChallengeRevive(User user, int delay) {
        sendGiftForGiftChallengeRevive(user, delay, 0, "\u7231\u5e01");
    }

    private LiveGame.DataBox dataBox;

}
