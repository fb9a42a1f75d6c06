package cn.symetix.gallavia.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/** A PopupWindow that dims the activity behind it while it is shown. */
public class MaskPopupWindow extends PopupWindow {

	private static final float MASK_ALPHA = 0.5f;
	private final Activity mActivity;

	public MaskPopupWindow(Context context, View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
		mActivity = findActivity(context);
		super.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				setMask(1f);
				if (mDismissListener != null) {
					mDismissListener.onDismiss();
				}
			}
		});
	}

	private OnDismissListener mDismissListener;

	private static Activity findActivity(Context context) {
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	private void setMask(float alpha) {
		if (mActivity == null || mActivity.getWindow() == null) {
			return;
		}
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = alpha;
		mActivity.getWindow().setAttributes(lp);
	}

	@Override
	public void setOnDismissListener(OnDismissListener onDismissListener) {
		mDismissListener = onDismissListener;
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		setMask(MASK_ALPHA);
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
		super.showAsDropDown(anchor, xoff, yoff, gravity);
		setMask(MASK_ALPHA);
	}
}
