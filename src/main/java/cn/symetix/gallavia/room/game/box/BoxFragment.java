/*
 * Runs a gift box game panel inside a live room. While the game runs, it shows a progress bar of
 * gifts sent toward a target, the entry, prize and optional grand prize gifts, and a join or
 * raise-rate button. Once the game closes, it plays a box animation and switches to a result panel
 * chosen for the current account. The stored DataBox drives everything and must be set through
 * update or calcPage(DataBox) before the view is created. gameOver chains a fade-out of the game
 * panel, the box animation and the final page switch, and gift sending goes through the host
 * activity's gift dialog.
 */
package cn.symetix.gallavia.room.game.box;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.BaseFragment;
import cn.symetix.gallavia.room.agora.bean.RoomUserStatus;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.sp.GiftSp;
import cn.symetix.gallavia.utils.sp.ISp;

import com.airbnb.lottie.LottieAnimationView;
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

/**
 * 幸运礼物扭蛋机游戏弹框
 */
public class BoxFragment extends BaseFragment
{
    /**
     * 进度条的最大值（精度）
     */
    public static final int SCALE = 1000;
    /**
     * 空盒子的动画
     */
    private static final String BOX_ANIM_EMTPY = "lottie/boxgame/empty.json";
    /**
     * 满盒子的动画
     */
    private static final String BOX_ANIM_FULL = "lottie/boxgame/full.json";
    /**
     * Views of the game panel (rl_game_info), the result panel (fl_prize_info with its anchor,
     * prize and text variants) and the box animation; switchPage toggles their visibility for each
     * PAGE.
     */
    public View rl_game_info;
    public TextView tv_desc;
    public ProgressBar pb;
    public TextView tv_progress;
    public LottieAnimationView iv_box_anim;
    public View rl_result_zhubo;
    public View rl_result_prize;
    public TextView tv_result_prize;
    public View rl_result_text;
    public TextView tv_result_text;
    public Button btn_sendgift;
    public View fl_prize_info;
    public ImageView iv_result_prize;
    public ImageView iv_prize_gift;
    public TextView tv_prize_gift_count;
    public LinearLayout ll_special;
    public ImageView iv_spacial_gift;
    public ImageView iv_entry_gift;
    public ImageView iv_small_gift;
    public TextView tv_rate;
    public ImageView iv_close;
    public View ll_giftrank;
    Button game_stop_bt;
    /**
     * Current game state, null until update or calcPage(DataBox) stores one; stopGame, goPrizePage
     * and updateRateTextAndSendBtn read it without a null check.
     */
    private LiveGame.DataBox boxData;
    /**
     * Page last passed to switchPage; null before the first switch, logged on each switch and used
     * by the page-cycling test helper.
     */
    private PAGE currPage;
    /**
     * 进度条动画帮助类
     */
    private AnimatorHelper pbHelper;
    /**
     * Fraction of the bar width kept filled so the count text drawn over it stays readable; set by
     * initRemainProgress and used by calcProgress.
     */
    private float remainPercent;
    /**
     * Lets unRegistReceiver unregister only after a successful registration, and only once.
     */
    private boolean receiverRegistered;
    /**
     * Refreshes the button label and rate text when BROADCAST_BOX_GAME_RATE_UPDATE arrives, using
     * the rate saved in GiftSp.
     */
    private BroadcastReceiver boxRateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            updateRateTextAndSendBtn();
        }
    };

    /**
     * Puts the DataBox into the arguments under boxData and creates the fragment through
     * Fragment.instantiate with the application context; the boxData field itself is not assigned
     * here.
     */
    public static BoxFragment getInstance(LiveGame.DataBox boxData)
    {
        Bundle args = new Bundle();
        args.putSerializable("boxData", boxData);
        return (BoxFragment) Fragment.instantiate(KShareApplication.getInstance(), BoxFragment.class.getName(), args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frag_box_gift_game, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Without boxData nothing is initialised and no receiver is registered, so the bare layout
        // stays on screen.
        if (boxData == null)
        {
            return;
        }
        // initGamePage must come first: it creates pbHelper and computes remainPercent before
        // updating the bar. switchPage then picks the panel, and initLottie loads the default
        // full-box animation.
        initGamePage();
        switchPage();
        initLottie();
        registReceiver();
    }

    private void registReceiver()
    {
        // Registration needs a host activity; without one the flag stays false and onDestroy skips
        // unregistering.
        if (getActivity() != null)
        {
            getActivity().registerReceiver(boxRateReceiver, new IntentFilter("BROADCAST_BOX_GAME_RATE_UPDATE"));
            receiverRegistered = true;
        }
    }

    private void unRegistReceiver()
    {
        if (receiverRegistered && getActivity() != null)
        {
            getActivity().unregisterReceiver(boxRateReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Opens the host's gift dialog for the entry gift. It returns without doing anything when
     * there is no entry gift, no host activity, a host that is not an ILiveRoomActivity, or no
     * dialog.
     */
    public void showGiftDialog()
    {
        if (boxData == null)
        {
            return;
        }
        if (TextUtils.isEmpty(boxData.entrygift))
        {
            return;
        }
        if (getActivity() == null)
        {
            return;
        }
        if (!(getActivity() instanceof ILiveRoomActivity))
        {
            return;
        }
        ILiveRoomActivity liveRoomActivity = (ILiveRoomActivity) getActivity();
        SendGiftBottomDialog giftDialog = liveRoomActivity.getGiftDialog();
        if (giftDialog == null)
        {
            return;
        }
        // The tab is switched before the recipient, mic list and gift are set.
        giftDialog.switchTab(SendGiftBottomDialog.TabType.Normal);

        // In full and normal rooms, the recipient is the primary live object's user. It falls back
        // to the room owner when there is no primary object or the object has no user.
        if (LiveRoomShareObject.getInstance().isFullRoom() || LiveRoomShareObject.getInstance().isNormalRoom())
        {
            LiveObject primary = liveRoomActivity.findLiveObj(LiveObjectController.LiveObjectIndex.Primary);
            User author = primary == null ? null : primary.getUser();
            giftDialog.setToUser2(author == null ? liveRoomActivity.getRoom().owner : author);
        }

        //设置上麦用户列表
        if (liveRoomActivity.getSimpleLiveRoomFragment() != null)
        {
            // The first room fragment found, in the order simple, full show, Agora, supplies the
            // list of users on mic.
            giftDialog.setRoomUpMicUserList(liveRoomActivity.getSimpleLiveRoomFragment().getGiftDialogMicList());
        } else if (liveRoomActivity.getFullShowLiveRoomFragment() != null)
        {
            giftDialog.setRoomUpMicUserList(liveRoomActivity.getFullShowLiveRoomFragment().getGiftDialogMicList());
        } else if (liveRoomActivity.getLiveRoomAgoraFragment() != null)
        {
            List<RoomUserStatus> list = liveRoomActivity.getLiveRoomAgoraFragment().getGiftDialogMicList();
            // The owner is preselected only when every mic user is the owner, and an empty list
            // also leaves allHost true. For example, a list holding just the owner selects the
            // owner, while any other user in it leaves the recipient as it was.
            boolean allHost = true;
            for (RoomUserStatus user : list)
            {
                if (!TextUtils.equals(user.getUser().mUid, liveRoomActivity.getRoom().owner.mUid))
                {
                    allHost = false;
                    break;
                }
            }
            if (allHost)
            {
                giftDialog.setToUser2(liveRoomActivity.getRoom().owner);
            }
            giftDialog.setRoomUpMicUserList(list);
        }

        giftDialog.show(boxData.entrygift);
    }

    public void refreshGiftDialog()
    {
        // The cast is unchecked, so a host activity that does not implement ILiveRoomActivity
        // throws here; a null activity is skipped.
        ILiveRoomActivity liveRoomActivity = (ILiveRoomActivity) getActivity();
        if (liveRoomActivity != null)
        {
            SendGiftBottomDialog giftDialog = liveRoomActivity.getGiftDialog();
            if (giftDialog == null)
            {
                return;
            }
            giftDialog.refresh();
        }
    }

    public void stopGame()
    {
        // Asks the server to stop the game for room rid. On success, a toast confirms it and a
        // gift dialog refresh is broadcast. On failure, the server status is shown and the send
        // button is enabled again.
        BoxSet request = new BoxSet();
        request.rid = boxData.rid;
        request.stop();
        request.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj requestObj)
            {
                Toaster.showShortToast("游戏已终止");
                // The broadcast goes through the activity, so it is skipped once the fragment has
                // lost its activity or the activity is finishing.
                if (getActivity() != null && !getActivity().isFinishing())
                    getActivity().sendBroadcast(new Intent("BROADCAST_GIFT_DIALOG_REFRESH"));
            }

            @Override
            public void onRequestFailed(RequestObj requestObj)
            {
                KShareUtil.showToastJsonStatus(KShareApplication.getInstance(), requestObj);
                btn_sendgift.setEnabled(true);
            }
        });
    }

    /**
     * 初始化lottie动画
     */
    private void initLottie()
    {
        // Each image asset comes from its file name, taken from the first comma onward and decoded
        // as Base64 into a bitmap, instead of being read from the assets folder.
        iv_box_anim.setImageAssetDelegate(asset -> {
            String fileName = asset.getFileName();
            fileName = fileName.substring(fileName.indexOf(","));
            byte[] decoded = Base64.decode(fileName, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
        });
        iv_box_anim.setImageAssetsFolder("null");
        // Full box is the default; gameOver swaps in the empty box for pages other than the anchor
        // and prize pages. With looping off, the animation ends once per play, which lets
        // playBoxAnim's end listener move on.
        iv_box_anim.setAnimation(BOX_ANIM_FULL);
        iv_box_anim.loop(false);
    }

    private void initGamePage()
    {
        // Animates the progress bar over 300 ms. Because pbHelper is created here, updateProgress
        // cannot run before initGamePage.
        pbHelper = AnimatorHelper.obtain(pb, 300);
        // Clears any background on the gift images so only the icon loaded by Glide shows.
        iv_entry_gift.setBackgroundResource(0);
        iv_prize_gift.setBackgroundResource(0);
        iv_spacial_gift.setBackgroundResource(0);
        iv_small_gift.setBackgroundResource(0);

        // Grand prize row is shown only when grandmoney is positive.
        if (boxData.grandmoney > 0)
        {
            ll_special.setVisibility(View.VISIBLE);
            // Glide needs a context, so while detached the icons are left unloaded.
            if (getContext() != null)
            {
                GlideApp.with(getContext()).load(boxData.grandicon).into(iv_spacial_gift);
            }
        } else
        {
            ll_special.setVisibility(View.GONE);
        }
        if (getContext() != null)
        {
            GlideApp.with(getContext()).load(boxData.prizeicon).into(iv_prize_gift);
            GlideApp.with(getContext()).load(boxData.entryicon).into(iv_entry_gift);
        }

        // Fills the description with the gift target and the prize line with the prize count,
        // using format strings from the resources.
        String text = getString(R.string.box_game_prize_progress_text);
        text = String.format(text, boxData.giftcount);
        tv_desc.setText(text);

        text = getString(R.string.box_game_prize_count);
        text = String.format(text, boxData.prizecount);
        tv_prize_gift_count.setText(text);
        ULog.d(TAG, "isAuthor:" + isAuthor());
        // Only the anchor gets the stop button, and for the anchor the close icon is hidden; every
        // other viewer gets the close icon instead.
        game_stop_bt.setVisibility(isAuthor() ? View.VISIBLE : View.GONE);
        iv_close.setVisibility(isAuthor() ? View.GONE : View.VISIBLE);
        // 计算移除显示进度text
        initRemainProgress();
        // 更新游戏进度
        updateProgress();
    }

    private String TAG = BoxFragment.class.getSimpleName();

    /**
     * progress里面的进度text 的长度
     */
    private void initRemainProgress()
    {
        // Measures the text as it reads at the start, 0 out of giftcount, then adds 13 dp of
        // padding on each side. That width is divided by the bar width, taken as the screen width
        // less 64 dp. On a 1080 px screen at 3 px per dp with a 60 px text, remainWidth is 60 + 78
        // = 138 and the bar is 1080 - 192 = 888, so remainPercent is about 0.155.
        float textLength = tv_progress.getPaint().measureText("0/" + boxData.giftcount);
        float textPadding = 13;
        int margin = UIUtil.getInstance().dp2px(64);

        float remainWidth = textLength + UIUtil.getInstance().dp2px(textPadding * 2);
        float progressWidth = UIUtil.getInstance().getmScreenWidth() - margin;
        remainPercent = remainWidth / progressWidth;
        // Same value as SCALE, which calcProgress multiplies by, so a full count reaches the bar's
        // maximum.
        pb.setMax(1000);

        ULog.out("progress.remainWidth=" + remainWidth + ",progressWidth=" + progressWidth + ",remainPercent=" +
                remainPercent);
    }

    private int calcProgress(int curr, int total)
    {
        // Maps curr/total onto the part of the bar after the reserved text width, so zero gifts
        // still fill remainPercent and reaching the target fills the bar. With remainPercent 0.2,
        // 5 of 20 gives (0.2 + 0.25 × 0.8) × 1000 = 400, and 20 of 20 gives 1000.
        float currProgress = curr * 1.0f / total;
        int progress = (int) ((remainPercent + currProgress * (1 - remainPercent)) * SCALE);
        ULog.out("progress.p=" + progress + ",curr=" + curr + ",total=" + total);
        return progress;
    }

    public void updateProgress()
    {
        // getString below needs an attached fragment, so a detached or finishing host ends the
        // update early.
        if (getActivity() == null || getActivity().isFinishing())
        {
            return;
        }
        if (boxData == null)
        {
            return;
        }
        String progressText = getString(R.string.box_game_prize_progress);
        String format = String.format(progressText, boxData.count, boxData.giftcount);
        tv_progress.setText(format);
        int progress = calcProgress(boxData.count, boxData.giftcount);
        // Cancels a running animation so the new one starts from the bar's current progress
        // instead of two animators driving the same property.
        if (pbHelper.isRunning())
        {
            pbHelper.cancel();
        }
        pbHelper.updateProp(new AnimatorHelper.PropHolder("progress", pb.getProgress(), progress));
    }

    /**
     * 游戏结束情况
     */
    public void gameOver()
    {
        if (boxData == null)
        {
            return;
        }
        // Hides the stop button and shows the final count before the result page is chosen.
        game_stop_bt.setVisibility(View.GONE);
        // 更新进度条
        updateProgress();
        // 统计最终该到的页面
        PAGE page = calcPage();
        // A game whose status is not CLOSE yields GAME here, so it still fades out and plays the
        // empty box before the game panel returns.
        if (page != null)
        {
            // 主播和中奖者显示满盒子，其他显示空盒子
            switch (page)
            {
                case RESULT_ZHUBO:
                case RESULT_PRIZE:
                case RESULT_SPECIAL_PRIZE:
                    iv_box_anim.setAnimation(BOX_ANIM_FULL);
                    break;
                default:
                    iv_box_anim.setAnimation(BOX_ANIM_EMTPY);
                    break;
            }
            // 隐藏游戏页面,开始动画
            fadeOutGamePage(() -> playBoxAnim(() -> switchPage(page)));
            // 刷新礼物面板
            refreshGiftDialog();
        }
    }

    /**
     * Compares uids case-insensitively with each prize winner; a null or empty winner list means
     * no prize.
     */
    private boolean isPrize()
    {
        List<User> prizeUsers = boxData.prizeUsers;
        if (prizeUsers == null || prizeUsers.size() == 0)
        {
            return false;
        }
        for (User user : prizeUsers)
        {
            if (Session.getCurrentAccount().uid.equalsIgnoreCase(user.mUid))
            {
                return true;
            }
        }
        return false;
    }

    private boolean isGrandPrize()
    {
        // Uses the same case-insensitive comparison; a game without a grand winner gives false.
        return boxData.grandUser != null && Session.getCurrentAccount().uid.equalsIgnoreCase(boxData.grandUser.mUid);
    }

    private boolean isAuthor()
    {
        // Unlike the prize checks, this comparison is case-sensitive.
        return Session.getCurrentAccount().uid.equals(boxData.anchor);
    }

    /**
     * Replaces the stored game data before classifying it, so this call both updates the fragment
     * and returns its page.
     */
    public PAGE calcPage(LiveGame.DataBox boxData)
    {
        this.boxData = boxData;
        return calcPage();
    }

    private PAGE calcPage()
    {
        if (boxData == null)
        {
            return null;
        }
        // 判断游戏是否关闭了
        if (boxData.status != LiveGame.Data.STATUS.CLOSE)
        {
            // Any status other than CLOSE keeps the live game page.
            return PAGE.GAME;
        }
        // 以下游戏已经关闭
        boolean isAuthor = isAuthor();
        boolean isPrize = isPrize();
        boolean isGrandPrize = isGrandPrize();
        // A viewer counts as not taking part only when a participant list exists and lacks the
        // current uid. A null list falls through to RESULT_NO.
        boolean isNoTakePartIn = boxData.participantIds != null && !boxData.participantIds.contains(Session.getCurrentAccount().uid);
        // 如果是主播，那么显示主播结果页面
        if (isAuthor)
        {
            // Checks run in priority order: anchor, grand prize winner, prize winner,
            // non-participant, then no prize. An anchor who also won therefore still sees the
            // anchor page.
            return PAGE.RESULT_ZHUBO;
        } else if (isGrandPrize)
        {// 如果是大奖的获得者，那么直接显示大奖页面
            // As a side effect, the won gift's icon is loaded into the result image here, before
            // the page is shown.
            if (getContext() != null)
            {
                GlideApp.with(getContext()).load(boxData.grandicon).into(iv_result_prize);
            }
            return PAGE.RESULT_SPECIAL_PRIZE;
        } else if (isPrize)
        { // 如果是普通礼物获得者，显示普通礼物界面
            if (getContext() != null)
            {
                GlideApp.with(getContext()).load(boxData.prizeicon).into(iv_result_prize);
            }
            return PAGE.RESULT_PRIZE;
        } else if (isNoTakePartIn)
        {
            return PAGE.RESULT_NO_TAKE_PART_IN;
        } else
        {
            return PAGE.RESULT_NO;
        }
    }

    /**
     * 初始化扭蛋机页面，根据当前扭蛋机是否结束，并判断扭蛋机结算时，当前用户的领奖接口，显示固定的页面
     */
    private void switchPage()
    {
        PAGE page = calcPage();
        if (page != null)
        {
            switchPage(page);
        }
    }

    private void switchPage(PAGE page)
    {
        // Shows either the game panel or the result panel. Inside the result panel, exactly one of
        // the anchor, prize or text views is visible. Both prize pages share rl_result_prize and
        // differ only in their text.
        switch (page)
        {
            case GAME:
                rl_game_info.setVisibility(View.VISIBLE);
                fl_prize_info.setVisibility(View.GONE);
                iv_box_anim.setVisibility(View.VISIBLE);
                // Also reads boxData.gameid, so boxData must be set when the game page is shown.
                updateRateTextAndSendBtn();
                break;
            case RESULT_ZHUBO:
                rl_game_info.setVisibility(View.GONE);
                fl_prize_info.setVisibility(View.VISIBLE);
                iv_box_anim.setVisibility(View.GONE);

                rl_result_zhubo.setVisibility(View.VISIBLE);
                rl_result_prize.setVisibility(View.GONE);
                rl_result_text.setVisibility(View.GONE);
                break;
            case RESULT_NO:
                rl_game_info.setVisibility(View.GONE);
                fl_prize_info.setVisibility(View.VISIBLE);
                iv_box_anim.setVisibility(View.GONE);

                rl_result_zhubo.setVisibility(View.GONE);
                rl_result_prize.setVisibility(View.GONE);
                rl_result_text.setVisibility(View.VISIBLE);
                tv_result_text.setText(R.string.box_game_result_text_no);
                break;
            case RESULT_NO_TAKE_PART_IN:
                rl_game_info.setVisibility(View.GONE);
                fl_prize_info.setVisibility(View.VISIBLE);
                iv_box_anim.setVisibility(View.GONE);

                rl_result_zhubo.setVisibility(View.GONE);
                rl_result_prize.setVisibility(View.GONE);
                rl_result_text.setVisibility(View.VISIBLE);
                tv_result_text.setText(R.string.box_game_result_text_no_takepartin);
                break;
            case RESULT_PRIZE:
                rl_game_info.setVisibility(View.GONE);
                fl_prize_info.setVisibility(View.VISIBLE);
                iv_box_anim.setVisibility(View.GONE);

                rl_result_zhubo.setVisibility(View.GONE);
                rl_result_prize.setVisibility(View.VISIBLE);
                rl_result_text.setVisibility(View.GONE);
                tv_result_prize.setText(R.string.box_game_result_prize);
                break;
            case RESULT_SPECIAL_PRIZE:
                rl_game_info.setVisibility(View.GONE);
                fl_prize_info.setVisibility(View.VISIBLE);
                iv_box_anim.setVisibility(View.GONE);

                rl_result_zhubo.setVisibility(View.GONE);
                rl_result_prize.setVisibility(View.VISIBLE);
                rl_result_text.setVisibility(View.GONE);
                tv_result_prize.setText(R.string.box_game_result_special_prize);
                break;
            default:
                break;
        }
        ULog.out("switchPage:currPage=" + currPage + ",page=" + page);
        // Stored after the switch so the log shows both the old and the new page.
        currPage = page;
    }

    private void fadeOutGamePage(Runnable animEndRun)
    {
        // Made visible first so the alpha animation from its current value to 0 is seen. After 300
        // ms the panel is hidden and the next step runs.
        rl_game_info.setVisibility(View.VISIBLE);
        AnimatorHelper.obtain(rl_game_info, 300).setAnimatorListener(new AnimatorHelper.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                ULog.out("fadeOutGamePage.end");
                rl_game_info.setVisibility(View.GONE);
                if (animEndRun != null)
                {
                    animEndRun.run();
                }
            }
        }).updateProp(new AnimatorHelper.PropHolder("alpha", rl_game_info.getAlpha(), 0.0F));
    }

    private void playBoxAnim(Runnable animEndRun)
    {
        // Starts the Lottie animation and registers a listener that runs animEndRun when the
        // animation ends.
        iv_box_anim.playAnimation();
        iv_box_anim.addAnimatorListener(new AnimatorHelper.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                ULog.out("playBoxAnim.end");
                if (animEndRun != null)
                {
                    animEndRun.run();
                }
            }
        });
    }

    private void updateRateTextAndSendBtn()
    {
        GiftSp giftSp = ISp.BaseSp.getSp(getContext(), GiftSp.class);
        int rate = giftSp.getBoxRate(boxData.gameid);
        // A saved rate of 0 for this gameid shows the join label and blank rate text. Any other
        // rate shows the add-rate label and the rate formatted into box_game_rate.
        if (rate == 0)
        {
            btn_sendgift.setText(R.string.box_game_join);
            tv_rate.setText("");
        } else
        {
            btn_sendgift.setText(R.string.box_game_addrate);
            tv_rate.setText(String.format(getString(R.string.box_game_rate), rate));
        }
    }

    public void goPrizePage(View view)
    {
        // Opens the result list in the in-app web view, adding a signature to resulturl.
        SimpleWebView.launch(getContext(), new SimpleWebView.SimpleWebViewParams().title("幸运名单").url(UIUtils
                .addSigToUrl(boxData.resulturl)));
    }

    public void onClick(View view)
    {
        // The blank area and the close icon both pop the fragment. The stop button asks for
        // confirmation before stopGame, and declining or cancelling re-enables the send button.
        switch (view.getId())
        {
            case R.id.btn_sendgift:
                showGiftDialog();
                break;
            case R.id.room_kongbai_layout:
            case R.id.iv_close:
                KShareUtil.pop(this, getFragmentManager());
                break;
            case R.id.ll_giftrank:
                SimpleWebView.launch(getContext(), new SimpleWebView.SimpleWebViewParams().title("礼物榜单").url(UIUtils.addSigToUrl(boxData.oddsurl)).titleTransparent(false));
                break;
            case R.id.game_stop_bt:
                showAlert(R.string.tip, R.string.box_game_stop_alert, R.string.ok, R.string.cancel, this::stopGame, () ->
                        btn_sendgift.setEnabled(true));
                break;
            default:
                break;
        }
    }

    public void update(LiveGame.DataBox boxData)
    {
        // Only stores the data; nothing on screen changes until updateProgress, gameOver or a page
        // switch runs.
        this.boxData = boxData;
    }

    public LiveGame.DataBox getBoxData()
    {
        return boxData;
    }

    @Override
    public boolean onBackPressed()
    {
        // Back is always consumed and pops this fragment.
        KShareUtil.pop(this, getFragmentManager());
        return true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration made in onViewCreated; the flag makes this a no-op when
        // nothing was registered.
        unRegistReceiver();
    }

    private void showAlert(int title, int message, int yes, int no, Runnable yesRun, Runnable noRun)
    {
        // A title resource of 0 gives a dialog without a title. OK runs yesRun, while the other
        // button or a cancel runs noRun, each only when not null.
        String titleStr = null;
        if (title != 0)
        {
            titleStr = getString(title);
        }
        String msgStr = getString(message);
        MMAlert.showMyAlertDialog(getActivity(), titleStr, msgStr, yes, no, (which) -> {
            // MMAlertOK 表示点击了确定按钮
            if (which == MMAlert.MMAlertOK)
            {
                if (yesRun != null)
                    yesRun.run();
            } else
            {
                if (noRun != null)
                    noRun.run();
            }
        }).setOnCancelListener((dialog) -> {
            if (noRun != null)
                noRun.run();
        });
    }


    /**
     * Pages chosen by calcPage. The declaration order also sets the order in which btn_switch_page
     * cycles.
     */
    public enum PAGE
    {
        GAME,
        RESULT_ZHUBO,
        RESULT_SPECIAL_PRIZE,
        RESULT_PRIZE,
        RESULT_NO,
        RESULT_NO_TAKE_PART_IN,
    }

    /////////////////测试代码/////////////////

    public void btn_switch_page()
    {
        // Cycles to the next page and wraps. From RESULT_NO_TAKE_PART_IN, at index 5, the next
        // index 6 equals the size and becomes 0, GAME. With no current page, indexOf gives -1, so
        // GAME is shown first.
        List<PAGE> pages = Arrays.asList(PAGE.values());
        int index = pages.indexOf(currPage);
        int nextIndex = index + 1;
        if (nextIndex == pages.size())
        {
            nextIndex = 0;
        }
        switchPage(pages.get(nextIndex));
    }

    public void btn_update_send_gift()
    {
        // Adds one gift to the count and animates the bar to the new value.
        boxData.count++;
        updateProgress();
    }

    /**
     * Pairs with onStop, so sliding stays off only while the panel is between resume and stop.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // 禁用滑动
        LiveRoomShareObject.enableSlide(getActivity(), false);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // 恢复滑动
        LiveRoomShareObject.enableSlide(getActivity(), true);
    }
}
