package cn.symetix.gallavia.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.symetix.gallavia.room.test.LiveRoomShareObject;

import com.garretra.kshare.requestobjs.Room;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TxAcFamilyLiveStateMsg;

/**
 * The badge in the family group chat that says the family room is live (or handing out a red
 * bag); a tap enters the room. It hides when the room is no longer live.
 */
public class FamilyRoomLiveStateView extends FrameLayout {

	private TextView mStateText;
	private String mRid;

	public FamilyRoomLiveStateView(Context context) {
		this(context, null);
	}

	public FamilyRoomLiveStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Builds the badge, hidden until a live state comes. */
	public void init(final Context context) {
		if (mStateText == null) {
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
			mStateText = new TextView(context);
			mStateText.setTextColor(Color.WHITE);
			mStateText.setGravity(Gravity.CENTER);
			mStateText.setPadding(pad, pad / 2, pad, pad / 2);
			GradientDrawable back = new GradientDrawable();
			back.setColor(Color.parseColor("#ec2d64"));
			back.setCornerRadius(pad * 2);
			mStateText.setBackgroundDrawable(back);
			addView(mStateText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		setVisibility(GONE);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(mRid)) {
					Room room = new Room();
					room.rid = mRid;
					LiveRoomShareObject.launch(context, room);
				}
			}
		});
	}

	/** Shows or hides the badge for the room state in the message. */
	public void show(Context context, TxAcFamilyLiveStateMsg stateMsg) {
		if (mStateText == null) {
			init(context);
		}
		TxAcFamilyLiveStateMsg.FamilyStateInfo info = stateMsg == null ? null : stateMsg.getRoomstate();
		TxAcFamilyLiveStateMsg.RoomState state = info == null ? TxAcFamilyLiveStateMsg.RoomState.NULL
				: TxAcFamilyLiveStateMsg.getType(info.type);
		switch (state) {
		case living:
			mStateText.setText("家族房直播中");
			break;
		case hongbaoing:
			mStateText.setText("家族房发红包啦");
			break;
		default:
			mRid = null;
			setVisibility(GONE);
			return;
		}
		mRid = info.getRid();
		setVisibility(VISIBLE);
	}
}
