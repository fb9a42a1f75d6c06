// Stand-in for the xNN inference engine (xnn.*, native code shipped in a vendor SDK, not served): its library is not loaded here, so nothing is computed and every call answers "no model".
package xnn;

/**
 * The engine's calls. Its library is not loaded (libraryLoaded is false): handles are 0, status
 * codes are -1, results carry -1, nothing is trained.
 */
public class XNNJNI {
    public static boolean libraryLoaded = false;

    private static final int NOT_LOADED = -1;

    public static boolean isReady() {
        return false;
    }

    public static long buildSharedModel(byte[] prototxtPath, byte[] configPath) {
        return 0;
    }

    public static long patchSharedModel(long sharedPtr, byte[] modelPath) {
        return 0;
    }

    public static long initWithConfiger(byte[] model, byte[] config) {
        return 0;
    }

    public static long initWithSharedModel(long sharedPtr, byte[] config) {
        return 0;
    }

    public static int setShape(long contextPtr, byte[] name, int[] dims, int rank) {
        return NOT_LOADED;
    }

    public static int propagateShape(long contextPtr) {
        return NOT_LOADED;
    }

    /**
     * Each result built here sets only retCode to -1 and leaves outputs and shape null, so code
     * reading them without checking retCode meets null.
     */
    public static XNNResult getShape(long contextPtr, byte[] name) {
        return new XNNResult(NOT_LOADED);
    }

    public static XNNResult getOutputShape(long contextPtr, byte[] name) {
        return new XNNResult(NOT_LOADED);
    }

    public static int fillInputBytes(long contextPtr, byte[] name, byte[] data, int rank) {
        return NOT_LOADED;
    }

    public static int fillInput(long contextPtr, byte[] name, float[] data, int rank) {
        return NOT_LOADED;
    }

    public static int fillInputWithType(long contextPtr, byte[] name, float[] data, int dataType, int rank) {
        return NOT_LOADED;
    }

    public static XNNResult getOutput(long contextPtr, byte[] name) {
        return new XNNResult(NOT_LOADED);
    }

    public static XNNResult classifyImage(long contextPtr, int[] input, int width, int height, int[] imeta, int flag) {
        return new XNNResult(NOT_LOADED);
    }

    public static XNNResult detectImage(long contextPtr, int[] input, int width, int height, int[] imeta, int flag) {
        return new XNNResult(NOT_LOADED);
    }

    public static XNNResult detectImageBGRA(long contextPtr, int[] input, int width, int height, int[] imeta, int flag) {
        return new XNNResult(NOT_LOADED);
    }

    public static XNNResult detectYuv(long contextPtr, byte[] input, int width, int height, int[] imeta, int yuvFlag) {
        return new XNNResult(NOT_LOADED);
    }

    public static XNNResult classifyYuv(long contextPtr, byte[] input, int width, int height, int[] imeta, int yuvFlag) {
        return new XNNResult(NOT_LOADED);
    }

    public static int forward(long contextPtr) {
        return NOT_LOADED;
    }

    public static void clearStatus(long contextPtr) {
    }

    public static boolean exportUpdates(long contextPtr, byte[] fileName) {
        return false;
    }

    public static boolean train(long sqlCtx, long handle, byte[] idxCol, byte[] query, int maxRows, int iterations) {
        return false;
    }

    public static void setXCommonConfig(byte[] config) {
    }

    public static void releaseSharedModel(long sharedPtr) {
    }

    public static void release(long contextId) {
    }
}
