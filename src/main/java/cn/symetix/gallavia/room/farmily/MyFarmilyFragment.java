/*
 * Shows one family's home page. A header at the top holds the club profile, the live-room card,
 * the activity banner and the tagged members, and a paged feed of the family's posts sits below it
 * in a RecyclerView. initData builds the request objects and doAPI fires them. Responses come back
 * through mSimpleMessageListener, whose switch on the API key chains club info into relation and
 * room-info requests, while weibosListener fills the adapter. Scroll and touch listeners fade the
 * title bar and stretch the header for pull-to-refresh, and item clicks lead to chorus recording,
 * sharing, commenting and gifting, whose results are written back into the shown items.
 */
package cn.symetix.gallavia.room.farmily;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.gallavia.djshow.DJKeyboardMainFragment;
import cn.gallavia.djshow.ResMetaInfo;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.aichangkey.ACkey;
import cn.symetix.gallavia.bean.WebUrlBean;
import cn.symetix.gallavia.dynamic.ContainerFragment;
import cn.symetix.gallavia.dynamic.FamilyGroupChatActivity;
import cn.symetix.gallavia.dynamic.MultiItemAdapter;
import cn.symetix.gallavia.interfaces.IScrollChangeState;
import cn.symetix.gallavia.listener.NoDoubleOnCLickWeiboliuAdapterListener;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.livehall.BaseFragment;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.ui.HeadArrowsWebActivity;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.DialogUtil;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.RecyclerViewUtil;
import cn.symetix.gallavia.utils.RoomUtil;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.utils.URLUtils;
import cn.symetix.gallavia.widget.EndlessRecyclerOnScrollListener;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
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
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.ThirdConfig;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.NetWorkUtil;
import com.garretra.kshare.utils.QueryEnCode;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.tencent.qcloud.tuikit.tuichat.bean.GroupInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The whole view tree is built once in onCreate and kept in container, so every onCreateView
 * returns the same views and the view fields survive view recreation.
 */
public class MyFarmilyFragment extends BaseFragment implements OnClickListener {
    public static final String TAG = MyFarmilyFragment.class.getCanonicalName();

    /**
     * Feed adapter. weibosListener replaces or appends its list, and it is paused and resumed with
     * the fragment's visibility. onDestroy releases it and sets the field to null.
     */
    private MultiItemAdapter mAdapterMulti;
    // 列表条目的点击事件
    private OnMultiItemAdapterClickListener mAdapterOnClickListener = new OnMultiItemAdapterClickListener();
    // 记录当前点击的条目
    private WeiBo selectedWeibo;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager layoutManager;
    private EndlessRecyclerOnScrollListener loadMoreListener;
    /**
     * Read from the arguments. An empty id makes initData return before the club and feed requests
     * are made. It is also sent as a query parameter in the task and activity URLs.
     */
    public String clubid = "";
    /**
     * Root view inflated in onCreate without a parent and handed back by every onCreateView.
     * onDestroyView detaches it from its old parent so that it can be attached again.
     */
    private ViewGroup container;
    /**
     * The last visibility passed to setUserVisibleHint. onResume replays it so the adapter is
     * resumed or paused to match.
     */
    private boolean lastVisible;
    /**
     * Header inflated from frag_my_farmily_head and installed as the adapter's header view. Nearly
     * every club view is looked up inside it.
     */
    private ViewGroup mZoneHead;
    private View headBgView;
    private View noResultView;
    private RelativeLayout bg_parent_rl;
    private ImageView family_honme_bg;
    /**
     * Paged feed request. Its uid is set to the club id, and its isMore flag tells a first page
     * from an appended one.
     */
    private WeiBoList weiBoList; // 微博列表
    /**
     * Account captured in initData. onResume compares its uid with the current session's uid to
     * detect an account switch.
     */
    private Account mCurAccount;
    /**
     * Club request object that also holds the loaded profile, relation and room. It uses
     * NeverUseCache, so header data is always fetched from the network.
     */
    private Club mClub;
    private Song mSongJoinHechang;// 合唱的我
    private WeiBo mWeiBoJoinHechang;// 合唱的原唱
    private WeiBo mInputWeiBoJoinHechang;// 合唱的邀请唱
    /**
     * The feed item the gift dialog was opened for. After a gift, the Weibo_Refresh branch either
     * replaces it with the refreshed original held in mSendGiftDialogWeibo_YUAN or links that
     * original to it.
     */
    private WeiBo mSendGiftDialogWeibo;
    private WeiBo mSendGiftDialogWeibo_YUAN;// 送礼后刷新的原微博

    public void setScrollChangeState(IScrollChangeState scrollChangeState) {
        this.scrollChangeState = scrollChangeState;
    }

    /**
     * Optional host callback that receives the title-bar alpha from changeColorToHead. When it is
     * null, no one is told.
     */
    private IScrollChangeState scrollChangeState;
    /**
     * True shows this fragment's own title bar with its share and setting icons. False hides that
     * bar and uses the share icon inside the header instead.
     */
    private boolean showHead = false;
    private RecyclerView family_stars_rv;
    private TextView farmily_gonggao_text;
    private ImageView live_tag_iv;
    private TextView living_content_tv;
    private TextView audience_num_tv;
    private TextView micnt_num_tv;
    private FamilyStarAdapter familyStarAdapter;
    private RelativeLayout farmily_star_layout;
    private ImageView head_layout_share_iv;
    private ImageView head_right;
    private ImageView family_info_share_iv;
    private LottieAnimationView mPbLottie;

    /**
     * initArguments reads back the three bundle keys during onCreate. The fragment must therefore
     * be created here or be given the same arguments.
     */
    public static MyFarmilyFragment newInstance(boolean showHead, String clubid, boolean isMe) {
        MyFarmilyFragment fragment = new MyFarmilyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("clubid", clubid);
        bundle.putBoolean("showhead", showHead);
        bundle.putBoolean("isme", isMe);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Page tracking for the analytics library, paired with endUmeng.
     */
    @Override
    public void startUmeng() {
        super.startUmeng();
        MobclickAgent.onPageStart("");
    }

    @Override
    public void endUmeng() {
        super.endUmeng();
        MobclickAgent.onPageEnd("");
    }

    @Override
    public void startUmengEvent() {
        super.startUmengEvent();
        MobclickAgent.onEvent(getActivity(), "UIfamilyActivity");
    }

    /**
     * Scrolls back to the top and reissues every request through doAPI. It runs after a join
     * request succeeds and when onResume sees a different account.
     */
    @Override
    public void refreshData() {
        MobclickAgent.onEvent(getActivity(), "UIfamilyActivity");
        layoutManager.scrollToPositionWithOffset(0, 0);
        getNewHttpWeiBoLiu();
    }

    /**
     * True when the page shows the user's own family. Only then is the pending-application badge
     * shown and the loaded club stored on the current account.
     */
    boolean isMe;

    private void initArguments() {
        Bundle args = this.getArguments();
        clubid = args.getString("clubid");
        isMe = args.getBoolean("isme");
        showHead = args.getBoolean("showhead");
    }

    /**
     * The views are built here rather than in onCreateView. initArguments must run before
     * initView, which reads showHead. initView must run before initData, which uses mPbLottie,
     * mAdapterMulti and mZoneHead created there.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.frag_my_farmily, null);
        initTitle();
        initArguments();
        initView(container);
        initData();
    }

    /**
     * Sets the default back icon and title colour before any scrolling. changeColorToHead later
     * swaps both according to the scroll alpha.
     */
    private void initTitle() {
        ((ImageView) container.findViewById(R.id.netswf_earth_topBack)).setImageResource(R.drawable.btn_back);
        ((TextView) container.findViewById(R.id.frag_title_name)).setTextColor(getResources().getColor(R.color.bb_text_normal));
    }

    /**
     * Image options with no placeholder, used for the level icon in showView.
     */
    private DisplayImageOptions options = ImageUtil.getNoDefaultOption();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ULog.d(TAG, "onCreate view 001");
        // With no network, the retry panel is shown at once and tapping it reruns doAPI. With a
        // network, nothing is shown here, and updateNoResultView decides once the feed responds.
        if (!NetWorkUtil.isNetworkState(getActivity())) {
            noResultView.setVisibility(View.VISIBLE);
            noResultView.findViewById(R.id.no_result_layout).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 重新请求
                    getNewHttpWeiBoLiu();
                }
            });
            ((ImageView) noResultView.findViewById(R.id.no_result_icon)).setImageResource(R.drawable.btn_no_network);
            ((TextView) noResultView.findViewById(R.id.no_result_text_tip)).setText(R.string.neterror_tip_retry);
        }
        // Registered each time the view is created. registerUpdateUIReceiver drops any earlier
        // receiver first, and onDestroy unregisters it.
        registerUpdateUIReceiver(getActivity());
        ULog.d(TAG, "onCreate view end");
        return this.container;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        ULog.out("testllt.MyFarmily.setUserVisibleHint:" + isVisibleToUser);
        // This can be called before onCreate has built the adapter. In that case it returns before
        // lastVisible is recorded.
        if (mAdapterMulti == null) return;
        if (!isVisibleToUser) {
            mAdapterMulti.onPause();
        } else {
            mAdapterMulti.onResume();
        }
        // Stored so that onResume can replay it.
        lastVisible = isVisibleToUser;
        if (farmily_gonggao_text != null) {
            farmily_gonggao_text.setFocusable(true);
            farmily_gonggao_text.requestFocus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ULog.out("testllt.MyFarmilyFragment.onResume");
        // Replays the stored visibility so the adapter only resumes if the page was visible.
        this.setUserVisibleHint(lastVisible);
        // A uid different from the one captured in initData means the user switched accounts, so
        // all data is reloaded for the new account.
        if (!TextUtils.equals(Session.getCurrentAccount().uid, mCurAccount.uid)) {
            this.refreshData();
        }
    }

    /**
     * Maps a drag amount to the pull-down animation as progress/100 clamped to 1, so 50 gives 0.5
     * and 250 gives 1. Any call makes the animation visible, and a value of 0 resets and hides it
     * through setProgressZero.
     */
    private void setProgress(int progress) {
        float p = (float) (progress / 100.00);
        p = p > 1 ? 1 : p;
        mPbLottie.setProgress(p);
        if (mPbLottie.getVisibility() != View.VISIBLE) {
            mPbLottie.setVisibility(View.VISIBLE);
        }
        if (progress == 0) {
            setProgressZero();
        }
    }

    /**
     * Resets the animation and hides it. It runs on finger release and whenever setProgress
     * receives 0.
     */
    private void setProgressZero() {
        mPbLottie.setProgress(0.0f);
        if (mPbLottie.getVisibility() == View.VISIBLE) {
            mPbLottie.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ULog.out("testllt.MyFarmilyFragment.onPause");
        if (mAdapterMulti != null) mAdapterMulti.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The container outlives the view because it was built in onCreate. Removing it from its
        // old parent lets the next onCreateView return it without it already having a parent.
        ViewGroup parent = (ViewGroup) container.getParent();
        if (parent != null) {
            parent.removeView(container);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the header views, the broadcast receiver, the listener fields and the adapter
        // held by the fragment. The adapter is told to clean up and is unhooked from the click
        // listener, and any gift dialog is destroyed.
        if (mZoneHead != null) {
            mZoneHead.removeAllViews();
            mZoneHead = null;
        }
        unregisterUpdateUIReceiver(getActivity());
        if (weibosListener != null) {
            weibosListener = null;
        }
        if (downListener != null) {
            downListener = null;
        }
        if (mSimpleMessageListener != null) {
            mSimpleMessageListener = null;
        }
        if (familyActivitiesListener != null) {
            familyActivitiesListener = null;
        }

        if (mApplyRequestListener != null) {
            mApplyRequestListener = null;
        }
        if (mAdapterOnClickListener != null) {
            mAdapterOnClickListener = null;
        }
        if (mAdapterMulti != null) {
            mAdapterMulti.onDestroy();
            mAdapterMulti.setOnClickWeiboliuAdapterListener(null);
            mAdapterMulti = null;
        }
        if( sendGiftBottomDialog != null){
            sendGiftBottomDialog.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches header and title-bar clicks. Room-related buttons act only when mClub.mRoom
        // exists, which doAPI ensures. Chat and tasks require the Member relation and otherwise
        // show a centred toast.
        switch (v.getId()) {
            case R.id.farmily_add_btn:
                farmilyApply();
                break;
            case R.id.farmily_chat_btn:
                if (mClub.mRelation != Club.ClubRelation.Member) {
                    Toast toast = Toast.makeText(getActivity(), "您还没有加入此家族", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                // Opens the family group chat using the club's group id and name.
                GroupInfo groupInfo = new GroupInfo();
                groupInfo.setId(mClub.group_id);
                groupInfo.setGroupName(mClub.mName);
                FamilyGroupChatActivity.launch(getActivity(), groupInfo);
                break;
            case R.id.farmily_bangdan_btn:
                if (mClub.mRoom != null) {
                    FarmilyBangdanFragmentActivity.launch(getActivity(), mClub.mId);
                }
                break;
            case R.id.farmily_room_btn:
                if (mClub.mRoom != null) {
                    LiveRoomShareObject.launch(getActivity(), mClub.mRoom);
                }
                break;
            case R.id.farmily_task_btn:
                if (mClub.mRelation != Club.ClubRelation.Member) {
                    Toast toast = Toast.makeText(getActivity(), "你还不是该家族成员", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                // Builds the task page URL. The session token, when present, is encoded with
                // base64_encode_xor, and then it and clubid are added as query parameters by
                // URLEncode.
                Map<String, String> deviceInfo = new HashMap<String, String>();
                String token = Session.getCurrentAccount().mToken;
                if (TextUtils.isEmpty(token)) {
                    deviceInfo.put("", "");
                } else {
                    deviceInfo.put("", QueryEnCode.base64_encode_xor(token, ""));
                }
                deviceInfo.put("", clubid);
                String finalUrl = URLUtils.URLEncode(UrlConfig.urlForApiKey(APIKey.APIKEY_FAMILY_FAMILYTASKS),
                        deviceInfo);
                SimpleWebView.launch(getActivity(), new SimpleWebView.SimpleWebViewParams().url(finalUrl).showTitle(false));

                break;
            case R.id.family_info_rl:
            case R.id.farmily_gonggao_rl:
                if (mClub.mRoom != null) {
                    enterRoomInfo(mClub.mRoom, mClub, getActivity());
                }
                break;
            case R.id.family_level_ll:
                if (mClub.mRoom != null) {
                    enterRoomLevel(mClub.mRoom, mClub, getActivity());
                }
                break;
            case R.id.family_member_num_ll:
                if (mClub.mRoom != null) {
                    FarmilyMemberFragmentActivity.launch(getActivity(), mClub, FamilyMemberListFragment.UserListType.Farmily_Member_list);
                }
                break;
            case R.id.family_rank_ll:
                // Opens the rank pages only when the club lists at least one. The first entry is
                // marked selected and supplies the title, content and signed share URL, and the
                // whole list is passed along with it.
                if (mClub != null)
                    if (mClub.rank_url_list != null && mClub.rank_url_list.size() > 0) {
                        WebUrlBean webUrlBean = mClub.rank_url_list.get(0);
                        webUrlBean.setSelect(true);
                        OnekeyShare.WebPageShareInfo shareInfo = new OnekeyShare.WebPageShareInfo();
                        shareInfo.title = webUrlBean.getTitle();
                        shareInfo.targetUrl = UIUtils.addShareSigToUrl(webUrlBean.getUrl());
                        shareInfo.content = webUrlBean.getContent();
                        shareInfo.uid = Session.getCurrentAccount().uid;
                        HeadArrowsWebActivity.launch(getActivity(), new SimpleWebView.SimpleWebViewParams()
                                .url(webUrlBean.getUrl()).title(webUrlBean.getTitle()).urls(mClub.rank_url_list)
                                .shareInfo(shareInfo).titleTransparent(true));
                    }
                break;
            case R.id.netswf_earth_topBack:
                getActivity().finish();
                break;
            case R.id.room_info_cardview:
                if (mClub.mRoom != null) {
                    LiveRoomShareObject.launch(getActivity(), mClub.mRoom);
                }
                break;
            case R.id.family_honme_bg:
                // Only room admins may change the family background; taps by anyone else do
                // nothing.
                if (RoomUtil.isAdminUser(mClub.mRoom, Session.getCurrentAccount().uid)) {
                    createUploadDialog();
                }
                break;
            case R.id.tv_family_activities_start:
                // Uses the same token and club parameters as the task page, added to the URL from
                // the activities response. This case is reached only after
                // familyActivitiesListener has attached the click listener for a non-empty URL.
                Map<String, String> info = new HashMap<>();
                String tokens = Session.getCurrentAccount().mToken;
                if (TextUtils.isEmpty(tokens)) {
                    info.put("", "");
                } else {
                    info.put("", QueryEnCode.base64_encode_xor(tokens, ""));
                }
                info.put("", clubid);
                String activityUrl = URLUtils.URLEncode(familyActivitiesResponse.url, info);
                SimpleWebView.launch(getActivity(), new SimpleWebView.SimpleWebViewParams().url(activityUrl).showTitle(true));

                break;
        }
    }

    private TextView tv_family_acticities_name;
    private TextView tv_family_activities_start;

    /**
     * Creates the header, the adapter, the scroll and touch listeners and the header click
     * bindings. Its call to setShareState returns immediately because mClub is still null here.
     * The effective call comes later from the relation response.
     */
    protected void initView(View contentView) {

        if (showHead) {
            contentView.findViewById(R.id.head_layout).setVisibility(View.VISIBLE);
        } else {
            contentView.findViewById(R.id.head_layout).setVisibility(View.GONE);
        }
        head_right = (ImageView) contentView.findViewById(R.id.netswf_earth_topRight);
        noResultView = contentView.findViewById(R.id.no_result_layout);
        mZoneHead = (ViewGroup) LayoutInflater.from(contentView.getContext()).inflate(R.layout.frag_my_farmily_head, null);
        contentView.findViewById(R.id.netswf_earth_topBack).setOnClickListener(this);

        headBgView = contentView.findViewById(R.id.head_layout);
        mPbLottie = (LottieAnimationView) contentView.findViewById(R.id.pull_down_animation);
        head_layout_share_iv = (ImageView) contentView.findViewById(R.id.head_layout_share_iv);

        bg_parent_rl = (RelativeLayout) mZoneHead.findViewById(R.id.bg_parent_rl);
        farmily_gonggao_text = (TextView) mZoneHead.findViewById(R.id.farmily_gonggao_text);
        family_honme_bg = (ImageView) mZoneHead.findViewById(R.id.family_honme_bg);
        family_info_share_iv = (ImageView) mZoneHead.findViewById(R.id.family_info_share_iv);
        mZoneHead.findViewById(R.id.family_info_layout).setOnClickListener(this);

        ((TextView) contentView.findViewById(R.id.frag_title_name)).setText("");

        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view_test_rv);
        mRecyclerView.setHasFixedSize(true);
        // The adapter starts with an empty list; weibosListener fills it later.
        mAdapterMulti = new MultiItemAdapter(new ArrayList<>(), getActivity(), mRecyclerView, false);
        // One flag, true only when the host is MyFarmilyFragmentActivity, seeds both lastVisible
        // and the adapter's onPause field.
        boolean isOnPause = getActivity() != null && getActivity() instanceof MyFarmilyFragmentActivity;
        lastVisible = isOnPause;
        mAdapterMulti.onPause = isOnPause;
        mAdapterMulti.setOnClickWeiboliuAdapterListener(mAdapterOnClickListener);
        layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapterMulti);
        // The header becomes the adapter's header view, so it scrolls with the feed as its first
        // item.
        mAdapterMulti.setHeaderView(mZoneHead, mRecyclerView);
        // Handles three jobs on scroll: fading the title bar, telling the user the list has ended,
        // and asking weiBoList for the next page. weibosListener reports completion through
        // completedLoadMore.
        loadMoreListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 颜色随着滑动改变透明度
                changeColorToHead();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The no-more toast appears only when scrolling stops with the last adapter item
                // fully visible and the feed reports no further pages.
                int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == mAdapterMulti.getItemCount() - 1) {
                    // 已到底且没有更多数据时提示
                    if (weiBoList.hasMoreData() == false) {
                        Toast.makeText(MyFarmilyFragment.this.getActivity(), R.string.listview_no_more, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onLoadMore(boolean isCompleted) {
                // The results of getNextPage arrive at weibosListener with isMore set, so they are
                // appended rather than replacing the list.
                if (weiBoList != null && weiBoList.hasMoreData()) {
                    weiBoList.getNextPage();
                }
            }

        };
        mRecyclerView.addOnScrollListener(loadMoreListener);

        // Pull-to-stretch. While the list is at its top, dragging down grows the header background
        // by half the drag and drives the pull animation. Releasing after more than 150dp of drag
        // reloads everything. It returns false so the RecyclerView still scrolls normally.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            RelativeLayout.LayoutParams bg_parent_rl_lp;
            int initBgHeight = UIUtil.getInstance().dp2px(230);
            int lastMoveY = 0;
            int curMoveY = 0;
            boolean isFirst = true;
            boolean isShow = false;
            int dp20 = UIUtil.getInstance().dp2px(20);
            int dp150 = UIUtil.getInstance().dp2px(150);

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                bg_parent_rl_lp = (RelativeLayout.LayoutParams) bg_parent_rl.getLayoutParams();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // DOWN leaves the positions untouched, so the first MOVE of a gesture
                        // records the start Y. Later MOVEs only update curMoveY.
                        if (isFirst) {
                            isFirst = false;
                            lastMoveY = (int) event.getRawY();
                        }
                        curMoveY = (int) event.getRawY();

                        break;
                    case MotionEvent.ACTION_UP:
                        // 下拉超过阈值时刷新
                        if (layoutManager.findFirstVisibleItemPosition() == 0 && mZoneHead.getTop() == 0) {
                            if (curMoveY > lastMoveY) {
                                if (curMoveY - lastMoveY > dp150) {
                                    getNewHttpWeiBoLiu();
                                    lastMoveY = 0;
                                    curMoveY = 0;
                                }
                            }
                        }

                        // All drag state resets on release. The size code below then sees a zero
                        // drag, which restores the header to initBgHeight and hides the animation.
                        isFirst = true;
                        isShow = false;
                        curMoveY = 0;
                        lastMoveY = 0;
                        setProgressZero();
                        break;
                }

                // The height grows by half the drag, and the animation progress is the drag
                // divided by 6. At 3 px per dp, a 300px drag gives 690 + 150 = 840px and a
                // progress of 50, which is half played. Upward drags give a height below the base
                // and are ignored.
                int newHeight = initBgHeight + (((curMoveY - lastMoveY) / 2));
                if (newHeight >= initBgHeight) {
                    // Resizes only while the list sits at its top, or when both positions are
                    // zero. The second case is the release reset that restores the base height.
                    if ((layoutManager.findFirstVisibleItemPosition() == 0 && mZoneHead.getTop() == 0) || (curMoveY == 0 && lastMoveY == 0)) {
                        bg_parent_rl_lp.height = newHeight;
                        setProgress((curMoveY - lastMoveY) / 6);
                        bg_parent_rl.setLayoutParams(bg_parent_rl_lp);
                    }
                }
                return false;
            }
        });

        tv_family_acticities_name = (TextView) mZoneHead.findViewById(R.id.tv_family_acticities_name);
        tv_family_activities_start = (TextView) mZoneHead.findViewById(R.id.tv_family_activities_start);
        mZoneHead.findViewById(R.id.family_honme_bg).setOnClickListener(this);
        mZoneHead.findViewById(R.id.family_info_rl).setOnClickListener(this);
        mZoneHead.findViewById(R.id.farmily_room_btn).setOnClickListener(this);
        mZoneHead.findViewById(R.id.farmily_chat_btn).setOnClickListener(this);
        mZoneHead.findViewById(R.id.farmily_task_btn).setOnClickListener(this);
        mZoneHead.findViewById(R.id.farmily_bangdan_btn).setOnClickListener(this);
        mZoneHead.findViewById(R.id.family_member_num_ll).setOnClickListener(this);
        mZoneHead.findViewById(R.id.family_rank_ll).setOnClickListener(this);
        mZoneHead.findViewById(R.id.family_level_ll).setOnClickListener(this);
        mZoneHead.findViewById(R.id.farmily_gonggao_rl).setOnClickListener(this);
        farmily_star_layout = (RelativeLayout) mZoneHead.findViewById(R.id.farmily_star_layout);
        family_stars_rv = (RecyclerView) mZoneHead.findViewById(R.id.family_stars_rv);
        family_stars_rv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        familyStarAdapter = new FamilyStarAdapter(getActivity());
        family_stars_rv.setAdapter(familyStarAdapter);
        setShareState();

    }

    /**
     * Wires the share and setting buttons once the club is known, and returns immediately while
     * mClub is null. With showHead false, only the header's share icon is used. With it true, the
     * title-bar share icon is used, and the right icon appears only for members.
     */
    private void setShareState() {
        if (mClub == null) return;

        OnClickListener onShareClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                OnekeyShare.FamilyZoneShareInfo info = new OnekeyShare.FamilyZoneShareInfo();
                info.thirdInfoType = ThirdConfig.ThirdInfoType.family_zone;
                info.picUrl = mClub.familyimg_path_m;
                info.fname = mClub.mName;
                info.fRid = mClub.mRid;
                info.fid = mClub.mId;
                info.isShowCopyUrl = false;
                new OnekeyShare(getActivity()).setShareFamilyZoneData(info).show();
            }
        };
        // For room admins the right icon opens the club settings; for other members it asks to
        // quit the family.
        OnClickListener onSettingClickLisener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClub.mRoom != null && RoomUtil.isAdminUser(mClub.mRoom, Session.getCurrentAccount().uid)) {
                    FamilyclubSetEditActivity.launch(getActivity(), mClub);
                } else {

                    MMAlert.showMyAlertDialog(getActivity(), getString(R.string.alert), getString(R.string.farmily_exit_tip), R.string.ok, R.string.cancel, new MMAlert.OnAlertSelectId() {

                        @Override
                        public void onClick(int which) {
                            switch (which) {
                                case MMAlert.MMAlertOK:
                                    // The quit request goes through a fresh Club holding only the
                                    // id. On success, the account's club id is cleared, the family
                                    // room screen opens, ContainerFragment is flagged to refresh,
                                    // and this page finishes.
                                    Club mClub1 = new Club(mClub.mId);
                                    mClub1.setListener(new SimpleRequestListener() {

                                        @Override
                                        public void onRequestFinished(RequestObj robj) {
                                            super.onRequestFinished(robj);
                                            if (getActivity() != null && !getActivity().isFinishing()) {
                                                ToastUtils.show(getActivity(), R.string.farmily_exit_success);
                                                Session.getCurrentAccount().clubId = null;
                                                FarmilyRoomActivity.launch(getActivity());
                                                ContainerFragment.isfresh = true;
                                                getActivity().finish();
                                            }
                                        }
                                    });
                                    mClub1.quitClub();
                                    break;
                            }

                        }
                    });
                }
            }
        };
        if (!showHead) {
            family_info_share_iv.setVisibility(View.VISIBLE);
            family_info_share_iv.setOnClickListener(onShareClickListener);
        } else {
            family_info_share_iv.setVisibility(View.GONE);
            head_layout_share_iv.setVisibility(View.VISIBLE);
            head_layout_share_iv.setOnClickListener(onShareClickListener);
            if (mClub.mRelation == Club.ClubRelation.Member) {
                head_right.setVisibility(View.VISIBLE);
                head_right.setOnClickListener(onSettingClickLisener);
            } else {
                head_right.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the header from the loaded club; it runs from the Get_Club_Info branch. When the
     * welcome text is empty, text built from the club name is shown instead.
     */
    private void showView() {
        if (container != null) {
            ((TextView) mZoneHead.findViewById(R.id.farmily_name)).setText(mClub.mName);
            ((TextView) mZoneHead.findViewById(R.id.farmily_level_info)).setText(mClub.level_num + "" + mClub.level_name);
            ((TextView) mZoneHead.findViewById(R.id.farmily_people_num)).setText(mClub.mCount);
            ((TextView) mZoneHead.findViewById(R.id.farmily_works_num)).setText(mClub.week_topic_count);
            ((TextView) mZoneHead.findViewById(R.id.family_rank_tv)).setText(mClub.rank);
            if (!TextUtils.isEmpty(mClub.welcome)) {
                farmily_gonggao_text.setText(mClub.welcome);
            } else {
                farmily_gonggao_text.setText("" + mClub.mName + "!");
            }
            // Loads the family avatar with 8dp rounded corners, falling back to default_my on
            // error. The home background below falls back to zone_bg_top.
            GlideApp.with(getActivity()).load(mClub.familyimg_path_m)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(UIUtil.getInstance().dp2px(8))))
                    .error(R.drawable.default_my).into((ImageView) mZoneHead.findViewById(R.id.farmily_image));

            ImageLoaderUtil.getInstance().displayImage(mClub.level_icon, (ImageView) mZoneHead.findViewById(R.id.farmily_level), options);

            GlideApp.with(getActivity()).load(mClub.familyhomeimg_path_m).error(R.drawable.zone_bg_top).into(family_honme_bg);
        }
    }

    /**
     * Creates the request objects and binds their listeners. If a club id exists, it then binds
     * the live-room card and starts loading through doAPI. The activities request starts before
     * the clubid check. The feed uses Cache_Policy_UseALL, so weibosListener can receive cached
     * results, which it tells apart with robj.isCache().
     */
    protected void initData() {
        mCurAccount = Session.getCurrentAccount();
        mPbLottie.setAnimation("lottie/loading/refresh.pulldown.json");
        mPbLottie.setImageAssetsFolder("lottie/loading");
        weiBoList = new WeiBoList(WeiBoList.WeiBoListType.Farmily);
        familyActivitiesResponse = new FamilyActivitiesResponse();
        mClub = new Club(Club.ClubType.Info);
        mClub.mId = clubid;
        mClub.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_NeverUseCache);
        mClub.setListener(mSimpleMessageListener);
        // The feed request is keyed by the club id through its uid field.
        weiBoList.uid = mClub.mId;
        weiBoList.setListener(weibosListener);
        weiBoList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseALL);
        familyActivitiesResponse.fid = clubid;
        familyActivitiesResponse.getFamilyActivitesHTTP();
        familyActivitiesResponse.setListener(familyActivitiesListener);
        mAdapterMulti.notifyDataSetChanged();
        // The application badge appears only on the user's own family and only when club
        // applications are pending.
        if (Session.getSharedSession().getNotifyNum().notifyClubApply > 0 && isMe) {
            if (mZoneHead != null && mZoneHead.findViewById(R.id.menu_item_notify_count) != null)
                mZoneHead.findViewById(R.id.menu_item_notify_count).setVisibility(View.VISIBLE);
        } else {
            if (mZoneHead != null && mZoneHead.findViewById(R.id.menu_item_notify_count) != null)
                mZoneHead.findViewById(R.id.menu_item_notify_count).setVisibility(View.GONE);
        }
        // With no club id, the club, feed and member requests are never sent and the room card
        // views stay unbound.
        if (TextUtils.isEmpty(clubid)) return;
        initFamilyRoonInfoView();
        doAPI();
    }

    private View room_info_cardview;
    private ImageView farmily_room_image;

    /**
     * Sets the title-bar alpha from the scroll offset as offset / 50dp × 255, clamped to 0..255;
     * 75px at 3 px per dp gives 127. Below 10, the bar counts as transparent and the icons switch
     * to white variants. Icons change and the host is told only once mClub.mRelation is no longer
     * NO_GET.
     */
    private void changeColorToHead() {
        int color = (int) ((RecyclerViewUtil.getRecycleViewScrollY(mRecyclerView) * 1f / UIUtil.getInstance().dp2px(50)) * 255);
        if (color > 255) color = 255;
        else if (color < 0) color = 0;
        ULog.d("OnScrollLinstenr", "   color:" + color + " -mZoneHead.getY():" + (-mZoneHead.getY()));
        headBgView.getBackground().mutate().setAlpha(color);

        if (mClub != null && mClub.mRelation != Club.ClubRelation.NO_GET) {
            if (color < 10) {
                // 头部接近透明
                ((ImageView) container.findViewById(R.id.netswf_earth_topBack)).setImageResource(R.drawable.btn_back);
                ((TextView) container.findViewById(R.id.frag_title_name)).setTextColor(getResources().getColor(R.color.white));
                // Admins see a settings icon and everyone else an exit icon, matching what the
                // right icon does in setShareState.
                if (this.mClub.mRoom != null && RoomUtil.isAdminUser(this.mClub.mRoom, Session.getCurrentAccount().uid)) {
                    head_right.setImageResource(AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_second_setting, R.drawable.zone_setting_white_btn));
                } else {
                    head_right.setImageResource(R.drawable.bb_family_exit);
                }
                head_layout_share_iv.setImageResource(AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_second_share, R.drawable.wb_icon_share));
            } else {
                // 头部已显示背景
                ((ImageView) container.findViewById(R.id.netswf_earth_topBack)).setImageResource(AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_back, R.drawable.btn_back));
                ((TextView) container.findViewById(R.id.frag_title_name)).setTextColor(AttrsUtils.getValueOfColorAttr(getActivity(), R.attr.bb_text_normal_color, R.color.bb_text_normal));
                head_layout_share_iv.setImageResource(AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_share, R.drawable.bb_icon_share));
                if (this.mClub.mRoom != null && RoomUtil.isAdminUser(this.mClub.mRoom, Session.getCurrentAccount().uid)) {
                    head_right.setImageResource(AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_setting, R.drawable.zone_setting_white_btn));
                } else {
                    head_right.setImageResource(AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.family_exit, R.drawable.wb_family_exit));
                }
            }
            if (scrollChangeState != null) {
                scrollChangeState.colorChange(false, color);
            }
        }
    }

    /**
     * Binds the live-room card views. This must happen before a Room_Info response reaches
     * setFamilyRoomLiveInfo, which initData ensures by calling it before doAPI.
     */
    private void initFamilyRoonInfoView() {
        room_info_cardview = mZoneHead.findViewById(R.id.room_info_cardview);
        room_info_cardview.setOnClickListener(this);
        farmily_room_image = (ImageView) mZoneHead.findViewById(R.id.farmily_room_image);
        live_tag_iv = (ImageView) mZoneHead.findViewById(R.id.live_tag_iv);
        living_content_tv = (TextView) mZoneHead.findViewById(R.id.living_content_tv);
        audience_num_tv = (TextView) mZoneHead.findViewById(R.id.audience_num_tv);
        micnt_num_tv = (TextView) mZoneHead.findViewById(R.id.micnt_num_tv);
    }

    /**
     * The card is shown only when someone is on the mic. Otherwise it is hidden and nothing else
     * is updated.
     */
    private void setFamilyRoomLiveInfo(Room room) {
        if (room.micUser == null) {
            room_info_cardview.setVisibility(View.GONE);
            return;
        } else {
            room_info_cardview.setVisibility(View.VISIBLE);
        }
        GlideApp.with(getActivity()).load(room.pic_mid).error(R.drawable.default_my)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(UIUtil.getInstance().dp2px(8)))).into(farmily_room_image);
        // A pk room id outranks the media type when choosing the tag icon, and a result of 0 hides
        // the tag.
        int iconId = getRoomLabel(room.pkroom, Room.RoomOnMicMediaType.getType(room.onmic_media_type));
        if (iconId != 0) {
            live_tag_iv.setVisibility(View.VISIBLE);
            live_tag_iv.setImageResource(iconId);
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
     * Null or empty content returns the initial typeStr unchanged. Otherwise the result is built
     * from content by the literal comparisons below.
     */
    public String getRoomTypeStateTxt(String content) {
        String typeStr = "";
        if (!TextUtils.isEmpty(content)) {
            String text = "" + content;
            if (!"".equals(content)) {
                typeStr = text;
            }
            if ("".equals(content)) {
                typeStr = "";
            }
        }
        return typeStr;
    }

    /**
     * Returns a drawable id. Any non-empty pkId gives the pk icon. Otherwise Video, Multi_Mic and
     * Multi_Call map to their own icons, and every other media type gives 0.
     */
    public int getRoomLabel(String pkId, Room.RoomOnMicMediaType mediaType) {
        int res = 0;
        if (!TextUtils.isEmpty(pkId)) {
            res = R.drawable.icon_pk_room;
            return res;
        }
        switch (mediaType) {
            case Video:
                res = R.drawable.icon_online_video;
                break;
            case Multi_Mic:
                res = R.drawable.icon_online_mic;
                break;
            case Multi_Call:
                res = R.drawable.multi_call;
                break;
        }
        return res;
    }

    /**
     * Anonymous users are sent to login. Others send a join request, and because mClub's listener
     * is mSimpleMessageListener, the result arrives in its Club_Apply_Add branch.
     */
    private void farmilyApply() {
        if (Session.getCurrentAccount().isAnonymous()) {
            LoginByThirdActivity.launch(getActivity());
        } else {
            mClub.applyAdd(Session.getCurrentAccount().uid);
        }
    }

    /**
     * Opens the family info page. The club id, plus the encoded token for signed-in users, become
     * query parameters, and ACkey.httpencode then rewrites the URL. If that throws, the unencoded
     * URL is used. The room argument is not read.
     */
    private void enterRoomInfo(Room room, Club club, FragmentActivity context) {
        String url = UrlConfig.urlForApiKey(APIKey.APIKey_FAMILY_FAMILYINFO);
        Map<String, String> originParams = new HashMap<String, String>();

        originParams.put("", club.mId);
        if (!Session.getCurrentAccount().isAnonymous()) {
            originParams.put("", QueryEnCode.base64_encode_xor(Session.getCurrentAccount().mToken, ""));
        }
        url = URLUtils.URLEncode(url, originParams);
        try {
            url = ACkey.httpencode(Uri.parse(url));
        } catch (Exception e) {

        }
        FarmilyWebView.launch(context, context.getString(R.string.farmily_info), url, club);

    }

    /**
     * Opens the level page by appending the club id to the level URL.
     */
    private void enterRoomLevel(Room room, Club club, FragmentActivity context) {
        String url = UrlConfig.urlForApiKey(APIKey.APIKey_FAMILY_FAMILYLEVEL);
        String finalUrl = url.indexOf("?") > 0 ? url + "" + club.mId : url + "" + club.mId;
        SimpleWebView.launch(context,
                new SimpleWebView.SimpleWebViewParams().title(context.getString(R.string.farmily_level)).url(finalUrl));
    }

    /**
     * Data for the family activity banner, filled by its own request started in initData.
     */
    private FamilyActivitiesResponse familyActivitiesResponse;
    private SimpleRequestListener familyActivitiesListener = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj robj) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // The button colour is chosen by which marker the status text contains. The markers
            // are checked in order, so the first match wins.
            if (tv_family_activities_start != null && !TextUtils.isEmpty(familyActivitiesResponse.status)) {
                if (familyActivitiesResponse.status.contains("")) {
                    tv_family_activities_start.setTextColor(Color.parseColor(""));
                } else if (familyActivitiesResponse.status.contains("")) {
                    tv_family_activities_start.setTextColor(Color.parseColor(""));
                } else if (familyActivitiesResponse.status.contains("")) {
                    tv_family_activities_start.setTextColor(Color.parseColor(""));
                }
                tv_family_activities_start.setText(familyActivitiesResponse.status);
            }
            if (tv_family_acticities_name != null && !TextUtils.isEmpty(familyActivitiesResponse.title)) {
                tv_family_acticities_name.setText(familyActivitiesResponse.title);
            }
            // The button becomes clickable only when there is a target URL, so the activity case
            // in onClick always has a non-empty url.
            if (!TextUtils.isEmpty(familyActivitiesResponse.url)) {
                tv_family_activities_start.setOnClickListener(MyFarmilyFragment.this);
            }
        }

        @Override
        public void onRequestFailed(RequestObj robj) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            Toaster.showShort(getActivity(), ContextError.getErrorString(robj.getErrno(), robj.getErrObj()));
        }

        @Override
        public void onRequestCancel(RequestObj robj) {
        }
    };

    /**
     * Handles the notify-count request that admins send after room info loads. When errno equals
     * -1000, the badge follows the session's pending club applications.
     */
    private SimpleRequestListener mApplyRequestListener = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj robj) {

            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            Account curAccount = (Account) robj;
            if (curAccount.getErrno() == -1000) {
                if (Session.getSharedSession().getNotifyNum().notifyClubApply > 0) {
                    mZoneHead.findViewById(R.id.menu_item_notify_count).setVisibility(
                            View.VISIBLE);
                } else {
                    mZoneHead.findViewById(R.id.menu_item_notify_count).setVisibility(
                            View.GONE);
                }
            }
        }

    };

    /**
     * Shared listener for club, room, account, weibo-refresh and comment requests. It dispatches
     * on the API key, and several branches start the next request in the chain.
     */
    private SimpleRequestListener mSimpleMessageListener = new SimpleRequestListener() {

        @Override
        public void onRequestFinished(RequestObj robj) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            ULog.d(TAG, "api action: " + robj.getAPIKey());
            switch (robj.getAPIKey()) {
                case APIKey_AccountUpdateNotify:
                    // When errno is -1000 and the listed counter condition holds, a broadcast goes
                    // out, which this fragment's own receiver also hears. The header badge is then
                    // set from notifyClubApply for the own family.
                    if (((Account) robj).getErrno() == -1000 && (Session.getSharedSession().getNotifyNum().notifyFans > 0
                            || Session.getSharedSession().getNotifyNum().notifyat > 0
                            || Session.getSharedSession().getNotifyNum().notifyReply > 0
                            || Session.getSharedSession().getNotifyNum().notifyFanchang > 0
                            || Session.getSharedSession().getNotifyNum().notifySnsSina > 0
                            || Session.getSharedSession().getNotifyNum().notifySnsQQWeiBo > 0
                            || Session.getSharedSession().getNotifyNum().notifyRecevingGift > 0
                            || Session.getSharedSession().getNotifyNum().friend_topic >= 0
                            || Session.getSharedSession().getNotifyNum().friend_first_topic >= 0
                            || Session.getSharedSession().getNotifyNum().family_topic >= 0
                            || Session.getSharedSession().getNotifyNum().notifyClubApply >= 0)) {
                        if (getActivity() != null) {
                            getActivity().sendBroadcast(new Intent("update_notify_broadcast"));
                        }
                        if (Session.getSharedSession().getNotifyNum().notifyClubApply > 0 && isMe) {
                            ((TextView) mZoneHead.findViewById(R.id.zone_fans_notify_count))
                                    .setText(String.valueOf(Session.getSharedSession().getNotifyNum().notifyClubApply));
                            mZoneHead.findViewById(R.id.menu_item_notify_count).setVisibility(View.VISIBLE);
                        } else {
                            mZoneHead.findViewById(R.id.menu_item_notify_count).setVisibility(View.GONE);
                        }
                    }
                    break;
                // Club info has arrived. Show it, ask for the relation if the user is signed in,
                // and load the family room using the club's room id; that result returns here
                // under Room_Info. doAPI created mClub.mRoom when it was missing.
                case APIKey_Get_Club_Info:
                    showView();
                    if (!Session.getCurrentAccount().isAnonymous()) {
                        mClub.getRelation();
                    }
                    mClub.mRoom.rid = mClub.rid;
                    mClub.mRoom.setListener(mSimpleMessageListener);
                    mClub.mRoom.mClub = mClub;
                    mClub.mRoom.getRoomInfo();
                    if (isMe) {
                        Session.getCurrentAccount().mClub = mClub;
                    }
                    break;
                case APIKey_Club_Relation:
                    if (container == null || mClub == null) return;
                    // Normal shows the join button, worded for free joining when noaudit is "1".
                    // Apply shows it as pending. Any other relation hides it. The share buttons
                    // and title icons are refreshed afterwards because they depend on the
                    // relation.
                    if (mClub.mRelation == Club.ClubRelation.Normal) {
                        mZoneHead.findViewById(R.id.farmily_add_btn).setVisibility(View.VISIBLE);
                        mZoneHead.findViewById(R.id.farmily_add_btn).setOnClickListener(MyFarmilyFragment.this);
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
                    setShareState();
                    changeColorToHead();
                    break;
                // After applying, free-join clubs hide the button, while others mark it pending
                // and remove its click handler. refreshData then reloads so the new relation is
                // shown.
                case APIKey_Club_Apply_Add:
                    if ("1".equals(mClub.noaudit)) {
                        ((TextView) mZoneHead.findViewById(R.id.farmily_add_btn)).setVisibility(View.GONE);
                    } else {
                        ((TextView) mZoneHead.findViewById(R.id.farmily_add_btn)).setText(R.string.farmily_apply_for_ing);
                        mZoneHead.findViewById(R.id.farmily_add_btn).setOnClickListener(null);
                    }
                    refreshData();
                    break;
                case APIKey_Room_Info:
                    // Room admins also request the notify count for the room, which
                    // mApplyRequestListener handles.
                    if (RoomUtils.isAdminUser(mClub.mRoom, Session.getCurrentAccount().uid, false, false)) {
                        Account account = new Account();
                        account.uid = Session.getCurrentAccount().uid;
                        account.setListener(mApplyRequestListener);
                        account.updateNotifyNum(mClub.mRoom.rid);
                    }
                    setFamilyRoomLiveInfo(mClub.mRoom);
                    break;
                // Result of the refresh started in refreshGift. For types 0 to 2,
                // mSendGiftDialogWeibo is replaced by the refreshed original. For types 3 to 8,
                // the original becomes its replyTo. Other types keep it as is. The adapter is then
                // redrawn.
                case APIKey_Weibo_Refresh:
                    ULog.d(TAG, "" + mSendGiftDialogWeibo.getWeiboFanchangType());
                    switch (mSendGiftDialogWeibo.getWeiboFanchangType()) {
                        case 0:
                        case 1:
                        case 2:
                            mSendGiftDialogWeibo = mSendGiftDialogWeibo_YUAN;
                            break;
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            mSendGiftDialogWeibo.replyTo = mSendGiftDialogWeibo_YUAN;
                            break;
                    }
                    mSendGiftDialogWeibo.datatype = "topic";
                    ULog.d(TAG, mSendGiftDialogWeibo.getWeiboFanchangType() + "送礼完成后更新adapter = " + mSendGiftDialogWeibo.tid);
                    mAdapterMulti.notifyDataSetChanged();
                    break;
                // Comment posted. After 100ms, the reply count goes up by one, so "4" becomes "5".
                // For FORWARD or BOTH items the original's count in replyTo is raised instead.
                // Only the other branch clears selectedWeibo.
                case APIKey_Weibo_Reply: // 评论数量增加
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Toaster.showShort(MyFarmilyFragment.this.getActivity(), "");

                            if (selectedWeibo.getWeiBoType() == WeiBo.TypeWeibo.FORWARD || selectedWeibo.getWeiBoType() == WeiBo.TypeWeibo.BOTH) {
                                // 转发的微博，计入被转发的原微博
                                int nRelays = Integer.parseInt(selectedWeibo.replyTo.replys);
                                nRelays++;
                                selectedWeibo.replyTo.replys = "" + nRelays;
                                mAdapterMulti.notifyDataSetChanged();
                            } else {
                                int nRelays = Integer.parseInt(selectedWeibo.replys);
                                nRelays++;
                                selectedWeibo.replys = "" + nRelays;
                                mAdapterMulti.notifyDataSetChanged();
                                selectedWeibo = null;
                            }
                        }
                    }, 100);
                    break;
            }
        }

        @Override
        public void onRequestFailed(RequestObj robj) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                // Failures with errno -1000 or 109 are not shown; every other failure is toasted.
                if (robj.getErrno() != -1000 && robj.getErrno() != 109) {
                    ToastUtils.show(getActivity(), ContextError.getErrorString(robj.getErrno(), robj.getErrObj()));
                }
            }
        }
    };
    /**
     * Receives each feed page and reports to completedLoadMore whether more pages remain.
     * Non-cached results also update the stored latest post id and ask for fresh notification
     * counts.
     */
    private SimpleRequestListener weibosListener = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj robj) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            // The network check runs even on success, so a result delivered while offline still
            // comes with the network-error toast.
            if (!NetWorkUtil.isNetworkState(KShareApplication.getInstance().getApplicationContext())) {
                Toaster.showShort(getActivity(), R.string.neterror);
            }

            ULog.d(TAG, "------isCacheTest--boolean--" + robj.isCache());
            ULog.d(TAG, "------isCacheTest--size()--" + mAdapterMulti.getmList().size());
            ULog.d(TAG, "------isCacheTest--weiBoList.getMySendList()--" + weiBoList.getMySendList().size());
            ULog.d(TAG, "------isCacheTest--robj.getMySendList()--" + ((WeiBoList) robj).getMySendList().size());

            // A first page, with isMore false, replaces the adapter's list; a later page from
            // getNextPage is appended to it.
            if (!weiBoList.isMore) {
                if(mAdapterMulti.getmList().size() > 0) mAdapterMulti.getmList().clear();
                mAdapterMulti.addListWeibo(weiBoList.getMySendList());
                if (robj.isCache()) {
                    weiBoList.getMySendList().clear();// 清除已经缓存到Adapter中的数据
                }
            } else {
                mAdapterMulti.addListWeibo(weiBoList.getMySendList());
            }


            loadMoreListener.completedLoadMore(!weiBoList.hasMoreData());
            // For a non-cached first page with post ids, the newest id goes to Account.fam_tid and
            // to shared preferences. Otherwise the stored value, if non-empty, is loaded into
            // Account.fri_tid.
            if (!robj.isCache()) {
                if (weiBoList.tids.size() > 0 && !weiBoList.isMore) {
                    Account.fam_tid = weiBoList.tids.get(0);
                    SharedPreferencesUtil.setSimpleString(getActivity(), "", weiBoList.tids.get(0));
                } else {
                    String fri_tid = SharedPreferencesUtil.getSimpleString(getActivity(), "");
                    if (!TextUtils.isEmpty(fri_tid)) {
                        Account.fri_tid = fri_tid;
                    }
                }
                // Signed-in users then request notification counts, and the result lands in the
                // AccountUpdateNotify branch of mSimpleMessageListener.
                Account curAccount = Session.getCurrentAccount();
                if (curAccount != null && !curAccount.isAnonymous()) {
                    curAccount.setListener(mSimpleMessageListener);
                    curAccount.updateNotifyNum();
                }

            }

            updateNoResultView();
        }

        @Override
        public void onRequestFailed(RequestObj robj) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            Toaster.showShort(getActivity(), ContextError.getErrorString(robj.getErrno(), robj.getErrObj()));
        }

        @Override
        public void onRequestCancel(RequestObj robj) {
        }
    };


    /**
     * The empty panel stays only when the feed is empty and the network is down, with a retry that
     * reruns doAPI. An empty feed with a network, or any non-empty feed, hides it.
     */
    private void updateNoResultView() {
        if (mAdapterMulti != null && mAdapterMulti.getmList().size() == 0) {
            noResultView.setVisibility(View.VISIBLE);
            if (!NetWorkUtil.isNetworkState(getActivity())) {
                noResultView.findViewById(R.id.no_result_layout).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 重新请求
                        getNewHttpWeiBoLiu();
                    }
                });
                ((ImageView) noResultView.findViewById(R.id.no_result_icon)).setImageResource(R.drawable.btn_no_network);
                ((TextView) noResultView.findViewById(R.id.no_result_text_tip)).setText(R.string.neterror_tip_retry);
            } else {
                noResultView.setVisibility(View.GONE);
            }
        } else {
            if (noResultView != null)
                noResultView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the family's tagged members for the horizontal star strip. The strip is hidden when
     * the list is null or empty, or when the request fails.
     */
    private void getFaimlyTagUsers() {
        FamilyGetTagUsers familyGetTagUsers = new FamilyGetTagUsers(clubid);
        familyGetTagUsers.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj robj) {
                super.onRequestFinished(robj);
                ArrayList<FamilyTagUser> familyTagUsers = ((FamilyGetTagUsers) robj).getFamilyTagUsers();
                if (familyTagUsers != null && familyTagUsers.size() > 0) {
                    farmily_star_layout.setVisibility(View.VISIBLE);
                    familyStarAdapter.updata(familyTagUsers);
                } else {
                    farmily_star_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRequestFailed(RequestObj robj) {
                super.onRequestFailed(robj);
                farmily_star_layout.setVisibility(View.GONE);
            }
        });
        familyGetTagUsers.getTagUsers();
    }

    /**
     * Returns without doing anything when there is no club id. Otherwise it starts the club
     * refresh, resets the feed and loads its first page when the feed has a uid, and loads the
     * tagged members.
     */
    private void doAPI() {
        ULog.out(TAG, "doAPI");
        if (TextUtils.isEmpty(mClub.mId)) return;
        mClub.refresh();
        if (!TextUtils.isEmpty(weiBoList.uid)) {
            weiBoList.reset();
            weiBoList.getNew();
        }
        // Created after the refresh is sent, so the Get_Club_Info branch and the room-dependent
        // clicks find a Room object to fill or check.
        if (mClub.mRoom == null) {
            mClub.mRoom = new Room();
        }
        getFaimlyTagUsers();
    }

    /**
     * Single entry point for reloads from the pull-down gesture, the retry panel and refreshData.
     */
    private void getNewHttpWeiBoLiu() {
        doAPI();
    }

    /**
     * updateUI 广播接收者
     */
    private UpdateUIReceiver mUpdateUIReceiver;

    /**
     * Replaces any receiver already held before registering, so repeated onCreateView calls leave
     * only one registration.
     */
    public void registerUpdateUIReceiver(Context context) {
        if (mUpdateUIReceiver != null) {
            unregisterUpdateUIReceiver(context);
        }
        mUpdateUIReceiver = new UpdateUIReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_notify_broadcast");
        context.registerReceiver(mUpdateUIReceiver, intentFilter);
    }

    /**
     * Does nothing when no receiver is held, and clears the field after unregistering, so a second
     * call does nothing.
     */
    public void unregisterUpdateUIReceiver(Context context) {
        if (mUpdateUIReceiver != null) {
            context.unregisterReceiver(mUpdateUIReceiver);
            mUpdateUIReceiver = null;
        }
    }

    /**
     * Reacts to update_notify_broadcast, including the one this fragment sends itself, by showing
     * the application badge for the own family when applications are pending.
     */
    private class UpdateUIReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action
                        .equals("update_notify_broadcast")) {

                    if (Session.getSharedSession().getNotifyNum().notifyClubApply > 0 && isMe) {
                        mZoneHead.findViewById(R.id.menu_item_notify_count).setVisibility(View.VISIBLE);
                    } else {
                        mZoneHead.findViewById(R.id.menu_item_notify_count).setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Records the tapped item and picks the original to sing with: the item's replyTo when it is
     * set, otherwise the item itself.
     */
    public void initWeiBo(WeiBo weibo) {
        mWeiBoJoinHechang = mInputWeiBoJoinHechang = weibo;
        if (mInputWeiBoJoinHechang.replyTo != null) {
            mWeiBoJoinHechang = mInputWeiBoJoinHechang.replyTo;
        }
    }

    /**
     * Overrides the chosen original only when given a different item from the one initWeiBo
     * stored; onClickJoinHechang passes the same one. The song's fileURL is cleared, and it is
     * refreshed with downListener.
     */
    public void initSongData(WeiBo wb) {
        if (mInputWeiBoJoinHechang != wb) {
            mWeiBoJoinHechang = wb;
        }
        mSongJoinHechang = wb.getSong();
        mSongJoinHechang.setListener(downListener);
        mSongJoinHechang.fileURL = null;
        mSongJoinHechang.refresh();
    }

    /**
     * Listener for the song refresh started in initSongData. It returns early when the fragment's
     * activity is gone or no song is pending, and on failure it toasts the JSON status.
     */
    private SimpleRequestListener downListener = new SimpleRequestListener() {
        public void onRequesting(RequestObj robj) {
        }

        public void onRequestFinished(RequestObj robj) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            if (mSongJoinHechang == null) {
                return;
            }

            if (robj.getAPIKey() == APIKey.APIKey_FanChang_Info) {

            } else if (robj.getAPIKey() == APIKey.APIKey_Song_Info) {

            }
        }

        public void onRequestFailed(RequestObj robj) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            KShareUtil.showToastJsonStatus(MyFarmilyFragment.this.getActivity(), robj);
        }
    };

    /**
     * Handles feed item actions. onNoDoubleClick, from NoDoubleOnCLickWeiboliuAdapterListener,
     * opens the gift dialog.
     */
    private class OnMultiItemAdapterClickListener extends NoDoubleOnCLickWeiboliuAdapterListener {
        @Override
        public void onClickJoinHechang(WeiBo weibo) {
            // The steps run in this order because downSong reads the fields that initWeiBo and
            // initSongData set. downSong starts right away, without waiting for the song refresh
            // to return.
            initWeiBo(weibo);
            initSongData(weibo);
            downSong();
        }

        @Override
        public void onClickZhuanfaBtn(WeiBo mWeiBo) {
            if (null == mWeiBo) {
                return;
            }
            if (mWeiBo.isDynamicWeibo()) {
                OnekeyShare.shareDaily(getActivity(), mWeiBo);
            } else {
                OnekeyShare onekeyShare = new OnekeyShare(mWeiBo, getActivity(), true);
                onekeyShare.setShowTitle(false);
                onekeyShare.setWeiboLiuStyle(true);
                onekeyShare.show();
            }

        }

        @Override
        public void onClickGuzhuanBtn(WeiBo mWeiBo) {
        }

        @Override
        public void onClickPinglunBtn(WeiBo mWeiBo) {
            if (Session.getCurrentAccount().isAnonymous()) {//用户是匿名用户
                KShareUtil.tipLoginDialog(getActivity());
                return;
            }

            // The chosen item is kept in selectedWeibo for the send callback and for the
            // Weibo_Reply branch.
            selectedWeibo = mWeiBo;
            sendMessageDialog(mWeiBo);
        }

        @Override
        public void onNoDoubleClick(WeiBo weiBo) {
            ULog.d(TAG, "" + weiBo.tid);
            // Remembered so that refreshGift and the Weibo_Refresh branch know which item was
            // gifted. A new dialog is built on each tap.
            mSendGiftDialogWeibo = weiBo;
            initGiftDialog(weiBo.tid);
            sendGiftBottomDialog.setGift(getGiftObj(weiBo));
            sendGiftBottomDialog.show();
        }
    }

    /**
     * The gift target comes from the item's fanchang weibo: its author's uid and nickname, its
     * bzid and its fcid.
     */
    private Gift getGiftObj(WeiBo weiBo) {
        Gift gift = new Gift();
        gift.touser = new Gift.SimpleUser();
        gift.touser.uid = weiBo.getFanchangWeibo().uid;
        gift.touser.nickname = weiBo.getFanchangWeibo().nickname;
        gift.mBzid = weiBo.getFanchangWeibo().bzid;
        gift.fcid = weiBo.getFanchangWeibo().fcid;
        return gift;
    }

    /**
     * Prepares a song for chorus recording. A numeric uid of 0 or less is refused with the
     * local-song toast, while a non-numeric uid skips this check. A deleted invite stops here with
     * a toast.
     */
    public void downSong() {
        if (mSongJoinHechang == null) {
            return;
        }
        try {
            int i = Integer.parseInt(mSongJoinHechang.uid);
            if (i <= 0) {
                Toaster.showShortAtCenter(getActivity(), getString(R.string.user_local_song_error));
                return;
            }
        } catch (Exception e) {
        }

        WeiBo inviteWeibo = mInputWeiBoJoinHechang.getInviteWeibo();
        if (inviteWeibo != null && inviteWeibo.isDeleted()) {
            KShareUtil.showToast(getActivity(), getContext().getString(R.string.invite_deleted));
            return;
        }

        // The local path is the songs directory plus the uid. A clone then receives the chorus
        // fields, falling back to the original object if cloning is not supported.
        mSongJoinHechang.fileURL = CommonUtil.getSongsDir() + "/" + mSongJoinHechang.uid;
        Song songObj = mSongJoinHechang;
        try {
            songObj = (Song) mSongJoinHechang.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Invite songs become chorus songs carrying the fcid, the user id and the original's cut
        // range, and they take the invite's media when an invite exists.
        if (mSongJoinHechang.is_invite) {
            songObj.fcid = mSongJoinHechang.fcid;
            songObj.is_hechang = true;
            songObj.userId = mSongJoinHechang.userId;
            songObj.cut_start_time = mWeiBoJoinHechang.cut_start_time;
            songObj.cut_end_time = mWeiBoJoinHechang.cut_end_time;
        }
        if (inviteWeibo != null && mSongJoinHechang.is_invite) {
            songObj.media = inviteWeibo.media;
        }
        // Video invites open the record dialog with false; every other case opens it with true.
        if (inviteWeibo != null && inviteWeibo.getMediaType() == WeiBo.MediaType.Video) {
            DialogUtil.showRecordDialog(songObj, getActivity(), false);
        } else {
            DialogUtil.showRecordDialog(songObj, getActivity(), true);
        }
    }

    private SendGiftBottomDialog sendGiftBottomDialog;

    /**
     * Destroys any earlier dialog before building one for this tid. It uses the white theme for
     * light themes and black otherwise, with the user cache turned off.
     */
    private void initGiftDialog(String tid) {
        if (null != sendGiftBottomDialog) {
            sendGiftBottomDialog.destroy();
        }
        sendGiftBottomDialog = new SendGiftBottomDialog.Builder(
                getActivity())
                .setTid(tid)
                .setFrom(SendGiftBottomDialog.FROM.PLAYER)
                .setTheme(ThemeUtils.getInstance().isLightTheme() ? SendGiftBottomDialog.Theme.WHITE : SendGiftBottomDialog.Theme.BLACK)
                .setUserCache(false)
                .build();
    }

    /**
     * EventBus registration lasts from onStart to onStop, so refreshGift only receives events
     * while the fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.v(TAG, "onStart");
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v(TAG, "onStop");
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives every String event on the main thread and acts only on "refresh_gift". It refreshes
     * the original of the gifted item, whose result reaches the Weibo_Refresh branch, and does
     * nothing when no gift dialog was opened.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshGift(String event) {
        Log.v(TAG, "refreshGift");
        if (event.equals("refresh_gift")) {
            if (mSendGiftDialogWeibo == null) return;
            mSendGiftDialogWeibo_YUAN = mSendGiftDialogWeibo.getFanchangWeibo();
            mSendGiftDialogWeibo_YUAN.refresh();
            mSendGiftDialogWeibo_YUAN.setListener(mSimpleMessageListener);
        }
    }

    DJKeyboardMainFragment emotionMainFragment;

    /**
     * The comment keyboard is created once and reused, and its listener is reattached each time it
     * is shown.
     */
    private void sendMessageDialog(WeiBo mWeiBo) {
        if (emotionMainFragment == null) {
            emotionMainFragment = new DJKeyboardMainFragment();
            emotionMainFragment.force_dark = false;
            emotionMainFragment.setHint(getString(R.string.comment_input_hint));
        }
        emotionMainFragment.setListener(sendClickListener);
        emotionMainFragment.show(getActivity().getSupportFragmentManager(), "AudioPlayCommentDetailActivity");
    }

    /**
     * Posts the typed text as a comment on selectedWeibo; the result reaches the Weibo_Reply
     * branch.
     */
    private DJKeyboardMainFragment.SendClickListener sendClickListener = new DJKeyboardMainFragment.SendClickListener() {

        @Override
        public void onSendClick(String msg, ResMetaInfo metaInfo) {
            selectedWeibo.content = msg;
            selectedWeibo.setListener(mSimpleMessageListener);
            selectedWeibo.writeComment(getActivity(), metaInfo);
        }

        @Override
        public void onOpen() {

        }

        @Override
        public void onClose() {

        }
    };

    /**
     * cameraFile is the capture target that gotoSysCamera returns. scrolFile holds the processed
     * image between the two result steps.
     */
    private File cameraFile;
    private File scrolFile;

    /**
     * Two-step image flow. Any request code other than 4 goes to CameraUtil along with cameraFile,
     * and a returned file is kept in scrolFile. Code 4 with RESULT_OK and a non-empty scrolFile
     * uploads that file as the family background.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 4) {
            ULog.d("", "");
            File tempFile = CameraUtil.onActivityResult(requestCode, resultCode, data, cameraFile, this);
            if (tempFile != null) {
                scrolFile = tempFile;
            }
        } else {
            if (scrolFile != null && scrolFile.length() > 0 && resultCode == Activity.RESULT_OK) {
                ULog.d("=====TexstscrolFile.getPath()", scrolFile.getPath());
                // The upload goes through a clone of mClub with upLocalFamilyZoneBg set. On
                // success, the old home image is evicted from the caches and the local file is
                // shown at once.
                Club club = (Club) mClub.clone();
                club.upLocalFamilyZoneBg = scrolFile.getPath();
                club.editClub();
                club.setListener(new SimpleRequestListener() {
                    @Override
                    public void onRequestFinished(RequestObj robj) {
                        super.onRequestFinished(robj);
                        ImageUtil.removeImageCacheFromMemoryDisk(mClub.familyhomeimg_path_m);
                        ImageLoaderUtil.getInstance().displayImage("file://" + scrolFile.getPath(), family_honme_bg);
                        mClub.uploadImg = null;
                        mClub.upLocalFamilyZoneBg = null;
                    }

                    @Override
                    public void onRequestFailed(RequestObj robj) {
                        KShareUtil.showToastJsonStatus(getActivity(), robj);
                    }
                });
            }
        }
    }

    /**
     * Item 0 opens the system picture picker and item 1 opens the camera; both return through
     * onActivityResult.
     */
    public void createUploadDialog() {
        MMAlert.showAlertListView(getActivity(), getString(R.string.alert_upload_pic),
                getResources().getStringArray(R.array.alert_upload_pic_item), null, true, new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0:
                                CameraUtil.gotoSysPic(MyFarmilyFragment.this);
                                break;
                            case 1:
                                selectCameraPic();
                                break;
                        }
                    }

                });
    }

    /**
     * Keeps the file the camera will write to, which onActivityResult later passes to CameraUtil.
     */
    public void selectCameraPic() {
        cameraFile = CameraUtil.gotoSysCamera(this);
    }

}
