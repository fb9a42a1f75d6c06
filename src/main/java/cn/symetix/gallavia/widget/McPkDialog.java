/*
 * A non-cancellable bottom dialog for a PK invitation between two users, built in one of two
 * roles. The inviter sees "cancel" and animated waiting dots; the invitee sees "quit" and an
 * accept button. Construction binds the views, fixes the role's layout and starts two repeating
 * tasks on one shared Timer, a countdown and a dot animation. Both tasks post their view updates
 * through a Handler to the constructing thread. A click sends a cancel or confirm message through
 * the socket router, if one was set, and then dismisses the dialog. Detaching from the window
 * cancels the shared Timer.
 */
package cn.symetix.gallavia.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.McPkMessage;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;

import com.garretra.kshare.GlideApp;

import java.util.Timer;
import java.util.TimerTask;

public class McPkDialog extends Dialog {

	/**
	 * Seconds shown on the countdown text. It starts at 30 and drops by one per tick until it
	 * reaches zero.
	 */
	private int giveUpTime = 30;
	/**
	 * Number of dots currently shown, cycling from 0 to 3.
	 */
	private int pointCount;

	private TYPE type;
	/**
	 * The other party. confirm needs it, so setData must supply a non-null user before accept or
	 * quit can send anything.
	 */
	private User other;

	public TextView tv_close;
	public ImageView iv_head1;
	public ImageView iv_head2;
	public TextView tv_name1;
	public TextView tv_name2;
	public TextView tv_waiting_accept;
	public TextView tv_state_points;
	public TextView tv_accept;
	public TextView tv_giveup;

	/**
	 * Created on the constructing thread's looper, so the dialog must be built on a thread with a
	 * looper, normally the main thread.
	 */
	private Handler mHandler = new Handler();
	private Timer timer = new Timer();
	private SocketRouter mRouter;

	public McPkDialog(Context context, TYPE _type) {
		super(context, R.style.MyDialog);

		type = _type;

		setContentView(R.layout.dialog_mc_pk);

		// Binding has to follow setContentView so the required views already exist in the window.
		ButterKnife.bind(this, this);

		setCanceledOnTouchOutside(false);
		setCancelable(false);

		initView();

		// Both timers start here, at construction, not when the dialog is shown.
		startAutoGiveupTimer();
		startAnim();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Makes the window transparent, full width, anchored to the bottom, and leaves the screen
		// behind it undimmed.
		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
			getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			getWindow().setDimAmount(0f);
		}
	}

	private void initView() {
		switch (type) {
			case INVITING:
				tv_close.setText(getContext().getResources().getString(R.string.cancel));
				tv_waiting_accept.setVisibility(View.VISIBLE);
				tv_state_points.setVisibility(View.VISIBLE);

				tv_accept.setVisibility(View.GONE);
				break;
			case INVITEE:
				tv_close.setText(getContext().getResources().getString(R.string.quit));
				tv_waiting_accept.setVisibility(View.GONE);
				tv_state_points.setVisibility(View.GONE);

				tv_accept.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Either user may be null. Each side's avatar and name are filled in independently, and a
	 * failed image load shows the default oval drawable.
	 */
	public void setData(User self, User other) {
		this.other = other;
		if (self != null) {
			GlideApp.with(getContext()).load(self.mFace)
					.error(R.drawable.default_ovaled).into(iv_head1);
			tv_name1.setText(self.mNickname);
		}
		if (other != null) {
			GlideApp.with(getContext()).load(other.mFace)
					.error(R.drawable.default_ovaled).into(iv_head2);
			tv_name2.setText(other.mNickname);
		}
	}

	private void startAutoGiveupTimer() {
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The first tick runs at once and shows 30 before decrementing. After 30
						// ticks it shows 1 and stores 0. From then on, each tick shows 0 and
						// returns early.
						tv_giveup.setText(String.format(getContext()
										.getString(R.string.inviting_mic_giveup),
								giveUpTime));
						if (giveUpTime <= 0) {
							return;
						}
						giveUpTime--;
					}
				});
			}
		}, 0, 1000);
	}

	private void startAnim() {
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The text cycles "", ".", "..", "..." and back again. At 350 ms per step,
						// one cycle takes 1.4 s.
						StringBuilder builder = new StringBuilder();
						for (int i = 0; i < pointCount; i++) {
							builder.append(".");
						}

						tv_state_points.setText(builder.toString());
						pointCount++;
						if (pointCount > 3) {
							pointCount = 0;
						}
					}
				});
			}
		}, 0, 350);
	}

	private void giveup() {
		McPkMessage message = new McPkMessage(McPkMessage.PkMsgType.Cancel,
				LiveRoomShareObject.getInstance().mRoom);
		message.mPkDissConnAction = MicMessage.CannelMicAction.OnLine;
		sendSocketMessage(message);
	}

	public void sendSocketMessage(LiveMessage message) {
		// If no router is set or it is inactive, the message is dropped with no error.
		if (mRouter != null && mRouter.isActive()) {
			mRouter.sendMessage(message.getSocketMessage(), false);
		}
	}

	private void confirm(boolean accept) {
		// With no other user, nothing is sent, but onClick still dismisses the dialog.
		if (other == null) {
			return;
		}

		McPkMessage message = new McPkMessage(McPkMessage.PkMsgType.Confirm,
				LiveRoomShareObject.getInstance().mRoom);
		message.mAckType = accept ? BaseMessage.ACKType.Accept
				: BaseMessage.ACKType.Refuse;
		message.inviteOtherUser = other;
		sendSocketMessage(message);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_close:
				// The inviter withdraws the invitation, while the invitee refuses it. Either way
				// the dialog closes.
				if (type == TYPE.INVITING) {
					giveup();
				} else {
					confirm(false);
				}
				dismiss();
				break;
			case R.id.tv_accept:
				confirm(true);
				dismiss();
				break;
			default:
				break;
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Stops both repeating tasks. A cancelled Timer cannot take new tasks, so re-showing this
		// instance will not resume the countdown or the dots.
		timer.cancel();
	}

	public void setRouter(SocketRouter router) {
		mRouter = router;
	}

	public enum TYPE {
		INVITING, INVITEE
	}
}
