/*
 * Shows incoming room gifts in three ways: a queued banner for high-value or HanHua gifts, falling
 * flake sprites in a FlakeView for ordinary gifts, and full-screen animations for animated gifts,
 * played either as a GiftView video or as frames FaceHelperGiftImpl renders onto a SurfaceView.
 * The caller runs backInitView and then frontInitView to inflate and attach the layout, then
 * passes each gift to playGiftAnim(LiveConfig, Gift, GiftMessage), which routes it by
 * config.giftMode, gift type and animation support. Banners and big animations each have their own
 * queue (gifts, animGifts), drained one entry at a time by a Runnable posted on the main-thread
 * Handler, whose running flag stops the queue from being started twice. onResume and onPause gate
 * the animation queue and the render timer, and destory tears everything down and releases the
 * FaceHelperGiftImpl singleton.
 */
package cn.symetix.gallavia.room.test;

import gallavia.cn.egl_test.FaceHelperGiftImpl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gallavia.blackbeauty.common.Constants;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.emoji.EmojiTextView;
import cn.symetix.gallavia.room.Flake;
import cn.symetix.gallavia.room.FlakeView;
import cn.symetix.gallavia.room.RoomFloatManager;
import cn.symetix.gallavia.room.SimpleAnimatorListener;
import cn.symetix.gallavia.room.gift.GiftDownLoadUtils;
import cn.symetix.gallavia.room.message.GiftMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.SoundUtil;
import cn.symetix.gallavia.utils.VideoUtils;

import com.gallavia.faceu.FaceHelper;
import com.gallavia.gles.views.GiftView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.Resources;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;

/**
 * Implements SurfaceListener so FaceHelperGiftImpl can report when the gift SurfaceView's surface
 * appears and goes away, which decides whether PlayAnimGift processes frames.
 */
public class LiveGiftView implements FaceHelperGiftImpl.SurfaceListener {
    public static final String TAG = "LiveGiftView";
    /**
     * Resource path of the current surface animation, built as gid + "_b/" + gid in
     * animGiftStartPlay; it is selected as a filter when the surface is created and deselected in
     * destory.
     */
    private String playingGiftFilename;
    private Activity mContext;
    private ViewGroup mRootView;

    private View mContentView;
    private View playGiftView;
    private View playGiftViewShowGift;
    private View playGiftViewShowMessage;
    /**
     * Image loader options, all filled in backInitView: options for gift icons, levelOptions for
     * auth icons, userIconOptions for avatars, defOptions for the banner's fallback image.
     */
    private DisplayImageOptions options;
    private DisplayImageOptions levelOptions;
    private DisplayImageOptions userIconOptions;
    private DisplayImageOptions defOptions;
    /**
     * Banner queue, created on first use by playGiftAnim; each entry is a copy of the incoming
     * gift, taken from the front by playGiftView().
     */
    private ArrayList<Gift> gifts;
    /**
     * Big-animation queue of messages; a message is added once per unit of its count, up to 200
     * times, and taken from the front by animGiftStartPlay.
     */
    private LinkedList<GiftMessage> animGifts;
    private Animation animationIn;
    private Animation animationOut;
    /**
     * Banner queue driver; the same instance is reposted after every fade-in, fade-out and failed
     * icon load.
     */
    private PlayGiftRun playGiftRun;
    /**
     * Render timer for surface animations; it reposts itself every dur milliseconds until the
     * error listener or a completion removes it.
     */
    private PlayAnimGift playAnimGift;
    /**
     * Driver of animGifts; reposted after each animation finishes so the next one starts.
     */
    private AnimGiftQueueRun animGiftQueueRun;
    /**
     * Set by onResume and cleared by onPause; showBigAnimGift starts the animation queue only
     * while this is true, otherwise onResume starts it later.
     */
    private boolean isResumed = false;
    /**
     * Holder for the message panel, created on the first HanHua banner and reset by initView
     * before every reuse.
     */
    private ViewHolder mHanHuaViewHander = null;
    private FlakeView flakeView;
    /**
     * Three quarters of the screen width after backInitView, then overwritten with the root view
     * height each time flakes are placed.
     */
    private int playAnimHeight;
    /**
     * Milliseconds between processData ticks while a surface animation plays, and the delay before
     * the first tick.
     */
    private long dur = 90;

    /**
     * Toggled by the SurfaceListener callbacks; PlayAnimGift asks FaceHelperGiftImpl to process
     * data only while this is true.
     */
    boolean hasSurface = false;

    /**
     * A Handler built with no looper binds to the constructing thread, so the view work posted
     * through it runs there; the constructor must be called on the main thread.
     */
    private Handler handler;
    private SoundUtil mSoundUtil = null;

    /**
     * When mType equals this value, animation views keep zero translation, and the surface view
     * fills its parent instead of a screen-sized box.
     */
    public static final int TYPE_AGORA_ROOM = 1;
    private int mType = 0;

    private int mGiftHeight;
    /**
     * Static, so every instance shares it; it is reset to the root view width each time flakes are
     * placed.
     */
    public static int playAnimWidth;

    /**
     * Cached children of the message panel, so repeated HanHua banners skip the findViewById
     * lookups.
     */
    private static class ViewHolder {
        public ImageView mUserHead;
        public TextView mNickname;
        public TextView mNicknameRight;
        public TextView mTextMid, mTextEnd;
        public EmojiTextView mMessage;
        public ImageView mLevelImage;
        public ImageView mUserLevelAnima;
        public ImageView authIcon;
        public ImageView vipIcon;
    }

    public LiveGiftView(Activity context, ViewGroup rootView) {
        mContext = context;
        mRootView = rootView;
        handler = new Handler();
    }

    /**
     * Order matters here: the flake view is paused before being dropped, and posted runnables are
     * removed before mContext is nulled, so no pending callback from this handler later reaches a
     * null activity.
     */
    public void destory() {
        if (flakeView != null) {
            flakeView.pause();
        }
        flakeView = null;
        mRootView.removeAllViews();
        handler.removeCallbacksAndMessages(null);

        // FaceHelperGiftImpl teardown runs only on Lollipop and above, matching the SDK check in
        // isAnimalGift; its public listener field is cleared only when it still points at this
        // instance, while the surface and error listener are cleared unconditionally.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            FaceHelperGiftImpl.getInstance().setSurfaceView(null);
            FaceHelperGiftImpl.getInstance().deselectFilterByID(playingGiftFilename);
            if (FaceHelperGiftImpl.getInstance().listener == this) {
                FaceHelperGiftImpl.getInstance().listener = null;
            }
            FaceHelperGiftImpl.getInstance().setListener(null);
        }

        mContext = null;
        // clear only touches the two queues, so it still works after mContext is nulled.
        clear();
    }

    /**
     * Builds the views without attaching them; frontInitView must run afterwards because it adds
     * mContentView. A repeat call keeps the inflated layout but reloads the options and looks the
     * banner views up again. A 1080-pixel-wide screen gives playAnimHeight 810.
     */
    public void backInitView() {
        if (mContentView == null) {
            mContentView = ViewGroup.inflate(mContext, R.layout.view_live_show_gift, null);
        }

        int width = UIUtil.getInstance().getmScreenWidth();
        playAnimHeight = width * 3 / 4;
        playAnimWidth = UIUtil.getInstance().getmScreenWidth();

        options = ImageUtil.getDefaultOptionForGift();
        levelOptions = ImageUtil.getDefaultLevelOption();
        userIconOptions = ImageUtil.getOvalDefaultOption();
        defOptions = ImageUtil.getDefaultOption();

        playGiftView = mContentView.findViewById(R.id.room_gift_view);
        playGiftViewShowGift = mContentView.findViewById(R.id.room_gift_view_showgift);
        playGiftViewShowMessage = mContentView.findViewById(R.id.room_gift_view_giftmessage);
    }

    /**
     * Makes mContentView the only child of mRootView, filling it; the FlakeView is created once
     * and added to room_gift_layout, and later calls reuse it.
     */
    public void frontInitView() {
        if (mRootView == null) return;
        mRootView.removeAllViews();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mRootView.addView(mContentView, params);

        if (flakeView == null) {
            flakeView = new FlakeView(mContext);
            // Software layers are requested from API 11, the first level that has setLayerType.
            if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
                flakeView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            ViewGroup mLayout = ((ViewGroup) mContentView.findViewById(R.id.room_gift_layout));
            if (mLayout != null) {
                mLayout.addView(flakeView);
            }
        }
    }

    /**
     * One step of the banner cycle: if a banner is showing it fades it out, and that fade's end
     * posts this runnable again; otherwise it shows the next queued gift or, when the queue is
     * empty, clears running so playGiftAnim will post it again. Each gift therefore takes two
     * runs, one to show and one to hide.
     */
    public class PlayGiftRun implements Runnable {
        public boolean running = false;

        @Override
        public void run() {
            if (playGiftView == null) {
                return;
            }
            if (playGiftView.getVisibility() == View.VISIBLE) {
                stopGiftView();
                return;
            }
            running = true;
            if (gifts.size() == 0) {
                this.running = false;
                return;
            }
            playGiftView();
        }

    }

    /**
     * Fades the banner out and, when the fade ends, posts playGiftRun with no delay so the next
     * queued gift can show; the listener is set again each time because the Animation object is
     * shared across calls.
     */
    private void stopGiftView() {
        if (animationOut == null) {
            animationOut = AnimationUtils.loadAnimation(mContext, R.anim.alpha_out);
        }
        animationOut.setAnimationListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                handler.postDelayed(playGiftRun, 0);
            }
        });
        animationOut.reset();
        playGiftView.setAnimation(animationOut);
        animationOut.start();
        playGiftView.setVisibility(View.GONE);
    }

    /**
     * Shows the banner with exactly one of its two panels, the message panel when isShowMessage is
     * true and the gift panel otherwise; isShowMessage is ignored when hiding.
     */
    private void showPlayGiftView(boolean isVisible, boolean isShowMessage) {
        if (playGiftView == null) return;
        if (isVisible) {
            playGiftView.setVisibility(View.VISIBLE);
            if (isShowMessage) {
                playGiftViewShowGift.setVisibility(View.GONE);
                playGiftViewShowMessage.setVisibility(View.VISIBLE);
            } else {
                playGiftViewShowGift.setVisibility(View.VISIBLE);
                playGiftViewShowMessage.setVisibility(View.GONE);
            }
        } else {
            playGiftView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the gift panel and fades the banner in; when the fade-in ends, playGiftRun is posted
     * after gift.playtime, so the banner stays up that long before the next run hides it. Without
     * a bitmap the icon slot shows the sender's face URL instead.
     */
    private void doNormalGiftView(final Gift gift, Bitmap bitmap) {
        if (bitmap == null) {
            ImageLoaderUtil.getInstance().displayImage(gift.user.face, (ImageView) playGiftView.findViewById(R.id.room_gift_view_gift_icon), defOptions);
        } else {
            ((ImageView) playGiftView.findViewById(R.id.room_gift_view_gift_icon)).setImageBitmap(bitmap);
        }
        ((TextView) playGiftView.findViewById(R.id.room_gift_view_gift_text)).setText(gift.nickname);

        if (animationIn == null) {
            animationIn = AnimationUtils.loadAnimation(mContext, R.anim.alpha_in);
        }
        animationIn.setAnimationListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                handler.postDelayed(playGiftRun, gift.playtime);
            }
        });
        animationIn.reset();
        playGiftView.setAnimation(animationIn);
        showPlayGiftView(true, false);
        animationIn.start();

        playGiftSound(gift);
    }

    /**
     * Looks up every message-panel child once and makes the text views white_ff.
     */
    private ViewHolder createHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.mUserHead = (ImageView) convertView.findViewById(R.id.room_giftmsg_img_usericon);
        holder.mNickname = (TextView) convertView.findViewById(R.id.room_giftmsg_message_nickname);
        holder.mNickname.setTextColor(mContext.getResources().getColor(R.color.white_ff));
        holder.mNicknameRight = (TextView) convertView.findViewById(R.id.room_giftmsg_message_nickname_right);
        holder.mNicknameRight.setTextColor(mContext.getResources().getColor(R.color.white_ff));
        holder.mTextMid = (TextView) convertView.findViewById(R.id.room_giftmsg_message_nickname_mid);
        holder.mTextMid.setTextColor(mContext.getResources().getColor(R.color.white_ff));
        holder.mTextEnd = (TextView) convertView.findViewById(R.id.room_giftmsg_message_nickname_end);
        holder.mTextEnd.setTextColor(mContext.getResources().getColor(R.color.white_ff));
        holder.mMessage = (EmojiTextView) convertView.findViewById(R.id.room_giftmsg_message_message);
        holder.mMessage.setTextColor(mContext.getResources().getColor(R.color.white_ff));
        holder.mLevelImage = (ImageView) convertView.findViewById(R.id.room_giftmsg_message_img_level);
        holder.authIcon = (ImageView) convertView.findViewById(R.id.room_giftmsg_message_img_auth);
        holder.mUserLevelAnima = (ImageView) convertView.findViewById(R.id.room_giftmsg_level_animation);
        holder.vipIcon = (ImageView) convertView.findViewById(R.id.room_giftmsg_vip_icon);
        return holder;
    }

    /**
     * Resets the holder to a blank state, with the default avatar, empty texts and the optional
     * views hidden, so nothing from the previous banner carries into the next.
     */
    private void initView(ViewHolder holder) {
        if (holder == null) {
            return;
        }

        try {
            holder.mUserHead.setImageResource(R.drawable.default_ovaled);
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        holder.mUserHead.setVisibility(View.VISIBLE);
        holder.mUserHead.setTag(null);
        holder.mNickname.setText("");
        holder.mNicknameRight.setVisibility(View.GONE);
        holder.mNicknameRight.setText("");
        holder.mTextMid.setVisibility(View.GONE);
        holder.mTextMid.setText("");
        holder.mTextEnd.setVisibility(View.GONE);
        holder.mTextEnd.setText("");
        holder.mMessage.setText("");
        holder.mLevelImage.setVisibility(View.GONE);
        holder.authIcon.setVisibility(View.GONE);
        holder.vipIcon.setVisibility(View.GONE);
        holder.mUserLevelAnima.setVisibility(View.GONE);
    }

    /**
     * Builds the panel text. The nickname is the localized room_me string when the sender is the
     * current account, otherwise the sender's full name. The message starts as the prefix string
     * plus the recipient, again room_me when that is the current account. For HanHua gifts the
     * right-hand nickname label is shown and the message becomes gift.message. With a null sender,
     * only empty texts are set.
     */
    private void showMessageView(final Gift gift, final ViewHolder convertView) {
        String text = "";
        String nickname = "";
        if (gift.user != null) {
            String toText = "送给";
            String uid = gift.user.uid;
            nickname = isMe(uid) ?
                    mContext.getResources().getString(R.string.room_me) : gift.user.getFullName();

            ImageLoaderUtil.getInstance().displayImage(gift.user.getFace(User.FACE_SIZE.SIM), convertView.mUserHead, userIconOptions);
            if (gift.touser != null) {
                // With recipient Ann, the format gives the prefix, a space, then Ann.
                toText = isMe(gift.touser.uid) ? String.format("%s %s", toText, mContext.getResources().getString(R.string.room_me)) : String.format("%s %s", toText, gift.touser.getFullName());
            }
            text = toText;

            if (gift != null) {
                switch (gift.mType) {
                    case HanHua:
                        convertView.mNicknameRight.setVisibility(View.VISIBLE);
                        convertView.mNicknameRight.setText("发出一个喊话");
                        text = gift.message;
                        break;
                    default:
                        showPlayGiftView(false, false);
                        break;
                }
            }
            setAuthIcon(convertView, gift.user);
            setVipIcon(convertView, gift.user);
        }

        convertView.mMessage.setText(text);
        convertView.mNickname.setText(nickname);
        // The sender becomes the avatar's tag until initView clears it.
        convertView.mUserHead.setTag(gift.user);
    }

    /**
     * Shows the auth icon, loaded as a background from user.icon, only when auth_info is
     * non-empty; a null user leaves the icon as it is.
     */
    private void setAuthIcon(ViewHolder convertView, Gift.SimpleUser user) {
        if (user != null) {
            if (!TextUtils.isEmpty(user.auth_info)) {// 加V信息
                ImageLoaderUtil.displayImageBg(convertView.authIcon, user.icon, levelOptions);
                convertView.authIcon.setVisibility(View.VISIBLE);
            } else {
                convertView.authIcon.setVisibility(View.GONE);
            }
        }
    }

    private void setVipIcon(ViewHolder holder, Gift.SimpleUser user) {
        if (user != null && TextUtils.isEmpty(user.mVip)) {
            setVipIcon(holder, user.uid);
        }
    }

    /**
     * Visibility comes from RoomUtils.isVipUser, checked against the shared room object.
     */
    private void setVipIcon(ViewHolder holder, String uid) {
        if (RoomUtils.isVipUser(LiveRoomShareObject.getInstance().mRoom, uid)) {
            holder.vipIcon.setImageResource(R.drawable.room_indentity_online);
            holder.vipIcon.setVisibility(View.VISIBLE);
        } else {
            holder.vipIcon.setVisibility(View.GONE);
        }
    }

    private boolean isMe(User user) {
        return user == null ? false : isMe(user.mUid);
    }

    /**
     * Compares case-insensitively with the logged-in account's uid; a null or empty uid never
     * counts as the current user.
     */
    private boolean isMe(String uid) {
        return TextUtils.isEmpty(uid) ? false :
                uid.equalsIgnoreCase(Session.getCurrentAccount().uid);
    }


    /**
     * Uses the same fade-in and timed repost as doNormalGiftView, but fills the message panel and
     * plays no sound.
     */
    private void doHanHuaGiftView(final Gift gift) {
        if (mHanHuaViewHander == null) {
            mHanHuaViewHander = createHolder(playGiftViewShowMessage);
        }
        initView(mHanHuaViewHander);
        showMessageView(gift, mHanHuaViewHander);

        if (animationIn == null) {
            animationIn = AnimationUtils.loadAnimation(mContext, R.anim.alpha_in);
        }
        animationIn.setAnimationListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                handler.postDelayed(playGiftRun, gift.playtime);
            }
        });
        animationIn.reset();
        playGiftView.setAnimation(animationIn);
        showPlayGiftView(true, true);
        animationIn.start();

    }

    private void playGiftView(Gift gift, Bitmap bitmap) {
        switch (gift.mType) {
            case HanHua:
                doHanHuaGiftView(gift);
                break;
            default:
                doNormalGiftView(gift, bitmap);
                break;
        }
    }

    /**
     * Takes the head of the queue, which PlayGiftRun has already checked is non-empty. Non-HanHua
     * gifts wait for their icon bitmap; if the load gives no bitmap, fails or is cancelled, the
     * gift is dropped and playGiftRun is reposted so the queue keeps moving.
     */
    private void playGiftView() {
        Gift gift = gifts.remove(0);

        switch (gift.mType) {
            case HanHua:
                playGiftView(gift, null);
                break;
            default:
                ImageLoaderUtil.getInstance().loadImage(gift.icon, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            playGiftView(gift, loadedImage);
                        } else {
                            handler.postDelayed(playGiftRun, 0);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        handler.postDelayed(playGiftRun, 0);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        handler.postDelayed(playGiftRun, 0);
                    }
                });
                break;
        }
    }

    /**
     * Flake path: once the icon bitmap loads, drops flakes labelled with the sender's full name
     * (empty when there is no sender) and plays the sound; a load without a bitmap shows nothing.
     */
    private void loadAndPlayGiftIcon(final Gift mGift, final GiftMessage giftMsg) {
        ImageLoaderUtil.getInstance().loadImage(mGift.icon, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    String nickName = "";
                    if (giftMsg.mFrom != null) {
                        nickName = giftMsg.mFrom.getFullName();
                    }
                    ULog.d(TAG,"xxxxxxxxxxxxxxxx playGiftAnim: " + nickName);
                    playGiftAnim(mGift, loadedImage, nickName, giftMsg.count);
                    playGiftSound(mGift);
                }
            }
        });
    }

    /**
     * Variant that takes the name and count directly instead of reading them from a message.
     */
    private void loadAndPlayGiftIcon2(final Gift mGift, final String nickName, final String count) {
        ImageLoaderUtil.getInstance().loadImage(mGift.icon, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    playGiftAnim(mGift, loadedImage, nickName, count);
                    playGiftSound(mGift);
                }
            }
        });
    }

    /**
     * Plays a video gift: adds a sender label to room_live_gift_message_layout and a GiftView to
     * gift_anim_container, then starts the resource under the video gift directory. On completion
     * both views are removed and animGiftQueueRun is posted so the next queued animation starts.
     */
    private void videoAnimStartPlay(GiftMessage giftMsg, final Gift gift) {
        gift.user = Gift.getSimpleUser(giftMsg.mFrom);
        gift.nickname = gift.user.nickname;
        if (mContext == null) return;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View messageView = inflater.inflate(R.layout.room_live_gift_message_layout, null);
        if (gift.user != null) {
            ImageLoaderUtil.getInstance().displayImage(gift.user.getFace(User.FACE_SIZE.SIM), (ImageView) messageView.findViewById(R.id.user_touxiang), userIconOptions);
            ((TextView) messageView.findViewById(R.id.from_user_name)).setText(gift.user.getFullName());

            if (messageView.getParent() == null) {
                ViewGroup parent = (ViewGroup) mContext.findViewById(R.id.room_live_gift_message_layout);
                if (parent != null)
                    parent.addView(messageView);
            }
        }

        final GiftView glView = new GiftView(this.mContext);
        // Volume follows the isShowVoiceGift preference, which defaults to on: the gift's own
        // videosound, or muted.
        if (PreferencesUtils.loadPrefBoolean(mContext, "isShowVoiceGift", true)) {
            glView.setVolume(gift.videosound);
        } else {
            glView.setVolume(0);
        }

        // Height is 16:9 of the width; for location "video" the view moves up by height minus
        // width, e.g. width 1080 gives height 1920 and a shift of -840.
        int width = UIUtil.getInstance().getmScreenWidth();
        int height = width * 16 / 9;
        if (!TextUtils.isEmpty(gift.location) && "video".equals(gift.location)) {
            glView.setTranslationY(-(height - width));
        }
        // When mType is TYPE_AGORA_ROOM the shift is undone and no layout params are set below.
        if (mType == TYPE_AGORA_ROOM) {
            glView.setTranslationY(0);
        }

        if (mType != TYPE_AGORA_ROOM) {
            if (!TextUtils.isEmpty(gift.location) && "video".equals(gift.location)) {
                glView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            } else {
                glView.setLayoutParams(new RelativeLayout.LayoutParams(width, UIUtil.getInstance().getmScreenHeight()));
            }
        }
        ViewGroup animGiftContainer = (ViewGroup) mContext.findViewById(R.id.gift_anim_container);
        if (animGiftContainer != null)
            animGiftContainer.addView(glView);
        glView.setOnCompletionListener(new GiftView.OnCompletionListener() {

            @Override
            public void onComplete(final GiftView view) {
                // The completion work is posted through the handler so the view changes run on its
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Stops before advancing the queue once the activity is finishing or
                        // destory has nulled mContext.
                        if (mContext == null || mContext.isFinishing()) return;
                        if (playAnimGift != null)
                            playAnimGift.running = false;
                        // Also stops the surface render timer, in case it is still posted.
                        handler.removeCallbacks(playAnimGift);
                        // A removal that throws, for instance on a missing container, is ignored
                        // so the queue still advances.
                        try {
                            ViewGroup parent = (ViewGroup) mContext.findViewById(R.id.gift_anim_container);
                            parent.removeView(view);

                            parent = (ViewGroup) mContext.findViewById(R.id.room_live_gift_message_layout);
                            parent.removeView(messageView);
                        } catch (Exception e) {

                        }
                        handler.post(animGiftQueueRun);
                        view.destroy();
                    }
                });
            }
        });
        // Resource path is gid + "_v/" + gid under the video gift directory; gid 42 gives 42_v/42.
        String resourcePath = gift.gid + "_v/" + gift.gid;
        File fileDir = new File(CommonUtil.getVideoGiftResDir(), resourcePath);
        glView.setAlphaPosition(gift.getAlphaInfo());
        ULog.d("GiftAlpha", gift.name + "; " + gift.alpha_pos + "; " + gift.getAlphaInfo().toString());
        glView.setUrl(fileDir.getPath());
        glView.start();
    }

    /**
     * Starts only the big animation, never the flake fallback, for non-HanHua gifts when giftMode
     * is not "1"; nothing happens while the room is minimized.
     */
    public void firstShowDownGiftAnimalLogic(LiveConfig config, Gift gift, GiftMessage giftMessage) {
        if (RoomFloatManager.isMiniStatus()) {
            return;
        }
        if (!"1".equalsIgnoreCase(config.giftMode) && gift.mType != Gift.GiftType.HanHua) {
            showDownGiftAnimal(giftMessage, gift);
        }
    }

    /**
     * Entry point for each received gift. Nothing plays while the room is minimized, and when room
     * gifts are turned off the current flakes are cleared. giftMode "1" or a HanHua gift goes to
     * the banner queue; anything else goes to the big animation if the gift has one, otherwise to
     * flakes.
     */
    public void playGiftAnim(LiveConfig config, Gift gift, GiftMessage giftMessage) {
        ULog.d(TAG, "playGiftAnim: " + giftMessage + "; gift: " + gift);
        if (giftMessage == null || gift == null || RoomFloatManager.isMiniStatus()) {
            return;
        }

        final boolean showRoomGift = Constants.showRoomGift();
        if (!showRoomGift) {
            if (flakeView != null) {
                flakeView.clean();
            }
            return;
        }

        ULog.d(TAG, "playGiftAnim");

        final String giftmode = config.giftMode;
        if ("1".equalsIgnoreCase(giftmode) || gift.mType == Gift.GiftType.HanHua) {
            try {
                // Banners need a price of at least giftPlayMinMoney, which HanHua gifts skip;
                // price 50 with a minimum of 100 queues nothing, and a non-numeric price throws
                // and is swallowed below, so that gift is skipped too.
                if (Integer.valueOf(gift.price) >= config.giftPlayMinMoney || gift.mType == Gift.GiftType.HanHua) {
                    // The copy, not the incoming gift, receives the sender, playtime and message.
                    Gift copy = gift.cope();
                    copy.user = Gift.getSimpleUser(giftMessage.mFrom);
                    copy.nickname = copy.user.nickname;
                    // Playtime comes from the config in giftMode "1", otherwise from the gift
                    // itself, which in this branch means a HanHua gift.
                    if ("1".equalsIgnoreCase(giftmode))
                        copy.playtime = config.giftPlayTime;
                    else
                        copy.playtime = gift.playtime;
                    copy.message = giftMessage.mText;

                    if (gifts == null) {
                        gifts = new ArrayList<Gift>();
                    }
                    gifts.add(copy);
                    if (playGiftRun == null) {
                        playGiftRun = new PlayGiftRun();
                    }
                    // running is set before posting, so a second gift arriving before the run
                    // starts only joins the queue and no second cycle begins.
                    if (!playGiftRun.running) {
                        playGiftRun.running = true;
                        handler.post(playGiftRun);
                    }
                }
            } catch (Exception e) {
            }
        } else {
            ULog.d(TAG, "play gift anim: " + gift.icon + "; from: " + giftMessage.mFrom
                    + "; to: " + giftMessage.mTo);
            // showDownGiftAnimal returns true as soon as it accepts an animated gift, even while
            // its download is pending, so flakes are the fallback only for non-animated gifts.
            if (!showDownGiftAnimal(giftMessage, gift)) {
                loadAndPlayGiftIcon(gift, giftMessage);
            }
        }
    }

    /**
     * For animated gifts, plays at once when the resource is already on disk, otherwise downloads
     * it and plays it from the download callback; only the immediate path passes true, so only
     * then can the sender see the busy toast.
     */
    public boolean showDownGiftAnimal(final GiftMessage giftMsg, Gift gift) {
        if (isAnimalGift(gift)) {
            // 先判断当前显示有没有该礼物资源
            Resources.Gift mRGift = gift.getResourcesGift();
            if (GiftDownLoadUtils.getInstance(mContext).checkDownloaded(mRGift)) {
                showBigAnimGift(giftMsg, true);
            } else {
                GiftDownLoadUtils.getInstance(mContext).downloadGift(mRGift, new GiftDownLoadUtils.GiftDownloadListener() {
                    @Override
                    public void OnGiftDownloaded(Resources.Gift gift) {
                        ULog.d(TAG, "show big animal");
                        showBigAnimGift(giftMsg, false);
                    }
                });
            }

            return true;
        }
        return false;
    }

    /**
     * Video gifts qualify when VideoUtils.isSupportNewFaceU is true; other gifts need animation
     * "1" and Lollipop or later.
     */
    private boolean isAnimalGift(Gift gift) {
        if (gift == null) return false;
        if (gift.isVideoGift() && VideoUtils.isSupportNewFaceU()) {
            return true;
        }
        return "1".equalsIgnoreCase(gift.animation)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    //显示礼物动画
    private void showBigAnimGift(GiftMessage giftMsg, boolean isCheckPlaying) {
        // Enqueues the message count times, capped at 200 and falling back to 1 when count is not
        // a number, so "5" adds five entries and "999" adds 200. When the current user sent it and
        // an animation is already running, a toast tells them it will wait. The queue is started
        // only while resumed.
        if (animGifts == null) animGifts = new LinkedList<GiftMessage>();
        if (isCheckPlaying && isMe(giftMsg.mFrom)) {
            if (animGiftQueueRun != null && animGiftQueueRun.running) {
                ToastUtils.show(mContext, R.string.gift_fly_toast);
            }
        }
        ULog.d(TAG, "xxxxxxx2222 show BigAnimGift");
        int count = 1;
        try {
            count = Integer.valueOf(giftMsg.count);
        } catch (Exception e) {
        }
        if (count > 200) count = 200;
        for (int i = 0; i < count; i++) {
            animGifts.add(giftMsg);
        }
        if (animGiftQueueRun == null) {
            animGiftQueueRun = new AnimGiftQueueRun();
        }
        if (isResumed && !animGiftQueueRun.running) {
            animGiftQueueRun.running = true;
            handler.post(animGiftQueueRun);
        }
    }

    /**
     * Selects the current gift's filter each time a surface appears, including when it is
     * recreated.
     */
    @Override
    public void surfaceCreated() {
        hasSurface = true;
        FaceHelperGiftImpl.getInstance().selectFilter(playingGiftFilename);
        ULog.d(TAG, "surfaceCreated");
    }

    @Override
    public void surfaceDestroyed() {
        // Keeps the name so a recreated surface selects the same filter and destory can deselect it.
        hasSurface = false;
        ULog.d(TAG, "surfaceDestroyed");
    }

    /**
     * Plays the next queued animation, or clears running when the queue is empty so
     * showBigAnimGift or onResume can restart it. Each animation's completion or error posts it
     * again, so animations play one after another.
     */
    class AnimGiftQueueRun implements Runnable {
        public boolean running = false;

        @Override
        public void run() {
            running = true;
            if (animGifts.isEmpty()) {
                this.running = false;
                return;
            }
            animGiftStartPlay();
        }
    }

    /**
     * Restarts the animation queue if entries arrived while paused, and restarts the render timer
     * if an animation was mid-play.
     */
    public void onResume() {
        Log.i(TAG, "onResume");
        isResumed = true;
        if (animGifts != null && !animGifts.isEmpty() && animGiftQueueRun != null && !animGiftQueueRun.running) {
            animGiftQueueRun.running = true;
            handler.post(animGiftQueueRun);
        }
        if (playAnimGift != null && playAnimGift.running)
            handler.postDelayed(playAnimGift, dur);
    }

    /**
     * Only the render timer is stopped; a queue run already posted still executes.
     */
    public void onPause() {
        Log.i(TAG, "onPause");
        isResumed = false;
        handler.removeCallbacks(playAnimGift);
    }

    /**
     * Ticks every dur milliseconds, about 11 times a second at 90, for as long as it stays posted;
     * processData runs through FaceHelper.runAsyncJob rather than on the handler's thread.
     */
    class PlayAnimGift implements Runnable {
        public boolean running = false;

        @Override
        public void run() {
            Log.i(TAG, "timer + hassurface: " + hasSurface);
            running = true;
            if (hasSurface) {
                FaceHelper.runAsyncJob(() -> FaceHelperGiftImpl.getInstance().processData());
            }
            handler.postDelayed(this, dur);
        }
    }

    /**
     * Takes the next message and copies its gift; video gifts go to videoAnimStartPlay, and others
     * get a transparent SurfaceView in gift_anim_container, which is handed to FaceHelperGiftImpl
     * before the render timer starts. For this kind, the error listener is what moves the queue
     * on.
     */
    private void animGiftStartPlay() {
        GiftMessage giftMsg = animGifts.removeFirst();
        Gift gift = giftMsg.getGift().cope();
        if (gift != null && gift.isVideoGift()) {
            videoAnimStartPlay(giftMsg, gift);
            return;
        }

        gift.user = Gift.getSimpleUser(giftMsg.mFrom);
        gift.nickname = gift.user.nickname;
        // Kept so surfaceCreated can select it and destory can deselect it; gid 42 gives 42_b/42.
        playingGiftFilename = gift.gid + "_b/" + gift.gid;
        ULog.d(TAG, "animGiftStartPlay 001");
        if (mContext == null) return;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View messageView = inflater.inflate(R.layout.room_live_gift_message_layout, null);
        if (gift.user != null) {
            ImageLoaderUtil.getInstance().displayImage(gift.user.getFace(User.FACE_SIZE.SIM), (ImageView) messageView.findViewById(R.id.user_touxiang), userIconOptions);
            ((TextView) messageView.findViewById(R.id.from_user_name)).setText(gift.user.getFullName());

            if (messageView.getParent() == null) {
                ViewGroup parent = (ViewGroup) mContext.findViewById(R.id.room_live_gift_message_layout);
                if (parent != null) {
                    parent.addView(messageView);
                }
            }
        }

        // 判断9：16是否显示的下
        SurfaceView surfaceView = new SurfaceView(mContext);
        int width = UIUtil.getInstance().getmScreenWidth();
        int height = width * 16 / 9;
        if (!TextUtils.isEmpty(gift.location) && "video".equals(gift.location)) {
            surfaceView.setTranslationY(-(height - width));
        }
        if (mType == TYPE_AGORA_ROOM) {
            surfaceView.setTranslationY(0);
        }
        // Drawn on top with RGBA_8888 and a fully transparent background so only the gift's pixels
        // cover the room.
        surfaceView.setZOrderOnTop(true);
        SurfaceHolder sfhTrackHolder = surfaceView.getHolder();
        sfhTrackHolder.setFormat(PixelFormat.RGBA_8888);
        surfaceView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        if (mType != TYPE_AGORA_ROOM) {
            if (!TextUtils.isEmpty(gift.location) && "video".equals(gift.location)) {
                surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            } else {
                surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(width, UIUtil.getInstance().getmScreenHeight()));
            }
        } else {
            surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        }

        ViewGroup parent = (ViewGroup) mContext.findViewById(R.id.gift_anim_container);
        if (parent != null) {
            parent.addView(surfaceView);
        }
        // Claims the shared FaceHelperGiftImpl: surface callbacks now come to this instance, and
        // destory will release the claim.
        FaceHelperGiftImpl.getInstance().listener = this;
        FaceHelperGiftImpl.getInstance().setSurfaceView(surfaceView);
        // The listener receives an error flag; on the UI thread it stops the render timer, removes
        // both views and posts the queue again, and when the flag is true it first shows a toast
        // and deletes the downloaded resource.
        FaceHelperGiftImpl.getInstance().setListener(error -> mContext.runOnUiThread(() -> {
            if (playAnimGift != null)
                playAnimGift.running = false;
            handler.removeCallbacks(playAnimGift);
            Activity activity = mContext;
            if (activity != null && !activity.isFinishing()) {
                try {
                    ViewGroup parent1 = (ViewGroup) mContext.findViewById(R.id.gift_anim_container);
                    parent1.removeView(surfaceView);
                    parent1 = (ViewGroup) mContext.findViewById(R.id.room_live_gift_message_layout);
                    parent1.removeView(messageView);
                } catch (Exception e) {

                }
                if (error) {
                    Toaster.showShortToast("礼物资源错误");
                    GiftDownLoadUtils.getInstance(mContext).deleteDownloaded(gift.getResourcesGift());
                }
                handler.post(animGiftQueueRun);
            }
        }));
        if (playAnimGift == null) {
            playAnimGift = new PlayAnimGift();
        }
        // First tick after dur; PlayAnimGift then keeps reposting itself.
        handler.postDelayed(playAnimGift, dur);
    }

    /**
     * Drops pending animations; one already playing continues.
     */
    public void cleanAimaGifts() {
        if (animGifts != null)
            animGifts.clear();
    }

    /**
     * Places flakes over the root view. Precious gifts (ifprecious 1) get a single flake on the
     * second layer at a random spot, over a transparent background. Others get count flakes,
     * capped at 200 and defaulting to 1, spread over the full width and the top three quarters of
     * the height. Each label is the nickname plus a fixed suffix.
     */
    public void playGiftAnim(Gift gift, Bitmap bitmap, final String nickName, final String count) {
        if (flakeView == null) return;
        int xRange = 0;
        int yRange = 0;
        if (gift.ifprecious == 1) {
            playAnimWidth = mRootView.getWidth();
            playAnimHeight = mRootView.getHeight();
            flakeView.setBackgroundColor(mContext.getResources().getColor(R.color.black));
            flakeView.getBackground().mutate().setAlpha(0);
            xRange = LiveGiftView.playAnimWidth;

            // With a 1080x1920 root and gift height 200, yRange is 1920 - 200 - 480 = 1240.
            yRange = playAnimHeight - gift.height - mRootView.getHeight() / 4;

            if (xRange <= 0) xRange = LiveGiftView.playAnimWidth;
            if (yRange <= 0) yRange = playAnimHeight;
            if (xRange > 0) xRange = new Random().nextInt(xRange);
            if (yRange > 0) yRange = new Random().nextInt(yRange);
            // Keeps the gift's right edge on screen: width 1080 with gift width 300 limits x to
            // 780.
            if (xRange > playAnimWidth - gift.width) {
                xRange = playAnimWidth - gift.width;
            }
            flakeView.addToSecondLayerFlake(Flake.createFlake(xRange, yRange, gift, bitmap, nickName + "赠送", gift.playtime));
        } else {
            playAnimWidth = mRootView.getWidth();
            playAnimHeight = mRootView.getHeight();
            xRange = LiveGiftView.playAnimWidth;
            // A 1920-pixel root height gives a vertical range of 1440.
            yRange = playAnimHeight * 3 / 4;
            int value = 1;

            try {
                value = Integer.valueOf(count);
            } catch (Exception e) {
            }
            if (value > 200) value = 200;
            ULog.d(TAG, "start xRange：" + xRange);
            int x = 0;
            for (int i = 0; i < value; i++) {
                if (xRange < 0) xRange = 0;
                if (yRange < 0) yRange = 0;
                if (xRange > 0) x = new Random().nextInt(xRange);
                // With no vertical range, the flake sits at a quarter of the root height.
                int y = yRange > 0 ? new Random().nextInt(yRange) : mRootView.getHeight() / 4;
                ULog.d(TAG, "x：" + x + "  gift.width：" + gift.width + "   diffvalue:" + (playAnimWidth - gift.width));
                if (x > playAnimWidth - gift.width) {
                    x = playAnimWidth - gift.width;
                }
                if (yRange > playAnimHeight - gift.height - mRootView.getHeight() / 4) {
                    yRange = playAnimHeight - gift.height - mRootView.getHeight() / 4;
                }

                flakeView.addFlake(Flake.createFlake(x, y, gift, bitmap, nickName + "赠送", gift.playtime));
            }
        }
        ULog.d(TAG, "xRange = " + xRange + "yRange = " + yRange);
    }

    /**
     * Plays only when the gift has a sound URL, the isShowVoiceGift preference is on and room
     * gifts are shown. A cached file is played directly; otherwise the default sound for the
     * gift's sound type plays, and the URL is handed to runAsyncTask with the message directory.
     */
    private void playGiftSound(Gift gift) {
        if (mContext == null) return;
        if (mSoundUtil == null) {
            mSoundUtil = new SoundUtil();
        }
        if (null == gift) return;
        if (!TextUtils.isEmpty(gift.mSoundPath) &&
                PreferencesUtils.loadPrefBoolean(mContext, "isShowVoiceGift", true) &&
                Constants.showRoomGift()) {

            String soundPath = KShareUtil.getCacheFilePath(gift.mSoundPath, CommonUtil.getMessageDir());
            ULog.d(TAG, "sound url: " + gift.mSoundPath + "; cache url: " + soundPath);
            if (TextUtils.isEmpty(soundPath)) {
                mSoundUtil.playSound(gift.getSoundType());
                KShareUtil.runAsyncTask(gift.mSoundPath, null, CommonUtil.getMessageDir());
            } else {
                mSoundUtil.playSound(mContext, soundPath, gift.getSoundType());
            }
        }
    }

    /**
     * Drops pending banners; a banner already on screen finishes its cycle, and the empty queue
     * then stops PlayGiftRun.
     */
    public void cleanGifts() {
        if (gifts != null)
            gifts.clear();
    }

    /**
     * mType decides how animation views are positioned and sized; the height is only stored.
     */
    public void setGiftHeight(int type, int height) {
        mType = type;
        mGiftHeight = height;
        ULog.d(TAG, "set gift height: " + mType + "; height: " + mGiftHeight);
    }

    /**
     * Empties both the animation and the banner queue; playing items are not stopped.
     */
    public void clear() {
        cleanAimaGifts();
        cleanGifts();
    }
}
