/*
 * Load-more footer for an XRefreshView list, built from the same layout and Lottie setup as the
 * pull-to-refresh header but using only the looping loading animation. show(true) makes the footer
 * visible and starts the loop, and the state callbacks hide and pause it again. isShowing reports
 * isRefreshing, which show and the loading callbacks set and which finish or complete clears.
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
import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.callback.IFooterCallBack;

public class LoadingMoreLayoutRecycle extends FrameLayout implements IFooterCallBack {

    ViewGroup header;
    Context context;
    private final ImageView mHeaderImage;
    private LottieAnimationView pullDownProgress;
    private LottieAnimationView pullLoading;


    public LoadingMoreLayoutRecycle(Context context) {
        super(context);
        this.context = context;
        // Inflating with this as root returns this view, so header refers to the footer itself and
        // onStateReady hides the whole footer.
        header = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.pull_to_refresh_header, this);
        mHeaderImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
        mHeaderImage.setVisibility(GONE);

        this.pullDownProgress = (LottieAnimationView) header.findViewById(R.id.pull_down_animation);
        this.pullLoading = (LottieAnimationView) header.findViewById(R.id.pull_loading);
        pullLoading.setVisibility(INVISIBLE);
        pullDownProgress.setAnimation("lottie/loading/refresh.pulldown.json");
        pullLoading.setAnimation("lottie/loading/refresh.pullloading.json");
        pullDownProgress.setImageAssetsFolder("lottie/loading");
        pullLoading.setImageAssetsFolder("lottie/loading");

        pullLoading.setImageAssetDelegate(new LottieAnimationUtils.DefaultImageAssetDelegate(getContext(), pullLoading.getImageAssetsFolder()));
        pullDownProgress.setImageAssetDelegate(new LottieAnimationUtils.DefaultImageAssetDelegate(getContext(), pullDownProgress.getImageAssetsFolder()));
    }

    @Override
    public void onStateReady() {

        // The whole footer goes GONE here; only show(true) makes it VISIBLE again.
        if (header != null) {
            header.setVisibility(View.GONE);
        }
    }

    boolean isRefreshing = false;

    @Override
    public void onStateRefreshing() {
        // While a load is running the animation is paused and hidden, yet isShowing reports true.
        pullLoading.setVisibility(View.GONE);
        isRefreshing = true;

        pullLoading.pauseAnimation();
    }

    @Override
    public void onReleaseToLoadMore() {
        pullLoading.setVisibility(View.GONE);
        isRefreshing = true;
        pullLoading.pauseAnimation();
    }

    @Override
    public void onStateFinish(boolean success) {
        isRefreshing = false;
        pullLoading.setVisibility(View.GONE);
        pullLoading.pauseAnimation();
    }

    @Override
    public void onStateComplete() {
        isRefreshing = false;
        pullLoading.setVisibility(View.GONE);
        pullLoading.pauseAnimation();
    }

    @Override
    public void callWhenNotAutoLoadMore(XRefreshView xRefreshView) {

    }

    @Override
    public void show(boolean show) {

        // Both the footer and the animation view are made visible, since earlier state callbacks
        // may have hidden either one.
        if (show) {
            isRefreshing = true;
            setVisibility(View.VISIBLE);
            pullLoading.setVisibility(View.VISIBLE);
            pullLoading.loop(true);
            pullLoading.playAnimation();
        } else {
            // Only the flag is cleared; the footer and animation keep whatever visibility they
            // had.
            isRefreshing = false;
        }
    }

    @Override
    public boolean isShowing() {
        return isRefreshing;
    }

    @Override
    public int getFooterHeight() {
        return header.getHeight();
    }

    /**
     * Clears the inflated children and references when the footer is discarded; getFooterHeight
     * dereferences header and cannot run after this.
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
