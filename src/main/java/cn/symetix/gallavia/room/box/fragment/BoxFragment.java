/*
 * Runs a box gift game inside the live room: viewers feed an entry gift toward a target count, a
 * progress bar and rate text track this, and once the game closes the view switches to a result
 * page chosen for the current account. Callers supply LiveGame.DataBox through update or
 * calcPage(DataBox). onViewCreated then builds the game page, picks the first page, prepares the
 * Lottie box and registers a receiver that refreshes the rate text. When the game ends, gameOver
 * fades out the game panel, plays a full or empty box animation and only then switches pages,
 * while LiveRoomActivity supplies the gift dialog and the primary mic user.
 */
package cn.symetix.gallavia.room.box.fragment;

import android.animation.Animator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.BaseFragment;
import cn.symetix.gallavia.room.agora.bean.RoomUserStatus;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomActivity;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.sp.GiftSp;
import cn.symetix.gallavia.utils.sp.ISp;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieImageAsset;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.BoxSet;
import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import java.util.Arrays;
import java.util.List;

public class BoxFragment extends BaseFragment {

    /**
     * Maximum of the progress bar: progress is kept in thousandths of the bar width, so the
     * reserved label area can be expressed as a fraction of it.
     */
    public static final int SCALE = 1000;
    private static final String BOX_ANIM_FULL = "lottie/boxgame/full.json";
    private static final String BOX_ANIM_EMTPY = "lottie/boxgame/empty.json";

    @BindView(R.id.btn_sendgift)
    public Button btn_sendgift; //送礼物按钮

    /**
     * Opens the winners list web page from any of the three result views, signing the result URL
     * first; it reads boxData, so data must already be supplied.
     */
    @OnClick({R.id.tv_result_prize, R.id.iv_result_prize, R.id.tv_take_prize})
    public void goPrizePage(View v) {
        SimpleWebView.launch(getContext(), new SimpleWebView.SimpleWebViewParams().title("中奖名单").url(UIUtils.addSigToUrl(boxData.resulturl)));
    }
     @BindView(R.id.ll_giftrank)
     public View ll_giftrank; //礼物排行
    @BindView(R.id.iv_close)
    public ImageView iv_close; //关闭按钮

    @BindView(R.id.iv_small_gift)
    public ImageView iv_small_gift;
    @BindView(R.id.iv_spacial_gift)
    public ImageView iv_spacial_gift; //全区大奖礼物图像
    @BindView(R.id.ll_special)
    public LinearLayout ll_special; //全区大奖根布局

    @BindView(R.id.iv_prize_gift)
    public ImageView iv_prize_gift; //中奖礼物图像
    @BindView(R.id.iv_entry_gift)
    public ImageView iv_entry_gift; //投喂礼物图像
    @BindView(R.id.tv_progress)
    public TextView tv_progress; //投喂进度
    @BindView(R.id.pb)
    public ProgressBar pb; //进度条
    @BindView(R.id.tv_desc)
    public TextView tv_desc; //游戏描述
    @BindView(R.id.tv_rate)
    public TextView tv_rate; //投喂礼物对应倍率
    /**
     * Shows the number of prizes, formatted once in initGamePage.
     */
    @BindView(R.id.tv_prize_gift_count)
    public TextView tv_prize_gift_count;

    //结果区域
    @BindView(R.id.iv_result_prize)
    public ImageView iv_result_prize; //中奖礼物图像
    @BindView(R.id.tv_result_prize)
    public TextView tv_result_prize;

    @BindView(R.id.fl_prize_info)
    public View fl_prize_info;
    @BindView(R.id.rl_game_info)
    public View rl_game_info;
    @BindView(R.id.rl_result_prize)
    public View rl_result_prize;
    @BindView(R.id.rl_result_zhubo)
    public View rl_result_zhubo;
    @BindView(R.id.rl_result_text)
    public View rl_result_text;
    @BindView(R.id.tv_result_text)
    public TextView tv_result_text;

    /**
     * Screens the fragment can show: the running game, then end states for the anchor, the grand
     * prize winner, an ordinary winner and two no-prize cases. Declaration order also drives the
     * debug page cycle.
     */
    public enum PAGE {
        GAME(),
        RESULT_ZHUBO(),
        RESULT_SPECIAL_PRIZE(),
        RESULT_PRIZE(),
        RESULT_NO(),
        RESULT_NO_TAKE_PART_IN()
    }

    @BindView(R.id.iv_box_anim)
    public LottieAnimationView iv_box_anim;
    /**
     * Game state for this view; it stays null until update or calcPage(DataBox) sets it, and every
     * page and progress method reads it.
     */
    private LiveGame.DataBox boxData;
    /**
     * Animator bound to the progress bar in initGamePage; updateProgress relies on it already
     * existing.
     */
    private AnimatorHelper pbHelper;

    /**
     * Stores the data in the arguments bundle under "boxData" and builds the fragment through
     * Fragment.instantiate with the application context. The view code itself works from the
     * boxData field, which update or calcPage(DataBox) fills.
     */
    public static BoxFragment getInstance(LiveGame.DataBox boxData) {
        Bundle args = new Bundle();
        args.putSerializable("boxData", boxData);
        return (BoxFragment)Fragment.instantiate(KShareApplication.getInstance(), BoxFragment.class.getName(), args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the container's layout params are not applied to the
        // root; ButterKnife then binds every annotated view and click handler.
        View inflate = inflater.inflate(R.layout.frag_box_gift_game, null);
        ButterKnife.bind(this, inflate);
        return inflate;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Without data nothing is set up, not even the receiver. initGamePage has to come before
        // anything that reaches updateProgress, because it creates pbHelper.
        if(boxData != null) {
            initGamePage();
            switchPage();
            initLottie();
            registReceiver();
        }
    }

    /**
     * Any broadcast with the rate-update action recomputes the send button label and rate text
     * from the stored rate, so the UI follows rate changes made elsewhere.
     */
    private BroadcastReceiver boxRateReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            updateRateTextAndSendBtn();
        }
    };

    /**
     * Tracks registration so unRegistReceiver never unregisters a receiver that was not
     * registered, which the platform rejects with an IllegalArgumentException.
     */
    private boolean receiverRegistered;

    /**
     * Registers on the activity, so the receiver lives until onDestroy unregisters it; a detached
     * fragment registers nothing.
     */
    private void registReceiver() {
        if(getActivity() != null) {
            getActivity().registerReceiver(boxRateReceiver, new IntentFilter("BROADCAST_BOX_GAME_RATE_UPDATE"));
            receiverRegistered = true;
        }
    }

    private void unRegistReceiver() {
        if(receiverRegistered && getActivity() != null) {
            getActivity().unregisterReceiver(boxRateReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Opens the room's gift dialog preset for this game: the Normal tab, the primary mic user as
     * recipient and the current mic list. If locate finds the entry gift in that tab, the dialog
     * opens normally; otherwise show receives the entry gift directly. Nothing happens without an
     * entry gift, a LiveRoomActivity host or a dialog.
     */
    public void showGiftDialog() {
        if(boxData != null && !TextUtils.isEmpty(boxData.entrygift)) {
            if(getActivity() != null && getActivity() instanceof LiveRoomActivity) {
                LiveRoomActivity liveRoomActivity = (LiveRoomActivity) getActivity();
                SendGiftBottomDialog dialog = liveRoomActivity.getGiftDialog();
                if (dialog != null) {
                    dialog.switchTab(SendGiftBottomDialog.TabType.Normal);
                    LiveObject primaryUser = liveRoomActivity.findLiveObj(LiveObjectController.LiveObjectIndex.Primary);
                    dialog.setToUser2(primaryUser == null ? null : primaryUser.getUser());
                    boolean locate = dialog.locate(SendGiftBottomDialog.TabType.Normal, boxData.entrygift);
                    if (liveRoomActivity.getSimpleLiveRoomFragment() != null) {
                        List<RoomUserStatus> list = liveRoomActivity.getSimpleLiveRoomFragment().getGiftDialogMicList();
                        dialog.setRoomUpMicUserList(list);
                    }
                    if(locate){
                        dialog.show();
                    }else {
                        dialog.show(boxData.entrygift);
                    }
                }
            }
        }
    }

    /**
     * The cast is unchecked, so the host must be a LiveRoomActivity; a null activity or a missing
     * dialog just skips the refresh.
     */
    public void refreshGiftDialog() {
        LiveRoomActivity liveRoomActivity = (LiveRoomActivity) getActivity();
        if(liveRoomActivity != null){
            SendGiftBottomDialog dialog = liveRoomActivity.getGiftDialog();
            if(dialog != null){
                dialog.refresh();
            }
        }
    }

    /**
     * Sends a stop request for this room's game. The send button, disabled in onClick, is
     * re-enabled only on failure, so after a successful stop it stays disabled. Success also
     * broadcasts a gift dialog refresh while the activity is still alive.
     */
    public void stopGame() {
        BoxSet boxSet = new BoxSet();
        boxSet.rid = boxData.rid;
        boxSet.stop();
        boxSet.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj rObj) {
                Toaster.showShortToast("游戏已终止");
                if(getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().sendBroadcast(new Intent("BROADCAST_GIFT_DIALOG_REFRESH"));//刷新礼物弹窗
                }
            }
            @Override
            public void onRequestFailed(RequestObj rObj) {
                KShareUtil.showToastJsonStatus(KShareApplication.getInstance(), rObj);
                btn_sendgift.setEnabled(true);
            }
        });
    }

    private void initLottie() {
        // Lottie asks this delegate for each image asset. The bitmap bytes come from the asset
        // file name: everything from the first comma onward is Base64-decoded. A name without a
        // comma makes indexOf return -1, and substring then throws.
        iv_box_anim.setImageAssetDelegate((LottieImageAsset asset) -> {
            // 图片以 base64 数据的形式保存在文件名中
            String fileName = asset.getFileName();
            String substring = fileName.substring(fileName.indexOf(","));
            byte[] decode = Base64.decode(substring, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decode, 0, decode.length);
        });
        iv_box_anim.setImageAssetsFolder("null");
        iv_box_anim.setAnimation(BOX_ANIM_FULL);
        // Plays once, so the end listener added in playBoxAnim fires and the result page can
        // follow.
        iv_box_anim.loop(false);
    }

    private void initGamePage() {
        // A 300 ms animator for the progress bar, reused by every updateProgress call.
        pbHelper = AnimatorHelper.obtain(pb, 300);

        // Clearing the backgrounds leaves only the images Glide loads below.
        iv_entry_gift.setBackgroundResource(0);
        iv_prize_gift.setBackgroundResource(0);
        iv_spacial_gift.setBackgroundResource(0);
        iv_small_gift.setBackgroundResource(0);

        // The grand prize block appears only when the game carries a positive grand prize amount.
        if(boxData.grandmoney > 0) {
            ll_special.setVisibility(View.VISIBLE);
            // Glide needs a context; when the fragment is detached the icons are simply not
            // loaded.
            if(getContext() != null) {
                GlideApp.with(getContext())
                        .load(boxData.grandicon)
                        .into(iv_spacial_gift);
            }
        } else {
            ll_special.setVisibility(View.GONE);
        }

        if(getContext() != null) {
            GlideApp.with(getContext())
                    .load(boxData.prizeicon)
                    .into(iv_prize_gift);
            GlideApp.with(getContext())
                    .load(boxData.entryicon)
                    .into(iv_entry_gift);
        }

        tv_desc.setText(String.format(getString(R.string.box_game_prize_progress_text), boxData.giftcount));
        tv_prize_gift_count.setText(String.format(getString(R.string.box_game_prize_count), boxData.prizecount));


        // remainPercent must be measured before updateProgress maps the count onto the bar.
        initRemainProgress();
        updateProgress();
    }

    /**
     * Fraction of the bar reserved at its start for the progress label, so even a count of zero
     * shows a filled segment wide enough for the text.
     */
    private float remainPercent;
    private void initRemainProgress() {
        // Width of the widest starting label "0/total" plus 26dp padding, divided by the bar width
        // taken as screen width minus 64dp. Example at density 2: a 78px label plus 52px padding
        // on a 1080px screen with 128px margins gives 130/952 ≈ 0.137.
        float remainWidth = tv_progress.getPaint().measureText("0/"+boxData.giftcount)+ UIUtil.getInstance().dp2px(26);
        float progressWidth = UIUtil.getInstance().getmScreenWidth() - UIUtil.getInstance().dp2px(64);
        remainPercent = remainWidth/progressWidth;
        pb.setMax(SCALE);
        ULog.out("progress.remainWidth="+remainWidth+",progressWidth="+progressWidth+",remainPercent="+remainPercent);
    }

    /**
     * Maps the count onto the part of the bar after the reserved fraction, in thousandths.
     * Example: with remainPercent 0.2, curr 5 and total 10, valid is 0.8, v is 0.4 and p is
     * (0.2+0.4)*1000 = 600. curr 0 gives 200 and curr equal to total gives 1000. A total of zero
     * yields NaN or infinity in float, which the int cast turns into 0 or Integer.MAX_VALUE.
     */
    private int calcProgress(int curr, int total) {
        float valid = 1-remainPercent;
        float v = curr*1.0f/total*valid;
        int p = (int) ((remainPercent+v)*SCALE);
        ULog.out("progress.p="+p+",curr="+curr+",total="+total);
        return p;
    }

    /**
     * Skips work when the activity is gone or there is no data. A running animation is cancelled
     * first, so the new one starts from the bar's current value and only one animator drives the
     * property.
     */
    public void updateProgress() {
        if(getActivity() == null || getActivity().isFinishing()) return;
        if(boxData == null) return;
        tv_progress.setText(String.format(getString(R.string.box_game_prize_progress), boxData.count, boxData.giftcount));
        int newProgress = calcProgress(boxData.count, boxData.giftcount);
        if (pbHelper.isRunning()) {
            pbHelper.cancel();
        }
        pbHelper.updateProp(new AnimatorHelper.PropHolder("progress", pb.getProgress(), newProgress));
    }

    /**
     * Runs when the game ends. It sets progress to its final value, decides the page and loads the
     * matching box animation. It then chains the fade-out, the box animation and the page switch,
     * so each step starts when the previous one ends. The gift dialog refresh happens immediately,
     * not at the end of the chain.
     */
    public void gameOver() {
        if(boxData == null) return;
        updateProgress();
        PAGE page = calcPage();
        if(page != null) {
            //切换盒子动画
            switch (page) {
                // Winning outcomes and the anchor's view show the full box; the two no-prize
                // outcomes and GAME fall through to the empty box.
                case RESULT_SPECIAL_PRIZE:
                case RESULT_PRIZE:
                case RESULT_ZHUBO:
                    iv_box_anim.setAnimation(BOX_ANIM_FULL);
                    break;
                default:
                    iv_box_anim.setAnimation(BOX_ANIM_EMTPY);
                    break;
            }
            //当前游戏界面淡出
            fadeOutGamePage(() -> playBoxAnim(() -> switchPage(page)));
            //礼物弹窗刷新
            refreshGiftDialog();
        }
    }

    //宝箱动画结束，切换到中奖等页面
    // 主播: 全部中奖 主播
    // 中奖用户: 状态已结束，有中奖 普奖
    // 特殊奖: 状态已结束，有特殊奖 特殊奖
    // 未中奖用户: 状态已结束，无中奖 无资格参与 无中奖
    private boolean isPrize() {
        // Compares the account uid with each winner, ignoring case; a null or empty winner list
        // means no prize.
        List<User> prizeUsers = boxData.prizeUsers;
        if(prizeUsers == null || prizeUsers.size() == 0 ) return false;
        for(User user : prizeUsers) {
            if(Session.getCurrentAccount().uid.equalsIgnoreCase(user.mUid)){
                return true;
            }
        }
        return false;
    }

    private boolean isGrandPrize() {
        // Case-insensitive like isPrize, whereas isAuthor compares the anchor id exactly.
        return (boxData.grandUser != null && Session.getCurrentAccount().uid.equalsIgnoreCase(boxData.grandUser.mUid));
    }

    private boolean isAuthor() {
        return Session.getCurrentAccount().uid.equals(boxData.anchor);
    }

    /**
     * Checks whoever holds the primary mic, not the current account: the result is true only when
     * that user is the game's anchor. A non-LiveRoomActivity host or an empty primary slot gives
     * false.
     */
    private boolean primaryIsAuthor() {
        boolean ret = false;
        if(getActivity() != null && getActivity() instanceof LiveRoomActivity) {
            LiveRoomActivity liveRoomActivity = (LiveRoomActivity) getActivity();
            LiveObject primaryLiveObject = liveRoomActivity.findLiveObj(LiveObjectController.LiveObjectIndex.Primary);
            User primaryUser = primaryLiveObject == null ? null : primaryLiveObject.getUser();
            if(primaryUser != null && boxData.anchor.equals(primaryUser.mUid)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Replaces the stored data before computing the page, so the page reflects the new data, which
     * then stays stored.
     */
    public PAGE calcPage(LiveGame.DataBox boxData) {
        this.boxData = boxData;
        return calcPage();
    }

    /**
     * Any status other than CLOSE gives GAME. After close the priority is anchor, grand prize,
     * ordinary prize, then no prize, and the two prize branches also load the matching icon into
     * the result image. take_part_in is true when a participant list exists and lacks the current
     * uid, giving RESULT_NO_TAKE_PART_IN; a missing list, or one containing the uid, gives
     * RESULT_NO.
     */
    private PAGE calcPage() {
        PAGE page = null;
        if(boxData == null) return null;
        if(boxData.status != LiveGame.Data.STATUS.CLOSE) {
            page = PAGE.GAME;
        } else { //游戏结束
            boolean zhubo = isAuthor();
            boolean prize = isPrize();
            boolean specialprize = isGrandPrize();
            boolean take_part_in = (boxData.participantIds != null && !boxData.participantIds.contains(Session.getCurrentAccount().uid));
            if(zhubo) {
                page = PAGE.RESULT_ZHUBO;
            } else if(specialprize) {
                if(getContext() != null) GlideApp.with(getContext())
                        .load(boxData.grandicon)
                        .into(iv_result_prize);
                page = PAGE.RESULT_SPECIAL_PRIZE;
            } else if(prize) {
                if(getContext() != null) GlideApp.with(getContext())
                        .load(boxData.prizeicon)
                        .into(iv_result_prize);
                page = PAGE.RESULT_PRIZE;
            } else { //没有任何中奖
                if (!take_part_in) {
                    page = PAGE.RESULT_NO;
                } else {
                    page = PAGE.RESULT_NO_TAKE_PART_IN;
                }
            }
        }
        return page;
    }

    /**
     * Last page shown; it is used only for logging and the debug page cycle.
     */
    private PAGE currPage;
    /**
     * Does nothing when there is no data, since calcPage then returns null.
     */
    private void switchPage() {
        PAGE page = calcPage();
        if(page != null) {
            switchPage(page);
        }
    }

    /**
     * Every result page hides the game panel and box animation, shows fl_prize_info, and makes one
     * of three result sub-layouts visible: anchor, prize or text. GAME does the reverse and
     * refreshes the send button label, leaving the result sub-layouts as they were.
     */
    private void switchPage(PAGE page) {
        switch (page) {
            case RESULT_NO :
                rl_game_info.setVisibility(View.GONE);
                fl_prize_info.setVisibility(View.VISIBLE);
                iv_box_anim.setVisibility(View.GONE);

                rl_result_zhubo.setVisibility(View.GONE);
                rl_result_prize.setVisibility(View.GONE);
                rl_result_text.setVisibility(View.VISIBLE);
                tv_result_text.setText(R.string.box_game_result_text_no);
                break;
            case RESULT_SPECIAL_PRIZE :
                rl_game_info.setVisibility(View.GONE);
                fl_prize_info.setVisibility(View.VISIBLE);
                iv_box_anim.setVisibility(View.GONE);

                rl_result_zhubo.setVisibility(View.GONE);
                rl_result_prize.setVisibility(View.VISIBLE);
                rl_result_text.setVisibility(View.GONE);

                tv_result_prize.setText(R.string.box_game_result_special_prize);
                break;
            case RESULT_PRIZE :
                rl_game_info.setVisibility(View.GONE);
                fl_prize_info.setVisibility(View.VISIBLE);
                iv_box_anim.setVisibility(View.GONE);

                rl_result_zhubo.setVisibility(View.GONE);
                rl_result_prize.setVisibility(View.VISIBLE);
                rl_result_text.setVisibility(View.GONE);

                tv_result_prize.setText(R.string.box_game_result_prize);
                break;
            case RESULT_ZHUBO :
                rl_game_info.setVisibility(View.GONE);
                fl_prize_info.setVisibility(View.VISIBLE);
                iv_box_anim.setVisibility(View.GONE);

                rl_result_zhubo.setVisibility(View.VISIBLE);
                rl_result_prize.setVisibility(View.GONE);
                rl_result_text.setVisibility(View.GONE);
                break;
            case GAME :
                rl_game_info.setVisibility(View.VISIBLE);
                fl_prize_info.setVisibility(View.GONE);
                iv_box_anim.setVisibility(View.VISIBLE);
                updateRateTextAndSendBtn();
                break;
            case RESULT_NO_TAKE_PART_IN :
                rl_game_info.setVisibility(View.GONE);
                fl_prize_info.setVisibility(View.VISIBLE);
                iv_box_anim.setVisibility(View.GONE);

                rl_result_zhubo.setVisibility(View.GONE);
                rl_result_prize.setVisibility(View.GONE);
                rl_result_text.setVisibility(View.VISIBLE);
                tv_result_text.setText(R.string.box_game_result_text_no_takepartin);
                break;
            default: break;
        }
        ULog.out("switchPage:currPage="+currPage+",page="+page);
        currPage = page;
    }

    /**
     * Forces the panel visible, animates its alpha from its current value to 0 over 300 ms, then
     * hides it and runs the callback.
     */
    private void fadeOutGamePage(final Runnable animEndRun){
        rl_game_info.setVisibility(View.VISIBLE);
        AnimatorHelper.obtain(rl_game_info, 300).setAnimatorListener(new AnimatorHelper.SimpleAnimatorListener(){
            @Override
            public void onAnimationEnd(Animator anim) {
                ULog.out("fadeOutGamePage.end");
                rl_game_info.setVisibility(View.GONE);
                if(animEndRun != null) {
                    animEndRun.run();
                }
            }
        }).updateProp(new AnimatorHelper.PropHolder("alpha", rl_game_info.getAlpha(), 0f));
    }

    /**
     * Starts the box animation and runs the callback when it ends; because looping is off, the end
     * event arrives once per play.
     */
    private void playBoxAnim(final Runnable animEndRun){
        iv_box_anim.playAnimation();
        iv_box_anim.addAnimatorListener(new AnimatorHelper.SimpleAnimatorListener(){
            @Override
            public void onAnimationEnd(Animator anim) {
                ULog.out("playBoxAnim.end");
                if(animEndRun != null) {
                    animEndRun.run();
                }
            }
        });
    }

    //发礼物按钮和爆率更新
    private void updateRateTextAndSendBtn() {
        // The anchor always sees the stop label and no rate. Others read the rate stored for this
        // game id: 0 means they have not joined, so the join label shows. Any other value shows
        // the add-rate label together with the rate.
        if(isAuthor()) {
            btn_sendgift.setText(R.string.box_game_stop);
            tv_rate.setText("");
        } else {
            GiftSp sp = ISp.BaseSp.getSp(getContext(), GiftSp.class);
            int rate = sp.getBoxRate(boxData.gameid);
            if(rate == 0) {
                btn_sendgift.setText(R.string.box_game_join);
                tv_rate.setText("");
            } else {
                btn_sendgift.setText(R.string.box_game_addrate);
                tv_rate.setText(String.format(getString(R.string.box_game_rate), rate));
            }
        }
    }


    @OnClick({R.id.iv_close, R.id.room_kongbai_layout, R.id.ll_giftrank,
            R.id.btn_sendgift, R.id.btn_taskwidget})
    public void onClick(View v) {
        // Close and the blank area both pop this fragment. For the anchor the send button acts as
        // a stop control: it is disabled while the confirmation is open, and cancelling or
        // dismissing re-enables it. Others can open the gift dialog only while the anchor holds
        // the primary mic.
        switch (v.getId()) {
            case R.id.iv_close:
            case R.id.room_kongbai_layout:
                KShareUtil.pop(this, getFragmentManager());
                break;
            case R.id.ll_giftrank:
                // Opens the gift ranking page from the signed odds URL with a transparent title
                // bar.
                SimpleWebView.launch(getContext(), new SimpleWebView.SimpleWebViewParams().title("礼物榜单").url(UIUtils.addSigToUrl(boxData.oddsurl)).titleTransparent(true));
                break;
            case R.id.btn_sendgift:
                if(isAuthor()){
                    btn_sendgift.setEnabled(false);
                    showAlert(R.string.tip, R.string.box_game_stop_alert, R.string.ok, R.string.cancel, this::stopGame, ()->btn_sendgift.setEnabled(true));
                } else {
                    //主播在主麦上时才能送礼物
                    if(primaryIsAuthor()) {
                        showGiftDialog();
                    } else {
                        Toaster.showShortToast(getString(R.string.box_game_author_downmic));
                    }
                }
                break;
        }
    }

    /**
     * Only stores the data; nothing is redrawn here, so the view changes only when updateProgress,
     * gameOver or a page switch runs.
     */
    public void update(LiveGame.DataBox boxData) {
        this.boxData = boxData;
    }

    public LiveGame.DataBox getBoxData() {
        return boxData;
    }

    /**
     * Pops itself and returns true, so the back press is consumed here.
     */
    @Override
    public boolean onBackPressed() {
        KShareUtil.pop(this, getFragmentManager());
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters after the base class teardown; the flag makes this a no-op when
        // onViewCreated never registered.
        unRegistReceiver();
    }

    /**
     * Shows the shared alert: the click value 102 runs okRun and every other value runs cancelRun.
     * The cancel listener also runs cancelRun when the dialog is cancelled without a button, such
     * as by back press.
     */
    private void showAlert(int titleRes, int msgRes, int okRes, int cancelRes, Runnable okRun, Runnable cancelRun) {
        String title = titleRes == 0 ? null : getString(titleRes);
        Dialog dialog = MMAlert.showMyAlertDialog(getActivity(), title, getString(msgRes), okRes, cancelRes, v -> {
            switch (v) {
                case 102 : //确定按钮
                    if(okRun != null) okRun.run();
                    break;
                default :
                    if(cancelRun != null) cancelRun.run();
                    break;
            }
        });
        dialog.setOnCancelListener(dialog1 -> {
            if(cancelRun != null) cancelRun.run();
        });
    }

    //------------------------debug---------------------------
    @OnClick(R.id.btn_switch_page)
    public void btn_switch_page() {
        List<PAGE> list = Arrays.asList(PAGE.values());
        int index = list.indexOf(currPage);
        index = index + 1;
        if(index == list.size()) {
            index = 0;
        }
        switchPage(list.get(index));
    }

    @OnClick(R.id.btn_update_send_gift)
    public void btn_update_send_gift() {
        // Debug: bumps the local count by one and redraws the progress bar without any request, so
        // the change disappears when update supplies new data.
        boxData.count = boxData.count+1;
        updateProgress();
    }
}
