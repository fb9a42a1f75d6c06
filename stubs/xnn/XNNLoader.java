// Stand-in for the xNN inference engine (xnn.*, native code shipped in a vendor SDK, not served): its library is not loaded here, so nothing is computed and every call answers "no model".
package xnn;

/** Loads the engine's context and the encrypted training store. Not loaded here: both give 0. */
public class XNNLoader {
    public static boolean libraryLoaded = false;

    public static long getxNNContext(byte[] path) {
        return 0;
    }

    public static long getSQLContext(byte[] path) {
        return 0;
    }
}
