/*
 * Runs a message input panel: a text box limited by weighted length, an emotion panel toggle, and
 * a row of fast-input phrases. Picking a phrase puts the box in a "preset" state: grey text,
 * hidden cursor, long-press swallowed. The hidden cursor is the only marker of that state. The
 * text watcher and the tap handler both read it, and the first real edit or tap wipes the preset.
 * Send, whether from the button or the keyboard's send action, hides the emotion panel and pops
 * this fragment off the back stack. consumeBackKey lets the host activity route back presses here
 * first.
 */
package cn.symetix.gallavia.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.main.MainTabHostActivity;
import cn.symetix.gallavia.utils.StringUtil;
import cn.symetix.gallavia.widget.EmotionKeyboard;
import cn.symetix.gallavia.widget.FastInputView;

import com.garretra.kshare.utils.ULog;

public class SimpleMessageInputFragment extends Fragment implements View.OnClickListener {
	private View mView = null;
	private static final String TAG = "SimpleMessageInputFragment";
	private InputMethodManager mInputManager;

	public static final String HINT_MESSAGE = "hint_message";

	/**
	 * When true, initView hides the fast-input row. It must be set before onCreateView to have any
	 * effect.
	 */
	private boolean isRelay = false;
	private String mHintMessage = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_message_input, null);
		mInputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		initView(mView);
		return mView;
	}

	@BindView(R.id.message_send_btn)
	Button mMessageSend;
	@BindView(R.id.message_input)
	EditText mEditText;
	@BindView(R.id.emotion_toggle_layout)
	ImageView mEmotionBtn;
	@BindView(R.id.space_layout)
	View spaceView;
	@BindView(R.id.add_layout)
	LinearLayout emotionGridLayout;
	@BindView(R.id.bottom_layout)
	ViewGroup bottomLayout;

	EmotionKeyboard mEmotionKeyboard = null;
	@BindView(R.id.fast_input)
	FastInputView fastInputView;
	 @BindView(R.id.frag_root) ViewGroup rootView;

	private void initView(View view) {
		// Must run before any @BindView field is touched below.
		ButterKnife.bind(this, view);

		if (isRelay) {
			fastInputView.setVisibility(View.GONE);
		} else {
			fastInputView.setVisibility(View.VISIBLE);
		}

		// A null pick means the selection was cleared, so the box is fully reset. Otherwise the
		// phrase enters the preset state, and the long-click listener returning true swallows long
		// presses on the box.
		fastInputView.setCallBack((data) -> {
			if (null == data) {
				resetInput();
			} else {
				mEditText.setTextColor(Color.parseColor("#b3b3b3"));
				mEditText.setText(data.detail);
				mEditText.setCursorVisible(false);
				mEditText.setOnLongClickListener(v -> true);
			}
		});

		mEditText.setText("");
		// The limit of 280 is counted in weighted units, where each Chinese character counts
		// twice; see NameLengthFilter.
		mEditText.setFilters(new InputFilter[] { new NameLengthFilter(280) });
		// Replaces a preset phrase with whatever the user types. beforeTextChanged notes whether
		// the box was in the preset state. onTextChanged captures just the inserted characters.
		// afterTextChanged clears the box and re-appends only those characters. Example: preset
		// "Good night", user types "a", so the box ends as "a".
		mEditText.addTextChangedListener(new TextWatcher() {
			private boolean mPendingReset = false;
			private String mTyped = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (mPendingReset) {
					mTyped = s.subSequence(start, start + count).toString();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				mPendingReset = !mEditText.isCursorVisible();
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mPendingReset) {
					// The flag is cleared before resetInput so the nested watcher calls fired by
					// clear() and append() don't repeat the swap. resetInput also makes the cursor
					// visible first, so those nested beforeTextChanged calls compute false.
					mPendingReset = false;
					resetInput(false);
					s.append(mTyped);
				}
				if (TextUtils.isEmpty(mEditText.getText())) {
					mMessageSend.setSelected(false);
				} else {
					mMessageSend.setSelected(true);
				}
				ULog.out("FastInput.isFastWord(" + s.toString() + "):"
						+ fastInputView.isFastWord(s.toString()));
				// Text that no longer matches a fast phrase turns black and drops the phrase
				// selection. The nested call after append() does this for freshly typed text.
				if (!TextUtils.isEmpty(s.toString()) && !fastInputView.isFastWord(s.toString())) {
					mEditText.setTextColor(Color.BLACK);
					fastInputView.clearSelect();
				}
			}
		});
		// Returns true for every editor action, so the keyboard never applies its own default for
		// any of them; only SEND triggers sendMessage.
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					sendMessage();
				}
				return true;
			}
		});

		mEditText.setOnClickListener(this);
		mEmotionBtn.setOnClickListener(this);
		spaceView.setOnClickListener(this);
		mMessageSend.setOnClickListener(this);

		// Links the toggle button, panel, content area and edit text so the emotion panel and soft
		// keyboard can switch between one another.
		mEmotionKeyboard = EmotionKeyboard.with(getActivity()).bindToEmotionButton(mEmotionBtn)
				.setEmotionView(emotionGridLayout).bindToContent(spaceView).bindToEditText(mEditText)
				.setIsAdjust(false).setSoftInputStatus(true).build();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.space_layout: // rootViewOnClick
			ULog.d("dialogMessage:", "------rootViewOnClick---");
			break;
		case R.id.message_send_btn:
			sendMessage();
			break;
		// Tapping the box hides and empties the emotion panel, hides the host's main tab bar, and
		// wipes a preset phrase so typing starts from empty.
		case R.id.message_input:
			emotionGridLayout.setVisibility(View.INVISIBLE);
			emotionGridLayout.removeAllViews();
			setVisiableMainTab(false);
			if (!mEditText.isCursorVisible()) {
				resetInput();
			}
			break;
		}

	}

	private void resetInput() {
		resetInput(true);
	}

	/**
	 * The watcher passes false, so text colour and phrase selection are decided afterwards by
	 * afterTextChanged, based on what was typed.
	 */
	private void resetInput(boolean resetStyle) {
		// The cursor must become visible before clear(), because clear() fires the text watcher
		// and a hidden cursor would make it treat the box as still preset.
		mEditText.setCursorVisible(true);
		mEditText.getEditableText().clear();
		mEditText.setOnLongClickListener(null);
		if (resetStyle) {
			mEditText.setTextColor(Color.BLACK);
			fastInputView.clearSelect();
		}
	}

	private void sendMessage() {
		emotionGridLayout.setVisibility(View.INVISIBLE);
		emotionGridLayout.removeAllViews();
		getFragmentManager().popBackStackImmediate();
	}

	/**
	 * A length filter where each character counts once and each Chinese character counts twice,
	 * checked against MAX_EN.
	 */
	public class NameLengthFilter implements InputFilter {
		/**
		 * Upper bound in weighted units, not characters.
		 */
		int MAX_EN;

		public NameLengthFilter(int MAX_EN) {
			this.MAX_EN = MAX_EN;
		}

		// Chinese characters count twice; input that would exceed MAX_EN is rejected whole
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Weight is length plus getChineseCount, for both the whole current text and the
			// insertion. The replaced range is not counted. Example with MAX_EN 280: kept
			// weight 279 plus an insertion of weight 2 gives 281, so the whole insertion is
			// dropped.
			String kept = dest.toString().substring(0, dstart) + dest.toString().substring(dend);
			String added = source.subSequence(start, end).toString();
			return kept.length() + StringUtil.getChineseCount(kept)
					+ (added.length() + StringUtil.getChineseCount(added)) > MAX_EN ? ""
					: source;
		}
	}

	/**
	 * Checks the host against both tab activity types independently. Any other host is left
	 * unchanged.
	 */
	public void setVisiableMainTab(boolean visiable) {
		if (getActivity() instanceof MainTabHostActivity) {
			((MainTabHostActivity) getActivity()).setVisiableTab(visiable);
		}
		if (getActivity() instanceof MainHostActivity) {
			((MainHostActivity) getActivity()).setVisiableTab(visiable);
		}
	}

	/**
	 * Returns true when the back press was handled here. The emotion keyboard gets first chance;
	 * otherwise the visible bottom layout is hidden. False means the caller should handle back
	 * normally.
	 */
	public boolean consumeBackKey() {
		if (bottomLayout.getVisibility() == View.VISIBLE) {
			if (mEmotionKeyboard.interceptBackPress()) {
				return true;
			}
			bottomLayout.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

}
