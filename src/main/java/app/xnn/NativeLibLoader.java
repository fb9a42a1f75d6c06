/*
 * Finds native libraries through the app class loader and caches their paths in static fields, so
 * a lookup repeats only until it returns a non-empty path. Both loaders need appContext set before
 * the first call, and they share the class monitor that serialises the lookup. When a lookup
 * fails, a per-library flag lets the existence result be logged once per process.
 */
package app.xnn;

import android.content.Context;
import android.text.TextUtils;

public class NativeLibLoader {

	public static String libTag = "xNNDynamicLibUtil";
	public static Context appContext;

	public static String hiaiLibPath;
	public static String glLibPath;
	public static Boolean hiaiChecked = false;
	public static Boolean glChecked = false;

	/**
	 * 加载 hiai 的库
	 */
	public static String loadHiaiPath(String libName) {
		// Once a path is cached, each call loads the three hiai libraries again and swallows any
		// load error.
		if (!TextUtils.isEmpty(hiaiLibPath)) {
			try{
				System.loadLibrary("hiai");
				System.loadLibrary("hiai_ir");
				System.loadLibrary("hiai_ir_build");
			}catch(Throwable e){

			}
			return hiaiLibPath;
		}
		if (libName == null) {
			return hiaiLibPath;
		}
		try {
			synchronized (NativeLibLoader.class) {
				hiaiLibPath = XnnUtil.findNativeLibrary(appContext, libName);

				// These three results are discarded; only the path for libName is cached.
				XnnUtil.findNativeLibrary(appContext, "hiai");
				XnnUtil.findNativeLibrary(appContext, "hiai_ir");
				XnnUtil.findNativeLibrary(appContext, "hiai_ir_build");
				// The logged value is the negation of checkStubEnabled's result, and the flag
				// stops repeat logging.
				if (TextUtils.isEmpty(hiaiLibPath) && !hiaiChecked) {
					Boolean stub = XnnUtil.checkStubEnabled(appContext,
							"com.alipay.android.phone.mobilecommon",
							"xnnext-build");
					XnnUtil.logPairStub("libxnn_hiaiExist",
							stub ? Boolean.toString(false) : Boolean.toString(true));
					hiaiChecked = true;
				}
				// If any load throws, the catch skips the remaining loads, but hiaiLibPath keeps
				// whatever the lookup returned.
				System.loadLibrary("hiai");
				System.loadLibrary("hiai_ir");
				System.loadLibrary("hiai_ir_build");
			}
		} catch (Throwable e) {
		}
		return hiaiLibPath;
	}

	/**
	 *  加载GL 的lib
	 */
	public static String loadGlPath(String libName) {
		//如果库已经加载过，则不再加载
		if (!TextUtils.isEmpty(glLibPath)) {
			return glLibPath;
		}
		//如果找不到库名字
		if (libName == null) {
			return glLibPath;
		}
		try {
			synchronized (NativeLibLoader.class) {
				//查找当前类中GL的库
				glLibPath = XnnUtil.findNativeLibrary(appContext, libName);
				// This uses the same one-time logging as the hiai path, but no library is loaded
				// here; only the path is found.
				if (TextUtils.isEmpty(glLibPath) && !glChecked) {
					Boolean stub = XnnUtil.checkStubEnabled(appContext,
							"com.alipay.android.phone.mobilecommon",
							"xnnext-build");
					XnnUtil.logPairStub("libxnn_glExist",
							stub ? Boolean.toString(false) : Boolean.toString(true));
					glChecked = true;
				}
			}
		} catch (Throwable e) {
		}
		return glLibPath;
	}
}
