package cn.symetix.gallavia.room.fullshow;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import cn.gallavia.songstudio.SongStudio;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.phiz.game.RoomGameHelper;
import cn.symetix.gallavia.interfaces.LyricViewVisibleListener;
import cn.symetix.gallavia.record.RecordParams;
import cn.symetix.gallavia.room.RoomMessageAdapter;
import cn.symetix.gallavia.room.agora.listener.OnCommunicationListener;
import cn.symetix.gallavia.room.agora.ui.dialog.ChatPrivateDialog;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.Banzou;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.test.BaseRoomFragment;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveCenterGiftView;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectControallerView;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.utils.AuthCheck;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.MicVoiceStatisticsLog;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.ScreenUtils;
import cn.symetix.gallavia.widget.GiftSlotAnimView;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.RoomTongingPopupWindow;
import com.garretra.songstudio.SongStudioInterface;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Full-show live room screen. It also answers the mic-voice and record-song statistics callbacks
 * from the current singer and tuning-panel state.
 */
public class FullShowLiveRoomFragment extends BaseRoomFragment implements View.OnClickListener, ISimpleDialogListener, MicVoiceStatisticsLog.IMicVoiceStatisticsLog, RecordSongStatisticUtil.ICallBack{
    private static String TAG = "FullShowLiveRoomFragment";

    // 最底层视图
    protected ViewGroup mView;
    // 主持人显示
    protected FrameLayout mHeadVideoView;
    // 人工视频显示
    protected FrameLayout mRightVideoView;
    /** 主播视图 **/
    protected FrameLayout mHostShowView;
    // 聊天消息区域原始顶部距离
    private int mOriginPulicChatMarginTop;
    // 聊天消息区域顶部距离
    protected int mMessageLayoutMarTop;
    // 底部控制容器
    protected ViewGroup mLiveControlLayout;
    protected FrameLayout mLiveControlBottomLayout;


    protected RoomMessageAdapter mRoomMessageAdapter;
    // 房间消息列表
    ListView messageListView;

    // 房间送礼物列表
    protected LiveCenterGiftView mCenterGiftView;
    public LiveObjectController mLiveObjectController;
    public FullLiveController mController;
    // 礼物展示页面
    private ViewGroup mVehicleLayout;
    protected OnCommunicationListener onCommunicationListener;
    protected boolean exitClean;
    protected final boolean is_normal_room;
    private SendGiftBottomDialog mSendGiftBottomDialog;
    GiftWishManager wishManager;
    private RoomGameHelper gameHelper;

    // lifecycle callbacks for child fragments, removed in onDestroy()
    private FragmentManager.FragmentLifecycleCallbacks mLifecycleCallbacks;

    private RoomMessageAdapter.OnRoomMessageClickListener roomMessageClickListener;
    public ArrayList<Song> upMicSongList;
    View connectMicRedDot;

    protected GiftSlotAnimView gift_slot_anim_vw;
    protected Handler mHandler;

    /**
     * With bui false the top is the screen width times 0.8888889 plus 44dp plus 8dp, and the
     * controller gets that minus the 8dp. Example: width 1080px at density 3 gives 960 + 132 + 24
     * = 1116, so the controller height is 1092. This branch neither caches the value nor updates
     * mMessageLayoutMarTop.
     */
    protected int initSmartScaleUI(boolean bui){
        int bottom_additional = UIUtil.getInstance().dp2px(8);
        int publicMsgHeight = UIUtil.getInstance().dp2px(48);
        int privateMsgHeight = UIUtil.getInstance().dp2px(220);
        int marginTop = 0;

        if(!bui){
            marginTop = (int)(UIUtil.getInstance().getmScreenWidth() * 0.8888889f) + UIUtil.getInstance().dp2px(44) + bottom_additional;
            setLiveControllerHeight(marginTop - bottom_additional);
            return marginTop;
        }
        // With bui true, the first call computes the top and caches it, and later calls reuse it.
        // Zero marks "not computed yet", so a computed top of 0 is recomputed on every call.
        if(mOriginPulicChatMarginTop != 0){
            marginTop = mOriginPulicChatMarginTop;
            mMessageLayoutMarTop = mOriginPulicChatMarginTop;
            setLiveControllerHeight(marginTop);
            ULog.d(TAG, "3 mMessageLayoutMarTop:" + mMessageLayoutMarTop);
            return marginTop;
        }else{
            // Example at density 3: content height 1920 - status bar 72 - 144 (48dp) - 660 (220dp)
            // = 1044.
            marginTop = ScreenUtils.getScreenContentHeight(getActivity()) - UIUtil.getInstance().getStatusBarHeight() - publicMsgHeight - privateMsgHeight;
            mOriginPulicChatMarginTop = marginTop;
            mMessageLayoutMarTop = marginTop;
            setLiveControllerHeight(marginTop);
            ULog.d(TAG, "2 mMessageLayoutMarTop:" + mMessageLayoutMarTop);
            return marginTop;
        }
    }

    /**
     * Applies mMessageLayoutMarTop, so call it after initSmartScaleUI. room_message_layout must
     * exist under mView and have RelativeLayout params.
     */
    protected void setMarginToForPublicMsg() {
        RelativeLayout messageLayout = (RelativeLayout) findViewById(R.id.room_message_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageLayout.getLayoutParams();
        params.setMargins(0, mMessageLayoutMarTop, 0, 0);
        messageLayout.setLayoutParams(params);
    }

    /**
     * Searches only inside mView. Returns null until mView is set, so the casts and calls that
     * follow a lookup need it set first.
     */
    public View findViewById(int id) {
        if(mView != null)
            return mView.findViewById(id);
        return null;
    }

    private void setMultiReqNum(int num) {
        KShareUtil.setTip(num,connectMicRedDot);
    }

    public void initMessageListView() {
        // Without a room there is nothing to bind, and a finishing screen is not worth binding.
        if (isFinishing() || getRoom() == null) {
            ULog.d(TAG, "isfinishing:"+isFinishing()+"  getRoom is null:"+ (getRoom() == null));
            return;
        }

        // The adapter is built once and kept. Later calls only rebind it to messageListView.
        if (mRoomMessageAdapter == null) {
            mRoomMessageAdapter = new RoomMessageAdapter(getActivity(), 0, getRoom(),
                    R.layout.item_fullroom_message, 152,
                    getResources().getColor(R.color.bb_full_room_title2));
            // Keeps at most 100 messages.
            mRoomMessageAdapter.setLimit(100, false);
            mRoomMessageAdapter.setRoomClass(getRoom().getRoomClass());

            mRoomMessageAdapter.setListener(roomMessageClickListener);
            // 长按事件处理
            mRoomMessageAdapter.setOnRoomMessageLongClickListener(new RoomMessageAdapter.OnRoomMessageLongClickListener() {

                @Override
                public void onRoomMessageLongClick(LiveMessage msg, CharSequence name) {
                    popLongClickDialog(msg, name);
                }

            });
        }

        messageListView.setAdapter(mRoomMessageAdapter);
        messageListView.setOnItemClickListener(mRoomMessageAdapter);
        messageListView.setOnItemLongClickListener(mRoomMessageAdapter);
    }

    private void chatPrivate(int managerUid) {
        // For a user who is not the owner's micer, a true result from checkPhoneValidate ends
        // here. Owner micers skip the check.
        if (!isOwnerMicer(Session.getCurrentAccount().uid)
                && AuthCheck.checkPhoneValidate(getActivity(),getLiveConfig())) {
            return;
        }
        // Opens the dialog only while attached. getChildFragmentManager needs a host.
        if (getActivity() != null) {
            KShareUtil.pushFromBottomWithBackStack(getChildFragmentManager(), ChatPrivateDialog.newInstance(managerUid, getRoom()), ChatPrivateDialog.TAG);
        }
    }

    protected FullLiveController createLiveController(){
        return new FullLiveController(this, getActivity(), mLiveControlLayout, mLiveControlBottomLayout,(FrameLayout)findViewById(R.id.room_activity_top_layout),(FrameLayout)findViewById(R.id.room_pk_anim_layout)){
            /** 初始化录音控制类 */
            protected void initRecordView() {
                super.initRecordView();
                // Hands the recorder controller to the topmost child fragment, but only when that
                // fragment is a FullLiveUserListFragment. This is skipped while mController or its
                // recorder controller is not set.
                if (mController != null && mController.getRecorderController() != null){
                    List<Fragment>  list =  getChildFragmentManager().getFragments();

                    if (list != null && !list.isEmpty()){
                        Fragment fragment = list.get(list.size() - 1);
                        if (fragment != null && fragment instanceof FullLiveUserListFragment){
                            ((FullLiveUserListFragment)fragment).setRecordController(mController.getRecorderController());
                        }
                    }
                }
            }
        };
    }
    @Override
    public int onPullTone() {

        // The result is the tone scaled by the last record volume and truncated. Example: tone 80
        // and volume 0.5 give 40. It is 0 when there is no SongStudio.
        SongStudioInterface singer = mLiveObjectController == null ? null : mLiveObjectController.getSongStudio();

        if (singer instanceof SongStudio){
            SongStudio studio = (SongStudio)singer;
            float seek_oper = studio.getLastRecordVolume();
            int re_volume = (int)(studio.getTone() * seek_oper);
            return re_volume;
        }
        return 0;
    }

    @Override
    public boolean isOriginOpen() {
        RoomTongingPopupWindow tongingPopupWindow = null;
        Banzou linkBanzhou = null;

        if(mController != null && mController.getRecordController() != null && mController.getRecordController().getTongingPopupWindow() != null){
            tongingPopupWindow = mController.getRecordController().getTongingPopupWindow();
            linkBanzhou = mController.getRecordController().getmBanzhou();
        }
        SongStudio singer = null;
        SongStudioInterface stuint = (mLiveObjectController == null ? null : mLiveObjectController.getSongStudio());
        if(stuint instanceof SongStudio){
            singer = (SongStudio)stuint;
        }
        // Only reports on when the tuning panel exists and the singer's status is 3.
        if (null != tongingPopupWindow && singer != null && singer.status == 3) {
            if(is_normal_room)
                return tongingPopupWindow.isLocalOriginalOpen();
            else{
                // Outside a normal room, the local original flag counts only for a real
                // accompaniment, meaning a bzid other than "0".
                if( linkBanzhou != null && !TextUtils.equals( linkBanzhou.bzid, "0" ) )
                {
                    return tongingPopupWindow.isLocalOriginalOpen();
                }
            }
        }
        return false;
    }


    @Override
    public RecordSongStatisticUtil.SamplingEvent call() {
        RoomTongingPopupWindow tongingPopupWindow = null;
        if(mController != null && mController.getRecordController() != null && mController.getRecordController().getTongingPopupWindow() != null){
            tongingPopupWindow = mController.getRecordController().getTongingPopupWindow();
        }
        SongStudio singer = null;
        SongStudioInterface stuint = (mLiveObjectController == null ? null : mLiveObjectController.getSongStudio());
        if(stuint instanceof SongStudio){
            singer = (SongStudio)stuint;
        }
        // Returns null unless the tuning panel exists and the singer's status is 3.
        if (null != tongingPopupWindow && singer != null && singer.status == 3) {
            FullLiveRecrodController recodController = mController == null ? null : mController.getRecorderController();

            RecordSongStatisticUtil.SamplingEvent event = new RecordSongStatisticUtil.SamplingEvent();
            // The seek bar value is turned into a fraction. Example: seek bar 75 with tone 80
            // gives renshengb (int)(80 * 0.75) = 60.
            float seek_oper = tongingPopupWindow.getSeekBarVoice()/100.0f;
            boolean hasheadset = false;
            boolean blutooth = (recodController == null ? false : recodController.isBluetoothConnect());
            // A wired headset takes priority for the head style. Bluetooth is recorded only when
            // nothing is plugged in.
            if(RecordParams.getInstance().isHeadPhoneIn()) {
                hasheadset = true;
                RecordSongStatisticUtil.getInstance().setHeadStyle("headplug");
            }else{
                if (blutooth) {
                    hasheadset = true;
                    RecordSongStatisticUtil.getInstance().setHeadStyle("bluetooth");
                }
            }
            event.tone = singer.getTone();
            int re_volume = (int)(singer.getTone() * seek_oper);
            event.renshengb = re_volume;
            event.banzoub = tongingPopupWindow.getSeekBarMusicSize();
            event.yuanchang = tongingPopupWindow.isLocalOriginalOpen();
            event.hasheadset = hasheadset || blutooth;
            return event;
        }
        return null;
    }

    public LiveObjectController createLiveObjectController(){
        return new LiveObjectController(new LiveObjectControallerView(this, getActivity(), mHeadVideoView, mRightVideoView,mHostShowView,
                (RelativeLayout) findViewById(R.id.room_video_layout)));
    }

    protected LyricViewVisibleListener getLyricViewVisibleListener() {
        return new LyricViewVisibleListener() {

            // Per-listener state. The margin is added once per show, and the amount added is
            // remembered so hiding subtracts exactly the same.
            boolean lyricHasShowed = false;
            int addbottomMargin = 0;

            @Override
            public void hasLyric(boolean hasLyric) {
                ULog.d(TAG, "GiftSlotAnimView hasLyric");
                if(hasLyric) {
                    if(!lyricHasShowed) {
                        // The gift slot is raised 67dp for the user on mic, or 28dp when the
                        // primary live object is running.
                        if (isOnMic()) {
                            // 麦克歌词显示
                            lyricHasShowed = true;
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gift_slot_anim_vw.getLayoutParams();
                            addbottomMargin = DisplayUtils.dip2px(getActivity(), 67);
                            params.bottomMargin += addbottomMargin;
                            gift_slot_anim_vw.setLayoutParams(params);
                        } else {
                            // 伴侣歌词显示
                            LiveObject left_live = (mLiveObjectController == null ? null : mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Primary));
                            // If nothing is running, lyricHasShowed stays false, so a later
                            // hasLyric(true) tries again.
                            if (left_live != null && left_live.isRunning()) {
                                lyricHasShowed = true;
                                addbottomMargin = DisplayUtils.dip2px(getActivity(), 28);
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gift_slot_anim_vw.getLayoutParams();
                                params.bottomMargin += addbottomMargin;
                                gift_slot_anim_vw.setLayoutParams(params);
                            }
                        }
                    }
                } else {
                    if(lyricHasShowed) {
                        lyricHasShowed = false;
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gift_slot_anim_vw.getLayoutParams();
                        params.bottomMargin -= addbottomMargin;
                        gift_slot_anim_vw.setLayoutParams(params);
                    }
                }
                if (mController != null) {
                    mController.updateRoomHotInfo();
                }
            }

            @Override
            public void isVisiable(boolean isVisiable) {
            }
        };
    }

    protected View.OnLayoutChangeListener getCtlBtmLayoutChangeListener() {
        return new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (top == oldTop && left == oldLeft && right == oldRight
                        && bottom == oldBottom) {
                    return;
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gift_slot_anim_vw.getLayoutParams();
                // Moves the gift slot by the change in height only. Example: an old top 100 and
                // bottom 300 becoming 100 and 350 adds 50. A pure move adds 0.
                int addBtmMargin = bottom - top - (oldBottom - oldTop);
                params.bottomMargin += addBtmMargin;
                gift_slot_anim_vw.setLayoutParams(params);
            }
        };
    }

    private void initVehicleView() {
        // Full width, wrapped height.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mVehicleLayout.addView(mCenterGiftView.getContentView(),params);
    }

    private void initData(){
        // Each call replaces upMicSongList with a fresh empty list.
        upMicSongList = new ArrayList<Song>();
        initGiftList();
        initMessageAdapters();
        initMessageListView();
    }

    // 移除送礼提醒消息
    public void removeSendGiftTipMsg(){
        // Drops pending handler messages with what 6. mHandler must already be set.
        mHandler.removeMessages(6);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulled after destroy so a second pass does not destroy it again.
        if(wishManager != null){
            wishManager.destory();
            wishManager = null;
        }
        if( mSendGiftBottomDialog != null ){
            mSendGiftBottomDialog.destroy();
        }
        if (gameHelper != null) {
            gameHelper.onDestory();
        }
        unregisterGetMicReceiver(getActivity());
        ULog.d(TAG, "onDestroyView");
        // Unregisters from EventBus here, paired with the view's lifetime.
        EventBus.getDefault().unregister(this);
        exitClean();
        if(getActivity()!=null && getActivity() instanceof ILiveRoomActivity){
            ((ILiveRoomActivity) getActivity()).setFragmentDestroyed(true);
        }
        // Clears the shared mic users so later screens do not see this room's state.
        LiveRoomShareObject.getInstance().setMicUser(null);
        LiveRoomShareObject.getInstance().setMicRightUser(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onCommunicationListener = null;
        // Nulled after unregistering so the callbacks are unregistered at most once.
        if (mLifecycleCallbacks != null) {
            getChildFragmentManager().unregisterFragmentLifecycleCallbacks(mLifecycleCallbacks);
            mLifecycleCallbacks = null;
        }
    }

    protected void cleanLiveObjectcontroller() {
        // Nulling after destroy makes repeated clean calls a no-op.
        if(mLiveObjectController != null){
            mLiveObjectController.destory();
            mLiveObjectController = null;
        }
    }
    protected void finishCleanObjectctController(){
        cleanLiveObjectcontroller();
    }

}
