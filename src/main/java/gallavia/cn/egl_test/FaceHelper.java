/*
 * Java face of a native image-processing pipeline, where nearly all work is done by native methods
 * and the class comment requires init, input setting, filtering, result retrieval and uninit to
 * happen in that order on the GL thread. The constructor calls init at once, and finalize hands
 * uninit to the GL thread through runSyncGL. Native code calls back into loopEnd and
 * outputCallback, and loopEnd forwards to an optional Listener. The native library itself is
 * loaded by the GPUImage superclass.
 */
package gallavia.cn.egl_test;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.Surface;

/**
 * 美颜处理类, 必须在GL线程中进行一系列的操作：初始化/设置图片/过滤/获取结果/反初始化
 */
public class FaceHelper extends GPUImage {
	public static final String TAG = "FaceHelper";
	public static native boolean isCrypt();
	public static native void setCrypt(boolean crypt);
	public static native void runSyncGL(Runnable job);
	public static native void runAsyncGL(Runnable job);
	public static native void runSyncJob(Runnable job);
	public static native void runAsyncJob(Runnable job);
	public static native void setDebugFile(String file);
	public static native void enableLogger(boolean isEnable);
	@Override
	protected void finalize() throws Throwable {
		Log.d(TAG, "finalize");

		// Finalizers run on the finalizer thread, not the GL thread this class requires, so uninit
		// is handed to runSyncGL instead of being called directly, before super.finalize runs.
		runSyncGL(
				new Runnable() {
					@Override
					public void run() {
						FaceHelper.this.uninit();
					}
				}
		);

		super.finalize();
	}

	public interface Listener {
		public void loopEnd();
	};
	/**
	 * Stays null until setListener is called, and loopEnd skips the callback while it is null.
	 */
	private Listener listener = null;
	public void setListener(Listener listener) {
		this.listener = listener;
	}
	public Listener getListener() {
		return this.listener;
	}

	// use in native code
	protected void loopEnd() {
		Log.i(TAG, "xxxxxxxx loopEnd");

		// The null check lets native code call loopEnd even when no listener has been registered.
		if (this.listener != null) {
			this.listener.loopEnd();
		}
	}

	// use in native code
	protected void outputCallback(int pixfmt, byte[] buffer, int width, int height)
	{
		// Only logs the format and size; the buffer's pixels are not read on the Java side.
		Log.i(TAG, "xxxxxxxx outputCallback, pixfmt=" + pixfmt + ", width=" + width + ", height=" + height);
	}
	public static native String beautyID();
	public static native String faceuID();
	public static native String classicID();
	public static native String softID();

	public FaceHelper() {
		// Init runs inside the constructor, so by the class rule a FaceHelper must itself be
		// created on the GL thread.
		this.init();
	}

	// 开启标记
	public native void enableMarker(boolean isEnable);

	// 设置输出目标
	public native void setOutputs(String outputs);
	// 设置输出的surface
	public native boolean setOutputSurface(int idx, Surface surface);

	// 初始化
	public native void init();

	// 反初始化
	public native void uninit();

	// 设置滤镜
	public native void setFilters(String aryPath);

	// 设置输入的图片数据(丢到native中处理)
	public native boolean setInputPicture(int idx, String path, String zip);

	// 设置输入的纹理(丢到native中处理)
	public native boolean setInputTexture(int idx, int texture, int width, int height, boolean isAttach);

	// 设置输入的YUV数据(丢到native中处理)
	public native void setInputYUV(int idx, int width, int height, int stride);
	/**
	 * Unlike the other input setters, this one takes no input index.
	 */
	public native boolean setInputColor(int R, int G, int B, float offsetX, float offsetY, float width, float height);

	// 设置输入的矩阵
	public native void setInputMatrix(int idx, float[] matrix);

	// 设置人脸信息
	public native void setFaceInfo(float[] faceInfo100, int width, boolean isLandscape);

	// 设置美颜效果
	public native void setBeauty(String tag, float value);

	// 设置滤镜的属性
	public native void setFilterProperty(String tag, String id);

    // 给定滤镜ID, 选中滤镜
    public native boolean selectFilterByID(String id, String key);

    // 给定滤镜类型, 选中滤镜
    public native boolean selectFilterByType(String type, String key, String val);
    /**
     * Takes only the type, while selectFilterByType also needs a key and a value.
     */
    public native void deselectFilterByType(String type);

    // 取消滤镜
    public native void deselectFilterByID(String id, String key);

	// 处理
	public native void processData(byte[] yuv);
	public native void processData();

	// 截屏
	public native Bitmap snapshot();

	// memory低时, 调用
	public native void memoryWarning();
}
