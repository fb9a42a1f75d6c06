/*
 * Lets a user write a short message to go with a gift in a room, using an emoji panel and a length
 * limit taken from the gift, and confirm it in a dialog before sending. onCreateView runs
 * initView, which finds the views and opens the keyboard, then initData, which sets the hint and a
 * byte-length filter from the gift's message limit. The emoji button toggles between the keyboard
 * and a grid of emoji that insert at the cursor, with animated ones gated by level. Send checks
 * the text, asks for confirmation, then calls Hanhua on the gift. mGiftListener toasts the result,
 * refreshes the room activity and closes the page.
 */
package cn.symetix.gallavia.room;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.emoji.EmojiParser;
import cn.symetix.gallavia.pay.HorizontalScrollViewGridView;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.SimpleLiveRoomActivity;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.Arrays;
import java.util.List;

@SuppressLint("DefaultLocale")
public class SendGiftMessageFragment extends BaseFragment implements View.OnClickListener {
	private Room mRoom;
	private Gift mGift;
	private EditText inputMessage;
	private Button btnConfirmSend;
	private View gridView;
	private TextView mTitle;
	private User mUser;
	private LinearLayout emotion_grid_layout;
	/**
	 * Byte budget for the message; initData replaces it with the gift's character limit times
	 * EVERY_CH.
	 */
	private int MAX_TEXT_LENGTH = 120; // 最多可以输入的长度
	private TextView tvTips;
	private ImageView mIconOrInput = null;
	/**
	 * Bytes counted per Chinese character, the size such a character takes in UTF-8. It turns the
	 * character limit into bytes and remaining bytes back into characters.
	 */
	private final static int EVERY_CH = 3;

	public SendGiftMessageFragment() {
	}

	public SendGiftMessageFragment(Room room, Gift gift, User userInfo) {
		mRoom = room;
		mGift = gift;
		mUser = userInfo;
		Bundle args = new Bundle();
		// BaseFragment.getArgs fills each field of the same name from these when the system makes the page again
		args.putSerializable("mRoom", room);
		args.putSerializable("mGift", gift);
		args.putSerializable("mUser", userInfo);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.frag_sendgiftmessage_view, null);
		initView(view);
		// initData must follow initView: it writes to inputMessage, which initView assigns, and
		// its hint replaces the empty one set there.
		initData();
		return view;
	}

	private void initHeadView(View view) {
		mTitle = (TextView) view.findViewById(R.id.head_title);
		btnConfirmSend = (Button) view.findViewById(R.id.head_right);
		btnConfirmSend.setVisibility(View.VISIBLE);
		btnConfirmSend.setText(R.string.public_send);
		btnConfirmSend.setOnClickListener(this);
		view.findViewById(R.id.head_back).setOnClickListener(this);
	}

	private void initView(View view) {
		initHeadView(view);
		inputMessage = (EditText) view.findViewById(R.id.sendgift_message_edit);
		tvTips = (TextView) view.findViewById(R.id.sendgift_message_num);
		
		// One icon toggles between the emoji panel and the keyboard; its image shows which one a
		// tap will open.
		mIconOrInput = (ImageView) view.findViewById(R.id.room_message_gif);
		mIconOrInput.setOnClickListener(this);

		emotion_grid_layout = (LinearLayout) view.findViewById(R.id.emotion_grid_layout);
		emotion_grid_layout.setVisibility(View.GONE);
		emotion_grid_layout.removeAllViews();
		
		inputMessage.setHint("");
		
		showInput();
	}
	
	/**
	 * Returns to typing mode: focuses the field and opens the keyboard. It also empties and hides
	 * the emoji panel, so the next toggle rebuilds it.
	 */
	private void showInput() {
		inputMessage.setFocusable(true);
		inputMessage.requestFocus();
		inputMessage.setFocusableInTouchMode(true);
		KShareUtil.showSoftInput(getActivity());
		
		emotion_grid_layout.setVisibility(View.GONE);
		emotion_grid_layout.removeAllViews();
		if(mIconOrInput != null)
			mIconOrInput.setImageResource(R.drawable.room_message_icon_emoji);
	}
	
	private void showAndHideEmojiDialog() {
		if (emotion_grid_layout != null) {
			EmojiParser.getInstance();
			if (emotion_grid_layout.getVisibility() == View.GONE) {
				KShareUtil.hideSoftInputFromActivity(getActivity());
				
				emotion_grid_layout.setVisibility(View.VISIBLE);
				if(mIconOrInput != null)
					mIconOrInput.setImageResource(R.drawable.room_message_icon_input);
				
				// A fresh grid is built each time the panel opens, because showInput removes the
				// old one.
				final List<Integer> itemLists = Arrays.asList(EmojiParser.DEFAULT_EMOJI_RES_IDS);
				HorizontalScrollViewGridView gridView = new HorizontalScrollViewGridView(getActivity(), itemLists);
				View v = gridView.show(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Object item = parent.getAdapter().getItem(position);
						// Maps the clicked adapter item back to its index in the full emoji list.
						// That index drives both the gif check and the emoji text; it is -1 if the
						// item is absent, which the range check below skips.
						int emojiPos = itemLists.indexOf(item);
						
						// animated emoji require the room's minimum level
						if (!EmojiParser.getInstance().isGifDrawable(emojiPos)||mRoom == null
								|| mRoom.emoji_level <= Session.getCurrentAccount().mLevel) {
							if (emojiPos >= 0 && emojiPos < EmojiParser.mEmojiTexts.length) {
								CharSequence emoji = EmojiParser.getInstance().addEmojiSpans(EmojiParser.mEmojiTexts[emojiPos], getActivity());
								// Inserting at the cursor places the emoji where the user is
								// typing, and the edit still passes through the field's length
								// filter.
								if (inputMessage != null)
									inputMessage.getText().insert(inputMessage.getSelectionStart(), emoji);
							}
						}else {
							// Example: with emoji_level 5 and a user at level 3, an animated emoji
							// is refused with this toast.
							Toaster.showLong(getActivity(), "您的等级不够，只有等级达到"+mRoom.emoji_level+"级，才能发送动画表情");
						}
					}
				}, inputMessage);
				
				emotion_grid_layout.addView(v);
			} else {
				showInput();
			}
		}
	}

	private void initData() {
		// Without a gift, no filter or hint is installed here.
		if (mGift != null) {
			String hint = String.format("能够发送最多%d个汉字", mGift.mLimitMessage);
			inputMessage.setHint(hint);
			
			// Example: a limit of 40 characters gives 40 * 3 = 120 bytes.
			MAX_TEXT_LENGTH = mGift.mLimitMessage * EVERY_CH;
			// setFilters replaces any filters already on the field with this one.
			InputFilter[] filters = { new NameLengthFilter(MAX_TEXT_LENGTH) };
			inputMessage.setFilters(filters);
		}
	}

	public void closeFragment() {
		KShareUtil.hideSoftInputFromActivity(getActivity());
		KShareUtil.pop(this);
	}

	/** Limits input by byte length and shows how many characters remain. */
	private class NameLengthFilter implements InputFilter {
		int MAX_EN;

		public NameLengthFilter(int maxEn) {
			MAX_EN = maxEn;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Bytes the text will keep after the edit: the whole field minus the dstart..dend
			// range being replaced.
			int destBytes = dest.toString().getBytes().length - dest.subSequence(dstart, dend).toString().getBytes().length;
			int sourceBytes = source.subSequence(start, end).toString().getBytes().length;
			// The whole insertion is refused, not trimmed. With 120 bytes allowed and 114 used,
			// pasting three Chinese characters (9 bytes) returns an empty string and leaves the
			// text as it was.
			if (destBytes + sourceBytes > MAX_EN) {
				Toaster.showLong(getActivity(), "输入字数达到上限" + (MAX_EN / EVERY_CH) + "个汉字");
				return "";
			} else {
				// Remaining count in whole characters, rounded down: with 120 allowed, 30 kept and
				// 6 inserted, (120 - 36) / 3 = 28. The count is refreshed only when an edit is
				// accepted.
				int aliseCn = (MAX_EN - destBytes - sourceBytes) / EVERY_CH;
				tvTips.setText("" + aliseCn);
				return source;
			}
		}

	}

	// 点击发送
	private void sendGiftMessage() {
		// Nothing happens if the gift, the field or the room is missing.
		if (mGift == null || inputMessage == null || mRoom == null)
			return;

		// Text made only of whitespace counts as empty and gets the empty-message toast.
		if (!TextUtils.isEmpty(inputMessage.getText().toString()) && !TextUtils.isEmpty(inputMessage.getText().toString().trim())) {

			String text = String.format("每个%s需要花费%s爱币", mGift.name, mGift.price);
			// The free-use note is added only while the gift still has free sends left.
			if (mGift.mFreeCount > 0) {
				String freeMessage = String.format(", 您还有%d次免费%s机会", mGift.mFreeCount, mGift.name);
				text += freeMessage;
			}
			MyDialogFragment dialog = (MyDialogFragment) MyDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
					.setTitle(R.string.room_send_gift).setMessage(text).setNegativeButtonText(R.string.cancel)
					.setPositiveButtonText(R.string.ok).show();
			dialog.setISimpleDialogListener(new ISimpleDialogListener() {

				@Override
				public void onPositiveButtonClicked(int requestCode) {
					// Sends the trimmed text to the room's rid, then sets mGiftListener on the
					// gift.
					mGift.Hanhua(mRoom.rid, inputMessage.getText().toString().trim());
					mGift.setListener(mGiftListener);
				}

				@Override
				public void onNegativeButtonClicked(int requestCode) {
				}
			});

		} else {
			KShareUtil.showToast(KShareApplication.getInstance(), R.string.empty_sms);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			closeFragment();
			break;
		case R.id.room_message_gif:
			showAndHideEmojiDialog();
			break;
		case R.id.head_right:
			sendGiftMessage();
			break;
		}
	}

	private RequestObj.RequestListener mGiftListener = new RequestObj.RequestListener() {
		@Override
		public void onRequesting(RequestObj rObj) {
		}

		@Override
		public void onRequestStarted(RequestObj rObj) {
		}

		@Override
		public void onRequestFinished(RequestObj rObj) {
			// When a free count is shown, it is mFreeCount minus one, so a count of 1 shows 0.
			String toastString = "发送成功";
			if (mGift.mFreeCount > 0) {
				toastString += String.format(", 您还有%d次免费%s机会", (mGift.mFreeCount - 1), mGift.name);
			}
			KShareUtil.showToast(KShareApplication.getInstance(), toastString);
			// The refresh runs only when the hosting activity is a live SimpleLiveRoomActivity;
			// the toast and the close run in every case.
			if (getActivity() != null && !getActivity().isFinishing()
					&& getActivity() instanceof SimpleLiveRoomActivity) {
				SimpleLiveRoomActivity activity = (SimpleLiveRoomActivity) getActivity();
				activity.refreshHanHuaRoomInfo();
			}
			closeFragment();
		}

		@Override
		public void onRequestFailed(RequestObj rObj) {
			// ContextError turns any error except -1000 into a message, while -1000 shows nothing.
			// After any failure the page stays open.
			if (rObj.getErrno() != -1000) {
				KShareUtil.showToast(KShareApplication.getInstance(), ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()));
			}
		}

		@Override
		public void onRequestCancel(RequestObj rObj) {
		}
	};

}
