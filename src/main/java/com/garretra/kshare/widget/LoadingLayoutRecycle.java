/*
 * Pull-to-refresh header for an XRefreshView list that plays Lottie animations. While the user
 * drags, a pull-down animation is scrubbed to the drag percentage; once refreshing starts, a
 * looping loading animation replaces it. The refresh view drives it through the IHeaderCallBack
 * state calls. The isRefreshing and isFinished flags, set by those calls, keep drag events from
 * switching back to the pull-down animation until onStateNormal or onStateReady resets them.
 */
package com.garretra.kshare.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.gallavia.blackbeauty.utils.LottieAnimationUtils;
import cn.symetix.gallavia.R;

import com.airbnb.lottie.LottieAnimationView;
import com.andview.refreshview.callback.IHeaderCallBack;
import com.garretra.kshare.utils.ULog;

public class LoadingLayoutRecycle extends FrameLayout implements IHeaderCallBack {

    private static final String TAG = "LoadingLayoutRecycle";
    private final ImageView mHeaderImage;
    ViewGroup header;
    Context context;
    private LottieAnimationView pullDownProgress;
    private LottieAnimationView pullLoading;


    public LoadingLayoutRecycle(Context context) {
        super(context);
        this.context = context;
        // Inflating with a root attaches the layout to this view and returns that root, so header
        // is this FrameLayout itself, not a child.
        header = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.pull_to_refresh_header, this);
        mHeaderImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
        mHeaderImage.setVisibility(GONE);

        this.pullDownProgress = (LottieAnimationView) header.findViewById(R.id.pull_down_animation);
        this.pullLoading = (LottieAnimationView) header.findViewById(R.id.pull_loading);
        // Hidden but still taking space in the layout until a refresh shows it.
        pullLoading.setVisibility(INVISIBLE);
        pullDownProgress.setAnimation("lottie/loading/refresh.pulldown.json");
        pullLoading.setAnimation("lottie/loading/refresh.pullloading.json");
        pullDownProgress.setImageAssetsFolder("lottie/loading");
        pullLoading.setImageAssetsFolder("lottie/loading");

        // Both animations read images from the same lottie/loading folder, each through its own
        // delegate.
        pullLoading.setImageAssetDelegate(new LottieAnimationUtils.DefaultImageAssetDelegate(getContext(), pullLoading.getImageAssetsFolder()));
        pullDownProgress.setImageAssetDelegate(new LottieAnimationUtils.DefaultImageAssetDelegate(getContext(), pullDownProgress.getImageAssetsFolder()));
    }

    @Override
    public void hide() {
    }

    boolean isRefreshing = false;
    boolean isFinished = false;

    @Override
    public void onStateNormal() {
        header.setVisibility(View.VISIBLE);
        ULog.d(TAG, "onStateNormal");
        isRefreshing = false;
        isFinished = false;
    }

    @Override
    public void onStateReady() {
        if (header != null) {
            header.setVisibility(View.VISIBLE);
        }
        isRefreshing = false;
        isFinished = false;
        ULog.d(TAG, "onStateReady");
    }

    @Override
    public void onStateRefreshing() {
        // Swaps the pull-down animation for the looping loading one; isRefreshing then keeps
        // onHeaderMove from swapping back while the list reloads.
        pullLoading.setVisibility(View.VISIBLE);
        pullDownProgress.setVisibility(View.GONE);
        pullLoading.loop(true);
        pullLoading.playAnimation();
        isRefreshing = true;
        ULog.d(TAG, "onStateRefreshing");
    }

    @Override
    public void onStateFinish(boolean success) {
        isRefreshing = false;
        // isFinished stays set after the refresh ends, so drag events are ignored until the next
        // onStateNormal or onStateReady.
        isFinished = true;
        header.setVisibility(View.VISIBLE);

        ULog.d(TAG, "onStateFinish");
    }

    @Override
    public void setRefreshTime(long lastRefreshTime) {

    }

    @Override
    public void onHeaderMove(double headerMovePercent, int offsetY, int deltaY) {
        if (!isFinished && !isRefreshing) {
            pullDownProgress.setVisibility(View.VISIBLE);

            pullLoading.cancelAnimation();
            pullLoading.setVisibility(View.GONE);


            // Values from 1 up are capped at full progress: 0.4 gives 0.4 and 1.7 gives 1.0.
            float progress = headerMovePercent >= 1 ? 1.0f : (float) headerMovePercent;
            pullDownProgress.setProgress(progress);
        }
    }

    @Override
    public int getHeaderHeight() {
        return header.getHeight();
    }

    @Override
    public void show() {

    }

    /**
     * Call only when the view is being discarded: afterwards getHeaderHeight and onStateNormal
     * dereference the null header.
     */
    public void onDestoryView() {
        if (header != null) {
            header.removeAllViews();
            header = null;
        }
        if (context != null)
            context = null;
    }

}
