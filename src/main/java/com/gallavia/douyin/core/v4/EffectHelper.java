package com.gallavia.douyin.core.v4;

import android.content.Context;

import com.bytedance.labcv.effectsdk.BefFaceInfo;
import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.gallavia.douyin.core.v4.algorithm.AlgorithmInterface;
import com.gallavia.douyin.core.v4.effect.EffectInterface;
import com.gallavia.douyin.core.v4.effect.EffectManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's front of the ByteDance effect engine (beauty composer nodes, filter, sticker, face
 * detection) for the camera preview. The engine itself is the SDK's and is stood in (see
 * com.bytedance.labcv.effectsdk): the helper keeps the chosen effects, so that they can be set
 * again after a restart (recoverStatus), and passes frames through unchanged; no face is found.
 */
public class EffectHelper implements EffectInterface {
    private final Context mContext;
    private final EffectManager.EffectType mType;
    private EffectInterface.OnEffectListener mListener;
    private final List<AlgorithmInterface.ResultCallback<?>> mResultCallbacks = new ArrayList<>();
    private final java.util.Set<String> mAlgorithmTasks = new java.util.HashSet<>();

    private boolean mInitialized;
    private boolean mEffectOn;
    private int mImageWidth;
    private int mImageHeight;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private boolean mFrontCamera;
    private float mFov;
    private String mSticker = "";
    private String mFilter = "";
    private float mFilterIntensity;
    private String[] mComposeNodes = new String[0];
    private String[] mComposeTags = new String[0];
    private final Map<String, Float> mNodeIntensities = new HashMap<>();

    public EffectHelper(Context context, EffectManager.EffectType type) {
        mContext = context;
        mType = type;
    }

    public void setOnEffectListener(EffectInterface.OnEffectListener listener) {
        mListener = listener;
    }

    /** Starts the engine (on the GL thread) and tells the listener it is ready. */
    public void init() {
        mInitialized = true;
        if (mListener != null) {
            mListener.onEffectInitialized();
        }
    }

    public void destroy() {
        mInitialized = false;
        mResultCallbacks.clear();
    }

    public void addResultCallback(AlgorithmInterface.ResultCallback<?> callback) {
        if (callback != null && !mResultCallbacks.contains(callback)) {
            mResultCallbacks.add(callback);
        }
    }

    public void removeResultCallback(AlgorithmInterface.ResultCallback<?> callback) {
        mResultCallbacks.remove(callback);
    }

    /** Runs an algorithm task (e.g. BufferCaptureTask.BUFFER_CAPTURE) on each frame, or stops it. */
    public void addAlgorithmTask(String task, boolean on) {
        if (on)
            mAlgorithmTasks.add(task);
        else
            mAlgorithmTasks.remove(task);
    }

    public void removeTask(String task) {
        mAlgorithmTasks.remove(task);
    }

    public void setEffectOn(boolean on) {
        mEffectOn = on;
    }

    public void setImageSize(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
    }

    public void onSurfaceChanged(int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
    }

    public void adjustTextureBuffer(int orientation, boolean flipHorizontal, boolean flipVertical) {
    }

    public void setCameraPosition(boolean front) {
        mFrontCamera = front;
    }

    public void setFov(float fov) {
        mFov = fov;
    }

    public void onCameraChanged() {
    }

    /** Sets the kept effects again (after the engine was restarted). */
    public void recoverStatus() {
        setComposeNodes(mComposeNodes, mComposeTags);
        for (Map.Entry<String, Float> e : new HashMap<>(mNodeIntensities).entrySet()) {
            String[] nodeKey = e.getKey().split("\n", 2);
            updateComposerNodeIntensity(nodeKey[0], nodeKey.length > 1 ? nodeKey[1] : "", e.getValue());
        }
        setFilter(mFilter);
        updateFilterIntensity(mFilterIntensity);
        setSticker(mSticker);
    }

    /** Runs the effects on a camera frame; the texture with the result (here the frame itself). */
    public int processTexture(int texture, BytedEffectConstants.TextureFormat format, int width, int height,
                              int cameraOrientation, boolean frontCamera,
                              BytedEffectConstants.Rotation deviceOrientation, long timestamp) {
        return texture;
    }

    /** Draws a texture onto the current surface. */
    public void drawFrame(int texture, BytedEffectConstants.TextureFormat format, int width, int height,
                          int rotation, boolean flipHorizontal, boolean flipVertical) {
    }

    /** The stand-in engine runs no effect that reacts to touches: none takes the gesture. */
    @Override
    public boolean processTouchEvent(BytedEffectConstants.EventCode code, float x, float y, float extra) {
        return false;
    }

    @Override
    public boolean processTouchEvent(float x, float y) {
        return false;
    }

    public void setSticker(String path) {
        mSticker = path == null ? "" : path;
    }

    public void setFilter(String path) {
        mFilter = path == null ? "" : path;
    }

    public void updateFilterIntensity(float intensity) {
        mFilterIntensity = intensity;
    }

    public void setComposeNodes(String[] nodes) {
        setComposeNodes(nodes, new String[0]);
    }

    public void setComposeNodes(String[] nodes, String[] tags) {
        mComposeNodes = nodes == null ? new String[0] : nodes;
        mComposeTags = tags == null ? new String[0] : tags;
        List<String> kept = Arrays.asList(mComposeNodes);
        for (String key : new ArrayList<>(mNodeIntensities.keySet())) {
            if (!kept.contains(key.split("\n", 2)[0])) {
                mNodeIntensities.remove(key);
            }
        }
    }

    public void updateComposerNodeIntensity(String node, String key, float intensity) {
        mNodeIntensities.put(node + "\n" + key, intensity);
    }

    /** The faces of the last frame; none, as no detector runs here. */
    public BefFaceInfo getFaceDetectResult() {
        return new BefFaceInfo();
    }

}
