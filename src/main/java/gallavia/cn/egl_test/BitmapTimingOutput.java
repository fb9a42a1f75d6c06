package gallavia.cn.egl_test;

/**
 * The timed bitmap output of the face pipeline: the image pipeline's BitmapTimingOutput (a
 * snapshot every interval, handed to a BitmapOutputCallback).
 */
public class BitmapTimingOutput extends project.android.imageprocessing.output.BitmapTimingOutput {

    /** Takes the snapshots (the pipeline's callback, under this class's name). */
    public interface BitmapOutputCallback
            extends project.android.imageprocessing.output.BitmapTimingOutput.BitmapOutputCallback {
    }

    public BitmapTimingOutput(BitmapOutputCallback callback) {
        super(callback);
    }
}
