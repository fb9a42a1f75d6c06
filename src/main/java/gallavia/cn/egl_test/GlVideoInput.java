/*
 * Feeds a video or still image into a FaceHelper filter graph and drives its picture-in-picture or
 * split-screen layout. The constructor reads the input size. For video it also starts an async
 * MediaPlayer prepare, and onPrepared then starts muted playback and refreshes the size.
 * setMixVideoFilter runs on the GL thread, creates the external texture the player renders into
 * and installs the graph; each decoded frame then reaches onFrameAvailable, which posts the
 * texture transform to input p0. Missing filter packages are copied from assets on one background
 * thread, and later layout calls change only node f0, gated by currentMixVideoInputType and
 * isSwap.
 */
package gallavia.cn.egl_test;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.record.mixvideo.ChangeMixVideoFilterInterface;
import cn.symetix.gallavia.record.mixvideo.MixVideoFilterType;
import cn.symetix.gallavia.record.mixvideo.MixVideoRect;
import cn.symetix.gallavia.utils.StringUtil;

import com.gallavia.faceu.FaceHelper;
import com.gallavia.faceu.GlUtil;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ULog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class GlVideoInput implements SurfaceTexture.OnFrameAvailableListener, MediaPlayer.OnPreparedListener {

    private static final String TAG = GlVideoInput.class.getSimpleName();
    private FaceHelper faceHelper;
    private MediaPlayer player;
    private boolean ready;
    private int texture_in;
    private String mPath = null;
    private SurfaceTexture videoTex;
    private Surface videoSurface;
    /**
     * Runs asset copies one at a time, so two requests never copy into the same folder
     * concurrently.
     */
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Mode last chosen; setSplitAnim acts only in Split and setFrameRect only in Pip.
     */
    private MixVideoFilterType currentMixVideoInputType = MixVideoFilterType.Split;

    private ChangeMixVideoFilterInterface mChange = null;

    /**
     * Input size in pixels, -1 until read from video metadata or image bounds, and replaced by the
     * player's size in onPrepared.
     */
    protected int inputWidth = -1;
    protected int inputHeight = -1;
    /**
     * Set by openVolume; while true, setVolume leaves the player volume untouched.
     */
    private boolean hasVolume = false;

    public void setChangeMixVideoListener(ChangeMixVideoFilterInterface change) {
        mChange = change;
    }

    /**
     * 视频分屏切换特效--分屏
     *
     * @param filterId 为空时使用video_4
     */
    public void setVideoFilter(String filterId) {
        // An empty id falls back to the default package id.
        if (TextUtils.isEmpty(filterId)) {
            filterId = "video_4";
        }
        final String ID = filterId;
        final File filterFile = new File(CommonUtil.getFilterDir() + ID);
        // If the package already sits fully in the filter dir it is applied at once; otherwise it
        // is copied on the background thread and applied only if the copy then passes the same
        // check, so a failed copy leaves the current filter in place.
        if (checkFilesFassets(KShareApplication.getInstance(), ID, CommonUtil.getFilterDir() + ID)) {
            setMixVideoFilter(MixVideoFilterType.Pip, CommonUtil.getFilterDir(), ID);
        } else {
            singleThreadExecutor.execute(() -> {
                copyFilesFassets(KShareApplication.getInstance(), ID, CommonUtil.getFilterDir() + ID);
                if (checkFilesFassets(KShareApplication.getInstance(), ID, CommonUtil.getFilterDir() + ID)) {
                    setMixVideoFilter(MixVideoFilterType.Pip, CommonUtil.getFilterDir(), ID);
                }
            });
        }
    }

    /**
     * 视频分屏切换特效--分屏
     *
     * @param type MixVideoFilterType=Split时，filterId使用null
     * @param filterId filterId默认使用MixVideoFilterType=Pip时的值
     */
    public void setVideoFilter(MixVideoFilterType type , String filterId) {
        if (TextUtils.isEmpty(filterId)) {
            filterId = "video_4";
        }
        // Split needs no package, so filterId is ignored; any other type is treated as Pip with
        // the given or default package.
        if (type == MixVideoFilterType.Split){
            setMixVideoFilter(MixVideoFilterType.Split, null, null);
        } else {
            final String ID = filterId;
            final File filterFile = new File(CommonUtil.getFilterDir() + ID);
            if (checkFilesFassets(KShareApplication.getInstance(), ID, CommonUtil.getFilterDir() + ID)) {
                setMixVideoFilter(MixVideoFilterType.Pip, CommonUtil.getFilterDir(), ID);
            } else {
                singleThreadExecutor.execute(() -> {
                    copyFilesFassets(KShareApplication.getInstance(), ID, CommonUtil.getFilterDir() + ID);
                    if (checkFilesFassets(KShareApplication.getInstance(), ID, CommonUtil.getFilterDir() + ID)) {
                        setMixVideoFilter(MixVideoFilterType.Pip, CommonUtil.getFilterDir(), ID);
                    }
                });
            }
        }
    }

    /**
     * 切换视频分屏 特效
     */
    public void changeVideoFilter(String filterId) {
        if (TextUtils.isEmpty(filterId)) {
            filterId = "video_4";
        }
        final String ID = filterId;
        final File filterFile = new File(CommonUtil.getFilterDir() + ID);
        // Same copy-then-apply flow as setVideoFilter, but reconfigures only f0 through
        // changeMixVideoFilter instead of rebuilding the texture and graph.
        if (checkFilesFassets(KShareApplication.getInstance(), ID, CommonUtil.getFilterDir() + ID)) {
            changeMixVideoFilter(MixVideoFilterType.Pip, CommonUtil.getFilterDir(), ID);
        } else {
            singleThreadExecutor.execute(() -> {
                copyFilesFassets(KShareApplication.getInstance(), ID, CommonUtil.getFilterDir() + ID);
                if (checkFilesFassets(KShareApplication.getInstance(), ID, CommonUtil.getFilterDir() + ID)) {
                    changeMixVideoFilter(MixVideoFilterType.Pip, CommonUtil.getFilterDir(), ID);
                }
            });
        }
    }

    /**
     * 检查assets文件是否已完整拷贝到newPath
     */
    public boolean checkFilesFassets(Context context, String oldPath, String newPath) {
        try {
            // A non-empty list means a folder, which counts as copied only if the target is a
            // directory and every child passes recursively.
            String fileNames[] = context.getAssets().list(oldPath);//获取assets目录下的所有文件及目录名
            if(fileNames.length > 0){
                File file = new File(newPath);
                if (file.isDirectory() && file.exists()) {
                    for(String fileName : fileNames){
                        if (!checkFilesFassets(context, oldPath + "/" + fileName, newPath + "/" + fileName)) {
                            return false;
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            }else{//如果是文件
                // An entry with no listed children is treated as a file and counts as copied when
                // the target length equals the stream's available() count, e.g. a 2048-byte asset
                // needs a 2048-byte file.
                long available;
                try (InputStream ais = context.getAssets().open(oldPath)) {
                    available = ais.available();
                }
                File file = new File(newPath);
                return file.exists() && file.length() == available;
            }
        } catch (Exception e) {
            // Any failure, such as an asset that cannot be opened, reports not copied.
            ULog.d(TAG + "Check", "exception: ", e);
            return false;
        }
    }

    /**
     * 拷贝assets文件
     * @param oldPath assets文件夹下的文件或文件夹
     * @param newPath 拷贝目标路径
     */
    public void copyFilesFassets(Context context, String oldPath, String newPath)
    {
        try {
            // Mirrors the asset tree: folders are made with mkdirs and walked recursively, files
            // are streamed through a 1 KB buffer and overwrite any existing target.
            String fileNames[] = context.getAssets().list(oldPath);//获取assets目录下的所有文件及目录名
            if(fileNames.length > 0){//如果是目录
                File file = new File(newPath);
                file.mkdirs();//如果文件夹不存在，则递归
                for(String fileName : fileNames){
                    copyFilesFassets(context, oldPath + "/" + fileName, newPath + "/" + fileName);
                }
            }else{//如果是文件
                try (InputStream is = context.getAssets().open(oldPath);
                     FileOutputStream fos = new FileOutputStream(new File(newPath))) {
                    byte[] buffer = new byte[1024];
                    int byteCount;
                    while((byteCount = is.read(buffer)) != -1) {//循环从输入流读取 buffer字节
                        fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
                    }
                    fos.flush();//刷新缓冲区
                }
            }
        } catch (Exception e) {
            // Errors are only printed; since each recursive call catches its own, one failing file
            // does not stop its siblings, and callers detect gaps through checkFilesFassets.
            e.printStackTrace();
        }
    }

    /**
     * 切换混音特效，filterId为video_13时使用单独的masks布局
     */
    public void changeMixVideoFilter(final MixVideoFilterType type, String filterIdPath, final String filterId) {
        ULog.d(TAG, "changeMixVideoFilter: " + type + "; filterId: " + filterId);
        // The mode is stored before the file check, so it changes even when the package is missing
        // and nothing is sent.
        currentMixVideoInputType = type;

        StringBuffer filter = new StringBuffer();
        if (type == MixVideoFilterType.Pip) {
            final File filterFile = new File(filterIdPath + filterId);
            if (!filterFile.exists()) {
                return;
            }
            filter.append("{\"name\":\"pip\", \"package\":{\"root\":\"").
                    append(filterIdPath).append("\", \"name\":\"").append(filterId).append("\"}}");

            File transformFile = new File(filterFile, "transform.json");

            // The package's transform.json text goes to the listener so it can follow the new
            // layout.
            if (mChange != null) {
                String json = StringUtil.decodeFromFile(transformFile.getPath());
                mChange.OnMixVideoChange(json);
            }

            // For video_13 the package reference is replaced by a reset plus two masks: the full
            // frame and an inset at x 0.03, size 0.4 by 0.4, whose y offset depends on the input
            // shape.
            if ("video_13".equals(filterId)) {
                boolean isShowStatus = false;
                if (inputHeight > 0 && inputWidth > 0) {
                    isShowStatus = true;
                }

                // Equal positive sides, or a short side over long side above 0.8, keep the 0.008
                // offset; e.g. 1000x900 gives 0.9 and keeps it, while 1920x1080 gives 0.5625 and
                // does not.
                if (isShowStatus && inputHeight != inputWidth) {
                    if (inputWidth > inputHeight) { //横屏情况
                        float scale_ratio = ((float) inputHeight / (float) inputWidth);
                        if (scale_ratio > 0.8f) { //比例接近1比1的情况
                            isShowStatus = true;
                        } else {
                            isShowStatus = false;
                        }
                    } else {
                        float scale_ratio = ((float) inputWidth / (float) inputHeight);
                        if (scale_ratio > 0.8f) { //比例接近1比1的情况
                            isShowStatus = true;
                        } else {
                            isShowStatus = false;
                        }
                    }
                }
                String height = "0.008";
                // Otherwise landscape uses aspect minus 1.85, e.g. 1920x1080 gives 1.7778 - 1.85 ≈
                // -0.072, and portrait uses 0.06; an unknown size (both -1) is not landscape and
                // also gets 0.06.
                if (!isShowStatus) {
                    if (inputWidth > inputHeight) { //选择的图片是横屏情况
                        float ratio = (float) inputWidth / (float) inputHeight;
                        height = ratio - 1.85 + "";
                    } else { //竖屏情况
                        height = "0.06";
                    }
                }
                StringBuffer paramType = new StringBuffer();
                paramType.append("\"masks\":[{")
                        .append("\"frame\":[0,0,1,1]")
                        .append("},{")
                        .append("\"frame\":")
                        .append("[").append(0.03).append(",")
                        .append(height).append(",").append(0.4).append(",").append(0.4).append("]")
                        .append("}]");
                filter.setLength(0);
                filter.append("{\"name\":\"pip\", \"reset\":true, ").append(paramType.toString()).append("}");
            }
        } else if (type == MixVideoFilterType.Split) {
            filter.append("{\"name\":\"pip\", \"reset\":true}");
        }
        final String filter_find_f0 = filter.toString();

        // Sent on the GL thread; an empty string, produced by a type other than Pip or Split,
        // leaves f0 alone.
        FaceHelper.runAsyncGL(() -> {
            if (!TextUtils.isEmpty(filter_find_f0)) {
                debugCrash("1");
                faceHelper.setFilterProperty("f0", filter_find_f0);
            }
            // When swapped, swap() is posted again, which re-sends the swap command and flips
            // isSwap.
            if (isSwap) {
                swap(true);
            }
        });

    }

    /**
     * Whether the two pip inputs are swapped; flipped only inside swap's GL task and mirrored to
     * RecordFragmentActivity.MIXVIDEO_SWAP.
     */
    boolean isSwap = false;

    /**
     * Builds the whole filter graph; unlike changeMixVideoFilter it also makes a new input texture
     * and hands its Surface to the player.
     */
    public void setMixVideoFilter(final MixVideoFilterType type, final String filterIdPath, final String filterId) {
        FaceHelper.runAsyncGL(() -> {
            // Each call makes a new external texture and SurfaceTexture; the detach/attach pair
            // leaves the SurfaceTexture bound to texture_in in the current GL context.
            texture_in = GlUtil.createTextureObject();
            videoTex = new SurfaceTexture(texture_in);
            videoTex.setOnFrameAvailableListener(this);
            videoTex.detachFromGLContext();
            videoTex.attachToGLContext(texture_in);

            Surface surface = new Surface(videoTex);
            videoSurface = surface;
            // The player now renders each decoded frame into texture_in, which triggers
            // onFrameAvailable.
            if (player != null) {
                player.setSurface(surface);
            }
            StringBuffer filter = new StringBuffer();
            if (type == MixVideoFilterType.Pip) {
                final File filterFile = new File(filterIdPath + filterId);
                // A missing package aborts before any filters are set, though the new texture and
                // surface are already in place.
                if (!filterFile.exists()) {
                    return;
                }
                filter.append("{\"name\":\"pip\", \"package\":{\"root\":\"").
                        append(filterIdPath).append("\", \"name\":\"").append(filterId).append("\"}}");
                File transformFile = new File(filterFile, "transform.json");

                if (mChange != null) {
                    String json = StringUtil.decodeFromFile(transformFile.getPath());
                    mChange.OnMixVideoChange(json);
                }

            } else if (type == MixVideoFilterType.Split) {
                // Split resets the pip filter and requests a swap at once, without touching
                // isSwap.
                filter.append("{\"name\":\"pip\", \"reset\":true, \"swap\":true}");
            }

            // 其他类型时f0为null
            String filter_find_f0 = filter.length() > 0 ? filter.toString() : null;

            // Second picture input p1, blended in by overlay f1 at zero alpha.
            File gameFile = new File(CommonUtil.getFilterDir() + "waterprint.png");


            final float matrix[] = new float[16];
            videoTex.getTransformMatrix(matrix);
            Matrix.scaleM(matrix, 0 , 1.0f, 1.0f, 1.0f);

            // The 4x4 transform is written as a flat JSON array in index order, with commas after
            // all but the 16th value.
            StringBuffer mat = new StringBuffer();
            mat.append("[");
            for (int i = 0; i < 4; ++i)
            {
                for (int j = 0; j < 4; ++j)
                {
                    mat.append(matrix[4*i+j]);
                    if(i*4+j < 15) mat.append(",");
                }
            }
            mat.append("]");

            String filter_find_p0 = null;
            // Image inputs load the file at mPath directly; video inputs read the external texture
            // instead.
            if (isPic) {
                filter_find_p0 = "\"p0\":{\"type\":\"input\", \"name\":\"picture\", \"path\":\""
                        + new File(mPath).getAbsolutePath() + "\"},";
            } else {
                filter_find_p0 = "\"p0\":{\"type\":\"input\", \"name\":\"texture\", \"ext\":true},";
            }


            // With auto-scaling on and a known size, y is scaled by 9h/(16w): 1080x1920 gives 1.0,
            // and 1920x1080 gives about 0.316.
            if (autoAdjustSize && inputHeight > 0 && inputWidth > 0) {
                //外层控制开启(输入空间与输出空间比例不一致)
                Matrix.scaleM(matrix, 0 , 1.0f, 9 * 1.0f / (inputWidth * 1.0f) * (inputHeight * 1.0f) / 16f, 1.0f);
                mat = new StringBuffer();
                mat.append("[");
                for (int i = 0; i < 4; ++i)
                {
                    for (int j = 0; j < 4; ++j)
                    {
                        mat.append(matrix[4*i+j]);
                        if(i*4+j < 15) mat.append(",");
                    }
                }
                mat.append("]");
                ULog.d("lz999", "scale, in_w: " + inputWidth + ", in_h: " + inputHeight);
            }

            // layout 控制scale; f0 控制 pip_layout; p0控制视频输入图层
            String config = "[{\"type\":\"filter\", \"name\":\"crop\", \"region\":[0, 0, 1.0, 1.0]},{\"type\":\"group\", \"group\":{"
                    + filter_find_p0
                    + "\"p1\":{\"type\":\"input\", \"name\":\"picture\", \"path\":\"" + gameFile.getPath() + "\"},"
                    + "\"f1\":{\"name\":\"overlay\", \"alpha\":0.0, \"disable\":\"second\"}, "
                    + "\"f2\":{\"type\":\"filter\", \"name\":\"layout\", \"matrix\":" + mat.toString() + "}, "
                    + "\"f0\":" + filter_find_f0
                    + "},\"in\":[\"f0\"],\"out\":\"f1\",\"pipe\":{\"f1\":[\"f0\", \"p1\"], \"f0\":[\"$\", \"f2\"], \"f2\":[\"p0\"]}}]";
            // Graph: p0 feeds layout f2, f0 combines the graph input $ with f2, and overlay f1
            // combines f0 with p1 as output; for types other than Pip or Split f0 is written as
            // null.
            faceHelper.setFilters(config);

            // p0 then gets the texture id, the size from getFaceInputSize and reload, so it reads
            // the new texture.
            String config_p0 = "{\"id\":" + texture_in + ",\"size\":[" + getFaceInputSize() + "],\"reload\":true}";
            debugCrash("2");
            faceHelper.setFilterProperty("p0", config_p0);
        });
    }

    /**
     * 标记后setVolume不再修改播放器音量
     */
    public void openVolume() {
        hasVolume = true;
    }

    /**
     * Applies the same level to both channels, skipped with no player or after openVolume.
     */
    private void setVolume(float leftVolume) {
        if (player != null && !hasVolume) {
            player.setVolume(leftVolume, leftVolume);
        }
    }

    /**
     * True when the constructor was told the input is not a video.
     */
    protected final boolean isPic;
    private final boolean autoAdjustSize;

    public GlVideoInput(Context context, String image, FaceHelper faceHelper) {
        this(context, image, faceHelper, false, true);
    }
    /**
     * autoScale enables the aspect scaling in setMixVideoFilter; isVideo chooses between
     * MediaPlayer playback and a still image at the same path.
     */
    public GlVideoInput(Context context, String image, FaceHelper faceHelper, boolean autoScale, boolean isVideo) {
        this.isPic = !isVideo;
        this.autoAdjustSize = autoScale;

        try {
            if (isVideo) {
                // Metadata gives the size before preparation finishes; any failure here leaves -1
                // until onPrepared.
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    mmr.setDataSource(image);
                    inputWidth = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    inputHeight = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                } catch (Exception ex) {
                } finally {
                    mmr.release();
                }
                player = new MediaPlayer();

                player.setDataSource(context, Uri.parse(image));
                player.setOnPreparedListener(this);
                // Preparation runs asynchronously; ready stays false and startWhenReady does
                // nothing until onPrepared.
                player.prepareAsync();

            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the bounds are decoded, so no bitmap is allocated.
                options.inJustDecodeBounds = true;
                options.inSampleSize = 2;
                BitmapFactory.decodeFile(image, options);

                inputHeight = options.outHeight;
                inputWidth = options.outWidth;
            }
            ULog.d(TAG, "input w: " + inputWidth + ", h: " + inputHeight);
        } catch (Exception e) {
            Log.e("VideoPlayer", "Failed to load video");
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Log.e("VideoPlayer", errors.toString());
            player.release();
            player = null;
        }
        // setMixVideoFilter later reads mPath for picture inputs.
        this.mPath = image;
        this.faceHelper = faceHelper;
        ready = false;
    }

    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    public int getTime() {
        // Returns 0 whenever paused, not the paused position.
        if (player != null && player.isPlaying()) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    public void startWhenReady() {
        startWhenReady(0);
    }

    public void startWhenReady(int pos) {
        // Ignored until prepared; volume is set to zero before and after start unless openVolume
        // was called.
        if (player != null && ready) {
            setVolume(0f);
            player.seekTo(pos);
            player.start();
            setVolume(0f);

            ULog.d("lz999", "seek to: " + pos);
        }
    }

    public void setLoop(boolean loop) {
        if (player != null) {
            player.setLooping(loop);
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void resume() {
        if (player != null) {
            player.start();
        }
    }

    public void resume(int pos) {
        if (player != null) {
            player.seekTo(pos);
            player.start();
        }
    }

    public void stop() {
        // Only pauses, so resume() can restart the same player.
        if (player != null) {
            player.pause();
        }
    }

    public boolean hasPlayer() {
        return player != null;
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public void destroy() {
        if (player != null) {
            try {
                if (player.isPlaying())
                    player.stop();
            } catch (Throwable ex) {
            }
            try {
                player.release();
            } catch (Throwable ex) {
            }
            player = null;

            ready = false;
        }
        if (texture_in != 0) {
            GLES20.glDeleteTextures(1, new int[]{texture_in}, 0);
            texture_in = 0;
        }
        if (videoTex != null) {
            // Clearing the listener first stops new frame jobs; jobs already queued see videoTex
            // null and return.
            videoTex.setOnFrameAvailableListener(null);
            // Released on the GL thread, after any frame job still using them there.
            final SurfaceTexture tex = videoTex;
            final Surface surface = videoSurface;
            FaceHelper.runAsyncGL(() -> {
                if (surface != null) {
                    surface.release();
                }
                tex.release();
            });
            videoTex = null;
            videoSurface = null;
        }
        mChange = null;
    }

    /**
     * Size string sent to p0; subclasses may override it.
     */
    protected String getFaceInputSize() {
        return "360,360";
    }

    @Override
    public void onFrameAvailable(final SurfaceTexture surfaceTexture) {
        // Checked here and again on the GL thread, because destroy can null videoTex in between.
        if (videoTex == null) {
            return;
        }
        FaceHelper.runAsyncGL(new Runnable() {
            @Override
            public void run() {
                if (videoTex == null) {
                    return;
                }
                // Latches the newest decoded frame into texture_in.
                videoTex.updateTexImage();

                final float matrix[] = new float[16];
                videoTex.getTransformMatrix(matrix);
                Matrix.invertM(matrix, 0, matrix, 0);
                // On the inverted transform, y scale copies x scale, and both translations become
                // x translation plus (scale - 1), e.g. scale 2 with tx 0 gives tx = ty = 1.
                matrix[5] = matrix[0];
                matrix[13] = matrix[12] += matrix[5] - 1;

                StringBuffer mat = new StringBuffer();
                mat.append("[");
                for (int i = 0; i < 4; ++i) {
                    for (int j = 0; j < 4; ++j) {
                        mat.append(matrix[4 * i + j]);
                        if (i * 4 + j < 15) mat.append(",");
                    }
                }
                mat.append("]");

                // Sent to p0 with reload so the filter re-reads the texture for this frame.
                String config_p0 = "{\"reload\":true, \"matrix\":" + mat.toString() + "}";
                debugCrash("3");
                faceHelper.setFilterProperty("p0", config_p0);
            }
        });
    }

    private void debugCrash(String type) {

    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Marks the player startable and starts muted playback at once; the player's size replaces
        // the metadata values for later layout calls.
        ready = true;
        setVolume(0f);
        mediaPlayer.start();
        setVolume(0f);
        inputWidth = mediaPlayer.getVideoWidth();
        inputHeight = mediaPlayer.getVideoHeight();
        ULog.d(TAG, "onPrepared: " + String.format("(%d, %d)", inputWidth, inputHeight));
    }

    public void setSplitAnim(final float ratiio) {
        FaceHelper.runAsyncGL(() -> {
            // The mode is checked on the GL thread when the job runs, so only Split receives the
            // ratio.
            if (currentMixVideoInputType == MixVideoFilterType.Split) {
                debugCrash("4");
                faceHelper.setFilterProperty("f0", "{\"ratio\":" + ratiio + "}");
            }
        });
    }

    public boolean isSwap() {
        return isSwap;
    }

    public void swap(boolean swap) {
        FaceHelper.runAsyncGL(() -> {
            // The command sent is the same every time; isSwap tracks how many swaps have been
            // requested, odd meaning swapped.
            isSwap = !isSwap;
            RecordFragmentActivity.MIXVIDEO_SWAP = isSwap;
            debugCrash("5");
            faceHelper.setFilterProperty("f0", "{\"swap\":true}");
        });
    }

    public void setFrameRect(MixVideoRect[] params) throws Exception{
        if (params == null || params.length == 0) {
            return;
        }
        // Builds {"layouts":[{"icrop":...}]} with one entry per rect; a null rect is skipped but
        // keeps its index, so [null, r] yields [null, {icrop}]. JSON errors throw before anything
        // is posted.
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < params.length; i++) {
            if (params[i] == null) {
                continue;
            }
            JSONObject object = new JSONObject();
            object.put("icrop", new JSONArray(params[i].toJSONArray()));
            jsonArray.put(i, object);
        }
        jsonObject.put("layouts", jsonArray);
        FaceHelper.runAsyncGL(()-> {
            // Applied only if the mode is Pip when the GL job runs.
            if (currentMixVideoInputType == MixVideoFilterType.Pip) {
                if (jsonObject != null) {
                    debugCrash("6");
                    faceHelper.setFilterProperty("f0",
                            jsonObject.toString());
                }
            }
        });
    }
}
