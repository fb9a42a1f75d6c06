/*
 * Hosts a native engine library inside an Android Activity and relays the Activity's life cycle,
 * surface and input events to it. onCreate writes a JSON config file, adds a SurfaceView, finds
 * and loads the library through the class loader, and keeps the handle that loadNativeCode
 * returns; every later native call is keyed by that handle and most are skipped while mCreated is
 * false. destroy tears down in three steps: on the UI thread, then on the handler thread from
 * startThread, then back on the UI thread. record points the native renderer at a hardware video
 * encoder's input surface, and the encoded output is written to an MP4 file on the handler thread.
 * startThread must have run before destroy or record, since both rely on mThread and mHandler.
 */
package com.cocos.lib;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import dalvik.system.BaseDexClassLoader;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SurfaceHolder.Callback2 so that the main SurfaceView, once onCreateSurfaceView
 * registers this object, reports creation, resizing, redraw requests and destruction of its
 * surface straight to the native side.
 */
public class GameDelegate implements SurfaceHolder.Callback2{
    public static final String LOG_TAG = "GameDelegate";
    /**
     * This is the key for the native state in the Bundle.
     */
    public static final String KEY_NATIVE_SAVED_STATE = "android:native_state";
    /**
     * This meta-data tag identifies the name of the native library to load.
     */
    public static final String META_DATA_LIB_NAME = "android.app.lib_name";

    /**
     * Set only at the end of a successful onCreate and cleared only in destroy's final UI-thread
     * step; life-cycle, surface, createSurface and record calls return early while it is false.
     */
    protected boolean mCreated = false;
    /**
     * True from the start of destroy until its final UI-thread step; a second destroy call in that
     * window returns at once and its onFinish is never run.
     */
    protected boolean mInDestroying = false;
    /**
     * Handle returned by loadNativeCode and passed to every native callback; onCreate throws if it
     * is zero.
     */
    protected long mNativeHandle;
    protected SurfaceView mSurfaceView;
    /**
     * Holder of the surface last reported to native; destroy uses a non-null value to tell whether
     * native still needs a surface-destroyed call.
     */
    protected SurfaceHolder mCurSurfaceHolder;

    protected EditorInfo imeEditorInfo;

    /**
     * The encoder, its input surface and the muxer are created together in record and released
     * together in destroyEncoder.
     */
    protected MediaCodec mEncoder;
    protected Surface mEncodeSurface;
    protected MediaMuxer mMediaMuxer;
    /**
     * Reset to zero at the start of each record call.
     */
    protected long mTimestampUs = 0;

    /**
     * Created by startThread; destroy posts its native teardown to mHandler, and record's encoder
     * callbacks are delivered on this thread.
     */
    protected HandlerThread mThread = null;
    protected Handler mHandler = null;

    public Activity mActivity;
    public FrameLayout mRootLayout;
    /**
     * Created lazily by createSurface on the UI thread; onStart and onStop switch the visibility
     * of every view in it along with the main SurfaceView.
     */
    public List<CocosSurfaceView> mSurfaceViewArray;

    public CocosSensorHandler mSensorHandler;

    //////////////////Life Cycle Begin/////////////////
    public Activity getActivity(){
        return mActivity;
    }

    public ClassLoader getClassLoader(){
        return mActivity.getClassLoader();
    }

    /**
     * Releases the encoder, then its input surface, then the muxer, nulling each field; every call
     * is wrapped so that one failing step does not stop the rest. The muxer's stop and release sit
     * in separate try blocks because MediaMuxer.stop throws when the muxer was never started,
     * which happens when a recording ends before the encoder reports its output format, and
     * release must still run.
     */
    public void destroyEncoder(){
        if(mEncoder!=null){
            try{
                mEncoder.stop();
                mEncoder.release();
            }catch (Throwable e){

            }
            mEncoder = null;
        }
        if(mEncodeSurface!=null){
            try{
                mEncodeSurface.release();
            }catch (Throwable e){

            }
            mEncodeSurface = null;
        }
        if(mMediaMuxer!=null){
            try{
                mMediaMuxer.stop();
            }catch (Throwable e){

            }
            try{
                mMediaMuxer.release();
            }catch (Throwable e){

            }
            mMediaMuxer = null;
        }
    }
    /**
     * Called from onCreate before the native library is loaded; surface callbacks that arrive
     * before mCreated becomes true are dropped by their own checks.
     */
    public void onCreateSurfaceView(){
        mSurfaceView = new SurfaceView(mActivity);
        mRootLayout.addView(mSurfaceView);
        mRootLayout.requestFocus();
        mSurfaceView.getHolder().addCallback(this);
    }

    /**
     * The default name survives only if the lookup throws, for example when the package has no
     * meta-data bundle; a lookup that succeeds replaces it with whatever the meta-data holds, and
     * an empty value is only logged.
     */
    public String getLibName(Activity activity){
        String libName = "cocosnative";
        try{
            libName = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString(META_DATA_LIB_NAME);
            if(TextUtils.isEmpty(libName)) {
                Log.e(LOG_TAG, "can not find library, please config android.app.lib_name at AndroidManifest.xml");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        activity.getIntent().putExtra(META_DATA_LIB_NAME,libName); //动态写入
        return libName;
    }

    /**
     * Writes config.toJson() to config.json inside sdcardPath, replacing any earlier file. A
     * failed write is only logged, so onCreate goes on without a config file; closing the writer
     * in finally is what flushes the data to disk.
     */
    public void genConfigFile(String sdcardPath, Config config){
        File file = new File(sdcardPath, "config.json");  //得到一个写文件的管理对象
        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            writer.write(config.toJson());
        } catch (IOException e) {
            Log.e(LOG_TAG,"genConfigFile: ",e);
        }finally {
            try {
                if(writer != null)
                    writer.close();             //关闭对象并刷入数据
            } catch (IOException e) {

            }
        }
    }

    /**
     * Each call creates a new thread and handler, replacing the old references without quitting
     * the earlier thread.
     */
    public void startThread(){
        mThread = new HandlerThread("CocosDelegateThread");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }
    /**
     * Looper.quit drops messages that have not been delivered yet, so a destroy teardown still
     * queued on mHandler would never run if this is called first.
     */
    public void stopThread(){
        mThread.quit();
        mHandler = null;
    }

    /**
     * A second call after a successful one does nothing. The steps follow this order: write the
     * config, add the view, resolve the library path, load the library, run
     * Initializer.onCreateNative, call loadNativeCode, then set up the Java helpers. Any exception
     * before the end leaves mCreated false, so later calls are ignored.
     */
    public void onCreate(Activity activity,
                         FrameLayout rootLayout,
                         String sdcardPath,
                         Config config,
                         Bundle savedInstanceState) {
        if(mCreated){
            return;
        }
        mActivity = activity;
        mRootLayout = rootLayout;
        if(mActivity == null || mRootLayout == null){
            throw new IllegalArgumentException("Make sure active and layout not null");
        }
        genConfigFile(sdcardPath,config);
        onCreateSurfaceView();

        // findLibrary maps a short name to the full path of its .so file in the app's native
        // library directories, for example "cocosnative" to a path ending in libcocosnative.so,
        // and returns null when there is none.
        BaseDexClassLoader classLoader = (BaseDexClassLoader)mActivity.getClassLoader();
        String libName = getLibName(activity);
        String libPath = classLoader.findLibrary(libName);
        if(libPath==null){
            throw new IllegalArgumentException("Unable to find native library " + libName +
                    " using classloader: " + classLoader.toString());
        }

        // Null on a fresh start or when nothing was saved; otherwise the bytes that
        // onSaveInstanceState stored.
        byte[] nativeSavedState = savedInstanceState != null
                    ? savedInstanceState.getByteArray(KEY_NATIVE_SAVED_STATE) : null;

        Log.d(LOG_TAG,"onCreate: libpath="+libPath);
        // Loads the library before the first native method in this class is called.
        System.loadLibrary(libName);

        Initializer.onCreateNative(mActivity, sdcardPath);
        // The library path and the entry symbol name are passed so that native code can resolve
        // the entry itself; the three directory arguments may be null (see getAbsolutePath), and
        // the saved state is null on a fresh start.
        mNativeHandle = loadNativeCode(libPath /*Path to .so*/, "GameActivity_onCreate",
                getAbsolutePath(mActivity.getFilesDir()),
                getAbsolutePath(mActivity.getObbDir()),
                getAbsolutePath(mActivity.getExternalFilesDir(null)),
                mActivity.getAssets(), nativeSavedState);

        // A zero handle means loading failed; the message includes the native loader's last error
        // text from getDlError.
        if (mNativeHandle == 0) {
            throw new UnsatisfiedLinkError("Unable to load native library \"" + libPath + "\": " + getDlError());
        }

        GlobalObject.init(mActivity, mActivity);
        CocosHelper.registerBatteryLevelReceiver(mActivity);
        CocosHelper.init();
        CocosAudioFocusManager.registerAudioFocusListener(mActivity);
        CanvasRenderingContext2DImpl.init(mActivity);

        // Used by onPause and onResume to pause and resume sensor delivery.
        mSensorHandler = new CocosSensorHandler(mActivity);

        // Set last, so the life-cycle methods start forwarding only once every step above has
        // succeeded.
        mCreated = true;
        mInDestroying = false;
    }

    /**
     * getObbDir and getExternalFilesDir can return null, for example when external storage is
     * unavailable, so null is passed through instead of dereferenced.
     */
    public static String getAbsolutePath(File file) {
        return (file != null) ? file.getAbsolutePath() : null;
    }

    /**
     * When not created, onFinish runs at once; while a destroy is in progress, the call returns
     * and this onFinish is dropped, so only the first caller's callback runs. Otherwise the view,
     * surface, receivers and canvas are released synchronously here, and the native teardown
     * continues asynchronously.
     */
    public void destroy(Runnable onFinish) {
        if(!mCreated|| mInDestroying){
            if(onFinish!=null && !mInDestroying){
                onFinish.run();
            }
            return;
        }
        mInDestroying = true;
        destroyEncoder();
        // Removing the view can itself trigger surfaceDestroyed, which clears mCurSurfaceHolder
        // before notifying native, so the check below skips a second notice.
        mRootLayout.removeView(mSurfaceView);
        if(mCurSurfaceHolder!=null){
            onSurfaceDestroyedNative(mNativeHandle);
            mCurSurfaceHolder = null;
        }
        if(mActivity!=null){
            CocosHelper.unregisterBatteryLevelReceiver(mActivity);
            CocosAudioFocusManager.unregisterAudioFocusListener(mActivity);
        }
        CanvasRenderingContext2DImpl.destroy();
        // destroyNative runs on the handler thread, and only afterwards does the UI thread unload
        // the library and clear the flags, so the code is not unloaded while native teardown is
        // running. mCreated stays true until that last step.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                destroyNative(mNativeHandle);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        unloadNativeCode(mNativeHandle);
                        GlobalObject.destroy();

                        mCreated = false;
                        mInDestroying = false;
                        if(onFinish!=null){
                            onFinish.run();
                        }
                        afterDestroy();
                    }
                });
            }
        });
    }

    /**
     * Empty hook for subclasses; runs last on the UI thread, after onFinish.
     */
    protected void afterDestroy(){

    }
    public void onDestroy() {
        destroy(null);
    }

    /**
     * Sends both pause and stop to native, in that order; onResume mirrors this with resume and
     * then start.
     */
    public void onPause() {
        if(!mCreated){
            return;
        }
        onPauseNative(mNativeHandle);
        onStopNative(mNativeHandle);
        mSensorHandler.onPause();
    }

    public void onResume() {
        if(!mCreated){
            return;
        }
        onResumeNative(mNativeHandle);
        onStartNative(mNativeHandle);
        mSensorHandler.onResume();
        // Registers the audio-focus listener again only if focus was lost, so a normal resume does
        // not register it twice.
        if(CocosAudioFocusManager.isAudioFocusLoss() == true){
            CocosAudioFocusManager.registerAudioFocusListener(mActivity);
        }
    }

    /**
     * Native state is written only when native returns non-null bytes; onCreate passes them back
     * into loadNativeCode.
     */
    public void onSaveInstanceState(Bundle outState) {
        if(!mCreated){
            return;
        }
        byte[] state = onSaveInstanceStateNative(mNativeHandle);
        if(state!=null){
            outState.putByteArray(KEY_NATIVE_SAVED_STATE, state);
        }
    }

    /**
     * Besides notifying native, shows the main SurfaceView and every extra view added by
     * createSurface; onStop hides the same set.
     */
    public void onStart() {
        if(!mCreated){
            return;
        }
        onStartNative(mNativeHandle);
        mSurfaceView.setVisibility(View.VISIBLE);
        if(mSurfaceViewArray!=null){
            for(CocosSurfaceView cv:mSurfaceViewArray){
                cv.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onStop() {
        if(!mCreated){
            return;
        }
        onStopNative(mNativeHandle);
        mSurfaceView.setVisibility(View.INVISIBLE);
        if(mSurfaceViewArray!=null){
            for(CocosSurfaceView cv:mSurfaceViewArray){
                cv.setVisibility(View.INVISIBLE);
            }
        }
    }
    public void onConfigurationChanged(Configuration newConfig) {
        if(!mCreated){
            return;
        }
        onConfigurationChangedNative(mNativeHandle);
    }

    public void onTrimMemory(int level) {
        if(!mCreated){
            return;
        }
        onTrimMemoryNative(mNativeHandle, level);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if(!mCreated){
            return;
        }
        onWindowFocusChangedNative(mNativeHandle, hasFocus);
        if(hasFocus == true&&CocosAudioFocusManager.isAudioFocusLoss() == true){
            CocosAudioFocusManager.registerAudioFocusListener(mActivity);
        }
    }

    //////////////////Window Input Begin//////////////////
    public boolean processMotionEvent(MotionEvent motionEvent) {
        int actionButton = 0;
        if (Build.VERSION.SDK_INT >= 23){
            actionButton = motionEvent.getActionButton();
        }
        return onTouchEventNative(mNativeHandle, motionEvent,
                motionEvent.getPointerCount(),
                motionEvent.getHistorySize(),
                motionEvent.getDeviceId(),
                motionEvent.getSource(),
                motionEvent.getAction(),
                motionEvent.getEventTime(),
                motionEvent.getDownTime(),
                motionEvent.getFlags(),
                motionEvent.getMetaState(),
                actionButton,
                motionEvent.getButtonState(),
                0,
                motionEvent.getEdgeFlags(),
                motionEvent.getXPrecision(),
                motionEvent.getYPrecision());
    }
    public boolean onTouchEvent(MotionEvent event) {
        return processMotionEvent(event);
    }
    public boolean onGenericMotionEvent(MotionEvent event) {
        return processMotionEvent(event);
    }
    /**
     * Only the KeyEvent is forwarded, because it already carries its key code.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return onKeyUpNative(mNativeHandle, event);
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return onKeyDownNative(mNativeHandle, event);
    }
    public long getGameActivityNativeHandle(){
        return mNativeHandle;
    }


    void setWindowFlags(int flags, int mask) {
    }
    void setWindowFormat(int format) {
    }
    //////////////////Window Input End////////////
    public void createSurface(int x, int y, int width, int height, int windowId){
        if(!mCreated){
            return;
        }

        mActivity.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                CocosSurfaceView sv = new CocosSurfaceView(mActivity,windowId);
                sv.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                ));
                FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                        width,height
                );
                param.leftMargin = x;
                param.topMargin = y;
                mRootLayout.addView(sv,param);

                if(mSurfaceViewArray==null){
                    mSurfaceViewArray = new ArrayList<>();
                }
                mSurfaceViewArray.add(sv);
            }
        });
    }
    /**
     * Each surface callback records the current holder before forwarding, so that destroy knows
     * native still owns a surface.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        if(!mCreated){
            return;
        }
        mCurSurfaceHolder = holder;
        onSurfaceCreatedNative(mNativeHandle, holder.getSurface());
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if(!mCreated){
            return;
        }
        mCurSurfaceHolder = holder;
        onSurfaceChangedNative(mNativeHandle, holder.getSurface(), format, width, height);
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {
        if(!mCreated){
            return;
        }
        mCurSurfaceHolder = holder;
        onSurfaceRedrawNeededNative(mNativeHandle, holder.getSurface());
    }

    /**
     * The holder is cleared before native is told, so that destroy does not send a second
     * destroyed notice for the same surface.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        if(!mCreated){
            return;
        }
        mCurSurfaceHolder = null;
        if(mCreated) {
            onSurfaceDestroyedNative(mNativeHandle);
        }
    }

    /**
     * Built on first use with inputType 0 (InputType.TYPE_NULL) and IME_FLAG_NO_ENTER_ACTION;
     * later calls return the same object.
     */
    public EditorInfo getImeEditorInfo() {
        if (imeEditorInfo == null) {
            imeEditorInfo = new EditorInfo();
            imeEditorInfo.inputType = 0;
            imeEditorInfo.actionId = 1;
            imeEditorInfo.imeOptions = EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return imeEditorInfo;
    }
    public void setImeEditorInfo(EditorInfo editor){
        this.imeEditorInfo = editor;
    }
    /**
     * Changes the shared EditorInfo in place, creating the default first if needed; an object
     * passed to setImeEditorInfo is changed directly.
     */
    public void setImeEditorInfoFields(final int inputType,
                                final int actionId,
                                final int imeOptions) {
        EditorInfo editorInfo = getImeEditorInfo();
        editorInfo.inputType = inputType;
        editorInfo.actionId = actionId;
        editorInfo.imeOptions = imeOptions;
    }

    /**
     * Any earlier recording is closed first, even if the delegate is not created. Defaults apply
     * to values of zero or less: fps becomes 20, iFrameInterval becomes 1 second, and bitRate
     * becomes 2·width·height, so 720×1280 gives 1,843,200 bps. The bit rate is variable (VBR).
     */
    public void record(String videoPath,float startSaveTime,
                       int width,int height,int bitRate,int fps,int iFrameInterval) {
        destroyEncoder();
        if (!mCreated) {
            return;
        }
        mTimestampUs = 0;
        int frameRate = fps <= 0 ? 20 : fps;
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate > 0 ? bitRate : 2 * width * height);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval > 0 ? iFrameInterval : 1);
        format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);

        try {
            Log.d(LOG_TAG, "record:-> save to " + videoPath);
            Log.d(LOG_TAG, "record:-> thread " + mThread.getLooper());
            // The output file is opened before the encoder is created; createEncoderByType throws
            // IOException when no AVC encoder is available, and that ends up in the catch below.
            mMediaMuxer = new MediaMuxer(videoPath,MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            mEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            if (mEncoder == null) {
                Log.e(LOG_TAG, "enumerate codecInfo:-> record makeVideoEncoder failed");
                return;
            }
            Log.d(LOG_TAG,"enumerate codecInfo:-> Codec Name: " + mEncoder.getCodecInfo().getName());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // This callback overload needs API 23, and the mHandler argument makes it run on
                // the handler thread rather than the UI thread.
                mEncoder.setCallback(new MediaCodec.Callback(){

                    @Override
                    public void onInputBufferAvailable(MediaCodec codec, int index){
                    }

                    @Override
                    public void onOutputBufferAvailable(MediaCodec codec, int index,
                                                        MediaCodec.BufferInfo info) {
                        if(!mCreated){
                            return;
                        }
                        try {
                            // Codec config buffers and empty buffers are not written to the muxer.
                            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                                ByteBuffer outputBuffer = codec.getOutputBuffer(index);
                                Log.d(LOG_TAG, "debugSaveVideo:-> onOutputBufferAvailable: buf_idx=" + index +
                                        ", size=" + info.size + ", pts=" + info.presentationTimeUs);
                                // Track index 0 is the only track, the one added in
                                // onOutputFormatChanged.
                                mMediaMuxer.writeSampleData(0, outputBuffer, info);
                            }
                            // Returns the buffer to the codec; false means it is not rendered to
                            // any surface.
                            codec.releaseOutputBuffer(index, false);
                        } catch (Exception e) {
                            Log.e(LOG_TAG, "", e);
                        }
                    }

                    @Override
                    public void onError(MediaCodec codec, MediaCodec.CodecException exception) {
                        Log.e(LOG_TAG, "onError: ", exception);
                    }

                    @Override
                    public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
                        GameDelegate.this.onOutputFormatChanged(codec,format);
                        // The track is added and the muxer started once the codec reports its real
                        // output format; the subclass hook is called before that. A recording
                        // stopped meanwhile (destroyEncoder on the UI thread) has no muxer left:
                        // caught, as the output buffers' failures are.
                        try {
                            mMediaMuxer.addTrack(codec.getOutputFormat());
                            mMediaMuxer.start();
                        } catch (Exception e) {
                            Log.e(LOG_TAG, "", e);
                        }
                    }
                }, mHandler);
            }
            // No output surface is given. createInputSurface must come after configure and before
            // start, as MediaCodec requires.
            mEncoder.configure(format, null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
            mEncodeSurface = mEncoder.createInputSurface();
            // Native rendering is pointed at the encoder's input surface at the recording size, so
            // the frames it draws become encoder input; format 0 is passed as is.
            onSurfaceChangedNative(mNativeHandle, mEncodeSurface, 0, width, height);

            mEncoder.start();
            // %f gives six decimals, for example
            // "out.mp4?startSaveTime=1.500000&width=720&height=1280&bitrate=0&fps=30". The raw
            // bitRate and fps are sent, not the defaults applied above.
            String csv = String.format("%s?startSaveTime=%f&width=%d&height=%d&bitrate=%d&fps=%d",
                    videoPath,startSaveTime,width,height,bitRate,fps);
            JsbBridgeWrapper.getInstance().dispatchEventToScript("record",csv);
        } catch (IOException e) {
            Log.e(LOG_TAG,"record: ",e);
            return;
        }
    }

    // region Native Activity Code

    //////////// NativeEventQueue
    protected void onOutputFormatChanged(MediaCodec codec, MediaFormat mediaFormat){

    }

    /**
     * Every method below that takes engineHandle expects the value that loadNativeCode returned.
     */
    public native String getDlError();
    protected native void onStartNative(long engineHandle);
    public native void onResumeNative(long engineHandle);
    public native byte[] onSaveInstanceStateNative(long engineHandle);
    public native void onPauseNative(long engineHandle);
    public native void onStopNative(long engineHandle);
    protected native void destroyNative(long engineHandle);
    public native void onConfigurationChangedNative(long engineHandle);
    public native void onTrimMemoryNative(long engineHandle, int level);
    public native void onWindowFocusChangedNative(long engineHandle, boolean focused);
    public native void onSurfaceCreatedNative(long engineHandle, Surface surface);
    public native void onSurfaceChangedNative(long engineHandle, Surface surface, int format,
                                              int width, int height);
    public native void onSurfaceRedrawNeededNative(long engineHandle, Surface surface);
    public native void onSurfaceDestroyedNative(long engineHandle);
    public native boolean onKeyDownNative(long engineHandle, KeyEvent event);
    public native boolean onKeyUpNative(long engineHandle, KeyEvent event);
    public native boolean onTouchEventNative(long engineHandle,
                                             MotionEvent motionEvent,
                                             int pointerCount,
                                             int historySize,
                                             int deviceId,
                                             int source,
                                             int action,
                                             long eventTime,
                                             long downTime,
                                             int flags,
                                             int metaState,
                                             int actionButton,
                                             int buttonState,
                                             int classification,
                                             int edgeFlags,
                                             float xPrecision,
                                             float yPrecision);

    ////////////GameActivity
    public native void onWindowInsetsChangedNative(long engineHandle);
    /**
     * onCreate reads a return of 0 as failure and any other value as the engine handle.
     */
    public native long loadNativeCode
            (String path, String funcname, String internalDataDirPath, String obbDirPath,
             String externalDataDirPath, AssetManager assetMgr, byte[] savedState);
    public native void unloadNativeCode(long engineHandle);
    ////////////GameDelegate
    public static class Initializer
    {
        /**
         * Called in onCreate after the library is loaded and before loadNativeCode.
         */
        public static native void onCreateNative(Activity activity, String sdcardPath);
    }
    // endregion
    public boolean isCreated(){
        return mCreated;
    }

    /**
     * Fields are read only by toJson, whose output genConfigFile writes to config.json.
     */
    public static class Config{
        public String lyric_path;
        public String[] extraSupportedIntents;
        public float start_time_seconds;
        public float end_time_seconds;
        public float video_cut_time;
        public String song_name;
        public String user_nickname;
        public String sing_score;
        public String standard_lct_path;
        public String tune_pitch_score_path;
        public String config_js;
        public boolean use_local_video_preview;

        /**
         * start_time, end_time, video_cut_time and events are always written; the other keys are
         * added only when set. Some keys are renamed: lyric_path becomes "lyric", user_nickname
         * "nickname", standard_lct_path "stdlct". JSONObject.put throws for NaN or infinite
         * floats, and the catch then returns whatever was added before the failure.
         */
        String toJson(){
            JSONObject root = new JSONObject();
            JSONObject events = new JSONObject();
            try {
                // Fixed map from event constant names to the event strings.
                events.put("SEEK","seek");
                events.put("RECORD",
                        "record");
                events.put("DESTROY","destroy");
                events.put("RECORD_FINISHED",
                        "record-finished");
                events.put("RECORD_FAILED",
                        "record-failed");
                events.put("RECORD_ON_PROGRESS",
                        "record-on-progress");

                root.put("start_time",start_time_seconds);
                root.put("end_time",end_time_seconds);
                root.put("video_cut_time",video_cut_time);
                if(lyric_path!=null){
                    root.put("lyric",lyric_path);
                }
                if(song_name!=null){
                    root.put("song_name",song_name);
                }
                if(user_nickname!=null){
                    root.put("nickname",user_nickname);
                }
                if(sing_score!=null){
                    root.put("sing_score",sing_score);
                }
                if(!TextUtils.isEmpty(config_js)){
                    root.put("config_js",config_js);
                }
                // Written only when true; false is left out.
                if(use_local_video_preview){
                    root.put("use_local_video_preview",use_local_video_preview);
                }
                // Null and empty entries are dropped, and the key is left out if nothing remains:
                // {"a", "", null} gives ["a"], and {""} gives no key.
                if(extraSupportedIntents!=null && extraSupportedIntents.length > 0){
                    JSONArray extraSupportedIntentsArray = new JSONArray();
                    for(String intent : extraSupportedIntents){
                        if(intent!=null && !intent.isEmpty()){
                            extraSupportedIntentsArray.put(intent);
                        }
                    }
                    if(extraSupportedIntentsArray.length() > 0){
                        root.put("extra_supported_intents",extraSupportedIntentsArray);
                    }
                }
                // The two paths are written only as a pair; if either is null, both are left out.
                if(standard_lct_path!=null && tune_pitch_score_path !=null){
                    root.put("stdlct",standard_lct_path);
                    root.put("tune_pitch_score", tune_pitch_score_path);
                }
                root.put("events",events);
            } catch (JSONException e) {
                Log.e(LOG_TAG,"toJson: ",e);
            }

            return root.toString();
        }
    }

    /**
     * For each MIME type the codec supports, logs its color formats by name and, for video types,
     * the upper bounds of width, height and bit rate.
     */
    private void logEncoderCapabilities(MediaCodec encoder) {
        MediaCodecInfo codecInfo = encoder.getCodecInfo();
        for (String type : codecInfo.getSupportedTypes()) {
            Log.d(LOG_TAG, "Supported type: " + type);

            MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(type);
            Log.d(LOG_TAG, "Supported color formats for " + type + ": ");
            for (int colorFormat : capabilities.colorFormats) {
                Log.d(LOG_TAG, "Color format: " + getColorFormatName(colorFormat));
            }

            MediaCodecInfo.VideoCapabilities videoCaps = capabilities.getVideoCapabilities();
            if (videoCaps != null) {
                Log.d(LOG_TAG, "Max width: " + videoCaps.getSupportedWidths().getUpper());
                Log.d(LOG_TAG, "Max height: " + videoCaps.getSupportedHeights().getUpper());
                Log.d(LOG_TAG, "Max bitrate: " + videoCaps.getBitrateRange().getUpper());
            }
        }
        Log.d(LOG_TAG, "logEncoderCapabilities done...");
    }

    /**
     * Maps known color-format constants to readable labels; any other value is shown with its
     * integer, so unknown formats can still be told apart in the log.
     */
    private String getColorFormatName(int format) {
        switch (format) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                return "MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar (NV12)";
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                return "MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar (I420)";
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                return "MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar (NV21)";
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                return "MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar (YV12)";
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface:
                return "MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface";
            case MediaCodecInfo.CodecCapabilities.COLOR_Format32bitARGB8888:
                return "MediaCodecInfo.CodecCapabilities.COLOR_Format32bitARGB8888 (ARGB8888)";
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible:
                return "MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible";
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatMonochrome:
                return "MediaCodecInfo.CodecCapabilities.COLOR_FormatMonochrome";
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatRGBAFlexible:
                return "MediaCodecInfo.CodecCapabilities.COLOR_FormatRGBAFlexible";
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatL16:
                return "MediaCodecInfo.CodecCapabilities.COLOR_FormatL16";
            default:
                return "Unknown Format (int value: " + format + ")";
        }
    }
 }
