package cn.symetix.gallavia.room.test;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import cn.symetix.gallavia.widget.TabPageIndicator;
import cn.symetix.gallavia.room.SessionFragmentAdapter;
import cn.symetix.gallavia.room.game.guess.GuessController;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.ChatMessage;
import cn.symetix.gallavia.room.message.GiftMessage;
import cn.symetix.gallavia.room.message.LiveGameMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.RoomGamePhizMessage;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.room.utils.LiveGameUtil;
import com.orhanobut.logger.Logger;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftListEvent;
import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RoomExtends;
import com.garretra.kshare.requestobjs.RoomRank;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import javax.inject.Inject;

public class SimpleLiveRoomFragment extends BaseRoomFragment implements View.OnClickListener, ISimpleDialogListener {
    // 礼物
    private SendGiftBottomDialog mSendGiftBottomDialog = null;
    @Inject GuessController guessController;

    public SessionFragmentAdapter mAdapter;
    private ViewPager mPager;
    private TabPageIndicator tabPageIndicator;
    
    private LiveObjectController mLiveObjectController = null;

    public LiveController mController = null;
    
    private LiveGameController mGameController = null;
    
    private RoomExtends mRoomExtends = null;
    
    private Rtmp.RtmpUrls mAudRtmpUrl = null;
    
    private String mSendGiftUid;
    private int mChatNumTip = 0;
    public int mGiftNumTip = 0;
    private LiveGiftView mGiftView = null;
    private LiveCenterGiftView mCenterGiftView = null;
    private Account mUser = null;

    private class ChangeMicMessage extends LiveMessageProcessV2<MicMessage> {

		@Override
		public void onCommonProcess(final @NonNull MicMessage message) {
            micMessageNotify(message);
            
            // Only the first URL is kept; a null or empty list leaves the previous audience URL in
            // place.
            if(message.mRtmp != null && message.mRtmp.urlsList != null && message.mRtmp.urlsList.size() > 0) {
            	mAudRtmpUrl = message.mRtmp.urlsList.get(0);
            }
            
            showPlayerInfo(null, false);
            
            if(message.mUpUser != null) {
            	// Copies the accompaniment onto the up user before it is stored as the room's mic
            	// user.
            	message.mUpUser.mBanzou = message.mBanzou;
            }
            
           	// The shared mic user must be set before processRecorderUser, which reads it back from
           	// the singleton.
           	LiveRoomShareObject.getInstance().mMicUser = message.mUpUser;
            
           	processRecorderUser(LiveRoomShareObject.getInstance().mMicUser);

            closeMediaPlayer(-1);
            
            if(mGameController != null) {
            	mGameController.dismiss();
            }
        	mController.showDelayDownMicTime(false);
        	
        	changeRoomGameEvent(false);
        	
        	// Keeps the mic unless this client records as the host mic.
        	if(mLiveObjectController.findRecorderIndex() != LiveObjectController.LiveObjectIndex.HostMic) {
        		downMic();
        	}
            // user down
            if(message.mDownUser != null && !message.mDownUser.isAnonymous()) {
                // Anonymous users leaving the mic produce no chat line.
                addMessageToAdapter(0, message, true);
                // The score request runs only for the current account leaving the mic, in Match or
                // Normal rooms whose MATCH game is OPEN.
                if(message.mDownUser.mUid.equalsIgnoreCase (Session.getCurrentAccount().uid)) {
                	switch(getRoom().getRoomClass()) {
                	case Match:
                	case Normal:
                		LiveGame liveGame = LiveGameUtil.find(getRoom().liveGames, LiveGameMessage.GameType.MATCH);
                     	if(liveGame != null && liveGame.dataMatch.status == LiveGame.Data.STATUS.OPEN) {
                     		RoomRank roomRank = new RoomRank(Session.getCurrentAccount().uid, getRoom().rid, message.mDownUser.mMicId);
                     		roomRank.setListener(new RoomRankListener());
                     		roomRank.getSongScore();
                     		// This break sits inside the if, so a closed or missing MATCH game
                     		// falls through to default; both paths end the switch without other
                     		// effects.
                     		break;
                     	}
                	default:
                		break;
                	}
                }
            }
            closeBoxGame(message.mUser);
            
            if(guessController != null) {
            	guessController.closeGuessGame(message.mUser);
            }
            // An open gift dialog is closed on every mic change, after its mic user list is
            // refreshed.
            refreshGiftDialogMicUsers();
            
            if(mSendGiftBottomDialog != null && mSendGiftBottomDialog.isShowing()) {
            	mSendGiftBottomDialog.dismiss();
            }
		}

    }
      
    private class RoomGamePhizMsgProcess extends LiveMessageProcessV2<RoomGamePhizMessage> {

    	@Override
        public void onCommonProcess(final @NonNull RoomGamePhizMessage message) {
            	  // Hanhua panel messages are always shown; on other panels the sender's own echo
            	  // is dropped.
            	  if(message.mPanel == LiveMessage.PanelType.Hanhua) {
                  	addGameMsgToAdpter(message);
            	  } else {
                	if(!Session.getCurrentAccount().uid.equals(message.from.mUid)) {
                		addGameMsgToAdpter(message);
                	}
            	}
        }
    }

    private class TalkMessage extends LiveMessageProcessV2<ChatMessage> {

		@Override
		public void onAckMsg(final @NonNull ChatMessage message) {
			addMessageToAdapter(0, message, true);
		}

		@Override
		public void onCommonProcess(final @NonNull ChatMessage message) {
            if(message instanceof ChatMessage) {
                processScore((ChatMessage)message);
            }
            // Own messages are skipped here because onAckMsg already added them; a message with no
            // uid is always shown.
            if(TextUtils.isEmpty(message.mUid) || !message.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
                	addMessageToAdapter(0, message, true);
            }
		}
		
		// 消息中带有游戏分数时更新分数
    	private void processScore(ChatMessage message) {
    		if(message == null) {
    			return;
    		}
    		
    		if(message.mGameScore != null && mController != null) {
    			mController.updateGameScore(message.mGameScore);
    		}
    		
    	}

    }

    class JoinMessage extends LiveMessageProcessV2<SimpleMessage> {
        private JoinMessage() {}
    }

    private class STalkMessage extends LiveMessageProcessV2<LiveMessage> {

		@Override
		public void onCommonProcess(@NonNull LiveMessage message) {
			if(message instanceof ChatMessage) {
				ChatMessage chatMessage = (ChatMessage)message;
				// Hall 活动消息不显示在聊天
				if(chatMessage.mSource == ChatMessage.ChatSource.In_Hall) {
					if(chatMessage.gcMessage != null && chatMessage.gcMessage.isLiveGuessGame) {
						return;
					}
				}
			}
			
            // The unread badge on tab 1 only grows while that tab is not current.
            if(mPager.getCurrentItem () != 1) {
                mChatNumTip++ ;
                KShareUtil.setNumUpIcon (mChatNumTip, ((TextView) tabPageIndicator.getChildCountRedDot (1)));
            }
            addMessageToAdapter(1, message, true);			
		}

    }
    
    private class GiftMessageProcess extends LiveMessageProcessV2<GiftMessage> {

		@Override
		public void onAckMsg(@NonNull GiftMessage message) {
		}

		@Override
		public void onCommonProcess(@NonNull final GiftMessage giftMsg) {
            Logger.json(giftMsg.mMsg);
            Gift gift = giftMsg.getGift();

            if (giftMsg.mScore != null) {
                if (mController != null) {
                    mController.updateActivityScore (giftMsg.mScore);
                }

                // 主播类房间同步更新活动分数
                RoomExtends.RoomExtendType type = mRoomExtends.getExtendType(getRoom().getRoomClass());
                if (type == RoomExtends.RoomExtendType.ZhuBo) {
                    GiftListEvent giftListEvent = (GiftListEvent) mRoomExtends.getExtendObject(type);

                    if (giftListEvent != null && giftListEvent.mScore != null) {
                        // to copy value only
                        giftListEvent.mScore.copy(giftMsg.mScore);
                    }
                }

            }

            if (giftMsg.mGameScore != null && mController != null) {
                mController.updateGameScore (giftMsg.mGameScore);
            }

            // 收到送给自己的礼物时，在标签上显示小红点
            if (giftMsg.mTo != null && giftMsg.mTo.mUid.equalsIgnoreCase (Session.getCurrentAccount ().uid)) {
                mGiftNumTip++;
                KShareUtil.setTip (mGiftNumTip, tabPageIndicator.getChildRedDot (3));

                if (mAdapter.mMoreFragment != null) {
                    mAdapter.mMoreFragment.tipGiftNum();
                }
            }

            if (giftMsg.mFrom != null && giftMsg.mTo != null) {
                // Remembers the recipient of the last gift the current account sent.
                if (giftMsg.mFrom.mUid.equals (Session.getCurrentAccount ().uid)) {
                    mSendGiftUid = giftMsg.mTo.mUid;
                }
            }

            boolean showAnim = false;
            if (gift != null) {
                switch (gift.mType) {
                    case GuiBin:
                        addMessageToAdapter(0, giftMsg, true);
                        break;
                    case HanHua:
                        addMessageToAdapter(0, giftMsg, true);
                        showAnim = true;
                        break;
                    case SaQian:
                    case FamilySaQian:
                        // Scatter gifts from the gift panel go only to the gift list (tab 2); from
                        // any other panel they go to tab 0 and animate.
                        switch (giftMsg.mPanel) {
                            case Gift:
                                addMessageToAdapter(2, giftMsg, true, true);
                                break;
                            default:
                                showAnim = true;
                                addMessageToAdapter(0, giftMsg, true);
                                break;
                        }
                        break;
                    default:
                        // Ordinary gifts always reach the gift list; the chain below adds them to
                        // tab 0 and picks the animation.
                        addMessageToAdapter(2, giftMsg, true, true);

                        LiveObject hostMicLiveObject = mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.HostMic);
                        // A gift to the host mic user, or to the mic user, or with no recipient
                        // while someone is on the mic, is shown and animated.
                        if (hostMicLiveObject != null && giftMsg.mTo != null && hostMicLiveObject.getUser() != null && hostMicLiveObject.getUser().mUid.equals(giftMsg.mTo.mUid)) {
                            showAnim = true;
                            addMessageToAdapter(0, giftMsg, true);
                        } else if (LiveRoomShareObject.getInstance().mMicUser != null && (giftMsg.mTo == null || LiveRoomShareObject.getInstance().mMicUser.mUid.equals(giftMsg.mTo.mUid))) {
                            showAnim = true;
                            addMessageToAdapter(0, giftMsg, true);
                        } else if (LiveRoomShareObject.getInstance().mMicRightUser != null && (giftMsg.mTo == null || LiveRoomShareObject.getInstance().mMicRightUser.mUid.equals(giftMsg.mTo.mUid))) {
                            showAnim = false;
                            addMessageToAdapter(0, giftMsg, true);
                        } else {
                            showAnim = false;
                        }
                        break;
                }

                if (showAnim) {
                    if (giftMsg.mFrom != null) {
                        giftMsg.mFrom.getFullName();
                    }
                    // Center animation is used when the program's gift mode is "1" or the gift is
                    // HanHua, but never for global gifts; otherwise the side view plays it.
                    if ("1".equalsIgnoreCase(LiveRoomShareObject.getInstance().mConfigProgram.giftMode) || gift.mType == Gift.GiftType.HanHua) {
                        if (!"1".equalsIgnoreCase(giftMsg.mGlobal)) {
                            if (mCenterGiftView != null) {
                                mCenterGiftView.playGiftAnim(LiveRoomShareObject.getInstance().mConfigProgram, gift, giftMsg);
                            }
                        }
                    } else {
                        if (mGiftView != null) {
                            mGiftView.playGiftAnim(LiveRoomShareObject.getInstance().mConfigProgram, gift, giftMsg);
                        }
                    }
                }
            } else {
                // An unknown gift is not displayed; the gift list is reloaded so later messages
                // can resolve it.
                KShareApplication.getInstance().initGiftList();
            }

            // Long-mic rooms show the rank text that came with each gift.
            if (getRoom().isLongMic()) {
                mController.setRoomRanking(giftMsg.rank_text);
            }
        }
    }
    
    private class RoomRankListener extends SimpleRequestListener {

		@Override
		public void onRequestStarted(RequestObj rObj) {
			super.onRequestStarted(rObj);
		}

		@Override
		public void onRequestFinished(RequestObj rObj) {
			super.onRequestFinished(rObj);
			if(rObj instanceof RoomRank) {
				final RoomRank rr = (RoomRank)rObj;
    			// The dialog uses the user returned by the finished RoomRank request.
    			showUserScoreDialog(rr.mUser);
			}
		}
    }

}
