package cn.symetix.gallavia.player.list;
import android.content.Intent;
import android.os.Handler;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import cn.gallavia.blackbeauty.base.ui.BaseFragment;
import cn.gallavia.blackbeauty.main.jingxuan2.IJX2BaseFragment;
import cn.gallavia.blackbeauty.main.jingxuan2.JX2PopupObject;
import cn.gallavia.blackbeauty.player.comment.event.FirstCommentChanged;
import cn.gallavia.blackbeauty.player.comment.event.SecondCommentChanged;
import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.danmaku.DanMuAdapter;
import cn.symetix.gallavia.danmaku.SmoothLinearLayoutManger;
import cn.symetix.gallavia.danmaku.SpacingDecoration;
import cn.symetix.gallavia.event.GiftSendSuccEvent;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.widget.Workspace;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.DanMu;
import com.garretra.kshare.requestobjs.DanMuList;
import com.garretra.kshare.requestobjs.GiftDanMuList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.widget.OneLineLyricView;
import com.umeng.analytics.MobclickAgent;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import org.greenrobot.eventbus.EventBus;
import tv.danmaku.ijk.media.PlayerStateListener;

public class PlayerFragment2 extends BaseFragment implements View.OnClickListener, PlayerStateListener, JX2PopupObject.PopupListener, IJX2BaseFragment {
    private static final String TAG = PlayerFragment2.class.getCanonicalName();
    private GiftDanMuList giftDanMuList;
    private DanMuList danMuList;
    private DanMuAdapter danMuAdapter;

    public ImageView follow_btn;
    private View mHeadView_2;
    private UserRelationship userRelationship_2;

    private LttPlayer3 player;
    private SendGiftBottomDialog sendGiftBottomDialog;
    private Workspace workspace;

    public PlayerListAdapter adapter = null;
    public PlayerViewHolder pvh = null;
    public WeiBo weibo;
    public WeiBo orig_weibo = null;
    private String commenttid;
    private boolean launchByNotifaction;

    private boolean isRecovered = false;

    private long period = 1000L;
    private long mTotalListen = 0L;
    private boolean uploadingTimeing = false;
    boolean is_stop = false;

    /**
     * The system recreates a fragment through this no-argument constructor, so this path marks the
     * instance as recovered; weibo, pvh, adapter and commenttid stay null here.
     */
    public PlayerFragment2() {
        isRecovered = true;
    }

    /**
     * launchByNotifaction is unboxed on assignment, so passing null throws a NullPointerException.
     */
    public PlayerFragment2(PlayerViewHolder pvh, PlayerListAdapter adapter, WeiBo weibo, String commenttid,
                           Boolean launchByNotifaction) {
        this.weibo = weibo;
        // orig_weibo starts as the same reference as weibo.
        this.orig_weibo = weibo;
        this.pvh = pvh;
        this.adapter = adapter;
        this.commenttid = commenttid;
        this.launchByNotifaction = launchByNotifaction;
    }

    WeiBo weiboshow = null;
    private SimpleRequestListener relationlistener = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj ret) {
            if (isActivityFinishing()) {
                return;
            }
            dissmissAttentionDialog();
            try {
                setFollowViewSize(mHeadView_2.findViewById(R.id.follow_btn), false);
                follow_btn.setVisibility(View.VISIBLE);
                // The button is made visible first and hidden only when the user is already
                // followed.
                if (((UserRelationship) ret).isFollow) {
                    follow_btn.setVisibility(View.GONE);
                    if (ret.getAPIKey() == APIKey.APIKey_UserRelationship_SetFollow) {
                        MobclickAgent.onEvent(getActivity(), "FocusSuccessedInPlayer");
                    }
                } else {
                    follow_btn.setImageResource(R.drawable.icon_status_unfollowed2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRequestFailed(RequestObj ret) {
            dissmissAttentionDialog();
            // Errnos -1000 and 109 close the dialog without showing a toast.
            if (ret.getErrno() != -1000 && ret.getErrno() != 109) {
                ToastUtils.show(getActivity(), ContextError.getErrorString(ret.getErrno(), ret.getErrObj()));
            }
        }
    };

    private SimpleRequestListener relationlistener_2 = new SimpleRequestListener() {

        @Override
        public void onRequestFinished(RequestObj ret) {
            if (isActivityFinishing()) {
                return;
            }
            dissmissAttentionDialog();
            try {
                setFollowViewSize(mHeadView_2.findViewById(R.id.follow_btn_2), false);
                // Only subscribe or unsubscribe requests pass true as the third flag; every other
                // relation request passes false.
                if (ret.getAPIKey() == APIKey.APIKey_USER_SUBSCRIBE
                        || ret.getAPIKey() == APIKey.APIKey_USER_UNSUBSCRIBE)
                    switchWarnState(userRelationship_2.isFollow, userRelationship_2.subscribing, true, false);
                else
                    switchWarnState(userRelationship_2.isFollow, userRelationship_2.subscribing, false, false);
                if (((UserRelationship) ret).isFollow) {
                    if (ret.getAPIKey() == APIKey.APIKey_UserRelationship_SetFollow) {
                        MobclickAgent.onEvent(getActivity(), "FocusSuccessedInPlayer");
                        // The subscription hint appears only after a successful follow request,
                        // not after a status lookup.
                        showPopupwindowForSubscrib("开启动态提醒，上麦、发歌不错过",mHeadView_2.findViewById(R.id.follow_btn_2),2500);
                    }
                } else {
                    ((TextView) mHeadView_2.findViewById(R.id.follow_btn_2)).setText("关注");
                    setFollowViewSize(mHeadView_2.findViewById(R.id.follow_btn_2), true);
                    mHeadView_2.findViewById(R.id.follow_btn_2)
                            .setBackgroundResource(R.drawable.bb_text_button_accent_bg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRequestFailed(RequestObj ret) {
            dissmissAttentionDialog();
            // Errnos -1000 and 109 close the dialog without showing a toast.
            if (ret.getErrno() != -1000 && ret.getErrno() != 109) {
                ToastUtils.show(getActivity(), ContextError.getErrorString(ret.getErrno(), ret.getErrObj()));
            }
        }
    };

    /**
     * Defaults for the three rank icons; initResIcon replaces each one with the theme attribute at
     * the same index in icon_resAttr.
     */
    private int[] icon_xunzhang = new int[] { R.drawable.bb_rank_small_1_icon, R.drawable.bb_rank_small_2_icon,
            R.drawable.bb_rank_small_3_icon };

    private int[] icon_resAttr = new int[] { R.attr.icon_rank_one, R.attr.icon_rank_two, R.attr.icon_rank_three };

    private SimpleRequestListener superFanslistener = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj ret) {
            try {
                adapteFansList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A failed request still rebuilds the fans list from whatever data is present.
        @Override
        public void onRequestFailed(RequestObj ret) {
            super.onRequestFailed(ret);

            adapteFansList();
        }
    };

    private SimpleRequestListener favorite = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj ret) {
            if (isActivityFinishing()) {
                return;
            }
            setFavoriteState();
            // After a favorite change, other weibo lists are asked to refresh through this
            // broadcast.
            KShareApplication.getInstance().sendBroadcast(new Intent("BROADCAST_REFRESH_WEIBO_LIST"));
        }
    };

    private OneLineLyricView.SeekToCallback mSeekToCallback = new OneLineLyricView.SeekToCallback() {

        @Override
        public void seekTo(int time) {
            // Seeking from the lyric view does nothing until a player is attached.
            if (player != null) {
                player.seekTo(time, true);
            }
        }
    };

    private void initResIcon() {
        // Bounded by the shorter array; without a context each slot keeps its default drawable.
        for (int i = 0; i < icon_xunzhang.length && i < icon_resAttr.length; i++) {
            if (getContext() != null) {
                icon_xunzhang[i] = AttrsUtils.getValueOfResourceIdAttr(getContext(), icon_resAttr[i], icon_xunzhang[i]);
            }
        }
    }

    private Runnable dismissViewTask = () -> {
        dismissView();
    };

    boolean isBegin = false;

    public void setWorkspace(Workspace workspace) {
        this.workspace = workspace;
    }

    /**
     * Treats a detached fragment as finishing, so callbacks that arrive after detach do nothing.
     */
    private boolean isActivityFinishing() {
        if (getActivity() == null) {
            return true;
        }
        if (getContext() == null) {
            return true;
        }
        if (getActivity().isFinishing()) {
            return true;
        }
        return false;
    }

    int defaultInputHolderHeight = UIUtil.getInstance().dp2px(51);

    private SimpleRequestListener listen = new SimpleRequestListener() {

        @Override
        public void onRequestStarted(RequestObj ret) {
            super.onRequestStarted(ret);
        }

        @Override
        public void onRequestFinished(RequestObj ret) {
            super.onRequestFinished(ret);
            if (isActivityFinishing()) {
                return;
            }
            switch (ret.getAPIKey()) {
                case APIKey_Weibo_Reply:
                    MobclickAgent.onEvent(getActivity(), "ReplySuccessedInPlayer");
                    Toaster.showLong(getActivity(), "评论成功");
                    // Runs 500 ms later, so the activity is checked again because it may have
                    // finished during the delay.
                    new Handler().postDelayed(() -> {
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }
                            showWeiBoInfo();
                            // Identity check: a reply to the shown weibo itself raises a
                            // first-level comment change, and any other reply request raises a
                            // second-level change.
                            if (ret == weibo) {
                                EventBus.getDefault().post(new FirstCommentChanged(weibo.commentTid));
                            } else {
                                // This local shadows the weibo field for the rest of the block.
                                WeiBo weibo = (WeiBo) ret;
                                // ptid stays 0 when it is null or not numeric, so the reply's own
                                // tid is used; for example ptid "123" posts "123", while "0" or ""
                                // posts tid.
                                int ptid = 0;
                                try {
                                    ptid = Integer.parseInt(weibo.ptid);
                                } catch (Exception e) {
                                }
                                String tid = ptid > 0 ? weibo.ptid :
                                        weibo.tid;
                                EventBus.getDefault().post(new SecondCommentChanged(tid));
                            }
                    }, 500);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRequestFailed(RequestObj ret) {

            // Errno 21 is dropped silently, before any per-request handling.
            if (ret.getErrno() == 21) {
                return;
            }

            switch (ret.getAPIKey()) {
                case APIKey_Weibo_Reply:
                    // Errno 643 shows the server's own message in a dialog instead of a toast.
                    if (ret.getErrno() == 643) {
                        SimpleDialogFragment.createBuilder(getActivity(), getChildFragmentManager())
                                .setMessage(ret.getErrObj().mErrorMsg).setPositiveButtonText(R.string.knowed).show();
                    } else {
                        Toaster.showLong(getActivity(), ContextError.getErrorString(ret.getErrno(), ret.getErrObj()));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private Runnable danMuRunnable = new Runnable() {
        @Override
        public void run() {
            // Danmaku disabled on the shown weibo stops the run before any list work.
            if (weiboshow != null && weiboshow.enableDanMu == 0) {
                return;
            }
            // An empty danmaku list leaves the adapter and the recycler view untouched.
            if (danMuList.danMuList.size() > 0) {
                // The adapter data is cleared before the activity checks, so an early return
                // leaves it empty.
                danMuAdapter.getDataList().clear();

                if (getActivity() == null)
                    return;
                if (getActivity().isFinishing())
                    return;
                TextView tmpTv = new TextView(getActivity());
                TextPaint paint = tmpTv.getPaint();
                // Only the first danmaku is measured; if it is wider than the screen minus 136dp,
                // the wider leading placeholder type is used. For example, a 1080px screen at
                // density 3 gives a threshold of 1080 - 408 = 672px.
                int texitWidth = (int) paint.measureText(danMuList.danMuList.get(0).content);
                if (texitWidth > DisplayUtils.getDisplayWidth(getActivity()) - DisplayUtils.dip2px(getActivity(), 136)) {
                    for (int i = 0; i < 2; i++) {
                        DanMu holderDanMu = new DanMu();
                        holderDanMu.type = DanMu.DanMuType.DAN_MU_PLACE_HOLDER2;
                        danMuAdapter.getDataList().add(holderDanMu);
                    }
                } else {
                    for (int i = 0; i < 2; i++) {
                        DanMu holderDanMu = new DanMu();
                        holderDanMu.type = DanMu.DanMuType.DAN_MU_PLACE_HOLDER;
                        danMuAdapter.getDataList().add(holderDanMu);
                    }
                }

                // Adapter layout is 2 leading placeholders, then every danmaku, then 3 trailing
                // placeholders, so n items give n + 5 entries.
                for (int c = 0; c < danMuList.danMuList.size(); c++) {
                    danMuAdapter.getDataList().add(danMuList.danMuList.get(c));
                }
                for (int i = 0; i < 3; i++) {
                    DanMu holderDanMu = new DanMu();
                    holderDanMu.type = DanMu.DanMuType.DAN_MU_PLACE_HOLDER;
                    danMuAdapter.getDataList().add(holderDanMu);
                }

                if (getContext() == null) return;
                SmoothLinearLayoutManger smoothIntoManger = new SmoothLinearLayoutManger(getContext());
                smoothIntoManger.setSpeedSlow();

                if (PlayerFragment2.this.player != null) {
                    PlayerFragment2.this.player.getDanMuRecyclerView().setLayoutManager(smoothIntoManger);
                    PlayerFragment2.this.player.getDanMuRecyclerView()
                            .setTimeInterval(computeTimeInterval(danMuList.danMuList.size()));
                    PlayerFragment2.this.player.getDanMuRecyclerView().setPlayer(PlayerFragment2.this.player);
                    // Playback restarts from the first adapter entry each time the list is
                    // rebuilt.
                    PlayerFragment2.this.player.getDanMuRecyclerView().setCurrentPosition(0);
                    PlayerFragment2.this.player.getDanMuRecyclerView().setAdapter(danMuAdapter);
                    PlayerFragment2.this.player.getDanMuRecyclerView().addItemDecoration(
                            new SpacingDecoration(0, DisplayUtils.dip2px(getActivity(), 6), false));
                    // Scrolling starts only when both player flags allow it; otherwise the view is
                    // set up but stays idle.
                    if (PlayerFragment2.this.player.getNextInterStatus() && PlayerFragment2.this.player.danMuStatus()) {
                        PlayerFragment2.this.player.getDanMuRecyclerView().start();
                    }
                }
            }
        }
    };

    private Runnable giftDanMuRunnable = new Runnable() {

        @Override
        public void run() {
            // When player is null, the gift list is not handed over and nothing starts.
            if (PlayerFragment2.this.player != null) {
                PlayerFragment2.this.player.getGiftDanMuHandler().setGiftDanMuList(giftDanMuList);
                PlayerFragment2.this.player.getGiftDanMuHandler().setInterval(2500);
                PlayerFragment2.this.player.getGiftDanMuHandler().setCurrentPosition(0);
                // Follows the same start rule as text danmaku: both player flags must be true.
                if (PlayerFragment2.this.player.getNextInterStatus() && PlayerFragment2.this.player.danMuStatus()) {
                    PlayerFragment2.this.player.getGiftDanMuHandler().startGiftDanMu();
                }
            }
        }
    };

    private void showGiftDialog() {
        sendGiftBottomDialog = new SendGiftBottomDialog.Builder(getActivity()).setFrom(SendGiftBottomDialog.FROM.PLAYER)
                .setGift(getGiftObj(weibo))
                .setTheme(ThemeUtils.getInstance().isLightTheme() ? SendGiftBottomDialog.Theme.WHITE : SendGiftBottomDialog.Theme.BLACK).setTid(weibo.tid).setUserCache(false)
                .setOnGiftSendSuccessListener(new SendGiftBottomDialog.OnGiftSendSuccessListener() {

                    @Override
                    public void sendGiftSuccess(boolean showTextView) {
                        // On a successful send, the super-fans ranking is refreshed and other
                        // listeners are notified through the event bus.
                        refeshSuperGiftFans();
                        EventBus.getDefault().post(new GiftSendSuccEvent());
                    }
                }).build();
        sendGiftBottomDialog.show();
    }
}
