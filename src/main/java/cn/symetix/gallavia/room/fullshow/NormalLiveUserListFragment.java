/*
 * A fragment for the mic-queue (song) list of a live room, built on a PeopleRoomAdapter subclass.
 * Each notifyDataSetChanged on the adapter calls onDataChanged, which refreshes the title, the
 * empty view and updateMode. updateMode shows or hides the bottom controls depending on whether
 * the current user is the host micer and whether mic control is on. Clicks open the song studio,
 * send a begin or end mic-control message through the router, or post a UI event and pop the
 * fragment. In rooms with ranking enabled, updatePaiWei adds a gift button, a badge and a score
 * line to each row.
 */
package cn.symetix.gallavia.room.fullshow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.PeopleRoomAdapter;
import cn.symetix.gallavia.room.SimpleUserListFragment;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.agora.event.GiftEvent;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.getmic.SongStudioActivity;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;

import org.greenrobot.eventbus.EventBus;

public class NormalLiveUserListFragment extends FullLiveUserListFragment{

	/**
	 * `frag` is kept so that onSendMessageClick can pop this list from the room fragment's child
	 * fragment manager.
	 */
	public NormalLiveUserListFragment(final NormalLiveRoomFragment frag,
									  SocketRouter router, Room room) {
		super(router, room, SimpleUserListFragment.UserListType.Micer_List, true, null);
		this.frag = frag;
	}

	protected void setTitle() {
		try {
			// The title count is 0 while no adapter exists. Any exception while formatting is
			// swallowed and leaves the old title.
			int total = mUserAdapter == null? 0: mUserAdapter.getCount();
			mTitle.setText(KShareApplication.getInstance().getResources().getString(R.string.song_choose_title, total));
		} catch (Exception e) {
		}
	}

	protected void onDataChanged() {
		try {
			// Skips the whole refresh while the fragment is not attached.
			if(!isAdded()) 
				return;
			setTitle();
			updateNoResultView();
			updateMode();
		} catch (Exception e) {
		}
	}

	View bottom_container;
	TextView btn_01;
	TextView controlMicBtn;

	final NormalLiveRoomFragment frag;

	@Override
	protected void initView(ViewGroup parent) {
		super.initView(parent);

		bottom_container = parent.findViewById(R.id.bottom_container);
		btn_01 = (TextView) bottom_container.findViewById(R.id.btn_01);
		controlMicBtn = (TextView) bottom_container.findViewById(R.id.btn_02);

		// Both bottom buttons route to this fragment's onClick.
		btn_01.setOnClickListener(this);
		controlMicBtn.setOnClickListener(this);

		mBottomButton.setText("点歌");

		mTitle.setText(KShareApplication.getInstance().getResources().getString(
				R.string.song_choose_title, 0));

	}

	/**
	 * Cases: no room hides the bar. No user list shows the bar and hides the control-mic text. For
	 * the host micer, the bar is shown, the bottom button is hidden, and the label follows
	 * isControlMic. Anyone else sees the bottom button but not the bar. For example, a host with
	 * isControlMic true gets a visible bar labelled release_mic.
	 */
	public void updateMode(){
		if(bottom_container == null || controlMicBtn == null)
			return;
		if(mRoom == null){
			bottom_container.setVisibility(View.GONE);
			return;
		}
		if(mUserList == null){
			bottom_container.setVisibility(View.VISIBLE);
			room_control_mic_text.setVisibility(View.GONE);
		}
		else if(RoomUtils.isHostMic(mRoom, Session.getCurrentAccount().uid)){
			bottom_container.setVisibility(View.VISIBLE);
			mBottomButton.setVisibility(View.GONE);
			if(mUserList.isControlMic){
				room_control_mic_text.setVisibility(View.VISIBLE);
				controlMicBtn.setText(R.string.release_mic);
			}
			else{
				room_control_mic_text.setVisibility(View.GONE);
				controlMicBtn.setText(R.string.control_mic);
			}
		}
		else{
			mBottomButton.setVisibility(View.VISIBLE);
			bottom_container.setVisibility(View.GONE);
			if(mUserList.isControlMic){
				room_control_mic_text.setVisibility(View.VISIBLE);
			}
			else{
				room_control_mic_text.setVisibility(View.GONE);
			}
		}
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(R.id.btn_01 == id) {
			// The stack is popped to the root before the activity check. The "is_allow_video"
			// preference is then written as false before the studio launches.
			KShareUtil.popToRoot(getFragmentManager());
			Activity activity = getActivity();
			if(activity == null || activity.isFinishing())  
				return;
			PreferencesUtils.savePrefBooleanWriteable(activity, "is_allow_video", false);

			SongStudioActivity.launch(mRoom, activity, activity.getResources().getString(R.string.singing));
		} else if(R.id.btn_02 == id) {
			MicMessage msg;
			// A toggle: it sends Control_End_HostMic while control is on, and
			// Control_Begin_HostMic otherwise, including when there is no user list.
			if(mUserList != null && mUserList.isControlMic) {
				msg = new MicMessage(MicMessage.MicType.Control_End_HostMic, mRoom);
			} else {
				msg = new MicMessage(MicMessage.MicType.Control_Begin_HostMic, mRoom);
			}
			mRouter.sendMessage(msg.getSocketMessage(), false);
		} else if(R.id.bottom_text_button == id) {
			EventBus.getDefault().post(new UIEvent(8)); 
			KShareUtil.pop(this, getFragmentManager());
		} else {
			super.onClick(v);
		}
	}

	public void setRecordController(FullLiveRecrodController controller) {

		// The adapter is removed as a timer listener from the old controller. The new controller
		// is stored without registering the adapter.
		if (this.controller != null) {
			this.controller.removeTimerListener(mUserAdapter);
		}
		this.controller = controller;
	};

	@Override
	protected void initData() {
		super.initData();
		// initData likewise removes the adapter from the current controller's timer listeners.
		if (controller != null) {
			controller.removeTimerListener(mUserAdapter);
		}
	}

	protected void createMicerListAdapter() {
		// The context is cast to Activity. With no context or a finishing activity, mUserAdapter
		// keeps its previous value.
		if(getContext()==null|| ((Activity)getContext()).isFinishing()){
			return;
		}
		mUserAdapter = new PeopleRoomAdapter(PeopleRoomAdapter.FromPage.MicList, getActivity(), true, mRoom, true){
			@Override
			public void notifyDataSetChanged() {
				super.notifyDataSetChanged();
				NormalLiveUserListFragment.this.onDataChanged();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View other = super.getView(position, convertView, parent);
				ViewHolder holder = (ViewHolder) other.getTag();
				// Ranking decoration applies only to mic-list rows whose send button is not yet
				// visible.
				if(holder.mSendMessage.getVisibility() != View.VISIBLE && fromPage == FromPage.MicList) {
					User user = (User) getItem(position);
					NormalLiveUserListFragment.this.updatePaiWei(holder, user, position);
				}

				// Every row passes through the getView hook below, which returns it unchanged.
				return NormalLiveUserListFragment.this.getView(other, position, convertView);
			}

			@Override
			public void onTimer(long seconds, String data) {

			}
		};
		if(mUserAdapter != null) {
			// Gives the adapter a back reference to this fragment.
			mUserAdapter.fag = this;
		}
	}

	protected void updatePaiWei(PeopleRoomAdapter.ViewHolder holder , User user, int position) {
		LiveConfig c = LiveRoomShareObject.getInstance().getLiveConfig();

		// Needs a config with paiwei_enabled non-zero and a room whose paiwei is 1.
		if(c == null || c.paiwei_enabled == 0 || mRoom == null || mRoom.paiwei != 1) return;

		final Context mContext = getContext();

		holder.mSendMessage.setVisibility(View.VISIBLE);
		holder.mSendMessage.setImageDrawable(AttrsUtils.getValueOfDrawableAttr(mContext, R.attr.icon_player_gift_icon2));

		// The row position goes into the button's tag, and the adapter is its click listener.
		holder.mSendMessage.setTag(Integer.valueOf(position));
		holder.mSendMessage.setOnClickListener(mUserAdapter);

		// The existing signature is read before that text view is overwritten with the name; it
		// reappears after the score on the title line.
		String sign = holder.mTvSignature.getText().toString();

		String name = user.mNickname;
		if(name==null){
			name  = "";
		}

		// Names are cut to 3 characters when the connect-mic view is visible, 5 otherwise, and the
		// last character is then covered by an icon. For example, "Alexander" with connect-mic
		// hidden becomes "Alexa...  " (10 chars), and the icon replaces index 9.
		if(user.adjusted == 1) {
			SpannableString span;
			int num = holder.mConnectMic.getVisibility()==View.VISIBLE?3:5;
			if (name.length() > num) {
				name = name.substring(0, num) + "...  ";
			}
			else{
				name =name+"  ";
			}

			span = new SpannableString(name);
			{
				int index = span.length();
				DynamicDrawableSpan drawable = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_CENTER) {
					@Override
					public Drawable getDrawable() {

						Drawable d = getActivity().getResources().getDrawable(R.drawable.ic_youmai);
						int wh = DisplayUtils.dip2px(getActivity(), 4);
						// wh is 4 dp in pixels, giving an icon 7·wh wide and 3.5·wh tall; with
						// wh=8 that is 56×28.
						d.setBounds(0, 0, wh*70/10, wh*35/10);
						return d;
					}
				};
				span.setSpan(drawable, index-1, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			holder.mTvSignature.setText(span);
		}
		else{
			holder.mTvSignature.setText(name);
		}



		TextView mTvTitle = null;

		// A lone TextView child is reused. Otherwise the title row is cleared and a new
		// single-line text view is styled for the adapter's theme.
		if(holder.ll_title.getChildCount() == 1) {
			View view = holder.ll_title.getChildAt(0);
			if(view instanceof TextView) {
				mTvTitle = (TextView) view;
			}
		}

		if(mTvTitle == null) {
			holder.ll_title.removeAllViews();
			mTvTitle = new TextView(mContext);
			mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			mTvTitle.setTextColor(mUserAdapter.mCurrentTheme == 1 ? 0xffA8A8A8 : 0xff707070);
			mTvTitle.setEllipsize(TextUtils.TruncateAt.END);
			mTvTitle.setMaxLines(1);
			mTvTitle.setSingleLine();
			holder.ll_title.addView(mTvTitle);
		}

		// For example, score 120 and signature "hi" give "  120 hi". The leading space at index 0
		// is drawn as the gift icon.
		String str = String.format("  %d %s", user.score, sign);

		SpannableString span = new SpannableString(str);
		DynamicDrawableSpan drawable = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_CENTER) {
			@Override
			public Drawable getDrawable() {
				Drawable d = AttrsUtils.getValueOfDrawableAttr(mContext, R.attr.icon_player_gift_icon2);
				int wh = DisplayUtils.dip2px(getActivity(), 4);
				// A 3.5·wh square inset by wh/5 on each side; with wh=8 the bounds are 1..27.
				d.setBounds(wh/5, wh/5, wh*35/10 - wh/5, wh*35/10 - wh/5);
				return d;
			}
		};

		span.setSpan(drawable, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		mTvTitle.setText(span);
	}

	protected View getView(View other, int position, View convertView) {

		return other;
	}

	protected void setNoResultView() {

		// Only Micer_List sets the tip, choosing the hc text when RoomHCInfo reports isHC.
		switch (mType) {
		case Micer_List: {
			TextView text = (TextView)noResultView.findViewById(R.id.no_result_text_tip);
			text.setText(RoomHCInfo.get().isHC() ? R.string.song_list_empty_hc:R.string.song_list_empty);
		}
		break;
		default:
			break;
		}
	}

	@Override
	public void onSendMessageClick(User user, int position) {
		// In a ranking room opened from the mic list, a send click pops this list and posts a
		// GiftEvent for that user. Otherwise the default handling runs.
		if(mRoom.paiwei == 1 
				&& mUserAdapter != null 
				&& mUserAdapter.fromPage == PeopleRoomAdapter.FromPage.MicList) { //排位
			if(frag == null) return;

			KShareUtil.pop(this, frag.getChildFragmentManager());

			EventBus.getDefault().post(new GiftEvent(1, user, true));

		} else {
			super.onSendMessageClick(user, position);
		}
	}
}
