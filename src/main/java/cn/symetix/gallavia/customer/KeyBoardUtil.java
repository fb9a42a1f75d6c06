/*
 * Detects the soft keyboard on every global layout pass of an activity's decor view. It compares
 * the height of the visible window frame with the decor height minus the status bar, and calls the
 * listener only when the shown or hidden state flips. The last state and a one-time height
 * correction are fields of the shared instance, so every listener added through it uses them
 * together.
 */
package cn.symetix.gallavia.customer;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import cn.symetix.gallavia.utils.DisplayUtils;

public class KeyBoardUtil {
	
	public interface IKeyBoardVisibleListener {
		public void onSoftKeyBoardVisible(boolean visible, int windowBottom);
	}
	
	/**
	 * Created on the first getInstance call, without synchronization.
	 */
	static KeyBoardUtil mInstance;
	boolean isVisiableForLast = false;
	int deltaHeight = 0;
	
	public static KeyBoardUtil getInstance() {
		if (mInstance == null) {
			mInstance = new KeyBoardUtil();
		}
		return mInstance;
	}
	
	public void addOnSoftKeyBoardVisibleListener(Activity activity, final IKeyBoardVisibleListener listener) {
		final View decorView = activity.getWindow().getDecorView();
		ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				decorView.getWindowVisibleDisplayFrame(rect);

				int visibleRealHeight = rect.bottom - rect.top;
				int decorVieHeight = decorView.getHeight() - DisplayUtils.getStatusBarHeight(activity);
				
				int windowBottom = decorVieHeight - visibleRealHeight;
				// The first negative difference is stored once and added to every bottom reported
				// later; for example, windowBottom -24 sets deltaHeight to 24, so a full frame
				// then reports 0.
				if (windowBottom < 0 && deltaHeight == 0) {
					deltaHeight = -windowBottom;
				}

				double visibleRate = visibleRealHeight
						/ (double) decorVieHeight;
				// For example, a decor height of 2000 with 1200 visible gives 0.6, which counts as
				// the keyboard showing.
				boolean isSoftKeyboardShowing = visibleRate < 0.8;
				if (isSoftKeyboardShowing != isVisiableForLast) {
					listener.onSoftKeyBoardVisible(isSoftKeyboardShowing, windowBottom + deltaHeight);
				}

				isVisiableForLast = isSoftKeyboardShowing;
			}
		});
	}
}
