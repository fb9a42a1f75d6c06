// Stand-in for the xNN inference engine (xnn.*, native code shipped in a vendor SDK, not served): its library is not loaded here, so nothing is computed and every call answers "no model".
package xnn;

/** A result of the engine: status (0 ok) and the numbers it produced. */
public class XNNResult {
    public int retCode;
    public float[] outputs;
    public int[] shape;

    public XNNResult(int retCode) {
        this.retCode = retCode;
    }
}
