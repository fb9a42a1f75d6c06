package cn.symetix.gallavia.room.test;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.gallavia.blackbeauty.room.game.fans.views.RoomFloatGameViewContainer;
import cn.gallavia.blackbeauty.widgets.DragFloatingButton;
import cn.symetix.gallavia.widget.TabPageIndicator;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.phiz.game.RoomGameHelper;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.room.LiveDialogUtil;
import cn.symetix.gallavia.room.RoomMessageAdapter;
import cn.symetix.gallavia.room.SessionFragmentAdapter;
import cn.symetix.gallavia.room.gift.LockableScrollView;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageController;
import cn.symetix.gallavia.room.widget.FloatActivitiesViewContainer;
import cn.symetix.gallavia.room.widget.FlyMessageViewContainer;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.NotificationUtils;
import cn.symetix.gallavia.widget.FloatEnterRoomAnimView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.TimeEventList;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * Room screen fragment. Teardown is funnelled through exitClean(), which runs at most once however
 * many exit paths reach it.
 */
public class SimpleLiveRoomFragment extends BaseRoomFragment implements View.OnClickListener,
        ISimpleDialogListener {

    /**
     * No handleMessage override, so queued messages are only scheduled and removed here, never
     * handled; exitClean() clears them all.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
    };

    static String TAG = SimpleLiveRoomFragment.class.getSimpleName();
    FloatEnterRoomAnimView floatEnterRoomAnimView;
    private RoomGameHelper gameHelper;
    private String hanhuaMsg;
    private Gift mGift_HanHua;
    private LiveMessageController messageController;
    public ArrayList<Song> upMicSongList;
    public SessionFragmentAdapter mAdapter;
    private LiveObjectController mLiveObjectController = null;
    public LiveController mController = null;

    private LiveGameController mGameController = null;

    public Club mGetRelation = null;

    private int mMessageLayoutMarTop = 0;

    private View mView = null;
    private View shadeView = null;
    private FrameLayout mHeadVideoView = null;
    private FrameLayout mRightVideoView = null;
    private FrameLayout mHostShowView = null;
    private ViewGroup mLiveControlLayout = null;
    private FrameLayout mLiveControlBottomLayout = null;
    private ViewGroup mLiveGiftLayout = null;
    private ViewGroup mVehicleLayout = null;
    private ViewGroup mGameLayout = null;
    private RoomFloatGameViewContainer floatGameViewContainer = null;
    private FloatActivitiesViewContainer floatActivitiesViewContainer = null;
    private List<ArrayListAdapter<BaseMessage>> liveMessageAdapters = new ArrayList<ArrayListAdapter<BaseMessage>>();

    private ViewPager mPager;
    private TabPageIndicator tabPageIndicator;

    private LiveGiftView mGiftView = null;
    private LiveCenterGiftView mCenterGiftView = null;
    private SimpleDraweeView mTopGiftAnimalView = null;
    private ViewGroup mFullVehicleView = null;


    private InitViewTask mInitViewTask = null;

    private TimeEventList mTimeEventList = new TimeEventList();
    private boolean exitClean = false;

    private SendGiftBottomDialog mSendGiftBottomDialog = null;
    private Account mUser = null;

    private boolean onPauseLifeCircle = false;

    private FlyMessageViewContainer flyMessageViewContainer = null;

    /**
     * Must run after mView is set: the lookups below go through findViewById(), which returns null
     * until then, and the results are dereferenced directly.
     */
    private void initView() {

        if (getActivity() != null)
            mView.findViewById(R.id.status_bar).getLayoutParams().height = DisplayUtils.getStatusBarHeight(getActivity());

        // Computes mMessageLayoutMarTop, which is read a few lines below, so this call has to come
        // first.
        initSmartScaleUI();

        this.shadeView = new View(getActivity());
        this.shadeView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        ((ViewGroup) findViewById(R.id.container)).addView(shadeView);
        // Setting a listener, even null, makes the view clickable, so this full-size overlay
        // consumes touches instead of passing them to the views beneath it.
        shadeView.setOnClickListener(null);

        mLiveControlLayout = (ViewGroup) findViewById(R.id.room_live_control_layout);
        mLiveControlBottomLayout = (FrameLayout) findViewById(R.id.room_activity_layout);
        mLiveGiftLayout = (ViewGroup) findViewById(R.id.room_live_gift_layout);
        mVehicleLayout = (ViewGroup) findViewById(R.id.fl_vehicle);
        mHeadVideoView = (FrameLayout) findViewById(R.id.room_video_show_layout);
        mRightVideoView = (FrameLayout) findViewById(R.id.room_video_show_layout_right);
        mHostShowView = (FrameLayout) findViewById(R.id.room_host_show_layout);
        mRightVideoView.setVisibility(View.GONE);
        mGameLayout = (ViewGroup) findViewById(R.id.game_layout);
        floatGameViewContainer = (RoomFloatGameViewContainer) findViewById(R.id.float_game_icon_container);
        floatGameViewContainer.setVisibility(View.GONE);
        flyMessageViewContainer = (FlyMessageViewContainer) findViewById(R.id.fly_message_container);
        flyMessageViewContainer.setVisibility(View.GONE);
        floatActivitiesViewContainer = (FloatActivitiesViewContainer) findViewById(R.id.float_activities_container);
        floatActivitiesViewContainer.setVisibility(View.GONE);

        mPager = (ViewPager) findViewById(R.id.pager);
        tabPageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        // Keeps up to five pages on each side alive, so message lists on other tabs are not torn
        // down while switching.
        mPager.setOffscreenPageLimit(5);

        floatEnterRoomAnimView = (FloatEnterRoomAnimView) findViewById(R.id.enter_room_float_anim_container_ll);
        floatEnterRoomAnimView.setMaxWidth(UIUtil.getInstance().getmScreenWidth() - UIUtil.getInstance().dp2px(24.0F));
        floatEnterRoomAnimView.setPausePosi(UIUtil.getInstance().dp2px(14.0F));

        ViewGroup.LayoutParams layoutParams = mLiveGiftLayout.getLayoutParams();
        layoutParams.height = mMessageLayoutMarTop;
        View videoView = findViewById(R.id.room_video_layout);
        ViewGroup.LayoutParams params = videoView.getLayoutParams();
        int height = 0;
        // TypeOne and TypeTwo give a square video area; TypeThree gives 3:4, e.g. a 1080 px wide
        // screen gives 810 px. Any other type leaves the height at 0.
        switch (UIUtil.getInstance().getmVideoSmartScaleType()) {
            case TypeOne:
            case TypeTwo:
                height = UIUtil.getInstance().getmScreenWidth();
                break;
            case TypeThree:
                height = UIUtil.getInstance().getmScreenWidth() * 3 / 4;
                break;
            default:
                break;
        }
        params.height = height;
        videoView.setLayoutParams(params);

        params = mLiveControlLayout.getLayoutParams();
        params.height = height;
        mLiveControlLayout.setLayoutParams(params);

        params = mLiveGiftLayout.getLayoutParams();
        params.height = height;
        mLiveGiftLayout.setLayoutParams(params);

        findViewById(R.id.room_sendmessage_btn).setOnClickListener(this);

        // throttleFirst passes the first tap and drops further taps within the next second.
        RxView.clicks(findViewById(R.id.room_gift_btn)).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                // Anonymous users are sent to login; onResume notices the account change
                // afterwards.
                if (Session.getCurrentAccount().isAnonymous()) {
                    LoginByThirdActivity.launch(getActivity(), TAG);
                } else {
                    sendGift(LiveRoomShareObject.getInstance().mMicUser);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
            }
        });

        findViewById(R.id.room_getmic_btn).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                findViewById(R.id.room_diange_tip).setVisibility(View.GONE);
                // Mic request timing starts here; the pending-request badge is reset before asking
                // the server whether this user can take the mic.
                mTimeEventList.addEvent(new TimeEvent("rm_mic", "begin", ""));
                setMultiReqNum(0);
                SimpleLiveRoomFragment.this.isCangetmic(getRoom().rid);
            }
        });
        findViewById(R.id.room_hostmic_btn).setOnClickListener(this);
        findViewById(R.id.room_viewers_btn).setOnClickListener(this);
        findViewById(R.id.room_share_btn).setOnClickListener(this);

        setMultiReqNum(0);
        // The flag defaults to true and is cleared before the toast, so the tip shows only the
        // first time.
        boolean isFirstEnterRoom = PreferencesUtils.loadPrefBoolean(getActivity(), "isFirstEnterRoom", true);
        if (isFirstEnterRoom) {
            PreferencesUtils.savePrefBoolean(getActivity(), "isFirstEnterRoom", false);
            toastTip(getString(R.string.no_people_long_on_mic_tips), 5000);
        }

        mTopGiftAnimalView = (SimpleDraweeView) findViewById(R.id.room_giftmsg_img_top);
        mFullVehicleView = (ViewGroup) findViewById(R.id.room_full_vehicle_layout);

        mInitViewTask = new InitViewTask();
        mInitViewTask.execute();

        showOrHideMessage(false);
        setGetMicBtnStatus(1);

        LockableScrollView scrollView = (LockableScrollView) findViewById(R.id.scrollView);
        scrollView.setScrollingEnabled(false);

        mFloatLaugh = (DragFloatingButton) findViewById(R.id.float_btn_laugh);
        mFloatLaugh.setOnClickListener(this);
        showOrHideLaugh(false, null);

    }

    private void initSmartScaleUI() {
        switch (UIUtil.getInstance().getmVideoSmartScaleType()) {
            case TypeOne:
                // TypeThree below uses integer division before multiplying, e.g. 1080 / 4 * 3 =
                // 810 px, before conversion to dp. The other two cases subtract 40 dp; TypeOne
                // does not.
                mMessageLayoutMarTop = (int) UIUtil.getInstance().pxTodp(UIUtil.getInstance().getmScreenWidth());
                break;
            case TypeTwo:
                mMessageLayoutMarTop = (int) UIUtil.getInstance().pxTodp(UIUtil.getInstance().getmScreenWidth()) - 40;
                break;
            case TypeThree:
                mMessageLayoutMarTop = (int) UIUtil.getInstance().pxTodp(UIUtil.getInstance().getmScreenWidth() / 4 * 3) - 40;
                break;
            default:
                break;
        }
        ULog.d(TAG, "----------计算结果dp----" + mMessageLayoutMarTop);
    }

    public View findViewById(int id) {
        return mView != null ? mView.findViewById(id) : null;
    }

    /**
     * Badge for tab 2. A positive count is shown only while that tab is not the current page; zero
     * or less is always applied, which clears it. The user-list fragment gets the same count when
     * it exists.
     */
    private void setMultiReqNum(int num) {
        if (num > 0) {
            if (mPager.getCurrentItem() != 2) {
                KShareUtil.setTip(num, tabPageIndicator.getChildRedDot(2));
            }
        } else {
            KShareUtil.setTip(num, tabPageIndicator.getChildRedDot(2));
        }
        if (mAdapter != null && mAdapter.mUserListFragment != null) {
            mAdapter.mUserListFragment.updateLianMianNum(num);
        }
    }

    private void initVehicleView() {
        mVehicleLayout.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mVehicleLayout.addView(mCenterGiftView.getContentView(), params);
    }

    /**
     * Order matters: mAdapter must exist before initMessageAdapters(), which creates one message
     * adapter per page from getCount().
     */
    private void initData() {
        upMicSongList = new ArrayList<Song>();

        mAdapter = new SessionFragmentAdapter(getChildFragmentManager(), getRoom());

        initGiftList();
        // 初始化消息
        initMessageAdapters();
        mAdapter.setAdapters(liveMessageAdapters);

        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(mOnPageChangeListener);
        tabPageIndicator.setViewPager(mPager);
        tabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ULog.d(TAG + "Page", "onPageSelected: " + position);
                // Passing -1 clears the badge of the tab just opened; tab 0 has no badge.
                switch (position) {
                    case 1:
                        KShareUtil.setNumUpIcon(-1, (TextView) tabPageIndicator.getChildCountRedDot(1));
                        break;
                    case 2:
                        KShareUtil.setTip(-1, tabPageIndicator.getChildRedDot(2));
                        break;
                    case 3:
                        KShareUtil.setTip(-1, tabPageIndicator.getChildRedDot(3));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setListView();
    }

    public void removeSendGiftTipMsg() {
        // Drops only pending messages with what == 6.
        mHandler.removeMessages(6);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mSendGiftBottomDialog != null) {
            mSendGiftBottomDialog.destroy();
        }
        if (gameHelper != null) {
            gameHelper.onDestory();
        }
        // Listeners and receivers are unregistered before exitClean(), so no incoming event
        // reaches views being released.
        unregisterMessageController();
        unregisterGetMicReceiver(getActivity());
        ULog.d(TAG, "onDestroyView");
        EventBus.getDefault().unregister(this);
        exitClean();
        // The host activity is cast to ILiveRoomActivity, so this fragment must be hosted by one.
        // The shared mic users are cleared so the next room starts empty.
        if (getActivity() != null) {
            ((ILiveRoomActivity) getActivity()).setFragmentDestroyed(true);
            LiveRoomShareObject.getInstance().setMicUser(null);
            LiveRoomShareObject.getInstance().setMicRightUser(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void exitClean() {
        // Reached both from here and from the leave dialog; the flag makes the second call a
        // no-op.
        if (!exitClean) {
            exitClean = true;

            if (mHandler != null) {
                // A null token removes every pending callback and message, so nothing posted
                // earlier runs after teardown.
                mHandler.removeCallbacksAndMessages(null);
            }

            // Leaves the mic before the controllers that carry it are destroyed.
            downMic();
            if (mLiveObjectController != null)
                mLiveObjectController.destory();
            mLiveObjectController = null;
            mLiveControlLayout = null;

            if (mController != null) {
                mController.clean();
            }
            mController = null;
            if (mGiftView != null) {
                mGiftView.destory();
            }
            if (mGameController != null) {
                mGameController.clean();
            }
            mGameController = null;
            mGiftView = null;
            mLiveGiftLayout = null;
            if (mCenterGiftView != null) {
                mCenterGiftView.destory();
            }
            mCenterGiftView = null;
            if (flyMessageViewContainer != null) {
                flyMessageViewContainer.onDestroy();
            }
            if (mAdapter != null) {
                mAdapter.destory();
            }
            destoryMessageAdapters();
            if (mPager != null) {
                mPager.clearOnPageChangeListeners();
            }

            MarqueeText room_notice_layout = ((MarqueeText) findViewById(R.id.room_notice_layout));

            room_notice_layout.stopScroll();

            mHeadVideoView = null;
            mRightVideoView = null;
            LiveDialogUtil.dismissUserDialog();
            KShareApplication.getInstance().onDestroy();
            LiveRoomShareObject.getInstance().setMicUser(null);
            tiBaoDispose();
            actionsDispose();
            stopShowInnerADTimer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mGiftView != null) {
            mGiftView.onPause();
        }
        onPauseLifeCircle = true;
    }

    /**
     * onPauseLifeCircle stays true only between onPause and onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        onPauseLifeCircle = false;
        // Anonymous sessions are refreshed first, so a login finished elsewhere is seen below.
        if (Session.getCurrentAccount().isAnonymous()) {
            Session.getSharedSession().updateAccount();
        }
        Account current = Session.getCurrentAccount();

        // On the first resume mUser is the current account, so the relation is refetched only when
        // the logged-in uid actually changes between resumes (compared case-insensitively).
        if (mUser == null) {
            mUser = current;
        }
        if (!current.uid.equalsIgnoreCase(mUser.uid)) {
            if (mGetRelation != null) {
                mGetRelation.getRelation();
            }
        }
        mUser = current;
        if (getActivity() != null && !getActivity().isFinishing() && isAdded())
            NotificationUtils.cancelNotifcation(getActivity());
        if (mGiftView != null) {
            mGiftView.onResume();
        }
        // Paired with stopShowInnerADTimer() in onStop and in exitClean().
        startShowInnerADTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopShowInnerADTimer();
    }

    private boolean isMe(User user) {
        // A null user is never "me". The uid is compared without regard to case.
        return ((user != null) && user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid));
    }

    private void initMessageAdapters() {
        for (int i = 0; i < mAdapter.getCount(); i++) {
            RoomMessageAdapter adapter = new RoomMessageAdapter(getActivity(), i, getRoom());
            // Pages 0 and 1 keep at most 100 messages and buffer while scrolling; the other pages
            // keep up to 500.
            if (i == 0 || i == 1) {
                adapter.setLimit(100, false);
                adapter.setUseBufferForScorll(true);
            } else {
                adapter.setLimit(500, false);
            }

            adapter.setListener(roomMessageClickListener);
            adapter.setOnRoomMessageLongClickListener(new RoomMessageAdapter.OnRoomMessageLongClickListener() {
                @Override
                public void onRoomMessageLongClick(LiveMessage liveMessage, CharSequence message) {
                    popLongClickDialog(liveMessage, message);
                }
            });
            liveMessageAdapters.add(adapter);
        }
    }

    private void destoryMessageAdapters() {
        for (int i = 0; i < liveMessageAdapters.size(); i++) {
            // The cast holds because initMessageAdapters() only ever adds RoomMessageAdapter
            // instances.
            RoomMessageAdapter adapter = (RoomMessageAdapter) liveMessageAdapters.get(i);
            adapter.setListener(null);
            adapter.clearItem();
        }
        liveMessageAdapters.clear();
    }

    private DragFloatingButton mFloatLaugh;

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        switch (requestCode) {
            // 101 is the leave-room confirmation from backAffirm(). If this user holds the mic, a
            // down-mic message is sent before the activity closes.
            case 101:
                if (isOnMic()) {
                    LiveObjectController.LiveObjectIndex liveObjectIndex = findMicUser(Session.getCurrentAccount().uid);
                    if (liveObjectIndex != null) {
                        LiveObject liveObject = findLiveObj(liveObjectIndex);
                        if (liveObject != null && liveObject.getUser() != null) {
                            // The mic id comes from this user's own live object; nothing is sent
                            // if it cannot be found.
                            downMicMessage(null, null, liveObject.getUser().mMicId, false);
                        }
                    }
                }
                // exitClean() is called before finish(), and again by onDestroyView(); the guard
                // flag makes the second call do nothing.
                if (getActivity() != null) {
                    ((ILiveRoomActivity) getActivity()).cleanMessageController();
                    exitClean();
                    getActivity().finish();
                }
                break;
            // 104 confirms a shout gift: the request is sent with the stored text, and the
            // listener handles the result.
            case 104:
                mGift_HanHua.Hanhua(getRoom().rid, hanhuaMsg);
                mGift_HanHua.setListener(mGiftListener);
                break;
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
    }

    public void sendSocketMessage(final LiveMessage msg) {
        // The message is dropped silently when no controller is attached.
        if (messageController != null) {
            messageController.sendMessage(msg, false);
        }
    }


    private void backAffirm() {
        if (getActivity() != null) {
            // The request code 101 routes the OK button to the leave branch of
            // onPositiveButtonClicked.
            MyDialogFragment.createBuilder(getActivity(), getChildFragmentManager())
                    .setTitle(getResources().getString(R.string.tip)).setMessage(R.string.room_leave_dialog_tip)
                    .setNegativeButtonText(R.string.cancel).setRequestCode(101)
                    .setPositiveButtonText(R.string.ok).show();
        }
    }
}
