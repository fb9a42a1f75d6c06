/*
 * Extends SimpleDialogFragment so a dialog can carry a custom layout, a message text size, hidden
 * default buttons and listeners handed over directly. The builder stores these extras and writes
 * layout id, hide flag and text size into the fragment's arguments in prepareArguments, and build
 * reads them back to assemble the dialog. Listeners cannot go into arguments, so show sets them on
 * the created fragment, and getDialogListener and getCancelListener prefer them over the base
 * class lookup. onStart can focus an input field once the dialog exists.
 */
package com.garretra.kshare.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.symetix.gallavia.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

/**
 * The app's styled dialog: title, message, an optional custom layout (setLayoutId) and the two
 * buttons, which can be left out (hideDefaultButton) when the layout has its own. Button presses
 * and cancels go to the listeners set on the dialog or its builder, else to the owner (target
 * fragment, parent fragment or activity) as in SimpleDialogFragment.
 */
public class MyDialogFragment extends SimpleDialogFragment {

	/**
	 * The builder writes these argument keys and the fragment reads them, and they are protected
	 * so subclasses use the same keys.
	 */
	protected static final String ARG_LAYOUT_ID = "layout_id";
	protected static final String ARG_HIDE_DEFAULT_BUTTON = "hide_default_button";
	protected static final String ARG_TEXT_SIZE = "text_size";

	/** The button listener under the name some callers use; it is ISimpleDialogListener. */
	public interface SimpleDialogListener extends ISimpleDialogListener {
	}

	/**
	 * These listeners live only in fields, not in arguments, so a re-created fragment loses them
	 * and the base class lookup applies again.
	 */
	private ISimpleDialogListener mSimpleDialogListener;
	private ISimpleDialogCancelListener mSimpleDialogCancelListener;
	/**
	 * onStart reads this, so it takes effect only if set before the dialog starts.
	 */
	private boolean mInputEnable;

	public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
		return new SimpleDialogBuilder(context, fragmentManager, MyDialogFragment.class);
	}

	public void setISimpleDialogListener(ISimpleDialogListener listener) {
		mSimpleDialogListener = listener;
	}

	public void setISimpleDialogCancelListener(ISimpleDialogCancelListener listener) {
		mSimpleDialogCancelListener = listener;
	}

	/** With true, the layout's input field (dialog_input) takes the focus and the keyboard opens. */
	public void setInputEnable(boolean inputEnable) {
		mInputEnable = inputEnable;
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs after the dialog's views exist, so dialog_input can be found, and a layout
		// without that id skips the focus step.
		if (mInputEnable && getDialog() != null && getDialog().getWindow() != null) {
			View input = getDialog().findViewById(R.id.dialog_input);
			if (input != null) {
				input.setFocusable(true);
				input.setFocusableInTouchMode(true);
				input.requestFocus();
				// SOFT_INPUT_STATE_ALWAYS_VISIBLE asks the window to show the keyboard when it
				// gets focus.
				getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		}
	}

	/** The custom layout given to the builder, or 0 for none. */
	public int getLayoutID() {
		// Arguments are null when the fragment was made without a builder, and 0 then means no
		// custom layout.
		return getArguments() == null ? 0 : getArguments().getInt(ARG_LAYOUT_ID, 0);
	}

	protected boolean isDefaultButtonHidden() {
		return getArguments() != null && getArguments().getBoolean(ARG_HIDE_DEFAULT_BUTTON, false);
	}

	@Override
	protected ISimpleDialogListener getDialogListener() {
		// A listener set directly wins, and only without one does the base class search the
		// owners.
		return mSimpleDialogListener != null ? mSimpleDialogListener : super.getDialogListener();
	}

	@Override
	protected ISimpleDialogCancelListener getCancelListener() {
		return mSimpleDialogCancelListener != null ? mSimpleDialogCancelListener : super.getCancelListener();
	}

	@Override
	protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		String title = getTitle();
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		// Any positive id is inflated with no parent, so the layout's root layout params are
		// dropped and the builder decides the size.
		int layoutID = getLayoutID();
		if (layoutID > 0) {
			View layoutView = LayoutInflater.from(getActivity()).inflate(layoutID, null);
			builder.setView(layoutView);
		}
		CharSequence message = getMessage();
		// A text size that was never set reads 0, which keeps the standard message.
		int textSize = getArguments() == null ? 0 : getArguments().getInt(ARG_TEXT_SIZE, 0);
		// The custom TextView is used only with a positive size and no custom layout, so it never
		// competes with the inflated layout for setView. For example, setTextSize(18) without a
		// layout gives an 18sp message, but with setLayoutId set the message goes through
		// setMessage.
		if (!TextUtils.isEmpty(message) && textSize > 0 && layoutID <= 0) {
			TextView messageView = new TextView(getActivity());
			messageView.setText(message);
			messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			// 16dp becomes pixels for this screen's density, so at density 2.0 it is 32 pixels,
			// cast to int.
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
			messageView.setPadding(pad, pad, pad, pad);
			builder.setView(messageView);
		} else if (!TextUtils.isEmpty(message)) {
			builder.setMessage(message);
		}
		// With the default buttons hidden, any button texts given to the builder are ignored, so
		// the layout has to supply its own controls.
		if (isDefaultButtonHidden()) {
			return builder;
		}
		String positiveButtonText = getPositiveButtonText();
		if (!TextUtils.isEmpty(positiveButtonText)) {
			// Each button asks for the listener at click time, not at build time, so a listener
			// set after building is still reached. The dialog then closes, and allowing state loss
			// keeps a click after onSaveInstanceState from throwing.
			builder.setPositiveButton(positiveButtonText, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ISimpleDialogListener listener = getDialogListener();
					if (listener != null) {
						listener.onPositiveButtonClicked(mRequestCode);
					}
					dismissAllowingStateLoss();
				}
			});
		}
		String negativeButtonText = getNegativeButtonText();
		if (!TextUtils.isEmpty(negativeButtonText)) {
			builder.setNegativeButton(negativeButtonText, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ISimpleDialogListener listener = getDialogListener();
					if (listener != null) {
						listener.onNegativeButtonClicked(mRequestCode);
					}
					dismissAllowingStateLoss();
				}
			});
		}
		return builder;
	}

	/** Builds a MyDialogFragment (or the subclass given); every setter returns this builder. */
	public static class SimpleDialogBuilder extends SimpleDialogFragment.SimpleDialogBuilder {

		/**
		 * These are extras the base builder does not know, and prepareArguments and show copy them
		 * into the fragment.
		 */
		private int mLayoutId;
		private boolean mHideDefaultButton;
		private int mTextSize;
		private ISimpleDialogListener mListener;
		private ISimpleDialogCancelListener mCancelListener;

		public SimpleDialogBuilder(Context context, FragmentManager fragmentManager, Class<? extends MyDialogFragment> clazz) {
			super(context, fragmentManager, clazz);
		}

		public SimpleDialogBuilder setLayoutId(int layoutId) {
			mLayoutId = layoutId;
			return this;
		}

		/** The message's text size in sp. */
		public SimpleDialogBuilder setTextSize(int textSize) {
			// The size is in sp, matching COMPLEX_UNIT_SP in build, and 0 or less keeps the
			// default message.
			mTextSize = textSize;
			return this;
		}

		public SimpleDialogBuilder hideDefaultButton(boolean hide) {
			mHideDefaultButton = hide;
			return this;
		}

		public SimpleDialogBuilder setISimpleDialogListener(ISimpleDialogListener listener) {
			mListener = listener;
			return this;
		}

		public SimpleDialogBuilder setISimpleDialogCancelListener(ISimpleDialogCancelListener listener) {
			mCancelListener = listener;
			return this;
		}

		/**
		 * The overrides below only narrow the return type, so chained calls keep access to this
		 * builder's own setters.
		 */
		@Override
		public SimpleDialogBuilder setTitle(int titleResourceId) {
			super.setTitle(titleResourceId);
			return this;
		}

		@Override
		public SimpleDialogBuilder setTitle(String title) {
			super.setTitle(title);
			return this;
		}

		@Override
		public SimpleDialogBuilder setMessage(int messageResourceId) {
			super.setMessage(messageResourceId);
			return this;
		}

		@Override
		public SimpleDialogBuilder setMessage(CharSequence message) {
			super.setMessage(message);
			return this;
		}

		@Override
		public SimpleDialogBuilder setPositiveButtonText(int textResourceId) {
			super.setPositiveButtonText(textResourceId);
			return this;
		}

		@Override
		public SimpleDialogBuilder setPositiveButtonText(String text) {
			super.setPositiveButtonText(text);
			return this;
		}

		@Override
		public SimpleDialogBuilder setNegativeButtonText(int textResourceId) {
			super.setNegativeButtonText(textResourceId);
			return this;
		}

		@Override
		public SimpleDialogBuilder setNegativeButtonText(String text) {
			super.setNegativeButtonText(text);
			return this;
		}

		@Override
		public SimpleDialogBuilder setCancelable(boolean cancelable) {
			super.setCancelable(cancelable);
			return this;
		}

		@Override
		public SimpleDialogBuilder setCancelableOnTouchOutside(boolean cancelable) {
			super.setCancelableOnTouchOutside(cancelable);
			return this;
		}

		@Override
		public SimpleDialogBuilder setRequestCode(int requestCode) {
			super.setRequestCode(requestCode);
			return this;
		}

		@Override
		public SimpleDialogBuilder setTag(String tag) {
			super.setTag(tag);
			return this;
		}

		@Override
		public SimpleDialogBuilder setTargetFragment(Fragment fragment, int requestCode) {
			super.setTargetFragment(fragment, requestCode);
			return this;
		}

		@Override
		protected Bundle prepareArguments() {
			// The base class's arguments come first, and the three extras go into the same Bundle,
			// so they survive re-creation as arguments do.
			Bundle args = super.prepareArguments();
			args.putInt(ARG_LAYOUT_ID, mLayoutId);
			args.putBoolean(ARG_HIDE_DEFAULT_BUTTON, mHideDefaultButton);
			args.putInt(ARG_TEXT_SIZE, mTextSize);
			return args;
		}

		@Override
		public DialogFragment show() {
			// The cast holds because the constructor accepts only MyDialogFragment or a subclass.
			// Setting listeners after show is in time, because the buttons look up the listener
			// only when clicked.
			DialogFragment fragment = super.show();
			MyDialogFragment dialog = (MyDialogFragment) fragment;
			if (mListener != null) {
				dialog.setISimpleDialogListener(mListener);
			}
			if (mCancelListener != null) {
				dialog.setISimpleDialogCancelListener(mCancelListener);
			}
			return fragment;
		}
	}
}
