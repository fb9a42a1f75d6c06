package cn.symetix.gallavia.player.list;

import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.gallavia.blackbeauty.base.ui.BaseFragment;
import cn.gallavia.blackbeauty.main.jingxuan2.IJX2BaseFragment;
import cn.gallavia.blackbeauty.main.jingxuan2.JX2PopupObject;
import cn.gallavia.blackbeauty.main.jingxuan2.JX2TypeTopicWeibo;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.object.UserStatusReq;
import cn.symetix.gallavia.player.PlayerPhotoFragment;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.SpanUtils;
import cn.symetix.gallavia.utils.TitleController;
import cn.symetix.gallavia.utils.URLUtils;
import cn.symetix.gallavia.widget.LinearStateSave;
import cn.symetix.gallavia.widget.PendantView;
import cn.symetix.gallavia.widget.TextClickSpan;
import cn.symetix.gallavia.widget.TextMovementMethod;
import cn.symetix.gallavia.widget.UserStatusSvgaView;
import com.boelroy.arrowpopwindows.lib.ArrowPopWindows;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftList;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.DateUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import tv.danmaku.ijk.media.PlayerStateListener;

/**
 * Player screen fragment. Handles the player header: signature text, follow button state,
 * user status, song button, gift fans list and relationship lookups.
 */
public class PlayerFragment2 extends BaseFragment implements View.OnClickListener,
        PlayerStateListener, JX2PopupObject.PopupListener, IJX2BaseFragment {

    private static final String TAG;

    private LinearStateSave content_list;
    private LinearStateSave main_content_rl;// 半透明的浮窗以上的主视图
    private View mHeadView_2;// 播放详情活动内容头视图2
    public ImageView follow_btn;

    private TextView headTitle;// head 下的头视图
    private TextView headTitle2;

    public TextView playmusic_weibo_forward; // 您有多少人转发了此歌
    TextView player_weibo_signature;

    private ViewGroup rl_iwant_sing;

    private PlayerPhotoFragment playerPhotoFragment;

    public WeiBo orig_weibo = null;

    private boolean hasCallCreateViewIdle = false;

    protected ViewGroup mContainer;

    private ViewGroup mReply;

    PlaySigtureDialog sig_dialog;

    public WeiBo inputWeibo;
    public WeiBo weibo;

    private UserRelationship userRelationship;
    private UserRelationship userRelationship_2;
    private GiftList giftList;
    private UserStatusReq user_st;

    /**
     * 显示用户的个性签名
     *
     */
    private void showPlayer_weibo_signature() {
        if (player_weibo_signature == null) {
            player_weibo_signature = (TextView) mHeadView_2.findViewById(R.id.player_weibo_signature);
        }
        // The signature comes from orig_weibo, while tags, at-users and tid below come from weibo.
        String content = orig_weibo.real_content;

        boolean hasMore = false;
        if (!TextUtils.isEmpty(content)) {
            content = content.replace("\n\n", "").replace("\n",
                    " ");
            // Shrink the text one character at a time until it fits in two lines. Example: 100
            // characters that first fit at 60 become content.substring(0, 56).trim() + "..." + the
            // expand tip. If max is 5 or less, the loop never runs and the full text is shown. If
            // even 6 characters need more than two lines, the loop ends with content unchanged and
            // hasMore false.
            int max = content.length();
            int i = max;

            // 逐字缩短，直到不超过两行
            while (i > 5) {
                player_weibo_signature.setText(content.substring(0, i));

                // Measure at the view's current width so getLineCount reflects the candidate text.
                player_weibo_signature.measure(
                        View.MeasureSpec.makeMeasureSpec(
                                player_weibo_signature.getWidth(),
                                View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.AT_MOST));

                int line = player_weibo_signature.getLineCount();
                if (line > 2) {
                    --i;
                } else {
                    if (i != max) {
                        hasMore = true;
                        // Drop 4 more characters to leave room for "..." and the expand tip.
                        i = i - 4;
                        // 去掉空格
                        content = content.substring(0, i).trim() + "..." + KShareApplication
                                .getInstance().getString(R.string.tip_expand);
                    }
                    break;
                }
            }

            // Use the fanchang weibo when there is one, otherwise the weibo itself; its tid goes
            // into the span.
            WeiBo gc = weibo.getFanchangWeibo();
            if (gc == null)
                gc = weibo;
            SpannableStringBuilder builder = SpanUtils
                    .makeContentSpanForHuaTi(getActivity(), content,
                            weibo.atUsers, weibo.getFanchangWeibo().tags, gc.tid, false);

            if (hasMore) {
                // Only the last two characters of the final text are clickable. Changing the tip
                // string changes which characters that range covers.
                builder.setSpan(new TextClickSpan(getActivity(), "", "") {
                    @Override
                    public void onClick(View widget) {
                        showSigture();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setTypeface(Typeface.DEFAULT_BOLD);
                        ds.setColor(ContextCompat.getColor(mContext, R.color.white));
                        // A zero background removes the span's highlight, leaving bold white text
                        // only.
                        ds.bgColor = 0;
                    }
                }, content.length() - 2, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            player_weibo_signature.setText(builder);

            // Without this movement method, the click spans in the text do not receive taps.
            player_weibo_signature.setMovementMethod(new TextMovementMethod(true));

        } else if (weibo.isDynamicWeibo()) {
            // Empty content on a non-dynamic weibo leaves whatever text the view already had.
            player_weibo_signature.setText(getContext().getString(R.string.tip_post_richang));
        }
    }

    public void checkUserStatus() {
        if(weibo == null) return;
        WeiBo userWeibo = weibo.getFanchangWeibo();
        if(userWeibo == null) {
            userWeibo = weibo;
        }

        String uid = userWeibo.uid;

        // The request is created once and reused. The uid and views captured here stay those of
        // the first call, even if weibo changes later.
        if (user_st == null) {
            user_st = new UserStatusReq(uid, mContainer.findViewById(R.id.content_list)) {
                @Override
                protected PendantView getPendantView() {
                    return (PendantView) mContainer.findViewById(R.id.pv_user_photo);
                }

                @Override
                protected UserStatusSvgaView getUserStatusSvgaView() {
                    // The status animation is a 50dp square.
                    int size = UIUtil.getInstance().dp2px(50);
                    UserStatusSvgaView svgaView = (UserStatusSvgaView) mContainer.findViewById(R.id.user_status_svga);
                    svgaView.setWidthAndHeight(size, size);
                    return svgaView;
                }

                @Override
                public void update() {
                    // Results are dropped while the activity is gone or finishing, or before
                    // hasCallCreateViewIdle is set.
                    if (PlayerFragment2.this.getActivity() != null
                            && !PlayerFragment2.this.getActivity().isFinishing() && hasCallCreateViewIdle) {
                        super.update();
                    }
                }
            };
        }

        user_st.doAPI();

    }

    private void showWeiBoInfo() {
        if (weibo == null) {
            return;
        }

        // 获取最新数据
        weibo.setListener(weiboShowListen);
        weibo.refresh();
    }

    private void initData() {

        initGiftList(weibo);
        if (headTitle2 != null) {
            headTitle2.setText(weibo.getFullName());
        }

        // This only ever sets the flag from the local favourite list. It never clears it.
        if (KShareApplication.getInstance().getFavoriteTidList().contains(weibo.tid)) {
            weibo.isfavorited = true;
        }
        setFavoriteState();

        // Hide the follow button on the current user's own weibo.
        if (weibo != null && !TextUtils.isEmpty(weibo.uid)
                && Session.getCurrentAccount().uid.equalsIgnoreCase(weibo.uid)) {
            follow_btn.setVisibility(View.GONE);
        }

        // Hide the second follow button when the current user is the inviter.
        if (inputWeibo != null && inputWeibo.getInviteWeibo() != null && !TextUtils.isEmpty(inputWeibo.getInviteWeibo().uid)) {
            if (Session.getCurrentAccount().uid.equalsIgnoreCase(inputWeibo.getInviteWeibo().uid)) {
                // 如果邀请的用户一样
                View tv = mHeadView_2.findViewById(R.id.follow_btn_2);
                if (tv != null) {
                    tv.setVisibility(View.GONE);
                }
            }
        }

        setSex((ImageView) mHeadView_2.findViewById(R.id.player_user_sex), weibo.gender);

        TextView nickName = (TextView) mHeadView_2.findViewById(R.id.player_user_nickname);
        nickName.setText("@" + weibo.getFullName());

        TextView timeV = (TextView) mHeadView_2.findViewById(R.id.weibo_time);
        setForTime(timeV, weibo.addtime);

        showWeiboInfoView(weibo);

        initSongBtn();

    }

    private void showSigture() {
        // The main content stays hidden while the dialog is up; dismiss restores it with a fade.
        main_content_rl.setVisibility(View.INVISIBLE);
        // The dialog is built once and reused for later calls.
        if (sig_dialog == null) {
            sig_dialog = new PlaySigtureDialog(getActivity()) {
                @Override
                public void dismiss() {
                    super.dismiss();
                    Animation fadeout = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_in2);

                    main_content_rl.startAnimation(fadeout);
                    main_content_rl.setVisibility(View.VISIBLE);
                }

            };
        }

        // This uses the same newline handling as the header signature, but shows the full text
        // untruncated.
        String content = weibo.real_content.replace("\n\n", "").replace("\n",
                " ");
        sig_dialog.tv_title
                .setText(SpanUtils.makeContentSpanForHuaTi(
                        getActivity(), content, weibo.atUsers,
                        weibo.getFanchangWeibo().tags,
                        weibo.getFanchangWeibo().tid, false));
        sig_dialog.tv_title.setMovementMethod(new TextMovementMethod(true));

        sig_dialog.show();

    }

    private void initSongBtn() {
        JX2TypeTopicWeibo j2t = null;
        if (weibo instanceof JX2TypeTopicWeibo) {
            j2t = (JX2TypeTopicWeibo) weibo;
        }
        // Only ad topic weibos change this button; for all others it is left as is.
        if (j2t != null && j2t.isAd()) {

            TextView btnIweiSing = (TextView) rl_iwant_sing.findViewById(R.id.btn_i_want_singing);
            ImageView iw = (ImageView) rl_iwant_sing.findViewById(R.id.iv_iwant_sing);

            int padding = DisplayUtils.dip2px(getContext(), 5);
            // This listener is replaced by the lambda set below.
            rl_iwant_sing.setOnClickListener(this);
            rl_iwant_sing.setVisibility(View.VISIBLE);
            // Keep the vertical padding and set 10dp on each side.
            rl_iwant_sing.setPadding(padding * 2, rl_iwant_sing.getPaddingTop(), padding * 2,
                    rl_iwant_sing.getPaddingBottom());
            rl_iwant_sing.setBackgroundResource(R.drawable.bg_enter_room2);
            iw.setVisibility(View.GONE);

            btnIweiSing.setText(j2t.ad_text);

            rl_iwant_sing.setOnClickListener(v -> {
                try {
                    // A link that fails to parse or open is logged, and the tap does nothing.
                    GuangChang.Item item = URLUtils.parseUrlToItem(((JX2TypeTopicWeibo) weibo).ad_link);
                    UIUtils.GuangChangItemEntryReal(getActivity(), item, true, true);
                } catch (Exception e) {
                    ULog.e(TAG, "", e);
                }
            });
        }
    }

    private void refeshSuperGiftFans() {
        // Results are handled by superFanslistener.
        giftList.setListener(superFanslistener);
        giftList.refresh();
    }

    /**
     * 显示微博的附属的信息，如转发次数回复次数等
     */
    private void showWeiboInfoView(WeiBo wb) {
        if (isActivityFinishing())
            return;
        // The photo fragment is reset only when the current play is not hepai.
        if (inputWeibo == null || inputWeibo.hepai == 0) {
            // 当前播放不是合拍的，不用切换
            if (playerPhotoFragment != null) {
                playerPhotoFragment.resetData(wb);
            }
        }
        // A count of "0" leaves the previous text in place.
        if (!"0".equals(wb.replys)) {
            TextView play_Reply = (TextView) mReply.findViewById(R.id.playmusic_weibo_reply);
            play_Reply.setText(UIUtils.numberChange3(wb.replys));
        }
        // 是否是自己
        if (!"0".equals(wb.forwards)
                && !TextUtils.equals(Session.getCurrentAccount().uid, wb.getFanchangWeibo().uid)) {
            playmusic_weibo_forward.setText(UIUtils.numberChange3(wb.forwards));
        }
        // Any exception in this block, such as a null inputWeibo or a non-numeric level, silently
        // skips the rest of the block. The fetches after it still run.
        try {
            WeiBo orig = this.inputWeibo.getInviteWeibo();
            if (orig == null) {
                headTitle.setText(wb.song_name + " - @" + wb.song_singer);
            } else {
                // When the weibo includes a combined one, its author is named instead of the
                // inviter.
                orig = wb.isIncludeWeiBo() && wb.combinedTo != null ? wb.combinedTo
                        : orig;
                String originName = orig == null ? null : orig.getFullName();
                // Without an originator name, the title keeps its previous text.
                if (!TextUtils.isEmpty(originName)) {
                    headTitle.setText(wb.song_name + " - @"
                            + orig.getFullName() + "发起的合唱  ");
                }
            }

            String simpleName = "播放器作者";

            TitleController.getInstance(simpleName, mHeadView_2.findViewById(R.id.ll_tags1))
                    .lowKey(wb.getExtension().lowkey, wb.getExtension().peerage_lowkey).level(Integer.parseInt(wb.level))
                    .auth(wb.authIcon)
                    .pendant(mHeadView_2.findViewById(R.id.pv_user_photo), wb.getExtension());
        } catch (Exception e) {
        }

        refeshSuperGiftFans();
        getReleationShip();

        // Look up the relationship with the inviter too, unless the inviter is the current user.
        if ((inputWeibo != null && inputWeibo.getInviteWeibo() != null)
                && !Session.getCurrentAccount().uid
                .equalsIgnoreCase(inputWeibo.getInviteWeibo().uid)) {
            userRelationship_2 = new UserRelationship();
            userRelationship_2.setListener(relationlistener_2);

            // Anonymous users get the default follow style without a request.
            if (!Session.getCurrentAccount().isAnonymous()) {
                userRelationship_2.getRelationShipWithMe(inputWeibo.getInviteWeibo().uid);
            } else {
                TextView tv = (TextView) mHeadView_2.findViewById(R.id.follow_btn_2);
                if (tv != null) {
                    tv.setText("关注");
                    tv.setBackgroundResource(R.drawable.bb_text_button_accent_bg);
                }
            }
        }

    }

    public void getReleationShip() {
        // 获取是否订阅和关注
        if (!Session.getCurrentAccount().uid.equalsIgnoreCase(weibo.uid)) {
            // 需要判断两个人的关系 relationlistener
            userRelationship = new UserRelationship();
            userRelationship.setListener(relationlistener);

            if (!Session.getCurrentAccount().isAnonymous()) {
                userRelationship.getRelationShipWithMe(weibo.uid);
            } else {
                // Anonymous users always see the unfollowed icon.
                follow_btn.setImageResource(R.drawable.icon_status_unfollowed2);
                follow_btn.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 显示用户性别图标
     *
     * @param sex_iv 显示性别图标 view
     * @param sex    性别（1 男）
     */
    private void setSex(ImageView sex_iv, int sex) {
        if (sex_iv == null)
            return;
        // Any value other than 1, including 0 or unknown, shows the girl icon.
        if (sex == 1) {
            sex_iv.setImageResource(R.drawable.zone_image_boy);
        } else {
            sex_iv.setImageResource(R.drawable.zone_image_girl);
        }
    }

    private void setForTime(TextView timeV, String timeSt) {
        if (timeV == null)
            return;
        long date = 0;
        try {
            // An unparseable time leaves date at 0, and that value is still formatted and shown.
            date = Long.parseLong(timeSt);
        } catch (Exception e1) {
        }
        ULog.d("playerTime", "  date:" + date + " 转化后:"
                + DateUtil.converDayTime(date) + "   :"
                + DateUtil.converTime(date));
        timeV.setText(DateUtil.converTime(date));

    };

    private void switchWarnState(boolean enableShow, boolean isShow,
                                 boolean need, boolean isSubscribe) {
        // isSubscribe picks the main follow button; otherwise the second one is used. When
        // enableShow is false, neither is touched. need only controls the toast.
        if (isSubscribe) {
            if (enableShow) {
                follow_btn.setVisibility(View.VISIBLE);

                if (isShow) {
                    follow_btn.setImageResource(R.drawable.tuisong_has_zone2);
                    if (need) {
                        ToastUtils.show(this.getActivity(), "已开启动态提醒，您将收到该用户的上麦和发新歌通知");
                    }
                } else {
                    follow_btn.setImageResource(R.drawable.tuisong_uncan_zone2);
                    if (need) {
                        ToastUtils.show(this.getActivity(),
                                "已关闭动态提醒，不再收到该用户的上麦和发新歌通知");
                    }
                }
            }

        } else if (enableShow) {

            TextView tv = (TextView) mHeadView_2
                    .findViewById(R.id.follow_btn_2);
            if (tv != null) {
                // Clear the text so only the background image shows.
                tv.setText("");
                if (isShow) {
                    mHeadView_2.findViewById(R.id.follow_btn_2)
                            .setBackgroundResource(R.drawable.tuisong_has_zone);
                    if (need) {
                        ToastUtils.show(this.getActivity(), "已开启动态提醒，您将收到该用户的上麦和发新歌通知");
                    }
                } else {
                    mHeadView_2
                            .findViewById(R.id.follow_btn_2)
                            .setBackgroundResource(
                                    R.drawable.tuisong_uncan_zone);
                    if (need) {
                        ToastUtils.show(this.getActivity(),
                                "已关闭动态提醒，不再收到该用户的上麦和发新歌通知");
                    }
                }
            }
        }

        // When the author is also the inviter, the second button is hidden whatever the flags.
        if (this.weibo != null
                && this.inputWeibo != null
                && inputWeibo.getInviteWeibo() != null
                && weibo.uid.equals(inputWeibo.getInviteWeibo().uid)) {
            View tv = mHeadView_2.findViewById(R.id.follow_btn_2);
            if (tv != null) {
                tv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示订阅提示弹窗，timeOut 毫秒后关闭
     */
    private void showPopupwindowForSubscrib(String text, View location,
                                            long timeOut) {

        if (isActivityFinishing())
            return;
        try {

            // Any failure while building or showing the popup is swallowed, and nothing is shown.
            ArrowPopWindows mWindow = new ArrowPopWindows(
                    getActivity(),
                    R.layout.popup_window_subscribing_for_zone, group -> {
            }, text, null);
            mWindow.customerViewByUserZone(R.drawable.arrow_down,
                    R.drawable.arrow_bg, getResources().getColor(R.color.white));

            mWindow.show(location, 2);
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one, normally the main thread.
            new Handler().postDelayed(() -> {
                mWindow.dismiss();

            }, timeOut);
        } catch (Exception e) {
        }

    }

    private void adapteFansList() {
        if (isActivityFinishing())
            return;
        int size = 0;

        if (giftList != null && mHeadView_2 != null) {
            LinearLayout fansRoot = (LinearLayout) mHeadView_2
                    .findViewById(R.id.player_fans_list_layout);
            fansRoot.setOnClickListener(mHeadClick);
            ViewGroup fansContainer = (ViewGroup) fansRoot
                    .findViewById(R.id.fansContainer);
            // Clear first so repeated calls do not pile up avatars.
            fansContainer.removeAllViews();

            LayoutInflater inflater = LayoutInflater.from(getActivity());

            size = giftList.mGiftList.size();
            // At most 3 avatars are shown.
            int count = size > 3 ? 3 : size;


            for (int i = 0; i < count; i++) {
                Gift gift = giftList.mGiftList.get(i);
                // Entries without a user are skipped, so fewer than 3 may appear.
                if (gift.user == null) {
                    continue;
                }
                Gift.SimpleUser userinfe = gift.user;

                View view = inflater
                        .inflate(R.layout.head_view_gift_user, null);
                ImageView iv = (ImageView) view.findViewById(R.id.iv_icon);
                Glide.with(iv.getContext()).load(userinfe.face)
                        .apply(new RequestOptions().placeholder(R.drawable.default_ovaled)).into(iv);
                fansContainer.addView(view);
            }



            TextView lastTextView = (TextView) fansRoot
                    .findViewById(R.id.tv_player_all_gift);

            // Visibility is set only when the list is non-empty. The empty case changes the text
            // alone.
            if (giftList.mGiftList.size() > 0) {
                lastTextView.setVisibility(View.VISIBLE);
                lastTextView.setText(R.string.player_fans_title);
            } else {
                lastTextView.setText(R.string.player_no_fans_gift_btn);
            }
        }
    }


}
