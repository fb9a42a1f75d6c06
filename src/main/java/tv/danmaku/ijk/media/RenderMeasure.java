package tv.danmaku.ijk.media;

import android.view.View;

/** Fits a video's proportions into the space a render view is given. */
final class RenderMeasure {
    private RenderMeasure() {
    }

    /** {width, height} that keep videoWidth:videoHeight inside the specs, or null when the size is unknown. */
    static int[] fit(int videoWidth, int videoHeight, int widthSpec, int heightSpec) {
        if (videoWidth <= 0 || videoHeight <= 0) return null;
        int w = View.getDefaultSize(videoWidth, widthSpec);
        int h = View.getDefaultSize(videoHeight, heightSpec);
        if (View.MeasureSpec.getMode(widthSpec) == View.MeasureSpec.UNSPECIFIED
                && View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.UNSPECIFIED) {
            return new int[]{videoWidth, videoHeight};
        }
        if ((long) videoWidth * h > (long) w * videoHeight) {
            h = (int) ((long) w * videoHeight / videoWidth);
        } else {
            w = (int) ((long) h * videoWidth / videoHeight);
        }
        return new int[]{w, h};
    }
}
