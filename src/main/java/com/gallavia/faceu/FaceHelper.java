/*
 * Exposes a native image pipeline to Java, with almost every operation declared native. The
 * constructor calls init and then disables logging, and finalize calls uninit, so the native setup
 * is tied to this object's lifetime. The input, filter, output and snapshot methods act on that
 * initialised instance, while the static run*GL/run*Job methods take Runnables that FaceTexture
 * uses for GL work. loopEnd and outputCallback are protected hooks: both log, and loopEnd also
 * forwards its result to an optional Listener.
 */
package com.gallavia.faceu;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.Surface;

public class FaceHelper extends GPUImage {
    public final static String TAG = "FaceHelper";

    /**
     * uninit runs before super.finalize, so the native teardown matching the constructor's init
     * happens while the object is still intact.
     */
    protected void finalize() throws Throwable {
        Log.i(TAG, "finalize");
        uninit();
        super.finalize();
    }
    public native void init();
    public native void uninit();

    public static native void runSyncGL(Runnable run);
    public static native void runAsyncGL(Runnable run);
    public static native void runSyncJob(Runnable run);
    public static native void runAsyncJob(Runnable run);
    public static native void enableLogger(boolean flag);
    public static native void setDebugFile(String path);
    public native void processData(byte[] buf);
    public native void processData(long textureId);
    public native void processData();

    public native void setInputYUV(int index, int w, int h, int fmt);
    public native void setInputRGB(int index, int w, int h);
    public native boolean setInputPicture(int index, String path, String type);
    public native boolean setInputColor(int index, int w, int h, float r, float g, float b, float a);
    public native boolean setInputTexture(int index, int w, int h, int tex, boolean frontFlag);
    public native void setFaceInfo(float[] info, int faceCount, boolean rotateFlag);
    public native void setFilters(String names);
    public native void setOutputs(String outputs);
    public native boolean setOutputSurface(int index, Surface surface, boolean rotateFlag);

    public native boolean selectFilterByID(String name, String filterId);
    public native void deselectFilterByID(String name, String filterId);
    public native boolean selectFilterByType(String name, String filterId, String value);
    public native void deselectFilterByType(String name);
    public native void setFilterProperty(String type, String value);
    public native void setBeauty(String name, float value);
    public native void memoryWarning();
    public native void setInputMatrix(int texid, float[] matrix);

    public native Bitmap snapshot();
    public native void enableMarker(boolean flag);

    public static native String faceuID();
    public static native String classicID();
    public static native String beautyID();
    public static native String softID();

    public static native void setCrypt(boolean flag);
    public static native boolean isCrypt();

    public interface Listener {
        public void loopEnd(boolean success);
    }

    /**
     * When this is null, loopEnd only writes to the log and notifies no one.
     */
    Listener listener = null;

    public void setListener(Listener l) {
        this.listener = l;
    }

    public Listener getListener() {
        return this.listener;
    }

    public FaceHelper() {
        super();
        // init comes before enableLogger(false), so logging starts disabled for each new instance;
        // enableLogger(true) turns it back on.
        init();
        enableLogger(false);
    }

    /**
     * The no-argument form reports the loop as unsuccessful by passing false.
     */
    protected void loopEnd()
    {
        loopEnd(false);
    }

    protected void loopEnd(boolean success) {
        Log.i(TAG, "xxxxxxxx loopEnd: "+success);
        if (listener != null) {
            listener.loopEnd(success);
        }
    }

    /**
     * Counts the outputCallback invocations on this instance; the count is used only in the log
     * line, and the pixel data is not kept.
     */
    private long callbackCount = 0;
    protected void outputCallback(int fmt, byte[] data, int width, int height) {
        callbackCount++;
        Log.i(TAG, "xxxxxxxx outputCallback, pixfmt="+fmt+", width="+width+", height="+height+", callcount="+callbackCount);
    }
}
