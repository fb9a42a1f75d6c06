/*
 * Filters incoming live-room socket messages and keeps only those meant for the partial message
 * view, appending them to the inherited publicMsgList through addPublicMessage. Each MessageKey
 * maps to a handler that first runs its base process, then checks the message against the current
 * account, room owners, mic state or chorus mode before deciding whether to keep it. Room data and
 * mic lookups come from the ISaveMsgLogicNeedFun passed to the constructor. The follow-user
 * handler decides asynchronously after a relationship request returns, and system STalk messages
 * go to the local IM store instead of the list.
 */
package cn.symetix.gallavia.room.messagelogic.business;

import android.text.TextUtils;

import cn.symetix.gallavia.interfaces.ISaveMsgLogicNeedFun;
import cn.symetix.gallavia.room.message.ActionMessage;
import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.message.ChatMessage;
import cn.symetix.gallavia.room.message.ClubMessage;
import cn.symetix.gallavia.room.message.GiftMessage;
import cn.symetix.gallavia.room.message.LiveGameMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.McPkMessage;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.RoomActionMessage;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.message.socket.BaseAdjustMicMessage;
import cn.symetix.gallavia.room.message.socket.BaseCancelMicMessage;
import cn.symetix.gallavia.room.message.socket.BaseCloseMicMessage;
import cn.symetix.gallavia.room.message.socket.BaseControlMicProcess;
import cn.symetix.gallavia.room.message.socket.BaseFollowUserProcess;
import cn.symetix.gallavia.room.message.socket.BaseGiftMessageProcess;
import cn.symetix.gallavia.room.message.socket.BaseHostMicGiftProcess;
import cn.symetix.gallavia.room.message.socket.BaseLeaveMessage;
import cn.symetix.gallavia.room.message.socket.BaseRoomActionMessageProcess;
import cn.symetix.gallavia.room.message.socket.BaseSTalkMessage;
import cn.symetix.gallavia.room.message.socket.BaseServerSysMessage;
import cn.symetix.gallavia.room.message.socket.BaseShareRoomProcess;
import cn.symetix.gallavia.room.message.socket.BaseTalkMessage;
import cn.symetix.gallavia.room.message.socket.BaseTrunRoomProcess;
import cn.symetix.gallavia.room.message.socket.norfull.BaseBoxGameMsgProcess;
import cn.symetix.gallavia.room.message.socket.norfull.BaseChangeMicMessage;
import cn.symetix.gallavia.room.message.socket.norfull.BaseFamilyMessage;
import cn.symetix.gallavia.room.message.socket.norfull.BaseGuessGameMsgProcess;
import cn.symetix.gallavia.room.message.socket.norfull.BaseLiveGameProcess;
import cn.symetix.gallavia.room.message.socket.norfull.BaseMultiCancelMicMessage;
import cn.symetix.gallavia.room.message.socket.norfull.BaseMultiCancelRoomMessage;
import cn.symetix.gallavia.room.message.socket.norfull.BaseMultiChangeMicMessage;
import cn.symetix.gallavia.room.message.socket.norfull.BaseMultiColseMicMessage;
import cn.symetix.gallavia.room.message.socket.norfull.BaseMultiConfirmRoomMessage;
import cn.symetix.gallavia.room.message.socket.norfull.BaseMultiDisconnectRoomMessage;
import cn.symetix.gallavia.room.message.socket.norfull.BaseMultiInviteMicMessage;
import cn.symetix.gallavia.room.message.socket.norfull.BaseMultiInviteRoomMessage;
import cn.symetix.gallavia.room.message.socket.norfull.BaseMultiMediaMessage;
import cn.symetix.gallavia.room.message.socket.norfull.BasePkCancelMessage;
import cn.symetix.gallavia.room.message.socket.norfull.BasePkConfirmMessage;
import cn.symetix.gallavia.room.message.socket.norfull.BasePkInviteMessage;
import cn.symetix.gallavia.room.message.socket.norfull.BaseReqMicMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SimpleUserList;
import com.garretra.kshare.requestobjs.TxImManager;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.HashMap;
import java.util.List;

// 不完整消息处理 简单消息规则处理
public class NFMiniSaveMsgBusiness extends SavedMessageBusiness {

	/**
	 * Supplies the room plus the isInMic and findUserIndex lookups that the handlers use when they
	 * run; assigned once in the constructor.
	 */
	private ISaveMsgLogicNeedFun mNeedFun;
	/**
	 * Filled by a double-brace instance initializer that runs before the constructor body, so
	 * mNeedFun is still null while the map is built; the handlers only read it later, when a
	 * message is dispatched.
	 */
	private HashMap<MessageKey, LiveMessageProcessV2> messageProcessMap = new HashMap<MessageKey, LiveMessageProcessV2>() {
		{
			// join message
			put(MessageKey.Message_Join, new LiveMessageProcessV2<SimpleMessage>() {
				@Override
				public void onCommonProcess(SimpleMessage msg) {
					super.onCommonProcess(msg);
					addPublicMessage(msg);
				}
			});

			// talk message
			put(MessageKey.Message_Talk, new BaseTalkMessage() {
				// Acknowledged talk messages are kept without the self-sender filter that
				// onCommonProcess below applies.
				public void onAckMsg(ChatMessage msg) {
					super.onAckMsg(msg);
					addPublicMessage(msg);
				}

				@Override
				public void onCommonProcess(ChatMessage msg) {
					super.onCommonProcess(msg);
					// isEmpty guards a null mUid; the uid comparison ignores case, so "ABC" and
					// "abc" count as the same sender.
					if (!TextUtils.isEmpty(msg.mUid) &&
							msg.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
						// 自动过滤自身的发送消息
						return;
					}
					addPublicMessage(msg);
				}
			});

			// stalk
			put(MessageKey.Message_STalk, new BaseSTalkMessage() {
				public void onCommonProcess(ChatMessage msg) {
					super.onCommonProcess(msg);
				}
			});

			// change mic
			put(MessageKey.Message_ChangeMic, new BaseChangeMicMessage() {
				public void onCommonProcess(MicMessage msg) {
					super.onCommonProcess(msg);
					 addPublicMessage(msg);
				}
			});

			// gift message
			put(MessageKey.Message_Gift, new BaseGiftMessageProcess() {
				public void onCommonProcess(GiftMessage msg) {
					// GuiBin and HanHua gifts are always kept, SaQian and FamilySaQian are kept
					// only when their panel is not Gift, and every other gift type is dropped.
					switch(msg.mGiftType) {
					case GuiBin:
						addPublicMessage(msg);
						break;
					case HanHua:
						addPublicMessage(msg);
						break;
					case SaQian:
					case FamilySaQian:
						switch(msg.mPanel) {
						case Gift:
							return;  // 暂时不在不完整消息展示散钱
						default :
							addPublicMessage(msg);
							return;
						}
					default :
						break;
					}
				};
			});

			// adjust mic
			put(MessageKey.Message_AdjustMic, new BaseAdjustMicMessage() {
				public void onBroadcastMsg(LiveMessage msg) {
					super.onBroadcastMsg(msg);
					addPublicMessage(msg);
				};
			});

			// req mic
			put(MessageKey.Message_ReqMic, new BaseReqMicMessage() {
				public void onCommonProcess(MicMessage msg) {
					super.onCommonProcess(msg);
					addPublicMessage(msg);
				}
			});

			// cancel mic
			put(MessageKey.Message_CancelMic, new BaseCancelMicMessage() {
				public void onCommonProcess(MicMessage msg) {
					super.onCommonProcess(msg);
					// In chorus mode only cancellations by the current account pass; elsewhere all
					// go on to the reason check below.
					if(RoomHCInfo.get().isHC() && !TextUtils.equals(msg.mUid, Session.getCurrentAccount().uid)) {
						return;
					}
					// Only the two queue-cancel reasons are kept; any other reason falls through
					// the switch and the message is dropped.
					switch(msg.mReason) {
					case ADMIN_CANCEL_MIC_QUEUE:
					case USER_CANCEL_MIC_QUEUE:
						addPublicMessage(msg);
						break;
					}
				}
			});

			// close mic
			put(MessageKey.Message_CloseMic, new BaseCloseMicMessage() {
				public void onCommonProcess(LiveMessage msg) {
					super.onCommonProcess(msg);
					addPublicMessage(msg);
				}
			});

			// leave message
			put(MessageKey.Message_Leave, new BaseLeaveMessage() {
				public void onCommonProcess(SimpleMessage msg) {
					super.onCommonProcess(msg);
					// Only departures of the room owner or co-owner are shown; if both fields
					// carry the same uid, both checks pass and the message is added twice.
					if(msg.mUser != null && getRoom().owner != null && msg.mUser.mUid.equalsIgnoreCase(getRoom().owner.mUid)) {
						addPublicMessage(msg);
					}
					if(msg.mUser != null && getRoom().cpowner != null && msg.mUser.mUid.equalsIgnoreCase(getRoom().cpowner.mUid)) {
						addPublicMessage(msg);
					}
				}
			});

			/**
			 * TalkTo : 不完整消息不显示
			 * Both : 显示
			 * 其它 : 显示
			 */
			// server sys
			put(MessageKey.Message_ServerSys, new BaseServerSysMessage() {
				public void onCommonProcess(SimpleMessage msg) {
					super.onCommonProcess(msg);
					// Both, Public and any unlisted panel are kept; only TalkTo is dropped.
					switch(msg.mPanel) {
					case Both:
						addPublicMessage(msg);
						break;
					case TalkTo :
						break;
					case Public :
					default :
						addPublicMessage(msg);
						break;
					}
				}
			});

			/**
			 * 框架：
			 * TalkTo : 不完整消息不显示
			 * Both : 显示
			 * 其它 : 显示
			 */
			// family
			put(MessageKey.Message_Family, new BaseFamilyMessage() {
				public void onCommonProcess(ClubMessage msg) {
					// APPLY_DISAGREE and LEAVE_By_Admin are shown only to the club user they
					// concern; LEAVE_By_User is shown only when the current account is the owner
					// or co-owner; other types go straight to the panel check.
					switch(msg.mType) {
					case APPLY_DISAGREE:
					case LEAVE_By_Admin:
						if (!isMe(msg.mClubUser)) {
							return;
						}
						break;
					case LEAVE_By_User:
						if (!isAdminUser(Session.getCurrentAccount().uid)) {
							return;
						}
						break;
					}

					// After the type filter, TalkTo is dropped and every other panel is kept.
					switch(msg.mPanel) {

					case TalkTo:
						break;
					case Public:
					default :
						addPublicMessage(msg);
						break;
					}
				}
			});

			// multi invite mic
			put(MessageKey.Message_MultiInviteMic, new BaseMultiInviteMicMessage() {
				public void onCommonProcess(LiveMessage msg) {
					super.onCommonProcess(msg);
					addPublicMessage(msg);	
				}
			});

			// multi invite room
			put(MessageKey.Message_MultiInviteRoom, new BaseMultiInviteRoomMessage() {
				public void onServerMsg(MicMessage msg) {
					super.onServerMsg(msg);
					// The unbraced if guards only the next statement, so invites without a sender
					// are dropped.
					if(msg.from != null)
					addPublicMessage(msg);	
				}
			});

			// multi confirm room
			put(MessageKey.Message_MultiConfirmRoom, new BaseMultiConfirmRoomMessage() {
				public void onServerMsg(MicMessage msg) {
					super.onServerMsg(msg);
					// Keeps only a refusal of an invite this account sent; msg.from is
					// dereferenced directly, so it must be non-null here.
					if(Session.getCurrentAccount().uid.equalsIgnoreCase(msg.from.mUid) && msg.mAckType == BaseMessage.ACKType.Refuse) {
						addPublicMessage(msg);
					}
				}
			});

			// multi cancel room
			put(MessageKey.Message_MultiCancelRoom, new BaseMultiCancelRoomMessage() {
				public void onCommonProcess(MicMessage msg) {
					super.onCommonProcess(msg);
					String uid = Session.getCurrentAccount().uid;
					// Kept only when the current account is either the sender or the receiver, and
					// both sides are present.
					if(msg.from != null && msg.to != null && (uid.equalsIgnoreCase(msg.from.mUid) || uid.equalsIgnoreCase(msg.to.mUid))) {
						addPublicMessage(msg);
					}
				}
			});

			// multi disconnect 
			put(MessageKey.Message_MultiDisconnectRoom, new BaseMultiDisconnectRoomMessage() {
				public void onCommonProcess(LiveMessage msg) {
					super.onCommonProcess(msg);
					addPublicMessage(msg);
				}
			});

			// One handler instance is shared by the multi PK and room PK invite keys, so changing
			// it affects both.
			BasePkInviteMessage basePkInviteMsg = new BasePkInviteMessage() {
				public void onServerMsg(McPkMessage msg) {
					super.onServerMsg(msg);
					if(msg.from != null && msg.to != null ) {
						addPublicMessage(msg);
					}
				}
			};

			// multi pk invite
			put(MessageKey.Message_MultiPkInvite, basePkInviteMsg);
			// room pk invite
			put(MessageKey.Message_RoomPkInvite, basePkInviteMsg);

			// multi pk confirm
			put(MessageKey.Message_MultiPkConfirm, new BasePkConfirmMessage() {
				public void onServerMsg(McPkMessage msg) {
					super.onServerMsg(msg);
					// Same rule as the room confirm: only a refusal addressed back to this account
					// as sender is kept.
					if(Session.getCurrentAccount().uid.equalsIgnoreCase(msg.from.mUid) && msg.mAckType == BaseMessage.ACKType.Refuse) {
						addPublicMessage(msg);
					}
				}
			});

			// multi pk cancel
			put(MessageKey.Message_MultiPkCancel, new BasePkCancelMessage() {
				public void onCommonProcess(McPkMessage msg) {
					super.onCommonProcess(msg);
					// PK cancellations are shown only while the current account is on a mic, as
					// reported by mNeedFun.
					if(msg.from != null && msg.to != null && mNeedFun.isInMic(Session.getCurrentAccount().uid)) {
						addPublicMessage(msg);	
					}
				}
			});
			// multi change mic 
			put(MessageKey.Message_MultiChangeMic, new BaseMultiChangeMicMessage() {
				public void onCommonProcess(MicMessage changeMicMsg) {
					super.onCommonProcess(changeMicMsg);
					// A mic change is kept only when the user stepping down is known and not
					// anonymous.
					if(changeMicMsg.mDownUser != null && !changeMicMsg.mDownUser.isAnonymous()) {
						addPublicMessage(changeMicMsg);
					}
				}
			});

			// multi close mic
			put(MessageKey.Message_MultiCloseMic, new BaseMultiColseMicMessage() {
				public void onCommonProcess(LiveMessage msg) {
					super.onCommonProcess(msg);
					addPublicMessage(msg);
				}
			});

			// multi mediaa
			put(MessageKey.Message_MultiMedia, new BaseMultiMediaMessage() {
				public void onCommonProcess(SimpleMessage msg) {
					super.onCommonProcess(msg);
					// Suppressed when the current account itself holds the mic right, since isMe
					// returns true only for a non-null matching user.
					if(isMe(LiveRoomShareObject.getInstance().mMicRightUser)) {
						return;
					}
					if(!RoomHCInfo.get().isHC()) {
						addPublicMessage(msg);	
					} else {
						// 这段逻辑只有合唱才处理
						User user = RoomHCInfo.get().user_right;
						if(user != null) {
							// In chorus mode the message text is rewritten from the chorus
							// right-side user's nickname; if that user is null the message is
							// dropped.
							msg.mMessage = user.mNickname + "上麦了";
							addPublicMessage(msg);
						}						
					}
				}
			});

			// multi cancel mic
			put(MessageKey.Message_MultiCancelMic, new BaseMultiCancelMicMessage() {
				public void onCommonProcess(LiveMessage msg) {
					super.onCommonProcess(msg);
					addPublicMessage(msg);
				}
			});

			// share room
			put(MessageKey.Message_Share_Room, new BaseShareRoomProcess() {
				public void onCommonProcess(LiveMessage msg) {
					super.onCommonProcess(msg);
					addPublicMessage(msg);
				}
			});

			// follow user
			put(MessageKey.Message_Follow_User, new BaseFollowUserProcess() {
				public void onCommonProcess(ActionMessage msg) {
					super.onCommonProcess(msg);
					// Created before the checks so the listener below can read isFollow from the
					// same object once the request finishes.
					final UserRelationship relation = new UserRelationship();
					// 过滤用户自身用户
					if(Session.getCurrentAccount().isAnonymous()) {
						return;
					} else {
						if(Session.getCurrentAccount().uid.equals(msg.mFrom.mUid)) {
							return;
						} else {
							// 自己是上麦用户关注自己，不在不完整消息显示
							LiveObjectController.LiveObjectIndex liveIndex = mNeedFun.findUserIndex(Session.getCurrentAccount().uid);
							// When the current account is the one followed and has no live index
							// or sits on the host mic, the notice is skipped.
							if(Session.getCurrentAccount().uid.equals(msg.mTo.mUid)
									&& (liveIndex == null || liveIndex == LiveObjectController.LiveObjectIndex.HostMic)) {
								return;
							}
							// The result arrives later through the listener, so the message may be
							// appended after onCommonProcess has already returned.
							relation.getRelationShipWithMe(msg.mTo.mUid);
							relation.setListener(new SimpleRequestListener() {
								public void onRequestFinished(RequestObj obj) {
									super.onRequestFinished(obj);
									// Kept only when the current account does not already follow
									// the target; an already-followed target leaves the message
									// out.
									msg.isFollow = relation.isFollow;
									if(msg.isFollow) {
										return;
									} else {
										addPublicMessage(msg);
									}
								}
								public void onRequestFailed(RequestObj obj) {
									super.onRequestFailed(obj);
									// On request failure the message is still shown, marked as
									// followed.
									msg.isFollow = true;
									addPublicMessage(msg);
								}
							});
						}
					}
				}
			});

			// send host mic
			put(MessageKey.Message_Send_HostMic, new BaseHostMicGiftProcess() {
				public void onCommonProcess(LiveMessage msg) {
					super.onCommonProcess(msg);
					addPublicMessage(msg);	
				}
			});

			// box game msg
			put(MessageKey.Message_Box_Game, new BaseBoxGameMsgProcess() {
				public void onCommonProcess(LiveMessage msg) {
					super.onCommonProcess(msg);
					// Only Public box-game messages are kept; Both, TalkTo and anything else are
					// dropped.
					switch(msg.mPanel) {
					case Public:
						addPublicMessage(msg);
						break;
					case Both: // 这里可能也需要为管理员显示提示消息
					case TalkTo:
					default :
						break;
					}
				}
			});

			// trun room
			put(MessageKey.Message_Turn_Room, new BaseTrunRoomProcess() {
				// Turn-room messages are kept without any filter.
				public void onCommonProcess(ActionMessage msg) {
					addPublicMessage(msg);
				}
			});

			// guess game 
			put(MessageKey.Message_Guess_Game, new BaseGuessGameMsgProcess(){
				// Guess-game messages under this key add nothing to the list.
				public void onCommonProcess(LiveMessage msg) {
				}
			});

			// control mic
			put(MessageKey.Message_Control_Mic, new BaseControlMicProcess() {
				public void onCommonProcess(LiveMessage msg) {
					super.onCommonProcess(msg);
					addPublicMessage(msg);
				}
			});

			// live game
			put(MessageKey.Message_Live_Game, new BaseLiveGameProcess() {
				// Both live-game keys share onLiveGameProcess; only the Ac_Game handler calls the
				// base process first.
				public void onCommonProcess(LiveGameMessage message) {
					onLiveGameProcess(message);
				}
			});

			// ac game
			put(MessageKey.Message_Ac_Game, new BaseLiveGameProcess() {
				public void onCommonProcess(LiveGameMessage message) {
					super.onCommonProcess(message);
					onLiveGameProcess(message);
				}
			});

			// room action
			put(MessageKey.Message_Room_Action, new BaseRoomActionMessageProcess() {
				public void onCommonProcess(RoomActionMessage message) {
					addPublicMessage(message);
				}
			});

			// HashMap.put replaces the earlier Message_STalk entry, so this handler is the one
			// getSubscriber returns for that key.
			put(MessageKey.Message_STalk, new BaseSTalkMessage() {
				public void onCommonProcess(final ChatMessage message) {
					// 只有系统消息才进Im
					if(message.mFrom != null && SimpleUserList.isSystemUser(message.mFrom.mUid)) {
						// System-user messages are written to the local IM store instead of
						// publicMsgList; other senders are ignored.
						TxImManager.getInstance().insertLocalImSystem(message.mMessage, new V2TIMValueCallback<V2TIMMessage>() {
							@Override
							public void onSuccess(V2TIMMessage imMessage) {
								// The count is bumped only after a successful insert, and any
								// exception it raises is swallowed so the callback cannot fail.
								try {
									TxImManager.getInstance().addRoomSysMsgNum();
								} catch(Exception e) {
									
								}
							}

							// Insert failures are ignored, so the system message count stays as it
							// was.
							@Override
							public void onError(int code, String desc) {
							}	
						});
					}
				}
			});
		}
	};


	/**
	 * The base class receives the message list and null; the subscriber is kept for room and mic
	 * lookups by the handlers.
	 */
	public NFMiniSaveMsgBusiness(ISaveMsgLogicNeedFun subscriber, List<BaseMessage> data) {
		super(data, null);
		mNeedFun = subscriber;
	}

	@Override
	public HashMap<MessageKey, LiveMessageProcessV2> getSubscriber() {
		// Returns the live map itself, not a copy, so changes made by callers alter dispatch.
		return messageProcessMap;
	}

	/**
	 * The single point where messages enter the inherited list; every handler that keeps a message
	 * calls it.
	 */
	public void addPublicMessage(LiveMessage msg) {
		publicMsgList.add(msg);
	}

	private boolean isMe(User user) {
		// A null user never matches; uid comparison ignores case, and user.mUid must be non-null
		// when user is present.
		return user != null && user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid);
	}

	public boolean isAdminUser(String uid) {

		// Returns false when the room, the uid or the owner is missing, so a co-owner is not
		// recognized while owner is null.
		if (getRoom() == null || uid == null || getRoom().owner == null)
			return false;

		// Owner is checked first, then co-owner; both comparisons ignore case and skip empty uids.
		if (!TextUtils.isEmpty(getRoom().owner.mUid)
				&& getRoom().owner.mUid.equalsIgnoreCase(uid)) {
			return true;
		} else if (getRoom().cpowner != null && !TextUtils.isEmpty(getRoom().cpowner.mUid)
				&& getRoom().cpowner.mUid.equalsIgnoreCase(uid)) {
			return true;
		} else {
			return false;
		}
	}

	public void onLiveGameProcess(LiveGameMessage message) {
		// Picks a rule by game type and then by status; types other than the four listed add
		// nothing.
		switch (message.gameType) {
		case TB:
			// TB keeps INIT and CLOSE, and any other status only when the message text is
			// non-empty, e.g. a RUNNING round with text is kept and one with empty text is
			// dropped.
			switch (message.dataTb.status) {
			case INIT:
			case CLOSE:
				addPublicMessage(message);
				break;
			default:
				if (message.dataTb.status != LiveGame.Data.STATUS.INIT
						&& !TextUtils.isEmpty(message.text)) {
					addPublicMessage(message);
				}
				break;
			}
			break;
		case BOX:
			// Only box messages reach this switch, so a box message needs a non-null dataBox.
			switch (message.dataBox.status) {
			case INIT:
			case CLOSE:
				addPublicMessage(message);
				break;
			}
			break;
		case BM:
			// BM keeps INIT and CLOSE, and a RUNNING game only when its round state is FINISH.
			switch (message.dataBM.status) {
			case INIT:
				addPublicMessage(message);
				break;
			case CLOSE:
				addPublicMessage(message);
				break;
			case RUNNING:
				switch (message.dataBM.round_state) {
				case FINISH:
					addPublicMessage(message);
					break;
				}
				break;
			}
			break;
		case GUESS:
			// GUESS keeps only INIT and CLOSE; other statuses are dropped.
			switch (message.dataGuess.status) {
			case INIT:
				addPublicMessage(message);
				break;
			case CLOSE:
				addPublicMessage(message);
				break;
			}
			break;
		}
	}

	private Room getRoom() {
		// Reads the room anew on each call, so handlers see the current room rather than a cached
		// one.
		return mNeedFun.getRoom();
	}
}
