package cn.symetix.gallavia.room.fullshow;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.gallavia.blackbeauty.room.game.fans.views.RoomFloatGameViewContainer;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.MessageActivity3;
import cn.symetix.gallavia.input.InputFragment;
import cn.symetix.gallavia.input.input.RoomInputFragment;
import cn.symetix.gallavia.room.LiveDialogUtil;
import cn.symetix.gallavia.room.agora.LiveRoomBusinessHandler;
import cn.symetix.gallavia.room.agora.event.ChatEvent;
import cn.symetix.gallavia.room.agora.event.MessageEvent;
import cn.symetix.gallavia.room.agora.event.UserInfoEvent;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.BaseRoomFragment;
import cn.symetix.gallavia.room.widget.FloatActivitiesViewContainer;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.AuthCheck;
import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.utils.MicVoiceStatisticsLog;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.widget.AnchorRankView;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.requestobjs.AnchorRankRequest;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomActivities;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.TxImManager;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FullShowLiveRoomFragment extends BaseRoomFragment implements View.OnClickListener, ISimpleDialogListener , MicVoiceStatisticsLog.IMicVoiceStatisticsLog, RecordSongStatisticUtil.ICallBack {
    private static String TAG = FullShowLiveRoomFragment.class.getSimpleName();
    private Disposable actionsRemainDisposable;
    private ProgressLoadingDialog dialog;
    private Disposable tiBaoDisposable;
	public FullLiveController mController;
	RoomFloatGameViewContainer floatGameViewContainer;
	FloatActivitiesViewContainer floatActivitiesViewContainer; // 直播间活动视图容器
	/**
	 * Gift count tip returned by getGiftNum, default 1.
	 */
	public int mGiftNumTip = 1;
    protected boolean exitClean = false;
    private SendGiftBottomDialog mSendGiftBottomDialog;
    private boolean onPauseLifeCircle = false;
    protected boolean joinSuccess = false;
    private Runnable run;
    protected Handler mHandler = new Handler();
    private LiveGame mCurrentLiveGame; //当前游戏

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatEvent(ChatEvent event) {
        if (event.type == 1) {
            backToCurrentActivity();
            if (event.backList) {
                // The delay lets the return to this activity settle first. The private chat list
                // opens only if the room join has succeeded by then.
                this.mHandler.postDelayed(new Runnable() {
                    public void run() {
                        if (FullShowLiveRoomFragment.this.joinSuccess) {
                            FullShowLiveRoomFragment.this.chatPrivate(2);
                        }
                    }
                }, 100);
            }
        } else if (event.type == 3) {
            // The chat opens only when the current user is the owner micer or the phone check
            // returns false. Otherwise the event has no effect. The fragment is closed before the
            // chat activity is launched.
            if (isOwnerMicer(Session.getCurrentAccount().uid) || !AuthCheck.checkPhoneValidate(getActivity(), getLiveConfig())) {
                backToCurrentActivity();
                LiveRoomBusinessHandler.closeFragment(this);
                ChatInfo info = new ChatInfo();
                info.setId(TxImManager.getTxUid(event.account.uid));
                info.setChatName(event.account.getFullName());
                MessageActivity3.launch3(getActivity(), info);
            }
        } else if (event.type == 4) {
            if (isOwnerMicer(Session.getCurrentAccount().uid) || !AuthCheck.checkPhoneValidate(getActivity(), getLiveConfig())) {
                backToCurrentActivity();
                LiveRoomBusinessHandler.closeFragment(this);
                ChatInfo info2 = new ChatInfo();
                info2.setId(TxImManager.getTxUid(event.user.mUid));
                info2.setChatName(event.user.getFullName());
                MessageActivity3.launch3(getActivity(), info2);
            }
        }
    }

    private void showPrivateMsgCnt(long unReadCnt) {
        try {
            // Room system messages count toward the badge. Totals of 100 or more show "99+". 0 and
            // 8 are View.VISIBLE and View.GONE.
            unReadCnt += (long) TxImManager.getInstance().getRoomSysMsgNum();
            if (unReadCnt > 0) {
                this.messageRedDot.setVisibility(0);
                this.messageRedDot.setText(unReadCnt >= 100 ? "99+" : String.valueOf(unReadCnt));
                return;
            }
            this.messageRedDot.setText("");
            this.messageRedDot.setVisibility(8);
        } catch (Exception e) {
            // On failure the text is cleared but the visibility is left as it was.
            this.messageRedDot.setText("");
            ULog.d(TAG, "", e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReceiveEvent(MessageEvent event) {
        // Only the uid is filled in, so listeners of UserInfoEvent get a user with no other fields
        // set.
        if (event.type == 4) {
            User praiseMsg = new User();
            praiseMsg.mUid = event.uid;
            EventBus.getDefault().post(new UserInfoEvent(praiseMsg));
        }
    }

    /**
     * 设置打赏游戏
     */
    protected void setLiveGameEvent(LiveGame game,boolean isNewGame){
        // The game is stored even when there is no controller yet, so the gift checks still see
        // it. A null game removes the UI. The first game initialises it and later ones update it.
        mCurrentLiveGame = game;
        if (mController==null){
            return;
        }
        if (null == game){
            mController.removeLiveGameEvent(isNewGame);
        } else {
            if (!mController.isLiveGameInit()){
                mController.setLiveGameEvent(game,isNewGame);
            } else {
                mController.updateLiveGameEvent(game,isNewGame);
            }
        }
    }

    protected boolean isHostMic() {
        Room room = getRoom();
        return room != null && room.hostMicer != null && room.hostMicer.mUid.equals(Session.getCurrentAccount().uid);
    }

    private void showPopItemClickForUser(final User user, final boolean ti, final int score) {
        ArrayList<DialogManager.ItemInfo> list = new ArrayList<DialogManager.ItemInfo>() {
            {
                add(new DialogManager.ItemInfo(0, getResources().getString(R.string.bidding_success), 0));
                // The user info entry appears only for a user with a non-empty uid other than the
                // current account.
                if (!(user == null || TextUtils.isEmpty(user.mUid) || user.mUid.equals(Session.getCurrentAccount().uid))) {
                    add(new DialogManager.ItemInfo(1, getResources().getString(R.string.look_user_info), 0));
                }
                add(null);
                add(new DialogManager.ItemInfo(2, getResources().getString(R.string.cancel), 0));
            }
        };
        DialogManager.showSelectGroupDialog(getActivity(), list, 1, new DialogManager.OnClickListener() {
            public void onItemClick(int position, String name, DialogManager.ItemInfo tag) {
                if (position == 0) {
                    FullShowLiveRoomFragment.this.tiBaoFinish(user, ti, score);
                } else if (position == 1) {
                    LiveDialogUtil.showUserDialog(getActivity(), user, getRoom());
                }
            }

            public void onCancel() {
            }
        });
    }

    private void showTiActions(final LinkedHashMap<String, String> map, final String mid, final int time) {
        ArrayList<DialogManager.ItemInfo> list = new ArrayList<DialogManager.ItemInfo>() {
            {
                int index = 0;
                for (String key : map.keySet()) {
                    add(new DialogManager.ItemInfo(index, (String) map.get(key), 0));
                    index++;
                }
                add(null);
                add(new DialogManager.ItemInfo(map.size(), getResources().getString(R.string.cancel), 0));
            }
        };
        final DialogManager.DialogInfo dialogInfo = DialogManager.showSelectGroupDialog(getActivity(), list, 1, new DialogManager.OnClickListener() {
            public void onItemClick(int position, String name, DialogManager.ItemInfo tag) {
                // Positions below map.size() are the actions, and the last one is cancel. The
                // chosen action is found by its label, so every key sharing that label sends its
                // own kick. Each key must parse as a long.
                if (position < map.size()) {
                    for (String mtype : map.keySet()) {
                        if (name.equals(map.get(mtype))) {
                            new UserRelationship().kickUser(mid, FullShowLiveRoomFragment.this.getRoom().rid, Long.valueOf(mtype).longValue(), "tibao");
                        }
                    }
                    FullShowLiveRoomFragment.this.findViewById(R.id.tiBaoLayout).setVisibility(8);
                }
            }

            public void onCancel() {
            }
        }, false);
        actionsDispose();
        // The ticks are 0, 1, 2 and so on, one per second from the start. When the tick equals
        // time, the dialog closes. For example time 10 closes it about ten seconds after opening,
        // and time 0 closes it at once. Earlier timers are disposed first, so only one countdown
        // runs at a time.
        this.actionsRemainDisposable = Observable.interval(0, (long) 1000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            public void accept(Long aLong) throws Exception {
                if (((int) (((long) time) - aLong.longValue())) == 0) {
                    if (!(dialogInfo == null || dialogInfo.dialog == null || !dialogInfo.dialog.isShowing())) {
                        dialogInfo.dialog.dismiss();
                    }
                    FullShowLiveRoomFragment.this.actionsDispose();
                }
            }
        });
    }

    private void startTiBaoTimer(final int time) {
        tiBaoDispose();
        // Same countdown as showTiActions. When it ends, only the host micer gets the next-round
        // UI.
        this.tiBaoDisposable = Observable.interval(0, (long) 1000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            public void accept(Long aLong) throws Exception {
                if (((int) (((long) time) - aLong.longValue())) == 0) {
                    FullShowLiveRoomFragment.this.tiBaoDispose();
                    if (FullShowLiveRoomFragment.this.isHostMic() && FullShowLiveRoomFragment.this.mController != null) {
                        FullShowLiveRoomFragment.this.mController.showHostMicNextRoundUI();
                    }
                }
            }
        });
    }

    private void tiBaoDispose() {
        // The field is cleared only when it was still live, so a repeat call does nothing.
        if (this.tiBaoDisposable != null && !this.tiBaoDisposable.isDisposed()) {
            this.tiBaoDisposable.dispose();
            this.tiBaoDisposable = null;
        }
    }

    private void actionsDispose() {
        if (this.actionsRemainDisposable != null && !this.actionsRemainDisposable.isDisposed()) {
            this.actionsRemainDisposable.dispose();
            this.actionsRemainDisposable = null;
        }
    }

    /**
     * Ti gifts are allowed only while nobody holds the bao side. In modes DH and DD, a single ti
     * holder blocks everyone else, and even that holder must wait while bao is taken. With no game
     * this returns false. When the ti list is null and bao is taken, it refuses without a toast.
     */
    public boolean canSendTiGift(){
        if (mCurrentLiveGame == null){//返回true不限制
            return false;
        }
        if (mCurrentLiveGame.dataTb.ti.users == null) {
            if (mCurrentLiveGame.dataTb.bao.users == null || mCurrentLiveGame.dataTb.bao.users.size() < 1) {
                return true;
            }
            return false;
        } else if (mCurrentLiveGame.dataTb.ti.users.size() == 1 && isDanTi(mCurrentLiveGame.dataTb.mode)) {
            if (mCurrentLiveGame.dataTb.ti.users.get(0).mUid.equals(Session.getCurrentAccount().uid)) {
                if (mCurrentLiveGame.dataTb.bao.users == null || mCurrentLiveGame.dataTb.bao.users.size() < 1) {
                    return true;
                }
                Toaster.showShortToast(R.string.wait_current_user_gift_end);
                return false;
            }
            Toaster.showShortToast(R.string.wait_current_user_gift_end);
            return false;
        } else if (mCurrentLiveGame.dataTb.bao.users == null || mCurrentLiveGame.dataTb.bao.users.size() < 1) {
            return true;
        } else {
            Toaster.showShortToast(R.string.wait_current_user_gift_end);
            return false;
        }
    }

    /**
     * Mirror of canSendTiGift with the ti and bao sides swapped. The single-holder rule applies in
     * modes HD and DD.
     */
    public boolean canSendBaoGift() {
        if (mCurrentLiveGame == null) {//返回true不限制
            return false;
        }
        if (mCurrentLiveGame.dataTb.bao.users == null) {
            if (mCurrentLiveGame.dataTb.ti.users == null || mCurrentLiveGame.dataTb.ti.users.size() < 1) {
                return true;
            }
            return false;
        } else if (mCurrentLiveGame.dataTb.bao.users.size() == 1 && isDanBao(mCurrentLiveGame.dataTb.mode)) {
            if (mCurrentLiveGame.dataTb.bao.users.get(0).mUid.equals(Session.getCurrentAccount().uid)) {
                if (mCurrentLiveGame.dataTb.ti.users == null || mCurrentLiveGame.dataTb.ti.users.size() < 1) {
                    return true;
                }
                Toaster.showShortToast(R.string.wait_current_user_gift_end);
                return false;
            }
            Toaster.showShortToast(R.string.wait_current_user_gift_end);
            return false;
        } else if (mCurrentLiveGame.dataTb.ti.users == null || mCurrentLiveGame.dataTb.ti.users.size() < 1) {
            return true;
        } else {
            Toaster.showShortToast(R.string.wait_current_user_gift_end);
            return false;
        }
    }

    private boolean isDanTi(String mode) {
        return "DH".equals(mode) || "DD".equals(mode);
    }

    private boolean isDanBao(String mode) {
        return "HD".equals(mode) || "DD".equals(mode);
    }

    public int getGiftNum() {
        return mGiftNumTip;
    }

    public SendGiftBottomDialog getGiftDialog() {
        return mSendGiftBottomDialog;
    }

    private RoomInputFragment inputFragment;
    public InputFragment getInputFragment() {
        return inputFragment;
    }

    public boolean isOnPauseLifeCircle() {
        return onPauseLifeCircle;
    }

    public Handler getHandler() {
        return mHandler;
    }

    TextView messageRedDot;

    public RoomFloatGameViewContainer getFloatGameViewContainer() {
        return this.floatGameViewContainer;
    }

    @Override
    public boolean onBackPressed() {

        FullLiveRecrodController recrodController = mController==null?null:mController.getRecorderController();
        // While the face panel is open, back closes that panel instead of leaving. Back is always
        // consumed here.
        if (recrodController != null && recrodController.change_face_parent != null && recrodController.change_face_parent.getVisibility() == View.VISIBLE) {
            recrodController.onClick(recrodController.change_face_parent);
            return true;
        }
        backAffirm();
        return true;
    }

    private void getRoomActivities() {
        if (getRoom() != null) {
            RoomActivities request = new RoomActivities(getRoom().rid);
            request.setListener(new SimpleRequestListener() {
                public void onRequestFinished(RequestObj obj) {
                    super.onRequestFinished(obj);
                    // Once the room has been exited, a late response is dropped rather than
                    // applied to the view.
                    if (!FullShowLiveRoomFragment.this.exitClean && FullShowLiveRoomFragment.this.floatActivitiesViewContainer != null) {
                        FullShowLiveRoomFragment.this.floatActivitiesViewContainer.updateActivities(((RoomActivities) obj).items);
                    }
                }
            });
            request.getRoomActivitiesHttp();
        }
    }

    protected final boolean is_zhuye;

    protected Disposable mShowInnerADDisposable; //房间内轮播广告
    List<GuangChang.Item> mRoomActions = new ArrayList<>(); //房间轮循广告
    List<Integer> mRoomActionIntervalList = new ArrayList<>();
    long lastShowTime = 0;
    int lastPos = -1;

    // 基于房间内轮播广告
    private void getRoomActions() {
        RoomActivities request = new RoomActivities(getRoom().rid);
        request.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj like) {
                super.onRequestFinished(like);
                if (like != null && like instanceof RoomActivities) {
                    // Both lists are replaced wholesale from the response. If either comes back
                    // empty, the rotation timer stops.
                    mRoomActions.clear();
                    RoomActivities temp = (RoomActivities) like;
                    mRoomActions.addAll(temp.items);
                    mRoomActionIntervalList.clear();
                    mRoomActionIntervalList.addAll(temp.intervalList);
                    Log.d(TAG+"RoomActions", String.format("get actions: %d, %d", mRoomActions.size(), mRoomActionIntervalList.size()));
                    if (mRoomActions.size() == 0 || mRoomActionIntervalList.size() == 0) {
                        stopShowInnerADTimer();
                        return;
                    }
                }
            }
        });
        request.getRoomActionsHttp();
    }

    private void showRoomActions() {
        // When is_zhuye is set and the room is not in zhibo mode, the rotation stops for good, not
        // just for this tick. While previewing, ticks are skipped.
        if (is_zhuye && !LiveRoomManager.get().is_zhibo_mode) {
            stopShowInnerADTimer(); //主播非直播中需要停掉轮播
            return;
        }
        if (isPreviewing()) {
            return;
        }
        if (mRoomActions.size() == 0 || mRoomActionIntervalList.size() == 0 ) {
            return;
        }
        // 这里的轮播的follow规则，只需要关注mRoomActions中元素id和mRoomActionIntervalList中元素是否一一对应就可以完成
        int pos = lastPos + 1;
        if (pos < 0 || pos >= mRoomActions.size()) {
            return;
        }
        if (pos >= mRoomActionIntervalList.size()) {
            return;
        }
        if (lastShowTime == 0) {
            lastShowTime = System.currentTimeMillis();
        }
        GuangChang.Item item = mRoomActions.get(pos);
        int interval = mRoomActionIntervalList.get(pos);
        if (item == null || interval <= 0) { return; }
        // 这里时间单位都统一为秒
        long remain = System.currentTimeMillis() - lastShowTime;
        // interval is in seconds and the elapsed time in milliseconds, so interval 30 means at
        // least 30000 ms since the previous show or skip. On the very first call lastShowTime was
        // just set to now, so even the first item waits its full interval.
        if (remain < interval*1000) { // 与第一轮时间的相隔时长，不符合，表明不应该展示当前的轮播 key
            return;
        }

        int hasShowCount = 0;
        String key = "";
        // show count 中间处理逻辑有合并，但是key的逻辑确实是与aid相关的
        if (!TextUtils.isEmpty(item.aid)
                && item.showLimitType != null
                && item.showLimitType != GuangChang.SHOW_LIMIT_TYPE.LIMIT_NO) {
            // The device-wide count is keyed by aid only; the room count adds the rid. For example
            // aid "a1" in room "r2" gives "aid_rid_a1_r2_count". Any other limit type leaves the
            // key empty and the item has no count limit.
            switch (item.showLimitType) {
                case LIMIT_DEVICE: //设备级别次数限制, LIMIT_DEVICE
                    key = String.format("aid_%s_count", item.aid);
                    break;
                case LIMIT_ROOM: //房间级别
                    key = String.format("aid_rid_%s_%s_count", item.aid, getRoom().rid);
                    break;
                default:
                    break;
            }
            if (!TextUtils.isEmpty(key)) {
                hasShowCount = SharedPreferencesUtil.getSimpleValue(getContext(), key, 0);
                Log.d(TAG+"RoomActions", "key: " + key + "; hasShowCount: " + hasShowCount);
                // 判断展示的轮播和本地设置的数量规则对应
                if (hasShowCount >= item.showCount) {
                    lastShowTime = System.currentTimeMillis();
                    lastPos = pos;
                    return;
                }
            }
        }

        // The stored count grows only when the entry reports it was shown, so a failed show does
        // not use up the limit.
        if (UIUtils.GuangChangItemEntryReal(getActivity(), item, true, false)) {
            if (!TextUtils.isEmpty(key)) {
                SharedPreferencesUtil.setSimpleValue(getContext(), key, hasShowCount + 1);
            }
        }

        lastShowTime = System.currentTimeMillis();
        lastPos = pos;
    }

    protected void startShowInnerADTimer() {
        // Any running timer is stopped first, so two timers never drive the same rotation. The
        // first tick comes after one second.
        stopShowInnerADTimer();
        mShowInnerADDisposable = Observable.interval( (long) 1, (long) 1, TimeUnit
                .SECONDS).subscribeOn(
                Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        Activity activity = getActivity();
                        // The timer stops itself once the activity is gone or finishing, or on any
                        // error.
                        if (activity != null && !activity.isFinishing()) {
                            showRoomActions();
                        } else {
                            stopShowInnerADTimer();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        stopShowInnerADTimer();
                    }
                });
    }

    protected void stopShowInnerADTimer() {
        if (mShowInnerADDisposable != null && !mShowInnerADDisposable.isDisposed()) {
            mShowInnerADDisposable.dispose();
            mShowInnerADDisposable = null;
        }
    }

    protected AnchorRankView anchor_rank_vw; //主播排行榜胶囊

    //主播排行榜 接口
    public void getAnchorRoomRank(){
        // getRoom() must be non-null here, and anchor_rank_vw must be set by the time the response
        // arrives.
        AnchorRankRequest reques = new AnchorRankRequest(getRoom().rid);

        SimpleRequestListener itemListener = new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj like) {
                super.onRequestFinished(like);
                anchor_rank_vw.layout(reques);
            }
        };
        reques.setListener(itemListener);
        reques.getAnchorRankData();
    }

}
