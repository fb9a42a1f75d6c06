/*
 * Pairs a native context handle with a shared-model handle; 0 means none.
 */
package app.xnn;

public class ModelHandles {
    public long contextHandle = 0;
    public long sharedHandle = 0;
}
