// Stand-in for arrowpopwindows (com.boelroy, no published artifact): only what the app calls.
package com.boelroy.arrowpopwindows.lib;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * A bubble over an anchor view: the given layout, with the message in its first TextView and the
 * icon URL loaded into its first ImageView, above a small arrow pointing at the anchor.
 */
public class ArrowPopWindows {

    public interface OnViewCreateListener {
        void onViewCreate(ViewGroup viewGroup);
    }

    /** Told once the bubble is on screen. */
    public interface OnPopupShowListener extends OnViewCreateListener {
        void onShow(ViewGroup viewGroup);

        @Override
        default void onViewCreate(ViewGroup viewGroup) {
        }
    }

    private final Context mContext;
    private final LinearLayout mRoot;
    private final ViewGroup mContent;
    private final ImageView mArrow;
    private final OnViewCreateListener mListener;
    private final PopupWindow mPopup;

    public ArrowPopWindows(Context context, int layoutId, OnViewCreateListener listener, String message) {
        this(context, layoutId, listener, message, null);
    }

    public ArrowPopWindows(Context context, int layoutId, OnViewCreateListener listener, String message, String iconUrl) {
        mContext = context;
        mListener = listener;
        mRoot = new LinearLayout(context);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mRoot.setGravity(Gravity.CENTER_HORIZONTAL);
        View inflated = LayoutInflater.from(context).inflate(layoutId, mRoot, false);
        mContent = inflated instanceof ViewGroup ? (ViewGroup) inflated : wrap(inflated);
        mRoot.addView(mContent);
        mArrow = new ImageView(context);
        mRoot.addView(mArrow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView text = first(mContent, TextView.class);
        if (text != null && message != null) {
            text.setText(message);
        }
        ImageView icon = first(mContent, ImageView.class);
        if (icon != null && !TextUtils.isEmpty(iconUrl)) {
            Glide.with(context).load(iconUrl).into(icon);
        }
        if (listener != null) {
            listener.onViewCreate(mContent);
        }
        mPopup = new PopupWindow(mRoot, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopup.setBackgroundDrawable(new ColorDrawable(0));
        mPopup.setOutsideTouchable(true);
    }

    private ViewGroup wrap(View view) {
        LinearLayout box = new LinearLayout(mContext);
        box.addView(view);
        return box;
    }

    private static <V extends View> V first(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = first(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The user-zone look: the arrow and bubble drawables and the text colour. */
    public void customerViewByUserZone(int arrowRes, int bgRes, int textColor) {
        mArrow.setImageResource(arrowRes);
        mContent.setBackgroundResource(bgRes);
        TextView text = first(mContent, TextView.class);
        if (text != null) {
            text.setTextColor(textColor);
        }
    }

    /** Shows the bubble above the anchor, centred on it, with gap px between arrow and anchor. */
    public void show(View anchor, int gap) {
        mRoot.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x = (anchor.getWidth() - mRoot.getMeasuredWidth()) / 2;
        int y = -(anchor.getHeight() + mRoot.getMeasuredHeight() + gap);
        mPopup.showAsDropDown(anchor, x, y);
        if (mListener instanceof OnPopupShowListener) {
            ((OnPopupShowListener) mListener).onShow(mContent);
        }
    }

    public void dismiss() {
        if (mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }
}
