/*
 * Runs a camera preview through a face-effects renderer. It opens a camera, picks a preview size,
 * sends each NV21 frame to a face tracker and then to the render pipeline, and selects filter,
 * beauty and face-resource folders copied from app assets. Camera start runs on the base class's
 * job queue. Frames arrive in onPreviewFrame, which finds the face on a downscaled copy,
 * normalizes its landmark points and passes the frame through a one-slot queue to a GL job that
 * calls setFaceInfo and processData. The preview size fields, the rotation and the scaled sizes
 * are shared by updatePreviewSize, the frame callback and setMatrix, so the rotation must be read
 * before the camera is created. Face position checks feed per-frame verdicts into
 * EventStatusCounter, which reports to a FaceMatchListener only after a verdict repeats for enough
 * frames and differs from the last one reported.
 */
package gallavia.cn.egl_test;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.SurfaceView;

import cn.symetix.gallavia.camera.utils.CameraHelper;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.mv.bean.FacePoint;
import cn.symetix.gallavia.room.agora.event.FaceMirrorEvent;
import cn.symetix.gallavia.utils.VideoUtils;

import com.gallavia.faceu.FaceHelper;
import com.huajiao.ACDrawEff2;
import com.huajiao.Accelerometer;
import com.huajiao.jni.LibYuv;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ULog;
import com.qihoo.faceapi.util.QhFaceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the frame-available listener with an empty body. Frames are taken from the preview
 * callback instead, which startCamera and switchCamera register on the camera.
 */
public class FaceHelperFaceImpl extends FaceHelper implements SurfaceTexture.OnFrameAvailableListener, Camera.PreviewCallback{
    /**
     * Set once in the static block from the device model. When it is true and the camera offers
     * auto focus, setCameraFocusMode chooses auto over continuous video focus.
     */
    public static boolean bAutoFocus;
    protected CameraHelper mCameraHelper;
    private SurfaceTexture camTex;
    private float[] matrix;
    private int mCurrentCameraId = 0;
    /**
     * Preview_Width holds the short side and Preview_Height the long side of the preview. The
     * camera is configured as Height x Width, the landscape order its sizes are listed in.
     */
    protected int Preview_Width = 480;//480
    protected int Preview_Height = 640;//640
    private Camera camera;
    private SurfaceView mSurfaceView;
    private Activity activity;

    /**
     * Texture name the SurfaceTexture is built on in startCamera. memoryClean deletes it and
     * resets it to 0, which it treats as no texture.
     */
    private int texture_in;


    /**
     * Display orientation in degrees from CameraHelper, read at each camera start or switch.
     * updatePreviewSize, calculateMatrix and onPreviewFrame all branch on whether it is 90 or 270.
     */
    private int m_n_rotation_degree = 0;
    /**
     * One background thread for asset copies, so filter folder copies run one after another and
     * never on the GL queue.
     */
    private ExecutorService singleThreadExecutor;
    private ICameraPreviewFrame mCameraPreview = null;
    /**
     * Fetched lazily from m_draw_eff on the first frame, either in onPreviewFrame or in its GL
     * job.
     */
    ACDrawEff2.QhTracker m_qh_tracker = null;
    ACDrawEff2 m_draw_eff = null;
    private int width = 0;
    private int height = 0;
    /**
     * Divisor from the preview size to the size face detection runs at. It is 5 until
     * updatePreviewSize raises it for previews taller than 1000.
     */
    private int m_n_face_detected_scale = 5;
    /**
     * Scaled detection size, 96 x 128 from the 480 x 640 defaults. It is recomputed whenever the
     * preview size or the divisor changes, and data_rotate_scale is sized from it.
     */
    private int Preview_Width_Scale = Preview_Width / 5;
    private int Preview_Height_Scale = Preview_Height / 5;

    /**
     * The queue holds one frame and is the handoff from the preview callback to the GL job. init
     * runs last so that it sees the activity.
     */
    public FaceHelperFaceImpl(Activity activity) {
        singleThreadExecutor = Executors.newSingleThreadExecutor();
        mCameraDataBuf = new ArrayBlockingQueue<CameraData>(1);
        this.activity = activity;
        init(activity);
    }
    /**
     * init picks camera 1 when a front camera exists, so the id given here is assigned after that
     * and wins.
     */
    public FaceHelperFaceImpl(Activity activity, int currentCameraId) {
        this(activity);
        mCurrentCameraId = currentCameraId;
    }
    int step = 0;

    /**
     * Defaults to camera 1 when the helper reports a front camera. Creates the effect object that
     * supplies the face tracker and the shared point stack.
     */
    public void init(Activity activity) {
        super.init();
        this.activity = activity;
        mCameraHelper = new CameraHelper(activity);
        if ( mCameraHelper.hasFrontCamera() )
        {
            mCurrentCameraId = 1;
        }
        enableMarker(false);
        setCrypt(true);
        m_draw_eff = new ACDrawEff2();

        initFilterFile();

        initEventStatusCounter();
    }

    /**
     * The .nomedia file under the gift root is created only when the filter directory itself had
     * to be made. An existing filter directory skips both steps.
     */
    protected void initFilterFile() {
        File dir = new File(CommonUtil.getFilterDir());
        if (!dir.exists()) {
            dir.mkdirs();
            File nodir = new File(CommonUtil.getGiftRootPath(), "/.nomedia");
            if (!nodir.exists()) {
                try {
                    nodir.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public SurfaceView getmSurfaceView() {
        return mSurfaceView;
    }

    /**
     * Must be set before startCamera, which takes this view's surface as output 0.
     */
    public void setmSurfaceView(SurfaceView mSurfaceView) {
        this.mSurfaceView = mSurfaceView;
    }

    public int getmCurrentCameraId() {
        return mCurrentCameraId;
    }

    /**
     * Takes effect at the next startCamera. switchCamera steps from whatever id is stored here.
     */
    public void setmCurrentCameraId(int mCurrentCameraId) {
        this.mCurrentCameraId = mCurrentCameraId;
    }

    /**
     * Picks the preview size from the camera's list and derives the detection divisor. Only sizes
     * whose width*9/16 equals the height in integer math count: 1280x720 passes and 1280x960 does
     * not. A 960-wide size wins outright. Otherwise the method tracks the smallest width above 960
     * and the largest width below it, and keeps the first listed width apart. A null or empty list
     * leaves every field as it was.
     */
    private void updatePreviewSize(List<Camera.Size> sizes) {
        if (sizes != null && sizes.size() != 0) {
            int width = 0;
            SparseIntArray heights = new SparseIntArray();
            int biggest = 0;
            int smallest = 0;
            int width1 = 0;
            int height1 = 0;
            int width2 = 0;
            int height2 = 0;
            int width3 = 0;
            // Starting value of 720 x 1280. It stays when no 960-wide size is found and no 16:9
            // candidate exists above or below 960.
            this.Preview_Width = 720;
            this.Preview_Height = 1280;

            for (int rr = 0; rr < sizes.size(); ++rr) {

                Camera.Size i = (Camera.Size) sizes.get(rr);

                if (rr == 0) {
                    width3 = i.width;
                }

                ULog.d("FaceHelper", "size: " + i.width + " x " + i.height);
                if (i.width * 9 / 16 == i.height) {
                    heights.append(i.width, i.height);
                    ULog.d("FaceHelper", "will size: " + i.width + " x " + i.height);

                    if (i.width == 960) {
                        this.Preview_Width = i.height;
                        this.Preview_Height = i.width;
                        width = 1;
                    }

                    // Of the 16:9 widths above 960, the smallest is kept. For example, given 1920
                    // and 1280, this ends at 1280.
                    if (i.width > 960) {
                        if (biggest == 0) {
                            biggest = 1;
                            width1 = i.width;
                            height1 = i.height;
                        }

                        if (width1 > i.width) {
                            width1 = i.width;
                            height1 = i.height;
                        }
                    }

                    // Of the 16:9 widths below 960, the largest is kept. For example, given 640
                    // and 854, this ends at 854.
                    if (i.width < 960) {
                        if (smallest == 0) {
                            smallest = 1;
                            width2 = i.width;
                            height2 = i.height;
                        }

                        if (width2 < i.width) {
                            width2 = i.width;
                            height2 = i.height;
                        }
                    }
                }
            }

            ULog.d("FaceHelper", "find camera size 001");
            // There is no 960-wide size. High-end devices prefer the size above 960 and fall back
            // to the one below. Other devices take the size below when it is wider than 700, then
            // the size above, then the size below.
            if (width == 0) {
                if (VideoUtils.isHighMachine()) {
                    ULog.d("FaceHelper", "find camera size 002");
                    if (biggest != 0) {
                        ULog.d("FaceHelper", "find camera size 003");
                        this.Preview_Width = height1;
                        this.Preview_Height = width1;
                    } else if (smallest != 0) {
                        ULog.d("FaceHelper", "find camera size 004");
                        this.Preview_Width = height2;
                        this.Preview_Height = width2;
                    } else {
                        ULog.d("FaceHelper", "find camera size 005");
                    }
                } else {
                    ULog.d("FaceHelper", "find camera size 006");
                    if (smallest != 0 || biggest != 0) {
                        if (smallest != 0 && width2 > 700) {
                            ULog.d("FaceHelper", "find camera size 008");
                            this.Preview_Width = height2;
                            this.Preview_Height = width2;
                        } else if (biggest != 0) {
                            ULog.d("FaceHelper", "find camera size 009");
                            this.Preview_Width = height1;
                            this.Preview_Height = width1;
                        } else if (smallest != 0) {
                            ULog.d("FaceHelper", "find camera size 010");
                            this.Preview_Width = height2;
                            this.Preview_Height = width2;
                        }
                    } else {
                        ULog.d("FaceHelper", "find camera size 007");
                    }
                }
            }

            // Divisor from the chosen long side, using integer division: 1280 / 180 gives 7. At
            // 1000 or below, the divisor keeps its earlier value.
            if (this.Preview_Height > 1000) {
                this.m_n_face_detected_scale = this.Preview_Height / 180;
            }

            // The size chosen above is replaced here. A rotation of 90 or 270 gives 480 x 640.
            // Otherwise, if keyAt(0) (the smallest 16:9 width, since SparseIntArray keeps keys
            // sorted) or else the first listed width is above 1280, the size is 720 x 1280;
            // anything else gives 360 x 640. The divisor from the earlier choice still applies.
            if (this.m_n_rotation_degree == 90 || this.m_n_rotation_degree == 270) {
                this.Preview_Width = 480;
                this.Preview_Height = 640;
            } else if (heights.size() > 0) {
                if (heights.keyAt(0) > 1280) {
                    this.Preview_Width = 720;
                    this.Preview_Height = 1280;


                } else if (width3 > 1280) {
                    this.Preview_Width = 720;
                    this.Preview_Height = 1280;

                } else {
                    this.Preview_Width = 360;
                    this.Preview_Height = 640;

                }
            } else {
                this.Preview_Width = 360;
                this.Preview_Height = 640;

            }

            ULog.d("FaceHelper", "scale: " + this.m_n_face_detected_scale);
            // For example, 360 x 640 with divisor 7 gives 51 x 91. data_rotate_scale is
            // reallocated to this size on the next frame.
            this.Preview_Width_Scale = this.Preview_Width / this.m_n_face_detected_scale;
            this.Preview_Height_Scale = this.Preview_Height / this.m_n_face_detected_scale;
        }
    }

    /**
     * Opens camera id and stores it in this.camera before configuring it, so releaseCamera can
     * close it later. Returns null when opening fails. m_n_rotation_degree must already be set,
     * because updatePreviewSize reads it.
     */
    private Camera createCamera(int id) {
        ULog.d("FaceHelper", "begin createCamera");
        this.camera = this.getCameraInstance(id);
        if (this.camera == null) {
            return null;
        } else {
            Camera.Parameters param = this.camera.getParameters();

            updatePreviewSize(param.getSupportedPreviewSizes());

            ULog.d("FaceHelper", "camera.size: " + this.Preview_Height + " x " + this.Preview_Width);
            // Camera sizes are landscape, so the long side goes first.
            param.setPreviewSize(this.Preview_Height, this.Preview_Width);
            // setCameraFocusMode already applies the parameters once, with the new size and focus
            // mode. The format and frame rate are added by the later setParameters call.
            setCameraFocusMode(this.camera, param);
            param.setPreviewFormat(ImageFormat.NV21);

            // A value of 0 leaves the camera's own frame rate. setFrameRate must run before the
            // camera is created for a value to take effect.
            if (mFrameRate != 0) {
                param.setPreviewFrameRate(mFrameRate);
            }

            // A rejected parameter set is logged and the preview size the camera kept is read
            // back, and the camera is still returned.
            try {
                this.camera.setParameters(param);
            } catch (Exception e) {
                e.printStackTrace();
                Camera.Size actual = this.camera.getParameters().getPreviewSize();
                // The read-back size is landscape, so its height becomes the short side, and the
                // scaled sizes follow using the current divisor.
                this.Preview_Width = actual.height;
                this.Preview_Height = actual.width;
                this.Preview_Width_Scale = this.Preview_Width / this.m_n_face_detected_scale;
                this.Preview_Height_Scale = this.Preview_Height / this.m_n_face_detected_scale;
            }

            ULog.d("FaceHelper", "create camera end");

            return this.camera;
        }
    }

    /**
     * Detaches the preview callback before stopping, so no further frames arrive, and then
     * releases the camera. A null camera makes this a no-op, so it can be called before any camera
     * has been opened.
     */
    public void releaseCamera() {
        Log.i("FaceHelper", "releaseCamera.camera=" + this.camera);
        if (this.camera != null) {
            this.camera.setPreviewCallback(null);
            this.camera.stopPreview();
            this.camera.release();
            this.camera = null;
            Log.d("FaceHelper", "releaseCamera ok");
        }

    }

    /**
     * Any exception from opening is printed and turned into a null return, which callers report as
     * a failed open.
     */
    private Camera getCameraInstance(int id) {
        Camera c = null;

        try {
            c = mCameraHelper.openCamera(id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return c;
    }

    /**
     * Returns true only when a mode was found and setParameters accepted it. With bAutoFocus set
     * and auto supported, it picks auto; otherwise continuous video, then infinity. With none of
     * these, or with a null mode list, nothing is applied and it returns false.
     */
    private boolean setCameraFocusMode (Camera c, Camera.Parameters params) {
        List modes = params.getSupportedFocusModes();
        if(modes == null) {
            return false;
        } else {
            String modeContinuousVideo = "continuous-video";
            String modeInKnown = "infinity";
            String modeAuto = "auto";
            String mode = null;
            if(bAutoFocus && modes.contains(modeAuto)) {
                mode = modeAuto;
            } else if(modes.contains(modeContinuousVideo)) {
                mode = modeContinuousVideo;
            } else if(modes.contains(modeInKnown)) {
                mode = modeInKnown;
            }

            try {
                if(!TextUtils.isEmpty(mode)) {
                    params.setFocusMode(mode);
                    c.setParameters(params);
                    return true;
                }
            } catch (Exception e) {
                String currentFocusMode = params.getFocusMode();
                params.setFocusMode(currentFocusMode);
            }

            return false;
        }
    }

    public void setSize(int w, int h) {
        this.width = w;
        this.height = h;
        Log.e("FaceHelper", "size: " + this.width + "x" + this.height);
    }

    /**
     * Runs on the base class's async job queue, and the order matters. The old camera is released,
     * then the rotation is read before createCamera (which needs it), and setMatrix runs once the
     * rotation is known. Inside the lambda, this is the enclosing instance, so frames reach
     * onPreviewFrame.
     */
    public void startCamera() {
        runAsyncJob(() -> {

            try {
                Log.i("FaceHelper", "startCapture");
                FaceHelperFaceImpl.this.releaseCamera();
                FaceHelperFaceImpl.this.m_n_rotation_degree = getCameraDisplayOrientation(activity);
                FaceHelperFaceImpl.this.camera = FaceHelperFaceImpl.this.createCamera(FaceHelperFaceImpl.this.mCurrentCameraId);
                if (FaceHelperFaceImpl.this.camera == null) {
                    // the camera could not be opened
                    EventBus.getDefault().post(new FaceMirrorEvent(4));
                } else {
                    // A new texture and SurfaceTexture are made on each start. switchCamera reuses
                    // camTex, so startCamera has to run before any switch.
                    FaceHelperFaceImpl.this.texture_in = FaceHelperFaceImpl.this.createTexture();

                    FaceHelperFaceImpl.this.camTex = new SurfaceTexture(FaceHelperFaceImpl.this.texture_in);
                    FaceHelperFaceImpl.this.camTex.setOnFrameAvailableListener(FaceHelperFaceImpl.this);
                    FaceHelperFaceImpl.this.camTex.detachFromGLContext();
                    FaceHelperFaceImpl.this.camTex.attachToGLContext(FaceHelperFaceImpl.this.texture_in);

                    ULog.d("FaceHelper", "setInput YUV: " + FaceHelperFaceImpl.this.Preview_Height + " x " + FaceHelperFaceImpl.this.Preview_Width);
                    // The renderer input is given the landscape frame size, long side first, which
                    // matches the preview size set on the camera.
                    FaceHelperFaceImpl.this.setInputYUV(0, 2, FaceHelperFaceImpl.this.Preview_Height, FaceHelperFaceImpl.this.Preview_Width);
                    FaceHelperFaceImpl.this.setOutputSurface(0, FaceHelperFaceImpl.this.mSurfaceView.getHolder().getSurface(), false);

                    FaceHelperFaceImpl.this.camera.setPreviewTexture(camTex);

                    FaceHelperFaceImpl.this.camera.setPreviewCallback(this);

                    FaceHelperFaceImpl.this.setMatrix();

                    FaceHelperFaceImpl.this.camera.startPreview();

                }
            } catch (IOException e) {
                // Only an IOException is caught here. The camera is released and cleared so that a
                // later start opens it fresh.
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                Log.e("FaceHelper", errors.toString());
                if (FaceHelperFaceImpl.this.camera != null) {
                    FaceHelperFaceImpl.this.camera.release();
                    FaceHelperFaceImpl.this.camera = null;
                }
            }
        });
    }

    /**
     * Stops the preview but keeps the camera open. startCamera or releaseCamera is still needed to
     * restart or free it.
     */
    public void stopCapture() {
        runSyncJob(() -> {
            if (FaceHelperFaceImpl.this.camera != null) {
                FaceHelperFaceImpl.this.camera.stopPreview();
            }

        });
    }

    /**
     * Deselects the face resource and the classic, soft and beauty filters, detaches the output
     * surface, then deletes the camera texture. texture_in is reset to 0, so a second call skips
     * the delete.
     */
    public void memoryClean() {
        runSyncJob(() -> {
            FaceHelperFaceImpl.this.removeFaceResPath();
            deselectFilterByType(FaceHelper.classicID());
            deselectFilterByType(FaceHelper.softID());
            deselectFilterByType(FaceHelper.beautyID());
            FaceHelperFaceImpl.this.setOutputSurface(0, null, false);

            FaceHelperFaceImpl.this.memoryWarning();
            if(texture_in!= 0 ) {
                int[] txt = new int[1];
                txt[0] = texture_in;
                GLES20.glDeleteTextures(1, txt, 0);
                texture_in = 0;

            }

        });
    }



    /**
     * Uses the current camera id, so after switchCamera changes the id this returns the new
     * camera's orientation.
     */
    public int getCameraDisplayOrientation(Activity activity) {
        int rotation = this.mCameraHelper.getCameraDisplayOrientationForEffect(activity,mCurrentCameraId);
        return rotation;
    }

    /**
     * Generates one texture name, binds it, sets its filtering and wrap parameters, and returns
     * the name. startCamera builds the SurfaceTexture on it.
     */
    public int createTexture() {
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(36197, texture[0]);
        GLES20.glTexParameterf(36197, 10241, 9729.0F);
        GLES20.glTexParameterf(36197, 10240, 9729.0F);
        GLES20.glTexParameteri (36197, 10242, 33071);
        GLES20.glTexParameteri (36197, 10243, 33071);
        GLES20.glDeleteTextures(1, texture, 0);
        return texture[0];
    }

    /**
     * Starts from GlUtils' original matrix, applies the mirror and rotation for the current
     * camera, and sets the result as input 0's matrix. It must follow any change of camera or
     * rotation.
     */
    public void setMatrix() {
        this.matrix = GlUtils.getOriginalMatrix();
        this.calculateMatrix(this.matrix);
        this.setInputMatrix(0, this.matrix);
    }

    /**
     * Receives each rendered frame from outputCallback. With RGB output the data is converted to
     * NV21 before delivery; otherwise it is passed on as received.
     */
    public interface YUVOutput {
        void yuvDataCreated(int channel, byte[] data, int width, int height);
    }

    public interface EventStatusListener {
         void onEventStatus(String eventName);
    }

    /**
     * Called from the listener set up in initEventStatusCounter, where each callback fires only
     * when the reported status changes. faceMatchFailGravityOff is also called directly on every
     * frame without a face.
     */
    public interface FaceMatchListener {
        void faceMatchSuccess();

        void faceMatchFailGravityOff();

        void faceMatchFailScaleTooBig();

        void faceMatchFailScaleTooSmall();
    }

    /**
     * Crop region that setOtherFilter formats as region [beginX, beginY, percentX, percentY] of a
     * crop filter.
     */
    public static class VideoCropRegion{
        double beginX;
        double beginY;
        double percentX;
        double percentY;

        public VideoCropRegion(double beginX,double beginY,double percentX,double percentY){
            this.beginX = beginX;
            this.beginY = beginY;
            this.percentX = percentX;
            this.percentY = percentY;
        }

    }


    /**
     * One preview frame passed from onPreviewFrame to the GL job: a copy of the NV21 bytes, the
     * detected face or null, and the face points as normalized x,y pairs.
     */
    class CameraData {
        byte[] data;
        QhFaceInfo face;
        float[] floats;
        int pointNum = 95;
    }

    /**
     * Reused NV21 buffer for converted RGB output, grown only when a larger frame arrives. A
     * receiver must use the bytes before the next frame overwrites them.
     */
    private byte[] tempData;

    /**
     * Downscaled, rotated NV21 copy the face tracker runs on, holding width*height*3/2 bytes of
     * the scaled size.
     */
    private byte[] data_rotate_scale;
    private YUVOutput yuvOutput;

    public void setYuvOutput(YUVOutput yuvOutput) {
        this.yuvOutput = yuvOutput;
    }

    /** The output that also gets each camera frame (read in onPreviewFrame), e.g. the room's snapshot timer. */
    public void setCameraOutput(ICameraPreviewFrame cameraOutput) {
        this.mCameraPreview = cameraOutput;
    }


    /**
     * Start of the current one-second window, and the number of frames counted in it by
     * outputCallback.
     */
    long time = 0;
    int fps = 0;

    /**
     * Counts frames per second in fps, then hands the frame to yuvOutput. For RGB output the NV21
     * size is width*height*3/2; for example, 720 x 1280 gives 1,382,400 bytes. Nothing is
     * delivered when no yuvOutput is set.
     */
    @Override protected void outputCallback(int channel, byte[] data, int width, int height) {
        if (time == 0) {
            time = System.currentTimeMillis();
            fps = 0;
        }
        if (System.currentTimeMillis() - time >= 1000) {
            fps = 0;
            time = System.currentTimeMillis();
        } else {
            fps++;
        }
        if (yuvOutput != null) {
            if (isRGB()) {
                int need = width * height * 3 / 2;
                if (tempData == null || tempData.length < need) {
                    tempData = new byte[need];
                }
                LibYuv.RGBAToNv21(data, tempData, width, height);
                yuvOutput.yuvDataCreated(channel, tempData, width, height);
            } else {
                yuvOutput.yuvDataCreated(channel, data, width, height);
            }
        }
    }

    /**
     * Reused to rotate and shift landmark points in onPreviewFrame, and reset before each use.
     */
    Matrix matrix2 = new Matrix();

    @Override
    public void onPreviewFrame( final byte[] source, Camera camera) {

        if (source == null) {
            return;
        }

        if (camera == null) {
            return;
        }

        long time = System.currentTimeMillis();



        if (this.m_qh_tracker == null) {
            this.m_qh_tracker = this.m_draw_eff.GetQhTracker();
        }

        if(mCameraListener != null){
            mCameraListener.onCameraStarted();

        }


        // Allocated for every frame, as the GL thread may still hold the previous one. floats
        // holds x,y for 95 points, 190 values.
        if(mCameraData == null){
            mCameraData = new CameraData();
            mCameraData.data = new byte[source.length];
            mCameraData.face = null;
            mCameraData.pointNum = 95;
            mCameraData.floats = new float[mCameraData.pointNum * 2];
        }

        System.arraycopy(source, 0, mCameraData.data, 0, source.length);



        // Allocated from the scaled size in effect, and again whenever that size changes.
        if (this.data_rotate_scale == null || this.data_rotate_scale.length != this.Preview_Width_Scale * this.Preview_Height_Scale * 3 / 2) {
            this.data_rotate_scale = new byte[this.Preview_Width_Scale * this.Preview_Height_Scale * 3 / 2];
        }

        // rotation of the downscaled frame used for face detection
        int face_rotation = m_n_rotation_degree;
        // Front camera: 90 and 270 swap, 0 becomes 270 and 180 becomes 90. Back camera: 90 and 270
        // stay, 0 becomes 90 and 180 becomes 270.
        if (mCurrentCameraId == 1) {
            if (face_rotation == 90 || face_rotation == 270) {
                face_rotation += 180;
                face_rotation %= 360;
            } else {
                face_rotation += 270;
                face_rotation %= 360;
            }
        } else if (face_rotation != 90 && face_rotation != 270) {
            face_rotation += 90;
            face_rotation %= 360;
        }


        // Scales the full landscape frame (long side, short side) into data_rotate_scale at the
        // scaled size, rotated by face_rotation.
        LibYuv.turnAndRotation(mCameraData.data, this.Preview_Height, this.Preview_Width, this.data_rotate_scale, this.Preview_Width_Scale, this.Preview_Height_Scale, face_rotation, 0, 1);
        if (mCameraPreview != null) {
            mCameraPreview.onPreviewFrame(mCameraData.data, this.Preview_Width, this.Preview_Height , face_rotation);
        }

        // The device direction is combined with the camera in getFacePosition to give the
        // tracker's orientation, from 0 to 3.
        int direction = Accelerometer.getDirection();
        time = System.currentTimeMillis();
        int direction2 = getFacePosition(face_rotation, this.mCurrentCameraId, direction);
        // The code treats the returned points as pixels of the scaled frame and divides them by
        // the scaled sizes below.
        QhFaceInfo face = this.m_qh_tracker.DetectedFace(this.data_rotate_scale, this.Preview_Width_Scale, this.Preview_Height_Scale, direction2);
        mCameraData.face = face;

        time = System.currentTimeMillis();
        if (face != null) {
            // The point stack is shared with the effect object, so it is cleared and pushed only
            // while holding its stack_lock.
            synchronized (this.m_draw_eff.stack_lock) {
                time = System.currentTimeMillis();
                // The shared stack holds at most 11 entries. Every push is the floats array
                // owned by the current mCameraData.
                if (this.m_draw_eff.stack_faces_float.size() > 10) {
                    this.m_draw_eff.stack_faces_float.clear();
                }

                int dy = 0;
                int dx = 0;
                // Portrait rotation. Directions 1 and 3 turn the points by 90 or 270 degrees about
                // the scaled frame's centre and then shift them by half the difference of the
                // sides. For example, at 96 x 128 direction 1 gives dx -16 and dy -16. Directions
                // 0 and 2 use no shift.
                if(m_n_rotation_degree == 90||m_n_rotation_degree == 270){
                    int rotation = 0;
                    switch (direction2){
                        case 0:
                            rotation = 0;
                            break;
                        case 1:
                            rotation = 90;
                            dx = (Preview_Width_Scale-Preview_Height_Scale)/2;
                            dy = -(Preview_Height_Scale-Preview_Width_Scale)/2;
                            break;
                        case 2:
                            rotation = 180;
                            break;
                        case 3:
                            rotation = 270;
                            dx = -(Preview_Width_Scale-Preview_Height_Scale)/2;
                            dy = (Preview_Height_Scale-Preview_Width_Scale)/2;
                            break;
                    }

                    if(matrix2 == null) {
                        matrix2 = new Matrix();
                    }
                    matrix2.reset();
                    matrix2.setRotate(rotation, Preview_Width_Scale/2, Preview_Height_Scale/2);
                    matrix2.mapPoints(face.points);
                    matrix2.reset();
                    matrix2.setTranslate(dx, dy);
                    matrix2.mapPoints(face.points);

                    // Each x is mirrored as 1 - x / width and each y is divided by height. At most
                    // 95 points are written, fewer if the tracker returned fewer, and later
                    // entries stay 0.
                    for ( int j = 0; j< face.pointsNum && j< mCameraData.pointNum; j++ ) {
                        mCameraData.floats[j * 2] = 1.0f - face.points[j * 2] / (float) Preview_Width_Scale;
                        mCameraData.floats[j * 2 + 1] = face.points[j * 2 + 1] / (float) Preview_Height_Scale;
                    }

                    this.m_draw_eff.stack_faces_float.push(mCameraData.floats);
                }else {
                    // Other rotations: direction 0 turns by 90, 1 by 180 and 2 by 270, while any
                    // other value leaves 0 with no shift. The turn applies only to camera 1, but
                    // the shift from directions 0 and 2 applies to both cameras. For example, at
                    // 72 x 128, direction 0 gives dx 28 and dy 28.
                    int rotation = 0;
                    switch (direction2){
                        case 0:
                            rotation = 90;
                            dx = (Preview_Height_Scale-Preview_Width_Scale)/2;
                            dy = -(Preview_Width_Scale-Preview_Height_Scale)/2;
                            break;
                        case 1:
                            rotation = 180;
                            break;
                        case 2:
                            rotation = 270;
                            dx = -(Preview_Height_Scale-Preview_Width_Scale)/2;
                            dy = (Preview_Width_Scale-Preview_Height_Scale)/2;
                            break;
                    }

                    if(matrix2 == null) {
                        matrix2 = new Matrix();
                    }
                    matrix2.reset();
                    if (this.mCurrentCameraId == 1) {
                        matrix2.setRotate(rotation ,Preview_Height_Scale/2,Preview_Width_Scale/2);
                    } else {
                        matrix2.setRotate(0.0F ,Preview_Height_Scale/2,Preview_Width_Scale/2);
                    }
                    matrix2.mapPoints(face.points);
                    matrix2.reset();

                    matrix2.setTranslate(dx, dy);

                    matrix2.mapPoints(face.points);


                    // The frame is landscape after the turn, so x is divided by the long scaled
                    // side and y by the short one.
                    for ( int j = 0; j< face.pointsNum && j< mCameraData.pointNum; j++ ) {
                        mCameraData.floats[j * 2] = 1.0f - face.points[j * 2] /(float) Preview_Height_Scale;
                        mCameraData.floats[j*2+1] = face.points[j * 2 + 1] / (float)Preview_Width_Scale;
                    }
                    // Three landmarks are taken without the mirror: point 0, point 18 (values 36
                    // and 37) and point 9 (values 18 and 19). distance is the gap between their
                    // centroid and the standard centroid in hundredths, and scale is their
                    // left-right gap over the standard 20. For example, left at x 0.38 and right
                    // at 0.62 on one row give a scale of 24 / 20 = 1.2.
                    FacePoint faceLeft = new FacePoint((float)face.points[0]/Preview_Height_Scale,(float)face.points[1]/Preview_Width_Scale);
                    FacePoint faceRight = new FacePoint((float)face.points[36]/Preview_Height_Scale,(float)face.points[37]/Preview_Width_Scale);
                    FacePoint faceBottom = new FacePoint((float)face.points[18]/Preview_Height_Scale,(float)face.points[19]/Preview_Width_Scale);
                    FacePoint centerStandard = centerOfGravityWithFacePoint(mLeftStandardPoint, mRightStandardPoint, mBottomStandardPoint);
                    FacePoint centerTrack = centerOfGravityWithFacePoint(faceLeft, faceRight, faceBottom);
                    float distance = distancePoint2Point(centerStandard, centerTrack);
                    float scale = distancePoint2Point(faceLeft, faceRight) / distancePoint2Point(mLeftStandardPoint, mRightStandardPoint);
                    boolean inside = faceInsideDetect(faceLeft, faceRight, faceBottom);
                    // Position checks run only in this branch, for rotations other than 90 and
                    // 270.
                    if (eventStatusCounter != null) {
                        handleShouldShowFaceDetectAlert(distance, scale, faceBottom, inside);
                    }

                    this.m_draw_eff.stack_faces_float.push(mCameraData.floats);
                }

                time = System.currentTimeMillis();
            }
        }else{
            // A frame without a face reports gravity off directly, on every such frame, bypassing
            // both the counter and the alert status.
            if(mFaceMatchListener != null){

                mFaceMatchListener.faceMatchFailGravityOff();
            }
        }

        // The queue has capacity one. A frame still waiting is dropped so the GL job sees the
        // newest. Each queued object is its own CameraData, and the next frame allocates anew.
        if(mCameraDataBuf.offer(mCameraData) == false){
            mCameraDataBuf.clear();
            mCameraDataBuf.offer(mCameraData);
        }
        mCameraData = null;

        // The GL job takes whatever frame is queued when it runs. If an earlier job already took
        // the newest frame, it finds none and returns. The tracker is also fetched here in case
        // this job runs before one was set.
        runAsyncGL(new Runnable() {
            @Override
            public void run() {
                if (FaceHelperFaceImpl.this.m_qh_tracker == null) {
                    FaceHelperFaceImpl.this.m_qh_tracker = FaceHelperFaceImpl.this.m_draw_eff.GetQhTracker();
                }

                CameraData sourceData = null;
                try {
                    sourceData = mCameraDataBuf.poll(0, TimeUnit.MILLISECONDS);
                } catch (Throwable e) {

                }

                if (sourceData == null) {
                    return;
                }

                // setFaceInfo gets no points when no face was found. With a face, the last flag is
                // false for camera 1 and true for any other camera.
                if (sourceData.face == null) {
                    FaceHelperFaceImpl.this.setFaceInfo((float[])null, 0, false);
                } else if (FaceHelperFaceImpl.this.mCurrentCameraId == 1) {
                    FaceHelperFaceImpl.this.setFaceInfo(sourceData.floats, 1, false);
                } else {
                    FaceHelperFaceImpl.this.setFaceInfo(sourceData.floats, 1, true);
                }

                // processData receives the frame's NV21 bytes after that frame's face info has
                // been set.
                FaceHelperFaceImpl.this.processData(sourceData.data);

            }
        });

    }

    /**
     * The id cycles through all cameras, 0 to 1 and back when there are two. Runs as a GL job and
     * reuses camTex from startCamera, so startCamera must have run; the output surface set there
     * is kept. Follows the same order as startCamera: release, read rotation, create, then set the
     * matrix.
     */
    public void switchCamera() {
        this.mCurrentCameraId = (this.mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();
        this.runAsyncGL(() -> {

            try {
                Log.i("FaceHelper", "switchCamera");
                FaceHelperFaceImpl.this.releaseCamera();
                FaceHelperFaceImpl.this.m_n_rotation_degree = getCameraDisplayOrientation(activity);
                FaceHelperFaceImpl.this.camera = FaceHelperFaceImpl.this.createCamera(FaceHelperFaceImpl.this.mCurrentCameraId);
                if (FaceHelperFaceImpl.this.camera == null) {
                    // the camera could not be opened
                    EventBus.getDefault().post(new FaceMirrorEvent(4));
                    return;
                }
                FaceHelperFaceImpl.this.camera.setPreviewTexture(FaceHelperFaceImpl.this.camTex);
                FaceHelperFaceImpl.this.camera.setPreviewCallback(this);


                ULog.d("FaceHelper", "setInput YUV: " + FaceHelperFaceImpl.this.Preview_Height + " x " + FaceHelperFaceImpl.this.Preview_Width);
                FaceHelperFaceImpl.this.setInputYUV(0, 2, FaceHelperFaceImpl.this.Preview_Height, FaceHelperFaceImpl.this.Preview_Width);
                FaceHelperFaceImpl.this.setMatrix();
                FaceHelperFaceImpl.this.camera.startPreview();
            } catch (IOException e) {
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                Log.e("FaceHelper", errors.toString());
                if (FaceHelperFaceImpl.this.camera != null) {
                    FaceHelperFaceImpl.this.camera.release();
                    FaceHelperFaceImpl.this.camera = null;
                }
            }
        });
    }

    /**
     * Needs both a front and a back camera to return true.
     */
    public boolean isCanSwitchCamera() {
        return mCameraHelper.hasFrontCamera() && mCameraHelper.hasBackCamera();
    }

    /**
     * Front camera: the matrix is flipped horizontally and then turned; 90 and 270 get 180 added
     * (so 90 becomes 270), while 0 and 180 stay. Back camera: the matrix is turned by the display
     * rotation alone.
     */
    private void calculateMatrix(float[] matrix) {
        int rotation = m_n_rotation_degree;

        if ( mCurrentCameraId == 1 )
        {
            if (m_n_rotation_degree == 90 || m_n_rotation_degree == 270) {
                rotation += 180;
                rotation %= 360;
            } else {
                rotation %= 360;

            }
        }
        ULog.d("FaceHelper", "calculateMatrix: " + rotation + "; " + m_n_rotation_degree);
        if ( mCurrentCameraId == 1 )
        {
            GlUtils.flip(matrix, true, false );
            GlUtils.rotate(matrix, rotation);
        }
        else
        {
            GlUtils.rotate(matrix, rotation);
        }
    }

    /**
     * Returns true when the files under targetPath match the asset at assetPath. A path that lists
     * children counts as a directory: the target must be an existing directory and each child must
     * match, recursively. Otherwise the path is a file, and the target must exist with a length
     * equal to the asset stream's available(). Any exception, including a missing asset, gives
     * false.
     */
    public boolean checkFilesFassets(Context context, String assetPath, String targetPath) {
        try {
            String[] names = context.getAssets().list(assetPath);
            if (names.length > 0) {
                File dir = new File(targetPath);
                if (dir.isDirectory() && dir.exists()) {
                    for (String name : names) {
                        if (!checkFilesFassets(context, assetPath + "/" + name, targetPath + "/" + name)) {
                            return false;
                        }
                    }
                    return true;
                }
                return false;
            }
            InputStream assetIn = context.getAssets().open(assetPath);
            long assetSize;
            try {
                assetSize = assetIn.available();
            } finally {
                assetIn.close();
            }
            File file = new File(targetPath);
            return file.exists() && file.length() == assetSize;
        } catch (Exception e) {
            ULog.d("FaceHelperCheck", "exception: ", e);
            return false;
        }
    }

    /**
     * Copies the asset at assetPath to targetPath, creating directories and recursing into them.
     * An existing file is deleted first and rewritten in 1 KB chunks. Exceptions are printed and
     * swallowed, so callers check the result with checkFilesFassets afterwards.
     */
    public void copyFilesFassets(Context context, String assetPath, String targetPath) {
        try {
            String[] names = context.getAssets().list(assetPath);
            if (names.length <= 0) {
                InputStream in = context.getAssets().open(assetPath);
                FileOutputStream out = null;
                try {
                    File file = new File(targetPath);
                    if (file.exists()) {
                        file.delete();
                    }
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = in.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                } finally {
                    try {
                        in.close();
                    } finally {
                        if (out != null) {
                            out.close();
                        }
                    }
                }
                return;
            }
            new File(targetPath).mkdirs();
            for (String name : names) {
                copyFilesFassets(context, assetPath + "/" + name, targetPath + "/" + name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty; frames are handled through onPreviewFrame.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {

    }

    /**
     * Statuses recorded in alertMsgStatus. A listener callback fires only when a triggered event
     * would change the recorded status.
     */
    private static final int ALERT_MSG_STATUS_NONE = 0;
    private static final int ALERT_MSG_STATUS_GRAVITY_OFF = 1;
    private static final int ALERT_MSG_STATUS_SCALE_TOO_BIG = 2;
    private static final int ALERT_MSG_STATUS_SCALE_TOO_SMALL = 3;
    /**
     * Equals 4, one past the last failure status.
     */
    private static final int ALERT_MSG_STATUS_RIGHT = ALERT_MSG_STATUS_SCALE_TOO_SMALL + 1;
    /**
     * Accepted face scale range, inclusive at both ends: 0.7 to 1.04 of the standard left-right
     * spacing.
     */
    private static final float SCALE_MAX_VALUE = (float) (1.04);
    private static final float SCALE_MIN_VALUE = (float) (0.7);



    private EventStatusCounter eventStatusCounter;
    /**
     * Gravity offsets are centroid distances in hundredths of the frame: the max is about 6.94,
     * the min about 4.86 and the alert threshold about 2.78.
     */
    private float mGravityOffsetMaxValue = (float) (250.0 / 36.0);
    private float mGravityOffsetMinValue = (float) (175.0 / 36.0);
    private float mGravityOffsetForAlert = 2.777778F;
    /**
     * Starts at none, so the first triggered event reaches the listener.
     */
    private int alertMsgStatus = ALERT_MSG_STATUS_NONE;
    /**
     * Scale and bottom point saved when a frame falls in the tolerated offset band. They are read
     * when that event triggers after 30 consecutive frames.
     */
    private float currentFaceScale;
    private FacePoint currentBottomPoint;
    /**
     * Target positions as fractions of the frame. Left and right sit 0.2 apart, which is 20 in the
     * units of distancePoint2Point, and the centroid of the three points is about (0.5, 0.409).
     */
    private FacePoint mLeftStandardPoint = new FacePoint(0.400f, 0.313f);
    private FacePoint mRightStandardPoint = new FacePoint(0.600f, 0.313f);
    private FacePoint mBottomStandardPoint = new FacePoint(0.500f, 0.600f);

    private FaceMatchListener mFaceMatchListener;
    private OnCameraListener mCameraListener;
    /**
     * Capacity of one, set in the constructor. mCameraData is null between frames because
     * onPreviewFrame clears it after queueing.
     */
    private ArrayBlockingQueue<CameraData> mCameraDataBuf;
    private CameraData mCameraData;

    public boolean isRGB() {
        return isRGB;
    }

    /**
     * Set by setOutputs. outputCallback converts frames from RGBA to NV21 only while this is true.
     */
    boolean isRGB = false;

    public void setOutputs(String format, int w, int h) {
        setOutputs(false, format, w, h);
    }

    /**
     * Builds the output description as JSON for the base class; for example, with w 720 and h 1280
     * it ends with "size" : [720,1280]. The RGB form carries no pixfmt entry.
     */
    public void setOutputs(boolean isRGB, String format, int w, int h) {
        ULog.d("FaceHelper", "setOutputs: " + w + " x " + h);
        this.isRGB = isRGB;
        if (isRGB) {
            StringBuilder builder = new StringBuilder();
            builder.append("{");
            builder.append("\"type\" : \"output\",");
            builder.append(" \"name\" : \"rgb\",");
            builder.append("\"size\" : [").append(w).append(",").append(h).append("]");
            builder.append("}");
            this.setOutputs(builder.toString());
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("{");
            builder.append("\"type\" : \"output\",");
            builder.append(" \"name\" : \"yuv\",");
            builder.append("\"pixfmt\" : \"").append(format).append("\", ");
            builder.append("\"size\" : [").append(w).append(",").append(h).append("]");
            builder.append("}");
            this.setOutputs(builder.toString());
        }
    }



    /**
     * Maps i from 0 to 5 to asset folders 20000 to 20005 and swaps the soft filter. The deselect
     * is queued on GL first, then the select. When the copied files don't match the assets, the
     * select follows a background copy and a successful recheck.
     */
    public void changeSoft(int i) {

        String folder = null;
        if (i == 0) {
            folder = "20000";
        }

        if (i == 1) {
            folder = "20001";
        }

        if (i == 2) {
            folder = "20002";
        }

        if (i == 3) {
            folder = "20003";
        }

        if (i == 4) {
            folder = "20004";
        }

        if (i == 5) {
            folder = "20005";
        }

        File file = new File(CommonUtil.getFilterDir() + folder);
        this.runAsyncGL(() -> {
            FaceHelperFaceImpl.this.deselectFilterByType(FaceHelper.softID());

        });



        if (checkFilesFassets(activity, folder, CommonUtil.getFilterDir() + folder)) {
            String finalFolder = folder;
            this.runAsyncGL(() -> {
                FaceHelperFaceImpl.this.selectFilterByType(finalFolder, FaceHelper.softID(), CommonUtil.getFilterDir());
            });

        } else {
            String finalFolder1 = folder;
            this.singleThreadExecutor.execute(() -> {
                FaceHelperFaceImpl.this.copyFilesFassets(activity, finalFolder1, CommonUtil.getFilterDir() + finalFolder1);
                if (FaceHelperFaceImpl.this.checkFilesFassets(activity, finalFolder1, CommonUtil.getFilterDir() + finalFolder1)) {
                    FaceHelperFaceImpl.this.runAsyncGL(() -> {
                        FaceHelperFaceImpl.this.selectFilterByType(finalFolder1, FaceHelper.softID(), CommonUtil.getFilterDir());
                    });
                }
            });
        }
    }

    /**
     * A null filter class is ignored; otherwise its id is used as the asset folder name.
     */
    public void changeTarget(FilterUtil.FilterClass filterClass) {
        if (filterClass != null) {
            this.changeTarget(filterClass.mFilterId);
        }
    }

    /**
     * An empty name falls back to folder 10000. Deselecting the classic filter is queued before
     * any select, so a failed copy leaves no classic filter, and the copy path logs the result of
     * its recheck.
     */
    public void changeTarget(String targetGifName) {

        if (TextUtils.isEmpty(targetGifName)) {
            targetGifName = "10000";
        }
        String finalFolder2 = targetGifName;

        File file = new File(CommonUtil.getFilterDir() + finalFolder2);
        this.runAsyncGL(() -> {
            FaceHelperFaceImpl.this.deselectFilterByType(FaceHelper.classicID());

        });
        if (checkFilesFassets(activity, finalFolder2, CommonUtil.getFilterDir() + finalFolder2)) {
            ULog.d("FaceHelperCheck", "check ok : " + finalFolder2);
            this.runAsyncGL(() -> {
                FaceHelperFaceImpl.this.selectFilterByType(finalFolder2, FaceHelper.classicID(), CommonUtil.getFilterDir());
            });
        } else {
            ULog.d("FaceHelperCheck", "check error : " + finalFolder2);
            this.singleThreadExecutor.execute(() -> {
                FaceHelperFaceImpl.this.copyFilesFassets(activity, finalFolder2, CommonUtil.getFilterDir() + finalFolder2);
                if (FaceHelperFaceImpl.this.checkFilesFassets(activity, finalFolder2, CommonUtil.getFilterDir() + finalFolder2)) {
                    ULog.d("FaceHelperCheck", "copy end check ok : " + finalFolder2);
                    this.runAsyncGL(() -> {
                        FaceHelperFaceImpl.this.selectFilterByType(finalFolder2, FaceHelper.classicID(), CommonUtil.getFilterDir());
                    });
                } else {
                    ULog.d("FaceHelperCheck", "copy end check error : " + finalFolder2);
                }

            });
        }
    }


    private BeautyConfig mBeautyConfig;

    /**
     * Runs its body only while mBeautyConfig is null. If the beauty assets already match, the
     * filter is selected on the calling thread; otherwise it is selected on the copy thread after
     * copying and a successful recheck. mBeautyConfig is shared with initBeautyConfig_MV, so
     * whichever runs first decides which beauty folder is selected.
     */
    private void initBeautyConfig() {
        if (this.mBeautyConfig == null) {
            this.mBeautyConfig = new BeautyConfig();
            new File(CommonUtil.getFilterDir() + "beauty_id");
            this.deselectFilterByType(FaceHelper.beautyID());

            if (checkFilesFassets(activity, "beauty_id", CommonUtil.getFilterDir() + "beauty_id")) {
                selectFilterByType("beauty_id", FaceHelper.beautyID(), CommonUtil.getFilterDir());
            } else {
                this.singleThreadExecutor.execute(() -> {
                    copyFilesFassets(activity, "beauty_id", CommonUtil.getFilterDir() + "beauty_id");
                    if (checkFilesFassets(activity, "beauty_id", CommonUtil.getFilterDir() + "beauty_id")) {
                        selectFilterByType("beauty_id", FaceHelper.beautyID(), CommonUtil.getFilterDir());
                    }
                });
            }
        }
    }

    /**
     * initBeauty repeats the config check, which does nothing the second time.
     */
    public void changeBeauty(int eyes, int cheek, int chin, int jaw) {
        this.initBeautyConfig();
        this.initBeauty( eyes, cheek,  chin,  jaw);
    }

    /**
     * eyes always goes to the EYES shape. A cheek value of 6 switches to position mode, where chin
     * sets the Cheek position and jaw the Jaw position. Any other cheek value sets the CHIN shape,
     * and chin and jaw are ignored.
     */
    public void initBeauty( int eyes, int cheek, int chin, int jaw) {
        this.initBeautyConfig();
        this.mBeautyConfig.setFaceShape(BeautyConfig.BeautyShapeType.EYES, eyes, this);

        if (cheek == 6) {
            this.mBeautyConfig.setFacePosition(BeautyConfig.BeautyPositionType.Cheek, chin, this);
            this.mBeautyConfig.setFacePosition(BeautyConfig.BeautyPositionType.Jaw, jaw, this);
        } else {
            this.mBeautyConfig.setFaceShape(BeautyConfig.BeautyShapeType.CHIN, cheek, this);
        }

    }

    /**
     * Each single setter first makes sure the beauty config exists, so it can be called without
     * changeBeauty.
     */
    public void changeBeautyFaceShapeEYES(int eye) {
        this.initBeautyConfig();
        this.mBeautyConfig.setFaceShape(BeautyConfig.BeautyShapeType.EYES, eye, this);

    }

    public void changeBeautyFaceShapeCHIN(int cheek) {
        this.initBeautyConfig();
        this.mBeautyConfig.setFaceShape(BeautyConfig.BeautyShapeType.CHIN, cheek, this);

    }

    public void changeBeautyFacePositionCheek(int chin) {
        this.initBeautyConfig();
        this.mBeautyConfig.setFacePosition(BeautyConfig.BeautyPositionType.Cheek, chin, this);

    }

    public void changeBeautyFacePositionJaw(int jaw) {
        this.initBeautyConfig();
        this.mBeautyConfig.setFacePosition(BeautyConfig.BeautyPositionType.Jaw, jaw, this);

    }

    /**
     * A null region defaults to beginX 0, beginY 0.125, percentX 1 and percentY 0.75. The crop is
     * passed as a one-element JSON filter array, with values formatted by %f to six decimals.
     */
    public void setOtherFilter(VideoCropRegion playRegion) {
        if(playRegion == null){
            playRegion = new VideoCropRegion(0,0.125,1,0.75);

        }


        ULog.d("FaceHelper", "video crop region: " + playRegion.beginX + ", " + playRegion.beginY + ", " + playRegion.percentX + ", " + playRegion.percentY);

        String filter = "[" + String.format("{\"type\":\"filter\", \"name\":\"crop\", \"region\":[%f,%f,%f,%f]}", playRegion.beginX,playRegion.beginY,playRegion.percentX,playRegion.percentY)  + "]";


        this.setFilters(filter);

    }

    /**
     * Without the flag, only the default crop is set. With it, a picture overlay at alpha 0.3 from
     * the copied waterprint.png is added after the crop. When the copy doesn't match the asset, it
     * is copied on the background thread first and the filters are set there without a recheck.
     */
    public void setOtherFilter(boolean bAdd) {
        if (!bAdd) {
            this.setFilters("[{\"type\":\"filter\", \"name\":\"crop\", \"region\":[0,0.125,1.0,0.75]}]");
        } else {
            final String picName = "waterprint.png";
            File file = new File(CommonUtil.getFilterDir() + picName);
            if (checkFilesFassets(activity, picName, CommonUtil.getFilterDir() + picName)) {
                this.setFilters("[{\"type\":\"filter\", \"name\":\"crop\", \"region\":[0,0.125,1.0,0.75]},{\"type\":\"group\", \"group\":{\"p0\":{\"type\":\"input\", \"name\":\"picture\", \"path\":\"" + file.getPath() + "\"},\"f0\":{\"name\":\"overlay\", \"alpha\":0.3, \"disable\":\"second\"}},\"in\":[\"f0\"],\"out\":\"f0\",\"pipe\":{\"f0\":[\"$\", \"p0\"]}}]");
            } else {

                this.singleThreadExecutor.execute(() -> {
                    copyFilesFassets(activity, picName, CommonUtil.getFilterDir() + picName);
                    this.setFilters("[{\"type\":\"filter\", \"name\":\"crop\", \"region\":[0,0.125,1.0,0.75]},{\"type\":\"group\", \"group\":{\"p0\":{\"type\":\"input\", \"name\":\"picture\", \"path\":\"" + file.getPath() + "\"},\"f0\":{\"name\":\"overlay\", \"alpha\":0.3, \"disable\":\"second\"}},\"in\":[\"f0\"],\"out\":\"f0\",\"pipe\":{\"f0\":[\"$\", \"p0\"]}}]");

                });
            }
        }
    }

    /**
     * Only an existing file is used. Removal and selection are queued as two GL jobs, removal
     * first, and the file's name is the id looked up in the face directory.
     */
    public void setFaceResPath(File file) {
        ULog.d("FaceHelper", "face: " + (file != null ? file.getPath() : null));
        if (file != null && file.exists()) {

            this.runAsyncGL(() -> {
                FaceHelperFaceImpl.this.removeFaceResPath();
            });
            this.runAsyncGL(() -> {
                FaceHelperFaceImpl.this.selectFilterByID(file.getName(), CommonUtil.getFaceDir());
            });
        }
    }

    public void removeFaceResPath() {
        deselectFilterByType(FaceHelper.faceuID());
    }


    public void setFaceMatchListener(FaceMatchListener listener){
        mFaceMatchListener = listener;
    }

    public void setCameraListener(OnCameraListener cameraStartListener){
        mCameraListener = cameraStartListener;
    }

    //计算点到点的距离
    private  float distancePoint2Point(FacePoint pointA, FacePoint pointB) {
        float pointXDistance = 100 * pointA.x - 100 * pointB.x;
        float pointYDistance = 100 * pointA.y - 100 * pointB.y;
        return (float) (Math.sqrt( pointXDistance * pointXDistance + pointYDistance * pointYDistance ));
    }

    //计算点群的重心
    private FacePoint centerOfGravityWithFacePoint(FacePoint pointA, FacePoint pointB, FacePoint pointC) {
        FacePoint center = new FacePoint();
        center.x = (pointA.x + pointB.x + pointC.x)/3;
        center.y = (pointA.y + pointB.y + pointC.y)/3;
        return center;
    }

    //判断人脸落点在黄金位置
    private boolean faceInsideDetect(FacePoint leftPoint, FacePoint rightPoint, FacePoint bottomPoint) {
        boolean succeed = false;
        FacePoint standardCenter = centerOfGravityWithFacePoint(mLeftStandardPoint, mRightStandardPoint, mBottomStandardPoint);
        FacePoint currentCenter = centerOfGravityWithFacePoint(leftPoint, rightPoint, bottomPoint);
        float faceDistance = distancePoint2Point(standardCenter, currentCenter);
        if ((mLeftStandardPoint.x / 1.0 <= leftPoint.x)
                && (mRightStandardPoint.x * 1.0 >= rightPoint.x)
                    && (mBottomStandardPoint.y * 1.0 >= bottomPoint.y)
                        && (faceDistance <= 14)) {
            succeed = true;
        }
        return succeed;
    }

    /**
     * Turns one frame's measures into one counter event, or none. Inside the target area, an
     * offset up to the max sends SCALE_ON when the scale is in range, SCALE_SMALL when it is below
     * 0.7, and nothing when it is above 1.04; a larger offset sends GRAVITY_OFF. For example,
     * offset 5 with scale 0.9 sends SCALE_ON.
     */
    private void handleShouldShowFaceDetectAlert(float faceGravityOffsetValue, float faceScale, FacePoint faceBottomPoint, boolean faceInside) {
        boolean inGravity = false; //人脸落入重力范围判断
        boolean inScale = false; //人脸缩放比范围判断
        inScale = !(faceScale > SCALE_MAX_VALUE || faceScale < SCALE_MIN_VALUE);
        if (faceInside) {
            //人脸落入重力内
            inGravity = faceGravityOffsetValue <= mGravityOffsetMaxValue;
            if (!inGravity) {
                //人脸重力异常
                this.eventStatusCounter.sendEventWithEventName(EventStatus.FACE_GRAVITY_OFF);
            } else {
                //人脸重力正常
                if (inScale) {
                    this.eventStatusCounter.sendEventWithEventName(EventStatus.FACE_GRAVITY_ON_SCALE_ON);
                } else if (faceScale < SCALE_MIN_VALUE) {
                    this.eventStatusCounter.sendEventWithEventName(EventStatus.FACE_GRAVITY_ON_SCALE_SMALL);
                }
            }
        } else {
            //人脸落奇黄金位置之外
            if (faceGravityOffsetValue > mGravityOffsetMaxValue) {
                //人脸重力落毒处于不可用范围
                //人脸重力异常
                inGravity = false;
            } else if (faceGravityOffsetValue > mGravityOffsetMinValue && faceGravityOffsetValue < mGravityOffsetMaxValue) {
                //人脸重力落毒处于可容忍的范围
                inGravity = true;
                this.currentFaceScale = faceScale;
                this.currentBottomPoint = faceBottomPoint;
                this.eventStatusCounter.sendEventWithEventName(EventStatus.FACE_OUT_GRAVITY_OFF_IN_MIN_MAX);
                return;
            } else if (this.alertMsgStatus == ALERT_MSG_STATUS_RIGHT || faceGravityOffsetValue <= mGravityOffsetForAlert){
                //提示语正确的情况下,或者是重力比较好的情况下
                inGravity = true;
            }

            // In gravity but outside: an in-range scale sends SCALE_ON, above 1.04 sends
            // SCALE_BIG, and below 0.7 sends SCALE_SMALL. Not in gravity goes to the offset
            // handler.
            if (inGravity) {
                //人脸重力正常
                if (inScale) {
                    this.eventStatusCounter.sendEventWithEventName(EventStatus.FACE_GRAVITY_ON_SCALE_ON);
                } else if (faceScale > SCALE_MAX_VALUE) {
                    //人脸重力正常-缩放大于1.04
                    this.eventStatusCounter.sendEventWithEventName(EventStatus.FACE_GRAVITY_ON_SCALE_BIG);
                } else {
                    //人脸重力正常-缩放小于0.7
                    this.eventStatusCounter.sendEventWithEventName(EventStatus.FACE_GRAVITY_ON_SCALE_SMALL);
                }
            } else {
                this.handleFaceOutsideGravityOffWithFaceScale(faceScale, faceBottomPoint);
            }
        }
    }

    /**
     * Sends SCALE_BIG only when the bottom point is within about 20.83 hundredths of the standard
     * bottom, its x is within 0.025 of it, and the scale is above 1.04. Every other case sends
     * GRAVITY_OFF. Also runs when the band event triggers, using the saved scale and point.
     */
    private void handleFaceOutsideGravityOffWithFaceScale(float scale, FacePoint faceBottomPoint) {
        float point1Distance = distancePoint2Point(faceBottomPoint, this.mBottomStandardPoint);
        float currentFaceX = Math.abs(faceBottomPoint.x - this.mBottomStandardPoint.x);
        if (point1Distance <= 20.833332F && currentFaceX <= (float)(0.5 / 20.0)) {
            if (scale > SCALE_MAX_VALUE) {
                //人脸重力正常-缩放大于1.04
                this.eventStatusCounter.sendEventWithEventName(EventStatus.FACE_GRAVITY_ON_SCALE_BIG);
            } else {
                //出现此情况切投到另一边,可以算做是人脸偏移引起的重力异常
                this.eventStatusCounter.sendEventWithEventName(EventStatus.FACE_GRAVITY_OFF);
            }
        } else {
            //人脸错位过大,可以算做是人脸偏移引起的重力异常
            this.eventStatusCounter.sendEventWithEventName(EventStatus.FACE_GRAVITY_OFF);
        }
    }

    /**
     * Created once, from init. The listener passes a triggered event on only when it differs from
     * alertMsgStatus, and then records it: GRAVITY_OFF calls faceMatchFailGravityOff, SCALE_ON
     * calls faceMatchSuccess, SCALE_SMALL calls faceMatchFailScaleTooBig, and SCALE_BIG calls
     * faceMatchFailScaleTooSmall. The band event reruns the offset handler and leaves the status
     * unchanged.
     */
    private void initEventStatusCounter() {
        if (this.eventStatusCounter == null) {
            this.eventStatusCounter = new EventStatusCounter();
            this.eventStatusCounter.init();
            this.eventStatusCounter.setEventStatusListener(new EventStatusListener() {
                @Override
                public void onEventStatus(String eventName) {
                    if (eventName.equals(EventStatus.FACE_GRAVITY_OFF)) {
                        if (alertMsgStatus != ALERT_MSG_STATUS_GRAVITY_OFF) {
                            if (mFaceMatchListener != null) {
                                mFaceMatchListener.faceMatchFailGravityOff();
                            }
                            alertMsgStatus = ALERT_MSG_STATUS_GRAVITY_OFF;
                        }
                    }

                    if (eventName.equals(EventStatus.FACE_GRAVITY_ON_SCALE_ON)) {
                        if (alertMsgStatus != ALERT_MSG_STATUS_RIGHT) {
                            if (mFaceMatchListener != null) {
                                mFaceMatchListener.faceMatchSuccess();
                            }
                            alertMsgStatus = ALERT_MSG_STATUS_RIGHT;
                        }
                    }

                    if (eventName.equals(EventStatus.FACE_GRAVITY_ON_SCALE_SMALL)) {
                        if (alertMsgStatus != ALERT_MSG_STATUS_SCALE_TOO_BIG) {
                            if (mFaceMatchListener != null) {
                                mFaceMatchListener.faceMatchFailScaleTooBig();
                            }
                            alertMsgStatus = ALERT_MSG_STATUS_SCALE_TOO_BIG;
                        }
                    }

                    if (eventName.equals(EventStatus.FACE_GRAVITY_ON_SCALE_BIG)) {
                        if (alertMsgStatus != ALERT_MSG_STATUS_SCALE_TOO_SMALL) {
                            if (mFaceMatchListener != null) {
                                mFaceMatchListener.faceMatchFailScaleTooSmall();
                            }
                            alertMsgStatus = ALERT_MSG_STATUS_SCALE_TOO_SMALL;
                        }
                    }

                    if (eventName.equals(EventStatus.FACE_OUT_GRAVITY_OFF_IN_MIN_MAX)) {
                        handleFaceOutsideGravityOffWithFaceScale(currentFaceScale, currentBottomPoint);
                    }
                }
            });
        }
    }

    /**
     * The _MV variants use the beauty_id_horizontal asset folder but share mBeautyConfig with the
     * other beauty methods.
     */
    public void changeBeauty_MV(int eyes, int cheek, int chin, int jaw) {
        this.initBeautyConfig_MV();
        this.initBeauty_MV( eyes, cheek,  chin,  jaw);
    }


    public void initBeauty_MV( int eyes, int cheek, int chin, int jaw) {
        this.initBeautyConfig_MV();
        this.mBeautyConfig.setFaceShape(BeautyConfig.BeautyShapeType.EYES, eyes, this);

        if (cheek == 6) {
            this.mBeautyConfig.setFacePosition(BeautyConfig.BeautyPositionType.Cheek, chin, this);
            this.mBeautyConfig.setFacePosition(BeautyConfig.BeautyPositionType.Jaw, jaw, this);
        } else {
            this.mBeautyConfig.setFaceShape(BeautyConfig.BeautyShapeType.CHIN, cheek, this);
        }
    }

    /**
     * Works like initBeautyConfig but with the horizontal folder. A match already on disk selects
     * the filter on the calling thread; otherwise the copy thread copies, rechecks and then
     * selects.
     */
    private void initBeautyConfig_MV() {
        if (this.mBeautyConfig == null) {
            this.mBeautyConfig = new BeautyConfig();
            this.deselectFilterByType(FaceHelper.beautyID());


            if (!checkFilesFassets(activity, "beauty_id_horizontal", CommonUtil.getFilterDir() + "beauty_id_horizontal")) {
                this.singleThreadExecutor.execute(() -> {
                    copyFilesFassets(activity, "beauty_id_horizontal", CommonUtil.getFilterDir() + "beauty_id_horizontal");
                    if (checkFilesFassets(activity, "beauty_id_horizontal", CommonUtil.getFilterDir() + "beauty_id_horizontal")) {
                        selectFilterByType("beauty_id_horizontal", FaceHelper.beautyID(), CommonUtil.getFilterDir());
                    }
                });
            } else {

                selectFilterByType("beauty_id_horizontal", FaceHelper.beautyID(), CommonUtil.getFilterDir());
            }

        }

    }

    public void changeBeautyFacePositionCheek_MV(int chin) {
        this.initBeautyConfig_MV();
        this.mBeautyConfig.setFacePosition(BeautyConfig.BeautyPositionType.Cheek, chin, this);

    }

    public void changeBeautyFacePositionJaw_MV(int jaw) {
        this.initBeautyConfig_MV();
        this.mBeautyConfig.setFacePosition(BeautyConfig.BeautyPositionType.Jaw, jaw, this);
    }

    /**
     * One counter slot: eventCount counts consecutive sends of eventName, capped at eventMaxCount,
     * which is also the trigger threshold.
     */
    public static class EventStatus {

        public static final String FACE_GRAVITY_OFF = "faceGravityOff";
        public static final String FACE_GRAVITY_ON_SCALE_ON = "faceGravityOnScaleOn";
        public static final String FACE_GRAVITY_ON_SCALE_SMALL = "faceGravityOnScaleSmall";
        public static final String FACE_GRAVITY_ON_SCALE_BIG = "faceGravityOnScaleBig";
        public static final String FACE_OUT_GRAVITY_OFF_IN_MIN_MAX = "faceOutGravityOffInMin_Max";
        String eventName;
        int eventCount;
        int eventMaxCount;

        EventStatus(String eventName, int eventCount, int eventMaxCount) {
            this.eventName = eventName;
            this.eventCount = eventCount;
            this.eventMaxCount = eventMaxCount;
        }
    }



    /**
     * Counts consecutive frames per verdict. Each send raises the named event's count and sets
     * every other count to 0, so a verdict triggers only after an unbroken run.
     */
    public static class EventStatusCounter {
        List<EventStatus> eventStatusList = new ArrayList<>();
        EventStatusListener eventStatusListener;
        public void init() {
            this.eventStatusList.clear();
            // Thresholds: 6 frames for gravity off and for either scale failure, 2 for a match,
            // and 30 for the tolerated-band event.
            this.eventStatusList.add(new EventStatus(EventStatus.FACE_GRAVITY_OFF, 0, 6));
            this.eventStatusList.add(new EventStatus(EventStatus.FACE_GRAVITY_ON_SCALE_ON, 0, 2));
            this.eventStatusList.add(new EventStatus(EventStatus.FACE_GRAVITY_ON_SCALE_SMALL, 0, 6));
            this.eventStatusList.add(new EventStatus(EventStatus.FACE_GRAVITY_ON_SCALE_BIG, 0, 6));
            this.eventStatusList.add(new EventStatus(EventStatus.FACE_OUT_GRAVITY_OFF_IN_MIN_MAX, 0, 30));
        }

        void eventCountIncrease(EventStatus eventStatus) {
            eventStatus.eventCount++;
            if (eventStatus.eventCount >= eventStatus.eventMaxCount) {
                eventStatus.eventCount = eventStatus.eventMaxCount;
            }
        }

        boolean isTriggerEvent(EventStatus eventStatus) {
            boolean shouldTrigger = false;
            if (eventStatus.eventCount >= eventStatus.eventMaxCount) {
                shouldTrigger = true;
            }
            return shouldTrigger;
        }

        /**
         * Once a count reaches its max it stays there, and the listener fires on every further
         * send of that event; for example, SCALE_ON fires on its 2nd, 3rd and later consecutive
         * frames. An unknown name matches nothing and resets all counts.
         */
        void sendEventWithEventName(String eventName) {
            for (int i = 0; i < this.eventStatusList.size(); i++) {
                if (eventName.equals(this.eventStatusList.get(i).eventName)) {
                    this.eventCountIncrease(this.eventStatusList.get(i));
                    if (isTriggerEvent(this.eventStatusList.get(i))) {
                        if (eventStatusListener != null) {
                            this.eventStatusListener.onEventStatus(this.eventStatusList.get(i).eventName);
                        }
                    }
                } else {
                    this.eventStatusList.get(i).eventCount = 0;
                }
            }
        }

        void setEventStatusListener(EventStatusListener eventStatusListener) {
            this.eventStatusListener = eventStatusListener;
        }
    }

    /**
     * A value of 0 leaves the camera's frame rate as it is. It is read only when a camera is
     * created.
     */
    private int mFrameRate = 0;


    public void setFrameRate(int mFrameRate) {
        this.mFrameRate = mFrameRate;
    }

    public int getCurrentCameraId(){
        return mCurrentCameraId;
    }

    /**
     * Maps the accelerometer direction to the tracker orientation. Direction 0 gives 3 for camera
     * 1 and 1 otherwise; 1 gives 0; 2 gives 1 for camera 1 and 3 otherwise; 3 gives 2; any other
     * value gives 0.
     */
    private int getFacePosition(int rotation, int cameraId, int direction) {
        int position = 0;
        boolean isFrontCamera = cameraId == 1;
        switch(direction) {
            case 0:
                if(isFrontCamera) {
                    position = 3;
                } else {
                    position = 1;
                }
                break;
            case 1:
                position = 0;
                break;
            case 2:
                if(isFrontCamera) {
                    position = 1;
                } else {
                    position = 3;
                }
                break;
            case 3:
                position = 2;
        }

        return position;
    }

    static {
        // bAutoFocus is true only when the model string contains one of the first twelve listed
        // names and does not contain the last one; every other model gets false.
        if(!Build.MODEL.contains("GT-I9505") && !Build.MODEL.contains("GT-I9506") && !Build.MODEL.contains("GT-I9500") && !Build.MODEL.contains("SGH-I337") && !Build.MODEL.contains("SGH-M919") && !Build.MODEL.contains("SCH-I545") && !Build.MODEL.contains("SPH-L720") && !Build.MODEL.contains("GT-I9508") && !Build.MODEL.contains("SHV-E300") && !Build.MODEL.contains("SCH-R970") && !Build.MODEL.contains("SM-N900") && !Build.MODEL.contains("LG-D801") || Build.MODEL.contains("SM-N9008")) {
            bAutoFocus = false;
        } else {
            bAutoFocus = true;
        }

    }
}
