package cn.symetix.gallavia.room.test;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.SessionFragmentAdapter;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.UserListFragment;
import cn.symetix.gallavia.room.message.GiftMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.LocalSongUtils;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.LiveSongStudio;
import com.umeng.analytics.MobclickAgent;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import java.util.ArrayList;

public class SimpleLiveRoomActivity extends BaseFragmentActivity implements 
														SocketRouter.OnSocketRouterListener, 
														ISimpleDialogListener,
														View.OnClickListener {
	
	public static User mMicUser = null;//上麦者
	public static Room mRoom = null;//房间
	public static LiveConfig mConfigProgram = null;
	
	/**音频播放状态维护*/
	private static LiveObjectController mLiveObjectController = null;
	
	/**直播间总的状态维护*/
	public static LiveController mController = null;
	
	public SessionFragmentAdapter mAdapter;
	
	private Account mUser = null; // 登录用户信息
	private Rtmp mPubRtmp = null; // 推流地址，主播自己决定是否上麦
	private Rtmp.RtmpUrls mAudRtmpUrl = null; // 播流地址
	
	public String mMedia;
	public ArrayList<Song> upMicSongList;
	public int mGiftNumTip = 0;
	
	private LiveGiftView mGiftView = null;
	private LiveCenterGiftView mCenterGiftView = null;
	
	private Song mMicSong = null;

	private ViewPager mPager; 
	
	private Song song;
	
	/**
	 * Each of the four hooks forwards to comProcess by default. A subclass overrides a hook to
	 * replace that path, and an empty override drops that kind of message entirely.
	 */
	private class LiveMessageProcess extends Object {
		public void ackMessage(LiveMessage message) {
			comProcess(message);
		}
		public void broadcastMesssage(LiveMessage message) {
			comProcess(message);
		}
		public void serverMessage(LiveMessage message) {
			comProcess(message);
		}
		public void normalMessage(LiveMessage message) {
			comProcess(message);
		}
		public void comProcess(LiveMessage message) {}
	}
	
	/**
	 * 通知开始播放自己流的消息
	 *
	 */
	private class MediaMessage extends LiveMessageProcess {
		/**
		 * This does not call comProcess, so the ack for one's own stream starts the heartbeat and
		 * goes on mic but never opens the player.
		 */
		@Override
		public void ackMessage(LiveMessage message) { // 仅需要播放自己的流
			// 启动音频播放
			SimpleMessage micMsg = (SimpleMessage)message; // 主播通知
			startHeartBeat(); // 主播起流，全体开始发心跳
			if(mRoom.mClass == Room.RoomClass.Show) {
				// 演唱会上麦用户类型为表演，已上麦自动进入表演房间模式
				upMic(false, null, LiveSongStudio.SongStudioMod.Perform, micMsg.mMedia);
				// The preference defaults to true and is saved as false before the toast, so the
				// tip is shown only the first time.
				boolean isFirstShow = PreferencesUtils.loadPrefBoolean(SimpleLiveRoomActivity.this, "isFirstShow", true);
				
				if (isFirstShow) {
					PreferencesUtils.savePrefBoolean(SimpleLiveRoomActivity.this, "isFirstShow", false);
					toastTip("点歌演唱", 5000);
				}
				
			} else {
				upMic(false, mMicSong, LiveSongStudio.SongStudioMod.Normal, micMsg.mMedia);
			}
			
		}
		@Override
		public void comProcess(LiveMessage message) {
			// 设置当前的播放器状态
			if(mController.isRecordController()) { // 如果上麦是直播权限，则播放声音
				mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Primary, mMicUser);
				return;
			} 
			if (message instanceof SimpleMessage) { // 其它用户上麦播放
				SimpleMessage msg = (SimpleMessage)message;
				if (msg.mAnchor != null) { // 有主播信息时，才能开启声音监听
					mMicUser = msg.mAnchor;
					processRecorderUser(mMicUser);
					ULog.d(TAG, "Message_Media - micUser: " + mMicUser.mUid);
					// The previous stream is closed as soon as a new anchor is known, before the
					// new one is opened below.
					closeMediaPlayer(-1); // 到这里立马断开上一个。
				}
				// 确认是否有混音操作。
				if(mAudRtmpUrl != null && mMicUser != null) {
					// The mix flag is copied onto the URL before openMediaPlayer so the player
					// picks it up.
					mAudRtmpUrl.isMixStream = mMicUser.isMixStreams;
					showPlayerInfo(mMicUser, true);
					
					openMediaPlayer(mAudRtmpUrl, 0); // 播放
					
					// Stopping first restarts the timer from zero for the new anchor.
					mController.stopTimer();
					mController.beginTimer(-1, 0, 0);
					mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Primary, mMicUser); // 设置正在播放的人
				}
			}
		}
	}
	
	private class RoomModMessage extends LiveMessageProcess {
		@Override
		public void comProcess(LiveMessage message) {
			SimpleMessage msg = (SimpleMessage)message;
			if(msg.retRoom != null && mRoom != null) {
				mRoom.mViceAdmins = msg.retRoom.mViceAdmins;
				mRoom.mVips = msg.retRoom.mVips;
			}
		}
	}
	
	/**
	 * 房间属性的变更
	 *
	 */
	private class RoomUpdateMessage extends LiveMessageProcess {
		@Override
		public void comProcess(LiveMessage message) {
			SimpleMessage msg = (SimpleMessage)message;
			if(msg.mPropertys != null && msg.mPropertys.size() > 0) {
				// Properties apply in list order, so a repeated type keeps its last value. A
				// non-numeric value in an integer field throws NumberFormatException, and the
				// properties after it are not applied.
				for(int i = 0; i < msg.mPropertys.size(); ++i) {
					SimpleMessage.Property type = msg.mPropertys.get(i);
					switch (type.getType()) {
						case RoomName:
							mRoom.name = type.getNewValue();
							break;
						case MarqueeEnable:
							mRoom.marquee_enable = Integer.valueOf(type.getNewValue());
							updateNotice(mRoom, true);
							break;
						case MarqueeText:
							mRoom.marquee_text = type.getNewValue();
							updateNotice(mRoom, true);
							break;
						case Type:
							mRoom.mClass = Room.RoomClass.getType(type.getNewValue());
							// Only a user list on the current page (index 2) is refreshed here.
							if(mPager.getCurrentItem() == 2) { // 用户列表模式更新
								UserListFragment userList = (UserListFragment)(mAdapter.getItem(2));
								userList.updateMode(mRoom);
							}
							break;
						case TalkFreq:
							mRoom.talk_fre_time = Integer.valueOf(type.getNewValue());
							break;
						case LevelRestrict:
							mRoom.talk_level = Integer.valueOf(type.getNewValue());
							break;
						case FreegiftFreq:
							mRoom.send_flower_fre_time = Integer.valueOf(type.getNewValue());
							break;
						default:
							break;
					}
				}
			}
			// Runs even when no properties arrived.
			showRoomInfo(mRoom);
		}
	}
	
	/**
	 * 离开房间
	 *
	 */
	private class LeaveMessage extends LiveMessageProcess {
		@Override
		public void ackMessage(LiveMessage message) {
		}
		@Override
		public void serverMessage(LiveMessage message) {
		}
		@Override
		public void comProcess(LiveMessage message) {
			SimpleMessage msg = (SimpleMessage)message;
			// 更新房间的数据
			if(mRoom == null && msg.retRoom != null) mRoom = msg.retRoom;
			mRoom.copyBaseInfo(msg.retRoom);
			showRoomInfo(mRoom);
			// 显示消息的内容
			if (msg.mUser.mUid.equalsIgnoreCase(mRoom.owner.mUid)) { // 房主离开
				addMessageToAdapter(0, message, true);
			}
			
		}
	}
	
	/**
	 * 踢人消息
	 *
	 */
	private class KickUserMessage extends LiveMessageProcess {
		@Override
		public void ackMessage(LiveMessage message) {
			Toaster.showLongAtCenter(SimpleLiveRoomActivity.this, "踢人成功");
		}
		@Override
		public void serverMessage(LiveMessage message) {
			SimpleMessage msg = (SimpleMessage)message;
			if (msg.mUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) { // 被踢的是自己
				showRoomMuted("你被管理员踢出了房间");
			}
		}
		@Override
		public void comProcess(LiveMessage message) {
			addMessageToAdapter(0, message, true);
		}
	}
	
	/**
	 * 上麦的处理
	 *
	 */
	private class OpenMicMessage extends LiveMessageProcess {
		@Override
		public void ackMessage(LiveMessage message) {
			processOpenMic(message);
		}
		@Override
		public void serverMessage(LiveMessage message) {
			processOpenMic(message);
		}
		private void processOpenMic(LiveMessage message) {
			if(message instanceof MicMessage) {
				MicMessage mic = (MicMessage)message;
				mPubRtmp = mic.mRtmp; // 获取推流地址通知
				ULog.d(TAG, "" + mic.mBanzou);
				// Nothing happens without a non-empty bzid. The match key is the song uid when
				// mSongId is set, otherwise bzid.
				if(mic.mBanzou != null && !TextUtils.isEmpty(mic.mBanzou.bzid)) { // 此处取下载过的歌曲，并且判断当前歌曲是否在下载列表中
					Song upsong = null;
					for(Song song : upMicSongList) {
						ULog.d(TAG, "openmic: bzid: " + mic.mBanzou.bzid + "; song.bzid: " + song.bzid);
						if(TextUtils.isEmpty(mic.mSongId)) {
							if(mic.mBanzou.bzid.equalsIgnoreCase(song.bzid)) {
								// The matched song leaves the queue list. The break right after
								// removal stops iteration over the changed list.
								upMicSongList.remove(song);
								upsong = song;
								break;
							}
						} else {
							if(mic.mSongId.equalsIgnoreCase(song.uid)) {
								upMicSongList.remove(song);
								upsong = song;
								break;
							}
						}
					}
					
					// Lookup order is the queued list, then the download cache, then local songs
					// (by song id only).
					if(upsong == null) {
						if(TextUtils.isEmpty(mic.mSongId)) { // 可能是缓存中的歌曲
							upsong = Channel.getDownloadSong(mic.mBanzou.bzid);
						} else {
							upsong = Channel.getDownloadSong(mic.mSongId);
						}
					}
					
					if(upsong == null && !TextUtils.isEmpty(mic.mSongId)) { // 可能是本地已经下载的歌曲中
						String localid = Song.getLocalSongUID(mic.mSongId);
						upsong = LocalSongUtils.getLocalSong(SimpleLiveRoomActivity.this, localid);
					}
					
					// Show rooms open the dialog even when no song was found.
					if(mRoom.mClass == Room.RoomClass.Show) {// 演唱会房间不需要选择
						ULog.d("SocketRouter", "upmicdialog: "+mic.mMicId);
						isUpMicDialog(upsong, mic.mMedia, mic.mMicId);
					} else {
						if(upsong != null) {
							isUpMicDialog(upsong, mic.mMedia, mic.mMicId);
						} else {
							// 当前排麦歌曲已经被删除，提示重新排麦
							Toaster.showLong(SimpleLiveRoomActivity.this, "排麦的歌曲被删除，请重新排麦");
						}
					}
				}
			}
		}
	}
	
	/**
	 * 下麦处理
	 *
	 */
	private class CloseMicMessage extends LiveMessageProcess {
		@Override
		public void ackMessage(LiveMessage message) {
			downMic();
		}
		@Override
		public void serverMessage(LiveMessage message) {
			downMic();
		}
		@Override
		public void comProcess(LiveMessage message) {
			addMessageToAdapter(0, message, true);
		}
	}

	/**
	 * 取消排麦消息
	 *
	 */
	private class CancelMicMessage extends LiveMessageProcess {
		@Override
		public void ackMessage(LiveMessage message) {
			micMessageNotify(message);
			Toaster.showLongAtCenter(SimpleLiveRoomActivity.this, "操作成功");
		}
		@Override
		public void comProcess(LiveMessage message) {
			micMessageNotify(message);
			MicMessage mic = (MicMessage)message;
			// Only cancellations by an admin or by the user are posted to chat.
			switch (mic.mReason) {
				// 被管理员移除或用户自己取消排麦
				case ADMIN_CANCEL_MIC_QUEUE:
				case USER_CANCEL_MIC_QUEUE:
					addMessageToAdapter(0, message, true);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 排麦申请消息
	 *
	 */
	private class ReqMicMessage extends LiveMessageProcess {
		@Override
		public void ackMessage(LiveMessage message) {
			micMessageNotify(message);
			MobclickAgent.onEvent(SimpleLiveRoomActivity.this, "PaiMaiSuccessed");
			// The waiting hint appears only when mMedia is set.
			if(mMedia != null) {
				Toaster.showShortAtCenter(SimpleLiveRoomActivity.this, "您已经排麦，请耐心等待");
			}
		}
		@Override
		public void comProcess(LiveMessage message) {
			micMessageNotify(message);
			addMessageToAdapter(0, message, true);
		}
	}
	
	/**
	 * 调整排麦顺序
	 *
	 */
	private class AdjustMicMessage extends LiveMessageProcess {
		@Override
		public void ackMessage(LiveMessage message) {
			Toaster.showLongAtCenter(SimpleLiveRoomActivity.this, "调整排麦顺序成功");
		}
		@Override
		public void broadcastMesssage(LiveMessage message) {
			micMessageNotify(message);
			addMessageToAdapter(0, message, true);
		}
	}
	
	/**
	 * 处理礼物消息
	 *
	 */
	private class GiftMessageProcess extends LiveMessageProcess{
		@Override
		public void ackMessage(LiveMessage message) { // 自己发的礼物
		}
		@Override
		public void comProcess(LiveMessage message) {
			if(message instanceof GiftMessage) {
				boolean showAnim = false;
				GiftMessage giftMsg = (GiftMessage)message;
				if (giftMsg != null) {
					Gift giftObj = giftMsg.getGift();
					// 是否屏蔽免费礼物消息
					if(!(giftObj != null 
							&& "0".equalsIgnoreCase(giftObj.price) 
							&& !PreferencesUtils.loadPrefBoolean(SimpleLiveRoomActivity.this, "isShowFreeGift", true))) {
						// 1、处理给自己的礼物列表
						if(giftMsg.mTo != null && giftMsg.mTo.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
							// Counts every gift addressed to the current account; nothing here
							// resets it.
							++mGiftNumTip;
							KShareUtil.setTip(mGiftNumTip, (Button)findViewById(R.id.notify_count_right)); // 消息提示显示
							
							if(mAdapter.mMoreFragment != null) {
								mAdapter.mMoreFragment.tipGiftNum();
							}
						}
						// 2、留言板的显示和大礼物的显示
						if(giftObj != null) {
							switch (giftObj.mType) {
								case GuiBin:
									// 聊天显示
									addMessageToAdapter(0, message, true);
									break;
								case HanHua:
									addMessageToAdapter(0, message, true);
									showAnim = true;
									break;
								case SaQian:
									// A SaQian gift on the gift panel goes to panel 2 without
									// animation. Anything else is animated and posted to chat.
									switch (message.mPanel) {
										case Gift:
											addMessageToAdapter(2, message, true);
											break;
										default:
											showAnim = true;
											addMessageToAdapter(0, message, true);
											break;
									}
									break;  
								default:
									addMessageToAdapter(0, message, true);
									addMessageToAdapter(2, message, true);
									// Other types animate only while someone is on mic, and only
									// when the gift has no recipient or is addressed to that user.
									if(mMicUser != null && (giftMsg.mTo == null || mMicUser.mUid.equals(giftMsg.mTo.mUid))) {
										showAnim = true;
									} 
									break;
							}
							
							ULog.d("LiveGiftView", "showAnim: " + showAnim + "gift.id: " + giftObj.gid);
							
							if (showAnim) {
								if (giftMsg.mFrom != null) {
									giftMsg.mFrom.getFullName();
								}
								
							
								// The centre view is used when giftMode is "1" or the gift is
								// HanHua. Global gifts ("1") then get no animation at all, with no
								// fallback to mGiftView.
								if ("1".equalsIgnoreCase(mConfigProgram.giftMode) || 
										giftObj.mType == Gift.GiftType.HanHua) {
									
									if (!"1".equalsIgnoreCase(giftMsg.mGlobal))
										mCenterGiftView.playGiftAnim(mConfigProgram, giftObj, giftMsg);
									
								} else {
									mGiftView.playGiftAnim(mConfigProgram, giftObj, giftMsg);
								}
								
							}
						} else { // 没有礼物信息，重新获取礼物信息
							// The message itself is not shown; only the gift list is reloaded.
							KShareApplication.getInstance().initGiftList();
						}
					}
				}
			}
		}
	}
	
	
	
}
