package cn.symetix.gallavia.room.test;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gallavia.blackbeauty.room.game.fans.FansEvent;
import cn.gallavia.blackbeauty.room.game.fans.fragment.TaskFragment;
import cn.gallavia.blackbeauty.room.game.fans.views.RoomFloatGameViewContainer;
import cn.symetix.gallavia.widget.TabPageIndicator;
import cn.symetix.gallavia.room.RoomMessageAdapter;
import cn.symetix.gallavia.room.gift.GiftUtils;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.message.Game;
import cn.symetix.gallavia.room.message.GameStatus;
import cn.symetix.gallavia.room.message.LiveGameMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.Lottery;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.utils.LiveGameUtil;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.SimpleWebViewFragment;
import cn.symetix.gallavia.utils.RoomUtil;
import cn.symetix.gallavia.widget.AnnualView;
import cn.symetix.gallavia.widget.FansView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.GiftListEvent;
import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomExtends;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.TimeEventList;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.KShareUtil;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Live room screen: plays the mic, right-side and host-mic streams, shows room info and notice,
 * handles mic requests and song changes, and drives the game, gift-event, fans and annual views.
 */
public class SimpleLiveRoomFragment extends BaseRoomFragment implements View.OnClickListener, ISimpleDialogListener{
	/**
	 * 控制器
	 */
	private LiveObjectController mLiveObjectController = null;
			
	/**
	 * ui
	 */
	public LiveController mController = null;

	private TabPageIndicator tabPageIndicator;

	private LiveGameController mGameController = null;
	
	private TaskFragment taskFragment;

	public Club mGetRelation = null;
	/**
	 * 房间扩展
	 */
	private RoomExtends mRoomExtends = null;
	
	private RoomFloatGameViewContainer floatGameViewContainer = null;
	
	/**
	 * Room Message
	 */
	private List<ArrayListAdapter<BaseMessage>> liveMessageAdapters = new ArrayList<ArrayListAdapter<BaseMessage>>();
	
	private Rtmp.RtmpUrls mAudRtmpUrl = null;
	private Rtmp.RtmpUrls mRightAudRtmpUrl = null;
	private Rtmp.RtmpUrls mHostMicRtmpUrl = null;
	
	private LiveGiftView mGiftView = null;
	private LiveCenterGiftView mCenterGiftView = null;
	
	private TimeEventList mTimeEventList = new TimeEventList();
	
	private SendGiftBottomDialog mSendGiftBottomDialog = null;
	
	private boolean isObs = false;
	
	private Runnable run = () -> {
	};
	
	private void initNotifyForApply() {
		if (!hasGetNotify) {
			// The flag is set before the admin check, so the count is fetched at most once per
			// fragment, even when the first call finds no admin user.
			hasGetNotify = true;
			
			Account user = Session.getCurrentAccount();
			if (user != null && !user.isAnonymous() && isAdminUser(user.uid, false)) {
				Account notifyNum = new Account();
				notifyNum.uid  = user.uid;
				notifyNum.setListener(mApplyRequestListener);
				// Without a room the request is sent with an empty rid.
				String rid = "";
				if (getRoom() != null ) rid = getRoom().rid;
				notifyNum.updateNotifyNum(rid);
			}
		}
	}
	
	private void showRoomInfo(Room room) {
		showRoomInfo(room, false, false);
	}
	
	private void showPlayerInfo(User user,boolean update) {
		if(mController != null) {
			mController.showPlayInfo(user, update);
		}
		// Gift animations belong to the previous singer, so they are cleared on every player
		// change. mGiftView is used without a null check.
		mGiftView.cleanGifts();
		mGiftView.cleanAimaGifts();
		if (mCenterGiftView != null) {
			mCenterGiftView.cleanGifts();
		}
	}
		
	private void showSecondaryPlayerInfo(User user) {
		mController.showSecondaryPlayInfo(user);
	}
	
	private void updateNotice(Room room, boolean all){
		if (getRoom() != null && !isFinishing()) {
			TextView room_notice = (TextView)findViewById(cn.symetix.gallavia.R.id.room_notice);
			MarqueeText room_notice_layout = (MarqueeText)findViewById(cn.symetix.gallavia.R.id.room_notice_layout);
			boolean suc = false;
			// The text comes from getRoom() but the enable flag comes from the passed room; the
			// marquee shows only when the text is non-empty and the flag equals 1.
			if (!TextUtils.isEmpty(getRoom().marquee_text) && (room).marquee_enable == 1) {
				suc = true;
			}
			if (suc) {
				// A notice that is gone or invisible is set to invisible, so it takes layout space
				// again but stays hidden.
				if (room_notice.getVisibility() != View.VISIBLE) {
					room_notice.setVisibility(View.INVISIBLE);
				}
				// Scrolling restarts only when the text changes (ignoring case), so repeated room
				// updates don't reset a running marquee. The width passed is the measured pixel
				// width of the text.
				if(!getRoom().marquee_text.equalsIgnoreCase(room_notice.getText().toString())){
					room_notice.setText (getRoom().marquee_text);
					Paint paint = room_notice.getPaint();
					String str = room_notice.getText().toString();
					int width = (int)paint.measureText(str);
					room_notice_layout.startScroll(width);
				}
			} else {
				room_notice.setVisibility(View.GONE);
			}
		}
	}
	
	private void showRoomInfo(Room room,boolean show,boolean showMic) {
		if(room != null) {
			
			if(LiveRoomShareObject.getInstance().mConfigProgram!=null){
				getRoom().isEnableHostMic = LiveRoomShareObject.getInstance().mConfigProgram.isEnableHostMic;
			}
			// The runnable reads getRoom() when it fires one second later, not the room passed in,
			// so it shows whatever room state is current then.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					updateNotice(getRoom(),false);
				}
			}, 1000);
					
			if (getRoom().isClubRoom()) {
				if (mGetRelation == null) {
					mGetRelation = new Club(getRoom().mClub.mId);
					mGetRelation.getRelation();
				}
				initNotifyForApply();
			}
			
			
			for (int i = 0; liveMessageAdapters != null && i < liveMessageAdapters.size(); i++) {
				// Every adapter in the list must be a RoomMessageAdapter; the cast throws
				// otherwise.
				RoomMessageAdapter adapter = (RoomMessageAdapter)liveMessageAdapters.get(i);
				if (adapter != null) {
					adapter.setRoomClass(getRoom().getRoomClass());
				}
			}
			
			if(mController != null) {
				mController.showRoomInfo(getRoom());
			}
			
			if(showMic) {
				if( room.micUser != null ) {
					// 没有伴奏时长则直接结束
					if(room.micUser.mBanzou == null || room.micUser.mBanzou.bztime <= 0) {
						// With no backing-track time this returns from the whole method, so
						// host-mic handling, the mic-count tab and the ranking below are all
						// skipped for this call.
						return;
					}
					if(LiveRoomShareObject.getInstance().mMicUser == null) {
						LiveRoomShareObject.getInstance().mMicUser = room.micUser;
					}
					// The shared mic user is replaced only when the uid changes, so an object
					// already holding richer data for the same singer is kept.
					if(!LiveRoomShareObject.getInstance().mMicUser.mUid.equalsIgnoreCase(room.micUser.mUid)) {
						LiveRoomShareObject.getInstance().mMicUser = room.micUser;
					}
					//初始化录制歌手信息
					processRecorderUser(LiveRoomShareObject.getInstance().mMicUser);
					if(show) {
						// In OBS mode the main stream goes to the recorder, not to player slot 0.
						if (isObs) {
							openRecordObs(mAudRtmpUrl);
						} else {
							openMediaPlayer(mAudRtmpUrl,0);
						}
						
						showPlayerInfo(room.micUser, false);// 显示
						FirstCache();
						// Slot 1 plays the right-side singer's stream; slot 2, below, plays the
						// audience host-mic stream.
						if(mRightAudRtmpUrl!=null) {
							openMediaPlayer(mRightAudRtmpUrl, 1);
							User secondUser = new User();
							secondUser.mUid = ((Rtmp.RtmpUrls)mRightAudRtmpUrl).uid;
							LiveRoomShareObject.getInstance().setMicRightUser(secondUser);
							Account account = LiveRoomShareObject.getInstance().mMicRightUser.getAccount();
							account.setListener(new SimpleRequestListener() {
								@Override
								public void onRequestFinished(RequestObj rObj) {
									super.onRequestFinished(rObj);
									if(getActivity() != null && !getActivity().isFinishing() && rObj instanceof Account) {
										Account acc = (Account)rObj;
										// The reply is applied only if the right-side user still
										// has the uid that was requested; a late reply for a
										// singer who has since left is dropped.
										if(LiveRoomShareObject.getInstance().mMicRightUser != null && acc.uid.equalsIgnoreCase(LiveRoomShareObject.getInstance().mMicRightUser.mUid)){
											User user = User.getUser(acc);
											LiveRoomShareObject.getInstance().setMicRightUser(user);
											showSecondaryPlayerInfo(LiveRoomShareObject.getInstance().mMicRightUser);
										}
									}
								}
							});
							account.getUserDialogInfo();
							// The right side shows a uid-only placeholder at once; the account
							// request above fills in the full profile when it returns.
							showSecondaryPlayerInfo(secondUser);
						}
						mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Primary, LiveRoomShareObject.getInstance().mMicUser);
						changeRoomGameEvent(true,true);
					}
					if (room.micUser.mBanzou != null) {
						// The old timer is stopped first so only one countdown runs; the new one
						// starts from the backing-track time and the elapsed values sent by the
						// room.
						mController.stopTimer();
						mController.beginTimer(room.micUser.mBanzou.bztime, room.escaped, room.totalescaped);
					}
				} else {
					showPlayerInfo(null, false);
					closeMediaPlayer(-2);
				}
				// 显示/关闭观众上主播的播放
				if (room.isSupportHostMic()) {
					mController.setHostMic(room.hostMicer, false);
					if (room.hostMicer != null && room.hostMicer.isOnHostMic && mHostMicRtmpUrl != null) {
						openMediaPlayer(mHostMicRtmpUrl, 2);
					}
				} else {
					mController.setHostMic(null, false);
					closeMediaPlayer(2);
				}
				
			}
			
			// 更新麦序数
			if(tabPageIndicator.getChildLittleTextView(2) != null) tabPageIndicator.getChildLittleTextView(2).setText(getRoom().micnt);
		
			if (getRoom().isLongMic()) {
				mController.setRoomRanking(getRoom().rankInfo);
			} else {
				mController.setRoomRanking((Room.RankInfo)null);
			}
		}
	}
	
	private void micMessageNotify(LiveMessage msg) {
		if(msg instanceof MicMessage) {
			MicMessage message = (MicMessage)msg;
			// "-1" means the message carries no count, so the stored count is kept; the mic list
			// is still refreshed.
			if (!"-1".equalsIgnoreCase(message.micNum)) {
				getRoom().micnt = message.micNum;
				// show mic count
				if(tabPageIndicator.getChildLittleTextView(2) != null) tabPageIndicator.getChildLittleTextView(2).setText(getRoom().micnt);
			}
			
			refreshMicList();
		}
	}
	
	private void doGetMicAction(Intent intent){
		if(intent != null){
			String act = intent.getAction ();
			if(!TextUtils.isEmpty (act) && act.equals ("get_mic_notify_broadcast")){//get mic
				final Song song = (Song)intent.getSerializableExtra("song");
				final String media = intent.getStringExtra("media");
				//清空已传递的媒体类型数据
				intent.putExtra("media", "");
				// Three paths: the host outside long-mic mode swaps the song locally and turns
				// recording on; in long-mic mode the song is swapped and announced to the room;
				// everyone else queues a mic request.
				if(isHostMic()&&!getRoom().isLongMic()){
					mLiveObjectController.changeSong (song);
					mController.changeSong (song);
					mLiveObjectController.setRecordSongOnOrOff (true);
				}else if(getRoom().isLongMic()&&mController!=null){
					mLiveObjectController.changeSong (song);
					mController.changeSong (song);
					//send changebanzou msg to all
					LiveObjectController.LiveObjectIndex index = mLiveObjectController.findRecorderIndex ();
					User micuser = mLiveObjectController.getUser (index);
					// The ChangeBanzou broadcast goes out only when the recorder is the primary
					// slot and has a user; otherwise the change stays local.
					if(index == LiveObjectController.LiveObjectIndex.Primary&&micuser!=null){
						MicMessage msgChangeSong = new MicMessage(MicMessage.MicType.ChangeBanzou, getRoom());
						msgChangeSong.mBzid = song.bzid;
						msgChangeSong.mSongId = song.uid;
						msgChangeSong.mMicId = micuser.mMicId;
						if(song.isLocal){
							msgChangeSong.mSongName = song.name;
							msgChangeSong.mSongArtist = song.singer;
							msgChangeSong.mSongDuration = song.mDuration;
						}
						sendSocketMessage(msgChangeSong);		
					}
				} else {
					if(mTimeEventList != null) {
						String mixtype = "";
						if  (getRoom().isLongMic()) {
							mixtype = "long";
						}
						// Empty media counts as audio; any value other than "audio" is logged as
						// video.
						if(!TextUtils.isEmpty(media) && !media.equals("audio")){
							mTimeEventList.addEvent(new TimeEvent("rm_video","begin",mixtype));
						} else {
							mTimeEventList.addEvent(new TimeEvent("rm_audio","begin",mixtype));
						}
					}
					reqMic(song,media);
					
				}
				backToCurrentActivity (); 
			}else if(!TextUtils.isEmpty (act) && act.equals ("get_show_mic_notify_broadcast")){
				//正在房间等麦上麦提示
				String cmd = intent.getStringExtra("media");
				RoomUtil.sendMessage(cmd, getRoom(), getSocketRouter());
			}
		}
	}
	
	private void reqMic(Song song,String media) {
		upMicSongList.add(song);
		MicMessage msg = new MicMessage(MicMessage.MicType.ReqMic, getRoom());
		if (getRoom().isLongMic()) {			//长录模式
			msg.mBzid = song.bzid;
			msg.mSongId = song.uid;
		} else {
			msg.mBzid = song.bzid;
			msg.mSongId = song.uid;
		}
		if(song.isLocal){
			msg.mSongName = song.name;
			msg.mSongArtist = song.singer;
			msg.mSongDuration = song.mDuration;
		}
		msg.mMedia = media;
		sendSocketMessage(msg);
	}
	
	private void setRoomPkEvent(User liveUser, User pkUser, int time, boolean isSer) {
		if (mController != null) {
			// A PK event with no remaining time is ignored.
			if (time > 0) {
				mController.setRoomPkEvent(liveUser, pkUser, time, isSer);
			}
		}
	}
	
	private void setSaveMicEvent(LiveGame.DataBM dataBm) {
		if (mController != null) {
			mController.setSaveMicEvent(dataBm);
		}
	}
	
	private void setRoomGameEvent(Game game, User user) {
		if (mController != null) {
			// A null game removes the activity event instead of setting one.
			if (game == null) {
				mController.removeActivityEvent();
			} else {
				mController.setRoomGameEvent(game, user);
			}
		}
	}
	
	private void setRoomActivityEvent(final GiftListEvent zhuboEvent) {
		if(mController != null) {
			final ImageView iv_gift = (ImageView) findViewById(cn.symetix.gallavia.R.id.room_gift_btn_image);
			
			// With no event the gift button gets its default icon back; otherwise the event icon
			// loads asynchronously and replaces it, dropping the padding.
			if (zhuboEvent == null) {
				mController.removeActivityEvent();
				iv_gift.setImageResource(cn.symetix.gallavia.R.drawable.bottom_gift_icon);
			} else {
				mController.setRoomActivityEvent(zhuboEvent);
				
				GlideApp.with(this).load(zhuboEvent.gifticon).into(new SimpleTarget<Drawable>() {
					@Override
					public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
						iv_gift.setPadding(0, 0, 0, 0);
						iv_gift.setImageDrawable(resource);
					}
				});
			}
		}
	}
	
	private void changeRoomGameEvent(boolean isChange) {
		changeRoomGameEvent(isChange, false);
	}
	
	private void changeRoomGameEvent(boolean isChangeMic,boolean isRefresh) {
		if (getRoom() != null && mRoomExtends != null) {
			RoomExtends.RoomExtendType extendType = mRoomExtends.getExtendType(getRoom().getRoomClass());
			// Nothing here runs unless the room's extension type is Game.
			if (extendType == RoomExtends.RoomExtendType.Game) {
				if(isChangeMic) {
					Object data = mRoomExtends.getExtendObject(extendType);
					if (data instanceof Game && LiveRoomShareObject.getInstance().mMicUser != null) {
						Game watchGame = (Game)data;
						setRoomGameEvent(watchGame, LiveRoomShareObject.getInstance().mMicUser);
						if(isRefresh) {
							// Only on refresh and only in the show-lottery or draw states is the
							// rank shown again; in the draw state the wheel also starts turning on
							// the stored item.
							if(watchGame.mStatus != null && (watchGame.mStatus.mState == GameStatus.State.GAME_STATE_SHOW_LOTTERY || watchGame.mStatus.mState == GameStatus.State.GAME_STATE_LOTTERY_DRAW)) {
								showGameRank(watchGame.mLottery,watchGame.mStatus);
								if(watchGame.mStatus.mState == GameStatus.State.GAME_STATE_LOTTERY_DRAW){
									Lottery.LotteryItem item = watchGame.mLotteryItem;
									if (item != null && mGameController != null) {
										mGameController.startTurning(item);
									}									
								}
							}
						}
					}
				}else {
					Object data = mRoomExtends.getExtendObject(extendType);
					if (data instanceof Game && LiveRoomShareObject.getInstance().mMicUser != null) {
						Game watchGame = (Game)data;
						// Clearing the status means a later refresh for this game skips the
						// lottery replay above. This happens only while a mic user is set.
						watchGame.mStatus = null;
					}
					setRoomGameEvent(null, null);
				}
			}
		}
	}
	
	private void changeRoomActivityEvent() {
		if (getRoom() != null && mRoomExtends != null) {
			RoomExtends.RoomExtendType extendType = mRoomExtends.getExtendType(getRoom().getRoomClass());
			Object zhuGameZhuBo = mRoomExtends.getExtendObject(extendType);	
			if(zhuGameZhuBo == null) {				
				setRoomActivityEvent(null);
				
				reInitSendGiftBottomDialog();
				
			} else {
				// The Game type needs no gift-panel change here; its event is handled by
				// changeRoomGameEvent.
				switch (extendType) {
				case Game:
					
					break;
				case ZhuBo:
					if (zhuGameZhuBo instanceof GiftListEvent) {
						GiftListEvent zhuboEvent = (GiftListEvent)zhuGameZhuBo;
						setRoomActivityEvent(zhuboEvent);
						GiftUtils.putGifts(zhuboEvent.giftlist);
						
						// The dialog is rebuilt before the active tab is added, so the tab lands
						// in the fresh dialog and not the old one.
						reInitSendGiftBottomDialog();
						if (mSendGiftBottomDialog != null) {
							mSendGiftBottomDialog.addActiveTab (zhuboEvent.giftlabel, zhuboEvent.giftlist);
						}
					}
					break;
				default:
					setRoomActivityEvent(null);
					reInitSendGiftBottomDialog();
					break;
				}
			}	
		}
			
	}
	

	
	boolean hasGetNotify = false;
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler();

	public ArrayList<Song> upMicSongList ;
	
	public void removeTaskFragment(){
		if(taskFragment!=null){
			KShareUtil.pop(taskFragment,getChildFragmentManager());
		}
	}
	
	private void showFansIfNeed(){
		if(getRoom() != null && getRoom().fansGroup != null){
			// The task page is created once and reused on every click of the fans view.
			if(taskFragment == null){
				taskFragment = TaskFragment.Companion.getInstance();
			}
			floatGameViewContainer.add(LiveGameMessage.GameType.FANS);
			FansView fansView = floatGameViewContainer.getFansView();
			if(fansView != null) {
				fansView.updateProgress(getRoom().fansGroup);
				fansView.setOnClickListener(v -> {
					KShareUtil.pushBottomNested(getChildFragmentManager(),taskFragment, cn.symetix.gallavia.R.id.container);
				});
			}
		}else{
			floatGameViewContainer.delete(LiveGameMessage.GameType.FANS);
		}

	}
	
	private void showAnnualIfNeed(){
		if(getRoom() != null && getRoom().annual != null){
			// The annual progress view and its gift event appear only in long-mic rooms.
			if(!getRoom().isLongMic()) {
				floatGameViewContainer.delete(LiveGameMessage.GameType.ANNUAL);
			}else {
				floatGameViewContainer.add(LiveGameMessage.GameType.ANNUAL);
				AnnualView annualView = floatGameViewContainer.getAnnualView();
				if(annualView != null) {
					annualView.updateProgress(getRoom().annual);
				}
				GiftListEvent event = getRoom().annual.getEvent();
				setRoomActivityEvent(event);
			}
		}else{
			floatGameViewContainer.delete(LiveGameMessage.GameType.ANNUAL);
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onFansEvent(FansEvent event) {
		switch (event) {
		case ON_ATTENTION_CLICK: {
			FansView fansView = floatGameViewContainer.getFansView();
			if(fansView != null) {
				fansView.performClick();
			}
			break;
		}
		case REFRESH_LIVE_INFO:
			// 只有单人在麦时刷新主麦信息
			if(mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Secondary) == null) {
				LiveObject liveObject = mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Primary);
				if(liveObject != null) {
					mController.showPlayInfo(liveObject.getUser(), false);
				}
			}
			break;
		case REFRESH_FANS_INFO:
			mController.showFansInfo();
			break;
		case GOTO_FANS_TASK_PAGE: {
			String url = UrlConfig.urlForApiKey(APIKey.APIKey_FANS_LIST_URL);
			// The page opens for the owner uid, with the jumpto parameter set to 50.
			url = SimpleWebView.appendParam(SimpleWebView.appendParam(url, "uid",
					LiveGameUtil.getOwnerUid(getContext())), "jumpto", "50");
			SimpleWebView.SimpleWebViewParams parameter = new SimpleWebView.SimpleWebViewParams().url(url)
					.directFragment(true).titleTransparent(true);
			KShareUtil.pushFromBottom(getChildFragmentManager(), SimpleWebViewFragment.newInstance(parameter),
					cn.symetix.gallavia.R.id.container);
			break;
		}
		default:
			break;
		}
	}
	
}
