package cn.symetix.gallavia.room.test;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import cn.symetix.gallavia.input.input.RoomInputFragment;
import cn.symetix.gallavia.room.event.JoinRoomOKEvent;
import cn.symetix.gallavia.room.gift.GiftUtils;
import cn.symetix.gallavia.room.message.McPkMessage;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.RoomVersionMessage;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.room.utils.LiveGameUtil;
import cn.symetix.gallavia.utils.RoomUtil;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomExtends;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.TimeEventList;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtil;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SimpleLiveRoomFragment extends BaseRoomFragment implements View.OnClickListener, ISimpleDialogListener {

	private ProgressLoadingDialog dialog;
	private RoomInputFragment inputFragment;
	private LiveObjectController mLiveObjectController = null; // 视频视窗处理控制类
	public LiveController mController = null; 
	private LiveGameController mGameController = null; // 游戏处理控制类
	public int joinNumber = 0;
	
    private RoomExtends mRoomExtends = null;		// 该对象内容是存储扩展对象， 如游戏对象
    
    private View shadeView = null;                                 // 遮罩布局
    private FrameLayout mHeadVideoView = null;           // 用户播放视频主视窗 全屏模式 
    private FrameLayout mRightVideoView = null;         // 用户播放视频右边视窗 全屏模式
    private FrameLayout mHostShowView = null;				// 主播信息显示视窗 
    private ViewGroup mLiveControlLayout = null;      // 用户操作控制视窗
    private FrameLayout mLiveControlBottomLayout = null; // 用户底部工具条控制视窗
    private ViewGroup mLiveGiftLayout = null;           // 礼物控制栏
    private ViewGroup mGameLayout=null;                 //游戏处理
    private Rtmp.RtmpUrls mAudRtmpUrl = null;        // 默认的音频地址
    private Rtmp.RtmpUrls mRightAudRtmpUrl = null; // PK右边的音频地址
    private Rtmp.RtmpUrls mHostMicRtmpUrl = null; // 主播接麦之后的音频地址
    
    private LiveGiftView mGiftView= null;            // 礼物视图
    private LiveCenterGiftView mCenterGiftView = null; // 中心礼物视图， 座驾、顶部广播
    private SimpleDraweeView mTopGiftAnimalView = null;   // 顶部礼物动画视图
    private ViewGroup mFullVehicleView = null;            // 全屏座驾视图
    
    private TimeEventList mTimeEventList = new TimeEventList(); // 时间事件统计
    
    private boolean isObs = false;

    private Runnable run = () -> { };

    public static class SendGiftEvent {
        public String gid = null;
        public SendGiftEvent() {
            gid = null;
        }
        public SendGiftEvent(String gid) {
            this.gid = gid;
        }
    }
    
    /**
     * Builds the room views in three steps. onPreExecute creates the controllers and views on the
     * UI thread. doInBackground runs the gift views' background init. onPostExecute finishes the
     * front-end init and then loads data.
     */
    private class InitViewTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mGiftView = new LiveGiftView(getActivity(), mLiveGiftLayout);
            mCenterGiftView = new LiveCenterGiftView(getActivity());

            // Raises the top gift and vehicle views above their siblings before the center gift
            // view takes them over.
            mTopGiftAnimalView.bringToFront();
            mFullVehicleView.bringToFront();

            mCenterGiftView.setTopGiftView(mTopGiftAnimalView);
            mCenterGiftView.setFullVehicleView(mFullVehicleView);

            mLiveObjectController = new LiveObjectController(getActivity(), mHeadVideoView,mRightVideoView);
            mLiveObjectController.setHostPicView(mHostShowView);
            mController = new LiveController(getActivity(), mLiveControlLayout, mLiveControlBottomLayout,(FrameLayout)findViewById(cn.symetix.gallavia.R.id.room_activity_top_layout));
            mGameController = new LiveGameController(getActivity(), mGameLayout);
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (mGiftView != null) {
                mGiftView.backInitView();
            }
            if (mCenterGiftView != null) {
                mCenterGiftView.initView();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Without a center gift view, the vehicle, gift dialog and data init are all skipped.
            if (mCenterGiftView == null) {
                Log.e("lz99", SimpleLiveRoomFragment.class.getSimpleName() + " cancel init!");
                return;
            } 
            if (mGiftView != null) {
                mGiftView.frontInitView();
            }
            if (mController != null) {
                mController.setControllerType(LiveController.LiveControllerType.None);
            }

            initVehicleView();
            reInitSendGiftBottomDialog();
            initData();
        }
    }
    
    
    
    class JoinMessage extends LiveMessageProcessV2<SimpleMessage> {

        @Override
        public void onAckMsg(@NonNull SimpleMessage message) {
            // Replies that arrive after the activity is closing, or before a room exists, are
            // dropped.
            if(getActivity() == null || getActivity().isFinishing() || getRoom() == null)
                return;
            // A too-low room version is reported, but the join handling still carries on.
            if (!RoomVersionMessage.check(message.pvmin)) {
                onRoomVersionTooLow();
            }

            if (getRoom() != null) {
                prepareInput();
            }

            // The shade is removed through mHandler, and only if it is still attached to a parent.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (shadeView.getParent() != null) {
                        ((ViewGroup) shadeView.getParent()).removeView(shadeView);
                    }
                }

            });
            // Only the first successful join schedules the reminders. Message 6 fires after 180000
            // ms (3 minutes), and only while the stored tip count is below 3. Message 5 fires
            // after 60000 ms. Later rejoins don't schedule them again.
            if (joinNumber == 0) {
                int recharge = SharedPreferencesUtil.getSendGiftCountTip(getActivity());
                if(recharge < 3) {
                    mHandler.sendEmptyMessageDelayed(6, 3 * 60 * 1000);
                }
                mHandler.sendEmptyMessageDelayed(5, 60 * 1000);
            }
            joinNumber++;
            // The password is keyed by room id, e.g. rid 123 is stored under "rid123". Rooms
            // without a password store nothing.
            if(getRoom() != null && !TextUtils.isEmpty(getRoom().passward)) {
                // 加入房间OK之后， 将房间密码保存
                PreferencesUtils.savePrefString(getActivity(), "rid"+getRoom().rid, getRoom().passward);
            }
            RoomUtil.saveRoomVisitRord(getRoom(), mHandler);
            // A reply without rtmp data clears all three stream URLs.
            if (message.mRtmp == null) {
                mAudRtmpUrl = null;
                mRightAudRtmpUrl = null;
                mHostMicRtmpUrl = null;
                ToastUtil.showShort("rtmp empty");
            } else {
                List<Rtmp.RtmpUrls> rtmpurls = message.mRtmp.urlsList;
                Room retRoom = message.retRoom;
                // In join mode 2 with a user on the mic, the left stream is whichever of the first
                // two URLs belongs to that mic user: if the first URL's uid matches, it stays
                // left, otherwise the two are swapped. With fewer than two URLs, both fields keep
                // whatever values they held before.
                if (retRoom != null && retRoom.joinmode == 2 && retRoom.micUser != null) {
                    String leftUid = retRoom.micUser.mUid;
                    if (rtmpurls != null && rtmpurls.size() > 1) {
                        String leftRtmpUid = rtmpurls.get(0).uid;
                        if (!TextUtils.isEmpty(leftRtmpUid) && leftRtmpUid.equals(leftUid)) {
                            mAudRtmpUrl = rtmpurls.get(0);
                            mRightAudRtmpUrl = rtmpurls.get(1);
                        } else {
                            mAudRtmpUrl = rtmpurls.get(1);
                            mRightAudRtmpUrl = rtmpurls.get(0);
                        }
                    }
                } else {
                    
                    if (rtmpurls != null && rtmpurls.size() > 0) {
                        mAudRtmpUrl = rtmpurls.get(0);
                    }
                    // isObs becomes true only when the first stream is published by the current
                    // account. Nothing in this method sets it back to false.
                    if (mAudRtmpUrl != null && mAudRtmpUrl.uid != null && mAudRtmpUrl.uid.equals(Session.getCurrentAccount().uid)) {
                        isObs = true;
                    }
                    
                    if (rtmpurls != null && rtmpurls.size() > 1) {
                        mRightAudRtmpUrl = rtmpurls.get(1);
                    } else {
                        mRightAudRtmpUrl = null;
                    }
                }
                // Only the first host-mic URL is used. An empty list clears it.
                List<Rtmp.RtmpUrls> hostmicurls = message.mRtmp.hostMicUrlsList;
                if (hostmicurls != null && hostmicurls.size() > 0) {
                    mHostMicRtmpUrl = hostmicurls.get(0);
                } else {
                    mHostMicRtmpUrl = null;
                }
                // The PK sides are paired by the uids of the left and right streams chosen above.
                // Scores, anchors and props are all looked up by those same two uids.
                if (message.pk != null) {
                    User user1 = new User();
                    user1.mUid = mAudRtmpUrl.uid;

                    User user2 = new User();
                    user2.mUid = mRightAudRtmpUrl.uid;

                    setRoomPkEvent(user1, user2, message.pk.countdown, true);

                    if (mController != null) {
                        McPkMessage.PK.Score scoreLeft = message.pk.getScoreByUid(mAudRtmpUrl.uid);
                        McPkMessage.PK.Score scoreRight = message.pk.getScoreByUid(mRightAudRtmpUrl.uid);

                        mController.updatePkScore(scoreLeft, scoreRight);

                        User anchorLeft = message.retRoom.getAnchorByUid(user1.mUid);
                        User anchorRight = message.retRoom.getAnchorByUid(user2.mUid);

                        McPkMessage.Prop propLeft = message.pk.getPKPropByUid(mAudRtmpUrl.uid);
                        McPkMessage.Prop propRight =  message.pk.getPKPropByUid(mRightAudRtmpUrl.uid);
                        if (propLeft != null && anchorLeft != null) {
                            propLeft.rid = anchorLeft.mRid;
                            mController.setRoomPkStatus(propLeft);
                        }
                        if (propRight != null && anchorRight != null) {
                            propRight.rid = anchorRight.mRid;
                            mController.setRoomPkStatus(propRight);
                        }
                    }
                }
            }
            // Copies server-side lists and modes into the local room. micnt is stored as text,
            // e.g. 4 becomes "4".
            if (message.retRoom != null) {
                message.retRoom.copyMoreRoomInfo(getRoom());
                if (getRoom() != null ) {
                    getRoom().hostMicer = message.retRoom.hostMicer;
                    getRoom().mViceAdmins = message.retRoom.mViceAdmins;
                    getRoom().mVips = message.retRoom.mVips;
                    getRoom().joinmode = message.retRoom.joinmode;
                    getRoom().micnt = String.valueOf(message.micnt);
                    getRoom().setRoomClass(message.retRoom.getRoomClass());
                }
            }
            if (mRoomExtends != null ){
                mRoomExtends.setExtendObject(RoomExtends.RoomExtendType.Game, null, message.mGame);
            }
            
            // The retRoom keeps the local isEnableHostMic flag, so showRoomInfo below doesn't
            // override it with the server value.
            if (getRoom() != null ) {
                message.retRoom.isEnableHostMic = getRoom().isEnableHostMic;
            }
            
            showRoomInfo(message.retRoom, true, true);
            
            changeRoomActivityEvent();
            showFansIfNeed();
            showAnnualIfNeed();
            LiveGameUtil.foreach(getRoom().liveGames, (liveGame)-> {
            	switch (liveGame.gameType) {
            		case BM:
            			 showBMIfNeed(false);
            			break;
            		case GUESS:
            			showGuessGameIfNeed();
            			break;
            		case BOX:
            			showBoxGameIfNeed();
            			break;
            		case TB:
            			if (LiveGame.Data.STATUS.CLOSE == liveGame.dataTb.status) { // 关闭状态位表示挂件要去掉了
            				setLiveGameEvent(null, isHostMic());
            			} else if (!TextUtils.isEmpty(liveGame.dataTb.mode)) { // 将挂件加入界面
            				// The TB widget is added 2000 ms later rather than straight away. A
            				// CLOSE status removes it immediately instead.
            				mHandler.postDelayed(new Runnable() {
            					
            					@Override
            					public void run() {
            						setLiveGameEvent(liveGame, isHostMic());
            					}
            				}, 2000);
            			}
            			break;
            		default:break;
            	}
            });
            
            
            // A mic request runs only when both a media mode and a song were handed in. Any
            // non-empty media other than "audio" is counted as video.
            if (LiveRoomShareObject.getInstance().mMedia != null && LiveRoomShareObject.getInstance().inputSong != null) {
                if (mTimeEventList != null) {
                    if (!TextUtils.isEmpty(LiveRoomShareObject.getInstance().mMedia) && !LiveRoomShareObject.getInstance().mMedia.equals("audio")) {
                        mTimeEventList.addEvent(new TimeEvent("rm_video", "begin", "join")); // video模式
                    } else {
                        mTimeEventList.addEvent(new TimeEvent("rm_audio", "begin", "join"));
                    }
                }
            
                reqMic(LiveRoomShareObject.getInstance().inputSong, LiveRoomShareObject.getInstance().mMedia);
            }

            // isChangeMode is cleared 5000 ms after the join. Until then, onCommonProcess leaves
            // incoming messages out of the adapter.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isChangeMode = false;
                }
            }, 5000);
            
            // Send event
            EventBus.getDefault().post(new JoinRoomOKEvent());
        }

        @Override
        public void onBroadcastMsg(@NonNull SimpleMessage message) {
            super.onBroadcastMsg(message);
        }

        @Override
        public void onCommonProcess(@NonNull SimpleMessage message) {
            // When no room is held yet, the message's room becomes the shared room.
            if (getRoom() == null) {
                LiveRoomShareObject.getInstance().setRoom(message.retRoom);
            }

            if (getRoom() != null) {
                getRoom().copyBaseInfo(message.retRoom);
                showRoomInfo(getRoom());
            }
            
            // While the mode is changing, messages still update the room info but are not listed.
            if (!isChangeMode) {
                addMessageToAdapter(0, message, true);
            }

            // Only messages carrying tickets or a fly bean go to the handler as message 8 for
            // animation.
            if (message.piao != 0 || message.flyBean != null) { // 0的话，不需要动画
                Message msg = mHandler.obtainMessage(8, message);
                mHandler.sendMessage(msg);
            }
            
        }

    }
    
    

    // 点击后下麦，弹出两秒内的点击不处理
    private class DownMicOnClickListener implements View.OnClickListener {

        /**
         * The same dialog that showed the down-mic prompt is closed on an accepted click.
         */
        private Dialog dialog;
        private long startTime;
        private String mMid = null;
        boolean isMulti = false;

        DownMicOnClickListener(Dialog dialog, long startTime, String mid, boolean ismulti) {
            this.dialog = dialog;
            this.startTime = startTime;
            this.mMid = mid;
            this.isMulti = ismulti;
        }

        @Override
        public void onClick(View v) {
            // Clicks within 2000 ms of startTime are ignored and the dialog stays open.
            if (System.currentTimeMillis() - startTime >= 2 *  1000) {
                dialog.cancel();
                downMic(true, null, MicMessage.CannelMicAction.OnLine, mMid, isMulti);
            }
        }

    }
    
    private class HanHuaRoomInfoListener extends SimpleRequestListener {
        
        @Override
        public void onRequestFinished(RequestObj rObj) {
            super.onRequestFinished(rObj);
            // Only Room results are copied. The shared hanhua list is reused, cleared and
            // refilled, but only when the new list is non-empty, so an empty result keeps the
            // previous entries.
            if (rObj instanceof Room) {
                getRoom().copyHanHuaInfo((Room) rObj);
                if (getRoom().mHanhuas != null && getRoom().mHanhuas.size() > 0) {
                    if (LiveRoomShareObject.getInstance().mHanHua == null) {
                        LiveRoomShareObject.getInstance().mHanHua = new ArrayList<>();
                    }
                    LiveRoomShareObject.getInstance().mHanHua.clear();
                    LiveRoomShareObject.getInstance().mHanHua.addAll(getRoom().mHanhuas);
                    
                    GiftUtils.putGifts(LiveRoomShareObject.getInstance().mHanHua);
                    inputFragment.updateDanmuInputHint(LiveRoomShareObject.getInstance().mHanHua, true); // 通知弹幕输入框更新提示
                }
            }
        }
    }
    
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
}
