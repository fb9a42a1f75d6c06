/*
 * Abstract base for room dialogs that show a small camera preview for beauty settings inside the
 * CardView mMirrorContainer, which a subclass must assign before internalAddMirrorView runs.
 * internalAddMirrorView builds the preview view, sizes the container by layout type and stacks a
 * caption over it, and removeMirrorView tears these down again. mHandler is shared with
 * subclasses, and its pending work is dropped in onDestroyView.
 */
package cn.symetix.gallavia.room.agora.ui.dialog;

import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.agora.listener.OnCommunicationListener;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.VideoUtils;

import project.android.imageprocessing.FastImageProcessingView;

/**
 * 带美颜的
 */
public abstract class BaseSmallMirrorDialog extends BaseRoomDialog {
    protected OnCommunicationListener onCameraSurfaceListener;

    protected Handler mHandler = new Handler();
    protected CardView mMirrorContainer;//美颜view 容器
    protected SurfaceView mMirrorView;

    /**
     * The preview is a plain SurfaceView or a FastImageProcessingView depending on
     * VideoUtils.isUseNewFaceU(), and it is added hidden.
     */
    protected void internalAddMirrorView(int type) {
        if (VideoUtils.isUseNewFaceU()) {
            mMirrorView = new SurfaceView(getActivity());
        } else {
            mMirrorView = new FastImageProcessingView(getActivity());
        }
        // Type 6 fits three cells across the screen width less 16 dp at a 3:4 aspect, type 4 fits
        // two square cells; on a 1080 px screen at 3x density that is 1032 / 3 = 344 by 458 px or
        // 516 by 516 px, and other types keep the container's size.
        if (type == 6) {
            int itemWidth = (DisplayUtils.getScreenWidthPix(getActivity()) - DisplayUtils.dip2px(getActivity(), 16)) / 3;
            mMirrorContainer.getLayoutParams().width = itemWidth;
            mMirrorContainer.getLayoutParams().height = itemWidth * 4 / 3;
        }
        if (type == 4) {
            int itemWidth = (DisplayUtils.getScreenWidthPix(getActivity()) - DisplayUtils.dip2px(getActivity(), 16)) / 2;
            mMirrorContainer.getLayoutParams().width = itemWidth;
            mMirrorContainer.getLayoutParams().height = itemWidth;
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mMirrorView.setLayoutParams(params);
        if (getActivity() != null) {
            ViewCompat.setBackground(mMirrorView, ActivityCompat.getDrawable(getActivity(), android.R.color.transparent));
        }
        mMirrorView.setVisibility(View.GONE);

        TextView beautyTextView = new TextView(getActivity());
        beautyTextView.setTextColor(ActivityCompat.getColor(getActivity(), R.color.white));
        beautyTextView.setText(getResources().getString(R.string.setting_beauty));
        beautyTextView.setBackgroundColor(ActivityCompat.getColor(getActivity(), R.color.color_cc212121));
        FrameLayout.LayoutParams beautyTextViewLays = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(getActivity(), 32));
        beautyTextViewLays.gravity = Gravity.BOTTOM;
        beautyTextView.setGravity(Gravity.CENTER);
        beautyTextView.setLayoutParams(beautyTextViewLays);

        // Index 0 for the preview and 1 for the caption put the caption later in drawing order, on
        // top of the preview at its bottom edge.
        mMirrorContainer.addView(mMirrorView, 0);
        mMirrorContainer.addView(beautyTextView, 1);
    }


    /**
     * Dropping mMirrorView after removing all children lets the next internalAddMirrorView create
     * a fresh view.
     */
    protected void removeMirrorView() {
        mMirrorContainer.setVisibility(View.GONE);
        if (mMirrorView != null) {
            mMirrorView.setVisibility(View.GONE);
        }
        mMirrorContainer.removeAllViews();
        if (mMirrorView != null) {
            mMirrorView = null;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null token removes every pending callback and message, so nothing posted through
        // mHandler runs after the view is gone.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
