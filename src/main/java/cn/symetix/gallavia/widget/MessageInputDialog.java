/*
 * Shows a full-width bottom input bar for writing a message with the soft keyboard or an emoji
 * grid, and passes the text to a registered listener on send. onCreate inflates the layout, wires
 * the views in initView and sets the hint in initData. After 200 ms it attaches a resize listener
 * that keeps the bar while the keyboard is open and closes the dialog when the layout grows back.
 * Opening the emoji grid detaches that listener so hiding the keyboard does not close the dialog,
 * and switching back to the keyboard reattaches it. Each closing path goes through cancelDialog,
 * which hides the keyboard, restores the main tab bar and drops the activity, handler and view
 * references before cancelling.
 */
package cn.symetix.gallavia.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.emoji.EmojiParser;
import cn.symetix.gallavia.main.MainTabHostActivity;
import cn.symetix.gallavia.pay.HorizontalScrollViewGridView;
import cn.symetix.gallavia.utils.StringUtil;

import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import java.util.Arrays;
import java.util.List;

public class MessageInputDialog extends Dialog implements android.view.View.OnClickListener {
	private Activity mActivity;
	private String hintMessage = "";
	private View view;
	private EditText inputMessage;
	private ImageView mIconOrInput;
	private LinearLayout emotion_grid_layout;
	private WeiBo selectedWeibo;
	private ResizeRelativeLayout mMenuLayout;

	public MessageInputDialog(Activity context, int theme,WeiBo weiBo,String hintMessage) {
		super(context, theme);
		this.mActivity = context;
		this.selectedWeibo = weiBo;
		this.hintMessage = hintMessage;


	}


	/**
	 * Carries only the delayed listener attachment from onCreate; onDestroyView clears its queue
	 * and sets it to null.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_input_view, null);
		setContentView(view);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// Widens the window to the full screen width reported by UIUtil.
		p.width = UIUtil.getInstance().getmScreenWidth();
		getWindow().setAttributes(p);
		initView();
		initData();
		// The listener does not handle resize events that happen before this task runs.
		mHandler.postDelayed(new Runnable(){

			@Override
			public void run() {
				mMenuLayout.setOnResizeRelativeListener(new MyOnResizeRelativeListener());
			}

		}, 200);
	}
	
	private void initData(){
		inputMessage.setText("");
		inputMessage.setHint(hintMessage);
	}

	private void initView() {

		findViewById(R.id.rl_resize).setOnClickListener(this);
		mMenuLayout = (ResizeRelativeLayout) findViewById(R.id.rl_resize);
		findViewById(R.id.room_message_send_btn).setOnClickListener(this);


		inputMessage = (EditText) findViewById(R.id.room_message_input);
		// Caps input at a weighted length of 280 (see NameLengthFilter).
		inputMessage.setFilters(new InputFilter[] { new NameLengthFilter(280) });
		inputMessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The send button's selected state tracks whether the field has text.
				if (TextUtils.isEmpty(inputMessage.getText())) {
					findViewById(R.id.room_message_send_btn).setSelected(false);
				} else {
					findViewById(R.id.room_message_send_btn).setSelected(true);
				}
			}
		});
		inputMessage
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEND) {
							sendMessage();



						}
						// Returns true for every editor action, so all keyboard actions are
						// consumed here, including ones that are not send.
						return true;
					}
				});
		inputMessage.setOnClickListener(this);
		mIconOrInput = (ImageView) findViewById(R.id.room_message_gif);
		mIconOrInput.setOnClickListener(this);
		emotion_grid_layout = (LinearLayout) findViewById(R.id.emotion_grid_layout);
		emotion_grid_layout.setVisibility(View.GONE);
		emotion_grid_layout.removeAllViews();
		inputMessage.setFocusable(true);
		inputMessage.requestFocus();
		inputMessage.setFocusableInTouchMode(true);
		KShareUtil.showSoftInputFromActivity(mActivity, inputMessage);
	}

	private void showInput() {
		setVisiableMainTab(false);
		findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
		inputMessage.setFocusable(true);
		inputMessage.requestFocus();
		inputMessage.setFocusableInTouchMode(true);
		KShareUtil.showSoftInputFromActivity(mActivity,inputMessage);
		// The grid is emptied, not just hidden, because showAndHideEmojiDialog builds a new grid
		// each time it opens.
		emotion_grid_layout.setVisibility(View.GONE);
		emotion_grid_layout.removeAllViews();
		if (mIconOrInput != null) {
			mIconOrInput.setImageResource(R.drawable.room_message_icon_emoji);
		}

	}

	private void showAndHideEmojiDialog() {
		if (emotion_grid_layout != null) {
			EmojiParser.getInstance();
			if (emotion_grid_layout.getVisibility() == View.GONE) {
				setVisiableMainTab(true);
				// Without this, the layout growing as the keyboard hides would read as the
				// keyboard closing and cancel the dialog.
				mMenuLayout.setOnResizeRelativeListener(null);
				findViewById(R.id.rl_resize).setOnClickListener(this);
				KShareUtil.hideSoftInputFromWindow(mActivity, inputMessage);
				emotion_grid_layout.setVisibility(View.VISIBLE);
				mIconOrInput
						.setImageResource(R.drawable.room_message_icon_input);

				final List<Integer> itemLists = Arrays
						.asList(EmojiParser.DEFAULT_EMOJI_RES_IDS);
				final View gridView = new HorizontalScrollViewGridView(
						mActivity, itemLists, false).show(
						new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// The tapped item is mapped back to its index in
								// DEFAULT_EMOJI_RES_IDS, and the text at the same index in
								// mEmojiTexts is inserted at the cursor. An index outside
								// mEmojiTexts is ignored.
								int emojiPos = itemLists.indexOf(parent
										.getAdapter().getItem(position));
								if (emojiPos >= 0
										&& emojiPos < EmojiParser.mEmojiTexts.length) {
									CharSequence emoji = EmojiParser
											.getInstance()
											.addEmojiSpans(
													EmojiParser.mEmojiTexts[emojiPos],
													mActivity);
									if (null != inputMessage)
										inputMessage.getText().insert(
												inputMessage
														.getSelectionStart(),
												emoji);
								}
							}
						}, inputMessage);
				emotion_grid_layout.addView(gridView);
			} else {
				showInput();
				// Reattaches the resize listener that was removed when the grid opened.
				mMenuLayout.setOnResizeRelativeListener(new MyOnResizeRelativeListener());
			}
		}
	}
	class MyOnResizeRelativeListener implements ResizeRelativeLayout.OnResizeRelativeListener{

		@Override
		public void OnResizeRelative(int w, int h, int oldw, int oldh) {
			int mMenuOpenedHeight = 0;
			/*To record the keyboard is opened or not.*/
			boolean mIsKeyboardOpened = false;
			ULog.d("菜单高度11", "h = "+h+",oldh = "+oldh);
			// mMenuOpenedHeight starts at zero on every call, so the open flag ends up true
			// exactly when the layout shrank (h < oldh) and false otherwise.
			if (h < oldh && oldh > 0 && mMenuOpenedHeight == 0) {
				mMenuOpenedHeight = h;
			}
			ULog.d("菜单高度11计算", "h = "+h+",oldh = "+oldh+",mMenuOpenedHeight = "+mMenuOpenedHeight);
			if (h < oldh) {
				mIsKeyboardOpened = true;
			} else if (h <= mMenuOpenedHeight && mMenuOpenedHeight != 0) {
				mIsKeyboardOpened = true;
			} else {
				mIsKeyboardOpened = false;
			}
			ULog.d("是否打开11", "软键盘  = "+mIsKeyboardOpened);

			// Changes smaller than 50 dp in pixels are ignored. For example, where 50 dp is 150
			// px, h = 900 after oldh = 1500 shows the bar, while h = 1500 after oldh = 900 hides
			// the bar and closes the dialog.
			if(Math.abs(h-oldh)<UIUtil.getInstance().dpTopx(50)){
				return;
			}
			if(mIsKeyboardOpened){
				findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.bottom_layout).setVisibility(View.GONE);
				cancelDialog();
			}
		}
	}

	// 消息输入框输入字数控制
	public class NameLengthFilter implements InputFilter {
		/**
		 * Upper limit on the weighted length.
		 */
		int MAX_EN;

		public NameLengthFilter(int mAX_EN) {
			super();
			MAX_EN = mAX_EN;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {

			// kept is the existing text without the range being replaced, so replacing a selection
			// frees that selection's weight first.
			String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length()).toString();
			// Weight is the length plus StringUtil.getChineseCount, so each character that method
			// counts weighs two.
			int destLen = kept.length() + StringUtil.getChineseCount(kept);
			int sourceLen = source.toString().length() + StringUtil.getChineseCount(source.toString());

			// Example: a kept weight of 279 plus a source of weight 1 gives 280, which is
			// accepted. A source of weight 2 gives 281, so a toast is shown and the empty result
			// drops the whole insertion, not just the overflow.
			if (destLen + sourceLen > MAX_EN) {
				ToastUtils.show(mActivity, "输入字数达到上限");
				return "";
			}
			return source;
		}

	}

	private void sendMessage() {
		String content = inputMessage.getText().toString();
		// Empty text only shows a toast and leaves the dialog open.
		if (TextUtils.isEmpty(content)) {
			Toaster.showLongAtCenter(mActivity, "信息不能为空");
		} else {
			if(onMessageInputDialogListener != null){
				// The listener gets the raw text before the field is cleared; with no listener,
				// the dialog still clears and closes.
				onMessageInputDialogListener.onSendMessage(content);
			}
			KShareUtil.hideSoftInputFromActivity(mActivity);
			emotion_grid_layout.setVisibility(View.GONE);
			emotion_grid_layout.removeAllViews();
			if (mIconOrInput != null) {
				mIconOrInput
						.setImageResource(R.drawable.room_message_icon_emoji);
			}
			inputMessage.setText("");
			inputMessage.setHint("");
			Toaster.showShort(mActivity, "正在发送...");
			findViewById(R.id.bottom_layout).setVisibility(View.GONE);
			cancelDialog();
		}
	}

	/**
	 * @param isVisiable
	 *            //主页面的bar是否可见
	 */
	public void setVisiableMainTab(boolean isVisiable) {
		// Only a MainTabHostActivity has a tab bar to toggle. After onDestroyView, mActivity is
		// null, the check fails and nothing happens.
		if (mActivity instanceof MainTabHostActivity) {
			((MainTabHostActivity) mActivity).setVisiableTab(isVisiable);
		}
	}

	private void setHideInput() {
		findViewById(R.id.bottom_layout).setVisibility(View.GONE);
		KShareUtil.hideSoftInputFromActivity(mActivity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.room_message_input:
				if (emotion_grid_layout != null && mIconOrInput != null) {
					emotion_grid_layout.setVisibility(View.GONE);
					emotion_grid_layout.removeAllViews();
					mIconOrInput
							.setImageResource(R.drawable.room_message_icon_emoji);
					setVisiableMainTab(false);
				}
				break;
			case R.id.room_message_gif:
				showAndHideEmojiDialog();
				break;
			case R.id.room_message_send_btn:
				sendMessage();
				break;
			case R.id.rl_resize:
				ULog.d("dialogMessage:", "------rootViewOnClick---");
				// A tap that reaches the rl_resize layout itself closes the dialog.
				findViewById(R.id.bottom_layout).setVisibility(View.GONE);
				cancelDialog();
				break;
		}
	}
	
	public void cancelDialog(){
		ULog.d("dialogMessage:", "------cancelDialog---");
		// Removing the click listener stops a second tap from running this again while the dialog
		// closes.
		findViewById(R.id.rl_resize).setOnClickListener(null);
		if(mActivity != null){
			KShareUtil.hideSoftInputFromWindow(mActivity, inputMessage);
		}
		emotion_grid_layout.setVisibility(View.GONE);
		emotion_grid_layout.removeAllViews();
		// Must run before onDestroyView, which sets to null the mActivity this call reads.
		setVisiableMainTab(true);
		onDestroyView();
		cancel();
	}

	private void onDestroyView() {
		if (mHandler != null) {
			// Drops the pending 200 ms task so it cannot attach the resize listener after the
			// dialog has closed.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}

		if (mActivity != null) {
			mActivity = null;
		}

		if (view != null) {
			view = null;
		}
	}

	private OnMessageInputDialogListener onMessageInputDialogListener;

	public interface  OnMessageInputDialogListener{
		void onSendMessage(String message);
	}

	public void setOnMessageInputDialogListener(OnMessageInputDialogListener onMessageInputDialogListener) {
		this.onMessageInputDialogListener = onMessageInputDialogListener;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
}
