/*
 * Base class for the app's dialogs. The constructor sets up the window (no title, transparent
 * background, dimmed backdrop, a window animation style, soft keyboard allowed) and then inflates
 * the layout that a subclass names through getViewRes. Subclasses may override getGravity and
 * extend init, and both run during construction.
 */
package cn.symetix.gallavia.room.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.symetix.gallavia.R;

public abstract class AbsBaseDialog extends Dialog {

	protected void init(Window window){
		// This must come before setContentView below, because Android rejects feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		window.setBackgroundDrawable(new ColorDrawable(0x00000000));
		window.setGravity(getGravity());

		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setWindowAnimations(R.style.ChargeDialogWindowAnim); // 添加动画

		// Clearing these flags lets the dialog window take focus and show the soft keyboard for
		// its fields.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		setCanceledOnTouchOutside(true);
		root_view = View.inflate(getContext(), getViewRes(), null);
		setContentView(root_view);
		tv_title = (TextView) findViewById(R.id.tv_title);
	}

	public AbsBaseDialog(Context context, int style) {
		super(context, style);
		init(getWindow());
	}
	
	public AbsBaseDialog(Context context){
		this(context, R.style.MyDialogStyle);
	}
	
	protected int getGravity(){
		return Gravity.CENTER;
	}

	protected View root_view;
	protected TextView tv_title;

	protected abstract int getViewRes();
}
