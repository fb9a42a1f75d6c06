/*
 * Shows a family (club) home page as a fragment whose whole view tree is inflated once in onCreate
 * and then filled in by network listeners. getClubInfo fills the header, then starts two more
 * requests: getReleationInfo, which builds the tab pager and sets the join button and title-bar
 * icons, and getFamilayRoomInfo, which fills the live-room card, enables the star avatar and may
 * refresh the apply badge. A pull-down drag on the ConsecutiveScrollerLayout stretches the header
 * background and drives a Lottie progress. A long enough pull, refreshData or a re-login re-runs
 * the requests through refreshApi. Vertical scrolling fades the title bar and notifies registered
 * IScrollChange children and an optional IScrollChangeState.
 */
package cn.symetix.gallavia.room.farmily;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.gallavia.blackbeauty.main.fangjian.view.RoomTabLayout;
import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.aichangkey.ACkey;
import cn.symetix.gallavia.bean.WebUrlBean;
import cn.symetix.gallavia.dynamic.ContainerFragment;
import cn.symetix.gallavia.dynamic.FamilyGroupChatActivity;
import cn.symetix.gallavia.interfaces.IScrollChange;
import cn.symetix.gallavia.interfaces.IScrollChangeState;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.room.event.FamilyIdentityChanged;
import cn.symetix.gallavia.room.livehall.BaseFragment;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.ui.FamilyTaskWebFragment;
import cn.symetix.gallavia.ui.HeadArrowsWebActivity;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.RoomUtil;
import cn.symetix.gallavia.utils.URLUtils;
import cn.symetix.gallavia.widget.SimpleMarqueeView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.donkingliang.consecutivescroller.ConsecutiveScrollerLayout;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.bean.FamilyTagUser;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.FamilyActivitiesResponse;
import com.garretra.kshare.requestobjs.FamilyGetTagUsers;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.ThirdConfig;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.QueryEnCode;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.tencent.qcloud.tuikit.tuichat.bean.GroupInfo;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment that keeps one prebuilt content view in container and returns it from onCreateView. It
 * also serves as the click listener for most header views, and onClick dispatches on the view id.
 */
public class MyFarmilyFragment2 extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "cn.symetix.gallavia.room.farmily.MyFarmilyFragment2";

    private Account mCurAccount;
    /**
     * Root of the layout inflated in onCreate with no parent. onCreateView hands back this same
     * object, and onDestroyView detaches it from its parent, because a view that still has a
     * parent cannot be added to another one.
     */
    private ViewGroup container;
    /**
     * One Club request object shared by the info, relation and apply requests. getClubInfo,
     * getReleationInfo and farmilyApply each install their own listener on it, and
     * getFamilayRoomInfo hangs the Room it creates on mClub.mRoom.
     */
    private Club mClub;
    /**
     * Non-null only between registerUpdateUIReceiver and unregisterUpdateUIReceiver; both methods
     * use it to tell whether a receiver is currently registered.
     */
    private UpdateUIReceiver mUpdateUIReceiver;
    /**
     * Header subtree (R.id.head_layout_view) where the family name, counters, buttons, room card
     * and notify badge are looked up.
     */
    private ViewGroup mZoneHead;

    private View room_info_cardview;
    private ImageView farmily_room_image;
    private ImageView live_tag_iv;
    private TextView living_content_tv;
    private TextView audience_num_tv;
    private TextView micnt_num_tv;

    private ImageView family_star_iv;
    private TextView family_star_tag;
    /**
     * Subscription of the star-avatar rotation started in getFaimlyTagUsers. It is disposed before
     * a new tag-user list is applied and again in onDestroyView.
     */
    private Disposable disposable;
    /**
     * Supplies the page URL for the family-task click in onClick.
     */
    private FamilyActivitiesResponse familyActivitiesResponse;

    /**
     * File returned by CameraUtil.gotoSysCamera. It is passed back to CameraUtil.onActivityResult
     * so a camera result can be resolved to a file.
     */
    private File cameraFile;
    /**
     * File produced by CameraUtil.onActivityResult. It is uploaded as the family home background
     * when request code 4 returns RESULT_OK.
     */
    private File scrolFile;
    /**
     * Club id read from the arguments. It is used for the club info request, the tag-user request,
     * the task fragment and the task page URL.
     */
    public String clubid = "";
    /**
     * True shows the title bar (head_layout) and puts the share button there; false hides the
     * title bar and shows the share icon inside the family info area instead.
     */
    private boolean showHead = false;

    private View headBgView;
    private ImageView head_right;
    private ImageView head_layout_share_iv;
    private ImageView family_info_share_iv;

    private RelativeLayout bg_parent_rl;
    private ImageView family_honme_bg;
    private MyPagerAdapter pagerAdapter;
    private LottieAnimationView mPbLottie;
    /**
     * Display options for the family level icon, which is loaded with ImageLoaderUtil in showView.
     */
    private DisplayImageOptions options = ImageUtil.getNoDefaultOption();
    private ConsecutiveScrollerLayout scroll_layout_vw;
    private RoomTabLayout indicator;
    private RoomTabLayout float_indicator;
    private ViewPager viewPager;
    /**
     * Listener for the notify-count update that getFamilayRoomInfo issues only for room admins.
     * When errno is -1000 it shows or hides the apply badge according to notifyClubApply.
     */
    private SimpleRequestListener mApplyRequestListener = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj request) {

            // The response can arrive after the activity has left, and the badge must not be
            // touched then.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            if (((Account) request).getErrno() == -1000) {
                if (Session.getSharedSession().getNotifyNum().notifyClubApply > 0) {
                    // 家族申请消息红点
                    mZoneHead.findViewById(R.id.menu_item_notify_count).setVisibility(View.VISIBLE);
                } else {
                    mZoneHead.findViewById(R.id.menu_item_notify_count).setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Children told about every vertical scroll of scroll_layout_vw. MyPagerAdapter.getItem clears
     * the list before adding the task fragment, so the adapter keeps at most one entry here.
     */
    private ArrayList<IScrollChange> scrollChanges = new ArrayList<>();

    /**
     * From the "isme" argument. It decides whether the loaded club is stored on the current
     * account and whether the club-apply badge may be shown.
     */
    boolean isMe;
    /**
     * Optional observer that receives the header alpha at the end of changeColorToHead.
     */
    private IScrollChangeState scrollChangeState;

    /**
     * Packs the three flags into the fragment arguments, which survive fragment recreation.
     * initArguments reads them back at the start of onCreate.
     */
    public static MyFarmilyFragment2 newInstance(boolean isshowhead, String clubid, boolean isme) {

        MyFarmilyFragment2 f = new MyFarmilyFragment2();

        Bundle args = new Bundle();
        args.putString("clubid", clubid);
        args.putBoolean("showhead", isshowhead);
        args.putBoolean("isme", isme);
        f.setArguments(args);
        return f;
    }

    /**
     * Account seen when the fragment was built. onResume compares its uid with the current account
     * to detect a re-login, then replaces it.
     */
    private Account mAccount = Session.getCurrentAccount();


    /**
     * May be set at any time; changeColorToHead reads the field on each call, so the next scroll
     * or color change reaches the new observer.
     */
    public void setScrollChangeState(IScrollChangeState scrollChangeState) {
        this.scrollChangeState = scrollChangeState;
    }

    /**
     * Page-level analytics start and end, paired with endUmeng below.
     */
    @Override
    public void startUmeng() {
        super.startUmeng();
        MobclickAgent.onPageStart("");//统计页面
    }

    @Override
    public void endUmeng() {
        super.endUmeng();
        MobclickAgent.onPageEnd("");
    }

    @Override
    public void startUmengEvent() {
        super.startUmengEvent();
        MobclickAgent.onEvent(getActivity(), "UIfamilyActivity");//统计事件
    }

    /**
     * Plays a short fake pull-down: over 200 ms a value runs from 0 to 500. The header background
     * grows from 230dp by value/5 px, and the Lottie progress is set to value/3. When the
     * animation ends, the data is reloaded and the stretch is undone one second later. The list is
     * scrolled to the top right away.
     */
    @Override
    public void refreshData() {
        // The animation touches views and the activity, so it only runs while the fragment is
        // attached.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        MobclickAgent.onEvent(getActivity(), "UIfamilyActivity");
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 500);
        valueAnimator.setDuration(200);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Base height and layout params are captured once when the listener is created; the
            // same params object is changed and reassigned on each frame.
            int initBgHeight = UIUtil.getInstance().dp2px(230);
            RelativeLayout.LayoutParams bg_parent_rl_lp = (RelativeLayout.LayoutParams) bg_parent_rl.getLayoutParams();
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                // For example, an animated value of 300 gives base + 60 px and progress 100, so
                // the Lottie is at 1.0. At the end, 500 gives base + 100 px and progress 166,
                // which setProgress clamps to 1.
                int height = initBgHeight + (int) ((animatedValue * 1.0f)/5);
                bg_parent_rl_lp.height = height;
                setProgress(animatedValue/3);
                bg_parent_rl.setLayoutParams(bg_parent_rl_lp);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            int initBgHeight = UIUtil.getInstance().dp2px(230);
            RelativeLayout.LayoutParams bg_parent_rl_lp = (RelativeLayout.LayoutParams) bg_parent_rl.getLayoutParams();
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The one-second delay keeps the stretched header and full progress visible before
                // they snap back to 230dp; refreshApi itself runs at once.
                bg_parent_rl.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bg_parent_rl_lp.height = initBgHeight;
                        bg_parent_rl.setLayoutParams(bg_parent_rl_lp);
                        setProgressZero();
                    }
                }, 1000);
                refreshApi();
            }
        });
        valueAnimator.start();
        // Runs right after start, not when the animation ends.
        scroll_layout_vw.setScrollY(0);
    }

    /**
     * Expects the arguments set by newInstance; without them getArguments() is null and this
     * throws.
     */
    private void initArguments() {
        Bundle bundle = getArguments();
        clubid = bundle.getString("clubid");
        isMe = bundle.getBoolean("isme");
        showHead = bundle.getBoolean("showhead");
    }

    /**
     * The order matters. initArguments must come before initTitle, which reads showHead. initView
     * finds the views that initShareViewState, initFamilyStarView and changeColorToHead use.
     * EventBus is registered before the first requests go out.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCurAccount = Session.getCurrentAccount();
        initArguments();
        // Inflated without a parent so the view is not attached yet; onCreateView returns it
        // later.
        container = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
                R.layout.frag_my_farmily2, null);
        mZoneHead = container.findViewById(R.id.head_layout_view);
        initTitle();
        initView();
        initShareViewState();
        initFamilyStarView();
        initFamilyRoonInfoView();
        initConsecutiveScrollerLayout();
        EventBus.getDefault().register(this);
        initViewData();
        initData();
        changeColorToHead(0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return this.container;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        registerUpdateUIReceiver(getActivity());
    }

    /**
     * The star avatar stays disabled until getFamilayRoomInfo's response enables it.
     * NoDoubleClickListener filters rapid repeats, and the member list opens only once mClub.mRoom
     * exists.
     */
    private void initFamilyStarView() {
        family_star_iv.setEnabled(false);
        family_star_iv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if(mClub != null && mClub.mRoom != null) {
                    FarmilyMemberFragmentActivity.launch(getActivity(), mClub, FamilyMemberListFragment.UserListType.Farmily_Member_list);
                }
            }
        });
    }

    /**
     * Sets the back icon and a normal title color, and shows or hides the whole title bar
     * according to showHead.
     */
    private void initTitle() {
        ((ImageView) container.findViewById(R.id.buttons_org)).setImageResource(R.drawable.btn_back);
        ((TextView)container.findViewById(R.id.title_tv)).setTextColor(getResources().getColor(R.color.bb_text_normal));
        container.findViewById(R.id.head_layout).setVisibility(showHead ? View.VISIBLE : View.GONE);
    }

    /**
     * Attaches two listeners to the scroller. The scroll listener fades the title bar, notifies
     * children and shows the floating tab strip. The touch listener turns a downward drag at the
     * top into a header stretch and possibly a refresh.
     */
    private void initConsecutiveScrollerLayout() {
        scroll_layout_vw = container.findViewById(R.id.scroll_layout_vw);
        scroll_layout_vw.setOnVerticalScrollChangeListener(new ConsecutiveScrollerLayout.OnScrollChangeListener() {
            // 74dp threshold, compared in window coordinates with the top of the in-content tab
            // strip.
            int dp74 = UIUtil.getInstance().dp2px(74);
            @Override
            public void onScrollChange(View view, int i, int oldY) {
                // i is the new vertical scroll offset, which becomes the fade input.
                changeColorToHead(i);
                for (IScrollChange scrollChange : scrollChanges) {
                    scrollChange.onScrollChange();
                }
                // The floating tab strip is toggled only for members; for other relations its
                // visibility is left as it is.
                if (mClub != null && mClub.mRelation == Club.ClubRelation.Member) {
                    int[] viewpostion = new int[2];
                    indicator.getLocationInWindow(viewpostion);
                    ULog.d(TAG, "top:"+viewpostion[1]+" mHeadView top:"+mZoneHead.getTop()+"  getScrollY:"+scroll_layout_vw.getScrollY()+" viewpager:top:"+viewPager.getTop());
                    // For example, at 3x density the threshold is 222 px. Once the inline tab
                    // strip's top reaches 222 px or less, the pinned copy under the title bar
                    // appears; scrolling back above that hides it again.
                    float_indicator.setVisibility(viewpostion[1] <= dp74 ? View.VISIBLE : View.GONE);
                }

            }
        });
        // Tracks the raw Y of the first MOVE and of the latest MOVE of each gesture, and
        // recomputes the header stretch after every event. It returns false so the scroller still
        // gets the touch and scrolls normally.
        scroll_layout_vw.setOnTouchListener(new View.OnTouchListener() {
            int initBgHeight = UIUtil.getInstance().dp2px(230);
            int lastMoveY = 0;
            int curMoveY = 0;
            boolean isFirst = true;
            boolean isShow = false;
            int dp150 = UIUtil.getInstance().dp2px(150);
            RelativeLayout.LayoutParams bg_parent_rl_lp;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                bg_parent_rl_lp = (RelativeLayout.LayoutParams) bg_parent_rl.getLayoutParams();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The anchor is taken from the first MOVE, not from DOWN; the switch does
                        // nothing on DOWN.
                        if (isFirst) {
                            isFirst = false;
                            lastMoveY = (int) event.getRawY();

                        }
                        curMoveY = (int) event.getRawY();

                        break;
                    case MotionEvent.ACTION_UP:
                        // Refreshes only when the list is at the top and the finger ended more
                        // than 150dp below the anchor. For example, at 3x density (450 px), a drag
                        // from 400 to 900 moves 500 px and triggers refreshApi, while a drag to
                        // 800 does not.
                        if (scroll_layout_vw.getScrollY() == 0 && curMoveY > lastMoveY && curMoveY - lastMoveY > dp150) {
                            refreshApi();
                        }
                        // Resets the anchor for the next gesture. With both values now 0, the step
                        // below computes the base height and progress 0, which restores the header
                        // and hides the Lottie.
                        isFirst = true;
                        isShow = false;
                        curMoveY = lastMoveY = 0;
                        setProgressZero();
                        break;
                }

                // Half of the drag distance is added. For example, a 300 px drag gives base + 150
                // px and progress 50, so the Lottie is at 0.5.
                int height = initBgHeight + (curMoveY - lastMoveY) / 2;
                // Upward drags give a height below the base and are ignored, so the header never
                // shrinks under 230dp.
                if (height >= initBgHeight) {
                    // The second condition lets the post-release reset apply even when the list is
                    // no longer at the top.
                    if (scroll_layout_vw.getScrollY() == 0 || (curMoveY == 0 && lastMoveY == 0)) {
                        bg_parent_rl_lp.height = height;
                        setProgress((curMoveY - lastMoveY)/6);
                        bg_parent_rl.setLayoutParams(bg_parent_rl_lp);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Last value given to setUserVisibleHint; onResume applies it again.
     */
    private boolean lastVisible;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        ULog.out("testllt.MyFarmily.setUserVisibleHint:" + isVisibleToUser);
        lastVisible = isVisibleToUser;
    }

    /**
     * Re-applies the visibility hint, then refreshes when the current account's uid differs from
     * the one seen before, as after logging in again. Finally it remembers the current account for
     * the next resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        setUserVisibleHint(lastVisible);
        //用于重新登入后刷新
        Account account = Session.getCurrentAccount();
        if (!TextUtils.equals(mAccount.uid, account.uid)) {
            refreshApi();
        }
        mAccount = account;
    }

    /**
     * 设置下拉progress
     * @param progress
     */
    private void setProgress(int progress) {
        float pgFloat = (float) (progress / 100.0);
        ULog.d(TAG,"progress:"+progress +"  pgFloat:"+pgFloat);
        mPbLottie.setProgress(pgFloat > 1 ? 1 : pgFloat);
        if (mPbLottie.getVisibility() != View.VISIBLE) {
            mPbLottie.setVisibility(View.VISIBLE);
        }
        if (progress == 0) {
            setProgressZero();
        }
    }

    /**
     * Resets the animation and hides the Lottie; this ends both a drag and the fake pull in
     * refreshData.
     */
    private void setProgressZero() {
        mPbLottie.setProgress(0);
        if (mPbLottie.getVisibility() == View.VISIBLE) {
            mPbLottie.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ULog.out("testllt.MyFarmilyFragment.onPause");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterUpdateUIReceiver(getActivity());
        ViewGroup parent = (ViewGroup) container.getParent();
        if (parent != null) {
            parent.removeView(container);
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.family_info_rl://家族简介
            case R.id.farmily_gonggao_rl://家族公告
                if (mClub.mRoom != null) {
                    enterRoomInfo(mClub.mRoom, mClub, getActivity());
                }
                break;
            case R.id.family_honme_bg:
                // Only admins of the family room may replace the home background; for everyone
                // else the tap does nothing.
                if (RoomUtil.isAdminUser(mClub.mRoom, Session.getCurrentAccount().uid)) {
                    createUploadDialog();
                }
                break;
            case R.id.room_info_cardview:
                if (mClub.mRoom != null) {
                    LiveRoomShareObject.launch(getActivity(), mClub.mRoom);
                }
                break;
            case R.id.farmily_room_btn:
                if (mClub.mRoom != null) {
                    LiveRoomShareObject.launch(getActivity(), mClub.mRoom);
                }
                break;
            case R.id.farmily_chat_btn://家族群信息

                // Group chat is open only to members; others get a centered toast and nothing
                // opens.
                if (mClub.mRelation != Club.ClubRelation.Member) {
                    Toast toast = Toast.makeText(getActivity(), "您还没有加入此家族", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                // The chat screen is keyed by the club's group_id, and the family name is used as
                // the group name.
                GroupInfo groupInfo = new GroupInfo();
                groupInfo.setId(mClub.group_id);
                groupInfo.setGroupName(mClub.mName);
                FamilyGroupChatActivity.launch(MyFarmilyFragment2.this.getActivity(), groupInfo);
                break;
            case R.id.farmily_bangdan_btn://家族榜单
                if (mClub.mRoom != null) {
                    FarmilyBangdanFragmentActivity.launch(getActivity(), mClub.mId);
                }
                break;
            case R.id.family_member_num_ll:
                if (mClub.mRoom != null) {
                    FarmilyMemberFragmentActivity.launch(getActivity(), mClub, FamilyMemberListFragment.UserListType.Farmily_Member_list);
                }
                break;
            case R.id.family_rank_ll:
                // Opens the first rank page, marked selected, together with the whole rank list
                // and share info built from that page with a share signature added to its URL.
                if (mClub != null && mClub.rank_url_list != null && mClub.rank_url_list.size() > 0) {
                    WebUrlBean urlBean = mClub.rank_url_list.get(0);
                    urlBean.setSelect(true);
                    OnekeyShare.WebPageShareInfo webPageShareInfo = new OnekeyShare.WebPageShareInfo();
                    webPageShareInfo.title = urlBean.getTitle();
                    webPageShareInfo.targetUrl = UIUtils.addShareSigToUrl(urlBean.getUrl());
                    webPageShareInfo.content = urlBean.getContent();
                    webPageShareInfo.uid = Session.getCurrentAccount().uid;
                    HeadArrowsWebActivity.launch(getActivity(), new SimpleWebView.SimpleWebViewParams()
                            .url(urlBean.getUrl())
                            .title(urlBean.getTitle())
                            .urls(mClub.rank_url_list)
                            .shareInfo(webPageShareInfo)
                            .titleTransparent(true));
                }
                break;
            case R.id.family_level_ll://家族等级
                if (mClub.mRoom != null) {
                    enterRoomLevel(mClub.mRoom, mClub, getActivity());
                }
                break;
            case R.id.farmily_add_btn://加入家族
                farmilyApply();
                break;
            case R.id.buttons_org:
                getActivity().finish();
                break;
            // Builds the query values from the account token, encoded with QueryEnCode when
            // present, and clubid. URLUtils.URLEncode merges them into
            // familyActivitiesResponse.url, and the result opens in a SimpleWebView with a title.
            case R.id.tv_family_activities_start:
                //家族任务
                Map<String, String> values = new HashMap<>();
                String thirdToken = Session.getCurrentAccount().mToken;
                if (TextUtils.isEmpty(thirdToken)) {
                    values.put("", "");
                } else {
                    values.put("", QueryEnCode.base64_encode_xor(thirdToken, ""));
                }
                values.put("", clubid);
                String replaceUrl = URLUtils.URLEncode(familyActivitiesResponse.url, values);
                SimpleWebView.launch(getActivity(), new SimpleWebView.SimpleWebViewParams().url(replaceUrl).showTitle(true));
                break;
            default:
                break;
        }
    }

    /**
     * Finds the views used later and wires their clicks. It must run before any method that reads
     * head_right, headBgView, mPbLottie, bg_parent_rl or the share icons.
     */
    protected void initView() {
        head_right = container.findViewById(R.id.buttons);
        head_right.setOnClickListener(rightListener);

        View btn = container.findViewById(R.id.buttons_org);
        btn.setOnClickListener(this);
        headBgView = container.findViewById(R.id.head_layout);

        // mutate() gives this view its own drawable state, so changing its alpha does not change
        // other views that share the same background; it starts fully transparent.
        headBgView.getBackground().mutate().setAlpha(0);
        mPbLottie = container.findViewById(R.id.pull_down_animation);
        head_layout_share_iv = container.findViewById(R.id.head_layout_share_iv);
        family_honme_bg = mZoneHead.findViewById(R.id.family_honme_bg);
        family_info_share_iv = mZoneHead.findViewById(R.id.family_info_share_iv);
        mZoneHead.findViewById(R.id.family_info_layout).setOnClickListener(this);
        ((TextView) container.findViewById(R.id.title_tv)).setText("");
        bg_parent_rl = mZoneHead.findViewById(R.id.bg_parent_rl);
        mZoneHead.findViewById(R.id.family_honme_bg).setOnClickListener(this);
        mZoneHead.findViewById(R.id.family_info_rl).setOnClickListener(this);
        mZoneHead.findViewById(R.id.farmily_room_btn).setOnClickListener(this);
        mZoneHead.findViewById(R.id.farmily_chat_btn).setOnClickListener(this);
        mZoneHead.findViewById(R.id.farmily_bangdan_btn).setOnClickListener(this);
        mZoneHead.findViewById(R.id.family_member_num_ll).setOnClickListener(this);
        mZoneHead.findViewById(R.id.family_rank_ll).setOnClickListener(this);
        mZoneHead.findViewById(R.id.family_level_ll).setOnClickListener(this);
        mZoneHead.findViewById(R.id.farmily_gonggao_rl).setOnClickListener(this);

        family_star_iv = mZoneHead.findViewById(R.id.family_star_iv);
        family_star_tag = container.findViewById(R.id.family_star_tag);
    }

    /**
     * Called from each relation response, so the adapter is rebuilt with the relation now known:
     * members get two pages, others one. The floating tab strip is placed under the title bar at
     * status bar height + 44dp. For example, 72 px + 132 px = 204 px at 3x density. For
     * non-members the inline strip is hidden.
     */
    private void initViewPager(Club club) {
        int statusHeight = UIUtil.getInstance().getStatusBarHeight();
        boolean isMember = club.mRelation == Club.ClubRelation.Member;
        // A negative height from UIUtil means the measurement failed, so the dimension resource is
        // used instead.
        if (statusHeight < 0) {
            statusHeight = KShareApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.status_bar_height);
        }
        float_indicator = container.findViewById(R.id.float_indicator);
        indicator = container.findViewById(R.id.indicator);
        viewPager = container.findViewById(R.id.viewpager);

        //设置viewpager内容
        pagerAdapter = new MyPagerAdapter(getChildFragmentManager(), isMember);
        viewPager.setAdapter(pagerAdapter);

        //装载TabLayout和ViewPager，将两者联系起来。
       indicator.setViewPager(viewPager);
       float_indicator.setViewPager(viewPager);
       RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) float_indicator.getLayoutParams();
       layoutParams.topMargin = statusHeight + UIUtil.getInstance().dp2px(44);
       float_indicator.setLayoutParams(layoutParams);
       if (!isMember) {
           indicator.setVisibility(View.GONE);
       }
    }

    /**
     * Anonymous users are sent to login. Others get a family-zone share sheet filled from mClub's
     * image, name, rid and id, with the copy-link option turned off.
     */
    private View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (Session.getSharedSession().getAccount().isAnonymous()) {
                LoginByThirdActivity.launch(MyFarmilyFragment2.this.getActivity());
                return;
            }
            OnekeyShare.FamilyZoneShareInfo shareInfo = new OnekeyShare.FamilyZoneShareInfo();
            shareInfo.thirdInfoType = ThirdConfig.ThirdInfoType.family_zone;
            shareInfo.picUrl = MyFarmilyFragment2.this.mClub.familyimg_path_m;
            shareInfo.fname = MyFarmilyFragment2.this.mClub.mName;
            shareInfo.fRid = MyFarmilyFragment2.this.mClub.mRid;
            shareInfo.fid = MyFarmilyFragment2.this.mClub.mId;
            shareInfo.isShowCopyUrl = false;
            OnekeyShare onekeyShare = new OnekeyShare(MyFarmilyFragment2.this.getActivity());
            onekeyShare.setShareFamilyZoneData(shareInfo).show();
        }
    };

    /**
     * Without the title bar, the share icon sits in the family info area. With it, sharing moves
     * to the title bar, and the right button (settings or exit) is shown only for members.
     */
    private void initShareViewState() {
        if (!showHead) {
            family_info_share_iv.setVisibility(View.VISIBLE);
            family_info_share_iv.setOnClickListener(shareListener);
        } else {
            family_info_share_iv.setVisibility(View.GONE);
            head_layout_share_iv.setVisibility(View.VISIBLE);
            head_layout_share_iv.setOnClickListener(shareListener);
            // The call from onCreate runs before getClubInfo creates mClub and stops here; the
            // call after the relation response sets the right button.
            if (mClub == null) {
                return;
            }
            if (mClub.mRelation == Club.ClubRelation.Member) {
                head_right.setVisibility(View.VISIBLE);
            } else {
                head_right.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Copies the loaded club fields into the header. If the welcome text is empty, the marquee
     * shows text built from the family name instead. Images fall back to default drawables when
     * loading fails.
     */
    private void showView() {
        if (getActivity() == null || getActivity().isFinishing() || container == null) {
            return;
        }
        ((TextView) mZoneHead.findViewById(R.id.farmily_name)).setText(mClub.mName);
        ((TextView) mZoneHead.findViewById(R.id.farmily_level_info)).setText(mClub.level_num + "" + mClub.level_name);
        ((TextView) mZoneHead.findViewById(R.id.farmily_people_num)).setText(mClub.mCount);
        ((TextView) mZoneHead.findViewById(R.id.farmily_works_num)).setText(mClub.week_topic_count);
        ((TextView) mZoneHead.findViewById(R.id.family_rank_tv)).setText(mClub.rank);

        SimpleMarqueeView custom_text_vw = container.findViewById(R.id.custom_text_vw);
        custom_text_vw.setText(TextUtils
                .isEmpty(mClub.welcome) ? "" + mClub.mName + "!" : mClub.welcome);
        GlideApp.with(getActivity())
                .load(mClub.familyimg_path_m)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(UIUtil.getInstance().dp2px(8))))
                .error(R.drawable.default_my)
                .into((ImageView) mZoneHead.findViewById(R.id.farmily_image));
        // 家族等级图标
        ImageLoaderUtil.getInstance().displayImage(
                mClub.level_icon, (ImageView) mZoneHead.findViewById(R.id.farmily_level), options);

        GlideApp.with(getActivity())
                .load(mClub.familyhomeimg_path_m)
                .error(R.drawable.zone_bg_top)
                .into(family_honme_bg);
    }

    /**
     * Loads the pull-down Lottie asset and sets the apply badge from the cached notify counts. The
     * badge is shown only on the user's own family page (isMe).
     */
    private void initViewData() {
        mPbLottie.setAnimation("lottie/loading/refresh.pulldown.json");
        mPbLottie.setImageAssetsFolder("lottie/loading");
        //判断家族是否有红点
        if ((Session.getSharedSession().getNotifyNum().notifyClubApply > 0) && isMe) {
            if (mZoneHead != null && mZoneHead.findViewById(R.id.menu_item_notify_count) != null) {
                mZoneHead.findViewById(R.id.menu_item_notify_count).setVisibility(View.VISIBLE);
            }

        } else {
            if (mZoneHead != null && mZoneHead.findViewById(R.id.menu_item_notify_count) != null) {
                mZoneHead.findViewById(R.id.menu_item_notify_count).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Three independent requests; their responses can arrive in any order.
     */
    protected void initData() {
        getNotifyInfo();
        getClubInfo();
        getFaimlyTagUsers();
    }

    /**
     * 家族直播间信息
     */
    private void initFamilyRoonInfoView() {
        // Card for the family's live room; a tap opens the room through onClick.
        room_info_cardview = mZoneHead.findViewById(R.id.room_info_cardview);
        room_info_cardview.setOnClickListener(this);
        farmily_room_image = mZoneHead.findViewById(R.id.farmily_room_image);
        live_tag_iv = mZoneHead.findViewById(R.id.live_tag_iv);
        living_content_tv = mZoneHead.findViewById(R.id.living_content_tv);
        audience_num_tv = mZoneHead.findViewById(R.id.audience_num_tv);
        micnt_num_tv = mZoneHead.findViewById(R.id.micnt_num_tv);
    }

    /**
     * 设置家族直播间信息
     * @param room
     */
    private void setFamilyRoomLiveInfo(Room room) {
        if (room.micUser == null) {
            room_info_cardview.setVisibility(View.GONE);
            return;
        }

        room_info_cardview.setVisibility(View.VISIBLE);
        GlideApp.with(getActivity())
                .load(room.pic_mid)
                .error(R.drawable.default_my)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(UIUtil.getInstance().dp2px(8))))
                .into(farmily_room_image);
        // A label value of 0 means no label, and the tag image is then hidden.
        int roomLabel = getRoomLabel(room.pkroom, Room.RoomOnMicMediaType.getType(
                room.onmic_media_type));
        if (roomLabel != 0) {
            live_tag_iv.setVisibility(View.VISIBLE);
            live_tag_iv.setImageResource(roomLabel);
        } else {
            live_tag_iv.setVisibility(View.GONE);
        }
        if (room.micUser != null && room.micUser.banzou != null) {
            living_content_tv.setText(getRoomTypeStateTxt(room.micUser.banzou.getName()));
        } else {
            living_content_tv.setText(getRoomTypeStateTxt(""));
        }

        micnt_num_tv.setText(room.micnt);
        audience_num_tv.setText(String.valueOf(room.onlineusers));
    }

    /**
     * 当前状态信息
     *
     * @param name
     * @return
     */
    public String getRoomTypeStateTxt(String name) {
        String txt = "";
        if (!TextUtils.isEmpty(name)) {
            txt += name;
            if ("".equals(name)) {
                txt = "";
            }
            if ("".equals(name)) {
                txt = "";
            }
        }
        return txt;
    }

    /**
     * 获取房间标签
     *
     * @param pkroom
     * @param type
     * @return
     */
    public int getRoomLabel(String pkroom, Room.RoomOnMicMediaType type) {
        int state = 0;
        if (!TextUtils.isEmpty(pkroom)) {
            state = R.drawable.icon_pk_room;
            return state;
        }
        switch (type) {
            case Multi_Mic:
                state = R.drawable.icon_online_mic;
                break;
            case Video:
                state = R.drawable.icon_online_video;
                break;
            case Multi_Call:
                state = R.drawable.multi_call;
                break;
            default:
                break;
        }
        return state;
    }

    /**
     * Anonymous users are sent to login first. Otherwise the join request is sent for the current
     * uid. When it finishes, a noaudit flag of "1" hides the button; any other value shows the
     * pending text and removes the click handler, so the request cannot be sent twice.
     */
    private void farmilyApply() {
        if (Session.getCurrentAccount().isAnonymous()) {
            LoginByThirdActivity.launch(getActivity());
            return;
        }

        if (mClub == null) {
            return;
        }
        mClub.applyAdd(Session.getCurrentAccount().uid);
        mClub.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj request) {
                super.onRequestFinished(request);
                if ("1".equals(mClub.noaudit)) {
                    ((TextView) mZoneHead.findViewById(R.id.farmily_add_btn)).setVisibility(View.GONE);
                } else {
                    ((TextView) mZoneHead.findViewById(R.id.farmily_add_btn)).setText(R.string.farmily_apply_for_ing);
                    mZoneHead.findViewById(R.id.farmily_add_btn).setOnClickListener(null);
                }
            }
        });
    }

    /**
     * Builds the family info page URL from the club id and, for logged-in users, the encoded
     * token. It then tries ACkey.httpencode on it and keeps the unencoded URL if that throws,
     * before opening FarmilyWebView.
     */
    private void enterRoomInfo(Room room, Club club, FragmentActivity ctx) {
        String familyUrl = UrlConfig.urlForApiKey(APIKey.APIKey_FAMILY_FAMILYINFO);
        Map<String, String> params = new HashMap<String, String>();
        params.put("", club.mId);

        if (!Session.getCurrentAccount().isAnonymous()) {
            params.put("", QueryEnCode.base64_encode_xor(Session.getCurrentAccount().mToken, ""));
        }

        String url = URLUtils.URLEncode(familyUrl, params);

        String hosturl = url;
        try {
            hosturl = ACkey.httpencode(Uri.parse(url));

        } catch (Exception e) {

        }
        FarmilyWebView.launch(ctx, ctx.getString(R.string.farmily_info), hosturl,club);
    }

    /**
     * Appends the club id to the configured family level URL and opens it in a titled
     * SimpleWebView.
     */
    private void enterRoomLevel(Room room, Club club, FragmentActivity ctx) {
        String url = UrlConfig.urlForApiKey(APIKey.APIKey_FAMILY_FAMILYLEVEL);
        if (url.indexOf("?") > 0) {
            url = url + "" + club.mId;
        } else {
            url = url + "" + club.mId;
        }

        SimpleWebView.launch(ctx, new SimpleWebView.SimpleWebViewParams().title(ctx.getString(R.string.farmily_level)).url(url));
    }

    /**
     * Loads the tagged members shown in the star avatar. A single member is shown as it is,
     * several rotate every 3 seconds, and an empty or missing list shows the apply icon. The
     * previous tag and rotation are cleared first, so repeated calls never leave two tickers
     * running.
     */
    private void getFaimlyTagUsers() {
        FamilyGetTagUsers cMd = new FamilyGetTagUsers(clubid);
        cMd.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj request) {
                super.onRequestFinished(request);
                final ArrayList<FamilyTagUser> tagUsers = ((FamilyGetTagUsers) request).getFamilyTagUsers();
                family_star_iv.setTag(null);
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
                if (tagUsers != null && tagUsers.size() > 0) {
                    if (tagUsers.size() == 1) {
                        FamilyTagUser user = tagUsers.get(0);
                        GlideApp.with(getActivity())
                                .load(user.getFace(null))
                                .error(R.drawable.default_ovaled)
                                .into(family_star_iv);
                        family_star_iv.setTag(user);
                        if (!TextUtils.isEmpty(user.getTag())) {
                            family_star_tag.setVisibility(View.VISIBLE);
                            family_star_tag.setText(user.getTag());
                        } else {
                            family_star_tag.setVisibility(View.GONE);
                        }
                    } else {
                        // interval(0, 3 s) fires at once and then every 3 seconds. Ticks are
                        // produced on the io scheduler and handled on the main thread, where the
                        // views are updated.
                        disposable = Observable.interval(0, 3, TimeUnit.SECONDS)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Long>() {
                                    // Each subscription has its own size and position, so a new
                                    // list starts again at the first member.
                                    int size = tagUsers.size();
                                    int posi = 0;

                                    @Override
                                    public void accept(Long tick) throws Exception {
                                        // Ticks that arrive while the fragment is detached are
                                        // skipped, but they do not stop the rotation.
                                        if (getActivity() == null || getActivity().isFinishing()) {
                                            return;
                                        }

                                        if (!isAdded()) {
                                            return;
                                        }
                                        // Wraps the index around. For example, with 3 members the
                                        // ticks show indices 0, 1, 2, 0, 1.
                                        posi = (posi >= size) ? 0 : posi;
                                        FamilyTagUser user = tagUsers.get(posi++);
                                        GlideApp.with(getActivity())
                                                .load(user.getFace(null))
                                                .error(R.drawable.default_ovaled)
                                                .into(family_star_iv);
                                        family_star_iv.setTag(user);
                                        if (!TextUtils.isEmpty(user.getTag())) {
                                            family_star_tag.setVisibility(View.VISIBLE);
                                            family_star_tag.setText(user.getTag());
                                        } else {
                                            family_star_tag.setVisibility(View.GONE);
                                        }
                                    }
                                });
                    }
                } else {
                    family_star_tag.setVisibility(View.GONE);
                    // The fallback icon comes from the theme attribute icon_family_apply, or the
                    // default drawable if the theme does not set it.
                    family_star_iv.setImageResource(AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_family_apply, R.drawable.icon_wb_family_apply));
                }
            }
        });
        cMd.getTagUsers();
    }

    /**
     * Re-runs the three initial requests and asks the visible tab to reload when it is of the
     * other BaseFragment type that has refreshData.
     */
    private void refreshApi() {
        getNotifyInfo();
        getClubInfo();
        getFaimlyTagUsers();
        if (pagerAdapter != null) {
            Fragment curFragment = pagerAdapter.getCurrentFragment();
            if (curFragment instanceof cn.gallavia.blackbeauty.base.ui.BaseFragment) {
               ((cn.gallavia.blackbeauty.base.ui.BaseFragment) curFragment).refreshData();
            }
        }
    }

    /**
     * Reuses mClub across refreshes and always bypasses the cache. On success the club is shown,
     * and then the relation and room requests start. Those two run side by side, so either may
     * answer first.
     */
    private void getClubInfo() {
        if (mClub == null) {
            mClub = new Club(Club.ClubType.Info);
        }
        mClub.mId = clubid;
        mClub.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_NeverUseCache);
        mClub.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj request) {
                super.onRequestFinished(request);

                // On the user's own family page, the freshly loaded club is also stored on the
                // current account.
                if (isMe) {
                    Session.getCurrentAccount().mClub = mClub;
                }
                showView();
                getReleationInfo();
                getFamilayRoomInfo(mClub.rid);

            }

            @Override
            public void onRequestFailed(RequestObj request) {
                super.onRequestFailed(request);
                onRequestFailedTip(request);
            }
        });
        mClub.refresh();
    }

    /**
     * Anonymous users skip this request, so the pager, share state and join button are not set up
     * through this path for them.
     */
    private void getReleationInfo() {
        if (Session.getCurrentAccount().isAnonymous()) {
            // 匿名用户不需要取关系
            return;
        }
        mClub.getRelation();
        mClub.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj request) {
                super.onRequestFinished(request);

                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                if (!isAdded()) {
                    return;
                }

                if (container == null || mClub == null) {
                    return;
                }

                // Normal means not joined: the button invites joining, with a different text when
                // noaudit is "1". Apply shows the pending text without a click handler. Every
                // other relation hides the button.
                if (mClub.mRelation == Club.ClubRelation.Normal) {
                    mZoneHead.findViewById(R.id.farmily_add_btn).setVisibility(View.VISIBLE);
                    mZoneHead.findViewById(R.id.farmily_add_btn).setOnClickListener(MyFarmilyFragment2.this);

                    if ("1".equals(mClub.noaudit)) {
                        ((TextView) mZoneHead.findViewById(R.id.farmily_add_btn)).setText(R.string.farmily_free_apply);
                    } else {
                        ((TextView) mZoneHead.findViewById(R.id.farmily_add_btn)).setText(R.string.farmily_apply);
                    }
                } else if (mClub.mRelation == Club.ClubRelation.Apply) {
                    mZoneHead.findViewById(R.id.farmily_add_btn).setVisibility(View.VISIBLE);
                    ((TextView) mZoneHead.findViewById(R.id.farmily_add_btn)).setText(R.string.farmily_apply_for_ing);
                } else {
                    mZoneHead.findViewById(R.id.farmily_add_btn).setVisibility(View.GONE);
                }
                // These steps depend on the relation, so they run only after it is known.
                initViewPager(mClub);
                initShareViewState();
                changeColorToHead(0);
            }

            @Override
            public void onRequestFailed(RequestObj request) {
                super.onRequestFailed(request);

                onRequestFailedTip(request);
            }
        });
    }

    /**
     * Creates the room object once and links it back to the club before requesting it. On success,
     * admins also get a notify-count refresh for this room, handled by mApplyRequestListener. The
     * star avatar becomes clickable, the live card is filled and the padding is adjusted.
     */
    private void getFamilayRoomInfo(String rid) {
        if (mClub.mRoom == null) {
            mClub.mRoom = new Room();
        }
        mClub.mRoom.rid = rid;
        mClub.mRoom.mClub = mClub;
        mClub.mRoom.getRoomInfo();
        mClub.mRoom.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj request) {
                super.onRequestFinished(request);
                // 管理员时更新家族申请通知数
                if (RoomUtils.isAdminUser(mClub.mRoom, Session.getCurrentAccount().uid, false, false)) {
                    Account a = new Account();
                    a.uid = Session.getCurrentAccount().uid;
                    a.setListener(mApplyRequestListener);
                    a.updateNotifyNum(mClub.mRoom.rid);
                }
                family_star_iv.setEnabled(true);
                setFamilyRoomLiveInfo(mClub.mRoom);
                setMargin();
            }

            @Override
            public void onRequestFailed(RequestObj request) {
                super.onRequestFailed(request);
                onRequestFailedTip(request);
            }
        });
    }

    /**
     * Skipped when there is no account or it is anonymous. Only the account-update-notify response
     * is handled. It broadcasts update_notify_broadcast for other screens and sets the apply badge
     * with its count, but only on the user's own family page.
     */
    private void getNotifyInfo() {
        Account account = Session.getCurrentAccount();
        if (account == null || account.isAnonymous()) {
            return;
        }
        account.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj request) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                ULog.d(TAG, "api action: " + request.getAPIKey());
                switch (request.getAPIKey()) {
                    case APIKey_AccountUpdateNotify:
                        if (((Account) request).getErrno() == -1000) {
                            if (Session.getSharedSession().getNotifyNum().notifyFans > 0
                                    || Session.getSharedSession().getNotifyNum().notifyat > 0
                                    || Session.getSharedSession().getNotifyNum().notifyReply > 0
                                    || Session.getSharedSession().getNotifyNum().notifyFanchang > 0
                                    || Session.getSharedSession().getNotifyNum().notifySnsSina > 0
                                    || Session.getSharedSession().getNotifyNum().notifySnsQQWeiBo > 0
                                    || Session.getSharedSession().getNotifyNum().notifyRecevingGift > 0
                                    || Session.getSharedSession().getNotifyNum().friend_topic >= 0
                                    || Session.getSharedSession().getNotifyNum().friend_first_topic >= 0
                                    || Session.getSharedSession().getNotifyNum().family_topic >= 0
                                    || Session.getSharedSession().getNotifyNum().notifyClubApply >= 0) {

                                if (getActivity() != null) {
                                    // UpdateUIReceiver listens for this same action, so this
                                    // fragment also reacts to its own broadcast.
                                    Intent intent = new Intent("update_notify_broadcast");
                                    getActivity().sendBroadcast(intent);
                                }
                                if (Session.getSharedSession().getNotifyNum().notifyClubApply > 0 && isMe) {
                                    // 家族申请消息红点
                                    ((TextView)mZoneHead.findViewById(R.id.zone_fans_notify_count)).setText(String.valueOf(Session.getSharedSession().getNotifyNum().notifyClubApply));
                                    mZoneHead.findViewById(R.id.menu_item_notify_count).setVisibility(View.VISIBLE);
                                } else {
                                    mZoneHead.findViewById(R.id.menu_item_notify_count).setVisibility(View.GONE);
                                }
                            }
                        }
                        break;
                }
            }

            @Override
            public void onRequestFailed(RequestObj request) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                // Errno -1000 and 109 produce no toast; any other failure shows the error text
                // from ContextError.
                if (request.getErrno() != -1000
                        && request.getErrno() != 109) {
                    ToastUtils.show(getActivity(),
                            ContextError.getErrorString(request.getErrno(), request.getErrObj()));
                }
            }
        });
        account.updateNotifyNum();
    }

    /**
     * Runs 100 ms later through a Handler. For non-members the announcement padding is set: the
     * bottom is 4dp when the room card is hidden and 12dp when it is shown, with the other sides
     * at 16dp. Members and an unknown relation are left unchanged.
     */
    private void setMargin() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mClub == null || mClub.mRelation == Club.ClubRelation.NO_GET) {
                    return;
                }
                if (mClub.mRelation != Club.ClubRelation.Member) {
                    if (room_info_cardview.getVisibility() == View.GONE) {
                        int dp16 = UIUtil.getInstance().dp2px(16);
                        int dp4 = UIUtil.getInstance().dp2px(4);
                        container.findViewById(R.id.farmily_gonggao_layout).setPadding(dp16, dp16, dp16, dp4);
                    } else {
                        int dp16 = UIUtil.getInstance().dp2px(16);
                        int dp12 = UIUtil.getInstance().dp2px(12);
                        container.findViewById(R.id.farmily_gonggao_layout).setPadding(dp16, dp16, dp16, dp12);
                    }
                }
            }
        }, 100);
    }

    /**
     * Title-bar right button. Anonymous users go to login, and room admins open the club settings
     * editor. Everyone else gets a confirmation dialog; on OK they leave the club, after which the
     * account's clubId is cleared, the family room screen opens, ContainerFragment is flagged to
     * refresh and this activity finishes.
     */
    private View.OnClickListener rightListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Session.getSharedSession().getAccount().isAnonymous()) {
                LoginByThirdActivity.launch(MyFarmilyFragment2.this.getActivity());
                return;
            }
            if (mClub.mRoom != null && RoomUtil.isAdminUser(mClub.mRoom, Session.getCurrentAccount().uid)){
                FamilyclubSetEditActivity.launch(getActivity(), mClub);
            } else {
                MMAlert.showMyAlertDialog(getActivity(), getString(R.string.alert),
                        getString(R.string.farmily_exit_tip), R.string.ok, R.string.cancel, new MMAlert.OnAlertSelectId() {
                            @Override
                            public void onClick(int id) {
                                switch (id) {
                                    case MMAlert.MMAlertOK:
                                        // A separate Club object sends the quit request, so mClub
                                        // and its listener are left untouched.
                                        final Club clubApi = new Club(mClub.mId);
                                        clubApi.setListener(new SimpleRequestListener() {
                                            @Override
                                            public void onRequestFinished(RequestObj request) {
                                                super.onRequestFinished(request);
                                                if (getActivity() == null || getActivity().isFinishing()) {
                                                    return;
                                                }
                                                ToastUtils.show(getActivity(), R.string.farmily_exit_success);
                                                Session.getCurrentAccount().clubId = null;
                                                FarmilyRoomActivity.launch(MyFarmilyFragment2.this.getActivity());
                                                ContainerFragment.isfresh = true;
                                                getActivity().finish();
                                            }

                                        });
                                        clubApi.quitClub();
                                        break;
                                }
                            }

                        });
            }
        }
    };

    /**
     * Item 0 opens the system picture picker and item 1 the camera; any other choice does nothing.
     */
    public void createUploadDialog() {
        MMAlert.showAlertListView(getActivity(), getString(R.string.alert_upload_pic),
                getResources().getStringArray(R.array.alert_upload_pic_item), null, true,
                new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int which) {
                        switch (which) {
                            case 0:
                                CameraUtil.gotoSysPic(MyFarmilyFragment2.this);
                                break;
                            case 1:
                                selectCameraPic();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Request code 4 uploads scrolFile as the family home background when the result is OK and the
     * file is not empty. Every other code goes to CameraUtil.onActivityResult, and a non-null file
     * it returns becomes scrolFile.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        File result = null;
        switch (requestCode) {
            case 4:
                if (scrolFile != null && scrolFile.length() > 0 && resultCode == Activity.RESULT_OK) {
                    ULog.d("=====TexstscrolFile.getPath()", scrolFile.getPath());
                    // The edit goes through a clone carrying the local file path, so mClub's own
                    // listener stays in place.
                    Club club = (Club) mClub.clone();
                    club.upLocalFamilyZoneBg = scrolFile.getPath();
                    club.editClub();
                    club.setListener(new SimpleRequestListener() {
                        @Override
                        public void onRequestFinished(RequestObj simpleObj) {
                            super.onRequestFinished(simpleObj);
                            // The old background is evicted from the image cache, and the uploaded
                            // local file is shown at once.
                            ImageUtil.removeImageCacheFromMemoryDisk(mClub.familyhomeimg_path_m);
                            ImageLoaderUtil.getInstance().displayImage("file://" + scrolFile.getPath(), family_honme_bg);
                            mClub.uploadImg = null;
                            mClub.upLocalFamilyZoneBg = null;
                        }

                        @Override
                        public void onRequestFailed(RequestObj simpleObj) {
                            KShareUtil.showToastJsonStatus(getActivity(), simpleObj);
                        }
                    });
                }
                break;
            default:
                ULog.d("", "");
                result = CameraUtil.onActivityResult(requestCode, resultCode, data, cameraFile, this);
                if (result != null) {
                    scrolFile = result;
                }
                break;
        }
    }

    /**
     * Keeps the camera output file so the later onActivityResult can hand it to CameraUtil.
     */
    public void selectCameraPic() {
        cameraFile = CameraUtil.gotoSysCamera(this);
    }

    /**
     * Shared failure handler for the club, relation and room requests. There is no toast once the
     * activity is gone, nor for errno -1000 or 109.
     */
    private void onRequestFailedTip(RequestObj request) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (request.getErrno() != -1000
                && request.getErrno() != 109) {
            ToastUtils.show(getActivity(),
                    ContextError.getErrorString(request.getErrno(), request.getErrObj()));
        }
    }

    /**
     * Shows or hides the family-apply badge whenever update_notify_broadcast arrives, using the
     * shared notify counts and isMe.
     */
    private class UpdateUIReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals("update_notify_broadcast")) {
                if (Session.getSharedSession().getNotifyNum().notifyClubApply > 0 && isMe) {
                    // 家族申请消息红点
                    mZoneHead.findViewById(R.id.menu_item_notify_count).setVisibility(View.VISIBLE);
                } else {
                    mZoneHead.findViewById(R.id.menu_item_notify_count).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Any receiver this fragment registered before is removed first, so at most one is registered
     * at a time.
     */
    public void registerUpdateUIReceiver(Context context) {
        if (mUpdateUIReceiver != null) {
            this.unregisterUpdateUIReceiver(context);
        }
        mUpdateUIReceiver = new UpdateUIReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("update_notify_broadcast");
        context.registerReceiver(mUpdateUIReceiver, filter);
    }

    public void unregisterUpdateUIReceiver(Context context) {
        if (mUpdateUIReceiver != null) {
            context.unregisterReceiver(mUpdateUIReceiver);
            mUpdateUIReceiver = null;
        }
    }

    /**
     * The number of pages equals the number of titles: one for non-members and two for members.
     * For members, page 0 is the family task web fragment and page 1 the family dynamics. For
     * non-members, the only page shows the dynamics.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        private String[] title = new String[]{
                ""
        };

        private boolean isMember;
        public MyPagerAdapter(FragmentManager fm, boolean isMember) {
            super(fm);
            this.isMember = isMember;
            if (isMember) {
                title = new String[]{"", ""};
            }
        }

        //设置显示到标签
        @Override
        public CharSequence getPageTitle(int position) {
            return title[position];
        }


        //设置适配器的Item
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    if (isMember) {
                        // Clearing first means only the newest task fragment gets scroll
                        // callbacks, even if getItem runs again for a rebuilt adapter.
                        scrollChanges.clear();
                        FamilyTaskWebFragment con = FamilyTaskWebFragment.getInstance(clubid);
                        scrollChanges.add(con);
                        return con;
                    }
                    return FamilyDynamicFragment.getIntance(mClub.mId);
                case 1:
                    return FamilyDynamicFragment.getIntance(mClub.mId);
            }
            return null;
        }

        //设置适配器的长度
        @Override
        public int getCount() {
            return title.length;
        }

        /**
         * Finds the current page through the tag that FragmentPagerAdapter gives its fragments,
         * "android:switcher:<pager id>:<position>". The lookup succeeds only if that page has been
         * created.
         */
        public Fragment getCurrentFragment() {
            FragmentManager fragmentManager = null;
            String tag = null;
            try {
                fragmentManager = getChildFragmentManager();
                int index = viewPager.getCurrentItem();
                tag = "android:switcher:" + viewPager.getId() + ":" + index;
            } catch (Exception e) {
                getActivity().finish();
            }

            return fragmentManager.findFragmentByTag(tag);
        }
    }

    /**
     * 颜色渐变
     * @param scrollY
     */
    private void changeColorToHead(int scrollY) {
        int numA = (int) (scrollY * 1.0f / UIUtil.getInstance().dp2px(50) * 255);
        if (numA > 255) {
            numA = 255;
        } else if (numA < 0){
            numA = 0;
        }

        headBgView.getBackground().mutate().setAlpha(numA);

        if (Session.getSharedSession().getAccount().isAnonymous()) {
            // 未登录状态
            if (numA < 10) {
                ((ImageView) container.findViewById(R.id.buttons_org)).setImageResource(R.drawable.btn_back);
                ((TextView) container.findViewById(R.id.title_tv)).setTextColor(getResources().getColor(R.color.white));
                head_right.setImageResource(R.drawable.bb_icon_share);
                head_layout_share_iv.setImageDrawable(null);
            } else {
                ((ImageView) container.findViewById(R.id.buttons_org)).setImageResource(AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_back, R.drawable.btn_back));
                ((TextView) container.findViewById(R.id.title_tv)).setTextColor(AttrsUtils.getValueOfColorAttr(getActivity(), R.attr.bb_text_normal_color, R.color.bb_text_normal));
                head_right.setImageResource(AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_share, R.drawable.bb_icon_share));
                head_layout_share_iv.setImageDrawable(null);
            }
        } else {
            // For logged-in users the icons depend on the relation and admin status, so nothing
            // past the alpha changes until the relation is known, and the observer is not notified
            // either.
            if (mClub == null || mClub.mRelation == Club.ClubRelation.NO_GET) {
                return;
            }
            if (numA < 10) {
                ((ImageView) container.findViewById(R.id.buttons_org)).setImageResource(R.drawable.btn_back);
                ((TextView) container.findViewById(R.id.title_tv)).setTextColor(getResources().getColor(R.color.white));
                // Room admins get the settings icon on the right button, which opens the editor in
                // rightListener; others get the exit icon.
                if (mClub.mRoom != null && RoomUtil.isAdminUser(mClub.mRoom, Session.getCurrentAccount().uid)) {
                    head_right.setImageResource(AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_second_setting, R.drawable.zone_setting_white_btn));
                } else {
                    head_right.setImageResource(R.drawable.bb_family_exit);
                }
                head_layout_share_iv.setImageResource(AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_second_share, R.drawable.wb_icon_share));
            } else {
                ((ImageView) container.findViewById(R.id.buttons_org)).setImageResource(AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_back, R.drawable.btn_back));
                ((TextView) container.findViewById(R.id.title_tv)).setTextColor(AttrsUtils.getValueOfColorAttr(getActivity(), R.attr.bb_text_normal_color, R.color.bb_text_normal));
                head_layout_share_iv.setImageResource(AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_share, R.drawable.bb_icon_share));
                if (mClub.mRoom != null && RoomUtil.isAdminUser(mClub.mRoom, Session.getCurrentAccount().uid)) {
                    head_right.setImageResource(AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_setting, R.drawable.zone_setting_white_btn));
                } else {
                    head_right.setImageResource(AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.family_exit, R.drawable.wb_family_exit));
                }
            }
        }
        // Read into a local once, so a concurrent setScrollChangeState cannot change it between
        // the null check and the call.
        IScrollChangeState scrollChangeState = this.scrollChangeState;
        if (scrollChangeState != null) {
            scrollChangeState.colorChange(false, numA);
        }

    }

    /**
     * When a member's family identity changes, the tagged-member avatar list is reloaded on the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void familyMebmberIndentityChanged(FamilyIdentityChanged entity) {
        getFaimlyTagUsers();
    }
}
