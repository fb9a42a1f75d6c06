/*
 * Plays gift animations over a room's layouts. playGiftAnim sends each gift one of two ways: gifts
 * that isAnimalGift rejects load their icon and scatter it as flakes in a FlakeView2 for four
 * seconds, while animated and video gifts are downloaded if needed and then started through a
 * SimpleAnimGiftQueueRun posted on the handler. Video gifts play in a GiftView. Other animated
 * gifts draw into a SurfaceView handed to the FaceHelperGiftImpl2 singleton, and PlayAnimGift
 * feeds that singleton with processData every duration ms while a surface exists. A completion or
 * error callback removes the views, clears the running flags and calls the AnimateGiftListener.
 * Only one big animation runs at a time, and a gift arriving meanwhile is dropped.
 */
package cn.symetix.gallavia.danmaku;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.Flake;
import cn.symetix.gallavia.room.FlakeView2;
import cn.symetix.gallavia.room.gift.GiftDownLoadUtils;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.VideoUtils;

import com.gallavia.faceu.FaceHelper;
import com.gallavia.gles.views.GiftView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.Resources;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import java.io.File;
import java.util.Random;

/**
 * 播放动画礼物
 */

public class PlayerGiftView implements FaceHelperGiftImpl2.SurfaceListener {

    /**
     * Only PLAYER_SQUARE is ever tested: under it, a big animation for a gift with a nickname also
     * gets the sender's avatar-and-name badge, and any other type leaves the badge out.
     */
    public static final int PLAYER_SQUARE = 0X01; //方形
    public static final int PLAYER_MATCH_PARENT = 0X02; //填充屏幕

    /**
     * Called on the handler's thread after a big animation's views are removed, or after the flake
     * view is removed.
     */
    public interface AnimateGiftListener {
        void onAnimateEnd();
    }
    /**
     * Static, so it is shared by every instance; it is read only when a FaceU surface is added,
     * where false adds the surface as GONE while frames keep being processed.
     */
    public static boolean show_anim = true;
    private static final String TAG = "PlayerGiftView";
    private int mType = PLAYER_SQUARE;// 播放的类型，默认是方形

    /**
     * Created with no Looper argument, so it binds to the constructing thread's Looper; frame
     * ticks, queued starts, flake timers and video cleanups all run on that thread.
     */
    private Handler handler;
    private Activity mContext;
    private int playAnimHeight;
    private int playAnimWidth;
    private ViewGroup mRootView;//挂载小view的窗体布局
    private ViewGroup mBigRootView;//挂载全屏view的窗体布局
    private FlakeView2 flakeView;//下落的礼物view
    private PlayAnimGift playAnimGift;
    private SimpleAnimGiftQueueRun simpleAnimGiftQueueRun;
    private AnimateGiftListener animateGiftListener;
    /**
     * Relative resource path such as "7_b/7" for gid 7; surfaceCreated selects this filter and
     * destroy deselects it.
     */
    private String playingGiftFilename;// 记住当前的礼物key
    /**
     * Set only by the surface callbacks; PlayAnimGift skips processData while it is false.
     */
    boolean hasSurface = false;
    /**
     * At 80 ms this is about 12.5 ticks per second, and it is also the delay before the first
     * tick.
     */
    private int duration = 80;// 礼物动画的刷新间隔(ms)
    /**
     * Holds the last started video view so that stop() can halt it; earlier ones are no longer
     * referenced here.
     */
    GiftView videoGiftView = null;

    /**
     * Without a big root view, full-screen animations are added to rootView as well.
     */
    public PlayerGiftView(Activity context, ViewGroup rootView) {
        this.mContext = context;
        this.mRootView = rootView;
        handler = new Handler();
    }

    public PlayerGiftView(Activity context, ViewGroup rootView, ViewGroup bigRootView) {
        this.mContext = context;
        this.mRootView = rootView;
        this.mBigRootView = bigRootView;
        handler = new Handler();
    }
    @Override
    public void surfaceCreated() {
        hasSurface = true;
        FaceHelperGiftImpl2.getInstance().selectFilter(playingGiftFilename);
    }

    @Override
    public void surfaceDestroyed() {
        // The name is kept: a recreated surface selects the playing gift's filter again, and
        // destroy() deselects it. Each new gift sets its own name before its surface comes.
        hasSurface = false;
    }

    /**
     * 停止播放，移除礼物动画view，取消回调
     */
    public void stop() {
        // Clearing the flag first makes isPlayingGiftAnim report false at once.
        if (playAnimGift != null)
            playAnimGift.running = false;
        handler.removeCallbacks(playAnimGift);
        // Removes every child of the layouts, not only gift views, so the flake view and any
        // sender badge go with them.
        mRootView.removeAllViews();
        if (mBigRootView != null ) {
            mBigRootView.removeAllViews();
        }

        if (videoGiftView != null) {
            // The listener is cleared before stopping, so no completion reported afterwards posts
            // the cleanup that calls onAnimateEnd.
            videoGiftView.setOnCompletionListener(null);
            videoGiftView.stop();
        }

        // Clearing the busy flag lets showBigAnimGift accept the next gift.
        if (simpleAnimGiftQueueRun != null)
            simpleAnimGiftQueueRun.running = false;
    }

    /**
     * 释放资源，移除礼物动画view，清除回调
     */
    public void destroy() {

        if(flakeView!=null)
            flakeView.pause();
        flakeView = null;
        mRootView.removeAllViews();
        if (mBigRootView != null)
            mBigRootView.removeAllViews();
        // Drops every pending runnable on this handler, including the frame loop, a queued gift
        // start, flake removal timers and posted video cleanups, so onAnimateEnd is not called for
        // them.
        handler.removeCallbacksAndMessages(null);


        // The FaceU singleton is only used from API 21 on, matching isAnimalGift, which rejects
        // animation gifts below 21; detaching here keeps the process-wide singleton from holding
        // this layout's surface.
        if (Build.VERSION.SDK_INT >= 21) {
            FaceHelperGiftImpl2.getInstance().setSurfaceView(null);
            FaceHelperGiftImpl2.getInstance().deselectFilterByID(playingGiftFilename);
        }
        // With the context gone, animSimpleGiftStartPlay, videoAnimStartPlay and the flake
        // playGiftAnim all return early.
        this.mContext = null;
    }


    /**
     * 礼物属于动画礼物
     */
    private boolean isAnimalGift(Gift gift) {
        // True selects the big animation path. For example, an animation gift on API 19 returns
        // false and falls back to icon flakes; a video gift without new FaceU support falls
        // through to the animation-gift check.
        if (gift == null) return false;
        if (gift.isVideoGift() && VideoUtils.isSupportNewFaceU()) {
            return true;
        }
        if (gift.isAnimationGift()) {
            if (Build.VERSION.SDK_INT < 21) {
                return false;
            }
            else {
                return true;
            }
        }
        return false;
    }

    /**
     * 播放礼物动画
     */
    public void playGiftAnim(final Gift gift) {
        if (gift == null) return;
        if (!isAnimalGift(gift)) {// 不是动画礼物
            loadAndPlayGiftIcon(gift);
        } else {
            // Download descriptor for the gift; checkDownloaded and downloadGift both take it.
            com.garretra.kshare.requestobjs.Resources.Gift giftDownItem = gift.getResourcesGift();
            if (GiftDownLoadUtils.getInstance(mContext).checkDownloaded(giftDownItem)) {
                showBigAnimGift(gift);
            } else {

                // The gift appears only once OnGiftDownloaded arrives; if another animation is
                // running by then, showBigAnimGift drops it.
                GiftDownLoadUtils.GiftDownloadListener listener = new GiftDownLoadUtils.GiftDownloadListener() {
                    @Override
                    public void OnGiftDownloaded(Resources.Gift giftItem) {
                        showBigAnimGift(gift);
                    }
                };
                GiftDownLoadUtils.getInstance(mContext).downloadGift(giftDownItem, listener);
            }
        }
    }

    /**
     * One reusable runnable acts as the queue, and its running flag is the busy flag; completion,
     * error, stop() and a missing context clear it.
     */
    private void showBigAnimGift(final Gift gift) {

        if (simpleAnimGiftQueueRun == null)
            simpleAnimGiftQueueRun = new SimpleAnimGiftQueueRun();
        if (!simpleAnimGiftQueueRun.running) {
            // The flag is set before posting, so a second gift arriving before the post runs is
            // also dropped.
            simpleAnimGiftQueueRun.running = true;
            simpleAnimGiftQueueRun.gift = gift;
            // Posting keeps view creation on the handler's thread even when this is reached from
            // the download callback.
            handler.post(simpleAnimGiftQueueRun);
        }
    }


    /**
     * 加载礼物图标并播放纸屑动画
     */
    private void loadAndPlayGiftIcon(final Gift mGift) {

        ImageLoaderUtil.getInstance().loadImage(
                mGift.icon,
                ImageUtil.getDefaultOptionForGift(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // A failed or null load shows nothing and never calls onAnimateEnd.
                        if (loadedImage != null) {
                            playGiftAnim(mGift, loadedImage, mGift.nickname);
                        }
                    }
                });
    }

    private void videoAnimStartPlay(Gift gift) {
        if (mContext == null || mContext.isFinishing()) return;
        // This local shadows the field, and the field is only assigned once the view has started.
        final GiftView videoGiftView = new GiftView(mContext);
        videoGiftView.setVolume(0);
        DisplayMetrics metric = new DisplayMetrics();
        // From API 17 getRealMetrics includes the system bars, so a full-screen animation covers
        // the whole display; older versions fall back to getMetrics.
        if (Build.VERSION.SDK_INT > 16) {
            mContext.getWindowManager().getDefaultDisplay().getRealMetrics(metric);
        } else {
            mContext.getWindowManager().getDefaultDisplay().getMetrics(metric);
        }
        int width = UIUtil.getInstance().getmScreenWidth();
        int iWidth_Unit = 9;
        int iHeight_Unit = 16;
        // 9:16 box from the screen width; a width of 1080 gives 1080 * 16 / 9 = 1920.
        int height = width * iHeight_Unit / iWidth_Unit;
        String resourcePath;
        ViewGroup parentView = mRootView;
        FrameLayout.LayoutParams layoutParams = null;
        // Location "video" gives the 9:16 box inside mRootView; any other location uses the full
        // display height and the big root when one exists.
        if (!TextUtils.isEmpty(gift.location) && "video".equals(gift.location)) {
            layoutParams = new FrameLayout.LayoutParams(width, height);
        } else {
            layoutParams = new FrameLayout.LayoutParams(width, metric.heightPixels);
            if (mBigRootView != null)
                parentView = mBigRootView;
        }
        // Bottom gravity applies to both sizes here, unlike the surface path, which sets it only
        // for the 9:16 box.
        layoutParams.gravity = Gravity.BOTTOM;// 动画置底展示
        videoGiftView.setLayoutParams(layoutParams);
        parentView.addView(videoGiftView);
        View userInfoLayout = null;
        // The badge is a frame that holds a name pill and a 34dp avatar circle, centred 80dp below
        // the top of the parent.
        if (mType == PLAYER_SQUARE && !TextUtils.isEmpty(gift.nickname)) {
            userInfoLayout = new FrameLayout(mContext);
            userInfoLayout.setPadding(DisplayUtils.dip2px(mContext, 1), DisplayUtils.dip2px(mContext, 2), DisplayUtils.dip2px(mContext, 4), DisplayUtils.dip2px(mContext, 2));
            FrameLayout.LayoutParams layoutHP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutHP.gravity = Gravity.CENTER_HORIZONTAL;
            layoutHP.topMargin = DisplayUtils.dip2px(mContext, 80);
            userInfoLayout.setLayoutParams(layoutHP);
            // 头像
            ImageView imageViewIcon = new ImageView(mContext);
            FrameLayout frameLayoutIcon = new FrameLayout(mContext);
            frameLayoutIcon.setBackgroundResource(R.drawable.bg_play_gift_avatar);
            FrameLayout.LayoutParams layoutP = new FrameLayout.LayoutParams(DisplayUtils.dip2px(mContext, 34), DisplayUtils.dip2px(mContext, 34));
            frameLayoutIcon.setLayoutParams(layoutP);

            FrameLayout.LayoutParams layoutPIcon = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutPIcon.gravity = Gravity.CENTER;
            imageViewIcon.setLayoutParams(layoutPIcon);

            // 昵称
            TextView textView = new TextView(mContext);
            textView.setBackgroundResource(R.drawable.bg_play_gift_name);
            textView.setPadding(DisplayUtils.dip2px(mContext, 10), DisplayUtils.dip2px(mContext, 2), DisplayUtils.dip2px(mContext, 6), DisplayUtils.dip2px(mContext, 2));
            FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams1.gravity = Gravity.CENTER_VERTICAL;
            // The 28dp left margin starts the pill under the avatar; the avatar is added after the
            // text, so it draws on top of the pill's left end.
            layoutParams1.setMargins(DisplayUtils.dip2px(mContext, 28), 0, 0, 0);
            textView.setLayoutParams(layoutParams1);
            textView.setText(gift.nickname + " " + mContext.getResources().getString(R.string.send_already));
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.color_ffed00));

            frameLayoutIcon.addView(imageViewIcon);
            ((FrameLayout) userInfoLayout).addView(textView);
            ((FrameLayout) userInfoLayout).addView(frameLayoutIcon);

            // Without a user the avatar stays empty, and only its background shows.
            if (gift.user != null) {
                Glide.with(mContext).load(gift.user.face)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()).override(DisplayUtils.dip2px(mContext, 32), DisplayUtils.dip2px(mContext, 32)).placeholder(R.drawable.default_ovaled))
                        .into(imageViewIcon);
            }
        }
        if (userInfoLayout != null) {
            parentView.addView(userInfoLayout);
        }
        final View ffinalUserinfoLayout = userInfoLayout;
        // The cleanup is posted to the handler so it runs on the handler's thread, whatever thread
        // reports completion.
        videoGiftView.setOnCompletionListener(new GiftView.OnCompletionListener() {
            @Override
            public void onComplete(final GiftView vgv) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (playAnimGift != null)
                            playAnimGift.running = false;
                        handler.removeCallbacks(playAnimGift);
                        // The view may sit in either root, so it is removed from both;
                        // ViewGroup.removeView ignores a view that is not its child.
                        mRootView.removeView(vgv);
                        if (ffinalUserinfoLayout != null) {
                            mRootView.removeView(ffinalUserinfoLayout);
                        }
                        if (mBigRootView != null) {
                            mBigRootView.removeView(vgv);
                            if (ffinalUserinfoLayout != null) {
                                mBigRootView.removeView(ffinalUserinfoLayout);
                            }
                        }
                        // Never null here, because this path is only reached through the queue
                        // runnable; clearing it lets the next gift start.
                        simpleAnimGiftQueueRun.running = false;
                        if (animateGiftListener != null)
                            animateGiftListener.onAnimateEnd();
                    }
                });
            }
        });
        // Path "gid_v/gid" under the video gift folder, for example "12_v/12" for gid 12.
        resourcePath = gift.gid + "_v/" + gift.gid;
        File file = new File(CommonUtil.getVideoGiftResDir(),
                resourcePath);
        // The alpha layout from the gift's metadata is given before the URL and start.
        videoGiftView.setAlphaPosition(gift.getAlphaInfo());
        ULog.d("GiftAlpha", gift.name + "; " + gift.alpha_pos + "; " + gift.getAlphaInfo().toString());
        videoGiftView.setUrl(file.getPath());
        videoGiftView.start();
        this.videoGiftView = videoGiftView;
    }

    /**
     * 播放单个礼物
     */
    private void animSimpleGiftStartPlay(final Gift gift) {
        // Video gifts go to GiftView; every other gift reaching here renders through the FaceU
        // surface.
        if (gift != null && gift.isVideoGift()) {
            videoAnimStartPlay(gift);
        } else {
            String gid = gift.gid + "_b";

            // Set before the context check so that surfaceCreated and destroy always work on this
            // gift's filter.
            playingGiftFilename = gid + "/" + gift.gid;
            // After destroy, the loop and the busy flag are cleared so nothing stays marked as
            // playing; no listener is called.
            if (mContext == null) {
                if (playAnimGift != null) {
                    playAnimGift.running = false;
                    handler.removeCallbacks(playAnimGift);
                }
                if (simpleAnimGiftQueueRun != null)
                    simpleAnimGiftQueueRun.running = false;
                return;
            }
            final SurfaceView surfaceView = new SurfaceView(mContext);
            ViewGroup parentView = mRootView;

            DisplayMetrics metric = new DisplayMetrics();
            if (Build.VERSION.SDK_INT > 16) {
                mContext.getWindowManager().getDefaultDisplay().getRealMetrics(metric);
            } else {
                mContext.getWindowManager().getDefaultDisplay().getMetrics(metric);
            }
            int width = UIUtil.getInstance().getmScreenWidth();
            int iWidth_Unit = 9;
            int iHeight_Unit = 16;
            int height = width * iHeight_Unit / iWidth_Unit;

            // Putting the surface above the window with an RGBA_8888 format and a transparent
            // background lets the animation's transparent pixels show the content below.
            surfaceView.setZOrderOnTop(true);
            surfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
            surfaceView.setBackgroundColor(Color.argb(0, 0, 0, 0));
            FrameLayout.LayoutParams layoutParams = null;
            if (!TextUtils.isEmpty(gift.location) && "video".equals(gift.location)) {
                layoutParams = new FrameLayout.LayoutParams(width, height);
                layoutParams.gravity = Gravity.BOTTOM;// 动画置底展示
            } else {
                layoutParams = new FrameLayout.LayoutParams(width, metric.heightPixels);
                // isVideoGift() is false in this branch, so only API level above 28 moves a
                // full-screen surface into the big root.
                if (mBigRootView != null && (gift.isVideoGift() || Build.VERSION.SDK_INT > 28))
                    parentView = mBigRootView;
            }
            surfaceView.setLayoutParams(layoutParams);

            parentView.addView(surfaceView);
            View userInfoLayout = null;
            if (mType == PLAYER_SQUARE && !TextUtils.isEmpty(gift.nickname)) {

                //添加用户
                userInfoLayout = new FrameLayout(mContext);
                userInfoLayout.setPadding(DisplayUtils.dip2px(mContext, 1), DisplayUtils.dip2px(mContext, 2), DisplayUtils.dip2px(mContext, 4), DisplayUtils.dip2px(mContext, 2));
                FrameLayout.LayoutParams layoutHP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutHP.gravity = Gravity.CENTER_HORIZONTAL;
                layoutHP.topMargin = DisplayUtils.dip2px(mContext, 80);
                userInfoLayout.setLayoutParams(layoutHP);
                // 头像
                ImageView imageViewIcon = new ImageView(mContext);
                FrameLayout frameLayoutIcon = new FrameLayout(mContext);
                frameLayoutIcon.setBackgroundResource(R.drawable.bg_play_gift_avatar);
                FrameLayout.LayoutParams layoutP = new FrameLayout.LayoutParams(DisplayUtils.dip2px(mContext, 34), DisplayUtils.dip2px(mContext, 34));
                frameLayoutIcon.setLayoutParams(layoutP);

                FrameLayout.LayoutParams layoutPIcon = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutPIcon.gravity = Gravity.CENTER;
                imageViewIcon.setLayoutParams(layoutPIcon);

                // 昵称
                TextView textView = new TextView(mContext);
                textView.setBackgroundResource(R.drawable.bg_play_gift_name);
                textView.setPadding(DisplayUtils.dip2px(mContext, 10), DisplayUtils.dip2px(mContext, 2), DisplayUtils.dip2px(mContext, 6), DisplayUtils.dip2px(mContext, 2));
                FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams1.gravity = Gravity.CENTER_VERTICAL;
                layoutParams1.setMargins(DisplayUtils.dip2px(mContext, 28), 0, 0, 0);
                textView.setLayoutParams(layoutParams1);
                textView.setText(gift.nickname + " " + mContext.getResources().getString(R.string.send_already));
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.color_ffed00));

                frameLayoutIcon.addView(imageViewIcon);
                ((FrameLayout) userInfoLayout).addView(textView);
                ((FrameLayout) userInfoLayout).addView(frameLayoutIcon);

                if (gift.user != null) {
                    Glide.with(mContext).load(gift.user.face)
                            .apply(RequestOptions.bitmapTransform(new CircleCrop()).override(DisplayUtils.dip2px(mContext, 32), DisplayUtils.dip2px(mContext, 32)).placeholder(R.drawable.default_ovaled))
                            .into(imageViewIcon);
                }
            }
            if (userInfoLayout != null) {
                parentView.addView(userInfoLayout);
            }
            final View ffinalUserinfoLayout = userInfoLayout;

            // Hiding the surface does not stop the frame loop, so the gift still runs and finishes
            // normally.
            surfaceView.setVisibility(show_anim ? View.VISIBLE : View.GONE);
            // Registers this instance as the singleton's SurfaceListener, so surface events reach
            // whichever instance started the latest gift.
            FaceHelperGiftImpl2.getInstance().listener = this;
            FaceHelperGiftImpl2.getInstance().setSurfaceView(surfaceView);
            // The finish callback is moved to the UI thread and cleans up like the video path: it
            // removes the surface and badge from both roots, stops the loop, frees the queue and
            // calls onAnimateEnd.
            FaceHelperGiftImpl2.getInstance().setListener(hasError -> mContext.runOnUiThread(() -> {
                if (playAnimGift != null)
                    playAnimGift.running = false;
                handler.removeCallbacks(playAnimGift);
                mRootView.removeView(surfaceView);
                if (ffinalUserinfoLayout != null) {
                    mRootView.removeView(ffinalUserinfoLayout);
                }
                if (mBigRootView != null) {
                    mBigRootView.removeView(surfaceView);
                    if (ffinalUserinfoLayout != null) {
                        mBigRootView.removeView(ffinalUserinfoLayout);
                    }
                }
                simpleAnimGiftQueueRun.running = false;
                if (animateGiftListener != null)
                    animateGiftListener.onAnimateEnd();

                // On an error the downloaded resource is deleted, so the next playGiftAnim for
                // this gift downloads it again.
                if (hasError) {
                    //礼物资源错误，移除礼物，避免再次使用
                    Toaster.showShortToast("礼物资源错误");
                    GiftDownLoadUtils.getInstance(mContext).deleteDownloaded(gift.getResourcesGift());
                }
            }));

            // One ticker is reused across gifts; its first tick comes after duration ms, and it
            // keeps reposting itself until its callbacks are removed.
            if (playAnimGift == null)
                playAnimGift = new PlayAnimGift();
            handler.postDelayed(playAnimGift, duration);
        }
    }

    /**
     * 播放纸屑动画礼物（类似下雪花等礼物，穿透）
     */
    public void playGiftAnim(Gift gift, Bitmap bitmap, String username) {
        // Returns at once after destroy, with no flakes and no listener call.
        if (mContext == null) return;

        // The flake view is created once and reused until the removal timer clears it; software
        // layering is set on API 11 and above.
        if (flakeView == null) {
            flakeView = new FlakeView2(mContext);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                flakeView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            mRootView.addView(flakeView);
        }
        // Overwrites the gift's fields: four seconds of play and a 150x160 px footprint, which the
        // clamping below uses.
        gift.playtime = 4; //限制礼物动画4s后销毁.
        gift.width = 150;
        gift.height = 160;
        int xRange, yRange;
        if (flakeView == null)
            return;

        // A precious gift shows one flake on the second layer over black at alpha 150 of 255.
        if (gift.ifprecious == 1) {// 珍品礼物
            xRange = mRootView.getWidth();
            playAnimWidth = xRange;
            yRange = mRootView.getHeight();
            playAnimHeight = yRange;
            flakeView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.black));
            flakeView.getBackground().mutate().setAlpha(150);
            // With a 1080x1920 root, y = 1920 - 160 - 480 = 1280, so flakey lies in [0, 1280) and
            // flakex is capped at 1080 - 150 = 930.
            int y = yRange - gift.height - mRootView.getHeight() / 4;
            if (xRange <= 0) {
                xRange = playAnimWidth;
            }
            // On a root too short for that band, the full height is used instead.
            if (y <= 0)
                y = yRange;
            // Random.nextInt throws on a bound of zero or below, so a root that is not laid out
            // yet uses a bound of 1.
            int flakex = new Random().nextInt(xRange > 0 ? xRange : 1);
            int flakey = new Random().nextInt(y > 0 ? y : 1);
            if (flakex > playAnimWidth - gift.width) {
                flakex = playAnimWidth - gift.width;
            }
            flakeView.addToSecondLayerFlake(Flake.createFlake(flakex, flakey, gift, bitmap, username + "赠送", gift.playtime));
        } else {
            xRange = mRootView.getWidth();
            playAnimWidth = xRange;
            yRange = mRootView.getHeight();
            playAnimHeight = yRange;
            int x = xRange;
            int y = yRange * 3 / 4;

            // 添加一定条数的纸屑
            int flakecount = 1;
            // A count that fails to parse leaves one flake, a count above 200 is capped at 200,
            // and a count of zero or below adds none.
            try {
                flakecount = Integer.valueOf(gift.count);
            } catch (Exception e) {
            }
            if (flakecount > 200)
                flakecount = 200;
            ULog.d(TAG, "start xRange：" + x);
            for (int i = 0; i < flakecount; i++) {
                int flakex = new Random().nextInt(x > 0 ? x : 1);
                // With a 1080x1920 root, flakey starts in [480, 1920) and is clamped to at most
                // 1280, so flakes stay in the band between a quarter down and the lower edge minus
                // the footprint.
                int flakey = new Random().nextInt(y > 0 ? y : 1) + mRootView.getHeight() / 4;
                ULog.d(TAG, "x：" + x + "  playAnimWidth：" + gift.width + "   diffvalue:" + (playAnimWidth - gift.width));
                if (flakex > playAnimWidth - gift.width) {
                    flakex = playAnimWidth - gift.width;
                }
                if (flakey > yRange - gift.height - mRootView.getHeight() / 4) {
                    flakey = yRange - gift.height - mRootView.getHeight() / 4;
                }

                flakeView.addFlake(Flake.createFlake(flakex, flakey, gift, bitmap, username + "赠送", gift.playtime));
            }
        }
        // After playtime * 1000 = 4000 ms the view is removed and the field cleared, so the next
        // flake gift builds a fresh view.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRootView.removeView(flakeView);
                flakeView = null;
                if (animateGiftListener != null)
                    animateGiftListener.onAnimateEnd();
            }
        }, gift.playtime * 1000);
    }


    /**
     * Frame ticker: processData runs through FaceHelper.runAsyncJob only while a surface exists,
     * and the ticker reposts itself every duration ms either way.
     */
    class PlayAnimGift implements Runnable {
        public boolean running = false;

        @Override
        public void run() {
            // Set only on the first tick, so isPlayingGiftAnim stays false for the first duration
            // ms after a gift starts.
            running = true;
            if (hasSurface){
                FaceHelper.runAsyncJob(() -> FaceHelperGiftImpl2.getInstance().processData());
            }
            handler.postDelayed(this, duration);
        }
    }

    /**
     * Carries the one gift that showBigAnimGift accepted; run() starts it on the handler's thread.
     */
    private class SimpleAnimGiftQueueRun implements Runnable {
        public boolean running = false;
        public Gift gift;

        @Override
        public void run() {
            running = true;
            animSimpleGiftStartPlay(gift);
        }
    }

    /**
     * Reflects only the FaceU frame loop, because video and flake gifts never set this flag.
     */
    public boolean isPlayingGiftAnim() {
        if (playAnimGift != null)
            return playAnimGift.running;
        return false;
    }

    public void setType(int type) {
        this.mType = type;
    }

    /**
     * Only one listener is kept; a new one replaces the old, and null stops notifications.
     */
    public void setAnimateGiftListener(AnimateGiftListener animateGiftListener) {
        this.animateGiftListener = animateGiftListener;
    }

}
