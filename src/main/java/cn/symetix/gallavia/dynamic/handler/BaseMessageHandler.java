/*
 * Builds and binds one row of a private chat. The constructor inflates a shared row layout, places
 * the subclass's content layout inside its content frame, and reads the two bubble backgrounds
 * from the theme. handle() then fills a recycled view holder: whether the send time shows, which
 * side's avatar shows, send-status indicators, the alert tip, bubble alignment, and click routing.
 * Subclasses supply getContentResId and may override handle, onMessageClick and the background
 * getters. gotoPlayer and gotoRoom share one static flag, so across all handlers only one
 * fetch-then-launch runs at a time.
 */
package cn.symetix.gallavia.dynamic.handler;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.db.DBManager;
import cn.symetix.gallavia.dynamic.MessageViewHolder;
import cn.symetix.gallavia.dynamic.MultiMessageAdapter;
import cn.symetix.gallavia.dynamic.event.SmsEvent;
import cn.symetix.gallavia.message.model.Message;
import cn.symetix.gallavia.message.model.Talk;
import cn.symetix.gallavia.player.PlayerFragmentActivity;
import cn.symetix.gallavia.room.agora.event.MessageEvent;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.TitleController;
import cn.symetix.gallavia.widget.PendantView;
import cn.symetix.gallavia.zone.ZoneActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SimpleUserList;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.DateUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseMessageHandler implements IViewHandler<Message> {

	private ViewGroup rootView;
	protected View itemView;
	protected Talk talk;
	protected DisplayImageOptions options = ImageUtil.getOvalDefaultOption();
	private boolean canClickAvatar = true;
	/**
	 * Reapplied as top padding on every bind, because a recycled row may still carry padding that
	 * a subclass's handle set after calling this one.
	 */
	private int dp12 = UIUtil.getInstance().dp2px(12.0f);
	private int leftBg;
	private int rightBg;

	/**
	 * One minute in milliseconds. The time label shows only when this message and the previous one
	 * are more than this far apart.
	 */
	private static final long MIN_SHOW_TIME = 1 * 60 * 1000;
	protected FragmentActivity context;
	public BaseMessageHandler(FragmentActivity context, ViewGroup rootView,Talk talk) {
		this.context = context;
		this.rootView = rootView;
		this.talk = talk;
		init();
	}

	public BaseMessageHandler(FragmentActivity context, ViewGroup rootView,Talk talk,boolean canClickAvatar) {
		this.context = context;
		this.rootView = rootView;
		this.talk = talk;
		this.canClickAvatar = canClickAvatar;
		init();
	}

	private void init() {
		itemView = LayoutInflater.from(context).inflate(R.layout.ac_message_item, rootView, false);
		FrameLayout content = (FrameLayout) itemView.findViewById(R.id.message_item_content);
		// The subclass layout is added only when the row layout's content frame comes out empty.
		if (content.getChildCount() == 0) {
			View.inflate(context, getContentResId(), content);
		}

		// Resolved once per handler, so binding only reads the cached resource ids.
		leftBg = AttrsUtils.getValueOfResourceIdAttr(context, R.attr.sms_item_other_bg,
				R.drawable.sms_item_other_style);
		rightBg = AttrsUtils.getValueOfResourceIdAttr(context, R.attr.sms_item_self_bg,
				R.drawable.sms_item_self_style);
	}

	public abstract int getContentResId();

	public View getItemView() {
		return this.itemView;
	}

	protected boolean isMineMessage(Message msg) {
		// Compares ignoring case against the uid of the session's current account, so a logged-in
		// account is required.
		boolean isMineMsg = Session.getCurrentAccount().uid.equalsIgnoreCase(msg.getFromId());
		return isMineMsg;
	}

	@Override
	public void handle(ViewGroup parent, MessageViewHolder viewHolder, final Message msg, Message previewMsg,int position) {
		TextView tvSendTime = (TextView) viewHolder.getView(R.id.sms_send_time);
		PendantView iv_portrait_left = (PendantView) viewHolder.getView(R.id.pv1);
		PendantView iv_portrait_right = (PendantView) viewHolder.getView(R.id.pv2);
		ProgressBar messageProgressBar = (ProgressBar) viewHolder.getView(R.id.message_item_progress);
		ImageView sms_fail = (ImageView) viewHolder.getView(R.id.sms_fail);

		final View body_contral = viewHolder.getView(R.id.body_contral_ll);
		body_contral.setPadding(0, dp12, 0, 0);

		// For example, a previous message at 100000 ms and this one at 170000 ms differ by 70000,
		// which is more than 60000, so the time shows. abs makes the order irrelevant. The first
		// message, with no previous one, always shows its time. Dividing by 1000 passes seconds.
		if (previewMsg != null) {
			long show = Math.abs(previewMsg.getCreatedAt() - msg.getCreatedAt());
			if (show > MIN_SHOW_TIME) {
				tvSendTime.setVisibility(View.VISIBLE);
				tvSendTime.setText(DateUtil.convertTimeTime(msg.getCreatedAt() / 1000));
			} else {
				tvSendTime.setVisibility(View.GONE);
			}
		} else {
			tvSendTime.setVisibility(View.VISIBLE);
			tvSendTime.setText(DateUtil.convertTimeTime(msg.getCreatedAt() / 1000));
		}

		boolean isMine = isMineMessage(msg);
		// Own messages show the session account's face and pendant on the right. Others show the
		// talk partner's face on the left. The sender id is stored as the tag that avatarClick
		// reads.
		if (isMine) {

			iv_portrait_right.setVisibility(View.VISIBLE);
			iv_portrait_left.setVisibility(View.GONE);
			ImageLoaderUtil.getInstance().displayImage(Session.getCurrentAccount().getFace(), (ImageView) viewHolder.getView(R.id.message_item_portrait_right),
					options);
			TitleController.getInstance("私信(聊天内容:自己)", null)
					.lowKey(Session.getCurrentAccount().getExtension().lowkey, Session.getCurrentAccount().getExtension().peerage_lowkey)
					.pendant(iv_portrait_right, Session.getCurrentAccount().getExtension(), false, true);
			iv_portrait_right.setTag(msg.getFromId());


			iv_portrait_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					avatarClick(v);
				}
			});

		} else {
			iv_portrait_left.setVisibility(View.VISIBLE);
			iv_portrait_right.setVisibility(View.GONE);
			ImageLoaderUtil.getInstance().displayImage(talk.getFaceUrl(), (ImageView) viewHolder.getView(R.id.message_item_portrait_left),
					options);
			TitleController.getInstance("私信(聊天内容:对方)", null)
					.lowKey(talk.getUserRef().getExtension().lowkey, talk.getUserRef().getExtension().peerage_lowkey)
					.pendant(iv_portrait_left, talk.getUserRef().getExtension(), false, true);
			iv_portrait_left.setTag(msg.getFromId());
			iv_portrait_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					avatarClick(v);
				}
			});
		}


		// Both indicators are reset first because the holder is reused. Only FAILED, or SENDING,
		// turns one back on.
		sms_fail.setVisibility(View.GONE);
		messageProgressBar.setVisibility(View.GONE);

		switch (msg.getStatus()) {
			case Message.Status.FAILED: {
				sms_fail.setVisibility(View.VISIBLE);
				// The row position travels as the tag, so a click posts SmsEvent code 1 with this
				// row's index.
				sms_fail.setTag(position);
				sms_fail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EventBus.getDefault().post(new SmsEvent(1, (Integer) v.getTag()));
					}
				});
			}
			break;
			case Message.Status.SENDING: {
				// A message created 7000 ms ago that is still SENDING is switched to FAILED in
				// memory and in the database. Later binds then take the FAILED branch.
				if (System.currentTimeMillis() - msg.getCreatedAt() > 6 * 1000) {
					//超过6秒
					sms_fail.setVisibility(View.VISIBLE);
					sms_fail.setTag(position);
					sms_fail.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							EventBus.getDefault().post(new SmsEvent(1, (Integer) v.getTag()));
						}
					});
					msg.setStatus(Message.Status.FAILED);
					updateMessageStatus(String.valueOf(msg.getId()));
				} else {
					messageProgressBar.setVisibility(View.VISIBLE);
				}
			}
			break;
		}

		TextView tip = (TextView) viewHolder.getView(R.id.tv_alert_msg);
		if (isMine) {
			// The tip view may be absent from a content layout, hence the null checks. Text shows
			// only for own messages that were sent successfully and have alert text.
			if (tip != null && !TextUtils.isEmpty(msg.getAlert_msg()) && msg.getStatus() == Message.Status.SUCCESS) {
				tip.setText(msg.getAlert_msg());
				tip.setVisibility(View.VISIBLE);
			}else {
				if (tip != null) {
					tip.setVisibility(View.GONE);
				}
			}
		} else {
			if (tip != null) {
				tip.setVisibility(View.GONE);
			}
		}

		final LinearLayout body = (LinearLayout) viewHolder.getView(R.id.message_item_body);
		final FrameLayout content = (FrameLayout) viewHolder.getView(R.id.message_item_content);
		// Own bubbles align to the end and others to the start. setGravity gives each a 48dp
		// margin on the opposite side.
		if(isMine) {
			setGravity(body, Gravity.END);
			content.setBackgroundResource(rightBackground());
		}else {
			setGravity(body, Gravity.START);
			content.setBackgroundResource(leftBackground());
		}

		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMessageClick(msg);
			}
		});
	}

	/**
	 * Hook for the content click set in handle; it does nothing here.
	 */
	protected void onMessageClick(Message msg) {

	}

	protected int leftBackground() {
		return leftBg;
	}

	/**
	 * 子类可以重写，来设置不同的背景
	 */
	protected int rightBackground() {
		return rightBg;
	}

	protected void setGravity(View view, int gravity) {
		// Assumes the body's parent is a FrameLayout. Gravities other than START and END keep
		// their existing margins.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
		lp.gravity = gravity;
		if(gravity == Gravity.END) {
			lp.leftMargin = DisplayUtils.dip2px(context, 48);
			lp.rightMargin = 0;
		}else if(gravity == Gravity.START) {
			lp.rightMargin = DisplayUtils.dip2px(context, 48);
			lp.leftMargin = 0;
		}
	}

	private void updateMessageStatus(final String mId) {
		// The Handler binds to the calling thread's Looper, so the database write runs after the
		// current bind pass instead of inside it.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				DBManager.getInstance(context).updateMessageStatus(mId, Message.Status.FAILED);
			}
		});
	}

	/**
	 * 防止快速点击造成重复跳转
	 */
	public static boolean isStartFromMessage;

	protected void gotoPlayer(String tid) {
		// Skips an empty tid, or any call while a launch is pending. The static flag blocks every
		// handler until a callback clears it. On success it opens the player for the fetched post;
		// on failure it shows an I/O error toast.
		if (!TextUtils.isEmpty(tid) && isStartFromMessage == false) {
			isStartFromMessage = true;
			WeiBo weibo = new WeiBo();
			weibo.tid = tid;
			weibo.setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFinished(RequestObj requestObj) {
					if (requestObj instanceof WeiBo) {
						WeiBo weibo = (WeiBo) requestObj;
						PlayerFragmentActivity.launchFromSixin(context, weibo);
						isStartFromMessage = false;
					}
				}

				@Override
				public void onRequestFailed(RequestObj requestObj) {
					isStartFromMessage = false;
					Toaster.showShort(context, context.getResources().getString(R.string.public_error_io));
				}
			});
			weibo.refresh();
		}
	}

	protected void gotoRoom(String rid) {
		// Same guarded flow as gotoPlayer, but it fetches room info by rid and then launches the
		// live room.
		if (!TextUtils.isEmpty(rid) && isStartFromMessage == false) {
			isStartFromMessage = true;
			Room roomInfo = new Room();
			roomInfo.rid = rid;
			roomInfo.setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFinished(RequestObj requestObj) {
					if (requestObj instanceof Room) {
						Room room = (Room) requestObj;
						LiveRoomShareObject.launch(context, room);
						isStartFromMessage = false;
					}
				}

				@Override
				public void onRequestFailed(RequestObj requestObj) {
					isStartFromMessage = false;
					Toaster.showShort(context, context.getResources().getString(R.string.public_error_io));
				}
			});
			roomInfo.getRoomInfo();
		}
	}

	public void gotoGuangchang(GuangChang.Item item) {
		UIUtils.GuangChangItemEntry(context, item, true);
	}

	private void avatarClick(View v) {
		// When avatars are clickable, opens the profile of the tagged uid, except for system
		// users. Otherwise it posts MessageEvent code 4 with the uid, unless the avatar is the
		// current user's own.
		if (canClickAvatar) {
			String tag = (String) v.getTag();
			Account account = new Account();
			account.uid = tag;
			if (SimpleUserList.isSystemUser(account.uid))
				return;
			ZoneActivity.launch(context, account);
		} else {
			String tag = (String) v.getTag();
			if (!tag.equals(Session.getCurrentAccount().uid)) {
				EventBus.getDefault().post(new MessageEvent(4, tag));
			}
		}
	}

	@Override
	public void setOnMessageTouchListener(MultiMessageAdapter.OnMessageTouchListener listener) {

	}
}
