/*
 * Cycles through a list of image URLs, fetching each bitmap off the main thread and handing it to
 * a listener on the main thread at a fixed interval. loadUrls resets the state and loads the first
 * URL. Once that image is delivered, the next one is preloaded and a Timer begins switching. Each
 * tick moves currentIndex on and delivers the preloaded bitmap, or loads it directly if it is not
 * ready, then preloads the one after. Loads run one at a time on a single worker thread, and a
 * result is dropped unless imageUrls is still the list object captured when it was requested.
 */
package com.garretra.kshare.widget.imgswitch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageSwitcher {
    private static final boolean use_glide = false;
    private static final String TAG = "ImageAnimation";
    private static final DiskCacheStrategy disk_strage = DiskCacheStrategy.AUTOMATIC;
    /**
     * There is one worker thread, so queued loads run strictly in the order they were submitted.
     */
    private final ExecutorService executorService;
    /**
     * Load results and timer ticks are posted here, so the listener is called on the main thread.
     */
    private final Handler mainHandler;
    private final Context context;

    // 接口定义
    public interface OnImageChangeListener {
        void onImageChanged(Bitmap bitmap, String url);
    }

    /**
     * Holds a copy of the list given to loadUrls. Its object identity is the token that lets
     * results for an earlier list be ignored, and clean sets it to null.
     */
    private List<String> imageUrls;
    private Timer timer;
    private OnImageChangeListener listener;
    /**
     * Index of the image being shown; it wraps modulo the list size.
     */
    private int currentIndex = 0;
    /**
     * Holds the bitmap fetched ahead for the coming switch, or null while it is loading, after it
     * failed, or once it has been used.
     */
    private Bitmap nextImage;
    /**
     * Both durations are in seconds, and the switching interval is animationDuration minus
     * transitionDuration.
     */
    private double animationDuration = 5.0;
    private double transitionDuration = 1.1;
    /**
     * Set when the first image has been handed to the listener, so that it is delivered only once
     * per loadUrls.
     */
    private boolean isFirstImageLoaded = false;

    public ImageSwitcher(Context context) {
        this.context = context;
        this.executorService = Executors.newSingleThreadExecutor();
        this.mainHandler = new Handler(Looper.getMainLooper());
        Log.d(TAG, "ImageSwitcher initialized");
    }

    public void setOnImageChangeListener(OnImageChangeListener listener) {
        this.listener = listener;
        Log.d(TAG, "ImageChangeListener set");
    }

    /**
     * The values are only read when startImageSwitching next runs, so a timer that is already
     * running keeps its old interval.
     */
    public void configAnimationTransitionDuration(double animationDuration, double transitionDuration) {
        this.animationDuration = animationDuration;
        this.transitionDuration = transitionDuration;
        Log.d(TAG, String.format("Animation durations configured: animation=%.1fs, transition=%.1fs",
                animationDuration, transitionDuration));
    }

    public int getURLSize() {
        return imageUrls == null ? 0 : imageUrls.size();
    }

    /**
     * Replaces any running cycle: it stops the timer, copies the list so later changes by the
     * caller have no effect, and starts again at index 0. A null or empty list is only logged and
     * leaves the current state untouched.
     */
    public void loadUrls(List<String> urls) {
        if (urls == null || urls.isEmpty()) {
            Log.e(TAG, "No URLs provided");
            return;
        }

        long startTime = System.currentTimeMillis();
        Log.d(TAG, "Starting to load URLs: " + urls.size() + " images");

        // 停止现有的定时器
        stopSwitching();

        // 初始化状态
        this.imageUrls = new ArrayList<>(urls);
        this.currentIndex = 0;
        this.nextImage = null;
        this.isFirstImageLoaded = false;

        preloadAllImages();

        // 立即加载第一张图片
        loadFirstImage(startTime);
    }

    private void preloadAllImages() {
        Log.d(TAG, "Preloading all images to disk cache");
    }


    /**
     * The first URL is fetched in the background and delivered on the main thread. The timer
     * starts only after that, so the first interval counts from when the first image appears. With
     * a single URL no timer is started and that image stays.
     */
    private void loadFirstImage(long startTime) {
        Log.d(TAG, "Loading first image synchronously");

        try {
            String firstUrl = imageUrls.get(0);
            List<String> urls = imageUrls;

            executorService.execute(() -> {
                try {
                    // 同步获取第一张图片
                    Bitmap firstBitmap = ImageLoaderUtil.getInstance().loadImageSync(firstUrl);

                    long loadTime = System.currentTimeMillis() - startTime;
                    Log.d(TAG, "First image loaded in " + loadTime + "ms");

                    // 回到主线程显示第一张图片
                    mainHandler.post(() -> {
                        // Delivery is skipped if no listener is set yet, if the first image was
                        // already delivered, or if loadUrls or clean replaced the list meanwhile.
                        if (listener != null && !isFirstImageLoaded && imageUrls == urls) {
                            isFirstImageLoaded = true;
                            listener.onImageChanged(firstBitmap, firstUrl);

                            // 如果还有其他图片，开始预加载下一张并开始切换
                            if (imageUrls != null && imageUrls.size() > 1) {
                                preloadNextImage();
                                startImageSwitching();
                            }
                        }
                    });

                } catch (Exception e) {
                    Log.e(TAG, "Error getting first image", e);
                    isFirstImageLoaded = false;
                }
            });

        } catch (Exception e) {
            // This is reached if the executor rejects the task, as it does after clean has shut it
            // down.
            Log.e(TAG, "Error submitting first image load", e);
            isFirstImageLoaded = false;
        }
    }

    private void preloadNextImage() {
        try {
            // For example, with 3 URLs and currentIndex 2, nextIndex is (2+1)%3 = 0, so the cycle
            // wraps to the first image.
            int nextIndex = (currentIndex + 1) % imageUrls.size();
            String nextUrl = imageUrls.get(nextIndex);
            List<String> urls = imageUrls;

            executorService.execute(() -> {
                try {


                    try {
                        Bitmap bitmap = ImageLoaderUtil.getInstance().loadImageSync(nextUrl);
                        mainHandler.post(() -> {
                            if (imageUrls == urls) {
                                nextImage = bitmap;
                            }
                        });

                        Log.d(TAG, "Next image preloaded successfully: index=" + nextIndex);
                    } catch (Exception e) {
                        Log.e(TAG, "Error getting preloaded image: index=" + nextIndex, e);
                        mainHandler.post(() -> {
                            if (imageUrls == urls) {
                                nextImage = null;
                            }
                        });
                    }
                } finally {
                }
            });

        } catch (Exception e) {
            nextImage = null;
        }
    }

    /**
     * Fallback when no preloaded bitmap was ready at switch time. It delivers the image for index,
     * then clears nextImage and preloads the following one, so the preload stays one step ahead.
     */
    private void loadImageDirectly(int index) {
        try {
            String url = imageUrls.get(index);
            List<String> urls = imageUrls;

            executorService.execute(() -> {
                try {

                    try {
                        Bitmap bitmap = ImageLoaderUtil.getInstance().loadImageSync(url);

                        mainHandler.post(() -> {
                            if (imageUrls != urls) {
                                return;
                            }
                            if (listener != null) {
                                listener.onImageChanged(bitmap, url);
                            }
                            nextImage = null;
                            preloadNextImage();
                        });
                    } catch (Exception e) {
                        Log.e(TAG, "Error getting direct loaded image: index=" + index, e);
                    }
                } finally {
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "Error submitting direct load: index=" + index, e);
        }
    }

    /**
     * The first tick comes one full interval after this call, not immediately. Timer rejects a
     * period that is not positive, so animationDuration must exceed transitionDuration.
     */
    public void startImageSwitching() {
        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();
        // With the defaults, 5.0 − 1.1 gives about 3.9 s, roughly 3900 ms; the cast drops any
        // fraction of a millisecond.
        long interval = (long) (getScheduleDelay() * 1000);
        Log.d(TAG, "Starting image switching with interval: " + interval + "ms");

        // Ticks run on the Timer's own thread. At a fixed rate, late ticks are run in quick
        // succession to catch up.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                switchToNextImage();
            }
        }, interval, interval);
    }

    private void switchToNextImage() {
        // Runs on the timer thread and only posts; the index moves on the main thread when the
        // posted task runs.
        mainHandler.post(() -> {
            if (imageUrls == null) {
                return;
            }
            // The index moves on before the finishing check, so a tick that is skipped still
            // advances.
            currentIndex = (currentIndex + 1) % imageUrls.size();
            Log.d(TAG, "Switching to next image: index=" + currentIndex);

            // Nothing is delivered once the hosting Activity is finishing; other Context types are
            // not checked.
            if (this.context != null && this.context instanceof Activity) {
                if (((Activity) context).isFinishing()) {
                    return;
                }
            }

            // 使用预加载的图片
            if (nextImage != null) {
                Log.d(TAG, "Using preloaded image");
                if (listener != null) {
                    listener.onImageChanged(nextImage, imageUrls.get(currentIndex));
                }
                nextImage = null;

                // 预加载下一张
                preloadNextImage();
            } else {
                Log.d(TAG, "Preloaded image not available, loading directly");
                loadImageDirectly(currentIndex);
            }
        });
    }

    private double getScheduleDelay() {
        return animationDuration - transitionDuration;
    }

    /**
     * This keeps imageUrls and the listener, which only clean drops.
     */
    public void stopSwitching() {
        Log.d(TAG, "Stopping image switching");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        currentIndex = 0;
        nextImage = null;
        isFirstImageLoaded = false;
    }

    /**
     * Calling this is final: once the executor is shut down, later loadUrls calls have their load
     * task rejected and only logged.
     */
    public void clean() {
        Log.d(TAG, "Cleaning up ImageSwitcher");
        stopSwitching();
        imageUrls = null;
        listener = null;
        executorService.shutdown();
    }

    private void clearGlideDiskCache() {
        Glide.get(context).clearDiskCache();
    }
}
