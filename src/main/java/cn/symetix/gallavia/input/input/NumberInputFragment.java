/*
 * Provides a numeric input bar. The user types into et_msg, and tapping confirm parses the text as
 * an int, hands it to the InputListener and closes the input. ButterKnife wires the view fields
 * and the confirm click in onViewCreated. There is no phiz board and no draft key.
 */
package cn.symetix.gallavia.input.input;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.InputFragment;
import cn.symetix.gallavia.input.phiz.PhizFragment;

import com.garretra.kshare.KShareApplication;

public class NumberInputFragment extends InputFragment {
	private InputListener mInputListener;
	
	/**
	 * Created through Fragment.instantiate with the application context, and the close mode is
	 * carried in the arguments bundle.
	 */
	public static NumberInputFragment getInstance() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("mCloseMode", CLOSEMODE.CLOSE_INPUT);
		return (NumberInputFragment) Fragment.instantiate(KShareApplication.getInstance(), NumberInputFragment.class.getName(),
				bundle);
	}

	public EditText			et_msg;
	public TextView			tv_confirm;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.bind(this, view);
	}

	public void onConfirm() {
		Editable editable = et_msg.getText();
		// Text that fails to parse leaves result at 0, such as an empty box, "12a" or a number
		// beyond the int range. The listener therefore receives 0 for bad input, and the input
		// closes either way.
		int result = 0;
		try {
			 result = Integer.parseInt(editable.toString());
		} catch (Exception e) {
		}
		if (mInputListener != null) {
			mInputListener.onComplete(result);
		}
		closeInput();
	}
	
	@Override
	public EditText onGetEditText() {
		return et_msg;
	}

	@Override
	protected int onGetPhizBoardHeight() {
		return 0;
	}

	@Override
	public View onCreateExtraView() {
		View view = View.inflate(getContext(), R.layout.fragment_input_number, null);
		return view;
	}

	public void setInputListener(InputListener listener) {
		mInputListener = listener;
	}

	/**
	 * Does nothing until the view is bound. After binding, the cursor moves to the end of the new
	 * text.
	 */
	public void setText(String text, String hint) {
		if (et_msg != null) {
			et_msg.setText(text);
			et_msg.setHint(hint);
			et_msg.setSelection(et_msg.length());
		}
	}
	
	@Override
	public PhizFragment onCreatePhizFragment(PhizFragment.TYPE type) {
		return null;
	}
	
	public interface InputListener {
		public void onComplete(int letter);
	}

	@Override
	public String onGetDraftKey() {
		return null;
	}
	
}
