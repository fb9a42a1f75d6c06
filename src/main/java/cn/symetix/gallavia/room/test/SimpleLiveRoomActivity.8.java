package cn.symetix.gallavia.room.test;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.gift.GiftUtils;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.RoomUtil;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomRank;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class SimpleLiveRoomActivity extends BaseFragmentActivity implements SocketRouter.OnSocketRouterListener,
		 ISimpleDialogListener ,View.OnClickListener {
	
	public static User mMicUser;
	public static Room mRoom = null;
	public static LiveConfig mConfigProgram = null;
	private static LiveObjectController mLiveObjectController = null;
	public static LiveController mController = null;
	public String mMedia;
	private ViewPager mPager;
	private Song song;
	int joinNumber = 0;
	private Account mUser = null;
	private FrameLayout mHeadVideoView = null;
	private FrameLayout mRightVideoView = null;
	private ViewGroup mLiveControlLayout = null;
	private ViewGroup mLiveGiftLayout = null;
	private Rtmp.RtmpUrls mAudRtmpUrl = null;
	private Rtmp.RtmpUrls mRightAudRtmpUrl = null;
	private int mChatNumTip = 0;
	private LiveGiftView mGiftView = null;
	private LiveCenterGiftView mCenterGiftView = null;
	public List<Gift> mHanHua = new ArrayList<Gift>();
	
	private class ConnectRoomTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Connects on a background thread. Nothing happens when no config has been loaded.
			if (mConfig != null) {
				connectRoom(mConfig.addr, mConfig.port);
			}
			return null;
	    }

	    @Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	
	    }

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	
	    }
	}
	
	private class DownMicOnClickListener implements View.OnClickListener {

		private String mMid = null;
		boolean isMulti = false;
		private Dialog dialog;
		private long startTime;
		public DownMicOnClickListener(Dialog dialog, long startTime, String mid, boolean ismulti) {
			this.dialog = dialog;
			this.startTime = startTime;
			mMid = mid;
			isMulti = ismulti;
		}
		
		@Override
		public void onClick(View v) {
			// ignore clicks within two seconds of the dialog being shown
        	if(System.currentTimeMillis() - startTime>=2000){
        		dialog.cancel();
        		downMic(true, null, MicMessage.CannelMicAction.OnLine, mMid, isMulti);
        	}
		}
		
	}
	
	public class PhoneStatReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			ULog.d(TAG, "tm.getCallState() = " + tm.getCallState());
			// Only an incoming ring closes the room. Every other call state is logged and ignored.
			switch (tm.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				if (SimpleLiveRoomActivity.this != null) {
					SimpleLiveRoomActivity.this.useFinish();
				}
				break;
			default:
				break;
			}

		}
	}
	
	
	public LiveConfig mConfig = null;

	/**
	 * Every message kind goes to comProcess by default, and the base comProcess does nothing. A
	 * subclass handles a kind by overriding comProcess for all kinds, or a single method for one
	 * kind.
	 */
	private class LiveMessageProcess {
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
		public void comProcess(LiveMessage message) {
			
		}
	}
	
	private class JoinMessage extends LiveMessageProcess {

		@Override
		public void ackMessage(LiveMessage message) {
			joinNumber++;
			boolean needTip = (
					mRoom != null &&
					!TextUtils.isEmpty(mRoom.passward));
			if (needTip) {
				// The password is stored under "rid" plus the room id; for rid 123 the key is
				// "rid123".
				PreferencesUtils.savePrefString(SimpleLiveRoomActivity.this, "rid" + mRoom.rid, mRoom.passward);
			}
			RoomUtil.saveRoomVisitRord(mRoom, mHandler);
			List<Rtmp.RtmpUrls> rtmpurls =  ((SimpleMessage)message).mRtmp.urlsList;
			// The first URL is the main audio stream and the second is the right-hand one. With
			// fewer than two URLs the right stream is cleared, but an empty list leaves the old
			// main URL in place.
			if (rtmpurls != null && rtmpurls.size() > 0) {
				mAudRtmpUrl = rtmpurls.get(0);
			}
			if (rtmpurls != null && rtmpurls.size() > 1) {
				mRightAudRtmpUrl = rtmpurls.get(1);
			} else {
				mRightAudRtmpUrl = null;
			}
			if(((SimpleMessage)message).retRoom != null) {
				((SimpleMessage)message).retRoom.copyMoreRoomInfo(mRoom);
			}
			showRoomInfo(((SimpleMessage)message).retRoom, true, true);
			// A mic request held until the join is acknowledged is sent only once both the song
			// and the media are known.
			if (mMedia != null && song != null) {
				reqMic(song, mMedia);
			}
		}
		
		@Override
		public void broadcastMesssage(LiveMessage message) {
			super.broadcastMesssage(message);
			
		}
		
		@Override
		public void comProcess(LiveMessage message) {
			// On the first message mRoom takes the returned room itself, so copyBaseInfo copies
			// that room onto itself.
			if(mRoom == null) {
				mRoom = ((SimpleMessage)message).retRoom;
			}
			mRoom.copyBaseInfo(((SimpleMessage)message).retRoom);
			showRoomInfo(mRoom);
			addMessageToAdapter(0, message, true);
		}
	}
	
	private class TalkMessage extends LiveMessageProcess {
		
		@Override
		public void ackMessage(LiveMessage message) {
			addMessageToAdapter(0, message, true);
		}

		@Override
		public void comProcess(LiveMessage message) {
			// Messages from the current account are skipped, so the sender does not see them
			// twice. Messages with no uid are always shown. Acks are shown whatever their sender.
			if(TextUtils.isEmpty(message.mUid) || !message.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
				addMessageToAdapter(0, message, true);
			}
		}
	}
	 
	private class STalkMessage extends LiveMessageProcess {
		
		@Override
		public void comProcess(LiveMessage message) {
			
			// These messages go to list 1. The unread counter grows only while another page is
			// visible.
			if(mPager.getCurrentItem() != 1) {
				mChatNumTip++;
				KShareUtil.setNumUpIcon(mChatNumTip, (Button) findViewById(R.id.notify_count_middle));
			}
			addMessageToAdapter(1, message, true);
		}
	}
	
	private SocketRouter mRouter = null;
	/**
	 * The views are built on the UI thread before the background work. frontInitView, initRoom and
	 * initData run only after backInitView and initView have finished.
	 */
	private class initViewTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ULog.d(TAG, "initUI 003");
			mGiftView = new LiveGiftView(SimpleLiveRoomActivity.this, mLiveGiftLayout);
			ULog.d(TAG, "initUI 004");
			mCenterGiftView = new LiveCenterGiftView(SimpleLiveRoomActivity.this);
			
			ULog.d(TAG, "initUI 005");
			mLiveObjectController = new LiveObjectController(SimpleLiveRoomActivity.this, mHeadVideoView, mRightVideoView);
			ULog.d(TAG, "initUI 006");
			mController = new LiveController(SimpleLiveRoomActivity.this, mLiveControlLayout);
			ULog.d(TAG, "initUI 007");
	    }

	    @Override
	    protected Void doInBackground(Void... params) {
	    	ULog.d(TAG, "initUI 008");
	    	mGiftView.backInitView();
	    	
	    	mCenterGiftView.initView();
	    	ULog.d(TAG, "initUI 009");
	        return null;
	    }

	    @Override
	    protected void onPostExecute(Void aVoid) {
	        super.onPostExecute(aVoid);
	        ULog.d(TAG, "initUI 009");
	        mGiftView.frontInitView();
	        
	        ULog.d(TAG, "initUI 010");
	        mController.setControllerType(LiveController.LiveControllerType.None);
	        
	        ULog.d(TAG, "initUI 011");
			initRoom();
			initData();
	        
	        ULog.d(TAG, "initUI 012");
	    }
	}
	
	private class HanHuaRoomInfoListener extends SimpleRequestListener {

		@Override
		public void onRequestFinished(RequestObj rObj) {
			super.onRequestFinished(rObj);
			if (rObj instanceof Room) {
				mRoom.copyHanHuaInfo((Room)rObj);
				// The hanhua list is replaced only when the room returns a non-empty one; an empty
				// or null list keeps the previous gifts.
				if (mRoom.mHanhuas != null && mRoom.mHanhuas.size() > 0) {
					if (mHanHua == null) {
						mHanHua = new ArrayList<Gift>();
					}
					mHanHua.clear();
					mHanHua.addAll(mRoom.mHanhuas);
					GiftUtils.putGifts(mHanHua);
				}
			}
			
		}
	}
	
	private class RoomInfoListener extends SimpleRequestListener {

		@Override
		public void onRequestFinished(RequestObj rObj) {
			super.onRequestFinished(rObj);
			if (rObj instanceof Room) {
				mRoom = (Room)rObj;
				if (mRoom.mHanhuas != null && mRoom.mHanhuas.size() > 0) {
					if (mHanHua == null) {
						mHanHua = new ArrayList<Gift>();
					}
					mHanHua.clear();
					mHanHua.addAll(mRoom.mHanhuas);
					GiftUtils.putGifts(mHanHua);
				}
				// mRoom and the gifts are updated even while finishing. The config requests are
				// started only while the activity is live and has a config.
				if (isFinishing() || mConfig == null)
					return;
				mConfig.mRid = mRoom.rid;
				mConfigProgram.mRid = mRoom.rid;
				ULog.d("JSGAPI", "roominfo id: " + mRoom.rid + "; config.mRid: " + mConfig.mRid);
				mConfig.setListener(mLiveConfigListener);
				mConfig.getLiveConfig();
				mConfigProgram.getRoomparam();
			}
		}

		@Override
		public void onRequestFailed(RequestObj rObj) {
			super.onRequestFailed(rObj);
			// Error -1000 gets no toast, but every failure still closes the activity, as does a
			// cancel.
			if (rObj.getErrno() != -1000)
				Toaster.showLongAtCenter(SimpleLiveRoomActivity.this, com.garretra.kshare.http.ContextError.getErrorString(rObj.getErrno()));
			SimpleLiveRoomActivity.this.useFinish();
		}

		@Override
		public void onRequestCancel(RequestObj rObj) {
			super.onRequestCancel(rObj);
			SimpleLiveRoomActivity.this.useFinish();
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
			if (rObj instanceof RoomRank) {
				RoomRank rank = (RoomRank) rObj;
				showUserScoreDialog(rank.mUser);
			}
		}

	}
	
	private class ChangeMicMessage extends LiveMessageProcess {
		
		@Override
		public void comProcess(LiveMessage message) {
			micMessageNotify(message);
			if (message instanceof MicMessage) {
	        	MicMessage mic = (MicMessage) message;
	        	// The main stream URL changes only when the message carries at least one URL.
	        	if (mic.mRtmp != null && mic.mRtmp.urlsList != null && mic.mRtmp.urlsList.size() > 0) {
					mAudRtmpUrl = mic.mRtmp.urlsList.get(0);
				}
	        	showPlayerInfo(null, false);
	        	// The accompaniment is copied onto the new mic user before that user becomes
	        	// mMicUser.
	        	if (mic.mUpUser != null) {
	        		mic.mUpUser.mBanzou = mic.mBanzou;
	        	}
	        	mMicUser = mic.mUpUser;
	        	processRecorderUser(mMicUser);
	        	

	        	closeMediaPlayer(-1);

	        	downMic();
	        	// Anonymous mic changes are not shown in the chat. A song score is requested only
	        	// in Match rooms, and only when the current account is leaving the mic.
	        	if(mic.mDownUser != null && !mic.mDownUser.isAnonymous()) {
		        	addMessageToAdapter(0, message, true);
		        	if(mic.mDownUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
		        		switch (mRoom.mClass) {
							case Match:
								RoomRank rank = new RoomRank(Session.getCurrentAccount().uid, mRoom.rid, mic.mDownUser.mMicId);
								rank.setListener(new RoomRankListener());
								rank.getSongScore();
								break;
							default:
								break;
						}
		        	}
	        	}
			}
		}
	}
	
	private class GetMicNotifyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts that arrive while finishing are dropped.
			if (!isFinishing()) {
				ULog.d(TAG, "intent.getAction()=" + intent.getAction());
				if (!TextUtils.isEmpty(action) && action.equals("get_mic_notify_broadcast")) {
					Song song = (Song)intent.getSerializableExtra("song");
					String media = intent.getStringExtra("media");
					intent.putExtra("media", "");
					// In Show rooms with a controller the song is changed in place. ChangeBanzou
					// is sent only when the recorder holds the Primary slot and has a user. Other
					// rooms request the mic instead.
					if ((mRoom.mClass == Room.RoomClass.Show) && (mController != null)) {
						mLiveObjectController.changeSong(song);
						mController.changeSong(song);
						LiveObjectController.LiveObjectIndex index = mLiveObjectController.findRecorderIndex();
						User micuser = mLiveObjectController.getUser(index);
						if (index == LiveObjectController.LiveObjectIndex.Primary && micuser != null) {
							MicMessage mic = new MicMessage(MicMessage.MicType.ChangeBanzou, mRoom);
							mic.mBzid = song.bzid;
							mic.mSongId = song.uid;
							mic.mMicId = micuser.mMicId;
							// Only local songs send name, artist and duration with the message.
							if (song.isLocal) {
								mic.mSongName = song.name;
								mic.mSongArtist = song.singer;
								mic.mSongDuration = song.mDuration;
							}
							if( mRouter != null )
								mRouter.sendMessage(mic.getSocketMessage(), false);
							
						}
					}else {
						reqMic(song, media);
					}
					backToCurrentActivity();
				} else if (!TextUtils.isEmpty(action) && action.equals("get_show_mic_notify_broadcast")) {
					String media = intent.getStringExtra("media");
					RoomUtil.sendMessage(media, mRoom, mRouter);
				}
			}
			
		}
	}
}
