/*
 * Runs a live camera preview through an effect pipeline on a GL surface, with a resolution picker
 * and a QR-code scan mode. The camera opens on the GL thread when the surface is created, and each
 * open success ends in onCameraOpen, which starts the preview, sizes the effect helper and clears
 * mCameraChanging so drawing resumes. onFrameAvailable requests a render, and onDrawFrame updates
 * the camera texture, runs it through the effect helper and draws the result. Camera switches and
 * resolution changes set mCameraChanging first and reopen the camera through queued GL events. QR
 * scanning attaches a buffer-capture task whose callback tries to decode frames with ZXing.
 */
package com.gallavia.douyin.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.gallavia.douyin.R;
import com.gallavia.douyin.camera.CameraListener;
import com.gallavia.douyin.camera.CameraProxy;
import com.gallavia.douyin.core.v4.EffectHelper;
import com.gallavia.douyin.core.v4.algorithm.AlgorithmInterface;
import com.gallavia.douyin.core.v4.base.task.BufferCaptureTask;
import com.gallavia.douyin.core.v4.effect.EffectManager;
import com.gallavia.douyin.library.LogUtils;
import com.gallavia.douyin.library.OrientationSensor;
import com.gallavia.douyin.ui.fragment.effect.EffectFragment;
import com.gallavia.douyin.ui.view.ViewfinderView;
import com.gallavia.douyin.utils.AppUtils;
import com.gallavia.douyin.utils.CommonUtils;
import com.gallavia.douyin.utils.FrameRator;
import com.gallavia.douyin.utils.PreviewSizeManager;
import com.gallavia.douyin.utils.ToastUtils;
import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zhihu.matisse.Matisse;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PreviewEffectActivity extends BaseEffectActivity implements SurfaceTexture.OnFrameAvailableListener {

    protected String mPicturPath;
    private CameraProxy mCameraProxy;
    /**
     * Starts true so drawing and frame callbacks are skipped until the first camera open reaches
     * onCameraOpen; volatile because it is written on the GL thread and read from click handling
     * in switchCamera.
     */
    private volatile boolean mCameraChanging = true;//启动的时候标志为切换中

    /**
     * Holds 0 or 1; switchCamera flips it with 1 - id, which relies on the back and front facing
     * constants being 0 and 1.
     */
    private int mCameraID = Camera.CameraInfo.CAMERA_FACING_FRONT;

    /**
     * Output texture of the last processTexture call; -1 means there is nothing to draw.
     */
    private int mDstTexture = -1;
    private FrameRator mFrameRator;
    private boolean mIgnoreOpenCameraOnce = false;

    private LinearLayout mResolutionView;
    private Spinner mResolutionSpinner;
    private TextView mResolutionLabel;

    /**
     * Both lists are filled in the same order, so a spinner position indexes either one; a null
     * value means the spinner has not been filled yet.
     */
    private List<int[]> mResolutionOption;
    private List<String> mResolutionOptionShow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResolutionView = findViewById(R.id.resolution_option);
        mResolutionView.setVisibility(View.VISIBLE);
        mResolutionLabel = findViewById(R.id.resolution_label);
        mResolutionLabel.setVisibility(View.VISIBLE);
        mResolutionSpinner = findViewById(R.id.resolution_spinner);
        mResolutionSpinner.setPopupBackgroundResource(R.color.colorBg);
        mResolutionSpinner.setVisibility(View.VISIBLE);
        mResolutionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The entry's second element is passed to the proxy first and its first element
                // second.
                int[] size = mResolutionOption.get(i);
                mCameraProxy.setPreviewSize(size[1], size[0]);

                if (mSurfaceView == null) return;
                // Blocks drawing until the reopened camera reaches onCameraOpen, which resets the
                // flag.
                mCameraChanging = true;

                if (mSurfaceView == null) return;
                mSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {

                        // changeCamera is started on the GL thread, and its success callback
                        // queues another GL event so the old texture is deleted and the new camera
                        // is set up on the thread that owns the GL context.
                        mCameraProxy.changeCamera(mCameraID, new CameraListener() {
                            @Override
                            public void onOpenSuccess() {
                                if (mSurfaceView == null) return;
                                mSurfaceView.queueEvent(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogUtils.d("onOpenSuccess");
                                        mCameraProxy.deleteTexture();
                                        onCameraOpen();
                                        if (mSurfaceView != null) mSurfaceView.requestRender();
                                        mEffectHelper.onCameraChanged();
                                    }
                                });
                            }

                            @Override
                            public void onOpenFail() {
                                LogUtils.e("camera openFail!!");
                            }
                        });

                    }
                });

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        vfvQRScan = findViewById(R.id.vfv_qr_scan);
        ivQRScan.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps only camera sizes that exactly match 1280x720 or 640x480, in that order, building the
     * spinner labels alongside. If the camera supports neither, both lists stay empty and the
     * spinner has no items; a size listed twice by the camera is added twice.
     */
    private void choosePreviewSizes(List<int[]> sizes) {
        mResolutionOption = new ArrayList<>();
        mResolutionOptionShow  = new ArrayList<>();
        List<int[]> designedSizes = new ArrayList<>();
        designedSizes.add(new int[]{1280, 720});
        designedSizes.add(new int[]{640, 480});

        for (int[] designedSize : designedSizes) {
            for (int i = 0; i < sizes.size(); i++) {
                int[] size = sizes.get(i);
                if (designedSize[0] == size[0] && designedSize[1] == size[1]) {
                    mResolutionOption.add(size);
                    mResolutionOptionShow.add("" + size[0] + "*" + size[1]);
                }
            }
        }
    }

    @Override
    void onCreateImpl() {
        mContext = this;
        mCameraProxy = new CameraProxy(mContext);
        mEffectHelper = new EffectHelper(mContext, EffectManager.EffectType.PREVIEW);   //create effectHelper and other initialization
        mEffectHelper.setOnEffectListener(this);

        mFrameRator = new FrameRator();

        mHandler = new InnerHandler(this);

        // Stopped again in onDestroyImpl; onDrawFrame reads its rotation on every frame.
        OrientationSensor.start(this);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are rejected before the base handler sees them, so neither the base
        // actions nor the local ones run.
        if (CommonUtils.isFastClick()) {
            ToastUtils.show("too fast click");
            return;
        }
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.iv_choose_image) {
            startChoosePic();
        } else if (id == R.id.iv_change_camera) {
            switchCamera();
        } else if (id == R.id.btn_take_pic) {
            takePic(false);
        } else if (id == R.id.iv_qr_scan) {
            onQRScanClick();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        LogUtils.d("onSurfaceCreated: ");
        GLES20.glEnable(3024);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        // The open success callback is queued as a GL event, so onCameraOpen runs only after this
        // method returns, that is after the effect helper's init and status recovery below.
        openCamera();

        mEffectHelper.init();
        mEffectHelper.recoverStatus();
        mFrameRator.start();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        //调用渲染引擎的resize
        if (mIsPaused) {
            // Skipped while paused, since onPauseImpl queues destruction of the effect helper.
            return;
        }
        mEffectHelper.onSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (mCameraChanging || mIsPaused) {
            return;
        }
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // The surface is already cleared at this point, so an invalid camera yields a blank frame.
        if (!mCameraProxy.isCameraValid()) {
            return;
        }
        mCameraProxy.updateTexture();

        BytedEffectConstants.Rotation orientation = OrientationSensor.getOrientation();
        // On TV devices the device rotation is forced to 0; elsewhere the sensor's rotation is
        // used.
        BytedEffectConstants.Rotation cameraDevideOriention = orientation;
        if (AppUtils.isTv(mContext)) {
            cameraDevideOriention = BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_0;
        }
        mEffectHelper.setCameraPosition(mCameraProxy.isFrontCamera());
        // The camera OES texture goes in; the returned texture id is checked against -1 before
        // drawing.
        mDstTexture = mEffectHelper.processTexture(mCameraProxy.getPreviewTexture(),
                BytedEffectConstants.TextureFormat.Texture_Oes, mCameraProxy.getPreviewWidth(), mCameraProxy.getPreviewHeight(),
                mCameraProxy.getOrientation(), mCameraProxy.isFrontCamera(),
                cameraDevideOriention, mCameraProxy.getTimeStamp());

        int width =mCameraProxy.getPreviewWidth();
        int height = mCameraProxy.getPreviewHeight();
        if (mDstTexture != -1) {
            // Draw rotation is the complement of the camera orientation, e.g. a camera orientation
            // of 90 is drawn with 270.
            mEffectHelper.drawFrame(mDstTexture, BytedEffectConstants.TextureFormat.Texure2D, width, height,
                    360 - mCameraProxy.getOrientation(), mCameraProxy.isFrontCamera(), false);
        }
        // Frame stamps feed getFrameRateImpl.
        mFrameRator.addFrameStamp();
    }



    @Override
    void onPauseImpl() {
        LogUtils.d("onPause");

        // Set before the GL event is queued so onDrawFrame and onSurfaceChanged stop touching the
        // camera and effect helper that the event releases.
        mIsPaused = true;

        mFrameRator.stop();

        mSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                mCameraProxy.releaseCamera();
                mCameraProxy.deleteTexture();
                mEffectHelper.destroy();
            }
        });

    }

    @Override
    void onResumeImpl() {
        LogUtils.d("onResumeImpl  " + this.getLocalClassName());
        mIsPaused = false;
        if (mIgnoreOpenCameraOnce) {
            mIgnoreOpenCameraOnce = false;
        }
    }

    /**
     * Success hops onto the GL thread before onCameraOpen because that method starts the preview
     * into a GL texture and configures the effect helper; failure is only logged, leaving
     * mCameraChanging true so nothing is drawn.
     */
    public void openCamera() {

        mCameraProxy.openCamera(mCameraID, new CameraListener() {
            @Override
            public void onOpenSuccess() {
                if (mSurfaceView == null) return;
                mSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.d("onOpenSuccess");
                        onCameraOpen();
                    }
                });
            }

            @Override
            public void onOpenFail() {
                LogUtils.d("onOpenFail");
            }
        });
    }


    @Override
    void onDestroyImpl() {
        hideProgress();
        // Cleared so the camera callbacks and switchCamera, which check it for null, stop queuing
        // GL work.
        mSurfaceView = null;
        OrientationSensor.stop();
    }

    public void switchCamera() {
        switchCamera(null);
    }
    /**
     * run, when not null, is executed on the GL thread after the new camera opens and the effect
     * helper is notified; it never runs if the device has one camera, a change is already pending
     * or the open fails.
     */
    public void switchCamera(final Runnable run) {
        LogUtils.d("switchCamera");
        if (mSurfaceView == null) return;
        if (Camera.getNumberOfCameras() == 1) {
            return;
        }
        // A request while another open or change is still pending is ignored, so two switches
        // cannot overlap.
        if (!mCameraChanging) {
            mCameraID = 1 - mCameraID;
            mCameraChanging = true;

            if (mSurfaceView == null) return;
            mSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {

                    mCameraProxy.changeCamera(mCameraID, new CameraListener() {
                        @Override
                        public void onOpenSuccess() {
                            if (mSurfaceView ==null) return;
                            mSurfaceView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtils.d("onOpenSuccess");
                                    mCameraProxy.deleteTexture();
                                    onCameraOpen();
                                    if (mSurfaceView != null) mSurfaceView.requestRender();
                                    mEffectHelper.onCameraChanged();
                                    if (run !=null) run.run();
                                }
                            });
                        }

                        @Override
                        public void onOpenFail() {
                            LogUtils.e("camera openFail!!");
                        }
                    });

                }
            });
        }
    }

    @Override
    int getFrameRateImpl() {
        // Reports 0 once the activity is destroyed.
        return mSurfaceView == null ? 0 : mFrameRator.getFrameRate();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Frames are not rendered while a camera open or change is in progress.
        if (mCameraChanging) {
            return;
        }

        if (mSurfaceView == null) return;
        mSurfaceView.requestRender();
    }

    @Override
    void onEffectInitializedImpl() {
    }

    /**
     * Runs on the GL thread after each successful open; preview width and height are passed to the
     * size manager and the effect helper in swapped order.
     */
    private void onCameraOpen() {
        LogUtils.d("CameraSurfaceView onCameraOpen");
        mCameraProxy.startPreview(this);
        PreviewSizeManager.getInstance().update(rootView.getWidth(), rootView.getHeight(), this.getPreviewHeight(), this.getPreviewWidth(), false);
        mEffectHelper.setImageSize(mCameraProxy.getPreviewHeight(), mCameraProxy.getPreviewWidth());
        mEffectHelper.adjustTextureBuffer(mCameraProxy.getOrientation(), mCameraProxy.isFlipHorizontal(), false);
        mEffectHelper.setFov(mCameraProxy.getFov()[0]);
        // Cleared only after the camera and effect helper are configured, which re-enables drawing
        // and frame callbacks.
        mCameraChanging = false;

        // The resolution list is built on the first open only; later switches keep these options.
        if (mResolutionOption == null) {
            List<int[]> sizes = mCameraProxy.getSupportPreviewSizes();
            choosePreviewSizes(sizes);

            final ArrayAdapter adapter = new ArrayAdapter(mContext,R.layout.spinner_item,mResolutionOptionShow);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown);
            // The adapter is built on the GL thread, but the spinner must be given it on the UI
            // thread.
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mResolutionSpinner.setAdapter(adapter);
                }
            });
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 10 with a successful result; the first path from the Matisse
        // result is forwarded as the "media" extra.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            mIgnoreOpenCameraOnce = true;
            List<String> selected = Matisse.obtainPathResult(data);
            mPicturPath = selected.get(0);
            Intent intent = new Intent();
            intent.putExtra("media", mPicturPath);
            startActivity(intent);

        }
    }

    private void startChoosePic() {
    }

    @Override
    EffectFragment generateEffectFragment() {
        EffectFragment effectFragment = new EffectFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("body", true);
        bundle.putSerializable("effect_type", this.getEffectType());
        effectFragment.setArguments(bundle);
        return effectFragment;
    }


    @Override
    public int getPreviewWidth() {
        return mCameraProxy.getPreviewWidth();
    }

    @Override
    public int getPreviewHeight() {
        return mCameraProxy.getPreviewHeight();
    }

    private ViewfinderView vfvQRScan;
    /**
     * True while the scan overlay is shown; the capture callback reads it to drop decode hits that
     * arrive after scanning stopped.
     */
    private volatile boolean mShowingQRScan = false;
    /**
     * Created on the first scan and reused, so onQRScanStop removes the same instance that was
     * added.
     */
    private AlgorithmInterface.ResultCallback<BufferCaptureTask.BufferCaptureTaskResult> mCaptureCallback;
    /**
     * Scanning uses the back camera: from the front camera it switches first and runs the setup
     * once the new camera opens, otherwise it runs the setup at once on the calling thread.
     */
    private void onQRScanStart() {
        Runnable runAfterSwitch = new Runnable() {
            @Override
            public void run() {
                PreviewEffectActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mShowingQRScan = true;
                        vfvQRScan.setVisibility(View.VISIBLE);
                    }
                });

                if (mCaptureCallback == null) {
                    mCaptureCallback = new AlgorithmInterface.ResultCallback<BufferCaptureTask.BufferCaptureTaskResult>() {
                        @Override
                        protected void doResult(BufferCaptureTask.BufferCaptureTaskResult result, int errorCode) {
                            ByteBuffer buffer = result.buffer;
                            int width = result.size.getWidth();
                            int height = result.size.getHeight();
                            // Crop window starts a third of the way down and is half the width
                            // wide and a third of the height tall, e.g. 720x1280 gives x = (720 -
                            // 426) / 2 = 147, y = 426 and a 360x426 region.
                            int x = (width - height / 3) / 2;
                            int y = height / 3;
                            int pixelsCount = width * height;
                            IntBuffer pixels = null;
                            try {
                                // Copies the captured pixels as one int per pixel; if the buffer
                                // holds more ints than width * height, the overflow abandons this
                                // frame.
                                pixels = IntBuffer.allocate(pixelsCount).put(buffer.asIntBuffer());
                            } catch (BufferOverflowException e) {
                                e.printStackTrace();
                                return;
                            }
                            LuminanceSource source = new RGBLuminanceSource(width, height, pixels.array());
                            source = source.crop(x, y, width / 2, y);
                            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                            QRCodeReader reader = new QRCodeReader();
                            try {
                                // Only whether decoding succeeds matters here; failures are logged
                                // and the task keeps delivering frames.
                                reader.decode(bitmap);
                                // Drops a hit that arrives after the scan was stopped.
                                if (!mShowingQRScan) {
                                    return;
                                }

                                PreviewEffectActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onQRScanStop();
                                        showProgress();
                                    }
                                });
                            } catch (NotFoundException | ChecksumException | FormatException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                }
                // Registration is queued on the GL thread, where the effect helper processes
                // frames.
                mSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        mEffectHelper.addResultCallback(mCaptureCallback);
                        mEffectHelper.addAlgorithmTask(BufferCaptureTask.BUFFER_CAPTURE, true);
                    }
                });
            }
        };
        if (mCameraID == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            switchCamera(runAfterSwitch);
        } else {
            runAfterSwitch.run();
        }
    }


    /**
     * Must run on the UI thread since it changes view visibility; removal from the effect helper
     * is queued to the GL thread.
     */
    public void onQRScanStop() {
        mShowingQRScan = false;
        vfvQRScan.setVisibility(View.GONE);
        mSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                mEffectHelper.removeResultCallback(mCaptureCallback);
                mEffectHelper.removeTask(BufferCaptureTask.BUFFER_CAPTURE);
            }
        });
    }

    private void onQRScanClick() {
        // Passes the state before toggling, so effects are turned off when a scan starts and back
        // on when it stops.
        setEffectOn(mShowingQRScan);
        if (mShowingQRScan) {
            onQRScanStop();
        } else {
            onQRScanStart();
        }
    }
    /**
     * One dialog is created on first use and reused, with progress reset to 0 on each show.
     */
    private void showProgress() {
        if (pdDownload == null) {
            pdDownload = new ProgressDialog(this, R.style.ProgressTheme);
            pdDownload.setTitle(R.string.sticker_download_progress);
            pdDownload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}
		pdDownload.show();
        pdDownload.setProgress(0);
    }
    private ProgressDialog pdDownload;
    private void hideProgress() {
        if (pdDownload == null) {
            return;
        }
        pdDownload.dismiss();
    }

}
