/*
 * Java front end to the xNN native engine. It checks that the native bridges report loaded, finds
 * library files, converts string arguments to zero-terminated bytes and passes opaque long handles
 * to XNNJNI and XNNLoader. createContext yields a loader context, and loadModel or an init method
 * yields a model context. The model context is then used for shape setting, input filling, forward
 * or image/YUV detect and classify calls, and output reads, and is freed through releaseHandles or
 * releaseContext. A handle of 0 means failure throughout. The cached library paths are shared
 * static state, and a path is cleared when the native side cannot create a context from it.
 */
package app.xnn;

import android.content.Context;
import android.text.TextUtils;

import com.dtf.face.log.RecordService;

import xnn.XNNJNI;
import xnn.XNNLoader;
import xnn.XNNResult;

public class XnnWrapper {

	public static String wrapperTag = "XNNWrapper";
	/**
	 * Each path is looked up only while empty. contextPath and sqlCryptoPath are reset to null
	 * when the native call given them returns 0, so the next call retries the lookup.
	 */
	public static String cppSharedPath, sqlCryptoPath, contextPath;

	public static boolean ready = false;
	public static int lastStatus = -1;
	public static Object lock = new Object();

	/**
	 * Synchronized on the class, so the check and update of contextPath happen under one lock, the
	 * same lock setCommonConfig uses.
	 */
	public static synchronized long createContext(Context ctx) {
		try{
			RecordService.getInstance().recordEvent(2, wrapperTag, "status", "getXnnContext");

			// Both bridges must report loaded. Each failure is recorded and returns 0 without
			// touching contextPath.
			if(!XNNJNI.libraryLoaded){
				RecordService.getInstance().recordEvent(4, wrapperTag, "errMsg", "xnnLoadError");
				return 0;
			}
			if(!XNNLoader.libraryLoaded){
				RecordService.getInstance().recordEvent(4, wrapperTag, "errMsg", "loaderLoadError");
				return 0;
			}
			if(TextUtils.isEmpty(contextPath)){
				contextPath = XnnUtil.findNativeLibrary(ctx, "xnn");
			}
			if(TextUtils.isEmpty(contextPath)){
				RecordLogger.reportSeedError(RecordLogger.ERROR_PATH_MISSING);
				return 0;
			}

			// The native loader gets the path as C string bytes. A 0 result clears contextPath so
			// the next call looks the library up again.
			long res = XNNLoader.getxNNContext(XnnUtil.toNullTerminatedBytes(contextPath));
			if(res == 0){
				RecordLogger.reportSeedError(RecordLogger.ERROR_CONTEXT_NULL);
				contextPath = null;
			}
			return res;

		}catch(Throwable t){
			RecordLogger.reportSeedError(RecordLogger.ERROR_EXCEPTION);
			RecordService.getInstance().recordException(t);
			return 0;
		}

	}

	/**
	 * There is no loaded check or catch here; a null path converts to null bytes, which are passed
	 * on as they are.
	 */
	public static long buildSharedModel(String prototxtPath, String configPath) {
		return XNNJNI.buildSharedModel(XnnUtil.toNullTerminatedBytes(prototxtPath), XnnUtil.toNullTerminatedBytes(configPath));
	}

	public static long patchSharedModel(long sharedPtr, String modelPath) {
		return XNNJNI.patchSharedModel(sharedPtr, XnnUtil.toNullTerminatedBytes(modelPath));
	}

	/**
	 * There are three routes. A null modelPaths builds a standalone context from the prototxt and
	 * config paths. Exactly one model path builds a shared model, patches it with that file and
	 * creates a context over it. Any other length returns handles with both fields 0.
	 */
	public static ModelHandles loadModel(String prototxtPaths, String[] modelPaths, String configPath) {
		ModelHandles handles = new ModelHandles();
		try{
			if(!XNNJNI.libraryLoaded){
				return handles;
			}
			long contextId = 0;
			if (modelPaths == null) {
				contextId = initFromConfigPaths(prototxtPaths, configPath);
			} else if (modelPaths.length != 1) {
				return handles;
			} else {
				// Only a modelPaths array with exactly one entry reaches here. An empty array
				// returns above, and handles come back with both fields 0.
				long sharedHandle = buildSharedModel(prototxtPaths, configPath);
				if (sharedHandle == 0) {
					return handles;
				}
				long patchResult = patchSharedModel(sharedHandle, modelPaths[0]);
				if (patchResult == 0) {
					// If patching fails, the shared model is freed here, since no handle reaches
					// the caller to release it later.
					releaseSharedModel(sharedHandle);
					return handles;
				}
				// sharedHandle is stored before the context is created. So if initWithSharedModel
				// returns 0 or throws, the caller still gets the shared handle to free through
				// releaseHandles.
				handles.sharedHandle = sharedHandle;
				contextId = initWithSharedModel(sharedHandle, configPath);
			}
			handles.contextHandle = contextId;
		}catch(Throwable t){
			// The exception is recorded, and the handles return with whatever fields were set
			// before it.
			RecordService.getInstance().recordException(t);
		}
		return handles;
	}


	public static long initFromConfigBytes(byte[] model, byte[] configData) {
		if(!XNNJNI.libraryLoaded){
			return 0;
		}
		try{
			// The byte arrays pass through unchanged, unlike initFromConfigPaths, which first adds
			// the terminating zero to each string.
			return XNNJNI.initWithConfiger(model, configData);
		}catch(Throwable t){
			RecordService.getInstance().recordException(t);
			return 0;
		}

	}
	public static long initFromConfigPaths(String modelStr, String configStr) {
		if(!XNNJNI.libraryLoaded){
			return 0;
		}
		try{
			return XNNJNI.initWithConfiger(XnnUtil.toNullTerminatedBytes(modelStr), XnnUtil.toNullTerminatedBytes(configStr));
		}catch(Throwable t){
			RecordService.getInstance().recordException(t);
			return 0;
		}

	}

	public static long initWithSharedModel(long sharedPtr, String configStr) {
		return XNNJNI.initWithSharedModel(sharedPtr, XnnUtil.toNullTerminatedBytes(configStr));
	}

	public static int setInputShape(long contextPtr, byte[] name, int[] dims, int rank) {
		return XNNJNI.setShape(contextPtr, name, dims, rank);
	}

	public static int propagateShape(long contextPtr) {
		return XNNJNI.propagateShape(contextPtr);
	}

	public static XNNResult getShape(long contextPtr, byte[] name) {
		return XNNJNI.getShape(contextPtr, name);
	}

	public static XNNResult getOutputShape(long contextPtr, byte[] name) {
		return XNNJNI.getOutputShape(contextPtr, name);
	}

	public static int fillInputBytes(long contextPtr, byte[] name, byte[] data, int rank) {
		if (data != null) {
			try {
				// decoded string is not used
				new String(data);
			} catch (Throwable t) {
			}
		}
		return XNNJNI.fillInputBytes(contextPtr, name, data, rank);
	}

	public static int fillInputFloats(long contextPtr, byte[] name, float[] data, int rank) {
		return XNNJNI.fillInput(contextPtr, name, data, rank);
	}

	public static int fillInputTyped(long contextPtr, byte[] name, float[] data, int dataType, int rank) {
		return XNNJNI.fillInputWithType(contextPtr, name, data, dataType, rank);
	}

	public static XNNResult getOutput(long contextPtr, byte[] name) {
		return XNNJNI.getOutput(contextPtr, name);
	}

	/**
	 * The flag-less image variants pass 0 as the final flag to the same native call.
	 */
	public static XNNResult classifyImage(long contextPtr, int[] input, int width, int height, int[] imeta) {
		return XNNJNI.classifyImage(contextPtr, input, width, height, imeta, 0);
	}

	public static XNNResult classifyImageWithFlag(long contextPtr, int[] input, int width, int height, int[] imeta, int flag) {
		return XNNJNI.classifyImage(contextPtr, input, width, height, imeta, flag);
	}
	public static XNNResult detectImage(long contextPtr, int[] input, int width, int height, int[] imeta) {
		return XNNJNI.detectImage(contextPtr, input, width, height, imeta, 0);
	}
	public static XNNResult detectImageWithFlag(long contextPtr, int[] input, int width, int height, int[] imeta, int flag) {
		return XNNJNI.detectImage(contextPtr, input, width, height, imeta, flag);
	}
	public static XNNResult detectImageBgra(long contextPtr, int[] input, int width, int height, int[] imeta) {
		return XNNJNI.detectImageBGRA(contextPtr, input, width, height, imeta, 0);
	}

	public static XNNResult detectImageBgraWithFlag(long contextPtr, int[] input, int width, int height, int[] imeta, int flag) {
		return XNNJNI.detectImageBGRA(contextPtr, input, width, height, imeta, flag);
	}

	public static XNNResult detectYuv(long contextPtr, byte[] input, int width, int height, int[] imeta, int yuvFlag) {
		return XNNJNI.detectYuv(contextPtr, input, width, height, imeta, yuvFlag);
	}

	public static XNNResult classifyYuv(long contextPtr, byte[] input, int width, int height, int[] imeta, int yuvFlag) {
		return XNNJNI.classifyYuv(contextPtr, input, width, height, imeta, yuvFlag);
	}


	public static int forward(long contextPtr) {
		return XNNJNI.forward(contextPtr);
	}

	public static void clearStatus(long contextPtr) {
		XNNJNI.clearStatus(contextPtr);
	}

	public static boolean exportModelUpdates(long contextPtr, String fileName) {
		boolean ret = false;
		// A 0 context or empty file name returns false without a native call.
		if(contextPtr == 0 ||
				TextUtils.isEmpty(fileName))
			return ret;
		return XNNJNI.exportUpdates(contextPtr, XnnUtil.toNullTerminatedBytes(fileName));
	}

	public static boolean trainSql(Context context, long handle, String idxCol,
			String idTab, String tableName, int startIdx,
			int maxRows, int iterations) {
		boolean ret = false;
		try{
			// Checks run in order: empty column or table arguments, both native bridges, then the
			// sqlcrypto and c++_shared library paths. Each failure returns false before any native
			// context is created.
			if (TextUtils.isEmpty(idxCol) || TextUtils.isEmpty(idTab)
					|| TextUtils.isEmpty(tableName)) {
				return false;
			}

			if(!XNNJNI.libraryLoaded){
				return false;
			}

			if(!XNNLoader.libraryLoaded){
				return false;
			}

			if(TextUtils.isEmpty(sqlCryptoPath)){
				sqlCryptoPath = XnnUtil.findNativeLibrary(context, "database_sqlcrypto");
			}
			boolean loadOk = XNNLoader.libraryLoaded;

			if (TextUtils.isEmpty(sqlCryptoPath)) {
				RecordLogger.reportSeedError(RecordLogger.ERROR_PATH_MISSING);
				return false;
			}

			if(TextUtils.isEmpty(cppSharedPath)){
				cppSharedPath = XnnUtil.findNativeLibrary(context, "c++_shared");
			}

			if(TextUtils.isEmpty(cppSharedPath)){
				RecordLogger.reportSeedError(RecordLogger.ERROR_PATH_MISSING);
				return false;
			}


			long sqlCtx = XNNLoader.getSQLContext(XnnUtil.toNullTerminatedBytes(sqlCryptoPath));
			// A 0 context clears sqlCryptoPath so the next call repeats the lookup.
			if(sqlCtx == 0)
			{
				RecordLogger.reportSeedError(RecordLogger.ERROR_CONTEXT_NULL);
				sqlCryptoPath = null;
				return false;
			}

			StringBuilder queryBuilder = new StringBuilder();
			// The query is plain concatenation; for example, tableName "feat", idTab "samples" and
			// startIdx 10 give "SELECT feat FROM samples OFFSET 10".
			queryBuilder.append("SELECT ").append(tableName).append(" FROM ")
			.append(idTab).append(" OFFSET ").append(startIdx);

			return XNNJNI.train(sqlCtx, handle, XnnUtil.toNullTerminatedBytes(idxCol),
					XnnUtil.toNullTerminatedBytes(queryBuilder.toString()), maxRows, iterations);
		} catch (Throwable t) {
			// Any exception is recorded and false is returned.
			RecordService.getInstance().recordException(t);
			return ret;
		}
	}

	/**
	 * Synchronized on the class, sharing the lock with createContext.
	 */
	public static synchronized void setCommonConfig(String configStr) {
		XNNJNI.setXCommonConfig(XnnUtil.toNullTerminatedBytes(configStr));
	}


	public static void releaseSharedModel(long sharedPtr) {
		XNNJNI.releaseSharedModel(sharedPtr);
	}

	public static void releaseContext(long contextId) {
		// Exceptions here are recorded, not rethrown, whereas releaseSharedModel has no catch.
		try{
			XNNJNI.release(contextId);
		}catch(Throwable t){
			RecordService.getInstance().recordException(t);
		}
	}

	/**
	 * Frees the context before the shared model it may be built on, and zeroes each field, so a
	 * second call does nothing.
	 */
	public static void releaseHandles(ModelHandles handles) {
		if (handles == null)
			return;
		long contextId = handles.contextHandle;
		if (contextId != 0) {
			releaseContext(contextId);
			handles.contextHandle = 0;
		}
		long sharedHandle = handles.sharedHandle;
		if (sharedHandle != 0) {
			releaseSharedModel(sharedHandle);
			handles.sharedHandle = 0;
		}
	}

  public static boolean isNativeReady() {
	  return XNNJNI.isReady();
   }

}
