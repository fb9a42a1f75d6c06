package cn.symetix.gallavia.room.fullshow;

import static cn.symetix.gallavia.room.test.LiveObjectController.LiveObjectIndex.GuestMic;
import static cn.symetix.gallavia.room.test.LiveObjectController.LiveObjectIndex.HostMic;
import static cn.symetix.gallavia.room.test.LiveObjectController.LiveObjectIndex.OwnerMic;
import static cn.symetix.gallavia.room.test.LiveObjectController.LiveObjectIndex.Primary;
import static cn.symetix.gallavia.room.test.LiveObjectController.LiveObjectIndex.Secondary;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.agora.event.permission.RoomPermissionBackEvent;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.MicMessage.CannelMicAction;
import cn.symetix.gallavia.room.message.MicMessage.MicType;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.Rtmp.RtmpUrls;
import cn.symetix.gallavia.room.message.Trtc;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.BaseRoomFragment;
import cn.symetix.gallavia.room.test.LiveControllerType;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.room.utils.Audio3AStateManager;
import cn.symetix.gallavia.room.utils.HeadsetManager;
import cn.symetix.gallavia.utils.MicVoiceStatisticsLog;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.AudioNode.InterruptAction;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.BaseSongStudio.OnFinishListener;
import com.garretra.songstudio.BaseSongStudio.OnInterruptListener;
import com.garretra.songstudio.LiveSongStudio.SongStudioMod;
import com.garretra.songstudio.OnSongEndListener;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import java.util.List;

public class FullShowLiveRoomFragment extends BaseRoomFragment implements View.OnClickListener, MicVoiceStatisticsLog.IMicVoiceStatisticsLog, ISimpleDialogListener, RecordSongStatisticUtil.ICallBack {
	
	private static String TAG = "FullShowLiveRoomFragment";
	
	protected boolean guestMicNeedSilence;
	
	public FullLiveController mController;
	
	public LiveObjectController mLiveObjectController;
	
	protected Rtmp mRightPubRtmp;
    
	protected Trtc mRightPubTrtc;
	
	
	/*
	 * 院长上麦
	 */
	protected Rtmp mHostMicPubRtmp;	
	private Trtc mHostMicPubTrtc;
	
	protected boolean exitClean;
	
	private Runnable run;
	
	public boolean host_from_invite;
	
	protected Handler mHandler;
	
	protected boolean hostMicNeedSilence;
	
	protected final boolean is_normal_room;
	
	
	/**
	 * 院长上麦
	 */
	private void upHostMic(final RoomPermissionBackEvent evt) {
	
		// Up-mic needs either a Trtc config or at least one host mic RTMP URL; with neither,
		// nothing happens.
		boolean rtmp_ok = mHostMicPubRtmp != null && (mHostMicPubRtmp.hostMicUrlsList != null && mHostMicPubRtmp.hostMicUrlsList.size() > 0);
		if(mHostMicPubTrtc == null && !rtmp_ok) return;
		
		final Room r = getRoom();
		if(exitClean || r == null) return;

		// 获取自己的用户ID
		final String uid = Session.getCurrentAccount().uid;
		// The three keys are mutually exclusive; any other message key returns before any state
		// changes.
		final boolean is_host = evt.micMessage.getKey() == MessageKey.Message_Open_HostMic ? true : false;
		final boolean is_vip = evt.micMessage.getKey() == MessageKey.Message_Open_GuestMic ? true : false;
		final boolean is_owner = evt.micMessage.getKey() == MessageKey.Message_Open_OwnerMic ? true : false;

		final LiveObjectController.LiveObjectIndex fupmic_idx;
		if(is_host){
			
			// The existing micer object is kept only when it is already this account. Otherwise a
			// new User is built from the current account's uid and extension.
			if(r.hostMicer == null || !TextUtils.equals(uid, r.hostMicer.mUid)) { // 上麦用户是别人
				r.hostMicer = new User();
	            // 设置等级、vip等信息
				r.hostMicer.setExtension(Session.getCurrentAccount().getExtension());
				r.hostMicer.mUid = uid; // 此处设置上麦用户ID
			}
			r.hostMicer.isOnHostMic = true;
			fupmic_idx = HostMic;
			
		}
		else if(is_vip){
			
			if(r.guestMicer == null || !TextUtils.equals(uid, r.guestMicer.mUid)) { // 上麦用户是别人
				r.guestMicer = new User();
				// 设置等级、vip等信息
				r.guestMicer.setExtension(Session.getCurrentAccount().getExtension());
				r.guestMicer.mUid = uid; // 此处设置上麦用户ID
			}
			
			// Guest and owner mics adjust 3A by headset state; the host mic path does not.
			update3AStateByHeadset(r, getContext());
			r.guestMicer.isOnHostMic = true;
			fupmic_idx = GuestMic;
			
		}
		else if(is_owner){
			if(r.ownerMicer == null || !TextUtils.equals(uid, r.ownerMicer.mUid)) { // 上麦用户是别人
				r.ownerMicer = new User();
	            // 设置等级、vip等信息
				r.ownerMicer.setExtension(Session.getCurrentAccount().getExtension());
				r.ownerMicer.mUid = uid; // 此处设置上麦用户ID
			}
			update3AStateByHeadset(r, getContext());
			r.ownerMicer.isOnHostMic = true;
			fupmic_idx = OwnerMic;
			
		}
		else{
			
			return;
		}

		if(fupmic_idx  == null) return;
		
		boolean rs = false;
		// At most one recorder on another index is removed (the loop breaks after the first), and
		// its host mic entry on the controller is cleared with it.
		for(final LiveObjectController.LiveObjectIndex idx : LiveObjectController.LiveObjectIndex.values()) {
			
			if(fupmic_idx != idx) { // 检查其他麦序上是否有LiveObject在录音，如果有的话需要删除
				LiveObject lo = mLiveObjectController.getLiveObject(idx);
				if(lo != null && lo.isRecorder()) {

					LiveObjectController.LiveObjectIndex ii = idx;
					ULog.d("luolei", "\u4e0a\u9ea6\uff0c\u6e05\u9664\u6389\u539f\u59cb\u9ea6\uff1a" + ii.name());
					mLiveObjectController.removeLiveObject(ii);
					mController.setHostMic(null, ii);
					
					rs = true;
					
					break;
					
				}
			}
		}
		
		final boolean rtmp_ok_f = rtmp_ok;
		final boolean is_host_f = is_host;
		final boolean is_vip_f = is_vip;
		Runnable task = new Runnable() {
			
			@Override
			public void run() {
				if(getActivity() != null && !getActivity().isFinishing()){
					
					// Returns without change if this index already holds an object or any recorder
					// still exists, so repeated open-mic events cannot start a second recorder.
					if(mLiveObjectController.getLiveObject(fupmic_idx) != null) {
						ULog.d("luolei", "host mic alrady opened: " + fupmic_idx.name());
						return; // 已经开过麦序了
					}
					
					LiveObject lo = mLiveObjectController.findRecorder();
					if(lo != null) {
						ULog.d("luolei", "already has record");
						return;
					}
					
					// 开启心跳，上麦成功
					startHeartBeat();
					
					LiveObject.LiveObjectType type = LiveObject.LiveObjectType.AudioRecorder;
					
					Rtmp.RtmpUrls urls = new Rtmp.RtmpUrls();
					urls.media = "audio";
					urls.uid = Session.getCurrentAccount().uid;
					urls.urlVideo = null;
					
					// 获取个人信息
					User user = new User();
					user.mUid = Session.getCurrentAccount().uid;
					user.mNickname = Session.getCurrentAccount().nickname;
					
					// Only the first host mic URL is used. Without one, urlAudio stays null and
					// the Trtc config is passed instead.
					if(rtmp_ok_f) { // 主播麦用另一路推流
						urls.urlAudio = mHostMicPubRtmp.hostMicUrlsList.get(0).urlAudio;
					}
					
					mLiveObjectController.addLiveObject(fupmic_idx, type, urls, SongStudioMod.Perform, null, user, mHostMicPubTrtc);
					
					LiveObject recordObject = mLiveObjectController.getLiveObject(fupmic_idx);
					
					recordObject.setOnFinishListener(new OnFinishListener() {
						
						@Override
						public void onFinished(BaseSongStudio ss) {
							
							ULog.d(TAG, "onFinished");
							
							//表明要下麦了
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									 downMic(true, null, CannelMicAction.TIME_END);
								}
							});
						}
					});
					
					recordObject.setOnInterruptListener(new OnInterruptListener() {
						
						@Override
						public void OnInterrupted(BaseSongStudio ss, InterruptAction action) {
							
							if (action == InterruptAction.NET_Error) {
								Toaster.showLongAtCenter(getActivity(), getResources().getString(R.string.recording_send_error));
							}
							if (action == InterruptAction.Error) {
								// 应用出现异常
								Toaster.showLongAtCenter(getActivity(), getResources().getString(R.string.app_exception));
							}
							downMic(true, action, null);
						}
					});
					
					recordObject.setOnSongEndListener(new OnSongEndListener() {
						
						@Override
						public void onSongEnd() {
							
							if(mController != null) mController.updateEmptyLyric();
							
						}
					});
					
					mLiveObjectController.startLiveObject(fupmic_idx);
					mController.setSongStudio(mLiveObjectController.getSongStudio());
					
					showOrHideLaugh(true, mLiveObjectController.getSongStudio());
					
					// Both regular host slots are reset once the mic recorder has started.
					resetHost(Primary);
					resetHost(Secondary);
					if(is_host_f){
						user.silent = hostMicNeedSilence ? 1 : 0; 
						// Button status is 3 when silent and 2 otherwise; the same silent value (1
						// or 0) is then broadcast in a Silent message.
						setGetMicBtnStatus(hostMicNeedSilence ? 3 : 2);
						setHostMicStatus(!hostMicNeedSilence);
						if(mController != null) {
							mController.onHostMicChanged(evt != null ? evt.micMessage : null);
						}
						// 院长上麦时发送静音状态
						MicMessage msg_silent = new MicMessage(MicType.Silent, getRoom());
						msg_silent.mUid = Session.getCurrentAccount().uid;
						msg_silent.state = user.silent;
						getSocketRouter().sendMessage(msg_silent.getSocketMessage(), false);
					}
					else if(is_vip_f){
						
						// A pending guest silence request is ignored when the host came from an
						// invite. The flag is cleared below, so it applies to one up-mic only.
						boolean rs = guestMicNeedSilence;
						if(rs && host_from_invite) {
							rs = false;
						}
						
						setGetMicBtnStatus(rs ? 3 : 2);
						
						user.silent = rs ? 1 : 0;
						
						setHostMicStatus(user.silent == 0);
	                    
	                    guestMicNeedSilence = false;
	                    
						// vip上麦时发送静音状态
						MicMessage msg_silent = new MicMessage(MicType.Silent, getRoom());
						msg_silent.mUid = Session.getCurrentAccount().uid;
						msg_silent.state = user.silent;
						getSocketRouter().sendMessage(msg_silent.getSocketMessage(), false);
					}
					else {
						setGetMicBtnStatus(2);
						setHostMicStatus(true);
						user.silent = 0;
					}
					
					ULog.d("luolei", "upHostMic: " + user.mNickname + ", silent: " + user.silent);
					
					// For guest and owner mics the controller gets the room's micer. The event's
					// mUpUser is filled from it only when missing, then passed on.
					if((fupmic_idx == GuestMic || fupmic_idx == OwnerMic) && mController != null)
					{
						// 设置上麦人
						User m = fupmic_idx == GuestMic ? r.guestMicer : r.ownerMicer;
						mController.setHostMic(m, fupmic_idx);
						
						// 上麦消息没有上麦人时补上
						if(evt.micMessage.mUpUser == null) {
							evt.micMessage.mUpUser = m;
						}
						mController.onHostMicChanged(evt.micMessage);
						
					}
					
				}
			}
		};
		
		// If another index's recorder was just removed, wait one second before starting the new
		// one; otherwise start at once. The task re-checks all its preconditions, since the
		// activity may be finishing by then.
		if(rs) { // 有新的麦序被关闭了，所以延迟1秒钟
			mHandler.postDelayed(task, 1000);
		}
		else {
			task.run();
		}
		
	}

	/**
	 * 无耳机的时候才用硬件回声消除
	 */
	private void update3AStateByHeadset(Room room, Context context) {
		// Only normal rooms change 3A. Without a headset 3A is enabled; with one it is disabled.
		if(room == null || context == null || !is_normal_room) {
			return;
		}
		if(!HeadsetManager.isHeadsetConnected(context)) {
			// 没有连接耳机，开启3A
			Audio3AStateManager.getInstance().enable3A();
		}
		else {
			Audio3AStateManager.getInstance().disable3A();
		}
	}
	
	/**
	 * Starts this account's recording on the Secondary index. Nothing past setMod happens when
	 * mRightPubRtmp is null.
	 */
	protected void MultiUpMic(Song song, SongStudioMod mod, String media, boolean for_multi_anchor_hc) {

		// 自己已在主播麦上时不再上麦
		if(isSupportHostMic() && isHostMic(Session.getCurrentAccount().uid)) { 
			return;
		}
		
		mController.setMod(mod);

		if(mRightPubRtmp != null){
			boolean openVideo = false;
			String url = mRightPubRtmp.urlpub;
			String video_url = "";
			
			List<RtmpUrls> urlsList = mRightPubRtmp.urlsList;
			// The first URL list entry, when present, replaces urlpub. Video is chosen only when
			// that list is non-empty and media equals "video", ignoring case.
			if(urlsList != null && urlsList.size() > 0)
			{
				url = urlsList.get(0).urlAudio;
				if(!TextUtils.isEmpty(media) && media.equalsIgnoreCase("video"))
				{
					// 表示是视频歌
					openVideo = true;
					video_url = mRightPubRtmp.urlsList.get(0).urlVideo;
				}
	            
			}
			

			if(openVideo)
				mController.setControllerType(LiveControllerType.VideoRecord);
			else
				mController.setControllerType(LiveControllerType.AudioRecord);
			
			// Video is closed on the live objects before the new recorder is added.
			mLiveObjectController.CloseOrOpenVideo(false);

			ULog.d("SocketRouter", "audio: " + url);
			ULog.d("SocketRouter", "video: " + video_url + "; openvideo: " + openVideo);
			
			

			LiveObject.LiveObjectType type = LiveObject.LiveObjectType.AudioRecorder;
			
			Rtmp.RtmpUrls urls = new Rtmp.RtmpUrls();
			urls.media = media;
			urls.uid = Session.getCurrentAccount().uid;
			urls.urlAudio = url;
			urls.urlVideo = video_url;
			if(openVideo)
			{
				// 切成视频了
				type = LiveObject.LiveObjectType.VideoRecorder;
			}
			
			// 获取个人信息
			User user = new User();
			Trtc invoker_on_mic_trtc = mRightPubTrtc;
			
			user.mUid = Session.getCurrentAccount().uid;
			mLiveObjectController.addLiveObject(Secondary, type, urls, mod, song, user, invoker_on_mic_trtc);
			LiveObject recordObject = mLiveObjectController.getLiveObject(Secondary);
			
			recordObject.setOnFinishListener(new OnFinishListener() {
				
				@Override
				public void onFinished(BaseSongStudio ss) {
					
					ULog.d(TAG, "onFinished");
					
					//表明要下麦了
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							 downMic(true, null, CannelMicAction.TIME_END);
						}
					});
				}
			});
			
			recordObject.setOnInterruptListener(new OnInterruptListener() {
				
				@Override
				public void OnInterrupted(BaseSongStudio ss, InterruptAction action) {
					
					if (action == InterruptAction.NET_Error) {
						Toaster.showLongAtCenter(getActivity(), getResources().getString(R.string.recording_send_error));
					}
					if (action == InterruptAction.Error) {
						// 应用出现异常
						Toaster.showLongAtCenter(getActivity(), getResources().getString(R.string.app_exception));
					}
					downMic(true, action, null);
				}
			});
			
			recordObject.setOnSongEndListener(new OnSongEndListener() {
				
				@Override
				public void onSongEnd() {
					// The right side of a chorus keeps its lyrics at song end instead of showing
					// empty lyrics.
					if(RoomHCInfo.get().isHC() && RoomHCInfo.get().isRight()) return; // 合唱唱到结束
					mController.updateEmptyLyric();
					
				}
			});
			
			mController.setSong(song);
			
			mLiveObjectController.startLiveObject(Secondary);
			
			//这种方法获取SongStudio
			mController.setSongStudio(mLiveObjectController.getSongStudio());
			showOrHideLaugh(true, mLiveObjectController.getSongStudio());
			

			// Primary is reset only for multi-anchor chorus; HostMic is always reset.
			if(for_multi_anchor_hc)
			{
				resetHost(Primary);
			}
			
			resetHost(HostMic);
			refreshGiftDialogMicUsers();
			
		}
	}

}
