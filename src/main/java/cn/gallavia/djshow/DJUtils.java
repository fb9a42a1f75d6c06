/*
 * Lays out and loads the first media item of a comment into an image or player view, plus a few
 * standalone helpers: click debouncing, image upload, file download with progress, and a
 * short-lived rid-to-local-path cache. Each sizing method sorts a picture into tall, wide or
 * ordinary by its width/height ratio and sets the view to a 160-unit box, either from a "WxH"
 * resolution string or from the loaded pixels. bindCommentRes and playCommentMedia are the entry
 * points that pick which sizing path to use. cacheRes stores a local file path for a rid, which
 * getGifCachPath reads back when a GIF is bound. The handler task clears that cache ten minutes
 * after the last cacheRes call. The static lastClickTime is shared by both isFastClick overloads.
 */
package cn.gallavia.djshow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.gallavia.blackbeauty.base.bean.Comment;
import cn.gallavia.blackbeauty.base.bean.ResInfo;
import cn.gallavia.blackbeauty.main.api.DynamicApi;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.create.UpLoadDynamicManager;
import cn.symetix.gallavia.dynamic.resp.BaseResp;
import cn.symetix.gallavia.dynamic.resp.RespBody;
import cn.symetix.gallavia.room.agora.ui.PlayerImageView;
import cn.symetix.gallavia.utils.DialogUtil;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.gallavia.douyin.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.huawei.android.hms.agent.common.ThreadUtil;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.dortevel.fastapi.API;
import org.dortevel.fastapi.model.Str;

public class DJUtils {
    public static final int REQUEST_CODE_OPEN_KEYBOARD = 0x3ea;

    /**
     * Default debounce window in milliseconds for isFastClick().
     */
    private static final long TIME_DELAY = 500;
    /**
     * Timestamp of the last click that was accepted. It is shared by both isFastClick overloads,
     * so a click accepted by one overload also starts the window for the other.
     */
    private static Long lastClickTime = 0L;
    public final static String TAG = "_aaa";

    private static WeakReference<View> last_view;

    /**
     * Maps a resource id to a weakly held local file path. When an entry is missing or its path
     * has been cleared, getGifCachPath falls back to the remote url.
     */
    private static Map<Integer, WeakReference<String>> cache_upload_res = new HashMap<>();

    /**
     * 10 * 60 * 1000 = 600000 ms, the delay after which clear_cache_task empties the path cache.
     */
    public static final long clear_gif_timeout = 10 * 60 * 1000;

    /**
     * Runs on the application handler and drops every cached path at once. cacheRes reschedules it
     * on each call, so the cache lives ten minutes past the most recent entry.
     */
    private static Runnable clear_cache_task = new Runnable() {
        @Override
        public void run() {
            // Removes any other pending copy of this task before clearing, so no second clear
            // fires later.
            KShareApplication.getInstance().getHandler().removeCallbacks(this);
            cache_upload_res.clear();
        }
    };

    /**
     *
     * 加载指定url图片，后对图片做缩放处理
     *
     * @param url           图片url
     * @param resIcon       控件
     * @param longPicTag    控件
     */
    private static void loadPicWithResize(String url, final ImageView resIcon, final ImageView longPicTag) {
        // With no url or no view there is nothing to load or size, and the method returns
        // silently.
        if (TextUtils.isEmpty(url) || resIcon == null) {
            return;
        }

        // Loads the full bitmap first because its real width and height decide the view size.
        // Memory caching is skipped for this request.
        Glide.with(KShareApplication.getInstance())
                .asBitmap()
                .load(url)
                .apply(new RequestOptions().skipMemoryCache(true)
                        .centerCrop()
                        .placeholder(R.drawable.bb_icon_picture))
                .into(new ViewTarget<ImageView, Bitmap>(resIcon) {
                    @Override
                    public void getSize(SizeReadyCallback cb) {
                        // Bound to the view, so a later load into it cancels this one; the size
                        // stays the original, as the ratio below needs.
                        cb.onSizeReady(SIZE_ORIGINAL, SIZE_ORIGINAL);
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // Aspect ratio as width over height, for example 1600x900 gives about 1.78
                        // and 300x1000 gives 0.3.
                        float scale = resource.getWidth() * 1.0f / resource.getHeight();

                        // At or below one third, such as 0.3, the picture counts as tall. The
                        // long-picture tag is shown and the box is cropped.
                        boolean isLong = scale <= 1 / 3f;
                        final ViewGroup.LayoutParams layoutParams = resIcon.getLayoutParams();
                        if (isLong) {
                            layoutParams.height = DisplayUtils.dip2px(KShareApplication.getInstance(), 160);
                            // A tall picture gets a fixed 9:16 box: height is the pixel value of
                            // 160 and width is height * 9 / 16.
                            layoutParams.width = (int) (layoutParams.height * 9 / 16f);

                            resIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);

                            if (longPicTag != null) {
                                longPicTag.setVisibility(View.VISIBLE);
                                longPicTag.setImageResource(R.drawable.dj_res_long_tag);
                            }

                        } else if (scale > 1) {
                            // A wide picture (ratio above 1) keeps the width fixed and derives the
                            // height. With a 320 px width and a ratio of 1.78, height becomes
                            // about 179.
                            layoutParams.width = DisplayUtils.dip2px(KShareApplication.getInstance(), 160);
                            layoutParams.height = (int) (layoutParams.width / scale);

                            resIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);

                            if (longPicTag != null)
                                longPicTag.setVisibility(View.GONE);
                        } else {
                            // Ratios from just above one third up to 1 keep the height fixed and
                            // scale the width. A 600x800 picture (0.75) with a 320 px height gets
                            // a 240 px width.
                            layoutParams.height = DisplayUtils.dip2px(KShareApplication.getInstance(), 160);
                            layoutParams.width = (int) (layoutParams.height * scale);

                            resIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);

                            if (longPicTag != null)
                                longPicTag.setVisibility(View.GONE);
                        }

                        // The layout params are applied before the bitmap is set, so the view is
                        // resized in the same pass that shows the picture.
                        resIcon.setLayoutParams(layoutParams);
                        resIcon.setImageBitmap(resource);
                    }
                });
    }

    /**
     * 根据解析度，对图片做缩放处理
     *
     * @param url           图片url
     * @param resIconBase   控件
     * @param longPicTag    控件
     * @param resolution    分辨率
     */
    private static void loadPicWithResize(String url, final View resIconBase, final ImageView longPicTag, String resolution) {
        // The target may be a plain ImageView or a PlayerImageView. For a PlayerImageView, the
        // sizing applies to the outer view while the bitmap goes into its inner ImageView.
        ImageView resIcon = null;
        if (resIconBase != null && resIconBase instanceof ImageView)
            resIcon = (ImageView) resIconBase;

        // If neither type matches there is no ImageView to draw into, so the method returns before
        // touching the layout.
        if (resIcon == null && resIconBase instanceof PlayerImageView)
            resIcon = ((PlayerImageView) resIconBase).getImageView();

        if (resIcon == null)
            return;

        // Without a usable resolution string, the method falls back to the variant that measures
        // the downloaded bitmap.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(resolution) || resIconBase == null) {
            loadPicWithResize(url, resIcon, longPicTag);
            return;
        }

        // Expects "WxH", such as "720x1280" → ["720", "1280"]. A string with no 'x' yields one
        // element and takes the fallback path.
        String resolutionStr[] = resolution.split("x");
        if (resolutionStr == null || resolutionStr.length < 2) {
            loadPicWithResize(url, resIcon, longPicTag);
            return;
        }

        // Both parts must be integers. A value like "abcx12" throws NumberFormatException, and
        // nothing in this method catches it.
        int w = Integer.parseInt(resolutionStr[0]);
        int h = Integer.parseInt(resolutionStr[1]);
        // Float division, so a height of 0 gives Infinity. That takes the wide branch with a
        // computed height of 0.
        float scale = 1.0f * w / h;

        boolean isLong = scale <= 1 / 3f;
        // Sizing here comes from the declared resolution, not the image, so the box is set before
        // any network load.
        ViewGroup.LayoutParams layoutParams = resIconBase.getLayoutParams();
        if (isLong) {
            layoutParams.height = DisplayUtils.dip2px(KShareApplication.getInstance(), 160);
            layoutParams.width = (int) (layoutParams.height * 9 / 16f);

            if (resIcon != null)
                resIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);

            if (longPicTag != null) {
                longPicTag.setVisibility(View.VISIBLE);
                longPicTag.setImageResource(R.drawable.dj_res_long_tag);
            }
        } else if (scale > 1) {
            layoutParams.width = DisplayUtils.dip2px(KShareApplication.getInstance(), 160);
            layoutParams.height = (int) (layoutParams.width / scale);

            if (resIcon != null)
                resIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Unlike the bitmap-measuring variant, non-tall pictures hide the tag with INVISIBLE,
            // which keeps its layout space.
            if (longPicTag != null)
                longPicTag.setVisibility(View.INVISIBLE);
        } else {
            layoutParams.height = DisplayUtils.dip2px(KShareApplication.getInstance(), 160);
            layoutParams.width = (int) (layoutParams.height * scale);

            if (resIcon != null)
                resIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);

            if (longPicTag != null)
                longPicTag.setVisibility(View.INVISIBLE);
        }

        // The params are set on the outer view, which is the player wrapper when one was passed
        // in.
        resIconBase.setLayoutParams(layoutParams);

        if (resIcon != null) {
            final ImageView target = resIcon;

            // This load uses Glide's default memory caching, because sizing does not depend on the
            // decoded bitmap here.
            Glide.with(KShareApplication.getInstance())
                    .asBitmap()
                    .load(url)
                    .apply(new RequestOptions()
                            .centerCrop()
                            .placeholder(R.drawable.bb_icon_picture))
                    .into(target);
        }
    }

    /**
     * Measures an animated GIF from its first frame and resizes the view. It only sets layout
     * params and tag state; the drawable itself is loaded elsewhere, by bindCommentRes.
     */
    private static void loadGifWithResize(String url, final View resIconBase, final ImageView longPicTag) {
        if (TextUtils.isEmpty(url) || resIconBase == null) {
            return;
        }

        ImageView resIcon = null;
        if (resIconBase instanceof ImageView)
            resIcon = (ImageView) resIconBase;
        else if (resIconBase instanceof PlayerImageView)
            resIcon = ((PlayerImageView) resIconBase).getImageView();

        final ImageView target = resIcon;

        // SimpleTarget is not bound to the view, so this request is not cancelled when another
        // load is started into the same view.
        Glide.with(KShareApplication.getInstance())
                .asGif()
                .load(url)
                .apply(new RequestOptions().skipMemoryCache(true))
                .into(new SimpleTarget<GifDrawable>() {
                    @Override
                    public void onResourceReady(GifDrawable resource, Transition<? super GifDrawable> transition) {
                        // Ratio taken from the first frame's pixel size, for example 480x270 gives
                        // about 1.78.
                        float scale = resource.getFirstFrame().getWidth() * 1.0f / resource.getFirstFrame().getHeight();

                        boolean isLong = scale <= 1 / 3f;
                        // The cast requires the view's layout params to be
                        // RelativeLayout.LayoutParams, that is, the view must sit in a
                        // RelativeLayout. Other params types throw ClassCastException.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) target.getLayoutParams();
                        if (isLong) {
                            layoutParams.height = DisplayUtils.dip2px(KShareApplication.getInstance(), 160);
                            layoutParams.width = (int) (layoutParams.height * 9 / 16f);

                            if (target != null)
                                target.setScaleType(ImageView.ScaleType.CENTER_CROP);

                            if (longPicTag != null)
                                longPicTag.setVisibility(View.VISIBLE);

                            if (longPicTag != null)
                                longPicTag.setImageResource(R.drawable.dj_res_long_tag);

                        } else if (scale > 1) {
                            // Non-tall GIFs use FIT_CENTER so the whole frame stays visible, and
                            // they show the GIF tag instead of the long tag.
                            layoutParams.width = DisplayUtils.dip2px(KShareApplication.getInstance(), 160);
                            layoutParams.height = (int) (layoutParams.width / scale);

                            if (target != null)
                                target.setScaleType(ImageView.ScaleType.FIT_CENTER);

                            if (longPicTag != null)
                                longPicTag.setVisibility(View.VISIBLE);

                            if (longPicTag != null)
                                longPicTag.setImageResource(R.drawable.dj_res_gif_big_tag);
                        } else {
                            layoutParams.height = DisplayUtils.dip2px(KShareApplication.getInstance(), 160);
                            layoutParams.width = (int) (layoutParams.height * scale);

                            if (target != null)
                                target.setScaleType(ImageView.ScaleType.FIT_CENTER);

                            if (longPicTag != null)
                                longPicTag.setVisibility(View.VISIBLE);

                            if (longPicTag != null)
                                longPicTag.setImageResource(R.drawable.dj_res_gif_big_tag);
                        }

                        // Layout params are applied to resIconBase. The resolution-based variant
                        // passes the inner ImageView here, so in that case it is the same view as
                        // target.
                        resIconBase.setLayoutParams(layoutParams);
                    }
                });
    }

    /**
     * Sizes a GIF view from a "WxH" string without downloading. If the string is unusable, it
     * delegates to the measuring variant with the inner ImageView.
     */
    private static void loadGifWithResize(String url, final View resIconBase, final ImageView longPicTag, String resolution) {
        if (TextUtils.isEmpty(url) || resIconBase == null)
            return;

        ImageView resIcon = null;
        if (resIconBase instanceof ImageView)
            resIcon = (ImageView) resIconBase;
        else if (resIconBase instanceof PlayerImageView)
            resIcon = ((PlayerImageView) resIconBase).getImageView();

        // The fallback passes resIcon, not resIconBase, so for a player wrapper it is the inner
        // ImageView that gets resized.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(resolution) || resIcon == null) {
            loadGifWithResize(url, resIcon, longPicTag);
            return;
        }

        String resolutionStr[] = resolution.split("x");
        if (resolutionStr == null || resolutionStr.length < 2) {
            loadGifWithResize(url, resIcon, longPicTag);
            return;
        }

        // Same parsing rules as the picture variant: non-integer parts throw
        // NumberFormatException.
        int w = Integer.parseInt(resolutionStr[0]);
        int h = Integer.parseInt(resolutionStr[1]);
        float scale = 1.0f * w / h;

        boolean isLong = scale <= 1 / 3f;
        // Tall GIFs get the 9:16 box and the long tag. All other ratios get the GIF tag and
        // FIT_CENTER.
        ViewGroup.LayoutParams layoutParams = (ViewGroup.LayoutParams) resIconBase.getLayoutParams();
        if (isLong) {
            layoutParams.height = DisplayUtils.dip2px(KShareApplication.getInstance(), 160);
            layoutParams.width = (int) (layoutParams.height * 9 / 16f);

            resIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);

            if (longPicTag != null)
                longPicTag.setVisibility(View.VISIBLE);

            if (longPicTag != null)
                longPicTag.setImageResource(R.drawable.dj_res_long_tag);

        } else if (scale > 1) {
            layoutParams.width = DisplayUtils.dip2px(KShareApplication.getInstance(), 160);
            layoutParams.height = (int) (layoutParams.width / scale);

            resIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);

            if (longPicTag != null)
                longPicTag.setVisibility(View.VISIBLE);

            if (longPicTag != null)
                longPicTag.setImageResource(R.drawable.dj_res_gif_big_tag);
        } else {
            layoutParams.height = DisplayUtils.dip2px(KShareApplication.getInstance(), 160);
            layoutParams.width = (int) (layoutParams.height * scale);

            resIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);

            if (longPicTag != null)
                longPicTag.setVisibility(View.VISIBLE);

            if (longPicTag != null)
                longPicTag.setImageResource(R.drawable.dj_res_gif_big_tag);
        }

        // As in the other variant, no image is loaded here; the caller loads the drawable after
        // this returns.
        resIconBase.setLayoutParams(layoutParams);
    }

    /**
     * Returns true when called within TIME_DELAY of the last accepted click. A rejected call does
     * not move the timestamp.
     */
    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        // With an accepted click at t=1000, a call at 1300 returns true, and a call at 1600
        // returns false and records 1600.
        if (currentTime - lastClickTime < TIME_DELAY) {
            return true;
        }
        // Only accepted clicks update the timestamp, so steady rapid tapping is accepted about
        // once per window.
        lastClickTime = currentTime;
        return false;
    }

    /**
     * Same rule with a caller-chosen window, and it uses the same shared timestamp as the default
     * overload.
     */
    public static boolean isFastClick(long timeout) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < timeout) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * Shows the first media item of a comment in resIconBase. It toggles the video marker and the
     * long/GIF tag, and picks the sizing path by the type string.
     */
    public static void bindCommentRes(Comment comment, View resIconBase, ImageView resIconVideoUrl, ImageView longResIconVideoUrl) {
        if (resIconBase == null)
            return;

        ImageView resIcon = null;
        if (resIconBase != null && resIconBase instanceof ImageView)
            resIcon = (ImageView) resIconBase;

        if (resIcon == null && resIconBase instanceof PlayerImageView)
            resIcon = ((PlayerImageView) resIconBase).getImageView();

        // A comment with no media hides the image, the video marker and the tag, so a reused row
        // shows nothing stale.
        if (comment == null || comment.getMedia_content() == null || comment.getMedia_content().isEmpty()) {
            if (resIcon != null)
                resIcon.setVisibility(View.GONE);

            if (resIconVideoUrl != null)
                resIconVideoUrl.setVisibility(View.GONE);

            if (longResIconVideoUrl != null)
                longResIconVideoUrl.setVisibility(View.GONE);
            return;
        }

        // The tag is hidden first. The sizing methods then show it again when the ratio or GIF
        // type calls for it.
        if (longResIconVideoUrl != null)
            longResIconVideoUrl.setVisibility(View.GONE);

        // Only the first entry of the media list is shown; later entries are not read here.
        ResInfo resInfo = comment.getMedia_content().get(0);

        String type = resInfo.getType();

        final boolean isVideo = "video".equals(type);
        final boolean isPic = "image".equals(type);

        if (resIcon != null)
            resIcon.setVisibility(View.VISIBLE);

        if (resIconVideoUrl != null)
            resIconVideoUrl.setVisibility(isVideo ? View.VISIBLE : View.GONE);

        // Types "video" and "image" share the bitmap path. Any other type string, including null,
        // takes the GIF path.
        if (isVideo || isPic) {
            // Clears the previous bitmap so a recycled view does not briefly show the old picture
            // while the new one loads.
            resIcon.setImageBitmap(null);

            String url = resInfo.getUrl();
            // For video, the cover image url is shown instead of the stream url.
            if (isVideo) {
                url = resInfo.getCover();
            }

            loadPicWithResize(url, resIconBase, longResIconVideoUrl, resInfo.getResolution());
        } else {
            // The GIF branch never shows the video marker.
            if (resIconVideoUrl != null)
                resIconVideoUrl.setVisibility(View.GONE);

            // Sizing runs first from the declared resolution. The animated drawable is then loaded
            // into the inner ImageView.
            loadGifWithResize(resInfo.getUrl(), resIconBase, longResIconVideoUrl, resInfo.getResolution());

            // Uses the locally cached file when this rid was recently cached by cacheRes,
            // otherwise the remote url.
            String path = getGifCachPath(resInfo);

            GlideApp.with(KShareApplication.getInstance())
                    .asGif()
                    .placeholder(R.drawable.bb_icon_picture)
                    .load(path)
                    .into(resIcon);
        }
    }

    /**
     * Parses "WxH" into a (width, height) pair. Any empty, malformed or non-numeric input yields
     * (0, 0) instead of throwing.
     */
    public static Pair<Integer, Integer> getResolution(String resolution) {
        try {
            if (TextUtils.isEmpty(resolution))
                return new Pair<>(0, 0);

            // Splits at the first 'x'. "1920x1080" gives (1920, 1080), while "1x2x3" leaves "2x3"
            // as the height, which fails to parse and returns (0, 0).
            int index = resolution.indexOf('x');
            if (index < 0) {
                return new Pair<>(0, 0);
            }

            int width = Integer.valueOf(resolution.substring(0, index));
            int height = Integer.valueOf(resolution.substring(index + 1));

            return new Pair<>(width, height);
        } catch (Throwable t) {
        }

        return new Pair<>(0, 0);
    }

    /**
     * Plays a video comment inline in the player view, or falls back to a static binding for other
     * media types.
     */
    public static void playCommentMedia(final Comment comment, final PlayerImageView resIconBase) {
        if (resIconBase == null)
            return;

        if (comment == null|| comment.getMedia_content() == null || comment.getMedia_content().isEmpty()) {
            resIconBase.setVisibility(View.GONE);
            return;
        }

        resIconBase.setVisibility(View.VISIBLE);

        ResInfo resInfo = comment.getMedia_content().get(0);
        // For video, the view takes the raw resolution as its pixel size, with no 160-unit
        // scaling. A missing or bad resolution gives 0 by 0.
        if ("video".equals(resInfo.getType())) {
            Pair<Integer, Integer> wh = getResolution(resInfo.getResolution());

            ViewGroup.LayoutParams layoutParams = resIconBase.getLayoutParams();
            layoutParams.width = wh.first;
            layoutParams.height = wh.second;

            String url = resInfo.getUrl();

            // Playback and the click handler are set only when the url changes, so rebinding the
            // same comment does not restart the video.
            if (!TextUtils.equals(resIconBase.getURL(), url)) {
                resIconBase.playVideo(url);

                // Tapping pauses the inline player before opening the full-screen player for the
                // same comment.
                resIconBase.setOnClickListener((v) -> {
                    resIconBase.pause2();
                    VideoPlayActivity.open(resIconBase.getContext(), comment);
                });
            }
        } else {
            // Switches the view out of video mode and binds the picture or GIF. The old click
            // listener is removed so a tap no longer opens the video player.
            resIconBase.setVideo(false);
            bindCommentRes(comment, resIconBase, null, null);
            resIconBase.setOnClickListener(null);
        }
    }

    /**
     * Uploads a local image and reports the server resource id through result, or -1 on any
     * failure. GIFs go through UpLoadDynamicManager instead of the direct upload.
     */
    public static void uploadImage(final Activity context, final ResMetaInfo resMetaInfo, final CommonUtils.ResultCallback<Integer> result) {
        final String filePath = resMetaInfo.getPath();
        // An empty path reports -1 immediately, with no toast and no loading dialog.
        if (TextUtils.isEmpty(filePath)) {
            result.onResult(-1);
            return;
        }

        final File file = new File(filePath);
        // A missing file shows a toast and reports -1 before any dialog is shown.
        if (!file.exists()) {
            Toaster.showShort(KShareApplication.getInstance(), "服务异常");
            result.onResult(-1);
            return;
        }

        final Account acc = Session.getCurrentAccount();

        // The loading dialog shown here is hidden in onNext and onError of the direct upload.
        DialogUtil.showLoadingDialog(context);

        // Task id is "<uid>_<md5>_<millis>", so two uploads of the same file by the same user
        // still get distinct ids.
        final String taskId = "" + acc.uid + "_" + resMetaInfo.getMd5() + "_" + System.currentTimeMillis();
        resMetaInfo.setTaskid(taskId);

        // A null format is treated as empty, and the format is compared lowercased and trimmed, so
        // " JPG " matches "jpg".
        String _format = resMetaInfo.getFormat() == null ? "" : resMetaInfo.getFormat();
        String format = _format.toLowerCase().trim();
        // For GIFs, the upload request and the result reporting are handed to UpLoadDynamicManager
        // with the same callback.
        if ("gif".equals(format)) {
            UpLoadDynamicManager.getInstance().queryResUploadInfo(resMetaInfo, acc, 0, result);
        } else if ("png".equals(format) || "jpg".equals(format) || "jpeg".equals(format)) {
            // PNG and JPEG files are posted directly as multipart form data.
            String fileUrl = UrlConfig.urlForApiKey(APIKey.APIKEY_UPLOAD_IMAGE_UPLOAD);

            // The file name is URL-encoded before it goes into the "img_path" form part.
            MultipartBody.Part part = MultipartBody.Part.createFormData("img_path", URLEncoder.encode(file.getName()),
                    RequestBody.create(MediaType.parse("multipart/form-data"), file));

            // The request runs on the io scheduler and its callbacks are delivered on the main
            // thread, which is needed for the dialog and toast calls.
            API.get(context, DynamicApi.class)
                    .uploadPicRes2(fileUrl, acc.uid, resMetaInfo.getMd5(), resMetaInfo.getSize(), resMetaInfo.getTime(), taskId, RequestBody.create(MediaType.parse("text/plain"), acc.mToken), part)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Str>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Str str) {
                            DialogUtil.hideLoadingDialog();

                            // An empty or missing response body is reported as a server error with
                            // -1.
                            if (str == null || TextUtils.isEmpty(str.toString())) {
                                Toaster.showShort(KShareApplication.getInstance(), "服务器返回异常");

                                if (result != null)
                                    result.onResult(-1);

                                return;
                            }

                            // The body is parsed twice: first as BaseResp for the success flag,
                            // then as ResUpload for the resource id.
                            if (new Gson().fromJson(str.toString(), BaseResp.class).isSuccess()) {
                                RespBody.ResUpload resUpload = new Gson().fromJson(str.toString(), RespBody.ResUpload.class);

                                // A successful response without a result object falls through to
                                // the error toast and -1 below.
                                RespBody.ResUpload.Result resResult = resUpload.getResult();
                                if (resResult != null) {
                                    if (result != null)
                                        result.onResult(resResult.getRid());

                                    return;
                                }
                            }

                            // Reached when the success flag is false or the result is missing.
                            Toaster.showShort(KShareApplication.getInstance(), "服务器返回异常");

                            if (result != null)
                                result.onResult(-1);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Network and parse errors close the dialog and report -1, but show no
                            // toast.
                            DialogUtil.hideLoadingDialog();

                            if (result != null)
                                result.onResult(-1);
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else {
            // Any format other than gif, png, jpg or jpeg is rejected with a toast and -1.
            Toaster.showShort(KShareApplication.getInstance(), R.string.parse_source_error);
            if (result != null)
                result.onResult(-1);
        }
    }

    /**
     * Downloads url into localFile on a background thread. Start, progress, success and failure
     * are reported to the listener on the application handler's thread.
     */
    public static void downloadFileWithProgress(final String url,
                                                final File localFile,
                                                final OnFileDownloadProgressListener listener) {
        // All network and file IO runs on this worker; only the listener calls are posted back.
        ThreadUtil.INST.excute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConnection = null;
                InputStream inStream = null;
                OutputStream output = null;

                try {

                    byte[] buffer = new byte[8192];
                    URL _url = new URL(url);
                    urlConnection = (HttpURLConnection) _url.openConnection();
                    // Connect and read each time out after 6 seconds. A timeout throws and ends in
                    // onDownloadFail.
                    urlConnection.setConnectTimeout(6 * 1000);
                    urlConnection.setReadTimeout(6 * 1000);

                    urlConnection.connect();

                    inStream = urlConnection.getInputStream();
                    output = new FileOutputStream(localFile);

                    // When the server sends no length, the stream's available() is used as the
                    // total. If that is also unknown, total stays 0 and no percent updates are
                    // posted.
                    int total = urlConnection.getContentLength();
                    if (total <= 0) {
                        total = inStream.available();
                    }
                    // A negative value is clamped to 0, which turns off percent reporting.
                    if (total < 0) {
                        total = 0;
                    }

                    // Start and a 0 percent update are posted before the first byte is read.
                    if (listener != null) {
                        KShareApplication.getInstance().getHandler().post(() -> {
                            listener.onDownloadStart();
                            listener.onDownloadUpdate(0);
                        });
                    }

                    final int _total = total;
                    int count;
                    int sum = 0;
                    // Reading stops at the first read that returns 0 or less, which for end of
                    // stream is -1.
                    while ((count = inStream.read(buffer)) > 0) {
                        output.write(buffer, 0, count);
                        sum += count;

                        if (listener != null && total > 0) {
                            // Uses long math so large files do not overflow. For example, 4096 of
                            // 8192 bytes gives 50. The result is capped at 100 in case the
                            // declared length was smaller than the real data.
                            int percent = (int) (sum * 100L / _total);
                            percent = percent >= 100 ? 100 : percent;
                            final int fPercent = percent;

                            KShareApplication.getInstance().getHandler().post(() -> {
                                listener.onDownloadUpdate(fPercent);
                            });
                        }
                    }

                    // The file is closed before success is reported, so the listener sees a fully
                    // written file.
                    cn.symetix.gallavia.utils.CommonUtils.close(output);

                    if (listener != null) {
                        KShareApplication.getInstance().getHandler().post(() -> listener.onDownloadSuccess(localFile));
                    }

                    // Returning here skips the failure report below. The finally block still runs
                    // and closes the streams and connection.
                    return;
                } catch (Exception e) {
                } finally {
                    cn.symetix.gallavia.utils.CommonUtils.close(inStream);
                    cn.symetix.gallavia.utils.CommonUtils.close(output);

                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }

                // Reached only after an exception. Failure is reported with an empty message.
                if (listener != null) {
                    KShareApplication.getInstance().getHandler().post(() -> listener.onDownloadFail(""));
                }

            }
        });
    }

    /**
     * Records the local path of a resource id so getGifCachPath can prefer it, and restarts the
     * ten-minute timer that clears the cache.
     */
    public static void cacheRes(int rid, String localPath) {
        if (TextUtils.isEmpty(localPath))
            return;

        // An existing entry for the same rid is replaced.
        cache_upload_res.put(rid, new WeakReference<String>(localPath));

        // Removing the pending task before posting it again keeps only one clear scheduled, timed
        // from this call.
        KShareApplication.getInstance().getHandler().removeCallbacks(clear_cache_task);
        KShareApplication.getInstance().getHandler().postDelayed(clear_cache_task, clear_gif_timeout);
    }

    // Prefers the locally cached file of a just-uploaded gif, otherwise its remote url.
    private static String getGifCachPath(ResInfo resInfo) {
        if (resInfo == null)
            return null;

        int rid = resInfo.getRid();

        final String url = resInfo.getUrl();
        // A rid of 0 skips the cache lookup and uses the remote url.
        if (rid == 0)
            return url;

        // The entry can be missing, cleared by the timeout task, or have its weakly held path
        // already collected.
        WeakReference<String> weakPath = cache_upload_res.get(rid);
        String path = weakPath != null ? weakPath.get() : null;

        // Any of those cases falls back to the remote url.
        if (path == null) {
            return url;
        }

        ULog.d(TAG, "local path: " + path);

        return path;
    }
}
