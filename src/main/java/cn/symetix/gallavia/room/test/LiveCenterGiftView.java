/*
 * Runs the room's center-screen overlays: a queued gift banner, sliding fly-screen items for
 * HanHua gifts, and entry effects for users' vehicles of class b, c, d and e. playGiftAnim filters
 * a gift and appends it to the gifts list; PlayGiftRun, posted to the shared handler, takes one
 * entry, loads its icon, fades the banner in and reposts itself after the gift's play time so the
 * next entry plays. Vehicle entries fill their layout and schedule MESSAGE_*_ANIM and
 * MESSAGE_*_GONE messages on the same handler to swap in the user's face and then hide the layout;
 * animated vehicles first unpack a downloaded zip into the guard-gift directory. initView must run
 * before anything reads mContentView or the banner views, and destory drops the context, the
 * layouts and every pending handler message.
 */
package cn.symetix.gallavia.room.test;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.aichangkey.ACkey;
import cn.symetix.gallavia.emoji.EmojiTextView;
import cn.symetix.gallavia.input.phiz.game.RoomGameHelper;
import cn.symetix.gallavia.room.RoomFloatManager;
import cn.symetix.gallavia.room.SimpleAnimatorListener;
import cn.symetix.gallavia.room.bean.BaseFlyBean;
import cn.symetix.gallavia.room.bean.FlyBean3;
import cn.symetix.gallavia.room.bean.FlyBean4;
import cn.symetix.gallavia.room.bean.ImageInfo;
import cn.symetix.gallavia.room.gift.GiftDownLoadUtils;
import cn.symetix.gallavia.room.gift.GiftUtils;
import cn.symetix.gallavia.room.message.GiftMessage;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.utils.FileUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.NinePatchBuilder;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.utils.SimpleAnimationListener;
import cn.symetix.gallavia.utils.SoundUtil;
import cn.symetix.gallavia.utils.TitleController;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.utils.ZipUtils;
import cn.symetix.gallavia.widget.DanmuSvgaView;
import cn.symetix.gallavia.widget.FloatEnterRoomAnimView2;
import cn.symetix.gallavia.widget.IdentityView;
import cn.symetix.gallavia.widget.LevelSvgaView;
import cn.symetix.gallavia.widget.SVGAImageViewWrap;
import cn.symetix.gallavia.widget.SlidingLayout;

import com.gallavia.gles.views.GiftView;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Resources;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Owns no view hierarchy until initView inflates one; the caller places getContentView() in its
 * layout and hands in topGiftView, fullVehicleLayout and danmuView through the setters and the
 * public field.
 */
public class LiveCenterGiftView {
	/**
	 * Taken from the activity in the constructor; loadImage multiplies by dm.density to turn a
	 * back height in dp into pixels.
	 */
	protected DisplayMetrics dm;
	/**
	 * Used for inflation, animations, resources and preferences; destory sets it to null, and many
	 * callbacks test it for null or isFinishing before touching views.
	 */
	private Activity mContext = null;

	public static final String TAG = "LiveCenterGiftView";
	
	/**
	 * Inflated once by initView and then reused; the handler's B, C and D cases and the b, c and d
	 * vehicle methods find their views inside it.
	 */
	private View mContentView;
	private SoundUtil mSoundUtil = null;
	/**
	 * Created on the first banner gift by playGiftAnim; the same instance is posted again and
	 * again to drive the queue.
	 */
	private PlayGiftRun playGiftRun;
	/**
	 * Loaded once from R.anim.alpha_in and then reset and reused, with a new listener for each
	 * gift.
	 */
	private Animation animationIn;
	private Animation animationOut;
	/**
	 * Image options for gift and vehicle icons; the other three sets serve user faces, levels and
	 * the fallback face in the banner.
	 */
	private DisplayImageOptions options;
	private DisplayImageOptions userIconOptions;
	private DisplayImageOptions levelOptions;
	private DisplayImageOptions defOptions;

	private View playGiftView;
	/**
	 * Supplied from outside and used by the e-class vehicle path and the E handler cases; while it
	 * is null those do nothing.
	 */
	private ViewGroup fullVehicleLayout;
	private View playGiftViewShowGift;
	private View playGiftViewShowMessage;
	/**
	 * Found inside fullVehicleLayout on the first e-class entry and kept; the E handler cases run
	 * its exit and clear it.
	 */
	FloatEnterRoomAnimView2 svga_container_rl;
	/**
	 * Read when the large d-class animation starts: true shows its view, false keeps it INVISIBLE
	 * while it still loads and plays.
	 */
	boolean isInWindows=true;

	/**
	 * First-in, first-out queue of banner gifts: created by the first playGiftAnim, appended at
	 * the end and consumed from index 0; a failed icon load puts the gift back at the end.
	 */
	private ArrayList<Gift> gifts;
	/**
	 * 飞屏view
	 */
	public SlidingLayout danmuView;
	/**
	 * Optional outside view for the large d-class animation; when set it replaces the layout's own
	 * image view, is sized by playVehicleDAnim and showOrHideMessage, and is hidden on
	 * MESSAGE_D_GONE.
	 */
	private SimpleDraweeView topGiftView;

	public void setTopGiftView(SimpleDraweeView topGiftView) {
		this.topGiftView = topGiftView;
	}


	public void setFullVehicleView(ViewGroup vehicleView) {
		this.fullVehicleLayout = vehicleView;
	}

	
	/**
	 * Removing all callbacks and messages drops every pending B, C, D and E timer and any queued
	 * PlayGiftRun, so no later message reaches the released views; with mContentView null the b, c
	 * and d entry points return early afterwards.
	 */
	public void destory(){
		fullVehicleLayout=null;
		mContentView = null;
		mContext=null;
		handler.removeCallbacksAndMessages(null);
	}
	/**
	 * Stores the activity and its display metrics; no view exists until initView is called.
	 */
	public LiveCenterGiftView(Activity context) {
		mContext = context;
		dm = mContext.getResources().getDisplayMetrics();
	}

	/**
	 * The layout is inflated on the first call only, so later calls keep the same views, but the
	 * four option sets and the three banner views are fetched again each time.
	 */
	public void initView() {
		if (mContentView == null) {
			mContentView = ViewGroup.inflate(mContext, R.layout.view_live_show_center_gift, null);
		}

		options = ImageUtil.getDefaultOptionForGift();
		levelOptions = ImageUtil.getDefaultLevelOption();
		userIconOptions = ImageUtil.getOvalDefaultOption();
		defOptions = ImageUtil.getDefaultOption();

		playGiftView = mContentView.findViewById(R.id.room_gift_view);
		playGiftViewShowGift = mContentView.findViewById(R.id.room_gift_view_showgift);
		playGiftViewShowMessage = mContentView.findViewById(R.id.room_gift_view_giftmessage);
	}

	public View getContentView() {
		return mContentView;
	}

	/**
	 * Called by PlayGiftRun while the banner is still visible: it fades the banner out, hides it
	 * and posts playGiftRun again after 200 ms; that run finds the banner GONE and takes the next
	 * queued gift. Without a context it just hides the view and posts nothing.
	 */
	private void stopGiftView() {
		if (mContext == null) {
			playGiftView.setVisibility(View.GONE);
			return;
		}

		if (animationOut == null) {
			animationOut = AnimationUtils.loadAnimation(mContext, R.anim.alpha_out);
		}
		// Replaces whatever listener an earlier run left; both callbacks add nothing, so the
		// delayed post below, not the end of the fade, moves the queue on.
		animationOut.setAnimationListener(new SimpleAnimatorListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				super.onAnimationStart(animation);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		// This repost is what advances the queue after a banner's play time has run out.
		handler.postDelayed(playGiftRun, 200);
		animationOut.reset();
		playGiftView.clearAnimation();
		playGiftView.setAnimation(animationOut);
		animationOut.start();
		playGiftView.setVisibility(View.GONE);
	}

	/**
	 * While the banner shows, exactly one child panel is visible: isShowMsg picks the message
	 * panel, otherwise the gift panel; show false hides the whole banner and leaves the panels as
	 * they were.
	 */
	private void showPlayGiftView(boolean show, boolean isShowMsg) {
		if (show) {
			playGiftView.setVisibility(View.VISIBLE);
			if (isShowMsg) {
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
	 * 文字绑定类
	 * 
	 */
	private static class ViewHolder {
		/**
		 * Views of one gift-message row, looked up by createHolder and reset by
		 * initView(ViewHolder).
		 */
		public ImageView mUserHead;
		public TextView mNickname;
		public TextView mTextMid;
		public TextView mTextEnd;
		public TextView mNicknameRight;
		public EmojiTextView mMessage;
		public ImageView vipIcon;
		public ImageView mUserLevelAnima;
	}

	private void doNormalGiftView(final Gift gift, Bitmap bitmap) {
		if (mContext == null || mContext.isFinishing()) {
			return;
		}
		ULog.d(TAG, "doNormalGiftView: " + gift.name);

		// With no loaded bitmap the sender's face URL is loaded into the icon slot instead.
		if (bitmap == null) {
			ImageLoaderUtil.getInstance().displayImage(gift.user.face, 
					(ImageView)playGiftView.findViewById(R.id.room_gift_view_gift_icon), defOptions);
		} else {
			((ImageView)playGiftView.findViewById(R.id.room_gift_view_gift_icon)).setImageBitmap(bitmap);
		}

		// All three lines are made visible first, so a line hidden by an earlier, shorter gift
		// comes back; the branches below hide the lines they leave unused.
		playGiftView.findViewById(R.id.room_gift_view_gift_text).setVisibility(View.VISIBLE);
		playGiftView.findViewById(R.id.room_gift_view_gift_text_2).setVisibility(View.VISIBLE);
		playGiftView.findViewById(R.id.room_gift_view_gift_text_3).setVisibility(View.VISIBLE);
		// Custom lines need the gift to be global and to carry at least one message; an empty
		// array falls through to the nickname layout.
		if ("1".equalsIgnoreCase(gift.mGlobal) && gift.mCustomMessages != null
				&& gift.mCustomMessages.length > 0) {
			int count = gift.mCustomMessages.length;
			if (count > 2) {
				((TextView) playGiftView.findViewById(R.id.room_gift_view_gift_text)).setText(gift.mCustomMessages[0]);
				((TextView) playGiftView.findViewById(R.id.room_gift_view_gift_text_2)).setText(gift.mCustomMessages[1]);
				((TextView) playGiftView.findViewById(R.id.room_gift_view_gift_text_3)).setText(gift.mCustomMessages[2]);
			} else if (count > 1) {
				((TextView) playGiftView.findViewById(R.id.room_gift_view_gift_text)).setText(gift.mCustomMessages[0]);
				((TextView) playGiftView.findViewById(R.id.room_gift_view_gift_text_2)).setText(gift.mCustomMessages[1]);
				playGiftView.findViewById(R.id.room_gift_view_gift_text_3).setVisibility(View.GONE);
			} else {
				((TextView) playGiftView.findViewById(R.id.room_gift_view_gift_text)).setText(gift.mCustomMessages[0]);
				playGiftView.findViewById(R.id.room_gift_view_gift_text_2).setVisibility(View.GONE);
				playGiftView.findViewById(R.id.room_gift_view_gift_text_3).setVisibility(View.GONE);
			}
		} else {
			((TextView) playGiftView.findViewById(R.id.room_gift_view_gift_text)).setText(gift.nickname);
			((TextView) playGiftView.findViewById(R.id.room_gift_view_gift_text_2)).setText(
					String.format("%s   %s", 
							"赠送",
							gift.name));
			playGiftView.findViewById(R.id.room_gift_view_gift_text_3).setVisibility(View.GONE);
		}

		// The fade-in is loaded once; the mContext test guards that first load.
		if (animationIn == null) {
			if (mContext == null) {
				return;
			}
			animationIn = AnimationUtils.loadAnimation(mContext, R.anim.alpha_in);
		}

		// A new listener per gift captures this gift's playtime; the countdown starts only after
		// the fade-in, so the banner stays fully shown for playtime ms, e.g. 3000 ms for a
		// playtime of 3000.
		animationIn.setAnimationListener(new SimpleAnimatorListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// 播放倒计时
				handler.postDelayed(playGiftRun, gift.playtime);
			}
		});
		animationIn.reset();
		playGiftView.clearAnimation();
		playGiftView.setAnimation(animationIn);
		// The banner is made visible with the gift panel, not the message panel, before the
		// animation starts.
		showPlayGiftView(true, false);
		animationIn.start();

		// The sound starts together with the fade-in.
		playGiftSound(gift);
	}

	/**
	 * Looks each row view up under parent by id without null checks, so parent has to contain all
	 * eight ids before initView(ViewHolder) or showMessageView use the holder.
	 */
	private ViewHolder createHolder(View parent) {
		ViewHolder holder = new ViewHolder();
		holder.mUserHead = (ImageView) parent.findViewById(R.id.room_giftmsg_img_usericon);
		holder.mNickname = (TextView) parent.findViewById(R.id.room_giftmsg_message_nickname);
		holder.mNicknameRight = (TextView) parent.findViewById(R.id.room_giftmsg_message_nickname_right);
		holder.mTextMid = (TextView) parent.findViewById(R.id.room_giftmsg_message_nickname_mid);
		holder.mTextEnd = (TextView) parent.findViewById(R.id.room_giftmsg_message_nickname_end);
		holder.mMessage = (EmojiTextView) parent.findViewById(R.id.room_giftmsg_message_message);
		holder.mUserLevelAnima = (ImageView) parent.findViewById(R.id.room_giftmsg_level_animation);
		holder.vipIcon = (ImageView) parent.findViewById(R.id.room_giftmsg_vip_icon);
		return holder;
	}

	/**
	 * Resets a row to its empty state: default oval head, empty texts, side texts and VIP and
	 * level icons hidden, and the head's tag cleared so no earlier user stays attached. An
	 * OutOfMemoryError while setting the default head is caught and a GC requested, and the reset
	 * carries on.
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
		holder.vipIcon.setVisibility(View.GONE);
		holder.mUserLevelAnima.setVisibility(View.GONE);
	}

	/**
	 * Builds a row's nickname and message: the sender shows as the room_me string when the uid is
	 * the current account, else as the full name, and the message is a fixed prefix followed by
	 * the receiver, named the same way. For HanHua gifts the right-hand label is shown and the
	 * message is replaced by the shouted text; other types hide the banner. The head view's tag is
	 * set to the sender.
	 */
	private void showMessageView(Gift gift, ViewHolder holder) {
		String nickNmae = gift.user.uid;
		String messageText = "";
		if (gift.user != null) {
			if (isMe(nickNmae)) {
				nickNmae = mContext.getResources().getString(R.string.room_me);
			} else {
				nickNmae = gift.user.getFullName();
			}
			ImageLoaderUtil.getInstance().displayImage(gift.user.getFace(User.FACE_SIZE.SIM), holder.mUserHead, userIconOptions);
		}
		messageText = "送给";
		if (gift.touser != null) {
			if (isMe(gift.touser.uid)) {
				messageText = String.format("%s %s", messageText, mContext.getResources().getString(R.string.room_me));
			} else {
				messageText = String.format("%s %s", messageText, gift.touser.getFullName());
			}
		}

		if (gift != null) {
			switch (gift.mType) {
			case HanHua:
				holder.mNicknameRight.setVisibility(View.VISIBLE);
				holder.mNicknameRight.setText("发出一个喊话");
				messageText = gift.message;
				break;
			default:
				showPlayGiftView(false, false);
				break;
			}
		}

		setVipIcon(holder, gift.user);

		holder.mMessage.setText(messageText);
		holder.mNickname.setText(nickNmae);
		holder.mUserHead.setTag(gift.user);
	}
	
	/**
	 * Returns early for a null user or one whose mVip is already non-empty; only users with an
	 * empty mVip are checked against the room's VIP list.
	 */
	private void setVipIcon(ViewHolder holder, Gift.SimpleUser sUser) {
		if (sUser == null) {
			return;
		}
		if (!TextUtils.isEmpty(sUser.mVip))
			return;
		setVipIcon(holder, sUser.uid);
	}
	
	/**
	 * Looks the uid up in the room held by LiveRoomShareObject; a match shows the online identity
	 * icon, anything else hides the icon.
	 */
	private void setVipIcon(ViewHolder holder, String uid) {
		if (RoomUtils.isVipUser(LiveRoomShareObject.getInstance().mRoom, uid)) {
			holder.vipIcon.setImageResource(R.drawable.room_indentity_online);
			holder.vipIcon.setVisibility(View.VISIBLE);
		} else {
			holder.vipIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Case-insensitive comparison with the current session account's uid; an empty or null uid is
	 * never treated as the current user.
	 */
	private boolean isMe(String uid) {
		if (TextUtils.isEmpty(uid)) {
			return false;
		}

		return uid.equalsIgnoreCase(Session.getCurrentAccount().uid);
	}

	/**
	 * 空闲才播放飞屏
	 * 
	 * @param gift
	 * @param giftMessage
	 */
	private void doHanHuaGiftView(final Gift gift, final GiftMessage giftMessage) {
		// Enqueues one slide item on danmuView; its view is built in onCreateView when the layout
		// reaches the item. giftMessage.filetype picks the layout: png uses a four-image layout,
		// svga one whose animation starts when the item reaches mid-screen, anything else the
		// plain layout, and getDanmuType reports PNG, SVGA or null to match. Without a danmuView
		// nothing happens.
		if (danmuView == null) {
			return;
		}
		danmuView.enqueue(new SlidingLayout.SlideItem() {

			@Override
			protected View onCreateView() {
				// Returning null for a missing or finishing activity keeps inflation off a dead
				// context.
				if(mContext==null){
					return null;
				}
				if(mContext.isFinishing()){
					return null;
				}
				// Size handed to addGameSpan for inline images in the message: 25 dp, e.g. 50 px
				// at density 2.
				int smileSize= UIUtil.getInstance().dp2px(25);;
				View danmuView;
				if ("png".equals(giftMessage.filetype)){
					danmuView = LayoutInflater.from(mContext).inflate(R.layout.room_danmu_view2 , null);
					// Background, left, center and right images each come from the png description
					// with their own "WxH" size; an empty icon leaves that view untouched inside
					// loadImage.
					loadImage(danmuView.findViewById(R.id.bg_ll), giftMessage.png.getBack_icon(),giftMessage.png.getBack_size(),giftMessage.png);
					loadImage(danmuView.findViewById(R.id.left_image_vw), giftMessage.png.getLeft_icon(),giftMessage.png.getLeft_size(),giftMessage.png);
					loadImage(danmuView.findViewById(R.id.center_image_vw), giftMessage.png.getCenter_icon(),giftMessage.png.getCenter_size(),giftMessage.png);
					loadImage(danmuView.findViewById(R.id.right_image_vw), giftMessage.png.getRight_icon(),giftMessage.png.getRight_size(),giftMessage.png);
				}else if ("svga".equals(giftMessage.filetype)) {
					// The svga item starts fully transparent; the text animation's start sets
					// alpha back to 1, so nothing shows before the text starts moving.
					danmuView = LayoutInflater.from(mContext).inflate(R.layout.room_danmu_view3 , null);
					danmuView.setAlpha(0);
					danmuView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
						boolean hasPlay = false;
						// Screen width and the 16 dp margin are read once, when the listener is
						// created, and reused on every layout pass.
						int sWidth = UIUtil.getInstance().getmScreenWidth();
						int dp16 = UIUtil.getInstance().dp2px(16);
						@Override
						public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
							Log.e("LiveCenterGiftview","left=="+left+"  sWidth/2=="+sWidth/2);
							// Playback starts once, when the item's left
							// edge has slid to the middle of the screen; hasPlay stops later
							// layout passes from restarting it.
							if(!hasPlay&&left<=(sWidth/2)){
								//已经有一半出现在屏幕中间
								hasPlay = true;
								// playFail below marks the item removable at once, so a failed
								// svga does not hold its slot until the fallback timer.
								DanmuSvgaView danmu_svga_vw=view.findViewById(R.id.danmu_svga_vw);
								danmu_svga_vw.setListener(new SVGAImageViewWrap.SvgaPlayStateListener() {

									@Override
									public void onStart() {

									}

									@Override
									public void onFinish() {

									}

									@Override
									public void playFail() {
										setCanSvgaRemove(true);
									}
								});
								// onStep reports the svga's drawn box: location[0] and location[1]
								// are used as its left and top and location[3] minus location[1]
								// as its height, together with the played width and the x
								// translation. The name row, avatar and text area are laid out
								// again against that box on every step.
								danmu_svga_vw.setStepCallBack(new DanmuSvgaView.StepCallBack() {
									// hasPlaying makes the text animation start once even though
									// onStep keeps firing.
									boolean hasPlaying	 = false;
									int dp4 = UIUtil.getInstance().dp2px(4);
									@Override
									public void onStep(int[] location,int playWidth, int translationX) {
										// 参照svga大小进行缩放

										int backh =  location[3] - location[1];
										int photohw = backh - dp4*2;//上下 留白
										TextView danmu_user_name = view.findViewById(R.id.danmu_user_name);
										danmu_user_name.measure(0,0);
										int nameWidth = danmu_user_name.getMeasuredWidth();
										int nameHeight = danmu_user_name.getMeasuredHeight();
										LinearLayout bg_ll = view.findViewById(R.id.bg_ll);
										RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) bg_ll.getLayoutParams();
										// The row's height is the larger of avatar plus padding,
										// which equals backh, and the name's height; with a
										// shorter name the offset is 0 and the row sits at the
										// box's top, a taller name centres it over the box.
										bgParams.topMargin = location[1] + (backh - Math.max(photohw + dp4*2,nameHeight))/2;
										// E.g. playWidth 600 px and dp16 32 px give a 536 px row
										// starting 32 px in from the box's translated left edge.
										bgParams.width = playWidth - dp16*2;//左右各留白16
										bgParams.leftMargin = location[0]+ translationX + dp16; //左边留白16
										bg_ll.setLayoutParams(bgParams);

										ImageView danmu_user_touxiang = view.findViewById(R.id.danmu_user_touxiang);
										LinearLayout.LayoutParams tuoxiangParams = (LinearLayout.LayoutParams) danmu_user_touxiang.getLayoutParams();
										tuoxiangParams.width = photohw;
										tuoxiangParams.height = photohw;
										danmu_user_touxiang.setLayoutParams(tuoxiangParams);

										// Text area is what remains after the two 16 dp margins,
										// the avatar and a 4 dp gap: 600 - 32 - 44 - 8 - 32 = 484
										// px with the numbers above.
										int anim_container_w = playWidth - dp16 - photohw - dp4- dp16;
										HorizontalScrollView anim_text_container = view.findViewById(R.id.anim_text_container);
										LinearLayout.LayoutParams text_containerParams = (LinearLayout.LayoutParams) anim_text_container.getLayoutParams();
										text_containerParams.width = anim_container_w ;
										anim_text_container.setLayoutParams(text_containerParams);


										Log.e("LiveCenterGiftView","backHeight=="+backh+"  nickNameHeight=="+nameHeight+"  restW=="+playWidth +"  photoWH=="+photohw);
										// With a zero or negative duration the text stays static
										// and the item is released by the fallback timer or by
										// playFail.
										if(giftMessage.duration>0){

											if(!hasPlaying){

												hasPlaying = true;
												LinearLayout scroll_content_ll = view.findViewById(R.id.scroll_content_ll);
												int messgeTextWidth = scroll_content_ll.getMeasuredWidth();
												Log.e("LiveCenterGiftView","containerWidth=="+anim_container_w+"  messageTextWidth=="+messgeTextWidth+"  danmu_user_name=="+nameWidth);

												// The text slides in from the container's right edge
												// to fromXValue: narrower text stops centred, e.g.
												// 300 px in 484 px stops at 92; wider text gets a
												// negative value that leaves its end at the right
												// edge, e.g. 600 px stops at -116.
												int fromXValue = anim_container_w - messgeTextWidth;
												if(fromXValue>0){
													fromXValue = fromXValue/2;
												}

												// The slow fade-in is set on the whole item while
												// the translation below moves only the scrolling
												// content.
												view.setAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.alpha_in_slow));
												TranslateAnimation translateAnimation = new TranslateAnimation(anim_container_w, fromXValue, 0, 0);
												// duration is in seconds, e.g. 4 gives a 4000 ms
												// linear slide.
												translateAnimation.setDuration(giftMessage.duration*1000);

												translateAnimation.setInterpolator(new LinearInterpolator());
												translateAnimation.setFillEnabled(true);
												// Fill-after keeps the text at its end position
												// instead of jumping back when the slide ends.
												translateAnimation.setFillAfter(true);
												translateAnimation.setAnimationListener(new SimpleAnimationListener() {

													@Override
													public void onAnimationStart(Animation animation) {
														super.onAnimationStart(animation);
														view.setAlpha(1);
													}

													@Override
													public void onAnimationEnd(Animation animation) {
														super.onAnimationEnd(animation);
														// After the slide, the whole item fades out,
														// starting remain_time seconds later, e.g.
														// remain_time 3 delays the fade by 3000 ms.
														Animation out = AnimationUtils.loadAnimation(view.getContext(),
																R.anim.alpha_out);
														out.setStartOffset(giftMessage.remain_time*1000);
														out.setAnimationListener(new SimpleAnimatorListener() {

															@Override
															public void onAnimationEnd(Animation animation) {
																super.onAnimationEnd(animation);
																//移除svga
																if (null != danmu_svga_vw) {
																	danmu_svga_vw.stopSvgaAnim(true);
																}
																// Stopping the svga and marking the item removable
																// lets the layout take it out.
																setCanSvgaRemove(true);
															}
														});
														view.startAnimation(out);
													}
												});

												// Starting the slide on the content row is what
												// fires onAnimationStart and makes the item visible.
												scroll_content_ll.startAnimation(translateAnimation);
											}

										}

									}

									@Override
									public void selfHight(int selfH) {

									}
								});
								// Shows the svga from the message; the step callback above then
								// positions the overlay on each frame.
								danmu_svga_vw.show(giftMessage.svga);
								// Fallback release one second after duration plus remain_time,
								// e.g. 4 s and 3 s give 8000 ms, so the item is freed even when
								// the fade-out chain does not end.
								view.postDelayed(new Runnable() {
									@Override
									public void run() {
										setCanSvgaRemove(true);
									}
								},(giftMessage.duration+giftMessage.remain_time)*1000+1000);
							}
						}
					});
				}else{
					danmuView = LayoutInflater.from(mContext).inflate(R.layout.room_danmu_view , null);
				}


				// Name, text and face are filled only when the gift has a sender; png and svga
				// layouts get the same fields.
				if (gift.user != null) {
					TextView mNicknameTv = (TextView) danmuView.findViewById(R.id.danmu_user_name);
					TextView mDanmuTv = (TextView) danmuView.findViewById(R.id.danmu_text);
					ImageView mHeadIv = (ImageView) danmuView.findViewById(R.id.danmu_user_touxiang);
					mDanmuTv.setTag(gift);
					
					// mContext is cast to ILiveRoomActivity, so the activity has to implement it;
					// without a game helper the item is returned with its name, text and face
					// still empty.
					final ILiveRoomActivity liveAct = (ILiveRoomActivity) mContext;
					RoomGameHelper helper = liveAct.getGameHelper();
					if (helper == null) {
						return danmuView;
					}
					
					// Re-renders the message with game spans each time the helper reports info
					// whose iText is a Gift.
					RoomGameHelper.Observer ob = info -> {
						if (info.iText == null || !(info.iText instanceof Gift)) {
							return;
						}
						
						SpannableStringBuilder spannable = new SpannableStringBuilder(gift.message);
						helper.addGameSpan(spannable, mDanmuTv, smileSize);
						mDanmuTv.setText(spannable);
					};
					
					// The observer is kept in the view's danmu_text tag so the removal listener
					// below can unregister it.
					danmuView.setTag(R.id.danmu_text, ob);
					helper.addObserver(ob);
					
					// First render, done right away rather than waiting for the helper's next
					// report.
					SpannableStringBuilder spannable = new SpannableStringBuilder(gift.message);
					helper.addGameSpan(spannable, mDanmuTv, smileSize);
					mDanmuTv.setText(spannable);
					mNicknameTv.setText(gift.user.getFullName() + " : ");
					ImageLoaderUtil.getInstance().displayImage(gift.user.getFace(User.FACE_SIZE.SIM), mHeadIv, userIconOptions);
				}

				return danmuView;
			}
			
			// Tells the layout how to treat the item, matching the filetype checks in
			// onCreateView; other file types give null.
			@Override
			protected SlidingLayout.DanmuType getDanmuType() {
				if ("png".equals(giftMessage.filetype)) {
					return SlidingLayout.DanmuType.PNG;
				}
				if ("svga".equals(giftMessage.filetype)) {
					return SlidingLayout.DanmuType.SVGA;
				}
				return null;
			}

		});
		// Set again on every enqueue; when an item view is removed it takes the observer from the
		// danmu_text tag and unregisters it from the game helper, so a removed item stops
		// re-rendering. Nothing happens when there is no observer or the activity is finishing.
		danmuView.setListener(view -> {
			Object ob = view.getTag(R.id.danmu_text);
			if (ob == null || !(ob instanceof RoomGameHelper.Observer)) {
				return;
			}
			
			ILiveRoomActivity liveAct = (ILiveRoomActivity) mContext;
			if (liveAct == null || liveAct.isFinishing()) {
				return;
			}
			
			view.setTag(null);
			RoomGameHelper helper = liveAct.getGameHelper();
			if (helper == null) {
				return;
			}
			helper.removeObserver((RoomGameHelper.Observer) ob);
		});
	}

	/**
	 * Loads icon at its original size with Glide and applies it by view type. An ImageView gets
	 * the bitmap and a size from a "WxH" string in dp, e.g. "30x20" gives 30 dp by 20 dp. A
	 * RelativeLayout gets the bitmap as a nine-patch background stretched through a 2 px band at
	 * its centre in each direction. Other view types, and an empty icon, get nothing.
	 */
	private void loadImage(View view, String  icon, String size,ImageInfo info) {
		if(TextUtils.isEmpty(icon)) return;
		GlideApp.with(mContext)
				.asBitmap()
				.load(icon)
				.into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
					@Override
					public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
						ViewGroup.LayoutParams params = view.getLayoutParams();
						if(view instanceof ImageView){
							if(!TextUtils.isEmpty(size)){
								// A size without exactly one "x" leaves the ImageView without
								// bitmap; non-numeric parts make Integer.valueOf throw inside the
								// callback.
								String[] sizes = size.split("x");
								if(sizes!=null&&sizes.length==2){
									int width = Integer.valueOf(sizes[0]);
									int height = Integer.valueOf(sizes[1]);
									params.width = UIUtil.getInstance().dp2px(width);;
									params.height = UIUtil.getInstance().dp2px(height);;

									view.setLayoutParams(params);
									((ImageView)view).setImageBitmap(resource);
								}
							}
						}else if(view instanceof RelativeLayout){
							// With a back size the bitmap is scaled, keeping its aspect, so its
							// height equals backHeight dp in pixels: backHeight 40, density 2 and
							// a 120 px tall, 300 px wide image give scale 80/120 and a 200 by 80
							// bitmap, and the view is set 40 dp tall.
							if(!TextUtils.isEmpty(info.getBack_size())){
								float backHeight = info.getBackHeight();
								float scale = backHeight * dm.density/resource.getHeight();
								Bitmap scaleBitmap = Bitmap.createScaledBitmap(
										resource,
										(int)(resource.getWidth() * scale),
										(int)(backHeight * dm.density), true);
								// Stretchable regions 2 px wide at the horizontal and vertical
								// middle keep the ends of the image unstretched when the view
								// grows.
								NinePatchDrawable npg = new NinePatchBuilder(mContext.getResources(), scaleBitmap)
										.addXRegion(scaleBitmap.getWidth()/2,2)
										.addYRegion(scaleBitmap.getHeight()/2, 2)
										.build();

								view.setBackground(npg);
								params.height = UIUtil.getInstance().dp2px(backHeight);
								view.setLayoutParams(params);
							}else{
								NinePatchDrawable npg = new NinePatchBuilder(mContext.getResources(), resource)
										.addXRegion(resource.getWidth()/2,2)
										.addYRegion(resource.getHeight()/2, 2)
										.build();
								view.setBackground(npg);
							}
						}
					}
				});
	}

	/**
	 * Only call path from a finished icon load to the banner.
	 */
	private void playGiftView(Gift gift, Bitmap bitmap) {
		doNormalGiftView(gift, bitmap);
	}

	/**
	 * Takes the head of the queue, which PlayGiftRun has checked is non-empty, and loads its icon;
	 * only a completed load with a bitmap starts the banner. A cancelled or failed load appends
	 * the gift to the end and posts playGiftRun at once, so it is retried after the gifts behind
	 * it; a completed load without a bitmap drops the gift and moves on.
	 */
	private void playGiftView() {
		final Gift gift = gifts.remove(0);
		
		ImageLoaderUtil.getInstance().loadImage(gift.icon, options, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				ULog.d(TAG, "playGiftView onLoadingCancelled");
				gifts.add(gift);
				handler.postDelayed(playGiftRun, 0);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// With the activity gone the callback returns without posting, so no further gift
				// is taken.
				if (mContext == null || mContext.isFinishing()) {
					return;
				}
				ULog.d(TAG, "playGiftView onLoadingComplete: " + gift.name);

				if (loadedImage != null) {
					playGiftView(gift, loadedImage);
				} else {
					handler.postDelayed(playGiftRun, 0);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				ULog.d(TAG, "playGiftView onLoadingFailed");
				gifts.add(gift);
				handler.postDelayed(playGiftRun, 0);
			}
		});
	}


	/**
	 * Created with the no-argument constructor, so it delivers on the looper of the thread that
	 * built this object. ANIM messages switch a b, c or d layout to its second phase through
	 * setAnimView and schedule the matching GONE message; GONE messages hide the layout. The b
	 * phase lasts isPlayBTime/2 seconds and the c and d phases isPlayCTime/2 seconds.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MESSAGE_B_ANIM:
				if (mContentView != null) {
					setAnimView(mContentView.findViewById(R.id.room_guibin_view));
	                // E.g. isPlayBTime 5 hides the b layout 2500 ms after the second phase starts.
	                handler.sendEmptyMessageDelayed(MESSAGE_B_GONE, (long) (isPlayBTime * 1000 / 2));
				}
				break;

			case MESSAGE_C_ANIM:
				if (mContentView != null) {
					setAnimView(mContentView.findViewById(R.id.room_vip_view));
	                handler.sendEmptyMessageDelayed(MESSAGE_C_GONE, (long) (isPlayCTime * 1000 / 2));
				}
				break;

			case MESSAGE_B_GONE:
				if (mContentView != null) {
					mContentView.findViewById(R.id.room_guibin_view).setVisibility(View.GONE);
				}
				break;

			case MESSAGE_C_GONE:
				if (mContentView != null) {
					mContentView.findViewById(R.id.room_vip_view).setVisibility(View.GONE);
				}
				break;

			case MESSAGE_D_ANIM:
			// MESSAGE_CAR_END_ANIM, sent once the animated d-class webp has played for its
			// animationtime, leads into the same second phase as MESSAGE_D_ANIM.
			case MESSAGE_CAR_END_ANIM:
				if (mContentView != null) {
	                setAnimView(mContentView.findViewById(R.id.room_super_vip_view));
	                handler.sendEmptyMessageDelayed(MESSAGE_D_GONE, (long) (isPlayCTime * 1000 / 2));
				}
				break;

			case MESSAGE_D_GONE:
				if (mContentView != null) {
					mContentView.findViewById(R.id.room_super_vip_view).setVisibility(View.GONE);
					// The large d-class view is hidden along with the layout.
					if (topGiftView != null){
						topGiftView.setVisibility(View.GONE);
						// 7.1 系统上清除 Fresco 内存缓存
						if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 && topGiftView != null
								&& topGiftView instanceof TestSimpleDraweeView) {
							// Caches are cleared only for a TestSimpleDraweeView that
							// playVehicleDAnim gave a uri; any error is ignored.
							try {
								if(((TestSimpleDraweeView) topGiftView).uri != null) {
									ImagePipeline imagePipeline = Fresco.getImagePipeline();
									imagePipeline.clearMemoryCaches();
								}
							} catch (Throwable e) {
							}
						}
					}
				}
				break;

			case MESSAGE_E_ANIM:
				// Start of the e-class exit: both effect views are hidden, the message slides out,
				// a visible svga container plays its exit, and MESSAGE_E_GONE follows one second
				// later to hide the whole layout.
				if (fullVehicleLayout != null) {
					fullVehicleLayout.findViewById(R.id.room_full_vehicle_view).setVisibility(View.INVISIBLE);
					fullVehicleLayout.findViewById(R.id.room_full_video_vehicle_view).setVisibility(View.INVISIBLE);
					setMessageEAnim(fullVehicleLayout.findViewById(R.id.room_full_vehicle_message), false);
					handler.sendEmptyMessageDelayed(MESSAGE_E_GONE, 1000);
					ULog.d("车辆","车辆动画结束222");
					if (svga_container_rl!=null){
						if (svga_container_rl.getVisibility()==View.VISIBLE){
							svga_container_rl.playOutAnim();
						}
					}
				}
				break;
			// Hides the layout and clears and hides the svga container, leaving both ready for the
			// next e-class entry.
			case MESSAGE_E_GONE:
				ULog.d("车辆","车辆动画结束");
				if (fullVehicleLayout != null) {
					fullVehicleLayout.setVisibility(View.GONE);
				}
				if (svga_container_rl!=null){
					svga_container_rl.clear();
					svga_container_rl.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	/**
	 * Empties the queue; a banner already on screen still runs its course, and the next run finds
	 * nothing and stops.
	 */
	public void cleanGifts() {
		if (gifts != null) {
			gifts.clear();
		}
	}


	/**
	 * One step of the banner loop, run on the handler: a visible banner is faded out, which
	 * reposts this run; otherwise the next queued gift is played, or running is cleared when the
	 * queue is empty so the next playGiftAnim posts the loop again.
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
				running = false;
				return;
			}
			playGiftView();
		}
	}

	public static final int PEOPLE_THRESHOLD = 500;

	/**
	 * Plays nothing unless the gift asks for sound, has a sound path and the isShowVoiceGift
	 * preference is on, which it is by default. A cached local copy plays directly; without one a
	 * sound chosen by gift.getSoundType() plays and KShareUtil.runAsyncTask is started with the
	 * path and the message directory.
	 */
	private void playGiftSound(Gift gift) {
		if (mSoundUtil == null) {
			mSoundUtil = new SoundUtil();
		}

		if (gift != null) {
			if (gift.mPlaySound && !TextUtils.isEmpty(gift.mSoundPath)) {
				if (PreferencesUtils.loadPrefBoolean(mContext, "isShowVoiceGift", true)) {
					String localPath = KShareUtil.getCacheFilePath(gift.mSoundPath, CommonUtil.getMessageDir());
					ULog.d(TAG, "sound url: " + gift.mSoundPath + "; cache url: " + localPath);
					if (TextUtils.isEmpty(localPath)) {
						mSoundUtil.playSound(gift.getSoundType());
						KShareUtil.runAsyncTask(gift.mSoundPath, null, CommonUtil.getMessageDir());
					} else {
						mSoundUtil.playSound(mContext, localPath, gift.getSoundType());
					}
				}
			}
		}
	}

	/**
	 * Entry point for an incoming gift message; it returns at once in the isZhuYe state or while
	 * the room is floated as a mini window. The gift is copied and the copy gets the sender, text
	 * and custom messages from giftMessage, leaving the passed gift as it was. HanHua gifts go to
	 * the fly-screen; other gifts reach the banner queue only after the filters below. Any
	 * exception, e.g. a non-numeric price, is swallowed and the gift dropped.
	 */
	public void playGiftAnim(LiveConfig liveConfig, Gift gift, GiftMessage giftMessage) {
		//只在非主页 && 未悬浮 的情况下才播放动画
		if (LiveRoomManager.get().isZhuYe() || RoomFloatManager.isMiniStatus()) {
			return;
		}

		try {
			int minGiftPrice = (int) liveConfig.giftPlayMinMoney;
			Gift playGift = gift.cope();
			playGift.user = Gift.getSimpleUser(giftMessage.mFrom);
			playGift.nickname = playGift.user.nickname;
			playGift.message = giftMessage.mText;
			playGift.mCustomMessages = giftMessage.mCustoms;

			if (gift.mType == Gift.GiftType.HanHua) {
				doHanHuaGiftView(playGift, giftMessage);
			} else {
				// Dropped when neither the room's giftMode nor the gift's mGlobal is "1".
				if (!"1".equalsIgnoreCase(liveConfig.giftMode) && !"1".equalsIgnoreCase(gift.mGlobal)) {
					return;
				}

				// Non-global gifts below giftPlayMinMoney are dropped, e.g. a minimum of 100 and
				// price "50"; global gifts skip the price check.
				if (Integer.valueOf(gift.price) < minGiftPrice && !"1".equalsIgnoreCase(gift.mGlobal)) {
					return;
				}

				// A global gift whose message carries this room's id is dropped, so global banners
				// appear only for gifts reported with another room id.
				if ("1".equalsIgnoreCase(gift.mGlobal) && liveConfig.mRid.equalsIgnoreCase("" + giftMessage.mRid)) {
					return;
				}

				// giftMode "1" gives every banner the room-wide play time; otherwise each gift
				// keeps its own.
				if ("1".equalsIgnoreCase(liveConfig.giftMode)) {
					playGift.playtime = liveConfig.giftPlayTime;
				} else {
					playGift.playtime = gift.playtime;
				}

				if (gifts == null) {
					gifts = new ArrayList<Gift>();
				}

				gifts.add(playGift);
				if (playGiftRun == null) {
					playGiftRun = new PlayGiftRun();
				}
				ULog.d(TAG, "PlayGiftAnim " + playGiftRun.running + "; playtime: " + playGift.playtime);
				// running stays true from here until PlayGiftRun finds the queue empty, so gifts
				// arriving during the loop are only appended and no second loop is posted.
				if (!playGiftRun.running) {
					playGiftRun.running = true;
					handler.post(playGiftRun);
				}
			}

		} catch (Exception e) {

		}
	}


	/**
	 * Read the next time a d-class animation starts; a running one keeps its visibility.
	 */
	public void setIsInWindows(boolean isInWindows) {
		this.isInWindows = isInWindows;
	}

	/**
	 * Dispatches a user's entry vehicle by gift.classType, compared case-insensitively with
	 * vehicle_b, vehicle_c, vehicle_d and vehicle_e; other class types show nothing. Entries play
	 * only with anim_zuojia on, and per user and room at most once per vip_show_freq seconds: with
	 * 60, an entry 30 s after the last one is skipped.
	 */
	public void playVehicleAnim(SimpleMessage message, Room room, Activity context) {
		if (!LiveRoomShareObject.getInstance().anim_zuojia) {
			return;
		}
		if (message == null || message.mUser == null || message.mUser.gift == null)
			return;

		// Last play times are stored per room as strings keyed by uid.
		HashMap<String, String> playTimeMap = SharedPreferencesUtil.getAnimPlayTimeMap(context, room.rid);
		if (playTimeMap.containsKey(message.mUser.mUid)) {
		    long lastPlayTime = Long.valueOf(playTimeMap.get(message.mUser.mUid));
		    if (System.currentTimeMillis() - lastPlayTime < room.vip_show_freq * 1000) { // 频控
		        return ;
		    }
		}
		
		// The time is written before the class type is checked, so an entry with an unknown class
		// type also starts a new window.
		SharedPreferencesUtil.recordAnimPlayTime(context, room.rid, message.mUser.mUid, 
		        "" + System.currentTimeMillis()); // 记录当前用户的动画播放时间
		
		// Without a server text, a default line is formatted from the vehicle's name.
		String text = message.mMsg;
		if (TextUtils.isEmpty(text)) {
			text = String.format("驾驶 %s 进入房间", message.mUser.gift.name);
		}
		if ("vehicle_b".equalsIgnoreCase(message.mUser.gift.classType)) {
			playVehicleBAnim(message.mUser, room, text);
		} else if ("vehicle_c".equalsIgnoreCase(message.mUser.gift.classType)) {
			playVehicleCAnim(message.mUser, room, text);
		} else if ("vehicle_d".equalsIgnoreCase(message.mUser.gift.classType)) {
			playVehicleDAnim(message.mUser, room, text);
		}else if ("vehicle_e".equalsIgnoreCase(message.mUser.gift.classType)) {
			// vehicle_e falls back to the c presentation when VideoUtils.isSupportNewFaceU()
			// returns false.
			if (VideoUtils.isSupportNewFaceU()){
				playVehicleEAnim(message,room, text);

			}else {
				playVehicleCAnim(message.mUser, room, text);
			}
		}
	}

	/**
	 * Shows room_vip_view with the car icon sliding in from the right. For svip or vip users, or
	 * users on the room's VIP list, MESSAGE_C_ANIM fires after two thirds of vip_show_time to fade
	 * the car out and the face and title in, and MESSAGE_C_GONE follows isPlayCTime/2 seconds
	 * later; other users get MESSAGE_C_GONE after the full time. With vip_show_time 6 the face
	 * appears at 4000 ms and the layout hides at 7000 ms.
	 */
	public void playVehicleCAnim(User user, Room room, String text) {
		// Dropping pending C messages first makes a new entry restart the timing instead of being
		// hidden by the previous entry's timer.
		handler.removeMessages(MESSAGE_C_ANIM);
		handler.removeMessages(MESSAGE_C_GONE);
		// isPlayCTime is shared with the d and e entries; whichever started last sets it.
		isPlayCTime = room.vip_show_time;
		if (mContentView == null) {
			return;
		}
		View vehicleView = mContentView.findViewById(R.id.room_vip_view);
		vehicleView.setVisibility(View.VISIBLE);
		// The head layout stays hidden until setAnimView reveals it in the second phase.
		vehicleView.findViewById(R.id.room_giftmsg_img_usericon_layout).setVisibility(View.GONE);
		ImageView carIcon = ((ImageView) vehicleView.findViewById(R.id.room_giftmsg_img));
		carIcon.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.vehicle_right_in));
		carIcon.setVisibility(View.VISIBLE);

		ImageLoaderUtil.getInstance().displayImage(user.gift.icon,
				((ImageView) vehicleView.findViewById(R.id.room_giftmsg_img)), options);
		if ("svip".equalsIgnoreCase(user.mVip)) {
			ImageLoaderUtil.getInstance().displayImage(user.getFace(null),
					((ImageView) vehicleView.findViewById(R.id.room_giftmsg_img_usericon)), userIconOptions);
			handler.sendEmptyMessageDelayed(MESSAGE_C_ANIM, room.vip_show_time * 2 * 1000 / 3);
		} else if ("vip".equalsIgnoreCase(user.mVip)) {
			ImageLoaderUtil.getInstance().displayImage(user.getFace(null),
					((ImageView) vehicleView.findViewById(R.id.room_giftmsg_img_usericon)), userIconOptions);
			handler.sendEmptyMessageDelayed(MESSAGE_C_ANIM, room.vip_show_time * 2 * 1000 / 3);
		} else if (RoomUtils.isVipUser(room, user.mUid)) {
			ImageLoaderUtil.getInstance().displayImage(user.getFace(null),
					((ImageView) vehicleView.findViewById(R.id.room_giftmsg_img_usericon)), userIconOptions);
			handler.sendEmptyMessageDelayed(MESSAGE_C_ANIM, room.vip_show_time * 2 * 1000 / 3);
		} else {
			handler.sendEmptyMessageDelayed(MESSAGE_C_GONE, room.vip_show_time * 1000);
		}

		// 处理驾驶标题

		((TextView) vehicleView.findViewById(R.id.room_giftmsg_message_text)).setText(text);
		// Fills the title row: low-key flags, full name at size 16 in a fixed colour, level, auth
		// icon, identity badges, the pendant around the head layout, and extension icons.
		TitleController.getInstance("房间入场座驾C", vehicleView.findViewById(R.id.ll_title))
				.lowKey(user.getExtension().lowkey, user.getExtension().peerage_lowkey, user.getExtension().roomvip_lowkey)
				.title(user.getFullName(), 16, Color.parseColor("#FFDA4F")).level(user.mLevel)
				.auth(user.authIcon).identity(IdentityView.SHOW.SHOW_ALL, user)
				.pendant(vehicleView.findViewById(R.id.room_giftmsg_img_usericon_layout), 
						user.getExtension(),RoomUtils.isVipUser(room, user.mUid), false)
				.extensionImage(user.getExtension().iconlist,true);
	}

	/**
	 * Repositions a visible topGiftView inside a band 160 dp tall while messages show, or 228 dp
	 * (160 + 2 x 34) while they are hidden, centred vertically and shifted by the last d-class
	 * gift's xoffset and yoffset in dp. E.g. at density 2 with a 200 px tall view and messages
	 * shown, h is 320 px and the top margin 60 px before the offset. Missing or unparsable
	 * offsets, including before any d-class entry, count as 0.
	 */
	public void showOrHideMessage(boolean show) {

		if (topGiftView != null && topGiftView.getVisibility() == View.VISIBLE) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(topGiftView.getLayoutParams());
			double height = 160 + (show ? 0 : 34 * 2);
			int h = (int) UIUtil.getInstance().dpTopx((int) height);

			// 礼物的偏移量
			double mOffsetX = 0;
			double mOffsetY = 0;
			try {
				mOffsetX = UIUtil.getInstance().dpTopx((float)Double.parseDouble(mDAnimGift.xoffset));
				mOffsetY = UIUtil.getInstance().dpTopx((float)Double.parseDouble(mDAnimGift.yoffset));
			} catch (Exception e) {		
			}
			
			// 垂直居中
			lp.topMargin = (h - lp.height) / 2;
			lp.topMargin += mOffsetY;
			lp.leftMargin += mOffsetX;
			lp.addRule(RelativeLayout.ALIGN_TOP, R.id.room_message_layout);
			topGiftView.setLayoutParams(lp);
		}
	}


	/**
	 * Resolves the full gift for an e-class entry: the cached GiftUtils entry is used unless it is
	 * missing or its version differs from msg.gift_version. Otherwise a Gift holding only the gid
	 * requests its info; on errno -1000 the result is played and cached, and the listener is
	 * removed once the request finishes.
	 */
	public void playVehicleEAnim(SimpleMessage msg, Room room, String text){
		User user = null;
		if(msg==null){
			user = null;
		}else {
			user = msg.mUser;
		}
		if (user == null || user.gift == null || room == null)
			return;

		Gift gift = GiftUtils.getGiftFromNoGiftList(user.gift.gid);
		// A null gift_version accepts whatever version is cached.
		if (gift == null || (msg.gift_version!=null&&!TextUtils.equals(gift.version,msg.gift_version))) {
			gift = new Gift();
			gift.gid = user.gift.gid;
			gift.setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFinished(RequestObj obj) {
					super.onRequestFinished(obj);
					if (obj.getErrno() == -1000 && obj instanceof Gift) {
						Gift gift = (Gift) obj;
						ULog.d(TAG, "gift info: " + gift);
						playVehicleEAnim(msg,gift, room,text);
						GiftUtils.putToNoGift(gift);
					}
					((Gift)obj).setListener(null);
				}
			});
			gift.getGiftInfo();
		}else {
			playVehicleEAnim(msg,gift, room,text);
		}
	}

	/**
	 * 展示没有特殊效果的进场动画.
	 */
	private void playSimpleEnterTitle(User user,String text){
		// Slides in the plain entry line for an e-class vehicle without a fly effect;
		// fullVehicleLayout has to be set. Message and nickname share the screen width less 142
		// dp: the message is capped first and the name gets the rest, ellipsized at its end. With
		// 800 px available, a 500 px message leaves the name 300 px, and a 900 px message is
		// capped at 800, leaving the name 0.
		int middleW=UIUtil.getInstance().getmScreenWidth()- UIUtil.getInstance().dp2px(142);
		setMessageEAnim(fullVehicleLayout.findViewById(R.id.room_full_vehicle_message), true);
		TextView messageTextView = (TextView) fullVehicleLayout.findViewById(R.id.full_vehicle_message);
		float messageW = messageTextView.getPaint().measureText(text);

		if(messageW>middleW){
			messageTextView.setMaxWidth(middleW);
			messageW = middleW;
		}
		messageTextView.setText(text);

		TextView nickNameTextView = (TextView) fullVehicleLayout.findViewById(R.id.full_vehicle_user_name);
		nickNameTextView.setEllipsize(TextUtils.TruncateAt.END);
		if(nickNameTextView.getPaint().measureText(user.mNickname) > (middleW-messageW)){
			nickNameTextView.setMaxWidth(middleW - (int)messageW);
		}
		nickNameTextView.setText(user.mNickname);

		// The face is cropped to a circle, with the default oval image while it loads.
		GlideApp.with(mContext).load(user.getFace(null))
				.circleCrop()
				.placeholder(R.drawable.default_ovaled)
				.into((ImageView) fullVehicleLayout.findViewById(R.id.full_vehicle_user_face));

		((LevelSvgaView) fullVehicleLayout.findViewById(R.id.full_vehicle_user_level)).show(user.mLevel);
	}

	/**
	 * Plays an e-class entry with the resolved gift. Pending E messages are dropped, the svga
	 * container is found if needed, then either the fly description for gift.vehicle_fly_id is
	 * requested and shown by the container, or the plain title is shown. The main effect follows:
	 * a video gift plays in GiftView, downloading it first when needed; an animated gift plays its
	 * unpacked webp; any other gift waits vip_show_time seconds. When the effect completes, fails
	 * to load, or its time runs out, MESSAGE_E_ANIM starts the exit.
	 */
	private void playVehicleEAnim(SimpleMessage msg, Gift gift, Room room, String text) {
		final User user;
		if(msg==null){
			user = null;
		}else {
			user = msg.mUser;
		}
		if (user == null || gift == null || user.gift == null || room == null)
			return;
		// The user's gift is replaced by the resolved one, so the later reads of user.gift see its
		// animation fields.
		user.gift =gift;
		ULog.d("车辆","车辆动画结束111");
		handler.removeMessages(MESSAGE_E_GONE);
		handler.removeMessages(MESSAGE_E_ANIM);
		isPlayCTime = room.vip_show_time;
		if (user.gift.playtime != gift.playtime) {
			user.gift.playtime = gift.playtime;
		}
		if (fullVehicleLayout == null) {
			return;
		}

		if (null == svga_container_rl){
			svga_container_rl = fullVehicleLayout.findViewById(R.id.svga_container_rl);
		}
		// The container is kept 104 dp narrower than the screen and pauses 11 dp in.
		svga_container_rl.setMaxWidth(UIUtil.getInstance().getmScreenWidth()- UIUtil.getInstance().dp2px(104))
				.setPausePosi(UIUtil.getInstance().dp2px(11));
		// With a fly id the plain message is hidden and the container shown before the request
		// returns.
		if (!TextUtils.isEmpty(gift.vehicle_fly_id)){
			fullVehicleLayout.findViewById(R.id.room_full_vehicle_message).setVisibility(View.GONE);
			svga_container_rl.setVisibility(View.VISIBLE);
			GiftFlyRequest giftFlyRequest = new GiftFlyRequest(gift.vehicle_fly_id){
				@Override
				public void parseOut(APIKey key, Object o) {
					// Reads result.reslist[vehicle_fly_id] and builds a FlyBean3 for png or a
					// FlyBean4 for svga from its filetype; a type with no case passes a null bean
					// on, and a null type or a parse error is logged and nothing is shown.
					try {
						JSONObject root = new JSONObject(o.toString());
						root = root.getJSONObject("result");
						JSONObject reslist = root.getJSONObject("reslist");
						JSONObject bigbean = reslist.getJSONObject(gift.vehicle_fly_id);
						BaseFlyBean.FlyBeanType type = BaseFlyBean.FlyBeanType.getTypeBykey(bigbean.optString("filetype"));
						BaseFlyBean baseFlyBean = null;
						switch (type){
							case PNG:
								baseFlyBean = new FlyBean3().parse(bigbean);
								break;
							case SVGA:
								FlyBean4 flyBean4 = new FlyBean4();
								baseFlyBean = flyBean4;
								flyBean4.parseOut(bigbean);
								break;
						}
						svga_container_rl.showAnimNewEnter(msg,baseFlyBean);

					}catch (Exception e){
						ULog.e("EntryLog",e);
					}
				}
			};
			giftFlyRequest.doAPI();
		}else {
			svga_container_rl.setVisibility(View.GONE);
			playSimpleEnterTitle(user, text);
		}
		// The layout becomes visible with both effect views INVISIBLE; the branch below reveals
		// the one it uses.
		fullVehicleLayout.setVisibility(View.VISIBLE);
		fullVehicleLayout.findViewById(R.id.room_full_vehicle_view).setVisibility(View.INVISIBLE);
		fullVehicleLayout.findViewById(R.id.room_full_video_vehicle_view).setVisibility(View.INVISIBLE);
		if (gift.isVideoGift()) {
			final GiftView giftView = (GiftView) fullVehicleLayout.findViewById(R.id.room_full_video_vehicle_view);
			giftView.setVisibility(View.VISIBLE);
			// The video plays muted.
			giftView.setVolume(0);
			Resources.Gift tempGift = gift.getResourcesGift();
			// A downloaded video lives at gid_v/gid under the video gift directory; its duration
			// from MediaMetadataRetriever is passed to the svga container when positive, and a
			// failed read leaves it unset.
			if (GiftDownLoadUtils.getInstance(mContext).checkDownloaded(tempGift)) {
				String giftPath = gift.gid + "_v" + "/" + gift.gid;
				File videoGiftDir = new File(CommonUtil.getVideoGiftResDir(), giftPath);
				MediaMetadataRetriever retr;
				retr = new MediaMetadataRetriever();
				try {
					retr.setDataSource(videoGiftDir.getAbsolutePath());
					String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					long time = Long.parseLong(duration);
					if (time > 0 && null != svga_container_rl) {
						svga_container_rl.setVDuration(time);
					}
				} catch (Exception e) {
	
				}
				// Released in its own try so a failure there does not stop playback.
				try { retr.release(); } catch (Exception e) { }
				giftView.setAlphaPosition(gift.getAlphaInfo());
				ULog.d("GiftAlpha", gift.name + "; " + gift.alpha_pos
						+ "; " + gift.getAlphaInfo().toString());
				giftView.setUrl(videoGiftDir.getAbsolutePath());
				// The end of the video starts the e-class exit.
				giftView.setOnCompletionListener(new GiftView.OnCompletionListener() {

					@Override
					public void onComplete(GiftView v) {
						handler.sendEmptyMessage(MESSAGE_E_ANIM);
					}
				});
				giftView.start();
			}else{
				// Not downloaded yet: the download listener runs the same setup and starts the
				// video once the files are in place.
				final Gift finalGift1 = gift;
				GiftDownLoadUtils.GiftDownloadListener listener = new GiftDownLoadUtils.GiftDownloadListener() {
					@Override
					public void OnGiftDownloaded(Resources.Gift gift) {
						String giftPath = finalGift1.gid + "_v" + "/" + finalGift1.gid;
						File videoGiftDir = new File(CommonUtil.getVideoGiftResDir(), giftPath);
						MediaMetadataRetriever retr;
						retr = new MediaMetadataRetriever();
						try {
							retr.setDataSource(videoGiftDir.getAbsolutePath());
							String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
							long time = Long.parseLong(duration);
							if (time > 0 && null != svga_container_rl) {
								svga_container_rl.setVDuration(time);
							}
						} catch (Exception e) {

						}
						try { retr.release(); } catch (Exception e) { }
						giftView.setAlphaPosition(finalGift1.getAlphaInfo());
						ULog.d("GiftAlpha", finalGift1.name + "; " + finalGift1.alpha_pos
								+ "; " + finalGift1.getAlphaInfo().toString());
						giftView.setUrl(videoGiftDir.getAbsolutePath());
						giftView.setOnCompletionListener(new GiftView.OnCompletionListener() {

							@Override
							public void onComplete(GiftView v) {
								handler.sendEmptyMessage(MESSAGE_E_ANIM);
							}
						});
						giftView.start();
					}
				};
				GiftDownLoadUtils.getInstance(mContext).downloadGift(tempGift,listener);
			}
		} else {
			// Animated gift: played from the unpacked directory when the content of its
			// md5sum.encode file equals animationbmd5 and the directory exists; otherwise the zip
			// is checked or downloaded and unpacked, then checked again.
			if (user.gift.animation.equals("1")) {
				File animFile = new File(CommonUtil.getGuardGiftResDir(), user.gift.gid);
				File zipFile = new File(CommonUtil.getGuardGiftResDir() + "/" + user.gift.gid + "_b" + ".zip");

				String md5sum = FileUtils.getFileContent(new File(CommonUtil.getGuardGiftResDir() + user.gift.gid, "md5sum.encode").getPath());
				String md5sum2 = user.gift.animationbmd5;
				if (!TextUtils.isEmpty(md5sum2) && !TextUtils.isEmpty(md5sum) && md5sum2.equals(md5sum)
						&& animFile.exists()) {
					playVehicleEAnim(animFile, md5sum, md5sum2, user);
				} else {
					decompress(animFile, zipFile, user, new Runnable() {
						@Override
						public void run() {
							// The runnable comes back from an AsyncTask or a download callback, so
							// the recheck is posted to the handler and skipped once the activity
							// is gone.
							handler.post(new Runnable() {
								@Override
								public void run() {
									if(mContext==null||mContext.isFinishing()){
										return;
									}
									File animFile = new File(CommonUtil.getGuardGiftResDir(), user.gift.gid);
									String md5sum = FileUtils.getFileContent(new File(CommonUtil.getGuardGiftResDir() + user.gift.gid, "md5sum.encode").getPath());
									String md5sum2 = user.gift.animationbmd5;

									if (!TextUtils.isEmpty(md5sum2) && !TextUtils.isEmpty(md5sum) && md5sum2.equals(md5sum)
											&& animFile.exists()) {
										playVehicleEAnim(animFile, md5sum, md5sum2, user);
									} else {
										// Still no match after unpacking: the exit starts at once.
										handler.sendEmptyMessage(MESSAGE_E_ANIM);
									}
								}
							});

						}
					});
				}
			} else {
				// No animation: the title stays for vip_show_time seconds, e.g. 5 gives 5000 ms,
				// before the exit.
				fullVehicleLayout.setVisibility(View.VISIBLE);
				handler.sendEmptyMessageDelayed(MESSAGE_E_ANIM, room.vip_show_time * 1000);
			}
		}

	}

	private void playVehicleEAnim(File animFile, String md5sum, String md5sum2, User TmpUser) {
		if (!TextUtils.isEmpty(md5sum2) && !TextUtils.isEmpty(md5sum) && md5sum2.equals(md5sum)
				&& animFile.exists()) {

			SimpleDraweeView ivAnim = (SimpleDraweeView) fullVehicleLayout.findViewById(R.id.room_full_vehicle_view);
			ivAnim.setVisibility(View.VISIBLE);
			ivAnim.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_in));
			File file = new File(CommonUtil.getGuardGiftResDir() + TmpUser.gift.gid + File.separator + TmpUser.gift.gid
					+ File.separator + TmpUser.gift.gid + ".webp");
			BaseControllerListener listener = new BaseControllerListener() {
				@Override
				public void onFailure(String id, Throwable throwable) {
					super.onFailure(id, throwable);
					handler.sendEmptyMessage(MESSAGE_E_ANIM);
				}

				@Override
				public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {

					if (imageInfo == null || animatable == null) {
						handler.sendEmptyMessage(MESSAGE_E_ANIM);
					} else {
						animatable.start();
						// animationtime is parsed as milliseconds; a non-numeric value throws
						// inside this callback.
						handler.sendEmptyMessageDelayed(MESSAGE_E_ANIM, Integer.parseInt(TmpUser.gift.animationtime));
					}
				}
			};
			String url = "file://" + file.getPath();
			AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder().setUri(url)
					.setControllerListener(listener).build();
			ivAnim.setController(draweeController);
		}
	}

	/**
	 * Last gift played as a d-class entry; showOrHideMessage reads its offsets.
	 */
	private Gift mDAnimGift=null;

	/**
	 * Prepares room_super_vip_view for a d-class entry: pending D and CAR_END messages are
	 * dropped, the face gets a circular hierarchy, title and message are filled and the large
	 * views hidden. An animated gift plays its unpacked webp through playVehicleDAnim(User, Room),
	 * after unpacking or downloading the zip when the md5 check fails. A static gift shows its
	 * icon sliding in and uses the same two-thirds and full-time schedule as the c entry, on the D
	 * messages.
	 */
	private void playVehicleDAnim(final User TmpUser, final Gift gift, final Room room, String text) {
		if (TmpUser == null || gift == null || TmpUser.gift == null || room == null)
			return;
		TmpUser.gift =gift;
		mDAnimGift = gift;
		handler.removeMessages(MESSAGE_D_ANIM);
		handler.removeMessages(MESSAGE_D_GONE);
		// A CAR_END left from an earlier animated entry would otherwise start this entry's second
		// phase early.
		handler.removeMessages(MESSAGE_CAR_END_ANIM);

		isPlayCTime = room.vip_show_time;
		if (mContentView == null) {
			return;
		}
		View vehicleView = mContentView.findViewById(R.id.room_super_vip_view);
		vehicleView.findViewById(R.id.room_giftmsg_img_usericon_layout).setVisibility(View.GONE);
		SimpleDraweeView ivUserFace = ((SimpleDraweeView) vehicleView.findViewById(R.id.room_giftmsg_img_usericon));

		GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(mContext.getResources())
				.setRoundingParams(RoundingParams.asCircle()).build();
		// A failure while setting the hierarchy is ignored and the view keeps its old one.
		try {
			ivUserFace.setHierarchy(hierarchy);
		} catch (Throwable e) {
		}

		TitleController.getInstance("房间入场座驾D", vehicleView.findViewById(R.id.room_vip_nickname_layout))
				.lowKey(TmpUser.getExtension().lowkey, TmpUser.getExtension().peerage_lowkey,
						TmpUser.getExtension().roomvip_lowkey)
				.title(TmpUser.getFullName(), 16, Color.parseColor("#FFDA4F")).level(TmpUser.mLevel)
				.auth(TmpUser.authIcon).identity(IdentityView.SHOW.SHOW_ALL, TmpUser)
				.pendant(vehicleView.findViewById(R.id.room_giftmsg_img_usericon_layout), 
						TmpUser.getExtension(),RoomUtils.isVipUser(room, TmpUser.mUid), false)
				.extensionImage(TmpUser.getExtension().iconlist,true);

		((TextView) vehicleView.findViewById(R.id.room_giftmsg_message_text)).setText(text);

		if (this.topGiftView!=null){
			topGiftView.setVisibility(View.GONE);
		}
		((SimpleDraweeView) vehicleView.findViewById(R.id.room_giftmsg_img)).setVisibility(View.GONE);

		if (TmpUser.gift.animation.equals("1")) {
			File animFile = new File(CommonUtil.getGuardGiftResDir(), TmpUser.gift.gid);
			File zipFile = new File(CommonUtil.getGuardGiftResDir() + "/" + TmpUser.gift.gid + "_b" + ".zip");

			String md5sum = FileUtils.getFileContent(new File(CommonUtil.getGuardGiftResDir() + TmpUser.gift.gid, "md5sum.encode").getPath());
			String md5sum2 = TmpUser.gift.animationbmd5;
			if (!TextUtils.isEmpty(md5sum2) && !TextUtils.isEmpty(md5sum) && md5sum2.equals(md5sum)
					&& animFile.exists()) {
				playVehicleDAnim(TmpUser,room);
			} else {
				decompress(animFile, zipFile, TmpUser, new Runnable() {
					@Override
					public void run() {

						handler.post(new Runnable() {
							@Override
							public void run() {
								if(mContext == null || mContext.isFinishing()){
									return;
								}
								File animFile = new File(CommonUtil.getGuardGiftResDir(), TmpUser.gift.gid);
								String md5sum = FileUtils.getFileContent(new File(CommonUtil.getGuardGiftResDir() + TmpUser.gift.gid, "md5sum.encode").getPath());
								String md5sum2 = TmpUser.gift.animationbmd5;
								if (!TextUtils.isEmpty(md5sum2) && !TextUtils.isEmpty(md5sum) && md5sum2.equals(md5sum)
										&& animFile.exists()) {
									playVehicleDAnim(TmpUser,room);
								}
							}
						});
					}
				});
			}
		} else {
			vehicleView.setVisibility(View.VISIBLE);
			SimpleDraweeView carIcon = ((SimpleDraweeView) vehicleView.findViewById(R.id.room_giftmsg_img));
			carIcon.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.vehicle_right_in));
			carIcon.setVisibility(View.VISIBLE);
			// Falls back to icon_s when icon is empty.
			String gidUrl = TmpUser.gift.icon;
			if (TextUtils.isEmpty(gidUrl)) {
				gidUrl = TmpUser.gift.icon_s;
			}
			carIcon.setImageURI(gidUrl);

			vehicleView.findViewById(R.id.room_vip_nickname_layout).setVisibility(View.VISIBLE);
			vehicleView.findViewById(R.id.room_giftmsg_message_text).setVisibility(View.VISIBLE);

			// E.g. vip_show_time 9: MESSAGE_D_ANIM at 6000 ms, then MESSAGE_D_GONE 4500 ms after
			// that.
			if ("svip".equalsIgnoreCase(TmpUser.mVip)) {
				ivUserFace.setImageURI(TmpUser.getFace(null));
				handler.sendEmptyMessageDelayed(MESSAGE_D_ANIM, room.vip_show_time * 2 * 1000 / 3);
			} else if ("vip".equalsIgnoreCase(TmpUser.mVip)) {
				ivUserFace.setImageURI(TmpUser.getFace(null));
				handler.sendEmptyMessageDelayed(MESSAGE_D_ANIM, room.vip_show_time * 2 * 1000 / 3);
			} else if (RoomUtils.isVipUser(room, TmpUser.mUid)) {
				ivUserFace.setImageURI(TmpUser.getFace(null));
				handler.sendEmptyMessageDelayed(MESSAGE_D_ANIM, room.vip_show_time * 2 * 1000 / 3);
			} else {
				handler.sendEmptyMessageDelayed(MESSAGE_D_GONE, room.vip_show_time * 1000);
			}
		}
	}
	
	/**
	 * Plays the unpacked d-class webp in topGiftView when one is set, else in the layout's own
	 * image view. Nickname and message stay INVISIBLE until MESSAGE_CAR_END_ANIM or MESSAGE_D_ANIM
	 * brings them in through setAnimView. mContentView is read without a null check, so initView
	 * has to have run.
	 */
	private void playVehicleDAnim(final User TmpUser,Room room) {
		View vehicleView = mContentView.findViewById(R.id.room_super_vip_view);
		vehicleView.setVisibility(View.VISIBLE);
		vehicleView.findViewById(R.id.room_giftmsg_img_usericon_layout).setVisibility(View.GONE);
		SimpleDraweeView ivUserFaceDD = (SimpleDraweeView) vehicleView.findViewById(R.id.room_giftmsg_img_usericon);// 小
		SimpleDraweeView ivAnimD= topGiftView != null ? topGiftView : (SimpleDraweeView) vehicleView.findViewById(R.id.room_giftmsg_img);// 大
		if(isInWindows){
			ivAnimD.setVisibility(View.VISIBLE);
		}else {
			ivAnimD.setVisibility(View.INVISIBLE);
		}
		ivAnimD.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_in));
		vehicleView.findViewById(R.id.room_vip_nickname_layout).setVisibility(View.INVISIBLE);
		vehicleView.findViewById(R.id.room_giftmsg_message_text).setVisibility(View.INVISIBLE);
		File file = new File(CommonUtil.getGuardGiftResDir() + TmpUser.gift.gid + File.separator + TmpUser.gift.gid
				+ File.separator + TmpUser.gift.gid + ".webp");
		BaseControllerListener listener = new BaseControllerListener() {
			@Override
			public void onFailure(String id, Throwable throwable) {
				super.onFailure(id, throwable);
				handler.sendEmptyMessage(MESSAGE_D_ANIM);
			}

			@Override
			public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
				// In the isZhuYe state the second phase is skipped and the layout goes straight to
				// hidden.
				if(LiveRoomManager.get().isZhuYe()){
					// 主页不播放动画
					handler.sendEmptyMessage(MESSAGE_D_GONE);
					return;
				}
				if (imageInfo == null || animatable == null) {
					handler.sendEmptyMessage(MESSAGE_D_ANIM);
				} else {

					// Sizing for topGiftView: scale is a percent of screen width (default 100) and
					// the band is 160 dp tall. When the band is wider than the animation's aspect,
					// the width fills the scaled screen width and the height follows; otherwise
					// the height fills the band and the width follows. With a 1080 px screen and a
					// 320 px band (ratio 3.375), a 600 by 300 animation becomes 1080 by 540 with
					// top margin -110, and an 800 by 200 one becomes 1280 by 320 with top margin
					// 0.
					if(topGiftView!=null){
						double scale = 100;
						double xOffset = 0;
						double yOffset = 0;
						try {
							// All three fields are parsed in one try, so a failure keeps that
							// field and every later one at its default.
							scale = Double.parseDouble(TmpUser.gift.scale);
							xOffset = UIUtil.getInstance().dpTopx((float)Double.parseDouble(TmpUser.gift.xoffset));
							yOffset = UIUtil.getInstance().dpTopx((float)Double.parseDouble(TmpUser.gift.yoffset));
						} catch (Exception e) {
						}

						com.facebook.imagepipeline.image.ImageInfo info = (com.facebook.imagepipeline.image.ImageInfo) imageInfo;
						int animHeight = info.getHeight();
						int animWidth =  info.getWidth();
						float containerRatio = (float) (UIUtil.getInstance().getmScreenWidth() * (scale / 100f)
								/ UIUtil.getInstance().dp2px(160));
						float animRatio = animWidth * 1.0f
								/ animHeight;
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(topGiftView.getLayoutParams());
						ULog.out("playVehicleDAnim.anim width="+animWidth);
						ULog.out("playVehicleDAnim.anim height="+animHeight);
						ULog.out("playVehicleDAnim.container width="+UIUtil.getInstance().getmScreenWidth());
						ULog.out("playVehicleDAnim.container height="+UIUtil.getInstance().dp2px(160));
						ULog.out("playVehicleDAnim.containerRatio="+containerRatio);
						ULog.out("playVehicleDAnim.animRatio="+animRatio);
						if (containerRatio > animRatio) { //外层容器的宽更宽
							lp.width = (int) (UIUtil.getInstance().getmScreenWidth() * (scale / 100f));
							// 利用比例计算高度
							lp.height = (lp.width * animHeight / animWidth);
							ULog.out("playVehicleDAnim.anim width not enough,width fill...");
						} else{
							lp.height = UIUtil.getInstance().dp2px(160);
							lp.width = (int) (lp.height * animWidth / animHeight);
							ULog.out("playVehicleDAnim.anim height not enough,height fill...");
						}
						ULog.out("playVehicleDAnim.final width="+lp.width);
						ULog.out("playVehicleDAnim.final height="+lp.height);

						// Multi rooms anchor the view to centerGiftContainer and other rooms to
						// fl_vehicle; both are centred horizontally with the same margins.
						if(room.getRoomClass()== Room.RoomClass.Multi){
							lp.topMargin = ( UIUtil.getInstance().dp2px(160) - lp.height) / 2;
							ULog.out("playVehicleDAnim.topMargin without offset="+lp.topMargin);
							lp.topMargin += yOffset;
							lp.leftMargin += xOffset;
							ULog.out("playVehicleDAnim.offsetY="+yOffset);
							ULog.out("playVehicleDAnim.offsetX="+xOffset);
							ULog.out("playVehicleDAnim.topMargin="+lp.topMargin);
							lp.addRule(RelativeLayout.ALIGN_TOP, R.id.centerGiftContainer);
							lp.addRule(RelativeLayout.CENTER_HORIZONTAL); // 水平居中
							topGiftView.setLayoutParams(lp);
						}else{
							lp.topMargin = ( UIUtil.getInstance().dp2px(160) - lp.height) / 2;
							ULog.out("playVehicleDAnim.topMargin without offset="+lp.topMargin);
							lp.topMargin += yOffset;
							lp.leftMargin += xOffset;
							ULog.out("playVehicleDAnim.offsetY="+yOffset);
							ULog.out("playVehicleDAnim.offsetX="+xOffset);
							ULog.out("playVehicleDAnim.topMargin="+lp.topMargin);
							lp.addRule(RelativeLayout.ALIGN_TOP, R.id.fl_vehicle);
							lp.addRule(RelativeLayout.CENTER_HORIZONTAL); // 水平居中
							topGiftView.setLayoutParams(lp);
						}
					}

					animatable.start();
					// After animationtime ms MESSAGE_CAR_END_ANIM moves the layout to its second
					// phase.
					handler.sendEmptyMessageDelayed(MESSAGE_CAR_END_ANIM, Integer.parseInt(TmpUser.gift.animationtime));
				}
			}
		};
		String url = "file://" + file.getPath();
		AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder().setUri(url).setControllerListener(listener).build();


		// The recorded uri is what MESSAGE_D_GONE checks before clearing Fresco's memory caches;
		// errors while setting the controller are ignored.
		try {
			ivAnimD.setController(draweeController);
			if(ivAnimD instanceof TestSimpleDraweeView){
				((TestSimpleDraweeView)ivAnimD).uri = Uri.parse(url);
			}
		} catch (Throwable e) {
		}

		// All four branches set the same face.
		if ("svip".equalsIgnoreCase(TmpUser.mVip)) {
			ivUserFaceDD.setImageURI(TmpUser.getFace(null));
		} else if ("vip".equalsIgnoreCase(TmpUser.mVip)) {
			ivUserFaceDD.setImageURI(TmpUser.getFace(null));
		} else if (RoomUtils.isVipUser(room, TmpUser.mUid)) {
			ivUserFaceDD.setImageURI(TmpUser.getFace(null));
		} else {
			ivUserFaceDD.setImageURI(TmpUser.getFace(null));// 豪华座驾，无视贵族&守护头像动画
		}
	}

	/**
	 * Resolves the full gift for a d-class entry from the GiftUtils cache or, when missing, by
	 * requesting it with the gid; unlike the e-class path there is no version check, and the
	 * listener is removed only after a successful request.
	 */
	public void playVehicleDAnim(final User TmpUser, final Room room, String text) {
		if (TmpUser == null || room == null || TmpUser.gift == null)
			return;
		
		Gift gift = GiftUtils.getGiftFromNoGiftList(TmpUser.gift.gid);
		if (gift == null) {
            gift = new Gift();
            gift.gid = TmpUser.gift.gid;
            gift.setListener(new SimpleRequestListener() {
                
                @Override
                public void onRequestFinished(RequestObj obj) {
                    super.onRequestFinished(obj);
                    if (obj.getErrno() == -1000 && obj instanceof Gift) {
                        Gift gift = (Gift) obj;
                        ULog.d(TAG, "gift info: " + gift);
                        playVehicleDAnim(TmpUser, gift, room, text);
                        GiftUtils.putToNoGift(gift);
        				gift.setListener(null);
                    }
                }
            });
            gift.getGiftInfo();
		}else {
			playVehicleDAnim(TmpUser,gift, room,text);
		}

	}

	/**
	 * Shows room_guibin_view for a b-class entry using roomvip_show_time, which also sets
	 * isPlayBTime: for svip, vip or room VIP users MESSAGE_B_ANIM fires at two thirds of the time
	 * and MESSAGE_B_GONE isPlayBTime/2 seconds later, e.g. 6 gives 4000 ms then 3000 ms more;
	 * others get MESSAGE_B_GONE after the full time.
	 */
	public void playVehicleBAnim(User TmpUser, Room room, String text) {
		handler.removeMessages(MESSAGE_B_ANIM);
		handler.removeMessages(MESSAGE_B_GONE);
		isPlayBTime = room.roomvip_show_time;
		if (mContentView == null) {
			return;
		}
		View vehicleView = mContentView.findViewById(R.id.room_guibin_view);
		vehicleView.setVisibility(View.VISIBLE);
		vehicleView.findViewById(R.id.room_giftmsg_img_usericon_layout).setVisibility(View.GONE);
		vehicleView.findViewById(R.id.room_giftmsg_img).setVisibility(View.VISIBLE);

		ImageLoaderUtil.getInstance().displayImage(TmpUser.gift.icon,
				((ImageView) vehicleView.findViewById(R.id.room_giftmsg_img)), options);

		if ("svip".equalsIgnoreCase(TmpUser.mVip)) {
			ImageLoaderUtil.getInstance().displayImage(TmpUser.getFace(null),
					((ImageView) vehicleView.findViewById(R.id.room_giftmsg_img_usericon)), userIconOptions);
			handler.sendEmptyMessageDelayed(MESSAGE_B_ANIM, room.roomvip_show_time * 2 * 1000 / 3);
		} else if ("vip".equalsIgnoreCase(TmpUser.mVip)) {
			ImageLoaderUtil.getInstance().displayImage(TmpUser.getFace(null),
					((ImageView) vehicleView.findViewById(R.id.room_giftmsg_img_usericon)), userIconOptions);
			handler.sendEmptyMessageDelayed(MESSAGE_B_ANIM, room.roomvip_show_time * 2 * 1000 / 3);
		} else if (RoomUtils.isVipUser(room, TmpUser.mUid)) {
			ImageLoaderUtil.getInstance().displayImage(TmpUser.getFace(null),
					((ImageView) vehicleView.findViewById(R.id.room_giftmsg_img_usericon)), userIconOptions);
			handler.sendEmptyMessageDelayed(MESSAGE_B_ANIM, room.roomvip_show_time * 2 * 1000 / 3);
		} else {
			handler.sendEmptyMessageDelayed(MESSAGE_B_GONE, room.roomvip_show_time * 1000);
		}

		// 处理驾驶标题

		((TextView) vehicleView.findViewById(R.id.room_giftmsg_message_text)).setText(text);
		TitleController.getInstance("房间入场座驾B", vehicleView.findViewById(R.id.ll_title))
				.lowKey(TmpUser.getExtension().lowkey, TmpUser.getExtension().peerage_lowkey, TmpUser.getExtension().roomvip_lowkey)
				.title(TmpUser.getFullName(), 16, Color.parseColor("#FFDA4F")).level(TmpUser.mLevel)
				.auth(TmpUser.authIcon).identity(IdentityView.SHOW.SHOW_ALL, TmpUser)
				.pendant(vehicleView.findViewById(R.id.room_giftmsg_img_usericon_layout), 
						TmpUser.getExtension(),RoomUtils.isVipUser(room, TmpUser.mUid), false)
				.extensionImage(TmpUser.getExtension().iconlist,true);
	}

	/**
	 * Slides the message in from the left when shown or out when hidden, clearing any running
	 * animation first and setting the visibility together with it.
	 */
	private void setMessageEAnim(View messageEView, boolean show) {
		if (messageEView == null)
			return;

		messageEView.clearAnimation();
		messageEView.setAnimation(show ? AnimationUtils.loadAnimation(mContext, R.anim.left_in)
				: AnimationUtils.loadAnimation(mContext, R.anim.left_out));
		messageEView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Second phase of a b, c or d layout: head, message text and nickname row fade in, the car
	 * image fades out to INVISIBLE, and topGiftView fades out to GONE. One alphaIn instance is
	 * shared so the three views fade in together.
	 */
	private void setAnimView(View animView) {
		if (animView == null)
			return;
		Animation alphaIn = AnimationUtils.loadAnimation(mContext, R.anim.alpha_in);
		Animation alphaOut = AnimationUtils.loadAnimation(mContext, R.anim.alpha_out);

		View head = animView.findViewById(R.id.room_giftmsg_img_usericon_layout);
		if (head != null) {
			head.clearAnimation();
			head.setAnimation(alphaIn);
			head.setVisibility(View.VISIBLE);
		}
		View nickname = animView.findViewById(R.id.room_giftmsg_message_text);
		if (nickname != null) {
			nickname.clearAnimation();
			nickname.setAnimation(alphaIn);
			nickname.setVisibility(View.VISIBLE);
		}
		View message = animView.findViewById(R.id.room_vip_nickname_layout);
		if (message != null) {
			message.clearAnimation();
			message.setAnimation(alphaIn);
			message.setVisibility(View.VISIBLE);
		}

		View img = animView.findViewById(R.id.room_giftmsg_img);
		if (img != null) {
			img.clearAnimation();
			img.setAnimation(alphaOut);
			img.setVisibility(View.INVISIBLE);
		}
		if (topGiftView!=null){
			topGiftView.clearAnimation();
			topGiftView.setAnimation(alphaOut);
			topGiftView.setVisibility(View.GONE);
		}
	}

	/**
	 * what codes for the handler; each ANIM code has a matching GONE code, and
	 * MESSAGE_CAR_END_ANIM shares the D case.
	 */
	protected static final int MESSAGE_C_ANIM = 1;
	protected static final int MESSAGE_B_ANIM = 0;
    protected static final int MESSAGE_D_ANIM = 4;
    protected static final int MESSAGE_CAR_END_ANIM = 6;
    protected static final int MESSAGE_E_ANIM = 7;
	protected static final int MESSAGE_B_GONE = 2;
	protected static final int MESSAGE_C_GONE = 3;
	protected static final int MESSAGE_D_GONE = 5;
    protected static final int MESSAGE_E_GONE = 8;
	/**
	 * Seconds; set from roomvip_show_time by playVehicleBAnim and halved for the b second phase.
	 */
	public int isPlayBTime = 5;// B 显示时间（默认）
	/**
	 * Seconds; set from vip_show_time by the c, d and e entries and halved for the c and d second
	 * phases.
	 */
	public int isPlayCTime = 5;// VIP 显示时间（默认）

	/**
	 * Deletes any old unpacked directory first. A zip already on disk whose MD5 equals
	 * animationbmd5 is unpacked on an AsyncTask and the runnable runs afterwards on the UI thread;
	 * a missing or mismatched zip is downloaded again by DownloadGiftZipFile, which runs the
	 * runnable itself.
	 */
	private void decompress(File animFile, File zipFile, User TmpUser, Runnable runnable) {
		if (animFile.exists() && animFile.isDirectory()) {
			FileUtils.delete(animFile);
		}
		if (zipFile.exists() && zipFile.isFile()) {
			String zipFileMD5 = FileUtils.getFileMD5(zipFile);
			if (zipFileMD5.equals(TmpUser.gift.animationbmd5)) {
				new AsyncTask<File, Integer, String>() {
					@Override
					protected String doInBackground(File... params) {
						ZipUtils.Decompress(zipFile.getPath(), animFile.getPath(), false, TmpUser.gift.animationbmd5);
						// Writes the webp the players load and deletes the zip.
						saveByteToFile(TmpUser.gift, zipFile);
						return null;
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						if (runnable != null) {
							runnable.run();
						}
					}

				}.execute(zipFile);
			} else {
				new DownloadGiftZipFile(animFile.getPath(), zipFile.getPath(), TmpUser, runnable)
						.execute();
			}
		} else {
			new DownloadGiftZipFile(animFile.getPath(), zipFile.getPath(), TmpUser, runnable)
					.execute();
		}
	}

	/**
	 * Downloads gift.animationbpath into zipFile with OkHttp, checks its MD5 against animationbmd5
	 * and unpacks it into file on an AsyncTask. When either path, the gift, its URL or its MD5 is
	 * empty, execute returns without doing anything, the runnable included.
	 */
	public class DownloadGiftZipFile {
		String file;
		String zipFile;
		Gift gift;
		Runnable runnable;

		public DownloadGiftZipFile(String file, String zipFile, User TmpUser, Runnable runnable) {
			this.file = file;
			this.zipFile = zipFile;
			this.gift = TmpUser.gift;
			this.runnable = runnable;
		}

		public void execute() {
			if (TextUtils.isEmpty(file) || TextUtils.isEmpty(zipFile) || gift == null
					|| TextUtils.isEmpty(gift.animationbpath) || TextUtils.isEmpty(gift.animationbmd5)) {
				return;
			}
			// Any old zip is removed first so the download writes a fresh file.
			final File saveFile = new File(zipFile);
			if (saveFile.exists() && saveFile.isFile()) {
				saveFile.delete();
			}
			OkHttpUtils//
					.get()//
					.url(gift.animationbpath)//
					.build()//
					.execute(new FileCallBack(saveFile.getParent(), saveFile.getName()) {

						@Override
						public void onError(Call call, Exception e, int id) {
							// The caller's runnable checks the files again and decides what to do.
							if (runnable != null) {
								runnable.run();
							}

						}

						@Override
						public void onResponse(final File response, int id) {
							// The runnable runs after a download whose MD5 matches (and, from
							// onError, after a failed one). Mismatches end silently.
							if (response != null && response.isFile() && response.exists()) {
								String zipFileMD5 = FileUtils.getFileMD5(response);
								if (!TextUtils.isEmpty(zipFileMD5) && zipFileMD5.equals(gift.animationbmd5)) {
									new AsyncTask<File, Integer, String>() {
										@Override
										protected String doInBackground(File... params) {
											ZipUtils.Decompress(response.getPath(), file, false, gift.animationbmd5);
											saveByteToFile(gift, response);
											return null;
										}

										@Override
										protected void onPostExecute(String result) {
											super.onPostExecute(result);
											if (runnable != null) {
												runnable.run();
											}
										}
									}.execute(response);
								}
							}
						}
					});
		}
	}

	/**
	 * Takes the first file FileUtils.getFiles finds under gid/gid in the guard gift directory,
	 * passes its bytes through ACkey.decodebyte2 and writes the result as gid.webp in that
	 * directory, the file the webp players load, then deletes the zip. An empty directory returns
	 * before the zip is deleted; errors are logged.
	 */
	private void saveByteToFile(final Gift gift, File animZip) {
		try {
			File gidFile = new File(CommonUtil.getGuardGiftResDir() + gift.gid + File.separator + gift.gid);
			ArrayList<File> list = new ArrayList<File>();
			FileUtils.getFiles(gidFile, list);
			if (list.size() == 0)
				return;
			String sdPath = list.get(0).getAbsolutePath();
			byte[] bytes = FileUtils.getFileBytes(sdPath);
			if (bytes != null) {
				byte[] b2 = ACkey.decodebyte2(bytes, bytes.length);
				FileUtils.saveByteToFile(b2, gidFile.getPath() + File.separator + gift.gid + ".webp");
			}
			animZip.delete();
		} catch (Exception e) {
			Log.e(TAG, "parseerror: ", e);
		}
	}

	/**
	 * Empties the banner queue and the fly-screen layout; vehicle timers stay until destory
	 * removes them.
	 */
	public void clear() {
		cleanGifts();
		if (danmuView != null) {
			danmuView.clear();
		}
	}

}
