/*
 * Drives the emoji board for a publish screen whose edit box lives in the host activity, found by
 * the id given to getInstance. onViewCreated binds the bar's buttons and hides some of them: the
 * topic button when forwarding, the at button when friends need no notice, and the state icon when
 * emoji is off. It then sets up the edit box filters, pushes the emoji board and shows the bar.
 * The state icon toggles between the soft keyboard and the emoji board, and onBoardStatusChanged
 * keeps its image in step. Drafts are not saved.
 */
package cn.symetix.gallavia.input.input;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.InputFragment;
import cn.symetix.gallavia.input.KeyBoardPhizFragment;
import cn.symetix.gallavia.utils.NameLengthFilter;
import cn.symetix.gallavia.input.input.filter.PacketFilter;
import cn.symetix.gallavia.input.phiz.PhizFragment;
import cn.symetix.gallavia.widget.PublishEditText;

import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

public class PublishInputFragment extends InputFragment{

	public TextView btn_forward_at;
	public TextView btn_hot_huati;
	public ImageView iv_state;
	private PublishEditText mEditText;
	/**
	 * Id of the edit box in the host activity. initEditText looks it up there, so the activity
	 * must contain that view.
	 */
	private int editTextId;
	private boolean isForward;
	private TextView tip;
	/**
	 * Limit passed to NameLengthFilter. The remaining count is shown in the activity's
	 * sendmessage_words_tips view when that view exists.
	 */
	private int MAX_TEXT_LENGTH = 100;

	@Override
	public View onCreateExtraView() {
		return View.inflate(getContext(), R.layout.fragment_input_extra_publish, null);
	}

	public static PublishInputFragment getInstance(Context context, int editTextId, boolean isForward) {
		return getInstance(context, editTextId, isForward, true, true);
	}
	
	private boolean needNotifyFriend = true;
	private boolean isShowEmoji = true;
	/**
	 * The arguments set blank input off and make the bar impossible to close.
	 */
	public static PublishInputFragment getInstance(Context context, int editTextId, boolean isForward, boolean needNotifyFriend, boolean isShowEmoji) {
		Bundle bundle = new Bundle();
		bundle.putInt("editTextId", editTextId);
		bundle.putBoolean("isForward", isForward);
		bundle.putBoolean("blankEnable", false);
		bundle.putBoolean("needNotifyFriend", needNotifyFriend);
		bundle.putBoolean("isShowEmoji", isShowEmoji);
		bundle.putSerializable("mCloseMode", CLOSEMODE.CAN_NOT_CLOSE);
		return (PublishInputFragment)Fragment.instantiate(context, PublishInputFragment.class.getName(), bundle);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.bind(this, view);
		if(isForward) {
			btn_hot_huati.setVisibility(View.GONE);
		}
		if(!needNotifyFriend) {
			btn_forward_at.setVisibility(View.GONE);
		}
		
		if(!isShowEmoji) {
			iv_state.setVisibility(View.INVISIBLE);
		}
		initEditText();
		pushPhizFrag(PhizFragment.TYPE.EMOJI);
		show();
	}
	
	private void initEditText() {
		mEditText = getActivity().findViewById(editTextId);
		// onInValid does nothing, so the tip keeps its last value once the count passes the limit.
		addTextFilter(new NameLengthFilter(MAX_TEXT_LENGTH,new NameLengthFilter.CallBack() {
			
			@Override
			public void onValid(int count, int max) {
				TextView tipView = (TextView)getActivity().findViewById(R.id.sendmessage_words_tips);
				if(tipView != null){
					// The tip shows max-count, so count 20 with max 100 shows 80.
					tipView.setText((max-count)+"");
				}
			}
			
			@Override
			public void onInValid(int count, int max) {
				
			}
		}));
		// Uses the edit box's own finder, so this filter handles the packet types that the box
		// recognizes.
		addTextFilter(new PacketFilter(getActivity(), mEditText.getFinder()));
		
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		// Focus alone does not open the soft keyboard; releasing a touch calls showKeyBoard
		// instead. Returning false lets the box still handle the touch itself, for example placing
		// the cursor.
		mEditText.setShowSoftInputOnFocus(false);
		mEditText.setOnTouchListener((v, event) -> {
				if (event.getAction() == MotionEvent.ACTION_UP) {// 抬起
					showKeyBoard();
				}
			return false;
		});
		iv_state.setImageResource(AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_emoji, R.drawable.room_message_icon_emoji));
	}
	
	@Override
	public PhizFragment onCreatePhizFragment(PhizFragment.TYPE type) {
		if (type == PhizFragment.TYPE.EMOJI) {
			// Only EMOJI gets a board, and it has no send button. Picks are inserted at the cursor
			// and delete simulates a key press; any other type returns null.
			return new PhizFragment().showEmoji().dissmissSend().setInputListener(new PhizFragment.PhizListener() {

				@Override
				public void onInput(CharSequence expression) {
					if (onGetEditText() != null) {
						onGetEditText().getText().insert(onGetEditText().getSelectionStart(), expression);
					}
				}

				@Override
				public void onDeleteClick() {
					simulateDelEvent();
				}
				
				@Override
				public void onSendClick() {

				}
			});
		} else {
			return null;
		}
	}
	@Override
	protected int onGetPhizBoardHeight() {
		// The emoji board is 200dp tall.
		return UIUtil.getInstance().dp2px(200);
	}

	@Override
	public EditText onGetEditText() {
		return mEditText;
	}
	
	public void onIvStateClick() {
		ULog.out("PublishInputFragment.onIvStateClick.getBoradStatus="+getBoradStatus());
		// PHIZBOARD switches to the keyboard; KEYBOARD and NONE both switch to the emoji board.
		switch (getBoradStatus()) {
		case PHIZBOARD:
			showKeyBoard();
			break;
		case KEYBOARD:
			showPhizBoard();
			break;
		case NONE:
			showPhizBoard();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Starts an @ mention packet, and onTopicClick starts a topic packet, each via onHeadCharInput
	 * with the activity.
	 */
	public void onAtClick() {
		new PublishEditText.PacketAt().onHeadCharInput(getActivity());
	}
	
	public void onTopicClick() {
		new PublishEditText.PacketTopic().onHeadCharInput(getActivity());
	}
	
	private int iconEmoji = 0;
	private int iconKeyboard = 0;
	@Override
	protected void onBoardStatusChanged(KeyBoardPhizFragment.BoardStatus status) {
		super.onBoardStatusChanged(status);
		// Icons are resolved from theme attributes once. The emoji icon shows while the keyboard
		// or nothing is up, and the keyboard icon shows while the emoji board is up.
		if (iconEmoji == 0) {
			iconEmoji = AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_emoji, R.drawable.room_message_icon_emoji);
			iconKeyboard = AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_keyboard, R.drawable.room_message_icon_input);
		}

		switch (status) {
		case KEYBOARD:
			iv_state.setImageResource(iconEmoji);
			break;
		case PHIZBOARD:
			iv_state.setImageResource(iconKeyboard);
			break;
		case NONE:
			iv_state.setImageResource(iconEmoji);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Drafts are not kept: the key is null and onSaveDraft stores nothing and returns false.
	 */
	@Override
	public String onGetDraftKey() {
		return null;
	}
	
	@Override
	protected boolean onSaveDraft(String draft) {
		return false;
	}
	
}
