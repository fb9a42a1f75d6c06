/*
 * Lets the user scrub through a video's thumbnails and pick a cover moment, then returns a short
 * animated WebP and a JPEG path to the caller. launch starts the screen for a result. onCreate
 * binds views and sets up the horizontal thumbnail strip, then initVideo reads size and duration
 * with MediaPlayer and starts a VideoFrameCache and InitImagesTask to fill the strip. Scrolling
 * maps the strip's offset to currentTime, and each stop runs a GetWebPTask whose start and end are
 * counted through the handler. Confirming waits for that count to reach zero before doFinish,
 * which for non-square video first runs GetCropWebPTask.
 */
package cn.symetix.gallavia.record.getvideoframe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.gallavia.ffmpeg.CropProgram;
import cn.gallavia.ffmpeg.FFMpegUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.utils.Constants;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频截帧页面
 */
public class GetVideoFrameActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = GetVideoFrameActivity.class.getSimpleName();
    /**
     * Message codes posted by the WebP tasks so the handler can count how many are in flight:
     * START raises the count and END lowers it.
     */
    private static final int MSG_ID_START = 110;
    private static final int MSG_ID_END = 111;
    /**
     * Request code used by launch, and also the result code set whenever the OK path delivers a
     * frame or a null result.
     */
    public static final int REQUEST_CODE = 308;
    /**
     * Extra key under which the chosen VideoFrame is put in the result Intent.
     */
    public static final String RESULT_DATA_KEY = "video_frame";
    private static final String INTENT_VIDEO_PATH = "video_path";
    @BindView(R.id.video_frame_preview)
    SimpleDraweeView framePreview;
    @BindView(R.id.small_video_frame_preview)
    ImageView smallFramePreview;
    @BindView(R.id.video_frames)
    RecyclerView videoFramesViews;
    @BindView(R.id.get_frame_loadding)
    ProgressBar getWebLoading;
    @BindView(R.id.video_currenttime)
    TextView curentTimeTx;
    @BindView(R.id.head_okTv)
    Button headOKText;
    @BindView(R.id.head_title)
    TextView headTitle;
    @BindView(R.id.drag_layout)
    FrameLayout dragFrameLayout;

    /**
     * Starts this screen for a result, so the caller should match REQUEST_CODE in onActivityResult
     * and read RESULT_DATA_KEY.
     */
    public static void launch(Activity activity, String videoPath) {
        Intent intent = new Intent(activity, GetVideoFrameActivity.class);
        intent.putExtra(INTENT_VIDEO_PATH, videoPath);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Seconds of video that one thumbnail in the strip stands for. The prepared callback resets it
     * to 16 for videos longer than 16 s, otherwise to 2.
     */
    int spliteSize = 5;
    private static final int SPLITE_SIZE = 5;
    private static final int TEST_VIDEO_MAX = 116;
    private String videoPath = null;
    /**
     * Video length in whole seconds. It holds the fallback value only until MediaPlayer reports
     * the duration.
     */
    private int totalTime = TEST_VIDEO_MAX;
    private int lastX;
    private int lastY;
    ProgressLoadingDialog progressDialog = null;
    VideoFrameCache videoFrameCache = null;
    VideoFramesAdapter videoFramesAdapter = null;
    private int videoWidth = 0;
    private int videoHeight = 0;
    boolean is_169 = false;
    /**
     * Number of WebP tasks started but not yet ended. It changes only inside the handler, in
     * response to START and END messages.
     */
    private int getWebpRunningCount = 0;
    /**
     * Set when OK is pressed while tasks are still running, so that the handler finishes the
     * screen once the last task ends.
     */
    private boolean hasCallExit = false;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_ID_START:
                    getWebpRunningCount++;
                    break;
                case MSG_ID_END:
                    getWebpRunningCount--;
                    // Exit waits until every pending task has reported END. The selected time is
                    // read at this moment, not when OK was pressed.
                    if (getWebpRunningCount <= 0 && hasCallExit) {
                        int time = (int) currentTime;
                        doFinish(time);
                    }
                    break;
            }
        }
    };
    /**
     * Dialog shown while the cropped WebP is produced. GetCropWebPTask dismisses it and clears the
     * field.
     */
    ProgressLoadingDialog finish_loading = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window is created with it.
        setTheme(ThemeUtils.getBlackThemeId());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_getvideoframe);
        ButterKnife.bind(this);
        findViewById(R.id.head_layout).setBackground(null);
        initViews();
        videoPath = getIntent().getStringExtra(INTENT_VIDEO_PATH);
        initVideo();
    }

    /**
     * Delivers the result and closes. The frame is returned only if the WebP file exists;
     * otherwise a null Intent is sent with the same result code.
     */
    private void doFinish(int time, String webpPath, String jpgPath) {
        Intent data = new Intent();
        if (new File(webpPath).exists()) {
            VideoFrame frame = new VideoFrame(time, webpPath, jpgPath);
            data.putExtra(RESULT_DATA_KEY, frame);
            setResult(REQUEST_CODE, data);
        } else {
            setResult(REQUEST_CODE, null);
        }
        finish();
    }

    /**
     * Picks the output paths for the given second. It returns them directly for square video, or
     * first crops to a square that is offset by how far the user dragged the preview.
     */
    private void doFinish(int time) {
        String webpPath = VideoFrameUtils.getWebpFilePath(videoPath, time);
        String jpgPath = VideoFrameUtils.getJpegFilePath(videoPath, time);

        if (isCrop()) {
            int width = videoWidth;
            int height = videoHeight;
            int length = 0;
            // 根据视频是横竖屏裁切尺寸
            if (width > height) {
                length = height;
            } else {
                length = width;
            }
            int x = (width - length) / 2;
            int y = (height - length) / 2;

            // 根据图片位置裁切偏移
            if (length == height) {
                int start = (int) this.framePreview.getX();
                x = x - (int) (((float) start / this.framePreview.getWidth()) * videoWidth);
            } else {
                int start = (int) this.framePreview.getY();
                y = y - (int) (((float) start / this.framePreview.getHeight()) * videoHeight);
            }
            CropProgram crop = new CropProgram(length, length, x, y);
            webpPath = VideoFrameUtils.getCropWebpFilePath(videoPath, time);

            // The crop runs off the main thread, and this dialog covers the screen until
            // GetCropWebPTask calls doFinish.
            finish_loading = new ProgressLoadingDialog(this, "");
            finish_loading.show();
            // 移动到下一个线程
            new GetCropWebPTask(time, webpPath, crop).execute();
        } else {
            // 宽高相等，不进行裁切
            doFinish(time, webpPath, jpgPath);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.head_okTv) {
            ULog.d(TAG, "ok: " + hasCallExit + "; count: " + getWebpRunningCount);
            // If a WebP is still being generated, exit is deferred; the handler calls doFinish
            // after the last task ends.
            if (getWebpRunningCount > 0) {
                hasCallExit = true;
            } else {
                doFinish((int) currentTime);
            }
        }
        else if( id == R.id.head_back_btn ) {
            // Back returns result code 0 with no data.
            setResult(0, null);
            finish();
        }
    }

    private void initViews() {
        curentTimeTx.setText(UIUtil.getInstance().toTime((int) currentTime * 1000));

        headOKText.setText(R.string.ok);
        headOKText.setTextColor(getResources().getColor(R.color.bb_accent));
        headOKText.setVisibility(View.VISIBLE);
        headOKText.setOnClickListener(this);
        headTitle.setText(R.string.set_cover);
        this.findViewById(R.id.head_back_btn).setOnClickListener(this);

        // The preview starts as a square the width of the screen; updateViews resizes it once the
        // video dimensions are known.
        int size = UIUtil.getInstance().getmScreenWidth();
        getWebLoading.setVisibility(View.GONE);
        LayoutParams layoutParams = framePreview.getLayoutParams();
        layoutParams.height = size;
        framePreview.setLayoutParams(layoutParams);

        final LinearLayoutManager manager = new LinearLayoutManager(GetVideoFrameActivity.this,
                LinearLayoutManager.HORIZONTAL, false);
        videoFramesViews.setLayoutManager(manager);
        videoFramesViews.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Horizontal scroll in pixels, accumulated since the listener was added. It is the
            // only input used to derive currentTime.
            private int totalScrollX = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        ULog.d(TAG, "recyclerview已经停止滚动");
                        // A WebP for the settled position is requested each time scrolling stops.
                        GetWebPTask task = new GetWebPTask(currentTime);
                        task.execute(new Void[]{});
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        ULog.d(TAG, "recyclerview正在被拖拽");
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        ULog.d(TAG, "recyclerview正在依靠惯性滚动");
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each thumbnail spans 80 dp of scroll, so maxX is the offset where the last full
                // segment ends.
                float distance = UIUtil.getInstance().dpTopx(80);
                totalScrollX += dx;
                // Maps the scroll offset to seconds. The full segments cover totalTime - ret
                // seconds over maxX pixels, and scroll past maxX covers the leftover ret seconds
                // per 80 dp. For example, with totalTime 40 and spliteSize 16, ret is 8 and maxX
                // is 2 segments, so halfway into the third segment gives 32 + 0.5 * 8 = 36 s.
                int ret = (totalTime % spliteSize);
                float maxX = ((totalTime - ret) / spliteSize) * distance;//最大滚动位置
                if (ret > 0 && totalScrollX > maxX) {
                    currentTime = totalTime - ret;
                    currentTime += (totalScrollX - maxX) / distance * ret;
                } else {
                    // Inside the full segments, time is linear in scroll: in the example above,
                    // one segment (maxX / 2) gives 16 s.
                    currentTime = totalScrollX / maxX * (totalTime - ret);
                }

                // Shows the cached frame for the truncated second right away if one is available;
                // otherwise both previews keep their previous image.
                Bitmap map = videoFrameCache.GetBitmap((int) currentTime);
                if (map != null) {
                    smallFramePreview.setImageBitmap(ImageUtil.getRoundedCornerBitmap(map, UIUtil.getInstance().dp2px(4)));
                    framePreview.setImageBitmap(map);
                }

                // Also requests a WebP when a position change is reported while the list is
                // already idle, so a change that is not followed by a state change still gets its
                // WebP.
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    GetWebPTask task = new GetWebPTask(currentTime);
                    task.execute(new Void[]{});
                }
                curentTimeTx.setText(UIUtil.getInstance().toTime((int) currentTime * 1000));
            }
        });
    }

    /**
     * Only dismisses the dialog; it is kept so that showLoading can reuse it.
     */
    private void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Lazily creates a non-cancelable dialog, and shows it only when it is not already visible, so
     * repeated calls show it once.
     */
    private void showLoading() {
        if (progressDialog == null) {
            progressDialog = new ProgressLoadingDialog(this, null);
            progressDialog.setCancelable(false);
        }
        if (progressDialog.isShowing()) {
            return;
        }
        progressDialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cache is released and then nulled, so a second call does nothing.
        if (videoFrameCache != null) {
            videoFrameCache.destory();
            videoFrameCache = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Sizes the preview, the small thumbnail and the strip from the video dimensions. The
     * container is always a screen-wide square.
     */
    private void updateViews(int width, int height) {
        // Zero dimensions leave the layout and videoWidth/videoHeight untouched, which also keeps
        // GetWebPTask returning null.
        if (width == 0 || height == 0)
            return;
        int size = UIUtil.getInstance().getmScreenWidth();
        this.videoWidth = width;
        this.videoHeight = height;
        this.is_169 = Constants.is169(this.videoWidth, this.videoHeight);
        LayoutParams playerContainerParams = this.dragFrameLayout.getLayoutParams();
        LayoutParams previewParams = this.framePreview.getLayoutParams();
        LayoutParams smallPreviewParams = this.smallFramePreview.getLayoutParams();
        LayoutParams framesParams = this.videoFramesViews.getLayoutParams();

        playerContainerParams.height = size;
        // For 16:9 video, the preview height fills the square and the width follows the aspect
        // ratio. A landscape source on a 1080 px screen therefore gets a 1920 px wide preview that
        // the user drags to choose the crop. The small thumbnail takes a 9:16 shape.
        if (this.is_169) {
            previewParams.height = (size);
            previewParams.width = (previewParams.height * this.videoWidth / this.videoHeight);
            smallPreviewParams.width = (smallPreviewParams.height * 90 / 160);
        } else {
            // Portrait video fills the preview height: 720x960 on a 1080 px screen gives 810x1080.
            // The small thumbnail keeps its height and takes the video's aspect ratio.
            if (this.videoWidth < this.videoHeight) {
                previewParams.width = (this.videoWidth * size / this.videoHeight);
                previewParams.height = size;
                smallPreviewParams.width = (smallPreviewParams.height * this.videoWidth / this.videoHeight);
            } else {
                // Landscape video fills the preview width: 1280x960 gives 1080x810. The small
                // thumbnail keeps its width, and its height is raised to at least 50 dp with the
                // width recomputed to keep the aspect ratio. The strip height then matches it.
                previewParams.height = (this.videoHeight * size / this.videoWidth);
                previewParams.width = size;
                smallPreviewParams.height = smallPreviewParams.width * this.videoHeight / this.videoWidth;
                int minSmallSize = DisplayUtils.dip2px(this, 50f);
                if (smallPreviewParams.height < minSmallSize) {
                    smallPreviewParams.height = minSmallSize;
                    smallPreviewParams.width = smallPreviewParams.height * this.videoWidth / this.videoHeight;
                }
                framesParams.height = smallPreviewParams.height;
            }
        }
    }

    /**
     * Any non-square video is cropped to a square on finish.
     */
    public boolean isCrop() {
        return videoHeight != videoWidth;
    }

    /**
     * Does nothing when the path is empty or the file is missing, which leaves the screen without
     * frames.
     */
    private void initVideo() {
        if (TextUtils.isEmpty(videoPath))
            return;
        File file = new File(videoPath);
        if (!file.exists()) {
            return;
        }
        // 预加载第一帧
        String jpegFilePath = VideoFrameUtils.getJpegFilePath(videoPath, 0);
        FFMpegUtils.GetPicAtTime(0, videoPath, jpegFilePath);
        framePreview.setImageURI(Uri.fromFile(new File(jpegFilePath)));

        // MediaPlayer is used only to read duration and dimensions. It is released in the prepared
        // callback, or here if preparing throws, after which the screen closes.
        MediaPlayer player = null;
        try {
            player = new MediaPlayer();
            player.setDataSource(videoPath);
            player.setOnPreparedListener(mp -> {
                // Duration is truncated to whole seconds, so 40500 ms becomes 40.
                totalTime = mp.getDuration();
                totalTime /= 1000;
                if (totalTime > 16) {
                    spliteSize = 16;
                } else {
                    spliteSize = 2;
                }
                updateViews(mp.getVideoWidth(), mp.getVideoHeight());
                ULog.d(TAG, "totaltime onPrepared: " + totalTime);
                videoFrameCache = new VideoFrameCache(videoPath, VideoFrameUtils.getPreviewDir(videoPath),
                        totalTime);
                // The cache reports each extracted second. Only seconds on a thumbnail boundary
                // refresh their strip item, at index time / spliteSize, and the refresh is posted
                // to the UI thread.
                videoFrameCache.setOnGetFrameFromVideo(time -> {
                    if (videoFramesAdapter != null && time % spliteSize == 0) {
                        runOnUiThread(() -> {
                            videoFramesAdapter.notifyItemChanged(time / spliteSize);
                        });
                    }
                });
                // Order matters here: sizes and spliteSize are set before the cache and the tasks
                // that read them start.
                new InitImagesTask().execute();
                videoFrameCache.startBackHander(spliteSize);
                try {
                    mp.release();
                } catch (Exception e) {

                }
            });
            player.prepare();
        } catch (Exception e) {
            ULog.d(TAG, "exception", e);
            if (player != null) {
                player.release();
            }
            finish();
        }
    }

    /**
     * Selected position in seconds, fractional while scrolling. It is truncated to int for frame
     * lookup, for the WebP tasks and for the result.
     */
    float currentTime = 0;

    /**
     * Shows the loading dialog while the cache prepares frames in the background. It then builds
     * the strip with one item per spliteSize seconds, for example 0, 16 and 32 for a 40 s video.
     */
    private class InitImagesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideLoading();
            List<Integer> linkedList = new ArrayList<>();
            for (int i = 0; i < totalTime; i += spliteSize) {
                linkedList.add(i);
                videoFrameCache.GetBitmap(i);
            }

            videoFramesAdapter = new VideoFramesAdapter(linkedList, videoFrameCache) {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
                    // Items of view type 1 are sized to the small preview's current width and
                    // height.
                    if (viewType == 1) {
                        ImageView iv = holder.itemView.findViewById(R.id.iv_thumbnail);
                        ViewGroup.LayoutParams params = iv.getLayoutParams();
                        params.width = smallFramePreview.getWidth();
                        params.height = smallFramePreview.getHeight();
                    }
                    return holder;
                }
            };
            videoFramesViews.setAdapter(videoFramesAdapter);
        }

        @Override
        protected Void doInBackground(Void... params) {
            int targetX = 5;
            int targetY = 5;
            videoFrameCache.GetFramesTask(targetX, targetY);
            return null;
        }
    }

    /**
     * Produces or reuses the animated WebP that starts at the chosen second and shows it in the
     * preview. It reports its start and end to the handler so that OK can wait for it.
     */
    private class GetWebPTask extends AsyncTask<Void, Void, String> {

        int beginTime;

        public GetWebPTask(float time) {
            this.beginTime = (int) time;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            handler.obtainMessage(MSG_ID_START).sendToTarget();
            getWebLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String webpPath) {
            super.onPostExecute(webpPath);
            // A newer scroll position has superseded this task, so its result is not shown, but
            // END is still sent.
            if (this.beginTime != (int) currentTime) {
                handler.obtainMessage(MSG_ID_END, -1).sendToTarget();
                return;
            }
            getWebLoading.setVisibility(View.GONE);
            if (TextUtils.isEmpty(webpPath)) {
                handler.obtainMessage(MSG_ID_END, -1).sendToTarget();
                return;
            }
            File file = new File(webpPath);
            if (!file.exists()) {
                handler.obtainMessage(MSG_ID_END, -1).sendToTarget();
                return;
            }
            Uri uri = Uri.fromFile(file);
            String realpath = uri.toString();
            ULog.d(TAG, "load uri: " + realpath);
            // The previous controller is passed in so that Fresco can swap the image in place, and
            // autoplay animates the WebP.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(realpath)
                    .setAutoPlayAnimations(true)
                    .setOldController(framePreview.getController())
                    .build();
            framePreview.setController(controller);
            // Each path through onPostExecute or onCancelled sends one END, matching the START
            // sent from onPreExecute.
            handler.obtainMessage(MSG_ID_END, this.beginTime).sendToTarget();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            getWebLoading.setVisibility(View.GONE);
            handler.obtainMessage(MSG_ID_END, -1).sendToTarget();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Without dimensions no file is generated and null is returned, which onPostExecute
            // treats as a failure.
            if (videoWidth == 0 || videoHeight == 0)
                return null;
            String output = VideoFrameUtils.getWebpFilePath(videoPath, beginTime);
            File file = new File(output);
            String processDir = VideoFrameUtils.getWebpProcessDir(videoPath, beginTime);
            ULog.d(TAG, "getTask start for output: " + output);
            // An existing file for this second is reused, so revisiting a position skips the
            // generation step. The start time is passed in milliseconds.
            if (!file.exists()) {
                ULog.d(TAG, "begin get webp time: " + (int) currentTime);
                FFMpegUtils.GetWebPAnimal2((long) beginTime * 1000, 400, videoPath, output, processDir);
                ULog.d(TAG, "end get webp time: " + (int) currentTime);
            }
            return output;
        }
    }

    /**
     * Generates the WebP at the cropped output path, then finishes the screen with it. The START
     * message makes the handler count it as pending.
     */
    private class GetCropWebPTask extends AsyncTask<Void, Void, String> {

        String mOutput;
        int beginTime;
        CropProgram mCrop;

        public GetCropWebPTask(float time, String output, CropProgram crop) {
            this.beginTime = (int) time;
            this.mOutput = output;
            this.mCrop = crop;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            handler.obtainMessage(MSG_ID_START).sendToTarget();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (finish_loading != null) {
                if (finish_loading.isShowing()) {
                    finish_loading.dismiss();
                }
                finish_loading = null;
            }
            String jpgPath = VideoFrameUtils.getJpegFilePath(videoPath, beginTime);
            doFinish(beginTime, mOutput, jpgPath);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            setResult(REQUEST_CODE, null);
            finish();
        }

        @Override
        protected String doInBackground(Void... params) {
            File file = new File(mOutput);
            String processDir = VideoFrameUtils.getWebpProcessDir(videoPath, beginTime);
            ULog.d(TAG, "getTask start for output: " + mOutput);
            ULog.d(TAG, "begin get webp time: " + (int) currentTime);
            ULog.d(TAG, "crop: " + mCrop);
            // The long literal makes the multiplication by 1000 run in long arithmetic instead of
            // int.
            long f = beginTime * 1000L;
            FFMpegUtils.GetWebPAnimal2(f, 400, videoPath, mOutput, processDir);
            ULog.d(TAG, "end get webp time: " + (int) currentTime);
            return null;
        }
    }

    /**
     * The screen stays on the dark theme set in onCreate.
     */
    @Override
    public boolean supportThemeChange() {
        return false;
    }

    @Override
    public boolean isLightTheme() {
        return false;
    }
}
